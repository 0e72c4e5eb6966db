/*
 * Opening step of the TV wizard. It takes its title from the WizardState and offers search and
 * close actions; search pushes DeviceSearchFragment with the same state object, and close finishes
 * the activity.
 */
package tv.startup;

import android.os.Bundle;

import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;

import de.dravilix.all4hue.R;

import java.util.List;

/**
 * First guided step: offers to search for HUE bridges or to close
 */
public class StartupGuidedStep extends BaseStepFragment {

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        return new GuidanceStylist.Guidance(state.title, state.subtitle, "", null);
    }

    @Override
    public void onCreateActions(List actions, Bundle savedInstanceState) {
        // Ids 0 and 1 are what onGuidedActionClicked tests; any id other than 0 closes the
        // activity.
        actions.add(new GuidedAction.Builder(getActivity()).id(0).title(R.string.start_tv_search).build());
        actions.add(new GuidedAction.Builder(getActivity()).id(1).title(R.string.action_close).build());
    }

    @Override
    public GuidedActionsStylist onCreateActionsStylist() {
        return new GuidedActionsStylist() {
            @Override
            public int onProvideItemLayoutId() {
                // Uses the custom wizard item layout for the action rows.
                return R.layout.leanback_wizard;
            }
        };
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        if (0 == action.getId()) {
            BaseStepFragment nextFragment = new DeviceSearchFragment();
            nextFragment.setState(state);
            GuidedStepFragment.add(getFragmentManager(), nextFragment);
        } else {
            getActivity().finish();
        }
    }
}
