/*
 * Applies brightness, tint and contrast to a bitmap through one shared per-pixel loop. Each public
 * method only supplies a ChannelRule; mapChannels unpacks every pixel into red, green and blue,
 * runs the rule on each channel, clamps the result and packs it back with the original alpha. The
 * instance holds no state, so one object can serve every caller.
 */
package common;

import android.graphics.Bitmap;

/**
 * Simple per-pixel effects. Each method returns a new ARGB_8888 bitmap of the same size, keeps
 * the alpha of every pixel, clamps each colour channel to 0..255 and leaves the input unchanged.
 */
public class ImageFilters {

    /**
     * Adds value to the red, green and blue channel of every pixel. A negative value darkens.
     */
    public Bitmap applyBrightness(Bitmap src, int value) {
        // Example with value 60: a channel of 230 becomes 290 and is clamped to 255; 100 becomes
        // 160.
        return mapChannels(src, (channel, c) -> c + value);
    }

    /**
     * Tints every pixel by multiplying each channel by the given colour component / 255, so
     * (255, 0, 0) keeps only the red channel and (255, 255, 255) leaves the picture as it is.
     */
    public Bitmap applyTint(Bitmap src, double red, double green, double blue) {
        // With (255, 220, 170) the factors are 1, about 0.863 and about 0.667, so a green of 200
        // becomes round(172.55) = 173.
        double[] factors = {red / 255.0, green / 255.0, blue / 255.0};
        return mapChannels(src, (channel, c) -> (int) Math.round(c * factors[channel]));
    }

    /**
     * Changes contrast by value: factor = ((value + 100) / 100)^2 and each channel c becomes
     * ((c / 255 - 0.5) * factor + 0.5) * 255. A positive value raises contrast, 0 keeps it.
     */
    public Bitmap applyContrast(Bitmap src, int value) {
        // Value 50 gives factor 2.25: a channel of 100 becomes round(65.63) = 66 and 200 becomes
        // 291, clamped to 255. Value -100 gives factor 0, which turns every channel into
        // round(127.5) = 128.
        double factor = Math.pow((value + 100) / 100.0, 2);
        return mapChannels(src, (channel, c) -> (int) Math.round(((c / 255.0 - 0.5) * factor + 0.5) * 255.0));
    }

    /** How one colour channel (0 red, 1 green, 2 blue) of a pixel changes. */
    private interface ChannelRule {
        /**
         * Returns the new channel value, which may be out of range; mapChannels clamps it.
         */
        int apply(int channel, int value);
    }

    private static Bitmap mapChannels(Bitmap src, ChannelRule rule) {
        int width = src.getWidth();
        int height = src.getHeight();
        int[] pixels = new int[width * height];
        // Reads all pixels into one row-major array, with width as the stride, so index i is pixel
        // (i % width, i / width).
        src.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int r = clamp(rule.apply(0, (p >> 16) & 0xFF));
            int g = clamp(rule.apply(1, (p >> 8) & 0xFF));
            int b = clamp(rule.apply(2, p & 0xFF));
            // Example with brightness 60: pixel 0x80FF4010 gives red 255 + 60 = 315, clamped to
            // 255, green 0x7C and blue 0x4C, so 0x80FF7C4C with its alpha 0x80 kept.
            pixels[i] = (p & 0xFF000000) | (r << 16) | (g << 8) | b;
        }
        // A new bitmap is created rather than writing back, so src is never modified.
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    private static int clamp(int value) {
        // Maps anything below 0 to 0 and anything above 255 to 255.
        return value < 0 ? 0 : Math.min(value, 255);
    }
}
