/*
 * Shows a TV guided-step menu for one scene with two actions: activate it on its bridge, or toggle
 * it as a favourite of that bridge. The scene item and bridge MAC come from the intent extras.
 * They are passed to initialize and also stored as fragment arguments so a recreated fragment can
 * set itself up in onCreate. A click acts only if the license manager's attempt check passes, and
 * then counts one attempt. The activity finishes after every click.
 */
package de.dravilix.all4hue.fragmentstv;

import android.app.Activity;
import android.content.Context;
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

import app.ui.colors.SceneItem;

public class TvQueryScenesActivity extends Activity {

    /* ---------------- [ Inner Classes ] ---------------- */

    public static class TvSceneQueryFragment
        extends GuidedStepFragment {

        /* ---------------- [ Class Members ] ---------------- */

        private SceneItem scene = null;
        /**
         * Application context used for the icon, the action labels and executing the scene.
         */
        private Context context = null;
        private GlobalData globalData = null;
        /**
         * Bridge found by MAC; it provides the connection data and the favourite scene ids.
         */
        private Bridge bridge = null;


        /* ---------------- [ Lifecycle ] ---------------- */

        public void initialize(Context context, SceneItem scene, String bridge) {
            this.context = context;
            this.scene = scene;
            this.globalData = ((GlobalData)context.getApplicationContext());
            this.bridge = this.globalData.findBridgeByMac(bridge);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // Fields are restored from the arguments only when initialize() was skipped and
            // arguments exist, before super.onCreate builds the step.
            if (context == null && getArguments() != null) {
                initialize(getActivity().getApplicationContext(),
                    (SceneItem)getArguments().getSerializable("EXTRA_SCENE"),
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
                // The attempt is counted for both activation and favourite toggling.
                globalData.licenseManager.countAttempt(globalData);
                if (CONFIRM == action.getId()) {
    				String host = this.bridge.getSettings().getSerialNumber();
					int port = this.bridge.getSettings().getPort();
					String bridgeId = this.bridge.getSettings().getMacRaw();
					String macAddress = this.bridge.getSettings().getMacAddress();
                    // Runs the scene against the bridge's serial number as host, its port, app key
                    // and raw MAC.
                    scene.execute(context, host, port, this.bridge.getSettings().getAppKey(), bridgeId);
                    // Dynamic and static scenes are logged under different event names.
                    globalData.logContent("action",
                        scene.isDynamic() ? "scene_dyn_activate_tv" : "scene_activate_tv");

                } else if (ADD_FAVOURITES == action.getId()) {
                    // Favourites are keyed by sceneId: an id already listed is removed, otherwise
                    // added, and the data is saved.
                    String Id   = scene.getScene().sceneId;
                    if (bridge.containsSceneId(Id)) {
                        bridge.removeSceneId(Id);
                    }
                    else {
                        bridge.addSceneId(Id);
                    };
                    globalData.saveAll();
                };
            }

            // back to previous view
            //
            getActivity().finish();
        }

        /**
         * Creates guidance in guided step fragment
         */
        @Override
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {

            // Icon and title come from the scene item, so initialization must have happened.
            Drawable icon = context.getDrawable(scene.getIconResource());
            GuidanceStylist.Guidance guidance = new GuidanceStylist.Guidance(
                scene.getScene().name,             /* Title           */
                getString(R.string.scene_action), /* Subtitle        */
                "",                               /* Breadcrumb      */
                icon);                            /* Icon            */

            return guidance;
        }

        /**
         * Creates actions in guided step fragment
         */
        @Override
        public void onCreateActions(List actions, Bundle savedInstanceState) {

            // Labels are read through the stored application context rather than the fragment's
            // own resources.
            actions.add(
                new GuidedAction.Builder()
                    .id(CONFIRM)
                    .iconResourceId(R.drawable.ic_tv_on, context)
                    .title(context.getString(R.string.scene_action_activate))
                    .build());

            String favouriteString = context.getString(R.string.room_action_add_favourite);
            // The label shows "remove" when the bridge already lists the scene id and "add"
            // otherwise.
            String favouriteString_ = bridge.containsSceneId(scene.getScene().sceneId) ?
                context.getString(R.string.room_action_remove_favourite) :
                favouriteString;
            actions.add(
                new GuidedAction.Builder()
                    .id(ADD_FAVOURITES)
                    .iconResourceId(R.drawable.ic_star_black, context)
                    .title(favouriteString_)
                    .build());
        }

        @Override
        public GuidedActionsStylist onCreateActionsStylist() {
            // Uses the shared TV action item layout; view holders come from the base stylist.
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
    }


    /* ---------------- [ Class Constants ] ---------------- */

    private static final long CONFIRM = 0;
    /**
     * The two ids must differ since clicks compare against them; here CONFIRM is 0 and
     * ADD_FAVOURITES is 1.
     */
    public static final long ADD_FAVOURITES = 1;


    /* ---------------- [ Lifecycle ] ---------------- */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only on first creation; a restored activity relies on the fragment reading its
        // arguments.
        if (savedInstanceState == null) {
            Bundle bundle = getIntent().getExtras();
            SceneItem scene = (SceneItem)bundle.getSerializable("EXTRA_SCENE");
            String bridgeId = bundle.getString("EXTRA_BRIDGE");

            // Create guided step and set its content view.
            TvSceneQueryFragment sceneFragment = new TvSceneQueryFragment();
            sceneFragment.initialize(this.getApplicationContext(), scene, bridgeId);
            // The arguments keep EXTRA_SCENE and EXTRA_BRIDGE for recreation.
            sceneFragment.setArguments(bundle);

            // Prepare GuidedStepFragment as setting fragment
            GuidedStepFragment.addAsRoot(this, sceneFragment, android.R.id.content);
        }
    }
}
