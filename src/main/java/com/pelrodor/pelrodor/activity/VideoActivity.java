/*
 * Plays one video in a VideoView with its own controller (play/pause, seek bar, loop, fullscreen),
 * and shows the video's title, description, credits and a control to delete a downloaded copy.
 * onCreate reads a string-array extra describing the video and wires the views through initFields.
 * initVideoPlayer then loads the URI from the intent's data and installs the prepared, completion,
 * error and touch listeners. Playback state lives in fields such as isPaused, isLooped,
 * isFullscreen and isShowingActionBar, which button handlers, lifecycle callbacks and the
 * saved-instance bundle all read and write. The activity registers with the application's
 * NetworkUtils, reacts to network changes by pausing, showing a dialog or reloading a streamed
 * video, and unregisters in onDestroy.
 */
package com.pelrodor.pelrodor.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.pelrodor.pelrodor.PelroDorApplication;
import com.pelrodor.pelrodor.R;
import com.pelrodor.pelrodor.listeners.INetworkChangedListener;
import com.pelrodor.pelrodor.util.LanguageHandler;
import com.pelrodor.pelrodor.util.NetworkUtils;
import com.pelrodor.pelrodor.util.VideoControllerBehavior;
import com.pelrodor.pelrodor.util.VideoDialog;
import com.pelrodor.pelrodor.util.VideoLoader;

import java.io.File;

public class VideoActivity extends FragmentActivity implements INetworkChangedListener {

    private final String TAG = VideoActivity.class.getSimpleName();
    /**
     * Bundle keys used by onSaveInstanceState and onRestoreInstanceState; both sides must use the
     * same key, or the restored value falls back to 0 or false.
     */
    private final static String STATE_PROGRESS_TIME = "progressTime";
    private final static String STATE_VIDEO_DURATION = "videoDuration";
    private final static String STATE_IS_PAUSED = "isPaused";
    private final static String STATE_IS_SHOWING_ACTIONBAR = "isShowingActionBar";
    /**
     * Largest movement in pixels, on either axis, between touch down and up that still counts as a
     * tap on the video view.
     */
    private static final int CLICK_ACTION_THRESHOLD = 20;

    /* Layout */
    private RelativeLayout playerController;
    public VideoView normalVideoView;
    private FrameLayout controllerContainer;
    /* State */
    private boolean controllerIsOnBottom;
    private boolean isFullscreen;
    private boolean isShowingActionBar;
    private boolean isLooped;
    /**
     * True when element 7 of the video info is "true". A local video ignores NO_INTERNET and
     * DISCONNECTED network states.
     */
    private boolean isLocal;
    /* Controller */
    private TextView timeLeft;
    private SeekBar seekBar;
    private ProgressBar progressBar;
    private boolean isPaused;
    /* Buttons */
    private ImageButton btnPlay;
    private ImageButton btnFullscreen;
    private ImageButton btnLoop;
    private NetworkUtils mNetworkUtils;
    /* TextViews */
    private TextView credits;
    private TextView title;
    private TextView deleteDownload;
    private TextView description;
    private LanguageHandler mLanguageHandler;
    /* Cardboard-only views */
    private LinearLayout cardboardInfoContainer;
    private TextView cardboardInfoText;
    /**
     * Copies the current playback position into the seek bar and refreshes the remaining-time
     * label. While the video is playing it reposts itself with a 1 ms delay, so it keeps running
     * until playback stops. Each call to togglePause, onPrepared and onConfigurationChanged
     * restarts this chain.
     */
    private Runnable onEverySecond = new Runnable() {
        @Override
        public void run() {
            if (seekBar != null) {
                seekBar.setProgress(normalVideoView.getCurrentPosition());
                VideoControllerBehavior.updateTimeLeft(timeLeft, normalVideoView);
            }

            if (normalVideoView.isPlaying()) {
                seekBar.postDelayed(onEverySecond, 1);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setDisplayShowHomeEnabled(true);
        }

        initNetworkChangeListener();
        initFields();

        // Element layout used here: 0 title, 1 description, 3 credit text, 4 credit URL, 5 path of
        // the downloaded file, 6 "true" if downloaded, 7 "true" if local. A missing extra or a
        // shorter array throws here.
        final String[] info = getIntent().getStringArrayExtra("video_info");
        String titleText = info[0];
        String descriptionText = info[1];
        final String downloaded = info[6];

        if (info[7].equals("true")) {
            isLocal = true;
        } else {
            isLocal = false;
        }

        title.setText(titleText);
        description.setText(descriptionText);
        setCredits(info);
        normalVideoView.setVisibility(View.VISIBLE);
        cardboardInfoContainer.setVisibility(View.GONE);

        // handleIntent at the end of onCreate calls initVideoPlayer again. The view therefore gets
        // the same URI and listeners a second time.
        initVideoPlayer();

        ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView_video);
        // Returning true consumes the touch, so the scroll view cannot scroll while fullscreen. In
        // normal mode it returns false and scrolls as usual.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return isFullscreen;
            }
        });

        deleteDownload = (TextView) findViewById(R.id.tv_video_delete);
        deleteDownload.setText(mLanguageHandler.getStringForKey("video_detail_delete"));

        // Enabled and visible only when the video info marks the file as downloaded. Any other
        // value, including "TRUE", hides it.
        if (downloaded.equals("true")) {
            deleteDownload.setEnabled(true);
        } else {
            deleteDownload.setEnabled(false);
        }
        deleteDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file = new File(info[5]);
                // Without write permission the click only asks for it and deletes nothing, so the
                // user has to tap again after granting it.
                if (ContextCompat.checkSelfPermission(VideoActivity.this,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(VideoActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            /* requestCode = */ 25334);
                } else {
                    VideoLoader.deleteRecursive(file, deleteDownload, null, -1);
                }
            }
        });
        if (downloaded.equals("true")) {
            deleteDownload.setVisibility(View.VISIBLE);
        } else {
            deleteDownload.setVisibility(View.GONE);
        }

        btnPlay = (ImageButton) findViewById(R.id.ib_playbutton);
        btnPlay.setImageResource(R.drawable.ic_pause);
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current pause flag. A paused video (true) is started and a playing
                // one (false) is paused.
                togglePause(isPaused);
            }
        });

        /* Fullscreen button */
        btnFullscreen = (ImageButton) findViewById(R.id.ib_fullscreen);
        // Each click toggles fullscreen. It also flips isShowingActionBar, which
        // getActionBarHeight reads when the video is next scaled.
        btnFullscreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFullscreen) {
                    VideoControllerBehavior.enableFullscreen(VideoActivity.this, btnFullscreen);
                    isFullscreen = true;
                    isShowingActionBar = false;
                } else {
                    VideoControllerBehavior.disableFullscreen(VideoActivity.this, btnFullscreen);
                    isFullscreen = false;
                    isShowingActionBar = true;
                }
            }
        });

        /* Loop button */
        btnLoop = (ImageButton) findViewById(R.id.ib_loop);
        btnLoop.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_loop));
        btnLoop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only flips the flag and icon. The completion listener reads isLooped to decide
                // whether to restart from 0.
                if (isLooped) {
                    btnLoop.setImageDrawable(ContextCompat.getDrawable(VideoActivity.this,
                            R.drawable.ic_loop));
                    isLooped = false;
                } else {
                    btnLoop.setImageDrawable(ContextCompat.getDrawable(VideoActivity.this,
                            R.drawable.ic_loop_active));
                    isLooped = true;
                }
            }
        });

        /* Cardboard button is hidden for normal video */
        final ImageButton btnCardboard = (ImageButton) findViewById(R.id.ib_cardboard);
        btnCardboard.setVisibility(View.GONE);
        // With the cardboard button gone, the fullscreen button is pinned to the parent's right
        // edge.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btnFullscreen.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        btnFullscreen.setLayoutParams(params);


        handleIntent(getIntent());
    }

    /**
     * Registers this activity with the application-wide NetworkUtils. onDestroy must remove it so
     * the shared object stops calling a dead activity.
     */
    protected void initNetworkChangeListener() {
        final PelroDorApplication application = (PelroDorApplication) getApplication();
        mNetworkUtils = application.getNetworkUtils();
        mNetworkUtils.addNetworkChangedListener(this);
    }

    /**
     * Must run before any other setup in onCreate, because every later step reads these views.
     * Starting with isPaused true matches the play icon set once the video is prepared.
     */
    protected void initFields() {
        isPaused = true;
        controllerIsOnBottom = false;
        isFullscreen = false;
        isShowingActionBar = true;
        isLooped = false;
        controllerContainer = (FrameLayout) findViewById(R.id.container_player_controller);
        mLanguageHandler = LanguageHandler.getInstance(this);
        playerController = (RelativeLayout) findViewById(R.id.rel_player_controller);

        timeLeft = (TextView) findViewById(R.id.tv_video_timeleft);
        seekBar = (SeekBar) findViewById(R.id.seek_bar_video);
        seekBar.setOnSeekBarChangeListener(new SeekBarListener());
        progressBar = (ProgressBar) findViewById(R.id.progressBar_video);

        normalVideoView = (VideoView) findViewById(R.id.video_view_normal);
        title = (TextView) findViewById(R.id.tv_video_title);
        description = (TextView) findViewById(R.id.tv_video_description);

        credits = (TextView) findViewById(R.id.tv_video_credit);
        cardboardInfoContainer = (LinearLayout) findViewById(R.id.lin_video_type);
        cardboardInfoText = (TextView) findViewById(R.id.tv_video_type);
        cardboardInfoText.setText(mLanguageHandler.getStringForKey("video_detail_type_description"));
    }

    /**
     * Returns true when neither axis moved more than the threshold. Example: down at (100,100) and
     * up at (115,90) gives differences 15 and 10, so it is a click; an up at (125,100) gives 25 on
     * x, so it is not.
     */
    private boolean isAClick(float startX, float endX, float startY, float endY) {
        float differenceX = Math.abs(startX - endX);
        float differenceY = Math.abs(startY - endY);
        return !(differenceX > CLICK_ACTION_THRESHOLD || differenceY > CLICK_ACTION_THRESHOLD);
    }

    /**
     * An empty credit clears the label even when a URL is present. A credit with a URL is wrapped
     * in an anchor and parsed with Html.fromHtml, and LinkMovementMethod makes the link tappable.
     */
    protected void setCredits(String[] info) {
        String credit = info[3];
        String creditUrl = info[4];
        if (!credit.isEmpty()) {
            if (!creditUrl.isEmpty()) {
                String url = "<a href=\"" + creditUrl + "\">" + credit + "</a> ";
                Spanned result = Html.fromHtml(url);
                credits.setText(result);
                credits.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                credits.setText(credit);
            }
        } else {
            credits.setText("");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.v(TAG, "Configuration has changed");
        // Landscape hides the action bar and portrait shows it. Either way the flag is updated
        // before the video is rescaled, because getActionBarHeight depends on it.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getActionBar().hide();
            isShowingActionBar = false;
            scaleVideoToDisplayMetrics();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            getActionBar().show();
            isShowingActionBar = true;
            scaleVideoToDisplayMetrics();
        }

        VideoControllerBehavior.scaleControllerToDisplayMetrics(this, playerController);

        // Restarts the position updater after the layout change.
        seekBar.postDelayed(onEverySecond, 1);
    }

    /**
     * Looks up the platform's status bar dimension by name, and returns 0 if the resource is not
     * found.
     */
    protected int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Returns the action bar's height only when isShowingActionBar is false, and 0 when it is
     * showing.
     */
    protected int getActionBarHeight() {
        int result = 0;
        if (!isShowingActionBar) {
            result = getActionBar().getHeight();
        }

        return result;
    }

    /**
     * The video takes the full display width and a height of display height plus status bar minus
     * getActionBarHeight plus 1. Example: a 1080x1920 display with a 63 px status bar and a hidden
     * 168 px action bar gives 1080x1816, centred in the parent.
     */
    protected void scaleVideoToDisplayMetrics() {
        Log.v(TAG, "scaleVideoToDisplayMetrics");
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(metrics.widthPixels,
                metrics.heightPixels + getStatusBarHeight() - getActionBarHeight() + 1);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        normalVideoView.setLayoutParams(params);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.video, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home/up arrow enabled in onCreate just closes the activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.i(TAG, hashCode() + ".onNewIntent()");
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * Called from onCreate and onNewIntent(Intent) to handle the intent action.
     */
    private void handleIntent(Intent intent) {
        Log.v(TAG, "handleIntent");
        // Only logs the intent. The URI itself is read later from getIntent in initVideoPlayer.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Log.v(TAG, "Intent received");
            Uri fileUri = intent.getData();
            if (fileUri == null) {
                Log.v(TAG, "No video uri specified");
            } else {
                Log.v(TAG, "Using file " + fileUri.toString());
            }
        } else {
            Log.v(TAG, "Intent is not an ACTION_VIEW");
        }

        // Without internet, and for a video that is not local, the user sees a dialog, playback is
        // paused and the spinner is hidden. The player is still initialised afterwards.
        if (mNetworkUtils.getNetworkState() == NetworkUtils.NetworkState.INTERNET || isLocal) {
            // Video can be streamed or played locally
        } else {
            VideoDialog.showNoInternetDialog(VideoActivity.this);
            togglePause(false);
            progressBar.setVisibility(View.GONE);
        }

        initVideoPlayer();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Position and duration are stored as longs and cast back to int on restore.
        savedInstanceState.putLong(VideoActivity.STATE_PROGRESS_TIME, normalVideoView.getCurrentPosition());
        savedInstanceState.putLong(VideoActivity.STATE_VIDEO_DURATION, normalVideoView.getDuration());
        savedInstanceState.putBoolean(VideoActivity.STATE_IS_PAUSED, isPaused);
        savedInstanceState.putBoolean(VideoActivity.STATE_IS_SHOWING_ACTIONBAR, isShowingActionBar);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Seeks the view and sets the seek bar's max and progress from the saved values. Only a
        // saved paused state is applied; a saved playing state does not start playback.
        long progressTime = savedInstanceState.getLong(VideoActivity.STATE_PROGRESS_TIME);
        normalVideoView.seekTo((int) progressTime);

        seekBar.setMax((int) savedInstanceState.getLong(VideoActivity.STATE_VIDEO_DURATION));
        seekBar.setProgress((int) progressTime);

        isPaused = savedInstanceState.getBoolean(VideoActivity.STATE_IS_PAUSED);
        if (isPaused) {
            normalVideoView.pause();
        }

        isShowingActionBar = savedInstanceState.getBoolean(VideoActivity.STATE_IS_SHOWING_ACTIONBAR);
    }

    @Override
    protected void onPause() {
        super.onPause();
        normalVideoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        normalVideoView.resume();
        VideoControllerBehavior.updateTimeLeft(timeLeft, normalVideoView);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishing on stop means the activity does not survive being sent to the background;
        // returning to it requires a new launch.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, pairing with initNetworkChangeListener.
        mNetworkUtils.removeNetworkChangedListener(this);
        super.onDestroy();
    }

    /**
     * Pause or resume the video.
     */
    private void togglePause(boolean value) {
        // true starts playback and shows the pause icon, false pauses and shows the play icon.
        // Both paths restart the position updater and refresh the remaining time.
        if (value) {
            normalVideoView.start();
            isPaused = false;
            btnPlay.setImageResource(R.drawable.ic_pause);
        } else {
            normalVideoView.pause();
            isPaused = true;
            btnPlay.setImageResource(R.drawable.ic_play);
        }
        seekBar.postDelayed(onEverySecond, 1);
        VideoControllerBehavior.updateTimeLeft(timeLeft, normalVideoView);
    }

    protected void initVideoPlayer() {
        Log.v(TAG, "initVideoPlayer");
        // Scales the view first, then sets the URI from the current intent's data, which may be
        // null if the intent has none.
        scaleVideoToDisplayMetrics();
        Uri uri = getIntent().getData();
        normalVideoView.setVideoURI(uri);
        // Runs on an error. It shows the not-found dialog on the UI thread, hides the spinner and
        // shows the play icon. Returning true marks the error as handled, so MediaPlayer does not
        // go on to call the completion listener.
        normalVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e(TAG, "Error loading video");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        VideoDialog.showVideoNotFoundDialog(VideoActivity.this);
                    }
                });

                progressBar.setVisibility(View.GONE);
                btnPlay.setImageResource(R.drawable.ic_play);
                return true;
            }
        });

        // At the end the video is rewound to 0 and marked paused. If loop is on, togglePause(true)
        // starts it again from the start.
        normalVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                seekBar.setProgress(0);
                normalVideoView.seekTo(0);
                btnPlay.setImageResource(R.drawable.ic_play);
                isPaused = true;
                if (isLooped) {
                    togglePause(true);
                }
            }
        });
        // Once prepared, the seek bar's range becomes the duration in milliseconds and the spinner
        // is hidden. start immediately followed by pause leaves the video paused at its start,
        // consistent with isPaused and the play icon.
        normalVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                seekBar.setMax(normalVideoView.getDuration());
                seekBar.postDelayed(onEverySecond, 1);
                btnPlay.setImageResource(R.drawable.ic_play);
                progressBar.setVisibility(View.GONE);
                normalVideoView.start();
                normalVideoView.pause();
            }
        });
        // Returns true for every event so the view keeps receiving the stream after ACTION_DOWN
        // and gets the matching ACTION_UP. Only a tap (see isAClick) slides the controller; drags
        // are ignored.
        normalVideoView.setOnTouchListener(new View.OnTouchListener() {
            private float startX;
            private float startY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startX = event.getX();
                        startY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        float endX = event.getX();
                        float endY = event.getY();
                        if (isAClick(startX, endX, startY, endY)) {
                            Context context = getApplicationContext();
                            if (controllerIsOnBottom) {
                                VideoControllerBehavior.slideControllerUp(context, playerController);
                                controllerIsOnBottom = false;
                            } else {
                                VideoControllerBehavior.slideControllerDown(context, playerController);
                                controllerIsOnBottom = true;
                            }

                        }
                        break;
                }

                return true;
            }
        });
    }

    @Override
    public void networkChanged(NetworkUtils.NetworkState networkState) {
        Log.v(TAG, "networkChanged: " + networkState.name());
        // PENDING shows the spinner. NO_INTERNET and DISCONNECTED pause a non-local video and show
        // the no-internet dialog. INTERNET reloads the URI and rescales the view, so a stream
        // restarts after a reconnect.
        if (networkState == NetworkUtils.NetworkState.PENDING) {
            progressBar.setVisibility(View.VISIBLE);
        } else if (networkState == NetworkUtils.NetworkState.NO_INTERNET && !isLocal) {
            VideoDialog.showNoInternetDialog(VideoActivity.this);
            togglePause(false);
            progressBar.setVisibility(View.GONE);
        } else if (networkState == NetworkUtils.NetworkState.INTERNET) {
            Uri uri = getIntent().getData();
            normalVideoView.setVideoURI(uri);
            scaleVideoToDisplayMetrics();
        } else if (networkState == NetworkUtils.NetworkState.DISCONNECTED && !isLocal) {
            // Skips the dialog while the activity is finishing, for example after onStop called
            // finish.
            if (!isFinishing()) {
                VideoDialog.showNoInternetDialog(VideoActivity.this);
            }
            togglePause(false);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Maps user drags on the seek bar to seeks in the video.
     */
    protected class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user changes seek. Without this check, the programmatic setProgress calls from
            // onEverySecond would call seekTo continuously.
            if (fromUser) {
                normalVideoView.seekTo(progress);
                VideoControllerBehavior.updateTimeLeft(timeLeft, normalVideoView);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
