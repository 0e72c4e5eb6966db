package app.hue;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.adapter.ItemAdapter;
import app.hue.ui.Group;
import d2.LightInfo;
import app.hue.ui.SpacingDecoration;
import app.ui.devices.BulbListAdapter;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.data.Bridge;

import java.util.ArrayList;

/**
 * Page to select a hardware group.
 */

public class GroupSelectFragment extends BasePageFragment implements
        BulbListAdapter.OnItemClickListener {

    private View rootView = null;
    private MyRecyclerView recyclerView = null;

    // lists
    private ArrayList groups = new ArrayList<Group>();

    // adapter
    private BulbListAdapter groupAdapter = null;
    private ItemAdapter listAdapter = new ItemAdapter();

    // key
    private String groupKey = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.activity_listview, container, false);
        recyclerView = rootView.findViewById(R.id.listview);

        // get and keep the list of available groups
        groups = pageData.getGroups();

        groupAdapter = new BulbListAdapter(context, groups, getString(R.string.header_available_groups),
                getString(R.string.txt_available_groups), R.layout.listitem_group, true);
        groupAdapter.setItemClickListener(this);
        groupKey = listAdapter.addSection(groupAdapter);

        recyclerView.addItemDecoration(new SpacingDecoration(getResources().getDimensionPixelOffset(R.dimen.item_spacing)));
        recyclerView.setAdapter(listAdapter);

        setHasOptionsMenu(true);

        return rootView;
    }


    private int getSelectedIndex() {
        // Yields 1 when any item is selected and 0 otherwise, not a position.
        return (groupAdapter.getSelectedPosition() > -1) ? 1 : 0;
    }


    /**
     * Skipping this page is not allowed
     */
    @Override
    public boolean allowsSkip() {
        return false;
    }


    /**
     * Check if a group is selected and copy its data
     */
    @Override
    public boolean allowsEdit() {

        int selection = getSelectedIndex();

        // check if we have something selected
        if (selection == 0) {
            Toast.makeText(context, R.string.msg_select_hardware_group, Toast.LENGTH_LONG).show();
            return false;
        }

        // copy the selected group
        int position = groupAdapter.getSelectedPosition();
        // The selected entry of the shown list is cast to Group.
        pageData.group = (Group)groups.get(position);
        pageData.groupId = pageData.group.id;
        pageData.groupKeyName = pageData.group.alias;

        // create the list of lights of the selected group
        ArrayList<LightInfo> selectedLights = new ArrayList<>();

        // get the bridge instance
        Bridge bridge = globalData.findBridgeByMac(pageData.bridgeMac);

        // add a dummy light labelled as the group as 1st item
        if (pageData.group.lightIds.size() > 1 && pageData.isNew == false) {
            // This labelled entry is added only for groups with more than one light in a state
            // that is not new. It has an empty id and brightness 254.
            LightInfo selectedGroup = new LightInfo(getString(R.string.txt_label_group), "");
            selectedGroup.state.setBrightness(254);
            // Marked reachable so that selectMarkedLights keeps it.
            selectedGroup.reachable = true;
            selectedLights.add(selectedGroup);
        }

        // add the lights identified by the stored IDs
        for(int l = 0; l < pageData.group.lightIds.size(); l++) {
            String id = (String) pageData.group.lightIds.get(l);
            // Lights are looked up on the bridge found by pageData.bridgeMac, in lightIds order.
            selectedLights.add(bridge.getLight(id));
        }

        // Drops unreachable lights before storing the selection.
        pageData.selectMarkedLights(selectedLights);

        return true;
    }


    @Override
    public void resetPosition() { }


    @Override
    public void onItemClick(Group group, int position, int id) {
        // A click only marks the position; pageData is updated in allowsEdit.
        groupAdapter.setSelectedPosition(position);
        listAdapter.notifyDataSetChanged();
        recyclerView.invalidate();
    }

}
