/*
 * Screen for editing the colour-loop settings. It reads colours, group, speed, brightness, synch
 * and MAC from the launching intent. It lists all bridges and the groups of the chosen bridge, and
 * sends the edited values back on the same intent with RESULT_OK. The result is first set to
 * RESULT_CANCELED, so leaving without saving cancels. Changes are found two ways: the dirty flag,
 * set by colour edits and slider touches, and comparisons of group, MAC and synch with their
 * starting values. If anything changed, Back asks whether to save. Speed is stored as 1..15 and
 * brightness as 1..254, each as seek bar progress + 1.
 */
package de.dravilix.all4hue.effects.colorloop;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import de.dravilix.all4hue.R;
import bridge.api.BridgeInfo;
import de.dravilix.all4hue.components.BridgeAdapter;
import de.dravilix.all4hue.components.GroupAdapter;
import de.dravilix.all4hue.components.ListStyler;
import app.hue.ui.Group;
import de.dravilix.all4hue.components.ListItem;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;

public class HueEffectColorLoopActivityConfig extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener, SeekBar.OnSeekBarChangeListener {
  @SuppressWarnings("unused")
  private static final String TAG = "HueEffectColorLoopActivityConfig";
  private ArrayList<ListItem> bridgeItems = null; //list for bridges
  private BridgeAdapter bridgeAdapter = null;
  private ListView bridgeList = null;
  private ArrayList<Group> groups = new ArrayList<Group>();
  private GroupAdapter groupAdapter = null;
  private ListView groupList = null;
  private boolean dirty = false;
  GlobalData app = null;
  private ActionBar actionBar = null;
  private ArrayList<Integer> colors = new ArrayList<Integer>();
  private TextView colorsView = null;
  private SeekBar speedBar = null;
  private SeekBar brightnessBar = null;
  private String initialGroup = "0";
  private TextView speedInfo = null;
  private Switch synchSwitch = null;
  private boolean initialSynch = false;
  private String mac ="";
  private String initialMac  = "";
  private Bridge bridge = null;
  private String group = "0";
  private ArrayList<BridgeInfo> bridgeEntries = null;

  
  /**
   * Picks the bridge for mac, highlights its row, loads its groups into a new adapter and
   * highlights the current group. If mac or group cannot be found, it resets them.
   */
  private void refreshGroups() {
    //will load all groups to the list
    //load groups from pressed bridge
    if (mac.length() > 0) { 
      // If the MAC matches nothing, bridge keeps the value from the previous call. Only on the
      // first call does it fall back to getBridge(0).
      bridge = app.findBridgeByMac(mac);
    }
    if (bridge == null) { 
      bridge = app.getBridge(0); //no bridge, use first in list
    }
    // Row 0 is highlighted unless a list entry matches mac.
    bridgeAdapter.setSelected(0);
    boolean found = false;
    for (int i=0; i< bridgeEntries.size(); i++) {
      if (bridgeEntries.get(i).macAddress.equalsIgnoreCase(mac)) {
        bridgeAdapter.setSelected(i);
        found = true;
        break;
      }
    }
    // With no match, mac becomes the mac field of row 0, so mac can change even when the user
    // never touched it.
    if (!found) mac = bridgeEntries.get(bridgeAdapter.getSelected()).mac; 

    //fill groups from selected bridge
    bridge.loadGroups();
    groups.clear();
    groups.addAll(bridge.getGroups());
    groupAdapter = new GroupAdapter(getApplicationContext(), groups);
    groupList.setAdapter(groupAdapter);
    ListStyler.fitHeight(groupList);
    // Row 0 is highlighted first. If the group id is not in the list, group falls back to "0".
    groupAdapter.setSelected(0);
    
    found = false;
    if (group.length() > 0) {
      for (int i=0; i< groups.size(); i++) {
        if (groups.get(i).id.equalsIgnoreCase(group)) {
          groupAdapter.setSelected(i);
          found = true;
          break;
        }
      }
    }
    if (!found) group = "0";
  }

  private void updateSpeedInfo() {
    Drawable bkg = buildGradient(colors);
    colorsView.setBackground(bkg);
    // The label shows progress + 1, so progress 0 reads as speed 1.
    speedInfo.setText(String.format(getString(R.string.effects_loop_config_speed_info), speedBar.getProgress() + 1));
  }

  private final class SaveClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
      saveAndFinish();
    }
  }

  private final class DiscardClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
      finish();
    }
  }

  private void saveAndFinish() {
    // The launching intent is reused, so any extras not written below are returned unchanged.
    Intent returnIntent = getIntent();
    //add data to returning intent
    returnIntent.putIntegerArrayListExtra( "EXTRA_DATA_COLORS", colors);
    returnIntent.putExtra( "EXTRA_DATA_GROUP",       group);
    // Progress 0..14 is stored as 1..15. For example, progress 14 gives speed 15.
    returnIntent.putExtra( "EXTRA_DATA_SPEED",       speedBar.getProgress() + 1);
    returnIntent.putExtra( "EXTRA_DATA_BRIGHTNESS",  brightnessBar.getProgress() + 1);
    returnIntent.putExtra( "EXTRA_DATA_SYNCH",       synchSwitch.isChecked());
    returnIntent.putExtra( "EXTRA_MAC", mac);
    //return OK to calling activity
    setResult(RESULT_OK, returnIntent);
    finish();
  }

  public Drawable buildGradient(ArrayList<Integer> colors) {
    GradientDrawable gd;
    // A single colour is doubled to give the gradient two identical stops, which draws a solid
    // bar.
    if (colors.size() == 1) {
      //double the color in list
      int[] col = new int[2];
      for (int i = 0; i < 2; i++) {
        col[i] = colors.get(0);
      }
      gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, col);
    } else {
      //build array from list of colors
      int[] col = new int[colors.size()];
      for (int i = 0; i < colors.size(); i++) {
        col[i] = colors.get(i);
      }
      gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, col);
    }
    gd.setShape(GradientDrawable.RECTANGLE);
    return gd;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Request code 1000 is the colour editor started in onClick.
    if (requestCode == 1000) {
      if (resultCode == RESULT_OK) {
        Bundle extras = data.getExtras();
        if(extras != null) {
          // Replaces the whole list and marks the screen changed, whatever colours came back.
          colors = extras.getIntegerArrayList("EXTRA_DATA_COLORS");
          updateSpeedInfo();
          dirty = true;
        }
      }
    }
  }

  @Override
  public void onBackPressed() {
    // Group, MAC and synch changes are found here by comparison, not when they happen.
    if (!initialGroup.equals(group)) dirty = true;
    if (!mac.equals(initialMac))     dirty = true;
    if (initialSynch != synchSwitch.isChecked()) dirty = true; 
  
    if (dirty) {
      // Dialog id 100 is built and shown in onCreateDialog.
      showDialog(100);
    } else {
      finish();
    }
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.effects_loop_colors) {
      Intent intent = new Intent(this, HueEffectColorLoopActivityConfigColors.class);
      intent.putExtra("EXTRA_DATA_COLORS", colors);
      startActivityForResult(intent, 1000);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_effects_colorloop_config);
    app = (GlobalData) getApplicationContext();
    // Set in advance so that Back, discard or any other exit without saving returns cancelled.
    setResult(RESULT_CANCELED, getIntent());
  
    // add our own toolbar
    Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
    setSupportActionBar(toolbar);
  
    colorsView = (TextView)  findViewById(R.id.effects_loop_colors);
    colorsView.setOnClickListener(this);
  
    speedBar  = (SeekBar) findViewById(R.id.effects_loop_config_speed);
    speedBar.setOnSeekBarChangeListener(this);
    brightnessBar  = (SeekBar) findViewById(R.id.effects_loop_config_brightness);
    brightnessBar.setOnSeekBarChangeListener(this);
  
    speedInfo = (TextView) findViewById(R.id.effects_loop_config_speed_info);
    synchSwitch = (Switch) findViewById(R.id.effects_loop_config_synch);
  
    groupList = (ListView) findViewById(R.id.effects_loop_config_group_list);
    groupList.setOnItemClickListener(this);
    bridgeList = (ListView) findViewById(R.id.effects_loop_config_bridge_list);
    bridgeList.setOnItemClickListener(this);
  
    // if there's data, show this
    int brig = 254, speed = 1 ;
    boolean synch = true;
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      colors       = extras.getIntegerArrayList("EXTRA_DATA_COLORS");
      group        = extras.getString           ("EXTRA_DATA_GROUP",     "0");
      speed        = extras.getInt              ("EXTRA_DATA_SPEED",       1);
      brig         = extras.getInt              ("EXTRA_DATA_BRIGHTNESS", 254);
      synch        = extras.getBoolean          ("EXTRA_DATA_SYNCH",     true);
      mac          = extras.getString           ("EXTRA_MAC",                "");
    }
    // bridgeItems is built in the same order as bridgeEntries, so a list position indexes both.
    bridgeEntries = BridgeInfo.getAll(app);
    bridgeItems = new ArrayList<ListItem>();
    for (int i =0; i< bridgeEntries.size(); i++) {
      BridgeInfo entry = bridgeEntries.get(i);
      bridgeItems.add(new ListItem(entry.name, "", "", 0));
    }
    bridgeAdapter = new BridgeAdapter(getApplicationContext(), bridgeItems, 0);
    bridgeList.setAdapter(bridgeAdapter);
    ListStyler.fitHeight(bridgeList);
    
    // The starting values are captured before refreshGroups. If it rewrites mac or group, the
    // difference counts as a change when Back is pressed.
    initialMac    = mac;
    initialGroup = group;
    refreshGroups();
    
    //now accordingly highlight current values at sliders etc.
    if (speed > 15) speed = 15;
    if (speed < 1) speed = 1;
    speedBar.setProgress(speed - 1);
  
    // Clamped to 1..254. For example, 0 becomes 1, which is progress 0.
    if (brig > 254) brig = 254;
    if (brig < 1)   brig = 1;
    brightnessBar.setProgress(brig - 1);
  
    initialSynch = synch;
    synchSwitch.setChecked(synch);
  
    updateSpeedInfo();
  
    //show the activity up icon
    actionBar = getSupportActionBar();
    actionBar.b(true);
    actionBar.c(true);
  
    // Starts clean, so only later user actions count as changes.
    dirty = false;
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    // This method shows the dialog itself and returns the superclass result for every id.
    if (id == 100) {
      AlertDialog.Builder dialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
      dialog.setCancelable(true);
      dialog.setMessage(getString(R.string.dialog_confirmation_text));
      dialog.setPositiveButton(getString(R.string.dialog_confirmation_yes), new SaveClickListener());
      dialog.setNegativeButton(getString(R.string.dialog_confirmation_no), new DiscardClickListener());
      AlertDialog alert = dialog.create();
      alert.show();
    } 
    return super.onCreateDialog(id);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    this.getMenuInflater().inflate(R.menu.actionbar_activity_only_save, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
    // The activity listens to both lists, so the list id decides which one was clicked.
    switch (parent.getId()) {
    case R.id.effects_loop_config_group_list:{
      group = groups.get(position).id;
      groupAdapter.setSelected(position);
      groupAdapter.notifyDataSetChanged();
      groupList.invalidate();
      break;
    }
    
    case R.id.effects_loop_config_bridge_list:{
      BridgeInfo entry = bridgeEntries.get(position);
      // Tapping the bridge that is already selected does nothing. A different bridge resets the
      // group to "0" before its groups are loaded.
      if (!mac.equals(entry.macAddress)) {
        mac = entry.macAddress;
        bridgeAdapter.setSelected(position);
        bridgeAdapter.notifyDataSetChanged();
        bridgeList.invalidate();
        group = "0";
        refreshGroups();
      }
      break;
    }
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    // Handle item selection
    switch (id) {
    case  android.R.id.home: {
      // Goes through the Back logic, so unsaved changes still bring up the prompt.
      onBackPressed();
      break;
    }
  
    case R.id.actionbar_check: {
      saveAndFinish();
      break;
    }
    }      
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    // Only the speed bar has a label to refresh; brightness has none.
    if (seekBar.getId() == R.id.effects_loop_config_speed) {
      updateSpeedInfo();
    }
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {}

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
    // Any touch release marks the screen changed, even if the value ends up the same.
    dirty = true;
  }
}
