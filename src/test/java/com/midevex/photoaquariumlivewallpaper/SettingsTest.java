/*
 * Drives the older Settings screen under Robolectric, with MediaStore's getBitmap shadowed so it
 * decodes the real picture behind a Uri. The tests cover spinners that show and store choices at
 * once, the touch toggle, camera and gallery results that are scaled to screen height before the
 * frame editor opens, an unreadable pick that keeps the old bitmap and shows a toast, the apply
 * button's chooser intent, and the banner added on resume.
 */
package com.midevex.photoaquariumlivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;

import com.google.android.gms.ads.AdView;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = SettingsTest.ShadowMedia.class)
public class SettingsTest {
    /** Reads the picture behind the Uri as a device does; Robolectric's answers a blank 100x100 bitmap for any Uri. */
    @Implements(MediaStore.Images.Media.class)
    public static class ShadowMedia {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            // The stream comes from whatever provider serves the Uri, here PickedImages or the
            // FileProvider file the camera wrote.
            InputStream in = resolver.openInputStream(uri);
            // decodeStream returns null for data it cannot decode, which is the value the caller
            // then receives.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        }
    }

    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // Only the bitmap is reset here; this screen's tests do not rely on the other AppState
        // fields.
        AppState.bitmap = null;
        // FileProvider keeps its roots for the process; each test has its own external storage.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.midevex.aquarium", Context.MODE_PRIVATE);
    }

    private static Settings open() {
        return Robolectric.buildActivity(Settings.class).setup().get();
    }

    @Test
    public void spinnersOpenOnTheStoredChoicesAndStoreANewOneAtOnce() {
        // spinner2 shows the fish choice and spinner1 shows the bubble choice; each is checked
        // against the stored value.
        prefs.edit().putInt("fish", 1).putInt("bubble", 0).commit();
        Settings screen = open();
        assertEquals(1, ((Spinner) screen.findViewById(R.id.spinner2)).getSelectedItemPosition());
        Spinner bubbles = (Spinner) screen.findViewById(R.id.spinner1);
        assertEquals(0, bubbles.getSelectedItemPosition());

        bubbles.setSelection(1);
        // The selection callback reaches BubbleSelectListener through the main looper, so the
        // looper is drained before reading the preference.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, prefs.getInt("bubble", 0));
        // Opening the screen must leave the stored fish choice at 1.
        assertEquals(1, prefs.getInt("fish", 0));
    }

    @Test
    public void theTouchImageFlipsTouch() {
        Settings screen = open();
        ImageView touch = (ImageView) screen.findViewById(R.id.touch_on_off);
        // With nothing stored, touch counts as on, because TouchToggleListener reads a default of
        // true.
        assertEquals(R.drawable.on, shadowOf(touch.getDrawable()).getCreatedFromResId());
        touch.performClick();
        assertFalse(prefs.getBoolean("touch", true));
        assertEquals(R.drawable.off, shadowOf(touch.getDrawable()).getCreatedFromResId());
        touch.performClick();
        assertTrue(prefs.getBoolean("touch", false));
        assertEquals(R.drawable.on, shadowOf(touch.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void setImageOffersCameraAndGalleryAndFitsThePickedPhotoToTheScreen() throws Exception {
        Settings screen = open();
        ShadowActivity shadow = shadowOf(screen);
        screen.findViewById(R.id.setimage).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(screen.dialog, dialog);
        // Item 1 is "Camera" in SetImageClickListener's list.
        shadowOf(dialog).clickOnItem(1);
        Intent capture = shadow.getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.midevex.photoaquariumlivewallpaper.provider", output.getAuthority());
        // The camera writes its picture to imageFile and hands back no data; the picture is fitted.
        PickedImages.writeJpeg(screen.imageFile, 1000, 1500, Color.BLUE);
        shadow.receiveResult(capture, Activity.RESULT_OK, null);
        // Both the file on disk and AppState.bitmap are expected to be rescaled so the 1500 px
        // height becomes the screen height.
        assertEquals(Settings.screenHeight, BitmapFactory.decodeFile(screen.imageFile.getPath()).getHeight());
        assertEquals(Settings.screenHeight, AppState.bitmap.getHeight());
        assertEquals(PhotoFrameActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        screen.findViewById(R.id.setimage).performClick();
        // Item 0 is "Gallery", which starts an ACTION_PICK.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        Intent pick = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = PickedImages.writeJpeg(new File(screen.getCacheDir(), "big.jpg"), 1000, 1500, Color.RED);
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(PickedImages.pick(photo)));

        Bitmap fitted = BitmapFactory.decodeFile(photo.getPath());
        assertEquals(Settings.screenHeight, fitted.getHeight());
        // The gallery file itself is rewritten; scaling a 2:3 picture to the full screen height
        // must still keep it within the screen width.
        assertTrue(fitted.getWidth() <= Settings.screenWidth);
        assertEquals(fitted.getHeight(), AppState.bitmap.getHeight());
        assertEquals(PhotoFrameActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anUnreadablePictureOpensNoEditor() throws Exception {
        // A known bitmap is set first, so the test can check that a failed read leaves it
        // untouched.
        Bitmap shown = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        AppState.bitmap = shown;
        Settings screen = open();
        ShadowActivity shadow = shadowOf(screen);
        screen.findViewById(R.id.setimage).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        // The file is never written, but PickedImages still answers the query with its path.
        File missing = new File(screen.getCacheDir(), "missing.jpg");
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(PickedImages.pick(missing)));
        assertSame(shown, AppState.bitmap);
        assertNull(shadow.getNextStartedActivity());
        // The failure shows the picture_not_read toast and starts no editor.
        assertEquals(screen.getString(R.string.picture_not_read), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void applyOpensTheLiveWallpaperChooserOnTheAquarium() {
        Settings screen = open();
        screen.findViewById(R.id.apply).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        ComponentName wallpaper = chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        // The extra must name WallpaperMain, the class the chooser is meant to preview.
        assertEquals(WallpaperMain.class.getName(), wallpaper.getClassName());
    }

    @Test
    public void theBannerIsAddedOnResume() {
        // setup() runs through onResume, which is where the AdView is expected to be added.
        ViewGroup banner = (ViewGroup) open().findViewById(R.id.banner);
        assertTrue(banner.getChildAt(0) instanceof AdView);
    }
}
