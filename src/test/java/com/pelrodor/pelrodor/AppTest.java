package com.pelrodor.pelrodor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.pelrodor.pelrodor.activity.MainActivity;
import com.pelrodor.pelrodor.model.SideMenuEntry;
import com.pelrodor.pelrodor.util.Util;

import com.pelrodor.server.StandInServer;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests, run against the stand-in server, with helpers that drive the app as a
 * user would.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTest {

    /** The stand-in server that AppTestRunner started for the run. */
    protected static final StandInServer SERVER =
            (StandInServer) System.getProperties().get(StandInServer.class.getName());

    /**
     * The app's background tasks end with the test, so none of them reaches into the next test's
     * app. The main looper is not run here: a playing video keeps posting to it.
     */
    @After
    public void finishBackgroundTasks() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 20000;
        while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    /** Runs the main looper until the condition holds, as the app's tasks finish in the background. */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        fail("condition not met in time");
    }

    /** Starts the app as its launcher entry does. */
    @SuppressWarnings("unchecked")
    protected static MainActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        try {
            Class<? extends Activity> launcher =
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return (MainActivity) Robolectric.buildActivity(launcher, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Taps the side menu's entry with the given language key, such as "menu_dives". */
    protected static void openEntry(MainActivity activity, String key) {
        ListView menu = (ListView) activity.findViewById(R.id.left_drawer);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((SideMenuEntry) menu.getAdapter().getItem(i)).text.equals(key)) {
                View row = menu.getAdapter().getView(i, null, menu);
                menu.performItemClick(row, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no side-menu entry " + key);
    }

    /** Logs the seed user in as the login screen does, and waits for the token. */
    protected static void logIn(final MainActivity activity) {
        activity.onLoginDialogPositiveClick("diver", "secret");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Util.isLoggedIn(activity);
            }
        });
    }
}
