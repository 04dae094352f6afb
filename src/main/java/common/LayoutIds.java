/*
 * Maps the layout resources the editor screens use to constants of the same name, read from R.
 */
package common;

import com.gardatix.gardenphotoframes.R;

/**
 * The layout resources that the editor screens use, each bound to the aapt-made R field of the
 * same name.
 */
public final class LayoutIds {
    /**
     * Private, so the class only serves as a holder of constants.
     */
    private LayoutIds() {
    }

    public static final int activityLandscapeEdit = R.layout.activityLandscapeEdit;
    public static final int ads_recycler_rounded = R.layout.ads_recycler_rounded;
    public static final int background_item = R.layout.background_item;
    public static final int background_sheet = R.layout.background_sheet;
    public static final int categories_list_item = R.layout.categories_list_item;
    public static final int category_name_layout = R.layout.category_name_layout;
    public static final int dialogAddText = R.layout.dialogAddText;
    public static final int dialogStickers = R.layout.dialogStickers;
    public static final int dialog_frame_detail = R.layout.dialog_frame_detail;
    public static final int dialog_frame_locked = R.layout.dialog_frame_locked;
    public static final int dialog_image = R.layout.dialog_image;
    /**
     * exit_dailog and exit_dialog are two separate layouts; each screen must keep the one it
     * already inflates.
     */
    public static final int exit_dailog = R.layout.exit_dailog;
    public static final int exit_dialog = R.layout.exit_dialog;
    public static final int fontItem = R.layout.fontItem;
    public static final int fontSpinnerItem = R.layout.fontSpinnerItem;
    public static final int frameThumbItem = R.layout.frameThumbItem;
    public static final int frame_activity = R.layout.frame_activity;
    public static final int image_category_dailog = R.layout.image_category_dailog;
    /**
     * locked_dialog and dialog_frame_locked are separate layouts, as are premium_dialog and the
     * others here with similar names.
     */
    public static final int locked_dialog = R.layout.locked_dialog;
    public static final int portraitEdit = R.layout.portraitEdit;
    public static final int portrait_item = R.layout.portrait_item;
    public static final int premium_dialog = R.layout.premium_dialog;
    public static final int rate_us_dialog = R.layout.rate_us_dialog;
    public static final int ratedialog = R.layout.ratedialog;
    public static final int single_portrait_edit_portrait = R.layout.single_portrait_edit_portrait;
    public static final int square_layout = R.layout.square_layout;
    /**
     * stickerItem and sticker_item differ only in spelling but are distinct resources, as are
     * rate_us_dialog and ratedialog.
     */
    public static final int stickerItem = R.layout.stickerItem;
    public static final int sticker_item = R.layout.sticker_item;
    public static final int textDialog = R.layout.textDialog;
    public static final int thumbItem = R.layout.thumbItem;
}
