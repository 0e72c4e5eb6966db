/*
 * Shows a single title and value pair, placing both in the header view and reporting no loaded
 * rows.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.dravilix.all4hue.R;

public class InfoRowAdapter extends StatefulAdapter {
    private Context context;

    private String title;
    private String value;

    public InfoRowAdapter(Context context, String title, String value) {
        super(new ListItemConfig.Builder(R.layout.list_info_value)
                .setHeaderLayout(R.layout.list_detail_header)
                .build());

        this.context = context;

        this.title = title;
        this.value = value;

        // The header must be shown, since it is the only view that carries content.
        setHeaderShown(true);
    }

    @Override
    public boolean isSelectable(int position) {
        return true;
    }

    @Override
    public int getLoadedCount() {
        // There are zero loaded rows because all content lives in the header, which is why
        // createItemHolder and onBindLoaded do nothing useful.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(View view) {
        // The header layout is list_detail_header, so InfoHolder looks up R.id.title and
        // R.id.value there, not in list_info_value.
        return new InfoHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(View view) {
        return null;
    }

    @Override
    public void onBindHeader(RecyclerView.ViewHolder viewHolder) {
        InfoHolder h = (InfoHolder) viewHolder;

        // Both views are used without null checks, so the header layout must contain both ids.
        InfoHolder.getTitle(h).setText(title);
        InfoHolder.getValue(h).setText(value);
    }

    @Override
    public void onBindLoaded(RecyclerView.ViewHolder viewHolder, int position) {
    }

    // --- nested classes ---

    public static class InfoHolder extends RecyclerView.ViewHolder {
        private TextView title = null;
        private TextView value = null;

        public InfoHolder(View view) {
            super(view);

            this.title = view.findViewById(R.id.title);
            this.value = view.findViewById(R.id.value);
        }

        // --- accessors ---

        static TextView getValue(InfoHolder h) { return h.value; }
        static TextView getTitle(InfoHolder h) { return h.title; }
    }

}
