/*
 * Runs a paged wizard that builds a new scene from lights and groups passed in by the caller.
 * onCreate reads the light list, group list, scene type and bridge MAC from the launching intent,
 * then hands them with the matching bridge to a page adapter shown in the pager. The toolbar
 * "next" item checks the current page fragment: pages advance until one allows skipping, and then
 * returnSceneResult packs the adapter's collected state into the launching intent and finishes
 * with RESULT_OK. Each page change rebuilds the menu, so "previous" is enabled only after the
 * first page.
 */
package de.dravilix.all4hue.activities;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import app.hue.ActivityState;
import app.hue.AltFourPageAdapter;
import app.hue.BasePageFragment;

import app.hue.ui.Group;
import d2.LightInfo;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.activities.scenes.FragmentSceneNewWizardViewPagerSwipeControlled;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;

/* ################################################################################################################

	New scene wizard assistant

   ################################################################################################################ */

public class ActivitySceneNewWizard extends AppCompatActivity {


	private GlobalData globalData = null;

	private FragmentSceneNewWizardViewPagerSwipeControlled pager = null;
	private AltFourPageAdapter wizardAdapter = null;

	private String		mac = "";
	private Bridge		sceneData = null;

	/**
	 * Replaced by EXTRA_SCENE_TYPE in onCreate; the value 2 makes the result carry a group ID, and
	 * any other value makes it carry light IDs.
	 */
	private int			sceneType = 1;

	private ArrayList	lightList = new ArrayList();
	private ArrayList 	groupList = new ArrayList();

	//
	public void returnSceneResult()
	{
		int i;
		// Reuses the launching intent as the result, so the caller gets its own extras back along
		// with the ones added here.
		Intent resultIntent	= getIntent();

		// The adapter's ActivityState holds what the pages collected: selected lights, group,
		// title and mode.
		ActivityState act	= wizardAdapter.getPageData();

		ArrayList list	= act.getSelectedLights();

		// Only type 2 sends a group; every other type sends IDs. For example, two selected lights
		// produce a two-element list of their lightId values under EXTRA_LIGHT_IDS.
		if (sceneType == 2)									// Scene type 2: return the group ID
		{
			resultIntent.putExtra("EXTRA_GROUP_ID", act.groupId);
		}
		else
		{
			ArrayList ids = new ArrayList();
			for (i=0; i < list.size(); i++)
			{
				ids.add( ((LightInfo)list.get(i)).lightId);
			}
			resultIntent.putExtra("EXTRA_LIGHT_IDS", ids);
		}

		resultIntent.putExtra("EXTRA_NAME",			act.title);
		resultIntent.putExtra("EXTRA_SCENE_TYPE",	sceneType);

		// The page state's mode is returned under the transition-time key.
		resultIntent.putExtra("EXTRA_TRANSTIME", act.mode);

		setResult (RESULT_OK, resultIntent);
		finish();
	}


	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);

		setContentView(R.layout.activity_scene_wizard);

		getWindow().setBackgroundDrawable (new ColorDrawable(Color.TRANSPARENT));


		globalData = (GlobalData) getApplicationContext();
		Bundle extras = getIntent().getExtras();

		if (extras != null)
		{
			lightList	= (ArrayList) extras.getSerializable("EXTRA_LIGHT_LIST");
			groupList	= (ArrayList) extras.getSerializable("EXTRA_GROUP_LIST");
			// If the key is absent, the type falls back to 1, which gives the light-ID result.
			sceneType	= extras.getInt("EXTRA_SCENE_TYPE", 1);
			mac			= extras.getString("EXTRA_MAC", "");
		}


		// The MAC defaults to an empty string when no extras arrive; any unmatched MAC falls back
		// to the selected bridge below.
		sceneData = globalData.findBridgeByMac(mac);  			// Get according Hue bridge

		if (sceneData == null)								// Bridge not found (deleted in background by user?)
			sceneData = globalData.getSelectedBridge();


		for (int i = 0; i < lightList.size(); i++)			// Don't display lights in Wizard
			((LightInfo)lightList.get(i)).reachable = false;

		for (int i = 0; i < groupList.size(); i++)			// Don't display groups in Wizard
			((Group)groupList.get(i)).visible = false;


		// Configure Toolbar
		Toolbar toolbar = findViewById (R.id.toolbar);
		setSupportActionBar (toolbar);


		pager        = findViewById (R.id.pager);
		// The adapter receives the bridge, both lists and the scene type, and builds the wizard
		// pages from them.
		wizardAdapter = new AltFourPageAdapter (getSupportFragmentManager(), getApplicationContext(), sceneData, lightList, groupList, sceneType);
		pager.setAdapter(wizardAdapter);
		
		pager.setOnPageChangeListener (new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int pos) {
				// Rebuild the menu so the "back" item matches the current page
				invalidateOptionsMenu();
			}
		});
		
		
		getSupportActionBar().setDisplayHomeAsUpEnabled (true);
		getSupportActionBar().setDisplayShowHomeEnabled (true);
	}
	
	
	@Override
	public boolean onCreateOptionsMenu (Menu menu)
	{
		super.onCreateOptionsMenu (menu);
		
		// Inflate menu
		MenuInflater inflater = getMenuInflater();
		inflater.inflate (R.menu.toolbar_scene_wizard, menu);
		
		MenuItem mi = menu.findItem (R.id.prev_page);
		// This runs again after every page change through invalidateOptionsMenu, so on page 0
		// "previous" is disabled and on any later page it is enabled.
		mi.setEnabled (pager.getCurrentItem() > 0);

		return true;
	}
	
	
	@Override
	public boolean onOptionsItemSelected (MenuItem item)
	{
		int currentPage;
		
		switch (item.getItemId())
		{
			case android.R.id.home:
				onBackPressed();
				break;
			
			case R.id.next_page:
				currentPage = pager.getCurrentItem();
				// Asks the adapter, with no container, for the fragment at the current position so
				// its edit and skip flags can be read.
				BasePageFragment fragment = (BasePageFragment) wizardAdapter.instantiateItem(null, currentPage);
				
				// When the page does not allow editing, "next" does nothing and the wizard stays
				// on that page.
				if (fragment.allowsEdit())
				{
					// A page that allows skipping ends the wizard at once instead of moving on.
					if (fragment.allowsSkip())
					{
						returnSceneResult();
					}
					else
					{
						// Notifies the adapter before moving, so it re-evaluates its pages first.
						// Moving from page 1 then selects page 2.
						wizardAdapter.notifyDataSetChanged();
						int nextPage = pager.getCurrentItem() + 1;
						pager.setCurrentItem (nextPage);
					}
				}
				break;
			
			case R.id.prev_page:
				int prevPage = pager.getCurrentItem() - 1;
				
				// Guards page 0, where there is no previous page.
				if (prevPage >= 0)
				{
					pager.setCurrentItem (prevPage);
				}
				break;
			
			default:
				// Items not handled here go to the default handling.
				return super.onOptionsItemSelected(item);
		}
		
		return true;
	}


	@Override
	public void onResume ()
	{
		super.onResume();
	}

}
