/*
 * Tests of the log book list, its search, map and statistics, and the dive sync, together with the
 * static helpers DiveFormTest reuses. The helpers seed and read dives and buddies by calling the
 * server's app service directly with HttpURLConnection. They find rows in the list's
 * DiveRowAdapter by duration. startedForm and returnFrom share sFormIntent, so a form has to come
 * from startedForm before returnFrom passes its result back. The sync tests put dives straight
 * into the local database with chosen update times, then read the lastDiveSync and
 * lastLogbookVarsUpdateKey preferences to see what a sync did.
 */
package com.pelrodor.pelrodor;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrodor.pelrodor.activity.DiveCreateEditActivity;
import com.pelrodor.pelrodor.activity.MainActivity;
import com.pelrodor.pelrodor.adapter.DiveRowAdapter;
import com.pelrodor.pelrodor.db.DiveDataSource;
import com.pelrodor.pelrodor.fragments.DivesFragment;
import com.pelrodor.pelrodor.handler.json.GeneralSyncHandler;
import com.pelrodor.pelrodor.model.Dive;
import com.pelrodor.pelrodor.tasks.AsyncTaskResult;
import com.pelrodor.pelrodor.util.LanguageHandler;
import com.pelrodor.pelrodor.util.Util;
import com.pelrodor.pelrodor.view.ClearableEditText;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.apache.commons.io.IOUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The log book: list, search, map, statistics and the dive sync, as member "logger" (whose dives
 * no other test keeps) against the stand-in server. Dives are told apart by their duration.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DivesTest extends AppTest {

    /**
     * Login and server credentials of the member whose dives these tests seed and read. MASTER_ID
     * and TOKEN go into every server call the helpers make.
     */
    static final String USER = "logger";
    static final String PASSWORD = "deepblue";
    static final String MASTER_ID = "1000234";
    static final String TOKEN = "tok-logger-7d3e1a55";

    // -----------------------------------------------------------------------------------------
    // Helpers, shared with DiveFormTest
    // -----------------------------------------------------------------------------------------

    /** Opens the log book, logs in there and waits until the sync that follows is done. */
    static DivesFragment openLogBook(MainActivity activity, String user, String password) {
        // openEntry shows the log book first, and logIn then signs in from there. The fragment is
        // looked up by the tag "ftag" once both are done.
        openEntry(activity, "menu_dives");
        logIn(activity, user, password);
        return (DivesFragment) activity.getSupportFragmentManager().findFragmentByTag("ftag");
    }

    /**
     * The list's adapter, or null while the list has none, which rowOf allows for.
     */
    static DiveRowAdapter rows(MainActivity activity) {
        return (DiveRowAdapter) ((ListView) activity.findViewById(R.id.my_dives_list)).getAdapter();
    }

    /** Position of the shown row of the dive with this duration, or -1. */
    static int rowOf(MainActivity activity, int minutes) {
        DiveRowAdapter adapter = rows(activity);
        // The null check makes rowOf return -1 instead of failing before the list has an adapter.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i).getDuration() == minutes) {
                return i;
            }
        }
        return -1;
    }

    static void waitForRow(final MainActivity activity, final int minutes, final boolean shown) {
        // The row's presence is compared with shown, so the same wait works both for a row
        // appearing and for one leaving.
        waitFor(() -> (rowOf(activity, minutes) >= 0) == shown);
    }

    static View rowView(MainActivity activity, int minutes) {
        ListView list = (ListView) activity.findViewById(R.id.my_dives_list);
        // Builds the row's view from the adapter with no recycled view. rowOf has to be
        // non-negative here, so callers wait for the row first.
        return rows(activity).getView(rowOf(activity, minutes), null, list);
    }

    /**
     * The request intent of the last form started. It is static and holds one form at a time, and
     * returnFrom needs the same intent to deliver the result.
     */
    private static Intent sFormIntent;

    /** The dive form the log book just started, created as the system would. */
    static DiveCreateEditActivity startedForm(MainActivity activity) {
        // Takes the next activity the log book started for a result. This fails if nothing was
        // started, so it has to follow the click that opens the form.
        sFormIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // setup runs the form through create, start and resume with the log book's intent, as the
        // system would.
        DiveCreateEditActivity form = Robolectric.buildActivity(DiveCreateEditActivity.class, sFormIntent).setup().get();
        // Runs whatever the form posted while starting, so its fields are filled before the test
        // reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return form;
    }

    /** Hands the finished form's result back to the log book, as the system does. */
    static void returnFrom(DiveCreateEditActivity form, MainActivity activity) {
        assertTrue(form.isFinishing());
        // Passes the form's result code and data to the log book as a result for sFormIntent.
        // Idling then runs the log book's handling, which is where its sync starts.
        shadowOf(activity).receiveResult(sFormIntent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the entry at index in the open choice dialog and confirms it. */
    static void choose(int index) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // performItemClick selects the entry at index, and the positive button then confirms that
        // selection.
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Reads from the activity's whole window, so views in any of its parts are found.
     */
    static String text(android.app.Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * Texts come from LanguageHandler keys, not from Android resources, so expected UI text is
     * built the same way the app builds it.
     */
    static String lang(MainActivity activity, String key) {
        return LanguageHandler.getInstance(activity).getStringForKey(key);
    }

    /** The member's dives as the server hands them out. */
    static JSONArray serverDives(String masterId, String token) throws Exception {
        return new JSONObject(call("get_dives&masterId=" + masterId + "&token=" + token, null))
                .getJSONArray("logbook_details");
    }

    /** The server's dive of that duration (the last one, if several). */
    static JSONObject serverDive(int minutes) throws Exception {
        // Scans all of the member's dives, and a later match replaces an earlier one. It fails the
        // test if none has that duration.
        JSONArray dives = serverDives(MASTER_ID, TOKEN);
        JSONObject found = null;
        for (int i = 0; i < dives.length(); i++) {
            if (dives.getJSONObject(i).optInt("odin_user_log_divetime") == minutes) {
                found = dives.getJSONObject(i);
            }
        }
        if (found == null) {
            fail("no dive of " + minutes + " min on the server");
        }
        return found;
    }

    /** Uploads a dive as the app does from another device; returns its server id. */
    static long seedDive(String masterId, String token, String json) throws Exception {
        return new JSONObject(call("upload_dive&masterId=" + masterId + "&token=" + token, "json_data=" + json))
                .getLong("odin_user_log_id");
    }

    /**
     * Always uploads to the member in MASTER_ID and returns the buddy's server id from the "id"
     * field.
     */
    static long seedBuddy(String json) throws Exception {
        return new JSONObject(call("upload_buddy&masterId=" + MASTER_ID + "&token=" + TOKEN, "json_data=" + json))
                .getLong("id");
    }

    /**
     * Sends one request to the app service, with what appended to its query. With a body it writes
     * the body as the request output, and without one it is a plain GET.
     */
    private static String call(String what, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVER.getBaseURL()
                + "/service/appservice2016.php?ssiapp=test&what=" + what).openConnection();
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Any status other than 200 fails the test here, before the body is read.
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return IOUtils.toString(in, StandardCharsets.UTF_8);
        }
    }

    // -----------------------------------------------------------------------------------------
    // Tests
    // -----------------------------------------------------------------------------------------

    @Test
    public void logBookListFiltersBySearchClearsAndShowsPinsOnTheMap() throws Exception {
        // Two dives on different sites, told apart by durations 81 and 82.
        seedDive(MASTER_ID, TOKEN, "{\"temp_id\":510001,\"odin_user_log_date\":\"2024-05-01\",\"odin_user_log_entry_time\":\"09:00:00\","
                + "\"odin_user_log_divetime\":81,\"odin_user_log_depth_m\":14,\"odin_user_log_dive_sites_id\":801,\"odin_user_log_buddy_ids\":[]}");
        seedDive(MASTER_ID, TOKEN, "{\"temp_id\":510002,\"odin_user_log_date\":\"2024-05-02\",\"odin_user_log_entry_time\":\"09:00:00\","
                + "\"odin_user_log_divetime\":82,\"odin_user_log_depth_m\":9,\"odin_user_log_dive_sites_id\":803,\"odin_user_log_buddy_ids\":[]}");
        final MainActivity activity = launch();
        openLogBook(activity, USER, PASSWORD);
        // The sites came down after the list was built; coming back to the log book shows them.
        openEntry(activity, "menu_home");
        openEntry(activity, "menu_dives");
        DivesFragment dives = (DivesFragment) activity.getSupportFragmentManager().findFragmentByTag("ftag");
        waitForRow(activity, 82, true);
        View row = rowView(activity, 81);
        assertEquals("Kreidesee Hemmoor", text(row, R.id.title));
        assertEquals("81 " + lang(activity, "duration_unit") + ", 14 " + lang(activity, "depth_unit_metric"), text(row, R.id.detail));
        // The unfiltered row count, which the search, its clearing and the map count are checked
        // against.
        final int all = rows(activity).getCount();

        ClearableEditText search = (ClearableEditText) activity.findViewById(R.id.my_dives_search);
        // The search matches part of a site name regardless of case. The lowercase "abiss" keeps
        // only rows whose site contains "Abissi".
        search.setText("abiss");
        waitFor(() -> rows(activity).getCount() < all);
        for (int i = 0; i < rows(activity).getCount(); i++) {
            assertTrue(rows(activity).getItem(i).getSite().contains("Abissi"));
        }
        assertTrue(rowOf(activity, 82) >= 0);

        // A touch lifted at the right edge of the ClearableEditText is taken as a tap on its clear
        // icon, which empties the text.
        float right = search.getWidth() - 1;
        search.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, right, 5, 0));
        assertEquals("", search.getText().toString());
        waitFor(() -> rows(activity).getCount() == all);

        // Switching to the map hides the list. The marker views are built after the switch, so the
        // test waits for them.
        dives.onMapClicked();
        final ViewGroup map = (ViewGroup) activity.findViewById(R.id.my_dives_map);
        waitFor(() -> markerNamed(map, "Kreidesee Hemmoor") != null);
        String count = text(activity.getWindow().getDecorView(), R.id.my_dives_map_count);
        assertTrue(count, count.endsWith(" " + all + " " + lang(activity, "map_count_second_part")));
        assertEquals(View.GONE, activity.findViewById(R.id.my_dives_list).getVisibility());

        // Clicking a marker opens the form for that dive, like a row click does.
        markerNamed(map, "Kreidesee Hemmoor").performClick();
        DiveCreateEditActivity form = startedForm(activity);
        assertEquals("81", text(form, R.id.dive_duration_duration));
    }

    /**
     * Depth-first search of the view tree for a TextView whose text equals title exactly. Returns
     * the first match, or null.
     */
    private static View markerNamed(View view, String title) {
        if (view instanceof TextView && title.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = markerNamed(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Statistics of a member with exactly two dives. The durations 30 and 50 give an average of 40
     * and a sum of 80 minutes. The depths 10 and 20 give an average of 15 and a maximum of 20.
     * Both dives are in the seventh month and at the same site, so those are the favourites.
     */
    @Test
    public void statisticsOverlayShowsTotalsAveragesAndFavourites() throws Exception {
        // Member "statsy" has only these two dives.
        seedDive("1000678", "tok-statsy-4b8c2d61", "{\"temp_id\":520001,\"odin_user_log_date\":\"2023-07-05\",\"odin_user_log_entry_time\":\"10:00:00\","
                + "\"odin_user_log_divetime\":30,\"odin_user_log_depth_m\":10,\"odin_user_log_dive_sites_id\":802,\"odin_user_log_buddy_ids\":[]}");
        seedDive("1000678", "tok-statsy-4b8c2d61", "{\"temp_id\":520002,\"odin_user_log_date\":\"2023-07-06\",\"odin_user_log_entry_time\":\"10:00:00\","
                + "\"odin_user_log_divetime\":50,\"odin_user_log_depth_m\":20,\"odin_user_log_dive_sites_id\":802,\"odin_user_log_buddy_ids\":[]}");
        MainActivity activity = launch();
        DivesFragment dives = openLogBook(activity, "statsy", "average");

        dives.onStatsClicked();
        shadowOf(Looper.getMainLooper()).idle();
        View stats = activity.findViewById(R.id.stats_overlay_fragment);
        LanguageHandler lh = LanguageHandler.getInstance(activity);
        assertEquals(lang(activity, "stats_avg_time") + ": " + Util.getDaysHoursMinutes(lh, 40), text(stats, R.id.dive_stats_avg_time));
        assertEquals(lang(activity, "stats_sum_time") + ": " + Util.getDaysHoursMinutes(lh, 80), text(stats, R.id.dive_stats_sum_time));
        assertEquals(lang(activity, "stats_avg_depth") + ": " + Util.getDistanceFormatted(lh, 15), text(stats, R.id.dive_stats_avg_depth));
        assertEquals(lang(activity, "stats_max_depth") + ": " + Util.getDistanceFormatted(lh, 20), text(stats, R.id.dive_stats_max_depth));
        assertEquals(lang(activity, "stats_fav_month") + ": " + lang(activity, "month_7"), text(stats, R.id.dive_stats_fav_month));
        assertEquals(lang(activity, "stats_fav_spot") + ": Helgoland Dune", text(stats, R.id.dive_stats_fav_spot));

        stats.findViewById(R.id.close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The close button removes the overlay fragment, so nothing is left under its tag.
        assertEquals(null, dives.getChildFragmentManager().findFragmentByTag("DivesStatsOverlayFragment"));
    }

    /**
     * A full sync brings down server dives with their buddies and drops local dives that did not
     * change. The logbook lists reload only once a day.
     */
    @Test
    public void fullSyncBringsTheServersDivesWithBuddiesAndReplacesLocalOnes() throws Exception {
        seedBuddy("{\"firstname\":\"Ole\",\"lastname\":\"Lund\",\"temp_id\":530001,\"deleted\":0}");
        seedDive(MASTER_ID, TOKEN, "{\"temp_id\":530002,\"odin_user_log_date\":\"2024-06-01\",\"odin_user_log_entry_time\":\"11:00:00\","
                + "\"odin_user_log_divetime\":71,\"odin_user_log_dive_sites_id\":803,\"odin_user_log_buddy_ids\":[530001]}");
        final MainActivity activity = launch();
        DivesFragment dives = openLogBook(activity, USER, PASSWORD);
        waitForRow(activity, 71, true);
        assertEquals(lang(activity, "dive_with") + " Ole", text(rowView(activity, 71), R.id.buddy));

        // A dive kept only on this device, unchanged since the last sync, is not sent up: the
        // download replaces it with what the server keeps.
        Dive local = new Dive();
        // A lastUpdated of the epoch is older than any sync, so the sync does not count this dive
        // as changed and does not upload it.
        local.setDuration(72);
        local.setLastUpdated(new Date(0));
        DiveDataSource dds = new DiveDataSource(activity);
        dds.open();
        dds.createDive(local);
        dds.close();
        // Both values are read before the manual sync, so the waits and checks after it can
        // compare against them.
        long logbookVarsLoaded = Util.getPrefLong(activity, "lastLogbookVarsUpdateKey");
        long lastSync = Util.getPrefLong(activity, "lastDiveSync");
        new GeneralSyncHandler(activity, dives).startSyncing();
        waitForSync(activity, lastSync);
        dds.open();
        for (Dive dive : dds.getAllDives()) {
            // The local-only dive is gone after the download. This shows the local dives were
            // replaced, not merged.
            assertNotEquals(Integer.valueOf(72), dive.getDuration());
        }
        dds.close();
        waitForRow(activity, 71, true);
        assertEquals(lang(activity, "dive_with") + " Ole", text(rowView(activity, 71), R.id.buddy));
        // The logbook lists came down at the first sync of the day only.
        assertEquals(logbookVarsLoaded, Util.getPrefLong(activity, "lastLogbookVarsUpdateKey"));

        // Sets the last list update 25 hours back, which is 90,000,000 ms, so more than a day has
        // passed and the next sync loads the logbook lists again.
        Util.setPrefLong(activity, "lastLogbookVarsUpdateKey", System.currentTimeMillis() - 25 * 3600 * 1000L);
        lastSync = Util.getPrefLong(activity, "lastDiveSync");
        new GeneralSyncHandler(activity, dives).startSyncing();
        waitForSync(activity, lastSync);
        assertTrue(Util.getPrefLong(activity, "lastLogbookVarsUpdateKey") > logbookVarsLoaded);
    }

    /**
     * When the server refuses a dive upload, the sync ends before any download. The local dive
     * stays, and lastDiveSync does not move.
     */
    @Test
    public void aRefusedDiveUploadEndsTheSyncAndKeepsTheLocalDive() throws Exception {
        final MainActivity activity = launch();
        DivesFragment dives = openLogBook(activity, USER, PASSWORD);
        // Read once, at the start. Neither refused sync may change it.
        long lastSync = Util.getPrefLong(activity, "lastDiveSync");
        // A dive changed on this device since the last sync, so the next sync sends it up.
        Dive local = new Dive();
        // An update time one second after the last sync makes the sync count this dive as changed
        // and upload it.
        local.setDuration(73);
        local.setLastUpdated(new Date(lastSync + 1000));
        DiveDataSource dds = new DiveDataSource(activity);
        dds.open();
        dds.createDive(local);
        dds.close();

        // upload_dive is refused with HTTP 500, then with an error status in a 200 reply.
        for (String[] refusal : new String[][] {{"500", "Upload refused."}, {"200", "{\"status\":404,\"message\":\"Unknown dive 9.\"}"}}) {
            final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
            // answeringProxy takes the call name, the status and the reply to give for
            // upload_dive, and a list that collects the calls made.
            HttpServer proxy = answeringProxy("upload_dive", Integer.parseInt(refusal[0]), refusal[1], calls);
            try {
                // The app reads its server address from this property, so this sync goes to the
                // proxy.
                System.setProperty("pelrodor.server", "http://127.0.0.1:" + proxy.getAddress().getPort());
                new GeneralSyncHandler(activity, dives).startSyncing();
                // Done means upload_dive was called and the DIVESUP block is no longer in the
                // application's synced blocks.
                waitFor(() -> calls.contains("upload_dive")
                        && !PelroDorApplication.getSyncedBlocks().contains(AsyncTaskResult.AsyncTaskResponseType.DIVESUP));
            } finally {
                // Restored in finally so that later syncs and tests use SERVER again even if the
                // wait fails.
                System.setProperty("pelrodor.server", SERVER.getBaseURL());
                proxy.stop(0);
            }
            // No get_dives call shows that the refused upload ended the sync before the download.
            assertFalse(calls.contains("get_dives"));
        }
        assertEquals(lastSync, Util.getPrefLong(activity, "lastDiveSync"));
        boolean kept = false;
        dds.open();
        for (Dive dive : dds.getAllDives()) {
            // The local dive of 73 minutes is still there after both refusals.
            kept |= Integer.valueOf(73).equals(dive.getDuration());
        }
        dds.close();
        assertTrue(kept);
    }
}
