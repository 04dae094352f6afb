/*
 * Keeps the gap between finger and view found at touch-down and reapplies it on every move. The
 * view's corner therefore stays at the same spot under the finger.
 */
package touch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Drags the touched view so that it follows the finger.
 */
public class MoveTouchListener implements View.OnTouchListener {

    private float offsetX;
    private float offsetY;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Offset between the view's position and the finger, kept while dragging.
                offsetX = view.getX() - event.getRawX();
                offsetY = view.getY() - event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                view.setX(event.getRawX() + offsetX);
                view.setY(event.getRawY() + offsetY);
                break;
            default:
                break;
        }
        // Returning true consumes ACTION_DOWN, which the framework requires before it delivers the
        // MOVE events that follow.
        return true;
    }
}
