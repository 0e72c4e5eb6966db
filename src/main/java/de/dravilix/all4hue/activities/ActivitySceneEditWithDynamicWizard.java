/*
 * Runs a multi-page wizard for a dynamic scene and returns the collected settings to the launching
 * activity. onCreate reads the colors, type, brightness, speed, name and bridge key from the
 * extras and resolves the bridge. It hands all of this to a SetupPagerAdapter attached to a
 * swipe-controlled pager. The toolbar's previous and next items move between pages, and each page
 * change rebuilds the menu so that previous is enabled only after the first page. Next on a page
 * that allows skipping calls returnResult.
 */
package de.dravilix.all4hue.activities;

import androidx.appcompat.app.AppCompatActivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import app.hue.ActivityState;
import app.hue.BasePageFragment;
import app.hue.SetupPagerAdapter;

import app.hue.ui.ColorValue;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.activities.scenes.FragmentSceneNewWizardViewPagerSwipeControlled;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;

public class ActivitySceneEditWithDynamicWizard extends AppCompatActivity
{
    private GlobalData globalData = null;       // "Application object"

    // views
    private FragmentSceneNewWizardViewPagerSwipeControlled pager = null;
    private SetupPagerAdapter pagerAdapter = null;

    // required input
    private String mac = "";    // mac address of the bridge to which this scenebelongs
    private Bridge bridge = null;
    private int sceneType = 1;
    private ColorValue[] colors = null;
    private float brightness = 100;
    private float speed = 50;
    private String name = "";

    /**
     * Reads the combined page state from the pager adapter and writes it into the launching
     * intent. The state's minBrightness is sent as the brightness extra, maxBrightness as the
     * speed extra and tab as the mode, then the activity finishes with RESULT_OK.
     */
    public void returnResult()
    {
        Intent intent = getIntent();
        ActivityState data = pagerAdapter.getPageData();
        intent.putExtra("EXTRA_NAME", data.title);
        intent.putExtra("EXTRA_SCENE_TYPE", sceneType);
        intent.putExtra("EXTRA_DYNAMIC_BRIGHTNESS", data.minBrightness);
        intent.putExtra("EXTRA_DYNAMIC_SPEED", data.maxBrightness);
        intent.putExtra("EXTRA_DYNAMIC_COLORS", data.colors);
        intent.putExtra("EXTRA_DYNAMIC_MODE", data.tab);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newscene_dynamic_wizard);

        Drawable d = new ColorDrawable(Color.TRANSPARENT);
        getWindow().setBackgroundDrawable(d);

        globalData = (GlobalData) getApplicationContext();

        // read given data
        Bundle b = getIntent().getExtras();
        if (b!= null) {
            colors = (ColorValue[]) b.getSerializable("EXTRA_DYNAMIC_COLORS");
            sceneType = b.getInt("EXTRA_SCENE_TYPE", 1);
            brightness = (float) b.getDouble("EXTRA_DYNAMIC_BRIGHTNESS", 100);
            name = b.getString("EXTRA_NAME", "");
            // Speed arrives as a fraction and is scaled to percent: 0.5 becomes 50, and a missing
            // extra gives 1 and so 100. The field default of 50 applies only when there are no
            // extras at all.
            speed = (float) (b.getDouble("EXTRA_DYNAMIC_SPEED", 1) * 100);
            mac = b.getString("EXTRA_MAC", "");
        }
        bridge = globalData.findBridgeByMac(mac);
        // fall back to the current bridge
        if (bridge == null)
            bridge = globalData.getSelectedBridge();

        // Set a toolbar/customBar to replace the action bar.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // page navigation
        pager = (FragmentSceneNewWizardViewPagerSwipeControlled) findViewById(R.id.scene_dynamic_wizard_pager);
        // make dynsetup adapter
        pagerAdapter = new SetupPagerAdapter(getSupportFragmentManager(),
                getApplicationContext(), bridge, colors, brightness, speed, name );
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(new androidx.viewpager.widget.ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Rebuilding the menu re-runs onCreateOptionsMenu, which updates the enabled state
                // of previous for the newly selected page.
                invalidateOptionsMenu();
            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_scene_wizard_button_bar, menu);
        MenuItem menuItem = menu.findItem(R.id.scene_wizard_previous_button);
        int actual = pager.getCurrentItem();
        // Previous is disabled on page 0 and enabled from page 1 on.
        menuItem.setEnabled(actual > 0);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.scene_wizard_previous_button:
                int actual = pager.getCurrentItem();
                if (--actual >= 0) {
                    //Setting current tab/item
                    pager.setCurrentItem(actual);
                }
                return true;
            case R.id.scene_wizard_next_button:
                actual = pager.getCurrentItem();
                // instantiateItem yields the fragment for the current position. A page that does
                // not allow editing blocks next entirely, and a page that allows skipping ends the
                // wizard. Any other page advances by one after the adapter is told its data
                // changed.
                BasePageFragment currentFrag = (BasePageFragment) pagerAdapter.instantiateItem(null, actual);
                if (currentFrag.allowsEdit() == false)
                    return true;
                if (currentFrag.allowsSkip() == true) {
                    // all done, return data from the fragments
                    returnResult();
                }
                else {
                    pagerAdapter.notifyDataSetChanged();
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
