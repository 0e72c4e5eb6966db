/*
 * Shows a list of LightInfo entries under a text header, for a RecyclerView built on
 * StatefulAdapter. The constructor copies the given lights into items. The overridden hooks create
 * the header and row holders, fill them, and report the row count. Each row's card and icon carry
 * the row index as tag and send taps to onClick, which looks the light up again and passes it,
 * with the tapped view's id, to the registered EntryClickListener. selectedId is shared state that
 * decides which rows show the selected flag on their next bind.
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
import d2.LightInfo;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapterklasse für Lampenliste als Tabelle
 */

public class BackupEntryAdapter
        extends  StatefulAdapter
        implements View.OnClickListener {


    /**
     * Ignores eType and depends only on the list size: true for exactly one light, false for an
     * empty list or for two or more.
     */
    @Override
    public boolean isSelectable(int eType) {

        return (items.size() == 1);

    }



    /**
     * Gets row taps from onClick. A card tap and an icon tap on the same row give the same light
     * and position but different nViewId values, so the receiver can tell them apart.
     */
    public interface EntryClickListener {

        void onItemClick(LightInfo oLight, int nPos, int nViewId);

    }



    /**
     * onBindHeader null-checks the title and both buttons, but uses container and subtitleView
     * without a check, so the header layout must contain header_container and header_text.
     */
    public static class EntryHeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView =  null;
        private TextView subtitleView = null;
        private Button primaryButton = null;
        private Button secondaryButton = null;
        private LinearLayout container = null;

        public EntryHeaderViewHolder(@NonNull View view) {

            super(view);

            titleView = view.findViewById(R.id.header_title);

            subtitleView = view.findViewById(R.id.header_text);

            container = view.findViewById(R.id.header_container);

            primaryButton = view.findViewById(R.id.btnSave);

            secondaryButton = view.findViewById(R.id.btnApply);

        }
    }




    /**
     * onBindLoaded uses every field here without a null check, so the row layout must contain all
     * seven ids.
     */
    public static class EntryViewHolder extends RecyclerView.ViewHolder {

        CardView cardView = null;
        View rowView = null;
        TextView nameView = null;
        TextView detailView = null;
        TextView statusView = null;
        ImageView iconView = null;
        ImageView flagIconView = null;

        public EntryViewHolder(@NonNull View itemView) {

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
     * The adapter's own copy, filled once by the constructor. It is a raw List, so every read
     * casts back to LightInfo. The row indices stored as view tags index into it.
     */
    private List items = new ArrayList<LightInfo>();

    private Context context;

    /**
     * Supplies the theme colour and surface used for reachable rows.
     */
    private GlobalData appData = null;

    private EntryClickListener itemClickListener = null;

    private String title;
    private String subtitle;

    private String actionText = "";

    /**
     * Compared with equalsIgnoreCase on every row bind, so it must stay non-null. The empty
     * default selects only a light whose lightId is also empty.
     */
    private String selectedId = "";

    public String getSelectedId() { return selectedId; }

    public void setItemClickListener(EntryClickListener oListener) { itemClickListener = oListener; }

    /**
     * Only stores the id. Rows already on screen keep their old flag icon until they are bound
     * again.
     */
    public void setSelectedId(String id) { selectedId = id; }

    /**
     * Counts the lights only; the header is not included.
     */
    @Override
    public int getLoadedCount() { return items.size(); }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(@NonNull View headerView) {

        return new EntryHeaderViewHolder(headerView);
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(@NonNull View itemView) {

        return new EntryViewHolder(itemView);
    }

    @Override
    public void onBindHeader(RecyclerView.ViewHolder viewHolder) {

        EntryHeaderViewHolder headerHolder = (EntryHeaderViewHolder) viewHolder;

        if (headerHolder.titleView != null)
            headerHolder.titleView.setText(title);

        // An empty subtitle hides the whole text container. The subtitle must be non-null because
        // length() is called on it.
        if (subtitle.length() == 0)
            headerHolder.container.setVisibility(View.GONE);
        else {
            headerHolder.container.setVisibility(View.VISIBLE);
            headerHolder.subtitleView.setText(subtitle);
            }

        // Both buttons register this adapter. They carry no tag, so onClick returns at once for
        // their taps.
        if (headerHolder.primaryButton != null) {

            headerHolder.primaryButton.setText(actionText);

            headerHolder.primaryButton.setOnClickListener(BackupEntryAdapter.this);
        }

        if (headerHolder.secondaryButton != null) {

            headerHolder.secondaryButton.setOnClickListener(this);

        }
    }

    @Override
    public void onBindLoaded(RecyclerView.ViewHolder viewHolder, int nPosition) {

        EntryViewHolder entryVH = (EntryViewHolder) viewHolder;

        // The cast holds because the constructor accepts only a List<LightInfo>.
        LightInfo reachableLight = (LightInfo) items.get(nPosition);

        // The index is stored on the card and the icon so onClick can map a tap back to this
        // light. The same index goes on rowView.
        entryVH.cardView.setTag(nPosition);
        entryVH.cardView.setOnClickListener(this);


        entryVH.rowView.setTag(nPosition);

        entryVH.nameView.setText(reachableLight.name);
        entryVH.detailView.setText(reachableLight.modelId);

        entryVH.iconView.setTag(nPosition);
        entryVH.iconView.setImageResource(reachableLight.iconId);
        entryVH.iconView.setOnClickListener(this);

        // The reachable flag also picks the colour scheme further down.
        if (reachableLight.reachable) {

            entryVH.statusView.setText(context.getString(R.string.reachable));

        } else {

            entryVH.statusView.setText(context.getString(R.string.not_reachable));

        }

        // Case is ignored, so selectedId "ab" matches lightId "AB". A null lightId gives false,
        // not an exception.
        if (selectedId.equalsIgnoreCase(reachableLight.lightId)) {

            entryVH.flagIconView.setImageResource(R.drawable.btn_selected);
        } else {

            entryVH.flagIconView.setImageResource(R.drawable.btn_unselected);
        }

        // Reachable rows are tinted with the theme colour. The branch below switches unreachable
        // rows to a fixed dark background with white text.
        int nColor = appData.getThemeColor();

        // Nicht erreichbare Einträge mit festem Hintergrund und weißer Schrift darstellen
        if (!reachableLight.reachable) {

            entryVH.rowView.setBackgroundColor(context.getResources().getColor(R.color.black28));
            nColor = Color.WHITE;
        } else {

            entryVH.rowView.setBackgroundColor(appData.getThemeSurface());
        }

        // MULTIPLY scales each icon pixel by nColor. With white the icons stay as drawn; with the
        // theme colour they take on its hue.
        entryVH.iconView.setColorFilter(nColor, PorterDuff.Mode.MULTIPLY);
        entryVH.flagIconView.setColorFilter(nColor, PorterDuff.Mode.MULTIPLY);
        entryVH.nameView.setTextColor(nColor);
        entryVH.detailView.setTextColor(nColor);
        entryVH.statusView.setTextColor(nColor);
    }

    /**
     * Adapter-Konstruktor
     * @param c                 Context
     */
    public BackupEntryAdapter(Context c, List<LightInfo> oItmList, String sSubTitle, String sTitle) {

        // Rows inflate grid_reachable_lights and the header inflates
        // recyclerview_text_header_view. The ids the holders look up must exist in these layouts.
        super(
                new ListItemConfig.Builder(R.layout.grid_reachable_lights)
                        .setHeaderLayout(R.layout.recyclerview_text_header_view)
                        .build());

        title = sTitle;
        subtitle = sSubTitle;

        context = c;

        // Throws ClassCastException unless the application object is a GlobalData.
        appData = (GlobalData) c.getApplicationContext();

        // addAll copies the element references into this adapter's own list. Later adds or removes
        // on the caller's list are not seen here, and a null list throws.
        items.clear();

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
        LightInfo oLight;

        // Passed on unchanged, so the listener can tell an entry_view tap from an icon tap.
        nViewId = v.getId();

        // Header buttons carry no tag and no action: their taps are dropped (the listener reads
        // the light). Every other view using this listener must carry an Integer tag that is a
        // valid index into items.
        Object oTag = v.getTag();

        if (oTag == null) {
            return;
        }

        // Unboxing cast. For example, a card tapped in row 2 gives tag 2, and items.get(2) is the
        // light shown there.
        nPos = (int) oTag;

        oLight = (LightInfo) items.get(nPos);

        // With no listener registered, row taps do nothing.
        if (itemClickListener != null ) {

            itemClickListener.onItemClick(oLight, nPos, nViewId);
        }
    }



}
