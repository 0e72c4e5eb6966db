/*
 * Builds the schedule step of a backup restore: loadData parses the backup's schedules JSON into
 * state.schedules and state.timers, resolves every action target of each entry against the
 * resource lists in state, and marks an entry as not creatable when any resolved target is itself
 * not assigned. Two BackupListAdapter sections, told apart by the action codes 123 and 234, show
 * the two lists inside one ItemAdapter, and this class is click listener, button listener and row
 * binder for both. Row clicks and the select or deselect buttons change assign states in place and
 * set pending, which start turns into dirty flags. Reloading happens in setRunning on the first
 * run or once state.sensorsDone is set, so sensor mappings from the sensor step feed the target
 * lookup here through state.sensors and state.flagSensors.
 */
package de.dravilix.all4hue.fragments.backup2022;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.adapter.ItemAdapter;
import app.backup.BaseFragment;
import app.hue.ui.SpacingDecoration;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyRecyclerView;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

// Lists the schedules of a backup in two sections and lets the user
// choose which of them get created.
public class ScheduleBackupFragment extends BaseFragment
		implements BackupListAdapter.OnItemClickListener,
				   BackupListAdapter.ItemBinder,
				   BackupListAdapter.OnButtonClickListener {

  private View rootView = null;

  private MyRecyclerView recyclerView = null;

  private ArrayList sensors = new ArrayList();
  private ArrayList otherSensors = new ArrayList();

  private HueResource selectedBackup = null;

  private BackupListAdapter primaryAdapter = null;
  private BackupListAdapter secondaryAdapter = null;
  private ItemAdapter concatAdapter = null;

  /**
   * Clears both lists before parsing, so repeated calls start over; any exception while reading or
   * parsing the schedules key is swallowed, and the step goes on with whatever the lists then
   * hold.
   */
  private void loadData() {

    // Read all schedules from backup.
    state.schedules.clear();
    state.timers.clear();
    try {
      JSONObject schedules = (JSONObject) state.rawJson.get("schedules");
      HueResource.parseSchedules(schedules, state.schedules, state.timers);
    } catch (Exception e) {
      // ignore
    }

    sensors.clear();
    sensors.addAll(state.appData.getSensors());
    otherSensors.clear();
    otherSensors.addAll(state.appData.getSensorGroups());

    // A schedule cannot be created if one of its action targets is found
    // but is not assigned.

    if (state.schedules.size() > 0) {
      for (HueResource backup : state.schedules) {
        applyBackupState(backup);
      }
    }
    if (state.timers.size() > 0) {
      for (HueResource backup : state.timers) {
        applyBackupState(backup);
      }
    }

    // Runs even when the views do not exist yet, because refreshAdapters checks for null.
    refreshAdapters();
  }

  /**
   * Resolves each action target by its type: groups then rooms, light scenes then group scenes,
   * schedules then timers, sensors then flag sensors. A type outside these four or an id found
   * nowhere leaves current null, and that target changes nothing. Example: one SCENE action whose
   * id is in state.lightScenes with assigned label "Relax" sets the entry label to the scene
   * prefix formatted with "Relax".
   */
  private void applyBackupState(HueResource backup) {

    // Every entry starts as creatable, so a reload discards earlier toggles by the user; the loop
    // below may downgrade it.
    backup.setAssignState(HueResource.AssignState.NOT_ASSIGNED_BUT_CREATE);
    backup.setCreatePolicy(HueResource.CreatePolicy.CREATE);

    for (HueResource.ActionTarget action : (ArrayList<HueResource.ActionTarget>) backup.getItems()) {

      HueResource current = null;
      String prefix = "";

      if (action.type == HueResource.TargetType.GROUP) {
        prefix = context.getString(R.string.extra_sync_item_group);
        if (action.targetId.equalsIgnoreCase("0")) {
          // Group "0" maps to the backup item of the state.
          current = state.backupItem;
        } else {
          current = HueResource.findByKey(state.groups, action.targetId);
          if (current == null)
            current = HueResource.findByKey(state.rooms, action.targetId);
        }
      }
      else if (action.type == HueResource.TargetType.SCENE) {
        prefix = context.getString(R.string.extra_sync_item_scene);
        current = HueResource.findByKey(state.lightScenes, action.targetId);
        if (current == null)
          current = HueResource.findByKey(state.groupScenes, action.targetId);
      }
      else if (action.type == HueResource.TargetType.SCHEDULE) {
        prefix = context.getString(R.string.extra_sync_item_schedule);
        current = HueResource.findByKey(state.schedules, action.targetId);
        if (current == null)
          current = HueResource.findByKey(state.timers, action.targetId);
      }
      else if (action.type == HueResource.TargetType.SENSOR) {
        prefix = context.getString(R.string.extra_sync_item_sensor);
        current = HueResource.findByKey(state.sensors, action.targetId);
        if (current == null)
          current = HueResource.findByKey(state.flagSensors, action.targetId);
      }

      // If there is a resource available we display it's name.
      if (current != null) {
        // The assigned label wins over the name; if both are empty the previous label stays.
        if (current.getAssignedLabel().length() > 0) {
          backup.setLabel(String.format(prefix, current.getAssignedLabel()));
        } else if (current.getName().length() > 0) {
          backup.setLabel(String.format(prefix, current.getName()));
        }

        // Necessary info to decide if a schedule can be created.
        if (current.getAssignState() == HueResource.AssignState.NOT_ASSIGNED) {
          // If one item cannot be created the complete schedule cannot be created.
          backup.setAssignState(HueResource.AssignState.NOT_ASSIGNED);
          // NOT_ALLOWED is the policy that row clicks and select-all check, so the entry can no
          // longer be switched to create; break skips the remaining targets.
          backup.setCreatePolicy(HueResource.CreatePolicy.NOT_ALLOWED);
          backup.setLabel(context.getString(R.string.extra_sync_item_not_created));
          break;
        }
      }
    }

    // Runs after the loop, so for entries with more than one action it replaces whatever label the
    // loop set, including the not-created label.
    if (backup.getItems().size() > 1) {
      // Schedules with multiple actions have always a generic label
      backup.setLabel(context.getString(R.string.extra_sync_item_group_multi));
    }
  }

  /**
   * Raises only the rule and refresh flags and leaves state.sensorsDone as it is.
   */
  private void markDirty() {
    state.rulesDirty = true;
    state.refreshDone = true;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    rootView = inflater.inflate(R.layout.backup_list_container, container, false);
    recyclerView = rootView.findViewById(R.id.recyclerView3);

    // Main adapter which holds all the other:
    concatAdapter = new ItemAdapter();

    // This is the first section.
    primaryAdapter = new BackupListAdapter(
        context,
        state.schedules,
        getString(R.string.extra_sync_title_timer),
        getString(R.string.extra_sync_description_timer),
        123, true);
    // The adapters get the state lists themselves, and the codes 123 and 234 come back as the
    // action argument of every callback to tell the two sections apart.
    primaryAdapter.setItemClickListener(this);
    primaryAdapter.setBinder(this);
    primaryAdapter.setButtonClickListener(this);
    concatAdapter.addSection(primaryAdapter);

    // This is the second section.
    secondaryAdapter = new BackupListAdapter(
        context,
        state.timers,
        getString(R.string.extra_sync_title_interval),
        getString(R.string.extra_sync_description_interval),
        234, true);
    secondaryAdapter.setItemClickListener(this);
    secondaryAdapter.setBinder(this);
    secondaryAdapter.setButtonClickListener(this);
    concatAdapter.addSection(secondaryAdapter);

    recyclerView.addItemDecoration(
        new SpacingDecoration(getResources().getDimensionPixelOffset((R.dimen.recycler_spacing))));

    recyclerView.setAdapter(concatAdapter);

    setHasOptionsMenu(true);
    return rootView;
  }

  @Override
  public void onItemClick(HueResource item, int type, int position, int action) {
    if (action == 123 || action == 234) {
      // Toggles NOT_ASSIGNED to NOT_ASSIGNED_BUT_CREATE; any other state, such as
      // MANUALLY_ASSIGNED, becomes NOT_ASSIGNED. Clicks on NOT_ALLOWED entries change nothing and
      // leave pending as it was.
      if (item.getCreatePolicy() != HueResource.CreatePolicy.NOT_ALLOWED) {
        pending = true;
        // for toggle button behaviour
        if (item.getAssignState() == HueResource.AssignState.NOT_ASSIGNED) {
          item.setAssignState(HueResource.AssignState.NOT_ASSIGNED_BUT_CREATE);
        } else {
          item.setAssignState(HueResource.AssignState.NOT_ASSIGNED);
        }
        concatAdapter.notifyDataSetChanged();
        recyclerView.invalidate();
      }
    }
  }

  @Override
  public void start() {
    // Clearing state.sensorsDone means setRunning reloads again only after the sensor step sets it
    // anew. The first call always marks state dirty; later calls do so only when a click or button
    // set pending since the last setRunning.
    state.sensorsDone = false;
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
  public void onButtonClick(int button, int action) {
    // The action code picks the section list. Deselect sets every entry to NOT_ASSIGNED, while
    // select skips NOT_ALLOWED entries so they keep their blocked state.
    if (action == 123) {
      if (button == R.id.fragment_backup2022_button_pm) {
        // deselect all
        pending = true;
        for (HueResource backup : state.schedules) {
          backup.setAssignState(HueResource.AssignState.NOT_ASSIGNED);
        }
      } else if (button == R.id.fragment_backup2022_button_am) {
        // select all
        pending = true;
        for (HueResource backup : state.schedules) {
          if (backup.getCreatePolicy() != HueResource.CreatePolicy.NOT_ALLOWED) {
            backup.setAssignState(HueResource.AssignState.NOT_ASSIGNED_BUT_CREATE);
          }
        }
      }
    } else if (action == 234) {
      if (button == R.id.fragment_backup2022_button_pm) {
        // deselect all
        pending = true;
        for (HueResource backup : state.timers) {
          backup.setAssignState(HueResource.AssignState.NOT_ASSIGNED);
        }
      } else if (button == R.id.fragment_backup2022_button_am) {
        // select all
        pending = true;
        for (HueResource backup : state.timers) {
          if (backup.getCreatePolicy() != HueResource.CreatePolicy.NOT_ALLOWED) {
            backup.setAssignState(HueResource.AssignState.NOT_ASSIGNED_BUT_CREATE);
          }
        }
      }
    }
    // Refreshes after any button call, even one whose code matched no branch.
    concatAdapter.notifyDataSetChanged();
    recyclerView.invalidate();
  }

  @Override
  public boolean canStart() {
    return true;
  }

  @Override
  public void setRunning(boolean running) {
    // Clears pending so only changes made after this call count in start. Because start clears
    // firstRun, the first load happens here only if setRunning runs before the first start; the
    // running argument is not read.
    pending = false;
    if (firstRun || state.sensorsDone) {
      loadData();
    }
  }

  void refreshAdapters() {
    // The null checks cover loadData running before onCreateView has built the adapters;
    // concatAdapter is created in the same call as recyclerView, so it is set whenever
    // recyclerView is.
    if (primaryAdapter != null) primaryAdapter.setItems(state.schedules);
    if (secondaryAdapter != null) secondaryAdapter.setItems(state.timers);
    if (recyclerView != null) {
      concatAdapter.notifyDataSetChanged();
      recyclerView.invalidate();
    }
  }

  @Override
  public void bind(HueResource item, int type, int position, int action, BackupListAdapter.ItemViewHolder holder) {
    if (action == 123 || action == 234) {
      holder.titleView.setText(item.getName());
      holder.countView.setText(item.getLabel());
      holder.iconView.setImageResource(item.getIcon());
      // Branch order matters: NOT_ALLOWED entries carry state NOT_ASSIGNED from applyBackupState,
      // so they reach the third branch, and an entry in create mode shows one of two texts
      // depending on its policy.
      if (item.getAssignState() == HueResource.AssignState.MANUALLY_ASSIGNED) {
        holder.badgeView.setImageResource(R.drawable.ic_link_manual);
        holder.detailView.setText(String.format(Locale.ROOT, context.getString(R.string.extra_show_manual_sync), item.getAssignedLabel()));
      } else if (item.getAssignState() == HueResource.AssignState.NOT_ASSIGNED_BUT_CREATE) {
        holder.badgeView.setImageResource(R.drawable.ic_link_auto);
        if (item.getCreatePolicy() == HueResource.CreatePolicy.CREATE) {
          holder.detailView.setText(getString(R.string.extra_sync_create_mode));
        } else {
          holder.detailView.setText(getString(R.string.extra_sync_create_mode_2));
        }
      } else if (item.getCreatePolicy() == HueResource.CreatePolicy.NOT_ALLOWED) {
        holder.badgeView.setImageResource(R.drawable.ic_link_none);
        holder.detailView.setText(context.getString(R.string.extra_sync_create_impossible));
      } else {
        holder.badgeView.setImageResource(R.drawable.ic_link_none);
        holder.detailView.setText(context.getString(R.string.extra_sync_dont_create_mode));
      }
    }
  }

}
