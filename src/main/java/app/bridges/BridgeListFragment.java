/*
 * Shows the stored bridges with an optional hint row and a row of quick options, and drives the
 * bridge-management flows: manual add or edit by IP, discovery, full host scan, per-bridge menu,
 * pairing, network and firmware settings, reordering and removal. Flows chain dialogs and child
 * activities started with request codes; onActivityResult dispatches on the code and reads
 * selectedBridge and selectedPosition, which were stored when a bridge menu opened. Most network
 * callbacks post dialog and toast work through runOnUiThread. Changes go into globalData, are
 * persisted with saveAll, and the list is rebuilt from BridgeInfo.loadAll, either directly or on
 * an ACTION_UPDATE_RESOURCES broadcast.
 */
package app.bridges;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.adapter.ActionRowAdapter;
import app.adapter.FlexItemAdapter;
import app.adapter.ItemAdapter;
import app.bridges.BridgeAdapter;
import app.hue.ui.ColorOption;
import app.hue.ui.IdLabel;
import app.hue.ui.MessageDialogFragment;
import app.hue.ui.NamedItem;
import app.hue.ui.WidgetConfig;

import bridge.api.BridgeConfigTask;
import bridge.api.BridgeDiscovery;
import bridge.api.BridgeInfo;
import bridge.api.BridgeNameTask;
import bridge.api.ConfigCallback;
import bridge.api.HostScanTask;
import bridge.api.HueClient;
import bridge.api.ListCallback;
import bridge.api.StatusCallback;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.activities.ActivityBridgeExpert;
import de.dravilix.all4hue.activities.ActivityBridgeInfo;
import de.dravilix.all4hue.activities.ActivityBridgeNetwork;
import de.dravilix.all4hue.activities.ActivityBridgeUpdate;
import de.dravilix.all4hue.activities.ActivityHelp;
import de.dravilix.all4hue.activities.ActivityPopup;
import de.dravilix.all4hue.activities.ActivityPushLink;
import de.dravilix.all4hue.activities.ActivitySelectAP;
import de.dravilix.all4hue.components.MyAction;
import de.dravilix.all4hue.components.MyRecyclerView2023;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.LicenseManager;
import de.dravilix.all4hue.services.ServiceBridgeCommand;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class BridgeListFragment extends BaseFragment
        implements BridgeAdapter.OnBridgeMenuListener, BridgeAdapter.OnFooterListener,
        BridgeAdapter.BindListener, ActionRowAdapter.ButtonListener,
        FlexItemAdapter.OnFlexItemClickListener {

    // Views & Items
    private View rootView16 = null;
    private MyRecyclerView2023 recyclerView = null;
    /**
     * Holds the hint, option and bridge sections added in onCreateView and is the single adapter
     * set on the recycler view.
     */
    private ItemAdapter adapterManager = null;
    private BridgeAdapter bridgeAdapter = null;

    /**
     * Position and entry of the bridge whose menu was opened last; set by showBridgeMenu and read
     * later by the 12345, 4567 and 6767 result handlers and by several dialog listeners. They stay
     * -1 and null until a menu has been opened.
     */
    private int selectedPosition = -1;
    private BridgeInfo selectedBridge = null;

    /**
     * Snapshot of the stored bridges as BridgeInfo, loaded in onCreateView and replaced on each
     * reload; it is the list handed to bridgeAdapter and the one the full scan and the
     * single-address check compare MAC addresses against.
     */
    private ArrayList bridges = new ArrayList();
    /**
     * Holds the key that addSection returned for the hint row, or stays empty when no hint row was
     * added; onButtonClicked removes that section once and then resets the key to empty.
     */
    private String pushHint = "";  // Variable to store the hint

    // Variables required for the search process
    private ArrayList pendingBridges = new ArrayList();
    /**
     * pendingBridges holds full-scan results whose MAC matches no listed bridge; processIndex
     * walks it one probe at a time, and selectableAps collects those that answered, to be offered
     * once the index reaches the end.
     */
    private ArrayList selectableAps = new ArrayList();
    private int processIndex = 0;
    /**
     * pendingDialog covers the discovery, full-scan and find-IP flows and is dismissed by their
     * callbacks; scanDialog covers one address check in checkBridgeAddress.
     */
    private MessageDialogFragment pendingDialog = null;
    private MessageDialogFragment scanDialog = null;

    /**
     * Filters for the two broadcasts handled by resultReceiver; built in the constructor and
     * registered on every onResume.
     */
    public IntentFilter updateFilter;
    public IntentFilter dataStoreFilter;

    public BridgeListFragment() {
        updateFilter = new IntentFilter();
        updateFilter.addAction("ACTION_UPDATE_RESOURCES");
        dataStoreFilter = new IntentFilter();
        dataStoreFilter.addAction("DATA_STORE_RAW");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.options_selection, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView16 = inflater.inflate(R.layout.r_controller_recycler, container, false);
        recyclerView = rootView16.findViewById(R.id.recycler_view);
        // Loaded before the adapters are built because BridgeAdapter receives this same list
        // instance.
        bridges = BridgeInfo.loadAll(globalData);

        adapterManager = new ItemAdapter();

        // The hint row is added only while showBridgesHint is set; btn_more clears the flag.
        if (globalData.preferences.headerBridges) {
            String msg1 = getString(R.string.app_bridges_message);
            String msg2 = getString(R.string.app_bridges_button1);
            String msg3 = getString(R.string.app_help_button);
            ActionRowAdapter adapter = new ActionRowAdapter(context, msg1, msg2, msg3, 0);
            adapter.setActionListener(this);
            // The key is kept so onButtonClicked can remove exactly this section; when the
            // preference is off, pushHint stays empty and no removal is attempted.
            pushHint = adapterManager.addSection(adapter);
        }

        // The third ColorOption argument is the secondary value that onItemClick switches on: 0
        // opens manual add, 1 the search prompt, 2 the options menu.
        ArrayList options = new ArrayList();
        options.add(new ColorOption(getString(R.string.app_bridges_button3), 2131230996, 0));
        options.add(new ColorOption(getString(R.string.app_bridges_button2), 2131231023, 1));
        options.add(new ColorOption(getString(R.string.app_bridges_button4), 2131231416, 2));

        FlexItemAdapter opts = new FlexItemAdapter(globalData, options, 2131624313);
        opts.setListener(this);
        adapterManager.addSection(opts);

        // The fragment supplies the menu, footer and bind callbacks itself; bindHolder fills each
        // row's texts and colours.
        bridgeAdapter = new BridgeAdapter(context, bridges, 2131624029);

        bridgeAdapter.setMenuListener(this);
        bridgeAdapter.setFooterListener(this);
        bridgeAdapter.setBindListener(this);

        adapterManager.addSection(bridgeAdapter);

        recyclerView.setAdapter(adapterManager);

        // Enables the options_selection menu inflated in onCreateOptionsMenu; only action_options
        // is acted on.
        setHasOptionsMenu(true);

        return rootView16;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // True is returned for any item, so the menu event counts as consumed even when it is not
        // action_options.
        int id = item.getItemId();

        if (id == R.id.action_options)
        {
            showOptionsMenu();
        }

        return true;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Pairs with the registration in onResume; one unregisterReceiver call removes the
        // receiver for both filters it was registered with.
        getActivity().unregisterReceiver(resultReceiver);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // API 26 and later use the registerReceiver overload with a flags argument; older versions
        // only offer the two-argument form.
        if (Build.VERSION.SDK_INT >= 26) {
            getActivity().registerReceiver(resultReceiver, updateFilter, 2);
            getActivity().registerReceiver(resultReceiver, dataStoreFilter, 2);
        } else {
            getActivity().registerReceiver(resultReceiver, updateFilter);
            getActivity().registerReceiver(resultReceiver, dataStoreFilter);
        }
    }

    @Override
    public int getTitleResId() {
        return R.string.app_bridges;
    }

    // Add a bridge by hand - first request the IP address
    private void showAddBridge() {
        // Manual add is allowed only while fewer than five bridges are stored; at five or more an
        // info dialog is shown instead of the IP dialog.
        if (globalData.getBridgeCount() < 5 ){
            editBridge(null);
        }
        else
        {
            MessageDialogFragment dialog = MessageDialogFragment.createFromResources (getActivity(), R.string.app_bridges_se2_title, R.string.app_bridges_se2_message);
            dialog.setNegativeButton(R.string.genericOK, null);
            dialog.showDialog(getFragmentManager());
        }
    }

    /**
     * Probes pendingBridges one after another: each probe's callback advances processIndex and
     * calls this method again, so probes never overlap. When the index reaches the list size, the
     * progress dialog closes and the bridges that answered go to ActivitySelectAP under request
     * 2000, or the search options dialog appears if none answered.
     */
    private void processPendingBridges()
    {
        if (processIndex == pendingBridges.size())
        {
            pendingDialog.dismiss();
            if (selectableAps.size() > 0)
            {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        Intent selectIntent = new Intent(getActivity().getApplicationContext(), ActivitySelectAP.class);
                        selectIntent.putExtra("EXTRA_ACCESSPOINTS_LIST", selectableAps);
                        startActivityForResult(selectIntent, 2000);
                    }});
            }
            else
            {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        showSearchOptions();
                    }});
            }
        }
        else
        {
            // Final so the anonymous callback can fill in the name and API version on this same
            // entry before adding it.
            final BridgeInfo item = (BridgeInfo)pendingBridges.get(processIndex);

            ConfigCallback nameCallback = new ConfigCallback() {
                @Override
                public void onBridgeInfo(String bridgeName, String bridgeId, String modelId, String apiVersion)
                {
                    // The reported API version becomes softwareVersion; the pairing flow later
                    // splits it to decide whether to ask for a client key.
                    item.softwareVersion = apiVersion;
                    item.name= bridgeName;
                    // Example: three unknown bridges where the second does not answer leave
                    // selectableAps with the first and third, and processIndex ends at 3.
                    selectableAps.add(item);
                    processIndex += 1;
                    processPendingBridges();
                }
                @Override
                public void onError(int errorCode, String errorText)
                {
                    processIndex += 1;
                    processPendingBridges();
                }
            };

            BridgeNameTask.ProbeParams params = new BridgeNameTask.ProbeParams(
                    item.host,
                    item.port,
                    item.secure,
                    nameCallback);

            new BridgeNameTask().execute(params);
        }
    }

    /**
     * Shown when pairing (request 6767) returns without a usable user name; proceeding restarts
     * pairing through PushLinkListener, and abort just closes the dialog.
     */
    private void showResetConfirm() {
        MessageDialogFragment dialog = MessageDialogFragment.createFromResources (getActivity(), R.string.app_bridges_pushlink_retry_title, R.string.app_bridges_pushlink_retry_message);
        dialog.setNegativeButton(R.string.app_proceed, new PushLinkListener());
        dialog.setNeutralButton(R.string.app_abort, null);
        dialog.showDialog(getFragmentManager());
    }

    // Add or edit a bridge by hand - first request the IP address
    private void editBridge(Bridge bridge) {
        // A null bridge gives an empty address, port "443" and the generic title; an existing
        // bridge prefills its name, the address held in the serial-number setting, and its port.
        String title = getString(R.string.app_bridge_manualadd_name);
        String host = "";
        String port = "443";
        if (bridge != null) {
            title = bridge.getSettings().name;
            host = bridge.getSettings().getSerialNumber();
            // Locale.ROOT keeps the digits plain ASCII whatever the device locale, so the port
            // field parses again in BridgeIpCallback.
            port = String.format(Locale.ROOT,"%d", bridge.getSettings().getPort());
        }

        // BridgeIpCallback is bound to the same bridge, so its null check later decides between
        // adding a bridge and updating the stored address.
        MessageDialogFragment dialog = MessageDialogFragment.createWithInputs (this.context,
                title,
                getString(R.string.app_command_bridge_ip),
                host,
                port,
                getString(R.string.genericTrue));
        dialog.setEditHint(getString(R.string.app_bridges_question1));
        dialog.setSecondaryHint(getString(R.string.app_bridges_question1a));
        dialog.setNegativeCallback(R.string.genericOK, new BridgeIpCallback(this, bridge));
        dialog.setNeutralButton(R.string.app_cancel, null);
        dialog.showDialog(getFragmentManager());
    }

    /**
     * Fallback after a search turns up nothing new: offers manual entry, a full host scan or
     * cancel. Reached from processPendingBridges, the full-scan callbacks and the discovery
     * listener.
     */
    private void showSearchOptions() {
        MessageDialogFragment dialog = MessageDialogFragment.createFromResources (getActivity(), R.string.app_bridges_se_none_title, R.string.app_bridges_se_message);
        dialog.setNegativeButton(R.string.app_bridges_se_option1, new NewBridgeListener());
        dialog.setPositiveButton(R.string.app_bridges_se_option2, new SearchCompleteListener());
        dialog.setNeutralButton(R.string.app_cancel, null);
        dialog.showDialog(getFragmentManager());
    }

    /**
     * Shows a progress dialog, then asks the bridge at host:port for its configuration. With a
     * non-empty bridgeId (editing), the address is stored only if the responding bridge reports
     * that same id; otherwise the user is told the address belongs to another bridge. With an
     * empty bridgeId (adding), the reported id is compared with the listed bridges: an unknown one
     * is offered in ActivitySelectAP under request 2000, and a known one produces a notice naming
     * it. Errors show a failure message containing the host.
     */
    void checkBridgeAddress(String host, int port, String bridgeId, boolean secure) {
        scanDialog = MessageDialogFragment.createWithResourceText (getActivity(), R.string.app_bridges_se4_title, R.string.app_bridges_se4_message);
        scanDialog.showDialog(getFragmentManager());

        ConfigCallback configCallback = new ConfigCallback()
        {
            @Override
            public void onBridgeInfo(String bridgeName, String bridgeId2, String modelId, String apiVersion2)
            {
                // Dismissal is posted to the UI thread since the callback may arrive on another
                // thread.
                getActivity().runOnUiThread(new Runnable() { public void run() { scanDialog.dismiss(); }});

                // If no stored bridge has the given id, the reply is dropped without any message.
                if (bridgeId.length() > 0) {
                    Bridge bridge = globalData.findBridgeByMac(bridgeId);
                    if (bridge != null) {
                        // Ids are compared ignoring case; on a match the new address is written to
                        // the settings and saved before connect is called with
                        // ACTION_UPDATE_RESOURCES.
                        if (bridgeId.equalsIgnoreCase(bridgeId2)) {
                            bridge.getSettings().setSerialNumber(host);
                            globalData.saveAll();
                            bridge.connect(globalData, "ACTION_UPDATE_RESOURCES", globalData.preferences.spareFlagH);
                        } else {
                            // The responder reported a different id, so nothing is stored; the
                            // dialog names the entered host and the bridge being edited.
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    String ms1 = getString(R.string.app_bridges_diff_title);
                                    String ms2 = String.format(getString(R.string.app_bridges_diff_message), host, bridge.getSettings().name);

                                    MessageDialogFragment dialog = MessageDialogFragment.createSimple(getActivity(), ms1, ms2);
                                    dialog.setNegativeButton(R.string.genericOK, null);
                                    dialog.showDialog(getFragmentManager());
                                }
                            });
                        }
                    }
                }
                else
                {
                    // Linear scan of the list snapshot; the first case-insensitive MAC match
                    // supplies the name shown in the notice.
                    boolean match = false;
                    String nameMatched = "";
                    for (int i=0; i < bridges.size(); i++)
                    {
                        BridgeInfo bridge = (BridgeInfo)bridges.get(i);
                        if (bridge.macAddress.equalsIgnoreCase(bridgeId2))
                        {
                            nameMatched = bridge.name;
                            match = true;
                            break;
                        }
                    }
                    // Unknown bridge: let the user select it
                    if (!match)
                    {
                        // Wrapped in a one-element list because ActivitySelectAP takes the same
                        // list extra as the discovery flows, and its result returns through the
                        // request-2000 handler.
                        BridgeInfo bridge = new BridgeInfo(host, port, secure, bridgeId2, "", modelId);
                        ArrayList selectable = new ArrayList();
                        selectable.add(bridge);
                        Intent selectIntent = new Intent(getActivity().getApplicationContext(), ActivitySelectAP.class);
                        selectIntent.putExtra("EXTRA_ACCESSPOINTS_LIST", selectable);
                        startActivityForResult(selectIntent, 2000);
                    }
                    else
                    {
                        final String nameCopy = nameMatched;
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                String ms1 = getString(R.string.app_bridges_se6_title);
                                String ms2 = String.format(getString(R.string.app_bridges_se6_message), host, nameCopy);
                                MessageDialogFragment dialog = MessageDialogFragment.createSimple(getActivity(), ms1, ms2);
                                dialog.setNegativeButton(R.string.genericOK, null);
                                dialog.showDialog(getFragmentManager());
                            }
                        });
                    }
                }
            }
            // Any failure to reach the address closes the progress dialog and reports the host
            // that was tried.
            @Override
            public void onError(int errorCode, String errorText)
            {
                getActivity().runOnUiThread(new Runnable() { public void run() { scanDialog.dismiss(); }});
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        String ms1 = getString(R.string.app_bridges_se5_title);
                        String ms2 = String.format(getString(R.string.app_bridges_se5_message), host);

                        MessageDialogFragment dialog = MessageDialogFragment.createSimple(getActivity(), ms1, ms2);
                        dialog.setNegativeButton(R.string.genericOK,null);
                        dialog.showDialog(getFragmentManager());
                    }
                });
            }
        };

        // secure selects the scheme the client uses for this one configuration request.
        new HueClient(this.context, secure).fetchBridgeConfig(host, port, configCallback);
    }

    /**
     * Asks before a discovery search; yes runs SearchBridgeListener, no just closes the dialog.
     */
    private void showSearchPrompt() {
        MessageDialogFragment dialog = MessageDialogFragment.createFromResources (getActivity(), R.string.app_bridges_se_title, R.string.app_bridges_se_message1);
        dialog.setNegativeButton(R.string.app_yes, new SearchBridgeListener());
        dialog.setNeutralButton(R.string.app_no, null);
        dialog.showDialog(getFragmentManager());
    }

    /**
     * Asks before a full host scan; yes runs SearchCompleteListener.
     */
    private void showSearchCompletePrompt() {
        MessageDialogFragment dialog = MessageDialogFragment.createFromResources (getActivity(), R.string.app_bridges_se_title, R.string.app_bridges_se_message2);
        dialog.setNegativeButton(R.string.app_yes, new SearchCompleteListener());
        dialog.setNeutralButton(R.string.app_no, null);
        dialog.showDialog(getFragmentManager());
    }

    /**
     * Logs the help action, then hands eight title and message pairs to ActivityHelp under the
     * bridges help header.
     */
    private void showHelp() {
        globalData.logContent("action", "bridges_help");
        Intent intent = new Intent(context, ActivityHelp.class);
        ArrayList entryList = new ArrayList();
        entryList.add(new NamedItem(context, R.string.app_bridges_premium_description2, R.string.app_bridges_premium_description));
        entryList.add(new NamedItem(context, R.string.app_bridges_help_title1, R.string.app_bridges_help_message1));
        entryList.add(new NamedItem(context, R.string.app_bridges_help_title2, R.string.app_bridges_help_message2));
        entryList.add(new NamedItem(context, R.string.app_bridges_help_title3, R.string.app_bridges_help_message3));
        entryList.add(new NamedItem(context, R.string.app_bridges_help_title4, R.string.app_bridges_help_message4));
        entryList.add(new NamedItem(context, R.string.app_bridges_help_title5, R.string.app_bridges_help_message5));
        entryList.add(new NamedItem(context, R.string.app_bridges_help_title6, R.string.app_bridges_help_message6));
        entryList.add(new NamedItem(context, R.string.app_bridges_help_title7, R.string.app_bridges_help_message7));
        intent.putExtra("EXTRA_ITEMS", entryList);
        intent.putExtra("EXTRA_TITLE", getString(R.string.app_bridges_help_header));
        startActivity(intent);
    }

    /**
     * Result comes back under request 234; that handler maps EXTRA_SELECTED values 0 to 3 to add,
     * search, full search and help, the same order as these entries.
     */
    private void showOptionsMenu()
    {
        ArrayList entryList = new ArrayList();

        entryList.add(new IdLabel(context.getString(R.string.app_bridges_menu_add), 2131230996));
        entryList.add(new IdLabel(context.getString(R.string.app_bridges_menu_search), 2131231023));
        entryList.add(new IdLabel(context.getString(R.string.app_bridges_menu_search_complete), 2131231023));
        entryList.add(new IdLabel(context.getString(R.string.app_bridges_menu_help), 2131231020));

        Intent intent = new Intent(context, ActivityPopup.class);
        intent.putExtra("EXTRA_ENTRY_LIST", entryList);
        intent.putExtra("EXTRA_TITLE", getString(R.string.action_settings));
        startActivityForResult(intent, 234);
    }

    /**
     * Both option buttons on a bridge row open the same bridge menu; other resource ids are
     * ignored.
     */
    @Override
    public void onBridgeMenuClick(BridgeInfo bridge, int position, int resourceId)
    {
        switch (resourceId) {
            case R.id.btn_options:
            case R.id.btn_options_select:
                showBridgeMenu(bridge, position);
        }
    }

    @Override
    public void onFooterClicked(int resourceId) {
        switch(resourceId) {
            case R.id.text_add:
                showAddBridge();
                break;
            case R.id.text_search:
                showSearchPrompt();
                break;
        }
    }

    /**
     * btn_more hides the hint row. Clearing the flag keeps onCreateView from adding the hint
     * again.
     */
    @Override
    public void onButtonClicked(int resourceId)
    {
        switch(resourceId) {
            case R.id.btn_more: {
                // The preference is saved right away, so the hint is also left out on later
                // visits.
                globalData.preferences.headerBridges = false;
                globalData.saveAll();

                // Emptying pushHint after removal means a second click removes nothing.
                if (pushHint.length()>0)
                {
                    adapterManager.removeSection(pushHint);
                    pushHint = "";
                }

                // The whole adapter is refreshed because the rows after the removed hint shift up.
                adapterManager.notifyDataSetChanged();
                recyclerView.invalidate();

                break;
            }
            case R.id.action_button:
                showHelp();
                break;
        }
    }

    /**
     * Stores the bridge and its position for the result handler, then opens ActivityPopup under
     * request 12345. The third IdLabel argument matches the case values of that handler: 0 info, 1
     * and 2 move, 3 network, 4 expert, 9 firmware, 5 manual edit, 6 find IP, 7 pairing, 8 remove.
     */
    public void showBridgeMenu(BridgeInfo bridge, int position)
    {
        selectedBridge = bridge;
        selectedPosition = position;
        globalData.findBridgeByMac(bridge.macAddress);

        ArrayList entryList = new ArrayList();

        entryList.add(new IdLabel(context.getString(R.string.app_bridges_ed_basic_title), 2131231000, 0));

        // Move entries are premium-only and appear only where a neighbour exists: none upward at
        // position 0, none downward on the last row. With three bridges, position 1 gets both and
        // position 2 only move up.
        if (globalData.licenseManager.isPremium()) {
            if (position > 0) entryList.add(new IdLabel(getString(R.string.app_main_sensor_move1), 2131231422, 1));
            if (position < bridges.size() - 1)
                entryList.add(new IdLabel(getString(R.string.app_main_sensor_move2), 2131231389, 2));
        }

        entryList.add(new IdLabel(context.getString(R.string.app_bridges_ed_net_title), 2131231000, 3));
        entryList.add(new IdLabel(context.getString(R.string.app_bridges_ed_expert_title), 2131231418, 4));
        entryList.add(new IdLabel(context.getString(R.string.app_bridges_ed_firmware_title), 2131231423, 9));

        entryList.add(new IdLabel(context.getString(R.string.app_bridge_menu_manual), 2131231006, 5));

        entryList.add(new IdLabel(context.getString(R.string.app_bridges_ed_obtain_ip), 2131231023, 6));

        entryList.add(new IdLabel(context.getString(R.string.app_bridges_ed_pushlink_title), 2131231008, 7));
        entryList.add(new IdLabel(context.getString(R.string.app_bridges_ed_remove_title), 2131230999, 8));

        Intent intent = new Intent(context, ActivityPopup.class);
        intent.putExtra("EXTRA_ENTRY_LIST", entryList);
        intent.putExtra("EXTRA_TITLE", selectedBridge.name);

        startActivityForResult(intent, 12345);
    }

    /**
     * Posted to the UI thread because it is also called from the broadcast receiver and a dialog
     * listener; a fresh list is loaded from globalData and handed to bridgeAdapter, since the
     * field is replaced rather than refilled.
     */
    public void reloadBridges()
    {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                bridges.clear();
                bridges = BridgeInfo.loadAll(globalData);
                bridgeAdapter.setItems(bridges);
                adapterManager.notifyDataSetChanged();
                recyclerView.invalidate();
            }});
    }

    /**
     * Only the option's secondary value matters; position, offset, insets and direction are not
     * used.
     */
    @Override
    public void onItemClick(ColorOption item, int position, int offset, int[] insets, int direction) {
        switch (item.getSecondaryValue())
        {
            case 0:
                showAddBridge();
                break;
            case 1:
                showSearchPrompt();
                break;
            case 2:
                showOptionsMenu();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 234: {
                if (resultCode == -1) {
                    Bundle extras = data.getExtras();
                    if (extras != null)
                    {
                        // -1 marks a missing selection; values outside 0 to 3 fall through without
                        // any action.
                        int selectedValue = extras.getInt("EXTRA_SELECTED", -1);
                        if (selectedValue > -1)
                        {
                            switch (selectedValue)
                            {
                                case 0:
                                    showAddBridge();
                                    break;
                                case 1:
                                    showSearchPrompt();
                                    break;
                                case 2:
                                    showSearchCompletePrompt();
                                    break;
                                case 3:
                                    showHelp();
                                    break;
                            }
                        }
                    }
                }
                return;
            }
            // Bridges chosen in ActivitySelectAP: each becomes a new Bridge indexed by the current
            // count, is added and connected, and the loop stops once five are stored. warn is set
            // only when that limit cuts off further choices; for example, with three stored and
            // four chosen, two are added and the warning toast follows.
            case 2000: {
                if (resultCode == -1) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        ArrayList bridges = (ArrayList) extras.getSerializable("EXTRA_ACCESSPOINTS_LIST");
                        if (bridges != null) {
                            boolean warn = false;
                            for (int i = 0; i < bridges.size(); i++) {
                                BridgeInfo bridge = (BridgeInfo) bridges.get(i);
                                // Fields are copied into the settings as used elsewhere in this
                                // file: host into the serial-number slot that holds the address,
                                // serialNumber into the app key, version into the session id, and
                                // meta into modelId.
                                Bridge newBridge = new Bridge(globalData, globalData.getBridgeCount());
                                newBridge.getSettings().setSerialNumber(bridge.host);
                                newBridge.getSettings().setMacRaw(bridge.macAddress);
                                newBridge.getSettings().setAppKey(bridge.serialNumber);
                                newBridge.getSettings().setSessionId(bridge.version);
                                newBridge.getSettings().name = bridge.name;
                                newBridge.getSettings().modelId = bridge.meta;
                                newBridge.getSettings().useHttps = bridge.secure;
                                // Only the port of the chosen scheme is written; the other port
                                // keeps the value Bridge starts with.
                                if (bridge.secure) newBridge.getSettings().httpsPort = bridge.port;
                                else newBridge.getSettings().httpPort = bridge.port;
                                globalData.addBridge(newBridge);
                                newBridge.connect(globalData, "", globalData.preferences.spareFlagH);
                                if (globalData.getBridgeCount() >= 5) {
                                    if (i < bridges.size() - 1) {
                                        warn = true;
                                    }
                                    break;
                                }
                            }

                            // Saved once after the loop; the fragment is then replaced by a fresh
                            // instance so onCreateView reloads the list, and
                            // executePendingTransactions applies the replacement at once.
                            globalData.saveAll();
                            // recreate list
                            BridgeListFragment listFragment = new BridgeListFragment();
                            mainActivity.fragmentManager.beginTransaction().replace(R.id.container, listFragment).commit();
                            mainActivity.fragmentManager.executePendingTransactions();

                            if (warn) {
                                // globalData serves as the Context here, so the toast does not
                                // depend on this fragment, which has just been replaced.
                                Toast.makeText(globalData, R.string.app_bridges_se3_message, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
                return;
            }
            // Result of ActivityBridgeInfo: a non-empty name and a non-empty time zone each start
            // ServiceBridgeCommand with their own command code, 60 and 64, passing
            // ACTION_UPDATE_RESOURCES as the broadcast extra. Nothing is sent without a MAC, when
            // both values are empty, or when no stored bridge has that MAC.
            case 1234: {
                if (resultCode == -1) {
                    Bundle extras = data.getExtras();
                    if (extras != null)
                    {
                        String macAddress = extras.getString("EXTRA_MAC", "");
                        String newName = extras.getString("EXTRA_NAME", "");
                        String newTz = extras.getString("EXTRA_TIMEZONE", "");
                        if (macAddress.length() > 0 && (newName.length() > 0 || newTz.length() > 0))
                        {
                            Bridge bridge = globalData.findBridgeByMac(macAddress);
                            if (bridge != null) {
                                if (newName.length() > 0) {
                                    Intent bridgeIntent = new Intent(context, ServiceBridgeCommand.class);
                                    bridgeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    bridgeIntent.putExtra("EXTRA_COMMAND", 60);
                                    bridgeIntent.putExtra("EXTRA_BROADCAST", "ACTION_UPDATE_RESOURCES");
                                    bridgeIntent.putExtra("EXTRA_NAME", newName);
                                    bridgeIntent.putExtra("EXTRA_IP", bridge.getSettings().getSerialNumber());
                                    bridgeIntent.putExtra("EXTRA_USERNAME", bridge.getSettings().getAppKey());
                                    bridgeIntent.putExtra("EXTRA_MAC", bridge.getSettings().getMacRaw());
                                    bridgeIntent.putExtra("EXTRA_MESSAGETYPE", 3);
                                    context.startService(bridgeIntent);
                                }

                                if (newTz.length() > 0) {
                                    Intent bridgeIntent = new Intent(context, ServiceBridgeCommand.class);
                                    bridgeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    bridgeIntent.putExtra("EXTRA_COMMAND", 64);
                                    bridgeIntent.putExtra("EXTRA_BROADCAST", "ACTION_UPDATE_RESOURCES");
                                    // The time zone travels in EXTRA_NAME; only EXTRA_COMMAND
                                    // tells it apart from a rename.
                                    bridgeIntent.putExtra("EXTRA_NAME", newTz);
                                    bridgeIntent.putExtra("EXTRA_IP", bridge.getSettings().getSerialNumber());
                                    bridgeIntent.putExtra("EXTRA_USERNAME", bridge.getSettings().getAppKey());
                                    bridgeIntent.putExtra("EXTRA_MAC", bridge.getSettings().getMacRaw());
                                    bridgeIntent.putExtra("EXTRA_MESSAGETYPE", 3);
                                    context.startService(bridgeIntent);
                                }
                            }
                        }
                    }
                }
                return;
            }
            case 2345: {
                if (resultCode == -1) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        String macAddress = extras.getString("EXTRA_MAC", "");
                        String oldIp = extras.getString("EXTRA_IP", "");
                        String newIp = extras.getString("EXTRA_STATIC_IP", "");
                        String gateway = extras.getString("EXTRA_GATEWAY", "");
                        String netmask = extras.getString("EXTRA_NETMASK", "");
                        boolean useDhcp = extras.getBoolean("EXTRA_DHCP", true);

                        if (macAddress.length() > 0) {
                            if (useDhcp
                                    || (!useDhcp && oldIp.length() > 0 && gateway.length() > 0 && netmask.length() > 0)) {
                                Bridge bridge = globalData.findBridgeByMac(macAddress);
                                if (bridge != null) {
                                    globalData.logContent("action", "bridge_network");
                                    new HueClient(getActivity().getApplicationContext(), bridge.getSettings().supportsHttps()).
                                            setIpConfig(bridge.getSettings().getSerialNumber(),
                                                    bridge.getSettings().getPort(),
                                                    bridge.getSettings().getAppKey(),
                                                    bridge.getSettings().getMacRaw(),
                                                    useDhcp,
                                                    newIp,
                                                    gateway,
                                                    netmask,
                                                    new StatusCallback() {
                                                        @Override
                                                        public void onStatus(String command, int code, String message) {
                                                            // Status code 0 is treated as success; any other
                                                            // code shows the failure toast and changes nothing.
                                                            if (code == 0) {
                                                                if (!oldIp.equalsIgnoreCase(newIp) && !useDhcp && newIp.length() > 0) {
                                                                    bridge.getSettings().setSerialNumber(newIp);
                                                                    globalData.saveAll();
                                                                    bridge.connect(globalData, "ACTION_UPDATE_RESOURCES", globalData.preferences.spareFlagH);
                                                                }
                                                                getActivity().runOnUiThread(new Runnable() {
                                                                    public void run() {
                                                                        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.app_bridges_nw_set_success), Toast.LENGTH_LONG).show();
                                                                    }
                                                                });
                                                            } else {
                                                                getActivity().runOnUiThread(new Runnable() {
                                                                    public void run() {
                                                                        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.app_bridges_nw_set_failed), Toast.LENGTH_LONG).show();
                                                                    }
                                                                });
                                                            }
                                                        }
                                                    });
                                }
                            }
                        }
                    }
                }
                return;
            }
            // Firmware auto-update settings from ActivityBridgeUpdate, sent as a PUT to /config.
            // The target bridge is looked up from selectedBridge, not from the result extras.
            case 4567:
                if (resultCode == -1) {
                    Bundle extras = data.getExtras();
                    if (extras != null)
                    {
                        boolean enabled = extras.getBoolean("ON");
                        String checkTime = extras.getString("TIME");
                        Bridge bridge = globalData.findBridgeByMac(selectedBridge.macAddress);

                        String url = "/config";
                        // checkTime is inserted verbatim between quotes and enabled becomes a bare
                        // JSON true or false, e.g. ON=true and TIME=X give "updatetime" : "X",
                        // "on" : true.
                        String body = String.format(Locale.ROOT, "{ \"swupdate2\" : { \"autoinstall\" : { \"updatetime\" : \"%s\", \"on\" : %s } } }", checkTime, enabled ? "true" : "false");
                        StatusCallback configCallback = new StatusCallback()
                        {
                            @Override
                            public void onStatus(String commandType, int status, String message)
                            {
                                // One enclosing pair of brackets is stripped so a single-element
                                // JSON array reply parses as an object; success needs status 0 and
                                // a top-level "success" key. A failed parse leaves messageData
                                // null and ends in the failure toast.
                                boolean success = false;
                                if (status == 0) {
                                    if (message.startsWith("["))
                                        message = message.substring(1);
                                    if (message.endsWith("]"))
                                        message = message.substring(0, message.length()-1);
                                    JSONObject messageData = null;
                                    try { messageData = new JSONObject(String.valueOf(message)); } catch (Exception e) { }

                                    if (messageData != null && messageData.length() > 0)
                                    {
                                        Object jsonObject = null;
                                        try { jsonObject = messageData.get("success"); } catch (Exception e) { }

                                        // Got a response
                                        if (jsonObject != null)
                                        {
                                            success = true;

                                            getActivity().runOnUiThread(new Runnable() {
                                                public void run() {
                                                    Toast.makeText(getActivity().getApplicationContext(), getString(R.string.app_bridges_fw_setup_success), Toast.LENGTH_LONG).show();
                                                }});

                                        }
                                    }
                                }

                                if (!success)
                                {
                                    getActivity().runOnUiThread(new Runnable() {
                                        public void run() {
                                            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.app_bridges_fw_setup_failed), Toast.LENGTH_LONG).show();
                                        }});
                                }
                            }
                        };

                        // Sent with the stored address, port and app key, using HTTPS when the
                        // settings support it.
                        BridgeConfigTask.Request params = new BridgeConfigTask.Request(
                                bridge.getSettings().getSerialNumber(),
                                bridge.getSettings().getPort(),
                                bridge.getSettings().getAppKey(),
                                "PUT",
                                url,
                                body,
                                bridge.getSettings().supportsHttps(),
                                configCallback);

                        new BridgeConfigTask().execute(params);
                    }
                }
                return;
            // Pairing result from ActivityPushLink; handled only while selectedBridge is set. A
            // result with user name, IP and MAC stores the user name as app key and the client key
            // as session id, then reloads the list. A cancel, missing extras or any empty required
            // field opens the retry dialog instead.
            case 6767:
                if (selectedBridge != null) {
                    boolean shown = false;
                    if (resultCode == -1) {
                        Bundle extras = data.getExtras();
                        if (extras != null) {
                            String userName = extras.getString("EXTRA_USERNAME", "");
                            String clientKey = extras.getString("EXTRA_CLIENTKEY", "");
                            String macAddress = extras.getString("EXTRA_MAC", "");
                            String bridgeIp = extras.getString("EXTRA_IP", "");

                            // A complete result whose MAC matches no stored bridge still counts as
                            // handled, so no retry dialog appears.
                            if (userName.length() > 0 && bridgeIp.length() > 0 && macAddress.length() > 0) {
                                Bridge bridge = globalData.findBridgeByMac(macAddress);
                                if (bridge != null) {
                                    globalData.logContent("action", "bridge_authorize");
                                    bridge.getSettings().setAppKey(userName);
                                    bridge.getSettings().setSessionId(clientKey);
                                    globalData.saveAll();
                                    bridges.clear();
                                    bridges = BridgeInfo.loadAll(globalData);
                                    bridgeAdapter.setItems(bridges);
                                    adapterManager.notifyDataSetChanged();
                                    recyclerView.invalidate();
                                }

                                shown = true;
                            }
                        }
                    }

                    if (!shown) showResetConfirm();
                }
                return;
            // Bridge menu actions from showBridgeMenu, read from EXTRA_SELECTED_ID; ids outside
            // the handled cases do nothing.
            case 12345:
                if (resultCode == -1) {
                    Bundle extras = data.getExtras();
                    if (extras != null)
                    {
                        int selectedValue = extras.getInt("EXTRA_SELECTED_ID", -1);
                        if (selectedValue > -1)
                        {
                            switch (selectedValue)
                            {
                                case 0:
                                    // Only type 0 bridges open the info screen; other types get a
                                    // notice. Without premium, only the bridge at position 0 may
                                    // be opened; any other position shows the license dialog.
                                    if (selectedBridge.type == 0)
                                    {
                                        if (!globalData.licenseManager.isPremium() && selectedPosition > 0)
                                        {
                                            LicenseManager.showDialog(getActivity(), getFragmentManager(), 9, 0);
                                            break;
                                        }
                                        else
                                        {
                                            globalData.logContent("action", "bridge_edit");
                                            Intent bridgeIntent = new Intent(getActivity().getApplicationContext(), ActivityBridgeInfo.class);
                                            bridgeIntent.putExtra("EXTRA_MAC", selectedBridge.macAddress);
                                            // The edits made there come back under request 1234.
                                            startActivityForResult(bridgeIntent, 1234);
                                            return;
                                        }
                                    }
                                    else
                                    {
                                        MessageDialogFragment dialog = MessageDialogFragment.createSimple(getActivity(), selectedBridge.name, getString(R.string.app_bridges_ed_type_message));
                                        dialog.setNegativeButton(R.string.genericOK, null);
                                        dialog.showDialog(getFragmentManager());
                                    }
                                    break;
                                case 1:
                                {
                                    // Move up
                                    int oldSortOrder = globalData.getBridge(selectedPosition).sortOrder;
                                    // Move up: the bridge above takes the selected bridge's
                                    // sortOrder, and the selected one gets one less; e.g. with
                                    // sortOrder 5 the neighbour gets 5 and the selected bridge 4.
                                    // Positions index globalData directly, and the menu offers
                                    // this only for position above 0, keeping selectedPosition - 1
                                    // in range.
                                    globalData.getBridge(selectedPosition - 1).sortOrder = oldSortOrder; // move the one above
                                    Bridge oldBridge = globalData.getBridge(selectedPosition);
                                    oldBridge.sortOrder = oldSortOrder - 1;
                                    globalData.saveAll();
                                    bridges.clear();
                                    bridges = BridgeInfo.loadAll(globalData);
                                    bridgeAdapter.setItems(bridges);
                                    adapterManager.notifyDataSetChanged();
                                    recyclerView.invalidate();
                                }
                                break;
                                case 2:
                                {
                                    // Move down
                                    int oldSortOrder = globalData.getBridge(selectedPosition).sortOrder;
                                    // Move down mirrors move up: the bridge below takes the old
                                    // sortOrder and the selected one gets one more; the menu
                                    // offers it only when a row below exists.
                                    globalData.getBridge(selectedPosition + 1).sortOrder = oldSortOrder;   // move the one below
                                    Bridge oldBridge = globalData.getBridge(selectedPosition);
                                    oldBridge.sortOrder = oldSortOrder + 1;
                                    globalData.saveAll();
                                    bridges.clear();
                                    bridges = BridgeInfo.loadAll(globalData);
                                    bridgeAdapter.setItems(bridges);
                                    adapterManager.notifyDataSetChanged();
                                    recyclerView.invalidate();
                                }
                                break;
                                // Same type and premium gate as the info entry, then the network
                                // screen.
                                case 3:{
                                    if (selectedBridge != null) {
                                        if (selectedBridge.type == 0)
                                        {
                                            if (!globalData.licenseManager.isPremium() && selectedPosition > 0)
                                            {
                                                LicenseManager.showDialog(getActivity(), getFragmentManager(), 9, 0);
                                                break;
                                            }
                                            else
                                            {
                                                Bridge bridge = globalData.findBridgeByMac(selectedBridge.macAddress);
                                                if (bridge != null) {
                                                    // Current network settings are passed so
                                                    // ActivityBridgeNetwork can prefill them; its result
                                                    // arrives under request 2345.
                                                    Intent bridgeIntent = new Intent(getActivity(), ActivityBridgeNetwork.class);
                                                    bridgeIntent.putExtra("EXTRA_MAC", selectedBridge.macAddress);
                                                    bridgeIntent.putExtra("EXTRA_NAME", selectedBridge.name);
                                                    bridgeIntent.putExtra("EXTRA_IP", selectedBridge.host);
                                                    bridgeIntent.putExtra("EXTRA_STATIC_IP", bridge.getSettings().staticIp);
                                                    bridgeIntent.putExtra("EXTRA_NETMASK", bridge.getSettings().netmask);
                                                    bridgeIntent.putExtra("EXTRA_GATEWAY", bridge.getSettings().gateway);
                                                    bridgeIntent.putExtra("EXTRA_DHCP", bridge.getSettings().dhcp);
                                                    startActivityForResult(bridgeIntent, 2345);
                                                }
                                                return;
                                            }
                                        }
                                        else
                                        {
                                            MessageDialogFragment dialog = MessageDialogFragment.createSimple(getActivity(), selectedBridge.name, getString(R.string.app_bridges_ed_type_message));
                                            dialog.setNegativeButton(R.string.genericOK, null);
                                            dialog.showDialog(getFragmentManager());
                                        }
                                    }
                                    return;
                                }
                                case 4:{
                                    if (selectedBridge != null) {
                                        Bridge bridge = globalData.findBridgeByMac(selectedBridge.macAddress);
                                        if (bridge != null) {
                                            Intent bridgeIntent = new Intent(getActivity(), ActivityBridgeExpert.class);
                                            bridgeIntent.putExtra("EXTRA_MAC", selectedBridge.macAddress);
                                            bridgeIntent.putExtra("EXTRA_NAME", selectedBridge.name);
                                            bridgeIntent.putExtra("EXTRA_IP", selectedBridge.host);
                                            bridgeIntent.putExtra("EXTRA_PORT_NORMAL", bridge.getSettings().httpPort);
                                            bridgeIntent.putExtra("EXTRA_PORT_SECURE", bridge.getSettings().httpsPort);
                                            // Mode extras are inverted: 0 means useHttps or modeV2
                                            // is true, 1 means false.
                                            bridgeIntent.putExtra("EXTRA_ACCESS_MODE", bridge.getSettings().useHttps ? 0 : 1);
                                            bridgeIntent.putExtra("EXTRA_V2_MODE", bridge.getSettings().modeV2 ? 0 : 1);
                                            startActivityForResult(bridgeIntent, 3456);
                                        }
                                    }
                                    return;
                                }
                                // Same type and premium gate as the info entry; the firmware
                                // screen's result arrives under request 4567.
                                case 9:{
                                    if (selectedBridge != null) {
                                        if (selectedBridge.type == 0)
                                        {
                                            if (!globalData.licenseManager.isPremium() && selectedPosition > 0)
                                            {
                                                LicenseManager.showDialog(getActivity(), getFragmentManager(), 9, 0);
                                                break;
                                            }
                                            else
                                            {
                                                Bridge bridge = globalData.findBridgeByMac(selectedBridge.macAddress);
                                                if (bridge != null) {
                                                    Intent ottaIntent = new Intent(getActivity(), ActivityBridgeUpdate.class);
                                                    ottaIntent.putExtra("EXTRA_MAC", selectedBridge.macAddress);
                                                    startActivityForResult(ottaIntent, 4567);
                                                }
                                                return;
                                            }
                                        }
                                        else
                                        {
                                            MessageDialogFragment dialog = MessageDialogFragment.createSimple(getActivity(), selectedBridge.name, getString(R.string.app_bridges_ed_type_message));
                                            dialog.setNegativeButton(R.string.genericOK, null);
                                            dialog.showDialog(getFragmentManager());
                                        }
                                    }
                                    return;
                                }
                                case 5:
                                {
                                    // Manual edit
                                    Bridge bridge = globalData.findBridgeByMac(selectedBridge.macAddress);
                                    // Reuses the IP dialog with the stored bridge, so
                                    // BridgeIpCallback updates its address instead of adding a
                                    // bridge.
                                    if (bridge != null)
                                        editBridge(bridge);
                                    return;
                                }
                                // Confirming starts IpDetermineListener, which scans the network
                                // for this bridge's MAC.
                                case 6:
                                    // Try to obtain IP address automatically
                                    if (selectedBridge != null)
                                    {
                                        MessageDialogFragment dialog = MessageDialogFragment.createSimple(getActivity(), selectedBridge.name, getString(R.string.app_bridges_ed_obtain_ip_message));
                                        dialog.setNegativeButton(R.string.app_yes, new IpDetermineListener(selectedBridge));
                                        dialog.setNeutralButton(R.string.app_no, null);
                                        dialog.showDialog(getFragmentManager());
                                    }
                                    return;
                                case 7: {
                                    if (selectedBridge != null) {
                                        // Pairing with the bridge, requesting a ClientKey from API 1.22 on

                                        Intent linkIntent = new Intent(getActivity(), ActivityPushLink.class);
                                        linkIntent.putExtra("EXTRA_IP", selectedBridge.host);
                                        linkIntent.putExtra("EXTRA_MAC", selectedBridge.macAddress);
                                        linkIntent.putExtra("EXTRA_NAME", selectedBridge.name);
                                        // A client key is requested from API 1.22 on: "1.21.0"
                                        // gives 1 and 21, no key; "1.24" or "2.0" ask for one.
                                        // With fewer than two parts both stay 0; if only the
                                        // second part fails to parse, major keeps its value, so
                                        // "2.x" still asks for a key.
                                        String[] apiparts = selectedBridge.softwareVersion.split("\\.");
                                        int major = 0;
                                        int minor = 0;
                                        try {
                                            if (apiparts.length >= 2) {
                                                major = Integer.parseInt(apiparts[0]);
                                                minor = Integer.parseInt(apiparts[1]);
                                            }
                                        } catch (Exception e) { }
                                        if (major >= 2 || (major == 1 && minor >= 22))
                                            linkIntent.putExtra("EXTRA_CLIENTKEY", true);
                                        startActivityForResult(linkIntent, 6767);
                                    }
                                    return;
                                }
                                // Removal is refused while the bridge is referenced: by a widget
                                // bound to its MAC, by a mode-2 widget whose shortcut action's
                                // description equals the MAC, or by any action with that
                                // description. Otherwise a confirmation appears, with its own
                                // message when this is the last bridge.
                                case 8: {
                                    if (selectedBridge != null) {
                                        // Refreshed first so the check below sees the current
                                        // widgets.
                                        globalData.refreshWidgetList();
                                        ArrayList widgets = globalData.getWidgets();
                                        boolean inUse = false;

                                        // Shortcuts on bridge
                                        for (int i = 0; i < widgets.size(); i++) {
                                            WidgetConfig widget = (WidgetConfig) widgets.get(i);
                                            if (widget.bridge.equalsIgnoreCase(selectedBridge.macAddress)) {
                                                inUse = true;
                                                break;
                                            }
                                            else if (widget.mode == 2) {
                                                // -1 means the widget has no shortcut; a missing
                                                // action does not count as a reference.
                                                int shortcutId = widget.shortcut;
                                                if (shortcutId > -1) {
                                                    MyAction action = globalData.findActionByIndex(shortcutId);
                                                    if (action != null)
                                                        if (action.description.equalsIgnoreCase(selectedBridge.macAddress)) {
                                                            inUse = true;
                                                            break;
                                                        }
                                                }
                                            }
                                        }

                                        // Checks every action, whether or not a widget matched; it
                                        // only ever sets inUse.
                                        ArrayList actionList = globalData.actions;
                                        for (int i = 0; i < actionList.size(); i++) {
                                            MyAction action = (MyAction) actionList.get(i);
                                            if (action.description.equalsIgnoreCase(selectedBridge.macAddress))
                                                inUse = true;
                                        }

                                        if (inUse) {
                                            String ms1 = selectedBridge.name;
                                            String ms2 = getString(R.string.app_bridges_ed_remove_inuse);

                                            MessageDialogFragment dialog = MessageDialogFragment.createSimple(getActivity(), ms1, ms2);
                                            dialog.setNegativeButton(R.string.genericOK, null);
                                            dialog.showDialog(getFragmentManager());
                                        } else {
                                            // Both branches confirm through RemoveBridgeListener;
                                            // removing the last bridge ends the app there.
                                            if (globalData.getBridgeCount() > 1) {
                                                MessageDialogFragment dialog = MessageDialogFragment.createSimple(getActivity(), selectedBridge.name, getString(R.string.app_bridges_ed_remove_message));
                                                dialog.setNegativeButton(R.string.app_yes, new RemoveBridgeListener());
                                                dialog.setNeutralButton(R.string.app_no, null);
                                                dialog.showDialog(getFragmentManager());
                                                break;
                                            } else {
                                                MessageDialogFragment dialog = MessageDialogFragment.createSimple(getActivity(), selectedBridge.name, getString(R.string.app_bridges_ed_remove_message2));
                                                dialog.setNegativeButton(R.string.app_yes, new RemoveBridgeListener());
                                                dialog.setNeutralButton(R.string.app_no, null);
                                                dialog.showDialog(getFragmentManager());
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
        }
    }

    // Listener for adding a bridge by hand
    private final class NewBridgeListener implements DialogInterface.OnClickListener
    {
        public NewBridgeListener()
        {
        }

        /**
         * Opens the IP dialog for a new bridge.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {
            editBridge(null);
        }
    }

    // listener for a complete search
    private final class SearchCompleteListener implements DialogInterface.OnClickListener {
        public SearchCompleteListener()
        {
        }

        /**
         * Full scan: keeps results whose MAC is not in bridges and starts sequential probing in
         * processPendingBridges; with nothing new, or on error, it closes the dialog and offers
         * the search options.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {
            globalData.logContent("action", "bridges_search_bridge_complete");
            pendingDialog = MessageDialogFragment.createWithResourceText (getActivity(), R.string.app_bridges_se7_title, R.string.app_bridges_se_scan);
            pendingDialog.showDialog(getFragmentManager());

            ListCallback listCallback = new ListCallback()
            {
                @Override
                public void onList(ArrayList list)
                {
                    // Probe state is reset inside the result callback, so each scan starts from
                    // index 0 with empty lists.
                    pendingBridges.clear();
                    selectableAps.clear();
                    processIndex = 0;

                    for (int i=0; i < list.size(); i++)
                    {
                        BridgeInfo bridge = (BridgeInfo)list.get(i);
                        boolean matched = false;
                        for (int j=0; j < bridges.size(); j++) {
                            BridgeInfo candidate = (BridgeInfo)bridges.get(j);
                            if (candidate.macAddress.equalsIgnoreCase(bridge.macAddress))
                            {
                                matched = true;
                                break;
                            }
                        }
                        // Unknown bridges are probed one by one
                        if (!matched)
                            pendingBridges.add(bridge);
                    }

                    if (pendingBridges.size() > 0)
                    {
                        // Start probing the unknown bridges
                        processPendingBridges();
                    }
                    else
                    {
                        pendingDialog.dismiss();
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                showSearchOptions();
                            }});
                    }
                }

                @Override
                public void onError(int errorCode, String errorText)
                {
                    pendingDialog.dismiss();
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            showSearchOptions();
                        }});
                }
            };
            // The last argument is false here, whereas IpDetermineListener passes the bridge's
            // secure flag.
            new HostScanTask().findBridges(true, true, true, listCallback, false);
        }
    }

    // listener to pair with the bridge again
    private final class PushLinkListener implements DialogInterface.OnClickListener {
        public PushLinkListener() {
        }

        /**
         * Retry path from showResetConfirm; needs selectedBridge from the last opened menu and
         * returns under request 6767.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Pairing with the bridge, requesting a ClientKey from API 1.22 on
            if (selectedBridge != null) {
                Intent linkIntent = new Intent(getActivity(), ActivityPushLink.class);
                linkIntent.putExtra("EXTRA_IP", selectedBridge.host);
                linkIntent.putExtra("EXTRA_MAC", selectedBridge.macAddress);
                linkIntent.putExtra("EXTRA_NAME", selectedBridge.name);
                String[] apiparts = selectedBridge.softwareVersion.split("\\.");
                int major = 0;
                int minor = 0;
                try {
                    if (apiparts.length >= 2) {
                        major = Integer.parseInt(apiparts[0]);
                        minor = Integer.parseInt(apiparts[1]);
                    }
                } catch (Exception e) { }
                
                if (major >= 2 || (major == 1 && minor >= 22))
                    linkIntent.putExtra("EXTRA_CLIENTKEY", true);
                BridgeListFragment.this.startActivityForResult(linkIntent, 6767);
            }
        }
    }

    // listener for a bridge search
    private final class SearchBridgeListener implements DialogInterface.OnClickListener {
        public SearchBridgeListener()
        {
        }

        /**
         * Discovery search: results whose MAC matches a bridge in globalData are dropped, the rest
         * go to ActivitySelectAP under request 2000, and an empty or fully known result leads to
         * the search options dialog.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {
            globalData.logContent("action", "bridges_search_bridge");
            pendingDialog = MessageDialogFragment.createWithResourceText (getActivity(), R.string.app_bridges_se7_title, R.string.app_bridges_se_search);
            pendingDialog.showDialog(getFragmentManager());

            BridgeDiscovery.OnBridgesFoundListener listener = new BridgeDiscovery.OnBridgesFoundListener()
            {
                @Override
                public void onBridgesFound(ArrayList list) {
                    pendingDialog.dismiss();
                    if (list.size() > 0) {
                        final ArrayList bridgeList = new ArrayList();

                        for (int i = 0; i < list.size(); i++) {
                            BridgeInfo bridge = (BridgeInfo) list.get(i);
                            boolean found = false;
                            // Compared against globalData's bridges rather than the bridges
                            // snapshot used by the full scan.
                            for (int j = 0; j < globalData.getBridgeCount(); j++) {
                                Bridge myBridge = globalData.getBridge(j);
                                String macGlobal = myBridge.getSettings().getMacRaw();
                                if (macGlobal.equalsIgnoreCase(bridge.macAddress)) {
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) {
                                bridgeList.add(bridge);
                            }
                        }

                        if (bridgeList.size() > 0) {
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    Intent selectIntent = new Intent(getActivity().getApplicationContext(), ActivitySelectAP.class);
                                    selectIntent.putExtra("EXTRA_ACCESSPOINTS_LIST", bridgeList);
                                    startActivityForResult(selectIntent, 2000);
                                }
                            });
                        } else {
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    showSearchOptions();
                                }
                            });
                        }
                    } else {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                showSearchOptions();
                            }});
                    }
                }
            };

            // No method is called on the instance; results arrive through the listener above.
            new BridgeDiscovery(context, listener);
        }
    }

    /**
     * Scans the network for the given bridge's MAC; the first matching host is offered, and yes
     * stores it through RenameBridgeListener. No match and scan errors show the same not-found
     * dialog.
     */
    private final class IpDetermineListener implements DialogInterface.OnClickListener {
        BridgeInfo bridge;

        public IpDetermineListener(BridgeInfo b) {
            this.bridge = b;
        }

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            // Read before the scan and passed as the last findBridges argument.
            boolean secure = bridge.secure;
            globalData.logContent("action", "bridge_ip_determine");
            pendingDialog = MessageDialogFragment.createWithResourceText (getActivity(), R.string.app_bridges_se7_title, R.string.app_bridges_se_scan);
            pendingDialog.showDialog(getFragmentManager());

            ListCallback listCallback = new ListCallback()
            {
                @Override
                public void onList(ArrayList list)
                {
                    pendingDialog.dismiss();
                    String hostAddress = "";
                    for (int i=0; i < list.size(); i++)
                    {
                        BridgeInfo candidate = (BridgeInfo) list.get(i);
                        if (candidate.macAddress.equalsIgnoreCase(bridge.macAddress))
                        {
                            hostAddress = candidate.host;
                            break;
                        }
                    }

                    // An empty hostAddress means no result carried the bridge's MAC.
                    if (hostAddress.length() > 0)
                    {
                        final String addr = hostAddress;
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                String ms1 = getString(R.string.app_bridges_findip_result);
                                String ms2 = String.format(getString(R.string.app_bridges_findip_rname), bridge.name, addr);

                                MessageDialogFragment dialog = MessageDialogFragment.createSimple(getActivity(), ms1, ms2);
                                dialog.setNegativeButton(R.string.app_yes, new RenameBridgeListener(bridge, addr));
                                dialog.setNeutralButton(R.string.app_no, null);
                                dialog.showDialog(getFragmentManager());
                            }
                        });
                    }
                    else
                    {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                String ms1 = getString(R.string.app_bridges_findip_noresult);
                                String ms2 = String.format(getString(R.string.app_bridges_findip_noresult_message), bridge.name);

                                MessageDialogFragment dialog = MessageDialogFragment.createSimple(getActivity(), ms1, ms2);
                                dialog.setNegativeButton(R.string.genericOK, null);
                                dialog.showDialog(getFragmentManager());
                            }});
                    }
                }

                @Override
                public void onError(int errorCode, String errorText)
                {
                    pendingDialog.dismiss();
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            String ms1 = getString(R.string.app_bridges_findip_noresult);
                            String ms2 = String.format(getString(R.string.app_bridges_findip_noresult_message), bridge.name);

                            MessageDialogFragment dialog = MessageDialogFragment.createSimple(getActivity(), ms1, ms2);
                            dialog.setNegativeButton(R.string.genericOK, null);
                            dialog.showDialog(getFragmentManager());
                        }});
                }
            };

            new HostScanTask().findBridges(true, true, true, listCallback, secure);
        }
    }

    // Listener to apply the found IP address
    private final class RenameBridgeListener implements DialogInterface.OnClickListener
    {
        /**
         * newName holds the address found by IpDetermineListener, written into the same settings
         * slot that checkBridgeAddress uses for the host.
         */
        BridgeInfo bridge;
        String newName;

        public RenameBridgeListener(BridgeInfo a1, String b1)
        {
            this.bridge = a1;
            this.newName = b1;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Looked up again by MAC on click, so a bridge removed in the meantime is skipped.
            Bridge bridgeObject = globalData.findBridgeByMac(bridge.macAddress);
            if (bridgeObject != null) {
                bridgeObject.getSettings().setSerialNumber(newName);
                globalData.saveAll();
                bridgeObject.connect(globalData, "ACTION_UPDATE_RESOURCES", globalData.preferences.spareFlagH);
            }
        }
    }

    // Listener for removing a bridge
    private final class RemoveBridgeListener implements DialogInterface.OnClickListener
    {
        public RemoveBridgeListener()
        {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Removing the last bridge finishes the activity and ends the process with
            // System.exit(0); otherwise the list is reloaded on the UI thread.
            if (selectedBridge != null)
            {
                globalData.removeBridge(selectedBridge.macAddress);
                globalData.saveAll();

                if (globalData.getBridgeCount() == 0)
                {
                    getActivity().finish();
                    System.exit(0);
                }
                else
                {
                    reloadBridges();
                }
            }
        }
    }

    /**
     * type 0 rows use color_bridge1 and other types color_bridge2; all three texts are drawn in
     * opaque white.
     */
    @Override
    public void bindHolder(BridgeAdapter.BridgeHolder holder, BridgeInfo bridge, int position)
    {
        if (bridge.type==0)
            holder.card.setCardBackgroundColor(getResources().getColor(R.color.color_bridge1));
        else
            holder.card.setCardBackgroundColor(getResources().getColor(R.color.color_bridge2));
        holder.nameView.setText(bridge.name);
        holder.nameView.setTextColor(0xFFFFFFFF);
        holder.addressView.setText(bridge.host);
        holder.addressView.setTextColor(0xFFFFFFFF);
        holder.statusView.setText(bridge.subtitle);
        holder.statusView.setTextColor(0xFFFFFFFF);
    }

    /**
     * ACTION_UPDATE_RESOURCES reloads the list; DATA_STORE_RAW shows a result dialog. Its message
     * starts as an error, becomes the generic generated text when extras exist, and names the
     * bridge and file only when status is 0, a filename is present and the MAC matches a stored
     * bridge.
     */
    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String messageType = intent.getAction();

            if ("ACTION_UPDATE_RESOURCES".equalsIgnoreCase(messageType))
            {
                reloadBridges();
            }
            else if ("DATA_STORE_RAW".equalsIgnoreCase(messageType))
            {
                final String closeTitle = getString(R.string.app_view_print_name);

                String message = getString(R.string.app_view_print_error);
                Bundle extras = intent.getExtras();
                if (extras != null)
                {
                    message = getString(R.string.app_view_print_generated);
                    String mac = extras.getString("EXTRA_MAC", "");
                    // The default of 10000 keeps a missing status from ever counting as 0.
                    int status = extras.getInt("EXTRA_DATA_STORE_RAW_STATUS", 10000);
                    String dataFilename = extras.getString("EXTRA_DATA_STORE_RAW_FILENAME", "");

                    if (status == 0 && dataFilename.length() > 0)
                    {
                        Bridge bridge = globalData.findBridgeByMac(mac);
                        if (bridge != null) {
                            message = String.format(getString(R.string.app_view_print_raw_generated), bridge.getSettings().name, dataFilename);
                        }
                    }
                }

                final String text = message;

                // Dialog display is posted to the UI thread like the other callbacks in this
                // fragment.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        MessageDialogFragment dialog = MessageDialogFragment.createSimple(getActivity(), closeTitle, text);
                        dialog.setNegativeButton(R.string.genericOK, null);
                        dialog.showDialog(getFragmentManager());
                    }
                });
            }
        }
    };

}
