/*
 * Runs the portrait editing screen: it shows the shared photo held by the Global application
 * object inside a chosen frame, lets the user apply effects, stickers and styled text, and then
 * saves or shares the composed result. onCreate wires the views, the ad banner and the permission
 * request. The select methods toggle three bottom panels (frames, effects, stickers) so that at
 * most one panel flag is true. Button effects go through applyFilterWithProgress and applyFilter
 * on the UI thread, while gallery effects go through the ImageEditor singleton and come back
 * through the ProcessListener callbacks. Saving and sharing both snapshot the drawn imageLayout
 * through saveImageToGallery, and saving runs in an AsyncTask that also drives a rate prompt.
 */
package com.gardatix.gardenphotoframes.frames.portrait;

import common.ImageFilters;
import common.LocaleContextWrapper;
import common.DrawableIds;
import common.ViewIds;
import common.LayoutIds;
import common.StringIds;
import common.StyleableIds;
import common.StickerTextView;

import editor.ImageEditor;
import editor.ProcessListener;
import editor.FilterRegistry;

import gallery.GalleryAdapter;

import filter.FilterTask;

import touch.MoveTouchListener;

import colorpicker.ColorPickerDialog;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import com.bumptech.glide.Glide;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.makeramen.roundedimageview.RoundedImageView;
import com.gardatix.gardenphotoframes.Global;
import com.gardatix.gardenphotoframes.frames.FramesTypeList;
import com.xiaopo.flying.sticker.StickerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.List;

/**
 * Implements View.OnClickListener for the seven effect buttons and the preset frame button, and
 * ProcessListener to receive ImageEditor results. Text color and font index are kept in appGlobal,
 * and the frame index in the static FramesTypeList.selectedFrame.
 */
public class PortraitEdit extends Activity implements View.OnClickListener, ProcessListener {
    ThumbnailAdapter thumbAdapter;
    RecyclerView thumbList;
    View framePanel;
    /**
     * Each PanelVisible flag records whether its panel is open. The select methods, onClick and
     * the thumbnail tap keep at most one of these flags true.
     */
    boolean framePanelVisible = false;
    View effectPanel;
    /**
     * Tracks effectGallery rather than effectPanel: selecteffect shows the gallery and keeps
     * effectPanel hidden while it sets this flag.
     */
    boolean effectPanelVisible = false;
    View stickerPanel;
    boolean stickerPanelVisible = false;
    EditText textInput;
    Spinner fontSpinner;
    ImageButton colorButton;
    FrameLayout frameContainer;
    Global appGlobal;
    ProgressDialog saveDialog;
    ProgressDialog thumbLoadingDialog;
    /**
     * Replaced on each effect tap and cancelled by applyFilter once the delayed effect has run.
     */
    ProgressDialog effectDialog;
    FrameGalleryAdapter frameAdapter;
    Gallery effectGallery;
    ImageView previewImage;
    ImageView frameImage;
    ImageView sepiaButton;
    ImageView grayscaleButton;
    ImageView originalButton;
    ImageView brightnessButton;
    ImageView tintButton;
    ImageView contrastButton;
    ImageView desaturateButton;
    private StickerView stickerView;
    StickerTextView stickerTextView;
    /**
     * Photo taken from appGlobal in onCreate. selecteffect hands it back to ImageEditor, so
     * gallery effects start from it and not from an effect shown before.
     */
    private Bitmap originalBitmap;
    /**
     * Assigned only in setBaseBitmap. restoreState and restoreInstanceState read it, so they must
     * run after that assignment.
     */
    private ImageEditor imageEditor;
    /**
     * Starts at 0 and is only compared in onBackPressed. At 0 or below, back opens an exit
     * confirmation instead of leaving at once.
     */
    private int historyDepth = 0;
    /**
     * Font asset file names. They are indexed by spinner position and by appGlobal's font index,
     * so that index must stay within 0 to 7.
     */
    String[] fontFiles={"1.ttf", "2.ttf", "3.ttf", "4.ttf", "5.ttf", "6.ttf", "7.ttf", "8.ttf"};
    /**
     * Fifty frame drawables, indexed by FramesTypeList.selectedFrame and by thumbnail and gallery
     * positions. Thumbnail i shows asset p_thumbs/(i+1).jpg, so the asset numbering must follow
     * this array's order.
     */
    Integer[] frameResIds ={
            DrawableIds.frame1, DrawableIds.frame2, DrawableIds.frame3,
            DrawableIds.frame4, DrawableIds.frame5, DrawableIds.frame6, DrawableIds.frame7, DrawableIds.frame8,
            DrawableIds.frame9, DrawableIds.frame10, DrawableIds.frame11, DrawableIds.frame12, DrawableIds.frame13, DrawableIds.frame14, DrawableIds.frame15, DrawableIds.frame16,
            DrawableIds.frame17, DrawableIds.frame18, DrawableIds.frame19, DrawableIds.frame20,
            DrawableIds.frame21, DrawableIds.frame22, DrawableIds.frame23, DrawableIds.frame24, DrawableIds.frame25, DrawableIds.frame26, DrawableIds.frame27,
            DrawableIds.frame28, DrawableIds.frame29, DrawableIds.frame30, DrawableIds.frame31, DrawableIds.frame32, DrawableIds.frame33,
            DrawableIds.frame34, DrawableIds.frame35, DrawableIds.frame36, DrawableIds.frame37, DrawableIds.frame38,
            DrawableIds.frame39, DrawableIds.frame40, DrawableIds.frame41, DrawableIds.frame42, DrawableIds.frame43,
            DrawableIds.frame44, DrawableIds.frame45, DrawableIds.frame46, DrawableIds.frame47, DrawableIds.frame48,
            DrawableIds.frame49, DrawableIds.frame50
    };
    /**
     * Must equal the case label 101 in onRequestPermissionsResult, which is written there as a
     * literal and not as this field.
     */
    int permissionRequestCode=101;
    /**
     * Requested on Android 13 (TIRAMISU) and later, where image read access is its own permission.
     */
    public static String[] mediaPermissions = {
            Manifest.permission.READ_MEDIA_IMAGES,

            Manifest.permission.CAMERA
    };
    /**
     * Requested below Android 13, where storage read and write cover the photos.
     */
    String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,

            Manifest.permission.CAMERA
    };
    /**
     * Forwards the tapped effect gallery position unchanged to applyGalleryFilter.
     */
    private AdapterView.OnItemClickListener galleryItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            applyGalleryFilter(position);
        }
    };

    /**
     * Looks up the effect at the same index as the gallery item that was tapped.
     */
    private FilterTask getFilter(int position) {
        return FilterRegistry.filters.get(position);
    }

    /**
     * Converts the screen width from pixels to dp for an anchored adaptive banner. For example,
     * 1080 px at density 2.75 gives 392.7, which the int cast cuts to 392 dp.
     */
    private AdSize computeAdSize() {
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        defaultDisplay.getMetrics(displayMetrics);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) (((float) displayMetrics.widthPixels) / displayMetrics.density));
    }
    /**
     * Returns false at the first permission that is not granted. A null context, a null array or
     * an empty array all return true, so the caller then sends no request.
     */
    public static boolean hasPermissions(Context context, String... strArr) {
        if (!(context == null || strArr == null)) {
            for (String permission : strArr) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }
    /**
     * Shared helper for the brightness, tint and contrast effects in applyFilter.
     */
    ImageFilters imageFilters=new ImageFilters();
    /**
     * Shows the editor's original bitmap unless a retained object exists from a configuration
     * change, in which case restoreInstanceState chooses the bitmap and gallery position. That
     * retained object must be a Bundle for the cast there to succeed.
     */
    private void restoreState() {
        Object lastNonConfigurationInstance = getLastNonConfigurationInstance();
        if (lastNonConfigurationInstance == null) {
            previewImage.setImageBitmap(imageEditor.getOriginalBitmap());
        } else {
            restoreInstanceState(lastNonConfigurationInstance);
        }
    }
    /**
     * Adapts the color button's click lambda in addtxt to showColorPicker.
     */
    private void onColorPickerClick(View view) {
        showColorPicker();
    }
    /**
     * Calls Activity's own onBackPressed and skips this class's override, so confirming the exit
     * dialog leaves the screen instead of showing the dialog again.
     */
    private void exitActivity(DialogInterface dialogInterface, int i) {
        super.onBackPressed();
    }
    private static void cancelDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }
    /**
     * Pads the root view by the system bar insets so content stays clear of the status and
     * navigation bars. The insets are returned unconsumed, so child views still receive them.
     */
    private static WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        Insets insets = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(insets.left, insets.top, insets.right, insets.bottom);
        return windowInsetsCompat;
    }

    /**
     * Every effect starts from appGlobal.getPhoto(), so effects replace each other and never
     * stack. An id not listed here only closes the progress dialog.
     */
    private void applyFilter(int filterId) {
        // Sepia and grayscale build new bitmaps from the photo, and the photo itself is not
        // changed.
        if (filterId == ViewIds.sepiaButton){
            previewImage.setImageBitmap(toSepia(appGlobal.getPhoto()));
        }
        else if (filterId == ViewIds.grayscaleButton){
            previewImage.setImageBitmap(toGrayscale(appGlobal.getPhoto()));
        }
        else if (filterId == ViewIds.originalButton){
            previewImage.setImageBitmap(appGlobal.getPhoto());
        }
        else if (filterId == ViewIds.brightnessButton){
            previewImage.setImageBitmap(imageFilters.applyBrightness(appGlobal.getPhoto(),80));
        }
        else if (filterId == ViewIds.tintButton){
            previewImage.setImageBitmap( imageFilters.applyTint(appGlobal.getPhoto(),255,0,0));
        }
        else if (filterId == ViewIds.contrastButton){
            previewImage.setImageBitmap(imageFilters.applyContrast(appGlobal.getPhoto(),64));
        }
        else if (filterId == ViewIds.desaturateButton){
            // Unlike the other branches, this sets a color filter on the view and keeps the
            // current bitmap, which is then drawn in gray. applyFilterWithProgress clears this
            // filter before the next effect.
            ColorMatrix matrix=new ColorMatrix();
            matrix.setSaturation(0);
            ColorMatrixColorFilter filter=new ColorMatrixColorFilter(matrix);
            previewImage.setColorFilter(filter);
        }
        // Closes the dialog that applyFilterWithProgress opened, so effectDialog must be set
        // before any call reaches here.
        effectDialog.cancel();
    }
    /**
     * Posts applyFilter to the main thread. When it is already called from that thread,
     * runOnUiThread runs it at once.
     */
    private void applyFilterOnUiThread(int filterId) {
        runOnUiThread(() -> applyFilter(filterId));
    }
    /**
     * Sizes and requests the banner. On each load failure the listener makes the view visible and
     * sends another request that carries max_ad_content_rating G in the AdMob network extras. Any
     * further failure repeats that request.
     */
    private void setupAd(AdView adView) {
        AdRequest request = new AdRequest.Builder().build();
        adView.setAdSize(computeAdSize());
        adView.setAdListener(new AdListener() {
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                AdView adView = (AdView) findViewById(ViewIds.adView);
                adView.setVisibility(View.VISIBLE);
                Bundle bundle = new Bundle();
                bundle.putString("max_ad_content_rating", "G");
                adView.loadAd(new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, bundle).build());
            }

            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
        adView.loadAd(request);
    }
    /**
     * BITMAP equal to 1 shows the filtered bitmap, and any other value shows the original. Missing
     * keys read as 0 and false. IS_RUNNING makes this activity the editor's listener again, so a
     * filter still in progress reports here.
     */
    private void restoreInstanceState(Object retainedState) {
        Bundle bundle = (Bundle) retainedState;
        int shownBitmap = bundle.getInt("BITMAP");
        boolean isRunning = bundle.getBoolean("IS_RUNNING");
        int selectedFilterPosition = bundle.getInt("SELECTED_FILTER_POSITION");
        if (shownBitmap == 1) {
            previewImage.setImageBitmap(imageEditor.getFilteredBitmap());
        } else {
            previewImage.setImageBitmap(imageEditor.getOriginalBitmap());
        }
        effectGallery.setSelection(selectedFilterPosition);
        if (isRunning) {
            onFilterStarted();
            imageEditor.setListener(this);
        }
    }
    /**
     * The position indexes FilterRegistry.filters, so the effect gallery must not have more items
     * than that list. The listener is set before applyFilter so the result reaches
     * onFilterApplied here.
     */
    private void applyGalleryFilter(int position) {
        FilterTask filter = getFilter(position);
        ImageEditor.getInstance().setListener(this);
        ImageEditor.getInstance().applyFilter(filter);
    }
    /**
     * Opens the picker at appGlobal's current text color. A chosen color is stored in appGlobal
     * and painted on colorButton, which must already point at the text dialog's button set by
     * addtxt. The text itself takes the color only when that dialog's OK is pressed.
     */
    public void showColorPicker() {
        int initialColor=appGlobal.getTextColor();
        new ColorPickerDialog(this, initialColor, new ColorPickerDialog.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int color) {
                colorButton.setBackgroundColor(color);
                appGlobal.setTextColor(color);
            }
        }).show();
    }
    /**
     * Draws the source through a zero-saturation ColorMatrix into a new ARGB_8888 bitmap of the
     * same size. The source bitmap is left as it is.
     */
    public Bitmap toGrayscale(Bitmap bmpOriginal){
        int height = bmpOriginal.getHeight();
        int width = bmpOriginal.getWidth();
        Bitmap bitmapGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmapGrayscale);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bmpOriginal, 0, 0, paint);
        return bitmapGrayscale;
    }
    /**
     * Builds a warm tone from the average of red, green and blue: red gets plus 40, green plus 20
     * and blue nothing, each capped at 255. Example: (100, 150, 50) averages 100 and becomes (140,
     * 120, 100), and (250, 250, 250) becomes (255, 255, 250).
     */
    public Bitmap toSepia(Bitmap image) {
        int height = image.getHeight();
        int width = image.getWidth();
        Bitmap bitmapSepia = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmapSepia);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        // Every pixel drawn by this scaled pass is set again by the loop below, and the loop reads
        // its values from the source image.
        float scale = 1.0f;
        cm.setScale(.3f, .3f, .3f, scale);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(image, 0, 0, paint);
        int depth = 20;
        int red, green, blue, pixel;
        for (int x = 0; x < width; ++x) {
            for (int y = 0; y < height; ++y) {
                pixel = image.getPixel(x, y);
                red = Color.red(pixel);
                green = Color.green(pixel);
                blue = Color.blue(pixel);
                // Integer division truncates, so (100 + 150 + 51) / 3 is 100. Blue needs no cap
                // because this average never exceeds 255.
                int gry = (red + green + blue) / 3;
                red = gry + (depth * 2);
                green = gry + depth;
                blue = gry;
                if(red > 255){
                    red = 255;
                }
                if(green > 255){
                    green = 255;
                }
                // Color.rgb makes each pixel fully opaque, so any transparency in the source is
                // not kept.
                bitmapSepia.setPixel(x, y, Color.rgb(red, green, blue));
            }
        }
        return bitmapSepia;
    }
    @Override
    public void onFilterApplied(Bitmap bitmap) {
        previewImage.setImageBitmap(bitmap);
        previewImage.invalidate();
    }
    @Override
    public void onFilterStarted() {
    }
    /**
     * Loads the bitmap into the shared ImageEditor and keeps a reference before restoreState runs.
     * The last line shows the given bitmap whatever restoreState chose.
     */
    public void setBaseBitmap(Bitmap bitmap) {
        ImageEditor.getInstance().setBitmap(bitmap);
        imageEditor = ImageEditor.getInstance();
        restoreState();
        previewImage.setImageBitmap(bitmap);
    }
    /**
     * Runs the save in a local AsyncTask. onPreExecute shows a progress dialog that cannot be
     * cancelled, doInBackground saves off the main thread, and onPostExecute reports the result on
     * the UI thread.
     */
    public void saveWithRateDialog() {
        class SaveImageTask extends AsyncTask<String, Void, String> {
            private void showSavedToast() {
                Toast.makeText(PortraitEdit.this,getResources().getString(StringIds.imageSaved),Toast.LENGTH_SHORT).show();
            }

            /**
             * Marks rate_status as "1" before opening the store page, so onPostSave never shows
             * the prompt again.
             */
            private void openMarketRating(DialogInterface dialogInterface, int i) {
                SharedPreferences.Editor edit = getSharedPreferences("Rate_Preferences", MODE_PRIVATE).edit();
                edit.putString("rate_status", "1");
                edit.apply();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            }

            private static void dismissDialog(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }

            /**
             * Returns the saved image's Uri as a string. An IOException is printed and null is
             * returned, which onPostSave reports as a failed save.
             */
            protected String saveInBackground(String... params) {
                try {
                    Uri savedUri = saveImageToGallery();
                    StringBuilder sb = new StringBuilder();
                    sb.append("========saveUri=========");
                    sb.append(savedUri);
                    return savedUri.toString();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            /**
             * Runs on the UI thread after every save attempt. A null result means the save failed: it
             * is reported, and neither counted nor followed by the rate prompt.
             */
            protected void onPostSave(String result) {
                super.onPostExecute(result);
                saveDialog.setCancelable(true);
                saveDialog.dismiss();
                if (result == null) {
                    Toast.makeText(PortraitEdit.this,getResources().getString(StringIds.saveFailed),Toast.LENGTH_SHORT).show();
                    return;
                }
                // onPostSave already runs on the UI thread, so runOnUiThread shows the toast right
                // away.
                runOnUiThread(() -> showSavedToast());
                SharedPreferences sharedPreferences = getSharedPreferences("Rate_Preferences", MODE_PRIVATE);
                SharedPreferences.Editor edit = sharedPreferences.edit();
                // apply updates the in-memory preferences at once, so the reads below already see
                // the new count.
                edit.putInt("saved_frequency", sharedPreferences.getInt("saved_frequency", 0) + 1);
                edit.apply();
                // From the seventh successful save on, rate_status is set to "1", which stops all
                // later prompts.
                if (sharedPreferences.getInt("saved_frequency", 0) > 6) {
                    sharedPreferences = getSharedPreferences("Rate_Preferences", MODE_PRIVATE);
                    SharedPreferences.Editor edit2 = sharedPreferences.edit();
                    edit2.putString("rate_status", "1");
                    edit2.apply();
                }
                // Prompts only on the 3rd and 6th successful save while rate_status is still "0".
                // For example, a count of 3 with no earlier OK shows the dialog, while a count of
                // 7 has already set the status and matches neither number.
                if ((sharedPreferences.getInt("saved_frequency", 0) == 3 || sharedPreferences.getInt("saved_frequency", 0) == 6) && sharedPreferences.getString("rate_status", "0").equals("0")) {
                    new AlertDialog.Builder(PortraitEdit.this).setTitle(getResources().getString(StringIds.rateTitle)).setMessage(getResources().getString(StringIds.rateMessage)).setPositiveButton(getResources().getString(StringIds.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            openMarketRating(dialogInterface, i);
                        }
                    }).setNegativeButton(getResources().getString(StringIds.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dismissDialog(dialogInterface, i);
                        }
                    }).create().show();
                }
            }

            @Override
            protected String doInBackground(String... strings) {
                return saveInBackground(strings);
            }

            @Override
            protected void onPostExecute(String result) {
                onPostSave(result);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                saveDialog=new ProgressDialog(PortraitEdit.this);
                saveDialog.setMessage(getResources().getString(StringIds.saving));
                saveDialog.setCancelable(false);
                saveDialog.show();
            }
        }
        new SaveImageTask().execute("");
    }
    /**
     * Snapshots imageLayout exactly as drawn, including frame, stickers and text, into a PNG. On
     * Android 10+ it returns the MediaStore content Uri. Before that it returns the file's
     * FileProvider content Uri.
     */
    public Uri saveImageToGallery() throws IOException{
        // The layout must already be laid out, because Bitmap.createBitmap rejects a width or
        // height of 0.
        FrameLayout imageLayout = (FrameLayout) findViewById(ViewIds.imageLayout);
        // The name comes from the current time in milliseconds, so each save normally creates a
        // new file.
        String fileName = "image" + Calendar.getInstance().getTimeInMillis() + ".png";

        Bitmap bitmap = Bitmap.createBitmap(imageLayout.getWidth(), imageLayout.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        // Drawing the whole layout captures all its children, so the frame, stickers and text end
        // up in the output.
        imageLayout.draw(canvas);

        Uri saveUri = null;
        File imageFile = null;
        OutputStream out = null;

        try {
            // Android 10 (Q) and later write through MediaStore into Pictures/<album name> without
            // using a file path.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                ContentResolver resolver = getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + getString(StringIds.albumName));
                // A null Uri from insert becomes an IOException, so callers report a failed save.
                saveUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                if (saveUri == null) {
                    throw new IOException("Failed to create new MediaStore record.");
                }
                out = resolver.openOutputStream(saveUri);
            } else {
                // Below Android 10 the file goes into the public Pictures directory under the
                // album folder. mkdir creates only that last folder level.
                File imagesDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + File.separator + getString(StringIds.albumName));
                if (!imagesDir.exists()) {
                    imagesDir.mkdir();
                }
                imageFile = new File(imagesDir, fileName);
                out = new FileOutputStream(imageFile);
                saveUri = null;
            }
            // PNG is lossless, so the encoder ignores the quality value of 100. A false return
            // from compress becomes an IOException.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("Failed to save bitmap.");
            }
            out.flush();
        } finally {
            if (out != null) {
                out.close();
            }
        }
        // Only the path below Android 10 has a File. It is scanned so gallery apps list it, then
        // turned into a content Uri through the FileProvider whose authority is the package name
        // plus ".provider", which has to match the provider declared for the app.
        if (imageFile != null) {
            MediaScannerConnection.scanFile(PortraitEdit.this, new String[]{imageFile.toString()}, null, null);
            saveUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", imageFile);
        }
        return saveUri;
    }
    /**
     * Clears any desaturate color filter, shows the effect dialog, and runs applyFilter one second
     * later, so the dialog is on screen before the effect work occupies the UI thread.
     */
    void applyFilterWithProgress(int id) {
        previewImage.clearColorFilter();
        effectDialog = new ProgressDialog(this);
        effectDialog.setTitle(getResources().getString(StringIds.effectTitle));
        effectDialog.setMessage(getResources().getString(StringIds.effectMessage));
        effectDialog.show();

        // The Handler binds to the calling thread's looper, so this method must be called from a
        // thread that has one, such as the main thread in onClick.
        Handler handler = new Handler();
        handler.postDelayed(() -> applyFilterOnUiThread(id), 1000);
    }

    /**
     * Each tap adds one more sticker of this drawable to stickerView. The other nineteen
     * addSticker methods below follow the same pattern, each with its own drawable.
     */
    public void addSticker1(View view) {
        Drawable drawable = ContextCompat.getDrawable(PortraitEdit.this, DrawableIds.sticker1);
        stickerView.addSticker(drawable);
    }

    public void addSticker10(View view) {
        Drawable drawable = ContextCompat.getDrawable(PortraitEdit.this, DrawableIds.sticker10);
        stickerView.addSticker(drawable);
    }

    public void addSticker11(View view) {
        Drawable drawable = ContextCompat.getDrawable(PortraitEdit.this, DrawableIds.sticker11);
        stickerView.addSticker(drawable);
    }

    public void addSticker12(View view) {
        Drawable drawable = ContextCompat.getDrawable(PortraitEdit.this, DrawableIds.sticker12);
        stickerView.addSticker(drawable);
    }

    public void addSticker13(View view) {
        Drawable drawable = ContextCompat.getDrawable(PortraitEdit.this, DrawableIds.sticker13);
        stickerView.addSticker(drawable);
    }

    public void addSticker14(View view) {
        Drawable drawable = ContextCompat.getDrawable(PortraitEdit.this, DrawableIds.sticker14);
        stickerView.addSticker(drawable);
    }

    public void addSticker15(View view) {
        Drawable drawable = ContextCompat.getDrawable(PortraitEdit.this, DrawableIds.sticker15);
        stickerView.addSticker(drawable);
    }

    public void addSticker16(View view) {
        Drawable drawable = ContextCompat.getDrawable(PortraitEdit.this, DrawableIds.sticker16);
        stickerView.addSticker(drawable);
    }

    public void addSticker17(View view) {
        Drawable drawable = ContextCompat.getDrawable(PortraitEdit.this, DrawableIds.sticker17);
        stickerView.addSticker(drawable);
    }

    public void addSticker18(View view) {
        Drawable drawable = ContextCompat.getDrawable(PortraitEdit.this, DrawableIds.sticker18);
        stickerView.addSticker(drawable);
    }

    public void addSticker19(View view) {
        Drawable drawable = ContextCompat.getDrawable(PortraitEdit.this, DrawableIds.sticker19);
        stickerView.addSticker(drawable);
    }

    public void addSticker2(View view) {
        Drawable drawable = ContextCompat.getDrawable(PortraitEdit.this, DrawableIds.sticker2);
        stickerView.addSticker(drawable);
    }

    public void addSticker20(View view) {
        Drawable drawable = ContextCompat.getDrawable(PortraitEdit.this, DrawableIds.sticker20);
        stickerView.addSticker(drawable);
    }

    public void addSticker3(View view) {
        Drawable drawable = ContextCompat.getDrawable(PortraitEdit.this, DrawableIds.sticker3);
        stickerView.addSticker(drawable);
    }

    public void addSticker4(View view) {
        Drawable drawable = ContextCompat.getDrawable(PortraitEdit.this, DrawableIds.sticker4);
        stickerView.addSticker(drawable);
    }

    public void addSticker5(View view) {
        Drawable drawable = ContextCompat.getDrawable(PortraitEdit.this, DrawableIds.sticker5);
        stickerView.addSticker(drawable);
    }

    public void addSticker6(View view) {
        Drawable drawable = ContextCompat.getDrawable(PortraitEdit.this, DrawableIds.sticker6);
        stickerView.addSticker(drawable);
    }

    public void addSticker7(View view) {
        Drawable drawable = ContextCompat.getDrawable(PortraitEdit.this, DrawableIds.sticker7);
        stickerView.addSticker(drawable);
    }

    public void addSticker8(View view) {
        Drawable drawable = ContextCompat.getDrawable(PortraitEdit.this, DrawableIds.sticker8);
        stickerView.addSticker(drawable);
    }

    public void addSticker9(View view) {
        Drawable drawable = ContextCompat.getDrawable(PortraitEdit.this, DrawableIds.sticker9);
        stickerView.addSticker(drawable);
    }

    /**
     * Opens a text dialog that cannot be cancelled, so only its Cancel and OK buttons close it.
     * The font spinner writes its position to appGlobal and the color button opens
     * showColorPicker. OK applies color, font and trimmed text to the single stickerTextView, and
     * Cancel leaves that view unchanged.
     */
    public void addtxt(View view) {
            final Dialog dialog = new Dialog(PortraitEdit.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(LayoutIds.textDialog);
            dialog.setCancelable(false);
            textInput = (EditText) dialog.findViewById(ViewIds.textInput);
            // Prefills the input with the current text, so editing continues from what is shown.
            textInput.setText("" + stickerTextView.getText().toString().trim());
            dialog.setTitle(getResources().getString(StringIds.textDialogTitle));
            dialog.show();
            fontSpinner = (Spinner) dialog.findViewById(ViewIds.fontSpinner);
            // Pointing the colorButton field at this dialog's button lets showColorPicker recolor
            // it.
            colorButton = (ImageButton) dialog.findViewById(ViewIds.colorButton);
            FontAdapter fontAdapter = new FontAdapter(PortraitEdit.this,LayoutIds.fontItem,fontFiles);
            fontSpinner.setAdapter(fontAdapter);
            fontSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    appGlobal.setFontIndex(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            colorButton.setBackgroundColor(appGlobal.getTextColor());
            TextView headerText = (TextView) dialog.findViewById(ViewIds.headerText);
            headerText.setText(getResources().getString(StringIds.headerLabel));
            TextView textLabel = (TextView) dialog.findViewById(ViewIds.textLabel);
            textLabel.setText(getResources().getString(StringIds.textLabel));
            colorButton.setOnClickListener(view1 -> onColorPickerClick(view1));
            Button cancelButton = (Button) dialog.findViewById(ViewIds.cancelButton);
            cancelButton.setText(getResources().getString(StringIds.cancel));
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            Button okButton = (Button) dialog.findViewById(ViewIds.okButton);
            okButton.setText(getResources().getString(StringIds.ok));
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stickerTextView.setTextColor(appGlobal.getTextColor());
                    // Loads the typeface from assets on each OK. appGlobal's font index must lie
                    // within fontFiles.
                    Typeface typeface = Typeface.createFromAsset(getAssets(), fontFiles[appGlobal.getFontIndex()]);
                    stickerTextView.setTypeface(typeface);
                    String text = textInput.getText().toString().trim();
                    stickerTextView.setText(text);
                    dialog.dismiss();
                }
            });
        // The size and the drag listener are set on every call, even when the dialog is later
        // cancelled.
        stickerTextView.setTextSize(58);
        stickerTextView.setOnTouchListener(new MoveTouchListener());
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        if (historyDepth <= 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(PortraitEdit.this);
            builder.setMessage(getResources().getString(StringIds.exitMessage));
            builder.setTitle(getResources().getString(StringIds.exitTitle));
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(StringIds.exitConfirm), (dialog, which) -> exitActivity(dialog, which));
            builder.setNegativeButton(getResources().getString(StringIds.exitCancel), (dialog, which) -> cancelDialog(dialog, which));
            builder.create().show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        ImageFilters filters = new ImageFilters();
        if (viewId == ViewIds.presetFrameButton) {
            frameImage.setImageResource(DrawableIds.presetFrame);
        }
        // Effect ids are passed on as they are, and applyFilter chooses the effect by comparing
        // them.
        if (v.getId() == ViewIds.sepiaButton || v.getId() == ViewIds.grayscaleButton || v.getId() == ViewIds.originalButton || v.getId() == ViewIds.brightnessButton || v.getId() == ViewIds.tintButton || v.getId() == ViewIds.contrastButton || v.getId() == ViewIds.desaturateButton) {
            applyFilterWithProgress(v.getId());
        }
        if (framePanelVisible) {
            framePanelVisible = false;
            framePanel.setVisibility(View.GONE);
        }
        if (effectPanelVisible) {
            effectPanelVisible = false;
            effectPanel.setVisibility(View.GONE);
        }

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.portraitEdit);
        // The banner is created in code and added to adContainer before setupAd sizes and loads
        // it.
        AdView adView = new AdView(this);
        ViewGroup adContainer = findViewById(ViewIds.adContainer);
        adView.setAdUnitId(getString(StringIds.bannerAdUnitId));
        adContainer.addView(adView);
        setupAd(adView);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(ViewIds.rootLayout), (v, insets) -> applyWindowInsets(v, insets));
        // Android 13 and later ask for the media permission set and earlier versions for the
        // storage set. The answer arrives in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!hasPermissions(this, mediaPermissions)) {
                ActivityCompat.requestPermissions(this, mediaPermissions, permissionRequestCode);
            }
        }
        else {
            if (!hasPermissions(this, storagePermissions)) {
                ActivityCompat.requestPermissions(this, storagePermissions, permissionRequestCode);
            }
        }

        thumbLoadingDialog = new ProgressDialog(PortraitEdit.this);
        thumbLoadingDialog.setMessage(getResources().getString(StringIds.loading));
        thumbLoadingDialog.setCancelable(false);
        thumbList = (RecyclerView) findViewById(ViewIds.thumbList);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        thumbList.setLayoutManager(mLayoutManager);
        // Thumbnails use the application context. Tapping one sets the frame, as ThumbnailHolder
        // shows.
        thumbAdapter = new ThumbnailAdapter(getApplicationContext());
        thumbList.setAdapter(thumbAdapter);
        effectGallery = (Gallery) findViewById(ViewIds.effectGallery);
        effectGallery.setAdapter(new GalleryAdapter(this));
        effectGallery.setOnItemClickListener(galleryItemClickListener);
        // The effects gallery starts hidden, and selecteffect shows it.
        effectGallery.setVisibility(View.GONE);
        framePanel = findViewById(ViewIds.framePanel);
        effectPanel = findViewById(ViewIds.effectPanel);
        stickerPanel = findViewById(ViewIds.stickerPanel);
        framePanel.setVisibility(View.GONE);
        effectPanel.setVisibility(View.GONE);
        stickerPanel.setVisibility(View.GONE);
        LinearLayout layout = (LinearLayout) findViewById(ViewIds.menuLayout);
        layout.setVisibility(View.VISIBLE);
        stickerView = (StickerView) findViewById(ViewIds.stickerView);
        sepiaButton = (ImageView) findViewById(ViewIds.sepiaButton);
        grayscaleButton = (ImageView) findViewById(ViewIds.grayscaleButton);
        originalButton = (ImageView) findViewById(ViewIds.originalButton);
        brightnessButton = (ImageView) findViewById(ViewIds.brightnessButton);
        tintButton = (ImageView) findViewById(ViewIds.tintButton);
        contrastButton = (ImageView) findViewById(ViewIds.contrastButton);
        desaturateButton = (ImageView) findViewById(ViewIds.desaturateButton);
        sepiaButton.setOnClickListener(this);
        grayscaleButton.setOnClickListener(this);
        originalButton.setOnClickListener(this);
        brightnessButton.setOnClickListener(this);
        tintButton.setOnClickListener(this);
        contrastButton.setOnClickListener(this);
        desaturateButton.setOnClickListener(this);
        frameAdapter = new FrameGalleryAdapter(this);
        // One StickerTextView is created and placed on frameContainer, and addtxt edits this same
        // view each time.
        stickerTextView = new StickerTextView(getApplicationContext());
        frameContainer = (FrameLayout) findViewById(ViewIds.frameContainer);
        frameContainer.addView(stickerTextView);
        frameImage = (ImageView) findViewById(ViewIds.frameImage);
        previewImage = (ImageView) findViewById(ViewIds.previewImage);
        // appGlobal must hold the photo before this screen opens, since originalBitmap and the
        // preview both come from it.
        appGlobal = (Global) getApplication();
        originalBitmap = appGlobal.getPhoto();
        previewImage.setImageBitmap(appGlobal.getPhoto());
        previewImage.setOnTouchListener(new MoveTouchListener());
        // The margins are in pixels, not dp, so the photo's inset changes with screen density.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(200, 100, 200, 100);
        previewImage.setLayoutParams(params);
        // FramesTypeList.selectedFrame must be a valid index into frameResIds, from 0 to 49.
        frameImage.setImageResource(frameResIds[FramesTypeList.selectedFrame]);

    }
    @Override
    protected void onDestroy() {
        System.gc();
        super.onDestroy();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 101: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this)
                            .setTitle(getResources().getString(StringIds.permissionTitle))
                            .setMessage(getResources().getString(StringIds.permissionMessage))
                            .setPositiveButton(getResources().getString(StringIds.openSettings), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                    intent.setData(uri);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setCancelable(false);
                    builder.create().show();
                }
                return;
            }
        }
    }

    /**
     * Entry point for the save button. All of the work happens in saveWithRateDialog.
     */
    public void save(View view) {
        saveWithRateDialog();
    }

    /**
     * Toggles the sticker panel. Opening it hides the frame and effects panels and clears their
     * flags.
     */
    public void selectSticker(View view){
        if (stickerPanelVisible) {
            stickerPanel.setVisibility(View.GONE);
            stickerPanelVisible = false;
        }
        else {
            stickerPanel.setVisibility(View.VISIBLE);
            effectPanel.setVisibility(View.GONE);
            framePanel.setVisibility(View.GONE);
            effectPanelVisible = false;
            framePanelVisible = false;
            stickerPanelVisible = true;
        }
    }
    /**
     * Opening shows effectGallery and keeps effectPanel hidden, so effectPanelVisible here means
     * the gallery is shown.
     */
    public void selecteffect(View view){
        if (effectPanelVisible) {
            effectPanel.setVisibility(View.GONE);
            effectGallery.setVisibility(View.GONE);
            effectPanelVisible = false;
        }
        else {
            effectGallery.setVisibility(View.VISIBLE);
            effectPanel.setVisibility(View.GONE);
            framePanel.setVisibility(View.GONE);
            stickerPanel.setVisibility(View.GONE);
            stickerPanelVisible = false;
            framePanelVisible = false;
            effectPanelVisible = true;
            // Resets ImageEditor and the preview to the photo from onCreate, so gallery effects
            // start from the unedited photo and replace any button effect shown before.
            setBaseBitmap(originalBitmap);
        }
    }


    /**
     * Toggles the frame panel. Opening it hides the effects and sticker panels and clears their
     * flags.
     */
    public void selectframe(View view) {
        if (framePanelVisible) {
            framePanelVisible = false;
            framePanel.setVisibility(View.GONE);
        }
        else {
            framePanel.setVisibility(View.VISIBLE);
            effectPanel.setVisibility(View.GONE);
            stickerPanel.setVisibility(View.GONE);
            effectPanelVisible = false;
            framePanelVisible = true;
            stickerPanelVisible = false;
        }
    }

    /**
     * Lists one thumbnail per frame. Tapping a thumbnail puts that frame in place and closes the
     * frame panel.
     */
    public class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.ThumbnailHolder> {
        Context context;
        DisplayMetrics metrics;
        SharedPreferences prefs;
        int screenHeight, screenWidth;
        float density;
        public class ThumbnailHolder extends RecyclerView.ViewHolder {
            RoundedImageView thumbImage;
            public ThumbnailHolder(View itemView) {
                super(itemView);
                thumbImage = (RoundedImageView)itemView.findViewById(ViewIds.thumbImage);
                thumbImage.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // Stores the tapped position in the static FramesTypeList.selectedFrame,
                        // so any code reading it, including the next onCreate here, gets the same
                        // frame.
                        int adapterPosition = FramesTypeList.selectedFrame = ThumbnailHolder.this.getAdapterPosition();
                        frameImage.setImageResource(frameResIds[adapterPosition]);
                        framePanel.setVisibility(View.GONE);
                        framePanelVisible = false;
                    }
                });
            }
        }

        /**
         * Reads the display size and density and opens the FramePrefs preferences once, when the
         * adapter is built.
         */
        public ThumbnailAdapter(Context context) {
            this.context = context;
            metrics = new DisplayMetrics();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
            screenHeight = metrics.heightPixels;
            screenWidth = metrics.widthPixels;
            density = metrics.density;
            prefs = context.getSharedPreferences("FramePrefs", Context.MODE_PRIVATE);
        }
        @Override
        public ThumbnailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context).inflate(LayoutIds.thumbItem, parent, false);
            return new ThumbnailHolder(v);
        }

        @Override
        public void onBindViewHolder(ThumbnailHolder holder, int position) {
            loadThumbnail(holder, position);
        }
        @Override
        public int getItemCount() {
            // The count follows frameResIds, so every frame gets a thumbnail.
            return frameResIds.length;
        }

        /**
         * Thumbnails come from assets with names counted from 1: position 0 loads p_thumbs/1.jpg
         * and position 49 loads 50.jpg. Glide loads them asynchronously into the holder.
         */
        public void loadThumbnail(final ThumbnailHolder holder, final int position) {
            String thumbUrl = "file:///android_asset/p_thumbs/" + (position + 1) + ".jpg";

            Glide.with(context)
                    .load(thumbUrl)
                    .into(holder.thumbImage);
        }
    }
    /**
     * Shows each font file as the word Garden in its own typeface, both in the closed spinner and
     * in its drop-down list.
     */
    public class FontAdapter extends ArrayAdapter {

        public FontAdapter(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getFontView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getFontView(position, convertView, parent);
        }

        /**
         * Inflates a new row on every call and loads the typeface from assets each time, with no
         * reuse of convertView.
         */
        public View getFontView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            View row = inflater.inflate(LayoutIds.fontItem, parent, false);
            TextView tv = (TextView) row.findViewById(ViewIds.fontPreview);
            tv.setText("Garden");
            Typeface tf = Typeface.createFromAsset(getAssets(), fontFiles[position]);
            tv.setTypeface(tf);
            return row;
        }
    }

    /**
     * Saves a new copy on every share and then offers it to a chooser. An IOException means
     * nothing is shared, and the user is told that the picture could not be saved.
     */
    public void share(View view){
        // The save runs on the calling thread and must finish before the share starts.
        try {
            Uri photoURI = saveImageToGallery();
            StringBuilder sb = new StringBuilder();
            sb.append("==========photoURI==========");
            sb.append(photoURI);
            // The shared Uri depends on the version: a MediaStore Uri on Android 10 and later, a
            // FileProvider Uri before that.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Intent.EXTRA_STREAM, photoURI);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setType("image/png");
            Intent shareIntent = Intent.createChooser(intent, "Share File");
        // Read and write access to the Uri is granted to each activity the package manager
        // resolves for the chooser intent, in addition to the read flag on the send intent.
        List<ResolveInfo> resInfoList = PortraitEdit.this.getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            PortraitEdit.this.grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        PortraitEdit.this.startActivity(shareIntent);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, getResources().getString(StringIds.saveFailed), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Gallery adapter over frameResIds that shows each frame as a 200 by 200 pixel item with the
     * themed item background. getItem returns null and getItemId returns 0 for every position.
     */
    public class FrameGalleryAdapter extends BaseAdapter {

        private final Activity activity;
        private ImageView itemImage; // The imageViews used in gallery items
        int backgroundResId; // The background which will be used in gallery items
        public FrameGalleryAdapter(Activity context) {
            this.activity = context;
            // Reads the item background from the galleryStyle styleable, and the TypedArray is
            // recycled right after.
            TypedArray a = obtainStyledAttributes(StyleableIds.galleryStyle);
            backgroundResId = a.getResourceId(StyleableIds.galleryStyleItemBackground, 1);
            a.recycle();
        }
        private class FrameGalleryHolder {
            ImageView imageView;
        }
        @Override
        public int getCount() {
            return frameResIds.length;
        }
        @Override
        public Object getItem(int position) {
            return null;
        }
        @Override
        public long getItemId(int position) {
            return 0;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FrameGalleryHolder holder = null;
            // A new ImageView stores its holder as its own tag, so a recycled convertView hands
            // that holder back.
            if(convertView==null){
                holder = new FrameGalleryHolder();
                itemImage=new ImageView(activity);
                itemImage.setPadding(3, 3, 3, 3);
                holder.imageView =  itemImage;
                holder.imageView.setTag(holder);
            }
            else{
                holder = (FrameGalleryHolder)convertView.getTag();
            }
            // Glide loads the frame drawable by resource id into the item's image view.
            Glide.with(activity).load(frameResIds[position]).into(holder.imageView);
            holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.imageView.setLayoutParams(new Gallery.LayoutParams(200, 200));
            holder.imageView.setBackgroundResource(backgroundResId);
            return itemImage;
        }
    }
}
