/*
 * Lets the user reorder one bridge's scenes by dragging cards in a list that has a header row
 * above the scene rows. Each drag step reported to onItemMoved changes the bridge's scene order
 * right away and sets orderChanged. When the finger lifts, onTouch reloads the list from the
 * bridge and saves all global data once. The header button renumbers the scenes and reloads the
 * list. Back and the save action both finish with RESULT_OK, while onCreate presets
 * RESULT_CANCELED.
 */
package de.dravilix.all4hue.activities;

import androidx.core.view.MotionEventCompat;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ActionRowAdapter;
import app.adapter.ItemAdapter;
import app.adapter.StatefulAdapter;
import app.hue.ui.SpacingDecoration;
import app.hue.ui.SwipeDragCallback;
import app.input.SceneListAdapter;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;

public class ActivityScenesOrderSelection extends AppCompatActivity
	implements View.OnTouchListener, ItemAdapter.DragFilter, ItemAdapter.MoveListener
{
	private String          mac			= "";
	private Bridge          sceneData	= null;

	private GlobalData		globalData	= null;

	private MyRecyclerView  recyclerView = null;
	private ItemAdapter		adapter		 = null;

	/**
	 * Holds scenes despite its name; the same list object is given to orderAdapter and refilled in
	 * place by applyOrder.
	 */
	private ArrayList		lights	= new ArrayList();						// List of scenes
	private SceneListAdapter	orderAdapter = null;

	private ActionRowAdapter headerItem  = null;

	private ItemTouchHelper	touchHelper		= null;
	/**
	 * Set by any scene move and cleared after the touch-up save, so one drag gesture causes one
	 * save however many steps it took.
	 */
	private boolean		orderChanged	= false;


	//
	private void applyOrder()
	{
		// The list is rebuilt from the bridge's current order and handed to the section again. The
		// outer adapter is then notified, so every section rebinds.
		lights.clear();
		lights.addAll (sceneData.getScenes());											// Fetch scene list
		orderAdapter.setItems (lights);

		adapter.notifyDataSetChanged();
		recyclerView.invalidate();
	}



	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//  Drag and drop reordering                                                                                     //
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////


	@Override
	public boolean canDrag (RecyclerView.ViewHolder holder)				// DragFilter
	{
		// Only scene rows are draggable; the header row is not.
		return (holder instanceof SceneListAdapter.ExtendedViewHolder);
	}


	@Override
	public void onItemMoved (StatefulAdapter source, int oldPosition, int newPosition)	// MoveListener
	{
		// Moves reported by other sections are ignored.
		if (source instanceof SceneListAdapter)
		{
			orderChanged = true;

			int n = -1;

			// Moving up swaps the positions and flips n. For example, old 5 and new 2 call
			// moveScene(2, 3, 1), while old 2 and new 5 call moveScene(2, 6, -1).
			if (newPosition < oldPosition)  		// Move up
			{
				n = 1;
				int temp    = oldPosition;
				oldPosition = newPosition;
				newPosition = temp;
			}

			sceneData.moveScene (oldPosition, newPosition+1, n);	// Update the bridge's scene order
		}
	}



	// Apply and store the new order only on the touch up event, not on every move
	@Override
	public boolean onTouch (View v, MotionEvent ev)
	{
		int eventCode = MotionEventCompat.getActionMasked(ev);

		// Only the final lift of the finger applies the order; down and move events fall through.
		if (eventCode == MotionEvent.ACTION_UP)
		{
			if (orderChanged)
			{
				applyOrder();

				// Persists all global data, including the bridge whose scenes were reordered.
				globalData.saveAll();
				orderChanged = false;
			}
		}
		return false; // needed to enable scrolling
	}



	public void finishWithResult()
	{
		// The launching intent goes back unchanged; any order changes already live in the shared
		// bridge data.
		Intent resultData = getIntent();

		setResult (RESULT_OK, resultData);
		finish();
	}


    @Override
    public void onBackPressed()
    {
        // Back returns RESULT_OK instead of the default cancel.
        finishWithResult();
    }



    @Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);

		setContentView (R.layout.activity_scene_order_selection);

		// Default result
		Intent result = getIntent();
		// This result stands only if the activity closes without calling finishWithResult.
		setResult(RESULT_CANCELED, result);

		globalData = (GlobalData) getApplicationContext();

		Toolbar toolbar = findViewById (R.id.toolbar);
		setSupportActionBar (toolbar);

		recyclerView = findViewById (R.id.recyclerViewGroupList);


		// Get current scene list
		Bundle extras = getIntent().getExtras();

		if (extras != null)
		{
			// getString without a default yields null when the key is absent. The bridge must be
			// found, because sceneData is used without a null check two lines below.
			mac			= extras.getString("EXTRA_MAC");
		}

		Bridge bridge = globalData.findBridgeByMac (mac);  			// Get according Hue bridge
		sceneData = bridge;
		lights.addAll (sceneData.getScenes());


		adapter = new ItemAdapter();
		adapter.setDragFilter (this);
		adapter.setMoveListener (this);

		// Add header items
		headerItem = new ActionRowAdapter (globalData, getString (R.string.title_scene_order_header1), getString (R.string.title_scene_order_header2), 0);
		// The clicked button index is not checked, so any header button renumbers the scenes. This
		// path does not call saveAll.
		headerItem.setActionListener (new ActionRowAdapter.ButtonListener() {
			@Override
			public void onButtonClicked(int button)
			{
				// Renumber the scenes and refresh the list
				sceneData.renumberScenes();
				applyOrder();
			}
		});

		// Add components to adapter to display list
		adapter.addSection (headerItem);

		// The scene section shares the lights list, so applyOrder's refills reach it.
		orderAdapter = new SceneListAdapter (this, R.layout.ex_scenes_move_h, lights);
		adapter.addSection (orderAdapter);

		// The drag callback works on the combined adapter, which applies this activity's
		// DragFilter and reports moves to onItemMoved.
		SwipeDragCallback callback = new SwipeDragCallback (adapter);
		touchHelper = new ItemTouchHelper (callback);
		touchHelper.attachToRecyclerView (recyclerView);

		// Registered so that onTouch sees ACTION_UP and can save after a drag.
		recyclerView.setOnTouchListener (this);
		recyclerView.addItemDecoration (new SpacingDecoration (getResources().getDimensionPixelOffset (R.dimen.card_spacing)));

		recyclerView.setAdapter (adapter);


		getSupportActionBar().setDisplayHomeAsUpEnabled (true);
		getSupportActionBar().setDisplayShowHomeEnabled (true);
	}


	@Override
	public boolean onOptionsItemSelected (MenuItem item)
	{
		int id = item.getItemId();

		switch (id)
		{
			case android.R.id.home:
				onBackPressed();
				break;


			// Saving only finishes, because drag changes were already stored on touch-up.
			case R.id.action_save:
				finishWithResult();
				break;

		}

		// Handled items still pass on to the default handler.
		return super.onOptionsItemSelected (item);
	}


}
