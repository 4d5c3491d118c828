/*
 * Drives the wallpaper's settings screen through Robolectric as a user would, by tapping list rows
 * and pressing back, and checks the effects outside the screen. The interval test links the two
 * halves. It hides a WallpaperHost engine, picks an entry in the screen's first preference, shows
 * the engine again and checks how far apart the frames are, so the choice must reach the already
 * created engine by the time it is visible again. The other tests read the intent that the second
 * row starts and the log line that the interstitial's show() writes.
 */
package com.vellatec.livewall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PrefActivityTest {
    /** Taps the row of the settings list at this position, as a user would. */
    static void tap(PrefActivity activity, int position) {
        // A null view and id 0 are enough because the list's item click listener is given the
        // position. Idling afterwards runs whatever the click posted to the main looper.
        activity.getListView().performItemClick(null, position, 0);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void choosingAnIntervalSpacesTheWallpaperFramesByIt() throws Exception {
        WallpaperHost wallpaper = new WallpaperHost(1080, 1920);
        // The picker's settings button opens the screen that wallpaper.xml names; it is another app.
        assertEquals(PrefActivity.class.getName(), wallpaper.info.getSettingsActivity());
        wallpaper.engine.onVisibilityChanged(false); // the settings screen covers it
        PrefActivity activity = Robolectric.setupActivity(PrefActivity.class);
        assertTrue(activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).exported);

        tap(activity, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 2, 0); // "5 seconds"
        dialog.dismiss(); // the dismissal the preference posts, which Robolectric does not run
        ShadowLooper.idleMainLooper();

        wallpaper.engine.onVisibilityChanged(true);
        // Discards the frame drawn on being shown again, so frames() measures the 5000 ms from
        // this point.
        wallpaper.drawn();
        assertTrue(wallpaper.frames(1, 5000).get(0).startsWith(WallpaperHost.BG));
    }

    @Test
    public void clickingTheStoreLinkOpensThePublisherPage() {
        PrefActivity activity = Robolectric.setupActivity(PrefActivity.class);
        tap(activity, 1);
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://play.google.com/store/apps/developer?id=example_publisher&hl=en",
                started.getDataString());
    }

    @Test
    public void backFinishesAndShowsTheInterstitialOnce() {
        ActivityController<PrefActivity> controller = Robolectric.buildActivity(PrefActivity.class).setup();
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());

        // Pausing and resuming the finished activity and then pressing back again must not log a
        // second show, since only one log line is allowed below.
        controller.pause().resume();
        controller.get().onBackPressed();
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
        assertEquals("shown: placeholder-interstitial-id", ShadowLog.getLogsForTag("InterstitialAd").get(0).msg);
    }
}
