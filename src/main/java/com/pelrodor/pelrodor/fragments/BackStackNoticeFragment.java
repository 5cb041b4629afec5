package com.pelrodor.pelrodor.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Base for fragments that take part in back presses. A host passes its FragmentManager to
 * handleBackPressed, and each fragment asks its own children before acting itself.
 */
public class BackStackNoticeFragment extends Fragment {

    private static final String TAG = "BackStackNoticeFragment";


    /**
     * Handle backpress  for the fragments in a Fragment Manager
     *
     * @param fm the Fragment manager to scann for visible backpress interested fragments
     * @return true if one of the fragments consumes the backpress
     */
    public static boolean handleBackPressed(FragmentManager fm) {
        // Both the list and its entries are null-checked before use.
        if (fm.getFragments() != null) {
            for (Fragment fragment : fm.getFragments()) {
                // Only visible BackStackNoticeFragments are asked. The first one that consumes the
                // press ends the scan, so later fragments never see it.
                if (fragment != null && fragment.isVisible() && fragment instanceof BackStackNoticeFragment
                        && ((BackStackNoticeFragment) fragment).onBackPressed()) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Handle backpress for this fragment.
     * Important: Always look through child fragments before going through itself
     *
     * @return true if backpress was consumed.
     */
    public boolean onBackPressed() {
        boolean consumed = true;
        FragmentManager childFm = getChildFragmentManager();
        // Recursing into the child manager first means the deepest visible fragment always gets
        // the press before its parents.
        if (!handleBackPressed(childFm)) { // only handle your own backpress after your childs did not
            // Returns false when hidden or when the child stack is empty, so the caller can handle
            // the press itself.
            if (getUserVisibleHint() && childFm.getBackStackEntryCount() > 0) {
                childFm.popBackStack();
            } else {
                consumed = false;
            }
        }
        return consumed;
    }
}
