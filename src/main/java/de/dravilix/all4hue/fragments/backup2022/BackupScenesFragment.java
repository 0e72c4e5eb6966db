/*
 * Maps backed-up scenes to the scenes on the current device. setRunning rebuilds state.lightScenes
 * and state.groupScenes from state.rawJson on the first run or once state.sensorsDone is set. Each
 * entry is rated by how many of its member lights are assigned, and a group scene also by whether
 * its group is assigned with the same members. A click opens ActivityBackupScenesMapping with the
 * device's scene list and the entry's details, and onActivityResult applies the choice to
 * pendingItem. The buttons clear or set defaults on one list at a time, and start marks sensors,
 * rules and the whole state dirty on the first run or after an edit, so dependent fragments check
 * again.
 */
package de.dravilix.all4hue.fragments.backup2022;

import static de.dravilix.all4hue.fragments.backup2022.HueResource.AssignState.MANUALLY_ASSIGNED;
import static de.dravilix.all4hue.fragments.backup2022.HueResource.AssignState.NOT_ASSIGNED;
import static de.dravilix.all4hue.fragments.backup2022.HueResource.AssignState.NOT_ASSIGNED_BUT_CREATE;
import static de.dravilix.all4hue.fragments.backup2022.HueResource.CreatePolicy.CREATE;
import static de.dravilix.all4hue.fragments.backup2022.HueResource.CreatePolicy.CREATE_PARTLY;
import static de.dravilix.all4hue.fragments.backup2022.HueResource.CreatePolicy.NOT_ALLOWED;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.adapter.ItemAdapter;
import app.backup.BackupState;
import app.backup.BaseFragment;
import model.Scene;
import app.hue.ui.SpacingDecoration;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.fragments.backup2022.HueResource.AssignState;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Shows two lists, state.lightScenes under code 123 and state.groupScenes under code 234. Each entry's
 * availability depends on how many of its member lights are assigned.
 */
public class BackupScenesFragment extends BaseFragment implements
        BackupListAdapter.OnItemClickListener,
        BackupListAdapter.ItemBinder,
        BackupListAdapter.OnButtonClickListener {

    private View                    rootView    = null;
    private MyRecyclerView          recyclerView= null;

    /**
     * Scenes of the current device, copied from state.appData and sent to the mapping activity;
     * onActivityResult searches it for the chosen scene id, casting each entry to Scene.
     */
    private ArrayList               scenes = new ArrayList();
    /**
     * The entry whose mapping activity is open: set in onItemClick and read in onActivityResult.
     */
    private HueResource             pendingItem= null;

    /**
     * Section for state.lightScenes, list code 123.
     */
    private BackupListAdapter       sceneAdapter= null;
    /**
     * Section for state.groupScenes, list code 234; both sections share one merge adapter and the
     * same callbacks.
     */
    private BackupListAdapter       fallbackSceneAdapter = null;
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

        // The adapter keeps this list object, which reloadScenes refills in place instead of
        // replacing.
        sceneAdapter = new BackupListAdapter(context, state.lightScenes,
                getString(R.string.backup_schedules_selected_description),
                getString(R.string.backup_schedules_unselected_description), 123, true);
        sceneAdapter.setItemClickListener(this);
        sceneAdapter.setBinder(this);
        sceneAdapter.setButtonClickListener(this);
        mergeAdapter.addSection(sceneAdapter);

        fallbackSceneAdapter = new BackupListAdapter(context, state.groupScenes,
                getString(R.string.backup_schedules_fallback_details),
                getString(R.string.backup_schedules_fallback_explain), 234, true);
        fallbackSceneAdapter.setItemClickListener(this);
        fallbackSceneAdapter.setBinder(this);
        fallbackSceneAdapter.setButtonClickListener(this);
        mergeAdapter.addSection(fallbackSceneAdapter);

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
    private void reloadScenes() {

        BackupState backup = state;

        // CLEAR
        backup.lightScenes.clear();
        // Both lists are cleared before parsing, so a missing or unreadable scenes object leaves
        // them empty rather than stale.
        backup.groupScenes.clear();

        // PARSE SCENES
        try {
            JSONObject newScenes = (JSONObject) state.rawJson.get("scenes");
            // parseScenes fills both lists in place, sorting each parsed scene into one of them.
            HueResource.parseScenes(newScenes, backup.lightScenes, backup.groupScenes);
        } catch (Exception ignored) {
        }

        // Copy scenes list from parsed device
        scenes.clear();
        // addAll copies references, so resetting enabled below also changes the Scene objects held
        // by appData.
        scenes.addAll(backup.appData.getScenes());
        for(Object scene : scenes)
            ((Scene) scene).enabled = false;


        if (backup.lightScenes.size() > 0) {
            for (HueResource scheme : backup.lightScenes) {
                scheme.setLabel(context.getString(R.string.backup_overview_tag_scheme));
                scheme.setIcon(R.drawable.ic_hue_devtype_lightsource);

                // numberMatch counts members whose key matches a light in backup.lights (ignoring
                // case) that is not NOT_ASSIGNED; a member with no such light adds nothing, and an
                // invalid entry keeps 0.
                int numberMatch = 0;
                if (scheme.isValid()) {
                    for (String lightItem : scheme.getMembers()) {
                        for (HueResource light : backup.lights) {
                            if (light.getKey().equalsIgnoreCase(lightItem)) {
                                if (light.getAssignState() != NOT_ASSIGNED) {
                                    numberMatch++;
                                }
                                break;
                            }
                        }
                    }
                }

                // Example: 4 members with 4 assigned lights give CREATE, 4 with 2 give
                // CREATE_PARTLY, and 0 gives NOT_ALLOWED; both creatable cases start as
                // NOT_ASSIGNED_BUT_CREATE.
                if (numberMatch == 0) { // Not available
                    scheme.setDescription(context.getString(R.string.backup_rules_dataitem_description_red));
                    scheme.setCreatePolicy(NOT_ALLOWED);
                    scheme.setAssignState(NOT_ASSIGNED);
                } else {
                    if (numberMatch == scheme.getMembers().size()) {
                        scheme.setDescription(context.getString(R.string.backup_rules_dataitem_description_green_auto));
                        scheme.setCreatePolicy(CREATE);
                    } else {
                        // No description is set for partial matches; bind shows the yellow text
                        // for them.
                        scheme.setCreatePolicy(CREATE_PARTLY);
                    }
                    scheme.setAssignState(NOT_ASSIGNED_BUT_CREATE);
                }
            }
        }


        // groupScenes == fallback scenes ================================================

        if (backup.groupScenes.size() > 0) {
            for (HueResource hueResource : backup.groupScenes) {
                hueResource.setLabel(context.getString(R.string.backup_overview_tag_scheme));
                hueResource.setIcon(R.drawable.ic_hue_devtype_lightsource);

                // foundScene stays false for an invalid entry, so such an entry is always rated
                // NOT_ALLOWED.
                int numberMatch = 0;
                boolean foundScene = false;
                if (hueResource.isValid()) {
                    for (String lightItem : hueResource.getMembers()) {
                        for (HueResource light : backup.lights) {
                            if (light.getKey().equalsIgnoreCase(lightItem)) {
                                if (light.getAssignState() != NOT_ASSIGNED) {
                                    numberMatch++;
                                }
                                break;
                            }
                        }
                    }
                    // The category is read as a group key; "0" needs no lookup and counts as
                    // found.
                    String va = hueResource.getCategory();

                    foundScene = true;
                    // Any other category is a key looked up first in backup.rooms and then in
                    // backup.groups. The match must be assigned, have the same member count, and
                    // contain every member of this entry.
                    if(!va.equalsIgnoreCase("0")) {
                        // the group must be assigned and contain exactly the same members
                        foundScene = false;
                        boolean groupFound = false;
                        for (HueResource sceneEntry : backup.rooms) {
                            if (sceneEntry.getKey().equalsIgnoreCase(va)) {
                                // The entry takes the room's label and icon even when the room is
                                // unassigned or its members differ.
                                hueResource.setLabel(sceneEntry.getLabel());
                                hueResource.setIcon(sceneEntry.getIcon());
                                if (sceneEntry.getAssignState() != NOT_ASSIGNED) {
                                    int numberItems = 0;
                                    // Example: scene members [1, 2] against a room with [2, 1]
                                    // give numberItems 2 and a match; a room with [1, 2, 3] fails
                                    // the size check, so numberItems stays 0 and the scene is not
                                    // found.
                                    if (sceneEntry.getMembers().size() == hueResource.getMembers().size()) {
                                        for (String member : hueResource.getMembers()) {
                                            for (String sceneMember : sceneEntry.getMembers()) {
                                                if (member.equalsIgnoreCase(sceneMember)) {
                                                    numberItems++;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    foundScene = numberItems == hueResource.getMembers().size();
                                }
                                // Once the key is found in backup.rooms, backup.groups is not
                                // searched, even if that entry failed the check.
                                groupFound = true;
                                break;
                            }
                        }
                        if (!groupFound) {
                            // groups is searched only when no room has this key; a key found in
                            // neither list leaves foundScene false.
                            for (HueResource resEntry : backup.groups) {
                                if (resEntry.getKey().equalsIgnoreCase(va)) {
                                    hueResource.setLabel(resEntry.getLabel());
                                    hueResource.setIcon(resEntry.getIcon());
                                    if (resEntry.getAssignState() != NOT_ASSIGNED) {
                                        int numberItems = 0;
                                        if (resEntry.getMembers().size() == hueResource.getMembers().size()) {
                                            for (String member : hueResource.getMembers()) {
                                                for (String resMember : resEntry.getMembers()) {
                                                    if (member.equalsIgnoreCase(resMember)) {
                                                        numberItems++;
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                        foundScene = numberItems == hueResource.getMembers().size();
                                    }
                                    break;
                                }
                            }
                        }
                    } else {
                        // The "0" key gets a fixed label and icon instead of ones taken from a
                        // room or group.
                        hueResource.setLabel(context.getString(R.string.backup_fallback_tag_nullgroup));
                        hueResource.setIcon(R.drawable.ic_hue_devtype_lightsource);
                    }
                }

                // Available only with at least one assigned member light and, for keys other than
                // "0", a matching assigned group; the rating then follows the same rules as for
                // light scenes.
                if (numberMatch == 0 || !foundScene) { // Not available
                    hueResource.setDescription(context.getString(R.string.backup_rules_dataitem_description_red));
                    hueResource.setCreatePolicy(NOT_ALLOWED);
                    hueResource.setAssignState(NOT_ASSIGNED);
                } else {
                    if (numberMatch == hueResource.getMembers().size()) {
                        hueResource.setDescription(context.getString(R.string.backup_rules_dataitem_description_green_auto));
                        hueResource.setCreatePolicy(CREATE);
                    } else {
                        hueResource.setCreatePolicy(CREATE_PARTLY);
                    }
                    hueResource.setAssignState(NOT_ASSIGNED_BUT_CREATE);
                }
            }
        }



        refreshAdapters();
    }


    /**
     * Set the pending dirty bits
     */
    private void markAllDirty() {
        // BackupRulesFragment reloads when rulesDirty is set, so rules are checked again
        // against these scene assignments.
        state.sensorsDirty = true;
        state.rulesDirty = true;
        // start calls this on the first run or after an edit in this fragment.
        state.changed = true;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // requestCode is the list code that onItemClick passed to startActivityForResult.
        if ((requestCode == 123 || requestCode == 234)
                && resultCode == Activity.RESULT_OK && pendingItem != null) {
            // back from scene selection
            Bundle selection = data.getExtras();
            if (selection != null) {
                // NEW_CURRENT_MODE decides the outcome; without it the result is ignored and
                // nothing is redrawn.
                String sceneId = selection.getString("NEW_CURRENT_SCENE_ID", "");
                AssignState createAllowed = (AssignState) selection.getSerializable("NEW_CURRENT_MODE");

                if (createAllowed != null) {
                    // The chosen id is looked up in scenes, ignoring case; if none matches, the
                    // entry is left unchanged but still marked pending and redrawn.
                    if (createAllowed == MANUALLY_ASSIGNED) { // Scene was manually assigned
                        for (Object entry : scenes) {
                            Scene scene = (Scene) entry;
                            if (scene.sceneId.equalsIgnoreCase(sceneId)) {
                                pendingItem.assignManually(scene.sceneId, scene.description, pendingItem.getType(), "", scene.name);
                                break;
                            }
                        }

                    } else {
                        // Any other mode drops an earlier manual assignment and takes the returned
                        // state as it is, such as NOT_ASSIGNED to skip or NOT_ASSIGNED_BUT_CREATE
                        // to create.
                        pendingItem.clearAssignment(); // Clear assignment
                        pendingItem.setAssignState(createAllowed);
                    }
                    // update UI (both)
                    pending = true;
                    // Both sections are refreshed because pendingItem may belong to either list.
                    fallbackSceneAdapter.setItems(state.groupScenes);
                    sceneAdapter.setItems(state.lightScenes);
                    mergeAdapter.notifyDataSetChanged();
                    recyclerView.invalidate();
                }
            }
        }
    }



    @Override
    public void onItemClick(final HueResource item, final int status, final int position, final int code) {
        // Every entry opens the mapping activity, including NOT_ALLOWED ones; CREATE_ALLOWED
        // passes whether the entry's policy permits creation.
        if (code == 123 || code == 234) {
            // start scene selection
            pendingItem = item;

            Intent intent = new Intent(getActivity().getApplicationContext(), ActivityBackupScenesMapping.class);
            intent.putExtra("SCENES_LIST", scenes);
            intent.putExtra("BACKUP_NAME", item.getName());
            intent.putExtra("BACKUP_MODELID", item.getCategory());
            intent.putExtra("BACKUP_TYPE", item.getType());
            intent.putExtra("MODE", item.getAssignState());
            intent.putExtra("CREATE_ALLOWED", item.getCreatePolicy() != NOT_ALLOWED);
            // The current scene id is sent only for an entry that has an assigned key and is not
            // NOT_ASSIGNED.
            if (item.getAssignedKey().length() > 0 && item.getAssignState() != NOT_ASSIGNED) {
                intent.putExtra("THIS_CURRENT_SCENE_ID", item.getAssignedKey());
            }
            // The list code doubles as the request code, which onActivityResult checks.
            startActivityForResult(intent, code);
        }
    }


    @Override
    public void bind(HueResource hueResource, int status, int position, int code, BackupListAdapter.ItemViewHolder holder) {
        // Same mapping as the rules list uses; entries in create state with CREATE_PARTLY get the
        // yellow text.
        if (code == 123 || code == 234) {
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
        // sensorsDone is reset here and gates the reload in setRunning, so the scenes are rebuilt
        // again only once other code sets it.
        state.sensorsDone = false;
        // On the first run the dirty flags are always set; on later runs only if the user edited
        // something since setRunning cleared pending.
        if (firstRun) {
            // initial run of fragment ------------------------------------------------------------
            firstRun = false;

        } else {
            if (!pending) return;
        }

        markAllDirty(); // force reload of all subs
    }

    @Override
    public boolean canStart() {
        return true;
    }


    @Override
    public void setRunning(boolean running) {
        pending = false;
        // A reload parses both lists anew, which discards any assignments made earlier in this
        // fragment.
        if (firstRun || state.sensorsDone) {
            reloadScenes();
        }
    }

    @Override
    public boolean isCancelable() {
        return false;
    }


    void refreshAdapters() {
        // The null checks let reloadScenes run before onCreateView creates the adapters.
        if (sceneAdapter != null) {
            sceneAdapter.setItems(state.lightScenes);
        }
        if (fallbackSceneAdapter != null) {
            fallbackSceneAdapter.setItems(state.groupScenes);
        }
        if (recyclerView != null) {
            mergeAdapter.notifyDataSetChanged();
            recyclerView.invalidate();
        }
    }

    @Override
    public void onButtonClick(int buttonId, int buttonCode) {
        // Each button code acts only on its own list: 123 on lightScenes and 234 on groupScenes.
        // Clearing ignores the create policy, while "assume defaults" skips NOT_ALLOWED entries.
        if (buttonCode == 123) {
            if (buttonId == R.id.fragment_backup2022_button_pm) {
                // Button: Clear assignments
                pending = true;
                for (HueResource item : state.lightScenes) {
                    item.setAssignState(NOT_ASSIGNED);
                }

            } else if (buttonId == R.id.fragment_backup2022_button_am) {
                // Button: Assume defaults
                pending = true;
                for (HueResource item : state.lightScenes) {
                    if (item.getCreatePolicy() != NOT_ALLOWED) {
                        item.setAssignState(NOT_ASSIGNED_BUT_CREATE);
                    }
                }
            }
        } else if (buttonCode == 234) {
            if (buttonId == R.id.fragment_backup2022_button_pm) {
                // Button: Clear assignments
                pending = true;
                for (HueResource item : state.groupScenes) {
                    item.setAssignState(NOT_ASSIGNED);
                }

            } else if (buttonId == R.id.fragment_backup2022_button_am) {
                // Button: Assume defaults
                pending = true;
                for (HueResource item : state.groupScenes) {
                    if (item.getCreatePolicy() != NOT_ALLOWED) {
                        item.setAssignState(NOT_ASSIGNED_BUT_CREATE);
                    }
                }
            }
        }

        // Both sections are redrawn for any button code, even a code neither branch handles.
        mergeAdapter.notifyDataSetChanged();
        recyclerView.invalidate();
    }


}// class
