// Stand-in for the photo-picker library's picker screen, written for this project.
// It does only what the app's screens need: it lists the device's images from
// MediaStore, lets the user select up to the maximum count and returns their
// content Uris under "SELECTED_PHOTOS".
package picker;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class PhotoPickerActivity extends Activity {

    private final List<Uri> imageUris = new ArrayList<>();
    private ListView listView;
    private int maxCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        setTheme(intent.getIntExtra(PhotoPickerBuilder.EXTRA_THEME, 0));
        super.onCreate(savedInstanceState);
        setTitle(intent.getStringExtra(PhotoPickerBuilder.EXTRA_TITLE));
        maxCount = intent.getIntExtra(PhotoPickerBuilder.EXTRA_MAX_COUNT, 1);
        setResult(RESULT_CANCELED);

        List<String> names = new ArrayList<>();
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME};
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                columns, null, null, MediaStore.Images.Media._ID + " DESC")) {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    imageUris.add(ContentUris.withAppendedId(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)));
                    names.add(cursor.getString(1));
                }
            }
        }

        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_multiple_choice, names));
        ArrayList<Uri> preselected = intent.getParcelableArrayListExtra(PhotoPickerBuilder.EXTRA_SELECTED);
        for (int i = 0; i < imageUris.size(); i++) {
            if (preselected.contains(imageUris.get(i))) {
                listView.setItemChecked(i, true);
            }
        }
        // The list has already toggled the row when this runs; undo a tap past the maximum.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (listView.isItemChecked(position) && listView.getCheckedItemCount() > maxCount) {
                listView.setItemChecked(position, false);
            }
        });

        Button done = new Button(this);
        done.setText("Done");
        done.setOnClickListener(v -> finishWithSelection());

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(listView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        root.addView(done, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    private void finishWithSelection() {
        ArrayList<Uri> selected = new ArrayList<>();
        for (int i = 0; i < imageUris.size(); i++) {
            if (listView.isItemChecked(i)) {
                selected.add(imageUris.get(i));
            }
        }
        Intent data = new Intent();
        data.putParcelableArrayListExtra("SELECTED_PHOTOS", selected);
        setResult(RESULT_OK, data);
        finish();
    }
}
