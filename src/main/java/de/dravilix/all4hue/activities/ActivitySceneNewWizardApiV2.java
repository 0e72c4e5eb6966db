/*
 * Runs the paged scene-creation wizard against a four-page adapter. onCreate reads the light list,
 * group list, scene type and bridge MAC from the launching intent, then passes them with the
 * matching bridge to the adapter shown in the pager. The toolbar "next" item moves through the
 * pages until a page allows skipping. At that point returnSceneResult returns the group key, group
 * type, selected lights, title and mode on the launching intent with RESULT_OK. Page changes
 * rebuild the menu to enable or disable "previous".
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
import app.hue.BasePageFragment;
import app.hue.FourPageAdapter;

import app.hue.ui.Group;
import d2.LightInfo;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.activities.scenes.FragmentSceneNewWizardViewPagerSwipeControlled;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;

/* ################################################################################################################

	(New) Scene Wizard assistant

   ################################################################################################################ */

public class ActivitySceneNewWizardApiV2 extends AppCompatActivity {


	private GlobalData globalData = null;

	private FragmentSceneNewWizardViewPagerSwipeControlled pager = null;
	private FourPageAdapter wizardAdapter = null;

	private String		mac = "";
	private Bridge		sceneData = null;

	/**
	 * Defaults to 1 and is replaced from the extras; here it only shapes the adapter's pages,
	 * because the result carries no scene type.
	 */
	private int 		sceneType = 1;

	private ArrayList lightList = new ArrayList();
	private ArrayList groupList = new ArrayList();


	//
	public void returnSceneResult()
	{
		// The launching intent is reused as the result, so the caller's original extras come back
		// as well.
		Intent resultIntent	= getIntent();

		ActivityState act	= wizardAdapter.getPageData();

		ArrayList list	= act.getSelectedLights();

		// Unlike the light-ID form, the result always carries the group key name. act.group is
		// dereferenced on the next line, so the final page state must hold a group.
		resultIntent.putExtra("EXTRA_GROUP_ID", act.groupKeyName);
		resultIntent.putExtra("EXTRA_GROUP_TYPE", act.group.type);
		// The selected-light list is returned whole as one serializable extra, not reduced to IDs.
		resultIntent.putExtra("EXTRA_LIGHT_LIST", list);

		resultIntent.putExtra("EXTRA_NAME",			act.title);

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
			// A missing key gives scene type 1.
			sceneType	= extras.getInt("EXTRA_SCENE_TYPE", 1);
			mac			= extras.getString("EXTRA_MAC", "");
		}


		// An empty or unknown MAC leads to the fallback below, which uses the currently selected
		// bridge.
		sceneData = globalData.findBridgeByMac (mac);  	// Get according Hue bridge

		if (sceneData == null)						// Bridge not found (deleted in background by user?)
			sceneData = globalData.getSelectedBridge();

		for (int i = 0; i < lightList.size(); i++)				// Don't display lights in Wizard
			((LightInfo)lightList.get(i)).reachable = false;

		for (int i = 0; i < groupList.size(); i++)				// Don't display groups in Wizard
			((Group)groupList.get(i)).visible = false;


		// Configure Toolbar
		Toolbar toolbar = findViewById (R.id.toolbar);
		setSupportActionBar (toolbar);

		
		pager        = findViewById (R.id.pager);
		
		// The adapter builds the wizard pages from the bridge, both lists and the scene type.
		wizardAdapter = new FourPageAdapter (getSupportFragmentManager(), getApplicationContext(), sceneData, lightList, groupList, sceneType);

		pager.setAdapter(wizardAdapter);


		pager.setOnPageChangeListener (new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int pos) {
				invalidateOptionsMenu();  												// Rebuild menu on page change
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
		// Re-run on every page change, so "previous" is enabled only when the current page index
		// is above 0.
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
				// Gets the fragment at the current position from the adapter, passing no
				// container, so its allowsEdit and allowsSkip flags can be checked.
				BasePageFragment fragment = (BasePageFragment) wizardAdapter.instantiateItem(null, currentPage);
				
				// A page that does not allow editing blocks "next" entirely.
				if (fragment.allowsEdit())
				{
					if (fragment.allowsSkip())
					{
						returnSceneResult();
					}
					else
					{
						// The adapter is notified before the move, so its pages are refreshed
						// before, for example, page 0 advances to page 1.
						wizardAdapter.notifyDataSetChanged();
						int nextPage = pager.getCurrentItem() + 1;
						pager.setCurrentItem (nextPage);
					}
				}
				break;
			
			case R.id.prev_page:
				int prevPage = pager.getCurrentItem() - 1;
				
				// On page 0 "previous" has no effect.
				if (prevPage >= 0)
				{
					pager.setCurrentItem (prevPage);
				}
				break;
			
			default:
				// Unknown items fall through to the default handler.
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
