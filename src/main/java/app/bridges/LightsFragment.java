/*
 * Lists the rules (behavior instances) of the selected bridge, taken from device.getExtraRules(),
 * and lets the user switch, inspect, copy or delete each one. onCreateView builds one ItemAdapter
 * from up to three sections: an optional hint header, a single flex entry that opens a popup menu,
 * and the DeviceAdapter list of rules. Row actions store the chosen rule in selectedItem and
 * selectedPosition, open ActivityPopup, and onActivityResult reads those fields back to dispatch
 * the chosen entry by its index. onResume registers updateReceiver and calls device.connect, which
 * leads to an ACTION_UPDATE_RESOURCES broadcast that reloads the list; onPause unregisters the
 * receiver. With more than one bridge, a bottom navigation bar switches bridges by replacing this
 * fragment with a new instance.
 */
package app.bridges;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.adapter.ActionRowAdapter;
import app.adapter.FlexItemAdapter;
import app.adapter.ItemAdapter;
import app.devices.DeviceAdapter;
import app.hue.ui.BehaviorInstance;
import app.hue.ui.ColorOption;
import app.hue.ui.IdLabel;
import app.hue.ui.MessageDialogFragment;
import de.dravilix.all4hue.R;
import de.dravilix.all4hue.activities.ActivityPopup;
import de.dravilix.all4hue.components.MyRecyclerView2023;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.LicenseManager;

import java.util.ArrayList;

/**
 *      Dieses Fragment zeigt eine Liste mit den Regeln
 *      der ausgewählten Bridge an.
 */
public class LightsFragment extends BaseFragment implements BottomNavigationView.OnNavigationItemSelectedListener,
							ActionRowAdapter.ButtonListener,
							FlexItemAdapter.OnFlexItemClickListener,
							DeviceAdapter.DeviceSelectListener,
							DeviceAdapter.DeviceActionListener {

    // UI Komponenten
    private BottomNavigationView bottomNav = null;      // Tableiste für die Bridge-Auswahl
    /**
     * Holds the inflated fragment_lights layout; onCreateView looks up every child view through it
     * and returns it.
     */
    private View                 rootView15 = null;     // Referenz auf den View für das Fragment

    // Adapter für diesen View
    private ItemAdapter mainAdapter = null;             // Hauptlisten
    /**
     * Shows the shared devices list; refreshList hands it the refilled list with setDevices.
     */
    private DeviceAdapter deviceAdapter = null;         // Liste der Lichtschalter

    /**
     * Set from item.title in showDeleteConfirm; DeleteClickListener only sends a request while it
     * is non-empty and clears it once the request is queued.
     */
    private String selectedId = "";                     // ID der Regel, die gelöscht werden soll
    /**
     * Written by onDeviceAction before the popup opens, and read again when the request-123 result
     * arrives and by CopyIdClickListener.
     */
    private BehaviorInstance selectedItem = null;       // das Item, welches aktuell ausgewählt wurde
    /**
     * Stays -1 until the first row action.
     */
    private int selectedPosition = -1;                  // Position des gewählt
    /**
     * Filled from device.getExtraRules(); refreshList clears and refills this same list object
     * instead of replacing it.
     */
    private ArrayList devices = new ArrayList();
    /**
     * Filled from device.getSelectableGroups() only in onCreateView and passed once to the
     * DeviceAdapter constructor.
     */
    private ArrayList groups  = new ArrayList();

    /**
     * Section id returned by addSection for the hint header; it is empty when no header was added
     * or after removal, so the header is removed at most once.
     */
    private String pendingDialogId = "";                // ID des Dialogs, der bearbeitet werden soll

    /**
     *  Filter für den Broadcast, dass neue Daten der Bridge vorliegen.
     */
    public IntentFilter updateFilter = new IntentFilter("ACTION_UPDATE_RESOURCES");

    /**
     *  Dieser private Broadcast-Empfänger empfängt den Broadcast
     *  mit der Nachricht von der verbundenen Bridge,
     *  dass neue Daten zur Verfügung stehen.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        // The list is reloaded only when the bridge settings report status 0; other statuses only
        // update the view.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ACTION_UPDATE_RESOURCES")) {
                updateView(device.getSettings());
                if (device.getSettings().getStatus() == 0) refreshList();
            }
        }
    };

    /********************************************
     *
     *  FUNKTIONEN
     *
     */


    /************************************
     *
     *  Helper functions
     *
     ***********************************/

    private void showHelp() {
    }

    /**
     * Builds a popup with one entry, index 0 for the wizard; the choice comes back in
     * onActivityResult under request code 234.
     */
    private void openPopupMenu() {

        // Argumente für das Popup-Menu zusammensammeln...
        ArrayList entries = new ArrayList();
        entries.add(new IdLabel(getString(R.string.label_start_wizard), R.drawable.wizard_magic));

        // ActivityPopup reads the entries, title and optional info text from these extras and
        // returns the picked index as EXTRA_SELECTED.
        Intent popupIntent = new Intent(context, ActivityPopup.class);
        popupIntent.putExtra("EXTRA_ENTRY_LIST", entries);
        popupIntent.putExtra("EXTRA_TITLE", getString(R.string.title_lights));

        // ...und das Popu-Menu öffnen.
        startActivityForResult(popupIntent, 234);
    }

    /**
     *  Diese Funktion fragt nach, ob die Regel gelöscht werden soll.
     *
     * @param item		das Listen-Objekt
     */
    private void showDeleteConfirm(BehaviorInstance item) {
        // The rule's title is its bridge ID; the delete request later uses it as the path
        // /behavior_instance/<title>.
        selectedId = item.title;
        MessageDialogFragment dialog = MessageDialogFragment.createSimple(getActivity(), item.name, getString(R.string.bhv_delete_question));
        // Deletion sits on the negative button; the neutral button has no listener and only closes
        // the dialog.
        dialog.setNegativeButton(R.string.button_delete, new DeleteClickListener());
        dialog.setNeutralButton(R.string.button_close, null);
        dialog.showDialog(getFragmentManager());
    }

    /**
	 * 	Diese Funktion führt das Ein- bzw. Ausschalten des Regelteils durch
	 * 
 	 * @param item		das Listen-Objekt	
	 * @param position	Position in der ListView
	 */
	private void toggleDevice(final BehaviorInstance item, final int position) {

        // Baustein oder ganze Regel ein- bzw. ausschalten
        globalData.logContent("action", "bev_switch");
        // Inverts the current state: an enabled rule is switched off and a disabled rule is
        // switched on.
        final boolean newState = item.enabled ? false : true;
        // The callback reloads the list from bridge data whatever status comes back, so the row
        // ends up showing the bridge's real state.
        BehaviorInstance.updateEnabled(device, item.title, newState, new bridge.api.StatusCallback() {
            @Override
            public void onStatus(String cId, int status, String message) {
                refreshList(); // Liste neu laden und anzeigen
            }
        });
        // The local item is changed at once so the row reflects the switch before the bridge
        // answers; refreshList later replaces it with bridge data.
        item.enabled = newState;
        mainAdapter.notifyDataSetChanged();

        listView.invalidate();

	}

    /**
     * The entry order fixes the indices onActivityResult expects for request 123: 0 toggles, 1
     * shows the ID and 2 deletes.
     */
    public void showDeviceMenu(BehaviorInstance item, int position) {

        // Aktions-Kontext aufbauen
        selectedItem = item;
        selectedPosition = position;

        // Argumente für das Popup-Menu zusammensammeln...
        ArrayList ids = new ArrayList();
        String subTitle = getString(R.string.label_bhv_short);
        // For an enabled rule, entry 0 reads "disable" and the subtitle changes to the disable
        // hint; otherwise entry 0 reads "enable" and the short label stays.
        if (selectedItem.enabled) {
            // Menü-Eintrag für einzelne Rage aus- und wieder einschalten
            ids.add(new app.hue.ui.IdLabel(this.context.getString(R.string.label_disable),R.drawable.stop));
            subTitle = getString(R.string.label_bhv_disable);
        } else {
            ids.add(new app.hue.ui.IdLabel(this.context.getString(R.string.label_enable), R.drawable.start));
        }
        ids.add(new app.hue.ui.IdLabel(this.context.getString(R.string.label_bhv_id), R.drawable.magic));
        ids.add(new app.hue.ui.IdLabel(this.context.getString(R.string.label_delete), R.drawable.del));

        Intent popupIntent = new Intent(context, ActivityPopup.class);
        popupIntent.putExtra("EXTRA_ENTRY_LIST", ids);
        popupIntent.putExtra("EXTRA_TITLE", selectedItem.name);
        popupIntent.putExtra("EXTRA_INFO", subTitle);

        // ...und das Popu-Menu öffnen.
        startActivityForResult(popupIntent, 123);

    }

    /**
     * Called from the broadcast receiver and from network status callbacks, so the list update is
     * posted to the UI thread.
     */
    public void refreshList() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                devices.clear();
                devices.addAll(device.getExtraRules());
                deviceAdapter.setDevices(devices);
                mainAdapter.notifyDataSetChanged();
                listView.invalidate();
            }
        });
    }

	/************************************
	 *
	 *  INTERFACE-IMPLEMENTIERUNG für 
	 *  			UI-Event-Listener
	 * 
	 ***********************************/

	@Override
	public void onButtonClicked(int id) {
		switch (id) {
			case R.id.btnDismissLoc:
				// Clearing headerLights and saving it keeps the hint out of later onCreateView
				// calls, and the current section is removed right away.
				globalData.preferences.headerLights = false;
				if (pendingDialogId.length()>0) {
					mainAdapter.removeSection(pendingDialogId);
					pendingDialogId = "";
				}
				globalData.saveAll();
				mainAdapter.notifyDataSetChanged();
				listView.invalidate();
				break;
			case R.id.btnHelp:
				showHelp();
				break;
		}
	}
	
	@Override
	public void onPageChanged(int pos) {
		// nicht benötigt

	}
	
	/**
	 * Menu item ids are bridge index plus one (see onCreateView); for example id 2 selects bridge
	 * index 1, and the new fragment reads that bridge in its own onCreateView.
	 */
	@Override
	public boolean onNavigationItemSelected(MenuItem menuItem) {
		int itemId = menuItem.getItemId();
		globalData.setSelectedBridgeIndex(itemId-1);
        LightsFragment newFragment = new LightsFragment();
        mainActivity.fragmentManager.beginTransaction()
                .replace(R.id.container, newFragment)
                .commit();
        // Runs the replacement immediately instead of waiting for the next main-loop pass.
        mainActivity.fragmentManager.executePendingTransactions();

		// Returning false leaves the item unmarked; the new fragment's onResume checks the
		// matching item itself.
		return false;
	}

	@Override
	public void onItemClick(ColorOption colorOption, int pos_in_lsg, int pId, int[] ResSet, int state) {
		// Only the flex entry created with secondary value 2 in onCreateView opens the popup.
		if (colorOption.getSecondaryValue() == 2) {
			openPopupMenu();
		}

	}
	
	@Override
	public void onActivityResult(int reqId, int resultCode, Intent data) {
		super.onActivityResult(reqId, resultCode, data);
		// -1 is the default when EXTRA_SELECTED is absent; only indices of 0 or more are
		// dispatched.
		int item = -1;

		switch (reqId) {
			case 234:
				if (resultCode == ActivityPopup.RESULT_OK) {
					Bundle bundle = data.getExtras();
					if (null != bundle) {
						item = bundle.getInt("EXTRA_SELECTED", -1);

						if (item > -1) {
							switch (item) {
								case 0:
									globalData.logContent("action", "bev_start");
									// Choosing the wizard stores 16 as the fragment preference and
									// persists it; this method does nothing further with it.
									globalData.preferences.fragment = 16;
									globalData.saveAll();
									break;
								case 1:
									showHelp();
							}

						}
					}
				}
				break;
			case 123:
				if (resultCode == ActivityPopup.RESULT_OK) {
					Bundle bundle = data.getExtras();
					if (null != bundle) {
						item = bundle.getInt("EXTRA_SELECTED", -1);

						if (item > -1) {
							// Rule actions need a basic or admin license unless the first bridge
							// (index 0 or less) is selected; for example bridge index 1 without a
							// license shows license dialog 9.
							if (globalData.licenseManager.isBasicOrAdmin() || (globalData.getSelectedBridgeIndex() <= 0)) {
								switch (item) {
									case 0:
										toggleDevice(selectedItem, selectedPosition);
										break;
									case 1:
										globalData.logContent("action", "bev_id");
										// The message reads the dlg_bhv_id text, then a colon and
										// a line break, then the rule's title.
										MessageDialogFragment dialog = MessageDialogFragment.createSimple(getActivity(), selectedItem.name, getString(R.string.dlg_bhv_id).concat(":\n").concat(selectedItem.title));
										dialog.setNegativeButton(R.string.button_cancel, null);
										// Copying is on the neutral button and uses the
										// selectedItem set before the popup opened.
										dialog.setNeutralButton(R.string.copy_to_clipboard, new CopyIdClickListener());
										dialog.showDialog(getFragmentManager());
										break;
									case 2:
										showDeleteConfirm(selectedItem);
										break;
									default:
										break;
								}
							} else {
								LicenseManager.showDialog(getActivity(), getFragmentManager(), 9, 0);
							}

						}
					}
				}
				break;
			default:
				break;
		}
	}

	/************************************
	 * 
	 * 	Fragment Lebenszyklus-Funktionen
	 * 
	 * **********************************/
	
	// Inflate Menus for this Fragment
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		menuInflater.inflate(R.menu.menu_lights, menu);
	}

	// This is executed before onCreate()
	@Override
	public void onAttach(Activity act) {
		// Clears rules left from an earlier attachment before onCreateView loads the current
		// bridge's data.
		super.onAttach(act);
		devices.clear();
	}

	
	// This event is triggered soon after onCreate().
	// This method has to edit a view hierarchy and
	// returns this view to be displayed with this fragment
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		getArguments();
		
		// View initialisieren und dabei localData laden 
		rootView15 = inflater.inflate(R.layout.fragment_lights, container, false);
		
		// Properties laden und einstellen
		listView = (MyRecyclerView2023) rootView15.findViewById(R.id.listView);
		bottomNav = (BottomNavigationView) rootView15.findViewById(R.id.bottomNavigation);
		bottomNav.setOnNavigationItemSelectedListener(this);
		emptyLayout = (LinearLayout) rootView15.findViewById(R.id.emptyList);
		emptyText = (TextView) rootView15.findViewById(R.id.listViewLabel);
		retryButton = (Button) rootView15.findViewById(R.id.btnRetry);
		retryButton.setOnClickListener(this);
		
		// Übernehme per bridge Id ausgewählte Bridge und Daten
		device = globalData.getSelectedBridge();
		// Both lists are cleared before filling, so rebuilding the view does not duplicate
		// entries.
		devices.clear();
		devices.addAll(device.getExtraRules());
		groups.clear();
		groups.addAll(device.getSelectableGroups());

		// Ansicht mit den Daten der Bridge aktualisieren
		updateView(device.getSettings());

        // A new composite adapter is built on each view creation; the order in which sections are
        // added below sets their order on screen.
        mainAdapter = new ItemAdapter();

        // Hinweis anzeigen?
		if (globalData.preferences.headerLights) {
            app.adapter.ActionRowAdapter locationHintAdapter
                    = new app.adapter.ActionRowAdapter(context,
                    getString(R.string.item_enable_location2),
                    getString(R.string.info_enable_location3),
                    "",
                    0);
            locationHintAdapter.setActionListener(this);
            // The returned id is kept so onButtonClicked can remove exactly this section later.
            pendingDialogId = mainAdapter.addSection(locationHintAdapter);
		}

        java.util.ArrayList FlexItems = new java.util.ArrayList();
        // The value 2 here is what onItemClick checks before opening the popup.
        FlexItems.add(new ColorOption(getString(R.string.title_light_rules), R.drawable.button_hmi, 2));

        FlexItemAdapter lampenSetAdapter = new FlexItemAdapter(globalData, FlexItems);
        lampenSetAdapter.setListener(this);
        mainAdapter.addSection(lampenSetAdapter);

        // Liste mit den Lichtschaltern
        deviceAdapter = new DeviceAdapter(context, devices, groups);
        deviceAdapter.setSelectListener(this);
        deviceAdapter.setActionListener(this);
        mainAdapter.addSection(deviceAdapter);

		listView.setAdapter(mainAdapter);

		setHasOptionsMenu(true);

        // Brauchen wir die Bridgeauswahl?
        if (globalData.getBridgeCount() > 1) {
            // Items are added in bridge-index order with ids i+1, so menu position equals bridge
            // index and id minus one gives it back.
            for (int i = 0; i < globalData.getBridgeCount(); i++) {
                Bridge bridgeData = globalData.getBridge(i);
                bottomNav.getMenu().add(Menu.NONE, i+1, Menu.NONE, bridgeData.getSettings().name).setIcon(bridgeData.getBridgeIconResource());
            }
            bottomNav.setVisibility(View.VISIBLE);
        } else {
            // With zero or one bridge the bar is hidden and no items are added to it.
            bottomNav.setVisibility(View.GONE);
        }

        return rootView15;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_lights_more:
                openPopupMenu();
                break;
            default:
        }
        // Returns true for every item, the unhandled ones included.
        return true;
	}

	@Override
	public void onPause() {
		super.onPause();

		// Pairs with the registration in onResume, so the receiver only runs while the fragment is
		// resumed.
		getActivity().unregisterReceiver(updateReceiver);

	}
	
	@Override
	public void onResume() {
		super.onResume();

		// From Android 8.0 the overload with flags is used; RECEIVER_NOT_EXPORTED keeps broadcasts
		// from other apps from reaching this receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			getActivity().registerReceiver(updateReceiver, updateFilter, Context.RECEIVER_NOT_EXPORTED);
		else
			getActivity().registerReceiver(updateReceiver, updateFilter);

		// Asks the bridge for fresh data; when the data is ready it arrives as the
		// ACTION_UPDATE_RESOURCES broadcast handled by updateReceiver.
		device.connect(globalData, "ACTION_UPDATE_RESOURCES", globalData.preferences.spareFlagH);

		if (globalData.getBridgeCount() > 1) {
			int selectedNum = globalData.getSelectedBridgeIndex();
			// Marks the current bridge; this relies on the menu position matching the bridge
			// index, as set up in onCreateView.
			bottomNav.getMenu().getItem(selectedNum).setChecked(true);
		}

	}

    /**
     * btnActions and btnDetails open the same popup behind the same license check as the
     * request-123 result handler; btnActive toggles with no check.
     */
    @Override
    public void onDeviceAction(BehaviorInstance device, int position, int type) {
        selectedItem = device;
        selectedPosition = position;

        switch (type) {
            case R.id.btnActive:
                toggleDevice(selectedItem, selectedPosition);
                break;
            case R.id.btnActions:
                if (globalData.licenseManager.isBasicOrAdmin() || (globalData.getSelectedBridgeIndex() <= 0))
                    showDeviceMenu(selectedItem, position);
                else
                    LicenseManager.showDialog(getActivity(), getFragmentManager(), 9, 0);
                break;
            case R.id.btnDetails:
                if (globalData.licenseManager.isBasicOrAdmin() || (globalData.getSelectedBridgeIndex() <= 0))
                    showDeviceMenu(selectedItem, position);
                else
                    LicenseManager.showDialog(getActivity(), getFragmentManager(), 9, 0);
                break;
            default:
                // unbekannt
                break;
        }

    }

    @Override
    public int getTitleResId() {
        return R.string.title_behaviors;
    }


    /**
     *  Dieser Klick-Listener wird benutzt, um die Löschung einer Regel zu bestätigen.
     */
    private final class DeleteClickListener implements DialogInterface.OnClickListener
    {

        @Override
        public void onClick(final DialogInterface dialog, final int which)
        {
            // An empty selectedId means no rule is pending, so a repeated click sends nothing.
            if (selectedId.length()>0) {
                globalData.logContent("action", "bev_delete");
                // Sends the DELETE on the thread pool executor, using the bridge's serial number,
                // app key and raw MAC to address it.
                new bridge.api.PutRequest().executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR, new bridge.api.PutRequest.PutRequestParams(device.getSettings().getSerialNumber(), device.getSettings().getAppKey(),
                        device.getSettings().getMacRaw(), "DELETE", "/behavior_instance/" + selectedId, "", true, new bridge.api.StatusCallback() {
                    @Override
                    public void onStatus(String cId, int status, String message) {
                        // Status 0 counts as success and reconnects the bridge, which leads to a
                        // refresh broadcast that removes the rule from the list.
                        if (status == 0) {
                            device.connect(globalData, "ACTION_UPDATE_RESOURCES", globalData.preferences.spareFlagH);
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getActivity().getApplicationContext(), getString(R.string.bhv_deleted), Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            // Failures are logged with event code 300 together with the bridge's
                            // message and status.
                            globalData.logEvent(300, message, status);
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getActivity().getApplicationContext(), getString(R.string.error_bhv_delete), Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                }));
                // Cleared right after queuing, without waiting for the callback; the request path
                // already holds the ID.
                selectedId = "";;
            }
        }

    }

    /**
     *  Dieser Klick-Listener wird benutzt, um die ID in die Zwischenablage zu speichern.
     */
    private final class CopyIdClickListener implements DialogInterface.OnClickListener
    {
        @Override
        public void onClick(final DialogInterface dialog, final int which)
        {
            final ClipboardManager clipboard = (ClipboardManager) getActivity().getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
            // The copied text is the rule's title, the same ID shown in the dialog, stored under
            // the label "ID".
            final ClipData clip = android.content.ClipData.newPlainText("ID", selectedItem.title);
            clipboard.setPrimaryClip(clip);
        }

    }


}
