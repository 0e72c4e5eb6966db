/*
 * Shows one list of condition types built from four parallel resource arrays (class name, title,
 * info text and icon), and returns the chosen class name to the caller. Classes named in
 * EXTRA_IGNORE_CLASSES are left out, compared without regard to case. A click finishes with
 * RESULT_OK and the item's key in EXTRA_DATA_ELEMENT_CLASS, while Back or Up finish with RESULT_OK
 * without adding that extra.
 */
package de.dravilix.all4hue.activities.conditions;

import androidx.appcompat.app.AppCompatActivity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import app.hue.ui.NamedItem;
import app.hue.ui.SpacingDecoration;

import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;

import app.adapter.ItemAdapter;
import app.adapter.SelectableListAdapter3;

/**
 *
 * This activity shows a list of available conditions to make a selection.
 *
 *
 */
public class ActivityConditionSelection extends AppCompatActivity implements SelectableListAdapter3.ItemClickListener {

    private GlobalData globalData = null;
    private ItemAdapter adapter =  null;
    private MyRecyclerView recyclerView = null;
    private SelectableListAdapter3 choiceList = null;
    private ArrayList items = null;
    private ArrayList ignoredClasses = null;

    /**
     * Returns the clicked item's key as EXTRA_DATA_ELEMENT_CLASS and closes. The index and ids are
     * ignored because the screen has only one list.
     */
    @Override
    public void onItemClick(NamedItem item, int index, int viewId, int groupId) {

        Intent intent = getIntent();
        intent.putExtra("EXTRA_DATA_ELEMENT_CLASS",item.key);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }


    /**
     * Reports RESULT_OK with the launching intent but adds no EXTRA_DATA_ELEMENT_CLASS on this
     * path.
     */
    @Override
    public void onBackPressed() {

        Intent intent = getIntent();
        setResult(Activity.RESULT_OK, intent);
        finish();

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(2131623966);

        Intent resultIntent = getIntent();
        // Cancelled by default; onItemClick and onBackPressed each replace this with RESULT_OK.
        setResult(Activity.RESULT_CANCELED, resultIntent);


        globalData = (GlobalData)getApplicationContext();

        Toolbar toolbar = findViewById(2131427882);
        setSupportActionBar(toolbar);

        // Recycler View
        recyclerView = findViewById(2131427415);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Stays null without extras or without this key; the skip loop below checks for that.
            ignoredClasses = extras.getStringArrayList("EXTRA_IGNORE_CLASSES");

        }

        // show  DataElement classes to choose
        items = new ArrayList();

        // load data element list
        TypedArray clazzList = getResources().obtainTypedArray(2130903071);
        // The four arrays are read at the same index i, so their entries must follow the same
        // order; the loop length comes from the class array alone.
        TypedArray infoKeys = getResources().obtainTypedArray(2130903074);
        TypedArray infoValues = getResources().obtainTypedArray(2130903073);
        TypedArray orders = getResources().obtainTypedArray(2130903072);


        for (int i=0; i<clazzList.length(); ++i) {

            String clazzName = clazzList.getString(i);
            String infoKey = infoKeys.getString(i);
            String infoValue = infoValues.getString(i);
            // The array named orders is read as resource ids, and each id becomes the item's icon.
            int iconId  = orders.getResourceId(i,0);

            // skip ignored classes
            boolean skip = false;
            // Each class is compared with every ignored name until the first match without regard
            // to case; a null list skips nothing.
            if (ignoredClasses != null) {

                for (int j = 0; j < ignoredClasses.size(); j++) {

                    if (((String) ignoredClasses.get(j)).equalsIgnoreCase(clazzName)) {
                        skip = true;
                        break;
                    }
                }

            }

            if (skip) {
                continue;
            }

            NamedItem item = new NamedItem(infoKey, infoValue, clazzName, iconId);
            items.add(item);
        }

        // create List Adapter
        adapter = new ItemAdapter();

        // Empty header and info strings and group id 0, since onItemClick does not tell groups
        // apart.
        choiceList = new SelectableListAdapter3(this, items,
                "", "",0,2131624088);


        choiceList.setClickListener(this);

        adapter.addSection(choiceList);


        recyclerView.addItemDecoration(new SpacingDecoration(getResources().getDimensionPixelOffset(2131165212)));
        recyclerView.setAdapter(adapter);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }


    /**
     * Up in the toolbar is routed through onBackPressed, so it returns RESULT_OK like Back does.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){
            case android.R.id.home://Respond to the action bar's Up/Home button
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);

    }
}
