/*
 * Two UI-thread callbacks around one filter run: a start signal, then the finished bitmap.
 */
package editor;

import android.graphics.Bitmap;

/**
 * Told by ImageEditor when a filter starts and when its result is ready. Both calls arrive on the
 * UI thread.
 */
public interface ProcessListener {

    void onFilterStarted();

    void onFilterApplied(Bitmap bitmap);
}
