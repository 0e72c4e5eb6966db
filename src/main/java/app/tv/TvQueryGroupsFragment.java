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
import app.ui.colors.GroupItem;
import de.dravilix.all4hue.fragmentstv.TvQueryGroupsActivity;
import app.hue.ui.Group;

import java.util.ArrayList;

/**
 * One row of group cards read from the current bridge. A short press toggles the group and a long
 * press opens TvQueryGroupsActivity with a copy of it.
 */
public class TvQueryGroupsFragment extends BridgeFragmentBase implements BridgeCardPresenter.CardLongClickListener
{
    /**
     * mainAdapter holds the single card row. itemsAdapter stays null until setupRows runs while
     * the fragment is added, and loadGroups relies on that null to skip work.
     */
    private ArrayObjectAdapter mainAdapter   = null;
    private ArrayObjectAdapter itemsAdapter = null;

    /******************************************************
    * Constructor
    ******************************************************/
    public TvQueryGroupsFragment()
    {
        // main adapter is the container for the list row
        ListRowPresenter        mainPresenterSelector = new ListRowPresenter();
        mainPresenterSelector.setNumRows(2);

        this.mainAdapter = new ArrayObjectAdapter(mainPresenterSelector);
        setAdapter(mainAdapter);

        // switch the clicked group
        setOnItemViewClickedListener(new BaseOnItemViewClickedListener()
        {
            @Override
            public void onItemClicked(Presenter.ViewHolder vh, Object o, RowPresenter.ViewHolder rvh, Object row)
            {
                onItemClicked(vh, o, rvh, (Row) row );
            }

            // o is expected to be a GroupItem, because itemsAdapter only ever receives GroupItem
            // lists; any other item would fail the cast.
            public void onItemClicked(Presenter.ViewHolder vh, Object o, RowPresenter.ViewHolder rvh, Row listRow)
            {
                // only react if the global lock is off
                if   (app.licenseManager.checkAttempts(app))
                {
                    // lock bridge update
                    app.licenseManager.countAttempt(app);

                    // toggle the group state
                    GroupItem gi = (GroupItem) o;
                    // The lock is taken before the toggle is sent, so a press that arrives while
                    // the lock is held fails the check above and sends nothing.
                    gi.execute(
                         app,
                         bridge.getSettings().getSerialNumber(),
                         bridge.getSettings().getPort(),
                         bridge.getSettings().getAppKey(),
                         bridge.getSettings().getMacRaw());

                    // Only presses that passed the lock check are logged.
                    app.logContent("action", "room_switch_tv");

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
        // loadGroups call returns at once.
        if (isAdded())
        {
            // add the presenter and create the row adapters
            BridgeCardPresenter cp = new BridgeCardPresenter(app, this);
            // This has to happen before loadGroups, which returns early while itemsAdapter is
            // null.
            itemsAdapter = new ArrayObjectAdapter(cp);

            // add the items to the adapter
            loadGroups();

            // The row wraps itemsAdapter itself, so later loadGroups calls update these cards
            // without building a new row.
            ListRow aux = new ListRow(itemsAdapter);
                                mainAdapter.add(aux);

            // tell the host fragment that the rows are ready
            getMainFragmentAdapter().getFragmentHost().notifyDataReady(getMainFragmentAdapter());
        }
    }

    //--------------------------------------------------------------------------------------------------------------------------------------
    //
    // Aux routine to load groups into rows of items
    //
    //--------------------------------------------------------------------------------------------------------------------------------------
    private void loadGroups( )
    {
        // check if the container is set properly
        if (itemsAdapter == null)
        {
            // This is reached when setupRows built nothing or a refresh arrives before it ran.
            return;
        }

        // collect copies of the bridge groups
        ArrayList<GroupItem> itemList = new ArrayList();

        int state = bridge.getSettings().getStatus();

        // Cards are built only when the state is 0. In any other state itemList stays empty, and
        // that empty list still goes through the same update below.
        if (state == 0)
        {
            ArrayList<Group> groups = bridge.getGroups();

            for (int i=0; i < groups.size(); i++)
            {
                // Each card wraps a clone, not the bridge's own Group. The next diff compares
                // these clones with freshly made ones.
                Group cg = (Group) ((Group) groups.get(i)).clone();
                GroupItem gi = new GroupItem(app, cg);
                itemList.add(gi);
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
                // Identity is the group id compared ignoring case, so ids "a1" and "A1" count as
                // the same card. The id must not be null.
                return areItemsSame((GroupItem) oldItem, (GroupItem) newItem);
            }

            /*************************************************
             *  compare for identical content
             *************************************************/
            @Override
            public boolean areContentsTheSame(Object oldItem, Object newItem)
            {
                // triggers reload of view holder if any content-relevant data is changed
                return areContentsSame((GroupItem) oldItem, (GroupItem) newItem);
            }

            /*************************************************
             * compare for equal content
             *************************************************/
            public boolean areContentsSame(GroupItem oldItem, GroupItem newItem)
            {
                // check name changes in order to trigger a view holder reload
                Group g1 = oldItem.getGroup();
                Group g2 = newItem.getGroup();

                // The name must not be null. A change in any field not compared here does not
                // rebind the card.
                boolean sameName    = (g1.name).equals(g2.name);
                boolean sameIcon    = (g1.iconRes == g2.iconRes);
                boolean sameColor   = (g1.getColor() == g2.getColor());
                boolean sameState   = (g1.locked == g2.locked);
                boolean sameBrightness = (g1.brightness == g2.brightness);

                return (sameState && sameIcon && sameName && sameColor && sameBrightness);
            }

            /*************************************************
             * compare for content that has the same id
             *************************************************/
            public boolean areItemsSame(GroupItem oldItem, GroupItem newItem)
            {
                // check only id changes
                Group g1 = oldItem.getGroup();
                Group g2 = newItem.getGroup();

                return ( (g1.id.equalsIgnoreCase(g2.id)) );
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
        applyTitle(getString(2132018585));
        applyBackground(2131231064);
    }

    @Override
    public void showEmpty()
    {
        applyDescription(getString(2132020206));
    }

    /**************************************************************************************************************************************************
     *
     * Runnable
     *
     *************************************************************************************************************************************************/
    @Override
    public void onContentReady( )
    {
        // execute main rows loading on main UI thread
        getActivity().runOnUiThread( new Runnable()
                                     {
                                         @Override
                                         public void run( )
                                         {
                                             // onContentReady needs getActivity() to be non-null,
                                             // so it may only be called while the fragment is
                                             // attached.
                                             TvQueryGroupsFragment.this.loadGroups();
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
        Group selectedGroup     = ((GroupItem) bcd).getGroup();
        // The position argument is not used; the card data identifies the group. The clone gives
        // the activity its own copy, separate from the Group the card shows.
        Group cg                = (Group) selectedGroup.clone();

        // create a new item that will be sent via intent extra to the query groups activity
        GroupItem   selectedItem = new GroupItem(app, cg);

        // start the query groups activity
        Intent i = new Intent(getActivity().getBaseContext(), TvQueryGroupsActivity.class);
        // This putExtra overload compiles only while GroupItem is Parcelable or Serializable.
        i.putExtra("EXTRA_GROUP", selectedItem);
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
