/*
 * Guided step that shows every bridge in the shared WizardState's selectedBridges as an action. On
 * a click it stores the chosen bridge in state.selectedBridge and pushes AuthorizeStepFragment
 * with the same state.
 */
package tv.startup;

import android.os.Bundle;

import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import bridge.api.BridgeInfo;
import de.dravilix.all4hue.R;

import java.util.List;

/**
 * Guided step that lets the user pick one of the found HUE bridges, then authorizes it
 */
public class BackupListAdapter extends BaseStepFragment {

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        return new GuidanceStylist.Guidance(getString(R.string.online_bridges_select_header), getString(R.string.online_bridges_select_subheader), "", null);
    }

    @Override
    public void onCreateActions(List actions, Bundle savedInstanceState) {
        for (int i = 0; i < state.selectedBridges.size(); i++) {
            BridgeInfo info = state.selectedBridges.get(i);
            // The action id is the list index, which onGuidedActionClicked turns back into the
            // bridge, so the list must stay unchanged while this step is shown. An empty name
            // falls back to the host as the title.
            actions.add(new GuidedAction.Builder(getActivity()).id(i)
                    .title(info.name.isEmpty() ? info.host : info.name).description(info.host).build());
        }
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        state.selectedBridge = state.selectedBridges.get((int) action.getId());
        BaseStepFragment nextFragment = new AuthorizeStepFragment();
        nextFragment.setState(state);
        GuidedStepFragment.add(getFragmentManager(), nextFragment);
    }
}
