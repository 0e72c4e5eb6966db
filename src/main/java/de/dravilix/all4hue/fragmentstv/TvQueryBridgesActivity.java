/*
 * Shows a TV guided-step menu for one bridge, found by its MAC in GlobalData, with four actions:
 * make it current, rename it, change its icon or make it the default. The activity reads the
 * bridge MAC and list index from its intent extras and initializes the step fragment directly. It
 * also hands the fragment the same extras, so a recreated fragment can initialize itself in
 * onCreateActions. Rename and icon push wizard steps on top and keep the activity open, while the
 * other handled actions update GlobalData and finish the activity. Back presses are swallowed
 * while an AuthorizeStepFragment is the current step.
 */
package de.dravilix.all4hue.fragmentstv;

import tv.startup.AuthorizeStepFragment;
import tv.startup.BaseStepFragment;
import tv.startup.DeviceIconStepFragment;
import tv.startup.NameStepFragment;
import tv.startup.WizardState;

import bridge.api.BridgeInfo;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;

import java.util.List;

public class TvQueryBridgesActivity extends Activity {

    /* ---------------- [ Inner Classes ] ---------------- */

    public static class TvBridgeQueryFragment
        extends GuidedStepFragment {


        /* ---------------- [ Class Members ] ---------------- */

        private Context context = null;
        /**
         * Bridge resolved by MAC at initialization. The guidance and both wizard branches use it,
         * and SETDEFAULT checks it for null first.
         */
        private Bridge bridge = null;
        private GlobalData globalData = null;
        /**
         * Position of the bridge in the GlobalData list as passed by the caller. Without a basic
         * or admin license only index 0 can be made current.
         */
        private int index = 0;


        /* ---------------- [ Lifecycle ] ---------------- */

        public void initialize(Context context, String bridge, int index) {
            // Must run before the guidance and the actions are created, since both read context
            // and bridge.
            this.context = context;
            this.globalData = ((GlobalData)context.getApplicationContext());
            this.bridge = this.globalData.findBridgeByMac(bridge);
            this.index = index;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = super.onCreateView(inflater, container, savedInstanceState);
            return view;
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {

            // use selected action to select bridge and enter new settings
            //
            if (CONFIRM == action.getId()) {

                // without connection only the first bridge can be selected
                //
                if (!globalData.licenseManager.isBasicOrAdmin() && index > 0) {
                    // The error toast is posted through runOnUiThread. The click then still falls
                    // through to finish(), so the activity closes with nothing changed. For
                    // example, index 2 without a basic or admin license shows the error and keeps
                    // the old selection.
                    getActivity().runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(
                                    TvBridgeQueryFragment.this.getActivity().getApplicationContext(),
                                    R.string.bridge_connectionerror,
                                    Toast.LENGTH_LONG).show();
                            }
                        }
                    );
                }
                else {

                    /* switch bridge index */
                    //
                    globalData.setSelectedBridgeIndex(index);

                };

            } else if (RENAME == action.getId()) {

                // use selected action to enter new name
                //
                WizardState wizardState = new WizardState(globalData, false);
                // The rename and icon branches build the same wizard state from GlobalData and
                // this bridge, both with forceRename set.
                wizardState.selectedBridge = BridgeInfo.fromBridge(globalData, bridge);
                wizardState.forceRename = true;

                BaseStepFragment fragment = new NameStepFragment();
                // The state is handed to the step before the step is added to the fragment
                // manager.
                fragment.setState(wizardState);

                // show dialog after leaving current view
                GuidedStepFragment.add(getFragmentManager(), fragment);
                // Returns instead of finishing, so the pushed name step stays visible inside this
                // activity.
                return;

            } else if (ICON == action.getId()) {

                WizardState wizardState = new WizardState(globalData, false);
                wizardState.selectedBridge = BridgeInfo.fromBridge(globalData, bridge);
                wizardState.forceRename = true;

                // use selected action to enter new icon
                //
                BaseStepFragment fragment = new DeviceIconStepFragment();
                fragment.setState(wizardState);

                // show dialog after leaving current view
                GuidedStepFragment.add(getFragmentManager(), fragment);
                // Same early return as rename, keeping the icon step on screen.
                return;

            } else if (SETDEFAULT == action.getId()) {

                // set to new default
                if (null != bridge && globalData.getBridgeCount() > 1) {
                    // With more than one bridge, index 0 is selected and the bridge id is set to
                    // this bridge's raw MAC before saving. With a single bridge or no bridge
                    // found, nothing changes but the activity still finishes.
                    globalData.setSelectedBridgeIndex(0);
                    globalData.setBridgeId(bridge.getSettings().getMacRaw());
                    globalData.saveAll();
                }
            } else {
                // Unknown action ids leave the activity open.
                return;
            };

            // back to previous view
            //
            getActivity().finish();
        }

        @Override
        public GuidedActionsStylist onCreateActionsStylist() {
            // Only the item layout is replaced; view holders still come from the base stylist.
            return new GuidedActionsStylist() {
                @Override
                public int onProvideItemLayoutId() {
                    return R.layout.tv_guidedstepfragment;
                }
                @Override
                public GuidedActionsStylist.ViewHolder onCreateViewHolder(ViewGroup container) {
                    return super.onCreateViewHolder(container);
                }
            };
        }

        /**
         * Creates guidance in guided step fragment
         */
        @Override
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {

            // Icon and title come from the bridge, so the fragment has to be initialized before
            // the guidance is built.
            Drawable icon = context.getDrawable(bridge.getBridgeIconResource());
            GuidanceStylist.Guidance guidance = new GuidanceStylist.Guidance(
                bridge.getSettings().name,                 /* Title           */
                getString(R.string.bridge_configure),  /* Subtitle        */
                "",                                    /* Breadcrumb      */
                icon);                                 /* Icon            */

            return guidance;
        }

        /**
         * Creates actions in guided step fragment
         */
        @Override
        public void onCreateActions(List actions, Bundle savedInstanceState) {

            // A restored fragment is not initialized by the activity, so take the values from
            // its arguments. This runs before the guidance and the clicks.
            if (null == context && null != getArguments()) {
                // EXTRA_BRIDGE and EXTRA_INDEX are the same keys the activity reads from its
                // intent.
                initialize(getActivity().getApplicationContext(),
                    getArguments().getString("EXTRA_BRIDGE"), getArguments().getInt("EXTRA_INDEX"));
            }

            // The order of adding sets the on-screen order. Clicks are matched by id, not by
            // position.
            actions.add(
                new GuidedAction.Builder()
                    .id(CONFIRM)
                    .iconResourceId(R.drawable.ic_tv_bridge_on, context)
                    .title(getString(R.string.action_bridge_setcurrent))
                    .build());

            actions.add(
                new GuidedAction.Builder()
                    .id(RENAME)
                    .iconResourceId(R.drawable.ic_tv_edit, context)
                    .title(getString(R.string.action_device_rename))
                    .build());

            actions.add(
                new GuidedAction.Builder()
                    .id(ICON)
                    .iconResourceId(R.drawable.ic_tv_devicesettings, context)
                    .title(getString(R.string.action_device_settings))
                    .build());

            actions.add(
                new GuidedAction.Builder()
                    .id(SETDEFAULT)
                    .iconResourceId(R.drawable.ic_tv_reset, context)
                    .title(getString(R.string.action_bridge_setdefault))
                    .build());
        }
    }


    /* ---------------- [ Class Constants ] ---------------- */

    public static final long CONFIRM = 1;

    /**
     * The four ids must stay distinct because onGuidedActionClicked dispatches by comparing
     * against them.
     */
    public static final long RENAME = 2;

    public static final long ICON = 3;

    public static final long SETDEFAULT = 4;


    /* ---------------- [ Lifecycle ] ---------------- */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs only on first creation. After a restore, the fragment manager recreates the
        // fragment, and the fragment initializes itself from its arguments.
        if (savedInstanceState == null) {
            Bundle bundle = getIntent().getExtras();
            String bridgeId = bundle.getString("EXTRA_BRIDGE");
            int    index  = bundle.getInt("EXTRA_INDEX");

            // Create guided step and set its content view.
            TvBridgeQueryFragment bridgeFragment = new TvBridgeQueryFragment();
            bridgeFragment.initialize(this.getApplicationContext(), bridgeId, index);
            // The whole extras bundle becomes the arguments, so the bridge MAC and index survive
            // recreation.
            bridgeFragment.setArguments(bundle);

            // Prepare GuidedStepFragment as setting fragment
            GuidedStepFragment.addAsRoot(this, bridgeFragment, android.R.id.content);
        }
    }

    @Override
    public void onBackPressed() {
        // Only an AuthorizeStepFragment step blocks Back; every other step goes through the normal
        // back handling.
        if (GuidedStepFragment.getCurrentGuidedStepFragment(getFragmentManager())
                instanceof AuthorizeStepFragment) { return; };
        super.onBackPressed();
    }
}
