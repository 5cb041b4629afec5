// Stand-in for the Google VR SDK's VrVideoView (a 360° video renderer that can't be had here):
// the members this app calls. A plain stand-in, not the real SDK: it draws nothing. loadVideo
// opens the URI to see that it can be read (a URI with no scheme or with file: as the local file
// at its path), reads the duration with MediaMetadataRetriever where it can, and reports
// onLoadSuccess or onLoadError on the main thread. Play and pause keep a position that advances
// with the clock while playing, up to the duration. A tap on the view is reported as onClick.
package com.google.vr.sdk.widgets.video;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

/**
 * The Google VR SDK's VrVideoView decodes the video and draws it as a 360° view. This stub draws
 * nothing and decodes no frames, so onNewFrame and onCompletion are never reported.
 */
public class VrVideoView extends FrameLayout {

    private static final String TAG = "VrVideoView";

    public static class Options {
        public int inputFormat;
        public int inputType;
    }

    public static class DisplayMode {
        public static final int EMBEDDED = 1;
        public static final int FULLSCREEN_MONO = 2;
        public static final int FULLSCREEN_STEREO = 3;
    }

    private VrVideoEventListener mEventListener;
    private Uri mUri;
    private long mDuration = 0;
    private long mPosition = 0;
    private long mPlayStartedAt = 0;
    private boolean mPlaying = false;
    private int mDisplayMode = DisplayMode.EMBEDDED;
    private boolean mFullscreenButtonEnabled = true;
    private boolean mRendering = true;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public VrVideoView(Context context) {
        super(context);
        init();
    }

    public VrVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mEventListener != null) {
                    mEventListener.onClick();
                }
            }
        });
    }

    public void setEventListener(VrVideoEventListener listener) {
        mEventListener = listener;
    }

    public void setFullscreenButtonEnabled(boolean enabled) {
        mFullscreenButtonEnabled = enabled;
    }

    /**
     * The mode is only stored and reported back to the listener. Nothing on screen changes in this
     * stub, and the fullscreen button flag set above is never read.
     */
    public void setDisplayMode(int displayMode) {
        Log.d(TAG, "setDisplayMode " + displayMode);
        mDisplayMode = displayMode;
        if (mEventListener != null) {
            mEventListener.onDisplayModeChanged(displayMode);
        }
    }

    public void loadVideo(Uri uri, Options options) throws IOException {
        Log.d(TAG, "loadVideo " + uri);
        mUri = uri;
        mPlaying = false;
        mPosition = 0;
        boolean localFile = uri.getScheme() == null || "file".equals(uri.getScheme());
        String error = null;
        try {
            InputStream in;
            if (localFile) {
                in = new FileInputStream(uri.getPath());
            } else if ("content".equals(uri.getScheme()) || "android.resource".equals(uri.getScheme())) {
                in = getContext().getContentResolver().openInputStream(uri);
            } else {
                in = new URL(uri.toString()).openStream();
            }
            in.close();
        } catch (Exception e) {
            error = e.toString();
        }
        long duration = 0;
        if (error == null) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                if (localFile) {
                    retriever.setDataSource(uri.getPath());
                } else if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
                    retriever.setDataSource(uri.toString(), new HashMap<String, String>());
                } else {
                    retriever.setDataSource(getContext(), uri);
                }
                duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            } catch (Exception e) {
                Log.d(TAG, "loadVideo no duration: " + e);
            } finally {
                retriever.release();
            }
        }
        mDuration = duration;
        final String loadError = error;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mEventListener == null) {
                    return;
                }
                if (loadError == null) {
                    mEventListener.onLoadSuccess();
                } else {
                    mEventListener.onLoadError(loadError);
                }
            }
        });
    }

    public long getDuration() {
        return mDuration;
    }

    public long getCurrentPosition() {
        long position = mPosition;
        if (mPlaying) {
            position += SystemClock.uptimeMillis() - mPlayStartedAt;
        }
        return Math.min(position, mDuration);
    }

    public void seekTo(long position) {
        mPosition = position;
        mPlayStartedAt = SystemClock.uptimeMillis();
    }

    /**
     * Only a clock starts here, and getCurrentPosition counts from it. No video or sound plays,
     * unlike the SDK.
     */
    public void playVideo() {
        if (!mPlaying) {
            mPlaying = true;
            mPlayStartedAt = SystemClock.uptimeMillis();
        }
    }

    public void pauseVideo() {
        if (mPlaying) {
            mPosition = getCurrentPosition();
            mPlaying = false;
        }
    }

    /**
     * Only a flag that nothing reads is set here. The SDK pauses and resumes its GL rendering.
     */
    public void pauseRendering() {
        mRendering = false;
    }

    public void resumeRendering() {
        mRendering = true;
    }

    public void shutdown() {
        pauseVideo();
        mRendering = false;
    }
}
