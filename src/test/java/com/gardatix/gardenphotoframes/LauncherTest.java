/*
 * Checks the launcher's four buttons and where each one leads. The two classic editors first ask
 * for a photo with ACTION_GET_CONTENT and only open once a result comes back. The two single
 * editors open at once. The first test also writes a PNG of the launcher screen to target/.
 */
package com.gardatix.gardenphotoframes;

import static com.gardatix.gardenphotoframes.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.gardatix.gardenphotoframes.frames.FramesTypeList;
import com.gardatix.gardenphotoframes.frames.landscape.LandScapeEdit;
import com.gardatix.gardenphotoframes.frames.landscape.SingleLandscapeEditActivity;
import com.gardatix.gardenphotoframes.frames.portrait.PortraitEdit;
import com.gardatix.gardenphotoframes.frames.portrait.SinglePortraitEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/** Job 1: the launcher offers the four editors; the classic ones get their photo first. Also the README's start. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /**
     * Buttons are the children of the content view's first child: 0 opens the landscape editor, 1
     * portrait, 2 single landscape and 3 single portrait.
     */
    private Button choice(Activity launcher, int index) {
        ViewGroup layout = (ViewGroup) launcher.findViewById(android.R.id.content);
        return (Button) ((ViewGroup) layout.getChildAt(0)).getChildAt(index);
    }

    /** The README's start command: opens the launcher in its host and writes a picture of it to target/. */
    @Test
    public void startShowsTheFourEditors() throws Exception {
        FramesTypeList launcher = Robolectric.buildActivity(FramesTypeList.class).setup().get();
        idle();
        for (int i = 0; i < 4; i++) {
            assertTrue(choice(launcher, i).isShown());
        }
        assertEquals("Single portrait frame", choice(launcher, 3).getText().toString());
        // FileOutputStream throws if target/ does not exist, so the test relies on the build
        // having made it.
        File screen = new File("target/screen-launcher.png");
        try (FileOutputStream out = new FileOutputStream(screen)) {
            // PNG ignores the quality value of 100, since it is lossless.
            drawn(launcher.getWindow().getDecorView()).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("The launcher screen: " + screen.getAbsolutePath());
    }

    @Test
    public void classicEditorsOpenWithThePickedPhoto() throws Exception {
        Uri picked = addToGallery(photo(40, 30, Color.BLUE), "picked.png");
        Class<?>[] editors = {LandScapeEdit.class, PortraitEdit.class};
        for (int i = 0; i < 2; i++) {
            FramesTypeList launcher = Robolectric.buildActivity(FramesTypeList.class).setup().get();
            choice(launcher, i).performClick();
            ShadowActivity shadow = shadowOf(launcher);
            ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
            assertEquals("image/*", request.intent.getType());
            // Clears the queued pick request so the next started activity read below is the
            // editor.
            shadow.clearNextStartedActivities();
            // Clears the app's photo so the editor can only show what the pick result delivers.
            app().setPhoto(null);
            shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
            Intent opened = shadow.getNextStartedActivity();
            assertEquals(editors[i].getName(), opened.getComponent().getClassName());
            // The editor is built from the very intent the launcher started, so any data it
            // carries reaches the activity.
            Activity editor = Robolectric.buildActivity(editors[i].asSubclass(Activity.class), opened).setup().get();
            // The two editors show the photo in different view ids.
            ImageView photoView = editor.findViewById(i == 0 ? R.id.photoImage : R.id.previewImage);
            // A fresh 40×30 blue bitmap is compared pixel by pixel, so the photo must arrive
            // unscaled.
            assertTrue(photo(40, 30, Color.BLUE).sameAs(shown(photoView)));
        }
    }

    @Test
    public void aCancelledPickOpensNothing() {
        FramesTypeList launcher = Robolectric.buildActivity(FramesTypeList.class).setup().get();
        choice(launcher, 0).performClick();
        ShadowActivity shadow = shadowOf(launcher);
        Intent request = shadow.getNextStartedActivityForResult().intent;
        shadow.clearNextStartedActivities();
        // A cancelled result with null data must start no activity.
        shadow.receiveResult(request, Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void singleEditorsOpenAtOnce() {
        FramesTypeList launcher = Robolectric.buildActivity(FramesTypeList.class).setup().get();
        choice(launcher, 2).performClick();
        // Each single editor opens with no request for a result.
        assertEquals(SingleLandscapeEditActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        choice(launcher, 3).performClick();
        assertEquals(SinglePortraitEditActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }
}
