/*
 * Defines every filter in the filter strips as a named FilterTask in one immutable list.
 * Grayscale, Sepia and Invert are built as colour matrices and drawn through applyMatrix; Bright,
 * Dark, Warm and High contrast call the per-pixel methods of one shared ImageFilters. Every entry
 * returns a new bitmap and leaves its source as it is, so filters can always start again from the
 * same original.
 */
package editor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import common.ImageFilters;
import filter.FilterTask;

import java.util.List;

/**
 * The fixed, unmodifiable list of effects offered in the filter strips. A strip position is an
 * index into this list, so the order must not change.
 */
public class FilterRegistry {

    /**
     * ImageFilters has no fields, so one instance serves every filter.
     */
    private static final ImageFilters IMAGE_FILTERS = new ImageFilters();

    /**
     * List.of gives a list that rejects nulls and throws on any change, so new filters must be
     * added here in source.
     */
    public static final List<FilterTask> filters = List.of(
            new FilterTask("Original") {
                @Override
                public Bitmap apply(Bitmap source) {
                    // Returns a copy, not source itself, so a later change to the result cannot
                    // reach the original; the copy is immutable.
                    return source.copy(Bitmap.Config.ARGB_8888, false);
                }
            },
            new FilterTask("Grayscale") {
                @Override
                public Bitmap apply(Bitmap source) {
                    ColorMatrix matrix = new ColorMatrix();
                    // Saturation 0 sets every channel to the same weighted luminance, keeping
                    // alpha.
                    matrix.setSaturation(0f);
                    return applyMatrix(source, matrix);
                }
            },
            new FilterTask("Sepia") {
                @Override
                public Bitmap apply(Bitmap source) {
                    ColorMatrix matrix = new ColorMatrix();
                    matrix.setSaturation(0f);
                    ColorMatrix brown = new ColorMatrix();
                    // Scales the grey result per channel: a grey of 200 becomes (200, 170, 130);
                    // alpha is kept.
                    brown.setScale(1f, 0.85f, 0.65f, 1f);
                    matrix.postConcat(brown);
                    return applyMatrix(source, matrix);
                }
            },
            new FilterTask("Invert") {
                @Override
                public Bitmap apply(Bitmap source) {
                    // Each colour channel becomes 255 minus itself, so 30 turns into 225; the last
                    // row leaves alpha unchanged.
                    ColorMatrix matrix = new ColorMatrix(new float[] {
                            -1f, 0f, 0f, 0f, 255f,
                            0f, -1f, 0f, 0f, 255f,
                            0f, 0f, -1f, 0f, 255f,
                            0f, 0f, 0f, 1f, 0f
                    });
                    return applyMatrix(source, matrix);
                }
            },
            new FilterTask("Bright") {
                @Override
                public Bitmap apply(Bitmap source) {
                    // Adds 60 to each channel, clamped at 255; Dark below subtracts the same
                    // amount, clamped at 0.
                    return IMAGE_FILTERS.applyBrightness(source, 60);
                }
            },
            new FilterTask("Dark") {
                @Override
                public Bitmap apply(Bitmap source) {
                    return IMAGE_FILTERS.applyBrightness(source, -60);
                }
            },
            new FilterTask("Warm") {
                @Override
                public Bitmap apply(Bitmap source) {
                    return IMAGE_FILTERS.applyTint(source, 255.0, 220.0, 170.0);
                }
            },
            new FilterTask("High contrast") {
                @Override
                public Bitmap apply(Bitmap source) {
                    // Factor (150 / 100)^2 = 2.25 around mid grey, so light and dark tones move
                    // apart.
                    return IMAGE_FILTERS.applyContrast(source, 50);
                }
            });

    private FilterRegistry() {
    }

    /**
     * Draws source through the colour matrix onto a new bitmap.
     */
    private static Bitmap applyMatrix(Bitmap source, ColorMatrix colorMatrix) {
        // Same size as source and drawn at (0, 0) with no scaling, so pixels line up one to one.
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        return result;
    }
}
