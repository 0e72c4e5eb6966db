/*
 * Lets the user pick one action class from a list built from four parallel resource arrays,
 * leaving out any class named in the caller's ignore list. onCreate fills the list once. A tap in
 * onItemClick returns RESULT_OK with the chosen key in EXTRA_DATA_ELEMENT_CLASS, while back or the
 * toolbar home button returns RESULT_OK without that extra. Every result reuses the launching
 * intent, so any extras the caller put in come back with it.
 */
package de.dravilix.all4hue.activities.actions;

import androidx.appcompat.app.AppCompatActivity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import app.adapter.ItemAdapter;
import app.adapter.SelectableListAdapter3;
import app.hue.ui.NamedItem;
import app.hue.ui.SpacingDecoration;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;

//--------------------------------------------------------------------------------------------------
//                                                                                     ActivityActionSelection
//--------------------------------------------------------------------------------------------------

/**
 * Uaser selects the action classs
 */
public class ActivityActionSelection extends AppCompatActivity implements SelectableListAdapter3.ItemClickListener {

    private GlobalData globalData = null;
    private ItemAdapter actionAdapter = null;
    private MyRecyclerView recyclerView = null;
    private SelectableListAdapter3 actionTypeAdapter = null;
    /**
     * Holds the NamedItem rows shown, in resource-array order, minus the ignored classes.
     */
    private ArrayList actionItems = null;
    /**
     * Names of classes to hide. It stays null when the intent has no extras or no ignore list, and
     * the filter loop then hides nothing.
     */
    private ArrayList ignoredClasses = null;


    /**
     * Ends the screen with RESULT_OK and the unchanged launching intent, which replaces the
     * RESULT_CANCELED preset from onCreate. No class extra is added here.
     */
    private void finishWithResult() {

        Intent intent = getIntent();
        setResult(Activity.RESULT_OK, intent);
        finish();
    }


    /**
     * The position arguments are not used; only the tapped item's key is returned.
     */
    @Override
    public void onItemClick(final NamedItem item, final int itemPosition, final int groupPosition, final int adapterId) {

        Intent intent = getIntent();
        intent.putExtra("EXTRA_DATA_ELEMENT_CLASS", item.key);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }


    @Override
    public void onBackPressed() {

        finishWithResult();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action_selection);

        // Preset so the caller gets a cancel result if the activity finishes through a path that
        // sets no other result.
        setResult(Activity.RESULT_CANCELED, getIntent());

        // Get our shared Data
        globalData = (GlobalData) this.getApplicationContext();


        // Set up the toolbar
        Toolbar myToolbar = findViewById(R.id.app_toolbar);
        setSupportActionBar(myToolbar);

        // Access the RecyclerView
        recyclerView = findViewById(R.id.action_list_view);


        Bundle extras = getIntent().getExtras();
        if(extras!=null) {

            ignoredClasses = extras.getStringArrayList("EXTRA_IGNORE_CLASSES");
        }

        // add action types
        actionItems = new ArrayList<>();
        // All four arrays are read with the same index i, so they must list the classes in the
        // same order. The length of actionNames alone sets the loop count.
        TypedArray actionNames = getResources().obtainTypedArray(R.array.action_classes_en);
        TypedArray actionDescriptions = getResources().obtainTypedArray(R.array.action_classes_de);
        TypedArray actionLocaNames = getResources().obtainTypedArray(R.array.action_loca_names);
        TypedArray actionIcons = getResources().obtainTypedArray(R.array.action_icons);

        for (int i = 0; i < actionNames.length(); i++) {

            String actionName = actionNames.getString(i);

            String actionDescription = actionDescriptions.getString(i);
            String actionLocaName = actionLocaNames.getString(i);
            // getResourceId falls back to 0 when the icon array has no resource at i.
            int actionIcon = actionIcons.getResourceId(i, 0);

            // note stays true unless the name matches an ignore entry regardless of case. For
            // example, an ignore entry "timer" hides an action named "Timer".
            boolean note = true;
            if (ignoredClasses != null) {

                for (int n = 0; n < ignoredClasses.size(); n++) {

                    if (((String) ignoredClasses.get(n)).equalsIgnoreCase(actionName) == true) {
                        note = false;
                        break;
                    }
                }
            }

            if (note == true) {
                // Each row is built from index i of all four arrays.
                NamedItem action = new NamedItem(actionDescription, actionLocaName, actionName, actionIcon);
                actionItems.add(action);

            } // if in not in ignore list...
        }

        // data adapter
        actionAdapter = new ItemAdapter();

        // action type list
        actionTypeAdapter = new SelectableListAdapter3(this, actionItems, "", "", 0, R.layout.recycler_item_plain_left);
        actionTypeAdapter.setClickListener(this);
        // The list holds a single section, the filtered action classes.
        actionAdapter.addSection(actionTypeAdapter);

        recyclerView.addItemDecoration(new SpacingDecoration(getResources().getDimensionPixelOffset(R.dimen.dimen_rv_decoration_default)));
        recyclerView.setAdapter(actionAdapter);


        // Display actions bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // handle toolbar actions
        switch (item.getItemId()) {

            // Home follows the back path, so it also ends with RESULT_OK and no class extra. super
            // is still called afterwards.
            case android.R.id.home: {

                // clicked app icon
                // remove activity and return to parent
                onBackPressed();
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
