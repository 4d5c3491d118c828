/*
 * Checks the wallpaper engine's picture cycle through WallpaperHost. It covers the interval read
 * from the default preferences under listPref, the loading frames shown while pictures are scaled,
 * and when drawing stops and restarts. Each test stores the preference, or leaves it unset, before
 * building the host, since the engine is created in the host's constructor. Frames are compared as
 * the strings drawn() builds, so an expected frame is BG plus a picture number, the scaling text,
 * and markers for the fill and the loading text.
 */
package com.vellatec.livewall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static com.vellatec.livewall.WallpaperHost.BG;

import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WallpaperMoveTest {
    static void setInterval(String listPref) {
        // commit() writes before returning, so the value is already stored when the engine is
        // created.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("listPref", listPref).commit();
    }

    @Test
    public void showsLoadingThenTheTenPicturesInTurnAtTheStoredInterval() throws Exception {
        setInterval("500");
        WallpaperHost host = new WallpaperHost(1080, 1920);

        String scaled = " scaled to 1080 x 1920 with filter true";
        List<String> expected = new ArrayList<>();
        // With 500 ms between frames, the expected list holds frames 3 to 10 as loading frames
        // over picture 1, with text only on frame 3. Pictures 1 to 10 follow, then a wrap back to
        // 1, for 19 frames and 9500 ms in all.
        for (int frame = 3; frame <= 10; frame++) {
            expected.add(BG + 1 + scaled + " over a fill" + (frame == 3 ? " loading.." : ""));
        }
        for (int picture = 1; picture <= 10; picture++) {
            expected.add(BG + picture + scaled);
        }
        expected.add(BG + 1 + scaled);

        // Both frames drawn during setup carry the loading text.
        String firstTwo = host.drawn();
        assertTrue(firstTwo, firstTwo.startsWith(BG + 1) && firstTwo.endsWith(" loading.. loading.."));
        assertEquals(expected, host.frames(expected.size(), 500));
    }

    @Test
    public void stopsWhenHiddenOrDestroyedAndRescalesToANewSurface() throws Exception {
        WallpaperHost host = new WallpaperHost(1080, 1920); // no listPref stored: 2000
        host.drawn();

        host.engine.onVisibilityChanged(false);
        assertEquals("", host.after(10000));
        host.engine.onVisibilityChanged(true);
        assertTrue(host.drawn().startsWith(BG));
        host.engine.onSurfaceDestroyed(host.engine.getSurfaceHolder());
        assertEquals("", host.after(10000));

        // Rotated: frames that come before the pictures are scaled again keep the loading screen.
        CountDownLatch scaling = new CountDownLatch(1);
        // Occupying the serial executor holds back the scaling that the new surface size queues
        // behind this task.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                scaling.await(5, TimeUnit.SECONDS); // not past the test's own wait, if it fails
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        host.engine.onSurfaceChanged(host.engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 1920, 1080);
        host.engine.onVisibilityChanged(true);
        host.drawn();
        // Twelve frames over 24 seconds, all still drawn over the loading fill while the scaling
        // waits.
        for (String frame : host.frames(12, 2000)) {
            assertTrue(frame, frame.contains(" over a fill"));
        }
        scaling.countDown();
        host.resize(720, 1280);
        host.engine.onVisibilityChanged(true);
        host.drawn();
        List<String> frames = host.frames(18, 2000);
        for (int i = 0; i < frames.size(); i++) {
            String frame = frames.get(i);
            assertTrue(frame, frame.startsWith(BG) && frame.contains(" scaled to 720 x 1280 with filter true")
                    && !frame.contains(" at ("));
            // Once the pictures are scaled, the first 8 frames still show the loading fill, as
            // frames 3 to 10 do in the first test, and the frames after them do not.
            assertEquals(frame, i < 8, frame.contains(" over a fill"));
        }
        host.engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, -270, 0); // a swipe redraws the picture shown
        assertEquals(frames.get(17), host.drawn());

        host.engine.onDestroy();
        assertEquals("", host.after(10000));
    }

    @Test
    public void nonNumericIntervalGives2000() throws Exception {
        setInterval("soon");
        WallpaperHost host = new WallpaperHost(1080, 1920);
        host.drawn();
        // A stored value that does not parse as a number gives the 2000 ms default.
        assertTrue(host.frames(1, 2000).get(0).startsWith(BG));
    }
}
