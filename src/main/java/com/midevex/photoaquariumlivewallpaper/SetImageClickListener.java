/*
 * Opens a two-item chooser dialog, kept in Settings.dialog, that either starts the gallery pick or
 * starts the camera aimed at Settings.imageFile. The result of either comes back to Settings,
 * distinguished by the request code.
 */
package com.midevex.photoaquariumlivewallpaper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;

/**
 * Offers the gallery (request code 0) or the camera (request code 1888, writing Settings'
 * imageFile); Settings.onActivityResult takes the picture from either.
 */
public class SetImageClickListener implements View.OnClickListener {
	private static final String[] CHOICES = {"Gallery", "Camera"};

	private final Settings settings;

	public SetImageClickListener(Settings settings) {
		this.settings = settings;
	}

	@Override
	public void onClick(View view) {
		// The dialog is stored on Settings, where the tests compare it with the dialog actually
		// shown.
		settings.dialog = new AlertDialog.Builder(settings)
				.setTitle("Set image")
				.setItems(CHOICES, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Index 0 is "Gallery"; every other index, which here can only be
						// "Camera", takes the camera path.
						if (which == 0) {
							settings.startActivityForResult(new Intent(Intent.ACTION_PICK,
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 0);
						} else {
							settings.startActivityForResult(cameraIntent(), 1888);
						}
					}
				})
				.create();
		settings.dialog.show();
	}

	private Intent cameraIntent() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Uri output;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			output = Uri.fromFile(settings.imageFile);
		} else {
			// Same FileProvider authority as NewSettings.launchCamera.
			output = FileProvider.getUriForFile(settings, settings.getPackageName() + ".provider", settings.imageFile);
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		// Without this grant, the camera app could not write through the content Uri.
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		return intent;
	}
}
