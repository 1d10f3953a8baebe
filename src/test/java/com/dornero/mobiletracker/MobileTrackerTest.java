/*
 * Tests MobileTracker, which wraps MobileAppTracker. Each test initiates the tracker with the
 * activity and a debug flag, calls a track method, and reads Android's log. MobileAppTracker
 * writes each sent event under its own tag, and with debug on MobileTracker writes its own lines
 * under the app's package name. A track call returns 1 when the event was sent and 0 when nothing
 * was sent, and getLastSuccess and getLastStatusCode report the newest call.
 */
package com.dornero.mobiletracker;

import static com.dornero.UnityHost.logged;
import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.mobileapptracker.MobileAppTracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class MobileTrackerTest {

    private Activity activity;
    private MobileTracker tracker;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        tracker = MobileTracker.instance();
    }

    @Test
    public void initiateMakesTheTrackerAndDebugLogsUnderThePackageName() {
        tracker.initiate(activity, false);
        // With debug off, the tracker is built for the activity's package and nothing is logged
        // under the package name.
        assertEquals(activity.getPackageName(), tracker.mobileAppTracker.getPackage_name());
        assertTrue(logged(activity.getPackageName()).isEmpty());

        // Initiating again with debug on logs "initiate mobiletracker", and trackInstall then logs
        // "trackinstall"; the test checks these as the first two lines.
        tracker.initiate(activity, true);
        tracker.trackInstall();
        assertEquals(asList("initiate mobiletracker", "trackinstall"),
                logged(activity.getPackageName()).subList(0, 2));
    }

    @Test
    public void trackInstallTracksTheInstall() {
        tracker.initiate(activity, false);
        assertEquals(1, tracker.trackInstall());
        assertEquals(singletonList("install"), logged(MobileAppTracker.TAG));
    }

    @Test
    public void trackActionInEveryForm() {
        tracker.initiate(activity, false);
        HashMap<String, String> values = new HashMap<String, String>();
        values.put("level", "3");
        assertEquals(1, tracker.trackAction("start"));
        assertEquals(1, tracker.trackAction("win", values));
        // Paired arrays are expected to become a map, logged as "{gold=10}". A single array is
        // logged as a list, "[a, b]", like an ArrayList.
        assertEquals(1, tracker.trackAction("buy", new String[] {"gold"}, new String[] {"10"}));
        assertEquals(1, tracker.trackAction("see", new String[] {"a", "b"}));
        assertEquals(1, tracker.trackAction("hear", new ArrayList<String>(asList("c"))));
        assertEquals(asList("start", "win {level=3}", "buy {gold=10}", "see [a, b]", "hear [c]"),
                logged(MobileAppTracker.TAG));
    }

    @Test
    public void keysAndValuesOfDifferentLengthsTrackNothing() {
        tracker.initiate(activity, true);
        // Two keys but one value: the call returns 0, logs no event, and leaves lastSuccess at its
        // initial false.
        assertEquals(0, tracker.trackAction("buy", new String[] {"gold", "gems"}, new String[] {"10"}));
        assertTrue(logged(MobileAppTracker.TAG).isEmpty());
        assertFalse(tracker.getLastSuccess());
    }

    @Test
    public void lastOutcomeIsTheLatestTrackCalls() {
        tracker.initiate(activity, false);
        // Right after initiate, no call has happened yet, so the values are false and 0. One sent
        // event changes them to true and 200.
        assertFalse(tracker.getLastSuccess());
        assertEquals(0, tracker.getLastStatusCode());
        tracker.trackAction("start");
        assertTrue(tracker.getLastSuccess());
        assertEquals(200, tracker.getLastStatusCode());
    }
}
