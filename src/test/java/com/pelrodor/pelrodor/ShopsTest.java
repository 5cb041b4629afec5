/*
 * Robolectric tests of the dive-centre screen. Each test launches the main activity, gives the
 * device a location fix through the location-manager shadow, opens the shops entry and polls the
 * list until the expected centres appear. The helpers read each row back by inflating it from the
 * adapter, so the assertions check what a row would actually display. The later tests follow the
 * started intents into the map and detail activities, building each activity from the intent it
 * was given, and check the intents those screens start in turn.
 */
package com.pelrodor.pelrodor;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrodor.pelrodor.activity.MainActivity;
import com.pelrodor.pelrodor.activity.ShopShowActivity;
import com.pelrodor.pelrodor.activity.ShopsMapActivity;
import com.pelrodor.pelrodor.model.Shop;
import com.pelrodor.pelrodor.util.LanguageHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class ShopsTest extends AppTest {

    /**
     * Latitude first, then longitude, the order in which placeDevice reads its arguments.
     */
    private static final double[] HAMBURG = {53.5511, 9.9937};

    /** Grants the location permission and, with coordinates, gives the device its last known fix. */
    private static void placeDevice(double... latLon) {
        // With no arguments only the permission is granted and no last known location is set,
        // which is how the no-location test gets a device with permission but no fix; any count
        // other than two likewise skips the fix.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        if (latLon.length == 2) {
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(latLon[0]);
            location.setLongitude(latLon[1]);
            location.setTime(System.currentTimeMillis());
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                    .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        }
    }

    /**
     * Passing null as the convert view makes the adapter inflate a fresh row for every position,
     * so this reads the rendered text; it relies on every row having a tv_main text view.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.tv_main)).getText().toString());
        }
        return names;
    }

    /**
     * The comparison is by list equality, so order counts and extra rows fail it; called with no
     * names, it waits for an empty list.
     */
    private static void waitForNames(final ListView list, final String... expected) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return names(list).equals(Arrays.asList(expected));
            }
        });
    }

    /** Opens the shops screen at the device's place and waits for the centres near it. */
    private static ListView openNearHamburg(MainActivity activity) {
        // The fix is placed before the entry opens, so the nearby search has a location; nearest
        // first means Blue Reef Divers comes ahead of Kreidesee Tauchzentrum.
        placeDevice(HAMBURG);
        openEntry(activity, "menu_shops");
        ListView list = (ListView) activity.findViewById(R.id.shop_lv_shops);
        waitForNames(list, "Blue Reef Divers", "Kreidesee Tauchzentrum");
        return list;
    }

    /** Types the term and presses the keyboard's search key. */
    private static void search(MainActivity activity, String term) {
        EditText field = (EditText) activity.findViewById(R.id.shop_et_search);
        field.setText(term);
        // The search starts from the editor action for the keyboard's search key; the text set
        // just before is the term it uses.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static String text(String key) {
        // Expected messages are resolved through the app's own language handler, so the assertions
        // hold whatever language it picks.
        return LanguageHandler.getInstance(RuntimeEnvironment.getApplication()).getStringForKey(key);
    }

    @Test
    public void centresNearTheDeviceAreListedNearestFirst() {
        MainActivity activity = launch();
        ListView list = openNearHamburg(activity);

        // Row 0 is the nearest centre, and its two sub lines carry the street and then postcode
        // and city.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Hafenstrasse 12", ((TextView) first.findViewById(R.id.tv_sub)).getText().toString());
        assertEquals("20457 Hamburg", ((TextView) first.findViewById(R.id.tv_sub_sub)).getText().toString());
        // Once results are in, both the empty-result notice and the loading bar must be gone, not
        // just invisible.
        assertEquals(View.GONE, activity.findViewById(R.id.no_result_info).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.dive_centers_pb_loading).getVisibility());
    }

    @Test
    public void withoutALocationTheLocalizationMessageShows() {
        // Permission is granted but no fix exists, so the failure comes from the missing location
        // and not from a missing permission.
        placeDevice();
        MainActivity activity = launch();
        openEntry(activity, "menu_shops");

        assertEquals(text("localization_failed"), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) activity.findViewById(R.id.shop_lv_shops)).getAdapter().getCount());
    }

    @Test
    public void searchesByNameNearbyAndByAddressAndShowsWhenNothingIsFound() {
        MainActivity activity = launch();
        ListView list = openNearHamburg(activity);

        // A name search replaces the nearby list entirely, so only the match is left in it.
        search(activity, "porto");
        waitForNames(list, "Porto Antico Diving");

        ((EditText) activity.findViewById(R.id.shop_et_search)).setText("Hemmoor");
        activity.findViewById(R.id.shop_rb_geo).performClick();
        waitForNames(list, "Kreidesee Tauchzentrum");

        // A term with no match leaves the list empty; the test then expects the notice to be
        // visible and to show the localized no-result text.
        search(activity, "Atlantis");
        waitForNames(list);
        TextView noResult = (TextView) activity.findViewById(R.id.no_result_info);
        assertEquals(View.VISIBLE, noResult.getVisibility());
        assertEquals(text("no_search_result"), noResult.getText().toString());
    }

    @Test
    public void aSearchMadeWhileTheInternetIsCheckedRunsOnceItIsBack() {
        MainActivity activity = launch();
        ListView list = openNearHamburg(activity);
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same network can be restored after the simulated outage.
        NetworkInfo network = connectivity.getActiveNetworkInfo();

        // offline: the search is refused with the download message
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Idling the main looper delivers the connectivity broadcast to its receivers before the
        // search is typed.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        search(activity, "porto");
        assertEquals(text("download_failed"), ShadowToast.getTextOfLatestToast());

        // the network is back and its internet check runs (as the connectivity receiver starts it)
        shadowOf(connectivity).setActiveNetworkInfo(network);
        ((PelroDorApplication) app).getNetworkUtils().networkChanged();
        // This search is issued while the internet check is running, and it must still produce
        // results once the check is done rather than being dropped.
        search(activity, "porto");
        waitForNames(list, "Porto Antico Diving");
    }

    @Test
    public void theResultsShowOnTheMapAndAPinOpensItsCentre() {
        MainActivity activity = launch();
        openNearHamburg(activity);

        // The started intent is taken from the activity shadow, and the map activity is then built
        // from that same intent so it receives whatever the list put into it.
        activity.findViewById(R.id.shop_ib_map).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShopsMapActivity.class.getName(), intent.getComponent().getClassName());
        final ShopsMapActivity map = Robolectric.buildActivity(ShopsMapActivity.class, intent).setup().get();
        // Pins are found as views whose text is a centre name, so the wait lasts until the
        // second-listed centre has been drawn.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return find(map.getWindow().getDecorView(), "Kreidesee Tauchzentrum") != null;
            }
        });

        find(map.getWindow().getDecorView(), "Blue Reef Divers").performClick();
        Intent show = shadowOf(map).getNextStartedActivity();
        assertEquals(ShopShowActivity.class.getName(), show.getComponent().getClassName());
        // The parcelled shop carries the centre id that the detail page URL at the end of the last
        // test also uses.
        assertEquals(Long.valueOf(4711), ((Shop) show.getParcelableExtra("shop")).getDcId());
    }

    /**
     * Depth-first search over the view tree that returns the first view, in child order, whose
     * whole text equals the given string, or null if there is none.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aCentresDetailsShowItsLogoAndFlagsAndOpenItsContacts() {
        MainActivity activity = launch();
        ListView list = openNearHamburg(activity);

        // Clicking the item with a freshly inflated row, its position and its item id fires the
        // list's item listener as a tap on the first row would.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShopShowActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs the activity through create, start and resume, so its views are filled before
        // the assertions.
        final ShopShowActivity show = Robolectric.buildActivity(ShopShowActivity.class, intent).setup().get();

        assertEquals("Blue Reef Divers", ((TextView) show.findViewById(R.id.tv_shop_show_name)).getText().toString());
        assertEquals("Hafenstrasse 12", ((TextView) show.findViewById(R.id.tv_shop_show_main)).getText().toString());
        assertEquals("20457 Hamburg", ((TextView) show.findViewById(R.id.tv_shop_show_sub1)).getText().toString());
        // The third sub line holds the country code.
        assertEquals("DE", ((TextView) show.findViewById(R.id.tv_shop_show_sub3)).getText().toString());
        // "checkmark_red nitrox_flag": only the flag the app has a picture for is shown
        assertEquals(1, ((GridView) show.findViewById(R.id.flags)).getAdapter().getCount());
        // Picasso hands its results on in batches, after a short delay on its own looper
        waitWithClock(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ImageView) show.findViewById(R.id.iv_shop_show_logo)).getDrawable() instanceof BitmapDrawable;
            }
        });

        // The phone button must start a dial intent whose data is the centre's tel URI; no call is
        // placed.
        show.findViewById(R.id.btn_shop_show_tel).performClick();
        Intent dial = shadowOf(show).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+49 40 1234567", dial.getDataString());

        // The mail button sends an ACTION_SEND, and the centre's address is the first entry of its
        // EXTRA_EMAIL array.
        show.findViewById(R.id.btn_shop_show_mail).performClick();
        Intent mail = shadowOf(show).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("info@blue-reef-divers.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        show.findViewById(R.id.btn_shop_show_web).performClick();
        assertEquals("https://www.blue-reef-divers.example", shadowOf(show).getNextStartedActivity().getDataString());

        // The label comes from the localized shop_more key, and the page it opens is built from
        // the server base URL, a fixed path and the centre id.
        TextView more = (TextView) show.findViewById(R.id.btn_shop_show_more);
        assertEquals(text("shop_more"), more.getText().toString());
        more.performClick();
        Intent page = shadowOf(show).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertNotNull(page.getData());
        assertEquals(SERVER.getBaseURL() + "/pages/divecenter/4711", page.getDataString());
    }
}
