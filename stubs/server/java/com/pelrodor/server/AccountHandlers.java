// Stand-in for the app's backend, which can't be had: login, profile, certification cards,
// buddies (sync and member search) and support requests.
package com.pelrodor.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import static com.pelrodor.server.SeedData.lng;
import static com.pelrodor.server.SeedData.str;

/**
 * Maps route names to handlers that read and change the shared SeedData. Login, profile and cards
 * reply with XML built by element, and the buddy, search and support calls reply with JSON or
 * plain text.
 */
final class AccountHandlers {

    /** The profile elements in the order Util.setProfileData keeps them. */
    static final String[] PROFILE_KEYS = {"user_forename", "user_middlename", "user_lastname", "user_street",
            "user_street_2", "user_zip", "user_city", "user_state", "user_country", "user_email",
            "user_mobile_country_prefix", "user_mobile_prefix", "user_mobile", "user_tel_country_prefix",
            "user_tel_prefix", "user_tel", "user_birthday", "user_language", "user_gender", "user_no_dives",
            "user_diving_since", "user_anb", "user_size", "user_facility_id", "user_leader_nr", "user_status",
            "authenticated_beta", "authenticated_rental", "user_profile_text", "user_profile_link", "user_units"};

    /**
     * The order here is the order of the elements inside each ccard. The two image elements are
     * always appended after these.
     */
    private static final String[] CARD_KEYS = {"ccard_uid", "ccard_course_name", "ccard_course_short",
            "ccard_course_id", "ccard_dives", "ccard_issue_date", "ccard_expire_date", "ccard_instructor_number",
            "ccard_instructor_name", "ccard_divecenter_number", "ccard_divecenter_name", "ccard_divecenter_city",
            "ccard_divecenter_country"};

    /**
     * Only keys present in an upload are copied, so a key left out keeps the buddy's stored value.
     */
    private static final String[] BUDDY_TEXT_KEYS = {"firstname", "lastname", "nickname", "email", "phone",
            "address", "comment"};

    private final StandInServer mServer;
    private final SeedData mData;

    AccountHandlers(StandInServer server, SeedData data) {
        mServer = server;
        mData = data;
    }

    /**
     * Each put replaces any handler already registered under the same route name.
     */
    void register(Map<String, StandInServer.Handler> routes) {
        routes.put("login", this::login);
        routes.put("get_profile", this::profile);
        routes.put("get_ccards", this::cards);
        routes.put("upload_buddy", this::uploadBuddy);
        routes.put("get_buddies", this::buddies);
        routes.put("search_buddies", this::searchBuddies);
        routes.put("support_message", this::supportMessage);
    }

    /**
     * TokenXMLHandler keeps an empty element's text from the element before, so only filled
     * elements are sent.
     */
    private void login(Call call) throws IOException {
        // An unknown login and a wrong password both get the same reply. Any password that differs
        // from the stored one fails the equals check.
        SeedData.Member member = mData.memberByLogin(call.param("username"));
        if (member == null || !member.mPassword.equals(call.param("password"))) {
            call.xml("<login>" + element("authenticated", "false")
                    + element("error_message", "Wrong username or password.") + "</login>");
            return;
        }
        // The token and mid sent here are what later calls carry as token and masterId, and user()
        // and requireUser look the member up by them.
        call.xml("<login>" + element("authenticated", "true")
                + element("authenticated_message", "Welcome back, " + member.fullName() + ".")
                + element("token", member.mToken)
                + element("mid", member.mMasterId)
                + element("authenticated_email", member.email()) + "</login>");
    }

    private void profile(Call call) throws IOException {
        SeedData.Member member = call.user();
        // A missing or unknown token still gets HTTP 200, with authenticated false inside the XML.
        if (member == null) {
            call.xml("<profile>" + element("authenticated", "false")
                    + element("error_message", "Your session has expired. Please log in again.") + "</profile>");
            return;
        }
        // The success marker's text is "authenticated", not "true" as in the login reply.
        StringBuilder xml = new StringBuilder("<profile>").append(element("authenticated", "authenticated"));
        for (String key : PROFILE_KEYS) {
            String value = str(member.mProfile, key);
            // Only the profile link is rewritten by mServer.absolute. Every other value goes out
            // as stored, escaped by element.
            xml.append(element(key, key.equals("user_profile_link") ? mServer.absolute(value) : value));
        }
        call.xml(xml.append("</profile>").toString());
    }

    /**
     * The token comes raw at the end of the URL. The task strips tabs and newlines and the
     * handler keeps the last text chunk, so the XML has no whitespace between elements. Image
     * URLs start with "//", the app puts "https:" in front.
     */
    private void cards(Call call) throws IOException {
        SeedData.Member member = call.user();
        if (member == null) {
            // Unlike profile, a bad token here gets HTTP 401 with a plain-text body instead of
            // XML.
            call.send(401, "text/plain; charset=utf-8", "Invalid or missing token.");
            return;
        }
        // A member with no entry in mCards gets ccard_amount 0 and no ccard elements.
        JsonArray cards = mData.mCards.has(member.mMasterId) ? mData.mCards.getAsJsonArray(member.mMasterId) : new JsonArray();
        StringBuilder xml = new StringBuilder("<ccard_list>").append(element("ccard_amount", String.valueOf(cards.size())));
        for (JsonElement element : cards) {
            JsonObject card = element.getAsJsonObject();
            xml.append("<ccard>");
            for (String key : CARD_KEYS) {
                xml.append(element(key, str(card, key)));
            }
            // Stored image names are relative. For example, a front image "c1.png" is sent as the
            // host part, then "/files/c1.png".
            xml.append(element("ccard_image_front", mServer.getHttpsHostPart() + "/files/" + str(card, "ccard_image_front")));
            xml.append(element("ccard_image_back", mServer.getHttpsHostPart() + "/files/" + str(card, "ccard_image_back")));
            xml.append("</ccard>");
        }
        call.xml(xml.append("</ccard_list>").toString());
    }

    // ---------------------------------------------------------------------------------------
    // Buddies
    // ---------------------------------------------------------------------------------------

    /**
     * One buddy per request as json_data. A known "id" updates that buddy, anything else is a new
     * one. The reply pairs the app's temp_id with the server id.
     */
    private void uploadBuddy(Call call) throws IOException {
        // requireUser has already written the 401 or 403 reply when it returns null. Returning at
        // once keeps a second reply from being sent on the same exchange.
        SeedData.Member member = call.requireUser();
        if (member == null) {
            return;
        }
        // The same applies here: requireJsonData has already answered 400.
        JsonObject upload = call.requireJsonData();
        if (upload == null) {
            return;
        }
        Long id = lng(upload, "id");
        // An upload with no id, or with an id this member does not own, creates a buddy with a
        // fresh server id and an "added" time. It never touches another member's buddy.
        JsonObject buddy = id == null ? null : member.mBuddies.get(id);
        if (buddy == null) {
            id = mData.nextBuddyId();
            buddy = new JsonObject();
            buddy.addProperty("id", id);
            buddy.addProperty("added", SeedData.now());
            member.mBuddies.put(id, buddy);
        }
        // Once stored, temp_id stays. A later upload without temp_id leaves the earlier value in
        // place.
        Long tempId = lng(upload, "temp_id");
        if (tempId != null) {
            buddy.addProperty("temp_id", tempId);
        }
        Long buddyMasterId = lng(upload, "master_id");
        if (buddyMasterId != null) {
            buddy.addProperty("master_id", buddyMasterId);
        }
        for (String key : BUDDY_TEXT_KEYS) {
            if (upload.has(key)) {
                buddy.addProperty(key, str(upload, key));
            }
        }
        String dob = str(upload, "dob");
        // Only the first 10 characters are kept, so "1990-05-17T00:00" is stored as "1990-05-17".
        // A shorter value leaves an existing dob alone, and a new buddy gets "0000-00-00".
        if (dob.length() >= 10 || !buddy.has("dob")) {
            buddy.addProperty("dob", dob.length() >= 10 ? dob.substring(0, 10) : "0000-00-00");
        }
        Long deleted = lng(upload, "deleted");
        if (deleted != null || !buddy.has("deleted")) {
            // Any non-zero value counts as deleted: deleted 5 is stored as 1. When the flag is
            // absent, an existing buddy keeps its flag and a new buddy gets 0.
            buddy.addProperty("deleted", deleted != null && deleted != 0 ? 1 : 0);
        }
        buddy.addProperty("last_changed", SeedData.now());

        JsonObject reply = new JsonObject();
        Long storedTempId = lng(buddy, "temp_id");
        // When temp_id was never sent, the server id is echoed in its place. For example, temp_id
        // 7 that creates buddy 42 replies {"temp_id":7,"id":42}, and a later update of 42 without
        // temp_id still replies 7.
        reply.addProperty("temp_id", storedTempId != null ? storedTempId : id);
        reply.addProperty("id", id);
        call.json(reply);
    }

    private void buddies(Call call) throws IOException {
        SeedData.Member member = call.requireUser();
        if (member == null) {
            return;
        }
        JsonArray list = new JsonArray();
        for (JsonObject stored : member.mBuddies.values()) {
            // The copy keeps the remove and addImage below from changing the stored buddy.
            JsonObject buddy = stored.deepCopy();
            buddy.remove("last_changed");
            // A buddy without a master_id gets no linked member, and addImage then gives it an
            // empty image.
            SeedData.Member linked = buddy.has("master_id") ? mData.memberById(str(buddy, "master_id")) : null;
            addImage(buddy, linked);
            list.add(buddy);
        }
        JsonObject reply = new JsonObject();
        reply.add("user_buddies", list);
        call.json(reply);
    }

    /**
     * Members other than the caller, by master id (mid, exact), by name parts or by free text
     * (every word found in the name or user name, or the exact master id).
     */
    private void searchBuddies(Call call) throws IOException {
        SeedData.Member caller = call.user();
        JsonObject reply = new JsonObject();
        // A missing token here is answered as an error field in a 200 JSON reply, not as a 401.
        if (caller == null) {
            reply.addProperty("error", "Please log in to search for buddies.");
            call.json(reply);
            return;
        }
        // param gives "" when a parameter is absent. The name fields and search are lowercased so
        // the substring tests below ignore case, but mid is compared exactly.
        String mid = call.param("mid").trim();
        String first = call.param("firstname").trim().toLowerCase(Locale.ROOT);
        String last = call.param("lastname").trim().toLowerCase(Locale.ROOT);
        String search = call.param("search").trim().toLowerCase(Locale.ROOT);
        if (mid.isEmpty() && first.isEmpty() && last.isEmpty() && search.isEmpty()) {
            reply.addProperty("error", "Please enter a name or a member number.");
            call.json(reply);
            return;
        }
        JsonArray result = new JsonArray();
        for (SeedData.Member member : mData.mMembers) {
            // This is a reference check, so the caller's own record never appears in the results.
            if (member == caller) {
                continue;
            }
            String forename = str(member.mProfile, "user_forename").toLowerCase(Locale.ROOT);
            String lastname = str(member.mProfile, "user_lastname").toLowerCase(Locale.ROOT);
            String words = forename + " " + lastname + " " + member.mUsername.toLowerCase(Locale.ROOT);
            // Every criterion that was given must hold. For example, firstname "an" matches
            // forename "Anna", because both sides are lowercased and contains is used.
            boolean match = (mid.isEmpty() || member.mMasterId.equals(mid))
                    && (first.isEmpty() || forename.contains(first))
                    && (last.isEmpty() || lastname.contains(last));
            // A search text equal to the master id skips the word test. Otherwise every
            // whitespace-separated word must occur in the forename, lastname and user name joined
            // by spaces, so "ann smi" matches Anna Smith.
            if (match && !search.isEmpty() && !member.mMasterId.equals(search)) {
                for (String word : search.split("\\s+")) {
                    match &= words.contains(word);
                }
            }
            if (match) {
                result.add(searchResult(member));
            }
        }
        // When nothing matched, the reply carries only error and has no result key.
        if (result.size() == 0) {
            reply.addProperty("error", "No member found.");
        } else {
            reply.add("result", result);
        }
        call.json(reply);
    }

    private JsonObject searchResult(SeedData.Member member) {
        JsonObject buddy = new JsonObject();
        // Long.valueOf throws on a master id that is not a decimal number, so stored master ids
        // have to be numeric here.
        buddy.addProperty("master_id", Long.valueOf(member.mMasterId));
        buddy.addProperty("firstname", str(member.mProfile, "user_forename"));
        buddy.addProperty("lastname", str(member.mProfile, "user_lastname"));
        buddy.addProperty("nickname", member.mUsername);
        buddy.addProperty("email", member.email());
        // A member record supplies no phone or birth date, so fixed values fill the fields that an
        // uploaded buddy has.
        buddy.addProperty("phone", "");
        buddy.addProperty("address", (str(member.mProfile, "user_city") + ", " + str(member.mProfile, "user_country")));
        buddy.addProperty("comment", str(member.mProfile, "user_status"));
        buddy.addProperty("deleted", 0);
        buddy.addProperty("dob", "0000-00-00");
        addImage(buddy, member);
        return buddy;
    }

    /**
     * A buddy who is a member shows the member's picture.
     */
    private void addImage(JsonObject buddy, SeedData.Member member) {
        // An empty image name, or no member at all, gives image "" and no image_timestamp.
        if (member == null || member.mImage.isEmpty()) {
            buddy.addProperty("image", "");
            return;
        }
        // The timestamp is the file's modification time in the JVM's local zone. A missing file
        // has lastModified 0, which formats as the epoch.
        File image = new File(mData.mFilesDir, member.mImage);
        buddy.addProperty("image", mServer.fileURL(member.mImage));
        buddy.addProperty("image_timestamp",
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(image.lastModified())));
    }

    // ---------------------------------------------------------------------------------------
    // Support and member page
    // ---------------------------------------------------------------------------------------

    /**
     * Keeps the request; the app counts it as sent only when the body is "200".
     */
    private void supportMessage(Call call) throws IOException {
        // The copy keeps the request's field order and takes the master_id and received entries
        // added below.
        Map<String, String> fields = new LinkedHashMap<>(call.form());
        String message = fields.get("message");
        if (message == null || message.trim().isEmpty()) {
            // A blank or absent message is refused with HTTP 200 and body "400", which the app
            // reads as not sent.
            call.send(200, "text/plain; charset=utf-8", "400");
            return;
        }
        SeedData.Member member = call.user();
        if (member != null) {
            // A request without a valid token is still kept, just without a master_id.
            fields.put("master_id", member.mMasterId);
        }
        fields.put("received", SeedData.now());
        mData.mSupportMessages.add(fields);
        call.send(200, "text/plain; charset=utf-8", "200");
    }

    /**
     * The public profile page user_profile_link points at (opened in the browser).
     */
    void memberPage(Call call, String masterId) throws IOException {
        SeedData.Member member = mData.memberById(masterId);
        if (member == null) {
            // An unknown master id gets the same plain 404 as an unknown path.
            call.notFound();
            return;
        }
        // Every member-supplied value is escaped before it is put into the page.
        call.html(200, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(member.fullName())
                + "</title></head><body><h1>" + escape(member.fullName()) + "</h1><p>"
                + escape(str(member.mProfile, "user_status")) + "</p><p>"
                + escape(str(member.mProfile, "user_profile_text")) + "</p></body></html>");
    }

    // ---------------------------------------------------------------------------------------

    static String element(String name, String value) {
        // Only the value is escaped; the element name is inserted as given.
        return "<" + name + ">" + escape(value) + "</" + name + ">";
    }

    static String escape(String value) {
        // The & is replaced first so the entities added by the later replacements are not escaped
        // again. For example, "a<b&c" becomes "a&lt;b&amp;c".
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
