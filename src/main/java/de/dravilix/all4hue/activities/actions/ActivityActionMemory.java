/*
 * Lets the user pick one sensor from a list supplied by the caller and enter an integer value,
 * then returns both to the caller in the same intent that started this activity. onCreate reads
 * the extras and builds parallel sensor and display-item lists. It stacks a pick section, a value
 * entry section and, when appearance is requested, a display name and color section into one
 * recycler view. The listeners update the shared fields sensorIndex, value, appearanceDisplayName
 * and appearanceColor, which returnResult then packs into the result intent. The result is set to
 * canceled at start, so any exit that skips returnResult reports a cancel.
 */
package de.dravilix.all4hue.activities.actions;

import androidx.appcompat.app.AppCompatActivity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.adapter.EditTextItemAdapter;
import app.adapter.ItemAdapter;
import app.adapter.SelectableListAdapter3;
import app.adapter.TextEntryAdapter;
import app.hue.ui.MessageDialogFragment;
import app.hue.ui.NamedItem;
import app.hue.ui.SpacingDecoration;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.activities.ActivityColorSelection;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.components.MySensor;
import de.dravilix.all4hue.components.MySensorGenericStatus;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Activity to set the value of a state sensor.
 */
public class ActivityActionMemory
        extends AppCompatActivity
        implements SelectableListAdapter3.ItemClickListener, TextEntryAdapter.TextChangeListener,
                   TextEntryAdapter.ClearListener, EditTextItemAdapter.OnTextEditListener {

    /**
     * Sensors from the caller's EXTRA_SENSOR_LIST; replaced wholesale in onCreate when extras
     * exist.
     */
    private ArrayList sensors = new ArrayList();
    /**
     * Display items built one per sensor in the same order, so a list position in the pick section
     * is also an index into sensors.
     */
    private ArrayList items = new ArrayList();
    private SelectableListAdapter3 pickAdapter = null;
    private EditTextItemAdapter valueAdapter = null;
    private TextEntryAdapter appearanceAdapter = null;
    private ItemAdapter concatAdapter = new ItemAdapter();
    private MyRecyclerView listView = null;
    //
    private GlobalData globalData = null;
    /**
     * Integer sent back as EXTRA_ACTION_VALUE; unparsable text input leaves the previous value in
     * place.
     */
    private int value = 0;
    /**
     * Passed through from the caller to the result unchanged; -1 when the caller gave none.
     */
    private int actionIndex = -1;
    /**
     * Position of the chosen sensor in both sensors and items; returnResult reads the sensor id
     * and name at this index.
     */
    private int sensorIndex = 0;
    private Bridge bridge = null;
    private String bridgeMac = "";
    // Appearance
    private boolean appearance = false;
    /**
     * Opaque grey used only until onCreate reads EXTRA_DISPLAYCOLOR, whose own default is the
     * accent_dark color.
     */
    private int appearanceColor = 0xff616161;
    private String appearanceDisplayName = "";

    /**
     * Listeners to save the action or leave without saving.
     */
    private final class SaveClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Save from the confirmation dialog follows the same path as the save menu item,
            // including the empty-name check.
            returnResult();
        }
    }
    private final class ExitClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Finishing here keeps the canceled result set in onCreate, so nothing is saved.
            finish();
        }
    }

    /**
     * Return the action result in the intent.
     */
    private void returnResult() {
        MySensor sensor = (MySensor)sensors.get(sensorIndex);
        // The launching intent is reused, so every extra the caller sent is also echoed back along
        // with the new ones.
        Intent result = getIntent();
        result.putExtra("EXTRA_ACTION_VALUE", value);
        result.putExtra("EXTRA_ACTION_INDEX", actionIndex);
        result.putExtra("EXTRA_ACTION_ID", sensor.sensorId);
        result.putExtra("EXTRA_ACTION_NAME", sensor.name);
        result.putExtra("EXTRA_BRIDGE_MAC", bridgeMac);
        if (appearance) {
            // With appearance on, an empty display name blocks saving: a toast is shown and the
            // activity stays open without setting a result.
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
     * Choose a color for the display.
     */
    @Override
    public void onClearClicked() {
        // The clear button of the appearance entry is used to open the color picker; request code
        // 100 is matched in onActivityResult.
        Intent colorPicker = new Intent(getApplicationContext(), ActivityColorSelection.class);
        colorPicker.putExtra("EXTRA_COLOR", appearanceColor);
        startActivityForResult(colorPicker, 100);
    }

    /**
     * A sensor has been selected; warn if it has a status text.
     */
    @Override
    public void onItemClick(NamedItem item, int index, int viewId, int groupId) {
        // Because items and sensors share positions, the clicked index can be stored directly as
        // sensorIndex.
        sensorIndex = index;
        pickAdapter.selectItem(index);
        concatAdapter.notifyDataSetChanged();
        this.listView.invalidate();
        // A warning is shown for any item whose key is non-empty; the selection is still kept, so
        // the user may save it anyway.
        if (item.key.length() > 0) {
            MessageDialogFragment dialog = MessageDialogFragment
                    .createFromResources(this, R.string.msg_warning_title, R.string.msg_wrong_memory_sensor);
            dialog.setNegativeButton(R.string.general_ok, null);
            dialog.showDialog(getFragmentManager());
        }
    }

    /**
     * Store the value from the text input.
     * @param listener The id of the listener.
     * @param key Not used.
     * @param value The new value.
     */
    @Override
    public void onTextEdited(int adapterId, int viewId, String value) {

        // The adapter ids are the ones passed when the sections were built in onCreate: 123 for
        // the value entry, 234 for the display name.
        switch(adapterId) {

            case 123:
                // For example, "42" sets value to 42, while "4a" or an empty field throws, and the
                // old value is kept.
                try { this.value = Integer.parseInt(value); }
                catch (Exception e) { }
                break;

            case 234:
                appearanceDisplayName = value;
                break;
        }
    }

    /**
     * Activity is called for a result.
     * @param requestCode The calling code.
     * @param resultCode The result code.
     * @param data The data from the called activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Choose the color for the display
        if (requestCode == 100 && resultCode == RESULT_OK) {
            // The picker returns its color in extras; without them the current color stays
            // unchanged.
            Bundle colorData = data.getExtras();
            if(colorData == null) return;
            // A missing EXTRA_COLOR falls back to the accent_dark color rather than keeping the
            // previous one.
            appearanceColor = colorData.getInt("EXTRA_COLOR", getResources().getColor(R.color.accent_dark));
            // appearanceAdapter exists only when appearance is on, which is also the only case in
            // which its clear button can start this request.
            appearanceAdapter.setTintColor(appearanceColor);
            concatAdapter.notifyDataSetChanged();
            this.listView.invalidate();
        }
    }

    /**
     * Create the entry list for the memory action.
     * @param savedInstanceState Saved Bundle.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_withbutton);

        // Remember the parent as default return value
        Intent parent = getIntent();
        setResult(RESULT_CANCELED, parent);

        // Member field
        globalData = (GlobalData) this.getApplicationContext();

        // ToolBar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        listView = (MyRecyclerView) findViewById(R.id.lv_actions);

        // Load the parameters if provided, otherwise set defaults
        String actionId = "";
        // Without extras, all fields keep their defaults and sensors stays the empty list created
        // with the field.
        Bundle data = getIntent().getExtras();
        if (data != null) {
            value = data.getInt("EXTRA_ACTION_VALUE", 0);
            actionIndex = data.getInt("EXTRA_ACTION_INDEX", -1);
            appearance = data.getBoolean("EXTRA_APPEARANCE", false);
            appearanceDisplayName = data.getString("EXTRA_DISPLAYNAME", "");
            appearanceColor = data.getInt("EXTRA_DISPLAYCOLOR", this.getResources().getColor(R.color.accent_dark));
            actionId = data.getString("EXTRA_ACTION_ID", "");
            sensors = (ArrayList)data.getSerializable("EXTRA_SENSOR_LIST");
            bridgeMac = data.getString("EXTRA_BRIDGE_MAC", "");
        }

        // Get the bridge
        if (bridgeMac.length() == 0) bridgeMac = globalData.getSelectedBridgeId();
        bridge = globalData.findBridgeByMac(bridgeMac);

        // Fill the item list
        for (int i = 0; i < sensors.size(); i++) {
            MySensor sensor = (MySensor)sensors.get(i);
            String status = "";
            // Generic status sensors without a memory state
            if ((sensor instanceof MySensorGenericStatus) &&
                    ((MySensorGenericStatus) sensor).memoryState == false) {
                status = "unknown";
            }
            // The sensor id is stored in the item alongside the name and status, and the item's
            // position matches the sensor's position in sensors.
            items.add(new NamedItem(sensor.name, sensor.sensorId, status, 0));
        }

        // Choose the sensor to be used
        pickAdapter = new SelectableListAdapter3(this, items, getString(R.string.options_choose_sensor),
                getString(R.string.options_choose_sensor_subtitle), 1234);
        pickAdapter.setUseAltIcons(true);
        pickAdapter.setClickListener(this);
        concatAdapter.addSection(pickAdapter);
        // Position 0 stays selected, and sensorIndex stays 0, when no sensor's sensorId
        // matches actionId.
        pickAdapter.selectItem(0);
        // The id match ignores case; the first matching sensor wins and the loop stops.
        if (actionId.length() > 0) {
            for (int j = 0; j < sensors.size(); j++) {
                MySensor candidate = (MySensor)sensors.get(j);
                if (candidate.sensorId.equalsIgnoreCase(actionId)) {
                    sensorIndex = j;
                    pickAdapter.selectItem(j);
                    break;
                }
            }
        }

        // Entry value
        valueAdapter = new EditTextItemAdapter(this, getString(R.string.options_choose_value),
                                               getString(R.string.options_display_color_subtitle),
                                               String.format(Locale.ROOT, "%d", value), 123);
        valueAdapter.setListener(this);
        concatAdapter.addSection(valueAdapter);

        // Appearance
        if (appearance) {
            appearanceAdapter = new TextEntryAdapter(this, getString(R.string.options_appearance),
                    getString(R.string.options_appearance_helptext),
                    appearanceDisplayName, appearanceColor, 234);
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
     * Ask for the confirmation to create the action and exit.
     */
    @Override
    public void onBackPressed() {
        // With appearance on, back asks whether to save or discard; without it, back saves
        // directly.
        if (appearance) {
            MessageDialogFragment dialog = MessageDialogFragment
                    .createFromResources(this, R.string.msg_action_title, R.string.msg_action_content);
            dialog.setNegativeButton(R.string.general_save, new ActivityActionMemory.SaveClickListener());
            dialog.setNeutralButton(R.string.general_cancel, new ActivityActionMemory.ExitClickListener());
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
        // The save menu is inflated only in appearance mode; otherwise saving happens through back
        // or the home button.
        if (appearance) {
            getMenuInflater().inflate(R.menu.menu_activity_action, menu);
        }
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
                // Home is treated like back, so it either asks for confirmation or saves directly.
                onBackPressed();
                break;

            case R.id.action_save:
                returnResult();
                break;

            default:
                // nothing else
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
