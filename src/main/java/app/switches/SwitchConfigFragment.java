/*
 * Builds a list with one section per button of the switch sensor, plus an optional rotary section,
 * all describing the rule's first light group. Tapping a button opens the button editor with that
 * button's action list under request code 1. Tapping the rotary entry opens the rotary editor with
 * the group's color kind and id under request code 2. Each accepted result is written into the
 * first group, after which rebuildEntries rebuilds all sections and the list redraws. isEditable
 * allows leaving the page only when that group has at least one active list.
 */
package app.switches;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.adapter.ActionRowAdapter;
import app.adapter.ItemAdapter;
import app.adapter.SelectableListAdapter3;
import app.hue.ui.NamedItem;
import app.hue.ui.SpacingDecoration;
import app.ui.BaseFragment;
import app.ui.LightGroup;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.components.MySensorRotary2023;
import de.dravilix.all4hue.fragments.wizard2023.switches.ActivityRotarySwitchConfig;
import de.dravilix.all4hue.fragments.wizard2023.switches.ActivitySwitchButtonConfig;

import java.util.ArrayList;
import java.util.Locale;

public class SwitchConfigFragment extends BaseFragment {

    private ItemAdapter adapter = new ItemAdapter();
    private MyRecyclerView recyclerView = null;

    /**
     * Button index of the last tapped button. It is set before the editor opens and used when that
     * button's action list returns.
     */
    private int selectedIndex = -1;


    //----------------------------------------------------------------------------------------------


    @Override
    public long getTimestamp() {
        return 2;
    }


    @Override
    public boolean isActive() {
        return false;
    }


    @Override
    public boolean isEditable() {
        // Only the first group is checked; when it has no button actions, a toast is shown and
        // leaving is blocked.
        if (ruleConfig.getGroups().get(0).countActiveLists() == 0) {
            Toast.makeText(getActivity(), getString(R.string.sensor_buttons_required), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }


    @Override
    public void setLoading(boolean isLoading) {
    }


    @Override
    public void refresh() {
    }


    //----------------------------------------------------------------------------------------------


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    assert data != null;
                    ArrayList myActions = (ArrayList) data.getExtras().getSerializable("EXTRA_ACTIONS");
                    // The returned actions replace the list of the button tapped last.
                    ruleConfig.getGroups().get(0).setList(selectedIndex, myActions);
                }
                else {
                    return;
                }
                break;

            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    assert data != null;
                    int mode = data.getExtras().getInt("EXTRA_MODE");
                    String id = data.getExtras().getString("EXTRA_GROUP_ID");
                    // The rotary result sets both the group id and its color kind, decoded from
                    // the mode int.
                    ruleConfig.getGroups().get(0).setValue(id);
                    ruleConfig.getGroups().get(0).setKind(LightGroup.ColorKind.fromValue(mode));
                }
                else {
                    return;
                }
                break;

            default:
                // Unknown request codes, like results that are not OK, return without rebuilding.
                return;
        }
        // Sections are rebuilt, not just notified, because titles, icons and the group captured by
        // the listeners depend on the new data.
        rebuildEntries();
        adapter.notifyDataSetChanged();
        recyclerView.invalidate();
    }


    //----------------------------------------------------------------------------------------------


    private void rebuildEntries() {
        int position = 0, icons;

        // Starts from an empty adapter so repeated rebuilds do not stack sections.
        adapter.removeAllSections();
        ActionRowAdapter infoAdapter = new ActionRowAdapter(globalData, getString(R.string.rotary_switch_buttons), "", 0);
        adapter.addSection(infoAdapter);

        LightGroup group = ruleConfig.getGroups().get(0);
        // One section per preset of the switch sensor, indexed by position from 0.
        for (ArrayList preset : (ArrayList<ArrayList>) ruleConfig.getSwitchSensor().rules) {
            String status = getString(R.string.rotary_switch_unknown);
            String title  = getString(R.string.rotary_switch_not_configured);
            int order;
            icons = R.drawable.unconfigured;
            // Three states: the button has actions, a bridge rule already matches its preset, or
            // it is inactive.
            if (group.getList(position).size() > 0) {
                status = getString(R.string.rotary_switch_actions_defined);
                // One action uses the singular text; 3 actions format the plural text with 3.
                if (group.getList(position).size() == 1) {
                    title = getString(R.string.rotary_switch_one_action);
                } else {
                    title = String.format(Locale.ROOT, getString(R.string.rotary_switch_actions), group.getList(position).size());
                }
                order = 1;
                icons = R.drawable.button;
            }
            else if (ruleConfig.getSwitchSensor().hasMatchingCondition(preset, globalData.getSelectedBridge().getRules())) {
                status = getString(R.string.catchup_state);
                title = getString(R.string.rotary_switch_no_action);
                order = 1;
            }
            else {
                order = 0;
                icons = R.drawable.inactive;
            }
            ArrayList<NamedItem> singles = new ArrayList<>();
            NamedItem item = new NamedItem(status, title, ruleConfig.getSwitchSensor().getButtonLabel(globalData, position),  icons);
            item.setOrder(order);
            // count keeps the button index for the click listener, since each section holds a
            // single item.
            item.count = position;
            singles.add(item);

            String buttonName = ruleConfig.getSwitchSensor().getButtonLabel(globalData, position);
            SelectableListAdapter3 slitem = new SelectableListAdapter3(globalData, singles, buttonName, "", ruleConfig.getSwitchSensor().getIconResource(globalData, position), 0, R.layout.item_sensor_button, R.layout.item_choice, true);
            slitem.setSelectable(true);
            slitem.setClickListener(new SelectableListAdapter3.ItemClickListener() {
                @Override
                public void onItemClick(NamedItem item, int position, int viewId, int groupId) {
                    selectedIndex = item.count;
                    Intent launchMe = new Intent(getActivity(), ActivitySwitchButtonConfig.class);
                    // Sends that button's current action list; the answer comes back in case 1.
                    launchMe.putExtra("EXTRA_ACTIONS", group.getList(selectedIndex));
                    launchMe.putExtra("EXTRA_BUTTON_NAME", buttonName);
                    startActivityForResult(launchMe, 1);
                }
            });
            adapter.addSection(slitem);
            position++;
        }

        // The rotary section appears only when the selected bridge has a rotary sensor with the
        // switch's short unique id.
        MySensorRotary2023 rotarySwitch = (MySensorRotary2023) globalData.getSelectedBridge().getSensorByType(MySensorRotary2023.class.getSimpleName(), ruleConfig.getSwitchSensor().shortUniqueId);
        if (rotarySwitch != null) {

            ArrayList<NamedItem> items = new ArrayList<>();

            String status = getString(R.string.rotary_switch_unknown);
            String note  = getString(R.string.rotary_switch_not_configured);
            icons = R.drawable.unconfigured;
            // A color kind other than NONE counts as configured. Otherwise, an existing rotary
            // condition on the bridge gives the caught-up status, and failing that the entry is
            // inactive.
            if (group.getKind() != LightGroup.ColorKind.NONE) {
                status = getString(R.string.rotary_switch_actions_defined);
                note = status;
                icons = R.drawable.button;
            }
            else if (rotarySwitch.hasRotaryCondition(globalData.getSelectedBridge().getRules())) {
                status = getString(R.string.catchup_state);
                note = getString(R.string.rotary_switch_no_action);
            }
            else {
                icons = R.drawable.inactive;
            }
            NamedItem newItem = new NamedItem(status, note, "",  icons);
            items.add(newItem);

            SelectableListAdapter3 selector = new SelectableListAdapter3(globalData, items, getString(R.string.rotary_switch_status_title), getString(R.string.rotary_switch_status_info),R.drawable.rotary, 0, R.layout.item_sensor_button, R.layout.item_choice, true);
            selector.setSelectable(true);
            selector.setClickListener(new SelectableListAdapter3.ItemClickListener() {
                @Override
                public void onItemClick(NamedItem item, int position, int viewId, int groupId) {
                    Intent launchMe = new Intent(getActivity(), ActivityRotarySwitchConfig.class);
                    // Passes the current kind and id so the editor starts from them; the answer
                    // comes back in case 2.
                    launchMe.putExtra("EXTRA_MODE", group.getKind().getValue());
                    launchMe.putExtra("EXTRA_GROUP_ID", group.getValue());
                    startActivityForResult(launchMe, 2);
                }
            });
            adapter.addSection(selector);
        }
    }


    //----------------------------------------------------------------------------------------------


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_dynamic_list, container, false);
        recyclerView = view.findViewById(R.id.item_list);

        rebuildEntries();

        recyclerView.addItemDecoration(new SpacingDecoration(getResources().getDimensionPixelOffset(R.dimen.dividerHeightList)));
        recyclerView.setAdapter(adapter);

        return view;
    }
}
