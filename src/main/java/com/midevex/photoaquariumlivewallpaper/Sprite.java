package com.midevex.photoaquariumlivewallpaper;

import android.graphics.Bitmap;

/**
 * A moving picture: its position, its step per frame on each axis and, for bubbles, its bitmap.
 */
public class Sprite {
	private float x, y, x_inc, y_inc;
	private Bitmap bitmap;

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public float getX_inc() {
		return x_inc;
	}

	public void setX_inc(float x_inc) {
		this.x_inc = x_inc;
	}

	public float getY_inc() {
		return y_inc;
	}

	public void setY_inc(float y_inc) {
		this.y_inc = y_inc;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
