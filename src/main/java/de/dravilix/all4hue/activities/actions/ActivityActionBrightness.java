/*
 * Edits one brightness action for a group on a bridge. The extras on the launching intent seed the
 * fields. onCreate then builds one sectioned list with these sections: mode choices, a brightness
 * seek bar, the bridge's groups, a transition time and, only when EXTRA_APPEARANCE is true, a name
 * and tint entry. Each section's adapter calls back into this activity, which keeps the picked
 * values in fields and refreshes the shared ItemAdapter. finishWithResult writes the fields back
 * onto the launching intent and returns RESULT_OK. The tint is picked in ActivityColorSelection
 * and read back in onActivityResult.
 */
package de.dravilix.all4hue.activities.actions;

import androidx.appcompat.app.AppCompatActivity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.adapter.ItemAdapter;
import app.adapter.SelectableListAdapter3;
import app.adapter.TextEntryAdapter;
import app.adapters.SeekBarAdapter;
import app.ui.devices.BulbListAdapter;
import app.input.TimeInputAdapter;
import app.hue.ui.Group;
import app.hue.ui.MessageDialogFragment;
import app.hue.ui.NamedItem;
import app.hue.ui.SpacingDecoration;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.activities.ActivityColorSelection;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;

/**
 * Implements six listener interfaces so every section reports to this one object. The int ids
 * given to the adapters at construction, 0x7b for the text entry and 234 (0xea) for the time
 * input, let the shared string callback tell its sources apart.
 */
public class ActivityActionBrightness extends AppCompatActivity implements BulbListAdapter.OnItemClickListener, SelectableListAdapter3.ItemClickListener, TextEntryAdapter.TextChangeListener, TextEntryAdapter.ClearListener, SeekBarAdapter.SeekBarListener, TimeInputAdapter.ValueListener {
    
    /**
     * Filled from the bridge's groups in extrasAndDefaultData and handed to the group adapter, so
     * a clicked row position indexes this list directly.
     */
    private ArrayList groupList = new ArrayList();
    private BulbListAdapter groupAdapter = null;
    private ArrayList modeItems = new ArrayList();
    private SelectableListAdapter3 modeAdapter = null;
    private TextEntryAdapter displayAdapter = null;
    private SeekBarAdapter valueAdapter = null;
    private TimeInputAdapter transTimeAdapter = null;
    private ItemAdapter adapter = new ItemAdapter();
    private MyRecyclerView recyclerView = null;
    private GlobalData globalData = null;
    /**
     * Stays -1 unless the caller sent EXTRA_ACTION_INDEX, and is only echoed back in the result.
     */
    private int actionIndex = -1;
    private int mode = 0;
    /**
     * An incoming value is clamped to 1..254 in extrasAndDefaultData, while seek bar changes are
     * stored exactly as reported.
     */
    private int value = 0;
    /**
     * Changed only when the time input's text parses as an int.
     */
    private int transTime = 4;
    /**
     * Becomes "" when extras exist without EXTRA_GROUP_ID, which skips the group search so that
     * row 0 stays selected.
     */
    private String groupId = "0";
    private int groupIndex = 0;
    private Bridge bridge = null;
    private String bridgeMac = "";
    private boolean showAppearance = false;
    private int displayColor = 0xffeeeeee;
    private String displayName = "";
    // Interface members
    
    @Override
    public void onClearClicked() {
        // The text entry's clear action opens the colour picker, seeded with the current tint. Its
        // answer returns to onActivityResult under request code 0x64 (100).
        Intent intent = new Intent(this.getApplicationContext(), ActivityColorSelection.class);
        intent.putExtra("EXTRA_COLOR", this.displayColor);
        this.startActivityForResult(intent, 0x64);
    }
    
    @Override
    public void onItemClick(NamedItem item, int position, int viewId, int groupId) {
        // The clicked row position is stored as the mode number, so the order of the mode titles
        // array defines the mode values.
        this.mode = position;
        this.modeAdapter.selectItem(position);
        // The seek bar is redrawn for the new mode but keeps the current value.
        this.valueAdapter.update(this.mode, this.value);
        this.adapter.notifyDataSetChanged();
        this.recyclerView.invalidate();
    }
    
    @Override
    public void onValueChanged(int adapterId, int viewId, int value) {
        this.value = value;
    }
    
    @Override
    public void onItemClick(Group group, int position, int id) {
        // groupIndex, not groupId, is what finishWithResult uses to fill the result.
        this.groupId = ((Group) this.groupList.get(position)).id;
        this.groupIndex = position;
        this.groupAdapter.setSelectedPosition(position);
        this.adapter.notifyDataSetChanged();
        this.recyclerView.invalidate();
    }
    
    /**
     * Text entry edits go through the same handler as the time input and are told apart by adapter
     * id.
     */
    @Override
    public void onTextEdited(int adapterId, int viewId, String text) { onValueChanged(adapterId, viewId, text); }

    @Override
    public void onValueChanged(int adapterId, int viewId, String text) {
        // 0x7b is the name entry and 0xea the transition time; any other id is ignored. Text that
        // does not parse, e.g. "" or "4s", leaves the previous transTime.
        if(adapterId != 0x7b) {
            if(adapterId == 0xea) {
                try {
                    this.transTime = Integer.parseInt(text);
                } catch (Exception e) {}
            }
        } else {
            this.displayName = text;
        }
    }
    
    public void finishWithResult() {
        // Extras are put on the launching intent itself, so any caller extras not overwritten here
        // also go back in the result.
        Intent intent = this.getIntent();
        intent.putExtra("EXTRA_ACTION_INDEX", this.actionIndex);
        intent.putExtra("EXTRA_BRIDGE_MAC", this.bridgeMac);
        intent.putExtra("EXTRA_VALUE", this.value);
        // Id and name come from the adapter row at groupIndex; when no group matched, both come
        // from row 0.
        intent.putExtra("EXTRA_GROUP_ID", this.groupAdapter.getItem(this.groupIndex).id);
        intent.putExtra("EXTRA_GROUP_NAME", this.groupAdapter.getItem(this.groupIndex).name);
        intent.putExtra("EXTRA_MODE", this.mode);
        intent.putExtra("EXTRA_TRANSTIME", this.transTime);
        if(this.showAppearance) {
            // With the appearance section shown, an empty name blocks saving: a toast appears and
            // the activity stays open.
            if(this.displayName.length() == 0) {
                Toast.makeText(this, 2132017253,
                        Toast.LENGTH_LONG).show();
                return;
            }
            intent.putExtra("EXTRA_DISPLAYCOLOR", this.displayColor);
            intent.putExtra("EXTRA_DISPLAYNAME", this.displayName);
        }
        this.setResult(Activity.RESULT_OK, intent);
        this.finish();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
            // -1 is Activity.RESULT_OK, so a cancelled picker changes nothing.
            if(requestCode == 0x64 && resultCode == -1) {
                Bundle extras = data.getExtras();
                if(extras != null) {
                    int color = extras.getInt("EXTRA_COLOR", this.getResources().getColor(2131099648));
                    this.displayColor = color;
                    // Reachable only through the name entry's clear action, so displayAdapter
                    // exists here.
                    this.displayAdapter.setTintColor(color);
                    this.adapter.notifyDataSetChanged();
                    this.recyclerView.invalidate();
                    return;
                }
        }
    }
    
    @Override
    public void onBackPressed() {
        // With the appearance section, a dialog decides. Its negative button saves through
        // finishWithResult, and its neutral button finishes with the cancel result set in
        // onCreate. Without that section, back saves directly.
        if(this.showAppearance) {
            MessageDialogFragment dialog = MessageDialogFragment.createFromResources(this, 2132017773, 2132017255);
            dialog.setNegativeButton(2132017799, new ActivityActionBrightness.SaveClickListener());
            dialog.setNeutralButton(2132017788, new ActivityActionBrightness.CancelClickListener());
            dialog.showDialog(this.getFragmentManager());
        } else {
            this.finishWithResult();
        }
    }
    
    @Override
    protected void onCreate(Bundle bundle) {
        
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_toolbar_recycler);
        Intent intent = this.getIntent();
        // Presets a cancel result, so any finish that bypasses finishWithResult reports
        // RESULT_CANCELED.
        this.setResult(Activity.RESULT_CANCELED, intent);
        // Requires the application object to be a GlobalData.
        this.globalData = (GlobalData)this.getApplicationContext();
        this.setSupportActionBar((Toolbar)this.findViewById(R.id.toolbar));
        this.recyclerView = ((MyRecyclerView)this.findViewById(R.id.recyclerView));
        // Order matters: the fields and groupList must be filled before the sections are built
        // from them, and the adapter must exist before it is attached.
        extrasAndDefaultData();
        initRecyclerViewItems();
        initRecyclerView();
    }
    
    private void extrasAndDefaultData() {
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            this.groupId = extras.getString("EXTRA_GROUP_ID", "");
            this.mode = extras.getInt("EXTRA_MODE", 0);
            this.value = extras.getInt("EXTRA_VALUE", 0);
            // Clamps to 1..254; for example, an incoming 0 becomes 1 and 300 becomes 254. The seek
            // bar starts from the result.
            if (value < 1)
                value = 1;
            if (value > 254)
                value = 254;
            this.actionIndex = extras.getInt("EXTRA_ACTION_INDEX", -1);
            this.showAppearance = extras.getBoolean("EXTRA_APPEARANCE", false);
            this.displayName = extras.getString("EXTRA_DISPLAYNAME", "");
            this.displayColor = extras.getInt("EXTRA_DISPLAYCOLOR", this.getResources().getColor(2131099648));
            this.transTime = extras.getInt("EXTRA_TRANSTIME", 4);
            this.bridgeMac = extras.getString("EXTRA_BRIDGE_MAC", "");
        }
        // With no bridge given, the globally selected bridge is used.
        if(this.bridgeMac.length() == 0) {
            this.bridgeMac = this.globalData.getSelectedBridgeId();
        }
        this.bridge = this.globalData.findBridgeByMac(this.bridgeMac);
        // Called with false on the shared bridge object before its groups are copied into
        // groupList.
        this.bridge.setAllGroupsSelected(false);
        this.groupList.addAll(this.bridge.getGroups());
    }
    
    private void initRecyclerViewItems() {
        // Brightness modes
        
        TypedArray modeTitles = this.getResources().obtainTypedArray(2130903040);
        // Each title in the string array becomes one selectable mode row. Its index is the mode
        // number.
        for(int i = 0; i < modeTitles.length(); i++) {
            String mode = modeTitles.getString(i);
            this.modeItems.add(new NamedItem(mode, "", "", 0));
        }
        this.modeAdapter = new SelectableListAdapter3(this, modeItems, this.getString(2132017261), this.getString(2132017260), 0x4d2);
        this.modeAdapter.setUseAltIcons(true);
        this.modeAdapter.setClickListener(this);
        this.adapter.addSection(this.modeAdapter);
        // The row selection comes from the incoming or default mode.
        this.modeAdapter.selectItem(this.mode);
        // Brightness
        
        this.valueAdapter = new SeekBarAdapter(this, this.getString(2132017261), this.getString(2132017262), this.value, this.mode, 0x4d2);
        this.valueAdapter.setListener(this);
        this.adapter.addSection(this.valueAdapter);
        // Group list
        
        this.groupAdapter = new BulbListAdapter(this, this.groupList, this.getString(2132017259), this.getString(2132017258));
        this.groupAdapter.setItemClickListener(this);
        this.adapter.addSection(this.groupAdapter);
        // Row 0 is the fallback. The search then compares ids case-insensitively, so a stored "AB"
        // matches a group id "ab", and it stops at the first match.
        this.groupAdapter.setSelectedPosition(0);
        if(this.groupId.length() > 0) {
            for(int i = 0; i < this.groupList.size(); i++) {
                Group group = (Group) groupList.get(i);
                if(group.id.equalsIgnoreCase(this.groupId)) {
                    this.groupIndex = i;
                    this.groupAdapter.setSelectedPosition(groupIndex);
                    break;
                }
            }
        }
        // Transition time
        
        this.transTimeAdapter = new TimeInputAdapter(this.getApplicationContext(), this.getString(2132019083), this.getString(2132019082), this.transTime, 234, false);
        this.transTimeAdapter.setListener(this);
        this.adapter.addSection(this.transTimeAdapter);
        // Display color
        
        if(this.showAppearance) {
            this.displayAdapter = new TextEntryAdapter(this, this.getString(2132017256), this.getString(2132017252), this.displayName, this.displayColor, 0x7b);
            this.displayAdapter.setTextListener(this);
            this.displayAdapter.setClearListener(this);
            this.adapter.addSection(this.displayAdapter);
        }
    }
    
    private void initRecyclerView() {
        // RecyclerView
        
        this.recyclerView.addItemDecoration(new SpacingDecoration(this.getResources().getDimensionPixelOffset(2131165212)));
        this.recyclerView.setAdapter(this.adapter);
        // Relies on setSupportActionBar in onCreate having installed the action bar.
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The same menu resource is used by the colour action screen.
        inflater.inflate (2131755013, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        // Handle item selection
        switch (item.getItemId ()) {
            // Done saves, and home behaves like back. super is still called afterwards, and its
            // return value is passed on.
            case R.id.action_done:
                finishWithResult ();
                break;

            case android.R.id.home:
                onBackPressed ();
                break;
        }
        return super.onOptionsItemSelected (item);
    }

    private final class CancelClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Finishes without writing extras, so the RESULT_CANCELED preset in onCreate is
            // returned.
            ActivityActionBrightness.this.finish();
        }
    }

    private final class SaveClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // May leave the activity open when the name is empty, as finishWithResult shows a
            // toast instead.
            ActivityActionBrightness.this.finishWithResult();
        }
    }
}
