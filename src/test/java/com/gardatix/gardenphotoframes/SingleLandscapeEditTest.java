/*
 * Checks the single landscape editor's tabs: gallery pick, frames, filters, overlays, category
 * stickers, text, save, back and permissions. The controller is kept so tests can pause and resume
 * the activity or feed it text-screen results. Several checks wait or allow near colours because
 * the results are scaled or arrive later.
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
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardatix.gardenphotoframes.frames.FramesTypeList;
import com.gardatix.gardenphotoframes.frames.landscape.SingleLandscapeEditActivity;
import com.google.android.gms.ads.AdView;

import editor.FilterRegistry;
import picker.PhotoPickerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 13-22 on the single landscape editor, with the rate prompt and the text screen's rules. */
@RunWith(RobolectricTestRunner.class)
public class SingleLandscapeEditTest {
    /**
     * The storage folder that saved pictures are looked up in.
     */
    private static final String FOLDER = "Garden Landscape Frame";
    /**
     * Held so a test can drive lifecycle steps such as pause and resume on the same activity.
     */
    private ActivityController<SingleLandscapeEditActivity> controller;
    private SingleLandscapeEditActivity editor;

    @Before
    public void open() {
        // The static frame index is shared across tests, so it is reset before each build.
        FramesTypeList.selectedFrame = 0;
        controller = Robolectric.buildActivity(SingleLandscapeEditActivity.class).setup();
        editor = controller.get();
        idle();
    }

    private <T extends View> T view(int id) {
        return editor.findViewById(id);
    }

    @Test
    public void pickedPhotoIsShownAtScreenSize() throws Exception {
        int width = editor.getResources().getDisplayMetrics().widthPixels;
        // A picture four screen widths wide and two high must be scaled to the screen's width with
        // its aspect kept. With a width of 320 it is 1280×640 and shows as 320×160.
        pick(editor, R.id.browse_images_layout, photo(4 * width, 2 * width, Color.BLUE), "big.png");
        Bitmap shown = shown(view(R.id.img_preview));
        assertEquals(width, shown.getWidth());
        assertEquals(width / 2, shown.getHeight());
        assertEquals(Color.BLUE, shown.getPixel(width / 2, width / 4));
        // Once a photo is in, the browse prompt hides; tapping the gallery tab again opens the
        // picker activity.
        assertEquals(View.GONE, view(R.id.browse_images_layout).getVisibility());
        view(R.id.tab_gallery).performClick();
        Intent again = shadowOf(editor).getNextStartedActivity();
        assertEquals(PhotoPickerActivity.class.getName(), again.getComponent().getClassName());
    }

    @Test
    public void aPhotoPickedAfterTheScreenTurnedIsShown() throws Exception {
        // Hands the activity its own retained state to mimic a rotation before the pick, and the
        // picked photo must still be shown.
        shadowOf(editor).setLastNonConfigurationInstance(editor.onRetainNonConfigurationInstance());
        pick(editor, R.id.tab_gallery, photo(60, 40, Color.BLUE), "photo.png");
        assertEquals(Color.BLUE, shown(view(R.id.img_preview)).getPixel(1, 1));
    }

    @Test
    public void frameTabShowsTheTappedFrame() {
        view(R.id.tab_frames).performClick();
        RecyclerView strip = view(R.id.shape_recycle_view);
        assertEquals(View.VISIBLE, strip.getVisibility());
        // Position 1 maps to land_frame_2; the strip hides again after the tap.
        item(strip, 1, R.id.thumb_container).performClick();
        assertTrue(resource(R.drawable.land_frame_2).sameAs(shown(view(R.id.iv_shapewithimage))));
        assertEquals(1, FramesTypeList.selectedFrame);
        assertEquals(View.GONE, strip.getVisibility());
    }

    @Test
    public void filterStripShowsTheTappedFilter() throws Exception {
        view(R.id.tab_photo).performClick();
        // With no photo, the photo tab only shows the crop message and keeps the filter strip
        // hidden.
        assertEquals(editor.getString(R.string.crop), ShadowToast.getTextOfLatestToast());
        assertNotEquals(View.VISIBLE, view(R.id.img_gallery).getVisibility());
        pick(editor, R.id.tab_gallery, photo(60, 40, 0xFF3366CC), "photo.png");
        view(R.id.tab_photo).performClick();
        Gallery strip = view(R.id.img_gallery);
        assertEquals(View.VISIBLE, strip.getVisibility());
        ImageView photo = view(R.id.img_preview);
        // The expected picture comes from the bitmap shown before the tap, with the same filter
        // the strip item uses.
        Bitmap expected = FilterRegistry.filters.get(3).apply(shown(photo));
        strip.performItemClick(null, 3, 3);
        // Polls until the filtered result reaches the preview.
        waitFor(() -> expected.sameAs(shown(photo)));
    }

    @Test
    public void overlayStripShowsAndClearsTheOverlay() {
        view(R.id.tab_stickers).performClick();
        RecyclerView strip = view(R.id.effect_recycle_view);
        assertEquals(View.VISIBLE, strip.getVisibility());
        ImageView overlay = view(R.id.img);
        // Overlay item 1 shows adjust3; item 0 clears the overlay to no drawable.
        item(strip, 1, R.id.img_square).performClick();
        assertTrue(resource(R.drawable.adjust3).sameAs(shown(overlay)));
        item(strip, 0, R.id.img_square).performClick();
        assertNull(overlay.getDrawable());
        view(R.id.tab_stickers).performClick();
        // A second tap on the tab hides the overlay strip.
        assertNotEquals(View.VISIBLE, strip.getVisibility());
    }

    @Test
    public void categoryImageIsAddedAsSticker() {
        view(R.id.tab_categories).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView categories = dialog.findViewById(R.id.image_recycle_view);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < categories.getAdapter().getItemCount(); i++) {
            // Scrolls first so the row is laid out before its holder is read.
            categories.scrollToPosition(i);
            names.add(((TextView) item(categories, i, R.id.exit_text)).getText().toString());
        }
        assertEquals(Arrays.asList("Love", "Valentine", "Birthday", "Emoji", "Environment"), names);
        // Tapping item 1 of the second list adds love_2 and closes the dialog.
        item(dialog.findViewById(R.id.category_recycle_view), 1, R.id.img_icon).performClick();
        assertFalse(dialog.isShowing());
        View stickers = view(R.id.sticker_view);
        int expected = colorOf(R.drawable.love_2, 60, 60);
        // Sampled at the sticker's centre with a tolerance, since the drawn sticker is scaled.
        waitFor(() -> near(expected, drawn(stickers).getPixel(stickers.getWidth() / 2, stickers.getHeight() / 2)));
    }

    @Test
    public void textTabAddsTheTextAndCancelAddsNothing() {
        View stickers = view(R.id.sticker_view);
        Bitmap before = drawn(stickers);
        // The last argument confirms (true) or cancels (false) the text screen.
        writeText(controller, R.id.tab_title, "Hi", true);
        Bitmap withText = drawn(stickers);
        assertFalse(before.sameAs(withText));
        writeText(controller, R.id.tab_title, "More", false);
        assertTrue(withText.sameAs(drawn(stickers)));
        // A pause and resume must not re-add text from the cancelled screen.
        controller.pause().resume();
        assertTrue("a cancelled text must not bring the last text back", withText.sameAs(drawn(stickers)));
    }

    @Test
    public void emptyTextAddsNothing() {
        View stickers = view(R.id.sticker_view);
        Bitmap before = drawn(stickers);
        writeText(controller, R.id.tab_title, "   ", true);
        // Whitespace-only text stores no text bytes and draws nothing.
        assertNull(app().getTextBytes());
        assertTrue(before.sameAs(drawn(stickers)));
    }

    @Test
    public void saveNeedsAPhotoThenStoresTheFramedPhotoAndOpensIt() throws Exception {
        // Saving before any photo is picked only shows the crop message and writes no file.
        view(R.id.tab_save).performClick();
        idle();
        assertEquals(editor.getString(R.string.crop), ShadowToast.getTextOfLatestToast());
        assertNull(newestIn(FOLDER));
        pick(editor, R.id.tab_gallery, photo(60, 40, Color.BLUE), "photo.png");
        save(editor, 1);
        assertEquals(editor.getString(R.string.frame_saved), ShadowToast.getTextOfLatestToast());
        Bitmap saved = read(newestIn(FOLDER));
        assertEquals(Color.BLUE, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
        // The corner is matched with a tolerance because the frame is scaled into the saved
        // picture.
        assertTrue(near(colorOf(R.drawable.land_frame_1, 2, 2), saved.getPixel(2, 2)));
        Intent opened = shadowOf(editor).getNextStartedActivity();
        assertEquals(FullScreenActivity.class.getName(), opened.getComponent().getClassName());
        // The viewer receives the saved picture's URI as a string extra named "image".
        assertEquals(newestIn(FOLDER).toString(), opened.getStringExtra("image"));
    }

    @Test
    public void aSaveThatCannotBeWrittenIsReportedAndNotCountedOrOpened() throws Exception {
        pick(editor, R.id.tab_gallery, photo(60, 40, Color.BLUE), "photo.png");
        // Clears the activities started by the pick so a viewer launch could not be missed.
        shadowOf(editor).clearNextStartedActivities();
        saveIsRefused(editor, view(R.id.tab_save));
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void ratePromptComesOnTheThirdAndSixthSaveOnly() throws Exception {
        pick(editor, R.id.tab_gallery, photo(60, 40, Color.BLUE), "photo.png");
        // The save count goes from 1 to 8, so prompts are expected only on the third and sixth
        // saves.
        for (int count = 1; count <= 8; count++) {
            shadowOf(editor).clearNextStartedActivities();
            save(editor, count);
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            // install_button marks the rate dialog, which tells it apart from other alert dialogs.
            boolean prompted = latest.isShowing() && latest.findViewById(R.id.install_button) != null;
            assertEquals("prompt on save " + count, count == 3 || count == 6, prompted);
            // The viewer opens on every save except the ones that show the prompt.
            assertEquals("viewer on save " + count, !prompted, shadowOf(editor).getNextStartedActivity() != null);
        }
    }

    @Test
    public void photoFollowsDragPinchAndTurn() throws Exception {
        pick(editor, R.id.tab_gallery, photo(60, 40, Color.BLUE), "photo.png");
        dragPinchAndTurn(view(R.id.img_preview));
    }

    @Test
    public void backClosesTheStripThenAsksBeforeLeaving() throws Exception {
        view(R.id.tab_photo).performClick();
        // The first back press only closes the open strip.
        editor.onBackPressed();
        assertEquals(View.GONE, view(R.id.img_gallery).getVisibility());
        assertFalse(editor.isFinishing());
        editor.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit.isShowing());
        // The exit dialog carries an AdView in its ad layout; its exit button finishes the
        // activity.
        assertTrue(((ViewGroup) exit.findViewById(R.id.dialog_ads_layout)).getChildAt(0) instanceof AdView);
        assertFalse(editor.isFinishing());
        exit.findViewById(R.id.exit_button).performClick();
        assertTrue(editor.isFinishing());

        SingleLandscapeEditActivity saved = Robolectric.buildActivity(SingleLandscapeEditActivity.class).setup().get();
        pick(saved, R.id.tab_gallery, photo(60, 40, Color.BLUE), "photo.png");
        save(saved, 1);
        // After a save, back finishes at once without asking.
        saved.onBackPressed();
        assertTrue(saved.isFinishing());

        SingleLandscapeEditActivity closed = Robolectric.buildActivity(SingleLandscapeEditActivity.class).setup().get();
        // The finish button closes the editor directly.
        closed.findViewById(R.id.btn_finish).performClick();
        assertTrue(closed.isFinishing());
    }

    @Test
    public void refusedPermissionOffersTheAppSettings() {
        // Request code 101 with both permissions denied must show a dialog.
        editor.onRequestPermissionsResult(101, SingleLandscapeEditActivity.mediaPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        shadowOf(editor).clearNextStartedActivities();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(editor).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // Its positive button opens the details screen for this app's package.
        assertEquals("package:com.gardatix.gardenphotoframes", settings.getDataString());
    }
}
