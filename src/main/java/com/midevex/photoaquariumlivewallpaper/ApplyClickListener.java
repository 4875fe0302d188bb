/*
 * Handles the apply button by starting the system's live wallpaper chooser with WallpaperMain
 * preselected, launched from the Settings activity it holds.
 */
package com.midevex.photoaquariumlivewallpaper;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

/**
 * Opens the system's live wallpaper chooser on WallpaperMain.
 */
public class ApplyClickListener implements View.OnClickListener {
	private final Settings settings;

	public ApplyClickListener(Settings settings) {
		this.settings = settings;
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
		// The ComponentName is built from the Settings context, so it names WallpaperMain inside
		// this app's own package.
		intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
				new ComponentName(settings, WallpaperMain.class));
		settings.startActivity(intent);
	}
}
