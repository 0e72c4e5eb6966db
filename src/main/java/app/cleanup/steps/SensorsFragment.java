/*
 * Shows every sensor on the bridge and lets the user pick exactly one, stored in state.sensor for
 * later steps. onShown calls reloadSensors, which fetches state.bridge.getSensors, clears each
 * dirty flag and the adapter's selection. A tap clears the selection, flags the tapped sensor
 * dirty and records it. onResume re-flags the stored sensor by matching its sensorId, because a
 * reload builds new objects. isValid only checks that state.sensor is non-null. The dirty flag on
 * MySensor is the visual selection that SensorSelectionAdapter reads, while state.sensor is the
 * value the wizard keeps.
 */
package app.cleanup.steps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.adapter.ItemAdapter;
import app.hue.ui.SpacingDecoration;
import app.sensors.ui.SensorSelectionAdapter;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.components.MySensor;

import java.util.ArrayList;

public class SensorsFragment extends WizardStepFragment implements SensorSelectionAdapter.SensorClickListener {
    private View rootView = null;
    private MyRecyclerView recyclerView = null;
    private ItemAdapter adapter = new ItemAdapter();
    private SensorSelectionAdapter sensorAdapter = null;
    /**
     * Raw list of MySensor, swapped out on every reload.
     */
    private ArrayList sensors = new ArrayList();

    private void reloadSensors() {
        // The list comes straight from the bridge each time, so the adapter must be handed the new
        // reference below.
        this.sensors = this.state.bridge.getSensors();
        for (int i = 0; i < this.sensors.size(); i++) {
            ((MySensor) this.sensors.get(i)).dirty = false;
        }
        // Null before onCreateView, in which case only the field and flags are updated.
        SensorSelectionAdapter sensorSelectionAdapter = this.sensorAdapter;
        if (sensorSelectionAdapter != null) {
            sensorSelectionAdapter.setSensors(this.sensors);
            // Called after setSensors so no old selection survives the new list.
            this.sensorAdapter.clearSelection();
        }
        this.adapter.notifyDataSetChanged();
        MyRecyclerView myRecyclerView = this.recyclerView;
        if (myRecyclerView != null) {
            myRecyclerView.invalidate();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        super.onCreateView(layoutInflater, viewGroup, bundle);
        View inflate = layoutInflater.inflate(R.layout.fgm_base_recycler, viewGroup, false);
        this.rootView = inflate;
        this.recyclerView = (MyRecyclerView) inflate.findViewById(R.id.recycler_view);
        // Built with the current, possibly empty, list; real data arrives through setSensors in
        // reloadSensors.
        SensorSelectionAdapter sensorSelectionAdapter = new SensorSelectionAdapter(this.context, getString(R.string.sensors_list), getString(R.string.sensors), this.sensors);
        this.sensorAdapter = sensorSelectionAdapter;
        sensorSelectionAdapter.setAltIcons(false);
        this.sensorAdapter.setListener(this);
        this.adapter = new ItemAdapter();
        this.adapter.addSection(this.sensorAdapter);
        this.recyclerView.addItemDecoration(new SpacingDecoration(getResources().getDimensionPixelOffset(R.dimen.spacing_divider)));
        this.recyclerView.setAdapter(this.adapter);
        setHasOptionsMenu(true);
        return this.rootView;
    }

    @Override
    public void onSensorClick(MySensor mySensor, int i, int i2) {
        // Clearing before flagging keeps a single highlighted sensor across repeated taps.
        this.sensorAdapter.clearSelection();
        mySensor.dirty = true;
        // Keeps the chosen object itself, so it stays valid for isValid even after a reload resets
        // its dirty flag.
        this.state.sensor = mySensor;
        this.adapter.notifyDataSetChanged();
        this.recyclerView.invalidate();
    }

    @Override
    public void onLeave() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Nothing to restore when no sensor was chosen yet or the view has not been created.
        if (this.state.sensor == null || this.sensorAdapter == null) {
            return;
        }
        // Mark the previously chosen sensor as selected again.
        this.sensorAdapter.clearSelection();
        for (int i = 0; i < this.sensors.size(); i++) {
            MySensor mySensor = (MySensor) this.sensors.get(i);
            // The sensor is matched by sensorId, ignoring case, rather than by reference, so
            // the highlight still finds it after reloadSensors replaces the list.
            if (mySensor.sensorId.equalsIgnoreCase(this.state.sensor.sensorId)) {
                mySensor.dirty = true;
                // Stops at the first match, so at most one sensor is flagged even if ids repeat.
                break;
            }
        }
        this.adapter.notifyDataSetChanged();
        MyRecyclerView myRecyclerView = this.recyclerView;
        if (myRecyclerView != null) {
            myRecyclerView.invalidate();
        }
    }

    @Override
    public boolean isSkippable() {
        return false;
    }

    @Override
    public boolean isValid() {
        // Only presence is checked; the flag shown in the list plays no part.
        if (this.state.sensor != null) {
            return true;
        }
        // The value 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.context.getApplicationContext(), getString(R.string.toast_no_snr), 1).show();
        return false;
    }

    @Override
    public void onShown(boolean z) {
        this.changed = false;
        reloadSensors();
    }
}
