/*
 * Shows a TV guided-step menu for one room group. It can switch the group, toggle it as a
 * favourite of its bridge, or open the brightness, colour or colour-temperature screens. The group
 * item and bridge MAC arrive as intent extras. The activity initializes the step fragment with
 * them and also sets them as its arguments, and a recreated fragment rebuilds its state from those
 * arguments in onCreate. Every click first needs the license manager's attempt check and counts
 * one attempt when it passes. The activity then finishes whether or not anything ran.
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

import app.ui.colors.GroupItem;

public class TvQueryGroupsActivity extends Activity {


    /* ---------------- [ Inner Classes ] ---------------- */

    public static class TvGroupQueryFragment
        extends GuidedStepFragment {

        /* ---------------- [ Class Members ] ---------------- */

        private GroupItem group = null;
        /**
         * Application context used for drawables, labels and executing the group.
         */
        private Context context = null;
        private GlobalData globalData = null;
        /**
         * Bridge resolved by MAC. It supplies the connection data and holds the favourite group
         * ids.
         */
        private Bridge bridge = null;


        /* ---------------- [ Lifecycle ] ---------------- */

        public void initialize(Context context, GroupItem group, String bridge) {
            this.context = context;
            this.group = group;
            this.globalData = ((GlobalData)context.getApplicationContext());
            // Resolves the bridge through GlobalData, so the application context must be the
            // GlobalData class.
            this.bridge = this.globalData.findBridgeByMac(bridge);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // context is null only when the fragment was recreated without initialize(). Restoring
            // the fields before super.onCreate means the guidance and action callbacks find them
            // set.
            if (context == null) {
                Bundle args = getArguments();
                initialize(getActivity().getApplicationContext(),
                    (GroupItem)args.getSerializable("EXTRA_GROUP"), args.getString("EXTRA_BRIDGE"));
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
                // One attempt is counted for every accepted click, including favourite toggles and
                // opening a change screen.
                globalData.licenseManager.countAttempt(globalData);

                // If the attempt check fails, no branch runs, but the activity still finishes
                // below.
                if (CONFIRM == action.getId()) {
    				String host = this.bridge.getSettings().getSerialNumber();
					int port = this.bridge.getSettings().getPort();
					String bridgeId = this.bridge.getSettings().getMacRaw();
					String macAddress = this.bridge.getSettings().getMacAddress();
                    // The group is executed with the bridge's serial number as host, its port, app
                    // key and raw MAC as bridge id.
                    group.execute(context, host, port, this.bridge.getSettings().getAppKey(), bridgeId);
                    globalData.logContent("action", "room_switch_tv");

                } else if (CONFIG_COLOR == action.getId()) {
                    Intent intent = new Intent(getActivity().getBaseContext(), TvColorChangeActivity.class);
                    // Each change screen gets the group and the bridge's raw MAC under the same
                    // keys this activity reads.
                    intent.putExtra("EXTRA_GROUP", group);
                    intent.putExtra("EXTRA_BRIDGE", bridge.getSettings().getMacRaw());
                    startActivity(intent);
                    globalData.logContent("action", "room_color_tv");

                } else if (CONFIG_CT == action.getId()) {
                    Intent intent = new Intent(getActivity().getBaseContext(), TvCtChangeActivity.class);
                    intent.putExtra("EXTRA_GROUP", group);
                    intent.putExtra("EXTRA_BRIDGE", bridge.getSettings().getMacRaw());
                    startActivity(intent);
                    globalData.logContent("action", "room_ct_tv");

                } else if (CONFIG_BRIGHT == action.getId()) {
                    Intent intent = new Intent(getActivity().getBaseContext(), TvBrightnessChangeActivity.class);
                    intent.putExtra("EXTRA_GROUP", group);
                    intent.putExtra("EXTRA_BRIDGE", bridge.getSettings().getMacRaw());
                    startActivity(intent);
                    globalData.logContent("action", "room_brightness_tv");

                } else if (ADD_FAVOURITES == action.getId()) {
                    // Toggles the favourite: an id the bridge already lists is removed, otherwise
                    // it is added, and the result is saved.
                    String Id   = group.getGroup().id;
                    if (bridge.containsGroupId(Id)) {
                        bridge.removeGroupId(Id);
                    }
                    else {
                        bridge.addGroupId(Id);
                    };
                    globalData.saveAll();
                };
            };

            // back to previous view
            //
            getActivity().finish();
        }

        /**
         * Provides a custom layout for the actions of the guided step fragment
         */
        @Override
        public GuidedActionsStylist onCreateActionsStylist() {
            return new GuidedActionsStylist() {
                @Override
                public int onProvideItemLayoutId() {
                    // Same custom item layout as the other TV query screens.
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

            // The title is the group name and the subtitle is a fixed room-action string.
            Drawable icon = context.getDrawable(group.getIconResource());
            GuidanceStylist.Guidance guidance = new GuidanceStylist.Guidance(
                group.getGroup().name,            /* Title           */
                getString(R.string.room_action), /* Subtitle        */
                "",                              /* Breadcrumb      */
                icon);                                    /* Icon            */

            return guidance;
        }

        /**
         * Creates actions in guided step fragment
         */
        @Override
        public void onCreateActions(List actions, Bundle savedInstanceState) {

            String offString = getString(R.string.on_off_off);
            // The switch label is the "on" text when the group's locked flag is set and the "off"
            // text otherwise.
            String onoffString = group.getGroup().locked ?
                getString(R.string.on_off_on) :
                offString;

            // Actions appear in the order they are added: switch, favourite, brightness, colour,
            // colour temperature.
            actions.add(
                new GuidedAction.Builder()
                    .id(CONFIRM)
                    .iconResourceId(R.drawable.ic_tv_on, context)
                    .title(onoffString)
                    .build());

            String favouriteString = getString(R.string.room_action_add_favourite);
            // The label follows the current favourite state: "remove" if the bridge already lists
            // the group id, "add" otherwise.
            String favouriteString_ = bridge.containsGroupId(group.getGroup().id) ?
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

    public static final long CONFIRM = 1;

    /**
     * Ids 0 to 4 must stay distinct since clicks compare against them; ADD_FAVOURITES takes 0.
     */
    public static final long CONFIG_BRIGHT = 2;

    public static final long CONFIG_COLOR = 3;

    public static final long CONFIG_CT = 4;

    public static final long ADD_FAVOURITES = 0;


    /* ---------------- [ Lifecycle ] ---------------- */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only on first creation; a restored activity relies on the recreated fragment reading its
        // arguments.
        if (savedInstanceState == null) {
            Bundle bundle = getIntent().getExtras();
            GroupItem group = (GroupItem)bundle.getSerializable("EXTRA_GROUP");
            String bridgeId = bundle.getString("EXTRA_BRIDGE");

            // Create guided step and set its content view.
            TvGroupQueryFragment groupFragment = new TvGroupQueryFragment();
            groupFragment.initialize(this.getApplicationContext(), group, bridgeId);
            // The arguments keep EXTRA_GROUP and EXTRA_BRIDGE for that restore path.
            groupFragment.setArguments(bundle);

            // Prepare GuidedStepFragment as setting fragment
            GuidedStepFragment.addAsRoot(this, groupFragment, android.R.id.content);
        }
    }
}
