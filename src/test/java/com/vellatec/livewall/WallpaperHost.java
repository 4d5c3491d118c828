/*
 * Plays the system's part around the app's wallpaper service. It finds the service through the
 * package manager, creates its engine and sends it the callbacks a host would, in the order
 * onCreate, surface created, surface changed and visible. Drawing is observed through the single
 * canvas the surface holder hands out, whose Robolectric shadow records bitmap descriptions, fills
 * and text. drawn() turns that record into one string and clears it, and after() and frames()
 * advance the main looper's clock so tests can assert when each frame arrives.
 */
package com.vellatec.livewall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Service;
import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.service.wallpaper.WallpaperService;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Does the live wallpaper host's part for the app's wallpaper and reads what its frames draw. */
class WallpaperHost {
    /**
     * Description that Robolectric gives a bitmap decoded from the drawable named bg; tests append
     * a picture number to it, as in BG + 3.
     */
    static final String BG = "Bitmap for resource:com.vellatec.livewall:drawable/bg";

    final WallpaperInfo info;
    final WallpaperService.Engine engine;
    final Canvas canvas;

    WallpaperHost(int width, int height) throws Exception {
        // The picker lists the services that the manifest declares as wallpapers, and binds only
        // those that ask for BIND_WALLPAPER.
        Context context = RuntimeEnvironment.getApplication();
        // get(0) takes the first matching service and throws if the manifest declares none.
        ResolveInfo wallpaper = context.getPackageManager().queryIntentServices(
                new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA).get(0);
        assertEquals(Manifest.permission.BIND_WALLPAPER, wallpaper.serviceInfo.permission);
        info = new WallpaperInfo(context, wallpaper);
        Class<? extends Service> service = Class.forName(info.getServiceName()).asSubclass(Service.class);
        engine = ((WallpaperService) Robolectric.setupService(service)).onCreateEngine();

        // Robolectric lays out no window, so the flag with which the host lets the holder give
        // a canvas is set here. The surface hands that one canvas to every frame.
        ReflectionHelpers.setField(engine, "mDrawingAllowed", true);
        // Locking and posting once before the engine draws captures that canvas, so drawn() can
        // read every later frame from it.
        canvas = engine.getSurfaceHolder().lockCanvas();
        engine.getSurfaceHolder().unlockCanvasAndPost(canvas);
        engine.onCreate(engine.getSurfaceHolder());
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        resize(width, height);
        engine.onVisibilityChanged(true);
    }

    /** Hands the engine a surface of this size and lets the scaling in the background finish. */
    void resize(int width, int height) throws Exception {
        engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, width, height);
        CountDownLatch scaled = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs tasks one at a time in order, so this countdown runs only after
        // anything already queued there. The ten-second limit turns a stuck task into a failed
        // assertion.
        AsyncTask.SERIAL_EXECUTOR.execute(scaled::countDown);
        assertTrue(scaled.await(10, TimeUnit.SECONDS));
    }

    /** What the frames drew since the last call; "" when none came. */
    String drawn() {
        ShadowCanvas shadow = Shadows.shadowOf(canvas);
        String frame = shadow.getDescription();
        if (shadow.getDrawnPaint() != null) {
            frame += " over a fill"; // the loading screen's white, which its text paint recolours later
        }
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
            frame += " " + shadow.getDrawnTextEvent(i).text;
        }
        shadow.resetCanvasHistory();
        // The recorded fill paint is cleared here as well, so a later call reports a fill only if
        // a new one was drawn.
        ReflectionHelpers.setField(shadow, "drawnPaint", null);
        return frame;
    }

    /** Moves the clock on and tells what was drawn meanwhile. */
    String after(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        return drawn();
    }

    /** The frames that follow, each expected exactly the interval after the one before. */
    List<String> frames(int count, long interval) {
        List<String> frames = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Example with interval 500: the first 499 ms must draw nothing and the next
            // millisecond gives the frame, so a count of 3 advances the clock 1500 ms.
            assertEquals("", after(interval - 1));
            frames.add(after(1));
        }
        return frames;
    }
}
