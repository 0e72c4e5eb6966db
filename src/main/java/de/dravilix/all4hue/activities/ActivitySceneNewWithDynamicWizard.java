/*
 * Collects the data for a new scene in a paged wizard and hands it back to the caller as result
 * extras. onCreate reads the light list, group list, scene type and bridge MAC from the starting
 * intent, clears a flag on every entry, and builds a FivePageAdapter over them inside a
 * swipe-controlled pager. The toolbar's back and forward items move between pages, and page
 * changes rebuild the menu so the back item follows the current page. Forward checks the current
 * page fragment, and when that page allows skipping, returnSceneResult packs the adapter's page
 * state into the result and finishes.
 */
package de.dravilix.all4hue.activities;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import app.hue.BasePageFragment;
import app.hue.FivePageAdapter;
import app.hue.ActivityState;

import app.hue.ui.Group;
import d2.LightInfo;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.activities.scenes.FragmentSceneNewWizardViewPagerSwipeControlled;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;

/**
 * This activity collects the scene data to create a new scene
 *
 */
public class ActivitySceneNewWithDynamicWizard extends AppCompatActivity
{
	private GlobalData 	app			= null;
	private FragmentSceneNewWizardViewPagerSwipeControlled 	pager		= null;
	private FivePageAdapter 	pagerAdapter= null;
	private String 		mac 		= "";
	private Bridge 		bridge	 	= null;
	/**
	 * Defaults to 1 when the extra is missing; returnSceneResult handles 2 apart from every other
	 * value.
	 */
	private int 		sceneType 	= 1;
	private ArrayList 	lightList 	= new ArrayList();
	private ArrayList 	groupList 	= new ArrayList();


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{  // begin onCreate
		super.onCreate(savedInstanceState);
		setContentView(2131624012);

		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		app = (GlobalData) this.getApplicationContext();

		Intent upIntent	= this.getIntent();
		Bundle b 		= upIntent.getExtras();
		if (b != null)
		{
			// Without extras both lists stay empty and sceneType stays 1.
			lightList 	= (ArrayList)b.getSerializable("EXTRA_LIGHT_LIST");
			groupList 	= (ArrayList)b.getSerializable("EXTRA_GROUP_LIST");
			sceneType 	= b.getInt("EXTRA_SCENE_TYPE", 1);
			mac 		= b.getString("EXTRA_MAC", "");
		}

		// Falls back to the app's selected bridge when no bridge matches the passed MAC, which
		// includes the empty default.
		bridge	= app.findBridgeByMac(mac);
		if (bridge == null) {
			bridge = app.getSelectedBridge();
		}

		// Every passed light starts with reachable false and every group with visible false before
		// the pager adapter receives them.
		for (int i = 0; i < lightList.size(); i++) {
			LightInfo l = (LightInfo)lightList.get(i);
			l.reachable = false;
		}
		for (int i = 0; i < groupList.size(); i++) {
			Group g = (Group)groupList.get(i);
			g.visible = false;
		}

		// set toolbar as activity toolbar
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		this.setSupportActionBar(toolbar);

		pager = (FragmentSceneNewWizardViewPagerSwipeControlled)this.findViewById(R.id.dynamicPager);
		pagerAdapter = new FivePageAdapter(this.getSupportFragmentManager(), this.getApplicationContext(), bridge, lightList, groupList, sceneType);
		pager.setAdapter(pagerAdapter);
		// Each page switch invalidates the options menu so onCreateOptionsMenu runs again and
		// re-evaluates the back item.
		pager.setOnPageChangeListener(new androidx.viewpager.widget.ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// recreate menu
				ActivitySceneNewWithDynamicWizard.this.invalidateOptionsMenu();
			}
		});

		// enable to display the up button
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
	}  // end onCreate


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// The back item is enabled only once the pager is past page 0.
		getMenuInflater().inflate(2131755014, menu);

		// disable back button if first page is open
		menu.findItem(R.id.dynamic_act_back).setEnabled(pager.getCurrentItem() > 0);

		return true;
	}	// end onCreateOptionsMenu


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			case R.id.dynamic_act_back:
				// On page 0 back is -1, so nothing moves but the item still counts as handled.
				int back = pager.getCurrentItem() - 1;
				if (back >= 0) {
					pager.setCurrentItem(back);
				}
				return true;

			case R.id.dynamic_act_forward:
				int current = pager.getCurrentItem();
				// The current page's fragment decides the step: without allowsEdit nothing
				// happens, with allowsSkip the wizard finishes, otherwise the adapter is refreshed
				// and the pager advances one page.
				BasePageFragment fragment = (BasePageFragment)pagerAdapter.instantiateItem(null, current);
				if (fragment.allowsEdit()) {
					if (fragment.allowsSkip()) {
						returnSceneResult();
					} else {
						pagerAdapter.notifyDataSetChanged();
						pager.setCurrentItem(pager.getCurrentItem() + 1);
					}
				}
				return true;

			case android.R.id.home:
				// back to parent
				onBackPressed();
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}


	/**
	 * Returns the collected scene data to the caller
	 */
	public void returnSceneResult() {
		// return result
		Intent intent = this.getIntent();
		ActivityState data = pagerAdapter.getPageData();
		ArrayList list = data.getSelectedLights();
		int type = sceneType;

		// Type 2 returns the group id; when data.tab is above 0 it also returns groupKeyName and
		// only the selected lights whose lightId is not empty, so lights with ids "3", "" and "7"
		// yield a list of two.
		if (type == 2) {
			intent.putExtra("EXTRA_GROUP_ID", data.groupId);

			if (data.tab > 0) {
				ArrayList new_list = new ArrayList();
				for (int i = 0; i < list.size(); i++) {
					LightInfo l = (LightInfo) list.get(i);
					if (l.lightId.length() > 0) {
						new_list.add(l);
					}
				}
				intent.putExtra("EXTRA_LIGHT_LIST", new_list);
				intent.putExtra("EXTRA_GROUP_ID_V2", data.groupKeyName);
			}
		} else {
			// Any other type returns just the id strings of the selected lights, in selection
			// order.
			ArrayList id_list = new ArrayList();
			for (int i = 0; i < list.size(); i++) {
				LightInfo l = (LightInfo) list.get(i);
				id_list.add(l.lightId);
			}
			intent.putExtra("EXTRA_LIGHT_IDS", id_list);
		}
		// The extra keys map to ActivityState fields as written: mode goes out as EXTRA_TRANSTIME,
		// minBrightness as EXTRA_DYNAMIC_BRIGHTNESS and maxBrightness as EXTRA_DYNAMIC_SPEED.
		intent.putExtra("EXTRA_NAME", data.title);
		intent.putExtra("EXTRA_SCENE_TYPE", sceneType);
		intent.putExtra("EXTRA_TRANSTIME", data.mode);
		intent.putExtra("EXTRA_DYNAMIC_BRIGHTNESS", data.minBrightness);
		intent.putExtra("EXTRA_DYNAMIC_SPEED", data.maxBrightness);
		intent.putExtra("EXTRA_DYNAMIC_COLORS", data.colors);
		intent.putExtra("EXTRA_DYNAMIC_MODE", data.tab);
		// Reusing the starting intent means the caller also gets back every extra it originally
		// passed in.
		this.setResult(RESULT_OK, intent);

		finish();
	}


	@Override
	public void onResume()
	{
		super.onResume();
	}

}
