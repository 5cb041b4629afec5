// Stand-in for the app's backend, which can't be had: the seed data read from stubs/server/data
// and what each member uploads, kept in memory for the life of the server.
package com.pelrodor.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

final class SeedData {

    final File mDir;
    final File mFilesDir;
    final List<Member> mMembers = new ArrayList<>();
    final JsonObject mCards;
    final JsonObject mCourses;
    final JsonObject mLanguages;
    final JsonObject mLogbookVars;
    final JsonArray mSignals;
    final JsonArray mTables;
    final JsonArray mVideos;
    final JsonArray mDiveCenters;
    final String mNewsPage;
    /** Every dive site by server id: the seeded ones (no owner) and those members upload. */
    final Map<Long, Site> mSites = new TreeMap<>();
    final List<Map<String, String>> mSupportMessages = new ArrayList<>();

    private long mNextBuddyId = 5001;
    private long mNextDiveId = 7001;
    private long mNextSiteId = 9001;
    private long mNextBookmarkId = 3001;

    SeedData(File dir) throws IOException {
        mDir = dir;
        mFilesDir = new File(dir, "files");
        for (JsonElement element : read("users.json").getAsJsonObject().getAsJsonArray("members")) {
            mMembers.add(new Member(element.getAsJsonObject()));
        }
        mCards = read("ccards.json").getAsJsonObject();
        mCourses = read("courses.json").getAsJsonObject();
        mLanguages = read("languages.json").getAsJsonObject();
        mLogbookVars = read("logbook_vars.json").getAsJsonObject();
        mSignals = read("signals.json").getAsJsonArray();
        mTables = read("tables.json").getAsJsonArray();
        mVideos = read("videos.json").getAsJsonArray();
        mDiveCenters = read("divecenters.json").getAsJsonArray();
        mNewsPage = text("news.html");
        for (JsonElement element : read("divesites.json").getAsJsonArray()) {
            JsonObject seed = element.getAsJsonObject();
            Site site = new Site(seed.get("id").getAsLong(), "");
            for (String key : new String[]{"name", "comment", "lat", "lon", "meta_address", "meta_area",
                    "meta_country", "meta_region"}) {
                site.mFields.add("odin_dive_sites_" + key, seed.get(key));
            }
            site.mTimestamp = seed.get("timestamp").getAsLong();
            if (seed.has("geo_locked")) {
                site.mGeoLocked = seed.get("geo_locked").getAsInt();
            }
            mSites.put(site.mId, site);
        }
    }

    JsonElement read(String name) throws IOException {
        return new JsonParser().parse(text(name));
    }

    String text(String name) throws IOException {
        return new String(Files.readAllBytes(new File(mDir, name).toPath()), StandardCharsets.UTF_8);
    }

    Member memberByToken(String token) {
        for (Member member : mMembers) {
            if (!token.isEmpty() && member.mToken.equals(token)) {
                return member;
            }
        }
        return null;
    }

    Member memberByLogin(String login) {
        for (Member member : mMembers) {
            if (member.mUsername.equalsIgnoreCase(login) || member.email().equalsIgnoreCase(login)) {
                return member;
            }
        }
        return null;
    }

    Member memberById(String masterId) {
        for (Member member : mMembers) {
            if (member.mMasterId.equals(masterId)) {
                return member;
            }
        }
        return null;
    }

    long nextBuddyId() {
        return mNextBuddyId++;
    }

    long nextDiveId() {
        return mNextDiveId++;
    }

    long nextSiteId() {
        return mNextSiteId++;
    }

    long nextBookmarkId() {
        return mNextBookmarkId++;
    }

    // ---------------------------------------------------------------------------------------
    // JSON helpers
    // ---------------------------------------------------------------------------------------

    /**
     * The value as text; "" for absent or null.
     */
    static String str(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }

    /**
     * The value as a long (numbers or numeric text); null for absent, null, "" or other text.
     */
    static Long lng(JsonObject object, String key) {
        String text = str(object, key).trim();
        try {
            return text.isEmpty() ? null : Long.valueOf(text);
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(text);
            } catch (NumberFormatException e2) {
                return null;
            }
        }
    }

    static Double dbl(JsonObject object, String key) {
        String text = str(object, key).trim();
        try {
            return text.isEmpty() ? null : Double.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /**
     * Great-circle distance in km.
     */
    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ---------------------------------------------------------------------------------------
    // Members and what they keep on the server
    // ---------------------------------------------------------------------------------------

    static final class Member {
        final String mUsername;
        final String mPassword;
        final String mMasterId;
        final String mToken;
        final String mImage;
        final JsonObject mProfile;
        final JsonArray mCourseRights;

        /** Buddies, dives and bookmarks by server id. */
        final Map<Long, JsonObject> mBuddies = new TreeMap<>();
        final Map<Long, JsonObject> mDives = new TreeMap<>();
        final Map<Long, Long> mBookmarks = new TreeMap<>();
        /** Per course uid: the latest reading position and the pages seen. */
        final Map<Long, long[]> mPositions = new LinkedHashMap<>();
        final Map<Long, Set<Long>> mVisitedPages = new LinkedHashMap<>();
        /** Per "courseId/quizId": attempts and best percent. */
        final Map<String, JsonObject> mQuizResults = new LinkedHashMap<>();

        Member(JsonObject seed) {
            mUsername = str(seed, "username");
            mPassword = str(seed, "password");
            mMasterId = str(seed, "master_id");
            mToken = str(seed, "token");
            mImage = str(seed, "image");
            mProfile = seed.getAsJsonObject("profile");
            mCourseRights = seed.getAsJsonArray("course_rights");
        }

        String email() {
            return str(mProfile, "user_email");
        }

        String fullName() {
            return (str(mProfile, "user_forename") + " " + str(mProfile, "user_lastname")).trim();
        }

        /**
         * ISO 639-2 code of the profile language ("en" gives "eng"), "eng" when unknown.
         */
        String languageIso3() {
            String code = str(mProfile, "user_language").split("[_-]")[0].toLowerCase(Locale.US);
            try {
                return code.length() == 2 ? new Locale(code).getISO3Language() : (code.isEmpty() ? "eng" : code);
            } catch (RuntimeException e) {
                return "eng";
            }
        }

        JsonObject courseRight(long uid, String lang) {
            for (JsonElement element : mCourseRights) {
                JsonObject right = element.getAsJsonObject();
                if (lng(right, "uid") == uid && str(right, "language_short").equals(lang)) {
                    return right;
                }
            }
            return null;
        }

        /**
         * The buddy's server id for an id the app may still hold as a temp id.
         */
        Long buddyServerId(Long id) {
            if (id == null || mBuddies.containsKey(id)) {
                return id;
            }
            for (Map.Entry<Long, JsonObject> entry : mBuddies.entrySet()) {
                if (id.equals(lng(entry.getValue(), "temp_id"))) {
                    return entry.getKey();
                }
            }
            return id;
        }
    }

    /**
     * A dive site: its odin_dive_sites_* fields, the owner's master id ("" for seeded sites) and
     * the value of odin_dive_sites_is_private as uploaded.
     */
    static final class Site {
        final long mId;
        final String mOwner;
        final JsonObject mFields = new JsonObject();
        Long mTempId;
        String mIsPrivate = "";
        int mDeleted;
        int mGeoLocked;
        /** Last change, epoch seconds. */
        long mTimestamp;

        Site(long id, String owner) {
            mId = id;
            mOwner = owner;
        }

        /**
         * Visible to a member: seeded, own, or shared by another member (is_private "false").
         */
        boolean visibleTo(Member member) {
            return mOwner.isEmpty() || (member != null && mOwner.equals(member.mMasterId)) || !isPrivate();
        }

        boolean isPrivate() {
            return !mIsPrivate.isEmpty() && !mIsPrivate.equalsIgnoreCase("false") && !mIsPrivate.equals("0");
        }
    }
}
