/*
 * Lists Scene entries for a RecyclerView with a text header, filling the StatefulAdapter hooks for
 * holder creation, header and row binding, and the row count. The constructor copies the scenes
 * into items. Each row shows the scene's name and sceneId, an icon chosen by the scene's type, and
 * a selection flag matched against selectedId. Card and icon taps carry the row index as tag;
 * onClick maps it back to the scene and hands it, with the view id, to the WidgetClickListener.
 * Unlike the light and sensor lists, every row uses the same fixed dark colours.
 */
package de.dravilix.all4hue.fragments.backup2022;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.StatefulAdapter;
import app.adapter.ListItemConfig;
import model.Scene;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapterklasse für Widgetliste als Tabelle
 */

public class BackupWidgetAdapter
        extends StatefulAdapter
        implements View.OnClickListener {

    /**
     * onBindHeader uses container and subtitleView without null checks, so header_container and
     * header_text must exist in the header layout. The title and buttons are optional.
     */
    public static class WidgetHeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView =  null;
        private TextView subtitleView = null;
        private Button primaryButton = null;
        private Button secondaryButton = null;
        private LinearLayout container = null;

        public WidgetHeaderViewHolder(@NonNull View view) {

            super(view);

            titleView = view.findViewById(R.id.header_title);

            subtitleView = view.findViewById(R.id.header_text);

            container = view.findViewById(R.id.header_container);

            primaryButton = view.findViewById(R.id.btnSave);

            secondaryButton = view.findViewById(R.id.btnApply);

        }
    }


    /**
     * This row has no status view, only the six views looked up here, all used unchecked in
     * onBindLoaded.
     */
    public static class WidgetViewHolder extends RecyclerView.ViewHolder {

        CardView cardView = null;
        View rowView = null;
        TextView nameView = null;
        TextView detailView = null;
        ImageView iconView = null;
        ImageView flagIconView = null;

        public WidgetViewHolder(@NonNull View itemView) {

            super(itemView);

            cardView= itemView.findViewById(R.id.entry_view);

            rowView = itemView.findViewById(R.id.listItem);

            nameView = itemView.findViewById(R.id.entryname);

            detailView = itemView.findViewById(R.id.entryid);

            iconView = itemView.findViewById(R.id.icon);

            flagIconView = itemView.findViewById(R.id.symbol);

        }
    }


    /**
     * Receives the tapped scene, its row index and the id of the tapped view, either the card or
     * the icon.
     */
    public interface WidgetClickListener {

        void onItemClick(Scene oWidget, int nPos, int nViewId);

    }


    /**
     * A raw list filled only by the constructor, so reads cast to Scene. Tag values index into it.
     */
    private List items = new ArrayList<Scene>();

    private Context context;

    private GlobalData appData = null;

    private WidgetClickListener itemClickListener = null;

    private String title;
    private String subtitle;

    private String actionText = "";

    /**
     * Compared with equalsIgnoreCase against each scene's sceneId on bind, so it must never be set
     * to null.
     */
    private String selectedId = "";


    @Override

    public boolean isSelectable(int eType) {

        return items.size() == 1;

    }


    public String getSelectedId() { return selectedId; }

    public void setItemClickListener(WidgetClickListener oListener) { itemClickListener = oListener; }

    /**
     * Changes no view. Rows pick up the new flag the next time they are bound.
     */
    public void setSelectedId(String id) { selectedId = id; }

    /**
     * Number of scenes, without the header.
     */
    @Override
    public int getLoadedCount() { return items.size(); }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(@NonNull View headerView) {

        return new WidgetHeaderViewHolder(headerView);
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(@NonNull View itemView) {

        return new WidgetViewHolder(itemView);
    }

    @Override
    public void onBindHeader(RecyclerView.ViewHolder viewHolder) {

        WidgetHeaderViewHolder headerHolder = (WidgetHeaderViewHolder) viewHolder;

        if (headerHolder.titleView != null)
            headerHolder.titleView.setText(title);

        // Hides the subtitle container when the text is empty. The subtitle must be non-null
        // because length() is called on it.
        if (subtitle.length() == 0)
            headerHolder.container.setVisibility(View.GONE);
        else {
            headerHolder.container.setVisibility(View.VISIBLE);
            headerHolder.subtitleView.setText(subtitle);
            }

        // Both buttons listen through this adapter. They have no tag, so onClick drops their taps.
        if (headerHolder.primaryButton != null) {

            headerHolder.primaryButton.setText(actionText);

            headerHolder.primaryButton.setOnClickListener(BackupWidgetAdapter.this);
        }

        if (headerHolder.secondaryButton != null) {

            headerHolder.secondaryButton.setOnClickListener(this);
        }
    }

    @Override
    public void onBindLoaded(RecyclerView.ViewHolder viewHolder, int position) {

        WidgetViewHolder itemViewHolder = (WidgetViewHolder) viewHolder;

        Scene oWidgetItem = (Scene) items.get(position);

        // The row index is stored on the card, the row and the icon. The card and the icon
        // register this adapter, so their taps can be mapped back to the scene.
        itemViewHolder.cardView.setTag(position);
        itemViewHolder.cardView.setOnClickListener(this);

        itemViewHolder.rowView.setTag(position);

        itemViewHolder.nameView.setText(oWidgetItem.name);
        itemViewHolder.detailView.setText(oWidgetItem.sceneId);

        itemViewHolder.iconView.setTag(position);

        // Bei Typ 2 das im Eintrag hinterlegte Symbol anzeigen
        if (oWidgetItem.type == 2) {

            // For type 2, sortIndex must hold a valid drawable resource id, or setImageResource
            // cannot load it. All other types get the fixed camera icon.
            itemViewHolder.iconView.setImageResource(oWidgetItem.sortIndex);

        } else {

            itemViewHolder.iconView.setImageResource(R.drawable.twotone_linked_camera_20);
        }
        itemViewHolder.iconView.setOnClickListener(this);

        // Case-insensitive match, so "x1" selects a scene with sceneId "X1". A null sceneId counts
        // as not selected.
        if (selectedId.equalsIgnoreCase(oWidgetItem.sceneId)) {

            itemViewHolder.flagIconView.setImageResource(R.drawable.btn_selected);

        } else {

            itemViewHolder.flagIconView.setImageResource(R.drawable.btn_unselected);
        }

        // Colours are the same for every row. A white MULTIPLY filter leaves icons as drawn, and
        // text is white on the black28 background.
        itemViewHolder.rowView.setBackgroundColor(context.getResources().getColor(R.color.black28));
        itemViewHolder.iconView.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        itemViewHolder.flagIconView.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        itemViewHolder.nameView.setTextColor(Color.WHITE);
        itemViewHolder.detailView.setTextColor(Color.WHITE);
    }


    /**
     * Adapter-Konstruktor
     * @param c                 Context
     */
    public BackupWidgetAdapter(Context c, List<Scene> oItmList, String sSubTitle, String sTitle) {

        // Rows inflate grid_widget_item, which must contain every id the row holder looks up.
        super(
                new ListItemConfig.Builder(R.layout.grid_widget_item)
                        .setHeaderLayout(R.layout.recyclerview_text_header_view)
                        .build());

        title = sTitle;
        subtitle = sSubTitle;

        context = c;

        // The application object must be a GlobalData, or the cast throws ClassCastException.
        appData = (GlobalData) c.getApplicationContext();

        this.items.clear();

        // Copies the references, so later adds or removes on the caller's list do not show here. A
        // null list throws.
        this.items.addAll(oItmList);

        setHeaderShown( true);
    }


    /**
     * onClick-Listener für die Listeneinträge
     * @param v     angeklickter View, dessen Tag die Position des Eintrags enthält
     */
    @Override
    public void onClick(View v) {

        int nPos, nViewId;
        Scene oWidgetItem;

        // Sent on to the listener so it can tell a card tap from an icon tap.
        nViewId = v.getId();

        // Row views carry an Integer tag that is a valid index into items. Header buttons carry
        // no tag and no action: their taps are dropped (the listener reads the scene).
        Object oTag = v.getTag();
        // A missing tag becomes -1. For example, a header button yields -1 and no scene, while an
        // icon tagged 4 reads items.get(4).
        nPos = (oTag != null) ? (int) oTag : -1;

        oWidgetItem = (nPos >= 0) ? (Scene) items.get(nPos) : null;

        // The listener runs only when one is set and a scene was found.
        if (itemClickListener != null && oWidgetItem != null) {

            itemClickListener.onItemClick(oWidgetItem, nPos, nViewId);
        }
    }



}
