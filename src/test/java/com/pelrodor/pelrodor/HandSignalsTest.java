/*
 * Robolectric tests of the hand-signal grid. Each test either seeds the signal database through
 * SignalDataSource or starts a download with the sync button, then opens the signals screen from
 * the side menu and reads the grid's adapter. Titles are collected in adapter order by building
 * each cell and reading its title view. One test follows a tapped cell into the details activity
 * and pages through its ViewPager, finding each page fragment by its switcher tag. The last test
 * points the pelrodor.server system property at a local HttpServer that sends a fixed reply, and
 * restores the property afterwards.
 */
package com.pelrodor.pelrodor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrodor.pelrodor.activity.HandSignalDetailsActivity;
import com.pelrodor.pelrodor.activity.MainActivity;
import com.pelrodor.pelrodor.db.SignalDataSource;
import com.pelrodor.pelrodor.model.Signal;
import com.pelrodor.pelrodor.util.Util;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HandSignalsTest extends AppTest {

    private static GridView openSignals(MainActivity activity) {
        openEntry(activity, "menu_signals");
        // The grid is looked up only after openEntry, so it is the one the signals screen has just
        // inflated.
        return (GridView) activity.findViewById(R.id.hand_signals_gv_grid);
    }

    private static ArrayList<String> titles(GridView grid) {
        ArrayList<String> titles = new ArrayList<>();
        // Each cell is built with a null convertView, so every title comes from the adapter's
        // current data and not from a recycled view. An empty adapter gives [], and a list of two
        // gives [Cold, Cramp].
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            titles.add(((TextView) cell.findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    private static void download(MainActivity activity, final GridView grid, final int count) {
        activity.findViewById(R.id.hand_signals_ib_sync).performClick();
        // The ProgressDialog must be showing as soon as the click returns. The adapter count is
        // checked only after the dialog has closed, including in the rejected-reply test, where
        // the count stays at 1.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        assertEquals(count, grid.getAdapter().getCount());
    }

    private static byte[] image(String name) throws IOException {
        // The path is relative to the working directory, and a missing file throws IOException,
        // which the callers pass on.
        return Files.readAllBytes(new File("stubs/server/data/files/signals", name).toPath());
    }

    /** Signals a former download left, in grid order. */
    private static void storeSignals(String... titles) throws IOException {
        SignalDataSource sds = new SignalDataSource(RuntimeEnvironment.getApplication());
        sds.open();
        for (int i = 0; i < titles.length; i++) {
            // Keys run stored0, stored1 and so on, and each description is the title plus "
            // described". The last argument counts from 1 in the order given, so Cold gets 1 and
            // Cramp gets 2. The same two picture files serve every signal.
            sds.create(new Signal("stored" + i, titles[i], titles[i] + " described", null, null,
                    image("ok_400.png"), image("ok_1000.png"), i + 1));
        }
        // The source is closed only after every create has run.
        sds.close();
    }

    @Test
    public void downloadShowsProgressThenTheGridInTheMembersLanguage() {
        Context context = RuntimeEnvironment.getApplication();
        // The ssi_token preference is set before launch, so the app starts with a token in place,
        // while the grid starts empty because nothing is stored.
        Util.setPrefString(context, "ssi_token", "tok-buddy-8d1e4b22");
        MainActivity activity = launch();
        GridView grid = openSignals(activity);
        assertEquals(0, grid.getAdapter().getCount());

        download(activity, grid, 4);

        // Both the titles and their order come from the server's reply.
        assertEquals("[OK, Auftauchen, Abtauchen, Etwas stimmt nicht]", titles(grid).toString());
        Signal first = (Signal) grid.getAdapter().getItem(0);
        assertNotNull(first.getThumb());
        assertNotNull(first.getImage());
        // Both picture fields of the first signal are filled, and its cell's ImageView gets a
        // drawable.
        assertNotNull(((ImageView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.image)).getDrawable());
    }

    @Test
    public void storedSignalsShowInTheGrid() throws IOException {
        storeSignals("Cold", "Cramp");
        MainActivity activity = launch();
        GridView grid = openSignals(activity);

        assertEquals("[Cold, Cramp]", titles(grid).toString());
        // The second stored cell shows a picture made from the stored bytes.
        assertNotNull(((ImageView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.image)).getDrawable());
    }

    @Test
    public void aSignalOpensItsDetailsAndPagesToTheOthers() throws IOException {
        storeSignals("Cold", "Cramp", "Out of air");
        MainActivity activity = launch();
        GridView grid = openSignals(activity);

        // Taps position 1 (Cramp), passing 1 as the row id as well.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        // Under Robolectric the click only records the intent, so the details activity is built by
        // hand from that intent to keep its extras.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(HandSignalDetailsActivity.class.getName(), intent.getComponent().getClassName());
        HandSignalDetailsActivity details =
                Robolectric.buildActivity(HandSignalDetailsActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) details.findViewById(R.id.hand_signal_details_pager);

        // The pager opens at the tapped position.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Cramp", page(details, 1, R.id.hand_signal_details_title));
        assertEquals("Cramp described", page(details, 1, R.id.hand_signal_details_description));
        pager.setCurrentItem(2);
        // Idling the main looper lets the new page's fragment attach before it is looked up by its
        // tag.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Out of air", page(details, 2, R.id.hand_signal_details_title));
        pager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Cold", page(details, 0, R.id.hand_signal_details_title));
        // Page 0 is looked up again after paging back, and it must still show a picture.
        assertNotNull(((ImageView) details.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.hand_signal_details_pager + ":0").getView()
                .findViewById(R.id.hand_signal_details_image)).getDrawable());
    }

    private static String page(HandSignalDetailsActivity details, int position, int id) {
        // The tag has the form FragmentPagerAdapter gives its pages, "android:switcher:" plus the
        // pager id, a colon and the position. A page that has not been created gives null here.
        Fragment page = details.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.hand_signal_details_pager + ":" + position);
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    /**
     * A reply whose second signal lacks its image is not stored: the stored signals stay.
     */
    @Test
    public void aReplyMissingAKeyKeepsTheStoredSignals() throws IOException {
        String files = SERVER.getBaseURL() + "/files/signals/";
        // The file URLs point at the shared SERVER, so only the service reply is replaced and the
        // pictures still load.
        final byte[] reply = ("[{\"key\":\"ok\",\"title\":\"OK\",\"descr\":\"Fine.\",\"400\":\"" + files + "ok_400.png\","
                + "\"1000\":\"" + files + "ok_1000.png\",\"sort\":1},"
                + "{\"key\":\"up\",\"title\":\"Go up\",\"descr\":\"Ascend.\",\"400\":\"" + files + "up_400.png\",\"sort\":2},"
                + "{\"key\":\"down\",\"title\":\"Go down\",\"descr\":\"Descend.\",\"400\":\"" + files + "down_400.png\","
                + "\"1000\":\"" + files + "down_1000.png\",\"sort\":3}]").getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system pick a free port, which is read back later with
        // getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every request under /service/ gets the same 200 reply, sent with its exact byte length.
        server.createContext("/service/", exchange -> {
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        // The current setting is kept so that finally can restore it even when an assertion fails.
        String setting = System.getProperty("pelrodor.server");
        try {
            storeSignals("Cold");
            MainActivity activity = launch();
            GridView grid = openSignals(activity);
            // The property is switched only after launch, so startup talks to the usual server and
            // only the sync reaches the local one.
            System.setProperty("pelrodor.server", "http://127.0.0.1:" + server.getAddress().getPort());

            // The expected count of 1 is the one stored signal.
            download(activity, grid, 1);

            assertEquals("[Cold]", titles(grid).toString());
        } finally {
            System.setProperty("pelrodor.server", setting);
            server.stop(0);
        }
    }
}
