/*
 * Runs the wallpaper's settings screen. It sizes its rows from the screen's pixel size and shows
 * the stored touch, bubble and fish choices. Each change is staged in one SharedPreferences editor
 * that is written only when the done menu item is picked. Tapping a frame thumbnail or the add
 * button opens a camera-or-gallery chooser; onActivityResult decodes the picked image into
 * AppState.bitmap and starts PhotoFrameActivity only while AppState.loaded is false. A banner ad
 * loads on each resume when a connection was found at creation, and a handler polls for the
 * more-apps list at most 25 times.
 */
package com.midevex.photoaquariumlivewallpaper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileNotFoundException;

public class NewSettings extends AppCompatActivity {
    Toolbar toolbar;
    /**
     * Static handle to the latest created instance, set in onCreate; createdialog, launchCamera
     * and the grid adapter use it as their Context, so none of them may run before onCreate has
     * assigned it.
     */
    public static Context appContext;
    ImageView touchToggle;
    /**
     * The frame adapter is built from this same array, so a tapped list position indexes it
     * directly.
     */
    int[] frameDrawable = {R.drawable.frame1, R.drawable.frame2,
            R.drawable.frame3, R.drawable.frame4, R.drawable.frame5,
            R.drawable.frame6, R.drawable.frame7, R.drawable.frame8,
            R.drawable.frame9, R.drawable.frame10, R.drawable.frame11,
            R.drawable.frame12, R.drawable.frame13, R.drawable.frame14};
    RecyclerView frameList;
    FrameAdapter frameAdapter;
    /**
     * Position of the last tapped frame; being static, it keeps its value after this activity is
     * finished and created again.
     */
    public static int selectedFrameIndex;
    /**
     * Fixed capture target inside the aquarium directory; every camera shot writes to this same
     * file and replaces the previous one.
     */
    File photoFile;
    ImageView addImage;
    int screenWidth, screenHeight;
    SharedPreferences prefs;
    /**
     * One editor for the whole screen: the toggle and radio listeners only stage values here, and
     * nothing reaches storage until commit in onOptionsItemSelected.
     */
    SharedPreferences.Editor prefsEditor;
    boolean touchOn;
    RadioGroup bubblesGroup, fishesGroup;
    RadioButton lessBubbles, moreBubbles;
    RadioButton lessFishes, moreFishes;
    GridAdapter gridAdapter;
    RelativeLayout touchLayout, touchTextLayout, bubbleTextLayout, bubblesRadioLayout, fishTextLayout, fishesRadioLayout,
            addLayout, bubblesLayout, fishesLayout, recycleLayout;
    DisplayMetrics metrics;
    /**
     * Counts polls that found no more-apps list; set back to 0 when polling gives up.
     */
    public int waitCount = 0;
    Handler handler = new Handler();
    /**
     * Read once in onCreate, so later changes in connectivity are not seen by onResume or by the
     * polling runnable.
     */
    private Boolean isConnected = false;
    ConnectionDetector connectionDetector;
    /**
     * This code and galleryRequestCode let onActivityResult tell a camera result from a gallery
     * result.
     */
    int cameraRequestCode = 12;
    int galleryRequestCode = 35;
    LinearLayout cameraOption,galleryOption;
    android.app.AlertDialog.Builder dialogBuilder;
    /**
     * Set from photoFile just before launchCamera, which reads it and needs it non-null.
     */
    Uri cameraUri;
    android.app.AlertDialog chooserDialog;


    /**
     * Builds a fresh banner AdView into the banner container on each call; any exception, such as
     * a missing view, is swallowed so the screen still works without an ad.
     */
    private void loadBannerAd() {
        try {
            LinearLayout bannerAd = (LinearLayout) findViewById(R.id.banner_lay);
            bannerAd.setVisibility(View.VISIBLE);
            AdView adView = new AdView(NewSettings.this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(getResources().getString(R.string.Banner_Ad_id_entry));
            FrameLayout adContainer = (FrameLayout) findViewById(
                    R.id.banner);
            // The banner of the previous resume makes way for this one.
            adContainer.removeAllViews();
            adContainer.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } catch (Exception e) {
        }
    }


    public void createdialog() {
        dialogBuilder = new android.app.AlertDialog.Builder(appContext);
        LayoutInflater inflater = (LayoutInflater) appContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.opencaremagarllerylayout, null);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setTitle(Html
                .fromHtml("<font color='#141414'>Choose</font>"));
        cameraOption=(LinearLayout)dialogView.findViewById(R.id.OpenCamera);
        // With a 1080-pixel-wide screen each option row is 360 pixels tall and each icon 180
        // pixels square.
        cameraOption.getLayoutParams().height=screenWidth/3;
        galleryOption=(LinearLayout)dialogView.findViewById(R.id.OpenGallery);
        galleryOption.getLayoutParams().height=screenWidth/3;

        ImageView imgcamera=(ImageView)dialogView.findViewById(R.id.cameraimg);
                imgcamera.getLayoutParams().width=screenWidth/6;
        imgcamera.getLayoutParams().height=screenWidth/6;

       ImageView imggallery=(ImageView)dialogView.findViewById(R.id.galleryimage);
        imggallery.getLayoutParams().width=screenWidth/6;
        imggallery.getLayoutParams().height=screenWidth/6;


        dialogBuilder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });


        chooserDialog = dialogBuilder.create();
        // A tap outside no longer closes the dialog; Cancel or either option does.
        chooserDialog.setCanceledOnTouchOutside(false);
        chooserDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                // The button exists only once the dialog is shown, so its colour is set in this
                // listener rather than on the builder.
                chooserDialog
                        .getButton(DialogInterface.BUTTON_NEGATIVE)
                        .setTextColor(
                                Color.parseColor("#141414"));

            }
        });
        chooserDialog.show();

        cameraOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooserDialog.dismiss();
                // launchCamera reads cameraUri, so it has to be assigned before the call.
                cameraUri = Uri.fromFile(photoFile);
                launchCamera();
            }
        });

        galleryOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooserDialog.dismiss();
                // The result arrives in onActivityResult under galleryRequestCode, with the picked
                // item's content Uri in the returned intent.
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), galleryRequestCode);
            }
        });
    }


    /**
     * Asks a camera app to write its picture into photoFile through cameraUri; onActivityResult
     * then reads that file.
     */
    public void launchCamera() {
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // From Android N, handing a file Uri to another app throws FileUriExposedException, so
        // there the same file is shared through FileProvider under the package name plus
        // ".provider", which must match a provider the app declares or getUriForFile throws.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            i.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        } else {
            File file = new File(cameraUri.getPath());
            String authority = appContext.getPackageName() + ".provider";
            Uri contentUri = FileProvider.getUriForFile(appContext,
                    authority,
                    file);
            i.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
        }

        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // If no installed app handles image capture, nothing happens and no message is shown.
        if (i.resolveActivity(appContext.getPackageManager()) != null) {
            startActivityForResult(i, cameraRequestCode);
        }
    }


    /**
     * Both branches end in the same way: a decoded image replaces AppState.bitmap, and any failure
     * shows the picture_not_read toast and returns early.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == cameraRequestCode && resultCode == RESULT_OK) {
            // The photo is read back from photoFile itself rather than from data, because with
            // EXTRA_OUTPUT the camera writes to that file.
            Uri u = Uri.fromFile(photoFile);
            try {
                // If decoding throws, AppState.bitmap keeps whatever image it held before and no
                // frame editor opens.
                AppState.bitmap = MediaStore.Images.Media.getBitmap(
                        appContext.getContentResolver(), u);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, R.string.picture_not_read, Toast.LENGTH_SHORT).show();
                return;
            }
            // The add button sets AppState.loaded to true before opening the chooser, so an image
            // picked from there is stored without opening the frame editor; a frame tap leaves the
            // flag as it was.
            if(AppState.loaded==false) {
                startActivity(new Intent(getApplicationContext(), PhotoFrameActivity.class));
            }

        }
        if (requestCode == galleryRequestCode && resultCode == RESULT_OK) {
            try {
                // A null result intent or a null cursor throws here and falls through to the
                // catch, which shows the toast.
                Uri selectedImageUri = data.getData();
                // Asks the provider for the image's file path and decodes from that path; a
                // provider with no such path yields null, which is turned into an exception below.
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                Cursor imagecursor = getContentResolver().query(selectedImageUri,
                        filePathColumn, null, null, null);
                imagecursor.moveToFirst();
                Log.d("tag",
                        DatabaseUtils.dumpCursorToString(imagecursor));
                int columnIndex = imagecursor.getColumnIndex(filePathColumn[0]);
                String picturePath = imagecursor.getString(columnIndex);
                imagecursor.close();

                BitmapFactory.Options options = new BitmapFactory.Options();
                // An inSampleSize above 1 makes the decoder return a subsampled bitmap with fewer
                // pixels than the file; BitmapFactory may round it down to a power of two, so 3
                // can act as 2.
                options.inSampleSize = 3;
                // A null path or an undecodable file leaves the previous AppState.bitmap in place
                // and opens no frame editor.
                Bitmap picked = picturePath == null ? null : BitmapFactory.decodeFile(picturePath, options);
                if (picked == null)
                    throw new FileNotFoundException("Not decoded: " + picturePath);
                AppState.bitmap = picked;
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("Image  Error", "****" + e.getMessage());
                Toast.makeText(this, R.string.picture_not_read, Toast.LENGTH_SHORT).show();
                return;
            }
            if(AppState.loaded==false) {
                startActivity(new Intent(getApplicationContext(), PhotoFrameActivity.class));
            }
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_settings);

        //getting screen height and width
        metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        connectionDetector = new ConnectionDetector(this);
        isConnected = connectionDetector.isConnectingToInternet();

        //touch layout part starts
        addLayout = (RelativeLayout) findViewById(R.id.add_layout);
        // On a 1080 by 1920 screen the add area is 274 by 384 pixels and each setting row 1080 by
        // 192.
        addLayout.getLayoutParams().width = screenHeight / 7;
        addLayout.getLayoutParams().height = screenHeight / 5;

        touchLayout = (RelativeLayout) findViewById(R.id.touch_layout);
        touchLayout.getLayoutParams().width = screenWidth;
        touchLayout.getLayoutParams().height = screenHeight / 10;

        touchTextLayout = (RelativeLayout) findViewById(R.id.touchtext_layout);
        // Integer division runs first: a 1000-pixel width gives 333 times 2, or 666, not 667.
        touchTextLayout.getLayoutParams().width = screenWidth / 3 * 2;
        touchTextLayout.getLayoutParams().height = screenHeight / 10;

        touchToggle = (ImageView) findViewById(R.id.touch_on_off);
        touchToggle.getLayoutParams().width = screenWidth / 5;
        touchToggle.getLayoutParams().height = screenHeight / 22;

        //bubbles layout part starts
        bubblesLayout = (RelativeLayout) findViewById(R.id.bubbles_layout);
        bubblesLayout.getLayoutParams().width = screenWidth;
        bubblesLayout.getLayoutParams().height = screenHeight / 10;

        bubbleTextLayout = (RelativeLayout) findViewById(R.id.bubbletext_layout);
        bubbleTextLayout.getLayoutParams().width = screenWidth / 2;
        bubbleTextLayout.getLayoutParams().height = screenHeight / 10;

        bubblesRadioLayout = (RelativeLayout) findViewById(R.id.radiogroup_layout);
        bubblesRadioLayout.getLayoutParams().width = screenWidth / 2;
        bubblesRadioLayout.getLayoutParams().height = screenHeight / 10;

        //fishes layout part starts
        fishesLayout = (RelativeLayout) findViewById(R.id.fishes_layout);
        fishesLayout.getLayoutParams().width = screenWidth;
        fishesLayout.getLayoutParams().height = screenHeight / 10;

        fishTextLayout = (RelativeLayout) findViewById(R.id.fishetext_layout);
        fishTextLayout.getLayoutParams().width = screenWidth / 2;
        fishTextLayout.getLayoutParams().height = screenHeight / 10;

        fishesRadioLayout = (RelativeLayout) findViewById(R.id.fishesradiogroup_layout);
        fishesRadioLayout.getLayoutParams().width = screenWidth / 2;
        fishesRadioLayout.getLayoutParams().height = screenHeight / 10;

        // The first poll of the more-apps list runs one second after creation.
        handler.postDelayed(adapterSetupRunnable, 1000);

        /***
         *      Creating directory for image storage
         *      path    =   /sdcard/aquarium/
         *      and a file to store image
         *      name    =   myPicName.jpg
         ***/
        File cache = new File(Environment.getExternalStorageDirectory() + File.separator + "aquarium" + File.separator);
        // The directory must exist before the camera can write photoFile into it.
        if (!cache.exists()) {
            cache.mkdirs();
        }

        prefs = getSharedPreferences("com.midevex.aquarium", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        appContext = NewSettings.this;

        toolbar = (Toolbar) findViewById(R.id.toolbar1);

        setSupportActionBar(toolbar);

        toolbar.getNavigationIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving through the navigation icon skips the commit, so choices staged on this
                // screen are not saved.
                finish();
            }
        });

/***
 *      Touch toggle button initialization
 **/
        touchOn = prefs.getBoolean("touch", true);
        if (touchOn) {
            touchToggle
                    .setImageResource(R.drawable.toggle_on);
        }

        touchToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This reads the choice staged by the last tap, so a second tap undoes the first.
                if (touchOn) {
                    prefsEditor.putBoolean("touch", false);
                    touchToggle
                            .setImageResource(R.drawable.toggle_off);
                } else {
                    prefsEditor.putBoolean("touch", true);
                    touchToggle
                            .setImageResource(R.drawable.toggle_on);
                }
                touchOn = !touchOn;
            }
        });

        /***
         *      Creating a radio groups for showing less or more fishes and bubbles
         ***/
        bubblesGroup = (RadioGroup) findViewById(R.id.radio_group_bubbles);
        fishesGroup = (RadioGroup) findViewById(R.id.radio_group_fishes);

        /***
         *      Initializing less and more bubbles radio button
         ***/
        lessBubbles = (RadioButton) findViewById(R.id.less_bubbles);
        moreBubbles = (RadioButton) findViewById(R.id.more_bubbles);

        // Any stored value other than 0 shows as the "more" choice; the fish setting below works
        // the same way.
        if (prefs.getInt("bubble", 0) == 0) {
            lessBubbles.setChecked(true);
        } else {
            moreBubbles.setChecked(true);
        }

        /***
         *      Initializing less and more fishes radio button
         ***/
        lessFishes = (RadioButton) findViewById(R.id.less_fishes);
        moreFishes = (RadioButton) findViewById(R.id.more_fishes);

        if (prefs.getInt("fish", 0) == 0) {
            lessFishes.setChecked(true);
        } else {
            moreFishes.setChecked(true);
        }

        /***
         *      Radio button on click listeners and selection of particular check box
         ***/
        bubblesGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId) {

                    case (R.id.less_bubbles):

                        prefsEditor.putInt("bubble", 0);
                        break;

                    case (R.id.more_bubbles):

                        prefsEditor.putInt("bubble", 1);
                        break;
                }
            }
        });

        fishesGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId) {

                    case (R.id.less_fishes):
                        prefsEditor.putInt("fish", 0);
                        break;

                    case (R.id.more_fishes):
                        prefsEditor.putInt("fish", 1);
                        break;
                }
            }
        });

        /***
         *      Initializing image add button
         ***/
        addImage = (ImageView) findViewById(R.id.add_image);
        // On a 1920-pixel-tall screen this is 225.88, cast down to 225 pixels.
        addImage.getLayoutParams().width = (int) (screenHeight / 8.5);
        addImage.getLayoutParams().height = (int) (screenHeight / 8.5);
        photoFile = new File(cache, "myPicName.jpg");

        /***
         *      Method to launch camera and gallery app and to set up image
         ***/
        addImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Marks the pick as coming from the add button, which keeps onActivityResult from
                // opening PhotoFrameActivity.
                AppState.loaded = true;
                createdialog();


            }

        });

        /***
         *      Creating a horizontal RECYCLERVIEW layout for frames
         ***/
        recycleLayout = (RelativeLayout) findViewById(R.id.recycle_layout);
        recycleLayout.getLayoutParams().height = screenHeight / 3;
        frameList = (RecyclerView) findViewById(R.id.recyclerview);
        frameList.getLayoutParams().height = screenHeight / 3;
        frameList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        frameList.setHasFixedSize(true);
        frameAdapter = new FrameAdapter(this, frameDrawable, screenWidth, screenHeight);
        frameList.setAdapter(frameAdapter);

/***
 *       Listener for individual items of recyclerview
 ***/
        frameList.addOnItemTouchListener(new RecyclerTouchListener(NewSettings.this, frameList, new OnItemClickListener() {
            @Override
            public void onClick(View view, final int position) {
                AppState.frameResId = frameDrawable[position];
                selectedFrameIndex = position;
                frameAdapter.notifyDataSetChanged();
                createdialog();
            }
        }));

    }

    public interface OnItemClickListener {
        public void onClick(View view, int position);
    }

    /**
     * Turns a tap on a list row into an OnItemClickListener call with the row's adapter position,
     * without taking the touch stream away from the RecyclerView.
     */
    class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private GestureDetector gestureDetector;
        private OnItemClickListener clickListener;

        public RecyclerTouchListener(Context context, final RecyclerView recycleView, final OnItemClickListener clickListener) {
            this.clickListener = clickListener;
            // Only onSingleTapUp returns true, so the detector reports a tap on the finger lift
            // and not on drags or flings.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

            View view = rv.findChildViewUnder(e.getX(), e.getY());
            if (view != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(view, rv.getChildAdapterPosition(view));
            }

            // Returning false never claims the gesture, so the list still scrolls and its rows
            // still get their touches.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.setting_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.setting_done) {
            NewSettings.this.finish();
            // finish only schedules the close, so this commit still runs; commit writes all staged
            // values synchronously before returning.
            prefsEditor.commit();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Redraws the frame list each time the screen comes back to the front.
        frameAdapter.notifyDataSetChanged();
        // Uses the connection state from onCreate, so a screen opened offline shows no banner for
        // its whole life.
        if (isConnected) {
            loadBannerAd();
        }
        super.onResume();
    }

/***
 *      Adapter for the more-apps grid, showing a stub icon while loading or on error
 ***/
    private class GridAdapter extends BaseAdapter {

        public GridAdapter() {
        }


        @Override
        public int getCount() {
            // Reads AppState.moreApps directly on every call, so it relies on the list being
            // non-null, which adapterSetupRunnable checks before building the adapter.
            return AppState.moreApps.size();
        }

        @Override
        public Object getItem(int position) {
            return AppState.moreApps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final GridItemHolder holder;
            // A recycled row keeps its holder in the view tag, so sizing and lookups run only when
            // a row is first inflated.
            if (convertView == null) {
                convertView = View.inflate(getApplicationContext(), R.layout.app_grid_items, null);
                holder = new GridItemHolder();
                holder.card = (CardView) convertView.findViewById(R.id.cvhry);
                holder.card.getLayoutParams().width = screenWidth / 2;
                // On a 1080 by 1920 screen the card is 640 minus 240, or 400 pixels tall, and the
                // icon is 360 minus 108, or 252 pixels square.
                holder.card.getLayoutParams().height = (screenHeight / 3) - (screenHeight / 8);
                holder.icon = (ImageView) convertView.findViewById(R.id.iv_cache_icon);
                holder.icon.getLayoutParams().width = (screenWidth / 3) - (screenWidth / 10);
                holder.icon.getLayoutParams().height = (screenWidth / 3) - (screenWidth / 10);
                holder.title = (TextView) convertView.findViewById(R.id.tv_cache_name);
                convertView.setTag(holder);
            } else {
                holder = (GridItemHolder) convertView.getTag();
            }

            // Loading into a recycled row's ImageView makes Glide drop that view's earlier
            // request, so a fast scroll does not show another row's icon.
            Glide.with(appContext)
                    .load(AppState.moreApps.get(position).getImgUrl().toString())
                    .placeholder(R.drawable.ic_stub)
                    .error(R.drawable.ic_stub)
                    .into(holder.icon);

            holder.title.setText(AppState.moreApps.get(position).getAppName());

            Log.e("", "" + position);
            return convertView;
        }

    }

    private class GridItemHolder {
        ImageView icon;
        TextView title;
        CardView card;
    }
    // Polls once a second until the more-apps list is available
    private final Runnable adapterSetupRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if (AppState.moreApps != null)
            {

                if (isConnected) {
                    gridAdapter = new GridAdapter();
                    handler.removeCallbacks(adapterSetupRunnable);
                }

            }
            else
            {
                // With the first poll at one second, a list that never appears is given up on at
                // about 25 seconds, and waitCount returns to 0.
                waitCount++;

                // The 25th poll is the last one.
                if (waitCount == 25)
                {
                    waitCount = 0;
                    handler.removeCallbacks(adapterSetupRunnable);
                }
                else
                {
                    handler.postDelayed(adapterSetupRunnable, 1000);
                }
            }
        }
    };

}
