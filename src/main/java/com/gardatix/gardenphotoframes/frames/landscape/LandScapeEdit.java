/*
 * Runs the landscape editing screen. It shows the photo held by the application object under a
 * chosen frame, lets the user swap frames, apply colour effects, add a text label and stickers,
 * and then renders the composed area to a PNG to save or share. The frame and effect panels are
 * toggled by the select methods and by onClick, with boolean fields kept in step so that a second
 * tap closes a panel. Saving runs through an AsyncTask that calls saveCanvasToUri and then counts
 * saves in shared preferences to decide when to ask for a rating; share calls saveCanvasToUri
 * directly. The inner adapters feed the frame thumbnail list, the font spinner and the sticker
 * grid, and they read this activity's arrays, views and dialogs.
 */
package com.gardatix.gardenphotoframes.frames.landscape;

import common.DrawableIds;
import common.ImageFilters;
import common.LocaleContextWrapper;
import common.LayoutIds;
import common.StringIds;
import common.StyleIds;
import common.StyleableIds;
import common.ViewIds;

import com.bumptech.glide.Glide;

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
import android.content.res.AssetManager;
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
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.gardatix.gardenphotoframes.Global;
import com.gardatix.gardenphotoframes.frames.FramesTypeList;
import com.xiaopo.flying.sticker.StickerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Implements OnClickListener so that the seven effect buttons wired in onCreate all reach onClick,
 * which tells them apart by view id.
 */
public class LandScapeEdit extends Activity implements View.OnClickListener {
    FrameLayout frameContainer;
    EditText textInput;
    FrameThumbAdapter frameAdapter;
    ProgressDialog saveProgress;
    ProgressDialog effectProgress;
    ProgressDialog loadingProgress;
    RecyclerView frameList;
    ImageView frameImage;
    ImageView photoImage;
    /**
     * Read for the source photo, and read and written for the text colour and font index that the
     * add-text dialog and colour picker share.
     */
    Global app;
    FrameGalleryAdapter frameGalleryAdapter;
    ScrollView framePanel;
    ScrollView effectPanel;
    ScrollView stickerPanel;
    Spinner fontSpinner;
    ImageButton colorButton ;
    /**
     * The single text label placed over the frame; addtxt sets its text, font, colour and size,
     * and it stays for the life of the activity.
     */
    common.StickerTextView textView;
    private StickerView stickerView;
    ImageView sepiaButton;
    ImageView grayscaleButton;
    ImageView originalButton;
    ImageView brightenButton;
    ImageView tintButton;
    ImageView softenButton;
    ImageView desaturateButton;
    /**
     * framePanelVisible and effectPanelVisible record whether each panel was last shown; every
     * method that shows or hides a panel updates its flag at the same time, so a second tap on a
     * selector hides the panel.
     */
    boolean framePanelVisible;
    boolean effectPanelVisible;
    /**
     * True after selectSticker and false after selecteffect or selectframe opens its panel.
     */
    boolean stickerMode;
    /**
     * Read by onBackPressed: at zero or below, back opens an exit confirmation, and above zero it
     * leaves at once.
     */
    private int backCount;
    private Dialog stickerDialog;
    /**
     * Asset file names for Typeface.createFromAsset, indexed by the spinner position that is
     * stored as the font index in app.
     */
    String[] fontFiles;
    /**
     * Fifty frame drawables. Index i pairs with the thumbnail asset l_thumbs/(i+1).jpg and with
     * the value held in FramesTypeList.selectedFrame.
     */
    Integer[] frameResIds;
    /**
     * Filled once by loadStickerDrawables in onCreate and passed by reference to each
     * StickerAdapter that showStickerDialog builds.
     */
    private ArrayList stickerDrawables;
    ImageFilters imageFilter;

    /**
     * Reached only from the colour button inside the add-text dialog.
     */
    private void onColorButtonClick(View v) {
        showColorPicker();
    }


    /**
     * Calls the superclass handler directly, so this class's onBackPressed is not entered again
     * and the confirmation does not reappear.
     */
    private void onExitConfirmed(DialogInterface dialog, int which) {
        super.onBackPressed();
    }

    private static void onExitCancelled(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Pads the root view by the system bar insets so that its content is laid out inside them,
     * then returns the insets unchanged.
     */
    private static WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        return insets;
    }

    /**
     * Runs after applyEffectWithDelay, which created effectProgress and cleared any colour filter;
     * the cancel at the end closes that dialog. Every branch except desaturation builds a new
     * bitmap from app.getPhoto(), so choosing sepia after brighten shows sepia of the untouched
     * photo, not of the brightened one.
     */
    private void applyEffect(int viewId) {
        if (viewId == ViewIds.effectSepia) {
            photoImage.setImageBitmap(toSepia(app.getPhoto()));
        } else if (viewId == ViewIds.effectGrayscale) {
            photoImage.setImageBitmap(toGrayscale(app.getPhoto()));
        } else if (viewId == ViewIds.effectOriginal) {
            photoImage.setImageBitmap(app.getPhoto());
        } else if (viewId == ViewIds.effectBrighten) {
            // The brightness, tint and contrast arguments go to ImageFilters unchanged, and its
            // code decides what they do to the pixels.
            photoImage.setImageBitmap(imageFilter.applyBrightness(app.getPhoto(), 80));
        } else if (viewId == ViewIds.effectTint) {
            photoImage.setImageBitmap(imageFilter.applyTint(app.getPhoto(), 255.0, 0.0, 0.0));
        } else if (viewId == ViewIds.effectSoften) {
            photoImage.setImageBitmap(imageFilter.applyContrast(app.getPhoto(), 64));
        } else if (viewId == ViewIds.effectDesaturate) {
            // Desaturation is a filter on the ImageView rather than a new bitmap. It applies to
            // whatever bitmap is showing and stays until the next effect's clearColorFilter call.
            ColorMatrix colorMatrix = new ColorMatrix();
            colorMatrix.setSaturation(0.0F);
            ColorMatrixColorFilter colorMatrixColorFilter = new ColorMatrixColorFilter(colorMatrix);
            photoImage.setColorFilter(colorMatrixColorFilter);
        }
        effectProgress.cancel();
    }

    /**
     * Queues the work on the UI thread, the only thread allowed to touch the ImageView and the
     * progress dialog.
     */
    private void applyEffectOnUiThread(int viewId) {
        runOnUiThread(() -> applyEffect(viewId));
    }


    /**
     * Field setup runs before onCreate, so the arrays and the sticker list already exist when the
     * adapters built in onCreate read them.
     */
    public LandScapeEdit() {
        fontFiles = new String[]{"1.ttf", "2.ttf", "3.ttf", "4.ttf", "5.ttf", "6.ttf", "7.ttf", "8.ttf"};
        frameResIds = new Integer[]{DrawableIds.frame1, DrawableIds.frame2, DrawableIds.frame3, DrawableIds.frame4, DrawableIds.frame5, DrawableIds.frame6, DrawableIds.frame7, DrawableIds.frame8, DrawableIds.frame9, DrawableIds.frame10, DrawableIds.frame11, DrawableIds.frame12, DrawableIds.frame13, DrawableIds.frame14, DrawableIds.frame15, DrawableIds.frame16, DrawableIds.frame17, DrawableIds.frame18, DrawableIds.frame19, DrawableIds.frame20, DrawableIds.frame21, DrawableIds.frame22, DrawableIds.frame23, DrawableIds.frame24, DrawableIds.frame25, DrawableIds.frame26, DrawableIds.frame27, DrawableIds.frame28, DrawableIds.frame29, DrawableIds.frame30, DrawableIds.frame31, DrawableIds.frame32, DrawableIds.frame33, DrawableIds.frame34, DrawableIds.frame35, DrawableIds.frame36, DrawableIds.frame37, DrawableIds.frame38, DrawableIds.frame39, DrawableIds.frame40, DrawableIds.frame41, DrawableIds.frame42, DrawableIds.frame43, DrawableIds.frame44, DrawableIds.frame45, DrawableIds.frame46, DrawableIds.frame47, DrawableIds.frame48, DrawableIds.frame49, DrawableIds.frame50};
        stickerDrawables = new ArrayList();
        imageFilter = new ImageFilters();
        framePanelVisible = false;
        effectPanelVisible = false;
        stickerMode = false;
        backCount = 0;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every resource string this activity loads later goes through the context that
        // LocaleContextWrapper.wrap returns.
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    /**
     * Adds twenty sticker drawables in order, so StickerAdapter position p shows sticker p+1. A
     * second call would append a second copy of each.
     */
    private void loadStickerDrawables() {
        stickerDrawables.add(getResources().getDrawable(DrawableIds.sticker1));
        stickerDrawables.add(getResources().getDrawable(DrawableIds.sticker2));
        stickerDrawables.add(getResources().getDrawable(DrawableIds.sticker3));
        stickerDrawables.add(getResources().getDrawable(DrawableIds.sticker4));
        stickerDrawables.add(getResources().getDrawable(DrawableIds.sticker5));
        stickerDrawables.add(getResources().getDrawable(DrawableIds.sticker6));
        stickerDrawables.add(getResources().getDrawable(DrawableIds.sticker7));
        stickerDrawables.add(getResources().getDrawable(DrawableIds.sticker8));
        stickerDrawables.add(getResources().getDrawable(DrawableIds.sticker9));
        stickerDrawables.add(getResources().getDrawable(DrawableIds.sticker10));
        stickerDrawables.add(getResources().getDrawable(DrawableIds.sticker11));
        stickerDrawables.add(getResources().getDrawable(DrawableIds.sticker12));
        stickerDrawables.add(getResources().getDrawable(DrawableIds.sticker13));
        stickerDrawables.add(getResources().getDrawable(DrawableIds.sticker14));
        stickerDrawables.add(getResources().getDrawable(DrawableIds.sticker15));
        stickerDrawables.add(getResources().getDrawable(DrawableIds.sticker16));
        stickerDrawables.add(getResources().getDrawable(DrawableIds.sticker17));
        stickerDrawables.add(getResources().getDrawable(DrawableIds.sticker18));
        stickerDrawables.add(getResources().getDrawable(DrawableIds.sticker19));
        stickerDrawables.add(getResources().getDrawable(DrawableIds.sticker20));
    }

    /**
     * Builds a new full-screen dialog on each call and stores it in stickerDialog, which the
     * StickerAdapter click handler dismisses after adding a sticker. The grid lays out the shared
     * stickerDrawables list in three columns.
     */
    private void showStickerDialog() {
        stickerDialog = new Dialog(this, StyleIds.fullScreenDialog);
        stickerDialog.setContentView(LayoutIds.dialogStickers);
        WindowManager.LayoutParams params = stickerDialog.getWindow().getAttributes();
        stickerDialog.getWindow().setLayout(-1, -1);
        stickerDialog.getWindow().setAttributes(params);
        final ImageView closeButton = (ImageView) stickerDialog.findViewById(ViewIds.closeButton);
        final RecyclerView stickerList = (RecyclerView) stickerDialog.findViewById(ViewIds.stickerList);
        closeButton.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
              stickerDialog.dismiss();
           }
        });
        stickerDialog.show();
        stickerList.setHasFixedSize(true);
        stickerList.setLayoutManager(new GridLayoutManager((Context)this, 3));
        RecyclerView.Adapter stickerAdapter = new StickerAdapter((Context)this, stickerDrawables);
        stickerList.setAdapter(stickerAdapter);
        stickerAdapter.notifyDataSetChanged();
    }

    /**
     * Runs the save on an AsyncTask. onPreExecute shows a non-cancelable progress dialog,
     * doInBackground calls saveCanvasToUri off the UI thread, and onPostExecute passes the Uri
     * string to onSaveComplete, which closes the dialog and updates the rating counter.
     */
    public void saveWithRatePrompt() {
        class SaveTask extends AsyncTask {
            /**
             * Called through runOnUiThread from onSaveComplete, because a toast has to be made on
             * a thread with a looper.
             */
            private void showSavedToast() {
                Context ctx = LandScapeEdit.this;
                String msg = LandScapeEdit.this.getResources().getString(StringIds.savedMessage);
                Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
            }

            /**
             * Sets rate_status to "1" before opening the store page, so onSaveComplete never shows
             * the prompt again after the user accepts.
             */
            private void onRateClicked(DialogInterface dialog, int which) {
                SharedPreferences prefs = LandScapeEdit.this.getSharedPreferences("Rate_Preferences", 0);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("rate_status", "1");
                editor.apply();
                String marketUrl = "market://details?id=" + LandScapeEdit.this.getPackageName();
                Intent marketIntent = new Intent("android.intent.action.VIEW", Uri.parse(marketUrl));
                LandScapeEdit.this.startActivity(marketIntent);
            }

            /**
             * Dismissing leaves rate_status at "0", so the prompt can come back on the sixth save.
             */
            private static void onRateLater(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

            /**
             * The string argument is not read. Returns the saved image's Uri as a string. An
             * IOException is only printed and null is returned, which onSaveComplete reports as a
             * failed save.
             */
            protected String saveInBackground(String[] params) {
                try {
                    Uri uri = LandScapeEdit.this.saveCanvasToUri();
                    StringBuilder sb = new StringBuilder();
                    sb.append("========saveUri=========").append(uri);
                    return uri.toString();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            /**
             * Runs on the UI thread. It closes the progress dialog before checking the result, so
             * the dialog is gone on both the failure and the success path.
             */
            protected void onSaveComplete(String result) {
                super.onPostExecute(result);
                saveProgress.setCancelable(true);
                saveProgress.dismiss();
                if (result == null) {
                    Toast.makeText(LandScapeEdit.this, getResources().getString(StringIds.saveFailed), Toast.LENGTH_SHORT).show();
                    return;
                }
                runOnUiThread(() -> showSavedToast());
                SharedPreferences prefs = getSharedPreferences("Rate_Preferences", 0);
                SharedPreferences.Editor editor = prefs.edit();
                // apply() updates the in-memory preferences at once, so the reads below already
                // see the new count. Example: with saved_frequency at 2, this save stores 3, the
                // check below matches 3, and the prompt appears if rate_status is still "0". On
                // the seventh save the count becomes 7 and rate_status is set to "1".
                int currentFreq = prefs.getInt("saved_frequency", 0);
                editor.putInt("saved_frequency", currentFreq + 1);
                editor.apply();

                // After more than six saves the rate prompt is no longer offered
                int savedFreq = prefs.getInt("saved_frequency", 0);
                if (savedFreq > 6) {
                    SharedPreferences ratePrefs = getSharedPreferences("Rate_Preferences", 0);
                    SharedPreferences.Editor rateEditor = ratePrefs.edit();
                    rateEditor.putString("rate_status", "1");
                    rateEditor.apply();
                }

                // Ask for a rating on the third and sixth save
                int freq = prefs.getInt("saved_frequency", 0);
                if (freq != 3 && freq != 6) {
                    return;
                } else {
                    // When rate_status was never written, the default "0" applies, so a user who
                    // has neither accepted nor been marked after six saves is prompted.
                    String rate = prefs.getString("rate_status", "0");
                    if (!rate.equals("0")) {
                        return;
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(LandScapeEdit.this);

                        String title = getResources().getString(StringIds.rateTitle);
                        builder.setTitle(title);

                        String message = getResources().getString(StringIds.rateMessage);
                        builder.setMessage(message);

                        String rateText = getResources().getString(StringIds.ok);
                        builder.setPositiveButton(rateText, (dialog, which) -> onRateClicked(dialog, which));

                        String cancelText = getResources().getString(StringIds.cancel);
                        builder.setNegativeButton(cancelText, (dialog, which) -> onRateLater(dialog, which));

                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                }
            }

            @Override
            protected Object doInBackground(Object[] params) {
                return saveInBackground((String[]) params);
            }

            @Override
            protected void onPostExecute(Object result) {
                onSaveComplete((String) result);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Kept in the activity field so that onSaveComplete dismisses this same dialog.
                saveProgress = new ProgressDialog(LandScapeEdit.this);
                ProgressDialog progressDialog2 = saveProgress;
                Context ctx = LandScapeEdit.this;
                progressDialog2.setMessage(ctx.getResources().getString(StringIds.savingMessage));
                saveProgress.setCancelable(false);
                saveProgress.show();
            }
        }
        // The single empty string fills the params argument, which saveInBackground does not read.
        new SaveTask().execute(new String[]{""});


    }

    /**
     * Renders the captureArea view at its current size into an ARGB_8888 bitmap and writes it out
     * as a PNG. The view must already be laid out, because a zero width or height makes
     * createBitmap throw. Each call writes a new file named image<epoch millis>.png, so save and
     * share each add their own copy.
     */
    public Uri saveCanvasToUri() throws IOException {
        FrameLayout container = findViewById(ViewIds.captureArea);
        OutputStream out = null;
        String fileName = "image" + Calendar.getInstance().getTimeInMillis() + ".png";
        Bitmap bitmap = Bitmap.createBitmap(container.getWidth(), container.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // draw paints the view together with its children, so whatever captureArea holds at this
        // moment ends up in the bitmap.
        container.draw(canvas);
        Uri imageUri = null;
        File file = null;
        try {
            // From Android Q onward, the image goes through MediaStore under
            // Pictures/<folderName>, and the content Uri is returned. On older versions the file
            // is written directly and then handed to the media scanner, and its FileProvider
            // content Uri is returned.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver contentResolver = getContentResolver();
                ContentValues contentValues = new ContentValues();

                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + getString(StringIds.folderName));
                imageUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

                if (imageUri == null)
                    throw new IOException("Failed to create new MediaStore record.");

                out = contentResolver.openOutputStream(imageUri);
            } else {
                String root = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES).toString();
                File myDir = new File(root + File.separator + getString(StringIds.folderName));
                // mkdir creates only the last folder and its result is not checked. If the folder
                // is still missing, the FileOutputStream below throws and the IOException reaches
                // the caller.
                if (!myDir.exists()) {
                    myDir.mkdir();
                }
                file = new File(myDir, fileName);
                out = new FileOutputStream(file);
            }

            // The quality value 100 has no effect for PNG, which is lossless. A false return is
            // turned into an IOException, so callers see one failure path.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out))
                throw new IOException("Failed to save bitmap.");
            out.flush();
        } finally {
            if (out != null) {
                out.close();
            }
        }
        // file is set only on the pre-Q branch, so only that path is scanned and turned into a
        // FileProvider Uri with authority <package>.provider. That authority must match a provider
        // declared for the app, or getUriForFile throws.
        if (file != null) {
            String path = file.toString();
            MediaScannerConnection.scanFile(this, new String[]{path}, null, null);
            imageUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
        }
        return imageUri;
    }

    /**
     * The default-frame id resets the frame image to frame1 without changing
     * FramesTypeList.selectedFrame. Any of the seven effect ids starts the delayed effect. After
     * that, any open frame or effect panel is closed, so tapping an effect also hides the effect
     * panel.
     */
    @Override
    public void onClick(View v) {
        ImageFilters filters = new ImageFilters();

        int viewId = v.getId();
        if (viewId == ViewIds.defaultFrame) {
            frameImage.setImageResource(DrawableIds.frame1);
        }

        if (viewId == ViewIds.effectSepia || viewId == ViewIds.effectGrayscale || viewId == ViewIds.effectOriginal || viewId == ViewIds.effectBrighten || viewId == ViewIds.effectTint || viewId == ViewIds.effectSoften || viewId == ViewIds.effectDesaturate) {
            applyEffectWithDelay(viewId);
        }

        if (framePanelVisible) {
            framePanelVisible = false;
            framePanel.setVisibility(8);
        }
        if (effectPanelVisible) {
            effectPanelVisible = false;
            effectPanel.setVisibility(8);
        }
    }

    /**
     * Clears the view's colour filter first so that a desaturation left by an earlier tap does not
     * sit on top of the new effect. The one-second delay lets the progress dialog appear before
     * the bitmap work runs on the UI thread.
     */
    void applyEffectWithDelay(int effectViewId) {
        photoImage.clearColorFilter();
        effectProgress = new ProgressDialog(this);
        String title = getResources().getString(StringIds.effectProgressTitle);
        effectProgress.setTitle(title);

        String message = getResources().getString(StringIds.effectProgressMessage);
        effectProgress.setMessage(message);
        effectProgress.show();
        // new Handler() binds to the looper of the calling thread, which here is the UI thread
        // that delivers clicks.
        Handler handler = new Handler();
        handler.postDelayed(() -> applyEffectOnUiThread(effectViewId), 1000);
    }

    /**
     * Order matters here: app must be read before photoImage receives its bitmap, and
     * FramesTypeList.selectedFrame must be in 0..49 to index frameResIds on the last line,
     * otherwise ArrayIndexOutOfBoundsException is thrown.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityLandscapeEdit);

        View mainView = findViewById(ViewIds.mainLayout);
        ViewCompat.setOnApplyWindowInsetsListener(mainView, (v, insets) -> applyWindowInsets(v, insets));
        // Both are asked in one request: a second request made while the first is pending is
        // dropped.
        if (ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") != 0
                || ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
        }
        loadingProgress = new ProgressDialog(this);
        String loadText = getResources().getString(StringIds.loadingMessage);
        loadingProgress.setMessage(loadText);
        loadingProgress.setCancelable(false);
        // Stickers are loaded here so that the grid already has content the first time
        // showStickerDialog runs.
        loadStickerDrawables();
        frameList = findViewById(ViewIds.frameList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), 1, false);
        frameList.setLayoutManager(layoutManager);
        frameAdapter = new FrameThumbAdapter(getApplicationContext());
        frameList.setAdapter(frameAdapter);
        framePanel = findViewById(ViewIds.framePanel);
        effectPanel = findViewById(ViewIds.effectPanel);
        stickerPanel = findViewById(ViewIds.stickerPanel);
        // All three panels start hidden, which matches the false flags set in the constructor.
        framePanel.setVisibility(8);
        effectPanel.setVisibility(8);
        stickerPanel.setVisibility(8);
        LinearLayout mainPanel = findViewById(ViewIds.mainPanel);
        mainPanel.setVisibility(View.VISIBLE);
        stickerView = findViewById(ViewIds.stickerView);
        sepiaButton = findViewById(ViewIds.effectSepia);
        grayscaleButton = findViewById(ViewIds.effectGrayscale);
        originalButton = findViewById(ViewIds.effectOriginal);
        brightenButton = findViewById(ViewIds.effectBrighten);
        tintButton = findViewById(ViewIds.effectTint);
        softenButton = findViewById(ViewIds.effectSoften);
        desaturateButton = findViewById(ViewIds.effectDesaturate);
        sepiaButton.setOnClickListener(this);
        grayscaleButton.setOnClickListener(this);
        originalButton.setOnClickListener(this);
        brightenButton.setOnClickListener(this);
        tintButton.setOnClickListener(this);
        softenButton.setOnClickListener(this);
        desaturateButton.setOnClickListener(this);
        frameGalleryAdapter = new FrameGalleryAdapter(this);
        // Created with no text and added to frameContainer; its font, colour, size and content are
        // set later by addtxt.
        textView = new common.StickerTextView(getApplicationContext());
        frameContainer = findViewById(ViewIds.frameContainer);
        frameContainer.addView(textView);
        frameImage = findViewById(ViewIds.frameImage);
        photoImage = findViewById(ViewIds.photoImage);
        app = (Global) getApplication();
        // The photo comes from the application object, so another screen must have stored it
        // before this activity starts.
        photoImage.setImageBitmap(app.getPhoto());
        photoImage.setOnTouchListener(new touch.MoveTouchListener());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-2, -2);
        layoutParams.setMargins(200, 100, 200, 100);
        frameImage.setImageResource(frameResIds[FramesTypeList.selectedFrame]);
    }

    @Override
    protected void onDestroy() {
        System.gc();
        super.onDestroy();
    }

    /**
     * When backCount is zero or below, back opens a non-cancelable confirmation. Yes leaves
     * through onExitConfirmed, and No only closes the dialog.
     */
    @Override
    public void onBackPressed() {
        if (backCount <= 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            String message = getResources().getString(StringIds.exitMessage);
            builder.setMessage(message);

            String title = getResources().getString(StringIds.exitTitle);
            builder.setTitle(title);
            builder.setCancelable(false);

            String yes = getResources().getString(StringIds.yes);
            builder.setPositiveButton(yes, (dialog, which) -> onExitConfirmed(dialog, which));

            String no = getResources().getString(StringIds.no);
            builder.setNegativeButton(no, (dialog, which) -> onExitCancelled(dialog, which));

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Toggles the effect panel. If it is showing, the panel is hidden and nothing else changes.
     * Otherwise it is shown, and the frame and sticker panels are hidden with their flags reset,
     * so that only one panel is open at a time.
     */
    public void selecteffect(View v) {
        if (effectPanelVisible) {
            effectPanel.setVisibility(8);
            effectPanelVisible = false;
            return;
        }
        effectPanel.setVisibility(0);
        framePanel.setVisibility(8);
        stickerPanel.setVisibility(8);
        stickerMode = false;
        framePanelVisible = false;
        effectPanelVisible = true;
    }

    /**
     * Same toggle as selecteffect, applied to the frame panel.
     */
    public void selectframe(View v) {
        if (framePanelVisible) {
            framePanelVisible = false;
            framePanel.setVisibility(8);
            return;
        }
        framePanel.setVisibility(0);
        effectPanel.setVisibility(8);
        stickerPanel.setVisibility(8);
        effectPanelVisible = false;
        framePanelVisible = true;
        stickerMode = false;
    }

    /**
     * Needs addtxt to have run first, because the listener writes to colorButton, the button of
     * the add-text dialog. The picked colour is stored in app and reaches the label only when that
     * dialog's OK is pressed.
     */
    public void showColorPicker() {
        int initialColor = app.getTextColor();
        colorpicker.ColorPickerDialog colorDialog = new colorpicker.ColorPickerDialog(this, initialColor, new colorpicker.ColorPickerDialog.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int selectedColor) {
                colorButton.setBackgroundColor(selectedColor);
                app.setTextColor(selectedColor);
            }
        });
        colorDialog.show();
    }

    /**
     * Builds a new add-text dialog on each call. The spinner writes the font index and the colour
     * picker writes the colour into app; OK reads both back. A colour chosen and then cancelled
     * therefore still shows on the next dialog's colour button and is used by its OK.
     */
    public void addtxt(View v) {
        int dialogTitleRes;
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(1);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setContentView(LayoutIds.dialogAddText);
        dialog.setCancelable(false);
        textInput = dialog.findViewById(ViewIds.textInput);
        // Pre-fills the input with the label's current text, trimmed, so editing starts from what
        // is already shown.
        String currentText = "" + textView.getText().toString().trim();
        textInput.setText(currentText);
        dialogTitleRes = StringIds.addTextTitle;
        String dialogTitle = getResources().getString(dialogTitleRes);
        dialog.setTitle(dialogTitle);
        dialog.show();
        fontSpinner = dialog.findViewById(ViewIds.fontSpinner);
        colorButton = dialog.findViewById(ViewIds.colorButton);
        FontSpinnerAdapter fontAdapter = new FontSpinnerAdapter(this, LayoutIds.fontSpinnerItem, fontFiles);
        fontSpinner.setAdapter(fontAdapter);
        fontSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                app.setFontIndex(position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        colorButton.setBackgroundColor(app.getTextColor());
        TextView fontLabel = dialog.findViewById(ViewIds.fontLabel);
        String fontText = getResources().getString(StringIds.fontLabel);
        fontLabel.setText(fontText);
        TextView colorLabel = dialog.findViewById(ViewIds.colorLabel);
        String colorText = getResources().getString(StringIds.colorLabel);
        colorLabel.setText(colorText);
        colorButton.setOnClickListener((View view1) -> {
            onColorButtonClick(view1);
        });
        Button cancelBtn = dialog.findViewById(ViewIds.cancelButton);
        String cancelText = getResources().getString(StringIds.cancel);
        cancelBtn.setText(cancelText);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        Button okBtn = dialog.findViewById(ViewIds.okButton);
        String okText = getResources().getString(StringIds.ok);
        okBtn.setText(okText);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textView.setTextColor(app.getTextColor());
                AssetManager assetManager = getAssets();
                // The font index must be in 0..7 to index fontFiles; the spinner over that array
                // only yields positions in that range.
                String fontFile = fontFiles[app.getFontIndex()];
                Typeface typeface = Typeface.createFromAsset(assetManager, fontFile);
                textView.setTypeface(typeface);
                String userText = textInput.getText().toString().trim();
                textView.setText(userText);
                dialog.dismiss();
            }
        });
        // Size and touch handling are applied when the dialog opens, not on OK, so they take
        // effect even if the user cancels.
        textView.setTextSize(58.0f);
        textView.setOnTouchListener(new touch.MoveTouchListener());
    }


    /**
     * Closes the three panels and sets sticker mode before opening the sticker dialog.
     */
    public void selectSticker(View v) {
        stickerPanel.setVisibility(8);
        effectPanel.setVisibility(8);
        framePanel.setVisibility(8);
        effectPanelVisible = false;
        framePanelVisible = false;
        stickerMode = true;
        showStickerDialog();
    }


    public void save(View v) {
        saveWithRatePrompt();
    }

    /**
     * Calls saveCanvasToUri on the UI thread, so each share also stores a new image. Read and
     * write grants go to each package that resolves the chooser intent so that the receiver can
     * open the content Uri. An IOException shows the save-failed toast and skips sharing.
     */
    public void share(View v) {
        try {
            Uri photoURI = saveCanvasToUri();
            StringBuilder log = new StringBuilder();
            log.append("==========photoURI==========").append(photoURI);

            Intent shareIntent = new Intent("android.intent.action.SEND");
            shareIntent.setFlags(268435456);
            shareIntent.putExtra("android.intent.extra.STREAM", photoURI);
            shareIntent.addFlags(1);
            shareIntent.setType("image/png");

            String title = "Share File";
            Intent chooser = Intent.createChooser(shareIntent, title);
            android.content.pm.PackageManager pm = getPackageManager();
            int flags = PackageManager.MATCH_DEFAULT_ONLY;
            List<ResolveInfo> resInfoList = pm.queryIntentActivities(chooser, flags);

            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                int permFlags = (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                grantUriPermission(packageName, photoURI, permFlags);
            }
            startActivity(chooser);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, getResources().getString(StringIds.saveFailed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Draws the source through a zero-saturation colour matrix into a new bitmap of the same size;
     * the source bitmap is left unchanged.
     */
    public Bitmap toGrayscale(Bitmap bmpOriginal) {
        int height = bmpOriginal.getHeight();
        int width = bmpOriginal.getWidth();
        Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmpGrayscale);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0.0f);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bmpOriginal, 0.0f, 0.0f, paint);
        return bmpGrayscale;
    }

    /**
     * The final colours come from the per-pixel loop, which writes every pixel of bmpSepia from
     * the source. Gray is the integer mean of red, green and blue; red gets +40 and green +20,
     * each capped at 255, and blue stays at gray. Example: (200, 100, 60) gives gray 120 and the
     * result (160, 140, 120), while white stays (255, 255, 255) after capping.
     */
    public Bitmap toSepia(Bitmap bmpOriginal) {
        int height = bmpOriginal.getHeight();
        int width = bmpOriginal.getWidth();
        Bitmap bmpSepia = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmpSepia);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setScale(0.3f, 0.3f, 0.3f, 1.0f);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bmpOriginal, 0.0f, 0.0f, paint);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int pixel = bmpOriginal.getPixel(x, y);
                int g = Color.green(pixel);
                int b = Color.blue(pixel);
                int r = Color.red(pixel);
                int gray = (r + g + b) / 3;
                int r2 = gray + 40;
                int g2 = gray + 20;
                int b2 = gray;
                if (r2 > 255) {
                    r2 = 255;
                }
                if (g2 > 255) {
                    g2 = 255;
                }
                // Color.rgb builds an opaque colour, so any transparency in the source pixel is
                // dropped.
                bmpSepia.setPixel(x, y, Color.rgb(r2, g2, b2));
            }
        }
        return bmpSepia;
    }

    /**
     * addSticker1 through addSticker20 each load a fresh drawable for the matching sticker
     * resource and add it to stickerView; they differ only in the resource id.
     */
    public void addSticker1(View v) {
        Drawable resource = ContextCompat.getDrawable(this, DrawableIds.sticker1);
        stickerView.addSticker(resource);
    }

    public void addSticker2(View v) {
        int resId = DrawableIds.sticker2;
        Drawable resource = ContextCompat.getDrawable(this, resId);
        stickerView.addSticker(resource);
    }

    public void addSticker3(View v) {
        Drawable resource = ContextCompat.getDrawable(this, DrawableIds.sticker3);
        stickerView.addSticker(resource);
    }

    public void addSticker4(View v) {
        int resId = DrawableIds.sticker4;
        Drawable resource = ContextCompat.getDrawable(this, resId);
        stickerView.addSticker(resource);
    }

    public void addSticker5(View v) {
        Drawable resource = ContextCompat.getDrawable(this, DrawableIds.sticker5);
        stickerView.addSticker(resource);
    }

    public void addSticker6(View v) {
        int resId = DrawableIds.sticker6;
        Drawable resource = ContextCompat.getDrawable(this, resId);
        stickerView.addSticker(resource);
    }

    public void addSticker7(View v) {
        Drawable resource = ContextCompat.getDrawable(this, DrawableIds.sticker7);
        stickerView.addSticker(resource);
    }

    public void addSticker8(View v) {
        Drawable resource = ContextCompat.getDrawable(this, DrawableIds.sticker8);
        stickerView.addSticker(resource);
    }

    public void addSticker9(View v) {
        int resId = DrawableIds.sticker9;
        Drawable resource = ContextCompat.getDrawable(this, resId);
        stickerView.addSticker(resource);
    }

    public void addSticker10(View v) {
        int resId = DrawableIds.sticker10;
        Drawable resource = ContextCompat.getDrawable(this, resId);
        stickerView.addSticker(resource);
    }

    public void addSticker11(View v) {
        int resId = DrawableIds.sticker11;
        Drawable resource = ContextCompat.getDrawable(this, resId);
        stickerView.addSticker(resource);
    }

    public void addSticker12(View v) {
        Drawable resource = ContextCompat.getDrawable(this, DrawableIds.sticker12);
        stickerView.addSticker(resource);
    }

    public void addSticker13(View v) {
        int resId = DrawableIds.sticker13;
        Drawable resource = ContextCompat.getDrawable(this, resId);
        stickerView.addSticker(resource);
    }

    public void addSticker14(View v) {
        int resId = DrawableIds.sticker14;
        Drawable resource = ContextCompat.getDrawable(this, resId);
        stickerView.addSticker(resource);
    }

    public void addSticker15(View v) {
        int resId = DrawableIds.sticker15;
        Drawable resource = ContextCompat.getDrawable(this, resId);
        stickerView.addSticker(resource);
    }

    public void addSticker16(View v) {
        int resId = DrawableIds.sticker16;
        Drawable resource = ContextCompat.getDrawable(this, resId);
        stickerView.addSticker(resource);
    }

    public void addSticker17(View v) {
        int resId = DrawableIds.sticker17;
        Drawable resource = ContextCompat.getDrawable(this, resId);
        stickerView.addSticker(resource);
    }

    public void addSticker18(View v) {
        Drawable resource = ContextCompat.getDrawable(this, DrawableIds.sticker18);
        stickerView.addSticker(resource);
    }

    public void addSticker19(View v) {
        int resId = DrawableIds.sticker19;
        Drawable resource = ContextCompat.getDrawable(this, resId);
        stickerView.addSticker(resource);
    }

    public void addSticker20(View v) {
        Drawable resource = ContextCompat.getDrawable(this, DrawableIds.sticker20);
        stickerView.addSticker(resource);
    }

    /**
     * Vertical list of frame thumbnails with one row per frameResIds entry. The thumbnails come
     * from assets while the chosen frame comes from frameResIds, so the two must stay in the same
     * order.
     */
    public class FrameThumbAdapter extends RecyclerView.Adapter {
        int screenHeight;
        int screenWidth;
        DisplayMetrics metrics;
        SharedPreferences prefs;
        Context context;

        public class ThumbViewHolder extends RecyclerView.ViewHolder {
            RoundedImageView thumbImage;

            public ThumbViewHolder(View v) {
                super(v);
                int i = ViewIds.thumbImage;
                thumbImage = itemView.findViewById(i);
                RoundedImageView iv = thumbImage;
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The adapter position becomes the shared selection index, so a later
                        // onCreate shows this same frame. The frame panel is also closed with its
                        // flag reset.
                        int position = getAdapterPosition();
                        FramesTypeList.selectedFrame = position;
                        frameImage.setImageResource(frameResIds[position]);
                        framePanel.setVisibility(8);
                        framePanelVisible = false;
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return frameResIds.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ThumbViewHolder thumbHolder = (ThumbViewHolder) holder;
            bindThumb(thumbHolder, position);
        }

        public void bindThumb(ThumbViewHolder holder, int position) {
            StringBuilder assetPath = new StringBuilder();
            // Position 0 loads l_thumbs/1.jpg, which matches frame1 at frameResIds[0]; position 49
            // loads l_thumbs/50.jpg.
            assetPath.append("file:///android_asset/l_thumbs/").append(position + 1).append(".jpg");
            ImageView imageView = holder.thumbImage;
            Glide.with(context).load(assetPath.toString()).into(imageView);
        }

        @Override
        public ThumbViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(LayoutIds.frameThumbItem, parent, false);
            return new ThumbViewHolder(view);
        }

        /**
         * onCreate passes the application context, so the Glide loads in bindThumb are tied to
         * that context rather than to this activity.
         */
        public FrameThumbAdapter(Context ctx) {
            context = ctx;
            metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) ctx.getSystemService("window");
            Display display = wm.getDefaultDisplay();
            DisplayMetrics displayMetrics = metrics;
            display.getMetrics(displayMetrics);
            screenHeight = displayMetrics.heightPixels;
            screenWidth = displayMetrics.widthPixels;
            prefs = ctx.getSharedPreferences("FramePrefs", 0);
        }
    }

    /**
     * The closed spinner and its drop-down both use buildItemView, so every row shows the sample
     * word in its own font.
     */
    public class FontSpinnerAdapter extends ArrayAdapter<String> {
        public FontSpinnerAdapter(Context context, int resource, String[] fontFiles) {
            super(context, resource, fontFiles);
        }


        // Each entry previews the sample word in its own font
        public View buildItemView(int position, View convertView, ViewGroup parent) {
            // convertView is not reused, so each call inflates a new row and reloads the typeface
            // from assets. The position indexes the activity's fontFiles, which is the same array
            // passed to super.
            View itemView = getLayoutInflater().inflate(LayoutIds.fontSpinnerItem, parent, false);
            TextView fontText = itemView.findViewById(ViewIds.fontPreviewText);
            fontText.setText("Garden");
            Typeface tf = Typeface.createFromAsset(getAssets(), fontFiles[position]);
            fontText.setTypeface(tf);
            return itemView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return buildItemView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return buildItemView(position, convertView, parent);
        }
    }

    /**
     * Gallery adapter that gives one 200 by 200 image per frameResIds entry; getItem and getItemId
     * return null and 0 for every position.
     */
    public class FrameGalleryAdapter extends BaseAdapter {
        private final Activity context;
        /**
         * Holds the most recently created ImageView; getView returns views through the holder, not
         * through this field.
         */
        private ImageView lastImage;
        int backgroundRes;

        private class GalleryViewHolder {
            ImageView thumb;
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
            return 0L;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            GalleryViewHolder holder;
            // A new view gets a holder stored as its tag, and a recycled view hands its holder
            // back through getTag, so the Glide load below targets the view that is returned.
            if (convertView == null) {
                holder = new GalleryViewHolder();
                lastImage = new ImageView(context);
                lastImage.setPadding(3, 3, 3, 3);
                imageView = lastImage;
                holder.thumb = imageView;
                imageView = lastImage;
                imageView.setTag(holder);
            } else {
                holder = (GalleryViewHolder) convertView.getTag();
            }
            Integer resId = frameResIds[position];
            ImageView target = holder.thumb;
            Glide.with(context).load(resId).into(target);
            holder.thumb.setScaleType(ImageView.ScaleType.FIT_XY);
            Gallery.LayoutParams layoutParams = new Gallery.LayoutParams(200, 200);
            holder.thumb.setLayoutParams(layoutParams);
            holder.thumb.setBackgroundResource(backgroundRes);
            return holder.thumb;
        }

        public FrameGalleryAdapter(Activity context) {
            this.context = context;
            // Reads the item background from the theme's gallery style, with 1 as the fallback id
            // when the attribute is missing. backgroundRes is copied out before recycle releases
            // the TypedArray.
            TypedArray attrs = obtainStyledAttributes(StyleableIds.galleryTheme);
            backgroundRes = attrs.getResourceId(StyleableIds.galleryItemBackground, 1);
            attrs.recycle();
        }
    }

    /**
     * Grid adapter over the sticker drawables. A tap adds that drawable to stickerView and
     * dismisses stickerDialog, so the adapter depends on showStickerDialog having set that field.
     */
    public class StickerAdapter extends RecyclerView.Adapter {
        Context context;
        private ArrayList drawables;

        public class StickerViewHolder extends RecyclerView.ViewHolder {
            private ImageView stickerImage;

            public StickerViewHolder(View v) {
                super(v);
                stickerImage = itemView.findViewById(ViewIds.stickerImage);
            }
        }

        @Override
        public int getItemCount() {
            return drawables.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            StickerViewHolder stickerHolder = (StickerViewHolder) holder;
            bindSticker(stickerHolder, position);
        }

        public void bindSticker(StickerViewHolder holder, int position) {
            ArrayList list = drawables;
            Drawable drawable = (Drawable) list.get(position);
            holder.stickerImage.setImageDrawable(drawable);
            // The click handler uses the position captured at bind time. The list is only filled
            // in onCreate, so that index still points at the same sticker while the dialog is
            // open.
            holder.stickerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    View view = stickerView;
                    StickerView sv = (StickerView) view;
                    ArrayList list = drawables;
                    Drawable drawable = (Drawable) list.get(position);
                    sv.addSticker(drawable);
                    stickerDialog.dismiss();
                }
            });
        }

        @Override
        public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(LayoutIds.stickerItem, parent, false);
            return new StickerViewHolder(view);
        }

        /**
         * Keeps the list passed in rather than a copy, so it reads the activity's stickerDrawables
         * directly.
         */
        public StickerAdapter(Context context, ArrayList drawables) {
            this.drawables = drawables;
            this.context = context;
        }
    }
}
