package app.hue;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.adapter.ItemAdapter;
import app.adapter.SelectableListAdapter2;
import app.hue.ui.Group;
import d2.LightInfo;
import app.hue.ui.MessageDialogFragment;
import app.hue.ui.SpacingDecoration;
import app.ui.devices.BulbListAdapter;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.data.Bridge;

import java.util.ArrayList;

/**
 * A class for Fragments allowing to select a bulb or bulb group.
 *
 */

public class ItemPickerFragment
        extends BasePageFragment
        implements SelectableListAdapter2.ItemActionListener,
                   SelectableListAdapter2.ActionListener,
                   BulbListAdapter.OnItemClickListener,
                   BulbListAdapter.OnButtonClickListener {

    private View rootView = null;
    private MyRecyclerView recyclerView = null;

    private ArrayList allItems = new ArrayList();                   // the lights to select
    private ArrayList selectableItems = new ArrayList();            // the groups to select
    private SelectableListAdapter2 allItemsAdapter = null;          // adapter for the light list
    private BulbListAdapter selectableAdapter = null;               // adapter for the group list
    private ItemAdapter listAdapter = new ItemAdapter();            // the main adapter for subviews

    /**
     * 1 shows the light list with multiple selection, 2 shows the group list with a single
     * selection. Any value other than 2 behaves like 1.
     */
    private int selectionMode = 1;
    /**
     * These hold the labels returned by listAdapter.addSection. An empty string means that section
     * is not currently in the list.
     */
    private String allLabel = "";
    private String selectedLabel = "";

    /** get the number of currently selected lights / groups
     * @return - the number of currently selected items
     */

    private int countSelected() {
        int result = 0;
        if (selectionMode == 2) {
            // Only one group can be chosen and -1 means none, so mode 2 always counts 0 or 1.
            if       ( selectableAdapter.getSelectedPosition() > -1 ) { result = 1; }
        }
        else {
            for (int i=0; i < allItemsAdapter.getLoadedCount(); i++) {
                // The reachable flag doubles as the selection mark that onItemAction toggles. For
                // example, three lights with two marked counts 2.
                if ( allItemsAdapter.getItem(i).reachable == true ) { result++; }
            }
        }
        return result;
     }

    /** add the active selection list the fragments list of activated subviews
     */

    private void refreshList() {

        // Only one section is shown at a time. The wanted list is added once and the other is
        // dropped, so switching modes never stacks both.
        if ( selectionMode != 2 ) {

            if (allLabel.length() == 0) { 
              allLabel = listAdapter.addSection(allItemsAdapter);
            }
            if (selectedLabel.length() > 0) {
                listAdapter.removeSection(selectedLabel);
                selectedLabel = "";
            }
        }
        else {

            // mode 2: show only the group selection

            if (selectedLabel.length() == 0) {
                selectedLabel = listAdapter.addSection(selectableAdapter);
            }
            if (allLabel.length() > 0) { 
              // remove the light list
              listAdapter.removeSection(allLabel);
              allLabel = "";
            }
        }

        // show it !!!

        listAdapter.notifyDataSetChanged();
        recyclerView.invalidate();
    }

    /* ------------------------------ overridden methods --------------------------------- */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.mydialog, container, false);;
        recyclerView = rootView.findViewById(R.id.list);

        // get the lights
        allItems = pageData.getLights();

        // get the light groups
        selectableItems = pageData.getGroups();

        // get the selection mode

         selectionMode = pageData.viewMode;

        // the light list ...

        allItemsAdapter = new SelectableListAdapter2(context, allItems, getString(R.string.select_light_all), getString(R.string.select_light_none));
        allItemsAdapter.setItemListener(this);
        allItemsAdapter.setActionListener(this);

        // ... and the group list

        selectableAdapter = new BulbListAdapter(context,
                                                selectableItems,
                                                getString(R.string.select_light_add_button_name),
                                                getString(R.string.select_light_clear_button_name));

        selectableAdapter.setItemClickListener(this);         /** listener for the short click **/
        selectableAdapter.setButtonClickListener(this);       /** listener for the button click **/

        // set the main adapter for the subviews
        refreshList();
        // decorate view and add the adapter to the view
        recyclerView.addItemDecoration(new SpacingDecoration(getResources().getDimensionPixelOffset(R.dimen.bulb_list_separation)));        
        // refreshList has already run, so the adapter holds the section for the current mode
        // before it is attached.
        recyclerView.setAdapter(listAdapter);

          setHasOptionsMenu(true);

        return rootView;
    }

    // --

    // Control interface

    @Override
    public boolean allowsSkip() {
        // A selection is required, so this page cannot be skipped.
        return false;
    }

    @Override
    public boolean allowsEdit() {

        // check conditions for allowing switch to the next screen

        // condition 1: check if the user has at least selected one item

        if (countSelected() == 0) {
            // Leaving the page is refused until at least one light or group is chosen.
            Toast.makeText(context, R.string.select_light_no_selection, Toast.LENGTH_LONG).show();
            return false;
        }

        if (selectionMode != 2) {
            // Light mode clears any earlier group, so only the marked lights are carried on.
            this.pageData.groupId = "";
            this.pageData.selectMarkedLights(allItems);
        }

        // mode 2: store the selected group

        else {

            // countSelected returned non-zero above, so in mode 2 this position is not -1.
            int selectedPosition = selectableAdapter.getSelectedPosition();

            this.pageData.group = (Group) selectableItems.get(selectedPosition);
            this.pageData.groupId = this.pageData.group.id;
            this.pageData.groupKeyName = this.pageData.group.alias;

            // The group with id "0" (compared ignoring case) hands over every item of allItems
            // instead of the group's members.
            if (this.pageData.groupId.equalsIgnoreCase("0")) {
                this.pageData.setSelectedLights(allItems);
            }
            else {
                // create a new item list

                ArrayList newDeviceList = new ArrayList();
                Bridge bridge = this.globalData.findBridgeByMac(this.pageData.bridgeName);

                // if the group has more than one light and the entry is not new, add an item for all lights in the group

                if (this.pageData.group.lightIds.size() > 1  && !this.pageData.isNew) {

                    // setup an item for a group of lights (and not an individual light like with standard lights)

                    LightInfo newBulb = new LightInfo(getString(R.string.select_light_all_in_group), "");
                    newBulb.state.setBrightness(254);

                    // mark it as selected

                    newBulb.reachable = true;

                    // The extra all-in-group entry goes first, ahead of the members. It is
                    // pre-marked so it counts as selected.
                    newDeviceList.add(newBulb);
                }

                // now load the details for the selected group items

                for (int i=0; i<this.pageData.group.lightIds.size(); i++) {
                    String deviceId = (String) this.pageData.group.lightIds.get(i);
                    // Each id in lightIds gets one entry, added in that order.
                    LightInfo newLight = bridge.getLight(deviceId);
                    newDeviceList.add(newLight);
                }

                // hand the lights over to the page data

                this.pageData.selectMarkedLights(newDeviceList);
            }
        }

        return true;
     }

    @Override
    public void resetPosition() {
    }

    // additional interface

    /**
     * required interface for SelectableListAdapter2.ActionListener
     */

    @Override
    public void onButtonClick(int viewMode) {
        // nothing to do here
    }

    /**
     * required interface for BulbListAdapter.OnItemClickListener
     */

    @Override
    public void onItemClick(Group item, int itemId, int viewMode) {
        // determine which item was clicked
        selectableAdapter.setSelectedPosition(itemId);
        // The selection is kept for groups of other types as well. They only add an info dialog.
        if (item.type != 1) {

            // groups of another type get an info message

            MessageDialogFragment infoDialog = MessageDialogFragment.createFromResources(
                                                   this.getActivity(),
                                                   R.string.message_dialog_title_select_onoff,
                                                   R.string.message_dialog_select_onoff);
            infoDialog.setNegativeButton(2132017786, null);
            infoDialog.showDialog(this.getActivity().getFragmentManager());
        }
        listAdapter.notifyDataSetChanged();
        recyclerView.invalidate();
    }

    /**
     * required interface for SelectableListAdapter2.ItemActionListener
     * - toggles the selection of the clicked light
     */

    @Override
    public void onItemAction(LightInfo item, int itemPosition, int viewMode) {

        // toggle the selection status

        item.reachable = !item.reachable;
        // Toggling changes what countSelected reports, so the list is redrawn right away.
        listAdapter.notifyDataSetChanged();
        recyclerView.invalidate();
    }

    // -------------------------------
}
