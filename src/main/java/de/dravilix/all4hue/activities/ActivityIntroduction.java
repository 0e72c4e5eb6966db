/*
 * Runs the introduction as a paged wizard. The toolbar menu's next and previous items move through
 * the pages of PagerAdapter, and next on the last page closes the activity. Every page change
 * rebuilds the menu.
 */
package de.dravilix.all4hue.activities;

import androidx.appcompat.app.AppCompatActivity;

import app.pages.PagerAdapter;
import app.pages.WizardStepFragment;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.activities.firststart.FragmentStartupViewPagerSwipeControlled;
import de.dravilix.all4hue.data.GlobalData;

public class ActivityIntroduction extends AppCompatActivity {

    private GlobalData appData = null;
    private FragmentStartupViewPagerSwipeControlled pager = null;
    private PagerAdapter pagerAdapter = null;

    /**
     * Moves on while the next index is below pagerAdapter.getCount(). Otherwise it finishes instead of
     * moving.
     */
    public void showNextPage() {
        // For example, with 4 pages and the pager on index 3, current becomes 4, which is not
        // below 4, so the activity finishes.
        int current = pager.getCurrentItem() + 1;
        if (current < pagerAdapter.getCount())
            pager.setCurrentItem(current);
        else
            finish();
    }

    /**
     * On the first page current is -1, so nothing happens and the activity stays open.
     */
    public void showPreviousPage() {
        int current = pager.getCurrentItem() - 1;
        if (current >= 0)
            pager.setCurrentItem(current);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pager);

        appData = (GlobalData) getApplicationContext();

        // initialize toolbar
        final Toolbar toolbar = findViewById(R.id.pagerToolbar);
        setSupportActionBar(toolbar);
        // The layout must hold this custom pager type at pageContainer, or the cast fails.
        pager = (FragmentStartupViewPagerSwipeControlled) findViewById(R.id.pageContainer);

        pagerAdapter = new PagerAdapter(getApplicationContext(), getSupportFragmentManager());

        // handle back arrow
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Refresh menu after showing a new page
                invalidateOptionsMenu();
                WizardStepFragment wizardFragment = (WizardStepFragment) pagerAdapter.instantiateItem(pager, position);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_startup, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                // Each handled item returns true so the base class does not process it again.
                return true;
            case R.id.mnu_next_step:
                showNextPage();
                return true;
            case R.id.mnu_prev_step:
                showPreviousPage();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
