/*
 * Shows all of the bridge's scenes as cards in one header-less row that is laid out as two lines.
 * A scene with group lights gets a second, dynamic card. setupRows creates the card adapter on
 * attach, fills it and then adds the row. updateRows refreshes the cards on the UI thread when
 * content becomes ready and on every resume. A click activates the scene; a long click opens the
 * scene detail activity with a cloned card.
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

import app.ui.colors.BridgeCardData;
import app.ui.colors.SceneItem;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.fragmentstv.TvQueryScenesActivity;

import model.Scene;

import java.util.ArrayList;

public class SceneTvFragment extends BridgeFragmentBase implements BridgeCardPresenter.CardLongClickListener {

    private ArrayObjectAdapter rootAdapter = null;
    private ArrayObjectAdapter scenesAdapter = null;

    public SceneTvFragment() {
        super();

        ListRowPresenter listRowPresenter = new ListRowPresenter();
        // The single row is split into two horizontal lines of cards.
        listRowPresenter.setNumRows(2);

        rootAdapter = new ArrayObjectAdapter(listRowPresenter);
        setAdapter(rootAdapter);

        setOnItemViewClickedListener(new BaseOnItemViewClickedListener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object o, RowPresenter.ViewHolder ce, Object o1) {
                bindItem(itemViewHolder, o, ce, (Row) o1);
            }

            public void bindItem(Presenter.ViewHolder vh, Object o, RowPresenter.ViewHolder ce, Row row) {
                // Each permitted click counts one attempt before the scene runs. When the check
                // fails, the click is ignored.
                if (app.licenseManager.checkAttempts(app)) {

                    app.licenseManager.countAttempt(app);

                    SceneItem item = (SceneItem) o;

                    item.execute(app,
                            bridge.getSettings().getSerialNumber(),
                            bridge.getSettings().getPort(),
                            bridge.getSettings().getAppKey(),
                            bridge.getSettings().getMacRaw());

                    // The dynamic and static variants of a scene are logged under separate keys.
                    if (item.isDynamic()) {
                        app.logContent("action", "scene_dyn_activate_tv");
                    } else {
                        app.logContent("action", "scene_activate_tv");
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
        applyTitle(getString(R.string.tab_title_scene));
        applyBackground(R.drawable.all4hue_tab_background_turquoise);
    }

    @Override
    public void showEmpty() {
        applyDescription(getString(R.string.info_scene_empty));
    }

    @Override
    public void onContentReady() {

        // The refresh is posted to the UI thread because it changes adapter contents.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SceneTvFragment.this.updateRows();
            }
        });
    }

    @Override
    public boolean onCardLongClick(int position, BridgeCardData card) {
        // Every card here is a SceneItem, because updateRows puts only SceneItems into the
        // adapter.
        SceneItem item = (SceneItem) card;
        Scene scene = item.getScene();
        // The detail activity receives a clone that keeps the dynamic flag, not the object the row
        // displays.
        BridgeCardData clonedCard = new SceneItem((Scene) scene.clone(), item.isDynamic());

        Intent intent = new Intent(getActivity().getBaseContext(), TvQueryScenesActivity.class);
        intent.putExtra("EXTRA_SCENE", clonedCard);
        // set actual bridge
        intent.putExtra("EXTRA_BRIDGE", bridge.getSettings().getMacRaw());

        startActivity(intent);
        return true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        setupRows();
    }

    private void setupRows() {
        if (isAdded()) {
            BridgeCardPresenter bcp = new BridgeCardPresenter(app, this);

            scenesAdapter = new ArrayObjectAdapter(bcp);
            // The adapter is filled before its row is added, so the row appears with its cards
            // already in place when the status allows.
            updateRows();

            // The row has no header item, only the scene cards.
            ListRow header = new ListRow(scenesAdapter);
            rootAdapter.add(header);

            getMainFragmentAdapter().getFragmentHost().notifyDataReady(getMainFragmentAdapter());
        }
    }

    private void updateRows() {
        if(scenesAdapter == null)
        {
            return;
        }

        ArrayList<BridgeCardData> sortedSceneList = new ArrayList<BridgeCardData>();

        // ----------------------- SCENES LIST -------------

        ArrayList<Scene> fullScenesList = new ArrayList<Scene>();

        // Scenes are listed only when the settings status is 0; otherwise an empty list clears
        // every card.
        if (bridge.getSettings().getStatus() == 0) {
            fullScenesList = bridge.getScenes();
            int size = fullScenesList.size();

            for (int i = 0; i < size; i++) {
                Scene scene = fullScenesList.get(i);
                // Every scene is shown here, unlike the quick-access view, which filters by id.
                sortedSceneList.add(new SceneItem(scene, false));

                // second card for the dynamic variant
                if (scene.hasGroupLights()) {
                    sortedSceneList.add(new SceneItem(scene, true));
                }
            }
        }

        // Cards are matched by scene id, ignoring case, and contents always count as equal. The
        // static and dynamic cards of one scene share an id.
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

    @Override
    public void onResume() {
        super.onResume();

        // The cards are refreshed on every resume, including the return from the scene detail
        // activity.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SceneTvFragment.this.updateRows();
            }
        });
    }

}
