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

import app.ui.colors.BridgeCardData;
import app.ui.colors.LightItem;
import de.dravilix.all4hue.fragmentstv.TvQueryLightsActivity;
import d2.LightInfo;

import java.util.ArrayList;

/**
 * One row of light cards read from the current bridge. A short press toggles the light and a long
 * press opens TvQueryLightsActivity with a copy of it.
 */
public class TvQueryLightsFragment extends BridgeFragmentBase implements BridgeCardPresenter.CardLongClickListener
{
    /**
     * mainAdapter holds the single card row. itemsAdapter stays null until setupRows runs while
     * the fragment is added, and loadLights relies on that null to skip work.
     */
    private ArrayObjectAdapter mainAdapter  = null;
    private ArrayObjectAdapter itemsAdapter = null;

    /******************************************************
    * Constructor
    ******************************************************/
    public TvQueryLightsFragment()
    {
        // main adapter is the container for the list row
        ListRowPresenter               mainPresenterSelector = new ListRowPresenter();
        mainPresenterSelector.setNumRows(2);

        this.mainAdapter = new ArrayObjectAdapter(mainPresenterSelector);
              setAdapter(mainAdapter);

        // set item click listener for device items
        setOnItemViewClickedListener(new BaseOnItemViewClickedListener()
        {
            @Override
            public void onItemClicked(Presenter.ViewHolder vh, Object o, RowPresenter.ViewHolder rvh, Object row)
            {
                onItemClicked(vh, o, rvh, (Row) row );
            }

            // o is expected to be a LightItem, because itemsAdapter only ever receives LightItem
            // lists; any other item would fail the cast.
            public void onItemClicked(Presenter.ViewHolder vh, Object o, RowPresenter.ViewHolder rvh, Row listRow)
            {
                // only react if the global lock is off
                if   (app.licenseManager.checkAttempts(app))
                {
                    // lock bridge update
                    app.licenseManager.countAttempt(app);

                    // toggle the light state
                    LightItem li = (LightItem) o;
                    // The lock is taken before the toggle is sent, so a press that arrives while
                    // the lock is held fails the check above and sends nothing.
                    li.execute(
                            app,
                            bridge.getSettings().getSerialNumber(),
                            bridge.getSettings().getPort(),
                            bridge.getSettings().getAppKey(),
                            bridge.getSettings().getMacRaw());

                    // Only presses that passed the lock check are logged.
                    app.logContent("action", "light_switch_tv");
                }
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
        return true;
    }

    //--------------------------------------------------------------------------------------------------------------------------------------
    //
    // Setup the rows
    //
    //--------------------------------------------------------------------------------------------------------------------------------------
    private void setupRows( )
    {
        // When isAdded() is false nothing is built and itemsAdapter stays null, so every later
        // loadLights call returns at once.
        if (isAdded())
        {
            // add the presenter and create the row adapters
            BridgeCardPresenter cp = new BridgeCardPresenter(app, this);
            // This has to happen before loadLights, which returns early while itemsAdapter is
            // null.
            itemsAdapter = new ArrayObjectAdapter(cp);

            // add the items to the adapter
            loadLights();

            // The row wraps itemsAdapter itself, so later loadLights calls update these cards
            // without building a new row.
            ListRow aux = new ListRow(itemsAdapter);
            mainAdapter.add(aux);

            // tell the host fragment that the rows are ready
            getMainFragmentAdapter().getFragmentHost().notifyDataReady(getMainFragmentAdapter());
        }
    }

    //--------------------------------------------------------------------------------------------------------------------------------------
    //
    // Aux routine to load lights into rows of items
    //
    //--------------------------------------------------------------------------------------------------------------------------------------
    private void loadLights( )
    {
        // check if the container is set properly
        if (itemsAdapter == null)
        {
            // This is reached when setupRows built nothing or a refresh arrives before it ran.
            return;
        }

        // collect copies of the bridge lights
        ArrayList<LightItem> itemList = new ArrayList();

        int state = bridge.getSettings().getStatus();

        // Cards are built only when the state is 0. In any other state itemList stays empty, and
        // that empty list still goes through the same update below.
        if (state == 0)
        {
            ArrayList<LightInfo> lights = bridge.getLights();

            for (int i=0; i < lights.size(); i++)
            {
                // Each card wraps a clone, not the bridge's own Light. The next diff compares
                // these clones with freshly made ones.
                LightInfo cl = (LightInfo) ((LightInfo) lights.get(i)).clone();
                LightItem li = new LightItem(cl);
                itemList.add(li);

            }
        }

        // always set the whole list to the item adapter, the diff callback decides what is rebound
        itemsAdapter.setItems(itemList, new androidx.leanback.widget.DiffCallback()
        {

            /*************************************************
             * compares for identical objects
             *************************************************/
            @Override
            public boolean areItemsTheSame(Object oldItem, Object newItem)
            {
                // Identity is uniqueId compared ignoring case, so "ab-01" and "AB-01" count as the
                // same light. uniqueId must not be null.
                return areItemsSame((LightItem) oldItem, (LightItem) newItem);
            }

            /*************************************************
             *  compare for identical content
             *************************************************/
            @Override
            public boolean areContentsTheSame(Object oldItem, Object newItem)
            {
                // triggers reload of view holder if any content-relevant data is changed
                return areContentsSame((LightItem) oldItem, (LightItem) newItem);
            }

            /*************************************************
             * compare for equal content
             *************************************************/
            public boolean areContentsSame(LightItem oldItem, LightItem newItem)
            {
                // check name changes in order to trigger a view holder reload
                LightInfo l1 = oldItem.getLight();
                LightInfo l2 = newItem.getLight();

                // The name and state must not be null. Only the on flag and the brightness are
                // taken from state, so other state changes do not rebind the card.
                boolean sameName    = (l1.name).equals(l2.name);
                boolean sameIcon    = (l1.iconId == l2.iconId);
                boolean sameColor   = (l1.getColor() == l2.getColor());
                boolean sameState   = (l1.state.isOn() == l2.state.isOn());
                boolean sameBrightness = (l1.state.getBrightness() == l2.state.getBrightness());

                return (sameState && sameIcon && sameName && sameColor && sameBrightness);
            }

            /*************************************************
             * compare for content that has the same id
             *************************************************/
            public boolean areItemsSame(LightItem oldItem, LightItem newItem)
            {
                // check only id changes
                LightInfo l1 = oldItem.getLight();
                LightInfo l2 = newItem.getLight();

                return ( (l1.uniqueId.equalsIgnoreCase(l2.uniqueId)) );
            }

        });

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
        applyTitle( getString(2132020211) );
        applyBackground( 2131230913 );
    }

    @Override
    public void showEmpty()
    {
        applyDescription(getString(2132020209));
    }

    /**************************************************************************************************************************************************
     *
     * Runnable
     *
     *************************************************************************************************************************************************/
    @Override
    public void onContentReady( )
    {
        // execute page loading on main UI thread
        getActivity().runOnUiThread( new Runnable()
                                     {
                                         @Override
                                         public void run( )
                                         {
                                            // onContentReady needs getActivity() to be non-null,
                                            // so it may only be called while the fragment is
                                            // attached.
                                            TvQueryLightsFragment.this.loadLights();
                                         }

                                    });
    }

    //--------------------------------------------------------------------------------------------------------------------------------------
    //
    // Implementation of BridgeCardPresenter.CardLongClickListener
    //
    //--------------------------------------------------------------------------------------------------------------------------------------
    @Override
    public boolean onCardLongClick(int position, BridgeCardData bcd)
    {
        // get the clicked object from the base item using the view holder position and copy the reference
        LightInfo selectedLight     = ((LightItem) bcd).getLight();
              // The position argument is not used; the card data identifies the light. The clone
              // gives the activity its own copy, separate from the Light the card shows.
              LightInfo cl          = (LightInfo) selectedLight.clone();

        // create a new item that will be sent via intent extra to the query lights activity
        LightItem   selectedItem = new LightItem(cl);

        // start the query lights activity
        Intent i = new Intent(getActivity().getBaseContext(), TvQueryLightsActivity.class);
        // This putExtra overload compiles only while LightItem is Parcelable or Serializable.
        i.putExtra("EXTRA_LIGHT", selectedItem);
        // Only the bridge id is passed, so the activity has to look the bridge up again by this
        // id.
        i.putExtra("EXTRA_BRIDGE", bridge.getSettings().getMacRaw());

        startActivity(i);

        return true;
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
        // Every attach runs setupRows, and each run hands mainAdapter a new row around a new
        // itemsAdapter.
        setupRows();
    }

}
