/*
 * Shows the groups of one bridge, chosen by the MAC address in the launch extras, and lets the
 * user reorder them by dragging. onItemMoved applies each drag step to the bridge immediately. The
 * displayed list is only rebuilt from the bridge, and everything saved, when the finger lifts
 * after a change. A header button renumbers the groups instead. Leaving by back, up or save always
 * returns RESULT_OK.
 */
package de.dravilix.all4hue.activities;

import androidx.appcompat.app.AppCompatActivity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ActionRowAdapter;
import app.adapter.ItemAdapter;
import app.adapter.StatefulAdapter;
import app.hue.ui.SpacingDecoration;
import app.hue.ui.SwipeDragCallback;
import app.ui.devices.LightListAdapter;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;

public class ActivityGroupsOrderSelection extends AppCompatActivity implements View.OnTouchListener, ItemAdapter.MoveListener, ItemAdapter.DragFilter {

    private String macAddress = "";
    /**
     * Despite the field name, this holds the bridge whose groups are listed and reordered.
     */
    private Bridge group = null;

    private GlobalData appData = null;
    private MyRecyclerView recyclerView = null;

    private ItemAdapter adapter = null;
    /**
     * Shared with orderAdapter; reloadItems refills this same list from the bridge.
     */
    private ArrayList items = new ArrayList();
    private LightListAdapter orderAdapter = null;
    private ActionRowAdapter header = null;

    private ItemTouchHelper touchHelper = null;

    /**
     * Set during a drag by onItemMoved and cleared by onTouch after saving, so each drag that
     * changed the order saves once.
     */
    private boolean orderChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_container_withheader);

        // Set activity result
        setResult(Activity.RESULT_CANCELED, getIntent());

        // Get application data
        appData = (GlobalData) getApplicationContext();

        // initialize toolbar
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        recyclerView = findViewById(R.id.orderRecyclerView);

        // Get arguments from caller: MAC address of the bridge
        Bundle arguments = getIntent().getExtras();
        if (arguments != null) {
            macAddress = arguments.getString("EXTRA_MAC");
        }

        // Load the bridge and its groups
        group = appData.findBridgeByMac(macAddress);
        // The lookup result is used without a null check, so the caller must pass the MAC of a
        // known bridge.
        items.addAll(group.getGroups());

        // configure recycler view
        adapter = new ItemAdapter();
        adapter.setMoveListener(this);
        // The drag filter limits dragging to group rows (see canDrag), so the header row stays in
        // place.
        adapter.setDragFilter(this);

        header = new ActionRowAdapter(appData, getString(R.string.mnu_order), getString(R.string.mnu_order_desc), 0);
        header.setActionListener(new ActionRowAdapter.ButtonListener() {
            @Override
            public void onButtonClicked(int actionId) {
                // Renumber order
                group.renumberGroups();
                reloadItems();
            }
        });
        adapter.addSection(header);

        orderAdapter = new LightListAdapter(this, "", items, R.layout.item_order);
        adapter.addSection(orderAdapter);

        final SwipeDragCallback callback = new SwipeDragCallback(adapter);
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);
        // This listener sees the finger-up event that ends a drag, which is where the save
        // happens.
        recyclerView.setOnTouchListener(this);

        // recycler view
        SpacingDecoration itemDecor = new SpacingDecoration(getResources().getDimensionPixelOffset(R.dimen.item_spacing));
        recyclerView.addItemDecoration(itemDecor);
        recyclerView.setAdapter(adapter);

        // handle back arrow
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    /**
     * Rebuilds the list from the bridge's current group order, so the screen matches the bridge
     * after moves or renumbering.
     */
    private void reloadItems() {
        items.clear();
        items.addAll(group.getGroups());
        orderAdapter.setItems(items);
        adapter.notifyDataSetChanged();
        recyclerView.invalidate();
    }

    @Override
    public void onItemMoved(StatefulAdapter adapter, int from, int to) {
        // Only moves inside the group list count; moves reported for any other section are
        // ignored.
        if (adapter instanceof LightListAdapter) {
            orderChanged = true;
            // The ends are swapped so that from is always the smaller position. step is -1 for a
            // move down the list and 1 for a move up. For example, from 2 to 5 calls moveGroup(2,
            // 6, -1), and from 5 to 2 calls moveGroup(2, 6, 1).
            int step = -1;

            if (to < from) {
                step = 1;
                int temp = from;
                from = to;
                to = temp;
            }

            group.moveGroup(from, to + 1, step);
        }
    }

    @Override
    public boolean canDrag(RecyclerView.ViewHolder viewHolder) {
        return viewHolder instanceof LightListAdapter.LightViewHolder;
    }

    public void finishWithResult() {
        setResult(Activity.RESULT_OK, getIntent());
        finish();
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.mnu_save:
                finishWithResult();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Reload the list once a drag has ended and the order has changed
        int motionEvent = event.getActionMasked();
        if (motionEvent == MotionEvent.ACTION_UP && orderChanged) {
            reloadItems();

            appData.saveAll();
            orderChanged = false;
        }
        // Returning false lets the RecyclerView and the ItemTouchHelper still handle the event.
        return false;
    }
}
