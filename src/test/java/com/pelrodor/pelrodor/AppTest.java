package com.pelrodor.pelrodor;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pelrodor.pelrodor.activity.MainActivity;
import com.pelrodor.pelrodor.model.SideMenuEntry;
import com.pelrodor.pelrodor.util.NetworkUtils;
import com.pelrodor.pelrodor.util.Util;

import com.pelrodor.server.StandInServer;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import javax.imageio.ImageIO;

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

    /** Idles the main looper with the clock running, for the libraries' own delayed steps. */
    protected static void waitWithClock(Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 400; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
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

    /** Points the camera stand-in at a picture of the code, in the middle of a wide white margin. */
    protected static void pointCameraAt(String code) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage picture = new BufferedImage(800, 800, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 800; y++) {
            for (int x = 0; x < 800; x++) {
                boolean black = x >= 250 && x < 550 && y >= 250 && y < 550 && matrix.get(x - 250, y - 250);
                picture.setRGB(x, y, black ? 0x000000 : 0xFFFFFF);
            }
        }
        File file = File.createTempFile("camera", ".png");
        file.deleteOnExit();
        ImageIO.write(picture, "png", file);
        System.setProperty("pelrodor.camera.image", file.getPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** The text of the QR code in a bitmap the app drew. */
    protected static String decodeQR(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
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

    /** Logs the seed user in as the login screen does, and waits until the sync that follows is done. */
    protected static void logIn(final MainActivity activity) {
        logIn(activity, "diver", "secret");
    }

    /**
     * Logs in as the login screen does once the start's connectivity check has ended, so its
     * result can't start a second sync, and waits for the full sync that the login starts.
     */
    protected static void logIn(final MainActivity activity, String user, String password) {
        final NetworkUtils network = ((PelroDorApplication) activity.getApplication()).getNetworkUtils();
        waitFor(() -> network.getNetworkState() == NetworkUtils.NetworkState.INTERNET
                || network.getNetworkState() == NetworkUtils.NetworkState.NO_INTERNET);
        activity.onLoginDialogPositiveClick(user, password);
        waitForSync(activity, 0);
    }

    /** Waits until a sync whose dive step started after "after" has run to its end. */
    protected static void waitForSync(final MainActivity activity, final long after) {
        waitFor(() -> Util.getPrefLong(activity, "lastDiveSync") > after
                && PelroDorApplication.getSyncedBlocks().isEmpty());
    }

    /** Starts a server that passes each GET on to the stand-in server with one text replaced. */
    protected static HttpServer rewritingProxy(final String text, final String replacement) throws IOException {
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", exchange -> {
            byte[] body = IOUtils.toString(new URL(SERVER.getBaseURL() + exchange.getRequestURI()), StandardCharsets.UTF_8)
                    .replace(text, replacement).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        proxy.start();
        return proxy;
    }

    /**
     * Starts a server that records each call's "what" in calls and passes the call on to the
     * stand-in server, except the call named what, which gets the given code and body.
     */
    protected static HttpServer answeringProxy(final String what, final int code, final String body,
                                               final List<String> calls) throws IOException {
        return holdingProxy(what, code, body, new CountDownLatch(0), calls);
    }

    /**
     * As answeringProxy, but the call named what waits for release first; a null body passes it
     * on to the stand-in server.
     */
    protected static HttpServer holdingProxy(final String what, final int code, final String body,
                                             final CountDownLatch release, final List<String> calls) throws IOException {
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.setExecutor(Executors.newCachedThreadPool());
        proxy.createContext("/", exchange -> {
            String called = exchange.getRequestURI().getQuery().replaceAll(".*what=([a-z_]*).*", "$1");
            calls.add(called);
            int replyCode = code;
            byte[] reply = body == null ? null : body.getBytes(StandardCharsets.UTF_8);
            if (called.equals(what)) {
                try {
                    release.await();
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
            if (!called.equals(what) || reply == null) {
                HttpURLConnection connection = (HttpURLConnection) new URL(SERVER.getBaseURL() + exchange.getRequestURI()).openConnection();
                byte[] request = IOUtils.toByteArray(exchange.getRequestBody());
                if (request.length > 0) {
                    connection.setDoOutput(true);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(request);
                    }
                }
                replyCode = connection.getResponseCode();
                reply = IOUtils.toByteArray(replyCode < 400 ? connection.getInputStream() : connection.getErrorStream());
            }
            exchange.sendResponseHeaders(replyCode, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        proxy.start();
        return proxy;
    }
}
