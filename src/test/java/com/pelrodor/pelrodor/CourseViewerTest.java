/*
 * Robolectric tests of CourseViewerActivity on courses installed through the Courses screen. Each
 * test logs in with onCourses, installs a course with install and opens the viewer with open. It
 * then drives pages through the viewer's public methods, swipes, the menu and bookmark lists, and
 * the script interface the page uses. Results are read from the WebView's last loaded URL, toasts,
 * the local upload queues in CourseProgressDataSource and QuizDataSource, and the server, which is
 * queried directly through call. setOnline switches the active network off and on, and waitFor
 * polls for uploads that finish asynchronously.
 */
package com.pelrodor.pelrodor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.pelrodor.pelrodor.activity.CourseViewerActivity;
import com.pelrodor.pelrodor.activity.MainActivity;
import com.pelrodor.pelrodor.db.CourseProgressDataSource;
import com.pelrodor.pelrodor.db.QuizDataSource;
import com.pelrodor.pelrodor.fragments.CoursesFragment;
import com.pelrodor.pelrodor.model.Bookmark;
import com.pelrodor.pelrodor.model.Course;
import com.pelrodor.pelrodor.model.CourseProgress;
import com.pelrodor.pelrodor.model.ListItem;
import com.pelrodor.pelrodor.model.MenuEntry;
import com.pelrodor.pelrodor.util.Util;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The course viewer on courses installed from the stand-in server through the Courses screen.
 */
public class CourseViewerTest extends AppTest {

    /**
     * These are course uids as listed in the Courses grid. QUIZ is the Open Water quiz whose
     * server result quizAttempts reads.
     */
    private static final long OPEN_WATER = 101;
    private static final long NITROX = 102;
    private static final String QUIZ = "101-review-1";

    @Test
    public void opensAtTheStartWithTheMenuOfTheUsersLevelAndLaterAtTheSavedPage() {
        MainActivity activity = onCourses(null);
        CoursesFragment courses = install(activity, OPEN_WATER);

        CourseViewerActivity viewer = open(activity, courses, OPEN_WATER);
        // A first opening starts at the welcome page. The menu lists only entries of a plain
        // diver's level, so "Instructor notes" is absent and the level toggle is disabled.
        assertEquals("welcome.html", page(viewer));
        assertEquals(Arrays.asList("Section 1: Getting started", "Welcome", "Your equipment",
                "Section 2: In the water", "Pressure and depth", "Knowledge review"), menu(viewer));
        assertFalse(((ToggleButton) viewer.findViewById(R.id.aclToggleButton)).isEnabled());

        viewer.goNext(null);
        // After one step forward and closing, a second opening restores the saved page,
        // equipment.html, instead of the start.
        viewer.finish();
        assertEquals("equipment.html", page(open(activity, courses, OPEN_WATER)));
    }

    @Test
    public void readsPagesByButtonsMenuAndSwipesAndRecordsTheProgress() throws Exception {
        final MainActivity activity = onCourses(null);
        CourseViewerActivity viewer = open(activity, install(activity, OPEN_WATER), OPEN_WATER);

        viewer.goBack(null);
        // On the first page goBack does not move; it only shows a toast.
        assertEquals("This is the first page of the course.", ShadowToast.getTextOfLatestToast());
        // A swipe from x 400 to x 50 (leftwards) moves forward, and one from 50 to 400 moves back.
        swipe(viewer, 400, 50);
        assertEquals("equipment.html", page(viewer));
        viewer.goNext(null);
        assertEquals("pressure.html", page(viewer));
        swipe(viewer, 50, 400);
        assertEquals("equipment.html", page(viewer));
        tapMenu(viewer, "Knowledge review");
        assertEquals("review.html", page(viewer));
        // The instructor page after it is above the user's level, so this is the end.
        viewer.goNext(null);
        assertEquals("review.html", page(viewer));
        assertEquals("This is the last page of the course.", ShadowToast.getTextOfLatestToast());
        viewer.goHome(null);
        assertEquals("welcome.html", page(viewer));

        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The last page visited is welcome.html, after goHome. The server position is
                // polled until it holds that page's id, 10111; equipment.html is 10112 in the
                // progress test.
                return serverReadingPosition(activity, OPEN_WATER) == 10111L;
            }
        });
    }

    @Test
    public void progressReadOfflineIsQueuedAndSentOnceOnline() {
        final MainActivity activity = onCourses(null);
        CourseViewerActivity viewer = open(activity, install(activity, OPEN_WATER), OPEN_WATER);

        setOnline(false);
        // With no active network the progress for equipment.html, page 10112, stays in the local
        // queue as one record.
        viewer.goNext(null);
        assertEquals("equipment.html", page(viewer));
        List<CourseProgress> queued = progressQueue(activity);
        assertEquals(1, queued.size());
        assertEquals(Long.valueOf(10112), queued.get(0).getPageId());

        setOnline(true);
        // Once online, the next page change sends the queued progress, and the queue empties.
        viewer.goNext(null);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return progressQueue(activity).isEmpty();
            }
        });
    }

    @Test
    public void aPageAboveTheUsersLevelIsRefused() throws Exception {
        MainActivity activity = onCourses(null);
        CoursesFragment courses = install(activity, OPEN_WATER);
        // The instructor page, reported as read on another device, is offered on opening.
        call("set_course_progress", "&masterId=" + Util.getMasterId(activity) + "&courseId=" + OPEN_WATER
                + "&pageId=10123&tstamp=" + System.currentTimeMillis() / 1000 + "&token=" + Util.getToken(activity), null);
        // The server already holds a position on the instructor page, 10123, with a current
        // timestamp in seconds, so opening the viewer offers to move there.
        CourseViewerActivity viewer = open(activity, courses, OPEN_WATER);
        agreeToMove(viewer);

        // The move the user agreed to is still refused because the page is above a plain diver's
        // level, so a toast appears and the page is not loaded.
        assertEquals("You have no access to this page.", ShadowToast.getTextOfLatestToast());
        assertNotEquals("instructor.html", page(viewer));
    }

    @Test
    public void offersTheNewerServerPositionAndMovesThereWhenTheUserAgrees() throws Exception {
        MainActivity activity = onCourses(null);
        CoursesFragment courses = install(activity, NITROX);
        CourseViewerActivity viewer = open(activity, courses, NITROX);
        assertEquals("basics.html", page(viewer));
        viewer.finish();

        // Read on further on another device.
        call("set_course_progress", "&masterId=" + Util.getMasterId(activity) + "&courseId=" + NITROX
                + "&pageId=10212&tstamp=" + (System.currentTimeMillis() / 1000 + 5)
                + "&token=" + Util.getToken(activity), null);
        viewer = open(activity, courses, NITROX);
        // The viewer opens at its own saved page and moves to the server's page 10212,
        // review.html, only after the user agrees.
        assertEquals("basics.html", page(viewer));
        agreeToMove(viewer);
        assertEquals("review.html", page(viewer));
    }

    @Test
    public void togglesABookmarkSyncedWithTheServerAndJumpsToIt() throws Exception {
        final MainActivity activity = onCourses(null);
        final CourseViewerActivity viewer = open(activity, install(activity, OPEN_WATER), OPEN_WATER);
        final ImageButton ribbon = (ImageButton) viewer.findViewById(R.id.course_viewer_ib_bookmark_toggle);
        viewer.goNext(null);
        // The ribbon's drawable resource shows the state: grey for a page without a bookmark, red
        // for a bookmarked one.
        assertEquals(R.drawable.bookmark_grey, shadowOf(ribbon.getDrawable()).getCreatedFromResId());

        viewer.toggleBookmark(null);
        assertEquals(R.drawable.bookmark_red, shadowOf(ribbon.getDrawable()).getCreatedFromResId());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The bookmark must reach both the server and the viewer's bookmark list before
                // the test goes on.
                return serverBookmarks(activity).contains(10112L) && bookmarkRow(viewer, 10112L) > 0;
            }
        });

        viewer.goHome(null);
        assertEquals(R.drawable.bookmark_grey, shadowOf(ribbon.getDrawable()).getCreatedFromResId());
        // The bookmarks list is opened and the bookmark is tapped, which jumps from the home page
        // back to equipment.html and turns the ribbon red again.
        viewer.toggleBookmarks(null);
        tapBookmark(viewer, 10112L);
        assertEquals("equipment.html", page(viewer));
        assertEquals(R.drawable.bookmark_red, shadowOf(ribbon.getDrawable()).getCreatedFromResId());

        viewer.toggleBookmark(null);
        assertEquals(R.drawable.bookmark_grey, shadowOf(ribbon.getDrawable()).getCreatedFromResId());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Toggling again removes the bookmark from both the server and the list.
                return !serverBookmarks(activity).contains(10112L) && bookmarkRow(viewer, 10112L) < 0;
            }
        });
    }

    @Test
    public void aPassedQuizFromThePageIsRecordedOnTheServer() {
        final MainActivity activity = onCourses(null);
        CourseViewerActivity viewer = open(activity, install(activity, OPEN_WATER), OPEN_WATER);
        tapMenu(viewer, "Knowledge review");
        // The server's attempt count is taken first, so the check works no matter how many
        // attempts earlier tests recorded.
        final int attempts = quizAttempts(activity);

        // A failed attempt is not sent; the passed one after it is.
        pageScript(viewer).processJSCall("[\"" + QUIZ + "\",\"false\",\"25\"]");
        pageScript(viewer).processJSCall("[\"" + QUIZ + "\",\"true\",\"100\"]");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return quizAttempts(activity) > attempts;
            }
        });
        // Waiting for any increase and then requiring exactly one more attempt shows that the
        // failed attempt was not sent.
        assertEquals(attempts + 1, quizAttempts(activity));
    }

    @Test
    public void aQuizPassedOfflineIsQueuedAndSentOnceOnline() {
        final MainActivity activity = onCourses(null);
        CourseViewerActivity viewer = open(activity, install(activity, OPEN_WATER), OPEN_WATER);
        tapMenu(viewer, "Knowledge review");
        final int attempts = quizAttempts(activity);

        setOnline(false);
        pageScript(viewer).processJSCall("[\"" + QUIZ + "\",\"true\",\"75\"]");
        // The passed quiz is kept in the local queue while offline.
        assertEquals(1, quizQueue(activity));

        setOnline(true);
        // Once online, a page change prompts the viewer to send the queued quiz, and the server
        // then counts one more attempt.
        viewer.goBack(null);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return quizQueue(activity) == 0;
            }
        });
        assertEquals(attempts + 1, quizAttempts(activity));
    }

    @Test
    public void anInstructorSwitchesToInstructorContent() {
        // This account logs in with instructor rights, so the level toggle is shown and enabled.
        MainActivity activity = onCourses("buddy:bubbles");
        CourseViewerActivity viewer = open(activity, install(activity, OPEN_WATER), OPEN_WATER);
        ToggleButton toggle = (ToggleButton) viewer.findViewById(R.id.aclToggleButton);
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.course_viewer_rl_acl_container).getVisibility());
        assertTrue(toggle.isEnabled());
        assertFalse(menu(viewer).contains("Instructor notes"));

        toggle.setChecked(true);
        // Checking the toggle tells the page's script to switch views with 'im'. The menu then
        // offers the instructor notes, and unchecking switches back with 'sm'.
        assertEquals("javascript:App.switchImSmView('im', false);", shadowOf(webView(viewer)).getLastLoadedUrl());
        tapMenu(viewer, "Instructor notes");
        assertEquals("instructor.html", page(viewer));

        toggle.setChecked(false);
        assertEquals("javascript:App.switchImSmView('sm', false);", shadowOf(webView(viewer)).getLastLoadedUrl());
        assertFalse(menu(viewer).contains("Instructor notes"));
    }

    // ---------------------------------------------------------------------------------------

    /** Starts the app and logs in on the Courses screen: the seed diver, or "user:password". */
    private static MainActivity onCourses(String login) {
        // A login string must hold a colon. The text before the first colon is the user and the
        // text after it, up to any second colon, is the password.
        final MainActivity activity = launch();
        openEntry(activity, "menu_courses");
        if (login == null) {
            logIn(activity);
        } else {
            logIn(activity, login.split(":")[0], login.split(":")[1]);
        }
        return activity;
    }

    /** Installs the course in standard quality from the Courses screen, as the quality dialog does. */
    private static CoursesFragment install(MainActivity activity, final long uid) {
        // The Courses screen's fragment is found by the tag "ftag".
        CoursesFragment courses = (CoursesFragment) activity.getSupportFragmentManager().findFragmentByTag("ftag");
        final GridView grid = (GridView) activity.findViewById(R.id.courses_lv_courses_grid);
        // The grid fills asynchronously, so the loop waits until the course is listed and
        // available before clicking it.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return position(grid, uid) >= 0 && ((Course) grid.getAdapter().getItem(position(grid, uid)))
                        .getStatus() == Course.CourseStatus.AVAILABLE;
            }
        });
        // Clicking an available course and then answering the quality dialog with STANDARD
        // reproduces what the dialog would do.
        courses.courseClicked(position(grid, uid));
        courses.onQualityDialogClick(CoursesFragment.DownloadTaskQuality.STANDARD);
        // Installation is done only when the course is INSTALLED and its dive centre info package
        // is up to date; the test waits for both.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Course course = (Course) grid.getAdapter().getItem(position(grid, uid));
                return course.getStatus() == Course.CourseStatus.INSTALLED && !course.isDCInfoPackageOutdated();
            }
        });
        return courses;
    }

    /**
     * This is a linear search by uid that returns -1 when the course is not in the grid. install
     * checks for that before calling getItem.
     */
    private static int position(GridView grid, long uid) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((Course) grid.getAdapter().getItem(i)).getUid() == uid) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the installed course and starts the viewer the app asks for. */
    private static CourseViewerActivity open(MainActivity activity, CoursesFragment courses, long uid) {
        // Once the course is installed, clicking it starts the viewer. Robolectric records the
        // intent, and the viewer is built from it.
        courses.courseClicked(position((GridView) activity.findViewById(R.id.courses_lv_courses_grid), uid));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(CourseViewerActivity.class, intent).setup().get();
    }

    /** Waits for the viewer's offer to move to the server's reading position and agrees. */
    private static void agreeToMove(final CourseViewerActivity viewer) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                // The owner check skips older dialogs from other screens, so only this viewer's
                // showing offer is answered.
                return dialog != null && dialog.getOwnerActivity() == viewer && dialog.isShowing();
            }
        });
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The idle runs the move posted by the positive click before the caller checks the page.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static WebView webView(CourseViewerActivity viewer) {
        return (WebView) viewer.findViewById(R.id.course_viewer_wv_courseWebView);
    }

    /** The file name of the page last loaded. */
    private static String page(CourseViewerActivity viewer) {
        String url = shadowOf(webView(viewer)).getLastLoadedUrl();
        // The text after the last '/' is kept, e.g. ".../equipment.html" gives "equipment.html". A
        // URL without '/', such as a javascript: call, is returned whole, since -1 + 1 is 0.
        return url.substring(url.lastIndexOf('/') + 1);
    }

    private static List<String> menu(CourseViewerActivity viewer) {
        ListView list = (ListView) viewer.findViewById(R.id.course_viewer_lv_menu);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ListItem item = (ListItem) list.getAdapter().getItem(i);
            // Section headers are skipped and titles are trimmed, so the lists compare plain entry
            // titles.
            if (!item.isSection()) {
                titles.add(((MenuEntry) item).getTitle().trim());
            }
        }
        return titles;
    }

    private static void tapMenu(CourseViewerActivity viewer, String title) {
        // The menu is opened first and the entry's row is clicked as a user would. An unknown
        // title fails the test with an AssertionError.
        viewer.toggleMenu(null);
        ListView list = (ListView) viewer.findViewById(R.id.course_viewer_lv_menu);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ListItem item = (ListItem) list.getAdapter().getItem(i);
            if (!item.isSection() && ((MenuEntry) item).getTitle().trim().equals(title)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError("no menu entry " + title);
    }

    private static int bookmarkRow(CourseViewerActivity viewer, long pageId) {
        ListView list = (ListView) viewer.findViewById(R.id.course_viewer_lv_bookmarks);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ListItem item = (ListItem) list.getAdapter().getItem(i);
            // Section rows are skipped. The result is the row index, or -1 when no bookmark has
            // that page id.
            if (!item.isSection() && ((Bookmark) item).getPageId() == pageId) {
                return i;
            }
        }
        return -1;
    }

    private static void tapBookmark(CourseViewerActivity viewer, long pageId) {
        ListView list = (ListView) viewer.findViewById(R.id.course_viewer_lv_bookmarks);
        int row = bookmarkRow(viewer, pageId);
        // A bookmark found at row 0 or not found at all fails here.
        assertTrue("no bookmark for page " + pageId, row > 0);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    /** A horizontal swipe across the screen, as the touch screen delivers it to the activity. */
    private static void swipe(CourseViewerActivity viewer, float fromX, float toX) {
        // All three events share one down time and are 20 ms apart along the line y = 300, with
        // the move at the midpoint. This is enough for the activity's swipe detection to see a
        // horizontal gesture.
        long time = SystemClock.uptimeMillis();
        viewer.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        viewer.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
        viewer.dispatchTouchEvent(MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_UP, toX, 300, 0));
    }

    /** The object the viewer hands to the page's script as "app". */
    private static CourseViewerActivity.WebViewJavaScriptInterface pageScript(CourseViewerActivity viewer) {
        return (CourseViewerActivity.WebViewJavaScriptInterface) shadowOf(webView(viewer)).getJavascriptInterface("app");
    }

    /**
     * This holds the network that was active before going offline, so that going online can
     * restore it. setOnline(false) must come first, since setOnline(true) alone would set null and
     * leave the app offline.
     */
    private static NetworkInfo sNetwork;

    private static void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!online) {
            sNetwork = manager.getActiveNetworkInfo();
        }
        shadowOf(manager).setActiveNetworkInfo(online ? sNetwork : null);
    }

    private static List<CourseProgress> progressQueue(Context context) {
        CourseProgressDataSource cpds = new CourseProgressDataSource(context);
        // Each read opens the queue's database, takes all rows and closes it again, so it can be
        // polled repeatedly.
        cpds.open();
        List<CourseProgress> queued = cpds.getAll();
        cpds.close();
        return queued;
    }

    private static int quizQueue(Context context) {
        QuizDataSource qds = new QuizDataSource(context);
        qds.open();
        int size = qds.getAll().size();
        qds.close();
        return size;
    }

    private static int quizAttempts(Context context) {
        String result = SERVER.getQuizResult(Util.getMasterId(context), OPEN_WATER, QUIZ);
        try {
            // A missing server result counts as 0 attempts. Parse errors are rethrown unchecked so
            // the method can be called inside Callable.call bodies that declare no exceptions.
            return result == null ? 0 : new JSONObject(result).getInt("attempts");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // The server as the member's other devices see it.

    private static String call(String what, String params, String body) throws IOException {
        // params must begin with "&", since it is appended to the query string as it is.
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVER.getBaseURL()
                + "/service/appservice2016.php?ssiapp=test&what=" + what + params).openConnection();
        // With a body the connection sends it as UTF-8 request content (setDoOutput makes it a
        // POST); without one it is a plain GET.
        if (body != null) {
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
        }
        // The "\\A" delimiter makes the whole reply a single token. An empty reply gives "".
        Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
        String reply = scanner.hasNext() ? scanner.next() : "";
        scanner.close();
        return reply;
    }

    private static List<Long> serverBookmarks(Context context) throws Exception {
        // The bookmark query goes in the request body. The page ids are read from the "pid" field
        // of each element of "result".
        JSONArray result = new JSONObject(call("ems", "&token=" + Util.getToken(context),
                "type=2002&method=GetBookmarks&masterId=" + Util.getMasterId(context))).getJSONArray("result");
        List<Long> pages = new ArrayList<>();
        for (int i = 0; i < result.length(); i++) {
            pages.add(result.getJSONObject(i).getLong("pid"));
        }
        return pages;
    }

    private static long serverReadingPosition(Context context, long courseId) throws Exception {
        JSONObject reply = new JSONObject(call("get_reading_position", "&masterId=" + Util.getMasterId(context)
                + "&courseId=" + courseId + "&token=" + Util.getToken(context), null));
        // The result is -1 when the server reply has no pageId for the course.
        return reply.getJSONObject("result").optLong("pageId", -1);
    }
}
