/*
 * Drives a step-by-step accessory reset wizard whose WizardStepFragment pages sit in a ViewPager2
 * that ignores swipes. The toolbar's next and back items call goNext and goBack. Leaving a page
 * calls its onLeave, entering one calls onShown(true), and each move rewrites the title as step n
 * of the total. Pages toggle the menu items through setNextEnabled and setBackEnabled, and a
 * skippable page ends the activity with RESULT_OK.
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

public class ActivityResetAccessories extends AppCompatActivity
{
    private GlobalData globalData = null;

    private ViewPager2 pager = null;
    private WizardPagerAdapter adapter = null;

    private boolean nextEnabled = true;
    private boolean backEnabled = true;


    public void goNext()
    {
        // Starts out holding the current index and becomes current + 1 only after the page passes
        // isValid and is left.
        int nextPage = pager.getCurrentItem() ;
        WizardStepFragment currentPage = (WizardStepFragment) adapter.createFragment(nextPage);

        // Skippability is checked before validity, so a skippable page finishes the wizard even if
        // isValid would fail.
        if (currentPage.isSkippable())
        {
            finishWithResult();
        }
        else if (currentPage.isValid())
        {
            currentPage.onLeave();
            nextPage = pager.getCurrentItem() + 1;
            showPage(nextPage, true);
        }
    }

    public void goBack()
    {
        // Index 0 gives -1, which skips the whole body, so the first page cannot be left
        // backwards.
        int prevPage = pager.getCurrentItem() - 1;
        if (prevPage >= 0)
        {
            ((WizardStepFragment) adapter.createFragment(pager.getCurrentItem())).onLeave();
            showPage(prevPage, true);
        }
    }

    public void finishWithResult()
    {
        // Hands the launching intent back unchanged as result data.
        setResult( Activity.RESULT_OK, getIntent());
        finish();
    }

    /**
     * For example, showPage(0, true) on a three-page adapter calls onShown(true) and sets the
     * title to step 1 of 3.
     */
    public void showPage(int nextPage, boolean justEntered)
    {
        WizardStepFragment nextPageFragment = (WizardStepFragment) adapter.createFragment(nextPage);
        if (justEntered)
        {
            nextPageFragment.onShown(true);
        }

        pager.setCurrentItem(nextPage);
        setTitle(String.format(Locale.ROOT, getString(R.string.view_title_wizard_reset_accessory_step_n), nextPage+1, adapter.getItemCount()));
    }

    public void setNextEnabled(boolean nextEnabled)
    {
        this.nextEnabled = nextEnabled;
        invalidateOptionsMenu();
    }

    public void setBackEnabled(boolean backEnabled)
    {
        // Only stored here; it takes effect when onCreateOptionsMenu runs again after the
        // invalidate.
        this.backEnabled = backEnabled;
        invalidateOptionsMenu();
    }

    public void showPageOf(Class pageClass)
    {
        // Jumps directly to the page of the given class. Before moving, it calls onLeave on the
        // current page, but it does not run goNext's isValid check.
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
        // A swipe would otherwise change pages without goNext's isValid check and without the
        // onLeave and onShown calls.
        pager.setUserInputEnabled(false);
        adapter = new WizardPagerAdapter(getApplicationContext(), this, 1);
        pager.setAdapter(adapter);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle(String.format(Locale.ROOT, getString(R.string.view_title_wizard_reset_accessory_step_n), 1, adapter.getItemCount()));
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
        // Evaluated on each rebuild, so back stays disabled on the first page whatever backEnabled
        // says.
        backButton.setEnabled((pager.getCurrentItem()>0) && backEnabled);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem i)
    {
        switch (i.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.action_back:
                goBack();
                break;

            case R.id.action_next:
                goNext();
                break;

            // Items this activity does not handle go to the superclass.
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
