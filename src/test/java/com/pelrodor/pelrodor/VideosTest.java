/*
 * Tests the videos screen from start to finish against the test server. It covers the catalogue
 * and its offline cache, the login overlay, downloading, stopping and deleting files, streamed and
 * local playback in `VideoActivity` and `VrActivity`, and the network listeners. The helpers find
 * cells by adapter position and pick entries from the three-entry video dialog. They also poll
 * with `waitFor` until background work shows up on the main thread. Order matters: a tap opens the
 * dialog only after login, and a download writes its file only once storage permission is granted.
 * Going offline means clearing the active network and broadcasting `CONNECTIVITY_ACTION`.
 */
package com.pelrodor.pelrodor;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelrodor.pelrodor.activity.MainActivity;
import com.pelrodor.pelrodor.activity.VideoActivity;
import com.pelrodor.pelrodor.activity.VrActivity;
import com.pelrodor.pelrodor.util.LanguageHandler;
import com.pelrodor.pelrodor.util.VideoListCache;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class VideosTest extends AppTest {

    private static RecyclerView openVideos(MainActivity activity) {
        openEntry(activity, "menu_videos");
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.videos_listView);
        // The catalogue fills the list asynchronously. Waiting for two items and for the view
        // holder at position 1 makes sure both rows are bound, so `cell(list, 0)` and `cell(list,
        // 1)` can be used right away.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() == 2
                        && list.findViewHolderForAdapterPosition(1) != null;
            }
        });
        return list;
    }

    private static View cell(RecyclerView list, int position) {
        // Precondition: the row must be laid out, because `findViewHolderForAdapterPosition`
        // returns `null` for a row without a bound holder.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String status(RecyclerView list, int position) {
        // The download status text of a cell. Tests treat it as empty when nothing is downloading,
        // and otherwise compare it with the localized downloading, downloaded or error text.
        return ((TextView) cell(list, position).findViewById(R.id.tv_playlist_item_download)).getText().toString();
    }

    private static void tap(RecyclerView list, int position) {
        // A tap goes to the row's inner button, not to the item view itself.
        cell(list, position).findViewById(R.id.rel_item_button).performClick();
    }

    /** Picks an entry of the video dialog: 0 stream, 1 download or stop, 2 cancel. */
    private static void choose(int which) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Calls the dialog list's item-click listener with position `which`; no row view is
        // needed, so `null` is passed.
        dialog.getListView().performItemClick(null, which, which);
    }

    private static Intent started(Activity activity, Class<?> activityClass) {
        Intent intent;
        // Works through the queue of started activities and drops intents for other classes until
        // one matches. Any dropped intents are used up, so a later call cannot see them.
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(activityClass.getName())) {
                return intent;
            }
        }
        fail(activityClass.getSimpleName() + " not started");
        return null;
    }

    private static void grantStorage() {
        // Grants go to the application's shadow. Without `WRITE_EXTERNAL_STORAGE`, a download ends
        // in the error status, as `aDownloadWithoutStoragePermissionIsNotMarkedDownloaded` shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.WAKE_LOCK, Manifest.permission.INTERNET);
    }

    private static File downloaded(String name) {
        // Downloads land in `<external storage>/<app_name>/<name>`.
        return new File(Environment.getExternalStorageDirectory(),
                RuntimeEnvironment.getApplication().getString(R.string.app_name) + "/" + name);
    }

    private static String text(String key) {
        // Expected texts come from the app's own localization lookup, so assertions follow the
        // active language instead of fixed strings.
        return LanguageHandler.getInstance(RuntimeEnvironment.getApplication()).getStringForKey(key);
    }

    private static int icon(View button) {
        // The resource id the button's drawable was created from tells the play icon from the
        // pause icon.
        return shadowOf(((ImageButton) button).getDrawable()).getCreatedFromResId();
    }

    private static void goOffline() {
        Application app = RuntimeEnvironment.getApplication();
        // A `null` active network counts as offline. The broadcast reaches the registered
        // receivers, and running the looper lets them act before the test goes on.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theCatalogueComesThroughIonWithItsThumbnails() {
        MainActivity activity = launch();
        final RecyclerView list = openVideos(activity);

        assertEquals("Reef drift", ((TextView) cell(list, 0).findViewById(R.id.tv_playlist_item_title)).getText().toString());
        // The duration is asserted as `"00:02 min"`. Cell 1 carries the cardboard icon of a 360
        // video, and the offline button stays hidden while online.
        assertEquals("00:02 min", ((TextView) cell(list, 0).findViewById(R.id.tv_playlist_item_duration)).getText().toString());
        assertEquals("Reef drift 360", ((TextView) cell(list, 1).findViewById(R.id.tv_playlist_item_title)).getText().toString());
        assertEquals(R.drawable.ic_cardboard, shadowOf(((ImageView) cell(list, 1).findViewById(R.id.iv_playlist_item_videotype)).getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, activity.findViewById(R.id.videos_btn_offline).getVisibility());

        // Ion fetches a thumbnail when its cell is drawn
        final ImageView thumbnail = (ImageView) cell(list, 0).findViewById(R.id.iv_playlist_thumbnail);
        // Each poll draws the thumbnail onto a 480×400 canvas, and the test counts it as loaded
        // once its drawable reports a positive intrinsic width.
        final Canvas canvas = new Canvas(Bitmap.createBitmap(480, 400, Bitmap.Config.ARGB_8888));
        waitWithClock(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                thumbnail.draw(canvas);
                return thumbnail.getDrawable().getIntrinsicWidth() > 0;
            }
        });
    }

    @Test
    public void offlineTheCatalogueComesFromItsCache() {
        MainActivity first = launch();
        openVideos(first);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the catalogue cache holds a JSON array; without that, the offline
                // launch would have nothing to read.
                return VideoListCache.readJson(RuntimeEnvironment.getApplication()).isJsonArray();
            }
        });

        goOffline();
        MainActivity again = launch();
        // While offline, the new launch fills the list from the cache, and the two items are
        // asserted without any wait. The offline button shows as well.
        RecyclerView list = (RecyclerView) again.findViewById(R.id.videos_listView);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, again.findViewById(R.id.videos_btn_offline).getVisibility());
        assertEquals("Reef drift", ((TextView) cell(list, 0).findViewById(R.id.tv_playlist_item_title)).getText().toString());
    }

    /** Downloads the video of a cell and waits until its file is whole and the cell says so. */
    private static File download(final RecyclerView list, final int position, String name, final long size) {
        tap(list, position);
        // Entry 1 of the dialog starts the download.
        choose(1);
        final File file = downloaded(name);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The file must reach the expected byte size and the cell must show the downloaded
                // text, both checked together.
                return file.length() == size && status(list, position).equals(text("video_cell_downloaded"));
            }
        });
        return file;
    }

    /** Starts the VR player on the intent and waits until the widget has loaded or refused the video. */
    private static ActivityController<VrActivity> loadedVrPlayer(Intent intent) {
        // `setup` takes the activity through create, start and resume. The wait then lasts until
        // the progress bar is gone.
        final ActivityController<VrActivity> controller = Robolectric.buildActivity(VrActivity.class, intent).setup();
        final VrActivity player = controller.get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return player.findViewById(R.id.progressBar_video).getVisibility() == View.GONE;
            }
        });
        return controller;
    }

    @Test
    public void aLoggedInUserDownloadsVideosPlaysThemFromTheirFilesAndDeletesThem() {
        MainActivity activity = launch();
        final RecyclerView list = openVideos(activity);
        View overlay = activity.findViewById(R.id.video_overlay);
        tap(list, 0);
        // Before login, a tap shows the overlay instead of the video dialog; after `logIn` the
        // overlay is hidden.
        assertEquals(View.VISIBLE, overlay.getVisibility());

        logIn(activity);
        assertEquals(View.GONE, overlay.getVisibility());
        grantStorage();
        File file = download(list, 0, "reef.mp4", 15170);

        // A tap on a downloaded cell starts the player straight away with the file path, with no
        // dialog to choose from.
        tap(list, 0);
        Intent intent = started(activity, VideoActivity.class);
        assertEquals(file.getAbsolutePath(), intent.getData().toString());
        VideoActivity player = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        TextView delete = (TextView) player.findViewById(R.id.tv_video_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        // Delete removes the file and hides the delete link in the same click.
        delete.performClick();
        assertFalse(file.exists());
        assertEquals(View.GONE, delete.getVisibility());

        // a 360 degree video plays from its file in the VR widget
        File file360 = download(list, 1, "reef360.mp4", 10975);
        tap(list, 1);
        intent = started(activity, VrActivity.class);
        assertEquals(file360.getAbsolutePath(), intent.getData().toString());
        // The latest dialog is kept here so the test can check that loading the local 360 file in
        // the VR player opens no new dialog.
        Dialog chooser = ShadowDialog.getLatestDialog();
        VrActivity vrPlayer = loadedVrPlayer(intent).get();
        assertEquals(chooser, ShadowDialog.getLatestDialog());
        View play = vrPlayer.findViewById(R.id.ib_playbutton);
        // An enabled play button shows the VR widget loaded the file.
        assertTrue(play.isEnabled());
        play.performClick();
        assertEquals(R.drawable.ic_pause, icon(play));
        assertEquals(View.VISIBLE, vrPlayer.findViewById(R.id.tv_video_delete).getVisibility());
    }

    @Test
    public void stoppingARunningDownloadRemovesTheFile() throws Exception {
        MainActivity activity = launch();
        final RecyclerView list = openVideos(activity);
        logIn(activity);
        grantStorage();
        tap(list, 0);
        choose(1);

        // the list redraws the cell as downloading before the task reports back on the main looper
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        final File file = downloaded("reef.mp4");
        // Waits at most 500 × 20 ms, about 10 s, and stops early once the file reaches 15170
        // bytes.
        for (int i = 0; i < 500 && file.length() < 15170; i++) {
            Thread.sleep(20);
        }

        tap(list, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // While the download runs, entry 1 of the dialog is the stop item instead of download.
        assertEquals(text("courses_stop_dialog_title"), dialog.getListView().getAdapter().getItem(1));
        choose(1);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Stopping must delete the file and clear the cell's status.
                return !file.exists() && status(list, 0).isEmpty();
            }
        });
    }

    @Test
    public void aDownloadWithoutStoragePermissionIsNotMarkedDownloaded() {
        MainActivity activity = launch();
        final RecyclerView list = openVideos(activity);
        logIn(activity);
        tap(list, 0);
        choose(1);

        // Storage permission is not granted here. The wait lasts until the status leaves the
        // downloading text, then it must read as the error and no file may be left.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String status = status(list, 0);
                return !status.isEmpty() && !status.startsWith(text("video_cell_downloading"));
            }
        });
        assertEquals(text("video_download_error"), status(list, 0));
        assertFalse(downloaded("reef.mp4").exists());
    }

    @Test
    public void aStreamedVideoPlaysPausesLoopsSeeksGoesFullscreenAndLinksItsCredit() {
        MainActivity activity = launch();
        RecyclerView list = openVideos(activity);
        logIn(activity);
        tap(list, 0);
        choose(0);

        // Entry 0 streams the video, so the intent carries the server URL instead of a file path.
        String url = SERVER.getBaseURL() + "/files/videos/reef.mp4";
        Intent intent = started(activity, VideoActivity.class);
        assertEquals(url, intent.getData().toString());
        VideoActivity player = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        assertEquals("Reef drift", ((TextView) player.findViewById(R.id.tv_video_title)).getText().toString());
        ShadowVideoView video = shadowOf(player.normalVideoView);
        assertEquals(url, video.getVideoURIString());

        // the platform player has the stream ready: it waits paused for the user
        video.setDuration(2000);
        video.getOnPreparedListener().onPrepared(null);
        View play = player.findViewById(R.id.ib_playbutton);
        assertFalse(player.normalVideoView.isPlaying());
        play.performClick();
        assertTrue(player.normalVideoView.isPlaying());
        assertEquals(R.drawable.ic_pause, icon(play));
        play.performClick();
        assertFalse(player.normalVideoView.isPlaying());
        assertEquals(R.drawable.ic_play, icon(play));

        // With loop on, the completion callback starts playback again.
        player.findViewById(R.id.ib_loop).performClick();
        video.getOnCompletionListener().onCompletion(null);
        assertTrue(player.normalVideoView.isPlaying());

        SeekBar seekBar = (SeekBar) player.findViewById(R.id.seek_bar_video);
        // Progress 1000 with `fromUser` true seeks to 1000 ms; the label `"00:01/00:02"` is that 1
        // s position out of the 2 s duration.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 1000, true);
        assertEquals(1000, player.normalVideoView.getCurrentPosition());
        assertEquals("00:01/00:02", ((TextView) player.findViewById(R.id.tv_video_timeleft)).getText().toString());

        player.findViewById(R.id.ib_fullscreen).performClick();
        // Fullscreen requests landscape orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());

        TextView credit = (TextView) player.findViewById(R.id.tv_video_credit);
        assertEquals("Blue Reef Divers", credit.getText().toString().trim());
        ((Spanned) credit.getText()).getSpans(0, credit.length(), URLSpan.class)[0].onClick(credit);
        Intent link = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(SERVER.getBaseURL() + "/pages/divecenter/4711", link.getDataString());
    }

    @Test
    public void a360VideoPlaysInTheVrWidget() {
        MainActivity activity = launch();
        RecyclerView list = openVideos(activity);
        logIn(activity);
        tap(list, 1);
        choose(0);

        Intent intent = started(activity, VrActivity.class);
        assertEquals(SERVER.getBaseURL() + "/files/videos/reef360.mp4", intent.getData().toString());
        VrActivity player = loadedVrPlayer(intent).get();
        assertEquals("Reef drift 360", ((TextView) player.findViewById(R.id.tv_video_title)).getText().toString());
        assertEquals(View.VISIBLE, player.findViewById(R.id.ib_cardboard).getVisibility());

        View play = player.findViewById(R.id.ib_playbutton);
        assertEquals(R.drawable.ic_play, icon(play));
        play.performClick();
        assertEquals(R.drawable.ic_pause, icon(play));
        play.performClick();
        assertEquals(R.drawable.ic_play, icon(play));
        // Pausing the VR player shows a `"paused"` toast.
        assertEquals("paused", ShadowToast.getTextOfLatestToast());

        // in fullscreen a tap on the video plays it
        player.findViewById(R.id.ib_fullscreen).performClick();
        // In fullscreen, a click on the VR view itself starts playback.
        player.vrVideoView.performClick();
        assertEquals(R.drawable.ic_pause, icon(play));
    }

    @Test
    public void thePlayerTellsWhenTheVideoIsNotFoundOrTheInternetIsGone() {
        MainActivity activity = launch();
        RecyclerView list = openVideos(activity);
        logIn(activity);
        tap(list, 0);
        choose(0);
        VideoActivity player = Robolectric.buildActivity(VideoActivity.class, started(activity, VideoActivity.class)).setup().get();

        // Error code 1 is `MediaPlayer.MEDIA_ERROR_UNKNOWN`. Running the looper lets the error
        // dialog show before its message is read.
        shadowOf(player.normalVideoView).getOnErrorListener().onError(null, 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(text("video_download_error"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        goOffline();
        // Losing the network shows the offline message and leaves the player paused.
        assertEquals(text("offline"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(player.normalVideoView.isPlaying());
    }

    @Test
    public void aVrVideoThatFailedOfflinePlaysOnceTheInternetIsBackAndClosedPlayersStopListening() throws Exception {
        MainActivity activity = launch();
        RecyclerView list = openVideos(activity);
        logIn(activity);
        tap(list, 0);
        choose(0);
        // The streamed intent is kept to build that player later, so the listener check covers
        // both player types.
        Intent streamed = started(activity, VideoActivity.class);
        tap(list, 1);
        choose(0);
        // The video can't be had while offline; once the internet is back, it can.
        File later = new File(activity.getCacheDir(), "reef360.mp4");
        // The VR intent points at a cache file that does not exist yet, so the offline load fails.
        // Copying the file in before going back online makes the retry succeed.
        Intent intent = started(activity, VrActivity.class).setData(Uri.fromFile(later));
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is saved so it can be restored later instead of building a new
        // one.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        goOffline();
        ActivityController<VrActivity> vr = loadedVrPlayer(intent);
        final View play = vr.get().findViewById(R.id.ib_playbutton);
        // A failed load leaves the play button disabled.
        assertFalse(play.isEnabled());
        FileUtils.copyFile(new File("stubs/server/data/files/videos/reef360.mp4"), later);
        shadowOf(connectivity).setActiveNetworkInfo(online);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Restoring the network and broadcasting the change lets the player load again. The test
        // waits until play is enabled.
        waitFor(play::isEnabled);

        ActivityController<VideoActivity> video = Robolectric.buildActivity(VideoActivity.class, streamed).setup();
        vr.pause().stop().destroy();
        video.pause().stop().destroy();
        // Once destroyed, neither player may still be in the private `mListeners` list of the
        // app's network utilities, which is read here by reflection.
        List<?> listeners = ReflectionHelpers.getField(((PelroDorApplication) activity.getApplication()).getNetworkUtils(), "mListeners");
        assertFalse(listeners.contains(vr.get()));
        assertFalse(listeners.contains(video.get()));
    }
}
