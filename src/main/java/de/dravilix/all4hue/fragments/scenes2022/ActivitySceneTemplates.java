/*
 * Hosts a paged flow over scene fragments: a ViewPager2 with swipes disabled shows BaseFragment
 * pages from a SceneFragmentAdapter built for the bridge currently selected in GlobalData. The
 * next and back toolbar items step through the pages. The page being left gets refreshContent and
 * the page being shown gets setSelectedState(true). A page whose canSelect is true ends the
 * activity with RESULT_OK, and setHomeBackEnabled can mute the up arrow.
 */
package de.dravilix.all4hue.fragments.scenes2022;

import androidx.appcompat.app.AppCompatActivity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager2.widget.ViewPager2;

import app.scenes.BaseFragment;
import app.scenes.SceneFragmentAdapter;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;

public class ActivitySceneTemplates extends AppCompatActivity
{
    private GlobalData globalData = null;

    private ViewPager2 pager = null;
    private SceneFragmentAdapter adapter = null;

    private boolean nextEnabled = true;
    private boolean homeBackEnabled = true;
    private boolean backEnabled = true;

    public void showPageOf(Class c)
    {
        // A negative result means no page has that class, and the jump is skipped.
        int i = adapter.indexOfPageClass(c);
        if (i >= 0)
        {
            ((BaseFragment)adapter.createFragment(pager.getCurrentItem())).refreshContent();
            showPage(i, true);
        }
    }

    /**
     * canSelect is checked before isEditable. A page that is neither leaves the pager where it is.
     */
    public void goNext()
    {
        int nextPage = pager.getCurrentItem() ;

        BaseFragment currentFragment = (BaseFragment) adapter.createFragment(nextPage);

        if (currentFragment.canSelect())
        {
            // finish the dialog...
            finishWithResult();
        }
        else
        {
            if (currentFragment.isEditable())
            {
                currentFragment.refreshContent();
                // Recomputed from the pager, so from index 0 this moves to index 1.
                nextPage = pager.getCurrentItem() + 1;
                showPage(nextPage, true);
            }
        }
    }

    public void goBack()
    {
        int prevPage = pager.getCurrentItem() - 1;
        if (prevPage >= 0)
        {
            ((BaseFragment) adapter.createFragment(pager.getCurrentItem())).refreshContent();
            showPage(prevPage, true);
        }
    }

    public void finishWithResult()
    {
        setResult( Activity.RESULT_OK, getIntent());
        finish();
    }

    /**
     * Only marks the target fragment as selected and moves the pager. No title is set here, unlike
     * the wizard activities.
     */
    public void showPage(int nextPage, boolean justEntered)
    {
        BaseFragment nextPageFragment = (BaseFragment) adapter.createFragment(nextPage);
        if (justEntered)
        {
            nextPageFragment.setSelectedState(true);
        }
        pager.setCurrentItem(nextPage);
    }

    /**
     * Stored without rebuilding the menu, because it is read only when the up arrow is pressed in
     * onOptionsItemSelected.
     */
    public void setHomeBackEnabled(boolean homeBackEnabled)
    {
        this.homeBackEnabled = homeBackEnabled;
    }

    public void setNextEnabled(boolean nextEnabled)
    {
        this.nextEnabled = nextEnabled;
        invalidateOptionsMenu();
    }

    public void setBackEnabled(boolean backEnabled)
    {
        this.backEnabled = backEnabled;
        invalidateOptionsMenu();
    }


    // *****************************************************************************************************************
    // Overrides / overridable
    // *****************************************************************************************************************
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_pager_activity);
        // The cast throws ClassCastException if the application object is not a GlobalData.
        globalData = (GlobalData) getApplicationContext();

        // Find the toolbar view inside the activity layout
        setSupportActionBar( (Toolbar) findViewById(R.id.myToolbar));
        pager = findViewById(R.id.viewPager);
        pager.setUserInputEnabled(false);
        // The adapter is bound to the bridge that is selected when the activity is created.
        // Choosing another bridge later does not affect this instance.
        Bridge bridge = globalData.getSelectedBridge();
        adapter = new SceneFragmentAdapter(getApplicationContext(), this, bridge);
        pager.setAdapter(adapter);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_wizard_next_back, menu);

        MenuItem nextButton = menu.findItem(R.id.action_next);
        nextButton.setEnabled(nextEnabled);
        MenuItem backButton = menu.findItem(R.id.action_back);
        // Back needs a page before the current one as well as the stored flag.
        backButton.setEnabled((pager.getCurrentItem()>0) && backEnabled);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem i)
    {
        switch (i.getItemId())
        {
            case android.R.id.home:
                // When disabled, the up arrow stays visible but the press is consumed without
                // leaving.
                if (homeBackEnabled)
                {
                    onBackPressed();
                }
                break;

            case R.id.action_next:
                goNext();
                break;

            case R.id.action_back:
                goBack();
                break;

            default:
                return super.onOptionsItemSelected(i);
        }

        return true;
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }
}
