/*
 * Robolectric tests drive the courses screen of MainActivity through its grid and dialogs and
 * check what lands in the course database and on disk. openCourses is the usual first step: it
 * logs in and waits until the catalogue and every course image have arrived. Local test servers
 * change the conditions. partialServer cuts downloads short or stalls them, and startHub runs a
 * real smbd as the course hub. Each test taps cells and dialog rows and then polls the Course
 * objects the fragment holds until an install or download settles. It then asserts on status,
 * timestamps, installed files and cached archives.
 */
package com.pelrodor.pelrodor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrodor.pelrodor.activity.CourseViewerActivity;
import com.pelrodor.pelrodor.activity.MainActivity;
import com.pelrodor.pelrodor.db.CourseDataSource;
import com.pelrodor.pelrodor.db.QuizDataSource;
import com.pelrodor.pelrodor.db.UserCoursePermissionDataSource;
import com.pelrodor.pelrodor.fragments.CoursesFragment;
import com.pelrodor.pelrodor.model.Course;
import com.pelrodor.pelrodor.model.Course.CourseQuality;
import com.pelrodor.pelrodor.model.Course.CourseStatus;
import com.pelrodor.pelrodor.model.Quiz;
import com.pelrodor.pelrodor.model.UserCoursePermission;
import com.pelrodor.pelrodor.tasks.DownloadTask;
import com.pelrodor.pelrodor.util.Util;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CoursesTest extends AppTest {

    // ---------------------------------------------------------------------------------------
    // Helpers
    // ---------------------------------------------------------------------------------------

    /**
     * Opens the courses screen, logs in there and waits for the catalogue with its images (each
     * image that arrives reloads the list).
     */
    private static CoursesFragment openCourses(MainActivity activity) {
        openEntry(activity, "menu_courses");
        logIn(activity);
        // The fragment is looked up by the "ftag" tag after logIn, and the callable below reads
        // it, so it must be final.
        final CoursesFragment fragment =
                (CoursesFragment) activity.getSupportFragmentManager().findFragmentByTag("ftag");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The image check runs before the size check. An empty list passes the loop and
                // then fails on the count, so the wait only ends once exactly 3 courses all have
                // images.
                for (Course course : fragment.getCourses()) {
                    if (course.getCourseImage() == null) {
                        return false;
                    }
                }
                return fragment.getCourses().size() == 3;
            }
        });
        return fragment;
    }

    /**
     * Asks the grid's adapter for a fresh view with no recycled view. A cell fetched earlier does
     * not follow later state changes, so the tests fetch the cell again after each change they
     * want to see.
     */
    private static View cell(MainActivity activity, int position) {
        GridView grid = (GridView) activity.findViewById(R.id.courses_lv_courses_grid);
        return grid.getAdapter().getView(position, null, grid);
    }

    private static String cellText(MainActivity activity, int position, int id) {
        return ((TextView) cell(activity, position).findViewById(id)).getText().toString();
    }

    /**
     * Reads the title of every cell the adapter reports, in grid order. This is the order the list
     * assertions compare against.
     */
    private static List<String> titles(MainActivity activity) {
        GridView grid = (GridView) activity.findViewById(R.id.courses_lv_courses_grid);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            titles.add(cellText(activity, i, R.id.grid_item_course_title));
        }
        return titles;
    }

    /**
     * Idling the main looper first runs any posted work, so a dialog shown from a click or a
     * finished task exists before the latest one is fetched.
     */
    private static AlertDialog latestDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The rows of the open quality dialog, as the user reads them, each archive size as "~N". */
    private static List<String> qualityRows() {
        ListView list = latestDialog().getListView();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView row = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.text);
            // Sizes vary with the archives served, so they are masked. For example "Standard
            // videos (~12.5 MB)" becomes "Standard videos (~N)", which keeps the assertions
            // independent of file sizes.
            rows.add(row.getText().toString().replaceAll("\\(~[0-9.,]+ [KMGT]?B\\)", "(~N)"));
        }
        return rows;
    }

    /**
     * Builds a fresh row view from the open dialog's adapter. Clicking it fires the quality choice
     * the tests make by row index.
     */
    private static View qualityRow(int position) {
        ListView list = latestDialog().getListView();
        return list.getAdapter().getView(position, null, list);
    }

    private static void waitUntilInstalled(final Course course) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both conditions are needed: the status can read INSTALLED while a follow-up
                // download is still flagged, so the wait also requires isDownloading to be false.
                return course.getStatus() == CourseStatus.INSTALLED && !course.isDownloading();
            }
        });
    }

    /** Taps the course, picks the quality row and waits for course and DC info to be installed. */
    private static Course install(MainActivity activity, CoursesFragment fragment, int position, int row) {
        // Tapping an available course opens the quality dialog. The row index then picks the
        // quality in dialog order, for example 0 is standard and 2 is HD where HD is allowed.
        cell(activity, position).performClick();
        qualityRow(row).performClick();
        // The Course object is taken from the list right after the click, and its status is what
        // waitUntilInstalled polls.
        Course course = fragment.getCourses().get(position);
        waitUntilInstalled(course);
        return course;
    }

    /**
     * Writes a changed course back to the database. Edits made only on the in-memory object would
     * not survive the next onCoursesRefreshed.
     */
    private static void save(MainActivity activity, Course course) {
        CourseDataSource cds = new CourseDataSource(activity);
        cds.open();
        cds.update(course);
        cds.close();
    }

    /**
     * Resolves a path such as "101_en/pagetree.json" under the app's courses folder.
     */
    private static File installed(MainActivity activity, String path) {
        return new File(Util.getCoursesFolder(activity), path);
    }

    /**
     * Answers every GET with a length of 5000 bytes but sends only the first 100, then drops the
     * connection, or with hold keeps it open until the server socket is closed.
     */
    private static ServerSocket partialServer(final boolean hold) throws IOException {
        // Port 0 makes the system pick a free port, which the tests read back with getLocalPort.
        // The backlog is 10 and the socket binds to loopback only.
        final ServerSocket server = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
        new Thread() {
            @Override
            public void run() {
                // Keeps accepting until the server socket is closed. Each connection gets its own
                // thread, so a held connection does not block later ones.
                while (!server.isClosed()) {
                    try {
                        final Socket socket = server.accept();
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    // One read of up to 8192 bytes consumes the request before the
                                    // reply is written. The request's content is not checked.
                                    socket.getInputStream().read(new byte[8192]);
                                    socket.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: 5000\r\n"
                                            + "Connection: close\r\n\r\n").getBytes("US-ASCII"));
                                    // Sends 100 zero bytes against the declared 5000. The client
                                    // therefore sees 100/5000 of the body, which is 2 percent, and
                                    // then an early end or a stall.
                                    socket.getOutputStream().write(new byte[100]);
                                    // With hold, the socket stays open until the test closes the
                                    // server socket. This lets a test observe a download that is
                                    // stuck part way.
                                    while (hold && !server.isClosed()) {
                                        Thread.sleep(50);
                                    }
                                    socket.close();
                                } catch (Exception e) {
                                    // the client went away
                                }
                            }
                        }.start();
                    } catch (IOException e) {
                        // accept throws once the server socket is closed, and that ends the accept
                        // loop.
                        return;
                    }
                }
            }
        }.start();
        return server;
    }

    /**
     * Debian's Samba as the course hub: a guest share for each of the hub's course folders on
     * 127.0.0.1:445, with the settings jcifs 1.3.17 needs, serving the files of one folder.
     */
    private static Process startHub(File dir) throws Exception {
        // The share folder is made by the caller and holds the files served. Every share defined
        // below points at this one path.
        File share = new File(dir, "share");
        StringBuilder conf = new StringBuilder("[global]\n"
                + "server min protocol = NT1\nntlm auth = ntlmv1-permitted\nmap to guest = bad user\n"
                + "interfaces = 127.0.0.1\nbind interfaces only = yes\nsmb ports = 445\ndisable netbios = yes\n"
                + "load printers = no\nprintcap name = /dev/null\ndisable spoolss = yes\n");
        // Each state setting gets its own folder under dir, so smbd writes nothing outside it. For
        // example "pid directory" becomes dir/pid_directory.
        for (String setting : new String[]{"pid directory", "lock directory", "state directory",
                "cache directory", "private dir", "ncalrpc dir"}) {
            File folder = new File(dir, setting.replace(' ', '_'));
            folder.mkdirs();
            conf.append(setting).append(" = ").append(folder.getAbsolutePath()).append('\n');
        }
        conf.append("log file = ").append(new File(dir, "smbd.log").getAbsolutePath()).append('\n');
        // One read-only guest share per entry of CoursesFragment.COURSE_FOLDERS, with slashes
        // removed from the share name and all pointing at the same share folder.
        for (String folder : CoursesFragment.COURSE_FOLDERS) {
            conf.append('[').append(folder.replace("/", "")).append("]\npath = ").append(share.getAbsolutePath())
                    .append("\nguest ok = yes\nread only = yes\n");
        }
        File confFile = new File(dir, "smb.conf");
        try (OutputStream out = new FileOutputStream(confFile)) {
            out.write(conf.toString().getBytes("UTF-8"));
        }
        // Another run's hub may hold the port for a while.
        long end = System.currentTimeMillis() + 60000;
        // Waits up to 60 s, checking every 200 ms, for port 445 to be free before starting.
        while (hubListening() && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
        // smbd leads its own process group, which it signals when it stops.
        Process smbd = new ProcessBuilder("/usr/sbin/smbd", "--foreground", "-s", confFile.getAbsolutePath())
                .redirectErrorStream(true).redirectOutput(new File(dir, "smbd.out")).start();
        // Polls port 445 every 100 ms for up to 15 s. If smbd exits early, the assertion fails and
        // points at dir, where smbd.out and smbd.log are written.
        end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            assertTrue("smbd ended, see " + dir, smbd.isAlive());
            if (hubListening()) {
                return smbd;
            }
            Thread.sleep(100);
        }
        // smbd is stopped before the exception, so a process that never listened does not keep
        // running after the test fails.
        smbd.destroy();
        throw new IllegalStateException("smbd did not listen on 127.0.0.1:445");
    }

    private static boolean hubListening() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", 445), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    // ---------------------------------------------------------------------------------------
    // Jobs
    // ---------------------------------------------------------------------------------------

    @Test
    public void listsTheLicensedCoursesFetchedAfterLoginAndFromTheButtonThenSyncs() {
        MainActivity activity = launch();
        final QuizDataSource qds = new QuizDataSource(activity);
        qds.open();
        // Queues a quiz result for course 101 under master id "1000123", the same id the right
        // lookup below uses. The sync wait later treats an empty quiz table as proof the result
        // was sent.
        qds.create(new Quiz(null, "1000123", "101", "101-review-2", "true", "80"));
        qds.close();

        openCourses(activity);
        // 103 has no right (locked), 104's right has expired: only the unexpired ones are listed.
        assertEquals(Arrays.asList("Open Water Diver", "Enriched Air Nitrox", "Deep Diving"), titles(activity));
        // The sync after the catalogue sent the quiz result queued offline.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                qds.open();
                boolean sent = qds.getAll().isEmpty();
                qds.close();
                return sent;
            }
        });

        // A right with access level 0 is not listed; the refresh button fetches the rights again.
        UserCoursePermissionDataSource ucpds = new UserCoursePermissionDataSource(activity);
        ucpds.open();
        // Changes the stored right for course 102 in English. Calling onCoursesRefreshed then
        // rebuilds the grid without a new fetch, and the assertion shows 102 dropped.
        UserCoursePermission right = ucpds.getByMasterIdAndCourseIdAndLangShort("1000123", 102L, "en");
        right.setAccessLevel(0L);
        ucpds.update(right);
        ucpds.close();
        final CoursesFragment fragment =
                (CoursesFragment) activity.getSupportFragmentManager().findFragmentByTag("ftag");
        fragment.onCoursesRefreshed();
        assertEquals(Arrays.asList("Open Water Diver", "Deep Diving"), titles(activity));

        activity.findViewById(R.id.courses_ib_get_courses).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fragment.getCourses().size() == 3;
            }
        });
        // After the refetch, 102 is back at index 1, between 101 and 103.
        assertEquals("Enriched Air Nitrox", fragment.getCourses().get(1).getTitle());
    }

    @Test
    public void downloadsACourseInTheChosenQualityWithItsDCInfo() {
        MainActivity activity = launch();
        CoursesFragment fragment = openCourses(activity);
        // Tapping the available course 101 opens the quality dialog. With no cap on 101's right,
        // it offers all three qualities plus Cancel.
        cell(activity, 0).performClick();
        assertEquals(Arrays.asList("Standard videos (~N)", "Without videos (~N)", "HD videos (~N)", "Cancel"),
                qualityRows());

        // Row 2 is "HD videos", which is why the installed quality is expected to be HQ.
        qualityRow(2).performClick();
        assertTrue(ShadowToast.showedToast("Downloading"));
        assertEquals("Downloading", cellText(activity, 0, R.id.grid_item_course_state));
        Course course = fragment.getCourses().get(0);
        waitUntilInstalled(course);

        assertEquals(CourseQuality.HQ, course.getInstalledQuality());
        // The install timestamp comes from the catalogue's version of the chosen quality. The DC
        // info has its own timestamp, 1500000100, which is later than the course's 1500000000.
        assertEquals(Long.valueOf(1500000000L), course.getInstalledTimestamp());
        assertEquals(Long.valueOf(1500000100L), course.getLocalDCInfoTimestamp());
        assertTrue(installed(activity, "101_en/pagetree.json").isFile());
        // The installed intro.mp4 must match the size of the hq file in the server data, which
        // shows the HD archive was the one unpacked.
        assertEquals(new File("stubs/server/data/courses/101_en/media/hq/intro.mp4").length(),
                installed(activity, "101_en/media/intro.mp4").length());
        assertTrue(installed(activity, "101_en/dc_info/index.html").isFile());
        assertTrue(new File(Util.getArchivesFolder(activity), "101_en.ssi").isFile());
        // Once installed, the cell's state text shows the course language instead of the download
        // state.
        assertEquals("English", cellText(activity, 0, R.id.grid_item_course_state));
    }

    @Test
    public void theQualityDialogIsCappedByTheRightsMaxQuality() {
        MainActivity activity = launch();
        openCourses(activity);
        // 102 allows standard quality at most: no HD row.
        cell(activity, 1).performClick();
        assertEquals(Arrays.asList("Standard videos (~N)", "Without videos (~N)", "Cancel"), qualityRows());
    }

    @Test
    public void aBrokenDownloadShowsTheCorruptMessage() throws Exception {
        ServerSocket broken = partialServer(false);
        try {
            MainActivity activity = launch();
            final CoursesFragment fragment = openCourses(activity);
            // Pointing only the SQ URL at the partial server means row 0, "Standard videos", is
            // the choice that hits it.
            fragment.getCourses().get(0).setURLSQ("http://127.0.0.1:" + broken.getLocalPort() + "/101_en_sq.zip");
            cell(activity, 0).performClick();
            qualityRow(0).performClick();
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return !fragment.getCourses().get(0).isDownloading();
                }
            });
            assertTrue(ShadowToast.showedToast("The download is corrupt."));
            assertEquals(CourseStatus.AVAILABLE, fragment.getCourses().get(0).getStatus());
            // A broken download leaves no file in the archives folder, and the course returns to
            // AVAILABLE.
            assertEquals(0, Util.getArchivesFolder(activity).list().length);
        } finally {
            broken.close();
        }
    }

    @Test
    public void onlyOneDownloadRunsAtATimeAndItCanBeStopped() throws Exception {
        ServerSocket slow = partialServer(true);
        try {
            final MainActivity activity = launch();
            final CoursesFragment fragment = openCourses(activity);
            final Course course = fragment.getCourses().get(0);
            course.setURLSQ("http://127.0.0.1:" + slow.getLocalPort() + "/101_en_sq.zip");
            cell(activity, 0).performClick();
            qualityRow(0).performClick();
            // 100 of 5000 bytes have arrived.
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // Progress is in percent: 100 bytes of a declared 5000 gives 100 / 5000 × 100
                    // = 2.
                    return course.getDownloadProgress() == 2f;
                }
            });
            assertEquals(View.VISIBLE, cell(activity, 0).findViewById(R.id.grid_item_course_progress).getVisibility());

            // A second course tapped while the first is still downloading only shows the wait
            // toast.
            cell(activity, 1).performClick();
            assertTrue(ShadowToast.showedToast("Please wait until the other download has finished."));

            // The task is captured before the stop, because the course's progress state is reset
            // afterwards. Its own status still has to be checked once the held connection ends.
            final DownloadTask task = course.getDownloadTask().get();
            cell(activity, 0).findViewById(R.id.grid_item_course_stop).performClick();
            AlertDialog stop = latestDialog();
            assertEquals("Stop the download?", shadowOf(stop).getTitle().toString());
            stop.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Runs the work posted by the positive button so the reset course state and cell can
            // be checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(course.isDownloading());
            assertEquals(0f, course.getDownloadProgress(), 0f);
            assertEquals(View.GONE, cell(activity, 0).findViewById(R.id.grid_item_course_progress).getVisibility());

            // The connection ends: the stopped task drops what it had.
            slow.close();
            // Closing the server ends the hold loop, so the server threads close their sockets and
            // the stopped task can finish. Only then is the archives folder checked for leftovers.
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return task.getStatus() == AsyncTask.Status.FINISHED;
                }
            });
            assertEquals(0, Util.getArchivesFolder(activity).list().length);
        } finally {
            // Closing again in finally covers an early failure. Closing an already closed
            // ServerSocket has no effect.
            slow.close();
        }
    }

    @Test
    public void opensAnInstalledCourseInTheViewer() {
        MainActivity activity = launch();
        CoursesFragment fragment = openCourses(activity);
        // Installs course 101 in standard quality. A tap on an installed course then starts the
        // viewer instead of the quality dialog.
        Course course = install(activity, fragment, 0, 0);

        cell(activity, 0).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CourseViewerActivity.class.getName(), started.getComponent().getClassName());
        // The viewer receives the database id of the course in the "course_id" extra. The default
        // 0 would make the assertion fail if the extra were missing.
        assertEquals(course.getId().longValue(), started.getLongExtra("course_id", 0));
    }

    @Test
    public void updatesAnOutdatedCourse() {
        MainActivity activity = launch();
        CoursesFragment fragment = openCourses(activity);
        Course course = install(activity, fragment, 0, 0);
        // Installed before the catalogue's version of the installed quality: outdated.
        course.setInstalledTimestamp(1400000000L);
        save(activity, course);
        fragment.onCoursesRefreshed();
        // The checks after the refresh use the entry the refreshed list holds.
        course = fragment.getCourses().get(0);
        assertEquals(CourseStatus.OUTDATED, course.getStatus());
        assertEquals("Update", cellText(activity, 0, R.id.grid_item_course_state));

        cell(activity, 0).performClick();
        AlertDialog update = latestDialog();
        assertEquals("A new version of this course is available.", shadowOf(update).getMessage().toString());
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After confirming the update, row 1, "Without videos", is chosen. The reinstall therefore
        // has quality NO, takes the catalogue timestamp 1500000000 and no longer has intro.mp4.
        qualityRow(1).performClick();
        waitUntilInstalled(course);
        assertEquals(CourseQuality.NO, course.getInstalledQuality());
        assertEquals(Long.valueOf(1500000000L), course.getInstalledTimestamp());
        assertFalse(installed(activity, "101_en/media/intro.mp4").exists());
    }

    @Test
    public void anUpdateThatCannotConnectKeepsTheInstalledCourseAndItsArchive() throws Exception {
        MainActivity activity = launch();
        final CoursesFragment fragment = openCourses(activity);
        Course course = install(activity, fragment, 0, 0);
        course.setInstalledTimestamp(1400000000L);
        save(activity, course);
        fragment.onCoursesRefreshed();
        final Course outdated = fragment.getCourses().get(0);
        // Nothing listens on the port any more: the connection is refused.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        closed.close();
        outdated.setURLSQ("http://127.0.0.1:" + closed.getLocalPort() + "/101_en_sq.zip");
        File archive = new File(Util.getArchivesFolder(activity), "101_en.ssi");
        // Clears the toasts from the first install, so the corrupt-download toast checked later
        // must come from this failed update.
        ShadowToast.reset();

        cell(activity, 0).performClick();
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        qualityRow(0).performClick();
        // The course is already flagged as downloading right after the row click, before the wait
        // for the failure to finish.
        assertTrue(outdated.isDownloading());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !outdated.isDownloading();
            }
        });
        // A failed update leaves both the installed folder and the cached archive in place, and
        // the course stays OUTDATED instead of falling back to AVAILABLE.
        assertTrue("installed course removed", installed(activity, "101_en/pagetree.json").isFile());
        assertTrue("cached archive removed", archive.isFile());
        assertTrue(ShadowToast.showedToast("The download is corrupt."));
        assertEquals(CourseStatus.OUTDATED, fragment.getCourses().get(0).getStatus());
    }

    @Test
    public void updatesOnlyTheDCInfoPackage() {
        MainActivity activity = launch();
        final CoursesFragment fragment = openCourses(activity);
        Course course = install(activity, fragment, 0, 0);
        // 1500000000 is older than the catalogue's DC info version 1500000100, which leads to the
        // DC-only update prompt rather than a course update.
        course.setLocalDCInfoTimestamp(1500000000L);
        save(activity, course);
        fragment.onCoursesRefreshed();
        // Deleting the DC page means its return shows the DC package was installed again.
        installed(activity, "101_en/dc_info/index.html").delete();
        File archive = new File(Util.getArchivesFolder(activity), "101_en.ssi");
        // The cached course archive's modification time is recorded so the test can show the
        // archive was not downloaded or rewritten.
        long archiveTime = archive.lastModified();
        ShadowToast.reset();

        cell(activity, 0).performClick();
        AlertDialog update = latestDialog();
        assertEquals("New dive centre information is available for this course.",
                shadowOf(update).getMessage().toString());
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("Downloading"));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Course c = fragment.getCourses().get(0);
                // The wait ends only when downloading is over and the stored DC timestamp has
                // reached the catalogue's 1500000100.
                return !c.isDownloading() && Long.valueOf(1500000100L).equals(c.getLocalDCInfoTimestamp());
            }
        });
        assertTrue(installed(activity, "101_en/dc_info/index.html").isFile());
        assertEquals(archiveTime, archive.lastModified());
    }

    @Test
    public void uninstallsACourseAndKeepsItsArchive() {
        MainActivity activity = launch();
        CoursesFragment fragment = openCourses(activity);
        install(activity, fragment, 0, 0);

        // A long click on an installed course opens the uninstall prompt instead of the viewer.
        cell(activity, 0).performLongClick();
        AlertDialog uninstall = latestDialog();
        assertEquals("Uninstall this course?", shadowOf(uninstall).getTitle().toString());
        uninstall.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(CourseStatus.AVAILABLE, fragment.getCourses().get(0).getStatus());
        assertFalse(installed(activity, "101_en").exists());
        // Uninstalling removes the unpacked folder but keeps the .ssi archive.
        assertTrue(new File(Util.getArchivesFolder(activity), "101_en.ssi").isFile());
    }

    @Test
    public void aLockedCourseForwardsToItsInfoSite() throws Exception {
        MainActivity activity = launch();
        CoursesFragment fragment = openCourses(activity);
        // Index 2 is Deep Diving, listed as LOCKED because course 103 has no right.
        assertEquals(CourseStatus.LOCKED, fragment.getCourses().get(2).getStatus());

        cell(activity, 2).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The "\A" delimiter matches only at the start of input, so next() returns the whole page
        // the browser intent points to.
        String page = new Scanner(new URL(browser.getDataString()).openStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(page, page.contains("<h1>Deep Diving</h1>"));
    }

    @Test
    public void findsTheHubsCoursesOverSmbAndDownloadsFromTheHub() throws Exception {
        // A new temporary folder per run, named with nanoTime, keeps one run's smbd files apart
        // from another's. The finally block deletes it.
        File dir = new File(System.getProperty("java.io.tmpdir"), "pelrodor-hub-" + System.nanoTime());
        File share = new File(dir, "share");
        share.mkdirs();
        // Execute bits for all users on dir and share, and read access on the file, let the guest
        // account the shares map to reach the archive.
        dir.setExecutable(true, false);
        share.setExecutable(true, false);
        // The hub file name carries the language, course id, timestamp and quality. The install is
        // later expected to take 1500000050 from it, not the catalogue's 1500000000.
        File hubFile = new File(share, "en_101_1500000050_SQ.zip");
        FileUtils.copyInputStreamToFile(new URL(SERVER.getBaseURL() + "/archives/101_en_sq.zip").openStream(), hubFile);
        hubFile.setReadable(true, false);
        Process smbd = startHub(dir);
        try {
            MainActivity activity = launch();
            final CoursesFragment fragment = openCourses(activity);
            // Before the device joins any Wi-Fi, the hub indicator is hidden.
            assertEquals(View.GONE, activity.findViewById(R.id.hub_connection_state).getVisibility());

            // The device joins the hub's Wi-Fi.
            WifiInfo wifi = ShadowWifiInfo.newInstance();
            shadowOf(wifi).setSSID("SSI-Hub");
            shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
            shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                    ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                            true, NetworkInfo.State.CONNECTED));
            activity.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return fragment.getHubCourses() != null;
                }
            });
            // The share holds one archive, so exactly one hub course is found.
            assertEquals(1, fragment.getHubCourses().size());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.hub_connection_state).getVisibility());

            cell(activity, 0).performClick();
            View sq = qualityRow(0);
            // Only the SQ row shows the hub marker, because the hub holds only an SQ archive for
            // course 101.
            assertEquals(View.VISIBLE, sq.findViewById(R.id.hub_state).getVisibility());
            assertEquals(View.GONE, qualityRow(1).findViewById(R.id.hub_state).getVisibility());
            sq.performClick();
            AlertDialog source = latestDialog();
            // Tapping the SQ row opens a source dialog. Item 1 is picked, and the timestamp
            // 1500000050 checked below shows the archive came from the hub.
            shadowOf(source).clickOnItem(1);

            Course course = fragment.getCourses().get(0);
            waitUntilInstalled(course);
            assertEquals(Long.valueOf(1500000050L), course.getInstalledTimestamp());
            assertEquals(CourseQuality.SQ, course.getInstalledQuality());
            assertTrue(installed(activity, "101_en/pagetree.json").isFile());
        } finally {
            // Waiting for smbd to exit frees port 445 and its files before the folder is deleted
            // and before another hub test starts.
            smbd.destroy();
            smbd.waitFor();
            Util.deleteRecursive(dir);
        }
    }

    @Test
    public void migratesALegacyInstallOnRefresh() throws Exception {
        MainActivity activity = launch();
        // A folder and archive named in the legacy form (id, timestamp, language, title) are
        // created before the catalogue loads, so the refresh in openCourses has to migrate them.
        File legacy = new File(Util.getCoursesFolder(activity), "101_1400000000_en_OpenWater");
        legacy.mkdirs();
        new File(legacy, "pagetree.json").createNewFile();
        new File(Util.getArchivesFolder(activity), "101_1400000000_en_OpenWater.zip").createNewFile();

        CoursesFragment fragment = openCourses(activity);
        Course course = fragment.getCourses().get(0);
        // Migration renames the folder to the id_language form. It keeps the legacy timestamp
        // 1400000000, and because that is older than the catalogue's 1500000000 the course reads
        // OUTDATED.
        assertEquals("101_en", course.getInstallationFolderName());
        assertEquals(CourseQuality.SQ, course.getInstalledQuality());
        assertEquals(Long.valueOf(1400000000L), course.getInstalledTimestamp());
        assertEquals(CourseStatus.OUTDATED, course.getStatus());
        assertTrue(installed(activity, "101_en/pagetree.json").isFile());
        // The legacy .zip archive is renamed to the new .ssi name under the archives folder.
        assertEquals("101_en.ssi", course.getCachedArchiveName());
        assertTrue(new File(Util.getArchivesFolder(activity), "101_en.ssi").isFile());
    }
}
