package de.dravilix.all4hue.activities.actions;

import androidx.appcompat.app.AppCompatActivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.adapter.ItemAdapter;
import app.adapter.SelectableListAdapter3;
import app.adapter.TextEntryAdapter;
import app.adapters.ValueColorAdapter;
import app.hue.ui.Group;
import d2.LightInfo;
import app.hue.ui.MessageDialogFragment;
import app.hue.ui.NamedItem;
import app.hue.ui.SpacingDecoration;
import app.input.TimeInputAdapter;
import app.ui.devices.BulbListAdapter;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.activities.ActivityColorSelection;
import de.dravilix.all4hue.activities.ActivityConfigColor;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Activity to set the hue of a bulb
 */
public class ActivityActionHue
        extends AppCompatActivity
        implements BulbListAdapter.OnItemClickListener, SelectableListAdapter3.ItemClickListener, TextEntryAdapter.TextChangeListener,
                   TextEntryAdapter.ClearListener, TimeInputAdapter.ValueListener, ValueColorAdapter.ValueClickListener {

    private static final String tag = ActivityActionCt.class.getSimpleName();

    // Fields
    private ArrayList groups = new ArrayList();
    private BulbListAdapter bulbAdapter = null;
    private ArrayList actions = new ArrayList();
    private SelectableListAdapter3 selectAdapter = null;
    private TextEntryAdapter appearanceAdapter = null;
    private ValueColorAdapter hueAdapter = null;
    private TimeInputAdapter timeAdapter = null;
    private ItemAdapter concatAdapter = new ItemAdapter();
    private MyRecyclerView listView = null;
    //
    private GlobalData globalData = null;
    private String groupId = "0";
    private int groupIndex = 0;
    private int actionMode = 0;
    private int actionIndex = -1;
    /**
     * The default 32768 is the same as the 0x8000 fallback for EXTRA_HUE in onCreate.
     */
    private int actionHue = 32768;
    private boolean colorFromHueBowl = false;
    /**
     * The default transition time 4 is the same as the fallback for EXTRA_TRANSTIME in onCreate.
     */
    private int actionTime = 4;
    private Bridge bridge = null;
    private String bridgeMac = "";
    // Appearance
    private boolean appearance = false;
    private int appearanceColor = 0xff616161;
    private String appearanceDisplayName = "";

    /**
     * Choose a color for the display.
     */
    @Override
    public void onClearClicked() {
        Intent colorPicker = new Intent(getApplicationContext(), ActivityColorSelection.class);
        colorPicker.putExtra("EXTRA_COLOR", appearanceColor);
        startActivityForResult(colorPicker, 100);
    }

    /**
     * An action mode has been selected.
     */
    @Override
    public void onItemClick(NamedItem item, int index, int viewId, int groupId) {
        // The index is the position in the list built from R.array.hueaction_list, so it also serves
        // as the action mode. Switching to mode 0 clamps the hue to -65534..65534, the same range
        // the color picker result gets. Other modes keep the value unchanged.
        actionMode = index;
        if (index == 0) {
            if (actionHue > 65534) actionHue = 65534;
            if (actionHue < -65534) actionHue = -65534;
        }
        // The selection is updated first, then the hue row gets the new mode, then the list
        // redraws.
        selectAdapter.selectItem(index);
        hueAdapter.update(actionMode, actionHue);
        concatAdapter.notifyDataSetChanged();
        this.listView.invalidate();
    }

    /**
     * One of the groups has been selected.
     * @param group Data type of the list item, not used.
     * @param groupNr The index of the group in the list.
     * @param res Not used.
     */
    @Override
    public void onItemClick(Group group, int groupNr, int res) {
        // groupId and groupIndex must change together. returnResult sends the id from the field
        // but looks up the name by index.
        groupId = ((Group)groups.get(groupNr)).id;
        groupIndex = groupNr;
        bulbAdapter.setSelectedPosition(groupNr);
        concatAdapter.notifyDataSetChanged();
        this.listView.invalidate();
    }

    /**
     * Edit the hue value depending on the action mode.
     */
    @Override
    public void onItemClick() {

        // Mode 0 edits the hue through the color picker (request 1000) and mode 1 through a
        // numeric dialog. In any other mode a click does nothing.
        switch (actionMode) {

            case 0:
                Intent colorPicker = new Intent(this, ActivityConfigColor.class);
                colorPicker.putExtra("EXTRA_DATA_COLOR", LightInfo.hueToColor(actionHue));
                // Saturation editing is turned off because only the hue of the returned color is
                // used.
                colorPicker.putExtra("EXTRA_DATA_SATURATION", false);
                this.startActivityForResult(colorPicker, 1000);
                break;

            case 1:
                LayoutInflater factory = LayoutInflater.from(this);
                final View hueDialog = factory.inflate(R.layout.widget_input_single, null);

                final AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
                builder.setTitle(R.string.options_choose_hueValue);
                builder.setView(hueDialog);

                final EditText input = (EditText) hueDialog.findViewById(R.id.inputValue);
                // Locale.ROOT gives plain ASCII digits, so Integer.parseInt can read the text
                // back.
                input.setText(String.format(Locale.ROOT, "%d", actionHue));

                // The dialog is not cancelable, so it closes only through OK or Abort.
                builder.setCancelable(false)
                       .setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String value = input.getText().toString();
                        // Empty or non-integer text leaves the previous hue in place. There is no
                        // clamping here, so mode 1 can store values outside -65534..65534.
                        try {
                            ActivityActionHue.this.actionHue = Integer.parseInt(value);
                        }
                        catch (Exception e) { }
                        // The row is refreshed even when parsing failed, which redraws the
                        // unchanged value.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ActivityActionHue.this.hueAdapter.update(
                                        ActivityActionHue.this.actionMode,
                                        ActivityActionHue.this.actionHue);
                                ActivityActionHue.this.concatAdapter.notifyDataSetChanged();
                                ActivityActionHue.this.listView.invalidate();
                            }
                        });
                    }
                })
                .setNegativeButton(R.string.general_abort, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
                break;
        }
    }

    /**
     * Fill the items with values when the user made an input.
     * @param listener The id of the listener.
     * @param key Not used.
     * @param value The new value.
     */
    @Override
    public void onTextEdited(int adapterId, int viewId, String text) { onValueChanged(adapterId, viewId, text); }

    @Override
    public void onValueChanged(int adapterId, int viewId, String value) {

        // These ids must match the ids given to the adapters in onCreate: 123 is the display name
        // row and 234 is the transition time row.
        switch(adapterId) {
            case 123:
                appearanceDisplayName = value;
                break;

            case 234:
                // Text that does not parse keeps the last valid transition time.
                try { actionTime = Integer.parseInt(value); }
                catch (Exception e) { }
                break;
        }
    }

    /**
     * Return the action following a click on the the menu icon.
     */
    public void returnResult() {

        // The result is written into the launching intent, so the extras the caller sent go back
        // together with the new values.
        Intent result = getIntent();

        // The intent returned contains the action data to create the action
        result.putExtra("EXTRA_GROUP_ID", bulbAdapter.getItem(groupIndex).id);
        // The name is taken from the adapter at groupIndex, so it must refer to the same group as
        // groupId.
        result.putExtra("EXTRA_GROUP_NAME", bulbAdapter.getItem(groupIndex).name);
        result.putExtra("EXTRA_HUE", actionHue);
        result.putExtra("EXTRA_ACTION_MODE", actionMode);
        result.putExtra("EXTRA_ACTION_INDEX", actionIndex);
        result.putExtra("EXTRA_BRIDGE_MAC", bridgeMac);
        result.putExtra("EXTRA_TRANSTIME", actionTime);

        // If there is a display, return the color and name for the display, too
        if (appearance) {
            // An empty display name blocks saving. The toast shows, the activity stays open, and
            // the RESULT_CANCELED set in onCreate stays in place.
            if (appearanceDisplayName.length() == 0) {
                Toast.makeText(this, R.string.msg_error_input, Toast.LENGTH_LONG).show();
                return;
            }
            result.putExtra("EXTRA_DISPLAYCOLOR", appearanceColor);
            result.putExtra("EXTRA_DISPLAYNAME", appearanceDisplayName);
        }
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Activity is called for a result.
     * @param requestCode The calling code.
     * @param resultCode The result code.
     * @param data The data from the called activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request 100 comes from onClearClicked (display color), and request 1000 comes from
        // onItemClick() in mode 0 (action hue).
        super.onActivityResult(requestCode, resultCode, data);

        // Choose the color for the display
        if (requestCode == 100 && resultCode == RESULT_OK) {
            Bundle colorData = data.getExtras();
            if(colorData == null) return;
            // If the color extra is missing, the display color falls back to accent_dark.
            appearanceColor = colorData.getInt("EXTRA_COLOR", getResources().getColor(R.color.accent_dark));
            appearanceAdapter.setTintColor(appearanceColor);

        }

        // Choose the color for the action
        else if (requestCode == 1000 && resultCode == RESULT_OK) {
            Bundle colorData = data.getExtras();
            if(colorData == null) return;
            int color = colorData.getInt("EXTRA_DATA_COLOR");
            float hue[] = { 0, 0, 0 };
            Color.colorToHSV(color, hue);
            // colorToHSV returns the hue in degrees 0..360, and multiplying by 183 spreads that
            // over about 0..65880. For example, 120° becomes 21960, and 359.9° becomes 65861,
            // which is then cut to 65534.
            actionHue = (int)(hue[0]*183f);
            if (actionHue > 65534) actionHue = 65534;
            if (actionHue < -65534) actionHue = -65534;
            colorFromHueBowl = true;
            // The hue row is updated with the current mode, which can differ from 0 if the mode
            // changed while the picker was open.
            hueAdapter.update(actionMode, actionHue);
        }

        else return;

        // Only the two handled request codes with RESULT_OK get here. All other results returned
        // above without a redraw.
        concatAdapter.notifyDataSetChanged();
        this.listView.invalidate();
    }

    /**
     * Create the entry list for the display.
     * @param savedInstanceState Saved Bundle.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_withbutton);

        // Remember the parent as default return value
        Intent parent = getIntent();
        // A cancelled result carrying the original intent is set in advance. Leaving without
        // returnResult, such as through Cancel in the back dialog, hands the caller its own data
        // back.
        setResult(RESULT_CANCELED, parent);

        // Member field
        globalData = (GlobalData) this.getApplicationContext();

        // ToolBar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        listView = (MyRecyclerView) findViewById(R.id.lv_actions);

        // Load the parameters if provided, otherwise set defaults
        Bundle data = getIntent().getExtras();
        // Without extras, every field keeps its declared default.
        if (data != null) {
            groupId = data.getString("EXTRA_GROUP_ID", "0");
            actionMode = data.getInt("EXTRA_ACTION_MODE", 0);
            actionIndex = data.getInt("EXTRA_ACTION_INDEX", -1);
            actionHue = data.getInt("EXTRA_HUE", 0x8000);
            // Appearance
            appearance = data.getBoolean("EXTRA_APPEARANCE", false);
            appearanceDisplayName = data.getString("EXTRA_DISPLAYNAME", "");
            appearanceColor = data.getInt("EXTRA_DISPLAYCOLOR", this.getResources().getColor(R.color.accent_dark));
            actionTime = data.getInt("EXTRA_TRANSTIME", 4);
            bridgeMac = data.getString("EXTRA_BRIDGE_MAC", "");
        }

        // Get the bridge and all of its groups
        if (bridgeMac.length() == 0) bridgeMac = globalData.getSelectedBridgeId();
        // An empty bridge MAC falls back to the bridge currently selected in GlobalData.
        bridge = globalData.findBridgeByMac(bridgeMac);
        // Group selection flags on the shared bridge object are cleared before the group list is
        // built.
        bridge.setAllGroupsSelected(false);

        // Fill the item lists
        groups.addAll(bridge.getGroups());
        //
        TypedArray icons = getResources().obtainTypedArray(R.array.hueaction_list);
        // One NamedItem is created per mode name, so each list position equals an action mode index.
        for (int i=0; i<icons.length(); i++) {
            String iconName = icons.getString(i);
            actions.add(new NamedItem(iconName, "", "", 0));
        }

        // Choose action item
        selectAdapter = new SelectableListAdapter3(this, actions, getString(R.string.options_choose_action),
                                                   getString(R.string.options_select_action_subtitle), 1234);
        selectAdapter.setUseAltIcons(true);
        selectAdapter.setClickListener(this);
        // Adapters are added in display order: action, hue, group, transition time, then the
        // optional display row.
        concatAdapter.addSection(selectAdapter);
        selectAdapter.selectItem(actionMode);
        // Hue entry item
        hueAdapter = new ValueColorAdapter(this, getString(R.string.options_choose_action),
                                           getString(R.string.options_choose_hue), actionMode, actionHue);
        hueAdapter.setListener(this);
        concatAdapter.addSection(hueAdapter);
        // Choose group item
        bulbAdapter = new BulbListAdapter(this, groups, getString(R.string.options_choose_bulb),
                                          getString(R.string.options_choose_bulb_helptext));
        bulbAdapter.setItemClickListener(this);
        concatAdapter.addSection(bulbAdapter);
        // Position 0 stays selected, and groupIndex stays 0, when no group id matches.
        bulbAdapter.setSelectedPosition(0);
        if (groupId.length() > 0) {
            for (int j = 0; j < groups.size(); j++) {
                Group group = (Group)groups.get(j);
                // The group id comparison ignores case.
                if (group.id.equalsIgnoreCase(groupId)) {
                    groupIndex = j;
                    bulbAdapter.setSelectedPosition(j);
                    break;
                }
            }
        }
        // Transition time
        timeAdapter = new TimeInputAdapter(getApplicationContext(), getString(R.string.options_set_transition_title),
                                           getString(R.string.options_set_transition_summary), actionTime, 234, false);
        // This adapter was created with id 234, which onValueChanged treats as the transition
        // time.
        timeAdapter.setListener(this);
        concatAdapter.addSection(timeAdapter);
        // Appearance switch
        if (appearance) {
            // The display row exists only when EXTRA_APPEARANCE was true, and appearanceAdapter
            // stays null otherwise. onClearClicked is wired only to this row.
            appearanceAdapter = new TextEntryAdapter(this, getString(R.string.options_appearance),
                                                     getString(R.string.options_appearance_helptext),
                                                     appearanceDisplayName, appearanceColor, 123);
            appearanceAdapter.setTextListener(this);
            appearanceAdapter.setClearListener(this);
            concatAdapter.addSection(appearanceAdapter);
        }

        listView.addItemDecoration(new SpacingDecoration(getResources().getDimensionPixelOffset(R.dimen.item_spacing)));
        listView.setAdapter(concatAdapter);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    /**
     * Listeners to save the action or leave without saving.
     */
    private final class SaveClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            returnResult();
        }
    }
    private final class ExitClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            finish();
        }
    }

    /**
     * Ask for the confirmation to create the action and exit.
     */
    @Override
    public void onBackPressed() {
        // With a display row, back asks first: Save runs returnResult, and Cancel finishes with
        // the RESULT_CANCELED set in advance. Without a display row, back saves directly.
        if (appearance) {
            MessageDialogFragment dialog = MessageDialogFragment
                    .createFromResources(this, R.string.msg_action_title, R.string.msg_action_content);
            dialog.setNegativeButton(R.string.general_save, new ActivityActionHue.SaveClickListener());
            dialog.setNeutralButton(R.string.general_cancel, new ActivityActionHue.ExitClickListener());
            dialog.showDialog(getFragmentManager());
        }
        else {
            returnResult();
        }
    }

    /**
     * Create the activities' menu.
     * @param menu Menu from the activities resource definition.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_action, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Handle the menu items.
     * @param menuItem The selected menu item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_save:
                returnResult();
                break;
            default:
                // nothing else
        }

        // Items handled above are still passed on to the superclass.
        return super.onOptionsItemSelected(menuItem);
    }
}
