/*
 * Lets the user preview the picked photo under the chosen frame overlay. Saving renders both at
 * full screen size into one JPEG and closes the editor. AppState.bitmap and AppState.frameResId
 * must be set before this activity starts, because both the preview and the save read them.
 */
package com.midevex.photoaquariumlivewallpaper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The frame editor: shows AppState.bitmap inside the frame AppState.frameResId and saves the
 * framed picture as the background that WallpaperMain reads,
 * Android/data/<package>/cache/aquariumwallpaper.jpg on external storage.
 */
public class PhotoFrameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_frame);

        ((ImageView) findViewById(R.id.framed_photo)).setImageBitmap(AppState.bitmap);
        ((ImageView) findViewById(R.id.photo_frame)).setImageResource(AppState.frameResId);
        // The save runs before finish, so the file is written by the time the editor closes.
        findViewById(R.id.save_frame).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveFramedPhoto();
                finish();
            }
        });
    }

    /**
     * Draws the photo fitted to the screen with the frame stretched over the whole screen, and
     * writes the result as JPEG.
     */
    void saveFramedPhoto() {
        DisplayMetrics metrics = new DisplayMetrics();
        // The canvas is sized to the display in pixels, so the saved picture matches the screen it
        // backs.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        // ARGB_8888 starts fully transparent, so any area the fitted photo leaves uncovered stays
        // empty unless the frame paints it.
        Bitmap framed = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(framed);
        Matrix fit = new Matrix();
        // CENTER keeps the aspect ratio and centres the photo. For example, a 1000x1500 photo on a
        // 1080x1920 screen scales by min(1.08, 1.28) = 1.08 to 1080x1620 and is shifted down by
        // (1920-1620)/2 = 150.
        fit.setRectToRect(new RectF(0, 0, AppState.bitmap.getWidth(), AppState.bitmap.getHeight()),
                new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
        canvas.drawBitmap(AppState.bitmap, fit, new Paint(Paint.FILTER_BITMAP_FLAG));
        Drawable frame = getResources().getDrawable(AppState.frameResId);
        // The frame is stretched to the full screen whatever its own proportions, and it is drawn
        // after the photo so it covers it.
        frame.setBounds(0, 0, width, height);
        frame.draw(canvas);

        File dir = new File(Environment.getExternalStorageDirectory(), "Android/data/" + getPackageName() + "/cache");
        // The result of mkdirs is not checked; an existing directory also returns false here.
        dir.mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(new File(dir, "aquariumwallpaper.jpg"));
            framed.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            // If writing fails, the error is only logged and the editor still closes.
            Log.e("PhotoFrameActivity", "framed photo not saved", e);
        }
    }
}
