/*
 * Lets the user mark which rules targeting the chosen sensor should be deleted, then turns the
 * marked rules into bridge paths. Each time the step is shown, onShown calls reloadRules. That
 * method fetches the rules from state.bridge by state.sensor.sensorId, so state.sensor must be set
 * by then, and it clears every pending flag. A tap toggles pending on one HueRule. isValid
 * rebuilds state.targets from the pending rules and refuses to go on when none are marked. The
 * rules list is shared with GroupAdapter through setItems, and the pending flags on its HueRule
 * objects are the only record of the selection.
 */
package app.cleanup.steps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.adapter.ItemAdapter;
import app.hue.ui.HueRule;
import app.hue.ui.SpacingDecoration;
import app.list.GroupAdapter;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyRecyclerView;

import java.util.ArrayList;
import java.util.Locale;

public class RulesFragment extends WizardStepFragment implements GroupAdapter.OnItemClickListener {
    private View rootView = null;
    private MyRecyclerView recyclerView = null;
    private ItemAdapter adapter = new ItemAdapter();
    private GroupAdapter rulesAdapter = null;
    /**
     * Raw list whose elements are cast to HueRule; reloadRules replaces the reference.
     */
    private ArrayList rules = new ArrayList();

    private void reloadRules() {
        // Empties the old list before the field is pointed at the freshly fetched one.
        rules.clear();
        rules = this.state.bridge.getRulesByTarget(this.state.sensor.sensorId);
        // Every rule starts unmarked on each show, so marks from an earlier visit don't carry
        // over.
        for (int i = 0; i < rules.size(); i++) {
            ((HueRule) rules.get(i)).pending = false;
        }
        // Null until onCreateView has run, so a reload before the view exists only updates the
        // field.
        GroupAdapter groupAdapter = this.rulesAdapter;
        if (groupAdapter != null) {
            // Needed because the adapter was built with the earlier list object and would not see
            // the new reference otherwise.
            groupAdapter.setItems(rules);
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
        // The adapter starts with whatever rules holds now, often the initial empty list, until
        // reloadRules supplies real data.
        GroupAdapter groupAdapter = new GroupAdapter(this.context, getString(R.string.rules_to_delete_title), getString(R.string.rules_to_delete), this.rules);
        this.rulesAdapter = groupAdapter;
        groupAdapter.setItemClickListener(this);
        this.adapter = new ItemAdapter();
        this.adapter.addSection(this.rulesAdapter);
        this.recyclerView.addItemDecoration(new SpacingDecoration(getResources().getDimensionPixelOffset(R.dimen.spacing_divider)));
        this.recyclerView.setAdapter(this.adapter);
        setHasOptionsMenu(true);
        return this.rootView;
    }

    @Override
    public void onLeave() {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean isSkippable() {
        return false;
    }

    @Override
    public boolean isValid() {
        // Cleared first so repeated validation does not stack duplicate paths.
        this.state.targets.clear();
        for (int i = 0; i < this.rules.size(); i++) {
            HueRule hueRule = (HueRule) this.rules.get(i);
            if (hueRule.pending) {
                // Locale.ROOT keeps the path free of locale-specific formatting; a rule with id
                // "5" becomes "/rules/5".
                this.state.targets.add(String.format(Locale.ROOT, "/rules/%s", hueRule.id));
            }
        }
        if (this.state.targets.size() != 0) {
            return true;
        }
        // The value 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.context.getApplicationContext(), getString(R.string.toast_no_rules), 1).show();
        return false;
    }

    @Override
    public void onShown(boolean z) {
        this.changed = false;
        reloadRules();
    }

    @Override
    public void onItemClicked(HueRule hueRule, int i, int i2) {
        // Flips the mark, so a second tap on the same rule unmarks it.
        hueRule.pending = !hueRule.pending;
        this.adapter.notifyDataSetChanged();
        this.recyclerView.invalidate();
    }
}
