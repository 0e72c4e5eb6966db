package tv.startup;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;

import de.dravilix.all4hue.R;

import java.util.List;

/**
 * Guided step fragment that offers to search for HUE bridges or to close
 */
public class SkipStepFragment extends BaseStepFragment {

    /***
     * Prepares the guidance for this step to inform the user on current state
     */
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        return new GuidanceStylist.Guidance(getString(R.string.step_skip_title), getString(R.string.step_skip_hint), "", null);
    }

    /***
     * Prepares the possible actions the user can execute in this step
     */
    @Override
    public void onCreateActions(List actions, Bundle savedInstanceState) {

        // Proceed to search form
        GuidedAction action;
        // F opens the search for id 0 and closes the activity for any other id.
        action = new GuidedAction.Builder(getActivity())
                .id(0)
                .title(R.string.step_skip_action)
                .hasNext(false)
                .build();

        actions.add(action);

        // Quit the activity
        action = new GuidedAction.Builder(getActivity())
                .id(1)
                .title(getString(R.string.action_close))
                .hasNext(false)
                .build();

        actions.add(action);
    }

    /**
     * Handles the user selection
     */
    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        BaseStepFragment nextFragment = null;

        // Proceed to search form
        if (0 == action.getId()) {
            // The search step shares this state and clears selectedBridges when it starts.
            nextFragment = new DeviceSearchFragment();
            nextFragment.setState(state);
            GuidedStepFragment.add(getFragmentManager(), nextFragment);
        }

        // Close the activity
        else {
            // Every id other than 0 closes the activity.
            this.getActivity().finish();
        }
    }

    /***
     * Assigns the custom style to the guided step
     */
    @Override
    public GuidedActionsStylist onCreateActionsStylist() {
        // Same layout as the other wizard steps. The view holder override adds nothing.
        return new GuidedActionsStylist() {
            @Override
            public int onProvideItemLayoutId() {
                return R.layout.leanback_wizard;
            }

            @Override
            public GuidedActionsStylist.ViewHolder onCreateViewHolder(ViewGroup group) {
                return super.onCreateViewHolder(group);
            }
        };
    }
}
