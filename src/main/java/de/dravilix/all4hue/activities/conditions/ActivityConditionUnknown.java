/*
 * Shows three free-text fields of a condition, address, operator and value, as a list the user can
 * edit. onCreate reads the strings from the intent and builds the list through refreshItems. A tap
 * on a row goes through onItemClick to one of three edit methods. Each edit method opens a text
 * dialog whose result replaces the field and rebuilds the list on the UI thread. onBackPressed
 * returns all three strings plus the condition index with RESULT_OK.
 */
package de.dravilix.all4hue.activities.conditions;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import app.hue.ui.MessageDialogFragment;
import app.hue.ui.NamedItem;
import app.hue.ui.SpacingDecoration;

import app.adapter.ItemAdapter;
import app.adapter.SelectableListAdapter3;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;

public class ActivityConditionUnknown extends AppCompatActivity
        implements SelectableListAdapter3.ItemClickListener {
    /* Fields */
    private ArrayList items = new ArrayList<>();
    /**
     * Despite its name, this adapter shows the three text fields and shares the items list with
     * refreshItems.
     */
    private SelectableListAdapter3 operatorAdapter = null;
    private ItemAdapter adapter = new ItemAdapter();
    private MyRecyclerView recyclerView = null;
    private GlobalData globalData = null;


    /**
     * Passed through unchanged so the caller knows which condition was edited.
     */
    private int conditionIndex = -1;
    /**
     * These three strings are both the dialog hint texts and the values returned in onBackPressed.
     */
    private String operator = "";
    private String value = "";
    private String address = "";

    /* Methods */
    /* Dialog for the address */
    /* --------------------------------------------------------------------- */
    public void editAddress() {
        // The dialog is pre-filled with the current address as hint text.
        MessageDialogFragment editDialog
                = MessageDialogFragment.createWithHintText(this,
                getString(R.string.condition_edit_dialog_headernote),
                getString(R.string.condition_unknown_address_title),
                address);

        // The result listener hangs off the button built from R.string.cancel.
        editDialog.setNegativeCallback(R.string.cancel, new MessageDialogFragment.DialogResultListener() {
            @Override
            public void onResult(String groupID, String currentName, boolean checked, int number) {

                // Record the new name
                address = groupID;

                // Cause everything to be refreshed
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // items must be rebuilt before setItems, or the adapter would get the old
                        // texts.
                        refreshItems();
                        operatorAdapter.setItems(items);
                        recyclerView.invalidate();
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });

        // The neutral button has no listener, so pressing it changes nothing.
        editDialog.setNeutralButton(R.string.notify_dialog_neutral, null);
        editDialog.showDialog(getFragmentManager());
    }

    /* Dialog for the operator */
    /* --------------------------------------------------------------------- */
    public void editOperator() {
        // Same flow as editAddress, but it edits the operator string.
        MessageDialogFragment editDialog
                = MessageDialogFragment.createWithHintText(this,
                getString(R.string.condition_edit_dialog_headernote),
                getString(R.string.condition_unknown_operator_title),
                operator);

        editDialog.setNegativeCallback(R.string.cancel, new MessageDialogFragment.DialogResultListener() {
            @Override
            public void onResult(String groupID, String currentName, boolean checked, int number) {

                // Record the new name
                operator = groupID;

                // Cause everything to be refreshed
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshItems();
                        operatorAdapter.setItems(items);
                        recyclerView.invalidate();
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });

        editDialog.setNeutralButton(R.string.notify_dialog_neutral, null);
        editDialog.showDialog(getFragmentManager());
    }

    /* Dialog for the value */
    /* --------------------------------------------------------------------- */
    public void editValue() {
        // Same flow as editAddress, but it edits the value string.
        MessageDialogFragment editDialog
                = MessageDialogFragment.createWithHintText(this,
                getString(R.string.condition_edit_dialog_headernote),
                getString(R.string.condition_unknown_value_title),
                value);

        editDialog.setNegativeCallback(R.string.cancel, new MessageDialogFragment.DialogResultListener() {
            @Override
            public void onResult(String groupID, String currentName, boolean checked, int number) {

                // Record the new name
                value = groupID;

                // Cause everything to be refreshed
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshItems();
                        operatorAdapter.setItems(items);
                        recyclerView.invalidate();
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });

        editDialog.setNeutralButton(R.string.notify_dialog_neutral, null);
        editDialog.showDialog(getFragmentManager());
    }

    public void refreshItems() {

        // Clears in place rather than making a new list, because operatorAdapter was built with
        // this same list object. The fixed order address, operator, value matches positions 0–2 in
        // onItemClick.
        items.clear();
        items.add(new NamedItem(getString(R.string.condition_unknown_address_title), address, "", -1));
        items.add(new NamedItem(getString(R.string.condition_unknown_operator_title), operator, "", -1));
        items.add(new NamedItem(getString(R.string.condition_unknown_value_title), value, "", -1));
    }

    /* Implement ItemClickListener */
    /* --------------------------------------------------------------------- */
    @Override
    public void onItemClick(NamedItem item, int position, int viewId, int groupId) {

        // Just which one is clicked
        switch(position) {
            case 0:
                editAddress();
                break;

            case 1:
                editOperator();
                break;

            case 2:
                editValue();
                break;
        }
    }

    /* --------------------------------------------------------------------- */
    @Override
    public void onBackPressed() {

        // Return the changed action
        Intent dataIntent = getIntent();

        // Extras below are added to the same Intent object passed as the result data.
        setResult(RESULT_OK, dataIntent);
        dataIntent.putExtra("EXTRA_CONDITION_INDEX", conditionIndex);
        // These keys differ from those used by the time-sensor condition screen.
        dataIntent.putExtra("EXTRA_OPERATOR", operator);
        dataIntent.putExtra("EXTRA_ADDRESS", address);
        dataIntent.putExtra("EXTRA_VALUE", value);

        finish();
    }

    /* --------------------------------------------------------------------- */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_list_activity);

        // Link to the datasharing class
        globalData = (GlobalData)getApplicationContext();

        // define the fallback
        setResult(RESULT_CANCELED, getIntent());

        // Find our toolbar, instantiate it and use it as our action bar
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);

        // Get the Recyclerview
        recyclerView = (MyRecyclerView) findViewById(R.id.recycler_view);

        // Get the parameters
        Bundle bundle = getIntent().getExtras();
        // Missing extras fall back to -1 for the index and empty strings for the three text
        // fields.
        conditionIndex = bundle.getInt("EXTRA_CONDITION_INDEX", -1);
        operator = bundle.getString("EXTRA_OPERATOR", "");
        value = bundle.getString("EXTRA_VALUE", "");
        address = bundle.getString("EXTRA_ADDRESS", "");

        // Fill the itemlist for this activity
        refreshItems();

        /* ------------------------------------------------------------------ */
        operatorAdapter = new SelectableListAdapter3(this,
                items,
                getString(R.string.condition_unknown_header),
                getString(R.string.condition_unknown_subtitle),
                1234,
                R.layout.simple_listitem_child);
        // Taps in this section go to onItemClick.
        operatorAdapter.setClickListener(this);
        adapter.addSection(operatorAdapter);


        // Attach the adapter to our list view and add a spacing decorator
        final int spacing = getResources().getDimensionPixelOffset(R.dimen.header_footer_left_right_padding);
        recyclerView.addItemDecoration(new SpacingDecoration(spacing));
        recyclerView.setAdapter(adapter);

        // Finally show the "Up button" as we can go back to our parent activity
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // There is no break, so the superclass handler still runs after onBackPressed.
                onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

}
