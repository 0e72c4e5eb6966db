/*
 * Walks the user through rule-creation pages in a ViewPagerSwipeControlled, backed by a
 * SwipePagerAdapter built for the chosen bridge. Previous and next items in the action bar drive
 * the paging. The options menu is rebuilt on every page change so that their enabled state follows
 * the current page, and moving forward requires the current SwipePage to report isComplete.
 * returnWithConfig and cancelWizard are public, and the pager receives this activity through
 * setActivity.
 */
package de.dravilix.all4hue.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.SwipePagerAdapter;
import de.dravilix.all4hue.components.ViewPagerSwipeControlled;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;
import de.dravilix.all4hue.wizard.pages.SwipePage;

/**
 * An activity showing "wizard slides" to help semi-automatizing rule creation.
 */

public class ActivityRuleWizardSlide extends androidx.appcompat.app.AppCompatActivity {
    private static final String TAG = ActivityRuleWizardSlide.class.getSimpleName();

    // GlobalData holds application wide data/settings and objects
    GlobalData globalData = null;

    // The ViewPager and custom adapter to display slides
    private ViewPagerSwipeControlled pager = null;
    SwipePagerAdapter wizardAdapter = null;

    // ActionBar
    private android.support.v7.app.a_2 actionBar = null;


    // onCreate fires up the Activity
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rule_wizard_slide);

        // Use global data
        globalData = ((GlobalData) getApplicationContext());

        // Get Bridge Mac
        String mac = getIntent().getExtras().getString("EXTRA_MAC", "");
        // getExtras() must not be null here; an empty MAC falls back to the bridge currently
        // selected in globalData.
        if (mac.length() == 0) mac = globalData.getSelectedBridgeId();

        // Get bridge data object
        Bridge bridgeData = globalData.findBridgeByMac(mac);

        // Prepare ViewPager
        pager = (ViewPagerSwipeControlled) findViewById(R.id.rule_wizard_pager);
        wizardAdapter = new SwipePagerAdapter(e(), bridgeData);
        pager.setAdapter(wizardAdapter);
        pager.setActivity(this);
        // invalidateOptionsMenu makes onCreateOptionsMenu run again, so the enabled state of
        // previous and next is worked out anew for each page.
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidateOptionsMenu();
            }
        });

        // Prepare actionbar
        actionBar = f();
        actionBar.a(true);
        actionBar.b(true);
        applyActionBarBackground();

        // Set default title
        setTitle(R.string.rule_wizard_actions_title);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.actionbar_activity_rule_wizard_slide, menu);

        boolean hidePrev = true;
        // Previous is enabled only past the first page: on page 0 it is disabled, on page 1 it is
        // enabled.
        if(pager.getCurrentItem() > 0) hidePrev = false;
        menu.findItem(R.id.action_previous).setEnabled(!hidePrev);

        // Next is enabled only when the pager reports the current page index as ready.
        boolean hideNext = !pager.isPageReady(pager.getCurrentItem());
        menu.findItem(R.id.action_next).setEnabled(!hideNext);

        return true;
    }


    // Apply the ActionBar Background
    private void applyActionBarBackground() {
        RuleWizardShaderFactory shaderFactory = new RuleWizardShaderFactory(this);

        PaintDrawable p = new PaintDrawable();
        p.setShape(new RectShape());
        p.setShaderFactory(shaderFactory);

        LayerDrawable d = (LayerDrawable) getResources().getDrawable(R.drawable.actionbar_bg);
        d.setDrawableByLayerId(R.id.actionbar_layer_line, p);
        actionBar.a(d);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;

            // Action bar button for previous slides
            case R.id.action_previous: {
                int newPage = pager.getCurrentItem() - 1;
                // The guard keeps the pager from being asked for a page before index 0.
                if (newPage >= 0) {
                    pager.setCurrentItem(newPage);
                }
                handled = true;
                break;
            }

            // Action bar button for next slides
            case R.id.action_next: {
                int oldPage = pager.getCurrentItem();

                // Check if current page would allow to continue to the next page
                SwipePage page = (SwipePage)wizardAdapter.a(null, oldPage);
                // An incomplete page leaves the pager where it is, but the item still counts as
                // handled. For a complete page, wizardAdapter.c() runs before the move.
                if (page.isComplete()) {
                    wizardAdapter.c();

                    // Get next page/slide
                    int newPage = pager.getCurrentItem() + 1;
                    pager.setCurrentItem(newPage);
                }
                handled = true;
                break;
            }
        }
        // Only items no case handled reach the superclass.
        if (!handled) handled = super.onOptionsItemSelected(item);

        return handled;
    }


    // Set resultcode and extra-data and finish activity
    public void returnWithConfig() {
        Intent intent = getIntent();
        // wizardAdapter.configData is returned under EXTRA_CONFIG_DATA, so its type must be one
        // Intent.putExtra accepts.
        intent.putExtra("EXTRA_CONFIG_DATA", wizardAdapter.configData);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }


    // Set cancel resultcode and finish activity
    public void cancelWizard() {
        Intent intent = getIntent();
        // Cancels while still returning the launching intent as the result data.
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
    }


    @Override
    public void onResume() {
        super.onResume();
    }


}
