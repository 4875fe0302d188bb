/*
 * Robolectric tests drive the aquarium wallpaper engine the way the system does. start() creates
 * and shows an engine, runFor() advances the main looper's clock so posted frames run, and draw()
 * renders one scene into a 480x800 bitmap. The tests then check its pixels and the engine's bubble
 * lists, sprites and frame index. Preferences written during a test change the already running
 * engine. The static AppState fields carry a photo from the frame editor to the wallpaper, so
 * setUp clears them before every test.
 */
package com.midevex.photoaquariumlivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = WallpaperMainTest.ShadowEngine.class)
public class WallpaperMainTest {
    /**
     * Exact ARGB pixel values that are compared with drawn bitmaps, so they must match the
     * drawable resources bit for bit.
     */
    private static final int WATER = 0xFF0D47A1; // defltframe1
    private static final int LAST_FISH = 0xFFC0CA33; // fish31..38, sprite 11
    private static final int BLUE_FISH = 0xFF1E3FE0; // bluefish, sprite 8, one of the extra fish

    /** The system attaches each engine to a wallpaper connection, Robolectric to none: isPreview() answers as on the home screen. */
    @Implements(WallpaperService.Engine.class)
    public static class ShadowEngine {
        @Implementation
        protected boolean isPreview() {
            return false;
        }
    }

    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // AppState is static and shared by the editor and the wallpaper, so each test starts with
        // no picked photo and no framed bitmap.
        AppState.loaded = false;
        AppState.bitmap = null;
        // The tests write settings here while an engine runs, and the next frames take them up
        // without a restart.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.midevex.aquarium", Context.MODE_PRIVATE);
    }

    /** Starts the wallpaper as the system does. */
    private WallpaperMain.AquariumEngine start() {
        WallpaperMain service = Robolectric.setupService(WallpaperMain.class);
        WallpaperMain.AquariumEngine engine = (WallpaperMain.AquariumEngine) service.onCreateEngine();
        // The order matters. The surface is sized to 480x800 to match draw()'s bitmap before
        // visibility starts the frames.
        engine.onCreate(engine.getSurfaceHolder());
        engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 480, 800);
        engine.onVisibilityChanged(true);
        return engine;
    }

    private static void runFor(long millis) {
        // Runs whatever the engine posted to the main looper as if this much time had passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static Bitmap draw(WallpaperMain.AquariumEngine engine) {
        Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        engine.drawScene(new Canvas(screen));
        return screen;
    }

    @Test
    public void framesComeWhileVisibleAndStopWhenHiddenOrDestroyed() {
        WallpaperMain.AquariumEngine engine = start();
        // The bubble count serves as a frame counter: while under its cap it grows as frames run.
        int bubbles = engine.leftBubbles.size();
        runFor(400);
        // At least 8 new bubbles in 400 ms means a frame arrived at least every 50 ms on average.
        assertTrue(engine.leftBubbles.size() >= bubbles + 8);

        engine.onVisibilityChanged(false);
        bubbles = engine.leftBubbles.size();
        runFor(1000);
        assertEquals(bubbles, engine.leftBubbles.size());

        // Becoming visible again and then being destroyed before the looper runs checks that
        // destroy also cancels the frame this visibility change scheduled.
        engine.onVisibilityChanged(true);
        engine.onDestroy();
        bubbles = engine.leftBubbles.size();
        runFor(1000);
        assertEquals(bubbles, engine.leftBubbles.size());
    }

    @Test
    public void bubblesStopAt35ASideUnlessMoreBubbles() {
        WallpaperMain.AquariumEngine engine = start();
        // Three seconds is enough to reach the cap of 35, and the count then holds there.
        runFor(3000);
        assertEquals(35, engine.leftBubbles.size());
        assertEquals(35, engine.rightBubbles.size());

        // bubble=1 raises the cap to 75 on the engine that is already running.
        prefs.edit().putInt("bubble", 1).commit();
        runFor(3000);
        assertEquals(75, engine.leftBubbles.size());
        assertEquals(75, engine.rightBubbles.size());
    }

    @Test
    public void drawSceneDrawsBackgroundAndMovesTheFishTheExtraFourOnlyWithMoreFishes() {
        WallpaperMain.AquariumEngine engine = start();
        // Every fish is stacked at (100,100), so the pixel at (127,114) shows whichever sprite is
        // drawn on top there.
        for (Sprite fish : engine.sprites) {
            fish.setX(100);
            fish.setY(100);
        }
        Bitmap screen = draw(engine);
        assertEquals(WATER, screen.getPixel(240, 799));
        assertEquals(LAST_FISH, screen.getPixel(127, 114));
        for (int i = 0; i < engine.sprites.size(); i++) {
            Sprite fish = engine.sprites.get(i);
            boolean extra = i >= 5 && i <= 8;
            // The delta is 0, so one drawScene must move a fish by exactly its x_inc. Indices 5 to
            // 8 are the four extra fish, and they stay put while fish is 0.
            assertEquals("fish " + i, extra ? 100f : 100f + fish.getX_inc(), fish.getX(), 0f);
        }

        // With fish=1 the extra fish are drawn and moved as well. BLUE_FISH, sprite 8, now shows
        // at the same pixel.
        prefs.edit().putInt("fish", 1).commit();
        for (Sprite fish : engine.sprites) {
            fish.setX(100);
            fish.setY(100);
        }
        screen = draw(engine);
        assertEquals(BLUE_FISH, screen.getPixel(127, 114));
        for (int i = 5; i <= 8; i++) {
            assertEquals("fish " + i, 100f + engine.sprites.get(i).getX_inc(), engine.sprites.get(i).getX(), 0f);
        }
    }

    @Test
    public void midFishShowsEachOfItsFrames() {
        WallpaperMain.AquariumEngine engine = start();
        for (int frame = 0; frame < 20; frame++) {
            draw(engine);
        }
        // Twenty draws take the index from 0 to 20, and the 21st wraps it back to 0.
        assertEquals(20, engine.midFishIndex);
        draw(engine);
        assertEquals(0, engine.midFishIndex);
    }

    @Test
    public void backgroundIsTheDefaultThenTheFramedPhotoThenThePickedPhotoWhileLoaded() throws Exception {
        // With no photo, the scaled background is the default water frame.
        assertEquals(WATER, start().scaledBackground.getPixel(240, 400));

        // The frame editor saves the framed photo where the wallpaper reads it.
        AppState.bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        AppState.bitmap.eraseColor(Color.RED);
        AppState.frameResId = R.drawable.frame10;
        // The editor saves a 100x100 red photo inside frame10 and finishes. A new engine then
        // reads the result.
        PhotoFrameActivity editor = Robolectric.buildActivity(PhotoFrameActivity.class).setup().get();
        editor.findViewById(R.id.save_frame).performClick();
        assertTrue(editor.isFinishing());
        WallpaperMain.AquariumEngine engine = start();
        // Scaling and blending shift channel values slightly, so these checks use assertNear. Near
        // x=10 the frame's green border shows instead of the photo.
        assertNear(Color.RED, engine.scaledBackground.getPixel(240, 400));
        assertNear(0xFF388E3C, engine.scaledBackground.getPixel(10, 400)); // frame10's border
        assertNear(Color.RED, draw(engine).getPixel(240, 650)); // below every fish

        // Once loaded is true, the engine draws AppState.bitmap itself, unframed, so erasing it to
        // green gives an exact pixel match.
        AppState.loaded = true;
        AppState.bitmap.eraseColor(Color.GREEN);
        engine = start();
        assertEquals(Color.GREEN, draw(engine).getPixel(240, 650));
    }

    private static void assertNear(int expected, int actual) {
        // Sums the absolute red, green and blue differences and ignores alpha. For example,
        // 0xFFFF0000 against 0xFFF00505 gives 15+5+5=25, which is under 40 and passes.
        int diff = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual));
        assertTrue(Integer.toHexString(actual) + " is not near " + Integer.toHexString(expected), diff < 40);
    }

    @Test
    public void aPressSpeedsTheFishUpAndReleaseRestoresThemOnlyWithTouchOn() {
        WallpaperMain.AquariumEngine engine = start();
        // Sprite 0 gets faster to the right on a press, and sprite 1 gets faster to the left.
        float right = engine.sprites.get(0).getX_inc();
        float left = engine.sprites.get(1).getX_inc();
        engine.onTouchEvent(touch(MotionEvent.ACTION_DOWN));
        assertEquals(right + 4, engine.sprites.get(0).getX_inc(), 0f);
        assertEquals(left - 4, engine.sprites.get(1).getX_inc(), 0f);
        engine.onTouchEvent(touch(MotionEvent.ACTION_UP));
        assertEquals(right, engine.sprites.get(0).getX_inc(), 0f);
        assertEquals(left, engine.sprites.get(1).getX_inc(), 0f);

        // With touch off, a press changes no speed. The move and release that follow must not undo
        // or add a boost either.
        prefs.edit().putBoolean("touch", false).commit();
        engine.onTouchEvent(touch(MotionEvent.ACTION_DOWN));
        assertEquals(right, engine.sprites.get(0).getX_inc(), 0f);
        assertEquals(left, engine.sprites.get(1).getX_inc(), 0f);
        engine.onTouchEvent(touch(MotionEvent.ACTION_MOVE));
        engine.onTouchEvent(touch(MotionEvent.ACTION_UP));

        // A swipe made while touch was off leaves the next press its boost and its release.
        prefs.edit().putBoolean("touch", true).commit();
        // The boost is exactly 4 again, not 8 or 0. This shows the release ignored while touch was
        // off left nothing pending.
        engine.onTouchEvent(touch(MotionEvent.ACTION_DOWN));
        assertEquals(right + 4, engine.sprites.get(0).getX_inc(), 0f);
        engine.onTouchEvent(touch(MotionEvent.ACTION_UP));
        assertEquals(right, engine.sprites.get(0).getX_inc(), 0f);
    }

    private static MotionEvent touch(int action) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, at the screen centre, with no meta keys held.
        return MotionEvent.obtain(now, now, action, 240, 400, 0);
    }
}
