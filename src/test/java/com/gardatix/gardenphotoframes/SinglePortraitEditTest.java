/*
 * Drives the single portrait editor through Robolectric, one user job per test: picking a photo,
 * choosing a frame, filter, sticker, background or text, saving, dragging, leaving, and a refused
 * permission. Each test starts from a freshly set-up editor built in the setup method and uses the
 * TestSupport helpers for the steps they share. Those steps include opening the photo picker,
 * waiting for work on other threads, and reading back what the views show. Several checks go by
 * pixels, so they compare against single-colour pictures and resources.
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
import com.gardatix.gardenphotoframes.frames.portrait.SinglePortraitEditActivity;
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

/** Jobs 13-22 on the single portrait editor, with the photo sample-size rule. */
@RunWith(RobolectricTestRunner.class)
public class SinglePortraitEditTest {
    /**
     * Saved pictures are found by a relative path containing this name, through
     * TestSupport.newestIn.
     */
    private static final String FOLDER = "Garden Portrait Frame";
    private ActivityController<SinglePortraitEditActivity> controller;
    private SinglePortraitEditActivity editor;

    @Before
    public void open() {
        // The chosen frame is a static field, so it outlives a test; frameTabShowsTheTappedFrame
        // leaves it at 2, and resetting it makes each test begin on the first frame.
        FramesTypeList.selectedFrame = 0;
        controller = Robolectric.buildActivity(SinglePortraitEditActivity.class);
        editor = start(controller);
    }

    /**
     * setup() runs create, start and resume; idling afterwards lets work the editor posted while
     * starting run before the test looks at its views.
     */
    private static SinglePortraitEditActivity start(ActivityController<SinglePortraitEditActivity> controller) {
        SinglePortraitEditActivity screen = controller.setup().get();
        idle();
        return screen;
    }

    private <T extends View> T view(int id) {
        return editor.findViewById(id);
    }

    @Test
    public void pickedPhotoIsShownAtScreenSize() throws Exception {
        // The photo is four screen widths wide and two high, so its longer side is four times the
        // screen's; with a 320 px screen, 1280x640 must show as 320x160.
        int width = editor.getResources().getDisplayMetrics().widthPixels;
        pick(editor, R.id.tab_photo, photo(4 * width, 2 * width, Color.BLUE), "big.png");
        Bitmap shown = shown(view(R.id.img_preview_image_ic));
        assertEquals(width, shown.getWidth());
        assertEquals(width / 2, shown.getHeight());
        assertEquals(Color.BLUE, shown.getPixel(width / 2, width / 4));
        // Once a photo is in, the photo tab hides and the gallery tab reopens the picker.
        assertEquals(View.GONE, view(R.id.tab_photo).getVisibility());
        view(R.id.tab_gallery).performClick();
        Intent again = shadowOf(editor).getNextStartedActivity();
        assertEquals(PhotoPickerActivity.class.getName(), again.getComponent().getClassName());
    }

    @Test
    public void onlyPhotosWithMorePixelsThanTheScreenAreSubsampledByTheirLongerSide() throws Exception {
        int width = editor.getResources().getDisplayMetrics().widthPixels;
        int height = editor.getResources().getDisplayMetrics().heightPixels;
        ImageView photo = view(R.id.img_preview_image_ic);
        // A photo as wide as the screen and 1.6 times its height has more pixels than the screen;
        // its longer side gives a sample size of 2, so a 320x800 screen shows 160x640.
        pick(editor, R.id.tab_gallery, photo(width, height * 8 / 5, Color.RED), "tall.png");
        assertEquals("1.6 times the screen's height rounds to 2", height * 4 / 5, shown(photo).getHeight());
        assertEquals(width / 2, shown(photo).getWidth());
        // This photo is wider than the screen but has fewer pixels, as long as the screen is over
        // 200 px tall, so it is shown at full size.
        pick(editor, R.id.tab_gallery, photo(2 * width, 100, Color.GREEN), "small.png");
        assertEquals(2 * width, shown(photo).getWidth());
        assertEquals(100, shown(photo).getHeight());
    }

    @Test
    public void aPhotoPickedAfterTheScreenTurnedIsShown() throws Exception {
        // Hands the editor its own retained state back, as after a screen rotation, before the
        // picker result arrives.
        shadowOf(editor).setLastNonConfigurationInstance(editor.onRetainNonConfigurationInstance());
        pick(editor, R.id.tab_gallery, photo(40, 60, Color.BLUE), "photo.png");
        assertEquals(Color.BLUE, shown(view(R.id.img_preview_image_ic)).getPixel(1, 1));
    }

    @Test
    public void frameTabShowsTheTappedFrame() {
        view(R.id.tab_frame).performClick();
        RecyclerView strip = view(R.id.recycler_single);
        assertEquals(View.VISIBLE, strip.getVisibility());
        // Position 2 in the strip is the third frame, so the frame view should show frame_3 and
        // the static selection should become 2.
        item(strip, 2, R.id.overlay).performClick();
        assertTrue(resource(R.drawable.frame_3).sameAs(shown(view(R.id.iv_frame))));
        assertEquals(2, FramesTypeList.selectedFrame);
        assertEquals(View.GONE, strip.getVisibility());
    }

    @Test
    public void filterStripShowsTheTappedFilter() throws Exception {
        // With no photo picked, the filter tab only shows a toast and leaves the strip hidden.
        view(R.id.tab_filter).performClick();
        assertEquals(editor.getString(R.string.select_image), ShadowToast.getTextOfLatestToast());
        assertNotEquals(View.VISIBLE, view(R.id.gallery_filter).getVisibility());
        pick(editor, R.id.tab_gallery, photo(40, 60, 0xFF3366CC), "photo.png");
        view(R.id.tab_filter).performClick();
        Gallery strip = view(R.id.gallery_filter);
        assertEquals(View.VISIBLE, strip.getVisibility());
        ImageView photo = view(R.id.img_preview_image_ic);
        // The expected result is built from the photo shown before the tap, because the tap
        // replaces it; the filter runs off the main thread, hence the wait below.
        Bitmap expected = FilterRegistry.filters.get(3).apply(shown(photo));
        strip.performItemClick(null, 3, 3);
        waitFor(() -> expected.sameAs(shown(photo)));
    }

    @Test
    public void stickerStripShowsAndClearsTheSticker() {
        view(R.id.tab_sticker).performClick();
        RecyclerView strip = view(R.id.sticker_recycler);
        assertEquals(View.VISIBLE, strip.getVisibility());
        ImageView sticker = view(R.id.img_sticker_ic1);
        // Position 2 shows sticker_2; position 0 clears the sticker, and a second tap on the tab
        // hides the strip.
        item(strip, 2, R.id.iv_thumb).performClick();
        assertTrue(resource(R.drawable.sticker_2).sameAs(shown(sticker)));
        item(strip, 0, R.id.iv_thumb).performClick();
        assertNull(sticker.getDrawable());
        view(R.id.tab_sticker).performClick();
        assertNotEquals(View.VISIBLE, strip.getVisibility());
    }

    @Test
    public void backgroundImageIsAddedAsSticker() {
        view(R.id.tab_background).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView categories = dialog.findViewById(R.id.recyclerBackground);
        List<String> names = new ArrayList<>();
        // Scrolling to each row first makes sure its view holder exists, since item() only finds
        // holders that have been laid out.
        for (int i = 0; i < categories.getAdapter().getItemCount(); i++) {
            categories.scrollToPosition(i);
            names.add(((TextView) item(categories, i, R.id.message_text)).getText().toString());
        }
        assertEquals(Arrays.asList("Blue", "New Year", "Christmas", "Festive", "Gifts"), names);
        // Tapping the second picture of the first grid closes the dialog and adds blue_1 as a
        // sticker; drawing is asynchronous, so the centre pixel is polled until it is near the
        // resource's colour.
        item(dialog.findViewById(R.id.imagesGrid1), 1, R.id.imgOne).performClick();
        assertFalse(dialog.isShowing());
        View stickers = view(R.id.sticker_view);
        int expected = colorOf(R.drawable.blue_1, 60, 60);
        waitFor(() -> near(expected, drawn(stickers).getPixel(stickers.getWidth() / 2, stickers.getHeight() / 2)));
    }

    @Test
    public void textTabAddsTheTextAndCancelAddsNothing() {
        View stickers = view(R.id.sticker_view);
        Bitmap before = drawn(stickers);
        // Done adds the text, so the drawn sticker view changes; Cancel must leave it exactly as
        // it was, even after another pause and resume.
        writeText(controller, R.id.tab_text, "Hi", true);
        Bitmap withText = drawn(stickers);
        assertFalse(before.sameAs(withText));
        writeText(controller, R.id.tab_text, "More", false);
        assertTrue(withText.sameAs(drawn(stickers)));
        controller.pause().resume();
        assertTrue("a cancelled text must not bring the last text back", withText.sameAs(drawn(stickers)));
    }

    @Test
    public void saveNeedsAPhotoThenStoresTheFramedPhotoAndOpensIt() throws Exception {
        // Saving with no photo only shows a toast and writes nothing to the folder.
        view(R.id.tab_save).performClick();
        idle();
        assertEquals(editor.getString(R.string.edit_image), ShadowToast.getTextOfLatestToast());
        assertNull(newestIn(FOLDER));
        pick(editor, R.id.tab_gallery, photo(40, 60, Color.BLUE), "photo.png");
        // A count of 1 means this is the first counted save.
        save(editor, 1);
        assertEquals(editor.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
        Bitmap saved = read(newestIn(FOLDER));
        // The middle of the saved picture is the blue photo, and its corner is the frame's colour,
        // within the tolerance of near().
        assertEquals(Color.BLUE, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
        assertTrue(near(colorOf(R.drawable.frame_1, 2, 2), saved.getPixel(2, 2)));
        Intent opened = shadowOf(editor).getNextStartedActivity();
        assertEquals(FullScreenActivity.class.getName(), opened.getComponent().getClassName());
        // The full screen viewer receives the saved picture's content Uri as a string.
        assertEquals(newestIn(FOLDER).toString(), opened.getStringExtra("image"));
    }

    @Test
    public void aSaveThatCannotBeWrittenIsReportedAndNotCountedOrOpened() throws Exception {
        pick(editor, R.id.tab_gallery, photo(40, 60, Color.BLUE), "photo.png");
        // Clearing earlier starts means that any activity seen afterwards could only have been
        // started by the refused save.
        shadowOf(editor).clearNextStartedActivities();
        saveIsRefused(editor, view(R.id.tab_save));
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void photoFollowsDragPinchAndTurn() throws Exception {
        pick(editor, R.id.tab_gallery, photo(40, 60, Color.BLUE), "photo.png");
        dragPinchAndTurn(view(R.id.img_preview_image_ic));
    }

    @Test
    public void backClosesTheStripThenAsksBeforeLeaving() throws Exception {
        view(R.id.tab_sticker).performClick();
        // The first back only closes the open sticker strip; the second shows the exit dialog with
        // an ad view in its container, and only its yes button finishes the screen.
        editor.onBackPressed();
        assertEquals(View.GONE, view(R.id.sticker_recycler).getVisibility());
        assertFalse(editor.isFinishing());
        editor.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit.isShowing());
        assertTrue(((ViewGroup) exit.findViewById(R.id.container)).getChildAt(0) instanceof AdView);
        assertFalse(editor.isFinishing());
        exit.findViewById(R.id.btn_yes).performClick();
        assertTrue(editor.isFinishing());

        // After a save, back finishes at once without the exit dialog.
        SinglePortraitEditActivity saved = start(Robolectric.buildActivity(SinglePortraitEditActivity.class));
        pick(saved, R.id.tab_gallery, photo(40, 60, Color.BLUE), "photo.png");
        save(saved, 1);
        saved.onBackPressed();
        assertTrue(saved.isFinishing());

        SinglePortraitEditActivity closed = start(Robolectric.buildActivity(SinglePortraitEditActivity.class));
        // The header's back button finishes without asking.
        closed.findViewById(R.id.btn_back1).performClick();
        assertTrue(closed.isFinishing());
    }

    @Test
    public void refusedPermissionOffersTheAppSettings() {
        // Both media permissions are reported as denied.
        editor.onRequestPermissionsResult(101, SinglePortraitEditActivity.mediaPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        shadowOf(editor).clearNextStartedActivities();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(editor).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The positive button opens this app's details page in the system settings.
        assertEquals("package:com.gardatix.gardenphotoframes", settings.getDataString());
    }
}
