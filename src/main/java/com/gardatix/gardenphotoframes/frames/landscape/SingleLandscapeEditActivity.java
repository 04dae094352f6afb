package com.gardatix.gardenphotoframes.frames.landscape;

import common.ColorIds;
import common.DrawableIds;
import common.ImageSaver;
import common.LayoutIds;
import common.LocaleContextWrapper;
import common.StringIds;
import common.StyleIds;
import common.ViewIds;

import prefs.PreferenceStore;

import gallery.GalleryAdapter;

import editor.FilterRegistry;
import editor.ImageEditor;
import editor.ProcessListener;

import filter.FilterTask;

import model.BackgroundOption;

import picker.PhotoPickerBuilder;
import picker.PickerSpanType;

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
import android.util.DisplayMetrics;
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

public class SingleLandscapeEditActivity extends AppCompatActivity implements ProcessListener, View.OnTouchListener {

    /**
     * Static copy of the last bitmap decoded by loadImage, replaced on each successful load and
     * reachable from other classes without this instance.
     */
    public static Bitmap sharedBitmap;
    /**
     * Latest text image decoded from bytes in loadBitmapBytes; each decode also becomes a new
     * sticker.
     */
    Bitmap decodedBitmap;

    /**
     * Set to the app name string at the start of every save.
     */
    String albumName;
    /**
     * Text image bytes taken from Global in onResume after TextActivity returns; null means
     * nothing to add.
     */
    byte[] textImageBytes;

    Context appContext;
    /**
     * False after onCreate and onResume, true after onPause, onStop and onDestroy.
     */
    boolean isPaused;

    /**
     * Folder named "Garden Landscape Frame" under the shared Pictures directory, created by
     * createOutputDir during onCreate.
     */
    File outputDir;

    /**
     * URI of the photo currently in the editor; while null, the save button and the filters tab
     * only show a toast.
     */
    private Uri selectedUri;

    /**
     * Requested in onCreate on API 33 and above; legacyPermissions is used below that level.
     */
    public static String[] mediaPermissions = new String[] {
            "android.permission.READ_MEDIA_IMAGES",
            "android.permission.CAMERA" };
    private StickerView stickerView;

    /**
     * The container whose drawing cache viewToBitmap copies, so everything drawn inside it ends up
     * in the saved file.
     */
    FrameLayout photoContainer;
    /**
     * Shows the photo and receives touches; onTouch moves it through imageMatrix. It resolves to
     * the same view as previewImage.
     */
    ImageView mainImage;
    /**
     * Overlay drawn over the photo, set or cleared by OverlayAdapter.
     */
    ImageView overlayImage;
    /**
     * Filter strip whose item positions index FilterRegistry.filters; assigned late in onCreate.
     */
    Gallery filterGallery;

    RecyclerView frameRecycler;
    RecyclerView overlayRecycler;

    /**
     * Looked up in onCreate and not read again in this class.
     */
    private RelativeLayout bottomPanel;
    /**
     * Shows frameDrawables[FramesTypeList.selectedFrame] over the photo.
     */
    private ImageView selectedFrameView;
    /**
     * Found by the same id as mainImage in initPreview, so both fields refer to one view.
     */
    ImageView previewImage;

    /**
     * Preferences file opened in onCreate under the name "myprefadmob".
     */
    SharedPreferences adPrefs;
    /**
     * Records "land_<index>" = "1" when the frame detail dialog applies a frame.
     */
    private PreferenceStore settingsStore;

    private RecyclerView categoryRecycler;
    private LinearLayout tabText;
    private LinearLayout tabFilters;
    private LinearLayout tabFrames;
    private LinearLayout tabGallery;
    private LinearLayout tabOverlays;
    private LinearLayout tabCategories;
    private RecyclerView imageGrid;
    private LinearLayout saveButton;
    private LinearLayout browseImagesLayout;

    /**
     * Rebuilt on every showCategoryDialog call; the image grid's click handler dismisses it.
     */
    private Dialog categoryDialog;
    private FrameThumbAdapter frameAdapter;

    ImageView flipButton, rotateButton, zoomButton, cropButton, resetButton, undoButton;

    /**
     * Set to 0 in onCreate.
     */
    private int selectedIndex;
    private int screenWidth;
    private int screenHeight;
    /**
     * Request code compared in onActivityResult, where the returned "image" extra becomes the
     * selected frame index.
     */
    private int frameRequestCode = 111;
    /**
     * URIs returned by the photo picker, cleared and refilled on each result and passed back to
     * the picker as its preselection.
     */
    private ArrayList selectedPhotos = new ArrayList();
    /**
     * Backing list of DialogImageAdapter; loadCategoryImages clears and refills it for the chosen
     * category.
     */
    private ArrayList frameResIds = new ArrayList();
    /**
     * Filled once by populateOverlays and shared with OverlayAdapter, where position 0 clears the
     * overlay instead of showing its drawable.
     */
    private ArrayList overlayResIds = new ArrayList();
    /**
     * Fifty frame drawables. An index into this array is the frame's position in
     * FrameThumbAdapter, the value of FramesTypeList.selectedFrame and, plus one, the asset
     * thumbnail number. The entries written with Integer.valueOf and the bare ints box to the same
     * Integer values.
     */
    Integer[] frameDrawables = {
            Integer.valueOf(DrawableIds.land_frame_1),
            Integer.valueOf(DrawableIds.land_frame_2),
            Integer.valueOf(DrawableIds.land_frame_3),
            Integer.valueOf(DrawableIds.land_frame_4),
            Integer.valueOf(DrawableIds.land_frame_5),
            Integer.valueOf(DrawableIds.land_frame_6),

            Integer.valueOf(DrawableIds.land_frame_7),
            Integer.valueOf(DrawableIds.land_frame_8),
            Integer.valueOf(DrawableIds.land_frame_9),
            Integer.valueOf(DrawableIds.land_frame_10),
            Integer.valueOf(DrawableIds.land_frame_11),
            Integer.valueOf(DrawableIds.land_frame_12),
            Integer.valueOf(DrawableIds.land_frame_13),
            Integer.valueOf(DrawableIds.land_frame_14),
            Integer.valueOf(DrawableIds.land_frame_15),
            Integer.valueOf(DrawableIds.land_frame_16),
            Integer.valueOf(DrawableIds.land_frame_17),
            Integer.valueOf(DrawableIds.land_frame_18),
            Integer.valueOf(DrawableIds.land_frame_19),
            Integer.valueOf(DrawableIds.land_frame_20),
            Integer.valueOf(DrawableIds.land_frame_21),
            Integer.valueOf(DrawableIds.land_frame_22),
            Integer.valueOf(DrawableIds.land_frame_23),
            Integer.valueOf(DrawableIds.land_frame_24),
            Integer.valueOf(DrawableIds.land_frame_25),
            Integer.valueOf(DrawableIds.land_frame_26),
            Integer.valueOf(DrawableIds.land_frame_27),
            Integer.valueOf(DrawableIds.land_frame_28),
            Integer.valueOf(DrawableIds.land_frame_29),
            Integer.valueOf(DrawableIds.land_frame_30),
            Integer.valueOf(DrawableIds.land_frame_31),
            Integer.valueOf(DrawableIds.land_frame_32),
            Integer.valueOf(DrawableIds.land_frame_33),
            Integer.valueOf(DrawableIds.land_frame_34),
            Integer.valueOf(DrawableIds.land_frame_35),
            Integer.valueOf(DrawableIds.land_frame_36),
            Integer.valueOf(DrawableIds.land_frame_37),
            Integer.valueOf(DrawableIds.land_frame_38),
            Integer.valueOf(DrawableIds.land_frame_39),
            Integer.valueOf(DrawableIds.land_frame_40),
            Integer.valueOf(DrawableIds.land_frame_41),
            DrawableIds.land_frame_42,
            DrawableIds.land_frame_43,
            DrawableIds.land_frame_44,
            DrawableIds.land_frame_45,
            DrawableIds.land_frame_46,
            DrawableIds.land_frame_47,
            DrawableIds.land_frame_48,
            DrawableIds.land_frame_49,
            DrawableIds.land_frame_50
    };
    /**
     * Five BackgroundOption rows added by populateCategoryData and shown by CategoryAdapter.
     */
    private ArrayList categories = new ArrayList();
    /**
     * Set to true when the filters tab opens.
     */
    Boolean isPhotoSelected = false;
    Global globalApp;
    /**
     * Photo URI kept across recreation by onSaveInstanceState and onRestoreInstanceState; request
     * code 1 reloads from it.
     */
    Uri cameraImageUri;
    /**
     * Matches the case 101 handled in onRequestPermissionsResult.
     */
    int permissionRequestCode = 101;
    /**
     * Midpoint of the two fingers at pinch start, used as the scaling pivot.
     */
    PointF midPoint = new PointF();
    /**
     * Requested below API 33 when any of them is not granted.
     */
    String[] legacyPermissions = new String[] { "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.CAMERA" };
    /**
     * imageMatrix is the transform shown on mainImage. savedMatrix is its snapshot at the start of
     * a gesture, so each move rebuilds the transform from the snapshot plus the total offset and
     * small per-event errors do not add up.
     */
    Matrix imageMatrix = new Matrix();
    Matrix savedMatrix = new Matrix();
    /**
     * Last category bitmap delivered by Glide in loadTemplate, also added as a sticker.
     */
    Bitmap loadedBitmap;

    /**
     * Position of the first finger at ACTION_DOWN; drag offsets are measured from it.
     */
    PointF startPoint = new PointF();
    /**
     * Set by the text tab and read in onResume to decide whether to collect a text image.
     */
    boolean isEditingText = false;

    /**
     * Path returned by ImageSaver.saveBitmap; null after a failed save, which showSaved reports.
     */
    String savedPath;
    /**
     * Initialised to fully opaque.
     */
    int alpha = 255;

    /**
     * 0 none, modeDrag or modePinch.
     */
    int touchMode = 0;

    /**
     * Finger coordinates at pinch start, stored as x0, x1, y0, y1; while non-null, two-finger
     * moves also rotate.
     */
    float[] touchPoints = null;
    /**
     * Angle in degrees between the two fingers at pinch start (startRotation) and at the latest
     * move (currentRotation); their difference is the rotation applied.
     */
    float startRotation = 0.0f;
    float currentRotation = 0.0f;
    /**
     * Finger distance at pinch start; a move scales by current distance divided by this value.
     */
    float startSpacing = 1.0f;
    final int modeDrag = 1;
    final int modePinch = 2;
    final int modeRotate = 3;

    /**
     * Set to true after a successful save; back and up then finish without the exit dialog.
     */
    Boolean isSaved = false;
    /**
     * finishIfExit finishes only when this equals 2.
     */
    int exitMode = 0;
    /**
     * The ImageEditor singleton, assigned in loadImage; restoreState and showInitialImage read it,
     * so they need a photo to have been loaded first.
     */
    private ImageEditor imageProcessor;
    /**
     * "position" extra of the starting intent, 0 when absent.
     */
    int initialPosition;
    AppCompatActivity activityRef;


    /**
     * Maps a tap in the filter strip to the filter at the same position.
     */
    private AdapterView.OnItemClickListener galleryItemListener =
            new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    applyFilter(position);
                }
            };

    /**
     * Averages the first two pointers, so it needs at least two fingers down, as
     * ACTION_POINTER_DOWN guarantees. Fingers at (100, 200) and (300, 400) give (200, 300).
     */
    private final void midpoint(PointF point, MotionEvent event)
    {
        float x = (event.getX(0) + event.getX(1)) / 2.0F;
        float y = (event.getY(0) + event.getY(1)) / 2.0F;
        point.set(x, y);
    }

    /**
     * Only exitMode 2 finishes; every caller sets it to 2 just before.
     */
    private void finishIfExit()
    {
        if (exitMode == 2) {
            finish();
        }
    }

    /**
     * Expects a Bundle with the keys BITMAP, IS_RUNNING and SELECTED_FILTER_POSITION; missing keys
     * read as 0 and false. A BITMAP value of 1 shows the filtered bitmap and any other value the
     * original.
     */
    private void restoreState(Object state)
    {
        Bundle bundle = (Bundle)state;
        int bitmapType = bundle.getInt("BITMAP");
        boolean isRunning = bundle.getBoolean("IS_RUNNING");
        int filterPosition = bundle.getInt("SELECTED_FILTER_POSITION");
        Bitmap localBitmap;
        if (bitmapType == 1) {
            localBitmap = imageProcessor.getFilteredBitmap();
        } else {
            localBitmap = imageProcessor.getOriginalBitmap();
        }
        mainImage.setImageBitmap(localBitmap);
        filterGallery.setSelection(filterPosition);
        // A filter still running re-registers this activity as listener, so its result arrives
        // through onFilterApplied.
        if (isRunning)
        {
            onFilterStarted();
            imageProcessor.setListener(this);
        }
    }

    /**
     * atan2 of the vector from finger 1 to finger 0, in degrees from -180 to 180. Finger 0 at
     * (200, 100) and finger 1 at (100, 100) give 0; finger 0 at (100, 200) and finger 1 at (100,
     * 100) give 90.
     */
    private float angleOf(MotionEvent event)
    {
        double dx = event.getX(0) - event.getX(1);
        double dy = event.getY(0) - event.getY(1);
        double angleRadians = Math.atan2(dy, dx);
        return (float)Math.toDegrees(angleRadians);
    }

    /**
     * The gallery position chooses the FilterTask, so the gallery adapter and
     * FilterRegistry.filters must list filters in the same order. The listener is set before the
     * filter starts so that onFilterApplied receives the result.
     */
    private void applyFilter(int position)
    {
        FilterTask filterTask = getFilter(position);
        ImageEditor.getInstance().setListener(this);
        ImageEditor.getInstance().applyFilter(filterTask);
    }

    /**
     * Clears the sticker selection so no sticker is captured in its selected state, then captures
     * and writes the container in the background.
     */
    private void saveImage()
    {
        this.stickerView.clearSelection();

        // onPreExecute shows a progress dialog on the UI thread, doInBackground runs
        // saveFramedImage off it, and onPostExecute passes the result to showSaved back on the UI
        // thread.
        new AsyncTask() {
            ProgressDialog dialog = null;

            protected Void saveFramedImage(Void... paramVoids) {
                try {
                    SingleLandscapeEditActivity.this.albumName = getString(StringIds.app_name);
                    // Name is "camerafile" followed by a SimpleDateFormat timestamp of year,
                    // month, day, underscore, hour, minute and second; two saves in the same
                    // second get the same name.
                    String fileName = "camerafile" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()).toString();

                    if ((SingleLandscapeEditActivity.this.albumName != null) && (SingleLandscapeEditActivity.this.albumName.isEmpty())) {
                        SingleLandscapeEditActivity.this.savedPath = ImageSaver.saveBitmap(SingleLandscapeEditActivity.this, SingleLandscapeEditActivity.viewToBitmap(SingleLandscapeEditActivity.this.photoContainer), fileName, "Garden Landscape Frame");
                    }
                    else {
                        SingleLandscapeEditActivity.this.savedPath = ImageSaver.saveBitmap(SingleLandscapeEditActivity.this, SingleLandscapeEditActivity.viewToBitmap(SingleLandscapeEditActivity.this.photoContainer), fileName, "Garden Landscape Frame");
                    }
                } catch (final Exception localException) {
                    final StringBuilder localStringBuilder2 = new StringBuilder().append("==============localException==========").append(localException);
                    localException.printStackTrace();
                    // A failed save finishes the activity; onPostExecute still runs afterwards,
                    // and reports the failure, as savedPath is null.
                    SingleLandscapeEditActivity.this.savedPath = null;
                    SingleLandscapeEditActivity.this.finish();
                }
                return null;
            }

            // With savedPath null it dismisses the progress dialog and shows the failure toast;
            // otherwise it marks the image saved, counts the save and either asks for a rating or
            // opens the saved image.
            protected void showSaved(Void paramVoid) {
                new StringBuilder().append("========onPostExecute===================").append(paramVoid);
                if (SingleLandscapeEditActivity.this.savedPath == null) {
                    this.dialog.dismiss();
                    Toast.makeText(SingleLandscapeEditActivity.this, getResources().getString(StringIds.saveFailed), Toast.LENGTH_SHORT).show();
                    return;
                }
                SingleLandscapeEditActivity.this.isSaved = Boolean.TRUE;
                this.dialog.dismiss();
                Toast.makeText(SingleLandscapeEditActivity.this, getResources().getString(StringIds.frame_saved), Toast.LENGTH_SHORT).show();
                // count saves to decide when to ask for a rating
                SharedPreferences localSharedPreferences1 = getSharedPreferences("Rate_Preferences", MODE_PRIVATE);
                SharedPreferences.Editor localEditor1 = localSharedPreferences1.edit();
                // apply updates the in-memory preferences at once, so the reads below already see
                // the incremented count.
                localEditor1.putInt("saved_frequency", 1 + localSharedPreferences1.getInt("saved_frequency", 0));
                localEditor1.apply();
                // From the seventh save on, rate_status becomes "1", which stops the rate dialog
                // from being offered by this code.
                if (localSharedPreferences1.getInt("saved_frequency", 0) > 6)
                {
                    localSharedPreferences1 = SingleLandscapeEditActivity.this.getSharedPreferences("Rate_Preferences", MODE_PRIVATE);
                    SharedPreferences.Editor localEditor2 = localSharedPreferences1.edit();
                    localEditor2.putString("rate_status", "1");
                    localEditor2.apply();
                }
                // The rate dialog replaces the full-screen viewer only on the third and sixth save
                // while rate_status is still "0". On the third save the count is 3, not above 6,
                // and the status is "0", so the dialog shows and the viewer does not open.
                if (((localSharedPreferences1.getInt("saved_frequency", 0) == 3) || (localSharedPreferences1.getInt("saved_frequency", 0) == 6)) && (localSharedPreferences1.getString("rate_status", "0").equals("0"))) {
                    showRateDialog();
                }
                else {
                    // Opens FullScreenActivity with the saved file path under "image" and the
                    // literal "1" under "key".
                    Intent localIntent = new Intent(SingleLandscapeEditActivity.this, FullScreenActivity.class);
                    localIntent.putExtra("image", SingleLandscapeEditActivity.this.savedPath);
                    localIntent.putExtra("key", "1");
                    SingleLandscapeEditActivity.this.startActivity(localIntent);
                }
            }

            @Override
            protected void onPreExecute() {
                // Both branches of showSaved dismiss this dialog.
                this.dialog = ProgressDialog.show(SingleLandscapeEditActivity.this, getResources().getString(StringIds.Saving), SingleLandscapeEditActivity.this.getResources().getString(StringIds.wait));
            }

            @Override
            protected Object doInBackground(Object[] paramAnonymousArrayOfObject) {
                return saveFramedImage((Void[])paramAnonymousArrayOfObject);
            }

            @Override
            protected void onPostExecute(Object paramAnonymousObject) {
                showSaved((Void)paramAnonymousObject);

            }
        }
                .execute(new Void[0]);
    }

    /**
     * A non-cancelable confirmation that also hosts a dialog ad through Global.showDialogAd. Only
     * the exit button finishes the activity; cancel just closes the dialog.
     */
    private void showExitDialog()
    {
        View localView = LayoutInflater.from(this).inflate(LayoutIds.exit_dailog, null);
        final AlertDialog localAlertDialog = new AlertDialog.Builder(this).create();
        localAlertDialog.setView(localView);
        localAlertDialog.setCancelable(false);
        localAlertDialog.setCanceledOnTouchOutside(false);
        // A transparent window background leaves the inflated layout as the only visible shape.
        localAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        FrameLayout localFrameLayout = (FrameLayout)localView.findViewById(ViewIds.dialog_ads_layout);
        ((Global)getApplication()).showDialogAd(this, localFrameLayout);
        TextView localTextView1 = (TextView)localView.findViewById(ViewIds.exit_title);
        TextView localTextView2 = (TextView)localView.findViewById(ViewIds.cancel_button);
        TextView localTextView3 = (TextView)localView.findViewById(ViewIds.exit_button);
        TextView localTextView4 = (TextView)localView.findViewById(ViewIds.exit_text);
        localTextView1.setText(getResources().getString(StringIds.exit));
        localTextView3.setText(getResources().getString(StringIds.exitpro));
        localTextView2.setText(getResources().getString(StringIds.cancel));
        localTextView4.setText(getResources().getString(StringIds.continue_exit));
        localTextView3.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                localAlertDialog.dismiss();
                SingleLandscapeEditActivity.this.finish();
            }
        });
        localTextView2.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                localAlertDialog.dismiss();
            }
        });
        localAlertDialog.show();
    }

    /**
     * Two-step frame dialog keyed by the button's own label. The first tap, while the label is not
     * the applied string, swaps the asset thumbnail for the full frame drawable, stores
     * "land_<index>" = "1", relabels the button and refreshes the frame list. A second tap selects
     * the frame and closes the list.
     */
    private void showFrameDialog(final int paramInt)
    {
        final AlertDialog localAlertDialog = new AlertDialog.Builder(this).create();
        View localView = LayoutInflater.from(this).inflate(LayoutIds.dialog_frame_detail, null);
        localAlertDialog.setView(localView);
        localAlertDialog.setCancelable(true);
        localAlertDialog.setCanceledOnTouchOutside(true);
        localAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        final TextView localTextView1 = (TextView)localView.findViewById(ViewIds.exit_text);
        final TextView localTextView2 = (TextView)localView.findViewById(ViewIds.body);
        final ImageView localImageView1 = (ImageView)localView.findViewById(ViewIds.pro_Photo);
        ImageView localImageView2 = (ImageView)localView.findViewById(ViewIds.close);
        // Asset thumbnails are numbered from 1, so index 0 loads l_thumbs/1.jpg.
        final StringBuilder localStringBuilder = new StringBuilder().append("file:///android_asset/l_thumbs/").append(1 + paramInt).append(".jpg");
        Glide.with(this).load(localStringBuilder.toString()).into(localImageView1);
        localTextView1.setText(getResources().getString(StringIds.you_get));
        localTextView2.setText(getResources().getString(StringIds.apply));
        localTextView2.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // The label is the dialog's only state; changing the applied string resource
                // changes which tap selects the frame.
                if (localTextView2.getText().toString().equals(getResources().getString(StringIds.applied)))
                {
                    localAlertDialog.dismiss();
                    // Writing the shared static keeps the choice when this screen is rebuilt,
                    // since onCreate reads it back.
                    FramesTypeList.selectedFrame = paramInt;
                    selectedFrameView.setImageResource(frameDrawables[paramInt]);
                    frameRecycler.setVisibility(View.GONE);

                }
                else {
                    Glide.with(SingleLandscapeEditActivity.this).load(frameDrawables[paramInt])
                            .into(localImageView1);
                    settingsStore.putString("land_" + paramInt, "1");
                    localTextView2.setText(getResources().getString(StringIds.applied));
                    frameAdapter.notifyDataSetChanged();
                }
            }
        });
        localImageView2.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                localAlertDialog.dismiss();
            }
        });
        localAlertDialog.show();
    }

    /**
     * A non-cancelable dialog whose install button closes it and opens the app's store listing by
     * package name.
     */
    private void showRateDialog()
    {
        View localView = LayoutInflater.from(this).inflate(LayoutIds.ratedialog, null);
        final AlertDialog localAlertDialog = new AlertDialog.Builder(this).create();
        localAlertDialog.setView(localView);
        localAlertDialog.setCancelable(false);
        localAlertDialog.setCanceledOnTouchOutside(false);
        localAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        ((TextView)localView.findViewById(ViewIds.install_button)).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                localAlertDialog.dismiss();
                String str = SingleLandscapeEditActivity.this.getApplicationContext().getPackageName();
                try
                {
                    // A market-scheme VIEW intent; devices without a handler throw
                    // ActivityNotFoundException and get the https store page in a browser instead.
                    Intent localIntent1 = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + str));
                    SingleLandscapeEditActivity.this.startActivity(localIntent1);
                }
                catch (ActivityNotFoundException localActivityNotFoundException)
                {
                    Intent localIntent2 = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + str));
                    SingleLandscapeEditActivity.this.startActivity(localIntent2);
                }
            }
        });
        localAlertDialog.show();
    }


    private void showCategoryDialog()
    {
        // Full-screen dialog with its own theme, rebuilt on each call, so the category list and
        // grid start fresh each time.
        categoryDialog = new Dialog(this, StyleIds.Theme_FrameBorders);
        categoryDialog.setContentView(LayoutIds.image_category_dailog);
        WindowManager.LayoutParams layoutParams = categoryDialog.getWindow().getAttributes();
        categoryDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        categoryDialog.getWindow().setAttributes(layoutParams);
        ImageView closeImage = (ImageView)categoryDialog.findViewById(ViewIds.btn_close);
        categoryRecycler = ((RecyclerView)categoryDialog.findViewById(ViewIds.image_recycle_view));
        imageGrid = ((RecyclerView) categoryDialog.findViewById(ViewIds.category_recycle_view));
        // Categories scroll horizontally; the image grid is built later by loadCategoryImages.
        categoryRecycler.setHasFixedSize(true);
        categoryRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Binding the selected category row fills imageGrid, so the grid has images without
        // a click.
        CategoryAdapter localAdapter = new CategoryAdapter(this, categories);
        categoryRecycler.setAdapter(localAdapter);
        closeImage.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                categoryDialog.dismiss();
            }
        });
        categoryDialog.show();
    }

    /**
     * Decodes the whole byte array and adds the result as a new sticker; earlier stickers stay, so
     * each text edit adds another one.
     */
    private void loadBitmapBytes(byte[] paramArrayOfByte)
    {
        System.gc();
        decodedBitmap = BitmapFactory.decodeByteArray(paramArrayOfByte, 0, paramArrayOfByte.length);
        stickerView.addSticker(decodedBitmap);
    }

    /**
     * Unlock goes straight to the frame detail dialog for the same position and then closes
     * itself; close only dismisses.
     */
    private void showUnlockDialog(final int position)
    {
        final AlertDialog localAlertDialog = new AlertDialog.Builder(this).create();
        View localView = LayoutInflater.from(this).inflate(LayoutIds.dialog_frame_locked, null);
        localAlertDialog.setView(localView);
        localAlertDialog.setCancelable(true);
        localAlertDialog.setCanceledOnTouchOutside(true);
        localAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        TextView localTextView1 = (TextView)localView.findViewById(ViewIds.exit_text);
        TextView localTextView2 = (TextView)localView.findViewById(ViewIds.exit_title);
        TextView localTextView3 = (TextView)localView.findViewById(ViewIds.unlock_button);
        ImageView localImageView1 = (ImageView)localView.findViewById(ViewIds.lock_picture);
        ImageView localImageView2 = (ImageView)localView.findViewById(ViewIds.close);
        // Shows the locked_frame drawable as the dialog picture.
        Glide.with(this).load(DrawableIds.locked_frame).into(localImageView1);
        localTextView1.setText(getResources().getString(StringIds.Locked));
        localTextView2.setText(getResources().getString(StringIds.unlock));
        localTextView3.setText(getResources().getString(StringIds.Unlock));
        localTextView3.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                frameAdapter.notifyDataSetChanged();
                showFrameDialog(position);
                localAlertDialog.dismiss();
            }
        });
        localImageView2.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                localAlertDialog.dismiss();
            }
        });
        localAlertDialog.show();
    }

    /**
     * Copies the view's drawing cache and draws the view again onto the copy. The cache must be
     * enabled and built first, as onCreate does for photoContainer; any exception reaches the
     * caller, which in saveImage is caught.
     */
    public static Bitmap viewToBitmap(View view)
    {
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    private void populateOverlays() {
        // Nine overlay drawables; OverlayAdapter treats the first as a clear entry, so only the
        // other eight are drawn over the photo.
        overlayResIds.add(DrawableIds.cocnut);
        overlayResIds.add(DrawableIds.adjust3);
        overlayResIds.add(DrawableIds.landscape2);
        overlayResIds.add(DrawableIds.landscape3);
        overlayResIds.add(DrawableIds.landscape4);
        overlayResIds.add(DrawableIds.landscape5);
        overlayResIds.add(DrawableIds.landscape6);
        overlayResIds.add(DrawableIds.landscape7);
        overlayResIds.add(DrawableIds.landscape8);
    }

    /**
     * Fills frameResIds for category ids 0 to 4 and installs a fresh 4-column grid adapter. Any
     * other id skips the clear and reuses the previous list. imageGrid is only set in
     * showCategoryDialog, so this must run after that dialog is built.
     */
    private void loadCategoryImages(int categoryId)
    {
        // Category sizes: 0 has 17 images, 1 has 22, 2 has 15, 3 has 12 and 4 has 25. Case 4 is
        // last, so it needs no break.
        switch(categoryId)
        {
            case 0:
                frameResIds.clear();
                frameResIds.add(DrawableIds.love_1);
                frameResIds.add(DrawableIds.love_2);
                frameResIds.add(DrawableIds.love_3);
                frameResIds.add(DrawableIds.love_4);
                frameResIds.add(DrawableIds.love_5);
                frameResIds.add(DrawableIds.love_6);
                frameResIds.add(DrawableIds.love_7);
                frameResIds.add(DrawableIds.love_8);
                frameResIds.add(DrawableIds.love_9);
                frameResIds.add(DrawableIds.love_10);
                frameResIds.add(DrawableIds.love_11);
                frameResIds.add(DrawableIds.love_12);
                frameResIds.add(DrawableIds.love_13);
                frameResIds.add(DrawableIds.love_14);
                frameResIds.add(DrawableIds.love_15);
                frameResIds.add(DrawableIds.love_16);
                frameResIds.add(DrawableIds.love_17);
                break;

            case 1:
                frameResIds.clear();
                frameResIds.add(DrawableIds.valentine_1);
                frameResIds.add(DrawableIds.valentine_2);
                frameResIds.add(DrawableIds.valentine_3);
                frameResIds.add(DrawableIds.valentine_4);
                frameResIds.add(DrawableIds.valentine_5);
                frameResIds.add(DrawableIds.valentine_6);
                frameResIds.add(DrawableIds.valentine_7);
                frameResIds.add(DrawableIds.valentine_8);
                frameResIds.add(DrawableIds.valentine_9);
                frameResIds.add(DrawableIds.valentine_10);
                frameResIds.add(DrawableIds.valentine_11);
                frameResIds.add(DrawableIds.valentine_12);
                frameResIds.add(DrawableIds.valentine_13);
                frameResIds.add(DrawableIds.valentine_14);
                frameResIds.add(DrawableIds.valentine_15);
                frameResIds.add(DrawableIds.valentine_16);
                frameResIds.add(DrawableIds.valentine_17);
                frameResIds.add(DrawableIds.valentine_18);
                frameResIds.add(DrawableIds.valentine_19);
                frameResIds.add(DrawableIds.valentine_20);
                frameResIds.add(DrawableIds.valentine_21);
                frameResIds.add(DrawableIds.valentine_22);
                break;

            case 2:
                frameResIds.clear();
                frameResIds.add(DrawableIds.birthday_1);
                frameResIds.add(DrawableIds.birthday_2);
                frameResIds.add(DrawableIds.birthday_3);
                frameResIds.add(DrawableIds.birthday_4);
                frameResIds.add(DrawableIds.birthday_5);
                frameResIds.add(DrawableIds.birthday_6);
                frameResIds.add(DrawableIds.birthday_7);
                frameResIds.add(DrawableIds.birthday_8);
                frameResIds.add(DrawableIds.birthday_9);
                frameResIds.add(DrawableIds.birthday_10);
                frameResIds.add(DrawableIds.birthday_11);
                frameResIds.add(DrawableIds.birthday_12);
                frameResIds.add(DrawableIds.birthday_13);
                frameResIds.add(DrawableIds.birthday_14);
                frameResIds.add(DrawableIds.birthday_15);
                break;

            case 3:
                frameResIds.clear();
                frameResIds.add(DrawableIds.emoji_1);
                frameResIds.add(DrawableIds.emoji_2);
                frameResIds.add(DrawableIds.emoji_3);
                frameResIds.add(DrawableIds.emoji_4);
                frameResIds.add(DrawableIds.emoji_5);
                frameResIds.add(DrawableIds.emoji_6);
                frameResIds.add(DrawableIds.emoji_7);
                frameResIds.add(DrawableIds.emoji_8);
                frameResIds.add(DrawableIds.emoji_9);
                frameResIds.add(DrawableIds.emoji_10);
                frameResIds.add(DrawableIds.emoji_11);
                frameResIds.add(DrawableIds.emoji_12);
                break;

            case 4:
                frameResIds.clear();
                frameResIds.add(DrawableIds.environment_1);
                frameResIds.add(DrawableIds.environment_2);
                frameResIds.add(DrawableIds.environment_3);
                frameResIds.add(DrawableIds.environment_4);
                frameResIds.add(DrawableIds.environment_5);
                frameResIds.add(DrawableIds.environment_6);
                frameResIds.add(DrawableIds.environment_7);
                frameResIds.add(DrawableIds.environment_8);
                frameResIds.add(DrawableIds.environment_9);
                frameResIds.add(DrawableIds.environment_10);
                frameResIds.add(DrawableIds.environment_11);
                frameResIds.add(DrawableIds.environment_12);
                frameResIds.add(DrawableIds.environment_13);
                frameResIds.add(DrawableIds.environment_14);
                frameResIds.add(DrawableIds.environment_15);
                frameResIds.add(DrawableIds.environment_16);
                frameResIds.add(DrawableIds.environment_17);
                frameResIds.add(DrawableIds.environment_18);
                frameResIds.add(DrawableIds.environment_19);
                frameResIds.add(DrawableIds.environment_20);
                frameResIds.add(DrawableIds.environment_21);
                frameResIds.add(DrawableIds.environment_22);
                frameResIds.add(DrawableIds.environment_23);
                frameResIds.add(DrawableIds.environment_24);
                frameResIds.add(DrawableIds.environment_25);
        }
        // A new layout manager and adapter are installed on each call instead of notifying the old
        // adapter, so the grid returns to its top.
        imageGrid.setHasFixedSize(true);
        imageGrid.setLayoutManager(new GridLayoutManager(this, 4));
        DialogImageAdapter localDialogImageAdapter = new DialogImageAdapter(this, frameResIds);
        imageGrid.setAdapter(localDialogImageAdapter);
    }

    /**
     * The categoryId values must match the cases in loadCategoryImages. It is called once from
     * onCreate; another call would list each category twice.
     */
    private void populateCategoryData()
    {
        // Each category's icon is the first image of its own set, so the row icon matches the
        // grid's first entry.
        BackgroundOption localCategoryModel1 = new BackgroundOption();
        localCategoryModel1.categoryId = 0;
        localCategoryModel1.name = "Love";
        localCategoryModel1.imageRes = DrawableIds.love_1;
        categories.add(localCategoryModel1);
        BackgroundOption localCategoryModel2 = new BackgroundOption();
        localCategoryModel2.categoryId = 1;
        localCategoryModel2.name = "Valentine";
        localCategoryModel2.imageRes = DrawableIds.valentine_1;
        categories.add(localCategoryModel2);
        BackgroundOption localCategoryModel3 = new BackgroundOption();
        localCategoryModel3.categoryId = 2;
        localCategoryModel3.name = "Birthday";
        localCategoryModel3.imageRes = DrawableIds.birthday_1;
        categories.add(localCategoryModel3);
        BackgroundOption localCategoryModel4 = new BackgroundOption();
        localCategoryModel4.categoryId = 3;
        localCategoryModel4.name = "Emoji";
        localCategoryModel4.imageRes = DrawableIds.emoji_1;
        categories.add(localCategoryModel4);
        BackgroundOption localCategoryModel5 = new BackgroundOption();
        localCategoryModel5.categoryId = 4;
        localCategoryModel5.name = "Environment";
        localCategoryModel5.imageRes = DrawableIds.environment_1;
        categories.add(localCategoryModel5);
    }

    private void loadTemplate(int resourceId)
    {
        // Glide decodes the drawable as a Bitmap and delivers it later to onResourceReady on the
        // main thread; the category dialog may already be closed by then.
        Glide.with(this).asBitmap().load(resourceId).into(new CustomTarget()
        {
            @Override
            public void onResourceReady(Object resource, Transition glideAnimation)
            {
                showBitmap((Bitmap)resource, glideAnimation);
            }

            @Override
            public void onLoadCleared(Drawable errorDrawable) {}

            public void showBitmap(Bitmap bitmap, Transition glideAnimation)
            {
                new StringBuilder().append("===========onResourceReady============").append(bitmap);
                loadedBitmap = bitmap;
                stickerView.addSticker(loadedBitmap);
                stickerView.setLocked(false);
            }
        });
    }

    @Override
    protected void attachBaseContext(Context localContext)
    {
        // LocaleContextWrapper.wrap replaces the base context before any view is inflated, so
        // every resource this activity loads goes through the wrapped context.
        super.attachBaseContext(LocaleContextWrapper.wrap(localContext));
    }

    private FilterTask getFilter(int position)
    {
        // The position comes straight from the filter strip.
        FilterTask localFilterTask = FilterRegistry.filters.get(position);
        return localFilterTask;
    }

    /**
     * True only if every listed permission is granted. A null context, a null list or an empty
     * list also gives true.
     */
    public static boolean hasPermissions(Context context, String... permissions)
    {
        if ((context != null) && (permissions != null))
        {
            int count = permissions.length;
            for (int index = 0; index < count; index++)
            {
                String permission = permissions[index];
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    private void initPreview()
    {
        // Resolves the same id that onCreate later assigns to mainImage.
        this.previewImage = (ImageView) findViewById(ViewIds.img_preview);
    }

    private void showInitialImage()
    {
        // Null means no object was retained through a configuration change, so the original bitmap
        // is shown; otherwise restoreState restores the shown bitmap, strip position and running
        // state.
        Object localObject = getLastCustomNonConfigurationInstance();
        if (localObject == null) {
            mainImage.setImageBitmap(imageProcessor.getOriginalBitmap());
        } else {
            restoreState(localObject);
        }
    }

    private static WindowInsetsCompat applyInsets(View view, WindowInsetsCompat windowInsets)
    {
        // Pads the root by the system bar insets so content is not drawn under the status or
        // navigation bars, and returns the insets unconsumed so child views still receive them.
        Insets localInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(localInsets.left, localInsets.top, localInsets.right, localInsets.bottom);
        return windowInsets;
    }


    public void loadImage(Uri uri) {
        // Display size in pixels, used below as the target for downsampling.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int displayWidth = metrics.widthPixels;
        int displayHeight = metrics.heightPixels;
        AssetFileDescriptor fileDescriptor = null;
        try {
            fileDescriptor = getContentResolver().openAssetFileDescriptor(uri, "r");
            // First pass reads only the image size; with inJustDecodeBounds no pixels are
            // allocated.
            BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
            boundsOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(),
                    null, boundsOptions);
            int photoWidth = boundsOptions.outWidth;
            int photoHeight = boundsOptions.outHeight;
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            StringBuilder localStringBuilder1 = new StringBuilder().append("============1=====width========").append(photoWidth);
            new StringBuilder().append("============1====height=========").append(photoHeight);
            // Only photos with more pixels than the screen are sampled, by the longer side against
            // the matching screen side. A 4000x3000 photo on a 1080x2340 screen has 12,000,000
            // pixels against 2,527,200, width is longer, and round(4000 / 1080) = 4 decodes it at
            // 1000x750. BitmapFactory rounds the sample size down to a power of two, and values
            // below 1 leave full size.
            if (photoWidth * photoHeight > displayWidth * displayHeight) {
                decodeOptions.inSampleSize = (photoWidth > photoHeight ? Math.round((float) photoWidth / displayWidth) : Math.round((float) photoHeight / displayHeight));
            }
            decodeOptions.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(),
                    null, decodeOptions);
            StringBuilder localStringBuilder2 = new StringBuilder().append("================BM===================").append(bitmap);
            // The same decoded bitmap goes to the static field, the ImageEditor singleton and
            // mainImage.
            sharedBitmap = bitmap;
            ImageEditor.getInstance().setBitmap(bitmap);
            imageProcessor = ImageEditor.getInstance();
            // Runs after imageProcessor is set, since both its branches read it.
            showInitialImage();
            // Set last, so the decoded photo is what shows whichever branch showInitialImage took.
            mainImage.setImageBitmap(bitmap);
        } catch (IllegalArgumentException localIllegalArgumentException) {
            localIllegalArgumentException.printStackTrace();
        } catch (Exception localException) {
            localException.printStackTrace();
        } finally {
            // The descriptor is closed on success and after any caught failure; a failed load
            // leaves the previous photo on screen.
            if (fileDescriptor != null) {
                try {
                    fileDescriptor.close();
                } catch (IOException localIOException1) {
                    localIOException1.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onFilterApplied(Bitmap paramBitmap)
    {
        // ProcessListener callback from ImageEditor; invalidate forces a redraw with the filtered
        // bitmap.
        mainImage.setImageBitmap(paramBitmap);
        mainImage.invalidate();
    }

    @Override
    public void onFilterStarted() {}

    public void createOutputDir()
    {
        // mkdirs returns false if the folder already exists, and that result is not checked, so
        // calling this on every onCreate does no harm.
        this.outputDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Garden Landscape Frame");
        this.outputDir.mkdirs();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK returns here for every request code, so the inner
        // resultCode checks always pass.
        if (resultCode != RESULT_OK) {
            return;
        }

        new StringBuilder().append("=========paramInt1==========").append(requestCode);
        // The frame list returns its index under "image", 0 when absent; the index must lie within
        // frameDrawables, 0 to 49.
        if (requestCode == this.frameRequestCode)
        {
            if (resultCode == RESULT_OK)
            {
                int selectedFrame = data.getIntExtra("image", 0);
                FramesTypeList.selectedFrame = selectedFrame;
                selectedFrameView.setImageResource(frameDrawables[selectedFrame]);
            }
        }
        else if (requestCode == 532)
        {
            // The picker started with code 532 returns its chosen URIs under SELECTED_PHOTOS.
            if (resultCode == RESULT_OK) {
                this.selectedPhotos.clear();
                ArrayList photos = data.getParcelableArrayListExtra("SELECTED_PHOTOS");
                this.selectedPhotos.addAll(photos);
                if (this.selectedPhotos.size() != 0) {
                    // Each selected URI is loaded in turn, so with several photos the last one is
                    // what stays in the editor.
                    for (int j = 0; j < this.selectedPhotos.size(); j++) {
                        String[] arrayOfString = { "_data" };
                        // Queries the "_data" column of the media store row to get a file path,
                        // then wraps that path in a file URI.
                        Cursor cursor = getContentResolver().query((Uri)this.selectedPhotos.get(j), arrayOfString, null, null, null);
                        cursor.moveToFirst();
                        String imagePath = cursor.getString(cursor.getColumnIndex(arrayOfString[0]));
                        cursor.close();

                        // The photo URI is kept in both fields: cameraImageUri survives
                        // recreation, and selectedUri unlocks saving and filters.
                        cameraImageUri = Uri.fromFile(new File(imagePath));
                        selectedUri = cameraImageUri;
                        browseImagesLayout.setVisibility(View.GONE);
                        loadImage(cameraImageUri);
                    }
                }
            }
        }
        else
        {
            Uri imageUri;
            // Code 1 reloads cameraImageUri after clearing the view; code 2 takes the returned
            // data URI and keeps it in both fields; other codes do nothing.
            if (requestCode == 1) {
                mainImage.setImageURI(null);
                imageUri = cameraImageUri;
            } else if (requestCode == 2) {
                imageUri = data.getData();
                cameraImageUri = imageUri;
                selectedUri = imageUri;
            } else {
                return;
            }
            loadImage(imageUri);
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back first closes an open filter strip or overlay list and resets the tab colours; only a
        // later back leaves. A list the overlays tab made INVISIBLE does not count as open.
        if (overlayRecycler.getVisibility() == View.VISIBLE || filterGallery.getVisibility() == View.VISIBLE) {
            filterGallery.setVisibility(View.GONE);
            overlayRecycler.setVisibility(View.GONE);
            tabGallery.setBackgroundColor(getResources().getColor(ColorIds.panel_light));
            tabOverlays.setBackgroundColor(getResources().getColor(ColorIds.panel_dark));
            saveButton.setBackgroundColor(getResources().getColor(ColorIds.panel_dark));
            tabText.setBackgroundColor(getResources().getColor(ColorIds.panel_dark));
            tabCategories.setBackgroundColor(getResources().getColor(ColorIds.panel_dark));
            tabFilters.setBackgroundColor(getResources().getColor(ColorIds.panel_dark));
            tabFrames.setBackgroundColor(getResources().getColor(ColorIds.panel_dark));
        } else if (isSaved == true) {
            exitMode = 2;
            finishIfExit();
        } else if (mainImage == null) {
            Toast.makeText(this, getResources().getString(StringIds.load_image), Toast.LENGTH_LONG).show();
        } else {
            showExitDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Asks for a 32-bit RGBA window surface with dithering.
        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
        setContentView(LayoutIds.frame_activity);
        // Root insets listener; see applyInsets.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(ViewIds.frameActivity), (v, insets) -> applyInsets(v, insets));

        adPrefs = getSharedPreferences("myprefadmob", MODE_PRIVATE);

        isPaused = false;
        activityRef = this;
        settingsStore = new PreferenceStore(this);

        // On API 33 and above it asks for image read and camera access, and below that for storage
        // read and write plus camera, but only when any of them is missing. The answer arrives in
        // onRequestPermissionsResult under code 101.
        if (Build.VERSION.SDK_INT >= 33) {
            if (!hasPermissions(this, mediaPermissions)) {
                ActivityCompat.requestPermissions(this, mediaPermissions, permissionRequestCode);
            }
        } else if (!hasPermissions(this, legacyPermissions)) {
            ActivityCompat.requestPermissions(this, legacyPermissions, permissionRequestCode);
        }

        createOutputDir();

        Toolbar toolbar = findViewById(ViewIds.toolbar);
        setSupportActionBar(toolbar);
        // Empty title with the up arrow; the arrow is handled by the navigation listener below.
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Same exit rules as back, without back's first step of closing an open panel.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isSaved) {
                    exitMode = 2;
                    finishIfExit();
                } else if (mainImage == null) {
                    Toast.makeText(SingleLandscapeEditActivity.this, getResources().getString(StringIds.load_image), Toast.LENGTH_LONG).show();
                } else {
                    showExitDialog();
                }
            }
        });

        ((ImageView) findViewById(ViewIds.btn_finish))
                .setOnClickListener(new View.OnClickListener() {
                    // Finishes at once, with no save and no confirmation.
                    public void onClick(View view) {
                        exitMode = 2;
                        finishIfExit();
                    }
                });

        browseImagesLayout = findViewById(ViewIds.browse_images_layout);
        // Starting position from the launching intent, 0 when absent.
        initialPosition = getIntent().getIntExtra("position", 0);
        appContext = getApplicationContext();
        globalApp = ((Global) getApplication());
        initPreview();
        photoContainer = findViewById(ViewIds.image_container);
        mainImage = findViewById(ViewIds.img_preview);
        overlayImage = findViewById(ViewIds.img);
        stickerView = findViewById(ViewIds.sticker_view);

        flipButton = findViewById(ViewIds.img_flip);
        rotateButton = findViewById(ViewIds.img_rotate);
        zoomButton = findViewById(ViewIds.img_zoom);
        cropButton = findViewById(ViewIds.img_crop);
        resetButton = findViewById(ViewIds.img_reset);
        undoButton = findViewById(ViewIds.img_undo);

        tabGallery = findViewById(ViewIds.tab_gallery);
        tabFilters = findViewById(ViewIds.tab_photo);
        tabText = findViewById(ViewIds.tab_title);
        tabOverlays = findViewById(ViewIds.tab_stickers);
        tabCategories = findViewById(ViewIds.tab_categories);
        tabFrames = findViewById(ViewIds.tab_frames);
        saveButton = findViewById(ViewIds.tab_save);
        overlayRecycler = findViewById(ViewIds.effect_recycle_view);

        // All tabs start dark; throughout the class panel_light marks the active tab.
        tabGallery.setBackgroundColor(getResources().getColor(ColorIds.panel_dark));
        tabOverlays.setBackgroundColor(getResources().getColor(ColorIds.panel_dark));
        saveButton.setBackgroundColor(getResources().getColor(ColorIds.panel_dark));
        tabText.setBackgroundColor(getResources().getColor(ColorIds.panel_dark));
        tabCategories.setBackgroundColor(getResources().getColor(ColorIds.panel_dark));
        tabFilters.setBackgroundColor(getResources().getColor(ColorIds.panel_dark));
        tabFrames.setBackgroundColor(getResources().getColor(ColorIds.panel_dark));

        selectedFrameView = findViewById(ViewIds.iv_shapewithimage);
        bottomPanel = findViewById(ViewIds.layout_shape_image);
        // Both lists are filled before the adapters below and the category dialog use them;
        // OverlayAdapter keeps overlayResIds itself.
        populateOverlays();
        populateCategoryData();
        // The shared static index, set by the frame list screen or an earlier pick, chooses the
        // frame shown at start; it must be 0 to 49.
        int frameIndex = FramesTypeList.selectedFrame;
        selectedFrameView.setImageResource(this.frameDrawables[frameIndex]);

        frameRecycler = findViewById(ViewIds.shape_recycle_view);
        frameRecycler.setHasFixedSize(true);
        frameRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The frame list has one row per frameDrawables entry.
        frameAdapter = new FrameThumbAdapter(this);
        frameRecycler.setAdapter(frameAdapter);
        frameAdapter.notifyDataSetChanged();

        overlayRecycler.setHasFixedSize(true);
        overlayRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        OverlayAdapter overlayAdapter = new OverlayAdapter(this, this.overlayResIds);
        overlayRecycler.setAdapter(overlayAdapter);

        // Highlights the save tab, closes any open panel, then saves only when a photo has been
        // picked; otherwise it shows the crop string as a toast. Both branches save or warn in the
        // same way.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tabGallery.setBackgroundColor(getResources().getColor(ColorIds.panel_dark));
                tabFrames.setBackgroundColor(getResources().getColor(ColorIds.panel_dark));
                tabOverlays.setBackgroundColor(getResources().getColor(ColorIds.panel_dark));
                tabFilters.setBackgroundColor(getResources().getColor(ColorIds.panel_dark));
                tabCategories.setBackgroundColor(getResources().getColor(ColorIds.panel_dark));
                tabText.setBackgroundColor(getResources().getColor(ColorIds.panel_dark));
                saveButton.setBackgroundColor(getResources().getColor(ColorIds.panel_light));
                if ((overlayRecycler.getVisibility() == View.VISIBLE) || (filterGallery.getVisibility() == View.VISIBLE) || (frameRecycler.getVisibility() == View.VISIBLE)) {
                    filterGallery.setVisibility(View.GONE);
                    overlayRecycler.setVisibility(View.GONE);
                    frameRecycler.setVisibility(View.GONE);
                    if (selectedUri != null) {
                        saveImage();
                    } else {
                        Toast.makeText(SingleLandscapeEditActivity.this, getResources().getString(StringIds.crop), Toast.LENGTH_SHORT).show();
                    }
                } else if (selectedUri != null) {
                    saveImage();
                } else {
                    Toast.makeText(SingleLandscapeEditActivity.this, getResources().getString(StringIds.crop), Toast.LENGTH_SHORT).show();
                }
            }
        });


        tabFrames.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isEditingText = false;
                stickerView.setLocked(false);
                // frameRecycler is only set VISIBLE or GONE in this class, so this click toggles
                // it; opening it also closes the filter strip and overlay list.
                if (frameRecycler.getVisibility() == View.GONE) {
                    tabFrames.setBackgroundColor(getResources().getColor(ColorIds.panel_light));
                    tabGallery.setBackgroundColor(getResources().getColor(ColorIds.panel_dark));
                    tabOverlays.setBackgroundColor(getResources().getColor(ColorIds.panel_dark));
                    tabFilters.setBackgroundColor(getResources().getColor(ColorIds.panel_dark));
                    tabCategories.setBackgroundColor(getResources().getColor(ColorIds.panel_dark));
                    tabText.setBackgroundColor(getResources().getColor(ColorIds.panel_dark));
                    saveButton.setBackgroundColor(getResources().getColor(ColorIds.panel_dark));
                    frameRecycler.setVisibility(View.VISIBLE);
                    filterGallery.setVisibility(View.GONE);
                    overlayRecycler.setVisibility(View.GONE);
                } else {
                    frameRecycler.setVisibility(View.GONE);
                }
                stickerView.clearSelection();
            }
        });

        // Opens the photo picker in selection mode 1 with up to 5 photos, preselecting
        // selectedPhotos, no camera, video or GIF; the result returns to onActivityResult with
        // code 532.
        browseImagesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterGallery.setVisibility(View.GONE);
                overlayRecycler.setVisibility(View.GONE);
                frameRecycler.setVisibility(View.GONE);
                isEditingText = false;
                stickerView.setLocked(false);
                PhotoPickerBuilder.create()
                        .selectionMode(1)
                        .selectedUris(selectedPhotos)
                        .theme(StyleIds.PickerTheme)
                        .title(getResources().getString(StringIds.ps_pick_photo))
                        .maxSelection(5)
                        .maxSize(10)
                        .spanCount(PickerSpanType.FOLDER_SPAN, 3)
                        .spanCount(PickerSpanType.DETAIL_SPAN, 4)
                        .includeVideo(false)
                        .includeImages(true)
                        .showGif(false)
                        .showCamera(false)
                        .showPreview(true)
                        .showFolders(true)
                        .orientation(-1)
                        .start(SingleLandscapeEditActivity.this, 532);
                stickerView.clearSelection();
                tabGallery.setBackgroundColor(getResources().getColor(ColorIds.panel_light));
                tabFrames.setBackgroundColor(getResources().getColor(ColorIds.panel_dark));
                tabOverlays.setBackgroundColor(getResources().getColor(ColorIds.panel_dark));
                tabFilters.setBackgroundColor(getResources().getColor(ColorIds.panel_dark));
                tabCategories.setBackgroundColor(getResources().getColor(ColorIds.panel_dark));
                tabText.setBackgroundColor(getResources().getColor(ColorIds.panel_dark));
                saveButton.setBackgroundColor(getResources().getColor(ColorIds.panel_dark));
            }
        });

        // Same picker as browseImagesLayout with a literal title instead of the string resource;
        // the result also returns with code 532.
        tabGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterGallery.setVisibility(View.GONE);
                frameRecycler.setVisibility(View.GONE);
                overlayRecycler.setVisibility(View.GONE);
                isEditingText = false;
                stickerView.setLocked(false);
                PhotoPickerBuilder.create()
                        .selectionMode(1)
                        .selectedUris(selectedPhotos)
                        .theme(StyleIds.PickerTheme)
                        .title("Please select media")
                        .maxSelection(5)
                        .maxSize(10)
                        .spanCount(PickerSpanType.FOLDER_SPAN, 3)
                        .spanCount(PickerSpanType.DETAIL_SPAN, 4)
                        .includeVideo(false)
                        .includeImages(true)
                        .showGif(false)
                        .showCamera(false)
                        .showPreview(true)
                        .showFolders(true)
                        .orientation(-1)
                        .start(SingleLandscapeEditActivity.this, 532);
                stickerView.clearSelection();
                tabGallery.setBackgroundColor(getResources().getColor(ColorIds.panel_light));
                tabFrames.setBackgroundColor(getResources().getColor(ColorIds.panel_dark));
                tabOverlays.setBackgroundColor(getResources().getColor(ColorIds.panel_dark));
                tabFilters.setBackgroundColor(getResources().getColor(ColorIds.panel_dark));
                tabCategories.setBackgroundColor(getResources().getColor(ColorIds.panel_dark));
                tabText.setBackgroundColor(getResources().getColor(ColorIds.panel_dark));
                saveButton.setBackgroundColor(getResources().getColor(ColorIds.panel_dark));
            }
        });

        // Toggles the overlay list between VISIBLE and INVISIBLE; INVISIBLE still keeps its layout
        // space, and a later click finds it not VISIBLE and shows it again.
        tabOverlays.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterGallery.setVisibility(View.GONE);
                frameRecycler.setVisibility(View.GONE);
                isEditingText = false;
                if (overlayRecycler.getVisibility() == View.VISIBLE) {
                    overlayRecycler.setVisibility(View.INVISIBLE);
                    tabGallery.setBackgroundColor(getResources().getColor(ColorIds.panel_dark));
                    tabOverlays.setBackgroundColor(getResources().getColor(ColorIds.panel_light));
                    saveButton.setBackgroundColor(getResources().getColor(ColorIds.panel_dark));
                    tabText.setBackgroundColor(getResources().getColor(ColorIds.panel_dark));
                    tabFilters.setBackgroundColor(getResources().getColor(ColorIds.panel_dark));
                    tabCategories.setBackgroundColor(getResources().getColor(ColorIds.panel_dark));
                } else {
                    overlayRecycler.setVisibility(View.VISIBLE);
                    tabGallery.setBackgroundColor(getResources().getColor(ColorIds.panel_dark));
                    tabOverlays.setBackgroundColor(getResources().getColor(ColorIds.panel_light));
                    tabFilters.setBackgroundColor(getResources().getColor(ColorIds.panel_dark));
                    tabCategories.setBackgroundColor(getResources().getColor(ColorIds.panel_dark));
                    tabText.setBackgroundColor(getResources().getColor(ColorIds.panel_dark));
                    saveButton.setBackgroundColor(getResources().getColor(ColorIds.panel_dark));
                }
                stickerView.clearSelection();
            }
        });

        tabFilters.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // With no photo picked there is nothing to filter.
                if (selectedUri == null) {
                    Toast.makeText(SingleLandscapeEditActivity.this, getResources().getString(StringIds.crop), Toast.LENGTH_SHORT).show();
                    return;
                }
                Uri uriLocal = selectedUri;
                frameRecycler.setVisibility(View.GONE);
                overlayRecycler.setVisibility(View.GONE);
                // Locks the sticker view while filters are shown, so touches leave the stickers
                // alone.
                stickerView.setLocked(true);
                isPhotoSelected = true;
                // Hiding uses INVISIBLE; opening reloads the photo from selectedUri, so the
                // picture on screen goes back to the freshly decoded photo before a new filter is
                // picked.
                if (filterGallery.getVisibility() == View.VISIBLE) {
                    filterGallery.setVisibility(View.INVISIBLE);
                    tabGallery.setBackgroundColor(getResources().getColor(ColorIds.panel_dark));
                    tabFrames.setBackgroundColor(getResources().getColor(ColorIds.panel_dark));
                    tabOverlays.setBackgroundColor(getResources().getColor(ColorIds.panel_dark));
                    saveButton.setBackgroundColor(getResources().getColor(ColorIds.panel_dark));
                    tabText.setBackgroundColor(getResources().getColor(ColorIds.panel_dark));
                    tabFilters.setBackgroundColor(getResources().getColor(ColorIds.panel_light));
                    tabCategories.setBackgroundColor(getResources().getColor(ColorIds.panel_dark));
                } else {
                    tabGallery.setBackgroundColor(getResources().getColor(ColorIds.panel_dark));
                    tabOverlays.setBackgroundColor(getResources().getColor(ColorIds.panel_dark));
                    tabFilters.setBackgroundColor(getResources().getColor(ColorIds.panel_light));
                    tabCategories.setBackgroundColor(getResources().getColor(ColorIds.panel_dark));
                    tabText.setBackgroundColor(getResources().getColor(ColorIds.panel_dark));
                    tabFrames.setBackgroundColor(getResources().getColor(ColorIds.panel_dark));
                    saveButton.setBackgroundColor(getResources().getColor(ColorIds.panel_dark));
                    filterGallery.setVisibility(View.VISIBLE);
                    StringBuilder localStringBuilder = new StringBuilder().append("===========selectedImageUri==============").append(selectedUri);
                    loadImage(selectedUri);
                }
                stickerView.clearSelection();
            }
        });

        // Unlocks stickers, closes every panel and opens a fresh category dialog.
        tabCategories.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                stickerView.setLocked(false);
                frameRecycler.setVisibility(View.GONE);
                filterGallery.setVisibility(View.GONE);
                overlayRecycler.setVisibility(View.GONE);
                tabGallery.setBackgroundColor(getResources().getColor(ColorIds.panel_dark));
                tabOverlays.setBackgroundColor(getResources().getColor(ColorIds.panel_dark));
                tabFilters.setBackgroundColor(getResources().getColor(ColorIds.panel_dark));
                tabCategories.setBackgroundColor(getResources().getColor(ColorIds.panel_light));
                tabText.setBackgroundColor(getResources().getColor(ColorIds.panel_dark));
                saveButton.setBackgroundColor(getResources().getColor(ColorIds.panel_dark));
                tabFrames.setBackgroundColor(getResources().getColor(ColorIds.panel_dark));
                showCategoryDialog();
            }
        });

        tabText.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // isEditingText makes onResume pick up the text image when TextActivity
                // returns.
                isEditingText = true;
                filterGallery.setVisibility(View.GONE);
                overlayRecycler.setVisibility(View.GONE);
                stickerView.setLocked(false);
                Intent localIntent = new Intent(SingleLandscapeEditActivity.this, TextActivity.class);
                // TextActivity's result comes back through Global in onResume, not through
                // onActivityResult.
                startActivity(localIntent);
                tabGallery.setBackgroundColor(getResources().getColor(ColorIds.panel_dark));
                tabOverlays.setBackgroundColor(getResources().getColor(ColorIds.panel_dark));
                tabFilters.setBackgroundColor(getResources().getColor(ColorIds.panel_dark));
                tabCategories.setBackgroundColor(getResources().getColor(ColorIds.panel_dark));
                tabText.setBackgroundColor(getResources().getColor(ColorIds.panel_light));
                tabFrames.setBackgroundColor(getResources().getColor(ColorIds.panel_dark));
                saveButton.setBackgroundColor(getResources().getColor(ColorIds.panel_dark));
            }
        });
        // Stickers start locked; the frames, gallery, categories and text tabs unlock them.
        stickerView.setLocked(true);
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
        screenHeight = localDisplayMetrics.heightPixels;
        screenWidth = localDisplayMetrics.widthPixels;

        // filterGallery is first assigned here, after the listeners that use it. Those only run
        // after onCreate returns, but anything earlier in onCreate must not touch it.
        filterGallery = ((Gallery)findViewById(ViewIds.img_gallery));
        // The strip starts hidden; the filters tab shows it.
        filterGallery.setAdapter(new GalleryAdapter(this));
        filterGallery.setOnItemClickListener(galleryItemListener);
        filterGallery.setVisibility(View.GONE);

        selectedIndex = 0;
        // Drawing cache must be on for viewToBitmap to find a cache when saving.
        photoContainer.setDrawingCacheEnabled(true);
        // Both specs are size 0 and UNSPECIFIED, so the container reports its natural
        // size. It is then laid out at the origin so buildDrawingCache has bounds before the first
        // regular layout pass.
        photoContainer.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        photoContainer.layout(0, 0, photoContainer.getMeasuredWidth(), photoContainer.getMeasuredHeight());
        // Builds the cache now so a capture has content even before any redraw.
        photoContainer.buildDrawingCache(true);
        // All photo movement comes through onTouch.
        mainImage.setOnTouchListener(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        isPaused = true;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        this.isPaused = true;
    }

    /**
     * Only code 101 is handled; the default label placed first changes nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] resultCodes)
    {
        super.onRequestPermissionsResult(requestCode, permissions, resultCodes);
        switch (requestCode)
        {
            default:
                return;
            case 101:
                // Only the first result is checked: READ_MEDIA_IMAGES on API 33 and above,
                // READ_EXTERNAL_STORAGE below; a refused camera permission alone shows no dialog.
                if ((resultCodes.length > 0) && (resultCodes[0] == PackageManager.PERMISSION_GRANTED))
                    return;
                // A non-cancelable dialog offering this app's system settings page or Cancel.
                new AlertDialog.Builder(this).setTitle(getResources().getString(StringIds.permission_required))
                        .setMessage(getResources().getString(StringIds.permission)).setPositiveButton(getResources().getString(StringIds.settings), new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Opens this app's system details page.
                                Intent localIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", getPackageName(), null));
                                localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(localIntent);
                            }
                        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                {
                    // Cancel only closes the dialog.
                    public void onClick(DialogInterface dialog, int which) {}
                }).setCancelable(false).create()
                  .show();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle paramBundle)
    {
        super.onRestoreInstanceState(paramBundle);
        // Pairs with onSaveInstanceState, so a camera result with code 1 can still find its URI
        // after recreation.
        if (paramBundle.containsKey("cameraImageUri")) {
            cameraImageUri = Uri.parse(paramBundle.getString("cameraImageUri"));
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        isPaused = false;

        // pick up the text bitmap produced by the text screen
        if (this.isEditingText) {
            // A cancelled text edit resets both flags and adds nothing, so the next resume is not
            // treated as cancelled.
            if (globalApp.isTextCancelled()) {
                globalApp.setTextCancelled(false);
                isEditingText = false;
                return;
            }

            stickerView.setLocked(false);

            // The bytes are read from Global without clearing them there.
            textImageBytes = globalApp.getTextBytes();

            if (textImageBytes != null) {
                loadBitmapBytes(textImageBytes);
            }

            isEditingText = false;
        }
    }

    /**
     * Saves the photo URI as a string; restored in onRestoreInstanceState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cameraImageUri != null) {
            outState.putString("cameraImageUri", cameraImageUri.toString());
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Marks the activity as not in the foreground, the same as onPause.
        isPaused = true;
    }

    // one finger drags the photo, two fingers scale and rotate it
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        ImageView imageView = (ImageView) view;
        // ImageView applies setImageMatrix only in MATRIX scale mode, so the mode is set before
        // any matrix is shown.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        // Masking with ACTION_MASK drops the pointer-index bits. A second finger going down then
        // arrives as ACTION_POINTER_DOWN and one lifting as ACTION_POINTER_UP, whichever finger it
        // was.
        int action = MotionEvent.ACTION_MASK & event.getAction();

        switch (action) {
            // Lifting the last finger keeps the current transform; the matrix is still applied
            // below.
            case MotionEvent.ACTION_UP:
            default:
              break;
            case MotionEvent.ACTION_DOWN:
                // Snapshot of the current transform and the start point for a new drag.
                this.savedMatrix.set(this.imageMatrix);
                this.startPoint.set(event.getX(), event.getY());
                this.touchMode = modeDrag;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Snapshot, spacing, midpoint and angle are taken together, so scale and rotation
                // are measured from the same starting pose.
                this.startSpacing = spacing(event);
                this.savedMatrix.set(this.imageMatrix);
                midpoint(this.midPoint, event);
                this.touchMode = modePinch;
                this.touchPoints = new float[4];
                this.touchPoints[0] = event.getX(0);
                this.touchPoints[1] = event.getX(1);
                this.touchPoints[2] = event.getY(0);
                this.touchPoints[3] = event.getY(1);
                this.startRotation = angleOf(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting either of two fingers ends the gesture. The remaining finger does
                // nothing until ACTION_DOWN takes a new snapshot, so the image does not jump
                // to it.
                touchMode = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // Drag rebuilds from the snapshot plus the total finger offset: down at (100, 100)
                // and a move to (130, 90) translate by (30, -10).
                if (touchMode == modeDrag) {
                    this.imageMatrix.set(this.savedMatrix);
                    this.imageMatrix.postTranslate(event.getX() - this.startPoint.x, event.getY() - this.startPoint.y);
                }
                if (touchMode == modePinch && event.getPointerCount() == 2) {
                    float spacing = this.spacing(event);
                    this.imageMatrix.set(this.savedMatrix);
                    // Fingers closer than 10 pixels give factor 1 and no scaling. Otherwise a
                    // start of 200 pixels and a current spacing of 300 give 1.5, about the pinch
                    // midpoint.
                    float scaleFactor = spacing > 10.0F ? spacing / this.startSpacing : 1.0F;
                    if(scaleFactor != 1.0F) {
                        this.imageMatrix.postScale(scaleFactor, scaleFactor, this.midPoint.x, this.midPoint.y);
                    }
                    if(this.touchPoints != null) {
                        float angle = angleOf(event);
                        this.currentRotation = angle;
                        float rotation = this.currentRotation - this.startRotation;
                        // Rotation pivots on the view centre, not on the finger midpoint; integer
                        // division halves the measured size, so a width of 1081 gives 540.
                        this.imageMatrix.postRotate(rotation, (float)(imageView.getMeasuredWidth() / 2), (float)(imageView.getMeasuredHeight() / 2));
                        break;
                    }
                    break;
                }
        }
        // Applied after every event, including ones that change nothing.
        imageView.setImageMatrix(this.imageMatrix);
        return true;
    }

    /**
     * Euclidean distance between the first two pointers; dx 30 and dy 40 give 50.
     */
    private float spacing(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float)Math.sqrt((double)(dx * dx + dy * dy));
    }



    /**
     * Horizontal list of categories. The selected row shows a mark and fills the image grid, and
     * tapping a row moves the selection.
     */
    public class CategoryAdapter extends RecyclerView.Adapter
    {
        /**
         * The same list object as the activity's categories field; nothing is copied.
         */
        private ArrayList items;
        Context context;
        /**
         * Row 0 starts selected, so the first category's images show when the dialog opens.
         */
        int selectedPosition = 0;

        @Override
        public int getItemCount()
        {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            CategoryHolder localViewHolder = (CategoryHolder)holder;
            bindCategory(localViewHolder, position);
        }

        public void bindCategory(CategoryHolder holder, final int position)
        {
            final BackgroundOption model = (BackgroundOption)items.get(position);
            Glide.with(context).load(model.imageRes).into(holder.iconView);
            holder.titleView.setText(model.name);
            // Binding the selected row also rebuilds the image grid, so every rebind of that row
            // repeats loadCategoryImages.
            if (selectedPosition == position){
                loadCategoryImages(model.categoryId);
                holder.selectedMark.setVisibility(View.VISIBLE);
            } else {
                holder.selectedMark.setVisibility(View.GONE);
            }
            holder.itemLayout.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View view)
                {
                    // Stores the new selection, fills the grid and rebinds every row, which moves
                    // the mark to the tapped row.
                    selectedPosition = position;
                    loadCategoryImages(model.categoryId);
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public CategoryHolder onCreateViewHolder(ViewGroup paramViewGroup, int paramInt)
        {
            View view = LayoutInflater.from(paramViewGroup.getContext()).inflate(LayoutIds.category_name_layout, paramViewGroup, false);
            return new CategoryHolder(view);
        }

        /**
         * Keeps the caller's list, so the activity's categories must be filled before the adapter
         * is used.
         */
        public CategoryAdapter(Context context, ArrayList categories)
        {
            items = categories;
            this.context = context;
        }

        /**
         * Caches the row's icon, title, clickable layout and selection mark.
         */
        public class CategoryHolder extends RecyclerView.ViewHolder
        {
            private ImageView iconView;
            private TextView titleView;
            private LinearLayout itemLayout;
            private View selectedMark;

            public CategoryHolder(View paramView)
            {
                super(paramView);
                iconView = (ImageView)paramView.findViewById(ViewIds.img_icon);
                // The title view is found by the exit_text id.
                titleView = (TextView)paramView.findViewById(ViewIds.exit_text);
                itemLayout =   (LinearLayout)paramView.findViewById(ViewIds.item_layout);
                selectedMark =  paramView.findViewById(ViewIds.category_selected);
            }
        }
    }

    /**
     * items is frameResIds itself, which loadCategoryImages clears and refills before replacing
     * this adapter.
     */
    public class DialogImageAdapter extends RecyclerView.Adapter
    {
        private ArrayList items;
        Context context;

        @Override
        public int getItemCount()
        {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            DialogImageHolder localViewHolder = (DialogImageHolder)holder;
            bindImage(localViewHolder, position);
        }

        /**
         * Shows the drawable at this position and, when tapped, adds it as a sticker and closes
         * the category dialog. The position is captured at bind time.
         */
        public void bindImage(DialogImageHolder holder, final int position)
        {
            Glide.with(context).load((Integer) items.get(position)).into(holder.imageView);
            holder.imageView.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View view)
                {
                    // The sticker appears once Glide delivers the bitmap, which can be after the
                    // dialog has closed.
                    loadTemplate((Integer) items.get(position));
                    categoryDialog.dismiss();
                }
            });
        }

        @Override
        public DialogImageHolder onCreateViewHolder(ViewGroup paramViewGroup, int paramInt)
        {
            View localView = LayoutInflater.from(paramViewGroup.getContext()).inflate(LayoutIds.dialog_image, paramViewGroup, false);
            DialogImageHolder localViewHolder = new DialogImageHolder(localView);
            return localViewHolder;
        }

        public DialogImageAdapter(Context context, ArrayList images)
        {
            items = images;
            this.context = context;
        }

        public class DialogImageHolder extends RecyclerView.ViewHolder
        {
            private ImageView imageView;

            public DialogImageHolder(View paramView)
            {
                super(paramView);
                imageView = (ImageView)paramView.findViewById(ViewIds.img_icon);
            }
        }
    }

    /**
     * Vertical list of overlay thumbnails; tapping one sets or clears overlayImage and highlights
     * the tapped row.
     */
    public class OverlayAdapter extends RecyclerView.Adapter
    {
        private ArrayList items;
        Context context;
        /**
         * Row 0 starts highlighted.
         */
        private int selectedPosition = 0;

        @Override
        public int getItemCount()
        {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            OverlayHolder localViewHolder = (OverlayHolder)holder;
            bindOverlay(localViewHolder, position);
        }

        /**
         * The selected row gets the templates_selected_style background and the others
         * template_style, so a rebind after a selection change moves the highlight.
         */
        public void bindOverlay(OverlayHolder holder, final int position)
        {
            if (selectedPosition == position) {
                holder.itemBackground.setBackground(getResources().getDrawable(DrawableIds.templates_selected_style));
            } else {
                holder.itemBackground.setBackground(getResources().getDrawable(DrawableIds.template_style));
            }

            Glide.with(context).load((Integer)items.get(position)).into(holder.overlayThumb);
            holder.overlayThumb.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View view)
                {
                    selectedPosition = position;
                    // Resource id 0 leaves the ImageView with no drawable, so the first entry
                    // removes the overlay.
                    if (position == 0) {
                        overlayImage.setImageResource(0);
                    }  else {
                        overlayImage.setImageResource((Integer) items.get(position));
                    }
                    // Rebinds all rows so the previous highlight is removed.
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public OverlayHolder onCreateViewHolder(ViewGroup paramViewGroup, int paramInt)
        {
            View localView = LayoutInflater.from(paramViewGroup.getContext()).inflate(LayoutIds.square_layout, paramViewGroup, false);
            OverlayHolder localViewHolder = new OverlayHolder(localView);
            return localViewHolder;
        }

        /**
         * Keeps the caller's list, which is overlayResIds itself.
         */
        public OverlayAdapter(Context context, ArrayList overlays)
        {
            items = overlays;
            this.context = context;
        }

        public class OverlayHolder extends RecyclerView.ViewHolder
        {
            private LinearLayout itemBackground;
            private ImageView overlayThumb;

            public OverlayHolder(View paramView)
            {
                super(paramView);
                itemBackground = (LinearLayout)paramView.findViewById(ViewIds.item_layout);
                overlayThumb = (ImageView)paramView.findViewById(ViewIds.img_square);
            }
        }
    }

    /**
     * Frame thumbnails, one row per frameDrawables entry; a tap selects that frame, unless the
     * row's lock or detail icon is visible.
     */
    public class FrameThumbAdapter extends RecyclerView.Adapter {
        Context context;
        DisplayMetrics metrics;
        int screenWidth;
        int screenHeight;
        SharedPreferences prefs;

        @Override
        public int getItemCount()
        {
            // Row count follows the frame array, currently 50.
            return frameDrawables.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            FrameThumbHolder itemHolder = (FrameThumbHolder)holder;
            bindThumb(itemHolder, position);
        }

        /**
         * Loads the asset thumbnail numbered position + 1, so position 0 shows l_thumbs/1.jpg, and
         * wires the row's click.
         */
        public void bindThumb(FrameThumbHolder holder, final int position)
        {
            int index = position + 1;

            String thumbUri = "file:///android_asset/l_thumbs/" + index + ".jpg";
            Glide.with(context)
                    .load(thumbUri)
                    .into(holder.thumb);

            // Both icons are hidden at every bind, so a click takes the last branch below unless
            // something else has made an icon visible.
            holder.lockIcon.setVisibility(View.GONE);
            holder.detailIcon.setVisibility(View.GONE);

            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The lock icon leads to the unlock dialog and the detail icon to the frame
                    // detail dialog, both using the holder's current adapter position.
                    if (holder.lockIcon.getVisibility() == View.VISIBLE) {
                        int adapterPosition = holder.getAdapterPosition();
                        showUnlockDialog(adapterPosition);
                    } else if (holder.detailIcon.getVisibility() == View.VISIBLE) {
                        int adapterPosition = holder.getAdapterPosition();
                        showFrameDialog(adapterPosition);
                    } else {
                        // Selecting a frame writes the shared static index, shows the frame and
                        // closes the list.
                        FramesTypeList.selectedFrame = position;
                        selectedFrameView.setImageResource(frameDrawables[position]);
                        frameRecycler.setVisibility(View.GONE);
                    }
                }
            });
        }

        @Override
        public FrameThumbHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // Inflates the ads_recycler_rounded row layout.
            View view = LayoutInflater.from(context).inflate(LayoutIds.ads_recycler_rounded, parent, false);
            FrameThumbHolder holderView = new FrameThumbHolder(view);
            return holderView;
        }

        /**
         * Reads the display size and opens the "FramePrefs" preferences when the adapter is built.
         */
        public FrameThumbAdapter(Context ctx) {
            this.context = ctx;
            this.metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(this.metrics);
            this.screenHeight = metrics.heightPixels;
            this.screenWidth = metrics.widthPixels;
            this.prefs = ctx.getSharedPreferences("FramePrefs", Context.MODE_PRIVATE);
        }

        /**
         * Caches the rounded thumbnail, the clickable container and the lock and detail icons.
         */
        public class FrameThumbHolder extends RecyclerView.ViewHolder
        {
            private RoundedImageView thumb;
            private RelativeLayout container;
            private ImageView lockIcon;
            private ImageView detailIcon;
            public FrameThumbHolder(View view)
            {
                super(view);
                thumb = (RoundedImageView) view.findViewById(ViewIds.ad_image_1);
                container = (RelativeLayout) view.findViewById(ViewIds.thumb_container);
                lockIcon = (ImageView) view.findViewById(ViewIds.img_icon);
                detailIcon = (ImageView) view.findViewById(ViewIds.img_detail);
            }
        }
    }
}
