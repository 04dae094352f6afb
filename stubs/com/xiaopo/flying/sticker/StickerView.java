// Stand-in for the sticker library's StickerView, written for this project.
// It does only what the app's screens call: add bitmap or drawable stickers,
// drop the selection, lock against touch, and drag a sticker by touch.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class StickerView extends FrameLayout {

    /** One sticker: what it shows, its size and its top-left position in the view. */
    private static class Sticker {
        final Drawable drawable;
        final int width;
        final int height;
        float x;
        float y;

        Sticker(Drawable drawable, int width, int height) {
            this.drawable = drawable;
            this.width = width;
            this.height = height;
        }

        boolean contains(float px, float py) {
            return px >= x && px < x + width && py >= y && py < y + height;
        }
    }

    private final List<Sticker> stickers = new ArrayList<>();
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Sticker selected;
    private boolean locked;
    private float lastX;
    private float lastY;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(2f);
        outlinePaint.setColor(Color.GRAY);
    }

    /** Adds a sticker showing the bitmap at its pixel size. */
    public void addSticker(Bitmap bitmap) {
        add(new Sticker(new BitmapDrawable(getResources(), bitmap), bitmap.getWidth(), bitmap.getHeight()));
    }

    /** Adds a sticker showing the drawable at its intrinsic size. */
    public void addSticker(Drawable drawable) {
        add(new Sticker(drawable, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()));
    }

    /** Drops the current selection. */
    public void clearSelection() {
        selected = null;
        invalidate();
    }

    /** True locks the stickers against touch, false unlocks them. */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    private void add(Sticker sticker) {
        if (getWidth() > 0 && getHeight() > 0) {
            sticker.x = (getWidth() - sticker.width) / 2f;
            sticker.y = (getHeight() - sticker.height) / 2f;
        }
        stickers.add(sticker);
        selected = sticker;
        invalidate();
    }

    /** Returns the top-most sticker under the point, or null. */
    private Sticker findSticker(float px, float py) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(px, py)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) {
            canvas.save();
            canvas.translate(sticker.x, sticker.y);
            sticker.drawable.setBounds(0, 0, sticker.width, sticker.height);
            sticker.drawable.draw(canvas);
            if (sticker == selected) {
                // A plain gray frame marks the selection here; the library draws its own border
                // and can show action icons at the sticker's corners.
                canvas.drawRect(0, 0, sticker.width, sticker.height, outlinePaint);
            }
            canvas.restore();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !locked
                && ev.getActionMasked() == MotionEvent.ACTION_DOWN
                && findSticker(ev.getX(), ev.getY()) != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only one-finger drags move a sticker here; the library can also scale and rotate a
        // sticker by pinching and through its corner icons.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Sticker hit = locked ? null : findSticker(ev.getX(), ev.getY());
                if (hit == null) {
                    return false;
                }
                selected = hit;
                lastX = ev.getX();
                lastY = ev.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (selected != null && !locked) {
                    selected.x += ev.getX() - lastX;
                    selected.y += ev.getY() - lastY;
                    lastX = ev.getX();
                    lastY = ev.getY();
                    invalidate();
                }
                return true;
            default:
                return true;
        }
    }
}
