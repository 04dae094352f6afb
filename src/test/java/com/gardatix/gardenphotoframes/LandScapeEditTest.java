/*
 * Drives the landscape editor through Robolectric: opening it, picking frames, effects, text,
 * stickers, dragging, saving, sharing, permissions and leaving. Every test starts from open(),
 * which fixes the static frame choice and the app's photo before the activity is built. The
 * activity reads both during setup, so the order matters. A uniform photo colour lets pixels in
 * shown or saved pictures be traced back to the photo, frame or sticker.
 */
package com.gardatix.gardenphotoframes;

import static com.gardatix.gardenphotoframes.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardatix.gardenphotoframes.frames.FramesTypeList;
import com.gardatix.gardenphotoframes.frames.landscape.LandScapeEdit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Jobs 2-4 and 6-11 in the landscape editor, and the rate prompt's rule. */
@RunWith(RobolectricTestRunner.class)
public class LandScapeEditTest {
    /**
     * A single known colour, so any pixel equal to it must come from the photo.
     */
    static final int PHOTO_COLOR = Color.rgb(100, 150, 200);
    LandScapeEdit editor;

    @Before
    public void open() {
        // selectedFrame is static and outlives each test; a test that taps another frame would
        // otherwise leak its choice into the next one.
        FramesTypeList.selectedFrame = 0;
        // Set before the activity is built, because the editor picks up the photo during setup.
        app().setPhoto(photo(200, 150, PHOTO_COLOR));
        editor = Robolectric.buildActivity(LandScapeEdit.class).setup().get();
        // Runs main-looper work that setup posted, so the views are settled before any test
        // touches them.
        idle();
    }

    private ImageView view(int id) {
        return editor.findViewById(id);
    }

    private int frameColor() {
        // Pixel (2, 2) is compared with the same pixel of a frame drawable to tell which frame is
        // on screen.
        return shown(view(R.id.frameImage)).getPixel(2, 2);
    }

    @Test
    public void showsThePhotoUnderTheLastChosenFrame() {
        // Indices start at 0 and drawable names at 1, so index 7 is frame8; the activity is
        // rebuilt because the index is only read at creation.
        FramesTypeList.selectedFrame = 7;
        editor = Robolectric.buildActivity(LandScapeEdit.class).setup().get();
        assertSame(app().getPhoto(), shown(view(R.id.photoImage)));
        assertEquals(colorOf(R.drawable.frame8, 2, 2), frameColor());
    }

    @Test
    public void aTappedFrameIsShownAndRememberedAndDefaultFrameSetsTheFirst() {
        tap(editor, "Frames");
        View panel = editor.findViewById(R.id.framePanel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        RecyclerView list = editor.findViewById(R.id.frameList);
        // Position 1 maps to frame2. The tap also has to hide the panel and store the index in the
        // shared static.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(1, FramesTypeList.selectedFrame);
        assertEquals(colorOf(R.drawable.frame2, 2, 2), frameColor());
        assertEquals(View.GONE, panel.getVisibility());
        // The default-frame button goes back to frame1.
        editor.findViewById(R.id.defaultFrame).performClick();
        assertEquals(colorOf(R.drawable.frame1, 2, 2), frameColor());
    }

    @Test
    public void effectsStartFromTheOriginalAfterTheirProgressDialog() {
        view(R.id.effectSepia).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // Moves the main looper's clock forward a second so delayed work finishes and the progress
        // dialog can close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(progress.isShowing());
        // sepia of (100, 150, 200): grey 150, red +40, green +20
        assertEquals(Color.rgb(190, 170, 150), shown(view(R.id.photoImage)).getPixel(10, 10));
        view(R.id.effectSoften).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Red is checked against the original's 100, not sepia's 190, which shows that soften did
        // not work on the sepia result.
        assertTrue(Color.red(shown(view(R.id.photoImage)).getPixel(10, 10)) < 100);
        view(R.id.effectOriginal).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // assertSame asks for the very bitmap object, so "original" must put back the untouched
        // photo, not a copy.
        assertSame(app().getPhoto(), shown(view(R.id.photoImage)));
    }

    @Test
    public void textDialogPutsTheTrimmedTextInItsFontAndColourAndCancelKeepsIt() {
        tap(editor, "Text");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.textInput)).setText("  Hello  ");
        dialog.findViewById(R.id.colorButton).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // The picker's content view holds one container of swatches; swatch 6 is blue, as the
        // colour asserted below shows.
        ViewGroup swatches = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        swatches.getChildAt(6).performClick();
        // Tapping a swatch must also close the picker.
        assertFalse(picker.isShowing());
        dialog.findViewById(R.id.okButton).performClick();
        TextView text = (TextView) withText(editor.findViewById(R.id.frameContainer), "Hello");
        assertNotNull(text);
        assertEquals(Color.BLUE, text.getCurrentTextColor());
        assertNotNull(text.getTypeface());

        tap(editor, "Text");
        dialog = ShadowDialog.getLatestDialog();
        // Reopening the dialog prefills the current text; cancelling must leave the placed view as
        // it was.
        assertEquals("Hello", ((EditText) dialog.findViewById(R.id.textInput)).getText().toString());
        ((EditText) dialog.findViewById(R.id.textInput)).setText("Other");
        dialog.findViewById(R.id.cancelButton).performClick();
        assertEquals("Hello", text.getText().toString());
    }

    @Test
    public void aTappedStickerIsAddedAndTheDialogCloses() {
        tap(editor, "Stickers");
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView grid = dialog.findViewById(R.id.stickerList);
        // A RecyclerView inside a dialog has no holders until measured and laid out, and
        // findViewHolderForAdapterPosition returns null without this.
        grid.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 320, 480);
        // Position 4 maps to sticker5.
        grid.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.stickerImage).performClick();
        assertFalse(dialog.isShowing());
        View stickers = editor.findViewById(R.id.stickerView);
        // The centre of the sticker view is compared with the sticker drawable's pixel (48, 48).
        assertEquals(colorOf(R.drawable.sticker5, 48, 48), drawn(stickers).getPixel(stickers.getWidth() / 2, stickers.getHeight() / 2));
    }

    @Test
    public void thePhotoAndTheTextCanBeDragged() {
        View text = placeText(editor, "Hi");
        ViewGroup container = editor.findViewById(R.id.frameContainer);
        ImageView photo = view(R.id.photoImage);
        float x = photo.getX();
        dragOn(container, photo, 30, 10);
        // The photo's x has to move by exactly the drag's 30 pixels.
        assertEquals(x + 30, photo.getX(), 0.01);
        dragOn(container, text, -4, 25);
        // The text must end at y 25 after a drag of 25, so it starts at the top edge.
        assertEquals(25, text.getY(), 0.01);
    }

    /**
     * Saves once and returns the stored picture. The newest entry in the folder has to change,
     * proving a new file was written.
     */
    private Bitmap save() throws Exception {
        Uri before = newestIn("Garden Landscape Frame");
        tap(editor, "Save");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(editor.getString(R.string.savedMessage), ShadowToast.getTextOfLatestToast());
        Uri saved = newestIn("Garden Landscape Frame");
        assertNotEquals(before, saved);
        // Clears the toast so the next save's wait does not see this one.
        ShadowToast.reset();
        return read(saved);
    }

    @Test
    public void saveWritesTheComposedPicture() throws Exception {
        tap(editor, "Stickers");
        // Calls the sticker handler directly with a null view, the way an onClick method would be
        // called.
        editor.addSticker3(null);
        Bitmap saved = save();
        View area = editor.findViewById(R.id.captureArea);
        // The saved picture matches the capture area's width; its corner comes from frame1 and its
        // centre from sticker3.
        assertEquals(area.getWidth(), saved.getWidth());
        assertEquals(colorOf(R.drawable.frame1, 2, 2), saved.getPixel(2, 2));
        assertEquals(colorOf(R.drawable.sticker3, 48, 48), saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
        // 80 pixels left of centre lies outside the sticker and on the photo.
        assertEquals(PHOTO_COLOR, saved.getPixel(saved.getWidth() / 2 - 80, saved.getHeight() / 2));
    }

    @Test
    public void aSaveThatCannotBeWrittenIsReportedAndNotCounted() {
        saveIsRefused(editor, withText(editor.getWindow().getDecorView(), "Save"));
    }

    @Test
    public void theRatePromptComesOnTheThirdAndSixthSaveOnly() throws Exception {
        for (int i = 1; i <= 7; i++) {
            // The newest dialog is compared by identity before and after, so only a dialog opened
            // by this save counts as a prompt.
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            save();
            AlertDialog after = ShadowAlertDialog.getLatestAlertDialog();
            boolean asked = after != before && after.isShowing();
            assertEquals("save " + i, i == 3 || i == 6, asked);
            if (asked) {
                assertEquals(editor.getString(R.string.rateMessage), shadowOf(after).getMessage().toString());
                // Each prompt is answered with the negative button. After seven saves rate_status
                // reads "1" instead of its absent default of "0".
                after.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            }
        }
        assertEquals("1", editor.getSharedPreferences("Rate_Preferences", 0).getString("rate_status", "0"));
    }

    @Test
    public void shareOffersTheSavedPictureWithReadPermission() throws Exception {
        tap(editor, "Share");
        // Sharing has to start a chooser that wraps an ACTION_SEND intent.
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Reading the stream back proves the URI resolves to a picture the size of the capture
        // area.
        assertEquals(editor.findViewById(R.id.captureArea).getWidth(), read(stream).getWidth());
    }

    @Test
    public void beforeAndroid10ShareOffersTheSavedFileAsAContentUri() throws Exception {
        Uri stream = sharedBeforeAndroid10(editor);
        assertEquals(editor.findViewById(R.id.captureArea).getWidth(), read(stream).getWidth());
    }

    @Test
    public void asksForBothStoragePermissionsAtOnce() {
        // Both storage permissions must arrive in one request, in this order.
        assertArrayEquals(new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"},
                shadowOf(editor).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void backAsksBeforeLeaving() {
        // The first back press only asks; the negative answer keeps the activity open.
        editor.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(editor.getString(R.string.exitMessage), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(editor.isFinishing());
        editor.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive click's finish runs through the looper before the check.
        idle();
        assertTrue(editor.isFinishing());
    }
}
