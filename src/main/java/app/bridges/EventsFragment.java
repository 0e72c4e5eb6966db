/*
 * Shows the event settings of the selected bridge as one scrolling list of sections: call and
 * message flashing, app notifications, WiFi events and two device times. onCreateView reads the
 * selected Bridge into config and adds one section adapter per topic to a shared ItemAdapter.
 * Clicks on those sections come back to this fragment, which checks reachability and license
 * before starting an editor activity with its own request code. onActivityResult matches that
 * code, copies the returned extras into config, saves through globalData and refreshes the
 * matching section text. Picking another bridge in the bottom navigation replaces this fragment
 * with a new instance built for that bridge.
 */
package app.bridges;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.adapter.ActionRowAdapter;
import app.adapter.ItemAdapter;
import app.defaults.Defaults;
import app.hue.ui.AppUtils;
import app.hue.ui.MessageDialogFragment;
import app.hue.ui.SpacingDecoration;
import app.lists.ActionAdapter;
import app.lists.ChoiceAdapter;
import app.lists.SingleActionAdapter;
import app.lists.StringListAdapter;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.activities.ActivityEventsCall;
import de.dravilix.all4hue.activities.ActivityEventsNotification;
import de.dravilix.all4hue.activities.ActivityEventsSms;
import de.dravilix.all4hue.activities.ActivityEventsWifi;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.components.TimePicker2022;
import de.dravilix.all4hue.components.TimePickerDialog;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.LicenseManager;
import de.dravilix.all4hue.data.WifiEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EventsFragment extends BaseFragment implements ActionRowAdapter.ButtonListener,
        StringListAdapter.OnItemClickListener,
        BottomNavigationView.OnNavigationItemSelectedListener,
        ActionAdapter.OnActionClickListener,
        SingleActionAdapter.OnSingleActionListener,
        ChoiceAdapter.OnChoiceSelectedListener,
        TimePickerDialog.TimePickerListener {


    /**
     * Holds one menu item per bridge, with item id equal to the bridge index plus one; it is shown
     * only when more than one bridge exists.
     */
    private BottomNavigationView bottomNavigation = null;

    private View rootView18 = null;

    /**
     * Bridge selected when the view was created; every edit made in this fragment is written into
     * this object.
     */
    private Bridge config = null;

    /**
     * Matches the action checked by receiver; used when registering in onResume.
     */
    public IntentFilter filter= new IntentFilter("ACTION_UPDATE_RESOURCES");

    private MyRecyclerView recyclerView = null;
    private ItemAdapter adapter = null;
    /**
     * Optional header row, created only while preferences.headerEvents is true.
     */
    private ActionRowAdapter dialog = null;
    /**
     * Key returned by addSection for the header row, or empty when no header was added, so
     * onButtonClicked knows whether there is a section to remove.
     */
    private String summary = "";

    /**
     * Rows come from buildAppsList: position 0 is calls and position 1 is messages, which
     * onItemClicked relies on.
     */
    private StringListAdapter callsItem = null;

    private ActionAdapter notificationsItem = null;

    private SingleActionAdapter messagesItem = null;

    private ChoiceAdapter timeItem = null;

    /**
     * Set in onChoiceSelected before the picker opens and read in onTimeSet to decide whether
     * deviceTime1 or deviceTime2 receives the result.
     */
    private boolean pickingFirst = false;
    /**
     * Evaluated once per fragment instance; when true the messages row is left out and the
     * alternative call title and text are used.
     */
    private boolean defaultIsZero = (Defaults.defaultInt() == 0);

    /**
     * Registered in onResume and unregistered in onPause, so those two calls must stay paired.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // the action is only checked, nothing is updated
            intent.getAction().equals("ACTION_UPDATE_RESOURCES");
        }
    };


    /**
     * Builds the rows of the calls section, each text taken from a string array by whether its
     * shortcut is set: index 1 when the shortcut is above -1, else index 0. For example
     * flashOnCallShortcut 3 picks entry 1 and -1 picks entry 0. The messages row is added only
     * when defaultIsZero is false, so the list has one or two entries.
     */
    private ArrayList buildAppsList() {

        ArrayList result = new ArrayList<>();

        int index1 = (config.flashOnCallShortcut > -1) ? 1 : 0;
        int index2 = (config.flashOnSmsShortcut > -1) ? 1 : 0;

        TypedArray ta = this.getResources().obtainTypedArray(R.array.events_list_calls);

        String text = ta.getString(index1);
        result.add(text);

        if (!defaultIsZero) {
            TypedArray ta2 = this.getResources().obtainTypedArray(R.array.events_list_messages);

            String text2 = ta2.getString(index2);
            result.add(text2);
        }

        return result;
    }


    /**
     * Returns entry 0 of the WiFi array when the bridge has no WiFi events; otherwise entry 1 is
     * used as a format string filled with the count, so two events format it with 2.
     */
    private String wifiSummary() {
        TypedArray ta = this.getResources().obtainTypedArray(R.array.events_list_wifi);
        String text = ta.getString(0);

        int size = config.wifiEvents.size();
        if (size > 0) { // Anzahl der Events anzeigen
            text = String.format(ta.getString(1), size);
        }

        return text;
    }

    /**
     * Posts the redraw through the hosting activity, so it needs the fragment to be attached when
     * called.
     */
    private void refreshAdapter() {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                adapter.notifyDataSetChanged();
                recyclerView.invalidate();
            }
        });
    }

    /**
     * Uses entry 1 formatted with the number of listed apps once a shortcut is set (above -1),
     * else entry 0; a set shortcut with an empty app list still formats with 0.
     */
    private String notificationSummary() {
        TypedArray ta = this.getResources().obtainTypedArray(R.array.events_list_notifications);
        String text = ta.getString(0);
        if (config.flashOnAppShortcut > -1) { // Anzahl der Apps anzeigen
            text = String.format(ta.getString(1), config.flashOnAppList.size());
        }

        return text;
    }

    /**
     * Hides the header for good: the flag is saved as false so later onCreateView calls skip the
     * header, and the current header section is removed by its key.
     */
    @Override
    public void onButtonClicked(int id) {

        if (id == R.id.action_button) {

            this.globalData.preferences.headerEvents = false;
            this.globalData.saveAll();

            // Only removes when a header was added; clearing summary afterwards stops a second
            // click from removing it again.
            if (summary.length() > 0) {
                adapter.removeSection(summary);
                summary = "";
            }
            refreshAdapter();
        }
    }

    /**
     * Positions follow buildAppsList order; a status of 0 is treated as reachable, and any other
     * position is ignored.
     */
    @Override
    public void onItemClicked(int position) {

        Intent intent;
        int requestCode;

        switch (position) {
            case 0: // Anruf
                if (this.config.getSettings().getStatus() == 0) {

                    // Without a basic or admin license, only the bridge at index 0 may be edited;
                    // any other index shows the license dialog instead.
                    if (!this.globalData.licenseManager.isBasicOrAdmin()
                            && (this.globalData.getSelectedBridgeIndex() > 0)) {
                        LicenseManager.showDialog(this.getActivity(), this.getFragmentManager(), 9, 0);
                        return;
                    }

                    intent = new Intent(getActivity().getApplicationContext(), ActivityEventsCall.class);
                    intent.putExtra("EXTRA_CALL_SHORTCUT", config.flashOnCallShortcut);
                    intent.putExtra("EXTRA_MAC", config.getSettings().getMacRaw());
                    // Request code 20003 is matched in onActivityResult to store
                    // flashOnCallShortcut.
                    requestCode = 20003;
                    startActivityForResult(intent, requestCode);
                } else {
                    // For an unreachable bridge, shows a dialog titled with the bridge name and
                    // only a close button.
                    MessageDialogFragment dlg = MessageDialogFragment.createSimple(
                            getActivity(),
                            config.getSettings().name,
                            this.getString(R.string.msg_bridge_not_reachable)
                    );
                    dlg.setNegativeButton(R.string.menu_close, null);
                    dlg.showDialog(getFragmentManager());
                }
                break;
            case 1: // Nachrichten
                if (this.config.getSettings().getStatus() == 0) {

                    if (!this.globalData.licenseManager.isBasicOrAdmin()
                            && (this.globalData.getSelectedBridgeIndex() > 0)) {
                        LicenseManager.showDialog(this.getActivity(), this.getFragmentManager(), 9, 0);
                        return;
                    }
                    intent = new Intent(getActivity().getApplicationContext(), ActivityEventsSms.class);
                    intent.putExtra("EXTRA_SMS_SHORTCUT", config.flashOnSmsShortcut);
                    intent.putExtra("EXTRA_MAC", config.getSettings().getMacRaw());
                    // Request code 20002 is matched in onActivityResult to store
                    // flashOnSmsShortcut.
                    requestCode = 20002;
                    startActivityForResult(intent, requestCode);
                } else {
                    MessageDialogFragment dlg = MessageDialogFragment.createSimple(
                            getActivity(),
                            config.getSettings().name,
                            this.getString(R.string.msg_bridge_not_reachable)
                    );
                    dlg.setNegativeButton(R.string.menu_close, null);
                    dlg.showDialog(getFragmentManager());
                }
                break;
        }
    }

    /**
     * Menu item ids were created as bridge index plus one, so subtracting one recovers the index,
     * e.g. item id 2 selects bridge 1. The selection is stored in globalData and a fresh fragment
     * replaces this one; its onCreateView then reads the newly selected bridge.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        EventsFragment fragm;

        int index = item.getItemId() - 1;
        this.globalData.setSelectedBridgeIndex(index);

        fragm = new EventsFragment();

        mainActivity.fragmentManager.beginTransaction()
                .replace(R.id.container, fragm)
                .commit();
        // Runs the replacement at once instead of on a later pass of the main thread.
        mainActivity.fragmentManager.executePendingTransactions();

        return true;
    }

    /**
     * Stores the picked value as total seconds, e.g. 1 h 30 min 15 s gives 3600 + 1800 + 15 =
     * 5415. The choice list is rebuilt in the same order as in onCreateView, so positions still
     * map to the two times.
     */
    @Override
    public void onTimeSet(TimePicker2022 view, int hours, int minutes, int seconds) {

        if (pickingFirst) {
            config.deviceTime1 = 3600 * hours + 60 * minutes + seconds;
        } else {
            config.deviceTime2 = 3600 * hours + 60 * minutes + seconds;
        }
        List<Integer> temp = Arrays.asList(config.deviceTime1, config.deviceTime2);
        ArrayList<Integer> choices = new ArrayList<>(temp);
        timeItem.setChoices(choices);

        adapter.notifyDataSetChanged();
        recyclerView.invalidate();
    }

    /**
     * Opens the notification editor with the current app list and shortcut; request code 10001
     * brings the result back to onActivityResult.
     */
    @Override
    public void onActionClicked2() {

        if (this.config.getSettings().getStatus() == 0) {

            if (!this.globalData.licenseManager.isBasicOrAdmin()
                    && (this.globalData.getSelectedBridgeIndex() > 0)) {
                LicenseManager.showDialog(this.getActivity(), this.getFragmentManager(), 9, 0);
                return;
            }

            Intent intent = new Intent(getActivity().getApplicationContext(), ActivityEventsNotification.class);
            intent.putExtra("EXTRA_APPS_LIST", config.flashOnAppList);
            intent.putExtra("EXTRA_SHORTCUT", config.flashOnAppShortcut);
            intent.putExtra("EXTRA_MAC", config.getSettings().getMacRaw());
            int requestCode = 10001;
            startActivityForResult(intent, requestCode);
        } else {
            MessageDialogFragment dlg = MessageDialogFragment.createSimple(
                    getActivity(),
                    config.getSettings().name,
                    this.getString(R.string.msg_bridge_not_reachable)
            );
            dlg.setNegativeButton(R.string.menu_close, null);
            dlg.showDialog(getFragmentManager());
            return;
        }
    }

    /**
     * Each handled case returns early on a non-OK result, missing extras or a missing list,
     * skipping the refresh at the end; unknown codes also return without refreshing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 9001:
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }

                Bundle b1 = data.getExtras();
                if (b1 == null) {
                    return;
                }

                // Array List darf nicht null sein
                ArrayList<WifiEvent> list1 = (ArrayList<WifiEvent>) b1.
                        getSerializable("EXTRA_EVENTS_LIST");
                // A missing list leaves the stored WiFi events unchanged.
                if (list1 == null) {
                    return;
                }

                // Logged only after the result passed the checks above.
                this.globalData.logContent("action", "events_wifi");

                // Änderungen übernehmen
                config.wifiEvents.clear();
                // The existing list in config is cleared and refilled rather than replaced, so
                // config keeps the same list object.
                for (int i = 0; i < list1.size(); i++) {
                    WifiEvent event = list1.get(i);
                    config.wifiEvents.add(event);
                }
                this.globalData.saveAll();
                // Reschedules the WiFi job after the new event list has been saved.
                this.globalData.scheduleWifiJob();

                // Recomputes the button text from the new event count.
                messagesItem.setButtonText(wifiSummary());

                break;
            case 10001:
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }

                Bundle b2 = data.getExtras();
                if (b2 == null) {
                    return;
                }

                this.globalData.logContent("action", "events_notifications");

                ArrayList<String> list2 = (ArrayList<String>) b2.getSerializable("EXTRA_APPS_LIST");
                // Read before the null list check, so the shortcut changes even when the list is
                // missing; an absent extra gives -1, which notificationSummary treats as unset.
                config.flashOnAppShortcut = b2.getInt("EXTRA_SHORTCUT", -1);

                // Array List darf nicht null sein
                if (list2 == null) {
                    return;
                }

                // Änderungen übernehmen
                config.flashOnAppList.clear();
                for (int i = 0; i < list2.size(); i++) {
                    String name = list2.get(i);
                    config.flashOnAppList.add(name);
                }
                this.globalData.saveAll();

                // Button text reflects the new shortcut and app count.
                notificationsItem.setButtonText(notificationSummary());
                break;
            case 20002:
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }

                Bundle b3 = data.getExtras();
                if (b3 == null) {
                    return;
                }

                this.globalData.logContent("action", "events_messages");


                // Änderungen übernehmen
                config.flashOnSmsShortcut = b3.getInt("EXTRA_SMS_SHORTCUT", -1);

                // Only the shortcut changes for messages; saved before the rows are rebuilt.
                this.globalData.saveAll();

                // Row texts depend on both shortcuts, so the whole calls list is rebuilt.
                callsItem.setItems(buildAppsList());

                break;
            case 20003:
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }

                Bundle b4 = data.getExtras();
                if (b4 == null) {
                    return;
                }

                this.globalData.logContent("action", "events_calls");

                // Änderungen übernehmen
                config.flashOnCallShortcut = b4.getInt("EXTRA_CALL_SHORTCUT", -1);

                this.globalData.saveAll();

                // Same rebuild as for messages, now with the new call shortcut.
                callsItem.setItems(buildAppsList());

                break;
            default:
                return;
        }
        // Shared redraw for every case that reached its break.
        adapter.notifyDataSetChanged();
        recyclerView.invalidate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        this.rootView18 = inflater.inflate(R.layout.fragment_events, container, false);

        this.recyclerView = this.rootView18.findViewById(R.id.recyclerView);

        // Create Bridge Menu
        bottomNavigation = rootView18.findViewById(R.id.bottom_navigation);
        bottomNavigation.setOnNavigationItemSelectedListener(this);

        // Item ids are ii + 1 so onNavigationItemSelected can turn them back into indexes; added
        // in order, so menu position equals bridge index.
        if (this.globalData.getBridgeCount() > 1) {

            Bridge bridge;

            for (int ii = 0; ii < this.globalData.getBridgeCount(); ii++) {
                bridge = (Bridge) this.globalData.getBridge(ii);
                MenuItem item = bottomNavigation.getMenu().add(Menu.NONE, ii + 1, Menu.NONE,
                        bridge.getSettings().name);
                item.setIcon(bridge.getBridgeIconResource());

            }
            bottomNavigation.setVisibility(View.VISIBLE);
        } else {
            bottomNavigation.setVisibility(View.GONE);
        }

        // Must be assigned before the section builders below, since buildAppsList and both summary
        // helpers read config.
        this.config = this.globalData.getSelectedBridge();

        this.adapter = new ItemAdapter();

        if (this.globalData.preferences.headerEvents) {
            String title = this.getString(R.string.bg_title);
            String text = this.getString(R.string.bg_text);
            String button = this.getString(R.string.bg_btn_hide);
            this.dialog = new ActionRowAdapter(this.context, title, text, button,
                    0, true);
            this.dialog.setActionListener(this);
            // Keeps the key so onButtonClicked can remove this section later.
            summary = this.adapter.addSection(this.dialog);
        }

        String title = this.getString(R.string.events_calls);
        String text = this.getString(R.string.events_calls_info);
        // Alternative texts go with the calls list that has no messages row.
        if (defaultIsZero) {
            title = this.getString(R.string.events_calls_v2);
            text = this.getString(R.string.events_calls_info_v2);
        }

        ArrayList items = buildAppsList();
        callsItem = new StringListAdapter(this.context, title, text, items);
        callsItem.setListener(this);
        this.adapter.addSection(callsItem);

        title = this.getString(R.string.extras_title);
        text = this.getString(R.string.events_notifications_summary);
        String button = notificationSummary();
        notificationsItem = new ActionAdapter(this.context, title, text, button);
        notificationsItem.setClickListener(this);
        this.adapter.addSection(notificationsItem);

        text = this.getString(R.string.events_messages_info);
        // Android 8.0 and later show a different description for the WiFi section.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            text = this.getString(R.string.extras_wifi_summary);
        }
        title = this.getString(R.string.extras_wifi_title);

        button = wifiSummary();
        messagesItem = new SingleActionAdapter(this.context, title, text, button);
        messagesItem.setListener(this);

        this.adapter.addSection(messagesItem);

        title = this.getString(R.string.events_time);
        text = this.getString(R.string.events_time_info);
        // Index 0 holds deviceTime1 and index 1 deviceTime2, matching the positions handled in
        // onChoiceSelected.
        List<Integer> temp = Arrays.asList(config.deviceTime1, config.deviceTime2);
        ArrayList<Integer> choices = new ArrayList<>(temp);
        timeItem = new ChoiceAdapter(this.context, title, text, choices);
        timeItem.setListener(this);
        this.adapter.addSection(timeItem);


        // RecyclerView Configuration
        RecyclerView.ItemDecoration itemDecoration = new SpacingDecoration(
                this.getResources().getDimensionPixelOffset(R.dimen.section_margin)
        );

        this.recyclerView.addItemDecoration(itemDecoration);
        this.recyclerView.setAdapter(this.adapter);

        setHasOptionsMenu(true);
        return this.rootView18;

    }

    @Override
    public int getTitleResId() {

        return R.string.events_header;
    }

    @Override
    public void onPause() {

        // Unregistering here pairs with the registration in onResume; the receiver must have been
        // registered first.
        super.onPause(); //  Unregister Broadcast receiver

        getActivity().unregisterReceiver(receiver);
    }


    @Override
    public void onResume() {

        super.onResume(); //  Register Broadcast receiver

        // The flagged overload exists from Android 8.0; RECEIVER_NOT_EXPORTED keeps broadcasts
        // from other apps away from this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(receiver, filter);
        }

        if (this.globalData.getBridgeCount() > 1) {
            // Marks the current bridge, relying on menu position equal to bridge index as built in
            // onCreateView.
            bottomNavigation.getMenu().getItem(globalData.getSelectedBridgeIndex()).setChecked(true);
        }


    }

    /**
     * Opens the WiFi editor with the current event list; request code 9001 returns the edited list
     * to onActivityResult.
     */
    @Override
    public void onActionClicked() {


        if (this.config.getSettings().getStatus() == 0) {

            if (!this.globalData.licenseManager.isBasicOrAdmin()
                    && (this.globalData.getSelectedBridgeIndex() > 0)) {
                LicenseManager.showDialog(this.getActivity(), this.getFragmentManager(), 9, 0);
                return;
            }

            Intent intent = new Intent(getActivity().getApplicationContext(), ActivityEventsWifi.class);
            intent.putExtra("EXTRA_EVENTS_LIST", config.wifiEvents);
            intent.putExtra("EXTRA_MAC", config.getSettings().getMacRaw());
            int requestCode = 9001;
            startActivityForResult(intent, requestCode);
        } else {
            MessageDialogFragment dlg = MessageDialogFragment.createSimple(
                    getActivity(),
                    config.getSettings().name,
                    this.getString(R.string.msg_bridge_not_reachable)
            );
            dlg.setNegativeButton(R.string.menu_close, null);
            dlg.showDialog(getFragmentManager());
        }

    }

    /**
     * Splits the stored seconds into hours, minutes and seconds from elements 0, 1 and 2 to preset
     * the picker. pickingFirst is set before the dialog opens so onTimeSet writes back to the same
     * time; other positions do nothing.
     */
    @Override
    public void onChoiceSelected(int position) {

        int h;
        int m;
        int s;

        switch (position) {
            case 0:
                pickingFirst = true;
                int[] arr = AppUtils.splitDuration(config.deviceTime1);
                h = arr[0];
                m = arr[1];
                s = arr[2];
                TimePickerDialog dlg = TimePickerDialog.create(
                        this.context,
                        this,
                        h, m, s,
                        true);
                dlg.show(getFragmentManager());
                break;
            case 1:
                pickingFirst = false;
                int[] arr2 = AppUtils.splitDuration(config.deviceTime2);
                h = arr2[0];
                m = arr2[1];
                s = arr2[2];

                TimePickerDialog dlg2 = TimePickerDialog.create(
                        this.context,
                        this,
                        h, m, s,
                        true);
                dlg2.show(getFragmentManager());
                break;
        }

    }
}
