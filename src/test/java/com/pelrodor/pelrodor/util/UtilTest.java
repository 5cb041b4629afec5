/*
 * Checks Util's conversions for dates and time strings, its login state held in preference
 * strings, the imperial profile setting and the URL getters built on the server setting, all
 * against the Robolectric application as Context.
 */
package com.pelrodor.pelrodor.util;

import android.content.Context;

import com.pelrodor.pelrodor.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class UtilTest extends AppTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void datesAndTimeStringsGoBothWays() {
        Date date = new Date(1481970000123L);
        String qr = Util.getDateStringForQR(date);
        // The QR form must hold neither ':' nor ';' and must parse back to the exact same Date,
        // milliseconds included.
        assertFalse(qr.contains(":") || qr.contains(";"));
        assertEquals(date, Util.getDateDateForQR(qr));
        // The database form is the epoch milliseconds as a Long.
        assertEquals(Long.valueOf(1481970000123L), Util.getDateForDB(date));

        // 125 seconds must survive the round trip through the time string, and null or empty
        // strings read as 0 seconds.
        assertEquals(125, Util.getSecondsFromTimeString(Util.getTimeStringForSeconds(125)));
        assertEquals(0, Util.getSecondsFromTimeString(null));
        assertEquals(0, Util.getSecondsFromTimeString(""));
    }

    @Test
    public void loginStateFollowsTheStoredToken() {
        // Starts logged out, turns logged in once a token and a master id are stored under these
        // keys, and turns logged out again when both are set to null.
        assertFalse(Util.isLoggedIn(mContext));
        Util.setPrefString(mContext, "ssi_token", "token-12345");
        Util.setPrefString(mContext, "ssi_master_id", "4711");
        assertTrue(Util.isLoggedIn(mContext));
        assertEquals("token-12345", Util.getToken(mContext));
        assertEquals("4711", Util.getMasterId(mContext));

        Util.setPrefString(mContext, "ssi_token", null);
        Util.setPrefString(mContext, "ssi_master_id", null);
        assertFalse(Util.isLoggedIn(mContext));
    }

    @Test
    public void imperialUnitsAreAProfileSetting() {
        assertFalse(Util.getProfileImperial(mContext));
        Util.setProfileImperial(mContext, true);
        assertTrue(Util.getProfileImperial(mContext));
        // Deleting the profile data puts imperial back to false, and loading afterwards still
        // gives 31 entries.
        Util.deleteProfileData(mContext);
        assertFalse(Util.getProfileImperial(mContext));
        assertEquals(31, Util.loadProfileData(mContext).size());
    }

    @Test
    public void urlGettersBuildOnTheServerSetting() {
        // The base comes from the "pelrodor.server" system property, so the test run must set it,
        // and the certification URL must end with an empty token parameter.
        String base = System.getProperty("pelrodor.server");
        assertTrue(Util.getProfileURI(mContext).startsWith(base + "/"));
        assertTrue(Util.getLanguagesURI().startsWith(base + "/"));
        assertTrue(Util.getCertificationURI().endsWith("token="));
    }
}
