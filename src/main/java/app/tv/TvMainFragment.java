/*
 * Builds the TV browse menu and chooses the content page for each menu header. onAttach stores the
 * application context and GlobalData, and onCreate needs both: it reads the selected bridge, fills
 * the header adapter with a title row followed by page rows, installs the header presenters,
 * attaches the background manager and registers MainRowsFactory for PageRow. When a header is
 * selected, the factory creates a content fragment based on the header's id. The overview row (id
 * 0) is kept outside the adapter, and updateBridgeRow inserts or removes it on every resume.
 */
package app.tv;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;

import androidx.leanback.app.BackgroundManager;
import androidx.leanback.app.BrowseFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.PageRow;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowHeaderPresenter;

import billing.PurchaseFragment;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;

/**
 * Main TV browse fragment with one page row per main menu entry; the overview row is only shown on demand.
 */
public class TvMainFragment extends BrowseFragment
{

    private boolean firstLoad   = true;

    /**
     * Selected bridge, read once in onCreate; when null, updateBridgeRow counts zero entries and
     * hides the overview row.
     */
    private Bridge dataStore    = null;
    /**
     * Application context from onAttach, passed to every header presenter, so presenters can only
     * be built after attach.
     */
    private Context appContext  = null;
    /**
     * Application object cast in onAttach; onCreate and updateBridgeRow dereference it, so both
     * rely on onAttach having run first.
     */
    private GlobalData globalData  = null;

    /**
     * Header list: index 0 is the title row, and index 1 holds the overview row only while
     * bridgeRowShown is true.
     */
    private ArrayObjectAdapter rowsAdapter = null;
    private BackgroundManager backgroundManager = null;
    private MainRowsFactory rowsFactory = null;

    /**
     * Kept as fields so updateBridgeRow can insert and remove bridgeRow by reference.
     */
    private PageRow bridgeRow, lightsRow, groupsRow, scenesRow, schedulesRow, settingsRow, aboutRow;
    /**
     * Mirrors whether bridgeRow is currently in rowsAdapter, so repeated resumes neither add it
     * twice nor remove it when absent.
     */
    private boolean bridgeRowShown      = false;

    /********************************************************
     * Aux routine to create all the main menu rows
     ********************************************************/
    private void buildRows()
    {
        // define adapter
        rowsAdapter = new ArrayObjectAdapter(new RowHeaderPresenter());
        // The adapter is set before rows are added; each later add is published through the
        // adapter to the browse view.
        setAdapter(rowsAdapter);

        // create the main title menu header
        IconGuidedAction spinnerObj  = new IconGuidedAction(99);
        // The title row's id of 99 matches no branch in createFragment, so if it were ever
        // selected the factory would fall back to the overview fragment.
        final PageRow mainMenuTitleRow = new PageRow(spinnerObj);
              rowsAdapter.add(mainMenuTitleRow);

        // create the main title menu entries (rows); the overview row is added later on demand
        IconGuidedAction mainGuide;

              // Id 0 maps to QuickAccessTvFragment; this row is created but not added here, and
              // updateBridgeRow places it at index 1.
              mainGuide = new IconGuidedAction(0, getString(2132020214), getString(2132020213), 2131231138);
              bridgeRow = new PageRow(mainGuide);

              // The ids 1 to 6 must stay in step with the branches in
              // MainRowsFactory.createFragment, and the order of the add calls sets the header
              // order.
              mainGuide = new IconGuidedAction(1, getString(2132020211), getString(2132020210), 2131230913);
              lightsRow = new PageRow(mainGuide);
              rowsAdapter.add(lightsRow);

              mainGuide = new IconGuidedAction(2, getString(2132020208), getString(2132020207), 2131231064);
              groupsRow = new PageRow(mainGuide);
              rowsAdapter.add(groupsRow);

              mainGuide = new IconGuidedAction(3, getString(2132020217), getString(2132020216), 2131231131);
              scenesRow = new PageRow(mainGuide);
              rowsAdapter.add(scenesRow);

              mainGuide = new IconGuidedAction(4, getString(2132020205), getString(2132020204), 2131230764);
              schedulesRow = new PageRow(mainGuide);
              rowsAdapter.add(schedulesRow);

              mainGuide = new IconGuidedAction(5, getString(2132020220), getString(2132020219), 2131230777);
              settingsRow = new PageRow(mainGuide);
              rowsAdapter.add(settingsRow);

              // Id 6 opens PurchaseFragment in the factory.
              mainGuide = new IconGuidedAction(6, getString(2132020233), getString(2132020229), 2131230781);
              aboutRow = new PageRow(mainGuide);
              rowsAdapter.add(aboutRow);

    }

    /*****************************************************************************************************************
     * Setup the presenters for the fragment
     *
     * Primary and non-primary header items use different presenters.
     ******************************************************************************************************************/
    private void setupPresenters()
    {
        // Headers start visible, and the back key returns from a content page to the header list.
        setHeadersState(HEADERS_ENABLED);

        setHeadersTransitionOnBackEnabled(true);

        // Brand color is taken from a color resource.
        setBrandColor(getResources().getColor(2131099650));

        // set presenter
        setHeaderPresenterSelector(new PresenterSelector()
        {
            /**********************************************
             * Return respective presenter depending on item type
             **********************************************/
            @Override
            public Presenter getPresenter(Object item)
            {
                // Every item is assumed to be a PageRow wrapping an IconGuidedAction, as buildRows
                // creates them.
                IconGuidedAction itemDetail  = (IconGuidedAction) ((PageRow) item).getHeaderItem();

                // Primary header items get a presenter that takes no focus; every other item gets
                // the icon presenter.
                if (itemDetail.isPrimary())
                {
                    // appContext is null before onAttach has run, so presenters must not
                    // be requested before the fragment is attached.
                    return new FocuslessActionPresenter(TvMainFragment.this.appContext);
                }
                else
                {
                    return new IconActionPresenter(TvMainFragment.this.appContext);
                }

            }

        });

    }

    /*****************************************************************************************************************
     * Show the overview row only if it is enabled and the bridge has lights, groups or scenes
     ******************************************************************************************************************/
    public void updateBridgeRow()
    {
        // Starts at zero so that a missing bridge counts as empty and the row is hidden.
        int bridgeEntryCount = 0;

        if (dataStore != null)
        {
            // Example: 0 lights, 0 groups and 2 scenes give 2, which is above zero, so the row is
            // shown if the preference allows it.
            bridgeEntryCount    = dataStore.getLightIdCount() + dataStore.getGroupIdCount() + dataStore.getSceneIdCount();
        }

        if (globalData.preferences.tvShowQa && bridgeEntryCount > 0)
        {
            if (!bridgeRowShown)
            {
                // Inserting at index 1 puts the row right after the title row and ahead of the
                // lights row.
                rowsAdapter.add(1, bridgeRow);
                bridgeRowShown = true;
            }

        }
        else
        {
            if (bridgeRowShown)
            {
                // Removal is by reference, so the row object must be the same bridgeRow instance
                // that was added.
                rowsAdapter.remove(bridgeRow);
                bridgeRowShown = false;
            }

        }

    }

    /**************************************************************************************************************************************************
     *
     * Activity lifecycle methods
     *
     *
     *************************************************************************************************************************************************/
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        appContext  = activity.getApplicationContext();
        // The application object must be a GlobalData, or this cast throws.
        globalData  = (GlobalData) appContext.getApplicationContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The bridge is fetched only here, so this instance keeps the bridge that was selected at
        // creation time.
        dataStore       = globalData.getSelectedBridge();

        // set up
        buildRows();
        // Runs after buildRows, so the presenter selector only ever sees the PageRows built there.
        setupPresenters();

        // One BackgroundManager is bound to the activity window and shared with the factory, which
        // clears it for each new page.
        backgroundManager      = BackgroundManager.getInstance(getActivity());
        backgroundManager.attach(getActivity().getWindow());
        // The factory receives the fragment and GlobalData as its owner and context.
        rowsFactory = new MainRowsFactory(backgroundManager, this, globalData);

        // factory for main menu fragments
        getMainFragmentRegistry().registerFragment(PageRow.class, rowsFactory);

    }

    /**************************************************************************************************************************************************
     *
     * Setup layout
     *
     *
     *************************************************************************************************************************************************/
    @Override
    public void onResume()
    {
        // Re-checking on every resume means changes to the preference or to the bridge's counts
        // since the last resume show or hide the overview row.
        super.onResume();

        // check bridge info display condition
        updateBridgeRow();

    }

    /**************************************************************************************************************************************************
     *
     * Factory class for the main menu fragments
     *
     *
     *************************************************************************************************************************************************/
    public static class MainRowsFactory extends BrowseFragment.FragmentFactory
    {

        private TvMainFragment owner               = null;
        private Context context                     = null;

        /**
         * The same manager the fragment attached to the activity window.
         */
        private final BackgroundManager backgroundManager;

        /**********************************************************************
         * Constructor
         **********************************************************************/
        MainRowsFactory(BackgroundManager backgroundManager, TvMainFragment owner, Context context)
        {
            this.backgroundManager  = backgroundManager;
            this.owner              = owner;
            this.context            = context;
        }

        @Override
        public Fragment createFragment(Object row)
        {
            // The factory is registered only for PageRow, so every row that arrives here is a Row
            // whose header item carries the menu id.
            Row myRow  = (Row) row;

            // Clears the previous page's background so that each new page starts without one.
            backgroundManager.setDrawable(null);

            // empty fragment args
            Bundle args = new Bundle();

            // case discrimination according to the selected main menu item
            Fragment mainFragment;
            // Example: settingsRow was built with id 5, so selecting it reaches the rowId == 5L
            // branch and creates TvSettingsInfoFragment.
            long rowId = myRow.getHeaderItem().getId();

            if (rowId == 0L)
            {
                mainFragment    = new QuickAccessTvFragment();
            }
            else if (rowId == 1L)
            {
                mainFragment    = new TvQueryLightsFragment();
            }
            else if (rowId == 2L)
            {
                mainFragment    = new TvQueryGroupsFragment();
            }
            else if (rowId == 3L)
            {
                mainFragment    = new SceneTvFragment();
            }
            else if (rowId == 4L)
            {
                mainFragment    = new BridgeListFragment();
            }
            else if (rowId == 5L)
            {
                mainFragment    = new TvSettingsInfoFragment();
            }
            else if (rowId == 6L)
            {
                mainFragment    = new PurchaseFragment();
            }
            else
            {
                // unknown rows fall back to the overview
                mainFragment   = new QuickAccessTvFragment();
            }

            // load the selected fragment belonging to the row title
            mainFragment.setArguments(args);

            // The browse fragment shows the returned fragment in its content area.
            return mainFragment;
        }

    }

}
