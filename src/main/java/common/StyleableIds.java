/*
 * Maps the styleable arrays and attribute indexes the editor screens use to constants of the same
 * name, read from R.
 */
package common;

import com.gardatix.gardenphotoframes.R;

/**
 * The styleable arrays that the editor screens read from their theme, each with the index of its
 * one attribute (android:galleryItemBackground).
 */
public final class StyleableIds {
    /**
     * Private, so the class only serves as a holder of constants.
     */
    private StyleableIds() {
    }

    public static final int[] galleryTheme = R.styleable.galleryTheme;
    /**
     * An index into galleryTheme, not a resource id: it selects the entry in the TypedArray
     * obtained with that array.
     */
    public static final int galleryItemBackground = R.styleable.galleryTheme_android_galleryItemBackground;
    public static final int[] galleryStyle = R.styleable.galleryStyle;
    /**
     * Belongs to galleryStyle; using it with the galleryTheme array would read the wrong position.
     */
    public static final int galleryStyleItemBackground = R.styleable.galleryStyle_android_galleryItemBackground;
}
