/*
 * Builds the sensor step of a backup restore: loadSensors parses the backup's sensors JSON into
 * state.sensors and state.flagSensors and pairs state.sensors entries with sensors from the
 * current app data, using each current sensor's pending field as a taken marker so automatic
 * matching gives a sensor to one entry at most. Only state.sensors is listed, in one
 * BackupListAdapter section under action code 123. A row click opens ActivityBackupSensorsMapping
 * with candidate sensors, and onActivityResult applies the chosen mapping to selectedBackup, frees
 * the earlier holder of that sensor and rebuilds the taken markers. After a change, start raises
 * the flags that make the schedule step reload its target lookup.
 */
package de.dravilix.all4hue.fragments.backup2022;

import android.content.DialogInterface;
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

import org.json.JSONObject;

// Lists the sensors of a backup and lets the user map each of them to a
// sensor of the current bridge.
public class SensorBackupFragment2 extends BaseFragment
		implements BackupListAdapter.OnItemClickListener,
				   BackupListAdapter.ItemBinder {

  private View rootView = null;

  private MyRecyclerView recyclerView = null;

  /**
   * Current sensors from state.appData; their pending field serves here as the taken marker,
   * separate from the fragment's own pending flag.
   */
  private ArrayList sensors = new ArrayList();

  /**
   * Entry whose mapping dialog was opened last; onActivityResult writes the returned mapping to
   * it.
   */
  private HueResource selectedBackup = null;

  private BackupListAdapter backupAdapter = null;
  private ItemAdapter concatAdapter = null;

  /**
   * Rebuilds the backup sensor lists, then matches the state.sensors entries to current sensors. A
   * current sensor's pending flag means it is already taken by a backup entry.
   */
  private void loadSensors() {

    // Read all sensors from backup.
    state.sensors.clear();
    state.flagSensors.clear();
    try {
      // Any exception while reading or parsing the sensors key is swallowed, and the step goes on
      // with whatever the lists then hold.
      JSONObject sensorJson = (JSONObject) state.rawJson.get("sensors");
      HueResource.parseSensors(sensorJson, state.sensors, state.flagSensors);
    } catch (Exception e) {
      // ignore
    }

    // Read the current sensors.
    sensors.clear();
    sensors.addAll(state.appData.getSensors());
    // Resets every taken marker so a reload matches from scratch.
    for (MySensor sensor : (ArrayList<MySensor>) sensors) {
      sensor.pending = false;
    }

    // Every state.flagSensors entry is created by default. Only state.sensors entries are matched and
    // shown.
    if (state.flagSensors.size() > 0) {
      for (HueResource s : state.flagSensors) {
        // By default a new item gets created.
        s.setAssignState(HueResource.AssignState.NOT_ASSIGNED_BUT_CREATE);
      }
    }

    if (state.sensors.size() > 0) {
      for (HueResource s : state.sensors) {
        // Entries with a unique id match only by unique id; without one, only category PHDL00
        // falls back to the model id, and every other entry keeps its parsed state. Example: two
        // PHDL00 backup entries without unique id and two free current sensors of that model each
        // get a different sensor, because the first match is marked taken.
        if (s.getUniqueId().length() > 0) {
          // Compare with unique id
          for (MySensor sensor : (ArrayList<MySensor>) sensors) {
            if (sensor.pending == false &&
                sensor.uniqueId.equalsIgnoreCase(s.getUniqueId())) {
              s.assignSameItem(sensor.name, sensor.sensorId);
              sensor.pending = true;
              break;
            }
          }
        } else {
          if (s.getCategory().equalsIgnoreCase("PHDL00")) {
            // Try find matching item
            for (MySensor sensor : (ArrayList<MySensor>) sensors) {
              if (sensor.pending == false &&
                  sensor.modelId.equalsIgnoreCase(s.getCategory())) {
                // Copy matched sensor information
                s.assignSameItem(sensor.name, sensor.sensorId);
                sensor.pending = true;
                break;
              }
            }
          }
        }
      }
    }
    refreshAdapter();
  }

  private void markDirty() {
    // Setting sensorsDone makes BackupScenesFragment and ScheduleBackupFragment reload on their
    // next setRunning; each clears it in its start.
    state.sensorsDone = true;
    state.rulesDirty = true;
    state.refreshDone = true;
  }

  /**
   * Posts to the UI thread, so it can be called from any thread; title and message are captured by
   * the runnable.
   */
  private void showErrorDialog(String title, String message) {
    getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        MessageDialogFragment dialog = MessageDialogFragment.createSimple(
            getActivity(), title, message);
        dialog.setNegativeButton(R.string.ok, null);
        dialog.showDialog(getActivity().getFragmentManager());
      }
    });
  }

  /**
   * Candidates must equal the entry in both type and model id, ignoring case; sensors already
   * taken are still offered. The request code is the row action 123, the only case
   * onActivityResult handles. With no candidate an error dialog shows instead, yet selectedBackup
   * is still replaced.
   */
  private void openSensorMapping(HueResource backup, int action) {
    selectedBackup = backup;
    // Find all sensors that matching backup entry
    ArrayList sameSensors = new ArrayList();
    for (MySensor sensor : (ArrayList<MySensor>) sensors) {
      if (sensor.type.equalsIgnoreCase(backup.getType()) &&
          sensor.modelId.equalsIgnoreCase(backup.getCategory())) {
        sameSensors.add(sensor);
      }
    }
    if (sameSensors.size() > 0) {
      // Enables the manual mapping to a found sensor
      Intent intent = new Intent(
          getActivity().getApplicationContext(), ActivityBackupSensorsMapping.class);

      intent.putExtra("SENSOR_LIST", sameSensors);

      intent.putExtra("BACKUP_NAME", backup.getName());
      intent.putExtra("BACKUP_MODELID", backup.getCategory());
      intent.putExtra("BACKUP_TYPE", backup.getType());
      intent.putExtra("MODE", backup.getAssignState());
      if (backup.getAssignedKey().length() > 0 &&
          backup.getAssignState() != HueResource.AssignState.NOT_ASSIGNED) {
        intent.putExtra("THIS_CURRENT_SENSOR_ID", backup.getAssignedKey());
      }

      startActivityForResult(intent, action);
    } else {
      showErrorDialog(getString(R.string.missing_custom_sensor_title),
          getString(R.string.missing_custom_sensor_description));
    }
  }

  // This is a helper method to update the 'sensor' objects as a result of
  // opening the 'sensor mapping' dialog.
  private void markAssignedSensors() {

    // Clear all flags
    for (MySensor sensor : (ArrayList<MySensor>) sensors) {
      sensor.pending = false;
    }

    // Mark real sensor that can be found with a backup ref
    for (HueResource backup : state.flagSensors) {

      // Only manual and exact-same mappings mark a sensor as taken; entries in any other state
      // take none.
      if (backup.getAssignState() == HueResource.AssignState.MANUALLY_ASSIGNED ||
          backup.getAssignState() == HueResource.AssignState.IS_EXACTLY_SAME_ITEM) {

        String sensor_id = backup.getAssignedKey();
        for (MySensor sensor : (ArrayList<MySensor>) sensors) {
          if (sensor.sensorId.equalsIgnoreCase(sensor_id)) {
            sensor.pending = true;
            break;
          }
        }
      }
    }

    // Same for the second backup list
    for (HueResource backup : state.sensors) {

      if (backup.getAssignState() == HueResource.AssignState.MANUALLY_ASSIGNED ||
          backup.getAssignState() == HueResource.AssignState.IS_EXACTLY_SAME_ITEM) {

        String sensor_id = backup.getAssignedKey();
        for (MySensor sensor : (ArrayList<MySensor>) sensors) {
          if (sensor.sensorId.equalsIgnoreCase(sensor_id)) {
            sensor.pending = true;
            break;
          }
        }
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    switch (requestCode) {
      case 123:
        // -1 is Activity.RESULT_OK; a cancelled dialog, missing extras or a missing
        // NEW_CURRENT_MODE leave everything unchanged.
        if (resultCode == -1 && selectedBackup != null) {
          Bundle extras = data.getExtras();
          if (extras != null) {
            String new_id = extras.getString("NEW_CURRENT_SENSOR_ID", "");
            HueResource.AssignState new_state = (HueResource.AssignState) extras.getSerializable("NEW_CURRENT_MODE");
            if (new_state != null) {
              // A non-empty chosen id first frees the first state.sensors entry already holding
              // it, so one sensor is not mapped twice. Example: backup A holds sensor 7 and the
              // user maps backup B to 7; A is cleared, then B is assigned.
              if (new_id.length() > 0) {
                // Find object that gets unassigned.
                for (HueResource check : state.sensors) {
                  if (check.getAssignedKey().equalsIgnoreCase(new_id)) {
                    check.clearAssignment();
                    break;
                  }
                }
              }
              // A manual mapping needs the chosen id among the current sensors; if none matches,
              // selectedBackup gets no new sensor. Any other mode clears the mapping and stores
              // the returned mode.
              if (new_state == HueResource.AssignState.MANUALLY_ASSIGNED) {
                // Assign the selected entry
                for (MySensor sensor : (ArrayList<MySensor>) sensors) {
                  if (sensor.sensorId.equalsIgnoreCase(new_id)) {
                    selectedBackup.assignManually(
                        sensor.sensorId,
                        sensor.modelId,
                        sensor.type,
                        sensor.uniqueId,
                        sensor.name);
                    break;
                  }
                }
              } else {
                selectedBackup.clearAssignment();
                selectedBackup.setAssignState(new_state);
              }
              // Taken markers are rebuilt from both lists after the change, and pending lets the
              // next start mark state dirty.
              markAssignedSensors();
              pending = true;
              backupAdapter.setItems(state.sensors);
              concatAdapter.notifyDataSetChanged();
              recyclerView.invalidate();
            }
          }
        }
        break;
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    rootView = inflater.inflate(R.layout.backup_list_container, container, false);
    recyclerView = rootView.findViewById(R.id.recyclerView3);

    // Main adapter which holds all the other:
    concatAdapter = new ItemAdapter();

    // The section uses action code 123, the same value that openSensorMapping sends as request
    // code.
    backupAdapter = new BackupListAdapter(
        context,
        state.sensors,
        getString(R.string.extra_sync_title_sensors),
        getString(R.string.extra_sync_description_sensors),
        123);
    backupAdapter.setItemClickListener(this);
    backupAdapter.setBinder(this);

    concatAdapter.addSection(backupAdapter);

    recyclerView.addItemDecoration(
        new SpacingDecoration(getResources().getDimensionPixelOffset((R.dimen.recycler_spacing))));

    recyclerView.setAdapter(concatAdapter);

    setHasOptionsMenu(true);
    return rootView;
  }

  @Override
  public void onItemClick(HueResource item, int type, int position, int action) {
    if (action == 123) {
      // Only exact-same matches ask first; the confirming answer sits on the negative button slot
      // and cancel on the neutral slot.
      if (item.getAssignState() == HueResource.AssignState.IS_EXACTLY_SAME_ITEM) {
        // Asks the user if he really wants to open the mapping dialog.
        MessageDialogFragment dialog = MessageDialogFragment.createSimple(getActivity(),
            getString(R.string.extra_sync_confirm_heading),
            getString(R.string.extra_sync_confirm_replace_body));
        dialog.setNegativeButton(R.string.extra_title_positive_answer, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            openSensorMapping(item, action);
          }
        });
        dialog.setNeutralButton(R.string.cancel, null);
        dialog.showDialog(getActivity().getFragmentManager());
      } else {
        openSensorMapping(item, action);
      }
    }
  }

  @Override
  public void start() {
    // setRunning reloads on a later visit only while sensorsDirty is true.
    state.sensorsDirty = false;
    // The first call always marks state dirty; later calls do so only when a mapping changed since
    // the last setRunning.
    if (firstRun) {
      firstRun = false;
    } else if (!pending) {
      // no actions so far
      return;
    }
    markDirty();
  }

  @Override
  public boolean isCancelable() {
    return false;
  }

  @Override
  public boolean canStart() {
    return true;
  }

  @Override
  public void setRunning(boolean running) {
    // Clears pending so only later mappings count; the first load happens here only if setRunning
    // precedes the first start, which clears firstRun.
    pending = false;
    if (firstRun || state.sensorsDirty) {
      loadSensors();
    }
  }

  void refreshAdapter() {
    // The null checks let loadSensors run before onCreateView has built the adapter and views.
    if (backupAdapter != null) backupAdapter.setItems(state.sensors);
    if (recyclerView != null) {
      concatAdapter.notifyDataSetChanged();
      recyclerView.invalidate();
    }
  }

  @Override
  public void bind(HueResource item, int type, int position, int action, BackupListAdapter.ItemViewHolder holder) {
    if (action == 123) {
      holder.titleView.setText(item.getName());
      holder.countView.setText(item.getCategory());
      holder.iconView.setImageResource(item.getIcon());

      // The count view shows the category. Unmatched entries of type CLIPGenericFlag or
      // CLIPGenericStatus get the don't-create text; any other unmatched type gets the unsupported
      // text.
      if (item.getAssignState() == HueResource.AssignState.IS_EXACTLY_SAME_ITEM) {
        holder.badgeView.setImageResource(R.drawable.ic_link_manual);
        holder.detailView.setText(context.getString(R.string.extra_sync_flag_sensor));
      } else if (item.getAssignState() == HueResource.AssignState.MANUALLY_ASSIGNED) {
        holder.badgeView.setImageResource(R.drawable.ic_link_manual);
        holder.detailView.setText(String.format(Locale.ROOT, context.getString(R.string.extra_show_manual_sync), item.getAssignedLabel()));
      } else if (item.getAssignState() == HueResource.AssignState.NOT_ASSIGNED_BUT_CREATE) {
        holder.badgeView.setImageResource(R.drawable.ic_link_auto);
        holder.detailView.setText(context.getString(R.string.extra_sync_auto_flag_sensor));
      } else if (item.getType().equalsIgnoreCase("CLIPGenericFlag") ||
                 item.getType().equalsIgnoreCase("CLIPGenericStatus")) {
        holder.badgeView.setImageResource(R.drawable.ic_link_none);
        holder.detailView.setText(context.getString(R.string.extra_sync_dont_create_mode));
      } else {
        holder.badgeView.setImageResource(R.drawable.ic_link_none);
        holder.detailView.setText(context.getString(R.string.extra_sync_flag_sensor_unsupported));
      }
    }
  }

}
