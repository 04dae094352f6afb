/*
 * Maps the colour resources the editor screens use to constants of the same name, read from R.
 */
package common;

import com.gardatix.gardenphotoframes.R;

/**
 * The colour resources that the editor screens use, each bound to the aapt-made R field of the
 * same name.
 */
public final class ColorIds {
    /**
     * Private, so the class only serves as a holder of constants.
     */
    private ColorIds() {
    }

    public static final int panel_dark = R.color.panel_dark;
    public static final int panel_light = R.color.panel_light;
    public static final int tab_normal = R.color.tab_normal;
    public static final int tab_selected = R.color.tab_selected;
}
