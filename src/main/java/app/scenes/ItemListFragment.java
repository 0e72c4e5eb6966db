/*
 * Shows a two-entry list for choosing how the host's devices are controlled and stores the chosen
 * position in host.mode. Position 0 is the extended entry and position 1 the direct entry. When
 * the bridge settings lack modeV2, the view forces direct mode and a click on the extended entry
 * only shows a toast. host must already be attached before onCreateView, because it is read there.
 */
package app.scenes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.adapter.ItemAdapter;
import app.adapter.SelectableListAdapter3;
import app.hue.ui.NamedItem;
import app.hue.ui.SpacingDecoration;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyRecyclerView;

import java.util.ArrayList;

public class ItemListFragment extends BaseFragment implements SelectableListAdapter3.ItemClickListener {
    private View rootView                = null;
    private MyRecyclerView recyclerView  = null;

    private SelectableListAdapter3 adapter = null;
    private ItemAdapter itemAdapter        = null;


    // constructor
 public ItemListFragment() {

 }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /*
    * List click handling.
    * This causes the current HostState object to be updated with the selected mode type, i.e.
    * extended or direct control of devices.
    * In addition it updates the selection state of the listed items.
     */
    @Override
    public void onItemClick(NamedItem item, int idx, int viewId, int groupId) {
        // A refused click leaves host.mode and the highlighted row unchanged, so the stored mode
        // can never become 0 on a bridge without modeV2.
        if (idx == 0 && !host.bridge.getSettings().modeV2)
            Toast.makeText(context.getApplicationContext(), getString(R.string.HostML_NotSupported), Toast.LENGTH_LONG).show();
        else {
            // host.mode is written before the adapter is told, so the saved choice and the
            // highlighted row agree when the list redraws.
            host.mode = idx;
            adapter.selectItem(idx);
            // The change is announced on the outer ItemAdapter, which owns the RecyclerView
            // binding; the inner section adapter only tracks selection.
            itemAdapter.notifyDataSetChanged();
            recyclerView.invalidate();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        this.rootView = inflater.inflate(R.layout.layout_base_list, container, false);
        this.recyclerView = rootView.findViewById(R.id.recyclerView);

        itemAdapter = new ItemAdapter();

        // If host does not support extended mode, then direct is the correct one.
        if (!host.bridge.getSettings().modeV2)
            host.mode = 1;

            // create entry list for control selection
            ArrayList<NamedItem> modeList = new ArrayList<>();
            // The order of these two add calls fixes what each host.mode value means; reordering
            // them would swap the meaning of stored modes and break the modeV2 check on index 0.
            modeList.add(new NamedItem(getString(R.string.HostML_MIModeExt), "",  "", 0));
            modeList.add(new NamedItem(getString(R.string.HostML_MIModeDir), "",  "", 0));

            adapter = new SelectableListAdapter3(globalData, modeList, getString(R.string.HostML_MHModeDir),  getString(R.string.HostML_MHModeExt), 0, R.layout.list_item);

            // mark selection
            adapter.selectItem(host.mode);

            adapter.setSelectable(true);
            adapter.setClickListener(this);
            adapter.setUseAltIcons(true);
            adapter.setShowButton(false);
            itemAdapter.addSection(adapter);

            // The view is inflated fresh on each onCreateView, so this decoration is added once
            // per RecyclerView and spacing does not accumulate.
            recyclerView.addItemDecoration(new SpacingDecoration(getResources().getDimensionPixelOffset(R.dimen.list_item_spacing)));

        // The adapter is attached only after the section is filled and its selection set, so the
        // first layout already shows the marked row.
        recyclerView.setAdapter(itemAdapter);
        setHasOptionsMenu(true);

        return rootView;

    }

    @Override
    public void setSelectedState(boolean b) {

    }

    @Override
    public void refreshContent() {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean canSelect() {
        return false;
    }

    @Override
    public boolean isEditable() {
        return true;
    }


}
