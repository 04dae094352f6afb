/*
 * Keeps the one process-wide editing state for the framed photo and runs filters away from the UI
 * thread. Screens store the original with setBitmap, attach themselves with setListener and call
 * applyFilter. Each filter runs on the single worker thread against the original, its result is
 * stored in filteredBitmap and then posted to the main looper, where whichever listener is
 * attached at that moment receives it.
 */
package editor;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import filter.FilterTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The one shared editor of the photo being framed. It keeps the original bitmap and the last
 * filtered result, runs filters on a single background thread and hands each result to the
 * current listener on the UI thread.
 */
public class ImageEditor {

    /**
     * Created eagerly when the class loads; every screen works on this same instance.
     */
    private static final ImageEditor INSTANCE = new ImageEditor();

    /**
     * One worker thread runs filters one at a time in the order they were asked for, so the last
     * request is also the last to finish and filteredBitmap ends as its result.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Posting to the main looper is how results reach the listener on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Bitmap originalBitmap;
    /**
     * volatile because it is written on the worker thread and read from the UI thread.
     */
    private volatile Bitmap filteredBitmap;
    /**
     * Read again each time a result is delivered, not captured when the filter starts.
     */
    private ProcessListener listener;

    private ImageEditor() {
    }

    public static ImageEditor getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps bitmap as the original that every filter starts from.
     */
    public void setBitmap(Bitmap bitmap) {
        // Affects only filters started after this call; a running filter keeps the bitmap it was
        // given.
        originalBitmap = bitmap;
    }

    public Bitmap getOriginalBitmap() {
        return originalBitmap;
    }

    /**
     * The result of the last filter that finished.
     */
    public Bitmap getFilteredBitmap() {
        return filteredBitmap;
    }

    /**
     * The listener is read when a result is delivered, so a screen that re-attaches itself still
     * gets the result of a filter started before.
     */
    public void setListener(ProcessListener listener) {
        this.listener = listener;
    }

    /**
     * Tells the listener the filter started, runs task on the original bitmap off the UI thread,
     * keeps the result and passes it to the listener on the UI thread.
     */
    public void applyFilter(final FilterTask task) {
        // onFilterStarted is called on the caller's thread, before the work is queued.
        if (listener != null) {
            listener.onFilterStarted();
        }
        // Captured now, so a later setBitmap cannot change the input of this task.
        final Bitmap source = originalBitmap;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap result = task.apply(source);
                // Stored before the post, so getFilteredBitmap already returns this result when
                // the listener is called.
                filteredBitmap = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Results of earlier requests are delivered too, in order, with the newest
                        // result arriving last.
                        if (listener != null) {
                            listener.onFilterApplied(result);
                        }
                    }
                });
            }
        });
    }
}
