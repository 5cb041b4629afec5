/*
 * Plays one 360-degree video in a VR video widget under a custom controller with play/pause, loop,
 * seek bar and remaining-time text, plus fullscreen and stereo Cardboard modes. onCreate reads a
 * string-array extra holding the texts and flags, wires the views and then calls handleIntent,
 * which starts a background task that loads the intent's data URI. Widget callbacks in
 * ActivityEventListener and seek-bar drags in SeekBarListener drive the controller. Click
 * handlers, configuration changes and display-mode callbacks all share the mode flags. The
 * activity listens to the application's NetworkUtils from onCreate until onDestroy and reloads the
 * video when internet returns.
 */
package com.pelrodor.pelrodor.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrodor.pelrodor.PelroDorApplication;
import com.pelrodor.pelrodor.R;
import com.pelrodor.pelrodor.listeners.INetworkChangedListener;
import com.pelrodor.pelrodor.util.LanguageHandler;
import com.pelrodor.pelrodor.util.NetworkUtils;
import com.pelrodor.pelrodor.util.VideoControllerBehavior;
import com.pelrodor.pelrodor.util.VideoDialog;
import com.pelrodor.pelrodor.util.VideoLoader;
import com.google.vr.sdk.widgets.video.VrVideoEventListener;
import com.google.vr.sdk.widgets.video.VrVideoView;

import java.io.File;
import java.io.IOException;

public class VrActivity extends FragmentActivity implements INetworkChangedListener {
	private static final String TAG = VrActivity.class.getSimpleName();

	/**
	 * Bundle keys for the playback state written in onSaveInstanceState and read back in
	 * onRestoreInstanceState.
	 */
	private static final String STATE_PROGRESS_TIME = "progressTime";
	private static final String STATE_VIDEO_DURATION = "videoDuration";
	private static final String STATE_IS_PAUSED = "isPaused";
	private static final String STATE_IS_SHOWING_ACTIONBAR = "isShowingActionBar";

	private ImageButton btnPlay;
    private ImageButton btnLoop;
	private SeekBar seekBar;
	private TextView timeLeft;
	private ProgressBar progressBar;
	public VrVideoView vrVideoView;
    private RelativeLayout playerController;

    /**
     * Copied into VrVideoView.Options.inputFormat and inputType each time loadVideo builds its
     * options.
     */
    private int VIDEO_OPTIONS_FORMAT = 1;
	private int VIDEO_OPTIONS_TYPE = 1;
	/**
	 * Kept so that handleIntent can cancel the running load before it starts a new one.
	 */
	private BackgroundVideoLoaderTask backgroundVideoLoaderTask;

	private boolean isPaused;
    private boolean isLooped;
    /**
     * Tracks whether a tap in embedded mode last slid the controller down, so the next tap slides
     * it the other way.
     */
    private boolean controllerIsOnBottom;
	private boolean isLandscape;
	private boolean isFullscreen;
	/**
	 * Set before a rotation to portrait is requested, so that onConfigurationChanged can switch to
	 * stereo once the rotation has finished.
	 */
	private boolean isCardboard;
	private boolean isShowingActionBar;

	// For checking whether screen was landscape or portrait
	private int orientation;

    private LanguageHandler mLanguageHandler;
    private TextView videoTypeDescription;

	private ScrollView scrollView;

    private TextView title;
    private TextView description;
    private TextView credits;
    private TextView deleteDownload;

	private NetworkUtils mNetworkUtils;
	/**
	 * True when info[7] is "true". Loss of connection is then not treated as an error, because the
	 * video needs no network.
	 */
	private boolean isLocal;


    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setDisplayShowHomeEnabled(true);
        }
        // initFields must run before any of the code below, since title, description, credits and
        // mLanguageHandler are assigned there.
        initNetworkChangeListener();
        initFields();
        final LinearLayout cardboardInfoContainer = (LinearLayout) findViewById(R.id.lin_video_type);
        // Layout of the extra: 0 title, 1 description, 3 credit text, 4 credit URL, 5 path of the
        // downloaded file, 6 "true" if downloaded, 7 "true" if local. An absent extra, a shorter
        // array or a null flag entry throws here. Any flag value other than exactly "true" counts
        // as false.
        final String[] info = getIntent().getStringArrayExtra("video_info");
        String titleText = info[0];
        String descriptionText = info[1];
        String downloaded = info[6];
        if(info[7].equals("true")){
            this.isLocal = true;
        }else{
            this.isLocal = false;
        }

        // set texts
        title.setText(titleText);
        description.setText(descriptionText);
        setCredits(info);

        cardboardInfoContainer.setVisibility(View.VISIBLE);
        vrVideoView.setVisibility(View.VISIBLE);

        // The delete link is enabled and visible only when info[6] is "true". Otherwise it is
        // disabled and removed from the layout.
        deleteDownload = (TextView) findViewById(R.id.tv_video_delete);
        deleteDownload.setText(mLanguageHandler.getStringForKey("video_detail_delete"));
        if (downloaded.equals("true")) {
            deleteDownload.setEnabled(true);
        } else {
            deleteDownload.setEnabled(false);
        }

        deleteDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file = new File(info[5]);
                // Deletion runs only on a tap made while write permission is already held. A tap
                // without it only asks for the permission and deletes nothing.
                if (ContextCompat.checkSelfPermission(VrActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(VrActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            25334);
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
        // Starts with the pause icon while isPaused is false. onLoadSuccess later pauses the video
        // and swaps in the play icon.
        btnPlay.setImageResource(R.drawable.ic_pause);
        btnPlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                togglePause(isPaused);
            }
        });

        btnPlay = (ImageButton) findViewById(R.id.ib_playbutton);
        btnPlay.setImageResource(R.drawable.ic_pause);
        btnPlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                togglePause(isPaused);
            }
        });

        // Flips isLooped and the icon. onCompletion reads the flag to decide whether the video
        // restarts.
        btnLoop = (ImageButton) findViewById(R.id.ib_loop);
        btnLoop.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.ic_loop));
        btnLoop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isLooped)  {
                    btnLoop.setImageDrawable(ContextCompat.getDrawable(VrActivity.this,R.drawable.ic_loop));
                    isLooped = false;
                }else {
                    btnLoop.setImageDrawable(ContextCompat.getDrawable(VrActivity.this,R.drawable.ic_loop_active));
                    isLooped = true;
                }
            }
        });

		ImageButton btnFullscreen = (ImageButton) findViewById(R.id.ib_fullscreen);
		btnFullscreen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Log.v(TAG, "btnFullscreen - onClick");

				// Toggles between fullscreen mono and embedded. onDisplayModeChanged sets the same
				// flags again when the widget reports the change.
				if (!isFullscreen) {
					Log.v(TAG, "btnFullscreen - onClick - not fullscreen");
					vrVideoView.setDisplayMode(VrVideoView.DisplayMode.FULLSCREEN_MONO);
					isFullscreen = true;
					isShowingActionBar = false;
				} else {
					Log.v(TAG, "btnFullscreen - onClick - fullscreen");
					vrVideoView.setDisplayMode(VrVideoView.DisplayMode.EMBEDDED);
					isFullscreen = false;
					isShowingActionBar = true;
				}
			}
		});

		final ImageButton btnCardboard = (ImageButton) findViewById(R.id.ib_cardboard);
		btnCardboard.setVisibility(View.VISIBLE);
		btnCardboard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Log.v(TAG, "btnCardboard - onClick");

				// In landscape, portrait is requested and stereo mode is deferred to
				// onConfigurationChanged through isCardboard. In portrait, stereo mode starts at
				// once.
				if (isLandscape) {
					Log.v(TAG, "btnCardboard - isLandscape");
					isCardboard = true;
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				} else {
					Log.v(TAG, "btnCardboard - NOT isLandscape");
					vrVideoView.setDisplayMode(VrVideoView.DisplayMode.FULLSCREEN_STEREO);
				}
			}
		});

		// Loading starts last, so every field and listener the widget callbacks touch is already
		// assigned.
		handleIntent(getIntent());
	}

	protected void initFields(){
		this.isPaused = false;
        this.controllerIsOnBottom = false;
		this.isFullscreen = false;
		this.isCardboard = false;
        this.isLooped = false;

		isShowingActionBar = true;

		// Records the orientation at start-up. Afterwards isLandscape is updated only in
		// onConfigurationChanged.
		this.orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			isLandscape = true;
		} else {
			isLandscape = false;
		}

		scrollView = (ScrollView) findViewById(R.id.scrollView_video);
		mLanguageHandler = LanguageHandler.getInstance(this);
		videoTypeDescription = (TextView) findViewById(R.id.tv_video_type);
		videoTypeDescription.setText(mLanguageHandler.getStringForKey("video_detail_type_description"));
        playerController = (RelativeLayout)findViewById(R.id.rel_player_controller);
        timeLeft = (TextView)findViewById(R.id.tv_video_timeleft);
        seekBar = (SeekBar) findViewById(R.id.seek_bar_video);
        seekBar.setOnSeekBarChangeListener(new SeekBarListener());
        progressBar = (ProgressBar) findViewById(R.id.progressBar_video);
        vrVideoView = (VrVideoView) findViewById(R.id.video_view_360);
        vrVideoView.setEventListener(new ActivityEventListener());
        // The widget's built-in fullscreen button is turned off, so mode changes come from
        // btnFullscreen and btnCardboard.
        vrVideoView.setFullscreenButtonEnabled(false);
        title = (TextView) findViewById(R.id.tv_video_title);
        description = (TextView) findViewById(R.id.tv_video_description);
        credits = (TextView) findViewById(R.id.tv_video_credit);
	}

	protected void initNetworkChangeListener() {
		PelroDorApplication application = (PelroDorApplication) getApplication();
		mNetworkUtils = application.getNetworkUtils();
		// Paired with removeNetworkChangedListener in onDestroy. Between the two, networkChanged
		// may be called at any time.
		mNetworkUtils.addNetworkChangedListener(this);
	}

    /**
     * Both credit and URL non-empty: the text is wrapped in an anchor and LinkMovementMethod makes
     * it tappable. Credit without URL: plain text. Empty credit: the view is cleared whatever the
     * URL is. Both strings go into the HTML unescaped.
     */
    protected void setCredits(String[] info){
        String credit = info[3];
        String creditUrl = info[4];

        if (!credit.isEmpty()) {
            if(!creditUrl.isEmpty()) {
                Spanned result = Html.fromHtml("<a href=\"" + creditUrl + "\">"
                        + credit + "</a> ");
                credits.setText(result);
                credits.setMovementMethod(LinkMovementMethod.getInstance());
            }else{
                credits.setText(credit);
            }
        }else{
            credits.setText("");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishes whenever the activity stops, so leaving the screen ends it rather than keeping
        // it for a return.
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.video, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow closes this screen instead of navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		// The loader reads getIntent().getData() when it runs, so replacing the intent first makes
		// it load the new URI.
		Log.i(TAG, hashCode() + ".onNewIntent()");
		// Save the intent so that later getIntent() calls use this new Intent.
		setIntent(intent);
		// Load the new video.
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		Log.v(TAG, "handleIntent");

		// Determine if the Intent contains a file to load.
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

		// Cancels any earlier load before starting a fresh task for the current intent.
		if (backgroundVideoLoaderTask != null) {
			backgroundVideoLoaderTask.cancel(true);
		}
		backgroundVideoLoaderTask = new BackgroundVideoLoaderTask();
		backgroundVideoLoaderTask.execute();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putLong(STATE_PROGRESS_TIME, vrVideoView.getCurrentPosition());
		savedInstanceState.putLong(STATE_VIDEO_DURATION, vrVideoView.getDuration());
		savedInstanceState.putBoolean(STATE_IS_PAUSED, isPaused);

		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		long progressTimeState = savedInstanceState.getLong(STATE_PROGRESS_TIME);
		vrVideoView.seekTo(progressTimeState);
		// Cast to int the same way as in onLoadSuccess and onNewFrame, so the maximum and the
		// progress share one scale.
		seekBar.setMax((int) savedInstanceState.getLong(STATE_VIDEO_DURATION));
		seekBar.setProgress((int) progressTimeState);

		isPaused = savedInstanceState.getBoolean(STATE_IS_PAUSED);
		// Playback resumes by default after a restore, so a saved pause has to be reapplied.
		if (isPaused) {
			vrVideoView.pauseVideo();
		}

		isShowingActionBar = savedInstanceState.getBoolean(STATE_IS_SHOWING_ACTIONBAR);
	}

    @Override
    public void networkChanged(NetworkUtils.NetworkState networkState) {
        Log.v(TAG, "networkChanged: "+ networkState.name());
        // PENDING shows the spinner and INTERNET starts a new load. NO_INTERNET and DISCONNECTED
        // pause and show a dialog, but only for videos that are not local. Any other state or
        // combination changes nothing.
        if (networkState == NetworkUtils.NetworkState.PENDING) {
            progressBar.setVisibility(View.VISIBLE);
        } else if (networkState == NetworkUtils.NetworkState.NO_INTERNET && !isLocal) {
            vrVideoView.pauseVideo();
            // togglePause(false) pauses again and also sets isPaused, the play icon, a toast and
            // the time text.
            togglePause(false);
            progressBar.setVisibility(View.GONE);
            VideoDialog.showNoInternetDialog(this);
        } else if (networkState == NetworkUtils.NetworkState.INTERNET) {
            backgroundVideoLoaderTask = new BackgroundVideoLoaderTask();
            backgroundVideoLoaderTask.execute();
        }else if(networkState == NetworkUtils.NetworkState.DISCONNECTED && !isLocal) {
			// The dialog is skipped while the activity is finishing, because it could not be shown
			// over a closing window.
			if(!isFinishing()) VideoDialog.showNoInternetDialog(this);
            togglePause(false);
            progressBar.setVisibility(View.GONE);
        }
	}

    @Override
    protected void onPause() {
        super.onPause();
		// Rendering is paused and resumed with the activity's lifecycle. onDestroy shuts the
		// widget down before unregistering the listener.
		vrVideoView.pauseRendering();
    }

    @Override
    protected void onResume() {
        super.onResume();
		vrVideoView.resumeRendering();
		VideoControllerBehavior.updateTimeLeft(timeLeft, vrVideoView);
    }

	@Override
	protected void onDestroy() {
		vrVideoView.shutdown();
		mNetworkUtils.removeNetworkChangedListener(this);
		super.onDestroy();
	}

	/**
	 * Play the video if value is true, otherwise pause it.
	 */
	private void togglePause(boolean value) {
        // Callers pass isPaused, so the flag acts as a toggle. With isPaused true,
        // togglePause(true) plays and clears the flag. With it false, togglePause(false) pauses
        // and sets it.
        if (value) {
            vrVideoView.playVideo();
            isPaused = false;
            btnPlay.setImageResource(R.drawable.ic_pause);
        }else  {
            vrVideoView.pauseVideo();
            isPaused = true;
            btnPlay.setImageResource(R.drawable.ic_play);
			Toast.makeText(this,"paused", Toast.LENGTH_SHORT).show();
        }
		VideoControllerBehavior.updateTimeLeft(timeLeft, vrVideoView);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.v(TAG, "onConfigurationChanged");

		super.onConfigurationChanged(newConfig);

		// Landscape hides the action bar and portrait shows it. isLandscape decides how the next
		// Cardboard tap behaves.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			getActionBar().hide();
			isShowingActionBar = false;
			isLandscape = true;
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			getActionBar().show();
			isShowingActionBar = true;
			isLandscape = false;

			// Enter cardboard mode once the screen has turned to portrait
			if (isCardboard) {
				Log.v(TAG, "onConfigurationChanged - isCardboard");
				vrVideoView.setDisplayMode(VrVideoView.DisplayMode.FULLSCREEN_STEREO);
			}
		}

        // The controller is rescaled after every configuration change, since the display metrics
        // may have changed.
        VideoControllerBehavior.scaleControllerToDisplayMetrics(this, playerController);

    }

	/**
	 * Listen to the important events from widget.
	 */
	protected class ActivityEventListener extends VrVideoEventListener {
		/**
		 * Called by video widget when the display mode changes.
		 */
		@Override
		public void onDisplayModeChanged(int newDisplayMode) {
			// Keeps the flags in step with the widget whatever caused the change, including
			// leaving fullscreen from the widget itself. onClick depends on these flags.
			super.onDisplayModeChanged(newDisplayMode);

			if (newDisplayMode == VrVideoView.DisplayMode.FULLSCREEN_MONO) {
				isFullscreen = true;
				isCardboard = false;
			} else if (newDisplayMode == VrVideoView.DisplayMode.EMBEDDED) {
				isFullscreen = false;
				isCardboard = false;
			} else if (newDisplayMode == VrVideoView.DisplayMode.FULLSCREEN_STEREO) {
				isFullscreen = false;
				isCardboard = true;
			}

			VideoControllerBehavior.scaleControllerToDisplayMetrics(VrActivity.this, playerController);
		}

        /**
         * Called by video widget on the UI thread when it's done loading the video.
         */
        @Override
        public void onLoadSuccess() {
            Log.v(TAG, "Successfully loaded video");
            // The maximum is the duration in the same units as getCurrentPosition, so onNewFrame's
            // progress maps one to one onto the bar.
            seekBar.setMax((int) vrVideoView.getDuration());
            // A reload after a failed load makes the video playable again.
            btnPlay.setEnabled(true);

            VideoControllerBehavior.updateTimeLeft(timeLeft, vrVideoView);

            progressBar.setVisibility(View.GONE);
            // A loaded video is held paused at its start until the user presses play.
            vrVideoView.pauseVideo();
			btnPlay.setImageResource(R.drawable.ic_play);
			isPaused = true;
        }

        /**
         * Called by video widget on the UI thread on any asynchronous error.
         */
        @Override
        public void onLoadError(String errorMessage) {
            Log.e(TAG, "Error loading video: " + errorMessage);

			// With internet available, the failure is reported as a missing video. Otherwise it is
			// reported as a connection problem.
			if (mNetworkUtils.getNetworkState() == NetworkUtils.NetworkState.INTERNET) {
				VideoDialog.showVideoNotFoundDialog(VrActivity.this);
			} else {
				VideoDialog.showNoInternetDialog(VrActivity.this);
			}
			progressBar.setVisibility(View.GONE);
            btnPlay.setImageResource(R.drawable.ic_play);
            // Play stays disabled until a later successful load enables it again.
            btnPlay.setEnabled(false);
        }

        @Override
        public void onClick() {
            Context context = getApplicationContext();

            // In fullscreen or Cardboard mode a tap toggles playback. In embedded mode it slides
            // the controller up or down instead.
            if (isFullscreen || isCardboard) {
                togglePause(isPaused);
            } else if(controllerIsOnBottom){
                VideoControllerBehavior.slideControllerUp(context, playerController);
                controllerIsOnBottom = false;
            } else {
                VideoControllerBehavior.slideControllerDown(context, playerController);
                controllerIsOnBottom = true;
            }
        }

		/**
		 * Update the progressbar and remaining time without interrupting the video
		 */
		@Override
		public void onNewFrame() {
			// Runs on every frame, keeping the bar and the time text in step with playback.
			seekBar.setProgress((int) vrVideoView.getCurrentPosition());
            VideoControllerBehavior.updateTimeLeft(timeLeft, vrVideoView);
        }


		/**
		 * Rewind to the start; play again if looping, otherwise stay paused.
		 */
		@Override
		public void onCompletion() {
			VideoControllerBehavior.updateTimeLeft(timeLeft, vrVideoView);

			// Rewinds in both cases. Looping plays again from the start; otherwise the video stays
			// paused at the start with the play icon.
			vrVideoView.seekTo(0);

            if (isLooped) {
                togglePause(true);
            }else {
                vrVideoView.pauseVideo();
                isPaused = true;
                btnPlay.setImageResource(R.drawable.ic_play);
            }
		}
    }

	/**
	 * If the user decides to seek, this class will change the timeLeft text to represent the
	 * user's choice.
	 */
	protected class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
		/**
		 * Update the textview which represents the remaining time left.
		 */
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// onNewFrame's setProgress also lands here. Without the fromUser check, the video
			// would seek to its own position on every frame.
			if (fromUser) {
				vrVideoView.seekTo(progress);
				VideoControllerBehavior.updateTimeLeft(timeLeft, vrVideoView);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	}

	/**
	 * Async task to load video uri on background thread.
	 */
	protected class BackgroundVideoLoaderTask extends AsyncTask<Void, Integer, Void> {

		/**
		 * Builds options from the two option fields and loads the URI of the current intent. An
		 * IOException is logged and yields false.
		 */
		protected boolean loadVideo() {
			Log.v(TAG, "loadVideo");

			boolean result = true;
			VrVideoView.Options videoOptions = new VrVideoView.Options();
			videoOptions.inputFormat = VIDEO_OPTIONS_FORMAT;
			videoOptions.inputType = VIDEO_OPTIONS_TYPE;

			// Load the video in a background thread to avoid blocking the UI thread.
			Uri uri = getIntent().getData();
			try {
				vrVideoView.loadVideo(uri, videoOptions);
			} catch (IOException e) {
				Log.e(TAG, "Couldn't open video", e);
				result = false;
			}

			return result;
		}

		@Override
		protected Void doInBackground(Void... proto) {
			// Runs off the UI thread. Success and failure arrive later through onLoadSuccess or
			// onLoadError.
			loadVideo();
			return null;
		}
	}
}
