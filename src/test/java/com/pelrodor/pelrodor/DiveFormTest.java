/*
 * Robolectric tests that drive the dive form through the log book. Each test seeds what it needs
 * on the server at SERVER over HTTP, logs in, and opens the form either from the add button or
 * from a dive's row. It then fills or changes fields through the activity's click handlers and
 * dialogs, saves, and checks the result on the server and in the list. The DivesTest helpers log
 * in, build the started form from the log book's intent and pass its result back. Every test uses
 * its own duration, because the helpers find dives by duration alone.
 */
package com.pelrodor.pelrodor;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pelrodor.pelrodor.activity.DiveCreateEditActivity;
import com.pelrodor.pelrodor.activity.MainActivity;
import com.pelrodor.pelrodor.db.BuddyDataSource;
import com.pelrodor.pelrodor.db.SpotDataSource;
import com.pelrodor.pelrodor.fragments.DivesFragment;
import com.pelrodor.pelrodor.model.Buddy;
import com.pelrodor.pelrodor.model.Spot;
import com.pelrodor.pelrodor.util.DiveTypeRepo;
import com.pelrodor.pelrodor.util.Util;

import eu.branebex.labs.android.camview.scanner.decoder.zxing.ZXDecoder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.pelrodor.pelrodor.DivesTest.MASTER_ID;
import static com.pelrodor.pelrodor.DivesTest.PASSWORD;
import static com.pelrodor.pelrodor.DivesTest.TOKEN;
import static com.pelrodor.pelrodor.DivesTest.USER;
import static com.pelrodor.pelrodor.DivesTest.choose;
import static com.pelrodor.pelrodor.DivesTest.lang;
import static com.pelrodor.pelrodor.DivesTest.openLogBook;
import static com.pelrodor.pelrodor.DivesTest.returnFrom;
import static com.pelrodor.pelrodor.DivesTest.rowOf;
import static com.pelrodor.pelrodor.DivesTest.rowView;
import static com.pelrodor.pelrodor.DivesTest.seedBuddy;
import static com.pelrodor.pelrodor.DivesTest.seedDive;
import static com.pelrodor.pelrodor.DivesTest.serverDive;
import static com.pelrodor.pelrodor.DivesTest.serverDives;
import static com.pelrodor.pelrodor.DivesTest.startedForm;
import static com.pelrodor.pelrodor.DivesTest.text;
import static com.pelrodor.pelrodor.DivesTest.waitForRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The dive form, opened from the log book as member "logger": new, edit, delete, copy, QR codes
 * and unit conversion. Dives are told apart by their duration.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiveFormTest extends AppTest {

    /**
     * Replaces the whole text of the EditText with that id, so the field's listeners see the new
     * text just as they would for typed input.
     */
    private static void type(DiveCreateEditActivity form, int id, String value) {
        ((EditText) form.findViewById(id)).setText(value);
    }

    /**
     * Looks a site up in the form's local database by the server id it was stored under. It opens
     * and closes its own SpotDataSource, so the form's own database use is left alone.
     */
    private static Spot site(DiveCreateEditActivity form, long id) {
        SpotDataSource sds = new SpotDataSource(form);
        sds.open();
        Spot site = sds.getSpotBySTId(id);
        sds.close();
        return site;
    }

    /** Saves as the save button does and waits for the sync the log book starts then. */
    private static void save(DiveCreateEditActivity form, MainActivity activity) {
        // Read before the click so that waitForSync has the old value to compare against. If it
        // were read afterwards, the sync started by the returned result could already have moved
        // it.
        long lastSync = Util.getPrefLong(activity, "lastDiveSync");
        form.onSaveClicked();
        // The form has to finish on save, because returnFrom asserts isFinishing before it passes
        // the result back to the log book.
        returnFrom(form, activity);
        waitForSync(activity, lastSync);
    }

    /**
     * Waits for the row because the list fills in after the sync. Clicking the row's view makes
     * the log book start the form, and startedForm then picks up that start.
     */
    private static DiveCreateEditActivity openRow(MainActivity activity, int minutes) {
        waitForRow(activity, minutes, true);
        rowView(activity, minutes).performClick();
        return startedForm(activity);
    }

    /**
     * Builds a dive's upload JSON from a duration. The temp id and the day both follow from the
     * minutes, and more is pasted before the closing brace, so it must be empty or begin with a
     * comma. The day digit is minutes % 9 + 1, which always lies between 1 and 9 and so fits the
     * single-digit slot. For example, 65 gives 65 % 9 = 2 and day 3, which the QR import test
     * checks.
     */
    private static String seededDive(int minutes, String more) {
        return "{\"temp_id\":" + (540000 + minutes) + ",\"odin_user_log_date\":\"2024-08-0" + (minutes % 9 + 1)
                + "\",\"odin_user_log_entry_time\":\"08:45:00\",\"odin_user_log_divetime\":" + minutes
                + ",\"odin_user_log_depth_m\":12,\"odin_user_log_dive_sites_id\":803,\"odin_user_log_buddy_ids\":[]" + more + "}";
    }

    /**
     * Fills every part of a new dive through the form's own handlers and dialogs, then checks each
     * value on the server and in the new row.
     */
    @Test
    public void newDiveWithDetailsSiteAndBuddyIsSavedAndSynced() throws Exception {
        long buddyId = seedBuddy("{\"firstname\":\"Ida\",\"lastname\":\"Wave\",\"temp_id\":550001,\"deleted\":0}");
        MainActivity activity = launch();
        DivesFragment dives = openLogBook(activity, USER, PASSWORD);
        dives.onAddClicked();
        DiveCreateEditActivity form = startedForm(activity);

        form.onDiveTypeClicked();
        // choose selects the list entry by index and confirms it, so the dive type saved at the
        // end is index 1.
        choose(1);
        assertEquals(DiveTypeRepo.getInstance().getDiveTypeStringsWithCorrectIndex(form)[1], text(form, R.id.dive_type_type));
        form.onDateClicked();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months start at zero, so month 6 is saved as the seventh month, as the
        // assertion on the date shows.
        date.updateDate(2024, 6, 14);
        date.onClick(date, DialogInterface.BUTTON_POSITIVE);
        form.onTimeClicked();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(10, 30);
        // Clicking the positive button calls the dialog's listener directly, so the form gets the
        // time without a real click.
        time.onClick(time, DialogInterface.BUTTON_POSITIVE);
        type(form, R.id.dive_duration_duration, "47");
        type(form, R.id.dive_depth_depth, "21");
        ((RatingBar) form.findViewById(R.id.dive_rating_rating)).setRating(4);
        form.onOpenDiveDetailsClicked();
        // The detail rows are found by their tag, which is the server field name. For a choice
        // row, child 1 shows the chosen label and child 2 opens the list.
        ViewGroup current = (ViewGroup) form.findViewById(R.id.dive_details_container).findViewWithTag("odin_user_log_var_current_id");
        current.getChildAt(2).performClick();
        choose(2);
        assertEquals("Medium", ((TextView) current.getChildAt(1)).getText().toString());
        type(form, R.id.dive_note, "Pike under the jetty");
        form.onDiveSiteSiteClicked();
        // Opening the site picker posts work to the main looper, and idling runs it before
        // selectSite sets the site directly.
        shadowOf(Looper.getMainLooper()).idle();
        form.selectSite(site(form, 802));
        assertEquals("Helgoland Dune", text(form, R.id.dive_site_site));
        form.onDiveBuddyBuddyClicked();
        shadowOf(Looper.getMainLooper()).idle();
        BuddyDataSource bds = new BuddyDataSource(form);
        bds.open();
        // The buddy was seeded on the server and arrived through the login sync, so it is looked
        // up by the server id that seedBuddy returned.
        Buddy ida = bds.getBuddyByMasterId(String.valueOf(buddyId));
        bds.close();
        form.selectBuddy(ida.getBestAvailableId());
        LinearLayout buddyRows = (LinearLayout) form.findViewById(R.id.dive_buddy_row_container);
        assertEquals("Ida Wave", ((TextView) ((ViewGroup) buddyRows.getChildAt(0)).getChildAt(0)).getText().toString());
        save(form, activity);

        JSONObject dive = serverDive(47);
        assertEquals("2024-07-14", dive.getString("odin_user_log_date"));
        assertTrue(dive.getString("odin_user_log_entry_time").startsWith("10:30:"));
        assertEquals(1, dive.getInt("odin_user_log_dive_type"));
        assertEquals(21, dive.getInt("odin_user_log_depth_m"));
        assertEquals(4, dive.getInt("odin_user_log_rating"));
        // The detail is sent as the server's id for the chosen entry, not as the list index of 2.
        assertEquals(503, dive.getInt("odin_user_log_var_current_id"));
        assertEquals("Pike under the jetty", dive.getString("odin_user_log_comment"));
        assertEquals(802, dive.getInt("odin_user_log_dive_sites_id"));
        // Only the seeded buddy is linked, so the array holds exactly its server id.
        assertEquals("[" + buddyId + "]", dive.getJSONArray("odin_user_log_buddy_ids").toString());
        waitForRow(activity, 47, true);
        View row = rowView(activity, 47);
        assertEquals("Helgoland Dune", text(row, R.id.title));
        // The row shows the fixed "dive_with" text followed by the buddy's first name only.
        assertEquals(lang(activity, "dive_with") + " Ida", text(row, R.id.buddy));
    }

    /**
     * A site made on the device and passed to saveSite becomes the dive's site, and after the save
     * the dive points at a server-side site id.
     */
    @Test
    public void aSiteCreatedFromTheFormBecomesTheDivesSite() throws Exception {
        MainActivity activity = launch();
        DivesFragment dives = openLogBook(activity, USER, PASSWORD);
        dives.onAddClicked();
        DiveCreateEditActivity form = startedForm(activity);
        type(form, R.id.dive_duration_duration, "49");
        // What the site form stores and hands on when a new site is saved from the dive.
        Spot harbour = new Spot();
        harbour.setName("Hafenbecken Nord");
        harbour.setLatitude(53.55);
        harbour.setLongitude(8.57);
        harbour.setIsPrivate(MASTER_ID);
        harbour.setFavorite(1);
        SpotDataSource sds = new SpotDataSource(form);
        sds.open();
        // The spot is stored locally before saveSite, the same as the site form does before it
        // hands the spot over.
        harbour = sds.createSpot(harbour, null, true);
        sds.close();
        form.saveSite(harbour, true);
        assertEquals("Hafenbecken Nord", text(form, R.id.dive_site_site));
        // Waits until the synchronize snackbar is hidden again before saving.
        waitFor(() -> form.findViewById(R.id.synchronize_snackbar).getVisibility() == View.GONE);
        save(form, activity);

        long siteId = serverDive(49).getLong("odin_user_log_dive_sites_id");
        // Only a lower bound of the server-assigned site id is checked, so the test does not
        // depend on the exact number the server hands out.
        assertTrue(siteId >= 9001);
        waitForRow(activity, 49, true);
        assertEquals("Hafenbecken Nord", text(rowView(activity, 49), R.id.title));
    }

    /**
     * Saving without a site only shows a toast. The helper save is not used here, because
     * returnFrom would fail on a form that is not finishing.
     */
    @Test
    public void aDiveWithoutASiteIsNotSaved() {
        MainActivity activity = launch();
        DivesFragment dives = openLogBook(activity, USER, PASSWORD);
        dives.onAddClicked();
        DiveCreateEditActivity form = startedForm(activity);
        type(form, R.id.dive_duration_duration, "48");
        form.onSaveClicked();
        assertEquals(lang(activity, "spot_select_message"), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
    }

    /**
     * Editing the duration of an existing dive keeps its server id, and the row moves from the old
     * duration to the new one.
     */
    @Test
    public void aDiveOpenedFromItsRowIsEditedInPlace() throws Exception {
        long id = seedDive(MASTER_ID, TOKEN, seededDive(61, ""));
        MainActivity activity = launch();
        openLogBook(activity, USER, PASSWORD);
        DiveCreateEditActivity form = openRow(activity, 61);
        assertEquals(lang(activity, "dive_activity_edit_title"), form.getTitle().toString());
        assertEquals("61", text(form, R.id.dive_duration_duration));
        assertEquals("Cristo degli Abissi", text(form, R.id.dive_site_site));

        type(form, R.id.dive_duration_duration, "60");
        save(form, activity);
        // The same server id under the new duration shows the dive was updated rather than created
        // again.
        assertEquals(id, serverDive(60).getLong("odin_user_log_id"));
        waitForRow(activity, 60, true);
        assertEquals(-1, rowOf(activity, 61));
    }

    @Test
    public void aDeletedDiveLeavesTheLogBook() throws Exception {
        seedDive(MASTER_ID, TOKEN, seededDive(63, ""));
        MainActivity activity = launch();
        openLogBook(activity, USER, PASSWORD);
        DiveCreateEditActivity form = openRow(activity, 63);
        // The delete confirmation is a platform AlertDialog, unlike the support dialogs used
        // elsewhere, which is why the cast below differs.
        form.onDeleteClicked();
        shadowOf(Looper.getMainLooper()).idle();
        // Read only after the dialog is open but before confirming, because confirming is what
        // finishes the form and starts the sync.
        long lastSync = Util.getPrefLong(activity, "lastDiveSync");
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        returnFrom(form, activity);
        waitForSync(activity, lastSync);

        // Deletion is kept on the server as a flag, so the dive can still be found by its
        // duration.
        assertEquals(1, serverDive(63).getInt("odin_user_log_deleted"));
        waitForRow(activity, 63, false);
    }

    /**
     * Copying a dive and saving it adds a second server dive with the same duration and site. The
     * copy gets the next dive number.
     */
    @Test
    public void aCopiedDiveIsSavedAsASecondDive() throws Exception {
        long id = seedDive(MASTER_ID, TOKEN, seededDive(64, ""));
        MainActivity activity = launch();
        openLogBook(activity, USER, PASSWORD);
        DiveCreateEditActivity form = openRow(activity, 64);
        form.onCopyClicked();
        assertEquals("64", text(form, R.id.dive_duration_duration));
        save(form, activity);

        JSONArray dives = serverDives(MASTER_ID, TOKEN);
        int copies = 0;
        int highest = 0;
        JSONObject copy = null;
        for (int i = 0; i < dives.length(); i++) {
            JSONObject dive = dives.getJSONObject(i);
            // Both the original and the copy carry the seeded site, which shows that the copy took
            // over the site.
            if (dive.optInt("odin_user_log_divetime") == 64) {
                copies++;
                assertEquals(803, dive.getInt("odin_user_log_dive_sites_id"));
            }
            // The copy is the dive of 64 minutes whose id differs from the seeded one. Every other
            // dive, the original included, counts toward the highest number.
            if (dive.optInt("odin_user_log_divetime") == 64 && dive.getLong("odin_user_log_id") != id) {
                copy = dive;
            } else {
                highest = Math.max(highest, dive.optInt("odin_user_log_nr"));
            }
        }
        assertEquals(2, copies);
        // The copy takes the number after the highest one in the log book.
        assertEquals(highest + 1, copy.getInt("odin_user_log_nr"));
    }

    /**
     * Confirming the type dialog without picking anything keeps the seeded type. Changing only the
     * date keeps the seeded entry time.
     */
    @Test
    public void confirmingTheTypeUntouchedAndPickingAnotherDayKeepTypeAndEntryTime() throws Exception {
        seedDive(MASTER_ID, TOKEN, seededDive(68, ",\"odin_user_log_dive_type\":1"));
        MainActivity activity = launch();
        openLogBook(activity, USER, PASSWORD);
        DiveCreateEditActivity form = openRow(activity, 68);
        form.onDiveTypeClicked();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DiveTypeRepo.getInstance().getDiveTypeStringsWithCorrectIndex(form)[1], text(form, R.id.dive_type_type));
        form.onDateClicked();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month index is zero-based, so 7 becomes the eighth month in the saved date.
        date.updateDate(2024, 7, 20);
        date.onClick(date, DialogInterface.BUTTON_POSITIVE);
        save(form, activity);

        JSONObject dive = serverDive(68);
        assertEquals(1, dive.getInt("odin_user_log_dive_type"));
        assertEquals("2024-08-20", dive.getString("odin_user_log_date"));
        // The actual entry time is the assertion message, so a failure shows what was saved.
        assertTrue(dive.getString("odin_user_log_entry_time"), dive.getString("odin_user_log_entry_time").startsWith("08:45:"));
    }

    /**
     * A whole-number detail that is emptied in the form reaches the server as 0.
     */
    @Test
    public void aClearedWholeNumberDetailIsSavedAsZero() throws Exception {
        seedDive(MASTER_ID, TOKEN, seededDive(69, ",\"odin_user_log_dive_type\":2,\"odin_user_log_xr_total_cns_percent\":12"));
        MainActivity activity = launch();
        openLogBook(activity, USER, PASSWORD);
        DiveCreateEditActivity form = openRow(activity, 69);
        form.onOpenDiveDetailsClicked();
        // Child 1 of the tagged detail row is its input, filled from the seeded value.
        ViewGroup cns = (ViewGroup) form.findViewById(R.id.dive_details_container).findViewWithTag("odin_user_log_xr_total_cns_percent");
        EditText percent = (EditText) cns.getChildAt(1);
        assertEquals("12", percent.getText().toString());
        percent.setText("");
        save(form, activity);

        assertEquals(0, serverDive(69).getInt("odin_user_log_xr_total_cns_percent"));
    }

    /**
     * The QR code shown for one dive, scanned into a new form, makes a copy that keeps the
     * duration, site, date and detail ids.
     */
    @Test
    public void aDiveShownAsQrCodeIsImportedIntoANewDiveByScanningIt() throws Exception {
        long id = seedDive(MASTER_ID, TOKEN, seededDive(65,
                ",\"odin_user_log_var_surface_id\":602,\"odin_user_log_var_current_id\":504,\"odin_user_log_var_weather_id\":701"));
        MainActivity activity = launch();
        DivesFragment dives = openLogBook(activity, USER, PASSWORD);
        DiveCreateEditActivity shown = openRow(activity, 65);
        shown.onShowQRClicked();
        shadowOf(Looper.getMainLooper()).idle();
        final ImageView image = (ImageView) shown.findViewById(R.id.image_qr);
        // The QR image is set after the click, not during it, so the test waits for a drawable
        // before decoding it.
        waitFor(() -> image.getDrawable() != null);
        String code = new ZXDecoder().decode(((BitmapDrawable) image.getDrawable()).getBitmap());
        // The code starts with the dive label, then the dive's server id, separated by semicolons.
        // The details follow as label:value pairs.
        assertTrue(code, code.startsWith(shown.getString(R.string.qr_dive) + ";" + id + ";"));
        assertTrue(code, code.contains(";" + shown.getString(R.string.qr_dive_surface) + ":602"));
        assertTrue(code, code.contains(";" + shown.getString(R.string.qr_dive_waterCurrent) + ":504"));
        // The first back press closes the QR view and the second one finishes the form.
        shown.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        shown.onBackPressed();
        assertTrue(shown.isFinishing());

        // The decoded text is given to pointCameraAt before the scan starts, so the scanner in the
        // new form reads this code.
        pointCameraAt(code);
        dives.onAddClicked();
        DiveCreateEditActivity form = startedForm(activity);
        form.onScanQRClicked();
        shadowOf(Looper.getMainLooper()).idle();
        final View result = form.findViewById(R.id.scan_result_container);
        waitFor(() -> result.getVisibility() == View.VISIBLE);
        assertEquals(lang(activity, "QR_Dive"), text(form, R.id.scan_result_text));
        // The button in the scan result moves the scanned values into the open form.
        form.findViewById(R.id.qr_scan_add_watch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("65", text(form, R.id.dive_duration_duration));
        assertEquals("Cristo degli Abissi", text(form, R.id.dive_site_site));
        save(form, activity);

        JSONArray all = serverDives(MASTER_ID, TOKEN);
        int imported = 0;
        for (int i = 0; i < all.length(); i++) {
            JSONObject dive = all.getJSONObject(i);
            if (dive.optInt("odin_user_log_divetime") == 65 && dive.getLong("odin_user_log_id") != id) {
                imported++;
                assertEquals(602, dive.getInt("odin_user_log_var_surface_id"));
                assertEquals(504, dive.getInt("odin_user_log_var_current_id"));
                // The imported dive keeps the seeded day, which is 3 for 65 minutes.
                assertEquals("2024-08-03", dive.getString("odin_user_log_date"));
            }
        }
        // Exactly one dive of 65 minutes besides the seeded one shows the import was saved once.
        assertEquals(1, imported);
    }

    @Test
    public void centreAndLeaderQrCodesConfirmADive() throws Exception {
        seedDive(MASTER_ID, TOKEN, seededDive(66, ""));
        MainActivity activity = launch();
        openLogBook(activity, USER, PASSWORD);
        DiveCreateEditActivity form = openRow(activity, 66);

        // A centre code is made of the centre label, the centre id, and a name field as
        // label:value, all separated by semicolons.
        pointCameraAt(form.getString(R.string.qr_center) + ";4711;" + form.getString(R.string.qr_center_name) + ":Blue Reef Divers");
        form.onConfirmDiveCenterClicked();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, form.findViewById(R.id.dive_confirm_by_center_container).getVisibility());
        assertEquals(lang(activity, "confirmed_by_center") + " Blue Reef Divers", text(form, R.id.dive_confirm_by_center_name));

        // A leader code begins with the buddy label and an id, then holds the leader number and
        // the first and last name, each as label:value.
        pointCameraAt(form.getString(R.string.qr_buddy) + ";1000456;" + form.getString(R.string.qr_leader) + ":L-88231;"
                + form.getString(R.string.qr_firstName) + ":Marco;" + form.getString(R.string.qr_lastName) + ":Bianchi");
        form.onConfirmDiveLeaderClicked();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, form.findViewById(R.id.dive_confirm_by_leader_container).getVisibility());
        assertEquals(lang(activity, "confirmed_by_leader") + " Marco Bianchi", text(form, R.id.dive_confirm_by_leader_name));
        // Both confirmations are saved with the dive. The centre's id and name and the leader's
        // number arrive as separate fields.
        save(form, activity);

        JSONObject dive = serverDive(66);
        assertEquals(1, dive.getInt("odin_user_log_divecenter_confirmed"));
        assertEquals("4711", dive.getString("odin_user_log_divecenter_confirmed_id"));
        assertEquals("Blue Reef Divers", dive.getString("odin_user_log_divecenter_confirmed_name"));
        assertEquals("L-88231", dive.getString("odin_user_log_leader_confirmed_id"));
    }

    /**
     * With the profile set to imperial, depth and water temperature are typed in feet and
     * Fahrenheit and saved in both units.
     */
    @Test
    public void valuesTypedInImperialUnitsAreStoredInBothUnits() throws Exception {
        final MainActivity activity = launch();
        DivesFragment dives = openLogBook(activity, USER, PASSWORD);
        // Waits until the profile data has been loaded before switching it to imperial.
        waitFor(() -> !Util.loadProfileData(activity).get(0).isEmpty());
        Util.setProfileImperial(activity, true);
        dives.onAddClicked();
        DiveCreateEditActivity form = startedForm(activity);
        assertEquals(lang(activity, "depth_imperial"), text(form, R.id.dive_depth_label));
        type(form, R.id.dive_duration_duration, "67");
        type(form, R.id.dive_depth_depth, "66");
        form.onOpenDiveDetailsClicked();
        ViewGroup water = (ViewGroup) form.findViewById(R.id.dive_details_container).findViewWithTag("odin_user_log_watertemp_c");
        ((EditText) water.getChildAt(1)).setText("77");
        form.selectSite(site(form, 803));
        save(form, activity);

        // 66 ft × 0.3048 = 20.12 m, saved as 20. (77 − 32) × 5 / 9 = 25 °C.
        JSONObject dive = serverDive(67);
        assertEquals(66, dive.getInt("odin_user_log_depth_ft"));
        assertEquals(20, dive.getInt("odin_user_log_depth_m"));
        assertEquals(77, dive.getInt("odin_user_log_watertemp_f"));
        assertEquals(25, dive.getInt("odin_user_log_watertemp_c"));
    }
}
