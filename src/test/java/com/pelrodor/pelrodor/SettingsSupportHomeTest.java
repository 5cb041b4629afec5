/*
 * Robolectric tests of connectivity tracking, translation downloads, the language list, the
 * settings cache, the support form and the home news WebView. Every test begins with start(),
 * which launches MainActivity and waits until the application's NetworkUtils reports INTERNET and
 * lastLanguageUpdateKey is positive, so each later step sees a connected app with its translations
 * loaded. Screens are opened through the side menu. Results are checked through views, toasts,
 * dialogs, preferences and the support messages the SERVER has recorded. Two tests change the
 * pelrodor.server system property and put it back in a finally block.
 */
package com.pelrodor.pelrodor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrodor.pelrodor.activity.LanguageListActivity;
import com.pelrodor.pelrodor.activity.MainActivity;
import com.pelrodor.pelrodor.util.LanguageHandler;
import com.pelrodor.pelrodor.util.NetworkUtils;
import com.pelrodor.pelrodor.util.Util;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Connectivity, translations and the language choice, settings, support and the home news page.
 */
public class SettingsSupportHomeTest extends AppTest {

    /** Starts the app and waits until the ping said INTERNET and the translations are in. */
    private static MainActivity start() {
        final MainActivity activity = launch();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both conditions must hold, because a successful ping alone does not show that
                // the translations have arrived. A positive lastLanguageUpdateKey is taken to mean
                // that a language download has been recorded.
                return network(activity).getNetworkState() == NetworkUtils.NetworkState.INTERNET
                        && Util.getPrefLong(activity, "lastLanguageUpdateKey") > 0;
            }
        });
        return activity;
    }

    private static NetworkUtils network(MainActivity activity) {
        // The network state is read from the application object, not from the activity.
        return ((PelroDorApplication) activity.getApplication()).getNetworkUtils();
    }

    private static String menuLabel(MainActivity activity, int position) {
        ListView menu = (ListView) activity.findViewById(R.id.left_drawer);
        // The row is built fresh for each position. Position 0 reads Home in English and Start
        // after switching to German.
        View row = menu.getAdapter().getView(position, null, menu);
        return ((TextView) row.findViewById(R.id.side_menu_row_text)).getText().toString();
    }

    private static void waitForToast(final String text) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // showedToast matches any toast shown so far with exactly this text, not only the
                // latest one.
                return ShadowToast.showedToast(text);
            }
        });
    }

    /** Taps the language button on the settings screen and starts the list it asks for. */
    private static LanguageListActivity openLanguageList(MainActivity activity) {
        openEntry(activity, "menu_settings");
        activity.findViewById(R.id.btn_list_row_action_button).performClick();
        // The action button only records the intent, so the list activity is built by hand from
        // it.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LanguageListActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LanguageListActivity.class, intent).setup().get();
    }

    @Test
    public void connectivityFollowsThePingAndTheNetworkAndHomeReacts() {
        final MainActivity activity = start();
        assertEquals(View.GONE, activity.findViewById(R.id.home_btn_offline).getVisibility());

        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connected NetworkInfo is kept so it can be restored later. Clearing the active
        // network and broadcasting CONNECTIVITY_ACTION makes the app see no network at all.
        NetworkInfo connected = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling runs the receiver, so the DISCONNECTED state and the offline button are both in
        // place before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NetworkUtils.NetworkState.DISCONNECTED, network(activity).getNetworkState());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.home_btn_offline).getVisibility());

        shadowOf(manager).setActiveNetworkInfo(connected);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // This step waits instead of idling, because INTERNET is only reached once a ping succeeds
        // again, just as in start().
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return network(activity).getNetworkState() == NetworkUtils.NetworkState.INTERNET
                        && activity.findViewById(R.id.home_btn_offline).getVisibility() == View.GONE;
            }
        });
    }

    @Test
    public void translationsComeAtStartAtMostOnceADayAndOnDemand() {
        final MainActivity activity = start();
        assertEquals("Home", menuLabel(activity, 0));
        final long first = Util.getPrefLong(activity, "lastLanguageUpdateKey");
        // A non-forced call made right after start leaves the timestamp unchanged, which shows the
        // daily limit holds.
        LanguageHandler.getInstance(activity).downloadLanguages(false);
        assertEquals(first, Util.getPrefLong(activity, "lastLanguageUpdateKey"));

        LanguageListActivity list = openLanguageList(activity);
        // The sync menu item forces a download. Its toast appears at once, Done. appears when it
        // ends, and the timestamp must grow.
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_sync_lang));
        assertEquals("Updating languages...", ShadowToast.getTextOfLatestToast());
        waitForToast("Done.");
        assertTrue(Util.getPrefLong(activity, "lastLanguageUpdateKey") > first);
    }

    @Test
    public void choosingALanguageRelabelsTheApp() {
        MainActivity activity = start();
        LanguageListActivity list = openLanguageList(activity);
        ListView languages = (ListView) list.findViewById(R.id.lv_language_list);
        int german = -1;
        for (int i = 0; i < languages.getAdapter().getCount(); i++) {
            View row = languages.getAdapter().getView(i, null, languages);
            String name = ((TextView) row.findViewById(R.id.tv_checkmark_text)).getText().toString();
            // Every listed row is checked, and no row may contain Italiano.
            assertFalse("a beta language is listed", name.contains("Italiano"));
            if (name.contains("Deutsch")) {
                german = i;
            }
        }
        languages.performItemClick(languages.getAdapter().getView(german, null, languages), german, german);
        // After idling, the list has finished, deu is saved, and MainActivity has already
        // relabelled its menu and the settings header.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(list.isFinishing());
        assertEquals("deu", Util.getPrefString(activity, "user_setted_language"));
        assertEquals("Start", menuLabel(activity, 0));
        assertEquals("Einstellungen", ((TextView) activity.findViewById(R.id.settings_tv_header_title)).getText().toString());
    }

    @Test
    public void settingsShowTheCacheSizeClearTheCacheAndShowTheVersion() throws IOException {
        MainActivity activity = start();
        FileOutputStream archive = new FileOutputStream(new File(Util.getArchivesFolder(activity), "101_en.ssi"));
        // The 2048 bytes written here are what the settings screen shows as 2.0 KB. lastSpotSync
        // is set to a nonzero value so the test can show that clearing resets it to 0.
        archive.write(new byte[2048]);
        archive.close();
        Util.setPrefLong(activity, "lastSpotSync", 1500000000L);
        openEntry(activity, "menu_settings");
        assertEquals("2.0 KB", ((TextView) activity.findViewById(R.id.tv_list_row_info_value)).getText().toString());
        assertEquals("Version 1.0 (1)", ((TextView) activity.findViewById(R.id.tv_disclaimer_app_version)).getText().toString());

        // The cache button only asks for confirmation, and the deletion happens when the positive
        // button is pressed.
        activity.findViewById(R.id.ib_list_row_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete all cached course downloads?", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // After confirming, the folder is empty, lastSpotSync is 0 and the size reads 0 B.
        assertEquals(0, Util.getArchivesFolder(activity).list().length);
        assertEquals(0L, Util.getPrefLong(activity, "lastSpotSync"));
        assertEquals("0 B", ((TextView) activity.findViewById(R.id.tv_list_row_info_value)).getText().toString());
    }

    private static void fillSupport(MainActivity activity, String mail, String message) {
        // Fills all four fields with a fixed name and the given mail and message, then taps send
        // and idles. The caller then finds either a confirmation dialog or an error toast.
        openEntry(activity, "menu_support");
        ((EditText) activity.findViewById(R.id.support_firstname_name)).setText("Sam");
        ((EditText) activity.findViewById(R.id.support_lastname_name)).setText("Shore");
        ((EditText) activity.findViewById(R.id.support_mail_mail)).setText(mail);
        ((EditText) activity.findViewById(R.id.support_message_message)).setText(message);
        activity.findViewById(R.id.support_ib_header_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aSupportRequestReachesTheServer() {
        MainActivity activity = start();
        // nanoTime makes the message unique, so the right record can be found among every message
        // the shared SERVER has received.
        String message = "My logbook shows no dives " + System.nanoTime();
        fillSupport(activity, "sam@example.com", message);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("Thank you, your request was sent.");

        Map<String, String> received = null;
        // The last matching record wins, and received stays null if none matches.
        for (Map<String, String> fields : SERVER.getSupportMessages()) {
            if (message.equals(fields.get("message"))) {
                received = fields;
            }
        }
        assertEquals("sam@example.com", received.get("contactAddress"));
        assertEquals("Shore", received.get("contactLastname"));
        // A sent request empties the message field.
        assertEquals("", ((EditText) activity.findViewById(R.id.support_message_message)).getText().toString());
    }

    @Test
    public void aLoggedOutUserWithoutAValidMailIsRefused() {
        MainActivity activity = start();
        fillSupport(activity, "sam-at-example", "Please call me");
        // The bad address is refused with a toast before any alert dialog is shown.
        assertEquals("Please enter a valid e-mail address.", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void withTheServerDownTheSupportDraftIsKept() {
        MainActivity activity = start();
        String server = System.getProperty("pelrodor.server");
        // Nothing is expected to answer on port 1 of the loopback address, so the send fails.
        System.setProperty("pelrodor.server", "http://127.0.0.1:1");
        try {
            fillSupport(activity, "sam@example.com", "Draft to keep");
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitForToast("Your request could not be sent.");
        } finally {
            System.setProperty("pelrodor.server", server);
        }
        // After the failure, the draft is found in the default shared preferences under
        // supportMessage.
        assertEquals("Draft to keep", android.preference.PreferenceManager.getDefaultSharedPreferences(activity)
                .getString("supportMessage", ""));
    }

    @Test
    public void homeShowsTheNewsPageRefreshesAndOpensLinksOutside() throws IOException {
        final MainActivity activity = start();
        final WebView web = (WebView) activity.findViewById(R.id.home_wv_news);
        final String news = Util.getNewsURI(activity);
        assertEquals(news, shadowOf(web).getLastLoadedUrl());
        final WebViewClient client = shadowOf(web).getWebViewClient();

        // The first interception returns null, so the WebView loads the page normally. Once
        // notLoggedIn.html exists in the cache folder, the second call serves the page from that
        // file.
        assertNull(client.shouldInterceptRequest(web, news));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return new File(activity.getCacheDir(), "notLoggedIn.html").exists();
            }
        });
        WebResourceResponse page = client.shouldInterceptRequest(web, news);
        assertTrue(IOUtils.toString(page.getData(), "UTF-8").contains("<h1>Welcome, diver!</h1>"));

        // Refresh shows a toast and the activity indicator, and loads the same news URL again.
        activity.findViewById(R.id.home_ib_refresh).performClick();
        assertEquals("Refreshing...", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_indicator).getVisibility());
        assertEquals(news, shadowOf(web).getLastLoadedUrl());

        // Returning true stops the WebView from loading the link itself, and an ACTION_VIEW intent
        // for the same URL is started instead.
        assertTrue(client.shouldOverrideUrlLoading(web, SERVER.getBaseURL() + "/pages/divecenter/4711"));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(SERVER.getBaseURL() + "/pages/divecenter/4711", browser.getDataString());
    }
}
