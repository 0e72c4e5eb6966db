package app.tv;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.DiffCallback;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.BaseOnItemViewClickedListener;
import androidx.leanback.widget.RowPresenter;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.fragmentstv.TvQueryBridgesActivity;
import de.dravilix.all4hue.fragmentstv.startup.TvSearchBridgeActivity;

import app.ui.colors.BridgeCardData;
import app.ui.colors.BridgeEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Bridge list for startup or bridge menu
 */
public class BridgeListFragment extends BridgeFragmentBase
        implements BridgeCardPresenter.CardLongClickListener {

    // Populate rows
    private ArrayObjectAdapter rowAdapter = null;
    private ArrayObjectAdapter cardAdapter = null;

    // Default constructor
    public BridgeListFragment() {
        super();

        // Prepare first row (second row is separate)
        ListRowPresenter presenter = new ListRowPresenter();
        presenter.setNumRows(1);
        rowAdapter = new ArrayObjectAdapter(presenter);
        setAdapter(rowAdapter);

        // Handle click on item card
        setOnItemViewClickedListener(new BaseOnItemViewClickedListener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder viewHolder, Object item,
                          RowPresenter.ViewHolder rowViewHolder, Object row) {

                // Valid element
                BridgeEntry selectedBridge = (BridgeEntry) item;
                if (selectedBridge.isBridge()) {
                    // Validate access to a selected item
                    if (app.licenseManager.isBasicOrAdmin() || (selectedBridge.getIndex() <= 0)) {
                        // Select the bridge
                        app.setSelectedBridgeIndex(selectedBridge.getIndex());

                        // Reload the grid
                        refreshCards();
                    } else {
                        // Show warning, if this is not the first bridge
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(getActivity().getApplicationContext(),
                                        R.string.tv_warning_select, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                } else {
                    // Start search bridge
                    Intent activity = new Intent(getActivity().getBaseContext(), TvSearchBridgeActivity.class);
                    startActivity(activity);
                }

            }
        });
    }

    /**
     * Link binder to item data
     */
    private void initAdapters() {
        if (isAdded()) {
            // Adaptor binder
            BridgeCardPresenter presenter = new BridgeCardPresenter(app, this);

            // Create grid adapter
            cardAdapter = new ArrayObjectAdapter(presenter);
            refreshCards();

            // Update grid
            ListRow iheader = new ListRow(cardAdapter);
            rowAdapter.add(iheader);

            // Relocate focus
            getMainFragmentAdapter().getFragmentHost().notifyDataReady(getMainFragmentAdapter());
        }
    }

    /**
     * Reads content of grid
     */
    private void refreshCards() {
        // Not yet ready?
        if (cardAdapter == null) {
            return;
        }

        // List of bridges
        List<BridgeCardData> elements = new ArrayList<>();

        // Add a card for each bridge
        int selected = app.getSelectedBridgeIndex();

        // Add bridges
        for (int i = 0; i < app.getBridgeCount(); i++) {
            Bridge item = app.getBridge(i);
            elements.add(new BridgeEntry(app, item, (i == selected), i));
        }

        // Add card for bridge search
        elements.add(new BridgeEntry(app, app.getString(R.string.main_machine_menu_add_bridge),
                app.getString(R.string.main_machine_menu_add_bridge_desc), R.drawable.ic_tv_add));

        // Modify the content of the grid item
        cardAdapter.setItems(elements, new DiffCallback() {
            @Override
            public boolean areContentsTheSame(Object oldItem, Object newItem) {
                // Bridge equality
                return sameBridge((BridgeEntry) oldItem, (BridgeEntry) newItem);
            }

            @Override
            public boolean areItemsTheSame(Object oldItem, Object newItem) {
                // Card content equality
                return sameContent((BridgeEntry) oldItem, (BridgeEntry) newItem);
            }

            ///
            /// Compares bridges
            ///
            private boolean sameBridge(BridgeEntry oldItem, BridgeEntry newItem) {
                // Same element
                Bridge bridgeOld = oldItem.getBridge();
                Bridge bridgeNew = newItem.getBridge();

                boolean sameElement = (oldItem.getIndex() == newItem.getIconResource());
                boolean sameId = ((bridgeOld != null) && (bridgeNew != null)) ?
                        bridgeOld.getSettings().getMacRaw().equals(bridgeNew.getSettings().getMacRaw()) : true;

                return sameElement && sameId;
            }


            ///
            /// Compares the content
            ///
            private boolean sameContent(BridgeEntry oldItem, BridgeEntry newItem) {
                if ((oldItem.getBridge() != null) && (newItem.getBridge() != null)) {
                    return oldItem.getBridge().getSettings().getMacRaw().equalsIgnoreCase(newItem.getBridge().getSettings().getMacRaw());
                }

                return true;
            }
        });
    }

    @Override
    public boolean hasBridges() {
        return false;
    }

    @Override
    public void setupHeader() {
        // Set more content to views
        applyTitle(getString(R.string.main_machine_menu_settings_search));
        applyBackground(R.drawable.tv_background);
    }

    @Override
    public void showEmpty() {
        // Show something
        applyDescription(getString(R.string.tv_list_settings_select));
    }

    @Override
    public void onContentReady() {
    }

    /**
     * Will be answered by TV scrollable card view to process on long-press
     */
    @Override
    public boolean onCardLongClick(int id, BridgeCardData item) {
        BridgeEntry entry = (BridgeEntry) item;

        // Edit a single bridge
        if (entry.isBridge()) {
            // Create intent for the bridge query page
            Intent activity = new Intent(getActivity().getBaseContext(), TvQueryBridgesActivity.class);
            activity.putExtra("EXTRA_BRIDGE", entry.getBridge().getSettings().getMacRaw());
            activity.putExtra("EXTRA_INDEX", entry.getIndex());

            // Request detail page
            startActivityForResult(activity, 1234);
        }

        return true;
    }

    /**
     * Retrieves the result from the bridge query activity
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == 1234) && (resultCode == Activity.RESULT_OK)) {
            // Just refresh the card views
            refreshCards();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Populate initial content
        initAdapters();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refresh the card views on UI thread
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                refreshCards();
            }
        });
    }

}
