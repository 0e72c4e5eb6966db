/*
 * Shows a status card with one row per resource kind, built from the labels and markers in the
 * shared backup state. Tapping a row opens a detail list of resources that were not assigned
 * during restore. setRunning rebuilds the rows and pushes them to the list adapter, and
 * onItemBound colours each row by its marker. onItemClick maps the tapped row index to one of six
 * restore lists in state. The views and adapters only exist after onCreateView, so refreshList
 * touches them only when they are non-null.
 */
package app.backup;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.adapter.ItemAdapter;
import app.adapter.SelectableListAdapter3;
import app.hue.ui.NamedItem;
import app.hue.ui.SpacingDecoration;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.fragments.backup2022.ActivityBackupErrors;
import de.dravilix.all4hue.fragments.backup2022.HueResource;

import java.util.ArrayList;

public class BackupStatusFragment extends BaseFragment implements SelectableListAdapter3.ItemBoundListener, SelectableListAdapter3.ItemClickListener {
    private View                        rootView = null;
    private MyRecyclerView              recyclerView = null;
    private SelectableListAdapter3      adapter = null;
    private ItemAdapter                 cardAdapter = null;
    /**
     * This row list is shared with the list adapter; setRunning clears and refills it in place.
     */
    private ArrayList<NamedItem>        items = new ArrayList<NamedItem>();
    /**
     * Holds the original text colours, captured from the first bound row. They are used to restore
     * plain rows after a coloured row's view is reused.
     */
    private ColorStateList              labelColors = null;
    private ColorStateList              titleColors = null;

    @Override
    public boolean canStart() {
        return true;
    }

    @Override
    public void setRunning(boolean running) {
        // Rebuilds the six rows in a fixed order: groups, scenes, sensors, schedules, rules,
        // links. An empty label shows the "none" text instead.
        items.clear();

        NamedItem item;

        // A zero-length label means there is nothing to report for that kind, so the row falls
        // back to the shared "none" text. length() requires the label to be non-null.
        if(state.groupStatusLabel.length() > 0) item = new NamedItem(context.getString(R.string.backup_txt_status_scenes), state.groupStatusLabel, "", R.drawable.neo_dynscene);
        else item = new NamedItem(context.getString(R.string.backup_txt_status_scenes), context.getString(R.string.backup_txt_status_none), "", R.drawable.neo_dynscene);
        // The marker field goes into order, which onItemBound turns into the row marker.
        item.setOrder(state.groupStatusMarker);
        items.add(item);

        if(state.sceneStatusLabel.length() > 0) item = new NamedItem(context.getString(R.string.backup_txt_status_groups), state.sceneStatusLabel, "", R.drawable.neo_groups);
        else item = new NamedItem(context.getString(R.string.backup_txt_status_groups), context.getString(R.string.backup_txt_status_none), "", R.drawable.neo_groups);
        item.setOrder(state.sceneStatusMarker);
        items.add(item);

        if(state.sensorStatusLabel.length() > 0) item = new NamedItem(context.getString(R.string.backup_txt_status_rules), state.sensorStatusLabel, "", R.drawable.neo_rules);
        else item = new NamedItem(context.getString(R.string.backup_txt_status_rules), context.getString(R.string.backup_txt_status_none), "", R.drawable.neo_rules);
        item.setOrder(state.sensorStatusMarker);
        items.add(item);

        if(state.scheduleStatusLabel.length() > 0) item = new NamedItem(context.getString(R.string.backup_txt_status_schedules), state.scheduleStatusLabel, "", R.drawable.neo_schedules);
        else item = new NamedItem(context.getString(R.string.backup_txt_status_schedules), context.getString(R.string.backup_txt_status_none), "", R.drawable.neo_schedules);
        item.setOrder(state.scheduleStatusMarker);
        items.add(item);

        if(state.ruleStatusLabel.length() > 0) item = new NamedItem(context.getString(R.string.backup_txt_status_sensors), state.ruleStatusLabel, "", R.drawable.bulb_on);
        else item = new NamedItem(context.getString(R.string.backup_txt_status_sensors), context.getString(R.string.backup_txt_status_none), "", R.drawable.bulb_on);
        item.setOrder(state.ruleStatusMarker);
        items.add(item);

        if(state.linkStatusLabel.length() > 0) item = new NamedItem(context.getString(R.string.backup_txt_status_lights), state.linkStatusLabel, "", R.drawable.bulb_on);
        else item = new NamedItem(context.getString(R.string.backup_txt_status_lights), context.getString(R.string.backup_txt_status_none), "", R.drawable.bulb_on);
        item.setOrder(state.linkStatusMarker);
        items.add(item);

        refreshList();
    }

    @Override
    public boolean isCancelable() {
        return true;
    }

    void refreshList() {
        // adapter is null until onCreateView runs. If setRunning comes first, the items simply
        // stay in the list, and onCreateView later passes that same list to the new adapter.
        if(adapter != null) adapter.setItems(items);

        if(recyclerView != null) {
            // cardAdapter is set together with recyclerView in onCreateView, so the null check on
            // recyclerView covers it too.
            cardAdapter.notifyDataSetChanged();
            recyclerView.invalidate();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.recyclerview, container, false);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        cardAdapter = new ItemAdapter();

        // The shared items list is passed here, so rows built before the view existed appear at
        // once. setSelectable and the click listener make the rows tappable for onItemClick.
        adapter = new SelectableListAdapter3(context, items, getString(R.string.backup_restore_title), getString(R.string.backup_restore_subtitle), 0, R.layout.item_status_card);
        adapter.setSelectable(true);
        adapter.setBoundListener(this);
        adapter.setClickListener(this);

        cardAdapter.addSection(adapter);

        recyclerView.addItemDecoration(new SpacingDecoration(getResources().getDimensionPixelOffset(R.dimen.rv_spacing)));

        recyclerView.setAdapter(cardAdapter);

        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onItemBound(SelectableListAdapter3.ItemViewHolder viewHolder, NamedItem item, int viewType) {
        Drawable dw = null;

        // The colours are captured only once, from whichever row is bound first. That row must be
        // uncoloured at that moment for the saved colours to be the defaults.
        if(labelColors == null) {
            labelColors = viewHolder.labelView.getTextColors();
            titleColors = viewHolder.titleView.getTextColors();
        }

        // Marker 1 picks the partial drawable and 2 picks the fail drawable. Any other value, such
        // as 0, leaves dw null and the row plain.
        switch (item.order) {
            case 1:
                dw = context.getResources().getDrawable(R.drawable.neo_list_partial);
                break;

            case 2:
                dw = context.getResources().getDrawable(R.drawable.neo_list_fail);
                break;
        }

        if(dw != null) {
            // A marked row gets white text and a white-filtered icon, drawn over the marker
            // drawable set as the divider's background.
            viewHolder.labelView.setTextColor(Color.WHITE);
            viewHolder.titleView.setTextColor(Color.WHITE);
            viewHolder.iconView.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            viewHolder.divider.setBackgroundDrawable(dw);
        } else {
            // Rows are recycled, so the divider and text colours are reset for plain rows. The
            // adapter has already reset the icon's tint.
            viewHolder.labelView.setTextColor(labelColors);
            viewHolder.titleView.setTextColor(titleColors);
            viewHolder.divider.setBackgroundColor(appData.getThemeSurface());
        }
    }


    @Override
    public void onItemClick(NamedItem item, int index, int viewId, int groupId) {
        ArrayList<HueResource> list = new ArrayList<HueResource>();
        Intent internal;

        // index is the row position, which follows the order setRunning adds rows: 0 reads
        // groupsToRestore and 5 reads linksToRestore. Any other index leaves the list empty.
        switch (index) {
            case 0:
                for(HueResource resource : state.groupsToRestore) {
                    // Only resources not assigned during restore are collected. For example, if
                    // two of five groups are unassigned, the error screen gets those two.
                    if(!resource.isAssigned()) list.add(resource);
                }
                break;

            case 1:
                for(HueResource resource : state.scenesToRestore) {
                    if(!resource.isAssigned()) list.add(resource);
                }
                break;

            case 2:
                for(HueResource resource : state.sensorsToRestore) {
                    if(!resource.isAssigned()) list.add(resource);
                }
                break;

            case 3:
                for(HueResource resource : state.schedulesToRestore) {
                    if(!resource.isAssigned()) list.add(resource);
                }
                break;

            case 4:
                for(HueResource resource : state.rulesToRestore) {
                    if(!resource.isAssigned()) list.add(resource);
                }
                break;

            case 5:
                for(HueResource resource : state.linksToRestore) {
                    if(!resource.isAssigned()) list.add(resource);
                }
                break;
        }

        // Nothing opens when every resource of that kind was assigned or its list is empty.
        if(list.size() > 0) {

            internal = new Intent(getActivity().getApplicationContext(), ActivityBackupErrors.class);
            // The collected resources go under the key LIST and the row title under TITLE.
            internal.putExtra("LIST", list);
            internal.putExtra("TITLE", item.title);

            // The list's group id serves as the request code.
            startActivityForResult(internal, groupId);
        }
    }

    @Override
    public void start() {
    }
}
