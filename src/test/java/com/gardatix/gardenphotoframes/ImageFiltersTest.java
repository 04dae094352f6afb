/*
 * Checks ImageFilters on a uniform 4×4 photo of (200, 10, 250), sampling one pixel of each result.
 */
package com.gardatix.gardenphotoframes;

import static com.gardatix.gardenphotoframes.TestSupport.photo;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import common.ImageFilters;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rule the effect buttons rest on: every channel stays within 0..255 and the input left alone. */
@RunWith(RobolectricTestRunner.class)
public class ImageFiltersTest {
    @Test
    public void channelsAreClampedAndTheInputIsLeftAlone() {
        ImageFilters filters = new ImageFilters();
        Bitmap source = photo(4, 4, Color.rgb(200, 10, 250));
        // Brightness +80 gives 280, 90 and 330, and the first and last are clamped to 255.
        assertEquals(Color.rgb(255, 90, 255), filters.applyBrightness(source, 80).getPixel(1, 1));
        // Brightness -300 drives every channel below zero, so all three are clamped to 0.
        assertEquals(Color.rgb(0, 0, 0), filters.applyBrightness(source, -300).getPixel(1, 1));
        assertEquals(Color.rgb(255, 0, 255), filters.applyContrast(source, 100).getPixel(1, 1));
        // A pure red tint keeps the red of 200 and drops green and blue to 0.
        assertEquals(Color.rgb(200, 0, 0), filters.applyTint(source, 255, 0, 0).getPixel(1, 1));
        // Read last, after all four effects, so this proves none of them wrote into the source.
        assertEquals(Color.rgb(200, 10, 250), source.getPixel(1, 1));
    }
}
