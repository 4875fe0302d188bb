/*
 * Runs an aquarium live wallpaper whose engine paints a background picture, twelve frame-animated
 * fish sprites and two columns of rising bubbles on each frame. onCreate loads the background and
 * the frame lists and builds the sprites. onSurfaceChanged and onVisibilityChanged scale the
 * background to the surface size. drawFrame locks the canvas, has drawScene paint and advance
 * every sprite, then adds new bubbles. The sprites list order, the per-fish frame indexes, the
 * bubble lists and the stored surface size are shared by these methods. The preferences "touch",
 * "fish" and "bubble" switch the touch boost, the four extra fish and the bubble cap.
 */
package com.midevex.photoaquariumlivewallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class WallpaperMain extends AnimationWallpaper {
	
	/**
	 * Each call builds a new AquariumEngine, so no two engines share sprites, bitmaps or bubble
	 * lists.
	 */
	@Override
	public WallpaperService.Engine onCreateEngine() {
		return new AquariumEngine();
	}

	/**
	 * Holds all animation state. onCreate must run before any drawing, because drawScene indexes
	 * the sprites and frame lists that onCreate fills.
	 */
	class AquariumEngine extends AnimationEngine {

		/**
		 * Read on every touch and every frame, so a changed "touch", "fish" or "bubble" setting
		 * takes effect without rebuilding the engine.
		 */
		SharedPreferences prefs;
		/**
		 * Stay 0 until the first onSurfaceChanged. canvasWidth limits where bubbles spawn, and
		 * surfaceHeight sets their starting row.
		 */
		public int surfaceWidth, surfaceHeight, canvasWidth;
		/**
		 * Latest pixel scroll offsets, stored by onOffsetsChanged.
		 */
		public int xOffset;
		public int yOffset;
    	public int spareCounter = 0;
    	
    	/**
    	 * Last "bubble" value read by drawFrame. A value of 0 caps each bubble list at 35 and any
    	 * other value at 75.
    	 */
    	private int bubbleSetting;
    	/**
    	 * Each index is the position of the next image in its matching frame list. drawScene moves
    	 * it on by one per frame and wraps it to 0 after the last entry.
    	 */
    	int fishIndex, largeFishIndex, smallFishIndex, midFishIndex,
    		deepFishIndex, fishTwoIndex, greenFishIndex, fish11Index,
    		fish0Index, bigFishIndex, blueFishIndex, fish3Index;
    	/**
    	 * First holds the fish placed at index 0 of sprites. drawFrame later reuses the field for
    	 * every new bubble, but sprites.get(0) keeps pointing at the original object.
    	 */
    	private Sprite bubbleSprite;
    	
    	/**
    	 * Bubbles rising from the left and right fifths of the screen. drawScene moves and prunes
    	 * them under a lock on each list, and drawFrame appends at most one to each per frame.
    	 */
    	public List<Sprite> leftBubbles = new ArrayList<Sprite>();
    	public List<Sprite> rightBubbles = new ArrayList<Sprite>();
    	private List<Bitmap> bubbleBitmaps = new ArrayList<Bitmap>();

    	/**
    	 * True from an accepted ACTION_DOWN until the matching ACTION_UP.
    	 */
    	private Boolean touching = false;
    	
    	/**
    	 * Drawable ids, each repeated three times so that an image stays up for three consecutive
    	 * frames. For example, fishFrames has 6 entries, so its two images swap every third frame.
    	 */
    	public List<Integer> fishFrames = new ArrayList<Integer>();
    	public List<Integer> fishTwoFrames = new ArrayList<Integer>();
    	public List<Integer> largeFishFrames = new ArrayList<Integer>();
    	public List<Integer> smallFishFrames = new ArrayList<Integer>();
    	public List<Integer> midFishFrames = new ArrayList<Integer>();
    	public List<Integer> deepFishFrames = new ArrayList<Integer>();
    	public List<Integer> greenFishFrames = new ArrayList<Integer>();
    	public List<Integer> fish11Frames = new ArrayList<Integer>();
    	public List<Integer> fish0Frames = new ArrayList<Integer>();
    	public List<Integer> bigFishFrames = new ArrayList<Integer>();
    	public List<Integer> fish3Frames = new ArrayList<Integer>();
    	public List<Integer> blueFishFrames = new ArrayList<Integer>();
    	
    	/**
    	 * The index of each sprite fixes its fish: 0 fish, 1 largeFish, 2 smallFish, 3 midFish, 4
    	 * deepFish, 5 fishTwo, 6 greenFish, 7 fish11, 8 blueFish, 9 fish0, 10 bigFish, 11 fish3.
    	 * Both onTouchEvent and drawScene depend on this order.
    	 */
    	public List<Sprite> sprites = new ArrayList<Sprite>();
    	
    	public Paint paint = new Paint();
    	/**
    	 * backgroundPhoto is the unscaled source picture. scaledBackground is that picture at
    	 * surface size and is drawn when AppState.loaded is false. presetBackground is
    	 * AppState.bitmap at surface size and is drawn when it is true.
    	 */
    	public Bitmap backgroundPhoto;
    	public Bitmap scaledBackground;
    	public Bitmap presetBackground;
    	/**
    	 * Each holds only the frame decoded for the current draw. drawScene recycles it straight
    	 * after drawing, so it must not be drawn again.
    	 */
    	public Bitmap fishBitmap;
		public Bitmap largeFishBitmap;
		public Bitmap smallFishBitmap;
		public Bitmap midFishBitmap;
		public Bitmap deepFishBitmap;
		public Bitmap fishTwoBitmap;
		public Bitmap greenFishBitmap;
		public Bitmap fish11Bitmap;
		public Bitmap blueFishBitmap;
		public Bitmap fish0Bitmap;
		public Bitmap bigFishBitmap;
		public Bitmap fish3Bitmap;
    	
    	private Random random = new Random();

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			
			prefs = getSharedPreferences("com.midevex.aquarium", Context.MODE_PRIVATE);
			
			// Looks for a photo at the external storage root under
			// Android/data/<package>/cache/aquariumwallpaper.jpg. If that file is absent, it uses
			// the bundled default frame instead. onVisibilityChanged repeats the same lookup.
			File root = Environment.getExternalStorageDirectory();
			String packageName = WallpaperMain.this.getApplicationContext().getPackageName();
			File dir = new File(root.getAbsolutePath(), "/Android/data/" + packageName + "/cache/");
			File wallpaper = new File(dir.getAbsolutePath(), "aquariumwallpaper.jpg");
			if (wallpaper.exists()) {
				backgroundPhoto = BitmapFactory.decodeFile(wallpaper.getAbsolutePath());
			} else {
				backgroundPhoto = BitmapFactory.decodeResource(WallpaperMain.this.getResources(), R.drawable.defltframe1);
			}
			
			// Only the counts matter here. Three bubble entries and two bubble1 entries mean a
			// random pick in drawFrame gives bubble 3 times in 5.
			bubbleBitmaps.add(BitmapFactory.decodeResource(WallpaperMain.this.getResources(), R.drawable.bubble));
			bubbleBitmaps.add(BitmapFactory.decodeResource(WallpaperMain.this.getResources(), R.drawable.bubble));
			bubbleBitmaps.add(BitmapFactory.decodeResource(WallpaperMain.this.getResources(), R.drawable.bubble1));
			bubbleBitmaps.add(BitmapFactory.decodeResource(WallpaperMain.this.getResources(), R.drawable.bubble));
			bubbleBitmaps.add(BitmapFactory.decodeResource(WallpaperMain.this.getResources(), R.drawable.bubble1));
			
			// Cycle lengths follow from the tripling: fish, largeFish, greenFish and blueFish loop
			// 2 images over 6 frames. smallFish, midFish, fishTwo, fish0 and bigFish loop 7 images
			// over 21 frames. deepFish, fish11 and fish3 loop 8 images over 24 frames.
			fishFrames.add(R.drawable.fish1);
	    	fishFrames.add(R.drawable.fish1);
	    	fishFrames.add(R.drawable.fish1);
	    	
	    	fishFrames.add(R.drawable.fish2);
	    	fishFrames.add(R.drawable.fish2);
	    	fishFrames.add(R.drawable.fish2);
	    	
	    	largeFishFrames.add(R.drawable.l_fish1);
	    	largeFishFrames.add(R.drawable.l_fish1);
	    	largeFishFrames.add(R.drawable.l_fish1);
	    	
	    	largeFishFrames.add(R.drawable.l_fish2);
	    	largeFishFrames.add(R.drawable.l_fish2);
	    	largeFishFrames.add(R.drawable.l_fish2);
	    	
	    	smallFishFrames.add(R.drawable.fish51);
	    	smallFishFrames.add(R.drawable.fish51);
	    	smallFishFrames.add(R.drawable.fish51);
	    	
	    	smallFishFrames.add(R.drawable.fish52);
	    	smallFishFrames.add(R.drawable.fish52);
	    	smallFishFrames.add(R.drawable.fish52);
	    	
	    	smallFishFrames.add(R.drawable.fish53);
	    	smallFishFrames.add(R.drawable.fish53);
	    	smallFishFrames.add(R.drawable.fish53);
	    	
	    	smallFishFrames.add(R.drawable.fish54);
	    	smallFishFrames.add(R.drawable.fish54);
	    	smallFishFrames.add(R.drawable.fish54);
	    	
	    	smallFishFrames.add(R.drawable.fish55);
	    	smallFishFrames.add(R.drawable.fish55);
	    	smallFishFrames.add(R.drawable.fish55);
	    	
	    	smallFishFrames.add(R.drawable.fish56);
	    	smallFishFrames.add(R.drawable.fish56);
	    	smallFishFrames.add(R.drawable.fish56);
	    	
	    	smallFishFrames.add(R.drawable.fish57);
	    	smallFishFrames.add(R.drawable.fish57);
	    	smallFishFrames.add(R.drawable.fish57);
	    	
	    	
	    	midFishFrames.add(R.drawable.fish61);
	    	midFishFrames.add(R.drawable.fish61);
	    	midFishFrames.add(R.drawable.fish61);
	    	
	    	midFishFrames.add(R.drawable.fish62);
	    	midFishFrames.add(R.drawable.fish62);
	    	midFishFrames.add(R.drawable.fish62);
	    	
	    	midFishFrames.add(R.drawable.fish63);
	    	midFishFrames.add(R.drawable.fish63);
	    	midFishFrames.add(R.drawable.fish63);
	    	
	    	midFishFrames.add(R.drawable.fish64);
	    	midFishFrames.add(R.drawable.fish64);
	    	midFishFrames.add(R.drawable.fish64);
	    	
	    	midFishFrames.add(R.drawable.fish65);
	    	midFishFrames.add(R.drawable.fish65);
	    	midFishFrames.add(R.drawable.fish65);
	    	
	    	midFishFrames.add(R.drawable.fish66);
	    	midFishFrames.add(R.drawable.fish66);
	    	midFishFrames.add(R.drawable.fish66);
	    	
	    	midFishFrames.add(R.drawable.fish67);
	    	midFishFrames.add(R.drawable.fish67);
	    	midFishFrames.add(R.drawable.fish67);
	    	
	    	
	    	
	    	deepFishFrames.add(R.drawable.fish101);
	    	deepFishFrames.add(R.drawable.fish101);
	    	deepFishFrames.add(R.drawable.fish101);
	    	
	    	deepFishFrames.add(R.drawable.fish102);
	    	deepFishFrames.add(R.drawable.fish102);
	    	deepFishFrames.add(R.drawable.fish102);
	    	
	    	deepFishFrames.add(R.drawable.fish103);
	    	deepFishFrames.add(R.drawable.fish103);
	    	deepFishFrames.add(R.drawable.fish103);
	    	
	    	deepFishFrames.add(R.drawable.fish104);
	    	deepFishFrames.add(R.drawable.fish104);
	    	deepFishFrames.add(R.drawable.fish104);
	    	
	    	deepFishFrames.add(R.drawable.fish105);
	    	deepFishFrames.add(R.drawable.fish105);
	    	deepFishFrames.add(R.drawable.fish105);
	    	
	    	deepFishFrames.add(R.drawable.fish106);
	    	deepFishFrames.add(R.drawable.fish106);
	    	deepFishFrames.add(R.drawable.fish106);
	    	
	    	deepFishFrames.add(R.drawable.fish107);
	    	deepFishFrames.add(R.drawable.fish107);
	    	deepFishFrames.add(R.drawable.fish107);
	    	
	    	deepFishFrames.add(R.drawable.fish108);
	    	deepFishFrames.add(R.drawable.fish108);
	    	deepFishFrames.add(R.drawable.fish108);
	    	
	    	
	    	
	    	
	    	
	    	fishTwoFrames.add(R.drawable.fish21);
	    	fishTwoFrames.add(R.drawable.fish21);
	    	fishTwoFrames.add(R.drawable.fish21);

	    	fishTwoFrames.add(R.drawable.fish22);
	    	fishTwoFrames.add(R.drawable.fish22);
	    	fishTwoFrames.add(R.drawable.fish22);

	    	fishTwoFrames.add(R.drawable.fish23);
	    	fishTwoFrames.add(R.drawable.fish23);
	    	fishTwoFrames.add(R.drawable.fish23);

	    	fishTwoFrames.add(R.drawable.fish24);
	    	fishTwoFrames.add(R.drawable.fish24);
	    	fishTwoFrames.add(R.drawable.fish24);

	    	fishTwoFrames.add(R.drawable.fish25);
	    	fishTwoFrames.add(R.drawable.fish25);
	    	fishTwoFrames.add(R.drawable.fish25);

	    	fishTwoFrames.add(R.drawable.fish26);
	    	fishTwoFrames.add(R.drawable.fish26);
	    	fishTwoFrames.add(R.drawable.fish26);

	    	fishTwoFrames.add(R.drawable.fish27);
	    	fishTwoFrames.add(R.drawable.fish27);
	    	fishTwoFrames.add(R.drawable.fish27);
	    	
	    	
	    	greenFishFrames.add(R.drawable.greenfish1);
	    	greenFishFrames.add(R.drawable.greenfish1);
	    	greenFishFrames.add(R.drawable.greenfish1);

	    	greenFishFrames.add(R.drawable.greenfish2);
	    	greenFishFrames.add(R.drawable.greenfish2);
	    	greenFishFrames.add(R.drawable.greenfish2);
	    	
	    	
	    	fish11Frames.add(R.drawable.fish111);
	    	fish11Frames.add(R.drawable.fish111);
	    	fish11Frames.add(R.drawable.fish111);
	    	
	    	fish11Frames.add(R.drawable.fish112);
	    	fish11Frames.add(R.drawable.fish112);
	    	fish11Frames.add(R.drawable.fish112);

	    	fish11Frames.add(R.drawable.fish113);
	    	fish11Frames.add(R.drawable.fish113);
	    	fish11Frames.add(R.drawable.fish113);

	    	fish11Frames.add(R.drawable.fish114);
	    	fish11Frames.add(R.drawable.fish114);
	    	fish11Frames.add(R.drawable.fish114);

	    	fish11Frames.add(R.drawable.fish115);
	    	fish11Frames.add(R.drawable.fish115);
	    	fish11Frames.add(R.drawable.fish115);

	    	fish11Frames.add(R.drawable.fish116);
	    	fish11Frames.add(R.drawable.fish116);
	    	fish11Frames.add(R.drawable.fish116);

	    	fish11Frames.add(R.drawable.fish117);
	    	fish11Frames.add(R.drawable.fish117);
	    	fish11Frames.add(R.drawable.fish117);

	    	fish11Frames.add(R.drawable.fish118);
	    	fish11Frames.add(R.drawable.fish118);
	    	fish11Frames.add(R.drawable.fish118);
	    	
	    	blueFishFrames.add(R.drawable.bluefish_1);
	    	blueFishFrames.add(R.drawable.bluefish_1);
	    	blueFishFrames.add(R.drawable.bluefish_1);

	    	blueFishFrames.add(R.drawable.bluefish_2);
	    	blueFishFrames.add(R.drawable.bluefish_2);
	    	blueFishFrames.add(R.drawable.bluefish_2);
	    	
	    	fish0Frames.add(R.drawable.fish01);
	    	fish0Frames.add(R.drawable.fish01);
	    	fish0Frames.add(R.drawable.fish01);

	    	fish0Frames.add(R.drawable.fish02);
	    	fish0Frames.add(R.drawable.fish02);
	    	fish0Frames.add(R.drawable.fish02);

	    	fish0Frames.add(R.drawable.fish03);
	    	fish0Frames.add(R.drawable.fish03);
	    	fish0Frames.add(R.drawable.fish03);

	    	fish0Frames.add(R.drawable.fish04);
	    	fish0Frames.add(R.drawable.fish04);
	    	fish0Frames.add(R.drawable.fish04);

	    	fish0Frames.add(R.drawable.fish05);
	    	fish0Frames.add(R.drawable.fish05);
	    	fish0Frames.add(R.drawable.fish05);

	    	fish0Frames.add(R.drawable.fish06);
	    	fish0Frames.add(R.drawable.fish06);
	    	fish0Frames.add(R.drawable.fish06);

	    	fish0Frames.add(R.drawable.fish07);
	    	fish0Frames.add(R.drawable.fish07);
	    	fish0Frames.add(R.drawable.fish07);
	    	
	    	
	    	bigFishFrames.add(R.drawable.bigfish1);
	    	bigFishFrames.add(R.drawable.bigfish1);
	    	bigFishFrames.add(R.drawable.bigfish1);

	    	bigFishFrames.add(R.drawable.bigfish2);
	    	bigFishFrames.add(R.drawable.bigfish2);
	    	bigFishFrames.add(R.drawable.bigfish2);

	    	bigFishFrames.add(R.drawable.bigfish3);
	    	bigFishFrames.add(R.drawable.bigfish3);
	    	bigFishFrames.add(R.drawable.bigfish3);

	    	bigFishFrames.add(R.drawable.bigfish4);
	    	bigFishFrames.add(R.drawable.bigfish4);
	    	bigFishFrames.add(R.drawable.bigfish4);

	    	bigFishFrames.add(R.drawable.bigfish5);
	    	bigFishFrames.add(R.drawable.bigfish5);
	    	bigFishFrames.add(R.drawable.bigfish5);

	    	bigFishFrames.add(R.drawable.bigfish6);
	    	bigFishFrames.add(R.drawable.bigfish6);
	    	bigFishFrames.add(R.drawable.bigfish6);

	    	bigFishFrames.add(R.drawable.bigfish7);
	    	bigFishFrames.add(R.drawable.bigfish7);
	    	bigFishFrames.add(R.drawable.bigfish7);
	    	
	    	
	    	fish3Frames.add(R.drawable.fish31);
	    	fish3Frames.add(R.drawable.fish31);
	    	fish3Frames.add(R.drawable.fish31);
	    	
	    	fish3Frames.add(R.drawable.fish32);
	    	fish3Frames.add(R.drawable.fish32);
	    	fish3Frames.add(R.drawable.fish32);

	    	fish3Frames.add(R.drawable.fish33);
	    	fish3Frames.add(R.drawable.fish33);
	    	fish3Frames.add(R.drawable.fish33);

	    	fish3Frames.add(R.drawable.fish34);
	    	fish3Frames.add(R.drawable.fish34);
	    	fish3Frames.add(R.drawable.fish34);

	    	fish3Frames.add(R.drawable.fish35);
	    	fish3Frames.add(R.drawable.fish35);
	    	fish3Frames.add(R.drawable.fish35);

	    	fish3Frames.add(R.drawable.fish36);
	    	fish3Frames.add(R.drawable.fish36);
	    	fish3Frames.add(R.drawable.fish36);

	    	fish3Frames.add(R.drawable.fish37);
	    	fish3Frames.add(R.drawable.fish37);
	    	fish3Frames.add(R.drawable.fish37);

	    	fish3Frames.add(R.drawable.fish38);
	    	fish3Frames.add(R.drawable.fish38);
	    	fish3Frames.add(R.drawable.fish38);
	    	
	    	
	    	// Only a horizontal speed is set here: 2 to 4 pixels per frame to the right.
	    	bubbleSprite = new Sprite();
			// nextInt(500) places each sprite at 0 to 499 on both axes, whatever the screen size.
			// Positions become relative to the screen only after a sprite wraps in drawScene.
			bubbleSprite.setX(random.nextInt(500));
			bubbleSprite.setY(random.nextInt(500));
			// nextInt(3) + 2 yields 2, 3 or 4. A positive sign moves the sprite right or down, and
			// a negative sign moves it left or up.
			bubbleSprite.setX_inc((random.nextInt(3) + 2) * 1);
			
			Sprite sprite1 = new Sprite();
			sprite1.setX(random.nextInt(500));
			sprite1.setY(random.nextInt(500));
			sprite1.setX_inc((random.nextInt(3) + 2) * -1);
			
			Sprite sprite2 = new Sprite();
			sprite2.setX(random.nextInt(500));
			sprite2.setY(random.nextInt(500));
			sprite2.setX_inc((random.nextInt(3) + 2) * -1);
			sprite2.setY_inc((random.nextInt(3) + 2) * -1);
			
			Sprite sprite3 = new Sprite();
			// Starts near the top-left corner, at 0 to 9 on each axis, and heads down and right.
			sprite3.setX(random.nextInt(10));
			sprite3.setY(random.nextInt(10));
			sprite3.setX_inc((random.nextInt(3) + 2) * 1);
			sprite3.setY_inc((random.nextInt(3) + 2) * 1);
			
			Sprite sprite4 = new Sprite();
			sprite4.setX(random.nextInt(500));
			sprite4.setY(random.nextInt(500));
			// The fastest fish, moving right at 5 to 7 pixels per frame.
			sprite4.setX_inc((random.nextInt(3) + 5) * 1);
			
			Sprite sprite5 = new Sprite();
			sprite5.setX(random.nextInt(500));
			sprite5.setY(random.nextInt(500));
			sprite5.setX_inc((random.nextInt(3) + 2) * -1);
			
			Sprite sprite6 = new Sprite();
			sprite6.setX(random.nextInt(500));
			sprite6.setY(random.nextInt(500));
			sprite6.setX_inc((random.nextInt(3) + 2) * -1);
			
			Sprite sprite7 = new Sprite();
			sprite7.setX(random.nextInt(500));
			sprite7.setY(random.nextInt(500));
			sprite7.setX_inc((random.nextInt(3) + 2) * 1);
			
			Sprite sprite8 = new Sprite();
			sprite8.setX(random.nextInt(500));
			sprite8.setY(random.nextInt(500));
			sprite8.setX_inc((random.nextInt(3) + 2) * 1);
			sprite8.setY_inc((random.nextInt(3) + 2) * -1);
			
			Sprite sprite9 = new Sprite();
			sprite9.setX(random.nextInt(500));
			sprite9.setY(random.nextInt(500));
			// Sprites 9 to 11 move left at 3 to 5 pixels per frame.
			sprite9.setX_inc((random.nextInt(3) + 3) * -1);
			
			Sprite sprite10 = new Sprite();
			sprite10.setX(random.nextInt(500));
			sprite10.setY(random.nextInt(500));
			sprite10.setX_inc((random.nextInt(3) + 3) * -1);
			
			Sprite sprite11 = new Sprite();
			sprite11.setX(random.nextInt(500));
			sprite11.setY(random.nextInt(500));
			sprite11.setX_inc((random.nextInt(3) + 3) * -1);
	    	
			// The order of these adds is what gives each sprite its index.
			sprites.add(bubbleSprite);
			sprites.add(sprite1);
			sprites.add(sprite2);
			sprites.add(sprite3);
			sprites.add(sprite4);
			sprites.add(sprite5);
			sprites.add(sprite6);
			sprites.add(sprite7);
			sprites.add(sprite8);
			sprites.add(sprite9);
			sprites.add(sprite10);
			sprites.add(sprite11);
	    	
	    	// Without this call onTouchEvent receives no presses.
	    	setTouchEventsEnabled(true);
		}

		@Override
		public Bundle onCommand(String action, int x, int y, int z,
				Bundle extras, boolean resultRequested) {
			// Passes every command through unchanged.
			return super.onCommand(action, x, y, z, extras, resultRequested);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset) {
			// Saves the pixel offsets before the base class handles the same change.
			this.xOffset = xPixelOffset;
			this.yOffset = yPixelOffset;
			super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep,
					xPixelOffset, yPixelOffset);
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			// Only the bitmap that matches AppState.loaded is rebuilt. drawScene makes the same
			// choice, and the other bitmap is left as it was.
			if (AppState.loaded) {
				presetBackground = Bitmap.createScaledBitmap(AppState.bitmap, width, height, true);
			} else {
				scaledBackground = Bitmap.createScaledBitmap(backgroundPhoto, width, height, true);
			}
			
			surfaceHeight = height;
			isPreview();
			
			// drawFrame divides canvasWidth by 5 and passes the result to nextInt, which rejects a
			// bound of 0. Bubbles can therefore spawn only once this holds a width of at least 5.
			surfaceWidth = width;
			canvasWidth = width;
			super.onSurfaceChanged(holder, format, width, height);
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			// While a press lasts, each listed sprite's speed grows by 4 in its own direction, and
			// ACTION_UP takes exactly the same 4 back. For example, sprite 1 at -3 moves at -7
			// while pressed and returns to -3 on release. The DOWN and UP branches must stay
			// mirror images, or speeds change a little more with every touch. The touching flag,
			// set only where the boost is given, keeps it to once per press.
			try {
				// Any exception in the switch is caught and dropped, and super.onTouchEvent still
				// runs afterwards.
				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
					// The "touch" preference defaults to true. It is checked on both DOWN and UP,
					// and a boost is undone only while touching is set.
					if (prefs.getBoolean("touch", true) == true) {
						if (!touching) {
							touching = true;
							sprites.get(0).setX_inc(sprites.get(0).getX_inc() + 4);
							sprites.get(1).setX_inc(sprites.get(1).getX_inc() - 4);
							sprites.get(2).setX_inc(sprites.get(2).getX_inc() - 4);
							sprites.get(2).setY_inc(sprites.get(2).getY_inc() - 4);
							sprites.get(3).setX_inc(sprites.get(3).getX_inc() + 4);
							sprites.get(3).setY_inc(sprites.get(3).getY_inc() + 4);
							
							sprites.get(4).setX_inc(sprites.get(4).getX_inc() + 4);
	

							sprites.get(5).setX_inc(sprites.get(5).getX_inc() - 4);
													
							sprites.get(6).setX_inc(sprites.get(6).getX_inc() - 4);
							
							sprites.get(7).setX_inc(sprites.get(7).getX_inc() + 4);
							
							// Index 8 is never adjusted, so the blue fish keeps its speed while
							// the screen is pressed.
							sprites.get(9).setX_inc(sprites.get(9).getX_inc() - 4);
							sprites.get(10).setX_inc(sprites.get(10).getX_inc() - 4);
							sprites.get(11).setX_inc(sprites.get(11).getX_inc() - 4);
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					if (prefs.getBoolean("touch", true) == true) {
						if (touching) {
							touching = false;
							sprites.get(0).setX_inc(sprites.get(0).getX_inc() - 4);
							sprites.get(1).setX_inc(sprites.get(1).getX_inc() + 4);
							sprites.get(2).setX_inc(sprites.get(2).getX_inc() + 4);
							sprites.get(2).setY_inc(sprites.get(2).getY_inc() + 4);
							sprites.get(3).setX_inc(sprites.get(3).getX_inc() - 4);
							sprites.get(3).setY_inc(sprites.get(3).getY_inc() - 4);
							sprites.get(4).setX_inc(sprites.get(4).getX_inc() - 4);

							sprites.get(5).setX_inc(sprites.get(5).getX_inc() + 4);
							
							sprites.get(6).setX_inc(sprites.get(6).getX_inc() + 4);
							sprites.get(7).setX_inc(sprites.get(7).getX_inc() - 4);
							
							sprites.get(9).setX_inc(sprites.get(9).getX_inc() + 4);
							sprites.get(10).setX_inc(sprites.get(10).getX_inc() + 4);
							sprites.get(11).setX_inc(sprites.get(11).getX_inc() + 4);
						}
					}
					break;
				// Moving a finger changes nothing, so the boost lasts for the whole press.
				case MotionEvent.ACTION_MOVE:
					break;
				default:
					break;
				}
			} catch (Exception e) {}
			super.onTouchEvent(event);
		}
		
		/**
		 * Paints in a fixed order: background, the seven fish that are always shown, the four
		 * optional fish, then bubbles, so each later item covers earlier ones. For every fish it
		 * decodes the current frame, draws it at the sprite's position before moving, adds the
		 * speed, respawns the sprite once it is off screen, recycles the frame and advances the
		 * frame index.
		 */
		void drawScene(Canvas canvas) {

			// Paired with the restore at the end.
			canvas.save();
			canvas.drawBitmap(AppState.loaded?presetBackground:scaledBackground, 0, 0, null);
			
			// Every frame is decoded again from resources and freed after one draw, so no frame
			// bitmap lives past this call.
			fishBitmap = BitmapFactory.decodeResource(getResources(), fishFrames.get(fishIndex));
			canvas.drawBitmap(fishBitmap, sprites.get(0).getX(), sprites.get(0).getY(), paint);
			sprites.get(0).setX(sprites.get(0).getX() + sprites.get(0).getX_inc());
			// A rightward fish wraps once its left edge passes the right edge. It reappears at x
			// -200 at a random row from 0 to height-1.
			if (sprites.get(0).getX() > canvas.getWidth()){
				sprites.get(0).setX(-200f);
				sprites.get(0).setY(random.nextInt(canvas.getHeight()));
			}
			fishBitmap.recycle();
			// With 6 entries the index runs 0 to 5 and then returns to 0.
			if ((fishFrames.size() - 1) > fishIndex) {
				fishIndex++;
			} else {
				fishIndex = 0;
			}
			
			largeFishBitmap = BitmapFactory.decodeResource(getResources(), largeFishFrames.get(largeFishIndex));
			canvas.drawBitmap(largeFishBitmap, sprites.get(1).getX(), sprites.get(1).getY(), paint);
			sprites.get(1).setX(sprites.get(1).getX() + sprites.get(1).getX_inc());
			// Respawns at width+200 with y = nextInt(h) - h/3. With h = 1200 this gives -400 to
			// 799, so the fish can come back partly above the top.
			if (sprites.get(1).getX() < -200f){
				sprites.get(1).setX(canvas.getWidth() + 200);
				sprites.get(1).setY(random.nextInt(canvas.getHeight()) - canvas.getHeight()/3);
			}
			largeFishBitmap.recycle();
			if ((largeFishFrames.size() - 1) > largeFishIndex) {
				largeFishIndex++;
			} else {
				largeFishIndex = 0;
			}
			
			smallFishBitmap = BitmapFactory.decodeResource(getResources(), smallFishFrames.get(smallFishIndex));
			canvas.drawBitmap(smallFishBitmap, sprites.get(2).getX(), sprites.get(2).getY(), paint);
			sprites.get(2).setX(sprites.get(2).getX() + sprites.get(2).getX_inc());
			sprites.get(2).setY(sprites.get(2).getY() + sprites.get(2).getY_inc());
			// Both coordinates must be below -50. A fish that leaves by one edge keeps moving
			// until the other coordinate also passes. Respawn x is nextInt(w) + w/2, so w = 1080
			// gives 540 to 1619, just below the bottom edge.
			if (sprites.get(2).getX() < -50f && sprites.get(2).getY() < -50f){
				sprites.get(2).setX(random.nextInt(canvas.getWidth()) + (canvas.getWidth()/2));
				sprites.get(2).setY(canvas.getHeight()+50);
			}
			smallFishBitmap.recycle();
			if ((smallFishFrames.size() - 1) > smallFishIndex) {
				smallFishIndex++;
			} else {
				smallFishIndex = 0;
			}

			midFishBitmap = BitmapFactory.decodeResource(getResources(), midFishFrames.get(midFishIndex));
			canvas.drawBitmap(midFishBitmap, sprites.get(3).getX(), sprites.get(3).getY(), paint);
			sprites.get(3).setX(sprites.get(3).getX() + sprites.get(3).getX_inc());
			sprites.get(3).setY(sprites.get(3).getY() + sprites.get(3).getY_inc());
			// Waits until the fish is past both the right and bottom edges by 50. It restarts
			// above and left of the corner: with w = 1080, x falls between -270 and -1, and y
			// between -h/6 and -1.
			if (sprites.get(3).getX() > canvas.getWidth()+50 && sprites.get(3).getY() > canvas.getHeight()+50){
				sprites.get(3).setX(random.nextInt(canvas.getWidth()/4) - (canvas.getWidth()/4));
				sprites.get(3).setY(random.nextInt(canvas.getHeight()/6) - (canvas.getHeight()/6));
			}
			midFishBitmap.recycle();
			if ((midFishFrames.size() - 1) > midFishIndex) {
				midFishIndex++;
			} else {
				midFishIndex = 0;
			}

			deepFishBitmap = BitmapFactory.decodeResource(getResources(), deepFishFrames.get(deepFishIndex));
			canvas.drawBitmap(deepFishBitmap, sprites.get(4).getX(), sprites.get(4).getY(), paint);
			sprites.get(4).setX(sprites.get(4).getX() + sprites.get(4).getX_inc());
			// Uses the same wrap rule as sprite 0.
			if (sprites.get(4).getX() > canvas.getWidth()){
				sprites.get(4).setX(-200f);
				sprites.get(4).setY(random.nextInt(canvas.getHeight()));
			}
			deepFishBitmap.recycle();
			if ((deepFishFrames.size() - 1) > deepFishIndex) {
				deepFishIndex++;
			} else {
				deepFishIndex = 0;
			}
			
			fish0Bitmap = BitmapFactory.decodeResource(getResources(), fish0Frames.get(fish0Index));
			canvas.drawBitmap(fish0Bitmap, sprites.get(9).getX(), sprites.get(9).getY(), paint);
			sprites.get(9).setX(sprites.get(9).getX() + sprites.get(9).getX_inc());
			// Reappears 10 pixels past the right edge at a random row.
			if (sprites.get(9).getX() < -200f){
				sprites.get(9).setX(canvas.getWidth() + 10);
				sprites.get(9).setY(random.nextInt(canvas.getHeight()));
			}
			fish0Bitmap.recycle();
			if ((fish0Frames.size() - 1) > fish0Index) {
				fish0Index++;
			} else {
				fish0Index = 0;
			}
			
			bigFishBitmap = BitmapFactory.decodeResource(getResources(), bigFishFrames.get(bigFishIndex));
			canvas.drawBitmap(bigFishBitmap, sprites.get(10).getX(), sprites.get(10).getY(), paint);
			sprites.get(10).setX(sprites.get(10).getX() + sprites.get(10).getX_inc());
			// The threshold scales with width and uses integer division. With w = 1080 it is -640,
			// further left than the -200 the other leftward fish use.
			if (sprites.get(10).getX() < -canvas.getWidth()/2 - 100){
				sprites.get(10).setX(canvas.getWidth() + 10);
				sprites.get(10).setY(random.nextInt(canvas.getHeight()));
			}
			bigFishBitmap.recycle();
			if ((bigFishFrames.size() - 1) > bigFishIndex) {
				bigFishIndex++;
			} else {
				bigFishIndex = 0;
			}
			
			fish3Bitmap = BitmapFactory.decodeResource(getResources(), fish3Frames.get(fish3Index));
			canvas.drawBitmap(fish3Bitmap, sprites.get(11).getX(), sprites.get(11).getY(), paint);
			sprites.get(11).setX(sprites.get(11).getX() + sprites.get(11).getX_inc());
			// Reappears 11 pixels past the right edge at a random row.
			if (sprites.get(11).getX() < -200f){
				sprites.get(11).setX(canvas.getWidth() + 11);
				sprites.get(11).setY(random.nextInt(canvas.getHeight()));
			}
			fish3Bitmap.recycle();
			if ((fish3Frames.size() - 1) > fish3Index) {
				fish3Index++;
			} else {
				fish3Index = 0;
			}
			
			// Extra fish are only drawn when the "fish" preference is set
			if (prefs.getInt("fish", 0) == 1) {
				fishTwoBitmap = BitmapFactory.decodeResource(getResources(), fishTwoFrames.get(fishTwoIndex));
				canvas.drawBitmap(fishTwoBitmap, sprites.get(5).getX(), sprites.get(5).getY(), paint);
				sprites.get(5).setX(sprites.get(5).getX() + sprites.get(5).getX_inc());
				if (sprites.get(5).getX() < -200f){
					// Sprites 5 and 6 reappear 50 pixels past the right edge.
					sprites.get(5).setX(canvas.getWidth() + 50);
					sprites.get(5).setY(random.nextInt(canvas.getHeight()));
				}
				fishTwoBitmap.recycle();
				if ((fishTwoFrames.size() - 1) > fishTwoIndex) {
					fishTwoIndex++;
				} else {
					fishTwoIndex = 0;
				}
				
				greenFishBitmap = BitmapFactory.decodeResource(getResources(), greenFishFrames.get(greenFishIndex));
				canvas.drawBitmap(greenFishBitmap, sprites.get(6).getX(), sprites.get(6).getY(), paint);
				sprites.get(6).setX(sprites.get(6).getX() + sprites.get(6).getX_inc());
				if (sprites.get(6).getX() < -200f){
					sprites.get(6).setX(canvas.getWidth() + 50);
					sprites.get(6).setY(random.nextInt(canvas.getHeight()));
				}
				greenFishBitmap.recycle();
				if ((greenFishFrames.size() - 1) > greenFishIndex) {
					greenFishIndex++;
				} else {
					greenFishIndex = 0;
				}

				fish11Bitmap = BitmapFactory.decodeResource(getResources(), fish11Frames.get(fish11Index));
				canvas.drawBitmap(fish11Bitmap, sprites.get(7).getX(), sprites.get(7).getY(), paint);
				sprites.get(7).setX(sprites.get(7).getX() + sprites.get(7).getX_inc());
				// Moves right and uses the same wrap rule as sprite 0.
				if (sprites.get(7).getX() > canvas.getWidth()){
					sprites.get(7).setX(-200f);
					sprites.get(7).setY(random.nextInt(canvas.getHeight()));
				}
				fish11Bitmap.recycle();
				if ((fish11Frames.size() - 1) > fish11Index) {
					fish11Index++;
				} else {
					fish11Index = 0;
				}
				
				blueFishBitmap = BitmapFactory.decodeResource(getResources(), blueFishFrames.get(blueFishIndex));
				canvas.drawBitmap(blueFishBitmap, sprites.get(8).getX(), sprites.get(8).getY(), paint);
				sprites.get(8).setX(sprites.get(8).getX() + sprites.get(8).getX_inc());
				sprites.get(8).setY(sprites.get(8).getY() + sprites.get(8).getY_inc());
				// Moves right and up, and respawns only once it is past the right edge and above
				// the top. It returns at x -200 and y = h + nextInt(h/6), below the bottom.
				if (sprites.get(8).getX() > canvas.getWidth() && sprites.get(8).getY() < 0f){
					sprites.get(8).setX(-200f);
					sprites.get(8).setY(random.nextInt(canvas.getHeight()/6) + canvas.getHeight());
				}
				blueFishBitmap.recycle();
				if ((blueFishFrames.size() - 1) > blueFishIndex) {
					blueFishIndex++;
				} else {
					blueFishIndex = 0;
				}
			}
			
			
			// The loop walks backward so that remove(i) shifts only elements already visited. The
			// lock is on the list object itself.
			synchronized (leftBubbles) {
				for (int i = leftBubbles.size() - 1; i >= 0; i--) {
					canvas.drawBitmap(leftBubbles.get(i).getBitmap(), leftBubbles.get(i).getX(), leftBubbles.get(i).getY(), paint);
					
					leftBubbles.get(i).setY(leftBubbles.get(i).getY() + leftBubbles.get(i).getY_inc());
					leftBubbles.get(i).setX(leftBubbles.get(i).getX() + leftBubbles.get(i).getX_inc());
					
					// A bubble is dropped once it is wholly above the top, wholly past the left
					// edge, or its left edge is beyond the right edge.
					if (leftBubbles.get(i).getY() < -leftBubbles.get(i).getBitmap().getHeight() 
							|| leftBubbles.get(i).getX() < -leftBubbles.get(i).getBitmap().getWidth() 
							|| leftBubbles.get(i).getX() > canvas.getWidth()){
						leftBubbles.remove(i);
					}
				}
			}

			// Same move-and-prune pass for the right column.
			synchronized (rightBubbles) {
				for (int i = rightBubbles.size() - 1; i >= 0; i--) {
					canvas.drawBitmap(rightBubbles.get(i).getBitmap(), rightBubbles.get(i).getX(), rightBubbles.get(i).getY(), paint);
					
					rightBubbles.get(i).setY(rightBubbles.get(i).getY() + rightBubbles.get(i).getY_inc());
					rightBubbles.get(i).setX(rightBubbles.get(i).getX() + rightBubbles.get(i).getX_inc());
					
					if (rightBubbles.get(i).getY() < -rightBubbles.get(i).getBitmap().getHeight() 
							|| rightBubbles.get(i).getX() < -rightBubbles.get(i).getBitmap().getWidth() 
							|| rightBubbles.get(i).getX() > canvas.getWidth()){
						rightBubbles.remove(i);
					}
				}
			}
			// Restores the canvas state saved at the start of the method.
			canvas.restore();
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			
			File root = Environment.getExternalStorageDirectory();
			String packageName = WallpaperMain.this.getApplicationContext().getPackageName();
			File dir = new File(root.getAbsolutePath(), "/Android/data/" + packageName + "/cache/");
			File wallpaper = new File(dir.getAbsolutePath(), "aquariumwallpaper.jpg");
			if (wallpaper.exists()) {
				backgroundPhoto = BitmapFactory.decodeFile(wallpaper.getAbsolutePath());
			} else {
				backgroundPhoto = BitmapFactory.decodeResource(WallpaperMain.this.getResources(), R.drawable.defltframe1);
			}
			
			if (AppState.loaded) {
				// Uses the size stored by onSurfaceChanged. createScaledBitmap rejects a width or
				// height of 0, so a surface size must already be set.
				presetBackground = Bitmap.createScaledBitmap(AppState.bitmap, surfaceWidth, surfaceHeight, true);
			} else {
				scaledBackground = Bitmap.createScaledBitmap(backgroundPhoto, surfaceWidth, surfaceHeight, true);
			}
		}
			
		@Override
		protected void iteration() {
			// Adds nothing to the base iteration.
			super.iteration();
		}

		@Override
		protected void drawFrame() {
			final SurfaceHolder holder = getSurfaceHolder();

			Canvas canvas = null;
			try {
				canvas = holder.lockCanvas();
				// Exceptions from drawScene are swallowed, and the canvas is still posted below
				// even if the scene was drawn only in part.
				if (canvas != null)
					drawScene(canvas);
			} catch (Exception e) {
				
			}
			if (canvas != null) {
				try {
					// Posts only a canvas that was actually locked. An IllegalArgumentException
					// here is printed rather than thrown.
					holder.unlockCanvasAndPost(canvas);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
			
			// Read on every frame, so a changed cap applies at once.
			bubbleSetting = prefs.getInt("bubble", 0);
			int maxBubbles;
			if (bubbleSetting == 0) {
				maxBubbles = 35;
			} else {
				maxBubbles = 75;
			}
			
			// New bubbles start at the bottom, within the leftmost or rightmost fifth of the screen
			if (leftBubbles.size() < maxBubbles) {
				bubbleSprite = new Sprite();
				// With a width of 1080, x falls between 0 and 215. The bubble starts 10 pixels
				// above the bottom edge.
				bubbleSprite.setX(random.nextInt(canvasWidth/5));
				bubbleSprite.setY(surfaceHeight-10);
				// The bubble rises at 3 to 5 pixels per frame.
				bubbleSprite.setY_inc((random.nextInt(3)+3)*-1);
				// xmod takes a value from 0 to 4, so 2 bubbles in 5 drift left by 1 pixel per
				// frame and the rest rise straight.
				int xmod = random.nextInt(5);
				if (xmod == 0 || xmod == 1) {
					bubbleSprite.setX_inc(-1f);
				} else {
					bubbleSprite.setX_inc(0f);
				}
				bubbleSprite.setBitmap(bubbleBitmaps.get(random.nextInt(bubbleBitmaps.size())));
				leftBubbles.add(bubbleSprite);
			}
			
			if (rightBubbles.size() < maxBubbles) {
				bubbleSprite = new Sprite();
				// Covers the rightmost fifth: with a width of 1080 this is 864 to 1079.
				bubbleSprite.setX(random.nextInt(canvasWidth/5) + (canvasWidth - (canvasWidth/5)));
				bubbleSprite.setY(surfaceHeight-10);
				bubbleSprite.setY_inc((random.nextInt(3)+3)*-1);
				int xmod = random.nextInt(5);
				if (xmod == 0 || xmod == 1) {
					// Right-side bubbles drift right instead, with the same 2 in 5 odds.
					bubbleSprite.setX_inc(1f);
				} else {
					bubbleSprite.setX_inc(0f);
				}
				bubbleSprite.setBitmap(bubbleBitmaps.get(random.nextInt(bubbleBitmaps.size())));
				rightBubbles.add(bubbleSprite);
			}
			
		}

	}
}
