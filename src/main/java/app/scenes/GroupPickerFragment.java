/*
 * Shows the bridge's active groups as a selectable list and stores the tapped group's id in the
 * shared host state, where later wizard pages read it. The group adapter is wrapped as a section
 * of an ItemAdapter, and the RecyclerView is bound to that outer adapter. isEditable returns true
 * only when a group has been chosen; otherwise it shows a toast and returns false.
 */
package app.scenes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.adapter.ItemAdapter;
import app.hue.ui.Group;
import app.hue.ui.SpacingDecoration;
import app.ui.devices.BulbListAdapter;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyRecyclerView;

import java.util.ArrayList;

public class GroupPickerFragment extends BaseFragment implements BulbListAdapter.OnItemClickListener
{
    // device and app status
    private View rootView = null;

    private MyRecyclerView groupList = null;
    private BulbListAdapter groupAdapter = null;
    private ArrayList groups = null;
    private ItemAdapter listAdapter = null;

    @Override
    public void onCreate(Bundle state)
    {
        super.onCreate(state);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_group_picker, container, false);

        groupList = rootView.findViewById(R.id.scene_group_list);
        listAdapter = new ItemAdapter();
        // The group list is read from the bridge only when the view is created. refreshContent
        // does nothing, so later changes on the bridge appear only after the view is created
        // again.
        groups = host.bridge.getActiveGroups();
        groupAdapter = new BulbListAdapter(
                context, groups,
                getString(R.string.group_list_selected_group),
                getString(R.string.group_list_selected_lights),
                R.layout.viewholder_devices);
        groupAdapter.setItemClickListener(this);
        // The RecyclerView is bound to listAdapter, not groupAdapter. That is why onItemClick
        // notifies listAdapter.
        listAdapter.addSection(groupAdapter);
        groupList.addItemDecoration(new SpacingDecoration(getResources().getDimensionPixelOffset(R.dimen.grid_offset)));
        groupList.setAdapter(listAdapter);

        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void refreshContent()
    {
        // nothing
    }

    @Override
    public boolean canSelect()
    {
        return false;
    }

    @Override
    public void setSelectedState(boolean state)
    {
        // nothing
    }

    @Override
    public boolean isEditable()
    {
        // An empty id means no group has been tapped yet. host.groupId must not be null here,
        // because its length is read directly.
        if(host.groupId.length() > 0)
        {
            return true;
        }
        else
        {
            Toast.makeText(context.getApplicationContext(), getString(R.string.scene_group_error), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onItemClick(Group g, int position, int type)
    {
        // Other pages read the choice from the shared host, for example SceneCreationFragment uses
        // it for matching and as the "group" of new scenes.
        host.groupId = g.id;
        groupAdapter.setSelectedPosition(position);
        // The change is reported through the outer adapter, because that is the one attached to
        // the list.
        listAdapter.notifyDataSetChanged();
        groupList.invalidate();
    }
}
