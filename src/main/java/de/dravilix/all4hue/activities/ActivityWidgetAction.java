/*
 * Lets the user configure a home-screen widget with up to two scene/group actions, a timer for the
 * second action and an icon, then stores it as a WidgetAction and asks ServiceUpdateWidgetAction
 * to redraw it. onCreate marks the result as cancelled, stops early when no bridge exists or the
 * widget limit is reached, wires the controls, picks the first bridge's MAC and calls loadChoices
 * to fill the spinners. A bridge choice returned under request code 2000 swaps the bridge and
 * reloads the choices. The toolbar check and the back-button save dialog both go through
 * saveAndFinish, which checks the group selections before saveAction persists the widget and
 * reports RESULT_OK. selectedIcon is shared between the icon list click handler and IconAdapter,
 * which highlights the matching row.
 */
package de.dravilix.all4hue.activities;
import androidx.appcompat.app.AppCompatActivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import de.dravilix.all4hue.R;
import bridge.api.BridgeInfo;
import app.hue.ui.Group;
import de.dravilix.all4hue.components.ListStyler;
import de.dravilix.all4hue.components.SceneInfo;
import de.dravilix.all4hue.components.WidgetAction;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;
import de.dravilix.all4hue.services.ServiceUpdateWidgetAction;

import java.util.ArrayList;
import java.util.List;

public class ActivityWidgetAction
    extends AppCompatActivity
    implements AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener
{

    // Logging tag
    private static final String TAG = "ActivityWidgetAction";

    // Private members
    private int widgetId = 0;
    /**
     * Application context cast to GlobalData in onCreate; used for bridge lookup, widget storage,
     * saving and resources.
     */
    private GlobalData globalData = null;

    /**
     * sceneAdapter is shared by both scene spinners and groupAdapter by both group spinners, so
     * each pair always offers the same entries.
     */
    private ArrayAdapter groupAdapter = null;
    private ArrayAdapter sceneAdapter = null;
    private ArrayAdapter<IconItem> iconAdapter = null;

    /**
     * Backing lists handed to the adapters; loadChoices clears and refills these same objects
     * rather than replacing them.
     */
    private ArrayList<Group> groups = new ArrayList<>();
    private ArrayList<SceneInfo> scenes = new ArrayList<>();

    // Bridge stuff
    private ArrayList<BridgeInfo> bridges = null;
    /**
     * Resolved from selectedMac through findBridgeByMac; loadChoices reads scenes and groups from
     * it, so it must be set before each call.
     */
    private Bridge bridge = null;

    // Icon list stuff
    private ListView iconList = null;
    private ArrayList<IconItem> icons = null;

    // Various controls
    private Spinner scene1Spinner = null;
    private Spinner group1Spinner = null;
    private Spinner scene2Spinner = null;
    private Spinner group2Spinner = null;
    private CheckBox action1Used = null;
    private CheckBox action2Used = null;
    private TimePicker timer = null;

    /**
     * Position in the icon list, which equals the index into WidgetAction.ICON_RESOURCES because
     * the list is built in order 0 to 7.
     */
    private int selectedIcon = 0;
    /**
     * MAC of the bridge whose scenes and groups are shown; it is stored with the widget action.
     */
    private String selectedMac = "";


    /**
     * Listener for the dialog. Just close the activity.
     */
    private final class FinishListener implements DialogInterface.OnClickListener
    {
        @Override
        public void onClick(DialogInterface dialog, int id)
        {
            finish();
        }
    }


    /**
     * Listener for the dialog button.
     */
    private final class NoopListener implements DialogInterface.OnClickListener
    {
        /**
         * Used for the "no" button of the cancel question, so the dialog simply closes and editing
         * continues.
         */
        @Override
        public void onClick(DialogInterface dialog, int id)
        {
        }
    }


    /**
     * Listener for the dialog.
     */
    private final class SaveListener implements DialogInterface.OnClickListener
    {
        @Override
        public void onClick(DialogInterface dialog, int id)
        {
            // If saveAndFinish rejects the selection, the activity stays open with the toast
            // shown.
            saveAndFinish();
        }
    }


    /**
     * Save the widget information and update the widget
     *
     * @param widgetId The widget id to save the action to
     */
    private void saveAction(int widgetId)
    {
        // Get the selections
        SceneInfo scene1 = (SceneInfo) scene1Spinner.getSelectedItem();
        // Each cast relies on the spinner adapters built in loadChoices holding SceneInfo and
        // Group items.
        SceneInfo scene2 = (SceneInfo) scene2Spinner.getSelectedItem();
        Group group1 = (Group) group1Spinner.getSelectedItem();
        Group group2 = (Group) group2Spinner.getSelectedItem();
        // Stored as total minutes, e.g. 1 h 30 min gives 1*60+30 = 90; the default 0:10 set in
        // onCreate gives 10.
        int time = timer.getCurrentHour() * 60 + timer.getCurrentMinute();

        // Store the widget and update the global data
        WidgetAction action = new WidgetAction(widgetId, action1Used.isChecked(), scene1.id, group1.id, action2Used.isChecked(), scene2.id, group2.id, time, this.selectedIcon, this.selectedMac);
        // Registered in global data before saveAll so that the written state includes the new
        // action.
        globalData.addWidgetAction(action);

        // Store the data
        globalData.saveAll();

        // Update the widget
        final Intent refreshIntent = new Intent(getApplicationContext(), ServiceUpdateWidgetAction.class);
        // The widget id is wrapped in a one-element array under EXTRA_APPWIDGET_IDS so the service
        // refreshes only this widget.
        refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId});
        getApplicationContext().startService(refreshIntent);

        // Finally, inform the app widget host of this result.
        Intent result = new Intent();
        // Replaces the RESULT_CANCELED set in onCreate; without it the widget host would discard
        // the new widget.
        result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        setResult(RESULT_OK, result);
    }


    /**
     * Load the available scenes and groups for the current bridge
     */
    private void loadChoices()
    {
        // Clear group and scene list
        this.scenes.clear();
        // Clearing first keeps a bridge switch from appending the new bridge's entries to the old
        // ones.
        this.groups.clear();

        // Load the bridge choices
        bridge.loadScenes();
        ArrayList<SceneInfo> sceneInfos = bridge.getScenes();

        // Add the scenes to the view
        this.scenes.addAll(sceneInfos);

        // Two built-in entries that do not come from the bridge; they are marked by the ids
        // PFHS_ALL_ON and PFHS_ALL_OFF.
        SceneInfo  allOn = new SceneInfo(globalData.getString(R.string.scenes_switch_all_lights_on), "PFHS_ALL_ON", "", null,true, 2, 40, null,0, "", "");
        this.scenes.add(0, allOn);

        SceneInfo allOff = new SceneInfo(globalData.getString(R.string.scenes_switch_all_lights_off), "PFHS_ALL_OFF", "", null,true, 2, 40, null,0, "", "");
        // Both are inserted at index 0, so after this step the order is All off, All on, then the
        // bridge scenes; All off becomes the default selection.
        this.scenes.add(0, allOff);

        bridge.loadGroups();
        ArrayList<Group> allGroups = bridge.getGroups();
        this.groups.addAll(allGroups);

        // New adapters are created on every reload and both spinners of each pair are reset to
        // their first entry.
        sceneAdapter = new ArrayAdapter<SceneInfo>(getApplicationContext(), R.layout.item_group_selection, scenes);
        this.scene1Spinner.setAdapter(sceneAdapter);
        this.scene1Spinner.setSelection(0);
        this.scene2Spinner.setAdapter(sceneAdapter);
        this.scene2Spinner.setSelection(0);

        // When the bridge has no groups, the group spinners end up with no selected item, which
        // saveAndFinish checks for.
        groupAdapter = new ArrayAdapter<Group>(getApplicationContext(), R.layout.item_group_selection, groups);
        this.group1Spinner.setAdapter(groupAdapter);
        this.group1Spinner.setSelection(0);
        this.group2Spinner.setAdapter(groupAdapter);
        this.group2Spinner.setSelection(0);
    }


    /**
     * Saves the widget settings and finishes the activity
     */
    private void saveAndFinish()
    {
        // A bridge without groups leaves the group spinners without a selection
        if (group1Spinner.getSelectedItem() == null || group2Spinner.getSelectedItem() == null)
        {
            // Returns without saving, leaving the user on the screen to pick another bridge or
            // cancel.
            Toast.makeText(this, R.string.text_no_group_selected, Toast.LENGTH_LONG).show();
            return;
        }

        // Save and close
        saveAction(widgetId);
        // finish runs only after saveAction has set RESULT_OK.
        finish();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Results with request code 2000 carry the MAC of a chosen bridge under
        // EXTRA_SELECTED_MAC; other codes and non-OK results are ignored.
        if (requestCode == 2000)
        {
            if (resultCode == RESULT_OK)
            {
                // Get arguments
                Bundle extras = data.getExtras();
                if (extras != null)
                {
                    // Get the fields
                    String mac = extras.getString("EXTRA_SELECTED_MAC", "");

                    // Save the selected MAC and reload the actions for the new bridge
                    if (mac.length() > 0)
                    {
                        // See if anything has changed
                        if (!mac.equalsIgnoreCase(this.selectedMac) )
                        {
                            this.selectedMac = mac;
                            this.bridge = globalData.findBridgeByMac(selectedMac);
                            loadChoices();
                        }
                    }
                }
            }
        }
    }


    /**
     * Called on backbutton pressed
     */
    @Override
    public void onBackPressed()
    {
        // Dialog 200 offers to save when at least one action is enabled; dialog 100 only asks
        // whether to cancel.
        if (action1Used.isChecked() || action2Used.isChecked())
            showDialog(200);
        else
            showDialog(100);
    }


    /**
     * Check box listener.
     *
     * @param buttonView    The button to check.
     * @param isChecked     The selection
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // Action 2 also controls the timer, because only the second action uses the delay.
        switch (buttonView.getId())
        {
            case R.id.widget_action_1_used:
                this.scene1Spinner.setEnabled(isChecked);
                this.group1Spinner.setEnabled(isChecked);
                break;
            case R.id.widget_action_2_used:
                this.scene2Spinner.setEnabled(isChecked);
                this.group2Spinner.setEnabled(isChecked);
                this.timer.setEnabled(isChecked);
                break;
        }
    }


    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget_action);

        // If they gracefully exit, before adding widgets, we need to
        // cancel the whole setup.
        setResult(RESULT_CANCELED, new Intent());

        // Get the global data
        globalData = (GlobalData) getApplicationContext();

        // Check if a bridge is defined at all
        this.bridges = BridgeInfo.getBridgeList(globalData);
        // Without any bridge there is nothing to choose from, so the activity closes and the
        // result stays RESULT_CANCELED.
        if (this.bridges.size() == 0)
        {
            Toast.makeText(this, R.string.widget_action_bridge_none, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // See if we are already beyond the allowed number of widgets
        ArrayList<WidgetAction> widgets = globalData.getWidgetActions();
        // Compares the number of stored widget actions with the licensed limit; e.g. with a limit
        // of 2 and two widgets already stored, setup stops.
        if (widgets.size() >= globalData.licenseManager.getBasicAccess())
        {
            Toast.makeText(this, R.string.trial_widgets, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            // Falls back to 0 when the launching intent carries no widget id.
            widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        }

        // Setup the toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        this.setSupportActionBar(toolbar);

        // Get the controls
        scene1Spinner = (Spinner) findViewById(R.id.widget_action_1_scene);
        group1Spinner = (Spinner) findViewById(R.id.widget_action_1_group);

        scene2Spinner = (Spinner) findViewById(R.id.widget_action_2_scene);
        group2Spinner = (Spinner) findViewById(R.id.widget_action_2_group);

        action1Used = (CheckBox) findViewById(R.id.widget_action_1_used);
        action1Used.setOnCheckedChangeListener(this);

        action2Used = (CheckBox) findViewById(R.id.widget_action_2_used);
        action2Used.setOnCheckedChangeListener(this);

        timer = (TimePicker) findViewById(R.id.widget_action_2_timer);
        timer.setIs24HourView(true);

        // The first bridge in the list is preselected; the list is non-empty here because of the
        // check above.
        this.selectedMac = bridges.get(0).macAddress;
        this.bridge = globalData.findBridgeByMac(selectedMac);
        loadChoices();

        // Build the icon list
        this.icons = new ArrayList<>();
        // Builds the icon entries 0 to 7 from the parallel ICON_RESOURCES and ICON_NAMES arrays.
        for (int i = 0; i < 8; i++)
        {
            IconItem item = new IconItem(i, WidgetAction.ICON_RESOURCES[i], getString(WidgetAction.ICON_NAMES[i]));
            this.icons.add(item);
        }

        // Add the icon list to the view
        this.iconList = (ListView) findViewById(R.id.widget_action_icon_list);

        this.iconAdapter = new IconAdapter(this, R.layout.item_icon_list, this.icons);
        this.iconList.setAdapter(this.iconAdapter);
        this.iconList.setOnItemClickListener(this);

        ListStyler.apply(this.iconList);



        // Default delay of 10 minutes for the second action.
        timer.setCurrentHour(0);
        timer.setCurrentMinute(10);

        // Disable the inner controls
        this.scene1Spinner.setEnabled(false);
        this.group1Spinner.setEnabled(false);
        this.scene2Spinner.setEnabled(false);
        this.group2Spinner.setEnabled(false);
        this.timer.setEnabled(false);

        // Update the title bar
        getSupportActionBar().b(true);
        getSupportActionBar().c(true);
    }


    @Override
    protected Dialog onCreateDialog(int id)
    {
        AlertDialog.Builder builder;

        // Ids 100 and 200 match the values passed to showDialog in onBackPressed.
        switch (id)
        {
            case 100:
                // Ask if the user really wants to cancel
                builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
                builder.setCancelable(true);
                builder.setMessage(getString(R.string.widget_action_cancel));
                builder.setPositiveButton(getString(R.string.dialog_confirmation_yes), new FinishListener());
                builder.setNegativeButton(getString(R.string.dialog_confirmation_no), new NoopListener());
                builder.create().show();
                break;

            case 200:
                // Ask if the user wants to save
                builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
                builder.setCancelable(true);
                builder.setMessage(getString(R.string.widget_action_save));
                builder.setPositiveButton(getString(R.string.dialog_confirmation_yes), new SaveListener());
                builder.setNegativeButton(getString(R.string.dialog_confirmation_no), new FinishListener());
                builder.create().show();
                break;
        }

        return super.onCreateDialog(id);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.actionbar_activity_only_save, menu);

        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Icon list item click listener
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        this.selectedIcon = position;
        // Invalidating the data set makes the list call getView again for every visible row, so
        // the bold highlight moves to the new icon.
        this.iconAdapter.notifyDataSetInvalidated();
        this.iconList.invalidate();

    }


    /**
     * Click listener on the Actionbar
     *
     * @param item The menu item clicked
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The toolbar home arrow goes through the same confirm-or-save logic as the back
            // button.
            case android.R.id.home:
                this.onBackPressed();
                break;
            // The check button saves only when at least one action is enabled; otherwise the press
            // has no effect.
            case R.id.actionbar_check:
                if (action1Used.isChecked() || action2Used.isChecked())
                    saveAndFinish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * One row of the icon list, pairing the drawable and display name with its index.
     */
    private class IconItem
    {
        public int index = -1;         // The index in the resource definition
        public int resource = -1;      // The image resource
        public String name = "";             // The name (if available) or empty string


        public IconItem(int index, int res, String name)
        {
            this.index = index;
            this.resource = res;
            this.name = name;
        }
    }


    /**
     * Renders icon rows and highlights the row whose index equals the activity's selectedIcon.
     */
    public class IconAdapter extends ArrayAdapter<IconItem>
    {
        int layoutId;


        public IconAdapter(Context context, int resource, List<IconItem> objects)
        {
            super(context, resource, objects);
            this.layoutId = resource;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Get table cell
            final IconItem item = getItem(position);

            LinearLayout itemView;

            // A fresh row is inflated into a new LinearLayout only when no recycled view is
            // supplied; recycled rows are assumed to be such LinearLayouts.
            if (convertView == null)
            {
                // The user defined item
                itemView = new LinearLayout(getContext());
                String inflater = Context.LAYOUT_INFLATER_SERVICE;
                LayoutInflater li = (LayoutInflater) getContext().getSystemService(inflater);
                li.inflate(layoutId, itemView, true);
            }
            else
            {
                itemView = (LinearLayout) convertView;
            }

            // Style the item view
            TextView itemTextView = (TextView) itemView.findViewById(R.id.iconlist_name);
            ImageView iconTextView = (ImageView) itemView.findViewById(R.id.iconlist_icon);

            itemTextView.setText(item.name);
            int textColor = Color.WHITE;
            // The selected row gets bold text in the highlight colour; all others are reset to the
            // plain face in white, which matters because rows are recycled.
            if (item.index == selectedIcon)
            {
                itemTextView.setTypeface(Typeface.DEFAULT_BOLD);
                textColor = globalData.getResources().getColor(R.color.ItemSelected2017);
            }
            else
                itemTextView.setTypeface(Typeface.DEFAULT);
            itemTextView.setTextColor(textColor);
            iconTextView.setImageResource(item.resource);

            return itemView;
        }
    }
}
