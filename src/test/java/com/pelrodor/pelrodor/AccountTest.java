/*
 * Drives the profile tab's login, profile display, sync and logout through Robolectric, with the
 * tests pointing the app at a server through the pelrodor.server system property. Each test starts
 * through startOnProfile, which waits for the start-up language download before opening the
 * profile tab. It then logs in either by typing into the login screen or through the shared logIn
 * helper, and polls with waitFor until an expected profile row appears. The helpers read the
 * profile as "label: value" strings, so assertions compare plain text. Tests that change
 * pelrodor.server restore it in a finally block so that later steps reach the normal server again.
 */
package com.pelrodor.pelrodor;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.pelrodor.pelrodor.activity.MainActivity;
import com.pelrodor.pelrodor.db.CertificationDataSource;
import com.pelrodor.pelrodor.db.LocalizationDataSource;
import com.pelrodor.pelrodor.fragments.QRCodeFragment;
import com.pelrodor.pelrodor.model.Certification;
import com.pelrodor.pelrodor.util.LanguageHandler;
import com.pelrodor.pelrodor.util.Util;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Log in from the profile's login screen, the profile itself, and log out.
 */
public class AccountTest extends AppTest {

    /** Opens the profile tab once the start-up language download has come in. */
    private static MainActivity startOnProfile() {
        final MainActivity activity = launch();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The stored timestamp turns positive once the language download has been saved;
                // waitFor keeps polling until then.
                return Util.getPrefLong(activity, "lastLanguageUpdateKey") > 0;
            }
        });
        openEntry(activity, "menu_profile");
        return activity;
    }

    /** Types into the login screen and taps its button, as the user does. */
    private static void logInOnScreen(MainActivity activity, String user, String password) {
        // The login screen is found by its fragment tag, so this helper needs the profile tab to
        // be showing the LoginFragment, that is, the user must be logged out.
        View login = activity.getSupportFragmentManager().findFragmentByTag("LoginFragment").getView();
        EditText userField = (EditText) login.findViewById(R.id.username);
        // Focus goes to the user field first, as it would when a user taps into it before typing.
        shadowOf(activity).setCurrentFocus(userField);
        userField.setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login_container).performClick();
    }

    /** "label: value" of each row the profile shows. */
    private static List<String> rows(MainActivity activity) {
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.profile_ll_details_container);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            TextView label = (TextView) container.getChildAt(i).findViewById(R.id.tv_list_row_info_label);
            TextView value = (TextView) container.getChildAt(i).findViewById(R.id.tv_list_row_info_value);
            // A row without a label view yields only its value, and a row without a value view
            // yields only "label: ". For example, label City with value Hamburg gives "City:
            // Hamburg". Expected strings must match exactly, including the double space in the
            // name rows.
            rows.add((label == null ? "" : label.getText() + ": ") + (value == null ? "" : value.getText()));
        }
        return rows;
    }

    private static String street(MainActivity activity) {
        // Returns the first street row, or null while no street is shown yet.
        for (String row : rows(activity)) {
            if (row.startsWith("Street: ")) {
                return row;
            }
        }
        return null;
    }

    private static void waitForRow(final MainActivity activity, final String row) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The rows are read afresh on each poll, so rows added after the call still count.
                return rows(activity).contains(row);
            }
        });
    }

    /** Logs in from the profile tab and waits for the profile rows. */
    private static MainActivity loggedInOnProfile(String user, String password, String nameRow) {
        MainActivity activity = startOnProfile();
        // Uses the shared logIn helper rather than typing into the screen, so these tests start
        // from a profile that is already loaded.
        logIn(activity, user, password);
        waitForRow(activity, nameRow);
        return activity;
    }

    private static AlertDialog latestDialog() {
        // Idling the main looper first runs posted work, so a dialog shown from posted code exists
        // before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void logInOnTheLoginScreenLoadsTheProfileAndStartsTheSync() {
        final MainActivity activity = startOnProfile();
        logInOnScreen(activity, "diver", "secret");

        waitForRow(activity, "Name: Dana  Reef");
        // The master ID matches the Diver ID row shown below.
        assertEquals("1000123", Util.getMasterId(activity));
        // The stored username is the e-mail address, not the typed "diver".
        assertEquals("diver@example.com", Util.getPrefString(activity, "ssi_username"));
        assertTrue(rows(activity).contains("City: Hamburg"));
        assertTrue(rows(activity).contains("Diver ID: 1000123"));
        // A successful login removes the login fragment from the profile tab.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("LoginFragment"));
        assertEquals("eng", Util.getPrefString(activity, "user_language"));
        // The buddy sync toast can come after the profile rows, so it is polled for rather than
        // asserted at once.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast("Synchronizing buddies...");
            }
        });
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndAnEmptyFieldSendsNothing() {
        MainActivity activity = startOnProfile();
        logInOnScreen(activity, "diver", "");
        shadowOf(Looper.getMainLooper()).idle();
        View login = activity.getSupportFragmentManager().findFragmentByTag("LoginFragment").getView();
        // With an empty password the login view is still visible after idling; together with the
        // later check, this is the test's evidence that nothing was sent.
        assertEquals(View.VISIBLE, login.findViewById(R.id.login).getVisibility());

        logInOnScreen(activity, "diver", "wrong");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The toast text is the message for a wrong password, polled because the answer
                // arrives in the background.
                return ShadowToast.showedToast("Wrong username or password.");
            }
        });
        assertFalse(Util.isLoggedIn(activity));
    }

    @Test
    public void withTheServerDownTheLoginSaysItCannotConnect() {
        MainActivity activity = startOnProfile();
        String server = System.getProperty("pelrodor.server");
        // Port 1 on the loopback address normally has no listener, so the connection is refused.
        System.setProperty("pelrodor.server", "http://127.0.0.1:1");
        try {
            logInOnScreen(activity, "diver", "secret");
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // The expected text comes from the app's own resources, because no server
                    // answer exists in this case.
                    return ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.unable_connect));
                }
            });
        } finally {
            // Restored in finally so a failing waitFor does not leave later steps pointed at the
            // dead address.
            System.setProperty("pelrodor.server", server);
        }
        assertFalse(Util.isLoggedIn(activity));
    }

    @Test
    public void refreshingTheProfileLoadsItFromTheServer() {
        MainActivity activity = loggedInOnProfile("diver", "secret", "Name: Dana  Reef");
        final ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the AsyncTask pool is idle, so no task still running from the login
                // can write the profile again after it is deleted.
                return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
            }
        });
        Util.deleteProfileData(activity);
        // Leaving the tab and coming back redraws the profile from the now empty store.
        openEntry(activity, "menu_home");
        openEntry(activity, "menu_profile");
        assertFalse(rows(activity).contains("Name: Dana  Reef"));

        activity.findViewById(R.id.profile_ib_sync).performClick();
        // The toast appears at once on the click, before any answer arrives.
        assertEquals("Updating your profile...", ShadowToast.getTextOfLatestToast());
        waitForRow(activity, "Name: Dana  Reef");
    }

    /**
     * The street holds an escaped "&", which the parser hands over in several pieces: the profile
     * shows it whole.
     */
    @Test
    public void aStreetWithAnAmpersandIsShownWhole() throws Exception {
        MainActivity activity = loggedInOnProfile("diver", "secret", "Name: Dana  Reef");
        final ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        // The proxy is given the plain street and its escaped form, so the profile returned
        // through it carries the "&amp;" the parser splits into pieces.
        HttpServer proxy = rewritingProxy("Hafenstrasse 12", "Hafenstrasse 12 &amp; 14");
        try {
            System.setProperty("pelrodor.server", "http://127.0.0.1:" + proxy.getAddress().getPort());
            activity.findViewById(R.id.profile_ib_sync).performClick();
            // The old street row stays visible until the sync finishes, so the wait is for any
            // street other than the old one before the exact value is compared.
            waitFor(() -> street(activity) != null && !street(activity).equals("Street: Hafenstrasse 12"));
            assertEquals("Street: Hafenstrasse 12 & 14", street(activity));
        } finally {
            // Resets to the shared server's base URL, not to a saved value.
            System.setProperty("pelrodor.server", SERVER.getBaseURL());
            // Stops the proxy with no delay for open exchanges.
            proxy.stop(0);
        }
    }

    @Test
    public void theUnitsSwitchIsStoredAndTheEditLinkOpensTheMemberPage() {
        final MainActivity activity = loggedInOnProfile("diver", "secret", "Name: Dana  Reef");
        Switch units = (Switch) activity.findViewById(R.id.switch_list_row_info_value);
        assertFalse(units.isChecked());
        units.performClick();
        // The click alone stores the units setting; no wait is needed.
        assertTrue(Util.getProfileImperial(activity));

        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The edit link is added later than the other rows, so it is found by its tag and
                // polled for.
                return activity.findViewById(R.id.profile_ll_details_container).findViewWithTag("profileEditLink") != null;
            }
        });
        TextView link = (TextView) activity.findViewById(R.id.profile_ll_details_container).findViewWithTag("profileEditLink");
        assertEquals("Weekend diver from the north, mostly lakes and the Baltic Sea.", link.getText().toString());
        ((Spanned) link.getText()).getSpans(0, link.length(), URLSpan.class)[0].onClick(link);
        // The page URL is the server base, "/pages/member/" and the diver ID 1000123.
        assertEquals(SERVER.getBaseURL() + "/pages/member/1000123",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void showMyQrCodeDrawsItInTheOverlay() {
        final MainActivity activity = loggedInOnProfile("diver", "secret", "Name: Dana  Reef");
        activity.findViewById(R.id.profile_show_qr).performClick();
        // Idling commits the fragment transaction, so the QR fragment can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        final QRCodeFragment qr = (QRCodeFragment) activity.getSupportFragmentManager().findFragmentByTag("QRCodeFragment");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The QR image is set later than the fragment appears, so its drawable is polled
                // for.
                return ((ImageView) qr.getView().findViewById(R.id.image_qr)).getDrawable() != null;
            }
        });
        assertEquals("Let your buddy scan this code to add you.",
                ((TextView) qr.getView().findViewById(R.id.show_qr_explain)).getText().toString());
        assertTrue(((BitmapDrawable) ((ImageView) qr.getView().findViewById(R.id.image_qr)).getDrawable()).getBitmap().getWidth() > 0);
    }

    @Test
    public void loggingOutClearsTheDiversData() {
        MainActivity activity = loggedInOnProfile("diver", "secret", "Name: Dana  Reef");
        // A card stored only locally shows that logging out wipes the local database, not just the
        // data loaded from the server.
        CertificationDataSource cards = new CertificationDataSource(activity);
        cards.open();
        Certification card = new Certification();
        card.setUid("C-local");
        cards.createCertification(card);
        cards.close();

        activity.findViewById(R.id.profile_btn_log_in_out).performClick();
        // Logging out first asks for confirmation; the positive button confirms.
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(Util.isLoggedIn(activity));
        assertEquals("", Util.getMasterId(activity));
        // The first entry of the stored profile data reads empty after logout.
        assertEquals("", Util.loadProfileData(activity).get(0));
        assertEquals("", Util.getPrefString(activity, "user_language"));
        cards.open();
        assertTrue(cards.getAllCertifications().isEmpty());
        cards.close();
        // The details container is hidden once no one is logged in.
        assertEquals(View.GONE, activity.findViewById(R.id.profile_ll_details_container).getVisibility());
    }

    /** After a restart the live languages come from the database: the profile's language is among them. */
    @Test
    public void aProfileInAnotherLanguageSwitchesTheAppAfterARestart() {
        final MainActivity first = startOnProfile();
        waitFor(() -> {
            LocalizationDataSource lds = new LocalizationDataSource(first);
            lds.open();
            int stored = lds.getAll().size();
            lds.close();
            // Waits until the database holds two languages, which the restart below reads from.
            return stored == 2;
        });
        // Clearing the LanguageHandler singleton makes the next launch build it again from the
        // database, as an app restart would.
        ReflectionHelpers.setStaticField(LanguageHandler.class, "mInstance", null);
        MainActivity activity = launch();
        openEntry(activity, "menu_profile");
        logIn(activity, "buddy", "bubbles");
        // Polls until the menu_settings string comes back in the profile's language, which shows
        // the app switched after the login.
        waitFor(() -> "Einstellungen".equals(LanguageHandler.getInstance(activity).getStringForKey("menu_settings")));
    }

    @Test
    public void aRentalDeviceLogsOutOnlyWithThePassword() {
        // A rental account, whose profile shows a "Rental device" row.
        MainActivity activity = loggedInOnProfile("rental", "harbour", "Name: Rafael  Loaner");
        assertTrue(rows(activity).contains("Rental device: Yes"));

        activity.findViewById(R.id.profile_btn_log_in_out).performClick();
        // After the confirmation, a rental device asks for a password before logging out.
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AlertDialog prompt = latestDialog();
        ((EditText) prompt.findViewById(R.id.password)).setText("harbour");
        // In this prompt the negative button submits the password.
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AlertDialog error = latestDialog();
        assertEquals("The password is not correct.", shadowOf(error).getMessage().toString());
        assertTrue(Util.isLoggedIn(activity));

        // The error dialog's negative button reopens the password prompt.
        error.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        prompt = latestDialog();
        ((EditText) prompt.findViewById(R.id.password)).setText("PelroDor");
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Util.isLoggedIn(activity));
    }
}
