// Stand-in for the app's backend, which can't be had: languages, hand signals, dive tables, the
// video list, dive centre searches and the news page.
package com.pelrodor.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.pelrodor.server.SeedData.dbl;
import static com.pelrodor.server.SeedData.lng;
import static com.pelrodor.server.SeedData.str;

final class InfoHandlers {

    /** Dive centres farther than this from the location of a plain location search are left out. */
    static final double DIVE_CENTER_RADIUS_KM = 150.0;

    private final StandInServer mServer;
    private final SeedData mData;

    InfoHandlers(StandInServer server, SeedData data) {
        mServer = server;
        mData = data;
    }

    void register(Map<String, StandInServer.Handler> routes) {
        routes.put("get_languages", this::languages);
        routes.put("get_hand_signals", this::handSignals);
        routes.put("get_tables", this::tables);
        routes.put("get_videolist", this::videos);
        routes.put("get_divecenters", this::diveCentersByLocation);
        routes.put("get_divecenters_by_name", this::diveCentersByName);
        routes.put("get_divecenters_by_address", this::diveCentersByAddress);
        routes.put("news", this::news);
    }

    private void languages(Call call) throws IOException {
        call.json(mData.mLanguages);
    }

    /**
     * Titles and descriptions in the logged-in member's profile language, English otherwise.
     */
    private void handSignals(Call call) throws IOException {
        SeedData.Member member = call.user();
        String iso3 = member != null ? member.languageIso3() : "eng";
        List<JsonObject> signals = new ArrayList<>();
        for (JsonElement element : mData.mSignals) {
            JsonObject seed = element.getAsJsonObject();
            JsonObject signal = new JsonObject();
            signal.addProperty("key", str(seed, "key"));
            signal.addProperty("title", localized(seed.getAsJsonObject("title"), iso3));
            signal.addProperty("descr", localized(seed.getAsJsonObject("descr"), iso3));
            signal.addProperty("400", mServer.fileURL(str(seed, "thumb")));
            signal.addProperty("1000", mServer.fileURL(str(seed, "image")));
            signal.addProperty("sort", lng(seed, "sort"));
            signals.add(signal);
        }
        Collections.sort(signals, (a, b) -> Long.compare(lng(a, "sort"), lng(b, "sort")));
        JsonArray reply = new JsonArray();
        for (JsonObject signal : signals) {
            reply.add(signal);
        }
        call.json(reply);
    }

    private void tables(Call call) throws IOException {
        JsonArray tables = new JsonArray();
        for (JsonElement element : mData.mTables) {
            JsonObject table = element.getAsJsonObject().deepCopy();
            JsonArray images = new JsonArray();
            for (JsonElement image : table.getAsJsonArray("images")) {
                images.add(mServer.fileURL(image.getAsString()));
            }
            table.add("images", images);
            table.addProperty("pages", images.size());
            tables.add(table);
        }
        JsonObject reply = new JsonObject();
        reply.add("tables", tables);
        call.json(reply);
    }

    /**
     * "bytes" is the size of the video file served at "url".
     */
    private void videos(Call call) throws IOException {
        JsonArray videos = new JsonArray();
        for (JsonElement element : mData.mVideos) {
            JsonObject video = element.getAsJsonObject().deepCopy();
            video.addProperty("bytes", String.valueOf(new File(mData.mFilesDir, str(video, "url")).length()));
            video.addProperty("thumbnail", mServer.fileURL(str(video, "thumbnail")));
            video.addProperty("url", mServer.fileURL(str(video, "url")));
            video.addProperty("credit_url", mServer.absolute(str(video, "credit_url")));
            videos.add(video);
        }
        call.json(videos);
    }

    // ---------------------------------------------------------------------------------------
    // Dive centres: a bare array, every key filled
    // ---------------------------------------------------------------------------------------

    /**
     * Centres within DIVE_CENTER_RADIUS_KM of lat/lon, nearest first, texts in the "lang" language.
     */
    private void diveCentersByLocation(Call call) throws IOException {
        double[] location = location(call);
        if (location == null) {
            call.json(new JsonArray());
            return;
        }
        String lang = call.param("lang").isEmpty() ? "eng" : call.param("lang").toLowerCase(Locale.ROOT);
        call.json(diveCenters(location, null, DIVE_CENTER_RADIUS_KM, lang));
    }

    /**
     * Centres whose name contains the text, nearest first, at any distance.
     */
    private void diveCentersByName(Call call) throws IOException {
        double[] location = location(call);
        String name = call.param("name").trim().toLowerCase(Locale.ROOT);
        if (location == null || name.isEmpty()) {
            call.json(new JsonArray());
            return;
        }
        call.json(diveCenters(location, name, Double.MAX_VALUE, "eng"));
    }

    /**
     * Centres whose address (street, zip, city, state, country) holds every word of the text;
     * distance 0 as no location is given.
     */
    private void diveCentersByAddress(Call call) throws IOException {
        String[] words = call.param("address").trim().toLowerCase(Locale.ROOT).split("[\\s,]+");
        JsonArray result = new JsonArray();
        for (JsonElement element : mData.mDiveCenters) {
            JsonObject center = element.getAsJsonObject();
            StringBuilder address = new StringBuilder();
            for (String key : new String[]{"street", "zip", "city", "state", "country"}) {
                address.append(str(center, key)).append(' ');
            }
            for (Map.Entry<String, JsonElement> country : center.getAsJsonObject("country_long").entrySet()) {
                address.append(country.getValue().getAsString()).append(' ');
            }
            String text = address.toString().toLowerCase(Locale.ROOT);
            boolean match = words.length > 0 && !words[0].isEmpty();
            for (String word : words) {
                match &= text.contains(word);
            }
            if (match) {
                result.add(diveCenter(center, 0, "eng"));
            }
        }
        call.json(result);
    }

    private JsonArray diveCenters(double[] location, String name, double radius, String lang) {
        List<Object[]> found = new ArrayList<>();
        for (JsonElement element : mData.mDiveCenters) {
            JsonObject center = element.getAsJsonObject();
            double distance = SeedData.distanceKm(location[0], location[1], dbl(center, "lat"), dbl(center, "lon"));
            if (distance <= radius && (name == null || str(center, "name").toLowerCase(Locale.ROOT).contains(name))) {
                found.add(new Object[]{distance, center});
            }
        }
        Collections.sort(found, (a, b) -> Double.compare((Double) a[0], (Double) b[0]));
        JsonArray result = new JsonArray();
        for (Object[] entry : found) {
            result.add(diveCenter((JsonObject) entry[1], (Double) entry[0], lang));
        }
        return result;
    }

    private JsonObject diveCenter(JsonObject seed, double distance, String lang) {
        JsonObject center = new JsonObject();
        center.addProperty("type", str(seed, "type"));
        center.addProperty("type_title", localized(seed.getAsJsonObject("type_title"), lang));
        center.addProperty("type_flags", str(seed, "type_flags"));
        center.addProperty("dc_id", lng(seed, "dc_id"));
        center.addProperty("lat", dbl(seed, "lat"));
        center.addProperty("lon", dbl(seed, "lon"));
        center.addProperty("distance", Math.round(distance * 10) / 10.0);
        center.addProperty("name", str(seed, "name"));
        for (String key : new String[]{"street", "zip", "city", "state", "country"}) {
            center.addProperty(key, str(seed, key));
        }
        center.addProperty("country_long", localized(seed.getAsJsonObject("country_long"), lang));
        center.addProperty("tel", str(seed, "tel"));
        center.addProperty("email", str(seed, "email"));
        center.addProperty("country_flag", mServer.fileURL(str(seed, "country_flag")));
        center.addProperty("logo", mServer.fileURL(str(seed, "logo")));
        center.addProperty("more", mServer.getBaseURL() + "/pages/divecenter/" + str(seed, "dc_id"));
        center.addProperty("web", str(seed, "web"));
        return center;
    }

    private static double[] location(Call call) {
        try {
            return new double[]{Double.parseDouble(call.param("lat")), Double.parseDouble(call.param("lon"))};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * The page behind a dive centre's "more" link (opened in the browser).
     */
    void diveCenterPage(Call call, String dcId) throws IOException {
        for (JsonElement element : mData.mDiveCenters) {
            JsonObject center = element.getAsJsonObject();
            if (str(center, "dc_id").equals(dcId)) {
                String name = AccountHandlers.escape(str(center, "name"));
                call.html(200, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name
                        + "</title></head><body><h1>" + name + "</h1><p>"
                        + AccountHandlers.escape(str(center, "street") + ", " + str(center, "zip") + " " + str(center, "city"))
                        + "</p><p>" + AccountHandlers.escape(str(center, "tel") + " - " + str(center, "email"))
                        + "</p></body></html>");
                return;
            }
        }
        call.notFound();
    }

    // ---------------------------------------------------------------------------------------

    /**
     * The news page, self-contained (the app's cache answers every request of the page with it),
     * greeting the member when the request carries a token.
     */
    private void news(Call call) throws IOException {
        SeedData.Member member = call.user();
        String greeting = member != null ? "Welcome back, " + str(member.mProfile, "user_forename") + "!" : "Welcome, diver!";
        call.html(200, mData.mNewsPage.replace("{{greeting}}", AccountHandlers.escape(greeting)));
    }

    private static String localized(JsonObject texts, String iso3) {
        if (texts == null) {
            return "";
        }
        String text = str(texts, iso3);
        return text.isEmpty() ? str(texts, "eng") : text;
    }
}
