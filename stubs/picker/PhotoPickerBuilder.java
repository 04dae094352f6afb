// Stand-in for the photo-picker library's builder, written for this project.
// It does only what the app's screens call: it collects the theme, title,
// maximum count and already-selected Uris and starts PhotoPickerActivity.
// Setters for settings this stand-in has no use for just return the builder.
package picker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

public class PhotoPickerBuilder {

    static final String EXTRA_THEME = "picker.extra.THEME";
    static final String EXTRA_TITLE = "picker.extra.TITLE";
    static final String EXTRA_MAX_COUNT = "picker.extra.MAX_COUNT";
    static final String EXTRA_SELECTED = "picker.extra.SELECTED";

    private int theme;
    private String title;
    private int maxCount = 1;
    private ArrayList<Uri> selectedUris = new ArrayList<>();

    public static PhotoPickerBuilder create() {
        return new PhotoPickerBuilder();
    }

    public PhotoPickerBuilder theme(int theme) {
        this.theme = theme;
        return this;
    }

    public PhotoPickerBuilder setTheme(int theme) {
        return theme(theme);
    }

    public PhotoPickerBuilder title(String title) {
        this.title = title;
        return this;
    }

    public PhotoPickerBuilder setTitle(String title) {
        return title(title);
    }

    public PhotoPickerBuilder maxSelection(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public PhotoPickerBuilder setMaxCount(int maxCount) {
        return maxSelection(maxCount);
    }

    public PhotoPickerBuilder selectedUris(ArrayList<Uri> selectedUris) {
        this.selectedUris = selectedUris;
        return this;
    }

    public PhotoPickerBuilder setSelectedPhotos(ArrayList<Uri> selectedUris) {
        return selectedUris(selectedUris);
    }

    public PhotoPickerBuilder selectionMode(int mode) {
        return this;
    }

    public PhotoPickerBuilder maxSize(int size) {
        return this;
    }

    public PhotoPickerBuilder spanCount(PickerSpanType type, int count) {
        return this;
    }

    public PhotoPickerBuilder setSpanCount(PickerSpanType type, int count) {
        return this;
    }

    public PhotoPickerBuilder includeVideo(boolean include) {
        return this;
    }

    public PhotoPickerBuilder includeImages(boolean include) {
        return this;
    }

    public PhotoPickerBuilder showGif(boolean show) {
        return this;
    }

    public PhotoPickerBuilder showCamera(boolean show) {
        return this;
    }

    public PhotoPickerBuilder showPreview(boolean show) {
        return this;
    }

    public PhotoPickerBuilder showFolders(boolean show) {
        return this;
    }

    public PhotoPickerBuilder orientation(int orientation) {
        return this;
    }

    public PhotoPickerBuilder setItemSpacing(int spacing) {
        return this;
    }

    public PhotoPickerBuilder setItemPadding(int padding) {
        return this;
    }

    public PhotoPickerBuilder setCameraEnabled(boolean enabled) {
        return this;
    }

    public PhotoPickerBuilder setPreviewEnabled(boolean enabled) {
        return this;
    }

    public PhotoPickerBuilder setVideoEnabled(boolean enabled) {
        return this;
    }

    public PhotoPickerBuilder setGifEnabled(boolean enabled) {
        return this;
    }

    public PhotoPickerBuilder setFolderMode(boolean folderMode) {
        return this;
    }

    public PhotoPickerBuilder setCountVisible(boolean visible) {
        return this;
    }

    public PhotoPickerBuilder setToolbarColor(int color) {
        return this;
    }

    /** Starts the picker screen; the result comes back to the activity's onActivityResult. */
    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, PhotoPickerActivity.class);
        intent.putExtra(EXTRA_THEME, theme);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_MAX_COUNT, maxCount);
        intent.putParcelableArrayListExtra(EXTRA_SELECTED, selectedUris);
        activity.startActivityForResult(intent, requestCode);
    }
}
