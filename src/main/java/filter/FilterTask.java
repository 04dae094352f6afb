/*
 * Pairs a display name with a bitmap transformation that subclasses supply through apply.
 */
package filter;

import android.graphics.Bitmap;

/**
 * One effect of the filter strip: the name shown for it and the work that turns a bitmap into a
 * new, filtered one.
 */
public abstract class FilterTask {

    /**
     * Set once by the constructor and returned unchanged by getName, so the label never changes
     * after construction.
     */
    private final String name;

    public FilterTask(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns a new bitmap with the effect applied; source is left unchanged.
     */
    public abstract Bitmap apply(Bitmap source);
}
