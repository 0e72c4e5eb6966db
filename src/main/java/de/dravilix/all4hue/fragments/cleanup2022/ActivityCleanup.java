/*
 * Runs a multi-step cleanup wizard in a ViewPager2 with swiping turned off, so the toolbar's next
 * and back items are the only way to move between WizardStepFragment pages. goNext, goBack and
 * showPageOf call onLeave on the page being left, then showPage calls onShown on the target page,
 * moves the pager and rewrites the step title. Pages switch the menu items on and off through
 * setNextEnabled and setBackEnabled.
 */
package de.dravilix.all4hue.fragments.cleanup2022;

import androidx.appcompat.app.AppCompatActivity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager2.widget.ViewPager2;

import app.cleanup.steps.WizardPagerAdapter;
import app.cleanup.steps.WizardStepFragment;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.data.GlobalData;

import java.util.Locale;

public class ActivityCleanup extends AppCompatActivity
{
    private GlobalData globalData = null;

    private ViewPager2 pager = null;
    private WizardPagerAdapter adapter = null;

    private boolean nextEnabled = true;
    private boolean backEnabled = true;

    /**
     * Acts on the page now shown. A skippable page finishes the whole wizard with RESULT_OK, a
     * valid page is left and the next index shown, and a page that is neither keeps the wizard
     * where it is.
     */
    public void goNext()
    {
        int nextPage = pager.getCurrentItem() ;

        WizardStepFragment currentPage = (WizardStepFragment) adapter.createFragment(nextPage);

        if (currentPage.isSkippable())
        {
            finishWithResult();
        }
        else if (currentPage.isValid())
        {
            currentPage.onLeave();
            // Recomputed from the pager, so on page index 1 this shows index 2 and the title reads
            // step 3.
            nextPage = pager.getCurrentItem() + 1;
            showPage(nextPage, true);
        }
    }

    public void goBack()
    {
        // On the first page prevPage is -1 and nothing happens, which matches the back item that
        // onCreateOptionsMenu disables there.
        int prevPage = pager.getCurrentItem() - 1;
        if (prevPage >= 0)
        {
            ((WizardStepFragment) adapter.createFragment(pager.getCurrentItem())).onLeave();
            showPage(prevPage, true);
        }
    }

    public void finishWithResult()
    {
        setResult( Activity.RESULT_OK, getIntent());
        finish();
    }

    /**
     * With justEntered set, onShown runs before the pager moves. The title is 1-based, so index 2
     * in a five-page adapter reads step 3 of 5.
     */
    public void showPage(int nextPage, boolean justEntered)
    {
        WizardStepFragment nextPageFragment = (WizardStepFragment) adapter.createFragment(nextPage);
        if (justEntered)
        {
            nextPageFragment.onShown(true);
        }

        pager.setCurrentItem(nextPage);
        setTitle(String.format(Locale.ROOT, getString(R.string.view_title_wizard_cleanup_step_n), nextPage+1, adapter.getItemCount()));
    }

    /**
     * invalidateOptionsMenu makes Android rebuild the menu, so onCreateOptionsMenu applies the new
     * flag.
     */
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

    /**
     * A negative index means no page has that class, and the call is ignored.
     */
    public void showPageOf(Class pageClass)
    {
        int pageIndex = adapter.indexOfPage(pageClass);
        if (pageIndex >= 0)
        {
            ((WizardStepFragment) adapter.createFragment(pager.getCurrentItem())).onLeave();
            showPage(pageIndex, true);
        }
    }

    // *****************************************************************************************************************
    // Overrides / overridable
    // *****************************************************************************************************************
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_pager_activity);
        globalData = (GlobalData) getApplicationContext();

        // Find the toolbar view inside the activity layout
        setSupportActionBar( (Toolbar) findViewById(R.id.myToolbar));
        pager = findViewById(R.id.viewPager);
        pager.setUserInputEnabled(false);
        adapter = new WizardPagerAdapter(getApplicationContext(),this,  0);
        pager.setAdapter(adapter);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The first page's title is set here because showPage is not called at start.
        setTitle(String.format(Locale.ROOT, getString(R.string.view_title_wizard_cleanup_step_n), 1, adapter.getItemCount()));
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_wizard_next_back , menu);

        MenuItem nextButton = menu.findItem(R.id.action_next);
        nextButton.setEnabled(nextEnabled);
        MenuItem backButton = menu.findItem(R.id.action_back);
        // Back needs both the page's flag and a page before the current one.
        backButton.setEnabled((pager.getCurrentItem()>0) && backEnabled);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem i)
    {
        switch (i.getItemId())
        {
            case android.R.id.home:
                // Leaves without setting a result, so the caller gets the default RESULT_CANCELED.
                onBackPressed();
                break;

            case R.id.action_back:
                goBack();
                break;

            case R.id.action_next:
                goNext();
                break;

            default: return super.onOptionsItemSelected(i);
        }

        return true;
    }


    @Override
    public void onResume()
    {
        super.onResume();
    }
}
