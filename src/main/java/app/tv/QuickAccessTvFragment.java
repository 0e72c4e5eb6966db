package app.tv;

import android.app.Activity;
import android.content.Intent;

import androidx.leanback.widget.I_2;
import androidx.leanback.widget.J_2;
import androidx.leanback.widget.Q_2;
import androidx.leanback.widget.U_2;
import androidx.leanback.widget.a0_2;
import androidx.leanback.widget.d0_2;
import androidx.leanback.widget.i_2;
import androidx.leanback.widget.y_2;

import app.ui.colors.BridgeCardData;
import app.ui.colors.GroupItem;
import app.ui.colors.LightItem;
import app.ui.colors.SceneItem;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.fragmentstv.TvQueryGroupsActivity;
import de.dravilix.all4hue.fragmentstv.TvQueryLightsActivity;
import de.dravilix.all4hue.fragmentstv.TvQueryScenesActivity;

import app.hue.ui.Group;
import app.hue.ui.Light;
import hue.Scene;

import java.util.ArrayList;

/**
 * Quick-access screen with up to three rows (lights, groups, scenes), built only from items the
 * bridge marks for quick access. A row is present only while it has cards. The matching
 * HeaderAdded flag tracks this, so a row is never inserted or removed twice.
 */
public class QuickAccessTvFragment extends BridgeFragmentBase implements BridgeCardPresenter.CardLongClickListener {

    private androidx.leanback.widget.b_2 rootAdapter = null;

    private androidx.leanback.widget.b_2 lightsAdapter = null;
    private androidx.leanback.widget.b_2 groupsAdapter = null;
    private androidx.leanback.widget.b_2 scenesAdapter = null;

    private I_2 lightsHeader = null;
    private boolean lightsHeaderAdded = false;
    private I_2 groupsHeader = null;
    private boolean groupsHeaderAdded = false;
    private I_2 scenesHeader = null;
    private boolean scenesHeaderAdded = false;

    public QuickAccessTvFragment() {
        super();

        J_2 listRowPresenter = new J_2();
        listRowPresenter.Y(1);

        rootAdapter = new androidx.leanback.widget.b_2(listRowPresenter);
        m(rootAdapter);

        x(new Q_2() {
            @Override
            public void a(U_2.a_2 itemViewHolder, Object o, d0_2.b_2 ce, Object o1) {
                bindItem(itemViewHolder, o, ce, (a0_2) o1);
            }

            public void bindItem(U_2.a_2 vh, Object o, d0_2.b_2 ce, a0_2 row) {
                // When the usage limiter refuses, the click does nothing: no command is sent and
                // no event is logged. The execution is counted before the command is sent.
                if (app.usageLimiter.canExecute(app)) {

                    app.usageLimiter.registerExecution(app);

                    BridgeCardData item = (BridgeCardData) o;
                    item.execute(app,
                            bridge.getConnection().getAddress(),
                            bridge.getConnection().getPort(),
                            bridge.getConnection().getUsername(),
                            bridge.getConnection().getId());

                    // Only the event name depends on the card type. A card of any other type still
                    // runs but logs nothing.
                    if (item instanceof LightItem) {
                        app.logEvent("action", "quickaccess_execute_light");
                    } else if (item instanceof GroupItem) {
                        app.logEvent("action", "quickaccess_execute_room");
                    } else if (item instanceof SceneItem) {
                        app.logEvent("action", "quickaccess_execute_scene");
                    }
                }
            }
        });
    }

    @Override
    public boolean hasBridges() {
        return true;
    }

    @Override
    public void setupHeader() {
        applyTitle(getString(R.string.tab_change_title_quickaccess ));
        applyBackground(R.drawable.all4hue_tab_background_green);
    }

    @Override
    public void showEmpty() {
        applyDescription(getString(R.string.info_quickaccess_empty));
    }

    @Override
    public void onContentReady() {
        // Posted with runOnUiThread so the adapter changes run on the UI thread, whichever thread
        // calls this.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                QuickAccessTvFragment.refreshRows(QuickAccessTvFragment.this);
            }
        });
    }

    @Override
    public boolean onCardLongClick(int position, BridgeCardData card) {
        // Long press opens the matching edit activity with a copy of the card, so changes made
        // there don't touch the object shown in the row.
        BridgeCardData clonedCard = null;
        Intent intent = null;

        if (card instanceof LightItem) {
            Light light = ((LightItem) card).getLight();
            clonedCard = new LightItem((Light) light.clone());

            intent = new Intent(getActivity().getBaseContext(), TvQueryLightsActivity.class);
            intent.putExtra("EXTRA_LIGHT", clonedCard);
        } else if (card instanceof GroupItem) {
            Group group = ((GroupItem) card).getGroup();
            clonedCard = new GroupItem(app, (Group) group.clone());
            intent = new Intent(getActivity().getBaseContext(), TvQueryGroupsActivity.class);
            intent.putExtra("EXTRA_GROUP", clonedCard);
        } else if (card instanceof SceneItem) {
            SceneItem item = (SceneItem) card;
            Scene scene = item.getScene();
            clonedCard = new SceneItem((Scene) scene.clone(), item.isDynamic());
            intent = new Intent(getActivity().getBaseContext(), TvQueryScenesActivity.class);
            intent.putExtra("EXTRA_SCENE", clonedCard);
        } else {
            // Cards of any other type are consumed without opening anything.
            return true;
        }

        // set actual bridge
        intent.putExtra("EXTRA_BRIDGE", bridge.getConnection().getId());

        startActivity(intent);

        return true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        setupRows();
    }

    /**
     * Creates the three row adapters, which share one card presenter. Rows are not inserted here
     * but on the first update that finds cards for them. If the fragment is not added, nothing is
     * created and updateRows stays a no-op.
     */
    private void setupRows() {
        if (isAdded()) {
            BridgeCardPresenter bcp = new BridgeCardPresenter(app, this);

            // lights
            lightsAdapter = new androidx.leanback.widget.b_2(bcp);
            y_2 lightsHeaderItem = new y_2(getString(R.string.tab_change_option_lights));
            lightsHeader = new I_2(0, lightsHeaderItem, lightsAdapter);

            // groups
            groupsAdapter = new androidx.leanback.widget.b_2(bcp);
            y_2 groupsHeaderItem = new y_2(getString(R.string.tab_change_option_rooms));
            groupsHeader = new I_2(1, groupsHeaderItem, groupsAdapter);

            // scenes
            scenesAdapter = new androidx.leanback.widget.b_2(bcp);
            y_2 scenesHeaderItem = new y_2(getString(R.string.tab_change_option_scenes));
            scenesHeader = new I_2(2, scenesHeaderItem, scenesAdapter);

            b().b().b(b());
        }
    }

    /**
     * Rebuilds all three rows from the bridge in the fixed order lights, groups, scenes. Each
     * block runs after the previous one because the earlier lists' sizes give the insert position.
     */
    private void updateRows() {
        // The adapters exist only once setupRows has run while added. Refreshes before that are
        // ignored.
        if (lightsAdapter == null || groupsAdapter == null || scenesAdapter == null) {
            return;
        }

        ArrayList<BridgeCardData> sortedLightList = new ArrayList<BridgeCardData>();
        ArrayList<BridgeCardData> sortedGroupList = new ArrayList<BridgeCardData>();
        ArrayList<BridgeCardData> sortedSceneList = new ArrayList<BridgeCardData>();

        // ----------------------- QUICK ACCESS LIGHTS -------------
        // collect copies of the lights marked for quick access

        ArrayList<Light> fullLightsList = new ArrayList<Light>();

        // For any connection type other than 0, all three lists stay empty, which removes every
        // row already shown.
        if (bridge.getConnection().getType() == 0) {
            fullLightsList = bridge.getLights();
            int size = fullLightsList.size();

            for (int i = 0; i < size; i++) {
                Light light = fullLightsList.get(i);

                if (bridge.isQuickAccessLight(light.id)) {
                    // Copies keep each card's values fixed, so the next update compares old values
                    // with new ones rather than one shared object.
                    Light clonedLight = (Light) light.clone();
                    sortedLightList.add(new LightItem(clonedLight));
                }
            }
        }

        if (sortedLightList.size() == 0) {
            if (lightsHeaderAdded) {
                rootAdapter.u(lightsHeader);
                lightsHeaderAdded = false;
            }
        } else {
            if (!lightsHeaderAdded) {
                rootAdapter.r(0, lightsHeader);
                lightsHeaderAdded = true;
            }

            lightsAdapter.v(sortedLightList, new i_2() {
                @Override
                public boolean a(Object o, Object t1) {
                    return sameContent((LightItem) o, (LightItem) t1);
                }

                @Override
                public boolean b(Object o, Object t1) {
                    return sameId((LightItem) o, (LightItem) t1);
                }

                // Cards match by light id, ignoring case.
                public boolean sameId(LightItem o, LightItem t1) {
                    return (o.getLight().id.equalsIgnoreCase(t1.getLight().id));
                }

                // Only name, icon, color, on-state and reachability count as a content change.
                // Changes to any other light field leave the card treated as unchanged.
                public boolean sameContent(LightItem o, LightItem l2) {

                    Light firstLight = (Light) o.getLight();
                    Light lastLight = (Light) l2.getLight();

                    // check name and icon
                    boolean nameMatch = firstLight.name.equals(lastLight.name);
                    boolean iconMatch = (firstLight.icon == lastLight.icon);

                    // check color, state and reachability
                    boolean colorMatch = (firstLight.getColor() == lastLight.getColor());
                    boolean stateMatch = (firstLight.state.isOn() == lastLight.state.isOn());
                    boolean reachableMatch = (firstLight.state.isReachable() == lastLight.state.isReachable());

                    return (stateMatch && iconMatch && nameMatch && colorMatch && reachableMatch);
                }
            });
        }

        // ----------------------- QUICK ACCESS GROUPS -------------
        // collect copies of the groups marked for quick access

        ArrayList<Group> fullGroupsList = new ArrayList<Group>();

        if (bridge.getConnection().getType() == 0) {
            fullGroupsList = bridge.getGroups();

            int size = fullGroupsList.size();

            for (int i = 0; i < size; i++) {
                Group group = fullGroupsList.get(i);

                if (bridge.isQuickAccessGroup(group.id)) {
                    Group clonedGroup = (Group) group.clone();
                    sortedGroupList.add(new GroupItem(app, clonedGroup));
                }
            }
        }

        if (sortedGroupList.size() == 0) {
            if (groupsHeaderAdded) {
                rootAdapter.u(groupsHeader);
                groupsHeaderAdded = false;
            }
        } else {
            if (!groupsHeaderAdded) {
                // After the lights block, the lights row is present exactly when sortedLightList
                // is non-empty, so this counts it. For example, with lights shown the groups row
                // goes to index 1, otherwise to 0.
                int pos = (sortedLightList.size() > 0) ? 1 : 0;
                rootAdapter.r(pos, groupsHeader);
                groupsHeaderAdded = true;
            }

            groupsAdapter.v(sortedGroupList, new i_2() {
                @Override
                public boolean a(Object o, Object t1) {
                    return sameContent((GroupItem) o, (GroupItem) t1);
                }

                @Override
                public boolean b(Object o, Object t1) {
                    return sameId((GroupItem) o, (GroupItem) t1);
                }

                public boolean sameId(GroupItem o, GroupItem t1) {
                    return (o.getGroup().id.equalsIgnoreCase(t1.getGroup().id));
                }

                public boolean sameContent(GroupItem o, GroupItem g2) {

                    Group firstGroup = (Group) o.getGroup();
                    Group lastGroup = (Group) g2.getGroup();

                    // check name and icon
                    boolean nameMatch = firstGroup.name.equals(lastGroup.name);
                    boolean iconMatch = (firstGroup.icon == lastGroup.icon);

                    // check color, state and reachability
                    boolean colorMatch = (firstGroup.getColor() == lastGroup.getColor());
                    boolean stateMatch = (firstGroup.on == lastGroup.on);
                    boolean reachableMatch = (firstGroup.reachable == lastGroup.reachable);

                    return (stateMatch && iconMatch && nameMatch && colorMatch && reachableMatch);
                }
            });
        }

        // ----------------------- QUICK ACCESS SCENES -------------

        ArrayList<Scene> fullScenesList = new ArrayList<Scene>();

        if (bridge.getConnection().getType() == 0) {
            fullScenesList = bridge.getScenes();

            int size = fullScenesList.size();

            for (int i = 0; i < size; i++) {
                Scene scene = fullScenesList.get(i);

                if (bridge.isQuickAccessScene(scene.id)) {
                    // Each quick-access scene gives one card, plus a second dynamic card when it
                    // has dynamics. For example, two scenes with one having dynamics give three
                    // cards.
                    sortedSceneList.add(new SceneItem(scene, false));

                    if (scene.hasDynamics()) {
                        // second card for the dynamic variant
                        sortedSceneList.add(new SceneItem(scene, true));
                    }
                }
            }
        }

        if (sortedSceneList.size() == 0) {
            if (scenesHeaderAdded) {
                rootAdapter.u(scenesHeader);
                scenesHeaderAdded = false;
            }
        } else {
            if (!scenesHeaderAdded) {
                // Counts the rows already above scenes: lights and groups both present give 2,
                // only one of them gives 1, neither gives 0.
                int pos = (sortedLightList.size() > 0) ? 1 : 0;
                pos += (sortedGroupList.size() > 0) ? 1 : 0;
                rootAdapter.r(pos, scenesHeader);
                scenesHeaderAdded = true;
            }

            scenesAdapter.v(sortedSceneList, new i_2() {
                @Override
                public boolean a(Object o, Object t1) {
                    return sameContent((SceneItem) o, (SceneItem) t1);
                }

                @Override
                public boolean b(Object o, Object t1) {
                    return sameId((SceneItem) o, (SceneItem) t1);
                }

                // A scene's normal and dynamic cards share one id, so they match each other here.
                public boolean sameId(SceneItem o, SceneItem t1) {
                    return (o.getScene().id.equalsIgnoreCase(t1.getScene().id));
                }

                // Always true, so any card whose id matches is treated as unchanged by this check,
                // whatever the scene's contents.
                public boolean sameContent(SceneItem o, SceneItem s2) {
                    return true;
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilds the rows on every resume, on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                QuickAccessTvFragment.refreshRows(QuickAccessTvFragment.this);
            }
        });
    }

    /**
     * Static entry point used by the posted runnables.
     */
    static void refreshRows(QuickAccessTvFragment f) {
        f.updateRows();
    }
}
