/*
 * Static helpers for a video player's control bar and fullscreen state, working with either a
 * plain VideoView or a VrVideoView. slideControllerUp and slideControllerDown run a 200 ms slide
 * animation on the controller and reset its layout when the animation ends.
 * scaleControllerToDisplayMetrics stretches the controller to the screen width. updateTimeLeft
 * writes "mm:ss/mm:ss" progress text, and enableFullscreen and disableFullscreen switch
 * presentation depending on which activity type is passed in. The slide and scale methods store
 * the last controller they were given in one static field.
 */
package com.pelrodor.pelrodor.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.VideoView;

import com.pelrodor.pelrodor.R;
import com.pelrodor.pelrodor.activity.VideoActivity;
import com.pelrodor.pelrodor.activity.VrActivity;
import com.google.vr.sdk.widgets.video.VrVideoView;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class VideoControllerBehavior {

    /**
     * Shared by every call and read again by the animation listeners when an animation ends. Each
     * listener therefore acts on whichever controller was passed most recently, not necessarily
     * the one it animated.
     */
    private static ViewGroup playerController;

    private final String TAG = VideoControllerBehavior.class.getSimpleName();

    public static void slideControllerUp(final Context context, ViewGroup controller) {
        playerController = controller;

        // Made visible before animating so the slide-in is drawn.
        playerController.setVisibility(View.VISIBLE);

        Animation anim = AnimationUtils.loadAnimation(context, R.anim.bottom_up);

        // Overrides the duration declared in the animation resource.
        anim.setDuration(200);

        playerController.startAnimation(anim);


        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                playerController.clearAnimation();

                // After the animation is cleared, new layout params keep the controller's measured
                // width and height and add a top margin equal to its height.
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        playerController.getWidth(), playerController.getHeight());

                lp.setMargins(0, playerController.getHeight(), 0, 0);

                playerController.setLayoutParams(lp);
            }

        });
    }

    public static void slideControllerDown(final Context context, ViewGroup controller) {
        playerController = controller;

        // Unlike sliding up, visibility changes only after the animation ends, so the controller
        // stays visible while it slides out and then takes no layout space.
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.bottom_down); //to load animation
        animation.setDuration(200);
        playerController.startAnimation(animation);

        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                playerController.clearAnimation();

                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        playerController.getWidth(), playerController.getHeight());
                lp.setMargins(0, playerController.getHeight(), 0, 0);
                playerController.setVisibility(View.GONE);

                playerController.setLayoutParams(lp);
            }

        });

    }

    /**
     * Accepts a VrVideoView or a VideoView; any other object leaves both times at zero and shows
     * "00:00/00:00". Millisecond positions are truncated to whole seconds, then split into minutes
     * and seconds. For example, a duration of 125,000 ms gives 125 s, floor(125/60) = 2 minutes
     * and 125 - 120 = 5 seconds, so "02:05". A progress of 61,000 ms gives "01:01", so the text
     * becomes "01:01/02:05".
     */
    public static void updateTimeLeft(TextView timeLeft, Object object) {

        double durationSeconds = 0;
        double progressSeconds = 0;

        if (object instanceof VrVideoView) {
            VrVideoView vr = (VrVideoView) object;
            durationSeconds = TimeUnit.MILLISECONDS.toSeconds(vr.getDuration());
            progressSeconds = TimeUnit.MILLISECONDS.toSeconds(vr.getCurrentPosition());
        } else if (object instanceof VideoView) {
            VideoView vr = (VideoView) object;
            durationSeconds = TimeUnit.MILLISECONDS.toSeconds(vr.getDuration());
            progressSeconds = TimeUnit.MILLISECONDS.toSeconds(vr.getCurrentPosition());
        }


        double durationMinutes = Math.floor(durationSeconds / 60);
        durationSeconds = durationSeconds - (60 * durationMinutes);

        double progressMinutes = Math.floor(progressSeconds / 60);
        progressSeconds = progressSeconds - (60 * progressMinutes);


        // %02d pads each value to two digits; minutes above 99 print all their digits.
        String timeProgressFormat = String.format(Locale.getDefault(), "%02d:%02d", (int) progressMinutes, (int) progressSeconds);
        String timeDurationFormat = String.format(Locale.getDefault(), "%02d:%02d", (int) durationMinutes, (int) durationSeconds);

        String s = timeProgressFormat + "/" + timeDurationFormat;
        timeLeft.setText(s);
    }

    /**
     * The width is the default display's full pixel width. The height keeps the controller's
     * current measured height, which is 0 if the view has not been laid out yet.
     */
    public static void scaleControllerToDisplayMetrics(Activity activity, ViewGroup controller) {
        playerController = controller;

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                metrics.widthPixels, playerController.getHeight());

        playerController.setLayoutParams(lp);
    }

    /**
     * VR activities return the video view to embedded mode, and plain video activities release the
     * landscape lock set by enableFullscreen. Any other activity only gets the button icon
     * changed, to the icon for entering fullscreen.
     */
    public static void disableFullscreen(Activity activity, ImageButton btnFullscreen) {
        Log.v(VideoControllerBehavior.class.getSimpleName(), "disableFullscreen");
        if (activity instanceof VrActivity) {
            Log.v(VideoControllerBehavior.class.getSimpleName(), " VR");
            VrActivity vrActivity = (VrActivity) activity;
            vrActivity.vrVideoView.setDisplayMode(VrVideoView.DisplayMode.EMBEDDED);
        } else if (activity instanceof VideoActivity) {
            Log.v(VideoControllerBehavior.class.getSimpleName(), " NO VR");
            VideoActivity noVrActivity = (VideoActivity) activity;
            // force portrait first, then let the sensor rotate freely again
            noVrActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            noVrActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }
        btnFullscreen.setImageResource(R.drawable.ic_fullscreen_on);
    }

    /**
     * The reverse of disableFullscreen: VR switches to mono fullscreen, and plain video locks
     * landscape until disableFullscreen releases it. The button may be null, in which case only
     * the mode changes.
     */
    public static void enableFullscreen(Activity activity, @Nullable ImageButton btnFullscreen) {
        Log.v(VideoControllerBehavior.class.getSimpleName(), "enableFullscreen");
        if (activity instanceof VrActivity) {
            Log.v(VideoControllerBehavior.class.getSimpleName(), " VR");
            VrActivity vrActivity = (VrActivity) activity;
            vrActivity.vrVideoView.setDisplayMode(VrVideoView.DisplayMode.FULLSCREEN_MONO);
        } else if (activity instanceof VideoActivity) {
            Log.v(VideoControllerBehavior.class.getSimpleName(), " NO VR");
            VideoActivity noVrActivity = (VideoActivity) activity;
            noVrActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        if (btnFullscreen != null) btnFullscreen.setImageResource(R.drawable.ic_fullscreen_off);

    }
}
