/*
 * Shows a TV guided-step menu for one light. It can switch the light, toggle it as a favourite of
 * its bridge, or open the brightness, colour or colour-temperature screens. The light item and
 * bridge MAC come in as intent extras. They go both into the fragment's initialize call and into
 * its arguments, and the fragment restores itself from the arguments when recreated. Each click is
 * allowed only after the license manager's attempt check passes and is counted. The activity
 * finishes after any click, even when the check blocks the action.
 */
package de.dravilix.all4hue.fragmentstv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;

import java.util.List;

import app.ui.colors.LightItem;

public class TvQueryLightsActivity extends Activity {

    /* ---------------- [ Inner Classes ] ---------------- */

    public static class TvLightQueryFragment
        extends GuidedStepFragment {

        /* ---------------- [ Class Members ] ---------------- */

        private LightItem light = null;
        /**
         * Application context used for drawables, labels and executing the light.
         */
        private Context context = null;
        private GlobalData globalData = null;
        /**
         * Bridge found by MAC. It provides host, port and app key and stores the favourite light
         * ids.
         */
        private Bridge bridge = null;


        /* ---------------- [ Lifecycle ] ---------------- */

        public void initialize(Context context, LightItem light, String bridge) {
            this.context = context;
            this.light = light;
            this.globalData = ((GlobalData)context.getApplicationContext());
            // The MAC string is resolved through GlobalData, so the application context must be
            // that class.
            this.bridge = this.globalData.findBridgeByMac(bridge);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // Restores the fields from the arguments only when initialize() was not called, and
            // does so before super.onCreate. Without arguments, the fields stay null.
            if (context == null && getArguments() != null) {
                initialize(getActivity().getApplicationContext(),
                    (LightItem)getArguments().getSerializable("EXTRA_LIGHT"),
                    getArguments().getString("EXTRA_BRIDGE"));
            }
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = super.onCreateView(inflater, container, savedInstanceState);
            return view;
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            // activate with new settings
            //
            if (globalData.licenseManager.checkAttempts(globalData)) {
                // Counted once per accepted click, whichever action it was.
                globalData.licenseManager.countAttempt(globalData);
                if (CONFIRM == action.getId()) {
                    String host = this.bridge.getSettings().getSerialNumber();
					int port = this.bridge.getSettings().getPort();
					String bridgeId = this.bridge.getSettings().getMacRaw();
					String macAddress = this.bridge.getSettings().getMacAddress();
                    // The light is executed with the bridge's serial number as host, its port, app
                    // key and raw MAC.
                    light.execute(context, host, port, this.bridge.getSettings().getAppKey(), bridgeId);
                    globalData.logContent("action", "light_switch_tv");

                } else if (CONFIG_COLOR == action.getId()) {
                    Intent intent = new Intent(getActivity().getBaseContext(), TvColorChangeActivity.class);
                    // Each change screen receives the light and the bridge's raw MAC, the keys
                    // this activity itself reads.
                    intent.putExtra("EXTRA_LIGHT", light);
                    intent.putExtra("EXTRA_BRIDGE", bridge.getSettings().getMacRaw());
                    startActivity(intent);
                    globalData.logContent("action", "light_color_tv");

                } else if (CONFIG_CT == action.getId()) {
                    Intent intent = new Intent(getActivity().getBaseContext(), TvCtChangeActivity.class);
                    intent.putExtra("EXTRA_LIGHT", light);
                    intent.putExtra("EXTRA_BRIDGE", bridge.getSettings().getMacRaw());
                    startActivity(intent);
                    globalData.logContent("action", "light_ct_tv");

                } else if (CONFIG_BRIGHT == action.getId()) {
                    Intent intent = new Intent(getActivity().getBaseContext(), TvBrightnessChangeActivity.class);
                    intent.putExtra("EXTRA_LIGHT", light);
                    intent.putExtra("EXTRA_BRIDGE", bridge.getSettings().getMacRaw());
                    startActivity(intent);
                    globalData.logContent("action", "light_brightness_tv");

                } else if (ADD_FAVOURITES == action.getId()) {
                    // Favourites are keyed by the light's uniqueId: a listed id is removed,
                    // otherwise it is added, then all data is saved.
                    String Id   = light.getLight().uniqueId;
                    if (bridge.containsLightId(Id)) {
                        bridge.removeLightId(Id);
                    }
                    else {
                        bridge.addLightId(Id);
                    };
                    globalData.saveAll();
                };
            }

            // back to previous view
            //
            getActivity().finish();
        }

        @Override
        public GuidedActionsStylist onCreateActionsStylist() {
            // Swaps in the shared TV action item layout; view holders come from the base stylist.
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

            // Icon and name come from the light item, so the fragment has to be initialized first.
            Drawable icon = context.getDrawable(light.getIconResource());
            GuidanceStylist.Guidance guidance = new GuidanceStylist.Guidance(
                light.getLight().name,             /* Title           */
                getString(R.string.light_action), /* Subtitle        */
                "",                               /* Breadcrumb      */
                icon);                            /* Icon            */

            return guidance;
        }

        /**
         * Creates actions in guided step fragment
         */
        @Override
        public void onCreateActions(List actions, Bundle savedInstanceState) {

            String offString = getString(R.string.on_off_off);
            // The switch label shows "on" when the light's state reports on and "off" otherwise.
            String onoffString = light.getLight().state.isOn() ?
                getString(R.string.on_off_on) :
                offString;

            // On-screen order follows the order of adding; dispatch uses the ids.
            actions.add(
                new GuidedAction.Builder()
                    .id(CONFIRM)
                    .iconResourceId(R.drawable.ic_tv_on, context)
                    .title(onoffString)
                    .build());

            String favouriteString = getString(R.string.room_action_add_favourite);
            // The label is "remove" when the bridge already lists this light, "add" otherwise.
            String favouriteString_ = bridge.containsLightId(light.getLight().uniqueId) ?
                getString(R.string.room_action_remove_favourite) :
                favouriteString;
            actions.add(
                new GuidedAction.Builder()
                    .id(ADD_FAVOURITES)
                    .iconResourceId(R.drawable.ic_star_black, context)
                    .title(favouriteString_)
                    .build());

            actions.add(
                new GuidedAction.Builder()
                    .id(CONFIG_BRIGHT)
                    .iconResourceId(R.drawable.ic_tv_bright, context)
                    .title(getString(R.string.action_brightness))
                    .build());

            actions.add(
                new GuidedAction.Builder()
                    .id(CONFIG_COLOR)
                    .iconResourceId(R.drawable.ic_tv_color, context)
                    .title(getString(R.string.action_color))
                    .build());

            actions.add(
                new GuidedAction.Builder()
                    .id(CONFIG_CT)
                    .iconResourceId(R.drawable.ic_tv_ct, context)
                    .title(getString(R.string.action_ct))
                    .build());
        }

    }


    /* ---------------- [ Class Constants ] ---------------- */

    private static final long CONFIRM = 1;

    /**
     * Ids 1 to 5 must stay distinct for click dispatch. Only ADD_FAVOURITES is public.
     */
    private static final long CONFIG_BRIGHT = 2;

    private static final long CONFIG_COLOR = 3;

    private static final long CONFIG_CT = 4;

    public static final long ADD_FAVOURITES = 5;


    /* ---------------- [ Lifecycle ] ---------------- */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only on first creation; after a restore, the recreated fragment reads its arguments.
        if (savedInstanceState == null) {
            Bundle bundle = getIntent().getExtras();
            LightItem light = (LightItem)bundle.getSerializable("EXTRA_LIGHT");
            String bridgeId = bundle.getString("EXTRA_BRIDGE");

            // Create guided step and set its content view.
            TvLightQueryFragment lightFragment = new TvLightQueryFragment();
            lightFragment.initialize(this.getApplicationContext(), light, bridgeId);
            // The arguments keep EXTRA_LIGHT and EXTRA_BRIDGE for recreation.
            lightFragment.setArguments(bundle);

            // Prepare GuidedStepFragment as setting fragment
            GuidedStepFragment.addAsRoot(this, lightFragment, android.R.id.content);
        }
    }
}
