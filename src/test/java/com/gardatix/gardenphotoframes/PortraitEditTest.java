/*
 * Drives the portrait editor through the same jobs as the landscape one, on an xxhdpi screen
 * (density 3), so dp sizes become three times as many pixels. It adds the effect gallery fed by
 * FilterRegistry, the sticker button panel and the permission-refused path. open() fixes the
 * static frame index and the app's photo before the activity is built.
 */
package com.gardatix.gardenphotoframes;

import static com.gardatix.gardenphotoframes.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardatix.gardenphotoframes.frames.FramesTypeList;
import com.gardatix.gardenphotoframes.frames.portrait.PortraitEdit;
import com.google.android.gms.ads.AdView;

import editor.FilterRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Jobs 2-12 in the portrait editor, on a phone's density: the photo's margins are 200 raw pixels. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class PortraitEditTest {
    /**
     * A uniform colour lets saved pixels be traced back to the photo.
     */
    static final int PHOTO_COLOR = Color.rgb(100, 150, 200);
    PortraitEdit editor;

    @Before
    public void open() {
        // Static frame choice reset so tests cannot leak a tapped frame into each other.
        FramesTypeList.selectedFrame = 0;
        app().setPhoto(photo(200, 150, PHOTO_COLOR));
        editor = Robolectric.buildActivity(PortraitEdit.class).setup().get();
        idle();
    }

    private ImageView view(int id) {
        return editor.findViewById(id);
    }

    private int frameColor() {
        return shown(view(R.id.frameImage)).getPixel(2, 2);
    }

    @Test
    public void showsThePhotoUnderTheLastChosenFrameWithTheBannerStandIn() {
        // Index 9 shows frame10, one more than the index as elsewhere.
        FramesTypeList.selectedFrame = 9;
        editor = Robolectric.buildActivity(PortraitEdit.class).setup().get();
        assertSame(app().getPhoto(), shown(view(R.id.previewImage)));
        assertEquals(colorOf(R.drawable.frame10, 2, 2), frameColor());
        // The ad container's first child has to be an AdView.
        assertTrue(((ViewGroup) editor.findViewById(R.id.adContainer)).getChildAt(0) instanceof AdView);
    }

    @Test
    public void aTappedFrameIsShownAndRememberedAndPresetFrameSetsItsOwn() {
        tap(editor, "Frames");
        View panel = editor.findViewById(R.id.framePanel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        RecyclerView list = editor.findViewById(R.id.thumbList);
        // Position 2 maps to frame3; the tap also stores the index and hides the panel.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(2, FramesTypeList.selectedFrame);
        assertEquals(colorOf(R.drawable.frame3, 2, 2), frameColor());
        assertEquals(View.GONE, panel.getVisibility());
        // The preset button shows presetFrame whatever index is stored.
        editor.findViewById(R.id.presetFrameButton).performClick();
        assertEquals(colorOf(R.drawable.presetFrame, 2, 2), frameColor());
    }

    @Test
    public void effectsStartFromTheOriginalAfterTheirProgressDialog() {
        view(R.id.grayscaleButton).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(progress.isShowing());
        int grey = shown(view(R.id.previewImage)).getPixel(10, 10);
        // Grayscale has to leave all three channels equal.
        assertTrue(Color.red(grey) == Color.green(grey) && Color.green(grey) == Color.blue(grey));
        view(R.id.brightnessButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Brightness starts from the original (100, 150, 200), not the grey result: +80 gives 180,
        // 230 and 280, and 280 is clamped to 255.
        assertEquals(Color.rgb(180, 230, 255), shown(view(R.id.previewImage)).getPixel(10, 10));
    }

    @Test
    public void theEffectGalleryShowsTheTappedFiltersResult() {
        tap(editor, "Effects");
        Gallery gallery = editor.findViewById(R.id.effectGallery);
        assertEquals(View.VISIBLE, gallery.getVisibility());
        assertEquals(FilterRegistry.filters.size(), gallery.getAdapter().getCount());
        // Taps gallery item 3 with id 3, matching GalleryAdapter's position-as-id rule.
        gallery.performItemClick(null, 3, 3);
        // The expected picture is the same filter applied to the app's original photo.
        Bitmap expected = FilterRegistry.filters.get(3).apply(app().getPhoto());
        // Polls until the preview matches, since the result only arrives after the filter run.
        waitFor(() -> expected.sameAs(shown(view(R.id.previewImage))));
    }

    @Test
    public void textDialogPutsTheTrimmedTextInItsFontAndColourAndCancelKeepsIt() {
        tap(editor, "Text");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.textInput)).setText(" Rose ");
        dialog.findViewById(R.id.colorButton).performClick();
        ViewGroup swatches = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        // Swatch 5 is green, one before the blue swatch 6 used in the landscape test.
        swatches.getChildAt(5).performClick();
        dialog.findViewById(R.id.okButton).performClick();
        TextView text = (TextView) withText(editor.findViewById(R.id.frameContainer), "Rose");
        assertEquals(Color.GREEN, text.getCurrentTextColor());

        tap(editor, "Text");
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.textInput)).setText("Tulip");
        // Cancelling a changed text must leave "Rose" on screen.
        dialog.findViewById(R.id.cancelButton).performClick();
        assertEquals("Rose", text.getText().toString());
    }

    @Test
    public void theStickerPanelTogglesAndItsButtonsAddStickers() {
        tap(editor, "Stickers");
        View panel = editor.findViewById(R.id.stickerPanel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        View stickers = editor.findViewById(R.id.stickerView);
        // The panel's first child holds the buttons; button 19 adds sticker20.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) panel).getChildAt(0);
        buttons.getChildAt(19).performClick();
        assertEquals(colorOf(R.drawable.sticker20, 48, 48), drawn(stickers).getPixel(stickers.getWidth() / 2, stickers.getHeight() / 2));
        // A second tap on the same tab hides the panel.
        tap(editor, "Stickers");
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void thePhotoAndTheTextCanBeDragged() {
        View text = placeText(editor, "Hi");
        ViewGroup container = editor.findViewById(R.id.frameContainer);
        ImageView photo = view(R.id.previewImage);
        float y = photo.getY();
        dragOn(container, photo, 5, 40);
        // The photo's y moves by exactly the 40-pixel drag.
        assertEquals(y + 40, photo.getY(), 0.01);
        dragOn(container, text, 30, 0);
        // The text must end at x 30 after a drag of 30, so it starts at the left edge.
        assertEquals(30, text.getX(), 0.01);
    }

    @Test
    public void saveWritesTheComposedPicture() throws Exception {
        // The preset frame makes the saved corner predictable.
        editor.findViewById(R.id.presetFrameButton).performClick();
        tap(editor, "Save");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(editor.getString(R.string.imageSaved), ShadowToast.getTextOfLatestToast());
        Bitmap saved = read(newestIn("Garden Portrait Frame"));
        // The saved picture has the image layout's height.
        assertEquals(editor.findViewById(R.id.imageLayout).getHeight(), saved.getHeight());
        assertEquals(colorOf(R.drawable.presetFrame, 2, 2), saved.getPixel(2, 2));
        View photo = view(R.id.previewImage);
        // Samples the saved picture at the preview view's centre, taken from its left and top
        // within its parent, where the photo's colour must appear.
        assertEquals(PHOTO_COLOR, saved.getPixel(photo.getLeft() + photo.getWidth() / 2, photo.getTop() + photo.getHeight() / 2));
    }

    @Test
    public void aSaveThatCannotBeWrittenIsReportedAndNotCounted() {
        saveIsRefused(editor, withText(editor.getWindow().getDecorView(), "Save"));
    }

    @Test
    public void shareOffersTheSavedPictureWithReadPermission() throws Exception {
        tap(editor, "Share");
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Reading the stream back proves it holds the composed picture at the layout's height.
        assertEquals(editor.findViewById(R.id.imageLayout).getHeight(), read(stream).getHeight());
    }

    @Test
    public void beforeAndroid10ShareOffersTheSavedFileAsAContentUri() throws Exception {
        Uri stream = sharedBeforeAndroid10(editor);
        assertEquals(editor.findViewById(R.id.imageLayout).getHeight(), read(stream).getHeight());
    }

    @Test
    public void backAsksBeforeLeaving() {
        editor.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(editor.getString(R.string.exitMessage), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(editor.isFinishing());
        editor.onBackPressed();
        // Confirming runs finish through the looper, hence idle() before the check.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void aRefusedPermissionOffersTheAppSettings() {
        // Request code 101 with both permissions denied has to bring up the permission dialog.
        editor.onRequestPermissionsResult(101, PortraitEdit.mediaPermissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(editor.getString(R.string.permissionTitle), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(editor).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // Its positive button opens this app's details screen, addressed by a package: URI.
        assertEquals("package:" + editor.getPackageName(), settings.getData().toString());
    }
}
