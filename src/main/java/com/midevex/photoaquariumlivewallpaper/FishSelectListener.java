/*
 * Persists the fish amount chosen on Settings' spinner as soon as the selection changes, writing
 * the position into Settings' preferences.
 */
package com.midevex.photoaquariumlivewallpaper;

import android.view.View;
import android.widget.AdapterView;

/**
 * Stores the fish spinner's position (0 Less, 1 More) under "fish" at once.
 */
public class FishSelectListener implements AdapterView.OnItemSelectedListener {
	private final Settings settings;

	public FishSelectListener(Settings settings) {
		this.settings = settings;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// commit writes synchronously, so the value is stored before this callback returns.
		settings.preferences.edit().putInt("fish", position).commit();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
