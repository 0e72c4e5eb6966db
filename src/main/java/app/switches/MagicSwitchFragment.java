/*
 * Lets the user choose between two switch modes for the rule and prepares the rule's layers to
 * match when the page is left. The list item position is used directly as the mode value, both to
 * preselect the current mode and to set a new one. Switching mode on an already enabled rule first
 * asks for confirmation, because the changed flag set afterwards makes isEditable delete all
 * existing layers. isEditable then creates one empty layer for normal mode or two for magic mode,
 * and setLoading resets the changed flag.
 */
package app.switches;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.adapter.ActionRowAdapter;
import app.adapter.ItemAdapter;
import app.adapter.SelectableListAdapter3;
import app.hue.ui.MessageDialogFragment;
import app.hue.ui.NamedItem;
import app.hue.ui.SpacingDecoration;
import app.ui.BaseFragment;
import app.ui.RuleConfig;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.fragments.wizard2023.switches.ActivitySwitchMagicWizard;

import java.util.ArrayList;

public class MagicSwitchFragment extends BaseFragment {

    private ItemAdapter adapter = new ItemAdapter();
    private MyRecyclerView recyclerView = null;


    //----------------------------------------------------------------------------------------------


    @Override
    public long getTimestamp() {
        // Fixed page value 1; the sibling pages return 2, 3, 4 and 6.
        return 1;
    }


    @Override
    public boolean isActive() {
        return false;
    }


    @Override
    public boolean isEditable() {
        // purge all layers if the mode was changed
        if (ruleConfig.isEnabled() && ruleConfig.isChanged()) {
            ruleConfig.clearGroups();
        }
        // create the initial layers for the selected mode
        if (ruleConfig.getModeValue() == RuleConfig.RuleMode.NORMAL.getValue()){
            // Layers are only created when none exist, so coming back to this page without a mode
            // change keeps the existing layers.
            if (ruleConfig.getGroups().size() == 0) {
                ruleConfig.addGroup();
            }
        }
        else if (ruleConfig.getModeValue() == RuleConfig.RuleMode.MAGIC.getValue()) {
            if (ruleConfig.getGroups().size() == 0) {
                ruleConfig.addGroup();
                ruleConfig.addGroup();
            }
        }
        // Marks the rule enabled, so any later mode change on this page goes through the
        // confirmation dialog.
        ruleConfig.setEnabled(true);
        return true;
    }


    @Override
    public void setLoading(boolean isLoading) {
        // Clears the changed flag, so isEditable purges groups only after a new mode change.
        ruleConfig.setChanged(false);
    }


    @Override
    public void refresh() {
    }


    //----------------------------------------------------------------------------------------------


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_dynamic_list, container, false);
        recyclerView = view.findViewById(R.id.item_list);
        adapter.removeAllSections();

        ActionRowAdapter infoAdapter = new ActionRowAdapter(globalData, getString(R.string.magic_switch_title), getString(R.string.magic_switch_info), 0);
        infoAdapter.setActionListener(new ActionRowAdapter.ButtonListener() {
            @Override
            public void onButtonClicked(int id) {
                // Only the info row's action button opens the help page; other ids are ignored.
                if (id == R.id.action_button) {
                    globalData.openHelpPage("sensor_magic_wizard.htm");
                }
            }
        });
        adapter.addSection(infoAdapter);

        ArrayList<NamedItem> items = new ArrayList<>();
        NamedItem newItem = new NamedItem(getString(R.string.magic_switch_simple), getString(R.string.magic_switch_no_rules), "");
        items.add(newItem);

        newItem = new NamedItem(getString(R.string.magic_switch_opposite), getString(R.string.magic_switch_needed), "");
        items.add(newItem);

        SelectableListAdapter3 selector = new SelectableListAdapter3(globalData, items, getString(R.string.magic_switch_options), getString(R.string.magic_switch_no_options), 0, R.layout.item_selectable);
        selector.setSelectable(true);
        // The current mode value doubles as the index of the item to highlight.
        selector.selectItem(ruleConfig.getModeValue());
        selector.setUseAltIcons(true);
        selector.setClickListener(new SelectableListAdapter3.ItemClickListener() {
            @Override
            public void onItemClick(NamedItem item, int position, int viewId, int groupId) {
                // The second option needs at least two rules on the switch sensor. With fewer, a
                // warning is shown and the mode stays as it is.
                if (position == 1 && ruleConfig.getSwitchSensor().rules.size() < 2) {
                    MessageDialogFragment dialog = MessageDialogFragment.createFromResources(getActivity(), R.string.warning, R.string.magic_switch_two_needed);
                    dialog.setNeutralButton(R.string.ok, null);
                    dialog.showDialog(getActivity().getFragmentManager());
                }
                else if (position != ruleConfig.getModeValue()) {

                    // A rule not yet enabled switches at once, and an enabled one needs
                    // confirmation because its layers will be purged. The host activity must be
                    // ActivitySwitchMagicWizard for the refreshPages cast below.
                    if (!ruleConfig.isEnabled() || position == ruleConfig.getModeValue()) {
                        selector.selectItem(position);
                        ruleConfig.setMode(position);
                        adapter.notifyDataSetChanged();
                        recyclerView.invalidate();
                        ((ActivitySwitchMagicWizard)getActivity()).refreshPages();
                        // This is set after the mode, so the next isEditable clears the old layers
                        // and builds new ones for this mode.
                        ruleConfig.setChanged(true);
                    }
                    else {
                        MessageDialogFragment confirmDialog = MessageDialogFragment.createFromResources(getActivity(), R.string.warning, R.string.magic_switch_confirmation);
                        // The delete button confirms the switch and repeats the steps of the
                        // direct path; cancel leaves the mode and layers untouched.
                        confirmDialog.setNegativeButton(R.string.delete, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                selector.selectItem(position);
                                ruleConfig.setMode(position);
                                adapter.notifyDataSetChanged();
                                recyclerView.invalidate();
                                ((ActivitySwitchMagicWizard)getActivity()).refreshPages();
                                ruleConfig.setChanged(true);
                            }
                        });
                        confirmDialog.setNeutralButton(R.string.cancel, null);
                        confirmDialog.showDialog(getActivity().getFragmentManager());
                    }
                }
            }
        });
        adapter.addSection(selector);

        recyclerView.addItemDecoration(new SpacingDecoration(getResources().getDimensionPixelOffset(R.dimen.dividerHeightList)));
        recyclerView.setAdapter(adapter);

        return view;
    }

}
