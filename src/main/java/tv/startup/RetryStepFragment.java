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
 * Guided step fragment shown when no HUE bridge was found; offers a retry or cancel option
 */
public class RetryStepFragment extends BaseStepFragment {

    /**
     * Creates the guidance for this step to inform the user on current state
     */
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        return new GuidanceStylist.Guidance(getString(R.string.step_retry_title), getString(R.string.step_retry_hint), "", null);
    }

    /**
     * Prepares the possible actions the user can execute in this step
     */
    @Override
    public void onCreateActions(List actions, Bundle savedInstanceState) {

        // Try search again
        GuidedAction action;
        // F searches again for id 0 and closes for any other id, so these ids must match it.
        action = new GuidedAction.Builder(getActivity())
                .id(0)
                .title(R.string.action_try_again)
                .hasNext(false)
                .build();

        actions.add(action);

        // Quit (or change the network in TV mode)
        action = new GuidedAction.Builder(getActivity())
                .id(1)
                .title(state.tvMode ? getString(R.string.action_change_network) : getString(R.string.action_close))
                .hasNext(false)
                .build();

        actions.add(action);
    }

    /**
     * Assigns the custom style to the guided step
     */
    @Override
    public GuidedActionsStylist onCreateActionsStylist() {
        // Shared wizard layout. The view holder override only defers to the parent.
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


    /**
     * Handles the user selection
     */
    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        BaseStepFragment nextFragment = null;

        // Search again
        if (0 == action.getId()) {
            // A new search step with the same state; it clears selectedBridges before searching.
            nextFragment = new DeviceSearchFragment();
            nextFragment.setState(state);
            GuidedStepFragment.add(getFragmentManager(), nextFragment);
        }

        // Close the activity
        else {
            // Any id other than 0 ends the activity, including the change-network label in TV
            // mode.
            this.getActivity().finish();
        }
    }
}
