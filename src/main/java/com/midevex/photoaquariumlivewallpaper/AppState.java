package com.midevex.photoaquariumlivewallpaper;

import android.graphics.Bitmap;

import java.util.List;

/**
 * State shared by the settings screens, the frame editor and the wallpaper engine.
 */
public class AppState {
	/**
	 * The picked photo; the wallpaper draws it while loaded is true, and the frame editor frames
	 * it.
	 */
	public static Bitmap bitmap;
	/**
	 * Set by the add-image button of NewSettings.
	 */
	public static boolean loaded = false;
	/**
	 * The frame chosen in NewSettings; frame1 is the one marked at start.
	 */
	public static int frameResId = R.drawable.frame1;
	/**
	 * The more-apps list; nothing fills it in this version.
	 */
	public static List<MoreApp> moreApps;
}
