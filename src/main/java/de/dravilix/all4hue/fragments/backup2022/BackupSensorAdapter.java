/*
 * Binds MySensor entries into a RecyclerView with a text header, using the same StatefulAdapter
 * hooks as the light list: holder factories, header and row binding, and the row count. The
 * constructor copies the sensors into items. onBindLoaded fills each row and tags its card and
 * icon with the row index. onClick turns that tag back into a sensor and forwards it, with the
 * tapped view id, to the SensorClickListener. The sensor's pending flag drives both the status
 * text and the row colours. selectedId picks which rows show the selected flag.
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

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MySensor;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapterklasse für Sensorliste als Tabelle
 */

public class BackupSensorAdapter
        extends StatefulAdapter
        implements View.OnClickListener {

    /**
     * eType plays no part. Only a list of exactly one sensor is selectable; zero or several are
     * not.
     */
    @Override
    public boolean isSelectable(int eType) {

        return (items.size() == 1);

    }

    /**
     * nViewId is the id of the tapped view, either the card or the icon, so one sensor can trigger
     * different actions.
     */
    public interface SensorClickListener {

        void onItemClick(MySensor oSensor, int nPos, int nViewId);

    }


    /**
     * Header views found once per inflated header. onBindHeader null-checks the title and buttons
     * but not container and subtitleView, so those two ids are required in the header layout.
     */
    public static class SensorHeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView =  null;
        private TextView subtitleView = null;
        private Button primaryButton = null;
        private Button secondaryButton = null;
        private LinearLayout container = null;

        public SensorHeaderViewHolder(@NonNull View view) {

            super(view);

            titleView = view.findViewById(R.id.header_title);

            subtitleView = view.findViewById(R.id.header_text);

            container = view.findViewById(R.id.header_container);

            primaryButton = view.findViewById(R.id.btnSave);

            secondaryButton = view.findViewById(R.id.btnApply);

        }
    }



    /**
     * All seven views are used unchecked in onBindLoaded, so the row layout must provide every id
     * looked up here.
     */
    public static class SensorViewHolder extends RecyclerView.ViewHolder {

        CardView cardView = null;
        View rowView = null;
        TextView nameView = null;
        TextView detailView = null;
        TextView statusView = null;
        ImageView iconView = null;
        ImageView flagIconView = null;

        public SensorViewHolder(@NonNull View itemView) {

            super(itemView);

            cardView= itemView.findViewById(R.id.entry_view);

            rowView = itemView.findViewById(R.id.listItem);

            nameView = itemView.findViewById(R.id.entryname);

            detailView = itemView.findViewById(R.id.entryid);

            statusView = itemView.findViewById(R.id.status);

            iconView = itemView.findViewById(R.id.icon);

            flagIconView = itemView.findViewById(R.id.symbol);

        }
    }



    /**
     * Filled once by the constructor. It is raw-typed, so reads cast to MySensor. Row indices kept
     * in view tags point into it.
     */
    private List items = new ArrayList<MySensor>();

    private Context context;

    /**
     * Source of the theme colour and surface applied to rows whose pending flag is set.
     */
    private GlobalData appData = null;

    private SensorClickListener itemClickListener = null;

    private String title;
    private String subtitle;

    private String actionText = "";

    /**
     * Compared case-insensitively with MySensor.sensorId in bindItem, so it must not be
     * null.
     */
    private String selectedId = "";

    public String getSelectedId() { return selectedId; }

    public void setItemClickListener(SensorClickListener oListener) { itemClickListener = oListener; }

    /**
     * Stores the id only. Visible rows change their flag icon only when they are rebound.
     */
    public void setSelectedId(String id) { selectedId = id; }

    /**
     * Counts the sensors, excluding the header row.
     */
    @Override
    public int getLoadedCount() { return items.size(); }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(@NonNull View headerView) {

        return new SensorHeaderViewHolder(headerView);
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(@NonNull View itemView) {

        return new SensorViewHolder(itemView);
    }

    @Override
    public void onBindHeader(RecyclerView.ViewHolder viewHolder) {

        SensorHeaderViewHolder headerHolder = (SensorHeaderViewHolder) viewHolder;

        if (headerHolder.titleView != null)
            headerHolder.titleView.setText(title);

        // Empty subtitle: the container is hidden. Any other text: the container is shown with it.
        // A null subtitle throws on length().
        if (subtitle.length() == 0)
            headerHolder.container.setVisibility(View.GONE);
        else {
            headerHolder.container.setVisibility(View.VISIBLE);
            headerHolder.subtitleView.setText(subtitle);
            }

        // Each header button uses this adapter as its click listener. Having no tag, their taps
        // end in onClick without calling the listener.
        if (headerHolder.primaryButton != null) {

            headerHolder.primaryButton.setText(actionText);

            headerHolder.primaryButton.setOnClickListener(BackupSensorAdapter.this);
        }

        if (headerHolder.secondaryButton != null) {

            headerHolder.secondaryButton.setOnClickListener(this);

        }
    }

    @Override
    public void onBindLoaded(RecyclerView.ViewHolder viewHolder, int nPosition) {

        SensorViewHolder sensorVH = (SensorViewHolder) viewHolder;

        // The cast is safe because the constructor only accepts a List<MySensor>.
        MySensor reachableSensor = (MySensor) items.get(nPosition);

        // The row index goes on the card and the icon, which both get this adapter as listener, so
        // onClick can find the sensor again. rowView is tagged as well.
        sensorVH.cardView.setTag(nPosition);
        sensorVH.cardView.setOnClickListener(this);


        sensorVH.rowView.setTag(nPosition);

        sensorVH.nameView.setText(reachableSensor.name);
        sensorVH.detailView.setText(reachableSensor.modelId);

        sensorVH.iconView.setTag(nPosition);
        // The drawable comes from the sensor itself rather than a field of the entry.
        sensorVH.iconView.setImageResource(reachableSensor.getIconDrawable());
        sensorVH.iconView.setOnClickListener(this);

        // pending true shows the reachable string, false the not-reachable string. The same flag
        // picks the colours below.
        if (reachableSensor.pending) {

            sensorVH.statusView.setText(context.getString(R.string.reachable));

        } else {

            sensorVH.statusView.setText(context.getString(R.string.not_reachable));

        }

        // Case-insensitive, so "s1" matches "S1". A null sensorId simply counts as not selected.
        if (selectedId.equalsIgnoreCase(reachableSensor.sensorId)) {

            sensorVH.flagIconView.setImageResource(R.drawable.btn_selected);
        } else {

            sensorVH.flagIconView.setImageResource(R.drawable.btn_unselected);
        }

        // The default tint is the theme colour. Rows with pending false switch to white on the
        // fixed dark background.
        int nColor = appData.getThemeColor();

        // Nicht erreichbare Einträge mit festem Hintergrund und weißer Schrift darstellen
        if (!reachableSensor.pending) {

            sensorVH.rowView.setBackgroundColor(context.getResources().getColor(R.color.black28));
            nColor = Color.WHITE;
        } else {

            sensorVH.rowView.setBackgroundColor(appData.getThemeSurface());
        }

        // A white MULTIPLY filter keeps icon colours unchanged; the theme colour scales each icon
        // channel by its own value.
        sensorVH.iconView.setColorFilter(nColor, PorterDuff.Mode.MULTIPLY);
        sensorVH.flagIconView.setColorFilter(nColor, PorterDuff.Mode.MULTIPLY);
        sensorVH.nameView.setTextColor(nColor);
        sensorVH.detailView.setTextColor(nColor);
        sensorVH.statusView.setTextColor(nColor);

    }

    /**
     * Adapter-Konstruktor
     * @param c                 Context
     */
    public BackupSensorAdapter(Context c, List<MySensor> oItmList, String sSubTitle, String sTitle) {

        // Sensor rows reuse the grid_reachable_lights row layout with the shared text header
        // layout.
        super(
                new ListItemConfig.Builder(R.layout.grid_reachable_lights)
                        .setHeaderLayout(R.layout.recyclerview_text_header_view)
                        .build()
        );

        title = sTitle;
        subtitle = sSubTitle;

        context = c;

        // The application object must be a GlobalData, or this cast throws ClassCastException.
        appData = (GlobalData) c.getApplicationContext();

        items.clear();

        // References are copied into the adapter's own list. Later changes to the caller's list
        // are not reflected, and passing null throws.
        items.addAll(oItmList);

        setHeaderShown( true);
    }


    /**
     * onClick-Listener für die Listeneinträge
     * @param v     angeklickter View, dessen Tag die Position des Eintrags enthält
     */
    @Override
    public void onClick(View v) {

        int nPos, nViewId;
        MySensor oSensor;

        // Forwarded so the listener knows whether the card or the icon was hit.
        nViewId = v.getId();

        // Row views carry an Integer tag that is a valid index into items. Header buttons carry
        // no tag and no action: their taps are dropped (the listener reads the sensor).
        Object oTag = v.getTag();

        // -1 marks a view without a tag. For example, the header button gives -1 and so no sensor,
        // while a card tag of 3 reads items.get(3).
        nPos = (oTag == null) ? -1 : (int) oTag;

        oSensor = (nPos < 0) ? null : (MySensor) items.get(nPos);

        // Nothing happens without a listener or without a sensor, so header taps end here.
        if (itemClickListener != null && oSensor != null) {

            itemClickListener.onItemClick(oSensor, nPos, nViewId);
        }
    }



}
