/*
 * Lets the user choose one of three listed connection modes and turns that choice into connection
 * defaults for the rest of the wizard. The tapped row's position is kept in mode and mirrored as
 * the adapter's selection. getStepId copies it into the shared WizardState together with an SSL
 * flag and a port, and picks the next page. ManualBridgeFragment reads state.port and state.useSsl
 * when it builds its view.
 */
package app.pages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.adapter.ItemAdapter;
import app.adapter.SelectableListAdapter3;
import app.hue.ui.NamedItem;
import app.hue.ui.SpacingDecoration;
import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ConnectionModeFragment extends WizardStepFragment
    implements SelectableListAdapter3.ItemClickListener {

    // Layout elements
    private View rootView = null;
    private MyRecyclerView recyclerView = null;
    private SelectableListAdapter3 modeAdapter = null;
    private ItemAdapter wrapperAdapter = new ItemAdapter();

    // State
    private int mode = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onItemClick(NamedItem item, int pos,
                            int viewId, int groupId) {
        // The list position is used directly as the mode, so the order in which onCreateView adds
        // the three items decides which branch of getStepId runs.
        mode = pos;
        modeAdapter.selectItem(pos);
        wrapperAdapter.notifyDataSetChanged();
        recyclerView.invalidate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container,savedInstanceState);

        // Get layout
        rootView = inflater.inflate(R.layout.page_bridgelist, container, false);

        // Initialize recycler view
        recyclerView = rootView.findViewById(R.id.addBridgeList);

        getArguments();

        // Items are added in a fixed order, giving positions 0, 1 and 2, the only mode values
        // getStepId tells apart.
        List<NamedItem> connectModes = new ArrayList<>();
        connectModes.add(new NamedItem(getString(R.string.config_text_sslcaption),
                getString(R.string.config_text_sslsummary), "", 0));
        connectModes.add(new NamedItem(getString(R.string.config_text_tcpcaption),
                getString(R.string.config_text_tcpsummary), "", 0));
        connectModes.add(new NamedItem(getString(R.string.config_text_startupauto),
                getString(R.string.config_text_manualsummary), "", 0));
        modeAdapter = new SelectableListAdapter3(appContext,
                connectModes, getString(R.string.add_text_connect),
                getString(R.string.connection_caption),
                0, R.layout.list_item_simple,
                R.layout.list_title_multi);
        modeAdapter.setClickListener(this);
        modeAdapter.setUseAltIcons(true);
        modeAdapter.setSelectable(true);
        // Preselects the default mode 1, so if the user taps nothing getStepId sets SSL on, port
        // 443 and returns page 3.
        modeAdapter.selectItem(mode);
        wrapperAdapter.addSection(modeAdapter);

        // Wire the adapter to the view
        recyclerView.addItemDecoration(new SpacingDecoration(getResources().getDimensionPixelOffset(R.dimen.spacing_total)));
        recyclerView.setAdapter(wrapperAdapter);

        setHasOptionsMenu(true);

        return(rootView);
    }

    /**
     * Has side effects: each call overwrites state.mode, state.useSsl and state.port. The return
     * values are positions in WizardPagerAdapter's list, where 3 is GatewaySearchFragment and 2 is
     * ManualBridgeFragment. For example, mode 2 gives useSsl false, port 80 and page 2.
     */
    @Override
    public int getStepId() {
        // Store mode
        state.mode = mode;

        // Decide what to do next
        if (mode == 0) { // Plain HTTP
            state.useSsl = false;
            state.port = 80;
            return 3;
        } else if (mode == 1) { // HTTPS
            state.useSsl = true;
            state.port = 443;
            return 3;
        } else { // Manual address entry
            state.useSsl = false;
            state.port = 80;
            return 2;
        }
    }

    @Override
    public boolean isFinal() {
            return(false);
    }

    @Override
    public void onStepShown() {
        // The null checks cover the page being shown before onCreateView has built its views.
        if (modeAdapter != null)
            modeAdapter.selectItem(mode);
        if (recyclerView != null) {
            wrapperAdapter.notifyDataSetChanged();
            recyclerView.invalidate();
        }
    }
}
