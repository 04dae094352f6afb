/*
 * Builds a dialog whose content is a grid of square colour swatches made in code, with no layout
 * resource. The constructor turns fixed dp sizes into pixels, makes one bordered view per entry of
 * COLORS and adds them to a four-column GridLayout in array order. Each swatch holds its own click
 * handler, which reports that swatch's colour to the listener and then closes the dialog.
 */
package colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.GridLayout;

/**
 * A dialog with a grid of colour swatches. The swatch equal to the initial colour has a border;
 * tapping a swatch passes its colour to the listener and closes the dialog.
 */
public class ColorPickerDialog extends Dialog {

    /**
     * Receives the colour the user tapped.
     */
    public interface OnColorSelectedListener {
        /**
         * Called once per tap, from the swatch's click handler, just before the dialog is
         * dismissed.
         */
        void onColorSelected(int color);
    }

    /**
     * Sixteen colours in reading order, so with COLUMNS at 4 they fill four rows of four; adding
     * or removing entries only changes the number of rows.
     */
    private static final int[] COLORS = {
            Color.BLACK, Color.WHITE, Color.GRAY, Color.LTGRAY,
            Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW,
            Color.CYAN, Color.MAGENTA, 0xFFFF8800, 0xFF8800CC,
            0xFF8B4513, 0xFFFF69B4, 0xFF006400, 0xFF000080
    };

    /**
     * Only the column count is fixed; GridLayout adds rows as views are added.
     */
    private static final int COLUMNS = 4;

    public ColorPickerDialog(Context context, int initialColor, final OnColorSelectedListener listener) {
        super(context);
        // Sizes are given in dp and scaled here; on a density of 2.0 a swatch is 96 px, the margin
        // 12 px and the selected border 8 px.
        float density = context.getResources().getDisplayMetrics().density;
        int size = Math.round(48 * density);
        int margin = Math.round(6 * density);
        int border = Math.round(4 * density);

        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(COLUMNS);
        grid.setPadding(margin, margin, margin, margin);
        for (final int color : COLORS) {
            GradientDrawable swatch = new GradientDrawable();
            swatch.setColor(color);
            // Exact int comparison, alpha included, so an initial colour not in COLORS leaves
            // every swatch with the thin border.
            if (color == initialColor) {
                // Mid grey shows on light and dark swatches alike.
                swatch.setStroke(border, 0xFF808080);
            } else {
                // This width is 1 pixel, not scaled by density.
                swatch.setStroke(1, Color.DKGRAY);
            }
            View view = new View(context);
            view.setBackground(swatch);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            params.setMargins(margin, margin, margin, margin);
            view.setLayoutParams(params);
            // The loop variable is final, so each handler keeps the colour of its own swatch.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // listener is called without a null check, so it must be non-null.
                    listener.onColorSelected(color);
                    dismiss();
                }
            });
            grid.addView(view);
        }
        setContentView(grid);
    }
}
