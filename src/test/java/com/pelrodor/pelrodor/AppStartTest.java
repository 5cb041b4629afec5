/*
 * Checks how the app starts and moves between screens: the first screen and a permission request,
 * every side-menu entry, reopening the last screen on a later launch, and the question asked
 * before back quits. Each test starts MainActivity through launch(), acts through the AppTest
 * helpers, and reads the visible screen through shown(), which finds the fragment registered under
 * the tag "ftag".
 */
package com.pelrodor.pelrodor;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.pelrodor.pelrodor.activity.MainActivity;
import com.pelrodor.pelrodor.fragments.BuddiesFragment;
import com.pelrodor.pelrodor.fragments.CCardsFragment;
import com.pelrodor.pelrodor.fragments.CoursesFragment;
import com.pelrodor.pelrodor.fragments.DivesFragment;
import com.pelrodor.pelrodor.fragments.HandSignalsFragment;
import com.pelrodor.pelrodor.fragments.HomeFragment;
import com.pelrodor.pelrodor.fragments.ProfileFragment;
import com.pelrodor.pelrodor.fragments.SettingsFragment;
import com.pelrodor.pelrodor.fragments.ShopsFragment;
import com.pelrodor.pelrodor.fragments.SitesFragment;
import com.pelrodor.pelrodor.fragments.SupportFragment;
import com.pelrodor.pelrodor.fragments.TablesFragment;
import com.pelrodor.pelrodor.fragments.VideosFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppStartTest extends AppTest {

    /**
     * The fragment in the content area, found by the tag "ftag" that the tests rely on
     * MainActivity using for every screen; null when none is shown.
     */
    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag("ftag");
    }

    @Test
    public void startsOnHomeAndEachSideMenuEntryOpensItsScreen() {
        MainActivity activity = launch();
        assertTrue(shown(activity) instanceof HomeFragment);
        // The launch must have asked for at least one runtime permission; which one is not
        // checked.
        assertFalse(shadowOf(activity).getLastRequestedPermission() == null);

        // A LinkedHashMap keeps insertion order, so entries are tapped in this order, and
        // menu_home comes last to check the way back to the start screen from another screen.
        Map<String, Class<?>> entries = new LinkedHashMap<>();
        entries.put("menu_certifications", CCardsFragment.class);
        entries.put("menu_courses", CoursesFragment.class);
        entries.put("menu_dives", DivesFragment.class);
        entries.put("menu_buddies", BuddiesFragment.class);
        entries.put("menu_sites", SitesFragment.class);
        entries.put("menu_videos", VideosFragment.class);
        entries.put("menu_signals", HandSignalsFragment.class);
        entries.put("menu_tables", TablesFragment.class);
        entries.put("menu_shops", ShopsFragment.class);
        entries.put("menu_profile", ProfileFragment.class);
        entries.put("menu_settings", SettingsFragment.class);
        entries.put("menu_support", SupportFragment.class);
        entries.put("menu_home", HomeFragment.class);
        for (Map.Entry<String, Class<?>> entry : entries.entrySet()) {
            openEntry(activity, entry.getKey());
            // The menu key is the assertion message, so a failure names the entry that opened the
            // wrong screen.
            assertEquals(entry.getKey(), entry.getValue(), shown(activity).getClass());
            // Being added is not enough: the screen must have reached the resumed state once
            // openEntry has idled the main looper.
            assertTrue(entry.getKey(), shown(activity).isResumed());
        }
    }

    @Test
    public void aLaterStartReopensTheLastScreen() {
        MainActivity first = launch();
        openEntry(first, "menu_tables");

        // A second activity built in the same test, so the last screen has to be kept outside the
        // first activity's instance.
        MainActivity second = launch();
        assertTrue(shown(second) instanceof TablesFragment);
    }

    @Test
    public void backAsksBeforeQuitting() {
        MainActivity activity = launch();
        // A first back press on the home screen only shows a dialog; the activity keeps running
        // until the answer.
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertFalse(activity.isFinishing());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button's handling is posted to the main looper, so it must be idled before
        // isFinishing can be true.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
