// Stand-in for the app's backend, which can't be had: the course catalogue with the member's
// rights, the course archives (built at start from the course folders in data/courses), bookmarks,
// reading position, course progress and quiz results.
package com.pelrodor.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.pelrodor.server.SeedData.lng;
import static com.pelrodor.server.SeedData.str;

final class CourseHandlers {

    /** The password Util.getCourseArchivePassword() gives the app. */
    static final String ARCHIVE_PASSWORD = "pd-course-archive-7f3k";
    /** Archive qualities: catalogue suffix and archive name part. */
    private static final String[][] QUALITIES = {{"", "sq"}, {"_no_videos", "no"}, {"_hq_videos", "hq"}};
    private static final Pattern BOOKMARK_PARAM = Pattern.compile("bookmarks\\[(\\d+)\\]\\[(\\w+)\\]");

    private final StandInServer mServer;
    private final SeedData mData;
    private final File mArchivesDir;
    /** Page uids of each course, from its pagetree.json. */
    private final Map<Long, Set<Long>> mPages = new HashMap<>();

    CourseHandlers(StandInServer server, SeedData data, File archivesDir) throws IOException {
        mServer = server;
        mData = data;
        mArchivesDir = archivesDir;
        if (!archivesDir.isDirectory() && !archivesDir.mkdirs()) {
            throw new IOException("cannot create " + archivesDir);
        }
        for (JsonElement element : data.mCourses.getAsJsonArray("courses")) {
            JsonObject course = element.getAsJsonObject();
            File folder = new File(new File(data.mDir, "courses"), str(course, "folder"));
            buildArchives(folder, archiveBase(course));
            Set<Long> pages = new HashSet<>();
            for (JsonElement page : data.read("courses/" + str(course, "folder") + "/pagetree.json").getAsJsonArray()) {
                pages.add(page.getAsJsonObject().get("uid").getAsLong());
            }
            mPages.put(lng(course, "uid"), pages);
        }
    }

    File archivesDir() {
        return mArchivesDir;
    }

    void register(Map<String, StandInServer.Handler> routes) {
        routes.put("get_user_courses", this::userCourses);
        routes.put("ems", this::bookmarks);
        routes.put("get_reading_position", this::readingPosition);
        routes.put("set_course_progress", this::courseProgress);
        routes.put("save_test_result", this::testResult);
        routes.put("locked_course", this::lockedCourse);
    }

    // ---------------------------------------------------------------------------------------
    // Archives
    // ---------------------------------------------------------------------------------------

    private static String archiveBase(JsonObject course) {
        return str(course, "uid") + "_" + str(course, "language_short");
    }

    /**
     * One AES-encrypted zip per quality, with the course folder at the zip's root: media/sq/* and
     * media/hq/* go in as media/* of their own quality only, the "no videos" archive has no
     * media. The DC info zip holds the contents of dc_info/, unencrypted.
     */
    private void buildArchives(File folder, String base) throws IOException {
        List<String> files = new ArrayList<>();
        listFiles(folder, "", files);
        try {
            for (String[] quality : QUALITIES) {
                ZipFile zip = new ZipFile(new File(mArchivesDir, base + "_" + quality[1] + ".zip"));
                for (String path : files) {
                    String name = path;
                    if (path.startsWith("media/")) {
                        String prefix = "media/" + quality[1] + "/";
                        if (!path.startsWith(prefix)) {
                            continue;
                        }
                        name = "media/" + path.substring(prefix.length());
                    }
                    addEntry(zip, new File(folder, path), name, true);
                }
            }
            ZipFile dcZip = new ZipFile(new File(mArchivesDir, base + "_dc.zip"));
            for (String path : files) {
                if (path.startsWith("dc_info/")) {
                    addEntry(dcZip, new File(folder, path), path.substring("dc_info/".length()), false);
                }
            }
        } catch (ZipException e) {
            throw new IOException("could not build the archives of " + folder, e);
        }
    }

    private static void addEntry(ZipFile zip, File file, String name, boolean encrypted) throws IOException, ZipException {
        ZipParameters parameters = new ZipParameters();
        parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
        parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
        if (encrypted) {
            parameters.setEncryptFiles(true);
            parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_AES);
            parameters.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_256);
            parameters.setPassword(ARCHIVE_PASSWORD);
        }
        parameters.setSourceExternalStream(true);
        parameters.setFileNameInZip(name);
        InputStream in = new FileInputStream(file);
        try {
            zip.addStream(in, parameters);
        } finally {
            in.close();
        }
    }

    private static void listFiles(File folder, String prefix, List<String> out) {
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        java.util.Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                listFiles(child, prefix + child.getName() + "/", out);
            } else {
                out.add(prefix + child.getName());
            }
        }
    }

    private File archive(String name) {
        return new File(mArchivesDir, name);
    }

    private String archiveURL(String name) {
        return mServer.getBaseURL() + "/archives/" + name;
    }

    // ---------------------------------------------------------------------------------------
    // Catalogue
    // ---------------------------------------------------------------------------------------

    /**
     * Every catalogue course in the member's view: with a right it is unlocked (locked again once
     * valid_until has passed) at the right's access level and max quality, with archive URLs and
     * sizes; without one it is listed locked at the catalogue's locked_access_level, without
     * archive URLs.
     */
    private void userCourses(Call call) throws IOException {
        SeedData.Member member = call.requireUser();
        if (member == null) {
            return;
        }
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        JsonArray result = new JsonArray();
        for (JsonElement element : mData.mCourses.getAsJsonArray("courses")) {
            JsonObject course = element.getAsJsonObject();
            long uid = lng(course, "uid");
            String lang = str(course, "language_short");
            JsonObject right = member.courseRight(uid, lang);
            boolean unlocked = right != null && str(right, "status").equalsIgnoreCase("unlocked")
                    && today.compareTo(str(right, "valid_until")) <= 0;

            JsonObject row = new JsonObject();
            row.addProperty("uid", uid);
            row.addProperty("status", unlocked ? "unlocked" : "locked");
            row.addProperty("language_short", lang);
            row.addProperty("language_title", str(course, "language_title"));
            row.addProperty("title", str(course, "title"));
            row.addProperty("access_level", right != null ? lng(right, "access_level")
                    : lng(mData.mCourses, "locked_access_level"));
            row.addProperty("rule_sort", lng(course, "rule_sort"));
            String base = archiveBase(course);
            for (String[] quality : QUALITIES) {
                row.addProperty("tstamp" + quality[0], lng(course, "tstamp" + quality[0]));
                if (unlocked) {
                    String name = base + "_" + quality[1] + ".zip";
                    row.addProperty("size" + quality[0], archive(name).length());
                    row.addProperty("course_url" + quality[0], archiveURL(name));
                }
            }
            if (unlocked) {
                row.addProperty("dc_info_url", archiveURL(base + "_dc.zip"));
                row.addProperty("dc_info_size", archive(base + "_dc.zip").length());
            }
            row.addProperty("dc_info_tstamp", lng(course, "dc_info_tstamp"));
            row.addProperty("course_image", mServer.fileURL(str(course, "course_image")));
            row.addProperty("course_image_ts", lng(course, "course_image_ts"));
            if (right != null) {
                row.addProperty("valid_until", str(right, "valid_until"));
                row.addProperty("max_quality", str(right, "max_quality"));
            }
            result.add(row);
        }
        JsonObject reply = Call.status(200, "success");
        reply.add("result", result);
        call.json(reply);
    }

    /**
     * The browser page for a locked course.
     */
    private void lockedCourse(Call call) throws IOException {
        for (JsonElement element : mData.mCourses.getAsJsonArray("courses")) {
            JsonObject course = element.getAsJsonObject();
            if (str(course, "uid").equals(call.param("courseId")) && str(course, "language_short").equals(call.param("lang"))) {
                String title = AccountHandlers.escape(str(course, "title"));
                call.html(200, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                        + "</title></head><body><h1>" + title + "</h1><p>This course is locked. Sign up with a dive"
                        + " centre near you to unlock it in the app.</p></body></html>");
                return;
            }
        }
        call.notFound();
    }

    // ---------------------------------------------------------------------------------------
    // Bookmarks: POST type=2002&method=...&masterId=M&bookmarks[i][...]=...
    // ---------------------------------------------------------------------------------------

    private void bookmarks(Call call) throws IOException {
        SeedData.Member member = call.requireUser();
        if (member == null) {
            return;
        }
        Map<String, String> form = call.form();
        if (!"2002".equals(form.get("type"))) {
            call.json(Call.status(400, "Unknown type " + form.get("type")));
            return;
        }
        if (!member.mMasterId.equals(form.get("masterId"))) {
            call.json(Call.status(403, "The master id does not belong to this token."));
            return;
        }
        List<Long> pageIds = new ArrayList<>();
        List<Long> bookmarkIds = new ArrayList<>();
        for (Map.Entry<String, String> entry : form.entrySet()) {
            Matcher matcher = BOOKMARK_PARAM.matcher(entry.getKey());
            if (matcher.matches()) {
                try {
                    long value = Long.parseLong(entry.getValue().trim());
                    (matcher.group(2).equals("pageId") ? pageIds : bookmarkIds).add(value);
                } catch (NumberFormatException e) {
                    call.json(Call.status(400, "Not a number: " + entry.getKey()));
                    return;
                }
            }
        }
        String method = String.valueOf(form.get("method"));
        JsonObject reply = Call.status(200, "success");
        if (method.equals("DeleteBookmarks")) {
            int deleted = 0;
            for (Long id : bookmarkIds) {
                if (member.mBookmarks.remove(id) != null) {
                    deleted++;
                }
            }
            JsonObject result = new JsonObject();
            result.addProperty("deleted", deleted);
            reply.add("result", result);
        } else if (method.equals("SetBookmarks")) {
            JsonArray created = new JsonArray();
            for (Long pageId : pageIds) {
                if (!member.mBookmarks.containsValue(pageId)) {
                    long id = mData.nextBookmarkId();
                    member.mBookmarks.put(id, pageId);
                    created.add(bookmark(id, pageId));
                }
            }
            reply.add("result", created);
        } else if (method.equals("GetBookmarks")) {
            JsonArray list = new JsonArray();
            for (Map.Entry<Long, Long> entry : member.mBookmarks.entrySet()) {
                list.add(bookmark(entry.getKey(), entry.getValue()));
            }
            reply.add("result", list);
        } else {
            reply = Call.status(400, "Unknown method " + method);
        }
        call.json(reply);
    }

    private static JsonObject bookmark(long id, long pageId) {
        JsonObject bookmark = new JsonObject();
        bookmark.addProperty("id", id);
        bookmark.addProperty("pid", pageId);
        return bookmark;
    }

    // ---------------------------------------------------------------------------------------
    // Reading position, progress, quiz results
    // ---------------------------------------------------------------------------------------

    /**
     * The latest page reported through set_course_progress for the course; the date is in the
     * server's time zone, which is the device's in a local run.
     */
    private void readingPosition(Call call) throws IOException {
        SeedData.Member member = call.requireUser();
        if (member == null) {
            return;
        }
        long[] position = member.mPositions.get(number(call.param("courseId")));
        if (position == null) {
            JsonObject reply = Call.status(404, "No reading position stored for this course.");
            reply.add("result", new JsonObject());
            call.json(reply);
            return;
        }
        JsonObject tstamp = new JsonObject();
        tstamp.addProperty("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(position[1] * 1000L)));
        tstamp.addProperty("timezone", java.util.TimeZone.getDefault().getID());
        JsonObject result = new JsonObject();
        result.addProperty("courseId", number(call.param("courseId")));
        result.addProperty("pageId", position[0]);
        result.add("tstamp", tstamp);
        JsonObject reply = Call.status(200, "success");
        reply.add("result", result);
        call.json(reply);
    }

    /**
     * Records a page as seen; it becomes the reading position unless a later one is stored
     * (offline entries arrive late with their own time).
     */
    private void courseProgress(Call call) throws IOException {
        SeedData.Member member = call.requireUser();
        if (member == null) {
            return;
        }
        Long courseId = number(call.param("courseId"));
        Long pageId = number(call.param("pageId"));
        Long tstamp = number(call.param("tstamp"));
        if (tstamp == null) {
            tstamp = new Date().getTime() / 1000L;
        }
        JsonObject error = checkCourseAccess(member, courseId);
        if (error == null && (pageId == null || !mPages.get(courseId).contains(pageId))) {
            error = Call.status(400, "Page " + call.param("pageId") + " is not part of course " + courseId + ".");
        }
        if (error != null) {
            call.json(error);
            return;
        }
        Set<Long> visited = member.mVisitedPages.get(courseId);
        if (visited == null) {
            visited = new TreeSet<>();
            member.mVisitedPages.put(courseId, visited);
        }
        visited.add(pageId);
        long[] position = member.mPositions.get(courseId);
        if (position == null || position[1] <= tstamp) {
            member.mPositions.put(courseId, new long[]{pageId, tstamp});
        }
        JsonObject result = new JsonObject();
        result.addProperty("courseId", courseId);
        result.addProperty("pageId", pageId);
        result.addProperty("visitedPages", visited.size());
        result.addProperty("totalPages", mPages.get(courseId).size());
        JsonObject reply = Call.status(200, "success");
        reply.add("result", result);
        call.json(reply);
    }

    /**
     * Keeps attempts and the best percent per quiz. The app sends this URL both as GET and POST.
     */
    private void testResult(Call call) throws IOException {
        SeedData.Member member = call.requireUser();
        if (member == null) {
            return;
        }
        Long courseId = number(call.param("courseId"));
        String quizId = call.param("quizId");
        Long percent = number(call.param("percent"));
        JsonObject error = checkCourseAccess(member, courseId);
        if (error == null && (quizId.isEmpty() || percent == null)) {
            error = Call.status(400, "quizId and a numeric percent are needed.");
        }
        if (error != null) {
            call.json(error);
            return;
        }
        boolean passed = call.param("passed").equalsIgnoreCase("true");
        String key = courseId + "/" + quizId;
        JsonObject result = member.mQuizResults.get(key);
        if (result == null) {
            result = new JsonObject();
            result.addProperty("courseId", courseId);
            result.addProperty("quizId", quizId);
            result.addProperty("attempts", 0);
            result.addProperty("passed", false);
            result.addProperty("bestPercent", 0);
            member.mQuizResults.put(key, result);
        }
        result.addProperty("attempts", result.get("attempts").getAsInt() + 1);
        result.addProperty("passed", result.get("passed").getAsBoolean() || passed);
        result.addProperty("bestPercent", Math.max(result.get("bestPercent").getAsLong(), percent));
        result.addProperty("lastPercent", percent);
        result.addProperty("date", SeedData.now());
        JsonObject reply = Call.status(200, "success");
        reply.add("result", result.deepCopy());
        call.json(reply);
    }

    /**
     * Null when the member holds an unlocked, unexpired right for the course (any language).
     */
    private JsonObject checkCourseAccess(SeedData.Member member, Long courseId) {
        if (courseId == null || !mPages.containsKey(courseId)) {
            return Call.status(404, "Unknown course " + courseId + ".");
        }
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        for (JsonElement element : member.mCourseRights) {
            JsonObject right = element.getAsJsonObject();
            if (courseId.equals(lng(right, "uid")) && str(right, "status").equalsIgnoreCase("unlocked")
                    && today.compareTo(str(right, "valid_until")) <= 0) {
                return null;
            }
        }
        return Call.status(403, "No access to course " + courseId + ".");
    }

    private static Long number(String text) {
        try {
            return Long.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
