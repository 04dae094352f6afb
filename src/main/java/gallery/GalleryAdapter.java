/*
 * Feeds the filter strip with one text label per filter, reading FilterRegistry.filters afresh on
 * every call rather than keeping a copy. getCount, getItem and getView all index that same list,
 * so a position maps to the same filter everywhere. getView reuses a recycled TextView when the
 * strip offers one and only builds and styles a new label otherwise.
 */
package gallery;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.TextView;

import editor.FilterRegistry;

/**
 * Adapter of a filter strip (an android.widget.Gallery): one item per FilterRegistry.filters
 * entry, in the same order, each shown as a TextView with the filter's name.
 */
public class GalleryAdapter extends BaseAdapter {

    private final Context context;

    public GalleryAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return FilterRegistry.filters.size();
    }

    @Override
    public Object getItem(int position) {
        return FilterRegistry.filters.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids stay stable only while the registry's order does.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        // A recycled TextView keeps its earlier styling, so only its text needs resetting below.
        if (convertView instanceof TextView) {
            textView = (TextView) convertView;
        } else {
            // Padding is given in dp and converted to pixels by the screen density: at density 3,
            // 16 becomes 48 px and 12 becomes 36 px.
            float density = context.getResources().getDisplayMetrics().density;
            int horizontal = Math.round(16 * density);
            int vertical = Math.round(12 * density);
            textView = new TextView(context);
            textView.setTextColor(Color.WHITE);
            textView.setBackgroundColor(Color.DKGRAY);
            textView.setTextSize(16f);
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(horizontal, vertical, horizontal, vertical);
            // The parent is a Gallery, so its own LayoutParams type is used.
            textView.setLayoutParams(new Gallery.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // This runs for both new and recycled views, so a recycled label never shows a stale name.
        textView.setText(FilterRegistry.filters.get(position).getName());
        return textView;
    }
}
