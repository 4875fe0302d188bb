/*
 * Drives the NewSettings screen under Robolectric with native graphics. The tests check that
 * stored choices are shown on open, that only the done item stores them while the back arrow
 * discards them, and that frame taps and gallery or camera results update AppState. They also
 * check the more-apps poll count and that the banner depends on connectivity. setUp resets the
 * shared static state and opens the preferences file the screen is expected to use, so each test
 * starts from the same values.
 */
package com.midevex.photoaquariumlivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewSettingsTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // These are the values AppState and the frame list start with, so one test's picks do not
        // leak into the next.
        AppState.loaded = false;
        AppState.bitmap = null;
        AppState.frameResId = R.drawable.frame1;
        NewSettings.selectedFrameIndex = 0;
        // FileProvider keeps its roots for the process; each test has its own external storage.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.midevex.aquarium", Context.MODE_PRIVATE);
    }

    private static NewSettings open() {
        // setup() drives the activity through create, start and resume, so views, listeners and
        // the banner already exist when a test gets it.
        return Robolectric.buildActivity(NewSettings.class).setup().get();
    }

    private static int shownImage(Activity screen, int id) {
        // Gets the resource id the ImageView's current drawable was created from, using its
        // Robolectric shadow.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void done(NewSettings screen) {
        // Simulates tapping the toolbar's done item by calling the menu handler directly with a
        // fake item carrying its id.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.setting_done));
    }

    @Test
    public void opensWithTheStoredChoicesShown() {
        // These are the non-default values: touch off and the "more" option for both bubbles and
        // fish.
        prefs.edit().putBoolean("touch", false).putInt("bubble", 1).putInt("fish", 1).commit();
        NewSettings screen = open();
        assertEquals(R.drawable.toggle_off, shownImage(screen, R.id.touch_on_off));
        assertTrue(((RadioButton) screen.findViewById(R.id.more_bubbles)).isChecked());
        assertTrue(((RadioButton) screen.findViewById(R.id.more_fishes)).isChecked());
    }

    @Test
    public void doneStoresEveryChoiceMadeOnTheScreen() {
        NewSettings screen = open();
        assertEquals(R.drawable.toggle_on, shownImage(screen, R.id.touch_on_off));
        screen.findViewById(R.id.touch_on_off).performClick();
        screen.findViewById(R.id.more_bubbles).performClick();
        screen.findViewById(R.id.more_fishes).performClick();
        // Choices are held on screen until done; at this point nothing has been written yet.
        assertFalse(prefs.contains("fish"));

        done(screen);
        assertTrue(screen.isFinishing());
        assertFalse(prefs.getBoolean("touch", true));
        assertEquals(1, prefs.getInt("bubble", 0));
        assertEquals(1, prefs.getInt("fish", 0));
    }

    @Test
    public void aSecondTapTurnsTouchBackOn() {
        NewSettings screen = open();
        screen.findViewById(R.id.touch_on_off).performClick();
        screen.findViewById(R.id.touch_on_off).performClick();
        assertEquals(R.drawable.toggle_on, shownImage(screen, R.id.touch_on_off));
        done(screen);
        assertTrue(prefs.getBoolean("touch", false));
    }

    @Test
    public void theBackArrowClosesWithoutStoring() {
        NewSettings screen = open();
        screen.findViewById(R.id.touch_on_off).performClick();
        screen.findViewById(R.id.more_fishes).performClick();
        Toolbar toolbar = (Toolbar) screen.findViewById(R.id.toolbar1);
        // Clicks every ImageButton in the toolbar, which includes the navigation arrow, because
        // the arrow has no id to find it by.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(screen.isFinishing());
        // An empty preferences file proves the back arrow discarded all three pending changes.
        assertTrue(prefs.getAll().isEmpty());
    }

    @Test
    public void anAddedGalleryPhotoBecomesTheBitmapAndTheScreenStays() throws Exception {
        NewSettings screen = open();
        screen.findViewById(R.id.add_image).performClick();
        AlertDialog chooser = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(chooser.isShowing());
        assertNotNull(chooser.findViewById(R.id.OpenCamera));
        chooser.findViewById(R.id.OpenGallery).performClick();
        // Picking gallery is expected to dismiss the chooser before the pick activity starts.
        assertFalse(chooser.isShowing());

        ShadowActivity shadow = shadowOf(screen);
        Intent pick = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A 90x90 red JPEG is written, and PickedImages maps a content Uri to it, standing in for
        // the gallery's answer.
        File photo = PickedImages.writeJpeg(new File(screen.getCacheDir(), "picked.jpg"), 90, 90, Color.RED);
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(PickedImages.pick(photo)));

        assertNotNull(AppState.bitmap);
        // Unlike Settings, NewSettings is expected to stay put after a gallery pick and open no
        // frame editor.
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void aTappedFrameIsStoredAndTheCameraPhotoOpensTheFrameEditor() throws Exception {
        // A fake camera activity with a DEFAULT-category capture filter is registered, so the
        // package manager reports an app that handles image capture.
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName camera = new ComponentName("camera.app", "camera.app.Capture");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, capture);
        NewSettings screen = open();

        RecyclerView frames = (RecyclerView) screen.findViewById(R.id.recyclerview);
        View third = frames.getChildAt(2);
        long now = SystemClock.uptimeMillis();
        float x = third.getLeft() + 10, y = third.getTop() + 10;
        // A down followed by an up 10 px inside the third visible item counts as a tap for the
        // screen's touch listener.
        frames.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        frames.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(R.drawable.frame3, AppState.frameResId);
        assertEquals(2, NewSettings.selectedFrameIndex);
        // Idling the main looper lets the list rebind, so the backgrounds show the new selection
        // before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) frames.getChildAt(0).getBackground()).getColor());
        assertNotEquals(Color.TRANSPARENT, ((ColorDrawable) frames.getChildAt(2).getBackground()).getColor());

        // No add_image click comes before this; the test expects the frame tap itself to have
        // shown the chooser.
        AlertDialog chooser = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        chooser.findViewById(R.id.OpenCamera).performClick();
        ShadowActivity shadow = shadowOf(screen);
        Intent capturing = shadow.getNextStartedActivity();
        Uri output = capturing.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The authority must be the package name plus ".provider", the one SetImageClickListener
        // also uses.
        assertEquals("com.midevex.photoaquariumlivewallpaper.provider", output.getAuthority());

        // The camera returns no data intent, as real camera apps do when EXTRA_OUTPUT is given.
        shadow.receiveResult(capturing, Activity.RESULT_OK, null);
        assertNotNull(AppState.bitmap); // Robolectric's MediaStore answers getBitmap with a bitmap of its own
        // After a camera photo, the screen is expected to open the frame editor.
        assertEquals(PhotoFrameActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theMoreAppsPollStopsAfterItsLastTry() {
        AppState.moreApps = null;
        NewSettings screen = open();
        // After 24 seconds of looper time with no more-apps list, the count reads 24, one per
        // second; 20 more seconds bring it back to 0, which means the poll gave up and reset.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(24));
        assertEquals(24, screen.waitCount);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(0, screen.waitCount);
    }

    @Test
    public void theBannerShowsOnlyWithAConnection() {
        NewSettings screen = open();
        ViewGroup banner = (ViewGroup) screen.findViewById(R.id.banner);
        assertTrue(banner.getChildAt(0) instanceof AdView);
        // With Robolectric's default connected network, the banner holds an AdView and its
        // container is visible.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.banner_lay).getVisibility());

        ConnectivityManager connectivity = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, a freshly opened screen is expected to add no ad and to hide the
        // container.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        screen = open();
        assertEquals(0, ((ViewGroup) screen.findViewById(R.id.banner)).getChildCount());
        assertEquals(View.GONE, screen.findViewById(R.id.banner_lay).getVisibility());
    }
}
