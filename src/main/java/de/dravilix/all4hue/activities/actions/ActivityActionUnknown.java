/*
 * Shows the address, body, body parameter and method of an action given by the caller, as four
 * read-only rows built from the intent extras. No selection is returned: back and the toolbar home
 * button finish with the RESULT_CANCELED set in onCreate.
 */
package de.dravilix.all4hue.activities.actions;

import androidx.appcompat.app.AppCompatActivity;

import android.app.Activity;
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
//                                                                                     ActivityActionUnknown
//--------------------------------------------------------------------------------------------------


/**
 * Displays informations of unknown action
 */
public class ActivityActionUnknown extends AppCompatActivity {

    /**
     * Four rows in fixed order: address, body, body parameter, method.
     */
    private ArrayList actionItems = new ArrayList();
    private SelectableListAdapter3 actionAdapter = null;

    private ItemAdapter concatAdapter = new ItemAdapter();

    private MyRecyclerView recyclerView = null;
    private GlobalData globalData = null;


    @Override
    public void onBackPressed() {

        // Only finishes, so the cancel result from onCreate stays in place.
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_recyclerview);

        setResult(Activity.RESULT_CANCELED, getIntent());

        // Get our shared Data
        globalData = (GlobalData)this.getApplicationContext();


        // Set up the toolbar
        Toolbar myToolbar = (Toolbar) findViewById(R.id.app_toolbar);
        setSupportActionBar(myToolbar);

        // Access the RecyclerView
        recyclerView = (MyRecyclerView)findViewById(R.id.scroll_list_view);


        Bundle extras = getIntent().getExtras();

        // A missing key shows as an empty value instead of failing.
        String action_address = extras.getString("EXTRA_ADDRESS", "");
        String action_body = extras.getString("EXTRA_BODY", "");
        String body_param = extras.getString("EXTRA_BODY_PARAM", "");
        String action_method = extras.getString("EXTRA_METHOD", "");

        // Each row pairs a label from a string resource with the raw value from the extras.
        actionItems.add(new NamedItem(getString(R.string.address), action_address, "", -1));
        actionItems.add(new NamedItem(getString(R.string.body), action_body, "", -1));
        actionItems.add(new NamedItem(getString(R.string.body_param), body_param, "", -1));
        actionItems.add(new NamedItem(getString(R.string.method), action_method, "", -1));

        // action details
        actionAdapter = new SelectableListAdapter3(this, actionItems, getString(R.string.header_action_unknown), getString(R.string.info_action_unknown), 1234, R.layout.recycler_item_plain_center);
        concatAdapter.addSection(actionAdapter);

        recyclerView.addItemDecoration(new SpacingDecoration(getResources().getDimensionPixelOffset(R.dimen.dimen_rv_decoration_default)));
        recyclerView.setAdapter(concatAdapter);


        // Display the app Icon in toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // handle toolbar actions
        switch (item.getItemId()){

            // Home goes through onBackPressed and so also leaves the cancel result.
            case android.R.id.home: {

                // clicked app icon, remove activity and return to parent
                onBackPressed();
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
