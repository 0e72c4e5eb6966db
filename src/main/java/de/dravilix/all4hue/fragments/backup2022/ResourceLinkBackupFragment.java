/*
 * Decides which resource links from the backup can be recreated, shows them, and lets the user
 * toggle each one. loadResourceLinks parses the raw "resourcelinks" section into
 * state.resourceLinks. It then derives each link's assign state and create policy from how many of
 * its members match rules that are marked for creation. setRunning triggers this reload on the
 * first run or when state.resourceLinksDirty is set, which discards earlier toggles. Clicks and
 * the two bulk buttons then edit the states in place and set pending, which start uses to decide
 * whether applyChanges runs.
 */
package de.dravilix.all4hue.fragments.backup2022;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.adapter.ItemAdapter;
import app.backup.BaseFragment;
import app.hue.ui.SpacingDecoration;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyRecyclerView;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Lists the backup's resource links, parsed from the raw "resourcelinks" section into
 * state.resourceLinks, under request code 123.
 */
public class ResourceLinkBackupFragment extends BaseFragment implements BackupListAdapter.OnItemClickListener, BackupListAdapter.ItemBinder, BackupListAdapter.OnButtonClickListener {

    private View rootView = null;
    private MyRecyclerView recyclerView = null;

    private HueResource resourceLink = null;

    // Adapter
    private BackupListAdapter adapter = null;
    /**
     * Single-section container set on the RecyclerView; every refresh notifies it rather than the
     * adapter.
     */
    private ItemAdapter concatAdapter = null;

    // --------------------------------------------------------------------------------------------

    private void loadResourceLinks() {
        // Read resourcelinks
        state.resourceLinks.clear();
        // The old list is cleared before parsing, so a missing section or a parse failure leaves
        // the links empty instead of stale.
        try {
            JSONObject list = (JSONObject)state.rawJson.get("resourcelinks");
            // parseRuleLinks supplies a new list that replaces the reference the adapter was built
            // with, which is why refreshAdapters hands state.resourceLinks to the adapter again
            // afterwards.
            state.resourceLinks = HueResource.parseRuleLinks(list);
        } catch(Exception ignored) {}

        // update state
        if(state.resourceLinks.size() > 0) {
            // Every parsed link gets its state computed from its members before the list is shown.
            for(HueResource link : state.resourceLinks) {
                updateResourceLinkState(link);
            }
        }

        // Update UI
        refreshAdapters();
    }

    private void updateResourceLinkState(HueResource resourceLink) {
        resourceLink.setAssignState(HueResource.AssignState.NOT_ASSIGNED_BUT_CREATE);
        resourceLink.setCreatePolicy(HueResource.CreatePolicy.CREATE);

        // Count members that will be created
        int nMems = 0;
        // Counts members whose key matches, ignoring case, a rule in NOT_ASSIGNED_BUT_CREATE. The
        // inner loop stops at the first rule with that key, so each member counts at most once.
        for(String memId : resourceLink.getMembers()) {
            for (HueResource user : state.rules) {
                if (user.getKey().equalsIgnoreCase(memId)) {
                    if (user.getAssignState() == HueResource.AssignState.NOT_ASSIGNED_BUT_CREATE) {
                        nMems++;
                    }
                    break;
                }
            }
        }

        // With 3 members, 3 matches gives CREATE, 2 gives CREATE_PARTLY, and 0 gives NOT_ASSIGNED
        // with NOT_ALLOWED. A link with no members has 0 equal to 0 and so counts as fully
        // creatable.
        if(nMems == resourceLink.getMembers().size()) {
            resourceLink.setAssignState(HueResource.AssignState.NOT_ASSIGNED_BUT_CREATE);
            resourceLink.setCreatePolicy(HueResource.CreatePolicy.CREATE);
        } else if(nMems > 0) {
            resourceLink.setAssignState(HueResource.AssignState.NOT_ASSIGNED_BUT_CREATE);
            resourceLink.setCreatePolicy(HueResource.CreatePolicy.CREATE_PARTLY);
        } else {
            resourceLink.setAssignState(HueResource.AssignState.NOT_ASSIGNED);
            resourceLink.setCreatePolicy(HueResource.CreatePolicy.NOT_ALLOWED);
        }
    }

    private void applyChanges() {
    }

    // Fragment lifecycle
    @Override public void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState); }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.component_recycler, container, false);
        recyclerView = rootView.findViewById(R.id.recycler_view);

        // Concat Adapter
        concatAdapter = new ItemAdapter();

        // Adapter for items
        adapter = new BackupListAdapter(context, state.resourceLinks, getString(R.string.backup_list_header_backup_groups), getString(R.string.backup_list_header_created_groups), 123, true);
        // Built on the current state.resourceLinks with request code 123. This fragment registers
        // as click listener, binder and button listener, and each of those callbacks acts only on
        // that code.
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
        // NOT_ALLOWED links cannot be toggled. Otherwise a click flips NOT_ASSIGNED to
        // NOT_ASSIGNED_BUT_CREATE, and any other state, such as MANUALLY_ASSIGNED, becomes
        // NOT_ASSIGNED.
        if(fragmentRequestCode == 123 && item.getCreatePolicy() != HueResource.CreatePolicy.NOT_ALLOWED) {
            // Marks an edit, so the next start runs applyChanges even after the first run.
            pending = true;

            if(item.getAssignState() == HueResource.AssignState.NOT_ASSIGNED)
                item.setAssignState(HueResource.AssignState.NOT_ASSIGNED_BUT_CREATE);
            else
                item.setAssignState(HueResource.AssignState.NOT_ASSIGNED);

            concatAdapter.notifyDataSetChanged();
            recyclerView.invalidate();
        }
    }

    @Override public void start() {

        // resourceLinksDirty is cleared on every start. applyChanges runs on the first start, and
        // afterwards only if something was edited.
        state.resourceLinksDirty = false;
        if(firstRun) {
            firstRun = false;
        }
        else if(!pending) {
            return;
        }

        applyChanges();
    }

    // Overridden Base methods and interface callbacks
    @Override public boolean isCancelable() {
        return false;
    }

    @Override public void onButtonClick(int btnId, int fragmentRequestCode) {

        // The pm button clears every link, NOT_ALLOWED ones included. The am button skips
        // NOT_ALLOWED links, so they keep their current state.
        if(fragmentRequestCode == 123) {
            if(btnId == R.id.fragment_backup2022_button_pm) {
                pending = true;
                // Reset the list of items
                for(HueResource resource : state.resourceLinks)
                    resource.setAssignState(HueResource.AssignState.NOT_ASSIGNED);
            }
            else if(btnId == R.id.fragment_backup2022_button_am) {
                pending = true;
                // Set all items to create
                for(HueResource resource : state.resourceLinks) {
                    // Add to create list
                    if(resource.getCreatePolicy() != HueResource.CreatePolicy.NOT_ALLOWED)
                        resource.setAssignState(HueResource.AssignState.NOT_ASSIGNED_BUT_CREATE);
                }
            }
        }

        // The list is refreshed after every button callback, even for an unmatched code or button
        // id.
        concatAdapter.notifyDataSetChanged();
        recyclerView.invalidate();
    }

    @Override public boolean canStart() {
        return true;
    }

    @Override public void setRunning(boolean isRunning) {

        // Clears the edit marker, so only changes made after this call count for start.
        pending = false;

        // A reload recomputes every state from the users and discards the user's toggles. It runs
        // on the first run or after SensorBackupFragment has set resourceLinksDirty.
        if(firstRun || state.resourceLinksDirty) {
            loadResourceLinks();
        }
    }

    // =============================================================================================
    // Adapters

    void refreshAdapters() {
        // adapter is null before onCreateView; the view picks up state.resourceLinks when it is
        // built.
        if(adapter != null)
            adapter.setItems(state.resourceLinks);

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
        // Links always use the same icon, and the count line shows the number of member
        // references.
        if(fragmentRequestCode == 123) {

            // Name, member count and Icon
            holder.titleView.setText(item.getName());
            holder.countView.setText(String.format(getString(R.string.backup_item_count_reference_items), item.getMembers().size()));
            holder.iconView.setImageResource(R.drawable.group_rollo);

            // State, Badge and Key
            HueResource.AssignState state = item.getAssignState();
            // The local state variable shadows the shared state field inside this method.
            if(state == HueResource.AssignState.MANUALLY_ASSIGNED) {
                holder.badgeView.setImageResource(R.drawable.ic_assign_done_para);
                holder.detailView.setText(String.format(Locale.ROOT, context.getString(R.string.backup_item_detail_existing_key), item.getAssignedLabel()));
            } else if(state == HueResource.AssignState.NOT_ASSIGNED_BUT_CREATE) {
                holder.badgeView.setImageResource(R.drawable.ic_assign_new);
                // CREATE shows the new-link text; any other policy shows the partly-created text.
                holder.detailView.setText(getString(item.getCreatePolicy() == HueResource.CreatePolicy.CREATE ? R.string.backup_item_detail_link_new : R.string.backup_item_detail_link_partly));
            }
            else {
                // NOT_ALLOWED is set only when no member rule is being created, and it gets the
                // missing-sensor text. Links the user switched off get the virtual-item skip text.
                if(item.getCreatePolicy() == HueResource.CreatePolicy.NOT_ALLOWED) {
                    holder.badgeView.setImageResource(R.drawable.ic_assign_skip);
                    holder.detailView.setText(context.getString(R.string.backup_item_detail_link_skip_sensor_missing));
                } else {
                    holder.badgeView.setImageResource(R.drawable.ic_assign_skip);
                    holder.detailView.setText(context.getString(R.string.backup_item_detail_create_skip_virtual_item));
                }
            }
        }
    }
}
