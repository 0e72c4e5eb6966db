/*
 * Shows the rule's light groups as a list of layers and lets the user add, reorder, delete or edit
 * each one. Tapping a layer stores its index and object, then opens a popup of actions whose
 * answer returns under request code 1. Choosing edit opens the layer editor, whose edited group
 * returns under request code 2 and replaces the stored one. Every change goes straight into the
 * shared ruleConfig and is followed by updateViews so the list matches it. isEditable lets the
 * page be left only with at least two layers and no layer lacking active lists.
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
import app.hue.ui.IdLabel;
import app.hue.ui.SpacingDecoration;
import app.ui.BaseFragment;
import app.ui.LightGroup;
import app.ui.LightGroupAdapter;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.activities.ActivityPopup;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.fragments.wizard2023.switches.ActivitySwitchLayerConfig;

import java.util.ArrayList;
import java.util.Locale;

public class LayerListFragment extends BaseFragment {

    private ItemAdapter adapter = new ItemAdapter();
    private MyRecyclerView recyclerView = null;

    /**
     * Index and group of the last tapped layer, set in onGroupClicked and read when either
     * activity result arrives; they are -1 and null until a layer is tapped.
     */
    private int selectedIndex = -1;
    private LightGroup selectedLayer = null;

    private LightGroupAdapter layerPicker = null;


    //----------------------------------------------------------------------------------------------


    @Override
    public long getTimestamp() {
        // Fixed page value 4; the sibling pages in this package return 1, 2, 3 and 6.
        return 4;
    }


    @Override
    public boolean isActive() {
        return false;
    }


    @Override
    public boolean isEditable() {
        // At least two layers are required before this page can be left.
        if (ruleConfig.getGroups().size() < 2) {
            Toast.makeText(getActivity(), getString(R.string.sensor_need_layer), Toast.LENGTH_LONG).show();
            return false;
        }
        else {
            int emptyLayers = 0;
            // Counts layers with no active lists. A single one is enough to block: with 3 layers
            // and one of them empty, the count is 1 and a toast is shown.
            for (LightGroup group : ruleConfig.getGroups()) {
                if (group.countActiveLists() == 0) {
                    emptyLayers++;
                }
            }
            if (emptyLayers > 0){
                Toast.makeText(getActivity(), getString(R.string.sensor_empty_layers), Toast.LENGTH_LONG).show();
                return false;
            }
            else {
                return true;
            }
        }
    }


    @Override
    public void setLoading(boolean isLoading) {
    }


    @Override
    public void refresh() {
    }


    //----------------------------------------------------------------------------------------------


    private void openLayerEditor (LightGroup group, int index) {
        // The editor receives a clone, so ruleConfig keeps its own group until the edited copy
        // comes back and is stored by setGroup.
        LightGroup myGroup = group.clone();
        Intent launchEdit = new Intent(getActivity(), ActivitySwitchLayerConfig.class);
        launchEdit.putExtra("EXTRA_LAYER_DATA", myGroup);
        launchEdit.putExtra("EXTRA_LAYER_INDEX", index);
        launchEdit.putExtra("EXTRA_SENSOR_ID", ruleConfig.getSwitchSensor().sensorId);
        launchEdit.putExtra("EXTRA_LAYER_BUTTON_INDEX", ruleConfig.getPosition());

        // Request code 2 routes the editor's answer to the second case of onActivityResult.
        startActivityForResult(launchEdit, 2);
    }


    private void updateViews() {
        // Hands the current group list to the layer adapter before notifying, so added, moved or
        // removed layers show up.
        layerPicker.setGroups(ruleConfig.getGroups());
        adapter.notifyDataSetChanged();
        recyclerView.invalidate();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1:
                // Selection ids match the IdLabel ids built in onGroupClicked: 1 is edit, 2 is up,
                // 3 is down and 4 is delete.
                if (resultCode == Activity.RESULT_OK && selectedLayer != null) {
                    assert data != null;
                    Bundle bundle = data.getExtras();
                    if (bundle == null) return ;

                    int selectID = bundle.getInt("EXTRA_SELECTED_ID", -1);

                    if (selectID == 1) { // edit
                        openLayerEditor(selectedLayer, selectedIndex);
                    }
                    else {
                        if (selectID == 2) { // up
                            // Up and down are only offered when a neighbour exists. With
                            // selectedIndex 2, up swaps layers 2 and 1.
                            ruleConfig.swapGroups(selectedIndex, selectedIndex - 1);
                        }
                        else if (selectID == 3) { // down
                            ruleConfig.swapGroups(selectedIndex, selectedIndex + 1);
                        }
                        else if (selectID == 4) { // delete
                            ruleConfig.removeGroup(selectedIndex);
                        }
                        else {
                            // Any other id, including the -1 default, changes nothing and skips
                            // the redraw.
                            return;
                        }
                        updateViews();
                    }
                }
                break;

            case 2:
                if (resultCode == Activity.RESULT_OK && selectedLayer != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle == null) return;
                    LightGroup result = (LightGroup) bundle.getSerializable("EXTRA_LAYER_DATA");
                    // The edited layer replaces the one at the index that was tapped before the
                    // editor opened.
                    ruleConfig.setGroup(selectedIndex, result);
                    updateViews();
                }
        }
    }


    //----------------------------------------------------------------------------------------------


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_dynamic_list, container, false);
        recyclerView = view.findViewById(R.id.item_list);
        // The adapter field outlives the view, so old sections are dropped before rebuilding to
        // avoid duplicates.
        adapter.removeAllSections();

        ActionRowAdapter infoAdapter = new ActionRowAdapter(globalData, getString(R.string.layers_intro), "", 0);
        adapter.addSection(infoAdapter);

        layerPicker = new LightGroupAdapter(globalData, getString(R.string.layers_discovered), getString(R.string.layers_add), ruleConfig.getGroups());
        layerPicker.setGroupListener(new LightGroupAdapter.GroupListener() {
            @Override
            public void onGroupClicked(LightGroup group, int position) {

                selectedIndex = position;
                selectedLayer = group;


                ArrayList<IdLabel> entries = new ArrayList<>();

                IdLabel b1 = new IdLabel(getString(R.string.layers_edit), R.drawable.edit, 1);
                entries.add(b1);

                // Move up is offered only from the second layer on, and move down only above the
                // last. With 3 layers, position 2 gets edit, up and delete.
                if (position > 0) {
                    IdLabel b2 = new IdLabel(getString(R.string.layers_move_up), R.drawable.up, 2);
                    entries.add(b2);
                }

                if (position < ruleConfig.getGroups().size() - 1 ) {
                    IdLabel b3 = new IdLabel(getString(R.string.layers_move_down), R.drawable.down, 3);
                    entries.add(b3);
                }

                IdLabel b4 = new IdLabel(getString(R.string.layers_delete), R.drawable.delete, 4);
                entries.add(b4);

                Intent actionEditor = new Intent(getActivity(), ActivityPopup.class);
                // The header shows a 1-based number, so position 0 appears as layer 1.
                actionEditor.putExtra("EXTRA_TITLE", String.format(Locale.ROOT, getString(R.string.layers_header), position + 1));
                actionEditor.putExtra("EXTRA_ENTRY_LIST", entries);
                startActivityForResult(actionEditor, 1);
            }
        });

        layerPicker.setClickListener(new LightGroupAdapter.ClickListener() {
            @Override
            public void onItemClicked(int position) {
                // Adding layers is capped at five. With four layers one more is added; with five,
                // a toast is shown instead.
                if (ruleConfig.getGroups().size() < 5) {
                    ruleConfig.addGroup();
                    updateViews();
                }
                else {
                    Toast.makeText(getActivity(), getString(R.string.toast_max_allowed), Toast.LENGTH_LONG).show();
                }
            }
        });

        adapter.addSection(layerPicker);

        recyclerView.addItemDecoration(new SpacingDecoration(getResources().getDimensionPixelOffset(R.dimen.dividerHeightList)));
        recyclerView.setAdapter(adapter);

        return view;
    }
}
