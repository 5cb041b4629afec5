/*
 * Robolectric tests of the certification cards screen in MainActivity, run against the server,
 * launch, logIn, openEntry and waitFor inherited from AppTest. Each test opens the list with
 * openCards, then drives a sync, a login or a card tap. Downloads finish off the main thread, so
 * the tests poll with waitFor until the adapter count or a toast matches. Cards from an earlier
 * sync are written straight into the app's database with CertificationDataSource before the
 * activity is launched, and the sign-in state is set through the "ssi_token" preference.
 */
package com.pelrodor.pelrodor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrodor.pelrodor.activity.CertificationShowActivity;
import com.pelrodor.pelrodor.activity.MainActivity;
import com.pelrodor.pelrodor.db.CertificationDataSource;
import com.pelrodor.pelrodor.model.Certification;
import com.pelrodor.pelrodor.util.LanguageHandler;
import com.pelrodor.pelrodor.util.Util;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CardsTest extends AppTest {

    private static ListView openCards(MainActivity activity) {
        // The list is looked up only after the certifications entry is opened, because the view
        // belongs to the screen that entry shows.
        openEntry(activity, "menu_certifications");
        return (ListView) activity.findViewById(R.id.cert_lv_all_cards);
    }

    private static void tapSync(MainActivity activity) {
        activity.findViewById(R.id.cert_ib_sync_certs).performClick();
        // Idling the main looper runs the work the click posted, such as showing the confirm
        // dialog or adding the login fragment. Without it, the assertions right after a tap would
        // see neither.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitForToast(final String text) {
        // A toast follows a network reply, so the check is polled rather than made once.
        // ShadowToast.showedToast matches the exact text.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast(text);
            }
        });
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static ArrayList<String> names(ListView list) {
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Names are collected in adapter order, so comparing the list's toString checks both
            // content and order, e.g. "[Enriched Air Nitrox, Open Water Diver]".
            names.add(((Certification) list.getAdapter().getItem(i)).getCourseName());
        }
        return names;
    }

    /** A diver who synced before: logged in, with one card stored. */
    private static void storeCardOfEarlierSync() {
        Context context = RuntimeEnvironment.getApplication();
        // A stored token makes the app treat the user as logged in, which is why
        // listShowsTheStoredCards finds no LoginFragment.
        Util.setPrefString(context, "ssi_token", "tok-diver-5f2c9a71");
        Certification card = new Certification();
        card.setDateCreated(new Date());
        card.setLastUpdated(new Date());
        card.setCourseName("Rescue Diver");
        // listShowsTheStoredCards reuses this fixed issue date to build the expected sub line of
        // the row.
        card.setIssuedDate(new Date(1500000000000L));
        CertificationDataSource cds = new CertificationDataSource(context);
        // The data source must be opened before the insert and closed after it, before the
        // activity reads the same database.
        cds.open();
        cds.createCertification(card);
        cds.close();
    }

    private static void waitForCards(final ListView list, final int count) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The count must be exactly equal, so a list that still holds the stored card plus
                // new ones does not pass early.
                return list.getAdapter().getCount() == count;
            }
        });
    }

    @Test
    public void listShowsTheStoredCards() {
        // The row's sub line is the issue date formatted by Util.getDateForHuman for the activity,
        // so the expectation uses the same call rather than a fixed string.
        storeCardOfEarlierSync();
        MainActivity activity = launch();
        ListView list = openCards(activity);

        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Rescue Diver", text(row, R.id.tv_main));
        assertEquals(Util.getDateForHuman(activity, new Date(1500000000000L)), text(row, R.id.tv_sub));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("LoginFragment"));
    }

    @Test
    public void syncAsksToLogInThenFetchesTheCards() {
        // No token is stored here, so tapping sync must first ask for a login. The cards are
        // fetched only after logIn.
        MainActivity activity = launch();
        ListView list = openCards(activity);
        tapSync(activity);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("LoginFragment"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ccards_overlay_login).getVisibility());

        logIn(activity);
        waitForCards(list, 2);

        assertEquals("[Enriched Air Nitrox, Open Water Diver]", names(list).toString());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("LoginFragment"));
        // The download's progress dialog is the latest dialog. Its maximum equals the number of
        // cards fetched, 2, and it is closed once they are in the list.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        assertEquals(2, ((ProgressDialog) progress).getMax());
        assertFalse(progress.isShowing());
    }

    @Test
    public void syncWithStoredCardsAsksFirstThenReplacesThem() {
        storeCardOfEarlierSync();
        MainActivity activity = launch();
        ListView list = openCards(activity);
        tapSync(activity);

        // With a card already stored, sync first asks for confirmation in a plain AlertDialog. The
        // list still holds only the old card until the user agrees.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(confirm);
        assertFalse(confirm instanceof ProgressDialog);
        assertEquals("[Rescue Diver]", names(list).toString());

        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The idle lets the positive click's work create the ProgressDialog checked next.
        // Afterwards the two server cards replace "Rescue Diver" instead of joining it.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        waitForCards(list, 2);
        assertEquals("[Enriched Air Nitrox, Open Water Diver]", names(list).toString());
    }

    @Test
    public void aMemberWithoutCardsIsTold() {
        final MainActivity activity = launch();
        ListView list = openCards(activity);
        // The login dialog's callback is called directly with credentials of a member the server
        // has no cards for. The app then reports this in a localized toast and leaves the list
        // empty.
        activity.onLoginDialogPositiveClick("newcomer", "welcome");
        waitForToast(LanguageHandler.getInstance(activity).getStringForKey("no_certifications_message"));
        assertEquals(0, list.getAdapter().getCount());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aRejectedTokenShowsTheDownloadError() {
        // A token is stored, so sync skips the login and goes straight to the download. The server
        // rejects this token, so the download fails with the localized error toast.
        Util.setPrefString(RuntimeEnvironment.getApplication(), "ssi_token", "tok-expired");
        MainActivity activity = launch();
        ListView list = openCards(activity);
        tapSync(activity);
        waitForToast(LanguageHandler.getInstance(activity).getStringForKey("cert_download_error"));
        assertEquals(0, list.getAdapter().getCount());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aCardOpensWithItsBackFlipsToTheFrontOnTapAndOnceDeletedLeavesForTheMainScreen() {
        MainActivity activity = launch();
        ListView list = openCards(activity);
        logIn(activity);
        waitForCards(list, 2);
        // Index 1 is the Open Water Diver card, given the order asserted in the other sync tests.
        Certification card = (Certification) list.getAdapter().getItem(1);

        list.getAdapter().getView(1, null, list).performClick();
        // Robolectric only records the started intent, so the detail screen is built from it by
        // hand; setup runs it through create, start and resume.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CertificationShowActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<CertificationShowActivity> controller =
                Robolectric.buildActivity(CertificationShowActivity.class, intent).setup();
        CertificationShowActivity show = controller.get();

        assertEquals("OWD - Open Water Diver",
                ((TextView) show.findViewById(R.id.cert_show_tv_course_name_value)).getText().toString());
        ImageView image = (ImageView) show.findViewById(R.id.cert_show_iv_card_image);
        // The screen opens on the card's back, and each tap on the image flips between back and
        // front.
        assertTrue(shows(image, card.getImageBack()));
        image.performClick();
        assertTrue(shows(image, card.getImageFront()));
        assertFalse(shows(image, card.getImageBack()));
        image.performClick();
        assertTrue(shows(image, card.getImageBack()));

        // Deleted while the screen was away, the card leaves for the main screen for good, and a
        // screen opened for it later does the same.
        controller.pause();
        // The card is deleted while the screen is paused. On resume the screen finds it gone,
        // starts MainActivity and finishes itself.
        CertificationDataSource cds = new CertificationDataSource(activity);
        cds.open();
        cds.deleteCertification(card);
        cds.close();
        controller.resume();
        assertEquals(MainActivity.class.getName(), shadowOf(show).getNextStartedActivity().getComponent().getClassName());
        assertTrue(show.isFinishing());
        // Reusing the same intent checks that a screen created for the deleted card leaves in the
        // same way, already during setup.
        CertificationShowActivity again = Robolectric.buildActivity(CertificationShowActivity.class, intent).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    /**
     * The dive centre's name holds an escaped "&", which the parser hands over in several pieces:
     * the card shows the name whole.
     */
    @Test
    public void aDiveCentreNameWithAnAmpersandIsShownWhole() throws Exception {
        // Replies pass through a local proxy that puts a name with an escaped ampersand in place
        // of the usual dive centre name.
        HttpServer proxy = rewritingProxy("Blue Reef Divers", "Reef &amp; Wreck");
        try {
            Util.setPrefString(RuntimeEnvironment.getApplication(), "ssi_token", "tok-diver-5f2c9a71");
            MainActivity activity = launch();
            ListView list = openCards(activity);
            // The server property is pointed at the proxy's port before the sync, so the sync's
            // requests go through it.
            System.setProperty("pelrodor.server", "http://127.0.0.1:" + proxy.getAddress().getPort());
            tapSync(activity);
            waitForCards(list, 2);

            list.getAdapter().getView(1, null, list).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            CertificationShowActivity show =
                    Robolectric.buildActivity(CertificationShowActivity.class, intent).setup().get();
            // The value joins the centre number, name, city and country with ", ", and the escaped
            // "&amp;" appears as one decoded "&".
            assertEquals("4711, Reef & Wreck, Hamburg, Germany",
                    ((TextView) show.findViewById(R.id.cert_show_tv_divecenter_number_value)).getText().toString());
        } finally {
            // The finally block restores the regular server address and stops the proxy even when
            // an assertion fails, so later tests reach the usual server.
            System.setProperty("pelrodor.server", SERVER.getBaseURL());
            proxy.stop(0);
        }
    }

    private static boolean shows(ImageView image, byte[] png) {
        // Drawables cannot be compared as objects. The shown bitmap is compared pixel by pixel
        // with sameAs against the PNG bytes decoded by Util.getBitmap. The cast assumes the view
        // holds a BitmapDrawable.
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        return shown.sameAs(Util.getBitmap(png));
    }
}
