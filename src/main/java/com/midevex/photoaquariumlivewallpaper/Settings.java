/*
 * Lets the user pick or capture a picture, shrinks it to fit the screen, saves it back as a JPEG
 * and hands it to PhotoFrameActivity through the static field AppState.bitmap. It also shows the
 * fish and bubble spinners and the touch toggle, filled from the "com.midevex.aquarium"
 * preferences, and a banner ad. onCreate must run before a picture result arrives, because it sets
 * screenWidth, screenHeight and imageFile, which the result handling reads. Result code 0 works on
 * the picked file in place, while 1888 first copies the image into imageFile and then works on
 * that copy.
 */
package com.midevex.photoaquariumlivewallpaper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Settings extends Activity {
	/**
	 * Display size in pixels, set in onCreate and used as the target box when a picture is
	 * downsampled and scaled.
	 */
	public static int screenWidth;
	public static int screenHeight;
	public static String adUnitId = "ca-app-pub-0000000000000000/0000000000";
	
	private RelativeLayout setImageLayout;
	private RelativeLayout applyLayout;
	ImageView touchImage;
	File imageFile;
	SharedPreferences preferences;
	 
	Spinner fishSpinner;
	Spinner bubbleSpinner;
	/**
	 * Position 0 is "Less" and 1 is "More"; onCreate restores the stored "fish" and "bubble" ints
	 * as these positions.
	 */
	String[] fishOptions = {"Less", "More"};
	String[] bubbleOptions = {"Less", "More"};
	AlertDialog dialog;
	final Handler handler = new Handler();
	Boolean flag = false;
	
	/**
	 * Decodes the whole image behind the URI and writes it to imageFile as a quality-100 JPEG. Any
	 * exception is printed and swallowed, so the file may stay missing or keep an older picture,
	 * and the caller still goes on to read it.
	 */
	public static void StoreImage(Context ctx, Uri imageUri, File imageFile) {
        try {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(ctx.getContentResolver(), imageUri);
            FileOutputStream fout = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout); 
            fout.close();
            bitmap.recycle();
            
        } catch (FileNotFoundException e)
 
        {
            e.printStackTrace(); 
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
     
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	    super.onActivityResult(requestCode, resultCode, data);
	    if (resultCode == Activity.RESULT_OK) {
	        // For code 0 the file path comes from the DATA column of the content query, or from
	        // the URI path itself when the query returns no cursor.
	        if (requestCode == 0) {
	            try {
	                final Uri selectedImage = data.getData();
	                String fPath = null;
	                Cursor cursor = getContentResolver().query(selectedImage,
	                        null, null, null, null);
	                if (cursor == null) {
	                    fPath = selectedImage.getPath();
	                } else {
	                    // Only the first row is read.
	                    cursor.moveToFirst();
	                    int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
	                    fPath = cursor.getString(idx);
	                    cursor.close();
	                }
	                File tFile = new File(fPath);
	                // Downsample the picked image to the screen size and overwrite it
	                try {
	                	InputStream is = new FileInputStream(tFile.getAbsolutePath());
	        			BitmapFactory.Options opts = new BitmapFactory.Options();
	        			// Reads only the image size and no pixels, so the returned bitmap is null
	        			// here and the stream has to be opened again for the real decode.
	        			opts.inJustDecodeBounds = true;
	        			Bitmap scBitmap = BitmapFactory.decodeStream(is, null, opts);
	        			is.close();
	        			int srcWidth = opts.outWidth;
	        			int srcHeight = opts.outHeight;
	        			InputStream is1 = new FileInputStream(tFile.getAbsolutePath());
	        			
	        			// Integer division gives a whole sample factor; values below 1 act as 1.
	        			// Example: a 4000x3000 image on a 1080x1920 screen gives max(3, 1) = 3,
	        			// and the decoder may round this down to a power of two, giving 2000x1500.
	        			int scale = Math.max(srcWidth / screenWidth, srcHeight / screenHeight);
	        			opts = new BitmapFactory.Options();
	        			opts.inSampleSize= scale;
	        			scBitmap = BitmapFactory.decodeStream(is1, null, opts);
	        			is1.close();
	        			Matrix m = new Matrix();
	        		    RectF inRect = new RectF(0, 0, scBitmap.getWidth(), scBitmap.getHeight());
	    		        RectF outRect = new RectF(0, 0, screenWidth, screenHeight );
	    		        // CENTER keeps the aspect ratio, so values[0] and values[4] (the X and Y
	    		        // scale) hold the same factor. For the 2000x1500 example it is
	    		        // min(1080/2000, 1920/1500) = 0.54, so the result is 1080x810.
	    		        m.setRectToRect(inRect, outRect, Matrix.ScaleToFit.CENTER);

	    		        float [] values = new float[9];
	    		        m.getValues(values);            
	        			scBitmap = Bitmap.createScaledBitmap(scBitmap,(int) (scBitmap.getWidth() * values[0]), 
		    		        		(int) (scBitmap.getHeight() * values[4]) , true);
	        			 try {
	        		        	// Overwrites the picked file with the shrunken picture at quality
	        		        	// 80; a failed write is ignored and the bitmap is still used.
	        		        	FileOutputStream fos = new FileOutputStream(tFile.getAbsolutePath());
	        		        	scBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
	        		        	fos.close();
	        		        	
	        		        } catch (Exception e) {}
	        			

	        			// PhotoFrameActivity reads the result through this static field, so it is
	        			// set before the activity starts.
	        			AppState.bitmap=scBitmap;
	                } catch (IOException e) {
	                	// The picture could not be read: AppState.bitmap keeps its previous value
	                	// and the frame editor does not open.
	                	pictureNotRead(e);
	                	return;
	        		}
	                // Reached only when decoding did not throw.
	                startActivity(new Intent(getApplicationContext(),PhotoFrameActivity.class));
	            } catch (Exception e) {
	            	pictureNotRead(e);
	            }
	        }
	        else if ( requestCode == 1888 && resultCode == RESULT_OK ) {
		        try {
					Uri imageUri = data.getData();
		        	StoreImage(this, imageUri, imageFile);
				} catch (Exception e) {
					e.printStackTrace();
				}
		        
		        try {
			 	try {
	                	// If StoreImage could not write the file, opening it throws here and the
	                	// user gets the "not read" message.
	                	InputStream is1 = new FileInputStream(imageFile.getAbsolutePath());
	        			BitmapFactory.Options opts = new BitmapFactory.Options();
	        			opts.inJustDecodeBounds = true;
	        			Bitmap scBitmap = BitmapFactory.decodeStream(is1, null, opts);
	        			is1.close();
	        			int srcWidth = opts.outWidth;
	        			int srcHeight = opts.outHeight;
	        			
	        			InputStream is2 = new FileInputStream(imageFile.getAbsolutePath());
	        			
	        			int scale = Math.max(srcWidth / screenWidth, srcHeight / screenHeight);
	        			opts = new BitmapFactory.Options();
	        			opts.inSampleSize= scale;
	        			scBitmap = BitmapFactory.decodeStream(is2, null, opts);
	        			is2.close();
	        			Matrix m = new Matrix();
	        		    RectF inRect = new RectF(0, 0, scBitmap.getWidth(), scBitmap.getHeight());
	    		        RectF outRect = new RectF(0, 0, screenWidth, screenHeight );
	    		        m.setRectToRect(inRect, outRect, Matrix.ScaleToFit.CENTER);

	    		        float [] values = new float[9];
	    		        m.getValues(values);            
	        			scBitmap = Bitmap.createScaledBitmap(scBitmap,(int) (scBitmap.getWidth() * values[0]), 
		    		        		(int) (scBitmap.getHeight() * values[4]) , true);
	        			 try {
	        		        	FileOutputStream fos = new FileOutputStream(imageFile.getAbsolutePath());
	        		        	scBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
	        		        	fos.close();
	        		        	
	        		        } catch (Exception e) {}
	        			AppState.bitmap=scBitmap;
	                } catch (IOException e) {
	                	pictureNotRead(e);
	                	return;
	        		}
			 	startActivity(new Intent(getApplicationContext(),PhotoFrameActivity.class));
		        } catch (Exception e) {
		        	pictureNotRead(e);
		        }
			 	
			}
	    }
	}
	/**
	 * Tells the user that the picked or captured picture could not be read.
	 */
	private void pictureNotRead(Exception e) {
		e.printStackTrace();
		// Shows a short toast after the stack trace is printed.
		Toast.makeText(this, R.string.picture_not_read, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		
		 
		setImageLayout = (RelativeLayout)findViewById(R.id.setimage);
		applyLayout = (RelativeLayout)findViewById(R.id.apply);
		touchImage = (ImageView) findViewById(R.id.touch_on_off);
		fishSpinner = (Spinner) findViewById(R.id.spinner2);
		bubbleSpinner = (Spinner) findViewById(R.id.spinner1);
		
		ArrayAdapter<String> fishAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, fishOptions);
		fishAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		fishSpinner.setAdapter(fishAdapter);
	
		ArrayAdapter<String> bubbleAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, bubbleOptions);
		bubbleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		bubbleSpinner.setAdapter(bubbleAdapter);
		
		// Fills the static screen size that the downsampling divides by.
		Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
        screenHeight = outMetrics.heightPixels;
        
       
        
        // Sizes the apply button from the screen: a twelfth of its height and a third of its
        // width, for example 160 by 360 on a 1080x1920 screen.
        ViewGroup.LayoutParams params = applyLayout.getLayoutParams();
        params.height = screenHeight / 12;
        params.width = screenWidth/3 ;
        
		// The "aquarium" folder on external storage holds imageFile and is created when it is
		// missing.
		File folder = new File(Environment.getExternalStorageDirectory() +
                File.separator + "aquarium" + File.separator);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        
        
        preferences = getSharedPreferences("com.midevex.aquarium",MODE_PRIVATE);
        
        // Touch defaults to on; only the "on" image is set here, otherwise the image from the
        // layout stays.
        boolean touchTrigger = preferences.getBoolean("touch", true);
        if(touchTrigger)
        {
        	touchImage.setImageResource(R.drawable.on);
        }
        
        // Both values default to 0, which selects "Less".
        int fPref = preferences.getInt("fish", 0);
        int bPref = preferences.getInt("bubble", 0);
        fishSpinner.setSelection(fPref);
        bubbleSpinner.setSelection(bPref);
        
        // Each listener gets this activity.
        fishSpinner.setOnItemSelectedListener(new FishSelectListener(this));
		bubbleSpinner.setOnItemSelectedListener(new BubbleSelectListener(this));
		
		touchImage.setOnClickListener(new TouchToggleListener(this));
        
	    // One fixed file name, so each capture through code 1888 replaces the previous copy.
	    imageFile = new File(folder, "myPicName.jpg");
	    setImageLayout.setOnClickListener(new SetImageClickListener(this));
	    applyLayout.setOnClickListener(new ApplyClickListener(this));
	}
	@Override
	protected void onResume() {
		try{
		    // A new banner is built on every resume, and any exception during ad setup is
		    // swallowed so the screen still opens.
		    AdView adView = new AdView(this);
				adView.setAdSize(AdSize.BANNER);
		        // Uses the ad unit id declared in this class.
		        adView.setAdUnitId(adUnitId);
		        
		        FrameLayout fl = (FrameLayout) findViewById(R.id.banner);
		        // The banner of the previous resume makes way for this one.
		        fl.removeAllViews();
		        fl.addView(adView);
		        AdRequest adRequest = new AdRequest.Builder().build();
			    // Start loading the ad
		        adView.loadAd(adRequest);
		} catch (Exception e) {
			
		}
		
		// The parent onResume runs only after the banner has been set up.
		super.onResume();
	}
}
