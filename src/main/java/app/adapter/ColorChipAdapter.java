/*
 * Shows one row with a text label drawn over a colored swatch, under a header with a title and an
 * optional subtitle block. Both colors start as the theme values from the GlobalData application
 * object and can be replaced with setColors. The text can be replaced with setText, and either
 * change shows on the next bind. The adapter listens to its own click target and reports each
 * click to a TagClickListener as the fixed rowIndex plus the position stored in the view's tag
 * during binding.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.data.GlobalData;

public class ColorChipAdapter extends StatefulAdapter implements View.OnClickListener {
    private Context context;
    /**
     * The application context is cast to GlobalData, so the app's Application class must be
     * GlobalData or construction throws ClassCastException.
     */
    private GlobalData appData = null;

    private TagClickListener tagListener = null;

    private String text = "";
    private String title = "";
    private String subtitle = "";
    /**
     * Overwritten with the theme background in the constructor, so the zero start value never
     * reaches a view.
     */
    private int backgroundColor = 0x00;
    private int textColor = 0x00;
    /**
     * Passed back unchanged with every tag click, so one listener shared by several of these
     * adapters knows which one fired.
     */
    private int rowIndex = 0;

    public ColorChipAdapter(Context context, String title, String subtitle, String text, int rowIndex) {
        super(new ListItemConfig.Builder(R.layout.list_color_chip)
                .setHeaderLayout(R.layout.list_base_header)
                .build());

        this.context = context;
        this.appData = (GlobalData) context.getApplicationContext();
        this.backgroundColor = appData.getThemeBackground();
        this.textColor = appData.getThemeColor();

        this.text = text;
        this.subtitle = subtitle;
        this.title = title;
        this.rowIndex = rowIndex;

        setHeaderShown(true);
    }

    /**
     * The caller's header layout must still contain R.id.title, R.id.subtitle and R.id.container,
     * because onBindHeader uses all three without null checks.
     */
    public ColorChipAdapter(Context context, String title, String subtitle, String text, int rowIndex, int headerLayout) {
        super(new ListItemConfig.Builder(R.layout.list_color_chip)
                .setHeaderLayout(headerLayout)
                .build());

        this.context = context;
        this.appData = (GlobalData) context.getApplicationContext();
        this.backgroundColor = appData.getThemeBackground();
        this.textColor = appData.getThemeColor();

        this.text = text;
        this.subtitle = subtitle;
        this.title = title;
        this.rowIndex = rowIndex;

        setHeaderShown(true);
    }

    // --- method implementation ---

    @Override
    public boolean isSelectable(int position) {
        return true;
    }

    /**
     * Only stores the colors; nothing is redrawn until the row is bound again.
     */
    public void setColors(int backgroundColor, int textColor) {
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTagListener(TagClickListener listener) {
        this.tagListener = listener;
    }

    @Override
    public int getLoadedCount() {
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(View view) {
        return new HeaderHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(View view) {
        return new ColorHolder(view);
    }

    @Override
    public void onClick(View v) {
        // Only the click target registered in onBindLoaded is handled; any other id is ignored.
        switch (v.getId()) {
            case R.id.quote_entry_button:
                // The tag is the Integer set in onBindLoaded, so the cast unboxes it; a view
                // without that tag would throw.
                if (tagListener != null) tagListener.onTagClicked(rowIndex, (int) v.getTag());
                break;

            default:
                break;
        }
    }

    @Override
    public void onBindHeader(RecyclerView.ViewHolder viewHolder) {
        HeaderHolder h = (HeaderHolder) viewHolder;

        // The subtitle field is shown in the title view, and the title field below goes into the
        // subtitle view.
        HeaderHolder.getTitleView(h).setText(subtitle);

        // For example, with title "" and subtitle "Colors", "Colors" appears in the title view and
        // the container holding the subtitle view is hidden.
        if (title.length() == 0)
            HeaderHolder.getContainer(h).setVisibility(View.GONE);
        else {
            HeaderHolder.getContainer(h).setVisibility(View.VISIBLE);
            HeaderHolder.getSubtitle(h).setText(title);
        }

    }

    @Override
    public void onBindLoaded(RecyclerView.ViewHolder viewHolder, int position) {
        ColorHolder h = (ColorHolder) viewHolder;

        ColorHolder.getLabel(h).setText(text);
        ColorHolder.getLabel(h).setTextColor(textColor);

        // The position goes into the tag so onClick can report it without a lookup, and this
        // adapter is the click listener.
        ColorHolder.getClickTarget(h).setTag(position);
        ColorHolder.getClickTarget(h).setOnClickListener(this);

        // The swatch is the view with id selectionIndicator, painted with the stored background
        // color.
        ColorHolder.getSwatch(h).setBackgroundColor(backgroundColor);

    }

    // --- nested classes ---

    public interface TagClickListener {
        /**
         * value is the position read from the clicked view's tag.
         */
        public abstract void onTagClicked(int rowIndex, int value);
    }

    public static class HeaderHolder extends RecyclerView.ViewHolder {
        private TextView titleView = null;
        private TextView subtitleView = null;
        private LinearLayout container = null;

        public HeaderHolder(View view) {
            super(view);
            this.titleView = view.findViewById(R.id.title);
            this.subtitleView = view.findViewById(R.id.subtitle);
            this.container = view.findViewById(R.id.container);
        }

        // --- accessors ---

        static LinearLayout getContainer(HeaderHolder h) { return h.container; }
        static TextView getSubtitle(HeaderHolder h) { return h.subtitleView; }
        static TextView getTitleView(HeaderHolder h) { return h.titleView; }

    }

    public static class ColorHolder extends RecyclerView.ViewHolder {
        private TextView label = null;
        private View swatch = null;
        private LinearLayout clickTarget = null;

        public ColorHolder(View view) {
            super(view);

            this.label = view.findViewById(R.id.item_label);
            this.swatch = view.findViewById(R.id.selectionIndicator);
            // The click target is the layout with id quote_entry_button, the same id onClick
            // switches on.
            this.clickTarget = view.findViewById(R.id.quote_entry_button);
        }

        // --- accessors ---

        static View getSwatch(ColorHolder h) { return h.swatch; }
        static TextView getLabel(ColorHolder h) { return h.label; }
        static LinearLayout getClickTarget(ColorHolder h) { return h.clickTarget; }
    }

}
