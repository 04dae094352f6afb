/*
 * Builds the launcher's four buttons in code and routes each one to an editor. The two classic
 * choices first open the system picker for any image type; onActivityResult decodes the chosen
 * image, stores it in Global and only then starts the editor that matches the request code. The
 * two single choices start their editor at once. selectedFrame is process-wide static state shared
 * by all editors.
 */
package com.gardatix.gardenphotoframes.frames;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import com.gardatix.gardenphotoframes.Global;
import com.gardatix.gardenphotoframes.frames.landscape.LandScapeEdit;
import com.gardatix.gardenphotoframes.frames.landscape.SingleLandscapeEditActivity;
import com.gardatix.gardenphotoframes.frames.portrait.PortraitEdit;
import com.gardatix.gardenphotoframes.frames.portrait.SinglePortraitEditActivity;

import java.io.IOException;
import java.io.InputStream;

/**
 * The launcher screen: it offers the four editors. The classic editors read their photo from
 * Global, so for them the system's image picker is asked first and the decoded photo kept there;
 * the single editors pick their own photo and open at once.
 */
public class FramesTypeList extends Activity {
    /**
     * The frame last chosen in any editor, an index 0..49 into that editor's frames.
     */
    public static int selectedFrame = 0;

    /**
     * Request codes that tell onActivityResult which classic editor to open once the photo has
     * been decoded.
     */
    static final int PICK_FOR_LANDSCAPE = 1;
    static final int PICK_FOR_PORTRAIT = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        addChoice(layout, "Landscape frames", () -> pickPhoto(PICK_FOR_LANDSCAPE));
        addChoice(layout, "Portrait frames", () -> pickPhoto(PICK_FOR_PORTRAIT));
        addChoice(layout, "Single landscape frame", () -> startActivity(new Intent(this, SingleLandscapeEditActivity.class)));
        addChoice(layout, "Single portrait frame", () -> startActivity(new Intent(this, SinglePortraitEditActivity.class)));
        setContentView(layout);
    }

    /**
     * Appends a button that runs action when it is clicked; buttons appear top to bottom in the
     * order of these calls.
     */
    private void addChoice(LinearLayout layout, String label, Runnable action) {
        Button button = new Button(this);
        button.setText(label);
        button.setOnClickListener(v -> action.run());
        layout.addView(button);
    }

    private void pickPhoto(int requestCode) {
        // GET_CONTENT with an image MIME type lets the user pick from any app that offers images.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result with no Uri, just returns and leaves the launcher showing.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Bitmap photo;
        // try-with-resources closes the stream even when decoding fails.
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            // decodeStream returns null instead of throwing when the data is not an image it can
            // decode, which the null check below handles.
            photo = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            // A failed open or read is only logged; no editor is started.
            e.printStackTrace();
            return;
        }
        if (photo == null) {
            return;
        }
        ((Global) getApplication()).setPhoto(photo);
        // Any code other than PICK_FOR_LANDSCAPE opens the portrait editor.
        Class<?> editor = requestCode == PICK_FOR_LANDSCAPE ? LandScapeEdit.class : PortraitEdit.class;
        startActivity(new Intent(this, editor));
    }
}
