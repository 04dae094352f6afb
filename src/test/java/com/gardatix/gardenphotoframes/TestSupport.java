/*
 * Shared helpers for the editor tests: single-colour bitmaps, a loop that runs the main looper
 * until a condition holds, and gallery access through MediaStore. They also read back what a view
 * shows or draws and feed touch gestures to views. Some helpers drive whole flows, such as the
 * photo picker, the text screen, saving or sharing. pick, writeText and save all expect the
 * activity they are given to be resumed and on screen. Pixel checks elsewhere rely on photo() and
 * colorOf() giving one colour each, compared with near().
 */
package com.gardatix.gardenphotoframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import picker.PhotoPickerActivity;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

/** What the tests share: pictures to work with, waiting for the app's threads, and reading back what it shows. */
final class TestSupport {
    private TestSupport() {
    }

    static Global app() {
        // The cast assumes the test application is the app's Global class, which isTextCancelled()
        // in writeText relies on.
        return (Global) RuntimeEnvironment.getApplication();
    }

    /** A picture of one colour. */
    static Bitmap photo(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Every pixel gets the one colour, so any pixel of a scaled copy can be checked against
        // it.
        bitmap.eraseColor(color);
        return bitmap;
    }

    static void idle() {
        // Runs only the tasks already due on the main looper; work on other threads needs waitFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds: Glide, the filters and the save tasks finish on other threads. */
    static void waitFor(BooleanSupplier condition) {
        // Polls for up to 15 seconds, running the looper before each check so that results posted
        // from other threads have landed; it sleeps 20 ms between rounds and fails with "timed
        // out" once the deadline has passed.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Puts a picture into the device's images, as a camera would, and returns its content Uri. */
    static Uri addToGallery(Bitmap bitmap, String name) throws Exception {
        ContentResolver resolver = app().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
        // The insert creates the row, and the PNG bytes are then written through the returned Uri;
        // a PNG at quality 100 keeps the colour exact.
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = resolver.openOutputStream(uri)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return uri;
    }

    static Bitmap read(Uri uri) throws Exception {
        try (InputStream in = app().getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /** The newest picture in the device's images whose relative path names the folder, or null. */
    static Uri newestIn(String folder) {
        // Rows come newest first by _ID, and the first row whose relative path contains the folder
        // wins; rows with no path are skipped, and if nothing matches the result is null.
        try (android.database.Cursor cursor = app().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.RELATIVE_PATH}, null, null,
                MediaStore.MediaColumns._ID + " DESC")) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(1);
                if (path != null && path.contains(folder)) {
                    return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getString(0));
                }
            }
        }
        return null;
    }

    /** Taps save with storage that takes no new picture: the screen says the save failed and counts no save. */
    static void saveIsRefused(Activity screen, View save) {
        // The refusing provider must be in place before the tap, so the save meets it.
        storageRefusesPictures();
        save.performClick();
        // The save reports back asynchronously, so this waits for any toast and then requires the
        // failure text.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(screen.getString(R.string.saveFailed), ShadowToast.getTextOfLatestToast());
        // A refused save must leave the count in Rate_Preferences at 0, the same count that save()
        // waits on.
        assertEquals(0, screen.getSharedPreferences("Rate_Preferences", 0).getInt("saved_frequency", 0));
    }

    /** The device's images refuse every insert. */
    private static void storageRefusesPictures() {
        // Replaces the media provider for the rest of the test: insert returns null and query
        // returns no cursor.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String selection, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
    }

    /** The Android 9 device's external storage, one for the whole run: FileProvider keeps the first root it reads. */
    private static Path pieStorage;

    /** Taps Share on an Android 9 device: the picture is offered as a content Uri; returns it. */
    static Uri sharedBeforeAndroid10(Activity screen) throws Exception {
        // The version has to be set before the tap, so Share takes its Android 9 path.
        androidPie();
        tap(screen, "Share");
        // The started activity is a chooser; the real send intent is its EXTRA_INTENT, and the
        // picture travels as EXTRA_STREAM.
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        return stream;
    }

    /** An Android 9 device (Robolectric's reset restores the version): its public Pictures folder lies in its external storage. */
    private static void androidPie() throws Exception {
        // SDK_INT is a final static, so it is set by reflection.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        // The directory is made once per run and reused, because a root FileProvider has already
        // read must stay valid.
        if (pieStorage == null) {
            pieStorage = Files.createTempDirectory("external-storage");
            Files.createDirectory(pieStorage.resolve(Environment.DIRECTORY_PICTURES));
        }
        // Both the external storage and its public directory point at the same temp folder, which
        // holds Pictures.
        ShadowEnvironment.setExternalStorageDirectory(pieStorage);
        ShadowEnvironment.setExternalStoragePublicDirectory(pieStorage);
    }

    /** The view as it is drawn on screen. */
    static Bitmap drawn(View view) {
        // The bitmap takes the view's current size, so the view must already be laid out; a width
        // or height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    static Bitmap shown(ImageView view) {
        Drawable drawable = view.getDrawable();
        // Anything other than a BitmapDrawable, or no drawable at all, gives null, and a test that
        // then reads pixels fails there.
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    /** The colour a drawable resource has at its point (x, y): frames, stickers and backgrounds are one colour each. */
    static int colorOf(int resId, int x, int y) {
        // Decodes the resource at its density-scaled size, so (x, y) must lie inside that size.
        return resource(resId).getPixel(x, y);
    }

    static boolean near(int expected, int actual) {
        // Each of red, green and blue may differ by up to 3, which absorbs rounding from scaling
        // and compression; alpha is ignored. For example, 0xFF3366CC and 0xFF3568C9 count as near.
        return Math.abs(Color.red(expected) - Color.red(actual)) <= 3
                && Math.abs(Color.green(expected) - Color.green(actual)) <= 3
                && Math.abs(Color.blue(expected) - Color.blue(actual)) <= 3;
    }

    /** The first view under root that shows the text (a button of the layouts' menus). */
    static View withText(View root, String text) {
        // contentEquals compares with the CharSequence shown, including styled text.
        if (root instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) root).getText())) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                // The search is depth-first in child order, so an earlier sibling's match wins
                // over a later one.
                View found = withText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A finger put down on the view at (x, y), moved by (dx, dy) and lifted. */
    static void drag(View view, float x, float y, float dx, float dy) {
        // Down, move and up are 10 ms apart on the uptime clock, and all three are sent straight
        // to the view.
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /** A finger put down on the container at the middle of its child, moved by (dx, dy) and lifted: the container hands the touch to whichever child is on top there. */
    static void dragOn(ViewGroup container, View child, float dx, float dy) {
        // The middle of the child is taken in the container's coordinates, from the child's
        // position plus half its size.
        drag(container, child.getX() + child.getWidth() / 2f, child.getY() + child.getHeight() / 2f, dx, dy);
    }

    /** Taps the screen's view that shows the label, and lets the main looper run. */
    static void tap(Activity screen, String label) {
        // The view with this label must exist; if it is missing, withText returns null and the
        // click throws.
        withText(screen.getWindow().getDecorView(), label).performClick();
        idle();
    }

    /** The classic editors' text: the Text button, the text written in the dialog, OK; returns the text view in the frame. */
    static View placeText(Activity screen, String text) {
        tap(screen, "Text");
        // The text dialog is taken to be the newest dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.textInput)).setText(text);
        dialog.findViewById(R.id.okButton).performClick();
        idle();
        // The placed text is taken to be the third child of frameContainer.
        return ((ViewGroup) screen.findViewById(R.id.frameContainer)).getChildAt(2);
    }

    // The single editors' shared steps.

    static Bitmap resource(int id) {
        return BitmapFactory.decodeResource(app().getResources(), id);
    }

    static View item(RecyclerView strip, int position, int id) {
        // Idling first lets the strip lay out; findViewHolderForAdapterPosition returns null for a
        // position with no laid-out holder, and the call then throws.
        idle();
        return strip.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** Adds the picture to the device, opens the picker from the button, unticks the others, then ticks it, taps Done and hands the result back. */
    static void pick(Activity screen, int button, Bitmap picture, String name) throws Exception {
        // The picture must already be in the gallery before the picker opens, so that it shows up
        // in the picker's list.
        addToGallery(picture, name);
        screen.findViewById(button).performClick();
        ShadowActivity shadow = shadowOf(screen);
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(PhotoPickerActivity.class.getName(), request.intent.getComponent().getClassName());
        // The editor must ask for the picker with this request code; the result is handed back
        // under the same request below.
        assertEquals(532, request.requestCode);
        // The picker is built from the editor's own request intent, and its layout is expected to
        // hold a list as its first child and Done as its second.
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, request.intent).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ListView list = (ListView) root.getChildAt(0);
        // Pass 0 unticks every checked row that is not the picture, and pass 1 ticks the picture
        // if it is unticked, so exactly one row stays checked. Unticking first means the picture's
        // tick is the last item click.
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < list.getCount(); i++) {
                boolean wanted = name.equals(list.getItemAtPosition(i));
                if (list.isItemChecked(i) != wanted && wanted == (pass == 1)) {
                    list.performItemClick(null, i, i);
                }
            }
        }
        root.getChildAt(1).performClick();
        // Whatever result code and intent the picker set when Done was tapped are delivered to the
        // editor, then the looper runs so the editor can show the photo.
        shadow.receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
    }

    /** Taps save and waits until the save has been counted. */
    static void save(Activity screen, int count) {
        screen.findViewById(R.id.tab_save).performClick();
        // Waits until the count in Rate_Preferences equals the given number, which happens only
        // once the save has finished; if the count never gets there, waitFor times out.
        waitFor(() -> screen.getSharedPreferences("Rate_Preferences", 0).getInt("saved_frequency", 0) == count);
    }

    /** Opens the text screen from the editor's text tab, types the text, taps Done (or Cancel) and goes back to the editor. */
    static void writeText(ActivityController<? extends Activity> controller, int tab, String text, boolean done) {
        Activity editor = controller.get();
        editor.findViewById(tab).performClick();
        Intent intent = shadowOf(editor).getNextStartedActivity();
        assertEquals(TextActivity.class.getName(), intent.getComponent().getClassName());
        // The editor is paused while the text screen is in front and resumed after it, as when it
        // comes back into view.
        controller.pause();
        TextActivity screen = Robolectric.buildActivity(TextActivity.class, intent).setup().get();
        ViewGroup layout = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) layout.getChildAt(0)).setText(text);
        // The second child of the text screen's layout is Done and the third is Cancel; either one
        // must finish the screen.
        layout.getChildAt(done ? 1 : 2).performClick();
        assertTrue(screen.isFinishing());
        // The app's cancelled flag must be the opposite of done, which the editor reads when it
        // resumes.
        assertEquals(!done, app().isTextCancelled());
        controller.resume();
        idle();
    }

    static MotionEvent touch(int action, float... xy) {
        // Coordinates come as x, y pairs, so n is the pointer count, and a trailing odd value is
        // ignored; pointer ids run from 0 to n-1, all fingers.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // All events have time 0, with a pressure and size of 1 and no meta state.
        return MotionEvent.obtain(0, 0, action, n, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
    }

    /** A photo under the single editors' own touch handling: one finger drags by (30, -20); then a second finger lands 100 px right of the first and moves to 200 px below it. */
    static void dragPinchAndTurn(ImageView photo) {
        // A single-finger drag of (30, -20) must move the image matrix by exactly that.
        drag(photo, 100, 100, 30, -20);
        float[] values = new float[9];
        photo.getImageMatrix().getValues(values);
        assertEquals(30, values[Matrix.MTRANS_X], 0.01);
        assertEquals(-20, values[Matrix.MTRANS_Y], 0.01);
        // The action's index bits mark pointer 1 as the finger that lands and lifts.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        // The second finger starts 100 px right of the first, a vector of (100, 0), and moves to
        // 200 px below it, a vector of (0, 200); the span doubles and turns a quarter.
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | second, 100, 100, 200, 100));
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 100, 100, 300));
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | second, 100, 100, 100, 300));
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100, 100));
        float[] unit = {1, 0};
        // Mapping the unit vector (1, 0) through the matrix then gives (0, 2): the x part shows
        // the quarter turn and the y part shows the doubled scale, while translation does not
        // affect vectors.
        photo.getImageMatrix().mapVectors(unit);
        assertEquals("turned a quarter", 0, unit[0], 0.01);
        assertEquals("twice as big", 2, unit[1], 0.01);
    }
}
