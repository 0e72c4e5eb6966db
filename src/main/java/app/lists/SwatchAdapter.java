/*
 * Shows a header with a title and an optional subtitle above one colour swatch row that carries a
 * label and is tinted with a stored colour int. The row uses the list_item_4 layout and the header
 * uses list_header_1. Tapping the swatch calls OnSwatchSelectedListener with no arguments.
 * setColor and setLabel only update fields, which are applied the next time the swatch row is
 * bound.
 */
package app.lists;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.data.GlobalData;

import app.adapter.StatefulAdapter;
import app.adapter.ListItemConfig;

public class SwatchAdapter extends StatefulAdapter implements View.OnClickListener {

    /**
     * Cast from the application context, so the Application class must be GlobalData or
     * construction throws ClassCastException.
     */
    private GlobalData app = null;
    private OnSwatchSelectedListener listener = null;

    private String label;
    private String title;
    private String subtitle;
    /**
     * Starts at 0, which as an ARGB colour is fully transparent, until the constructor stores the
     * caller's value.
     */
    private int color = 0;
    private Context context;

    public SwatchAdapter(Context context, String title, String subtitle, String label, int color) {
        super(new ListItemConfig.Builder(R.layout.list_item_4)
                .setHeaderLayout(R.layout.list_header_1)
                .build());
        this.label = label;
        this.title = subtitle;
        this.subtitle = title;
        this.context = context;
        this.app = (GlobalData) this.context.getApplicationContext();
        this.color = color;
        setHeaderShown(true);
    }


    @Override
    public boolean isSelectable(int viewType) {
        return true;
    }

    @Override
    public int getLoadedCount() {
        // Always a single swatch row, so onBindLoaded ignores its position.
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(View header) {
        return new SwatchHeaderHolder(header);
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(View swatchView) {
        return new SwatchHolder(swatchView);
    }

    @Override
    public void onClick(View view) {
        // There is no id check: any view given this listener fires the callback, and onBindLoaded
        // attaches it only to the swatch.
        if (this.listener != null)
            listener.onSwatchSelected();
    }

    @Override
    public void onBindHeader(RecyclerView.ViewHolder holder) {
        SwatchHeaderHolder headerHolder = (SwatchHeaderHolder) holder;
        SwatchHeaderHolder.getTitleView(headerHolder).setText(title);
        // The subtitle must be non-null; an empty string hides the frame, and other text shows the
        // frame and fills the subtitle view.
        if (subtitle.length() == 0) {
            SwatchHeaderHolder.getContainer(headerHolder).setVisibility(View.GONE);
        } else {
            SwatchHeaderHolder.getContainer(headerHolder).setVisibility(View.VISIBLE);
            SwatchHeaderHolder.getSubtitleView(headerHolder).setText(subtitle);
        }
    }


    @SuppressWarnings("ConstantConditions")
    @Override
    public void onBindLoaded(final RecyclerView.ViewHolder holder, int position) {
        SwatchHolder swatchHolder = (SwatchHolder) holder;
        swatchHolder.labelView.setText(label);
        // The label is always drawn white, whatever the swatch colour behind it.
        swatchHolder.labelView.setTextColor(Color.WHITE);
        // The stored int is used directly as an ARGB colour; its alpha channel sets how much of
        // the row background shows through.
        swatchHolder.swatch.setBackgroundColor(color);
        swatchHolder.swatch.setOnClickListener(this);
    }

    /**
     * Changes only the field; the swatch keeps its old colour until it is bound again.
     */
    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Like setColor, this takes effect on the next bind of the swatch row.
     */
    public void setLabel(String label) {
        this.label = label;
    }

    public void setListener(OnSwatchSelectedListener listener) {
        this.listener = listener;
    }


    public interface OnSwatchSelectedListener {
        void onSwatchSelected();
    }


    /**
     * The fields are package-private and read directly by onBindLoaded; the typed findViewById
     * calls need no casts.
     */
    public static class SwatchHolder extends RecyclerView.ViewHolder {

        TextView labelView = null;
        LinearLayout swatch = null;

        public SwatchHolder(View v) {
            super(v);
            labelView = v.findViewById(R.id.text1);
            swatch = v.findViewById(R.id.swatch);
        }
    }

    /**
     * Finds the header's title, subtitle and frame views once per holder.
     */
    public static class SwatchHeaderHolder extends RecyclerView.ViewHolder {

        private TextView titleView = null;
        private TextView subtitleView = null;
        private LinearLayout container = null;

        public SwatchHeaderHolder(View v) {
            super(v);
            titleView = (TextView) v.findViewById(R.id.title);
            subtitleView = (TextView) v.findViewById(R.id.subtitle);
            container = (LinearLayout) v.findViewById(R.id.frame);
        }

        static LinearLayout getContainer(SwatchHeaderHolder holder) {
            return holder.container;
        }

        static TextView getSubtitleView(SwatchHeaderHolder holder) {
            return holder.subtitleView;
        }

        static TextView getTitleView(SwatchHeaderHolder holder) {
            return holder.titleView;
        }
    }
}
