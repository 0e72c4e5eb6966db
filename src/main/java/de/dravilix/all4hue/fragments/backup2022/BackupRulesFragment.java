/*
 * Lists the backed-up rules in one section (list code 123) and lets the user choose which rules to
 * recreate. setRunning rebuilds state.rules from state.rawJson on the first run or when
 * state.rulesDirty is set. For each rule, updateItemState checks every action target against the
 * groups, rooms, scenes, schedules, timers and sensors already held in the shared state. Clicks
 * and the two buttons then change each rule's AssignState, and bind turns that state plus the
 * create policy into a badge and a text. start marks the shared state changed on the first run, or
 * later only after a user edit (pending).
 */
package de.dravilix.all4hue.fragments.backup2022;

import static de.dravilix.all4hue.fragments.backup2022.HueResource.AssignState.MANUALLY_ASSIGNED;
import static de.dravilix.all4hue.fragments.backup2022.HueResource.AssignState.NOT_ASSIGNED;
import static de.dravilix.all4hue.fragments.backup2022.HueResource.AssignState.NOT_ASSIGNED_BUT_CREATE;
import static de.dravilix.all4hue.fragments.backup2022.HueResource.CreatePolicy.CREATE;
import static de.dravilix.all4hue.fragments.backup2022.HueResource.CreatePolicy.NOT_ALLOWED;
import static de.dravilix.all4hue.fragments.backup2022.HueResource.TargetType.GROUP;
import static de.dravilix.all4hue.fragments.backup2022.HueResource.TargetType.SCENE;
import static de.dravilix.all4hue.fragments.backup2022.HueResource.TargetType.SCHEDULE;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.adapter.ItemAdapter;
import app.backup.BaseFragment;
import app.hue.ui.SpacingDecoration;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.fragments.backup2022.HueResource.ActionTarget;
import de.dravilix.all4hue.fragments.backup2022.HueResource.AssignState;
import de.dravilix.all4hue.fragments.backup2022.HueResource.TargetType;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Acts as click listener, binder and button listener for its one BackupListAdapter, so all three
 * callbacks filter on list code 123.
 */
public class BackupRulesFragment extends BaseFragment implements
        BackupListAdapter.OnItemClickListener,
        BackupListAdapter.ItemBinder,
        BackupListAdapter.OnButtonClickListener {

    private View                    rootView    = null;
    private MyRecyclerView          recyclerView= null;
    private HueResource             selectedItem= null;

    /**
     * The only rules section; refreshAdapter hands it state.rules again because reloadRules
     * replaces that list object.
     */
    private BackupListAdapter       itemAdapter = null;
    /**
     * Wraps itemAdapter as its single section; all redraws are requested through this adapter.
     */
    private ItemAdapter             mergeAdapter= null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.backup_list_container, container, false);

        // SETUP: RecycleView
        recyclerView = rootView.findViewById(R.id.backup_common_list);

        // init item adapters
        mergeAdapter = new ItemAdapter();

        // Code 123 tags this list; bind, onItemClick and onButtonClick ignore calls carrying any
        // other code.
        itemAdapter = new BackupListAdapter(context, state.rules,
                getString(R.string.backup_rules_available_description),
                getString(R.string.backup_rules_unavailable_description), 123, true);
        itemAdapter.setItemClickListener(this);
        itemAdapter.setBinder(this);
        itemAdapter.setButtonClickListener(this);
        mergeAdapter.addSection(itemAdapter);

        // Setup recyclerView
        recyclerView.addItemDecoration(new SpacingDecoration(
                getResources().getDimensionPixelOffset(R.dimen.recycle_item_spacing)));
        recyclerView.setAdapter(mergeAdapter);

        setHasOptionsMenu(true);
        return rootView;
    }

    /**
     * Refill item list
     */
    private void reloadRules() {

        // Parse rules
        state.rules.clear();
        try {
            // If rawJson has no rules object or the cast or parse fails, the exception is
            // swallowed and state.rules stays the cleared, empty list.
            JSONObject newRules = (JSONObject) state.rawJson.get("rules");
            // This replaces state.rules with a new list instead of refilling it, so refreshAdapter
            // has to pass the new list to the adapter with setItems.
            state.rules = HueResource.parseRules(newRules);
        } catch (Exception ignored) {
        }

        // Every rule is checked again against the current shared state, so assignments made in
        // other fragments, such as scenes, change its result.
        if(state.rules.size() > 0) {
            for (HueResource hueEntry : state.rules) {
                updateItemState(hueEntry);
            }
        }
        refreshAdapter();
    }

    /**
     * Checks the targets of all actions of a rule and sets its state and label
     *
     * @param hueEntry affected item
     */
    private void updateItemState(HueResource hueEntry) {
        // A rule starts as creatable and only loses that when some action's target is missing or
        // unassigned; a rule with no actions keeps this state and its old label.
        hueEntry.setAssignState(NOT_ASSIGNED_BUT_CREATE);
        hueEntry.setCreatePolicy(CREATE);

        // Actions are checked in order; the first failing one marks the whole rule and ends the
        // loop.
        for( ActionTarget devAction : hueEntry.getItems()) {
            HueResource targetResource = null;
            String dataLabel = "";

            // Group id "0" resolves to state.backupItem instead of an entry in groups or rooms;
            // other ids are looked up in groups first, then rooms. An action type other than
            // group, scene, schedule or sensor leaves targetResource null, so the rule is marked
            // not creatable below.
            if(devAction.type == GROUP) {
                dataLabel = context.getString(R.string.backup_rules_dataitem_target_group);
                if(devAction.targetId.equalsIgnoreCase("0")) {
                    targetResource = state.backupItem;
                } else {
                    targetResource = HueResource.findByKey(state.groups, devAction.targetId);
                    if (targetResource == null) {
                        targetResource = HueResource.findByKey(state.rooms, devAction.targetId);
                    }
                }

            } else {
                if(devAction.type == SCENE) {
                    dataLabel = context.getString(R.string.backup_rules_dataitem_target_scene);
                    // Scene ids are searched in lightScenes first, then in groupScenes.
                    targetResource = HueResource.findByKey(state.lightScenes,devAction.targetId);
                    if(targetResource == null) {
                        targetResource = HueResource.findByKey(state.groupScenes, devAction.targetId);
                    }

                } else {
                    if (devAction.type == SCHEDULE) {
                        dataLabel = context.getString(R.string.backup_rules_dataitem_target_schedule);
                        // Schedule ids are searched in schedules first, then in timers.
                        targetResource = HueResource.findByKey(state.schedules, devAction.targetId);
                        if(targetResource == null) {
                            targetResource = HueResource.findByKey(state.timers, devAction.targetId);
                        }
                    } else if (devAction.type == TargetType.SENSOR) {
                        dataLabel = context.getString(R.string.backup_rules_dataitem_target_sensor);
                        // Sensor ids are searched in sensors first, then in flagSensors.
                        targetResource = HueResource.findByKey(state.sensors, devAction.targetId);
                        if(targetResource == null) {
                            targetResource = HueResource.findByKey(state.flagSensors, devAction.targetId);
                        }
                    }
                }
            }

            // any target available ?
            if(targetResource != null) {
                // dataLabel is a format string that takes the target's assigned label if it has
                // one, else its name; with neither, the label set by an earlier action stays.
                if(targetResource.getAssignedLabel().length() > 0) {
                    hueEntry.setLabel(String.format(dataLabel, targetResource.getAssignedLabel()));
                } else {
                    if(targetResource.getName().length() > 0) {
                        hueEntry.setLabel(String.format(dataLabel, targetResource.getName()));
                    }
                }
                // target with assignment: this action is OK
                if (targetResource.getAssignState() != NOT_ASSIGNED) {
                    // Any state other than NOT_ASSIGNED, manual or to-be-created, counts as
                    // available, so the next action is checked.
                    continue;
                }
            }
            // no target or target not assigned: rule can not be created
            hueEntry.setAssignState(NOT_ASSIGNED);
            // NOT_ALLOWED keeps both onItemClick and the "assume defaults" button from making this
            // rule creatable again.
            hueEntry.setCreatePolicy(NOT_ALLOWED);
            hueEntry.setLabel(context.getString(R.string.backup_rules_dataitem_tag_nodata));
            break;
        }

        // With two or more actions the per-target label is replaced by a generic one, also after a
        // failure: a rule with 2 actions whose first target is missing shows the multiple label,
        // not the no-data label.
        if(hueEntry.getItems().size() > 1) {
            hueEntry.setLabel(context.getString(R.string.backup_rules_dataitem_tag_multiple));
        }
    }

    /**
     * Set the pending dirty bit
     */
    private void markChanged() {
        // Only start calls this.
        state.changed = true;
    }


    @Override
    public void onItemClick(final HueResource item, final int status, final int position, final int code) {
        // Rules marked NOT_ALLOWED ignore clicks. Otherwise the click toggles: NOT_ASSIGNED
        // becomes NOT_ASSIGNED_BUT_CREATE, and any other state, including MANUALLY_ASSIGNED,
        // becomes NOT_ASSIGNED. Setting pending lets the next start mark the state changed.
        if (code == 123 && item.getCreatePolicy() != NOT_ALLOWED) {
            // toggle between creating and skipping the rule
            pending = true;
            if (item.getAssignState() == NOT_ASSIGNED) {
                item.setAssignState(NOT_ASSIGNED_BUT_CREATE);
            } else {
                item.setAssignState(NOT_ASSIGNED);
            }
            mergeAdapter.notifyDataSetChanged();
            recyclerView.invalidate();
        }
    }

    @Override
    public void bind(HueResource hueResource, int status, int position, int code, BackupListAdapter.ItemViewHolder holder) {
        // The badge and text follow the assign state: manual shows the assigned label, create
        // shows green text for CREATE and yellow otherwise, and not-assigned uses red text that
        // tells rules that can't be created apart from rules the user skipped.
        if (code == 123) {
            holder.titleView.setText(hueResource.getName());
            holder.countView.setText(hueResource.getLabel());
            holder.iconView.setImageResource(hueResource.getIcon());

            AssignState assignState = hueResource.getAssignState();
            if (assignState == MANUALLY_ASSIGNED) { // Manually assigned
                holder.badgeView.setImageResource(R.drawable.ic_tag_manually);
                holder.detailView.setText(String.format(Locale.ROOT,
                        context.getString(R.string.backup_assign_to_label_format),
                        hueResource.getAssignedLabel()));
            } else if (assignState == NOT_ASSIGNED_BUT_CREATE) {
                holder.badgeView.setImageResource(R.drawable.ic_tag_alter);
                holder.detailView.setText(hueResource.getCreatePolicy() == CREATE
                        ? getString(R.string.backup_rules_dataitem_description_green_auto)
                        : getString(R.string.backup_rules_dataitem_description_yellow));
            } else {
                if (hueResource.getCreatePolicy() == NOT_ALLOWED) {
                    holder.badgeView.setImageResource(R.drawable.ic_tag_remove);
                    holder.detailView.setText(context.getString(R.string.backup_rules_dataitem_description_red));
                } else {
                    holder.badgeView.setImageResource(R.drawable.ic_tag_remove);
                    holder.detailView.setText(context.getString(R.string.backup_rules_dataitem_description_red_skipped));
                }
            }
        }
    }

    @Override
    public void start() {
        // Clearing rulesDirty here means a later setRunning only reloads if another fragment sets
        // the flag again.
        state.rulesDirty = false;
        // On the first run the state is always marked changed; on later runs only if the user
        // edited something since setRunning cleared pending.
        if (firstRun) {
            // initial run of fragment ------------------------------------------------------------
            firstRun = false;

        } else {
            if (!pending) return;
        }
        markChanged();
    }

    @Override
    public boolean canStart() {
        return true;
    }


    @Override
    public void setRunning(boolean running) {
        // pending is cleared on every activation so start reacts only to edits made since then.
        pending = false;
        // Rules are rebuilt on the first run or when rulesDirty is set. BackupScenesFragment
        // sets that flag, so rule targets are checked again against its assignments.
        if (firstRun || state.rulesDirty) {
            // start clears firstRun, so the first-run reload happens only when setRunning runs
            // before the first start.
            reloadRules();
        }
    }

    @Override
    public boolean isCancelable() {
        return false;
    }


    void refreshAdapter() {
        // The null checks let reloadRules run before onCreateView; the adapter is then created
        // with the current state.rules.
        if (itemAdapter != null) {
            itemAdapter.setItems(state.rules);
        }
        if (recyclerView != null) {
            mergeAdapter.notifyDataSetChanged();
            recyclerView.invalidate();
        }
    }

    @Override
    public void onButtonClick(int buttonId, int buttonCode) {
        // Only the rules list's buttons (code 123) change anything, but the list is redrawn for
        // any code. Clear sets every rule to NOT_ASSIGNED, including NOT_ALLOWED and manually
        // assigned ones; "assume defaults" sets every rule whose policy isn't NOT_ALLOWED to
        // NOT_ASSIGNED_BUT_CREATE.
        if (buttonCode == 123) {
            if (buttonId == R.id.fragment_backup2022_button_pm) {
                // Button: Clear assignments
                pending = true;
                for (HueResource item : state.rules) {
                    item.setAssignState(NOT_ASSIGNED);
                }
            } else if (buttonId == R.id.fragment_backup2022_button_am) {
                // Button: Assume defaults
                pending = true;
                for (HueResource item : state.rules) {
                    if (item.getCreatePolicy() != NOT_ALLOWED) {
                        item.setAssignState(NOT_ASSIGNED_BUT_CREATE);
                    }
                }
            }
        }
        mergeAdapter.notifyDataSetChanged();
        recyclerView.invalidate();
    }


}// class
