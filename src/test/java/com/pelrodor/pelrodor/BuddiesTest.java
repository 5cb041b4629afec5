/*
 * Drives the buddies screen end to end against the server in SERVER: filtering the local list, the
 * online member search, adding, editing and deleting buddies through the sync, scanning and
 * showing QR codes, and the sync's error paths. Most tests launch the app, log in as the test
 * member through openBuddiesAsKai and wait for the buddy sync, then act through views and check
 * the local database through BuddyDataSource and the server's list through serverBuddy. Tests that
 * need a proxy or a camera picture set the "pelrodor.server" or "pelrodor.camera.image" system
 * property and restore it in a finally block. All waiting polls with waitFor, since the app's work
 * runs in background tasks.
 */
package com.pelrodor.pelrodor;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.pelrodor.pelrodor.activity.MainActivity;
import com.pelrodor.pelrodor.db.BuddyDataSource;
import com.pelrodor.pelrodor.handler.json.GeneralSyncHandler;
import com.pelrodor.pelrodor.model.Buddy;
import com.pelrodor.pelrodor.tasks.AsyncTaskResult;
import com.pelrodor.pelrodor.util.LanguageHandler;
import com.pelrodor.pelrodor.util.NetworkUtils;
import com.pelrodor.pelrodor.util.Util;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The buddy jobs, run as member "kai", whose buddy list on the server only these tests change.
 */
public class BuddiesTest extends AppTest {

    /**
     * Master id of the logged-in member; it appears in that member's own QR code and in
     * serverBuddy's query.
     */
    private static final String KAI_MID = "1000567";
    /**
     * Token serverBuddy sends to read the member's buddy list straight from the server, without
     * the app.
     */
    private static final String KAI_TOKEN = "tok-kai-2c7e5b90";

    // ---------------------------------------------------------------------------------------
    // Jobs
    // ---------------------------------------------------------------------------------------

    @Test
    public void theLocalListFiltersByName() {
        MainActivity activity = launch();
        // Both buddies go straight into the database before the login, so they have no server id
        // until the sync uploads them.
        storeLocalBuddy(activity, "Anna", "Coral", null);
        storeLocalBuddy(activity, "Ben", "Kelp", null);
        openBuddiesAsKai(activity);
        ListView local = (ListView) activity.findViewById(R.id.buddies_local_list);
        int all = local.getAdapter().getCount();
        // At least two rather than exactly two, since the login's sync can bring down further
        // buddies of this member.
        assertTrue(all >= 2);

        // A lowercase query matches the capitalised last name, so only one of the two stored
        // buddies remains.
        type(activity, R.id.buddies_search, "coral");
        // The filter is applied asynchronously, so the count is polled rather than read at once.
        waitFor(() -> local.getAdapter().getCount() == 1);
        assertEquals("Anna Coral", ((Buddy) local.getAdapter().getItem(0)).getMainText(activity));

        // An empty query brings back every row counted before filtering.
        type(activity, R.id.buddies_search, "");
        waitFor(() -> local.getAdapter().getCount() == all);
    }

    @Test
    public void theOnlineSearchShowsMembersWithTheirImageOrTheError() {
        MainActivity activity = launch();
        openBuddiesAsKai(activity);
        ListView remote = (ListView) activity.findViewById(R.id.buddies_remote_list);

        // The same search field also fills the remote list with an online member search.
        type(activity, R.id.buddies_search, "marco");
        // The member's picture arrives after the row, so the wait also covers the image.
        waitFor(() -> remote.getAdapter() != null && remote.getAdapter().getCount() == 1
                && ((Buddy) remote.getAdapter().getItem(0)).getImage() != null);
        Buddy marco = (Buddy) remote.getAdapter().getItem(0);
        assertEquals(Long.valueOf(1000456), marco.getMasterId());
        assertEquals("Marco buddy Bianchi", rowTitle(remote, 0));
        assertTrue(Util.getBitmap(marco.getImage()).getWidth() > 0);

        type(activity, R.id.buddies_search, "nobody such");
        // A search without matches gives one error row, not an empty list.
        waitFor(() -> remote.getAdapter().getCount() == 1 && ((Buddy) remote.getAdapter().getItem(0)).isErrorBuddy());
        assertEquals("No member found.", rowTitle(remote, 0));
    }

    @Test
    public void anAddedEditedAndDeletedBuddyGoesUpInTheSync() throws Exception {
        MainActivity activity = launch();
        openBuddiesAsKai(activity);

        activity.findViewById(R.id.buddies_add).performClick();
        idle();
        type(activity, R.id.buddy_first_name_name, "Lena");
        type(activity, R.id.buddy_last_name_name, "Wave");
        type(activity, R.id.buddy_mail_name, "lena@example.com");
        activity.findViewById(R.id.buddy_save).performClick();
        // Saving stores the buddy locally and uploads it; the local server id shows the upload's
        // answer was applied.
        waitFor(() -> serverBuddy("Lena") != null && localBuddy(activity, "Lena") != null
                && localBuddy(activity, "Lena").getServerId() != null);
        assertEquals("lena@example.com", serverBuddy("Lena").getString("email"));
        // The buddy sync must finish before the edit, so the edit's save does not run against an
        // unfinished sync.
        waitForBuddySync(activity);

        openLocalRow(activity, "Lena");
        type(activity, R.id.buddy_nick_name_name, "Wavy");
        activity.findViewById(R.id.buddy_save).performClick();
        // The edit must reach both sides: the nickname on the server and in the local row.
        waitFor(() -> "Wavy".equals(serverBuddy("Lena").optString("nickname"))
                && localBuddy(activity, "Lena") != null && "Wavy".equals(localBuddy(activity, "Lena").getNickname()));
        waitForBuddySync(activity);

        openLocalRow(activity, "Lena");
        activity.findViewById(R.id.buddy_delete).performClick();
        // Delete only asks; the deletion happens on the dialog's positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(LanguageHandler.getInstance(activity).getStringForKey("buddy_delete_success"),
                ShadowToast.getTextOfLatestToast());
        // The deleted buddy no longer appears in the local list.
        assertNull(localBuddy(activity, "Lena"));
        // The deletion goes up in the next sync: the user leaves the app, and the internet comes back.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        // Dropping to DISCONNECTED before INTERNET lets the return of the internet arrive as a
        // change of state.
        activity.networkChanged(NetworkUtils.NetworkState.DISCONNECTED);
        activity.networkChanged(NetworkUtils.NetworkState.INTERNET);
        // The server keeps the deleted buddy and marks it with deleted set to 1.
        waitFor(() -> serverBuddy("Lena").getInt("deleted") == 1);
    }

    @Test
    public void aMembersQRCodeIsSearchedOnlineThenOpensOnceKnownAlsoFromTheAddFormWhereSavingEditsIt() throws Exception {
        MainActivity activity = launch();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Resources res = activity.getResources();
        // Marco's code as Util.getMyQRCodeString gives it on his device.
        pointCameraAt(res.getString(R.string.qr_buddy) + ";1000456;"
                + res.getString(R.string.qr_leader) + ":L-88231;" + res.getString(R.string.qr_firstName) + ":Marco;"
                + res.getString(R.string.qr_lastName) + ":Bianchi");
        // The finally block clears the camera picture, so no later test scans this code.
        try {
            openBuddiesAsKai(activity);

            activity.findViewById(R.id.profile_scan_qr).performClick();
            // Not known locally, the member is searched online, and the text ends with the
            // found-online wording.
            waitFor(() -> text(activity, R.id.scan_result_text).startsWith("Marco Bianchi "));
            assertEquals("Marco Bianchi " + LanguageHandler.getInstance(activity).getStringForKey("QR_Buddy_Found_Online"),
                    text(activity, R.id.scan_result_text));
            activity.findViewById(R.id.qr_scan_add_watch).performClick();
            idle();
            // Added from the scan, the buddy keeps the master id read from the code.
            assertEquals(Long.valueOf(1000456), localBuddy(activity, "Marco").getMasterId());

            // Scanned again, the buddy is known and opens.
            activity.findViewById(R.id.profile_scan_qr).performClick();
            // Known now, the scan result ends with ": " and the name, and the same button opens
            // the buddy instead.
            waitFor(() -> text(activity, R.id.scan_result_text).endsWith(": Marco Bianchi"));
            activity.findViewById(R.id.qr_scan_add_watch).performClick();
            idle();
            assertEquals("Marco", text(activity, R.id.buddy_first_name_name));
            assertFalse(activity.findViewById(R.id.buddy_first_name_name).isEnabled());

            // Scanned from the add form, the known buddy opens there, and saving edits that buddy.
            activity.onBackPressed();
            idle();
            activity.findViewById(R.id.buddies_add).performClick();
            idle();
            // The add form is a child fragment of the buddies screen; its own scan button is
            // reached through the child manager, because the buddies screen has a view with the
            // same id.
            activity.getSupportFragmentManager().findFragmentByTag("ftag").getChildFragmentManager()
                    .findFragmentByTag("BuddyAddEditFragment").getView().findViewById(R.id.profile_scan_qr).performClick();
            waitFor(() -> text(activity, R.id.scan_result_text).endsWith(": Marco Bianchi"));
            activity.findViewById(R.id.qr_scan_add_watch).performClick();
            idle();
            assertEquals("Marco", text(activity, R.id.buddy_first_name_name));
            type(activity, R.id.buddy_nick_name_name, "Bianco");
            activity.findViewById(R.id.buddy_save).performClick();
            waitForBuddySync(activity);
            int marcos = 0;
            for (Buddy buddy : localBuddies(activity)) {
                marcos += "Marco".equals(buddy.getFirstName()) ? 1 : 0;
            }
            // Exactly one such buddy: saving from the add form edited the known buddy instead of
            // creating a second one.
            assertEquals(1, marcos);
            assertEquals("Bianco", localBuddy(activity, "Marco").getNickname());
        } finally {
            System.clearProperty("pelrodor.camera.image");
        }
    }

    @Test
    public void aCodeScannedAgainAfterAKnownBuddyIsAddedAndAScanClosedWhileSearchingDropsTheAnswer() throws Exception {
        MainActivity activity = launch();
        Resources res = activity.getResources();
        storeLocalBuddy(activity, "Pia", "Pier", null);
        openBuddiesAsKai(activity);
        // The login's sync uploads the stored buddy; its server id is needed for the code scanned
        // next.
        waitFor(() -> localBuddy(activity, "Pia").getServerId() != null);
        try {
            // A code with only the type and the server id, matching the buddy known locally.
            pointCameraAt(res.getString(R.string.qr_buddy) + ";" + localBuddy(activity, "Pia").getServerId());
            activity.findViewById(R.id.profile_scan_qr).performClick();
            waitFor(() -> text(activity, R.id.scan_result_text).endsWith(": Pia Pier"));
            pointCameraAt(res.getString(R.string.qr_buddy) + ";1000998;" + res.getString(R.string.qr_firstName) + ":Nina;"
                    + res.getString(R.string.qr_lastName) + ":Nord");
            // Scan again reads the new picture, a member not known locally, so the online search
            // runs.
            activity.findViewById(R.id.qr_scan_again).performClick();
            waitFor(() -> text(activity, R.id.scan_result_text).startsWith("Nina Nord "));
            activity.findViewById(R.id.qr_scan_add_watch).performClick();
            idle();
            assertTrue(localBuddy(activity, "Nina") != null);

            // Until the search answers there is nothing to add; closed before, its answer is dropped.
            CountDownLatch release = new CountDownLatch(1);
            List<String> calls = Collections.synchronizedList(new ArrayList<String>());
            // The proxy holds search_buddies until release is counted down, then answers with an
            // empty result.
            HttpServer proxy = holdingProxy("search_buddies", 200, "{\"result\":[]}", release, calls);
            try {
                // The app reads the server address from this property, so its next calls go to the
                // proxy.
                System.setProperty("pelrodor.server", "http://127.0.0.1:" + proxy.getAddress().getPort());
                pointCameraAt(res.getString(R.string.qr_buddy) + ";1000997;" + res.getString(R.string.qr_firstName) + ":Olaf");
                activity.findViewById(R.id.profile_scan_qr).performClick();
                // The search has reached the proxy and is now held there.
                waitFor(() -> calls.contains("search_buddies"));
                // While the search is unanswered the add button stays hidden.
                assertEquals(View.GONE, activity.findViewById(R.id.qr_scan_add_watch).getVisibility());
                activity.getSupportFragmentManager().findFragmentByTag("QRScanFragment").getView().findViewById(R.id.close).performClick();
                idle();
                // Released only after the close, so the answer arrives for a scan screen that is
                // gone.
                release.countDown();
                ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
                // The background pool must drain and the looper be idled so the late answer is
                // handled; the test has no assertion after this, so handling it must not throw.
                waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
                idle();
            } finally {
                // Restored even on failure, so later steps and tests talk to the real server
                // again.
                System.setProperty("pelrodor.server", SERVER.getBaseURL());
                proxy.stop(0);
            }
        } finally {
            System.clearProperty("pelrodor.camera.image");
        }
    }

    @Test
    public void showsMyQRCodeAndABuddysQRCode() throws Exception {
        MainActivity activity = launch();
        storeLocalBuddy(activity, "Tessa", "Tide", "tessa@example.com");
        openBuddiesAsKai(activity);
        // The member's profile, with the last name, is loaded after the login, so the own code is
        // complete only then.
        waitFor(() -> Util.getMyQRCodeString(activity).contains("Lindqvist"));
        Resources res = activity.getResources();

        activity.findViewById(R.id.profile_show_my_qr).performClick();
        waitFor(() -> shownQRCode(activity) != null);
        // The own code holds the type, the master id, the first name and the last name, in that
        // order.
        assertEquals(res.getString(R.string.qr_buddy) + ";" + KAI_MID + ";" + res.getString(R.string.qr_firstName)
                + ":Kai;" + res.getString(R.string.qr_lastName) + ":Lindqvist", shownQRCode(activity));
        // The code dialog is closed first, so the next shownQRCode reads the buddy's code and not
        // this one.
        activity.getSupportFragmentManager().findFragmentByTag("QRCodeFragment").getView().findViewById(R.id.close).performClick();
        idle();

        // A buddy's code is built on its server id, so the upload must have answered first.
        waitFor(() -> localBuddy(activity, "Tessa").getServerId() != null);
        Long tessaId = localBuddy(activity, "Tessa").getServerId();
        openLocalRow(activity, "Tessa");
        activity.findViewById(R.id.profile_show_qr).performClick();
        waitFor(() -> shownQRCode(activity) != null);
        // A buddy with an email gets it as a further field at the end of its code.
        assertEquals(res.getString(R.string.qr_buddy) + ";" + tessaId + ";" + res.getString(R.string.qr_firstName)
                + ":Tessa;" + res.getString(R.string.qr_lastName) + ":Tide;" + res.getString(R.string.qr_email)
                + ":tessa@example.com", shownQRCode(activity));
    }

    // ---------------------------------------------------------------------------------------
    // Error paths
    // ---------------------------------------------------------------------------------------

    @Test
    public void aSearchResultAddedTwiceIsRefused() {
        MainActivity activity = launch();
        openBuddiesAsKai(activity);
        ListView remote = (ListView) activity.findViewById(R.id.buddies_remote_list);
        type(activity, R.id.buddies_search, "reef");
        waitFor(() -> remote.getAdapter() != null && remote.getAdapter().getCount() == 1
                && ((Buddy) remote.getAdapter().getItem(0)).getImage() != null);

        // Tapping the search row adds that member as a buddy.
        remote.getAdapter().getView(0, null, remote).performClick();
        // Added, it goes up, and the server's list comes down with the member's picture.
        waitFor(() -> localBuddy(activity, "Dana") != null && localBuddy(activity, "Dana").getServerId() != null
                && localBuddy(activity, "Dana").getImage() != null);
        assertEquals(Long.valueOf(1000123), localBuddy(activity, "Dana").getMasterId());

        // The same search row tapped again must only show a toast.
        remote.getAdapter().getView(0, null, remote).performClick();
        idle();
        assertEquals(LanguageHandler.getInstance(activity).getStringForKey("buddy_already_added"),
                ShadowToast.getTextOfLatestToast());
        int danas = 0;
        for (Buddy buddy : localBuddies(activity)) {
            danas += "Dana".equals(buddy.getFirstName()) ? 1 : 0;
        }
        // Still one buddy with that first name, so the second tap added nothing.
        assertEquals(1, danas);
    }

    @Test
    public void aRefusedUploadOrADownloadWithoutUserBuddiesKeepsTheLocalBuddiesAndEndsTheSync() throws Exception {
        MainActivity activity = launch();
        // The local buddy must survive both failures below.
        storeLocalBuddy(activity, "Uwe", "Keep", null);
        // The login's sync gets upload_buddy refused in a 200 reply; a later sync gets get_buddies
        // answered without user_buddies.
        String[][] answers = {{"upload_buddy", "{\"status\":403,\"message\":\"Upload refused.\"}"},
                {"get_buddies", "{\"status\":500,\"message\":\"Buddy list not available.\"}"}};
        // Each round gets its own proxy and call list: the first answers upload_buddy with a
        // refusal, the second answers get_buddies without user_buddies.
        for (String[] answer : answers) {
            final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
            HttpServer proxy = answeringProxy(answer[0], 200, answer[1], calls);
            try {
                System.setProperty("pelrodor.server", "http://127.0.0.1:" + proxy.getAddress().getPort());
                // Compared by reference to the array's first element to choose the round.
                if (answer == answers[0]) {
                    openEntry(activity, "menu_buddies");
                    // In the first round the login goes through the proxy, so the refused upload
                    // is the login's own sync.
                    activity.onLoginDialogPositiveClick("kai", "fins");
                } else {
                    // In the second round the member is already logged in, so a sync is started
                    // directly.
                    new GeneralSyncHandler(activity, activity).startSyncing();
                }
                // The sync has ended once the answered call was made and the BUDDIESUP block is
                // gone.
                waitFor(() -> calls.contains(answer[0])
                        && !PelroDorApplication.getSyncedBlocks().contains(AsyncTaskResult.AsyncTaskResponseType.BUDDIESUP));
                idle();
                assertTrue(localBuddy(activity, "Uwe") != null);
                // get_buddies is called only in the second round: after the refused upload the
                // sync does not download.
                assertEquals(answer == answers[1], calls.contains("get_buddies"));
                // Neither failure lets the sync go on to get_logbook_vars.
                assertFalse(calls.contains("get_logbook_vars"));
            } finally {
                System.setProperty("pelrodor.server", SERVER.getBaseURL());
                proxy.stop(0);
            }
        }
    }

    // ---------------------------------------------------------------------------------------
    // Helpers
    // ---------------------------------------------------------------------------------------

    /** Opens the buddies and logs in as kai there, then waits for the login's buddy sync. */
    private static void openBuddiesAsKai(MainActivity activity) {
        openEntry(activity, "menu_buddies");
        // Logs in from the buddies screen, so the login's sync starts there.
        logIn(activity, "kai", "fins");
        waitForBuddySync(activity);
    }

    /** The buddy sync is done, and so are the member pictures it fetches. */
    private static void waitForBuddySync(Context context) {
        // Done means a buddy sync has finished, none is running, and every member buddy has its
        // picture.
        waitFor(() -> {
            // lastBuddySync stays 0 until the first buddy sync finishes; BUDDIESUP in the blocks
            // means one is still running.
            if (Util.getPrefLong(context, "lastBuddySync") == 0
                    || PelroDorApplication.getSyncedBlocks().contains(AsyncTaskResult.AsyncTaskResponseType.BUDDIESUP)) {
                return false;
            }
            for (Buddy buddy : localBuddies(context)) {
                // A buddy with a nonzero master id but no image still waits for its picture
                // download.
                if (buddy.getMasterId() != null && buddy.getMasterId() != 0 && buddy.getImage() == null) {
                    return false;
                }
            }
            return true;
        });
    }

    private static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Types into a field as the user does: it gets the focus first. */
    private static void type(MainActivity activity, int id, String text) {
        TextView view = (TextView) activity.findViewById(id);
        view.requestFocus();
        // Robolectric's Activity.getCurrentFocus answers what the test sets, not the window's focus.
        shadowOf(activity).setCurrentFocus(view);
        // Setting the text fires the field's listeners; idling runs the work they post.
        view.setText(text);
        idle();
    }

    private static String text(MainActivity activity, int id) {
        TextView view = (TextView) activity.findViewById(id);
        // An empty string while the view is absent, so conditions such as startsWith can be polled
        // before the screen shows.
        return view == null ? "" : view.getText().toString();
    }

    private static String rowTitle(ListView list, int position) {
        // The row is built anew through the adapter, so it reflects the item now at that position.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.buddy_row_title)).getText().toString();
    }

    /** Taps the local list's row of the buddy with that first name, once the list's filter shows it. */
    private static void openLocalRow(MainActivity activity, String firstName) {
        ListView local = (ListView) activity.findViewById(R.id.buddies_local_list);
        // The list's filter works asynchronously, so the row may appear only later.
        waitFor(() -> localRow(local, firstName) >= 0);
        local.getAdapter().getView(localRow(local, firstName), null, local).performClick();
        idle();
    }

    private static int localRow(ListView local, String firstName) {
        for (int i = 0; i < local.getAdapter().getCount(); i++) {
            if (firstName.equals(((Buddy) local.getAdapter().getItem(i)).getFirstName())) {
                return i;
            }
        }
        // -1 when no row has that first name.
        return -1;
    }

    private static void storeLocalBuddy(Context context, String firstName, String lastName, String email) {
        Buddy buddy = new Buddy();
        buddy.setFirstName(firstName);
        buddy.setLastName(lastName);
        buddy.setEmail(email);
        // Each helper opens and closes its own data source, so every call reads the database
        // afresh.
        BuddyDataSource bds = new BuddyDataSource(context);
        bds.open();
        bds.createBuddy(buddy);
        bds.close();
    }

    private static ArrayList<Buddy> localBuddies(Context context) {
        BuddyDataSource bds = new BuddyDataSource(context);
        bds.open();
        ArrayList<Buddy> buddies = bds.getAllBuddiesWithoutDelete();
        bds.close();
        return buddies;
    }

    private static Buddy localBuddy(Context context, String firstName) {
        for (Buddy buddy : localBuddies(context)) {
            if (firstName.equals(buddy.getFirstName())) {
                return buddy;
            }
        }
        // Null when no local buddy has that first name; with several, the first is returned.
        return null;
    }

    /** Kai's latest buddy with that first name on the server, or null. */
    private static JSONObject serverBuddy(String firstName) throws Exception {
        URL url = new URL(SERVER.getBaseURL() + "/service/appservice2016.php?ssiapp=test&what=get_buddies&masterId="
                + KAI_MID + "&token=" + KAI_TOKEN);
        JSONArray buddies = new JSONObject(IOUtils.toString(url, "UTF-8")).getJSONArray("user_buddies");
        JSONObject found = null;
        // The loop keeps the last match, so a name re-added later gives its latest entry.
        for (int i = 0; i < buddies.length(); i++) {
            if (firstName.equals(buddies.getJSONObject(i).optString("firstname"))) {
                found = buddies.getJSONObject(i);
            }
        }
        return found;
    }

    /** The text of the QR code on screen, or null while none is shown. */
    private static String shownQRCode(MainActivity activity) throws Exception {
        ImageView view = (ImageView) activity.findViewById(R.id.image_qr);
        // Null until the code view exists and holds a bitmap.
        if (view == null || !(view.getDrawable() instanceof BitmapDrawable)) {
            return null;
        }
        return decodeQR(((BitmapDrawable) view.getDrawable()).getBitmap());
    }

}
