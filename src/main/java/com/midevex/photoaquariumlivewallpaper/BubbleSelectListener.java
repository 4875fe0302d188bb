/*
 * Persists the bubble amount chosen on Settings' spinner as soon as the selection changes, writing
 * the position straight into Settings' preferences.
 */
package com.midevex.photoaquariumlivewallpaper;

import android.view.View;
import android.widget.AdapterView;

/**
 * Stores the bubble spinner's position (0 Less, 1 More) under "bubble" at once.
 */
public class BubbleSelectListener implements AdapterView.OnItemSelectedListener {
	private final Settings settings;

	public BubbleSelectListener(Settings settings) {
		this.settings = settings;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// commit writes synchronously, so the value is stored before this callback returns.
		settings.preferences.edit().putInt("bubble", position).commit();
	}

	/**
	 * A cleared selection stores nothing and keeps the last value.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
