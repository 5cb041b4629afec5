/*
 * Shows a login screen over other content by adding a LoginFragment into an overlay container and
 * making the overlay visible, and removes it again. To find the fragment it looks up the tag
 * "LoginFragment" and falls back to the last fragment added here, because a committed add runs
 * later.
 */
package com.pelrodor.pelrodor.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.widget.FrameLayout;

import com.pelrodor.pelrodor.fragments.LoginFragment;

public class LoginHelper {

    private final String TAG = LoginHelper.class.getSimpleName();
    private FrameLayout overlay;
    private FragmentManager fm;
    private int resourceId;
    // An add that is still pending is not found by tag yet.
    private Fragment pendingLoginFragment;

    public LoginHelper(FrameLayout overlay, FragmentManager fm, int overlayResId) {
        this.overlay = overlay;
        this.fm = fm;
        this.resourceId = overlayResId;
    }

    public void showLoginFragment() {
        Log.v(TAG, "showLoginFragment");
        // Removing first keeps at most one login fragment in the container when this is called
        // repeatedly.
        removeLoginFragment();

        this.overlay.setVisibility(FrameLayout.VISIBLE);
        pendingLoginFragment = new LoginFragment();
        this.fm.beginTransaction().add(this.resourceId, pendingLoginFragment, "LoginFragment").commit();
    }

    public void removeLoginFragment() {
        Log.v(TAG, "removeLoginFragment");
        Fragment fragment = this.fm.findFragmentByTag("LoginFragment");
        if (fragment == null) {
            fragment = pendingLoginFragment;
        }
        pendingLoginFragment = null;
        // The overlay is hidden only when a fragment was found; with nothing to remove, its
        // visibility is left as it is.
        if (fragment != null) {
            this.fm.beginTransaction().remove(fragment).commit();
            this.overlay.setVisibility(FrameLayout.GONE);
        }
    }
}
