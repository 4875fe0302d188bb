package com.midevex.photoaquariumlivewallpaper;

import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

/**
 * A wallpaper service whose engine animates: while the wallpaper is visible, iteration() and then
 * drawFrame() run once every frame period on the engine's Handler.
 */
public abstract class AnimationWallpaper extends WallpaperService {

	protected abstract class AnimationEngine extends Engine {

		/**
		 * Time between two frames, in milliseconds.
		 */
		static final long FRAME_PERIOD = 40;

		private final Handler handler = new Handler();
		private boolean visible;

		private final Runnable nextFrame = new Runnable() {
			@Override
			public void run() {
				iteration();
				drawFrame();
			}
		};

		@Override
		public void onDestroy() {
			super.onDestroy();
			stopFrames();
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			this.visible = visible;
			if (visible) {
				nextFrame.run();
			} else {
				stopFrames();
			}
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			nextFrame.run();
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			visible = false;
			stopFrames();
		}

		/**
		 * Schedules the next frame while the wallpaper is visible; subclasses move their scene
		 * after calling this.
		 */
		protected void iteration() {
			handler.removeCallbacks(nextFrame);
			if (visible) {
				handler.postDelayed(nextFrame, FRAME_PERIOD);
			}
		}

		protected abstract void drawFrame();

		private void stopFrames() {
			handler.removeCallbacks(nextFrame);
		}
	}
}
