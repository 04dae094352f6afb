/*
 * Runs the single-photo portrait frame editor. The user picks one photo, which is decoded
 * (subsampled toward screen size when larger) and handed to the ImageEditor singleton. The user
 * may then filter it, pan, pinch and rotate it in photoView, add sticker, background and text
 * images to stickerView, pick one of fifty frame overlays, and save the composed captureLayout to
 * storage. Most tab clicks give one tab the selected colour, reset the other six and hide or show
 * one of the three strips (filterGallery, stickerRecycler, frameRecycler), so a click opens at
 * most one strip. Results come back through onActivityResult (picker 532, codes 1 and 2, frame
 * list 111), through onFilterApplied for filters, and through onResume and the Global application
 * object for the text screen. Saving runs on an AsyncTask and then opens FullScreenActivity on the
 * saved file, or, on the third and sixth counted save while rate_status is still "0", shows the
 * rate dialog.
 */
package com.gardatix.gardenphotoframes.frames.portrait;

import common.ColorIds;
import common.DrawableIds;
import common.ImageSaver;
import common.LayoutIds;
import common.LocaleContextWrapper;
import common.StringIds;
import common.StyleIds;
import common.ViewIds;

import prefs.PreferenceStore;

import filter.FilterTask;

import editor.FilterRegistry;
import editor.ImageEditor;
import editor.ProcessListener;

import model.BackgroundOption;

import gallery.GalleryAdapter;

import picker.PhotoPickerBuilder;
import picker.PickerSpanType;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.makeramen.roundedimageview.RoundedImageView;
import com.gardatix.gardenphotoframes.FullScreenActivity;
import com.gardatix.gardenphotoframes.Global;
import com.gardatix.gardenphotoframes.TextActivity;
import com.gardatix.gardenphotoframes.frames.FramesTypeList;
import com.xiaopo.flying.sticker.StickerView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Editor screen for a single portrait frame: the user picks a photo, applies filters,
 * stickers, backgrounds and text, chooses a frame and saves the result.
 */
public class SinglePortraitEditActivity extends AppCompatActivity implements ProcessListener, View.OnTouchListener {
    /**
     * Adapter of the fifty-frame strip. showUnlockDialog and showPremiumDialog call
     * notifyDataSetChanged on it so the rows rebind after a frame changes state.
     */
    private FrameThumbnailAdapter frameAdapter;
    Global app;
    /**
     * Same object as ImageEditor.getInstance(). It is assigned only in loadSelectedImage, so
     * restoreOrInitImage and restoreState can read it only after a photo has been loaded.
     */
    private ImageEditor imageProcessor;
    private StickerView stickerView;
    /**
     * Image ids of the background category shown in the grid. loadCategoryImages clears and
     * refills this one list, and each ImageChoiceAdapter it creates holds a reference to this same
     * list.
     */
    private ArrayList frameResources = new ArrayList();
    /**
     * initPreviewImage looks this up with the same view id as photoView, so both fields refer to
     * one ImageView.
     */
    ImageView previewImage;
    LinearLayout adContainer;
    SharedPreferences adPreferences;
    private AdView adView;
    private RecyclerView categoryRecycler;
    /**
     * Filled once by loadStickerIds in onCreate. Index 0 is the no-sticker entry, which
     * StickerAdapter treats as "clear".
     */
    private ArrayList stickerResources = new ArrayList();
    String albumName;
    private LinearLayout galleryTab;
    private LinearLayout backgroundTab;
    private LinearLayout stickerTab;
    private LinearLayout textTab;
    private LinearLayout saveTab;
    private int selectedIndex;

    private LinearLayout frameTab;
    private int screenHeight;

    private RecyclerView imageGrid;
    /** Permissions requested on Android 13 and newer */
    public static String[] mediaPermissions = new String[] {
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.CAMERA
    };

    /**
     * Passed to both requestPermissions calls in onCreate. onRequestPermissionsResult matches it
     * with the literal 101, so the two values must stay equal.
     */
    private int permissionRequestCode = 101;

    /**
     * Set whenever a photo is picked or returned. While it is null, the save and filter tabs show
     * a toast instead of acting.
     */
    private Uri selectedUri;
    /**
     * A single ImageView that StickerAdapter sets to the picked sticker drawable, or clears for
     * entry 0. It shows one image at a time and is separate from stickerView.
     */
    ImageView stickerImage;
    RecyclerView stickerRecycler;

    /**
     * Latest text image decoded by loadBitmapBytes, kept after it is handed to
     * stickerView.addSticker.
     */
    Bitmap decodedBitmap;
    /**
     * Written in doInBackground and read in onPostExecute. AsyncTask runs onPostExecute after
     * doInBackground returns, so the value written there is the one seen. Null marks a failed
     * save.
     */
    String savedPath;
    ImageView toolbarIcon1;
    ImageView toolbarIcon2;
    ImageView toolbarIcon3;
    ImageView toolbarIcon4;
    ImageView toolbarIcon5;
    ImageView toolbarIcon6;
    private LinearLayout filterTab;
    /**
     * Last bitmap Glide delivered for a background image. This is the object passed to
     * stickerView.addSticker.
     */
    Bitmap loadedBitmap;
    AppCompatActivity activity;

    /**
     * Each option's category is the case number loadCategoryImages switches on, and its imageRes
     * is the first image of that category's list. A new option needs a matching case there.
     */
    private void loadBackgroundOptions() {
        // The five options are added in category order 0 to 4, so a row's position in the category
        // list equals its categoryId. CategoryAdapter starts with row 0 selected, so the blue set
        // is shown first.
        BackgroundOption bgImage1 = new BackgroundOption();
        bgImage1.categoryId = 0;
        bgImage1.name = getResources().getString(StringIds.blue);
        bgImage1.imageRes = DrawableIds.blue;
        categories.add(bgImage1);

        BackgroundOption bgImage2 = new BackgroundOption();
        bgImage2.categoryId = 1;
        bgImage2.name = getResources().getString(StringIds.new_year);
        bgImage2.imageRes = DrawableIds.bg_c1;
        categories.add(bgImage2);

        BackgroundOption bgImage3 = new BackgroundOption();
        bgImage3.categoryId = 2;
        bgImage3.name = getResources().getString(StringIds.christmas);
        bgImage3.imageRes = DrawableIds.christmas;
        categories.add(bgImage3);

        BackgroundOption bgImage4 = new BackgroundOption();
        bgImage4.categoryId = 3;
        bgImage4.name = getResources().getString(StringIds.festive);
        bgImage4.imageRes = DrawableIds.christmas_border2;
        categories.add(bgImage4);

        BackgroundOption bgImage5 = new BackgroundOption();
        bgImage5.categoryId = 4;
        bgImage5.name = getResources().getString(StringIds.festive_gift);
        bgImage5.imageRes = DrawableIds.gift;
        categories.add(bgImage5);
    }


    /**
     * Replaced by each showBackgroundDialog call. ImageChoiceAdapter dismisses the sheet through
     * this field, so it must hold the dialog currently on screen.
     */
    private Dialog backgroundDialog;
    /**
     * Assigned near the end of onCreate, after the tab listeners are registered. Those listeners
     * only run on later clicks, by which time the field is set.
     */
    Gallery filterGallery;
    RecyclerView frameRecycler;
    /**
     * Requested instead of mediaPermissions below API 33. onRequestPermissionsResult looks only at
     * the first grant result, which here is the read-storage permission.
     */
    String[] legacyPermissions = new String[] {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.CAMERA"
    };

    private RelativeLayout toolbarLayout;
    /**
     * Averages the first two pointers, e.g. (100, 200) and (300, 400) give (200, 300). onTouch
     * uses this point as the pinch scaling pivot, so the event must carry at least two pointers.
     */
    private void computeMidpoint(PointF point, MotionEvent event) {
        point.set((event.getX(0) + event.getX(1)) / 2.0F, (event.getY(0) + event.getY(1)) / 2.0F);
    }

    /**
     * Pads the root view by the system bar insets. For example, a 63 px status bar and a 126 px
     * navigation bar give top padding 63 and bottom padding 126, keeping content out from under
     * the bars. The insets are returned unconsumed, so child views still receive them.
     */
    private static WindowInsetsCompat applyInsetPadding(View view, WindowInsetsCompat windowInsets) {
        Insets bars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        return windowInsets;
    }

    /**
     * Returns false at the first permission that is not granted, and true when all are granted. A
     * null context, a null array or an empty array also give true, so onCreate then requests
     * nothing.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    private void initPreviewImage() {
        previewImage = findViewById(ViewIds.img_preview_image_ic);
    }

    /**
     * Converts the screen width from pixels to dp, e.g. 1080 px at density 2.75 gives 392 dp. It
     * then asks the ads library for an anchored adaptive banner of that width in the current
     * orientation.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // Adaptive banner width in dp
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) (metrics.widthPixels / metrics.density));
    }

    /**
     * Must run after the AdView has its ad unit id, which onCreate sets just before calling. The
     * size is set here before loadAd because the banner needs one to load. The listener overrides
     * pass each event to AdListener and change no field of this activity.
     */
    private void loadAdBanner() {
        // Request Ads
        AdRequest adRequest = new AdRequest.Builder().build();
        // Get ad banner size
        AdSize size = getAdSize();
        adView.setAdSize(size);
        // Set ad listener
        adView.setAdListener(new AdListener() {
            @Override  // Observe ad failure
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                Bundle logData = new Bundle();
                logData.putString("event_name", "ad_click");
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
        // Load the ad into the AdView
        adView.loadAd(adRequest);
    }

    /**
     * Shows the editor's original bitmap unless the framework returns a retained object from
     * before a configuration change; in that case restoreState reads it as a Bundle.
     * imageProcessor must already be set, and loadSelectedImage assigns it just before calling
     * this.
     */
    private void restoreOrInitImage() {
        Object state = getLastCustomNonConfigurationInstance();
        if (state == null) {
            photoView.setImageBitmap(imageProcessor.getOriginalBitmap());
        } else {
            restoreState(state);
        }
    }

    /** Request code for a frame picked on another screen */
    private int frameRequestCode = 111;

    /** camera image uri */
    Uri cameraUri;

    /**
     * Relies on the drawing cache that onCreate enables and builds for captureLayout. The result
     * has the cache's size, and the view is drawn over it. A null cache makes createBitmap throw,
     * and saveEditedImage's catch turns that into a failed save.
     */
    public static Bitmap getBitmapFromView(View view){
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap ;
    }

    /**
     * Gallery positions map one to one onto FilterRegistry.filters. The listener is set before
     * applyFilter so the result comes back to onFilterApplied.
     */
    private void applyFilter(int position) {
        new StringBuilder().append("==========runImageProcessor=====position==========").append(position);
        // The position comes straight from the gallery click. A position past the end of
        // FilterRegistry.filters throws, so the gallery must list no more items than the registry
        // holds.
        FilterTask filterTask = getFilterItem(position);
        ImageEditor.getInstance().setListener(this);
        ImageEditor.getInstance().applyFilter(filterTask);
    }

    /**
     * Each element of FilterRegistry.filters must be a FilterTask, or the cast throws
     * ClassCastException.
     */
    private FilterTask getFilterItem(int position) {
        return (FilterTask) FilterRegistry.filters.get(position);
    }

    /**
     * Renders captureLayout into a bitmap off the UI thread, writes it through ImageSaver, then
     * updates the rate counter. stickerView.clearSelection() is called first, on the UI thread.
     */
    private void saveEditedImage() {
        // Runs on the UI thread before the background render starts, so the sticker view's
        // selection is reset before captureLayout is drawn into the bitmap.
        stickerView.clearSelection();
        new AsyncTask<Void, Void, Void>() {

            // Shown in onPreExecute and dismissed on both the success and failure paths of
            // onPostExecute. It is only touched on the UI thread.
            private ProgressDialog progressDialog = null;

            @Override
            protected void onPreExecute() {
                progressDialog = ProgressDialog.show(SinglePortraitEditActivity.this, getResources().getString(StringIds.dlg_title),
                        getResources().getString(StringIds.dlg_msg));
            }

            @Override
            protected Void doInBackground(Void... nothing) {
                try {
                    albumName = getString(StringIds.album_name);
                    // The name is "camerafile" followed by the current time in yyyyMMdd_HHmmss
                    // form, so file names sort by save time to the second.
                    String  fileIdentifier = "camerafile"
                            + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()).toString();
                    if (albumName != null && albumName.isEmpty()) {
                        // ImageSaver receives the rendered captureLayout, the file name and the
                        // same folder name that createSaveFolder creates. Its return value is
                        // taken as the saved file's path.
                        savedPath = ImageSaver.saveBitmap(SinglePortraitEditActivity.this,getBitmapFromView(captureLayout),fileIdentifier,"Garden Portrait Frame");
                    } else {
                        savedPath = ImageSaver.saveBitmap(SinglePortraitEditActivity.this,getBitmapFromView(captureLayout),fileIdentifier,"Garden Portrait Frame");
                    }
                } catch (Exception e) {
                    new StringBuilder().append("==============localException==========").append(e);
                    e.printStackTrace();
                    // Any exception, from rendering or from writing, leaves savedPath null, so
                    // onPostExecute reports a failed save. finish() is also requested for the
                    // activity here.
                    savedPath = null;
                    finish();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void nothing) {
                new StringBuilder().append("========onPostExecute===================").append(nothing);
                // A null savedPath is a failed save: it is reported, and not counted or opened.
                if (savedPath == null) {
                    progressDialog.dismiss();
                    Toast.makeText(SinglePortraitEditActivity.this, getResources().getString(StringIds.saveFailed), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Lets the back key and the toolbar up button finish without the exit dialog. It
                // is set only after a successful write.
                saved = true;
                progressDialog.dismiss();
                Toast.makeText(SinglePortraitEditActivity.this, getResources().getString(StringIds.saved), Toast.LENGTH_SHORT).show();
                // saved_frequency in the Rate_Preferences file counts successful saves across app
                // runs. apply() updates the in-memory preferences at once, so the reads below
                // already see the new count.
                SharedPreferences sharedPreferences = getSharedPreferences("Rate_Preferences",Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                int saved_frequency = sharedPreferences.getInt("saved_frequency", 0);
                saved_frequency++;
                editor.putInt("saved_frequency", saved_frequency);
                editor.apply();

                //to check app rating saved frequency greter then six
                if (sharedPreferences.getInt("saved_frequency", 0) > 6) {
                    // Once the count passes six, rate_status becomes "1", and from then on every
                    // save goes straight to the full-screen view.
                    sharedPreferences = getSharedPreferences("Rate_Preferences",Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor1 = sharedPreferences.edit();
                    editor1.putString("rate_status", "1");
                    editor1.apply();
                }

                // && binds tighter than ||, so the full-screen view opens unless the count is
                // exactly 3 or 6 and rate_status is still "0". Example: saves 1, 2, 4 and 5 open
                // FullScreenActivity, saves 3 and 6 show the rate dialog instead, and save 7 sets
                // rate_status and opens the view.
                if (sharedPreferences.getInt("saved_frequency", 0) != 3 && sharedPreferences.getInt("saved_frequency",
                        0) != 6 || !sharedPreferences.getString("rate_status", "0").equals("0")) {
                    // The "image" extra carries the saved path and "key" carries the literal "1";
                    // how they are used is up to FullScreenActivity.
                    Intent fullscreen_intent = new Intent(SinglePortraitEditActivity.this, FullScreenActivity.class);
                    fullscreen_intent.putExtra("image", savedPath);
                    fullscreen_intent.putExtra("key", "1");
                    startActivity(fullscreen_intent);
                }else{
                    showRateDialog();
                }
            }
        }.execute();
    }


    /**
     * Read in onCreate from the launch intent's "position" extra, defaulting to 0.
     */
    int initialPosition;
    /**
     * Overlay that shows frameDrawables[FramesTypeList.selectedFrame]. Every path that changes the
     * frame sets the static index and this view together.
     */
    private ImageView frameImageView;
    /**
     * The dialog cannot be cancelled by the back key or an outside tap, so the user must answer.
     * Yes closes it and finishes the activity; no only closes it. The application object places
     * its dialog ad in the layout's container view.
     */
    private void showExitDialog() {
        View view = LayoutInflater.from(this).inflate(LayoutIds.exit_dialog, null);
        AlertDialog dialog = new AlertDialog.Builder(this).create();

        // Set Background
        dialog.setView(view);

        // Disable Outside Click
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // A transparent window background leaves only the inflated layout's own shape visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        FrameLayout container = view.findViewById(ViewIds.container);
        ((Global) getApplication()).showDialogAd(SinglePortraitEditActivity.this, container);

        TextView titleView = view.findViewById(ViewIds.header_title);
        TextView noButton = view.findViewById(ViewIds.btn_no);
        TextView yesButton = view.findViewById(ViewIds.btn_yes);
        TextView message = view.findViewById(ViewIds.message_text);

        titleView.setText(getResources().getString(StringIds.exit_title));
        yesButton.setText(getResources().getString(StringIds.yes_txt));
        noButton.setText(getResources().getString(StringIds.no_txt));
        message.setText(getResources().getString(StringIds.exit_dialog_msg));

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss
                dialog.dismiss();
                // Finish
                finish();
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss
                dialog.dismiss();
            }
        });

        dialog.show();
    }
    /**
     * A two-step dialog for one frame position. It opens on the asset thumbnail with the
     * using_button label. The first tap shows the full frame, stores "port_<position>" as "1" in
     * PreferenceStore and relabels the button use_now. The second tap, recognised by that label,
     * applies the frame and closes the strip.
     */
    private void showUnlockDialog(int position) {
        View view = LayoutInflater.from(this).inflate(LayoutIds.locked_dialog, null);
        AlertDialog dialog = new AlertDialog.Builder(this).create();

        // Set Background
        dialog.setView(view);

        // Allow Outside Click
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView message = view.findViewById(ViewIds.message_text);
        TextView useButton = view.findViewById(ViewIds.btn_use);
        ImageView imageView = view.findViewById(ViewIds.dialogIcon);
        ImageView closeButton = view.findViewById(ViewIds.btn_close);
        // Asset thumbnails are numbered from 1, so position 4 loads p_thumbs/5.jpg.
        Glide.with(SinglePortraitEditActivity.this).load("file:///android_asset/p_thumbs/"+(position+1)+".jpg").into(imageView);
        message.setText(getResources().getString(StringIds.unlock_tag));

        useButton.setText(getResources().getString(StringIds.using_button));

        // SetListener
        useButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Which step runs is decided by comparing the button's current text with the
                // use_now string, so the label is this dialog's only state.
                if(useButton.getText().toString().equals(getResources().getString(StringIds.use_now).toString())){
                    // Dismiss
                    dialog.dismiss();
                    new StringBuilder().append("==========position==========").append(position);
                    FramesTypeList.selectedFrame = position;
                    frameImageView.setImageResource(frameDrawables[position]);
                    frameRecycler.setVisibility(View.GONE);
                }else{
                    Glide.with(SinglePortraitEditActivity.this).load(frameDrawables[position]).into(imageView);
                    preferences.putString("port_" + position, "1");
                    useButton.setText(getResources().getString(StringIds.use_now));
                    frameAdapter.notifyDataSetChanged();
                }
            }
        });
        // Close Button
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss
                dialog.dismiss();
            }
        });
        // Finally
        dialog.show();
    }
    private PreferenceStore preferences;
    /**
     * Not cancelable; the only way out is the rate button. It opens this app's store listing
     * through a market: intent, and falls back to the store's web page for the same package id
     * when no app handles that intent.
     */
    private void showRateDialog() {
        View view = LayoutInflater.from(this).inflate(LayoutIds.rate_us_dialog, null);
        AlertDialog dialog = new AlertDialog.Builder(this).create();

        // Set Background
        dialog.setView(view);

        // Disable Outside Click
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView rateButton = view.findViewById(ViewIds.txt_rate_us);

        rateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Dismiss and close
                dialog.dismiss();

                // Open the store page
                try {
                    String packageName = getApplicationContext().getPackageName();
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException unused) {
                    String packageName = getApplicationContext().getPackageName();
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                }
            }
        });

        dialog.show();
    }


    /**
     * The index into this array is the frame position used by FramesTypeList.selectedFrame, the
     * thumbnail assets (position + 1) and the "port_" preference keys. It has 50 entries, indices
     * 0..49.
     */
    Integer[] frameDrawables = {
            DrawableIds.frame_1, DrawableIds.frame_2, DrawableIds.frame_3, DrawableIds.frame_4,
            DrawableIds.frame_5, DrawableIds.frame_6, DrawableIds.frame_7, DrawableIds.frame_8,
            DrawableIds.frame_9, DrawableIds.frame_10, DrawableIds.frame_11, DrawableIds.frame_12,
            DrawableIds.frame_13, DrawableIds.frame_14, DrawableIds.frame_15, DrawableIds.frame_16,
            DrawableIds.frame_17, DrawableIds.frame_18, DrawableIds.frame_19, DrawableIds.frame_20,
            DrawableIds.frame_21, DrawableIds.frame_22, DrawableIds.frame_23, DrawableIds.frame_24,
            DrawableIds.frame_25, DrawableIds.frame_26, DrawableIds.frame_27, DrawableIds.frame_28,
            DrawableIds.frame_29, DrawableIds.frame_30, DrawableIds.frame_31, DrawableIds.frame_32,
            DrawableIds.frame_33, DrawableIds.frame_34, DrawableIds.frame_35, DrawableIds.frame_36,
            DrawableIds.frame_37, DrawableIds.frame_38, DrawableIds.frame_39, DrawableIds.frame_40,
            DrawableIds.frame_41, DrawableIds.frame_42, DrawableIds.frame_43, DrawableIds.frame_44,
            DrawableIds.frame_45, DrawableIds.frame_46, DrawableIds.frame_47, DrawableIds.frame_48,
            DrawableIds.frame_49, DrawableIds.frame_50
    };
    /**
     * Passed to the photo picker so it can show the earlier choice. It is cleared and refilled
     * from each picker result.
     */
    private ArrayList selectedPhotos = new ArrayList();
    /**
     * Replaces frameResources with one category's images and installs a fresh three-column
     * ImageChoiceAdapter on imageGrid. Categories 0 to 4 hold 17, 22, 15, 12 and 25 images. An id
     * outside 0..4 matches no case, so the list keeps the previous category's images and the grid
     * shows them again. imageGrid must already point into the open background sheet.
     */
    private void loadCategoryImages(int position) {
        switch (position) {
            case 0:
                frameResources.clear();
                frameResources.add(DrawableIds.blue);
                frameResources.add(DrawableIds.blue_1);
                frameResources.add(DrawableIds.blue_2);
                frameResources.add(DrawableIds.blue_3);
                frameResources.add(DrawableIds.blue_4);
                frameResources.add(DrawableIds.blue_5);
                frameResources.add(DrawableIds.blue_6);
                frameResources.add(DrawableIds.blue_7);
                frameResources.add(DrawableIds.blue_8);
                frameResources.add(DrawableIds.blue_9);
                frameResources.add(DrawableIds.blue_10);
                frameResources.add(DrawableIds.blue_11);
                frameResources.add(DrawableIds.blue_12);
                frameResources.add(DrawableIds.blue_13);
                frameResources.add(DrawableIds.blue_14);
                frameResources.add(DrawableIds.blue_15);
                frameResources.add(DrawableIds.blue_16);
                break;
            case 1:
                frameResources.clear();
                frameResources.add(DrawableIds.bg_c1);
                frameResources.add(DrawableIds.bg_c2);
                frameResources.add(DrawableIds.bg_c3);
                frameResources.add(DrawableIds.bg_c4);
                frameResources.add(DrawableIds.bg_c5);
                frameResources.add(DrawableIds.bg_c6);
                frameResources.add(DrawableIds.bg_c7);
                frameResources.add(DrawableIds.bg_c8);
                frameResources.add(DrawableIds.bg_c9);
                frameResources.add(DrawableIds.bg_c10);
                frameResources.add(DrawableIds.bg_c11);
                frameResources.add(DrawableIds.bg_c12);
                frameResources.add(DrawableIds.bg_c13);
                frameResources.add(DrawableIds.bg_c14);
                frameResources.add(DrawableIds.bg_c15);
                frameResources.add(DrawableIds.bg_c16);
                frameResources.add(DrawableIds.bg_c17);
                frameResources.add(DrawableIds.bg_c18);
                frameResources.add(DrawableIds.bg_c19);
                frameResources.add(DrawableIds.bg_c20);
                frameResources.add(DrawableIds.bg_c21);
                frameResources.add(DrawableIds.bg_c22);
                break;
            case 2:
                frameResources.clear();
                frameResources.add(DrawableIds.christmas);
                frameResources.add(DrawableIds.christmas_1);
                frameResources.add(DrawableIds.christmas_2);
                frameResources.add(DrawableIds.christmas_3);
                frameResources.add(DrawableIds.christmas_4);
                frameResources.add(DrawableIds.christmas_5);
                frameResources.add(DrawableIds.christmas_6);
                frameResources.add(DrawableIds.christmas_7);
                frameResources.add(DrawableIds.christmas_8);
                frameResources.add(DrawableIds.christmas_9);
                frameResources.add(DrawableIds.christmas_10);
                frameResources.add(DrawableIds.christmas_11);
                frameResources.add(DrawableIds.christmas_12);
                frameResources.add(DrawableIds.christmas_13);
                frameResources.add(DrawableIds.christmas_14);
                break;
            case 3:
                frameResources.clear();
                frameResources.add(DrawableIds.christmas_border2);
                frameResources.add(DrawableIds.christmas_border3);
                frameResources.add(DrawableIds.christmas_border4);
                frameResources.add(DrawableIds.christmas_border5);
                frameResources.add(DrawableIds.christmas_border6);
                frameResources.add(DrawableIds.christmas_border7);
                frameResources.add(DrawableIds.christmas_border8);
                frameResources.add(DrawableIds.christmas_border9);
                frameResources.add(DrawableIds.christmas_border10);
                frameResources.add(DrawableIds.christmas_border11);
                frameResources.add(DrawableIds.christmas_border12);
                frameResources.add(DrawableIds.christmas_border13);
                break;
            case 4:
                frameResources.clear();
                frameResources.add(DrawableIds.gift);
                frameResources.add(DrawableIds.gift_1);
                frameResources.add(DrawableIds.gift_2);
                frameResources.add(DrawableIds.gift_3);
                frameResources.add(DrawableIds.gift_4);
                frameResources.add(DrawableIds.gift_5);
                frameResources.add(DrawableIds.gift_6);
                frameResources.add(DrawableIds.gift_7);
                frameResources.add(DrawableIds.gift_8);
                frameResources.add(DrawableIds.gift_9);
                frameResources.add(DrawableIds.gift_10);
                frameResources.add(DrawableIds.gift_11);
                frameResources.add(DrawableIds.gift_12);
                frameResources.add(DrawableIds.gift_13);
                frameResources.add(DrawableIds.gift_14);
                frameResources.add(DrawableIds.gift_15);
                frameResources.add(DrawableIds.gift_16);
                frameResources.add(DrawableIds.gift_17);
                frameResources.add(DrawableIds.gift_18);
                frameResources.add(DrawableIds.gift_19);
                frameResources.add(DrawableIds.gift_20);
                frameResources.add(DrawableIds.gift_21);
                frameResources.add(DrawableIds.gift_22);
                frameResources.add(DrawableIds.gift_23);
                frameResources.add(DrawableIds.gift_24);
                break;
        }

        // setHasFixedSize tells the RecyclerView that adapter changes do not change its own size.
        // A new adapter is set on every call rather than notifying the previous one.
        imageGrid.setHasFixedSize(true);
        imageGrid.setLayoutManager(new GridLayoutManager(SinglePortraitEditActivity.this,3));
        ImageChoiceAdapter imageAdapter = new ImageChoiceAdapter(SinglePortraitEditActivity.this, frameResources);
        imageGrid.setAdapter(imageAdapter);

    }

    /**
     * Appends 23 ids (no_sticker, then sticker_1 to sticker_11 twice), so it must run only once
     * per activity instance. onCreate calls it before creating the StickerAdapter that reads the
     * list.
     */
    private void loadStickerIds() {
        stickerResources.add(DrawableIds.no_sticker);
        stickerResources.add(DrawableIds.sticker_1);
        stickerResources.add(DrawableIds.sticker_2);
        stickerResources.add(DrawableIds.sticker_3);
        stickerResources.add(DrawableIds.sticker_4);
        stickerResources.add(DrawableIds.sticker_5);
        stickerResources.add(DrawableIds.sticker_6);
        stickerResources.add(DrawableIds.sticker_7);
        stickerResources.add(DrawableIds.sticker_8);
        stickerResources.add(DrawableIds.sticker_9);
        stickerResources.add(DrawableIds.sticker_10);
        stickerResources.add(DrawableIds.sticker_11);
        stickerResources.add(DrawableIds.sticker_1);
        stickerResources.add(DrawableIds.sticker_2);
        stickerResources.add(DrawableIds.sticker_3);
        stickerResources.add(DrawableIds.sticker_4);
        stickerResources.add(DrawableIds.sticker_5);
        stickerResources.add(DrawableIds.sticker_6);
        stickerResources.add(DrawableIds.sticker_7);
        stickerResources.add(DrawableIds.sticker_8);
        stickerResources.add(DrawableIds.sticker_9);
        stickerResources.add(DrawableIds.sticker_10);
        stickerResources.add(DrawableIds.sticker_11);
    }

    /**
     * BackgroundOption entries built by loadBackgroundOptions. CategoryAdapter reads them by row
     * position.
     */
    private ArrayList categories = new ArrayList();
    File saveDirectory;
    private LinearLayout photoPickerTab;

    /**
     * Wrapping the base context before super means every resource and string lookup in this
     * activity, including the getString calls in onCreate, goes through the context that
     * LocaleContextWrapper.wrap returns.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleContextWrapper.wrap(base));
    }

    /**
     * Angle in degrees of the line from the second pointer to the first, from atan2, so it lies
     * within -180 to 180. For example, a first pointer 100 px right of and 100 px below the second
     * gives 45. onTouch uses the change of this angle, not its absolute value.
     */
    private float computeRotation(MotionEvent event) {
        double theta = Math.atan2( event.getY(0) - event.getY(1), event.getX(0) - event.getX(1) );
        float angle = (float) Math.toDegrees( theta );
        return angle;
    }

    /**
     * The frame canvas that saving renders. onCreate enables and builds its drawing cache for
     * getBitmapFromView.
     */
    FrameLayout captureLayout;
    /**
     * Cancelled or failed results return at the first check, so every branch below handles only
     * RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK) {
            return;
        }
        new StringBuilder().append("=========paramInt1==========").append(requestCode);
        if(requestCode == frameRequestCode){
            if (resultCode == RESULT_OK) {
                // The frame list returns its pick in the "image" extra; if the extra is missing,
                // position 0 is used. The value indexes frameDrawables, so it must lie in 0..49.
                int position = data.getIntExtra("image", 0);
                FramesTypeList.selectedFrame = position;
                frameImageView.setImageResource(frameDrawables[position]);
            }
        }
        else  if(requestCode == 532 ){
            if (resultCode == RESULT_OK) {
                selectedPhotos.clear();
                // The picker returns content Uris under SELECTED_PHOTOS. Each is turned into a
                // file path through the MediaStore DATA column and then into a file Uri.
                ArrayList pickedPhotos = (ArrayList)data.getParcelableArrayListExtra("SELECTED_PHOTOS");
                this.selectedPhotos.addAll(pickedPhotos);
                // The picker is started with setMaxCount(1). If the list holds more, each photo is
                // loaded in turn, and the last one stays in selectedUri and on screen.
                if(selectedPhotos.size() != 0) {
                    for (int i = 0; i < selectedPhotos.size(); i++) {
                        String photoPath;
                        String[] column = {MediaStore.Images.Media.DATA};
                        Cursor cursor = getContentResolver().query((Uri) selectedPhotos.get(i), column, null, null, null);
                        cursor.moveToFirst();
                        photoPath = cursor.getString(cursor.getColumnIndex(column[0]));
                        cursor.close();
                        // selectedUri and cameraUri both get the file Uri. cameraUri is the value
                        // that onSaveInstanceState keeps across recreation.
                        this.selectedUri = this.cameraUri = Uri.fromFile(new File(photoPath));
                        // After the first pick the photo tab is hidden, leaving galleryTab as the
                        // way to choose another photo.
                        photoPickerTab.setVisibility(View.GONE);
                        loadSelectedImage(cameraUri);
                    }
                }
            }
        }
        else {
            switch (requestCode) {
                default:
                    break;
                // Uses the Uri that the returning activity put in the result data.
                case 2:
                    cameraUri = data.getData();
                    selectedUri = cameraUri;
                    loadSelectedImage(cameraUri);
                    break;
                // Uses the stored cameraUri rather than the result data; onRestoreInstanceState
                // restores it if the activity was recreated in between. The view is cleared before
                // the image is loaded again.
                case 1:
                    photoView.setImageURI(null);
                    loadSelectedImage(cameraUri);
                    break;
            }
        }
    }

    /**
     * Creates the named folder under the public Pictures directory. The boolean from mkdirs is
     * ignored, so a folder that already exists causes no trouble.
     */
    public void createSaveFolder() {
        saveDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Garden Portrait Frame");

        saveDirectory.mkdirs();
    }

    /**
     * Static, so the last decoded photo is held at class level. loadSelectedImage sets it just
     * before handing it to ImageEditor.
     */
    public static Bitmap sourceBitmap;
    /**
     * Decodes the photo twice: first only its bounds, then the pixels with an inSampleSize chosen
     * from the screen size. On a 1080 x 2340 screen, a 4000 x 3000 photo has more pixels and is
     * wider than tall, so it gets round(4000 / 1080) = 4. A 3000 x 4000 photo gets round(4000 /
     * 2340) = 2. A photo with fewer pixels than the screen keeps the default and decodes at full
     * size. BitmapFactory rounds the requested value down to a power of two.
     */
    public void loadSelectedImage(Uri imageUri) {

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        int reqWidth = width;
        int reqHeight = height;
        AssetFileDescriptor fileDescriptor = null;
        try {
            // The descriptor is closed in the finally block on every path, including decode
            // failures.
            fileDescriptor =  getContentResolver().openAssetFileDescriptor(imageUri,"r");

            BitmapFactory.Options options = new BitmapFactory.Options();

            //Decode image size only
            options.inJustDecodeBounds = true;

            //get image dimensions without reading as a bitmap
            BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, options);
            int photoWidth = options.outWidth;
            int photoHeight = options.outHeight;
            new StringBuilder().append("============1=====width========").append(photoWidth);
            new StringBuilder().append("============1====height=========").append(photoHeight);
            // Only a photo with more pixels than the screen is subsampled. The longer photo side
            // is divided by the matching screen side: width by width, or height by height.
            if (photoWidth * photoHeight > reqWidth * reqHeight) {
                if (photoWidth > photoHeight) {
                    options.inSampleSize = Math.round((float) photoWidth / (float) reqWidth);
                } else {
                    options.inSampleSize = Math.round((float) photoHeight / (float) reqHeight);
                }
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, options);
            new StringBuilder().append("================BM===================").append(bitmap);
            // The editor singleton receives the new bitmap before restoreOrInitImage asks it for
            // its original. imageProcessor is assigned here because restoreOrInitImage and
            // restoreState both read it.
            sourceBitmap = bitmap;
            ImageEditor.getInstance().setBitmap(sourceBitmap);
            imageProcessor = ImageEditor.getInstance();
            restoreOrInitImage();

            // Runs after restoreOrInitImage, so the freshly decoded bitmap is what photoView ends
            // up showing.
            photoView.setImageBitmap(bitmap);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileDescriptor != null) {
                try {
                    fileDescriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    public void onFilterStarted() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window format and dither flag are set before the content view is inflated.
        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
        setContentView(LayoutIds.single_portrait_edit_portrait);
        View rootLayout = this.findViewById(ViewIds.root_parent_layout);
        // applyInsetPadding pads the root layout by the system bars each time insets are
        // dispatched.
        ViewCompat.setOnApplyWindowInsetsListener(rootLayout, SinglePortraitEditActivity::applyInsetPadding);
        adPreferences = getSharedPreferences("myprefadmob", Context.MODE_PRIVATE);
        paused = false;
        activity = this;
        preferences = new PreferenceStore(this);

        adContainer = findViewById(ViewIds.adView);
        // The banner is created in code, given its unit id from resources and added to the adView
        // container before loadAdBanner sizes and loads it.
        adView = new AdView(SinglePortraitEditActivity.this);
        adView.setAdUnitId(getString(StringIds.admob_banner));
        adContainer.addView(adView);
        loadAdBanner();
        // API 33 and newer request READ_MEDIA_IMAGES and CAMERA; older versions request the
        // storage pair and CAMERA. Nothing is requested when all are already held. The answer
        // arrives in onRequestPermissionsResult under code 101.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!hasPermissions(SinglePortraitEditActivity.this, mediaPermissions)) {
                ActivityCompat.requestPermissions(SinglePortraitEditActivity.this, mediaPermissions, permissionRequestCode);
            }
        } else{
            if (!hasPermissions(SinglePortraitEditActivity.this, legacyPermissions)) {
                ActivityCompat.requestPermissions(SinglePortraitEditActivity.this, legacyPermissions, permissionRequestCode);
            }
        }

        createSaveFolder();

        Toolbar toolbar = findViewById(ViewIds.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        // Configure actionBar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Set click
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            // The up button follows the back key's exit rules without checking the strips: it
            // finishes at once after a save, shows a toast if photoView is null, and otherwise
            // opens the exit dialog.
            public void onClick(View v) {
                if (saved) {
                    exitAction = 2;
                    finishIfExitRequested();
                } else if (photoView == null) {
                    Toast.makeText(SinglePortraitEditActivity.this, getResources().getString(StringIds.selectImage), Toast.LENGTH_LONG).show();
                } else {
                    showExitDialog();
                }
            }
        });
        LinearLayout four = findViewById(ViewIds.adView);
        // This button finishes at once, without the exit dialog.
        ImageView backButton = (ImageView) this.findViewById(ViewIds.btn_back1);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                exitAction = 2;
                finishIfExitRequested();
            }
        });

        photoPickerTab = findViewById(ViewIds.tab_photo);
        initialPosition = getIntent().getIntExtra("position",0);
        this.appContext = this.getApplicationContext();
        // The Global application object carries the text screen's result, which onResume reads
        // back.
        this.app = (Global) this.getApplication();
        this.initPreviewImage();
        this.captureLayout = (FrameLayout) this.findViewById(ViewIds.frame_canvas);
        this.photoView = (ImageView) this.findViewById(ViewIds.img_preview_image_ic);
        this.stickerImage = (ImageView) this.findViewById(ViewIds.img_sticker_ic1);
        this.stickerView = (StickerView) this.findViewById(ViewIds.sticker_view);
        this.toolbarIcon1 =  this.findViewById(ViewIds.toolbar_icon1);
        this.toolbarIcon2 =  this.findViewById(ViewIds.toolbar_icon2);
        this.toolbarIcon3 =  this.findViewById(ViewIds.toolbar_icon3);
        this.toolbarIcon4 =  this.findViewById(ViewIds.toolbar_icon4);
        this.toolbarIcon5 =  this.findViewById(ViewIds.toolbar_icon5);
        this.toolbarIcon6 =  this.findViewById(ViewIds.toolbar_icon6);
        this.galleryTab = (LinearLayout) this.findViewById(ViewIds.tab_gallery);
        this.filterTab = (LinearLayout) this.findViewById(ViewIds.tab_filter);
        this.textTab = (LinearLayout) this.findViewById(ViewIds.tab_text);
        this.stickerTab = (LinearLayout) this.findViewById(ViewIds.tab_sticker);
        this.backgroundTab = (LinearLayout) this.findViewById(ViewIds.tab_background);
        this.frameTab = (LinearLayout) this.findViewById(ViewIds.tab_frame);
        this.saveTab = (LinearLayout) this.findViewById(ViewIds.tab_save);
        this.stickerRecycler = (RecyclerView) this.findViewById(ViewIds.sticker_recycler);
        // Every tab starts in the normal colour; tab clicks later give one tab the selected
        // colour.
        this.galleryTab.setBackgroundColor(this.getResources().getColor(ColorIds.tab_normal));
        this.stickerTab.setBackgroundColor(this.getResources().getColor(ColorIds.tab_normal));
        this.saveTab.setBackgroundColor(this.getResources().getColor(ColorIds.tab_normal));
        this.textTab.setBackgroundColor(this.getResources().getColor(ColorIds.tab_normal));
        this.backgroundTab.setBackgroundColor(this.getResources().getColor(ColorIds.tab_normal));
        this.filterTab.setBackgroundColor(this.getResources().getColor(ColorIds.tab_normal));
        this.frameTab.setBackgroundColor(this.getResources().getColor(ColorIds.tab_normal));
        frameImageView = (ImageView) findViewById(ViewIds.iv_frame);
        toolbarLayout = (RelativeLayout) findViewById(ViewIds.toolBarLayout);
        loadStickerIds();
        loadBackgroundOptions();
        int framePosition = FramesTypeList.selectedFrame;
        new StringBuilder().append("==========position=====framePosition=====").append(framePosition);
        // FramesTypeList.selectedFrame is a static index shared with the frame list screen. It
        // must be within 0..49, or this line throws at launch.
        frameImageView.setImageResource(frameDrawables[framePosition]);
        // Horizontal strip of all fifty frame thumbnails. Clicking one sets
        // FramesTypeList.selectedFrame and frameImageView, then hides the strip.
        frameRecycler = findViewById(ViewIds.recycler_single);
        frameRecycler.setHasFixedSize(true);
        frameRecycler.setLayoutManager(new LinearLayoutManager(SinglePortraitEditActivity.this, LinearLayoutManager.HORIZONTAL, false));
        frameAdapter = new FrameThumbnailAdapter(SinglePortraitEditActivity.this);
        frameRecycler.setAdapter(frameAdapter);
        frameAdapter.notifyDataSetChanged();
        stickerRecycler.setHasFixedSize(true);
        stickerRecycler.setLayoutManager(new LinearLayoutManager(SinglePortraitEditActivity.this, LinearLayoutManager.HORIZONTAL, false));
        StickerAdapter stickerAdapter = new StickerAdapter(SinglePortraitEditActivity.this, stickerResources);
        stickerRecycler.setAdapter(stickerAdapter);
        stickerAdapter.notifyDataSetChanged();
        // Saving needs only a picked photo. Any open strip is hidden first. With no photo, a toast
        // appears, using edit_image when no strip was open and select_image otherwise.
        this.saveTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                galleryTab.setBackgroundColor(getResources().getColor(ColorIds.tab_normal));
                frameTab.setBackgroundColor(getResources().getColor(ColorIds.tab_normal));
                stickerTab.setBackgroundColor(getResources().getColor(ColorIds.tab_normal));
                filterTab.setBackgroundColor(getResources().getColor(ColorIds.tab_normal));
                backgroundTab.setBackgroundColor(getResources().getColor(ColorIds.tab_normal));
                textTab.setBackgroundColor(getResources().getColor(ColorIds.tab_normal));
                saveTab.setBackgroundColor(getResources().getColor(ColorIds.tab_selected));
                if (stickerRecycler.getVisibility() != View.VISIBLE &&
                        filterGallery.getVisibility() != View.VISIBLE && frameRecycler.getVisibility() != View.VISIBLE) {
                    if (selectedUri != null) {
                        saveEditedImage();
                    } else {
                        Toast.makeText(SinglePortraitEditActivity.this, getResources().getString(StringIds.edit_image), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    filterGallery.setVisibility(View.GONE);
                    stickerRecycler.setVisibility(View.GONE);
                    frameRecycler.setVisibility(View.GONE);
                    if (selectedUri != null) {
                        saveEditedImage();
                    } else {
                        Toast.makeText(SinglePortraitEditActivity.this, getResources().getString(StringIds.select_image), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Toggles the frame strip. If it was GONE, it is shown, the frame tab is highlighted and
        // the other two strips are hidden; otherwise it is hidden. In both cases textMode is
        // cleared and stickers are unlocked.
        this.frameTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                textMode = false;
                stickerView.setLocked(false);
                if (frameRecycler.getVisibility() == View.GONE) {
                    frameTab.setBackgroundColor(getResources().getColor(ColorIds.tab_selected));
                    galleryTab.setBackgroundColor(getResources().getColor(ColorIds.tab_normal));
                    stickerTab.setBackgroundColor(getResources().getColor(ColorIds.tab_normal));
                    filterTab.setBackgroundColor(getResources().getColor(ColorIds.tab_normal));
                    backgroundTab.setBackgroundColor(getResources().getColor(ColorIds.tab_normal));
                    textTab.setBackgroundColor(getResources().getColor(ColorIds.tab_normal));
                    saveTab.setBackgroundColor(getResources().getColor(ColorIds.tab_normal));
                    frameRecycler.setVisibility(View.VISIBLE);
                    filterGallery.setVisibility(View.GONE);
                    stickerRecycler.setVisibility(View.GONE);
                } else {
                    frameRecycler.setVisibility(View.GONE);

                }
                stickerView.clearSelection();
            }
        });

        // Launches the photo picker under request code 532, which onActivityResult handles. It
        // allows one image, with camera, video and GIFs turned off. The gallery tab, not this one,
        // is highlighted.
        photoPickerTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                filterGallery.setVisibility(View.GONE);
                frameRecycler.setVisibility(View.GONE);
                stickerRecycler.setVisibility(View.GONE);
                frameRecycler.setVisibility(View.GONE);
                textMode = false;
                stickerView.setLocked(false);
                PhotoPickerBuilder.create()
                        .setMaxCount(1)
                        .setSelectedPhotos(SinglePortraitEditActivity.this.selectedPhotos)
                        .setTheme(StyleIds.PickerTheme)
                        .setTitle(SinglePortraitEditActivity.this.getResources().getString(StringIds.choostext))
                        .setItemSpacing(5)
                        .setItemPadding(10)
                        .setSpanCount(PickerSpanType.FOLDER_SPAN, 3)
                        .setSpanCount(PickerSpanType.DETAIL_SPAN, 4)
                        .setCameraEnabled(false)
                        .setPreviewEnabled(true)
                        .setVideoEnabled(false)
                        .setGifEnabled(false)
                        .setFolderMode(true)
                        .setCountVisible(true)
                        .setToolbarColor(-1)
                        .start(SinglePortraitEditActivity.this, 532);
                stickerView.clearSelection();
                galleryTab.setBackgroundColor(getResources().getColor(ColorIds.tab_selected));
                frameTab.setBackgroundColor(getResources().getColor(ColorIds.tab_normal));
                stickerTab.setBackgroundColor(getResources().getColor(ColorIds.tab_normal));
                filterTab.setBackgroundColor(getResources().getColor(ColorIds.tab_normal));
                backgroundTab.setBackgroundColor(getResources().getColor(ColorIds.tab_normal));
                textTab.setBackgroundColor(getResources().getColor(ColorIds.tab_normal));
                saveTab.setBackgroundColor(getResources().getColor(ColorIds.tab_normal));
            }
        });

        // Launches the same picker under code 532 as photoPickerTab, so a result from either tab
        // takes the same path in onActivityResult.
        this.galleryTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                filterGallery.setVisibility(View.GONE);
                frameRecycler.setVisibility(View.GONE);
                stickerRecycler.setVisibility(View.GONE);
                textMode = false;
                stickerView.setLocked(false);
                PhotoPickerBuilder.create()
                        .setMaxCount(1)
                        .setSelectedPhotos(SinglePortraitEditActivity.this.selectedPhotos)
                        .setTheme(StyleIds.PickerTheme)
                        .setTitle(SinglePortraitEditActivity.this.getResources().getString(StringIds.choostext))
                        .setItemSpacing(5)
                        .setItemPadding(10)
                        .setSpanCount(PickerSpanType.FOLDER_SPAN, 3)
                        .setSpanCount(PickerSpanType.DETAIL_SPAN, 4)
                        .setCameraEnabled(false)
                        .setPreviewEnabled(true)
                        .setVideoEnabled(false)
                        .setGifEnabled(false)
                        .setFolderMode(true)
                        .setCountVisible(true)
                        .setToolbarColor(-1)
                        .start(SinglePortraitEditActivity.this, 532);
                stickerView.clearSelection();
                galleryTab.setBackgroundColor(getResources().getColor(ColorIds.tab_selected));
                frameTab.setBackgroundColor(getResources().getColor(ColorIds.tab_normal));
                stickerTab.setBackgroundColor(getResources().getColor(ColorIds.tab_normal));
                filterTab.setBackgroundColor(getResources().getColor(ColorIds.tab_normal));
                backgroundTab.setBackgroundColor(getResources().getColor(ColorIds.tab_normal));
                textTab.setBackgroundColor(getResources().getColor(ColorIds.tab_normal));
                saveTab.setBackgroundColor(getResources().getColor(ColorIds.tab_normal));
            }
        });

        // Toggles the sticker strip between VISIBLE and INVISIBLE. INVISIBLE keeps the strip's
        // layout space, unlike the GONE used by other tabs. The sticker tab is highlighted in both
        // cases.
        this.stickerTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                filterGallery.setVisibility(View.GONE);
                frameRecycler.setVisibility(View.GONE);
                textMode = false;
                if (stickerRecycler.getVisibility() == View.VISIBLE) {
                    stickerRecycler.setVisibility(View.INVISIBLE);
                    galleryTab.setBackgroundColor(getResources().getColor(ColorIds.tab_normal));
                    frameTab.setBackgroundColor(getResources().getColor(ColorIds.tab_normal));
                    stickerTab.setBackgroundColor(getResources().getColor(ColorIds.tab_selected));
                    saveTab.setBackgroundColor(getResources().getColor(ColorIds.tab_normal));
                    textTab.setBackgroundColor(getResources().getColor(ColorIds.tab_normal));
                    filterTab.setBackgroundColor(getResources().getColor(ColorIds.tab_normal));
                    backgroundTab.setBackgroundColor(getResources().getColor(ColorIds.tab_normal));
                } else {
                    stickerRecycler.setVisibility(View.VISIBLE);
                    galleryTab.setBackgroundColor(getResources().getColor(ColorIds.tab_normal));
                    frameTab.setBackgroundColor(getResources().getColor(ColorIds.tab_normal));
                    stickerTab.setBackgroundColor(getResources().getColor(ColorIds.tab_selected));
                    filterTab.setBackgroundColor(getResources().getColor(ColorIds.tab_normal));
                    backgroundTab.setBackgroundColor(getResources().getColor(ColorIds.tab_normal));
                    textTab.setBackgroundColor(getResources().getColor(ColorIds.tab_normal));
                    saveTab.setBackgroundColor(getResources().getColor(ColorIds.tab_normal));
                }
                stickerView.clearSelection();
            }
        });
        this.filterTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // With no photo picked there is nothing to filter.
                if (selectedUri == null) {
                    Toast.makeText(SinglePortraitEditActivity.this, getResources().getString(StringIds.select_image), Toast.LENGTH_SHORT).show();
                    return;
                }
                Uri currentUri = selectedUri;
                stickerRecycler.setVisibility(View.GONE);
                frameRecycler.setVisibility(View.GONE);
                // Sticker touches are locked while the filter strip is in use. The frame, photo,
                // gallery, background and text tabs unlock them again.
                stickerView.setLocked(true);
                filterApplied = true;
                if (filterGallery.getVisibility() == View.VISIBLE) {
                    filterGallery.setVisibility(View.INVISIBLE);
                    galleryTab.setBackgroundColor(getResources().getColor(ColorIds.tab_normal));
                    frameTab.setBackgroundColor(getResources().getColor(ColorIds.tab_normal));
                    stickerTab.setBackgroundColor(getResources().getColor(ColorIds.tab_normal));
                    saveTab.setBackgroundColor(getResources().getColor(ColorIds.tab_normal));
                    textTab.setBackgroundColor(getResources().getColor(ColorIds.tab_normal));
                    filterTab.setBackgroundColor(getResources().getColor(ColorIds.tab_selected));
                    backgroundTab.setBackgroundColor(getResources().getColor(ColorIds.tab_normal));
                } else {
                    galleryTab.setBackgroundColor(getResources().getColor(ColorIds.tab_normal));
                    stickerTab.setBackgroundColor(getResources().getColor(ColorIds.tab_normal));
                    filterTab.setBackgroundColor(getResources().getColor(ColorIds.tab_selected));
                    backgroundTab.setBackgroundColor(getResources().getColor(ColorIds.tab_normal));
                    textTab.setBackgroundColor(getResources().getColor(ColorIds.tab_normal));
                    frameTab.setBackgroundColor(getResources().getColor(ColorIds.tab_normal));
                    saveTab.setBackgroundColor(getResources().getColor(ColorIds.tab_normal));
                    filterGallery.setVisibility(View.VISIBLE);
                    new StringBuilder().append("===========selectedImageUri==============").append(selectedUri);
                    // Opening the strip decodes the photo again from selectedUri, so the editor
                    // and photoView receive the unfiltered image each time the strip opens.
                    loadSelectedImage(selectedUri);
                }
                stickerView.clearSelection();
            }
        });

        // Hides all strips and opens the full-screen background sheet. An image picked there is
        // added to stickerView.
        this.backgroundTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                stickerView.setLocked(false);
                filterGallery.setVisibility(View.GONE);
                stickerRecycler.setVisibility(View.GONE);
                frameRecycler.setVisibility(View.GONE);
                galleryTab.setBackgroundColor(getResources().getColor(ColorIds.tab_normal));
                stickerTab.setBackgroundColor(getResources().getColor(ColorIds.tab_normal));
                filterTab.setBackgroundColor(getResources().getColor(ColorIds.tab_normal));
                backgroundTab.setBackgroundColor(getResources().getColor(ColorIds.tab_selected));
                textTab.setBackgroundColor(getResources().getColor(ColorIds.tab_normal));
                saveTab.setBackgroundColor(getResources().getColor(ColorIds.tab_normal));
                frameTab.setBackgroundColor(getResources().getColor(ColorIds.tab_normal));
                showBackgroundDialog();
            }
        });

        // textMode tells onResume that the next return comes from TextActivity and that its result
        // is to be read from the application object.
        this.textTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                textMode = true;
                filterGallery.setVisibility(View.GONE);
                stickerRecycler.setVisibility(View.GONE);
                frameRecycler.setVisibility(View.GONE);
                stickerView.setLocked(false);
                Intent intent = new Intent(SinglePortraitEditActivity.this, TextActivity.class);
                SinglePortraitEditActivity.this.startActivity(intent);
                galleryTab.setBackgroundColor(getResources().getColor(ColorIds.tab_normal));
                stickerTab.setBackgroundColor(getResources().getColor(ColorIds.tab_normal));
                filterTab.setBackgroundColor(getResources().getColor(ColorIds.tab_normal));
                backgroundTab.setBackgroundColor(getResources().getColor(ColorIds.tab_normal));
                textTab.setBackgroundColor(getResources().getColor(ColorIds.tab_selected));
                saveTab.setBackgroundColor(getResources().getColor(ColorIds.tab_normal));
                frameTab.setBackgroundColor(getResources().getColor(ColorIds.tab_normal));
            }
        });

        // Stickers start locked. A tab, a background image or a text image unlocks them.
        this.stickerView.setLocked(true);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        this.screenHeight = displayMetrics.heightPixels;
        this.screenWidth = displayMetrics.widthPixels;
        this.filterGallery = (Gallery) this.findViewById(ViewIds.gallery_filter);
        // The gallery's item positions are the indexes applyFilter uses in FilterRegistry.filters.
        this.filterGallery.setAdapter(new GalleryAdapter(this));
        this.filterGallery.setOnItemClickListener(this.galleryItemClickListener);
        this.filterGallery.setVisibility(View.GONE);
        this.selectedIndex = 0;
        // Enables and builds captureLayout's drawing cache for getBitmapFromView. The measure
        // specs are UNSPECIFIED (mode 0), so the layout is sized to its content before the first
        // real layout pass.
        this.captureLayout.setDrawingCacheEnabled(true);
        this.captureLayout.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0));
        this.captureLayout.layout(0, 0, this.captureLayout.getMeasuredWidth(), this.captureLayout.getMeasuredHeight());
        this.captureLayout.buildDrawingCache(true);
        // Touches on photoView drive pan, pinch and rotate through onTouch.
        this.photoView.setOnTouchListener(this);
    }

    private int screenWidth;

    /**
     * Created with the activity instance, before onCreate runs, and attached to filterGallery
     * there.
     */
    private AdapterView.OnItemClickListener galleryItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView parent, View view, int itemPosition, long id) {
            applyFilter(itemPosition);
        }
    };

    Boolean filterApplied = false;

    /**
     * Grid adapter for one background category's images. Tapping an image adds it to stickerView
     * through loadBackgroundImage and closes the background sheet.
     */
    public class ImageChoiceAdapter extends RecyclerView.Adapter<ImageChoiceAdapter.ImageChoiceHolder> {
        private ArrayList images;
        Context context;

        public ImageChoiceAdapter(Context context, ArrayList galleryImages) {
            this.images=galleryImages;
            this.context = context;
        }

        @Override
        public ImageChoiceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.background_item,parent,false);
            return new ImageChoiceHolder(view);
        }

        @Override
        public void onBindViewHolder(ImageChoiceHolder holder, int position) {
            bindImageChoice(holder, position);
        }

        public void bindImageChoice(ImageChoiceHolder holder, final int position) {

            // Set Image
            Glide.with(context).load((Integer) images.get(position)).into(holder.imageView);

            // Glide adds the image asynchronously, while the sheet is dismissed at once. The
            // sticker therefore appears after the sheet has gone.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadBackgroundImage((Integer) images.get(position));
                    backgroundDialog.dismiss();

                }
            });
        }

        @Override
        public int getItemCount() {
            return images.size();
        }

        public class ImageChoiceHolder extends RecyclerView.ViewHolder {
            private ImageView imageView;
            public ImageChoiceHolder(View view) {
                super(view);
                imageView = view.findViewById(ViewIds.imgOne);
            }
        }
    }

    /**
     * Builds a new full-screen sheet on every call, with a new CategoryAdapter whose selection
     * starts at 0, so the first category is shown each time the sheet opens.
     */
    private void showBackgroundDialog() {
        backgroundDialog = new Dialog(SinglePortraitEditActivity.this, StyleIds.FullScreenDialog);

        // Inflate the sheet layout and stretch it over the whole screen
        backgroundDialog.setContentView(LayoutIds.background_sheet);
        WindowManager.LayoutParams layoutParams = backgroundDialog.getWindow().getAttributes();
        backgroundDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        backgroundDialog.getWindow().setAttributes(layoutParams);

        ImageView closeBackgroundSheet = backgroundDialog.findViewById(ViewIds.imgClose);
        categoryRecycler = backgroundDialog.findViewById(ViewIds.recyclerBackground);
        // imageGrid has to be looked up before the category adapter is attached, because binding
        // the selected row calls loadCategoryImages, which uses it.
        imageGrid = (RecyclerView) backgroundDialog.findViewById(ViewIds.imagesGrid1);

        // Set up categoryRecycler (horizontal)
        categoryRecycler.setHasFixedSize(true);
        categoryRecycler.setLayoutManager(new LinearLayoutManager(SinglePortraitEditActivity.this,LinearLayoutManager.HORIZONTAL,false));
        CategoryAdapter adapter = new CategoryAdapter(SinglePortraitEditActivity.this, categories);
        categoryRecycler.setAdapter(adapter);
        closeBackgroundSheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backgroundDialog.dismiss();
            }
        });

        backgroundDialog.show();
    }

    /**
     * Loads imageResId as a bitmap in the background. onResourceReady runs on the main thread,
     * keeps the bitmap in loadedBitmap and passes it to stickerView.addSticker().
     */
    private void loadBackgroundImage(int imageResId) {
        // Load the drawable as a bitmap and add it to the sticker view
        Glide.with(SinglePortraitEditActivity.this).asBitmap().load(imageResId)
                .into(new CustomTarget<Bitmap>() {
                    // The no-argument CustomTarget asks Glide for the bitmap at its original size.
                    // After adding it, stickerView is unlocked.
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        Bitmap resource1 = resource;
                        new StringBuilder().append("===========onResourceReady============").append(resource1);
                        loadedBitmap=resource1;
                        stickerView.addSticker(loadedBitmap);
                        stickerView.setLocked(false);
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {

                    }

                });

    }
    /**
     * Lists every entry of frameDrawables. The row position is the frame index, and the asset
     * thumbnail number is that index plus one.
     */
    public class FrameThumbnailAdapter extends RecyclerView.Adapter<FrameThumbnailAdapter.FrameThumbnailHolder>{

        Context context;
        SharedPreferences prefs;
        DisplayMetrics metrics;
        float density;
        int screenHeight, screenWidth;

        public FrameThumbnailAdapter(Context context1) {
            this.context = context1;
            metrics = new DisplayMetrics();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
            screenHeight = metrics.heightPixels;
            screenWidth = metrics.widthPixels;
            density = metrics.density;
            prefs = context.getSharedPreferences("FramePrefs", Context.MODE_PRIVATE);
        }

        @Override
        public int getItemCount() {
            return frameDrawables.length;
        }

        @Override
        public FrameThumbnailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(LayoutIds.portrait_item, parent, false);
            return new FrameThumbnailHolder(view);
        }

        @Override
        public void onBindViewHolder(FrameThumbnailHolder holder, int position) {
            bindThumbnail(holder, position);
        }

        /**
         * Both icons are hidden on every bind, so a click on a bound row takes the last branch and
         * applies the frame. The lock branch (showPremiumDialog) and the premium branch
         * (showUnlockDialog) run only if one of those icons is visible.
         */
        public void bindThumbnail(FrameThumbnailHolder holder, int position) {
            // Load image
            Glide.with(context).load("file:///android_asset/p_thumbs/" + (position+1) +".jpg").into(holder.thumbnail);
            holder.lockIcon.setVisibility(View.GONE);
            holder.premiumIcon.setVisibility(View.GONE);


            // Set Click
            holder.overlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (holder.lockIcon.getVisibility() == View.VISIBLE) {
                        showPremiumDialog(holder.getAdapterPosition());
                    } else if (holder.premiumIcon.getVisibility() == View.VISIBLE) {
                        showUnlockDialog(holder.getAdapterPosition());
                    } else {
                        // Uses the position captured at bind time, while the dialog branches ask
                        // the holder for its current adapter position.
                        FramesTypeList.selectedFrame = position;
                        frameImageView.setImageResource(frameDrawables[position]);
                        frameRecycler.setVisibility(View.GONE);
                    }
                }
            });
        }

        public class FrameThumbnailHolder extends RecyclerView.ViewHolder {

            private RoundedImageView thumbnail;
            private RelativeLayout overlay;
            private ImageView lockIcon;
            private ImageView premiumIcon;

            public FrameThumbnailHolder(View view) {
                super(view);
                thumbnail = view.findViewById(ViewIds.roundImageView);
                overlay = view.findViewById(ViewIds.overlay);
                lockIcon = view.findViewById(ViewIds.imgOne);
                premiumIcon = view.findViewById(ViewIds.premiumLayout);

            }
        }
    }

    /**
     * A cancelable dialog. Its unlock button rebinds the frame strip, opens showUnlockDialog for
     * the same position and closes itself, so unlocking continues in the unlock dialog.
     */
    private void showPremiumDialog(int position) {

        View view = LayoutInflater.from(this).inflate(LayoutIds.premium_dialog, null);
        AlertDialog dialog = new AlertDialog.Builder(this).create();

        // Set Background
        dialog.setView(view);

        // Allow Outside Click
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView titleText = view.findViewById(ViewIds.message_text);
        TextView messageText = view.findViewById(ViewIds.header_title);
        TextView unlockButton = view.findViewById(ViewIds.btn_ok);
        ImageView iconView = view.findViewById(ViewIds.unlockIcon);
        ImageView closeButton = view.findViewById(ViewIds.btn_close);


        Glide.with(SinglePortraitEditActivity.this).load(DrawableIds.unlock_graphic).into(iconView);

        titleText.setText(getResources().getString(StringIds.premium_title));
        messageText.setText(getResources().getString(StringIds.premium_message));
        unlockButton.setText(getResources().getString(StringIds.unlock_btn));


        // SetListener
        unlockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frameAdapter.notifyDataSetChanged();
                showUnlockDialog(position);
                dialog.dismiss();
            }
        });

        // Close Button
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss
                dialog.dismiss();
            }
        });

        // Finally
        dialog.show();
    }
    /**
     * Horizontal list of sticker drawables. Tapping one shows it in stickerImage and highlights
     * its row; tapping entry 0 clears stickerImage. Its selectedIndex is separate from the
     * activity's field of the same name.
     */
    public class StickerAdapter extends  RecyclerView.Adapter<StickerAdapter.StickerHolder>{
        private ArrayList stickers;
        private int selectedIndex = 0;
        Context context;
        public StickerAdapter(Context context,ArrayList sticker_ids) {
            this.stickers=sticker_ids;
            this.context = context;
        }
        @Override
        public StickerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.sticker_item,parent,false);
            return new StickerHolder(view);
        }
        @Override
        public void onBindViewHolder(StickerHolder holder, int position) {
            bindSticker(holder, position);
        }
        public void bindSticker(StickerHolder holder, final int position) {
            // r_11 marks the selected row and r_10 the others. The notifyDataSetChanged after a
            // tap rebinds every row, so only one row keeps r_11.
            if (selectedIndex == position){
                holder.container.setBackground(getResources().getDrawable(DrawableIds.r_11));

            } else{
                holder.container.setBackground(getResources().getDrawable(DrawableIds.r_10));
            }
            // Set Image
            Glide.with(SinglePortraitEditActivity.this).load((Integer) stickers.get(position)).into(holder.iconView);

            holder.iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedIndex = position;
                    // The first entry removes the sticker
                    if(position == 0){
                        // Resource id 0 leaves the ImageView with no drawable.
                        stickerImage.setImageResource(0);

                    }else{
                        stickerImage.setImageResource((Integer) stickers.get(position));

                    }
                    notifyDataSetChanged();
                }
            });

        }
        @Override
        public int getItemCount() {
            return stickers.size();
        }

        public class StickerHolder extends RecyclerView.ViewHolder {

            private ImageView iconView;
            private LinearLayout container;
            public StickerHolder(View view) {
                super(view);
                iconView = view.findViewById(ViewIds.iv_thumb);
                container = view.findViewById(ViewIds.item_container);
            }
        }
    }
    /**
     * List of background categories. The selected row, position 0 at start, is the one whose
     * images fill the grid.
     */
    public class CategoryAdapter extends  RecyclerView.Adapter<CategoryAdapter.CategoryHolder>{
        private ArrayList categories;
        Context context;
        int selectedIndex = 0;
        public CategoryAdapter(Context context,ArrayList bg_images) {
            this.categories=bg_images;
            this.context = context;
        }

        @Override
        public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.categories_list_item,parent,false);
            return new CategoryHolder(view);
        }

        @Override
        public void onBindViewHolder(CategoryHolder holder, int position) {
            bindCategory(holder, position);
        }

        public void bindCategory(CategoryHolder holder, final int position) {

            // Set Objects
            BackgroundOption category = (BackgroundOption) categories.get(position);
            // Set Image
            Glide.with(context).load(category.imageRes).into(holder.iconView);
            holder.titleView.setText(category.name);

            // Binding the selected row loads its images into imageGrid. The notifyDataSetChanged
            // after a tap therefore loads that category again, on top of the direct call in the
            // click handler.
            if (selectedIndex == position){
                loadCategoryImages(category.categoryId);
                holder.selectedMarker.setVisibility(View.VISIBLE);
            }else{
                holder.selectedMarker.setVisibility(View.GONE);
            }
            // Set Click
            holder.itemContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedIndex = position;
                    loadCategoryImages(category.categoryId);
                    notifyDataSetChanged();
                }
            });
        }


        @Override
        public int getItemCount() {
            return categories.size();
        }

        public class CategoryHolder extends RecyclerView.ViewHolder {
            private ImageView iconView;
            private TextView titleView;
            private LinearLayout itemContainer;
            private View selectedMarker;

            public CategoryHolder(View view) {
                super(view);
                iconView = view.findViewById(ViewIds.imgOne);
                titleView = view.findViewById(ViewIds.message_text);
                itemContainer = view.findViewById(ViewIds.item_container);
                selectedMarker = view.findViewById(ViewIds.sv);
            }
        }

    }

    /**
     * Back first closes an open sticker or filter strip and highlights the gallery tab. Only when
     * neither is VISIBLE does it leave: at once after a save, with a toast if photoView is null,
     * and otherwise through the exit dialog. An INVISIBLE strip or the frame strip does not count
     * as open.
     */
    @Override
    public void onBackPressed() {
        if (stickerRecycler.getVisibility() == View.VISIBLE || filterGallery.getVisibility() == View.VISIBLE) {
            filterGallery.setVisibility(View.GONE);
            stickerRecycler.setVisibility(View.GONE);
            galleryTab.setBackgroundColor(getResources().getColor(ColorIds.tab_selected));
            stickerTab.setBackgroundColor(getResources().getColor(ColorIds.tab_normal));
            saveTab.setBackgroundColor(getResources().getColor(ColorIds.tab_normal));
            textTab.setBackgroundColor(getResources().getColor(ColorIds.tab_normal));
            backgroundTab.setBackgroundColor(getResources().getColor(ColorIds.tab_normal));
            filterTab.setBackgroundColor(getResources().getColor(ColorIds.tab_normal));
            frameTab.setBackgroundColor(getResources().getColor(ColorIds.tab_normal));
        } else  {
            if (saved) {
                exitAction = 2;
                finishIfExitRequested();
            } else {
                if(photoView == null){
                    Toast.makeText(SinglePortraitEditActivity.this, getResources().getString(StringIds.selectImage), Toast.LENGTH_LONG).show();
                }else{
                    showExitDialog();
                }

            }
        }
    }

    Context appContext;

    /** Adds the image made on the text screen as a sticker. */
    private void loadBitmapBytes(byte[] bytes) {
        System.gc();
        // Decodes the whole byte array at full size; the resulting bitmap becomes a new sticker.
        decodedBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        stickerView.addSticker(decodedBitmap);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.paused = true;
    }

    /**
     * paused is set here, in onStop and in onDestroy, and cleared in onCreate and onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.paused = true;
    }

    /**
     * Finishes only when exitAction is 2. Each caller sets it to 2 just before calling, and it
     * starts at 0.
     */
    private void finishIfExitRequested() {
        if (exitAction == 2) {
            finish();
        }

    }

    /**
     * Only request code 101 from onCreate is handled.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 101:

                // Only grantResults[0] decides. A denial, or an empty array from an interrupted
                // request, shows a non-cancelable dialog. Its settings button opens this app's
                // details screen in system settings, and Cancel just closes it.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    // else any one or both the permissions are not granted
                    new AlertDialog.Builder(SinglePortraitEditActivity.this)
                            .setTitle(getResources().getString(StringIds.permission_required))
                            .setMessage(getResources().getString(StringIds.permission_large_description))
                            .setPositiveButton(getResources().getString(StringIds.settings), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                            Uri.fromParts("package", getPackageName(), null));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).setCancelable(false)
                            .create()
                            .show();
                }
                return;
        }
    }

    /**
     * Expects a Bundle holding BITMAP (1 shows the filtered bitmap, any other value the original),
     * IS_RUNNING and SELECTED_FILTER_POSITION. A missing key reads as 0 or false, which gives the
     * original bitmap and the first filter. Any object that is not a Bundle makes the cast throw.
     */
    private void restoreState(Object object) {
        Bundle bundle = (Bundle) object;
        int bitmap_type = bundle.getInt("BITMAP");
        boolean running = bundle.getBoolean("IS_RUNNING");
        int position = bundle.getInt("SELECTED_FILTER_POSITION");
        if (bitmap_type == 1) {
            photoView.setImageBitmap(imageProcessor.getFilteredBitmap());
        } else {
            photoView.setImageBitmap(imageProcessor.getOriginalBitmap());
        }

        filterGallery.setSelection(position);

        if (running) {
            onFilterStarted();
            // If a filter is still running, this activity registers again as its listener so the
            // result still reaches onFilterApplied.
            imageProcessor.setListener(this);

        }
    }

    /**
     * Restores the camera Uri that onSaveInstanceState stored under cameraImageUri, so a
     * request-code-1 result after recreation can still find its file.
     */
    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        if (bundle.containsKey("cameraImageUri")) {
            this.cameraUri = Uri.parse(bundle.getString("cameraImageUri"));
        }
    }
    int exitAction = 0;

    /**
     * Reads the text screen's result only when the text tab set textMode. If the Global object's
     * cancel flag is set, it is reset and nothing is added. Otherwise the text bytes, when
     * present, become a sticker. textMode is cleared in both cases, so later resumes do nothing.
     */
    @Override
    protected void onResume() {
        super.onResume();
        this.paused = false;
        // Returning from the text screen
        if (textMode) {
            if (this.app.isTextCancelled()) {
                this.app.setTextCancelled(false);
                textMode = false;
            } else {
                this.stickerView.setLocked(false);
                this.imageBytes = this.app.getTextBytes();
                if (this.imageBytes != null) {
                    this.loadBitmapBytes(this.imageBytes);
                }

                textMode = false;
            }
        }


    }

    /**
     * Only cameraUri is written, under the key that onRestoreInstanceState reads.
     */
    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (this.cameraUri != null) {
            bundle.putString("cameraImageUri", this.cameraUri.toString());
        }

    }

    byte[] imageBytes;
    @Override
    protected void onStop() {
        super.onStop();
        paused = true;
    }

    /**
     * Called by ImageEditor after applyFilter registered this activity as its listener. The result
     * replaces photoView's bitmap, and the current image matrix is left as it is.
     */
    @Override
    public void onFilterApplied(Bitmap resultBitmap) {
        new StringBuilder().append("============result=======").append(resultBitmap);
        photoView.setImageBitmap(resultBitmap);

        photoView.invalidate();

    }

    /**
     * Straight-line distance between the first two pointers, e.g. offsets of 300 and 400 px give
     * 500. onTouch divides it by the spacing at pinch start to get the scale factor.
     */
    private float getFingerSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Set when the second finger lands. Rotation during a pinch is applied only while this is
     * non-null.
     */
    float[] touchPoints = null;

    float startRotation = 0;

    /**
     * touchMode holds 0, modeDrag or modePinch. Rotation is applied inside pinch mode.
     */
    final int modeDrag = 1;
    final int modePinch = 2;
    final int modeRotate = 3;

    PointF midPoint = new PointF();

    boolean textMode = false;
    int touchMode = 0;
    PointF startPoint = new PointF();

    int opacity = 255;


    float startSpacing = 1.0F;

    /**
     * Live transform of photoView. savedMatrix is its copy at gesture start, and each move
     * rebuilds this matrix from that copy, so steps do not add up. Example: a drag reported at 50
     * px and then 80 px right of the start ends 80 px right, not 130.
     */
    Matrix imageMatrix = new Matrix();

    Matrix savedMatrix = new Matrix();

    /**
     * Switching to MATRIX on every event makes imageMatrix, rather than the layout's scale type,
     * place the image from the first touch on. Returning true consumes the gesture, which keeps
     * the later move events coming to this listener after ACTION_DOWN.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        ImageView image = (ImageView) view;
        image.setScaleType(ImageView.ScaleType.MATRIX);
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(imageMatrix);
                startPoint.set(event.getX(), event.getY());
                touchMode = modeDrag;
                break;

            case MotionEvent.ACTION_UP:
                break;
            // Lifting any finger while another stays down sets mode 0, so the remaining finger
            // cannot drag until a new ACTION_DOWN.
            case MotionEvent.ACTION_POINTER_UP:
                touchMode = 0;
                break;
            // Pinch snapshot: spacing, matrix, midpoint, raw coordinates and angle are all taken
            // when the second finger lands.
            case MotionEvent.ACTION_POINTER_DOWN:
                startSpacing = getFingerSpacing(event);
                savedMatrix.set(imageMatrix);
                computeMidpoint(midPoint, event);
                touchMode = modePinch;
                touchPoints = new float[4];
                touchPoints[0] = event.getX(0);
                touchPoints[1] = event.getX(1);
                touchPoints[2] = event.getY(0);
                touchPoints[3] = event.getY(1);
                startRotation = computeRotation(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == modeDrag) {
                    imageMatrix.set(savedMatrix);
                    imageMatrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
                } else if (touchMode == modePinch && event.getPointerCount() == 2) {
                    float spacing = getFingerSpacing(event);
                    imageMatrix.set(savedMatrix);
                    // Below 10 px of spacing the matrix stays at the snapshot's scale. Example:
                    // 200 px at start and 300 px now give a factor of 1.5 around the starting
                    // midpoint.
                    if (spacing > 10f) {
                        float scaleFactor = spacing / startSpacing;
                        imageMatrix.postScale(scaleFactor, scaleFactor, midPoint.x, midPoint.y);
                    }
                    if (touchPoints != null) {
                        currentRotation = computeRotation(event);
                        float rotationDelta = currentRotation - startRotation;
                        // Rotates by the angle change since the second finger landed, e.g. from 30
                        // to 50 degrees gives 20. The pivot is the view's centre, not the finger
                        // midpoint, and it is computed with integer division of the measured size.
                        imageMatrix.postRotate(rotationDelta, image.getMeasuredWidth() / 2, image.getMeasuredHeight() / 2);
                    }
                }
                break;
        }

        image.setImageMatrix(imageMatrix);

        return true;
    }



    float currentRotation = 0;

    /**
     * Becomes true only after a successful save, letting back and up finish without the exit
     * dialog.
     */
    Boolean saved = false;
    boolean paused;

    /**
     * Target of picked photos, filter results and touch transforms.
     */
    ImageView photoView;

}
