// Stand-in for the app's backend, which can't be had: logbook pick lists, the member's dives and
// dive sites (uploaded one at a time as json_data, given server ids, and handed back on download).
package com.pelrodor.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.pelrodor.server.SeedData.dbl;
import static com.pelrodor.server.SeedData.lng;
import static com.pelrodor.server.SeedData.str;

final class LogbookHandlers {

    /** Sites farther than this from the lat/lon of a download are left out. */
    static final double SITE_RADIUS_KM = 100.0;
    private static final String SITE = "odin_dive_sites_";
    private static final String[] SITE_TEXT_KEYS = {"name", "comment", "meta_address", "meta_area", "meta_country",
            "meta_region"};

    private final SeedData mData;

    LogbookHandlers(SeedData data) {
        mData = data;
    }

    void register(Map<String, StandInServer.Handler> routes) {
        routes.put("get_logbook_vars", this::logbookVars);
        routes.put("upload_dive", this::uploadDive);
        routes.put("get_dives", this::dives);
        routes.put("upload_divesite", this::uploadSite);
        routes.put("get_divesites", this::sites);
    }

    private void logbookVars(Call call) throws IOException {
        JsonObject reply = new JsonObject();
        reply.add("logbook_vars", mData.mLogbookVars);
        call.json(reply);
    }

    // ---------------------------------------------------------------------------------------
    // Dives
    // ---------------------------------------------------------------------------------------

    /**
     * A dive with odin_user_log_id updates that dive of the member; any other is new. Values are
     * kept as sent, empty ones dropped (as a typed store would keep them empty).
     */
    private void uploadDive(Call call) throws IOException {
        SeedData.Member member = call.requireUser();
        if (member == null) {
            return;
        }
        JsonObject upload = call.requireJsonData();
        if (upload == null) {
            return;
        }
        Long id = lng(upload, "odin_user_log_id");
        JsonObject dive;
        if (id != null) {
            dive = member.mDives.get(id);
            if (dive == null) {
                call.json(Call.status(404, "Unknown dive " + id + "."));
                return;
            }
        } else {
            id = mData.nextDiveId();
            dive = new JsonObject();
            dive.addProperty("odin_user_log_id", id);
            member.mDives.put(id, dive);
        }
        for (Map.Entry<String, JsonElement> entry : upload.entrySet()) {
            String key = entry.getKey();
            JsonElement value = entry.getValue();
            if (key.equals("odin_user_log_id")) {
                continue;
            }
            if (value.isJsonNull() || (value.isJsonPrimitive() && value.getAsString().isEmpty())) {
                if (!key.equals("temp_id")) {
                    dive.remove(key);
                }
            } else {
                dive.add(key, value);
            }
        }
        dive.addProperty("timestamp", SeedData.now());
        JsonObject reply = Call.status(200, "success");
        reply.addProperty("odin_user_log_id", id);
        if (dive.has("temp_id")) {
            reply.add("temp_id", dive.get("temp_id"));
        }
        call.json(reply);
    }

    /**
     * The member's dives with the date and entry time joined into odin_user_log_datetime, buddy
     * and site temp ids replaced by server ids where the server knows them.
     */
    private void dives(Call call) throws IOException {
        SeedData.Member member = call.requireUser();
        if (member == null) {
            return;
        }
        JsonArray list = new JsonArray();
        for (JsonObject stored : member.mDives.values()) {
            JsonObject dive = stored.deepCopy();
            String date = str(dive, "odin_user_log_date");
            if (!date.isEmpty()) {
                String time = str(dive, "odin_user_log_entry_time");
                dive.addProperty("odin_user_log_datetime", (date + " " + (time.isEmpty() ? "00:00:00" : time)).trim());
            }
            JsonArray buddyIds = new JsonArray();
            if (dive.has("odin_user_log_buddy_ids") && dive.get("odin_user_log_buddy_ids").isJsonArray()) {
                for (JsonElement buddyId : dive.getAsJsonArray("odin_user_log_buddy_ids")) {
                    try {
                        buddyIds.add(member.buddyServerId(Long.valueOf(buddyId.getAsString())));
                    } catch (NumberFormatException e) {
                        // not a buddy id
                    }
                }
            }
            dive.add("odin_user_log_buddy_ids", buddyIds);
            Long siteId = lng(dive, "odin_user_log_dive_sites_id");
            if (siteId != null && siteId > 0) {
                dive.addProperty("odin_user_log_dive_sites_id", siteServerId(member, siteId));
            }
            list.add(dive);
        }
        JsonObject reply = new JsonObject();
        reply.add("logbook_details", list);
        call.json(reply);
    }

    // ---------------------------------------------------------------------------------------
    // Dive sites
    // ---------------------------------------------------------------------------------------

    /**
     * A new site gets a server id; a known id updates the member's own site. The reply is the
     * whole site with both ids, as the single-site save reads it back.
     */
    private void uploadSite(Call call) throws IOException {
        SeedData.Member member = call.requireUser();
        if (member == null) {
            return;
        }
        JsonObject upload = call.requireJsonData();
        if (upload == null) {
            return;
        }
        Long id = lng(upload, SITE + "id");
        SeedData.Site site;
        if (id != null) {
            site = mData.mSites.get(id);
            if (site == null || !site.mOwner.equals(member.mMasterId)) {
                call.json(Call.status(403, "Site " + id + " can't be changed by this member."));
                return;
            }
        } else {
            site = new SeedData.Site(mData.nextSiteId(), member.mMasterId);
            mData.mSites.put(site.mId, site);
        }
        Long tempId = lng(upload, SITE + "temp_id");
        if (tempId != null) {
            site.mTempId = tempId;
        }
        for (String key : SITE_TEXT_KEYS) {
            if (upload.has(SITE + key)) {
                site.mFields.addProperty(SITE + key, str(upload, SITE + key));
            }
        }
        for (String key : new String[]{"lat", "lon"}) {
            Double value = dbl(upload, SITE + key);
            if (value != null) {
                site.mFields.addProperty(SITE + key, value);
            }
        }
        if (upload.has(SITE + "is_private")) {
            site.mIsPrivate = str(upload, SITE + "is_private");
        }
        Long deleted = lng(upload, SITE + "deleted");
        if (deleted != null) {
            site.mDeleted = deleted != 0 ? 1 : 0;
        }
        Long geoLocked = lng(upload, SITE + "geo_locked");
        if (geoLocked != null) {
            site.mGeoLocked = geoLocked != 0 ? 1 : 0;
        }
        site.mTimestamp = new Date().getTime() / 1000L;

        JsonObject reply = siteJson(site, member);
        reply.add(SITE + "temp_id", site.mTempId != null ? new JsonPrimitive(site.mTempId) : new JsonPrimitive(""));
        call.json(reply);
    }

    /**
     * Sites changed after "since" (epoch seconds) that the member may see; with lat/lon only those
     * within SITE_RADIUS_KM, nearest first.
     */
    private void sites(Call call) throws IOException {
        SeedData.Member member = call.requireUser();
        if (member == null) {
            return;
        }
        long since = 0;
        try {
            since = Long.parseLong(call.param("since").trim());
        } catch (NumberFormatException e) {
            // the first sync sends 0; anything unreadable counts as 0
        }
        Double lat = null;
        Double lon = null;
        try {
            lat = Double.valueOf(call.param("lat"));
            lon = Double.valueOf(call.param("lon"));
        } catch (NumberFormatException e) {
            lat = null;
        }
        List<Object[]> found = new ArrayList<>();
        for (SeedData.Site site : mData.mSites.values()) {
            if (!site.visibleTo(member) || site.mTimestamp <= since) {
                continue;
            }
            double distance = 0;
            if (lat != null) {
                Double siteLat = dbl(site.mFields, SITE + "lat");
                Double siteLon = dbl(site.mFields, SITE + "lon");
                if (siteLat == null || siteLon == null) {
                    continue;
                }
                distance = SeedData.distanceKm(lat, lon, siteLat, siteLon);
                if (distance > SITE_RADIUS_KM) {
                    continue;
                }
            }
            found.add(new Object[]{distance, site});
        }
        Collections.sort(found, (a, b) -> Double.compare((Double) a[0], (Double) b[0]));
        JsonArray list = new JsonArray();
        for (Object[] entry : found) {
            list.add(siteJson((SeedData.Site) entry[1], member));
        }
        JsonObject reply = new JsonObject();
        reply.add("divesites", list);
        call.json(reply);
    }

    /**
     * The site as the app stores it. is_private is "" for sites that are global to this member
     * (seeded or shared by others), the uploaded value for the member's own. The averages are
     * over the member's dives at the site.
     */
    private JsonObject siteJson(SeedData.Site site, SeedData.Member member) {
        JsonObject json = new JsonObject();
        json.addProperty(SITE + "id", site.mId);
        for (Map.Entry<String, JsonElement> entry : site.mFields.entrySet()) {
            json.add(entry.getKey(), entry.getValue());
        }
        json.addProperty(SITE + "is_private", site.mOwner.equals(member.mMasterId) ? site.mIsPrivate : "");
        json.addProperty(SITE + "deleted", site.mDeleted);
        json.addProperty(SITE + "geo_locked", site.mGeoLocked);
        json.addProperty(SITE + "timestamp",
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(site.mTimestamp * 1000L)));
        long count = 0;
        double time = 0;
        double depth = 0;
        double rating = 0;
        for (JsonObject dive : member.mDives.values()) {
            Long siteId = lng(dive, "odin_user_log_dive_sites_id");
            Long deleted = lng(dive, "odin_user_log_deleted");
            if (siteId != null && siteServerId(member, siteId) == site.mId && (deleted == null || deleted == 0)) {
                count++;
                time += orZero(dbl(dive, "odin_user_log_divetime"));
                depth += orZero(dbl(dive, "odin_user_log_depth_m"));
                rating += orZero(dbl(dive, "odin_user_log_rating"));
            }
        }
        json.addProperty("averageDivetime", count == 0 ? 0 : Math.round(time / count));
        json.addProperty("averageMaxDepth", count == 0 ? 0 : Math.round(depth / count));
        json.addProperty("averageRating", count == 0 ? 0 : Math.round(10 * rating / count) / 10.0);
        return json;
    }

    /**
     * The server id for a site id the app may still hold as the temp id of the member's site.
     */
    private long siteServerId(SeedData.Member member, long id) {
        if (mData.mSites.containsKey(id)) {
            return id;
        }
        for (SeedData.Site site : mData.mSites.values()) {
            if (site.mOwner.equals(member.mMasterId) && site.mTempId != null && site.mTempId == id) {
                return site.mId;
            }
        }
        return id;
    }

    private static double orZero(Double value) {
        return value == null ? 0 : value;
    }
}
