/*
 * Builds the watch settings screen as one RecyclerView of sections: a help action row, the watch
 * status, the paired bridges, reorderable quick access entries, the connection type and the
 * history options. The quick access rows are read from preferences.fragOrder and fragShown,
 * reordered by dragging through SwipeDragCallback and ItemTouchHelper into onItemMoved, and
 * written back in onPause. Each onResume starts a WatchLookupTask that asks the Wearable
 * capability client for a nearby watch on a background thread. A found watch (code 0) sets syncing
 * and retitles the status row, and syncing in turn decides that row's color in onItemBound. Clicks
 * are routed by each section's list id.
 */
package app.bridges;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ActionRowAdapter;
import app.adapter.ItemAdapter;
import app.adapter.SelectableListAdapter3;
import app.adapter.StatefulAdapter;
import app.hue.ui.NamedItem;
import app.hue.ui.SpacingDecoration;
import app.hue.ui.SwipeDragCallback;

import bridge.api.BridgeInfo;
import bridge.api.StatusCallback;

import de.dravilix.all4hue.activities.ActivitySmartwatchDashboard;
import de.dravilix.all4hue.activities.ActivitySmartwatchHistory;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.data.Bridge;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Set;
import de.dravilix.all4hue.R;

/**
 * Smartwatch settings: watch connection status, paired bridges, reorderable quick access entries,
 * connection type and history recording.
 **/

public class SmartwatchFragment extends BaseFragment implements SelectableListAdapter3.ItemClickListener,
        ItemAdapter.MoveListener, View.OnTouchListener, ItemAdapter.DragFilter,
        SelectableListAdapter3.ItemBoundListener, ActionRowAdapter.ButtonListener
{
    /**
     * These three arrays run in parallel and are indexed by an entry code from 0 to 5 taken from
     * fragOrder. A code outside that range would throw. The entries with codes 4 and 5 are false
     * here, so their rows get enabled = true and onItemClick ignores taps on them.
     */
    private static final boolean[] watchDefaults = new boolean[] { true, true, true, true, false, false };

    private static final int[] watchIcons = new int[] { 2131231138, 2131231059,
            2131231064, 2131231131, 2131230897, 2131231136 };

    private static final int[] watchLabels = new int[] { 2132019978, 2132019980,
            2132019979, 2132019981, 2132019977, 2132019976 };



    private View rootView11 = null;
    private Bridge device2 = null;

    private ArrayList watchItems = new ArrayList();
    private SelectableListAdapter3 watchAdapter = null;


    /**
     * pairedDevices holds the saved BridgeInfo records. Each row in pairedItems keeps its bridge's
     * MAC address as its subtitle.
     */
    private ArrayList pairedDevices = null;
    private ArrayList pairedItems = new ArrayList();
    private SelectableListAdapter3 deviceAdapter = null;
    private ArrayList typeItems = new ArrayList();
    private SelectableListAdapter3 typeAdapter = null;
    /**
     * historyItems backs the connection type section (list id 3), and connectionItems backs the
     * history section (list id 5).
     */
    private ArrayList historyItems = new ArrayList();
    private SelectableListAdapter3 historyAdapter = null;
    private ArrayList connectionItems = new ArrayList();
    private SelectableListAdapter3 connectionAdapter = null;

    private ItemAdapter sectionAdapter = new ItemAdapter();
    private MyRecyclerView recyclerView = null;

    // drag/drop support
    private ItemTouchHelper touchHelper = null;
    private SwipeDragCallback dragCallback = null;
    /**
     * Set by onItemMoved and cleared on the next finger release in onTouch, so a full redraw
     * happens once per drag instead of on every step.
     */
    private boolean reordering = false;

    /**
     * Set to true only when the watch lookup reports code 0.
     */
    private boolean syncing = false;


    @Override
    public boolean canDrag(final RecyclerView.ViewHolder holder)
    {
        // Only rows from a SelectableListAdapter3 section that report themselves selectable can
        // start a drag, so the action row can never be dragged.
        if (holder instanceof SelectableListAdapter3.ItemViewHolder)
        {
            return (((SelectableListAdapter3.ItemViewHolder) holder).isSelectable());
        }

        return (false);
    }


    @Override
    public void onItemMoved(final StatefulAdapter adapter, int fromPosition, int toPosition)
    {
        // The range is put in ascending order first. Moving down from 1 to 3 rotates rows [a,b,c]
        // by -1 into [b,c,a], so a lands at 3. Moving up from 3 to 1 keeps the same range with
        // step 1, giving [c,a,b], so c lands at 1.
        int step = -1;
        if (toPosition < fromPosition)
        {
            step = 1;
            int temp = fromPosition;
            fromPosition = toPosition;
            toPosition = temp;
        }

        // The rotation is always applied to typeItems, whichever SelectableListAdapter3 section
        // reports the move.
        if (adapter instanceof SelectableListAdapter3)
        {
            reordering = true;

            Collections.rotate(typeItems.subList(fromPosition, toPosition + 1), step);
            typeAdapter.setItems(typeItems);
        }
    }


    @Override
    public boolean onTouch(final View v, final MotionEvent e)
    {
        final int action = e.getActionMasked();

        // The full redraw waits for ACTION_UP after a move. Returning false leaves the event to
        // the RecyclerView and ItemTouchHelper.
        if (action == MotionEvent.ACTION_UP)
        {
            if (reordering)
            {
                reordering = false;

                sectionAdapter.notifyDataSetChanged();
                recyclerView.invalidate();
            }
        }

        return (false);
    }


    @Override
    public void onItemClick(NamedItem entry, int position, int viewId, int listId)
    {
        switch (listId)
        {
            case 1:
                // get MAC address and fetch bridge details
                String mac = ((NamedItem) pairedItems.get(position)).subtitle;
                Bridge device = globalData.findBridgeByMac(mac);
                if (device != null && device.getSettings().getStatus() == 0)
                {
                    final Intent intent0 = new Intent(context, ActivitySmartwatchDashboard.class);
                    intent0.putExtra("MAC_ADDRESS", mac);
                    startActivityForResult(intent0, 987);
                }
                else
                    Toast.makeText(globalData, getString(2132019949), Toast.LENGTH_SHORT).show();

                return;

            case 2:
                NamedItem selection = (NamedItem) typeItems.get(position);

                // Rows with enabled set to true, which are codes 4 and 5, ignore taps. Other rows
                // flip flagged, and onPause stores that as 1 or 0 in fragShown.
                if (selection.enabled == true)
                    return;

                // toggle status
                selection.flagged = !selection.flagged;
                break;


            case 3:
                globalData.logContent("action", "smartwatch_connection_type");

                // save current value
                globalData.preferences.connType = position;
                // The connection type is stored as a row index, 0 or 1, and the same index is what
                // onCreateView later selects.
                historyAdapter.selectItem(position);
                break;


            case 5:
                // Row 0 flips connHist and swaps its own title between the same two strings
                // onCreateView picks from. It saves at once instead of waiting for onPause. Row 1
                // opens the history screen.
                switch (position)
                {
                    case 0:
                        globalData.logContent("action", "smartwatch_connection_history");

                        globalData.preferences.connHist = !globalData.preferences.connHist;

                        String title = getString((globalData.preferences.connHist) ? 2132019961 :
                                2132019960);
                        ((NamedItem) connectionItems.get(0)).title = title;
                        connectionAdapter.setItems(connectionItems);

                        // also update dependent items
                        sectionAdapter.notifyDataSetChanged();
                        recyclerView.invalidate();

                        // force saving instantly
                        globalData.saveAll();
                        return;

                    case 1:
                        startActivity(new Intent(context, ActivitySmartwatchHistory.class));
                        return;
                }

                return;

            default:
                return;
        }


        // Only cases 2 and 3 reach this redraw.
        sectionAdapter.notifyDataSetChanged();
        recyclerView.invalidate();
    }


    @Override
    public void onButtonClicked(int id)
    {
        // Only the action row's help button reaches this method.
        switch (id)
        {
            case R.id.action_button:
                globalData.openHelpPage("faq_smartwatch.htm");
                break;

            default:
                break;
        }
    }


    @Override
    public void onItemBound(SelectableListAdapter3.ItemViewHolder holder, NamedItem item, int position)
    {
        // Only watchAdapter registers this listener, and its single row is the status row. The
        // row's divider color follows syncing, and its text is white.
        if (position == 0)
        {
            // highlight the status row depending on the watch connection
            holder.divider.setBackgroundColor(getResources().getColor((syncing) ? 2131100716 : 2131100722));
            holder.labelView.setTextColor(Color.WHITE);
        }
    }


    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK from the dashboard started by a bridge click is logged and saved.
        if (requestCode == 987 && resultCode == Activity.RESULT_OK)
        {
            globalData.logContent("action", "smartwatch_quickaccess");
            globalData.saveAll();
        }
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstance)
    {
        super.onCreateView(inflater, container, savedInstance);
        rootView11 = inflater.inflate(2131624149, container, false);

        recyclerView = (MyRecyclerView) rootView11.findViewById(R.id.rv_rooms);
        // The selected bridge is read from globalData when the view is built.
        device2 = globalData.getSelectedBridge();



        sectionAdapter = new ItemAdapter();
        // The section adapter passes moves to onItemMoved and asks canDrag before a drag starts.
        sectionAdapter.setMoveListener(this);
        sectionAdapter.setDragFilter(this);



        // action row with a button
        ActionRowAdapter actionRow = new ActionRowAdapter(context, getString(2132019964),
                getString(2132018144), 0);
        actionRow.setActionListener(this);
        sectionAdapter.addSection(actionRow);



        // connection status of the watch
        watchItems = new ArrayList();
        // The status row shows this text until a lookup succeeds. Its list id 4 has no case in
        // onItemClick, so taps on it do nothing.
        watchItems.add(new NamedItem(getString(2132019957), "", "", -1));

        watchAdapter = new SelectableListAdapter3(context, watchItems, getString(2132019974),
                getString(2132019973), 4, R.layout.item_status_card);
        watchAdapter.setSelectable(true);
        watchAdapter.setClickListener(this);
        watchAdapter.setBoundListener(this);
        sectionAdapter.addSection(watchAdapter);


        // paired bridges
        pairedItems = new ArrayList();
        pairedDevices = BridgeInfo.loadAll(globalData);

        // Builds one row per saved bridge, titled with its name and subtitled with its MAC
        // address. Only the first row is flagged.
        for (int i = 0; i < pairedDevices.size(); i++)
        {
            BridgeInfo info = (BridgeInfo) pairedDevices.get(i);

            NamedItem item = new NamedItem(String.format(Locale.ROOT, getString(2132019950),
                    info.name), info.macAddress, "", -1);

            // default to the first paired device
            if (i == 0)
            {
                item.flagged = true;
            }

            pairedItems.add(item);
        }

        deviceAdapter = new SelectableListAdapter3(context, pairedItems, getString(2132019952),
                getString(2132019951), 1);
        // This section is selectable only when exactly one bridge is paired.
        deviceAdapter.setSelectable(pairedDevices.size() == 1);

        deviceAdapter.setClickListener(this);
        sectionAdapter.addSection(deviceAdapter);


        // quick access entries, reorderable by drag and drop
        typeItems = new ArrayList();
        typeAdapter = new SelectableListAdapter3(context, typeItems, getString(2132019954),
                getString(2132019953), 2, 2131624081);
        typeAdapter.setSelectable(true);
        typeAdapter.setClickListener(this);
        typeAdapter.setUseAltIcons(false);
        typeAdapter.setShowButton(true);
        sectionAdapter.addSection(typeAdapter);



        // connection type
        historyItems = new ArrayList();
        historyItems.add(new NamedItem(getString(2132019946), "", "", 0));
        historyItems.add(new NamedItem(getString(2132019945), "", "", 0));

        historyAdapter = new SelectableListAdapter3(context, historyItems, getString(2132019948),
                getString(2132019947), 3, 2131624077);
        // connType is used as the row index to select, 0 or 1.
        historyAdapter.selectItem(globalData.preferences.connType);
        historyAdapter.setSelectable(true);
        historyAdapter.setClickListener(this);
        historyAdapter.setUseAltIcons(true);
        historyAdapter.setShowButton(false);

        sectionAdapter.addSection(historyAdapter);

        String title = getString(2132019960);
        if (globalData.preferences.connHist)
            title = getString(2132019961);

        connectionItems = new ArrayList();
        connectionItems.add(new NamedItem(title, "", "", -1));
        connectionItems.add(new NamedItem(getString(2132019959), "", "", -1));

        connectionAdapter = new SelectableListAdapter3(context, connectionItems, getString(2132019963),
                getString(2132019962), 5);
        connectionAdapter.setSelectable(true);
        connectionAdapter.setClickListener(this);
        sectionAdapter.addSection(connectionAdapter);



        // it's time to finally set the adapter for the set
        recyclerView.addItemDecoration(new SpacingDecoration(getResources().getDimensionPixelOffset(2131165212)));
        recyclerView.setAdapter(sectionAdapter);

        // finally add support for our drag and drop helper
        dragCallback = new SwipeDragCallback(sectionAdapter);
        touchHelper = new ItemTouchHelper(dragCallback);
        touchHelper.attachToRecyclerView(recyclerView);

        recyclerView.setOnTouchListener(this);
        rebuildSettingsList();

        setHasOptionsMenu(true);
        return rootView11;
    }


    private void rebuildSettingsList()
    {
        // Row i takes its entry code q from fragOrder and its shown flag from fragShown, with any
        // value above 0 meaning shown. For example, if fragOrder starts with 2, the first row uses
        // watchIcons[2] and watchLabels[2]. item.order keeps q so the order can be written back
        // after rows are dragged.
        typeItems.clear();

        for (int i = 0; i < globalData.preferences.fragOrder.size(); i++)
        {
            int q = (Integer) globalData.preferences.fragOrder.get(i);

            // craft icons and labels
            int icon = watchIcons[q];
            String title = getString(watchLabels[q]);

            NamedItem item = new NamedItem(title, "", "", icon);

            boolean enable = (((Integer) globalData.preferences.fragShown.get(i)).intValue() > 0);
            item.flagged = enable;

            // craft position information
            item.order = q;

            if (watchDefaults[q] != true)
                item.enabled = true;

            typeItems.add(item);
        }

        // update adapter
        typeAdapter.setItems(typeItems);
        sectionAdapter.notifyDataSetChanged();
        recyclerView.invalidate();
    }

    // returns the first node with the watch capability for which m() holds, or null
    private static com.google.android.gms.wearable.Node findConnectedWatch(final Context context)
    {
        // Tasks.await blocks and fails when called on the main thread, so this method only runs
        // inside WatchLookupTask. Any exception ends in a null result.
        final com.google.android.gms.tasks.Task nodes = com.google.android.gms.wearable.Wearable.getCapabilityClient(context).getCapability("all4hue_wear_v2", 1);

        try
        {
            final com.google.android.gms.wearable.CapabilityInfo x = ((com.google.android.gms.wearable.CapabilityInfo) (com.google.android.gms.tasks.Tasks.await(nodes)));
            if (x.getNodes().size() > 0)
            {
                // Returns the first reachable node whose isNearby() is true, or null when none of
                // the nodes is nearby.
                for (com.google.android.gms.wearable.Node node : (Set<com.google.android.gms.wearable.Node>) x.getNodes())
                {
                    if (node.isNearby())
                        return (node);
                }
            }
        }
        catch (Exception e)
        {
            e.getMessage();
        }

        return (null);
    }


    @Override
    public void onPause()
    {
        // === update changed list order ===
        globalData.preferences.fragOrder.clear();
        globalData.preferences.fragShown.clear();

        // Rows are written in their current screen order as the pair of entry code and a 1/0 shown
        // flag. For example, after code 3 is dragged to the top, fragOrder starts with 3, and the
        // next rebuildSettingsList restores that order.
        for (int i = 0; i < typeItems.size(); i++)
        {
            // fetch entry
            NamedItem item = (NamedItem) typeItems.get(i);

            // craft position information
            int order = item.order;

            int enable = (item.flagged) ? 1 : 0;

            globalData.preferences.fragOrder.add(order);
            globalData.preferences.fragShown.add(enable);
        }


        globalData.saveAll();

        globalData.loadThemeColors(mainActivity);

        super.onPause();
    }


    @Override
    public void onResume()
    {
        super.onResume();

        // check status of the watch
        loadWatchInfo();
    }


    @Override
    public int getTitleResId()
    {
        return 2132018597;
    }




    // request data for the watch lookup task
    public static class SyncRequest
    {
        private Context context = null;
        private StatusCallback callback = null;

        public SyncRequest(final Context context, final StatusCallback callback)
        {
            this.callback = callback;
            this.context = context;
        }
    }

    /**
     * Only code 0 changes the UI, and only while the fragment still has its activity. When no
     * watch is found (code 1), the status row and syncing stay as they were. The callback runs on
     * the task's background thread, so the views are updated through runOnUiThread.
     */
    private void loadWatchInfo()
    {
        // The application-wide globalData is passed as the context for the capability lookup.
        final SyncRequest sr = new SyncRequest(globalData, new StatusCallback()
        {
            @Override
            public void onStatus(final String serial, final int  code, final String result)
            {
                if (code == 0 && getActivity() != null)
                {
                    // send update to main UI
                    getActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            syncing = true;

                            ((NamedItem) watchItems.get(0)).title = String.format(Locale.ROOT, getString(2132019958), result);

                            watchAdapter.setItems(watchItems);
                            sectionAdapter.notifyDataSetChanged();
                            recyclerView.invalidate();
                        }
                    });

                }
            }
        });


        // A new task is created on every call, since an AsyncTask instance can be executed only
        // once.
        final WatchLookupTask wlt = new WatchLookupTask();
        wlt.execute(sr);
    }



    // looks up the connected watch in the background and reports the result to the callback
    private static class WatchLookupTask extends AsyncTask<SyncRequest, Void, Void>
    {
        @Override
        protected Void doInBackground(SyncRequest... syncRequests)
        {
            // Only the first request passed to execute is used.
            com.google.android.gms.wearable.Node watchDevice = findConnectedWatch(syncRequests[0].context);

            int code = 0;
            String serial = "";

            if (watchDevice != null)
                serial = watchDevice.getId();
            else
                code = 1;

            // send result
            syncRequests[0].callback.onStatus("", code, serial);

            return (null);
        }
    }
}
