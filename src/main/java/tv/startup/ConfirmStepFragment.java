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
 * Guided step fragment that handles the manual confirmation of a HUE bridge or the cancel option
 */
public class ConfirmStepFragment extends BaseStepFragment {

    /***
     * Prepares the guidance for this step to inform the user on current state
     */
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        return new GuidanceStylist.Guidance(getString(R.string.step_confirm_title), getString(R.string.step_confirm_hint), "", null);
    }

    /***
     * Prepares the possible actions the user can execute in this step
     */
    @Override
    public void onCreateActions(List actions, Bundle savedInstanceState) {

        // Show the option to authorize the current bridge
        GuidedAction action;
        // F treats id 0 as authorize and any other id as close, so these ids must stay in step
        // with it.
        action = new GuidedAction.Builder(getActivity())
                .id(0)
                .title(R.string.action_authorize)
                .hasNext(false)
                .build();

        actions.add(action);

        // Close (or change the network in TV mode)
        action = new GuidedAction.Builder(getActivity())
                .id(1)
                .title(state.tvMode ? getString(R.string.action_change_network) : getString(R.string.action_close))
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

        // Confirm to authorize the bridge
        if (0 == action.getId()) {
            // Starts a fresh authorization with the same shared state, which opens a new 30-second
            // window.
            nextFragment = new AuthorizeStepFragment();
            nextFragment.setState(state);
            GuidedStepFragment.add(getFragmentManager(), nextFragment);
        }

        // Close the activity
        else {
            // Any id other than 0 ends the activity, including the change-network label shown in
            // TV mode.
            this.getActivity().finish();
        }
    }

    /***
     * Assigns the custom style to the guided step
     */
    @Override
    public GuidedActionsStylist onCreateActionsStylist() {
        // Uses the shared wizard layout. The view holder override only defers to the parent.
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
