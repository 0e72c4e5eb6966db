/*
 * Lets the user decide, for each sensor in the backup, whether it maps to a current sensor, is
 * created anew or is skipped. reloadSensors copies the current sensors from state.appData and
 * flags those already taken. A click filters them down to the same type and model and opens
 * ActivityBackupSensorsMapping, and onActivityResult applies the choice to the item remembered in
 * pendingItem. Edits set pending; when start sees the first run or pending, it raises the dirty
 * flags that make the resource link step reload. setRunning reloads the sensors on the first run
 * or when state.flagSensorsDirty is set.
 */
package de.dravilix.all4hue.fragments.backup2022;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.adapter.ItemAdapter;
import app.backup.BaseFragment;
import app.hue.ui.MessageDialogFragment;
import app.hue.ui.SpacingDecoration;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.components.MySensor;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Lists the backup's sensors (state.flagSensors) under request code 234 and lets the user map each one
 * to a current sensor from state.appData or mark it for creation. All callbacks ignore other
 * request codes.
 */
public class SensorBackupFragment extends BaseFragment implements BackupListAdapter.OnItemClickListener, BackupListAdapter.OnButtonClickListener, BackupListAdapter.ItemBinder {

    private View rootView = null;
    private MyRecyclerView recyclerView = null;

    /**
     * Current sensors from state.appData; their pending flag marks the ones some backup item
     * already maps to.
     */
    private ArrayList<MySensor> sensors = new ArrayList<>();
    /**
     * Backup item whose mapping activity is open. It is set in onItemClick and read when the
     * result arrives.
     */
    private HueResource pendingItem = null;

    // Adapter
    private BackupListAdapter adapter = null;
    private ItemAdapter concatAdapter = null;

    // --------------------------------------------------------------------------------------------

    // Fragment lifecycle
    @Override public void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState); }

    // Handle activity result from sub-activity
    @Override public void onActivityResult(int fragmentRequestCode, int resultCode, Intent data) {
        super.onActivityResult(fragmentRequestCode, resultCode, data);

        // Return from sub-activity
        if(fragmentRequestCode == 234 && resultCode == Activity.RESULT_OK) {

            // Without pendingItem the result cannot be tied to a backup item, so it is dropped.
            if(pendingItem != null) {
                Bundle bundle = data.getExtras();
                if(bundle != null) {
                    // A missing sensor id becomes the empty string, which skips the freeing step
                    // below.
                    String curSensorId = bundle.getString("NEW_CURRENT_SENSOR_ID", "");
                    HueResource.AssignState mode = (HueResource.AssignState)bundle.getSerializable("NEW_CURRENT_MODE");

                    // A result without a mode is ignored entirely, including the freeing step.
                    if(mode != null)
                    {
                        // Free previous used sensors
                        if(curSensorId.length() > 0) {
                            // The first backup sensor that currently holds the chosen id loses it,
                            // so the chosen sensor moves to pendingItem instead of being held by
                            // both.
                            for(HueResource resource : state.flagSensors) {
                                if(resource.getAssignedKey().equalsIgnoreCase(curSensorId)) {
                                    resource.clearAssignment();
                                    break;
                                }
                            }
                        }

                        // Assign new sensor
                        if(mode == HueResource.AssignState.MANUALLY_ASSIGNED) {
                            // For a manual mapping, the chosen sensor's id, model, type, unique id
                            // and name are copied into pendingItem. If the id is not found in
                            // sensors, nothing is assigned.
                            for(MySensor s : sensors) {
                                if(s.sensorId.equalsIgnoreCase(curSensorId)) {
                                    pendingItem.assignManually(s.sensorId, s.modelId, s.type, s.uniqueId, s.name);
                                    break;
                                }
                            }
                        } else {
                            // Any other mode drops the previous mapping and takes the returned
                            // state as is, for example NOT_ASSIGNED_BUT_CREATE.
                            pendingItem.clearAssignment();
                            pendingItem.setAssignState(mode);
                        }

                        // Update
                        markAssignedSensors();

                        // Taken markers are recomputed first so they reflect the new mapping, and
                        // pending makes the next start raise the dirty flags.
                        pending = true;

                        adapter.setItems(state.flagSensors);
                        concatAdapter.notifyDataSetChanged();
                        recyclerView.invalidate();
                    }
                }
            }
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.component_recycler, container, false);
        recyclerView = rootView.findViewById(R.id.recycler_view);

        // Concat Adapter
        concatAdapter = new ItemAdapter();

        // Adapter for items
        adapter = new BackupListAdapter(context, state.flagSensors, getString(R.string.backup_list_header_created_items), getString(R.string.backup_list_header_created_items_mapped), 234, false);
        // Built on state.flagSensors with request code 234, the code every callback in this
        // fragment checks.
        adapter.setItemClickListener(this);
        adapter.setBinder(this);
        adapter.setButtonClickListener(this);

        concatAdapter.addSection(adapter);

        // Content padding
        int space = getResources().getDimensionPixelOffset(R.dimen.fragment_content_padding);
        SpacingDecoration spaceDecoration = new SpacingDecoration(space);
        recyclerView.addItemDecoration(spaceDecoration);

        // Adapters
        recyclerView.setAdapter(concatAdapter);

        setHasOptionsMenu(true);

        return rootView;
    }

    @Override public void onItemClick(HueResource item, int itemSection, int itemIndex, int fragmentRequestCode) {
        if(fragmentRequestCode == 234) {
            // An item identical to an existing sensor cannot be remapped; the user only gets an
            // info dialog.
            if(item.getAssignState() == HueResource.AssignState.IS_EXACTLY_SAME_ITEM)
            {
                showMessageDialog(getString(R.string.backup_dialog_header_info), getString(R.string.backup_alert_no_mapping_is_exact_same_item));
            }
            else
            {
                ArrayList<MySensor> similarSensors = new ArrayList<>();

                // Candidates must match both the item's type and the model kept in its category,
                // each compared ignoring case. A sensor of the right type but a different model id
                // is not offered.
                for(MySensor sensor : sensors) {
                    if(sensor.type.equalsIgnoreCase(item.getType()) && sensor.modelId.equalsIgnoreCase(item.getCategory())) {
                        similarSensors.add(sensor);
                    }
                }

                // pendingItem is set only when the activity is actually launched; with no
                // candidates an info dialog is shown instead.
                if(similarSensors.size() > 0) {
                    pendingItem = item;
                    Intent intent = new Intent(getActivity().getApplicationContext(), ActivityBackupSensorsMapping.class);
                    intent.putExtra("SENSOR_LIST", similarSensors);
                    intent.putExtra("BACKUP_NAME", item.getName());
                    intent.putExtra("BACKUP_MODELID", item.getCategory());
                    intent.putExtra("BACKUP_TYPE", item.getType());
                    intent.putExtra("MODE", item.getAssignState());

                    // The current mapping is passed only when the item holds a key and is not
                    // NOT_ASSIGNED.
                    if (item.getAssignedKey().length() > 0 && item.getAssignState() != HueResource.AssignState.NOT_ASSIGNED)
                        intent.putExtra("THIS_CURRENT_SENSOR_ID", item.getAssignedKey());

                    // Uses the click's request code, 234, so the result comes back to
                    // onActivityResult here.
                    startActivityForResult(intent, fragmentRequestCode);
                } else {
                    showMessageDialog(getString(R.string.backup_dialog_header_info), getString(R.string.backup_alert_no_bridges_items));
                }
            }
        }
    }

    private void reloadSensors() {
        // Read complete list of sensors
        sensors.clear();
        // Replaces the contents of sensors with appData's entries, then marks the taken ones
        // before the list is redrawn.
        sensors.addAll(state.appData.getSensors());
        markAssignedSensors();
        refreshAdapters();
    }

    /**
     * Raises the dirty flags. ResourceLinkBackupFragment reloads in setRunning when
     * resourceLinksDirty is set.
     */
    private void markAllChanged() {
        state.sensorsDone = true;
        state.rulesDirty = true;
        state.resourceLinksDirty = true;
    }

    private void showMessageDialog(String header, String text) {
        // Posts to the UI thread, so this can be called from any thread; the dialog has only a
        // close button.
        getActivity().runOnUiThread(new Runnable() {
            @Override public void run() {
                MessageDialogFragment fragment = MessageDialogFragment.createSimple(getActivity(), header, text);
                fragment.setNegativeButton(R.string.btn_label_close, null);
                fragment.showDialog(getActivity().getFragmentManager());
            }
        });
    }

    /**
     * Clears every pending flag first, so a sensor freed by a remap stops being marked.
     */
    private void markAssignedSensors() {

        // Unmark all first
        for(MySensor s : sensors)
            s.pending = false;


        // Sensors
        String key;
        // A current sensor is marked when a backup flag sensor in MANUALLY_ASSIGNED or
        // IS_EXACTLY_SAME_ITEM has its id as the assigned key, compared ignoring case. Each key
        // marks at most the first matching sensor.
        for(HueResource resource : state.flagSensors) {
            if(resource.getAssignState() == HueResource.AssignState.MANUALLY_ASSIGNED || resource.getAssignState() == HueResource.AssignState.IS_EXACTLY_SAME_ITEM) {
                key = resource.getAssignedKey();
                for(MySensor s : sensors) {
                    if(s.sensorId.equalsIgnoreCase(key)) {
                        s.pending = true;
                        break;
                    }
                }
            }
        }

        // Groups
        for(HueResource resource : state.sensors) {
            // Repeats the same marking for state.sensors, so mappings held there also count as
            // taken.
            if(resource.getAssignState() == HueResource.AssignState.MANUALLY_ASSIGNED || resource.getAssignState() == HueResource.AssignState.IS_EXACTLY_SAME_ITEM) {
                key = resource.getAssignedKey();
                for(MySensor s : sensors) {
                    if(s.sensorId.equalsIgnoreCase(key)) {
                        s.pending = true;
                        break;
                    }
                }
            }
        }
     }

    /**
     * flagSensorsDirty is cleared on every start. Changes are marked on the first start, and
     * afterwards only if the user edited something since setRunning.
     */
    @Override public void start() {
        state.flagSensorsDirty = false;
        if(firstRun) {
            firstRun = false;
        }
        else if(!pending) {
            return;
        }

        markAllChanged();
    }

    // Overridden Base methods and interface callbacks
    @Override public boolean isCancelable() {
        return false;
    }

    @Override public void onButtonClick(int btnId, int fragmentRequestCode) {

        if(fragmentRequestCode == 234) {
            // The pm button sets every item to NOT_ASSIGNED. The am button marks only items whose
            // policy is not NOT_ALLOWED for creation.
            if(btnId == R.id.fragment_backup2022_button_pm) {
                pending = true;
                // Reset the list of items
                for(HueResource resource : state.flagSensors)
                    resource.setAssignState(HueResource.AssignState.NOT_ASSIGNED);
            }
            else if(btnId == R.id.fragment_backup2022_button_am) {
                pending = true;
                // Set all items to create
                for(HueResource resource : state.flagSensors) {
                    // Add to create list
                    if(resource.getCreatePolicy() != HueResource.CreatePolicy.NOT_ALLOWED)
                        resource.setAssignState(HueResource.AssignState.NOT_ASSIGNED_BUT_CREATE);
                }
            }
        }

        // Refreshes after every button callback, even for an unmatched code or button id.
        concatAdapter.notifyDataSetChanged();
        recyclerView.invalidate();
    }

    @Override public boolean canStart() {
        return true;
    }

    @Override public void setRunning(boolean isRunning) {

        // Clears the edit marker. The list is reloaded on the first run or when flagSensorsDirty is
        // set.
        pending = false;

        if(firstRun || state.flagSensorsDirty) {
            reloadSensors();
        }
    }

    // =============================================================================================
    // Adapters

    void refreshAdapters() {
        // adapter is null until onCreateView, which passes state.flagSensors when the view is
        // built.
        if(adapter != null)
            adapter.setItems(state.flagSensors);

        if(recyclerView != null) {
            concatAdapter.notifyDataSetChanged();

            recyclerView.invalidate();
        }
    }

    // =============================================================================================
    // ItemBinder Interface

    // Bind item to ViewHolder
    @Override public void bind(HueResource item, int itemSection, int itemIndex, int fragmentRequestCode,
                               BackupListAdapter.ItemViewHolder holder) {
        if(fragmentRequestCode == 234) {

            // Name, Modell and Icon
            holder.titleView.setText(item.getName());
            // The count line shows the model kept in the category, and the icon comes from the
            // item itself.
            holder.countView.setText(item.getCategory());
            holder.iconView.setImageResource(item.getIcon());

            // State, Badge and Key
            HueResource.AssignState state = item.getAssignState();
            // Exact matches and manual mappings share the done badge; only a manual mapping names
            // its target through the assigned label.
            if(state == HueResource.AssignState.IS_EXACTLY_SAME_ITEM) {
                holder.badgeView.setImageResource(R.drawable.ic_assign_done_para);
                holder.detailView.setText(context.getString(R.string.backup_item_detail_same_item_exists));
            } else if(state == HueResource.AssignState.MANUALLY_ASSIGNED) {
                holder.badgeView.setImageResource(R.drawable.ic_assign_done_para);
                holder.detailView.setText(String.format(Locale.ROOT, context.getString(R.string.backup_item_detail_existing_key), item.getAssignedLabel()));
            } else if(state == HueResource.AssignState.NOT_ASSIGNED_BUT_CREATE) {
                holder.badgeView.setImageResource(R.drawable.ic_assign_new);
                holder.detailView.setText(context.getString(R.string.backup_item_detail_create_new_sensor));
            }
            else {
                // Skipped items of the two generic CLIP types get the virtual-item text, and every
                // other type gets the skip-sensor text. Both use the skip badge.
                if(item.getType().equalsIgnoreCase("CLIPGenericFlag") || item.getType().equalsIgnoreCase("CLIPGenericStatus")) {
                    holder.badgeView.setImageResource(R.drawable.ic_assign_skip);
                    holder.detailView.setText(context.getString(R.string.backup_item_detail_create_skip_virtual_item));
                } else {
                    holder.badgeView.setImageResource(R.drawable.ic_assign_skip);
                    holder.detailView.setText(context.getString(R.string.backup_item_detail_create_skip_sensor));
                }
            }

        }
    }
}
