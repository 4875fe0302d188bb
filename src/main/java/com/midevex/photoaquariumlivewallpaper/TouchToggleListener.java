package com.midevex.photoaquariumlivewallpaper;

import android.view.View;

/**
 * Flips the "touch" preference (on when never set) and shows the matching image.
 */
public class TouchToggleListener implements View.OnClickListener {
	private final Settings settings;

	public TouchToggleListener(Settings settings) {
		this.settings = settings;
	}

	@Override
	public void onClick(View view) {
		boolean touch = !settings.preferences.getBoolean("touch", true);
		settings.preferences.edit().putBoolean("touch", touch).commit();
		settings.touchImage.setImageResource(touch ? R.drawable.on : R.drawable.off);
	}
}
