package tv.startup;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;

import de.dravilix.all4hue.R;

import java.util.List;

/**
 * Guided step fragment that shows the selected HUE bridge and offers its authorization
 */
public class DeviceIconStepFragment extends BaseStepFragment {

    /***
     * Prepares the guidance for this step to inform the user on current state
     */
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        // Needs globalData from onAttach and a selected bridge that has an icon resource.
        Drawable icon = this.globalData.getDrawable(state.selectedBridge.iconResId);

        return new GuidanceStylist.Guidance(state.selectedBridge.name, getString(R.string.step_icon_hint), "", icon);
    }

    /***
     * Prepares the possible actions the user can execute in this step
     */
    @Override
    public void onCreateActions(List actions, Bundle savedInstanceState) {

        // Proceed to authorization
        GuidedAction action;
        // F proceeds for id 0 and closes for any other id, so these ids must match it.
        action = new GuidedAction.Builder(getActivity())
                .id(0)
                .title(R.string.step_icon_action)
                .hasNext(false)
                .build();

        actions.add(action);

        // Close
        action = new GuidedAction.Builder(getActivity())
                .id(1)
                .title(getString(R.string.action_close))
                .hasNext(false)
                .build();

        actions.add(action);
    }

    /**
     * Proceeds to authorization with current bridge selection
     */
    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        BaseStepFragment nextFragment = null;

        // Start bridge authorization
        if (0 == action.getId()) {
            // Authorization reads state.selectedBridge, so it must be set before this step is
            // shown.
            nextFragment = new AuthorizeStepFragment();
            nextFragment.setState(state);
            GuidedStepFragment.add(getFragmentManager(), nextFragment);
        }

        // Quit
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

}
