/*
 * Edits a rotary switch setting. The user picks a mode from three rows and, for modes whose value
 * differs from LightGroup.ColorKind.NONE, a target group from the selected bridge. One
 * MyRecyclerView shows an ItemAdapter made of sections: a name row, the mode list and, when
 * needed, the group list. Mode and group id arrive as intent extras and are updated by the click
 * listeners. They go back to the caller on submit, while syncSelectedName adds or removes the
 * group section whenever the mode changes.
 */
package de.dravilix.all4hue.fragments.wizard2023.switches;

import androidx.appcompat.app.AppCompatActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import app.adapter.ActionRowAdapter;
import app.adapter.ItemAdapter;
import app.adapter.SelectableListAdapter3;
import app.hue.ui.Group;
import app.hue.ui.NamedItem;
import app.hue.ui.SpacingDecoration;
import app.ui.LightGroup;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;

public class ActivityRotarySwitchConfig extends AppCompatActivity
{
    private GlobalData globalData = null;
    private MyRecyclerView recyclerView = null;
    /**
     * Collects the screen's sections as they are added in onCreate and in syncSelectedName.
     */
    private ItemAdapter switchAdapter = new ItemAdapter();

    /**
     * Overwritten in onCreate from EXTRA_GROUP_ID, and later set to the key of the tapped group
     * row.
     */
    private String groupId = "0";
    /**
     * Holds a row position in the mode list (0 not configured, 1 two steps, 2 four steps), because
     * the click listener stores pos directly and onCreate selects the row by this value.
     */
    private int mode = 0;
    /**
     * Holds the name addSection returned for the group list. Empty means that section is not
     * shown, so it is never added twice or removed when absent.
     */
    private String selectedName = "";
    private SelectableListAdapter3 groupListAdapter = null;

    /**
     * Writes both values into the launching intent and returns it as RESULT_OK data. For example,
     * mode 2 comes back under EXTRA_MODE together with the chosen group id under EXTRA_GROUP_ID.
     */
    private void finishWithSelection()
    {
        Intent i = getIntent();
        i.putExtra("EXTRA_GROUP_ID",   groupId);
        i.putExtra("EXTRA_MODE", mode);

        setResult( Activity.RESULT_OK, i);
        finish();
    }

    private void syncSelectedName()
    {
        // Compares the row position with the enum's value, so the group list is hidden only for
        // the mode whose row index equals that value.
        if (mode == LightGroup.ColorKind.NONE.getValue())
        {
            // undo the earlier addition of the group list
            if (selectedName.length()>0)
            {
                switchAdapter.removeSection(selectedName);
                selectedName = "";
            }
        }
        else
        {
            // add the group list once
            if (selectedName.length() == 0)
            {
                selectedName = switchAdapter.addSection(groupListAdapter);
            }
        }
    }


// *****************************************************************************************************************
// Lifecycle (activity)
// *****************************************************************************************************************
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_list_activity);
        // Set first so that leaving by back or the up arrow reports RESULT_CANCELED to the caller.
        setResult( Activity.RESULT_CANCELED, getIntent());
        globalData = (GlobalData) getApplicationContext();

        // Get parameters
        Bundle p = getIntent().getExtras();
        // Bundle.getInt gives 0 when the key is absent. The extras must be present, and
        // EXTRA_GROUP_ID must be non-null for the equalsIgnoreCase comparison below.
        mode = p.getInt("EXTRA_MODE");
        groupId = p.getString("EXTRA_GROUP_ID");

        // Find the toolbar view inside the activity layout
        setSupportActionBar( (Toolbar) findViewById(R.id.myToolbar));

        recyclerView = (MyRecyclerView) findViewById(R.id.recyclerView);
        ActionRowAdapter nameAdapter = new ActionRowAdapter(globalData, this.getString(R.string.list_title_name ), "", 0);
        switchAdapter.addSection(nameAdapter);


        // Mode:
        ArrayList<NamedItem> modeList = new ArrayList<>();
        modeList.add(new NamedItem(this.getString(R.string.list_entry_mode_not_configured),"", "", 0));
        modeList.add(new NamedItem(this.getString(R.string.list_entry_mode_2_steps ),      "", "", 0));
        modeList.add(new NamedItem(this.getString(R.string.list_entry_mode_4_steps ),      "", "", 0));
        SelectableListAdapter3 modeAdapter = new SelectableListAdapter3(globalData, modeList, this.getString(R.string.list_title_mode), this.getString(R.string.list_subtitle_mode), 0 );
        modeAdapter.setSelectable(true);
        // The incoming mode is used directly as the row to highlight.
        modeAdapter.selectItem(mode);
        modeAdapter.setUseAltIcons(true);
        modeAdapter.setClickListener(new SelectableListAdapter3.ItemClickListener()
        {
            @Override
            public void onItemClick(NamedItem item, int pos, int viewId, int groupId)
            {
                // re-arrange content
                mode = pos;
                modeAdapter.selectItem(pos);
                // Shows or hides the group section before the whole adapter is told to redraw.
                syncSelectedName();
                switchAdapter.notifyDataSetChanged();
                recyclerView.invalidate();
            }
        });
        // Add to data-structure
        switchAdapter.addSection(modeAdapter);


        ArrayList<Group> la = globalData.getSelectedBridge().getGroups();

        // setup group list and select current choice
        ArrayList<NamedItem> listGroups = new ArrayList<>();
        int selection = 0;
        int idx = 0;
        // Ids match ignoring case. If several groups match, the last one wins, and with no match
        // row 0 stays selected.
        for (Group gi : la)
        {
            if (groupId.equalsIgnoreCase(gi.id))
            {
                selection = idx;
            }

            listGroups.add(new NamedItem(gi.name,gi.summary, gi.id, gi.iconRes));
            idx++;
        }

        // Built even when the current mode hides it, so syncSelectedName can add it later without
        // rebuilding the list.
        groupListAdapter = new SelectableListAdapter3(globalData, listGroups, this.getString(R.string.list_title_item), this.getString(R.string.list_subtitle_item), 0, R.layout.list_item_group );
        groupListAdapter.selectItem(selection);
        groupListAdapter.setUseAltIcons(true);
        groupListAdapter.setClickListener(new SelectableListAdapter3.ItemClickListener()
        {
            @Override
            public void onItemClick(NamedItem item, int pos, int viewId, int listId)
            {
                // re-arrange content
                groupId = item.key;      // id of the chosen group
                groupListAdapter.selectItem(pos);
                switchAdapter.notifyDataSetChanged();
                recyclerView.invalidate();
            }
        });

        // Must run after groupListAdapter is created, since it may add that adapter as a section.
        // This shows the group list at start when the incoming mode needs it.
        syncSelectedName();
        recyclerView.addItemDecoration(new SpacingDecoration((int) getResources().getDimensionPixelOffset(R.dimen.recyclerViewSpacing)));
        recyclerView.setAdapter(switchAdapter);


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }


// *****************************************************************************************************************
// Lifecycle (intra-activity)
// *****************************************************************************************************************
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_form_dialog, menu);

        // The menu items come from menu_form_dialog; the superclass decides the return value.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem i)
    {
        switch (i.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                // Returns directly, so the result stays RESULT_CANCELED from onCreate.
                return true;

            case R.id.action_submit:
                // After finishing, the break falls through to the superclass call, whose value is
                // returned.
                finishWithSelection();
                break;
        }

        return super.onOptionsItemSelected(i);
    }
}
