/*
 * Lets the user pick one bridge as the first wizard step and stores it in the shared selection
 * state. The list is loaded from app data into a selectable adapter section. A click checks the
 * license, remembers the position and resolves the bridge object by MAC address. The remembered
 * position is re-applied when the view is rebuilt or resumed. The step is accepted only once a
 * bridge is set and its settings report supportsFeature33.
 */
package app.cleanup.steps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.adapter.ItemAdapter;
import app.bridges.BridgeAdapter;
import app.hue.ui.SpacingDecoration;

import bridge.api.BridgeInfo;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.data.LicenseManager;

import java.util.ArrayList;

public class ItemPickerFragment extends WizardStepFragment implements BridgeAdapter.OnBridgeClickListener {

    private View rootView = null;
    private MyRecyclerView recyclerView = null;
    private BridgeAdapter pickerAdapter = null;
    private ItemAdapter recyclerAdapter = null;

    private ArrayList<BridgeInfo> items = new ArrayList<>(); // bridge info list for the picker
    /**
     * Position of the chosen entry in items. The value -1 means nothing has been chosen yet, and
     * the restore code in onCreateView and onResume skips that case.
     */
    private int selectedIndex = -1;

    @Override
    public void onBridgeClick(BridgeInfo bridge, int index, int type) {

        // only the first bridge is available without the license
        if (!appData.licenseManager.isBasicOrAdmin() && (index > 0)) {
            // The dialog is shown and the method returns before selectedIndex, state.bridge or the
            // adapter are touched, so any earlier choice stays in place.
            LicenseManager.showDialog(
                    getActivity(),
                    getActivity().getFragmentManager(),
                    9,
                    0);
            return;
        }

        changed = true;
        selectedIndex = index;
        // The stored bridge is the one app data finds by MAC address, not the list entry itself.
        // If that lookup yields null, isValid later rejects the step with the selection hint.
        state.bridge = appData.findBridgeByMac(bridge.macAddress);
        pickerAdapter.setSelectedPosition(index);
        recyclerAdapter.notifyDataSetChanged();
        recyclerView.invalidate();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_generic_recyclerview, container, false);
        recyclerView = rootView.findViewById(R.id.fPicker_recyclerView);
        recyclerAdapter = new ItemAdapter();

        // Items are reloaded on every view creation, so selectedIndex refers to positions in the
        // freshly loaded list.
        items = BridgeInfo.loadAll(appData);
        pickerAdapter = new BridgeAdapter(
                context,
                getString(R.string.picker_none),
                getString(R.string.app_selectionLabelHint),
                items);

        pickerAdapter.setSelectable(true);
        pickerAdapter.setClickListener(this);

        if (selectedIndex >= 0) {
            pickerAdapter.setSelectedPosition(selectedIndex);
        }
        recyclerAdapter.addSection(pickerAdapter);

        int offset = getResources().getDimensionPixelOffset(R.dimen.standard_list_item_offset);
        recyclerView.addItemDecoration(new SpacingDecoration(offset));
        recyclerView.setAdapter(recyclerAdapter);

        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onLeave() {
    }

    @Override
    public void onResume() {
        super.onResume();

        if (selectedIndex >= 0) {
            pickerAdapter.setSelectedPosition(selectedIndex);
            recyclerAdapter.notifyDataSetChanged();
            recyclerView.invalidate();
        }
    }

    @Override
    public boolean isSkippable() { return false; }

    @Override
    public boolean isValid() {
        if (state.bridge != null) {
            // minVersion is 0 only when the bridge settings report supportsFeature33. Any other
            // bridge falls through to the mismatch toast and the method returns false.
            int minVersion = state.bridge.getSettings().supportsFeature33() ? 0 : 1;
            if (minVersion == 0) {
                return true;
            }
            Toast.makeText(context.getApplicationContext(),
                    getString(R.string.picker_version_mismatch),
                    Toast.LENGTH_LONG).show();
        } else {
            // No bridge has been chosen yet, so the selection hint is shown as the toast instead.
            Toast.makeText(context.getApplicationContext(),
                    getString(R.string.app_selectionLabelHint),
                    Toast.LENGTH_LONG).show();
        }
        return false;
    }

    @Override
    public void onShown(boolean visible) {
        changed = false;
    }

}
