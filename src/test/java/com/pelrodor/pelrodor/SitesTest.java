/*
 * Robolectric tests of the dive-site screen and of site sync: the map and list with search and
 * filters, the add and edit form with address lookups, QR codes for sites, and the upload and
 * download of sites. A nested Geocoder shadow, installed for the whole class through Config,
 * answers every lookup with the one Address held in its static field, so a test sets that field
 * before running the lookup that the form starts. Most tests place the device, launch the main
 * activity and log in through openSitesLoggedIn, which waits until the stored last-sync time is
 * above zero. The tests also read and write the server's sites directly over HTTP with member
 * query strings, the way another device would.
 */
package com.pelrodor.pelrodor;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.pelrodor.pelrodor.activity.MainActivity;
import com.pelrodor.pelrodor.db.DiveDataSource;
import com.pelrodor.pelrodor.db.SpotDataSource;
import com.pelrodor.pelrodor.fragments.SitesFragment;
import com.pelrodor.pelrodor.handler.json.SpotSyncHandler;
import com.pelrodor.pelrodor.model.Dive;
import com.pelrodor.pelrodor.model.Spot;
import com.pelrodor.pelrodor.tasks.AsyncTaskResult;
import com.pelrodor.pelrodor.tasks.FetchAddressIntentService;
import com.pelrodor.pelrodor.util.LanguageHandler;
import com.pelrodor.pelrodor.util.Util;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.apache.commons.io.IOUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = SitesTest.ShadowSiteGeocoder.class)
public class SitesTest extends AppTest {

    /** The framework Geocoder for these tests: both lookups answer the address the test sets. */
    @Implements(Geocoder.class)
    public static class ShadowSiteGeocoder {
        /**
         * Static, so a value set by one test stays for later ones; until a test sets it, each
         * lookup returns a one-element list whose element is null.
         */
        static Address sAddress;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // The coordinates and maxResults are ignored; reverse lookups get the preset address
            // whatever point the form asks about.
            return Collections.singletonList(sAddress);
        }

        @Implementation
        protected List<Address> getFromLocationName(String locationName, int maxResults) {
            // The name is ignored as well, so a forward lookup yields the preset address and its
            // coordinates.
            return Collections.singletonList(sAddress);
        }
    }

    /**
     * Member query string for a second account; server calls made with it act as that member
     * instead of the one logged in on the device.
     */
    private static final String BUDDY = "masterId=1000456&token=tok-buddy-8d1e4b22";

    @Test
    public void nearbySitesShowOnMapAndListWithFilterAndMineHoldsTheDivedSiteThatAllListsOnce() {
        // The device is placed so that Helgoland Dune is the nearest site; waiting for Kreidesee
        // Hemmoor to appear shows that the list has been filled beyond that first entry.
        placeDevice(54.1877, 7.9150);
        MainActivity activity = launch();
        final SitesFragment sites = openSitesLoggedIn(activity);
        waitFor(listed(sites, "Kreidesee Hemmoor"));
        assertEquals("Helgoland Dune", names(sites).get(0));
        // The map's text views are gathered recursively, so the site name must be drawn somewhere
        // under the map view.
        assertTrue(texts(sites.getView().findViewById(R.id.my_spots_map)).contains("Helgoland Dune"));

        final EditText search = (EditText) sites.getView().findViewById(R.id.my_sites_search);
        search.setText("Dune");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return names(sites).equals(Collections.singletonList("Helgoland Dune"));
            }
        });
        // The toggle switches to the list-only layout, in which the list's height becomes
        // MATCH_PARENT.
        sites.getView().findViewById(R.id.my_spots_list_map_toggle_container).performClick();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT,
                sites.getView().findViewById(R.id.spots_lv_all_spots).getLayoutParams().height);

        // Clearing the search has to bring the full list back before the dives are added and the
        // count is taken.
        search.setText("");
        waitFor(listed(sites, "Kreidesee Hemmoor"));
        // Two dives with the same spot id are written straight into the local database, with no UI
        // involved.
        DiveDataSource dds = new DiveDataSource(activity);
        dds.open();
        for (int number = 1; number <= 2; number++) {
            Dive dive = new Dive();
            dive.setSpot(802L);
            dive.setDiveNumber(number);
            dds.createDive(dive);
        }
        dds.close();
        // The All count is taken before the switch so Mine can be shown to be a strict subset, and
        // so the count can be compared again after switching back.
        final int all = names(sites).size();
        sites.getView().findViewById(R.id.my_spots_mine_button).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return names(sites).contains("Helgoland Dune") && names(sites).size() < all;
            }
        });
        assertTrue(spot(sites, "Helgoland Dune").isMine());

        // Back in All, the site dived twice is listed once and takes one place.
        sites.getView().findViewById(R.id.my_spots_all_button).performClick();
        waitFor(listed(sites, "Kreidesee Hemmoor"));
        assertEquals(1, Collections.frequency(names(sites), "Helgoland Dune"));
        assertEquals(all, names(sites).size());
    }

    @Test
    public void addSiteWithAddressFromLocationThenEditItsLocationFromAnAddress() throws Exception {
        placeDevice(53.7000, 9.1500);
        final MainActivity activity = launch();
        final SitesFragment sites = openSitesLoggedIn(activity);

        // Idling the main looper lets the form fragment be added before the lookup runs.
        sites.getView().findViewById(R.id.my_sites_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The address is set before the service runs, because the service asks the geocoder when
        // runAddressLookup handles its intent.
        ShadowSiteGeocoder.sAddress = address("Am Kreidesee 5, 21745 Hemmoor", 53.7000, 9.1500);
        runAddressLookup();
        View form = form(sites).getView();
        assertEquals("Am Kreidesee 5, 21745 Hemmoor", text(form, R.id.spot_address_name));
        // 53.7000 is displayed as 53.7, the shortest decimal form of the double.
        assertEquals("53.7", text(form, R.id.spot_latitude_name));
        // The map is unlocked while its camera moves to a new point; locking it again starts
        // another lookup, and the latitude then reads 53.699 from that camera target.
        form.findViewById(R.id.spot_map_lock_unlock).performClick();
        ((SupportMapFragment) form(sites).getChildFragmentManager().findFragmentById(R.id.my_spots_new_map))
                .getMapAsync(new OnMapReadyCallback() {
                    public void onMapReady(GoogleMap map) {
                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(53.6990, 9.1490), 14f));
                    }
                });
        shadowOf(Looper.getMainLooper()).idle();
        form.findViewById(R.id.spot_map_lock_unlock).performClick();
        runAddressLookup();
        assertEquals("53.699", text(form, R.id.spot_latitude_name));
        type(activity, form, R.id.spot_name_name, "Quarry Gate");
        form.findViewById(R.id.spot_private_switch).performClick();
        // Saving is confirmed only once the listed spot has a server id, which is set after the
        // upload.
        form.findViewById(R.id.spot_save).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return spot(sites, "Quarry Gate") != null && spot(sites, "Quarry Gate").getServerId() != null;
            }
        });
        final Spot saved = spot(sites, "Quarry Gate");
        // The private switch stores the owner's master id in the spot's private field, not a
        // boolean.
        assertEquals(Util.getMasterId(activity), saved.getIsPrivate());

        ListView list = (ListView) sites.getView().findViewById(R.id.spots_lv_all_spots);
        // The saved spot's position is found in the adapter's items, and the row at that position
        // is clicked to open it in the form.
        list.getAdapter().getView(spots(sites).indexOf(saved), null, list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        form = form(sites).getView();
        assertEquals("Quarry Gate", text(form, R.id.spot_name_name));
        EditText address = type(activity, form, R.id.spot_address_name, "Kreidesee 7, Hemmoor");
        ShadowSiteGeocoder.sAddress = address("Kreidesee 7, 21745 Hemmoor", 53.6950, 9.1480);
        // Pressing done on the address field runs a forward lookup, and the shadow answers it with
        // 53.695.
        address.onEditorAction(EditorInfo.IME_ACTION_DONE);
        runAddressLookup();
        assertEquals("53.695", text(form, R.id.spot_latitude_name));
        form.findViewById(R.id.spot_save).performClick();
        // The server copy is polled as the member in the query string until it has the new
        // latitude and the typed address "Kreidesee 7, Hemmoor", not the geocoder's longer address
        // line.
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                JSONObject site = serverSite("masterId=1000123&token=tok-diver-5f2c9a71", saved.getServerId());
                return site != null && site.getDouble("odin_dive_sites_lat") == 53.695
                        && site.getString("odin_dive_sites_meta_address").equals("Kreidesee 7, Hemmoor");
            }
        });
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void lockedSiteIsReadOnlyAndShowsItsCodeAndScanningACodeOpensTheSiteIfKnown() throws Exception {
        placeDevice(53.7000, 9.1500);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        final MainActivity activity = launch();
        final SitesFragment sites = openSitesLoggedIn(activity);
        ((EditText) sites.getView().findViewById(R.id.my_sites_search)).setText("Cristo");
        waitFor(listed(sites, "Cristo degli Abissi"));

        ListView list = (ListView) sites.getView().findViewById(R.id.spots_lv_all_spots);
        list.getAdapter().getView(names(sites).indexOf("Cristo degli Abissi"), null, list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View form = form(sites).getView();
        // A locked site opens read-only: the name field is disabled and the save button is gone.
        assertFalse(form.findViewById(R.id.spot_name_name).isEnabled());
        assertEquals(View.GONE, form.findViewById(R.id.spot_save).getVisibility());
        form.findViewById(R.id.site_show_qr).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ImageView image = (ImageView) activity.findViewById(R.id.image_qr);
                return image != null && image.getDrawable() != null;
            }
        });
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.image_qr)).getDrawable()).getBitmap();
        String qrSite = activity.getString(R.string.qr_site);
        // The code is the qr_site string, a semicolon and the site's id.
        assertEquals(qrSite + ";803", decodeQR(shown));
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        // A site this device doesn't hold can't be opened; scanned again, a known site can.
        pointCameraAt(qrSite + ";999");
        sites.getView().findViewById(R.id.profile_scan_qr).performClick();
        // One condition is used for both scans: the result container exists and is visible.
        final Callable<Boolean> resultShown = new Callable<Boolean>() {
            public Boolean call() {
                View result = activity.findViewById(R.id.scan_result_container);
                return result != null && result.getVisibility() == View.VISIBLE;
            }
        };
        waitFor(resultShown);
        // An unknown site gets the not-found message, and the add button stays hidden, so nothing
        // can be opened from it.
        assertEquals(activity.getString(R.string.QR_Site_Not_Found), text(activity.findViewById(R.id.scan_result_container), R.id.scan_result_text));
        assertEquals(View.GONE, activity.findViewById(R.id.qr_scan_add_watch).getVisibility());
        pointCameraAt(qrSite + ";801");
        activity.findViewById(R.id.qr_scan_again).performClick();
        waitFor(resultShown);
        // With a known code, the add button opens that site in the form, which then shows its
        // name.
        activity.findViewById(R.id.qr_scan_add_watch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Kreidesee Hemmoor", text(form(sites).getView(), R.id.spot_name_name));
    }

    @Test
    public void siteSyncSendsChangedPrivateSitesUpAndTakesTheServersSitesWithAndWithoutLocation() throws Exception {
        placeDevice(53.7000, 9.1500);
        final MainActivity activity = launch();
        openSitesLoggedIn(activity);
        // The stamp from the login sync, which the first manual sync below must leave unchanged.
        final long lastSync = Util.getPrefLong(activity, "lastSpotSync");

        Spot mine = new Spot();
        mine.setName("Sync Reef (North)");
        mine.setLatitude(53.71);
        mine.setLongitude(9.16);
        mine.setIsPrivate(Util.getMasterId(activity));
        SpotDataSource sds = new SpotDataSource(activity);
        sds.open();
        // A local private site that carries the owner's mark and has no server id yet, so the sync
        // has to upload it.
        sds.createSpot(mine, null, false);
        sds.close();
        Thread.sleep(1100);
        // An empty id makes the server create the site; the new id it returns is used later to
        // rename the site.
        long shared = uploadSite(BUDDY, "\"odin_dive_sites_id\":\"\",\"odin_dive_sites_name\":\"Buddy Wall\","
                + "\"odin_dive_sites_lat\":53.69,\"odin_dive_sites_lon\":9.14,\"odin_dive_sites_is_private\":\"false\"");

        new SpotSyncHandler(activity, activity).startRefreshingSpots();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The sync has finished once the buddy's site is stored exactly once and the local
                // site has received a server id.
                return local(activity, "Buddy Wall").size() == 1 && local(activity, "Sync Reef (North)").size() == 1
                        && local(activity, "Sync Reef (North)").get(0).getServerId() != null;
            }
        });
        // This sync leaves the stamp as it was; the later sync, with no location provider, is the
        // one expected to move it forward.
        assertEquals(lastSync, Util.getPrefLong(activity, "lastSpotSync"));
        assertNotNull(serverSite(BUDDY, shared));

        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // With both providers off, the second sync runs without a location.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // Uploading with the existing id renames the shared site on the server.
        uploadSite(BUDDY, "\"odin_dive_sites_id\":" + shared + ",\"odin_dive_sites_name\":\"Buddy Wall North\"");
        new SpotSyncHandler(activity, activity).startRefreshingSpots();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Util.getPrefLong(activity, "lastSpotSync") > lastSync;
            }
        });
        // The rename must replace the local record under the same server id instead of adding a
        // second one, and the own site must still be stored once.
        assertEquals(0, local(activity, "Buddy Wall").size());
        assertEquals(shared, (long) local(activity, "Buddy Wall North").get(0).getServerId());
        assertEquals(1, local(activity, "Sync Reef (North)").size());
    }

    @Test
    public void aDownloadedSiteThatIsNoObjectIsReportedAndTheOthersAreStored() throws Exception {
        final MainActivity activity = launch();
        openSitesLoggedIn(activity);
        // Uploaded first, so its real server JSON can be placed in the proxy's answer.
        long odd = uploadSite(BUDDY, "\"odin_dive_sites_id\":\"\",\"odin_dive_sites_name\":\"Odd Wall\","
                + "\"odin_dive_sites_lat\":53.69,\"odin_dive_sites_lon\":9.14,\"odin_dive_sites_is_private\":\"false\"");
        // get_divesites answers the site after an item that is no object.
        HttpServer proxy = answeringProxy("get_divesites", 200, "{\"divesites\":[7," + serverSite(BUDDY, odd) + "]}",
                Collections.synchronizedList(new ArrayList<String>()));
        try {
            // The app's server property points at the proxy only for this sync; the finally block
            // restores it, so later tests reach the real server.
            System.setProperty("pelrodor.server", "http://127.0.0.1:" + proxy.getAddress().getPort());
            new SpotSyncHandler(activity, activity).startRefreshingSpots();
            // Done once the valid site is stored and SPOTSUP is no longer among the synced blocks.
            waitFor(() -> local(activity, "Odd Wall").size() == 1
                    && !PelroDorApplication.getSyncedBlocks().contains(AsyncTaskResult.AsyncTaskResponseType.SPOTSUP));
        } finally {
            System.setProperty("pelrodor.server", SERVER.getBaseURL());
            proxy.stop(0);
        }
        // The item that is no object still causes the download-failed message.
        assertEquals(LanguageHandler.getInstance(activity).getStringForKey("download_failed"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlySitesWithAnOwnerMarkCountAsPrivateForTheUpload() {
        SpotDataSource sds = new SpotDataSource(RuntimeEnvironment.getApplication());
        sds.open();
        // Four owner marks: a master id, the text "false", an empty string and null; only the
        // first two are expected back, so any non-empty text counts, even "false".
        for (String isPrivate : new String[]{"1000123", "false", "", null}) {
            Spot spot = new Spot();
            spot.setName("private " + isPrivate);
            spot.setIsPrivate(isPrivate);
            sds.createSpot(spot, null, false);
        }
        List<String> names = new ArrayList<>();
        // Spots from other tests may be in the same database, so only names with the prefix are
        // kept; the expected list also fixes their order.
        for (Spot spot : sds.getPrivateSpotsAfterLastChanged(0L)) {
            if (spot.getName().startsWith("private ")) {
                names.add(spot.getName());
            }
        }
        sds.close();
        assertEquals(Arrays.asList("private 1000123", "private false"), names);
    }

    // ---------------------------------------------------------------------------------------

    private static void placeDevice(double lat, double lon) {
        // Grants fine and coarse location, turns GPS on and sets the last known fix; no fix time
        // is set on this location.
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Opens Sites, logs in on its login overlay and waits for the sync that the login starts. */
    private static SitesFragment openSitesLoggedIn(final MainActivity activity) {
        // A stored last-sync time above zero shows that the sync started by the login has
        // finished; the fragment is then found by its tag.
        openEntry(activity, "menu_sites");
        logIn(activity);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Util.getPrefLong(activity, "lastSpotSync") > 0;
            }
        });
        return (SitesFragment) activity.getSupportFragmentManager().findFragmentByTag("ftag");
    }

    /**
     * Null whenever no add or edit form is showing.
     */
    private static Fragment form(SitesFragment sites) {
        return sites.getChildFragmentManager().findFragmentByTag("SiteAddEditFragment");
    }

    /**
     * Reads the adapter's items as spots in list order; the helpers below all build on this.
     */
    private static ArrayList<Spot> spots(SitesFragment sites) {
        ListView list = (ListView) sites.getView().findViewById(R.id.spots_lv_all_spots);
        ArrayList<Spot> spots = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            spots.add((Spot) list.getAdapter().getItem(i));
        }
        return spots;
    }

    private static List<String> names(SitesFragment sites) {
        List<String> names = new ArrayList<>();
        for (Spot spot : spots(sites)) {
            names.add(spot.getName());
        }
        return names;
    }

    /**
     * Returns the first spot with an exactly equal name, or null.
     */
    private static Spot spot(SitesFragment sites, String name) {
        for (Spot spot : spots(sites)) {
            if (name.equals(spot.getName())) {
                return spot;
            }
        }
        return null;
    }

    /**
     * Wraps the name check as a condition, so waitFor can poll it repeatedly.
     */
    private static Callable<Boolean> listed(final SitesFragment sites, final String name) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return names(sites).contains(name);
            }
        };
    }

    /**
     * Opens and closes its own data source on each call, so polling it always sees the latest
     * stored rows.
     */
    private static List<Spot> local(Context context, String name) {
        SpotDataSource sds = new SpotDataSource(context);
        sds.open();
        List<Spot> found = new ArrayList<>();
        for (Spot spot : sds.getAllSpots()) {
            if (name.equals(spot.getName())) {
                found.add(spot);
            }
        }
        sds.close();
        return found;
    }

    /**
     * Depth-first collection of the text of every text view under the given view.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static String text(View form, int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }

    /** Types into a field of the form, which then has the focus. */
    private static EditText type(MainActivity activity, View form, int id, String text) {
        EditText field = (EditText) form.findViewById(id);
        field.requestFocus();
        // The activity shadow is also told the field is focused, so both the view and the activity
        // report it as having focus.
        shadowOf(activity).setCurrentFocus(field);
        field.setText(text);
        return field;
    }

    /**
     * Locality, region and country are the same whatever the arguments; only the line and the
     * coordinates vary.
     */
    private static Address address(String line, double lat, double lon) {
        Address address = new Address(Locale.GERMANY);
        address.setAddressLine(0, line);
        address.setLatitude(lat);
        address.setLongitude(lon);
        address.setLocality("Hemmoor");
        address.setAdminArea("Niedersachsen");
        address.setCountryName("Germany");
        return address;
    }

    /** Runs the address lookup the form started, as the system runs the started service. */
    private static void runAddressLookup() {
        // Waits until the form has started a service, then removes that intent from the queue, so
        // the next lookup waits for a new one.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null;
            }
        });
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The service handles the intent on the test thread; idling the main looper afterwards
        // runs anything it posted, before the caller asserts.
        Robolectric.buildIntentService(FetchAddressIntentService.class, intent).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A member's call to the server, as another device would make it. */
    private static JSONObject call(String query, String body) throws Exception {
        // A body makes this a POST through setDoOutput; an error status makes getInputStream
        // throw, which fails the test.
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVER.getBaseURL()
                + "/service/appservice2016.php?ssiapp=test&" + query).openConnection();
        if (body != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(body.getBytes("UTF-8"));
        }
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(IOUtils.toString(in, "UTF-8"));
        }
    }

    private static long uploadSite(String member, String fields) throws Exception {
        // The fields are wrapped in one JSON object under the json_data form field, and the id in
        // the response is returned.
        return call("what=upload_divesite&" + member, "json_data={" + fields + "}").getLong("odin_dive_sites_id");
    }

    private static JSONObject serverSite(String member, long id) throws Exception {
        // since=0 asks for every site visible to that member; the list is searched by id, and null
        // means the site is not among them.
        JSONArray sites = call("what=get_divesites&since=0&" + member, null).getJSONArray("divesites");
        for (int i = 0; i < sites.length(); i++) {
            if (sites.getJSONObject(i).getLong("odin_dive_sites_id") == id) {
                return sites.getJSONObject(i);
            }
        }
        return null;
    }
}
