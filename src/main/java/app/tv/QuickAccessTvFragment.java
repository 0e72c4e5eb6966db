/*
 * Shows up to three single-line rows of cards for lights, groups and scenes, keeping only the
 * items whose ids the bridge reports through its contains checks. setupRows builds each row and
 * its card adapter once, when the fragment is attached. updateRows refills the rows on the UI
 * thread when content becomes ready and on every resume. It inserts a row into the root adapter
 * only while that row has cards, and removes it when the row is empty, so the order stays lights,
 * groups, scenes. A click executes the card on the bridge. A long click opens a detail activity
 * with a cloned card.
 */
package app.tv;

import android.app.Activity;
import android.content.Intent;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.BaseOnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.DiffCallback;
import androidx.leanback.widget.HeaderItem;

import app.ui.colors.BridgeCardData;
import app.ui.colors.GroupItem;
import app.ui.colors.LightItem;
import app.ui.colors.SceneItem;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.fragmentstv.TvQueryGroupsActivity;
import de.dravilix.all4hue.fragmentstv.TvQueryLightsActivity;
import de.dravilix.all4hue.fragmentstv.TvQueryScenesActivity;

import app.hue.ui.Group;
import d2.LightInfo;
import model.Scene;

import java.util.ArrayList;

public class QuickAccessTvFragment extends BridgeFragmentBase implements BridgeCardPresenter.CardLongClickListener {

    /**
     * This adapter holds only the rows currently on screen; rows enter and leave it in updateRows.
     */
    private ArrayObjectAdapter rootAdapter = null;

    private ArrayObjectAdapter lightsAdapter = null;
    private ArrayObjectAdapter groupsAdapter = null;
    private ArrayObjectAdapter scenesAdapter = null;

    /**
     * Each ListRow is built once in setupRows. Its paired flag records whether the row currently
     * sits in rootAdapter, which prevents double inserts and removals of absent rows.
     */
    private ListRow lightsHeader = null;
    private boolean lightsHeaderAdded = false;
    private ListRow groupsHeader = null;
    private boolean groupsHeaderAdded = false;
    private ListRow scenesHeader = null;
    private boolean scenesHeaderAdded = false;

    public QuickAccessTvFragment() {
        super();

        ListRowPresenter listRowPresenter = new ListRowPresenter();
        // One line per row: each ListRow lays its cards out horizontally in a single strip.
        listRowPresenter.setNumRows(1);

        rootAdapter = new ArrayObjectAdapter(listRowPresenter);
        setAdapter(rootAdapter);

        setOnItemViewClickedListener(new BaseOnItemViewClickedListener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object o, RowPresenter.ViewHolder ce, Object o1) {
                // In this callback o is the clicked card and o1 is the row that holds it.
                bindItem(itemViewHolder, o, ce, (Row) o1);
            }

            public void bindItem(Presenter.ViewHolder vh, Object o, RowPresenter.ViewHolder ce, Row row) {
                // Each permitted click counts one attempt before executing. When the check fails,
                // the click does nothing at all.
                if (app.licenseManager.checkAttempts(app)) {

                    app.licenseManager.countAttempt(app);

                    BridgeCardData item = (BridgeCardData) o;
                    // The card acts on the bridge using the connection details held in its
                    // settings.
                    item.execute(app,
                            bridge.getSettings().getSerialNumber(),
                            bridge.getSettings().getPort(),
                            bridge.getSettings().getAppKey(),
                            bridge.getSettings().getMacRaw());

                    // The log key depends on the card type; a card of any other BridgeCardData
                    // type still executes but logs nothing.
                    if (item instanceof LightItem) {
                        app.logContent("action", "quickaccess_execute_light");
                    } else if (item instanceof GroupItem) {
                        app.logContent("action", "quickaccess_execute_room");
                    } else if (item instanceof SceneItem) {
                        app.logContent("action", "quickaccess_execute_scene");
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
        // Adapter changes must happen on the UI thread, so the refresh is posted there.
        // runOnUiThread runs it at once when the caller is already on that thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                QuickAccessTvFragment.this.updateRows();
            }
        });
    }

    @Override
    public boolean onCardLongClick(int position, BridgeCardData card) {
        // The card is cloned before it goes into the intent, so the object displayed in the row is
        // not the one handed to the detail activity.
        BridgeCardData clonedCard = null;
        Intent intent = null;

        if (card instanceof LightItem) {
            LightInfo light = ((LightItem) card).getLight();
            clonedCard = new LightItem((LightInfo) light.clone());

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
            // A card of an unrecognised type gets true back without starting any activity.
            return true;
        }

        // set actual bridge
        intent.putExtra("EXTRA_BRIDGE", bridge.getSettings().getMacRaw());

        startActivity(intent);

        return true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Rows are built on attach because building them needs resources and the bridge card
        // presenter; updateRows returns early until this has run.
        setupRows();
    }

    private void setupRows() {
        // When the fragment is not yet added, no adapters are created and every later updateRows
        // call returns early.
        if (isAdded()) {
            BridgeCardPresenter bcp = new BridgeCardPresenter(app, this);

            // lights
            lightsAdapter = new ArrayObjectAdapter(bcp);
            HeaderItem lightsHeaderItem = new HeaderItem(getString(R.string.tab_change_option_lights));
            // All three rows share one card presenter and have the fixed ids 0, 1 and 2. None of
            // them enters rootAdapter here; updateRows adds each one once it has cards.
            lightsHeader = new ListRow(0, lightsHeaderItem, lightsAdapter);

            // groups
            groupsAdapter = new ArrayObjectAdapter(bcp);
            HeaderItem groupsHeaderItem = new HeaderItem(getString(R.string.tab_change_option_rooms));
            groupsHeader = new ListRow(1, groupsHeaderItem, groupsAdapter);

            // scenes
            scenesAdapter = new ArrayObjectAdapter(bcp);
            HeaderItem scenesHeaderItem = new HeaderItem(getString(R.string.tab_change_option_scenes));
            scenesHeader = new ListRow(2, scenesHeaderItem, scenesAdapter);

            // Tells the host fragment that data is ready, although the rows stay empty until
            // updateRows runs.
            getMainFragmentAdapter().getFragmentHost().notifyDataReady(getMainFragmentAdapter());
        }
    }

    private void updateRows() {
        // This guards refreshes that arrive before setupRows has created the adapters, for example
        // onResume before a successful setup.
        if (lightsAdapter == null || groupsAdapter == null || scenesAdapter == null) {
            return;
        }

        ArrayList<BridgeCardData> sortedLightList = new ArrayList<BridgeCardData>();
        ArrayList<BridgeCardData> sortedGroupList = new ArrayList<BridgeCardData>();
        ArrayList<BridgeCardData> sortedSceneList = new ArrayList<BridgeCardData>();

        // ----------------------- QUICK ACCESS LIGHTS -------------
        // collect copies of the lights marked for quick access

        ArrayList<LightInfo> fullLightsList = new ArrayList<LightInfo>();

        // The bridge's lists are read only when the settings status is 0. Otherwise all three
        // lists stay empty and any row on screen is removed.
        if (bridge.getSettings().getStatus() == 0) {
            fullLightsList = bridge.getLights();
            int size = fullLightsList.size();

            for (int i = 0; i < size; i++) {
                LightInfo light = fullLightsList.get(i);

                if (bridge.containsLightId(light.lightId)) {
                    // Each card gets its own snapshot, so the next diff compares fresh state
                    // against the previous snapshot rather than against the same object.
                    LightInfo clonedLight = (LightInfo) light.clone();
                    sortedLightList.add(new LightItem(clonedLight));
                }
            }
        }

        if (sortedLightList.size() == 0) {
            if (lightsHeaderAdded) {
                rootAdapter.remove(lightsHeader);
                lightsHeaderAdded = false;
            }
        } else {
            if (!lightsHeaderAdded) {
                // The lights row always goes first, at index 0.
                rootAdapter.add(0, lightsHeader);
                lightsHeaderAdded = true;
            }

            // Cards are matched by light id, ignoring case. A matched card is redrawn only when
            // its name, icon, colour, on state or reachability differs.
            lightsAdapter.setItems(sortedLightList, new DiffCallback() {
                @Override
                public boolean areContentsTheSame(Object o, Object t1) {
                    return sameContent((LightItem) o, (LightItem) t1);
                }

                @Override
                public boolean areItemsTheSame(Object o, Object t1) {
                    return sameId((LightItem) o, (LightItem) t1);
                }

                public boolean sameId(LightItem o, LightItem t1) {
                    return (o.getLight().lightId.equalsIgnoreCase(t1.getLight().lightId));
                }

                public boolean sameContent(LightItem o, LightItem l2) {

                    LightInfo firstLight = (LightInfo) o.getLight();
                    LightInfo lastLight = (LightInfo) l2.getLight();

                    // check name and icon
                    boolean nameMatch = firstLight.name.equals(lastLight.name);
                    boolean iconMatch = (firstLight.iconId == lastLight.iconId);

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

        if (bridge.getSettings().getStatus() == 0) {
            fullGroupsList = bridge.getGroups();

            int size = fullGroupsList.size();

            for (int i = 0; i < size; i++) {
                Group group = fullGroupsList.get(i);

                if (bridge.containsGroupId(group.id)) {
                    Group clonedGroup = (Group) group.clone();
                    sortedGroupList.add(new GroupItem(app, clonedGroup));
                }
            }
        }

        if (sortedGroupList.size() == 0) {
            if (groupsHeaderAdded) {
                rootAdapter.remove(groupsHeader);
                groupsHeaderAdded = false;
            }
        } else {
            if (!groupsHeaderAdded) {
                // Groups follow the lights row: index 1 when lights have cards, otherwise 0. With
                // no lights, the groups row is inserted at 0. sortedLightList matches
                // lightsHeaderAdded at this point, because the lights step has just updated it.
                int pos = (sortedLightList.size() > 0) ? 1 : 0;
                rootAdapter.add(pos, groupsHeader);
                groupsHeaderAdded = true;
            }

            // Groups are matched by id, ignoring case. Their contents are compared on name, icon
            // resource, colour, locked flag and visible flag.
            groupsAdapter.setItems(sortedGroupList, new DiffCallback() {
                @Override
                public boolean areContentsTheSame(Object o, Object t1) {
                    return sameContent((GroupItem) o, (GroupItem) t1);
                }

                @Override
                public boolean areItemsTheSame(Object o, Object t1) {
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
                    boolean iconMatch = (firstGroup.iconRes == lastGroup.iconRes);

                    // check color, state and reachability
                    boolean colorMatch = (firstGroup.getColor() == lastGroup.getColor());
                    // For groups, the locked flag plays the part of the light on state and the
                    // visible flag the part of reachability.
                    boolean stateMatch = (firstGroup.locked == lastGroup.locked);
                    boolean reachableMatch = (firstGroup.visible == lastGroup.visible);

                    return (stateMatch && iconMatch && nameMatch && colorMatch && reachableMatch);
                }
            });
        }

        // ----------------------- QUICK ACCESS SCENES -------------

        ArrayList<Scene> fullScenesList = new ArrayList<Scene>();

        if (bridge.getSettings().getStatus() == 0) {
            fullScenesList = bridge.getScenes();

            int size = fullScenesList.size();

            for (int i = 0; i < size; i++) {
                Scene scene = fullScenesList.get(i);

                if (bridge.containsSceneId(scene.sceneId)) {
                    // Scenes are wrapped directly without cloning. A scene with group lights
                    // yields two cards, the static one first and then the dynamic one, and both
                    // carry the same scene id.
                    sortedSceneList.add(new SceneItem(scene, false));

                    if (scene.hasGroupLights()) {
                        // second card for the dynamic variant
                        sortedSceneList.add(new SceneItem(scene, true));
                    }
                }
            }
        }

        if (sortedSceneList.size() == 0) {
            if (scenesHeaderAdded) {
                rootAdapter.remove(scenesHeader);
                scenesHeaderAdded = false;
            }
        } else {
            if (!scenesHeaderAdded) {
                // The scenes row goes after whichever rows have cards. With lights and groups
                // present it lands at index 2; with only groups, at 1; with neither, at 0.
                int pos = (sortedLightList.size() > 0) ? 1 : 0;
                pos += (sortedGroupList.size() > 0) ? 1 : 0;
                rootAdapter.add(pos, scenesHeader);
                scenesHeaderAdded = true;
            }

            // Only scene ids are compared, and contents always count as equal, so a card matched
            // by id keeps its bound view across refreshes.
            scenesAdapter.setItems(sortedSceneList, new DiffCallback() {
                @Override
                public boolean areContentsTheSame(Object o, Object t1) {
                    return sameContent((SceneItem) o, (SceneItem) t1);
                }

                @Override
                public boolean areItemsTheSame(Object o, Object t1) {
                    return sameId((SceneItem) o, (SceneItem) t1);
                }

                public boolean sameId(SceneItem o, SceneItem t1) {
                    return (o.getScene().sceneId.equalsIgnoreCase(t1.getScene().sceneId));
                }

                public boolean sameContent(SceneItem o, SceneItem s2) {
                    return true;
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rows are rebuilt each time the fragment resumes, which picks up changes made while a
        // detail activity was in front.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                QuickAccessTvFragment.this.updateRows();
            }
        });
    }
}
