/*
 * Shows one row with two cards: one opens the settings activity and the other opens the info
 * activity. The constructor sets a one-row presenter and the click listener. onAttach calls
 * setupRows, which fills the card adapter through loadEntries, adds it as a ListRow and tells the
 * host fragment the data is ready. The entries are fixed, so onContentReady reloads nothing.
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

import app.ui.colors.BridgeEntry;
import de.dravilix.all4hue.fragmentstv.TvInfoActivity;
import de.dravilix.all4hue.fragmentstv.TvSettingsActivity;

import java.util.ArrayList;

public class TvSettingsInfoFragment extends BridgeFragmentBase
{

    /**
     * Holds the single ListRow built in setupRows.
     */
    private ArrayObjectAdapter mainAdapter   = null;
    /**
     * Stays null until setupRows creates it, and loadEntries returns early while it is null.
     */
    private ArrayObjectAdapter itemsAdapter = null;

    /******************************************************
     * Constructor
     ******************************************************/
    public TvSettingsInfoFragment()
    {
        // main adapter is the container for the list row
        ListRowPresenter        mainPresenterSelector = new ListRowPresenter();
        // A single row, so the two cards sit side by side.
        mainPresenterSelector.setNumRows(1);

        this.mainAdapter = new ArrayObjectAdapter(mainPresenterSelector);
        // Set in the constructor while it is still empty, and filled once the fragment attaches.
        setAdapter(mainAdapter);

        // set item click listener for the entries
        setOnItemViewClickedListener(new BaseOnItemViewClickedListener()
        {
            @Override
            public void onItemClicked(Presenter.ViewHolder vh, Object o, RowPresenter.ViewHolder rvh, Object row)
            {
                // Forwards to the overload taking a Row, which assumes the clicked row is a Row.
                onItemClicked(vh, o, rvh, (Row) row );
            }

            public void onItemClicked(Presenter.ViewHolder vh, Object o, RowPresenter.ViewHolder rvh, Row listRow)
            {
                Intent i;

                // just start a different activity for settings or info
                if ( ((BridgeEntry) o).getType() == 0)
                {
                    // Type 0 is given only to the first card in loadEntries; any other type,
                    // including that card's type 1, opens the info activity.
                    i = new Intent(getActivity(), TvSettingsActivity.class);
                }
                else
                {
                    i = new Intent(getActivity(), TvInfoActivity.class);
                }

                startActivity(i);

            }

        });

    }

    //--------------------------------------------------------------------------------------------------------------------------------------
    //
    // TV bridge fragment implementation
    //
    //--------------------------------------------------------------------------------------------------------------------------------------
    @Override
    public boolean hasBridges( )
    {
        return false;
    }

    //--------------------------------------------------------------------------------------------------------------------------------------
    //
    // Setup the rows
    //
    //--------------------------------------------------------------------------------------------------------------------------------------
    private void setupRows( )
    {
        // When the fragment is not added, no row is built and the host is not told the data is
        // ready.
        if (isAdded())
        {
            // add the presenter and create the row adapters
            BridgeCardPresenter cp = new BridgeCardPresenter(app, null);
            // A null listener is passed to the presenter, so this page installs no long-click
            // handler.
            itemsAdapter = new ArrayObjectAdapter(cp);

            // add the items to the adapter
            loadEntries();

            ListRow aux = new ListRow(itemsAdapter);
            // Each card shares the same single row.
            mainAdapter.add(aux);

            // tell the host fragment that the rows are ready
            getMainFragmentAdapter().getFragmentHost().notifyDataReady(getMainFragmentAdapter());
        }
    }

    //--------------------------------------------------------------------------------------------------------------------------------------
    //
    // Aux routine to load main menu entries into rows of items
    //
    //--------------------------------------------------------------------------------------------------------------------------------------
    private void loadEntries( )
    {
        // check if the container is set properly
        if (itemsAdapter == null)
        {
            return;
        }

        // add all items to list
        ArrayList<BridgeEntry> itemList = new ArrayList();

        // Type 0 marks this card for the settings activity in the click listener.
        BridgeEntry cardItem   = new BridgeEntry(app, app.getString(2132020247), app.getString(2132020246), 2131230777);
                    cardItem.setType(0);
        itemList.add(cardItem);

        // Type 1 sends this card to the info activity branch.
        cardItem    = new BridgeEntry(app, app.getString(2132020239), app.getString(2132020238), 2131231136);
        cardItem.setType(1);
        itemList.add(cardItem);

        // Adds both cards starting at position 0 in one call.
        itemsAdapter.addAll(0, itemList);

    }

    //--------------------------------------------------------------------------------------------------------------------------------------
    //
    // implement BridgeFragmentBase
    //
    //--------------------------------------------------------------------------------------------------------------------------------------
    @Override
    public void setupHeader()
    {
        // set title and icon of the fragment that will be shown in the title view of MainFragment
        applyTitle(getString(2132020220));
        applyBackground(2131230777);
    }

    @Override
    public void showEmpty()
    {
        applyDescription(getString(2132020218));

    }

    /**************************************************************************************************************************************************
     *
     * Runnable
     *
     *************************************************************************************************************************************************/
    @Override
    public void onContentReady( )
    {
        // There is nothing to refresh, because both cards are built from fixed strings and are not
        // taken from bridge data.
        return;
    }

    //--------------------------------------------------------------------------------------------------------------------------------------
    //
    // Fragment management methods
    //
    //--------------------------------------------------------------------------------------------------------------------------------------
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Rows are built on attach, after the constructor has already set the empty main adapter.
        setupRows();
    }

}
