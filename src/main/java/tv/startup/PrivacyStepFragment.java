/*
 * Asks whether app analytics may be used and offers the privacy policy. The ids 0, 1 and 2 set in
 * onCreateActions are the ones onGuidedActionClicked branches on. Choices 0 and 2 store the
 * analytics choice, mark the question as answered and save, then push a SkipStepFragment with the
 * same wizard state. Choice 1 opens the policy screen and leaves this step in place.
 */
package tv.startup;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.fragmentstv.startup.TvPrivacyPolicyActivity;

import java.util.List;

/**
 * Presents the optional analytics feature
 */
public class PrivacyStepFragment extends BaseStepFragment {

    /**
     * Creates the guidance for this step to inform the user on current state
     */
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        return new GuidanceStylist.Guidance(getString(R.string.step_analytics_title), getString(R.string.step_analytics_hint), "", null);
    }

    /**
     * Prepares the possible actions the user can execute in this step
     */
    @Override
    public void onCreateActions(List actions, Bundle savedInstanceState) {
        // Each action is built and added before the variable is reused, so the list order is
        // enable, policy, decline.
        GuidedAction action;

        // Accept app analytics
        action = new GuidedAction.Builder(getActivity())
                .id(0)
                .title(R.string.action_enable_analytics)
                .hasNext(false)
                .build();

        actions.add(action);

        // Read privacy policy
        action = new GuidedAction.Builder(getActivity())
                .id(1)
                .title(R.string.action_read_privacy_policy)
                .hasNext(false)
                .build();

        actions.add(action);

        // Decline app analytics
        action = new GuidedAction.Builder(getActivity())
                .id(2)
                .title(R.string.action_disable_analytics)
                .hasNext(false)
                .build();

        actions.add(action);

    }

    /**
     * Assigns the custom style to the guided step
     */
    @Override
    public GuidedActionsStylist onCreateActionsStylist() {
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
        // Stays null for the policy action or any other id, and then no step is pushed.
        BaseStepFragment nextFragment = null;

        // Enable analytics
        if (0 == action.getId()) {
            this.globalData.preferences.analytics = true;
            // analyticsAsked is set on both accept and decline; only the analytics flag differs
            // between the two branches.
            this.globalData.preferences.analyticsAsked = true;
            this.globalData.saveAll();

            nextFragment = new SkipStepFragment();
        }

        // Open privacy policy
        else if (1 == action.getId()) {
            Intent intent = new Intent(this.getActivity().getBaseContext(), TvPrivacyPolicyActivity.class);
            startActivity(intent);
            // Returns without pushing a step, so the user can still pick accept or decline here
            // afterwards.
            return;
        }

        // Disable analytics
        else if (2 == action.getId()) {
            this.globalData.preferences.analytics = false;
            this.globalData.preferences.analyticsAsked = true;
            this.globalData.saveAll();

            nextFragment = new SkipStepFragment();
        }

        // Proceed to the next step
        if (nextFragment != null) {

            // The state is handed over before add, so the next step's callbacks see the same
            // shared WizardState.
            nextFragment.setState(state);
            GuidedStepFragment.add(getFragmentManager(), nextFragment);
        }
    }
}
