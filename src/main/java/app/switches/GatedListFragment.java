package app.switches;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.adapter.ActionRowAdapter;
import app.adapter.ItemAdapter;
import app.hue.ui.SpacingDecoration;
import app.ui.BaseFragment;
import app.ui.RuleConfig;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyRecyclerView;

public class GatedListFragment extends BaseFragment {

    // Adapter for the RecyclerView
    private ItemAdapter adapter = null;

    // RecyclerView showing the rows
    private MyRecyclerView recyclerView = null;

    // Access to this fragment is granted?
    private boolean granted = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment: Use a clean Recycler
        view = inflater.inflate(R.layout.fragment_recycler_view, container, false);

        // This preference list actually needs a recycler view
        recyclerView = view.findViewById(R.id.recyclerView);

        // Check the license depending on the rule's policy
        granted = (ruleConfig.getModeValue() == RuleConfig.RuleMode.NORMAL.getValue()) ?
                globalData.licenseManager.isAdvancedOrAdmin() :
                (globalData.licenseManager.isAdvancedOrAdmin() && globalData.licenseManager.isTrial());

        // Set hint string
        String hintString = getString(R.string.gated_show_help);
        if (!granted) {
            hintString = getString(R.string.rule_action_bar_subtitle_nolic);
        }

        // Use an adapter with a single text row
        adapter = new ItemAdapter();
        adapter.addSection(new ActionRowAdapter(globalData, hintString, "", 0));

        // We need a space between the rows
        int space = getResources().getDimensionPixelOffset(R.dimen.idle_space);

        // Set the layout and spacing for the recycler
        recyclerView.addItemDecoration(new SpacingDecoration(space));
        recyclerView.setAdapter(adapter);

        return view;
    }

    // The following functions don't implement any logic with this fragment

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public void setLoading(boolean flag) { }

    @Override
    public void refresh() { }

    // Access to this rule?
    @Override
    public boolean isEditable() {
        if (granted) {
            return true;
        }
        else {
            // Just display a short toast
            Toast.makeText(getContext(), getString(R.string.gated_not_allowed), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    @Override
    public long getTimestamp() {
        return 7L;
    }

}
