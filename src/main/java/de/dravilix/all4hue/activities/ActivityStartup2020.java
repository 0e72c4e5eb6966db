/*
 * Runs the phone startup wizard in a swipe-controlled ViewPager, or skips it depending on
 * GlobalData's startup state, and opens ActivityMain when done. WizardPagerAdapter supplies the
 * pages as WizardStepFragment instances. The public goNext, goPrevious, goToPage and
 * setNextEnabled methods move or gate the wizard, and the Next menu item calls goNext. goNext asks
 * the current step whether it is final and, if not, which page comes next. setNextEnabled stores a
 * flag that onCreateOptionsMenu applies each time the menu is rebuilt.
 */
package de.dravilix.all4hue.activities;

import androidx.appcompat.app.AppCompatActivity;

import app.pages.WizardPagerAdapter;
import app.pages.WizardStepFragment;
import app.theme.ThemeHelper;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.activities.firststart.FragmentStartupViewPagerSwipeControlled;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;

/**
 * A Class displaying the pages of the startup wizard.
 *
 */
public class ActivityStartup2020 extends AppCompatActivity {

    private GlobalData globalData = null;
    private boolean nextEnabled = true;

    private FragmentStartupViewPagerSwipeControlled viewPager = null;
    private WizardPagerAdapter pagerAdapter = null;


    /**
     * Finishing after the start removes the wizard from the back stack, so back does not return
     * here.
     */
    public void openMain() {

        Intent main = new Intent(getApplicationContext(), ActivityMain.class);
        startActivity(main);
        finish();

    }


    private void setupPager() {

        // setup the pager adapter
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

                // Rebuilds the menu on every page change so the Next item state is applied again.
                invalidateOptionsMenu();
                WizardStepFragment f = (WizardStepFragment)pagerAdapter.instantiateItem(viewPager, position);

            }

        });

        // set activity title
        setTitle(getString(R.string.title_wizard_2019));

    }


    public void goNext() {

        int currentPage = viewPager.getCurrentItem();
        // instantiateItem returns the fragment of the current page, which decides whether the
        // wizard ends and where it goes next.
        WizardStepFragment step = (WizardStepFragment)pagerAdapter.instantiateItem(viewPager, currentPage);
        boolean isFinalPage = step.isFinal();

        if (isFinalPage) {

            // start the main activity
            openMain();

        } else {

            int target = step.getStepId();
            // A negative step id keeps the current page. The adapter is notified before moving so
            // pages refresh their content.
            if (target > -1) {

                // refresh the fragment content and display the target page
                pagerAdapter.notifyDataSetChanged();
                viewPager.setCurrentItem(target);

            }

        }

    }


    public void goPrevious() {

        // Example: on page 0 the target is -1, so nothing happens.
        int target = viewPager.getCurrentItem() - 1;
        if (target >= 0) {

            // display the previous page
            viewPager.setCurrentItem(target);

        }

    }


    public void setNextEnabled(boolean enabled) {

        // The flag is read only in onCreateOptionsMenu, so the menu is invalidated to apply it.
        nextEnabled = enabled;
        invalidateOptionsMenu();

    }


    public void goToPage(int page) {

        viewPager.setCurrentItem(page);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // load the theme
        ThemeHelper.applyTheme(this);

        setContentView(R.layout.activity_wizard_2019);

        // get references to the data store
        globalData = (GlobalData) getApplicationContext();

        // configure toolbar
        Toolbar toolbar = findViewById(R.id.toolbarWizard);
        this.setSupportActionBar(toolbar);

        // setup the viewpager and add the pagerAdapter
        viewPager = findViewById(R.id.viewPager);
        pagerAdapter = new WizardPagerAdapter(getApplicationContext(), getSupportFragmentManager());

        // State 1 finishes the activity when the selected bridge has no app key, and otherwise
        // opens the main activity. Any value below 1 shows the wizard, and any value above 1 opens
        // the main activity directly.
        int startResult = globalData.getStartupState();

        // setup the ActionBar
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);

        if (startResult == 1) {

            // leave the app if the bridge connection has no user name, otherwise continue with the main app
            Bridge b = globalData.getSelectedBridge();
            if (b.getSettings().getAppKey().length() == 0) {

                finish();
                return;

            }

        } else if (startResult <= 1) {

            // setup the viewPager
            setupPager();
            return;

        }

        // open the main app
        openMain();

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_activity_wizard_2019, menu);

        // enable or disable the next button
        MenuItem nextItem = menu.findItem(R.id.item_next);
        nextItem.setEnabled(nextEnabled);

        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.item_next) {

            goNext();
            return true;

        }

        return super.onOptionsItemSelected(item);
    }

}
