/*
 * Edits one colour action for a group on a bridge. The colour is kept as two doubles, colorX and
 * colorY, which default to 0.3333 each. onCreate reads the launching intent's extras, then builds
 * a sectioned list with these sections: colour modes, a colour section, the bridge's groups, a
 * transition time and, with EXTRA_APPEARANCE, a name and tint entry. Clicking the colour section
 * depends on the mode. Mode 0 opens ActivityConfigColor with an int colour derived from x,y and
 * converts its answer back. Mode 1 opens a dialog for typing x and y. finishWithResult returns
 * everything on the launching intent with RESULT_OK.
 */
package de.dravilix.all4hue.activities.actions;

import androidx.appcompat.app.AppCompatActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.adapter.ItemAdapter;
import app.adapter.SelectableListAdapter3;
import app.adapter.TextEntryAdapter;
import app.adapters.ColorAdapter;
import ColorMath.ApiErrors;
import app.ui.devices.BulbListAdapter;
import app.input.TimeInputAdapter;
import app.hue.ui.Group;
import app.hue.ui.MessageDialogFragment;
import app.hue.ui.NamedItem;
import app.hue.ui.SpacingDecoration;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.activities.ActivityColorSelection;
import de.dravilix.all4hue.activities.ActivityConfigColor;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The adapter ids passed at construction route string callbacks: 0x7b for the text entry, 234
 * (0xea) for the time input. The colour adapter reports through the no-argument onItemClick.
 */
public class ActivityActionColor extends AppCompatActivity implements BulbListAdapter.OnItemClickListener, SelectableListAdapter3.ItemClickListener, TextEntryAdapter.TextChangeListener, TextEntryAdapter.ClearListener, TimeInputAdapter.ValueListener, ColorAdapter.ColorClickListener {
    
    private ArrayList groupList = new ArrayList();
    private BulbListAdapter groupAdapter = null;
    private ArrayList modeItems = new ArrayList();
    private SelectableListAdapter3 modeAdapter = null;
    private TextEntryAdapter displayAdapter = null;
    private ColorAdapter valueAdapter = null;
    private TimeInputAdapter transTimeAdapter = null;
    private ItemAdapter adapter = new ItemAdapter();
    private MyRecyclerView recyclerView = null;
    private GlobalData globalData = null;
    /**
     * Defaults to "0" when extras lack EXTRA_GROUP_ID. Unless some group has that id, row 0 stays
     * selected.
     */
    private String groupId = "0";
    private int groupIndex = 0;
    private int mode = 0;
    private int actionIndex = -1;
    /**
     * Both coordinates come from EXTRA_COLOR_X/Y, the picker result or the typed dialog values.
     */
    private double colorX = 0.3333;
    private double colorY = 0.3333;
    private boolean colorEdited = false;
    private int transTime = 4;
    private Bridge bridge = null;
    private String bridgeMac = "";
    private boolean showAppearance = false;
    /**
     * The fallback when there are no extras at all. With extras present, a colour resource
     * supplies the default instead.
     */
    private int displayColor = 0xff616161;
    private String displayName = "";
    // Interface members
    
    @Override
    public void onClearClicked() {
        // The clear action of the name entry opens the tint picker, whose result returns under
        // request code 0x64 (100).
        Intent intent = new Intent(this.getApplicationContext(), ActivityColorSelection.class);
        intent.putExtra("EXTRA_COLOR", this.displayColor);
        this.startActivityForResult(intent, 0x64);
    }
    
    @Override
    public void onItemClick(NamedItem item, int position, int viewId, int groupId) {
        // The row position is the mode number, and the colour section is redrawn for it with the
        // current x,y.
        this.mode = position;
        this.modeAdapter.selectItem(position);
        this.valueAdapter.update(this.mode, this.colorX, this.colorY);
        this.adapter.notifyDataSetChanged();
        this.recyclerView.invalidate();
    }
    
    @Override
    public void onItemClick(Group group, int position, int id) {
        // finishWithResult reads the result from groupIndex.
        this.groupId = ((Group) this.groupList.get(position)).id;
        this.groupIndex = position;
        this.groupAdapter.setSelectedPosition(position);
        this.adapter.notifyDataSetChanged();
        this.recyclerView.invalidate();
    }
    
    @Override
    public void onTextEdited(int adapterId, int viewId, String text) { onValueChanged(adapterId, viewId, text); }

    @Override
    public void onValueChanged(int adapterId, int viewId, String text) {
        // 0x7b sets the name and 0xea the transition time. Text that fails to parse keeps the old
        // transTime.
        if(adapterId != 0x7b) {
            if(adapterId == 0xea) {
                try {
                    this.transTime = Integer.parseInt(text);
                } catch (Exception e) {
                }
            }
        } else {
            this.displayName = text;
        }
    }
    
    @Override
    public void onItemClick() {
        // Only modes 0 and 1 react. Any other mode number ignores the click.
        switch(this.mode) {
            case 0:
                Intent intent = new Intent(this, ActivityConfigColor.class);
                // The coordinates are narrowed to float for ApiErrors. The picker gets an int
                // color, and its answer is converted back to x and y in onActivityResult.
                float[] xy = new float[]{(float)colorX, (float)colorY};
                int color = ApiErrors.xyToColor(xy, "");
                intent.putExtra("EXTRA_DATA_COLOR", color);
                // 0x3e8 (1000) is distinct from the tint picker's 0x64, so that onActivityResult
                // can tell the two answers apart.
                this.startActivityForResult(intent, 0x3e8);
                break;

            case 1:
                View view = LayoutInflater.from(this).inflate(2131624115, null);
                final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this, 3);
                alertBuilder.setTitle(2132017273);
                alertBuilder.setView(view);
                final EditText xInput = (EditText)view.findViewById(R.id.xvalue);
                // Formats to three places in the default locale, e.g. 0.3333 shows as 0.333, or
                // 0,333 where a comma is the decimal separator. parseLocalDouble reads it back
                // with the same locale, so confirming unchanged text rounds x to 0.333.
                xInput.setText(String.format(Locale.getDefault(), "%.3f", this.colorX));
                final EditText yInput = (EditText)view.findViewById(R.id.yvalue);
                yInput.setText(String.format(Locale.getDefault(), "%.3f", this.colorY));
                // The dialog is not cancelable, so only its two buttons close it.
                alertBuilder.setCancelable(false).setPositiveButton(2132017786, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int mode) {
                        String strX = xInput.getText().toString();
                        // Unparseable text stores 0.0, as parseLocalDouble returns that on
                        // failure.
                        ActivityActionColor.this.setColorX(ActivityActionColor.this.parseLocalDouble(strX));
                        String strY = yInput.getText().toString();
                        ActivityActionColor.this.setColorY(ActivityActionColor.this.parseLocalDouble(strY));

                        // Dialog clicks already arrive on the UI thread, so runOnUiThread runs the
                        // refresh at once. The private getters expose the fields to these
                        // anonymous classes.
                        ActivityActionColor.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ActivityActionColor.this.getValueAdapter().update(ActivityActionColor.this.getMode(), ActivityActionColor.this.getColorX(), ActivityActionColor.this.getColorY());
                                ActivityActionColor.this.getAdapter().notifyDataSetChanged();
                                ActivityActionColor.this.getRecyclerView().invalidate();

                            }
                        });
                    }
                }).setNegativeButton(2132017763, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int mode) {
                    }
                });
                alertBuilder.create().show();
                break;


            default:
                break;
        }
    }
    
    public void finishWithResult() {
        Intent intent = this.getIntent();
        // Group id and name come from the adapter row at groupIndex, so they are row 0's when
        // nothing matched.
        intent.putExtra("EXTRA_GROUP_ID", this.groupAdapter.getItem(this.groupIndex).id);
        intent.putExtra("EXTRA_GROUP_NAME", this.groupAdapter.getItem(this.groupIndex).name);
        intent.putExtra("EXTRA_COLOR_X", this.colorX);
        intent.putExtra("EXTRA_COLOR_Y", this.colorY);
        // The mode goes back under EXTRA_ACTION_MODE, the key it was read from, unlike EXTRA_MODE
        // on the brightness screen.
        intent.putExtra("EXTRA_ACTION_MODE", this.mode);
        intent.putExtra("EXTRA_ACTION_INDEX", this.actionIndex);
        intent.putExtra("EXTRA_BRIDGE_MAC", this.bridgeMac);
        intent.putExtra("EXTRA_TRANSTIME", this.transTime);
        if(this.showAppearance) {
            // An empty name in appearance mode shows a toast and keeps the activity open, without
            // setting a result.
            if(this.displayName.length() == 0) {
                Toast.makeText(this, 2132017253, Toast.LENGTH_LONG).show();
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
        // Routes by request code: 0x3e8 is the colour picker and 0x64 the tint picker. For each,
        // -1 (RESULT_OK) is required.
        if(requestCode != 0x64) {
            if(requestCode != 0x3e8 || resultCode != -1)
                return;

            Bundle extras = data.getExtras();
            if (extras == null)
                return;

            // Falls back to 0 if the picker sent no EXTRA_DATA_COLOR.
            int colorValue = extras.getInt("EXTRA_DATA_COLOR");
            // Converts the picked int colour back to x,y, the reverse of the conversion made
            // before launching the picker.
            final float[] xy = ApiErrors.colorToXy(colorValue, "");
            this.colorX = (double) xy[0];
            this.colorY = (double) xy[1];
            this.colorEdited = true;
            // The colour section is redrawn with the converted coordinates in the current mode.
            this.valueAdapter.update(this.mode, this.colorX, this.colorY);
        } else {
            if(resultCode != -1)
                return;

            Bundle extras = data.getExtras();
            if(extras == null)
                return;

            int color = extras.getInt("EXTRA_COLOR", this.getResources().getColor(2131099648));
            this.displayColor = color;
            // The tint result can only come from the name entry's clear action, so displayAdapter
            // exists here.
            this.displayAdapter.setTintColor(color);
        }
        // Both successful branches reach this refresh, while the early returns skip it.
        this.adapter.notifyDataSetChanged();
        this.recyclerView.invalidate();
    }
    
    @Override
    public void onBackPressed() {
        // With the appearance section, the negative button saves and the neutral button leaves
        // with the cancel result. Otherwise back saves directly.
        if(this.showAppearance) {
            MessageDialogFragment dlg = MessageDialogFragment.createFromResources(this, 2132017773, 2132017255);
            dlg.setNegativeButton(2132017799, new SaveClickListener());
            dlg.setNeutralButton(2132017788, new ActivityActionColor.CancelClickListener());
            dlg.showDialog(this.getFragmentManager());
        } else {
            this.finishWithResult();
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_toolbar_recycler);
        Intent intent = this.getIntent();
        // Presets a cancel result for any finish that bypasses finishWithResult.
        this.setResult(Activity.RESULT_CANCELED, intent);
        this.globalData = (GlobalData)this.getApplicationContext();
        this.setSupportActionBar((Toolbar)this.findViewById(R.id.toolbar));
        this.recyclerView = ((MyRecyclerView)this.findViewById(R.id.recyclerView));
        // Fields must be filled before the sections are built from them.
        extrasAndDefaultData();
        initRecyclerViewItems();
        initRecyclerView();
    }
    
    private void extrasAndDefaultData() {

        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            this.groupId = extras.getString("EXTRA_GROUP_ID", "0");
            this.mode = extras.getInt("EXTRA_ACTION_MODE", 0);
            this.actionIndex = extras.getInt("EXTRA_ACTION_INDEX", -1);
            this.colorX = extras.getDouble("EXTRA_COLOR_X", 0.3333);
            this.colorY = extras.getDouble("EXTRA_COLOR_Y", 0.3333);
            this.showAppearance = extras.getBoolean("EXTRA_APPEARANCE", false);
            this.displayName = extras.getString("EXTRA_DISPLAYNAME", "");
            // The default tint comes from a colour resource, not from the field's initial value.
            this.displayColor = extras.getInt("EXTRA_DISPLAYCOLOR", this.getResources().getColor(2131099648));
            this.transTime = extras.getInt("EXTRA_TRANSTIME", 4);
            this.bridgeMac = extras.getString("EXTRA_BRIDGE_MAC", "");
        }
        if(this.bridgeMac.length() == 0) {
            this.bridgeMac = this.globalData.getSelectedBridgeId();
        }
        // An empty bridge MAC is replaced by the selected bridge before the lookup. The bridge's
        // groups then fill groupList.
        this.bridge = this.globalData.findBridgeByMac(this.bridgeMac);
        this.bridge.setAllGroupsSelected(false);
        this.groupList.addAll(this.bridge.getGroups());
    }
    
    private void initRecyclerViewItems() {
        // Color modes
        
        TypedArray modeTitles = this.getResources().obtainTypedArray(2130903043);
        // Each title becomes one mode row, and its index is the mode number used by onItemClick()
        // and by the colour section.
        for(int i = 0; i < modeTitles.length(); i++) {
            String mode = modeTitles.getString(i);
            this.modeItems.add(new NamedItem(mode, "", "", 0));
        }
        this.modeAdapter = new SelectableListAdapter3(this, this.modeItems, this.getString(2132017280), this.getString(2132017274), 0x4d2);
        this.modeAdapter.setUseAltIcons(true);
        this.modeAdapter.setClickListener(this);
        this.adapter.addSection(this.modeAdapter);
        // Selects the row for the incoming or default mode.
        this.modeAdapter.selectItem(this.mode);
        // Color value
        
        this.valueAdapter = new ColorAdapter(this, this.getString(2132017280), this.getString(2132017276), this.mode, this.colorX, this.colorY);
        this.valueAdapter.setListener(this);
        this.adapter.addSection(this.valueAdapter);
        // Group list

        this.groupAdapter = new BulbListAdapter(this, this.groupList, this.getString(2132017259), this.getString(2132017258));
        this.groupAdapter.setItemClickListener(this);
        this.adapter.addSection(this.groupAdapter);
        // Row 0 is the fallback. The loop takes the first group whose id matches
        // case-insensitively.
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
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Same menu resource as the brightness screen.
        inflater.inflate (2131755013, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        // Handle item selection
        switch (item.getItemId ()) {
            // Done saves, and home behaves like back. super still runs and its return value is
            // passed on.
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
            // No extras are written, so the preset RESULT_CANCELED result is returned.
            ActivityActionColor.this.finish();
        }
    }

    private final class SaveClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // With an empty name this shows a toast instead of finishing.
            ActivityActionColor.this.finishWithResult();
        }
    }

    // Variable Getter
    private int getMode() {
        // The private getters and setters below are used by the anonymous dialog listener and
        // Runnable in onItemClick().
        return this.mode;
    }

    private ColorAdapter getValueAdapter() {
        return this.valueAdapter;
    }

    private double getColorX() {
        return this.colorX;
    }

    private double getColorY() {
        return this.colorY;
    }

    private MyRecyclerView getRecyclerView() {
        return this.recyclerView;
    }

    private ItemAdapter getAdapter() {
        return this.adapter;
    }

    // Variable Setter
    private void setColorX(double val) {
        // Stored without range checks; the caller passes parseLocalDouble's result, which is 0.0
        // on failure.
        this.colorX = val;
    }

    private void setColorY(double val) {
        this.colorY = val;
    }

    // Little Helpers
    public static double parseLocalDouble(String text) {
        // Parses with the default locale's number format, matching the dialog's "%.3f" formatting.
        // In a comma-decimal locale, "0,313" gives 0.313.
        NumberFormat format = NumberFormat.getInstance(Locale.getDefault());
        try {
            // NumberFormat reads the longest valid leading part. Empty or non-numeric text throws,
            // and the catch then returns 0.0.
            return format.parse(text).doubleValue();
        } catch (Exception e) {
            e.printStackTrace();
            return 0.0D;
        }
    }
}
