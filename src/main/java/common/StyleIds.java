/*
 * Maps the style resources the editor screens use to constants of the same name, read from R.
 */
package common;

import com.gardatix.gardenphotoframes.R;

/**
 * The style resources that the editor screens use, each bound to the aapt-made R field of the
 * same name.
 */
public final class StyleIds {
    /**
     * Private, so the class only serves as a holder of constants.
     */
    private StyleIds() {
    }

    /**
     * FullScreenDialog and fullScreenDialog differ only in case and are two separate styles.
     */
    public static final int FullScreenDialog = R.style.FullScreenDialog;
    public static final int PickerTheme = R.style.PickerTheme;
    public static final int Theme_FrameBorders = R.style.Theme_FrameBorders;
    public static final int fullScreenDialog = R.style.fullScreenDialog;
}
