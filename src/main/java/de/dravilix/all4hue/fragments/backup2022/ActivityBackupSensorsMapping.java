/*
 * Lets the user choose how one sensor from a backup is matched, and returns that choice to the
 * starting activity. onCreate reads the sensor list, name, model id, sensor type, current sensor
 * id and mode from the start intent. The backup type then decides whether a create entry is
 * offered and which header the sensor picker shows. Choice clicks set assignMode and
 * refreshMapping shows the picker only in mode 1, while picker clicks accept only sensors of the
 * backup type. saveAndFinish turns assignMode into an AssignState and returns it with the picked
 * sensor id.
 */
package de.dravilix.all4hue.fragments.backup2022;

import androidx.appcompat.app.AppCompatActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.adapter.ItemAdapter;
import app.adapter.SelectableListAdapter3;
import app.hue.ui.MessageDialogFragment;
import app.hue.ui.NamedItem;
import app.hue.ui.SpacingDecoration;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.components.MySensor;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;
import java.util.Locale;

public class ActivityBackupSensorsMapping extends AppCompatActivity implements BackupSensorAdapter.SensorClickListener, SelectableListAdapter3.ItemClickListener {
  private ItemAdapter adapter = null;
  private SelectableListAdapter3 choiceDialog = null;
  private BackupSensorAdapter sensorSelector = null;
  /**
   * Section id of the sensor picker in adapter; empty means the picker is not currently added.
   */
  private String assignedId = "";

  private GlobalData globalData = null;
  private MyRecyclerView recyclerView = null;

  private ArrayList<MySensor> sensorList = null;
  private String backupName = "";
  private String backupModelId = "";
  /**
   * Used twice: it chooses the choice entries and header in onCreate, and it filters picker clicks
   * by comparing it with each sensor's type, ignoring case.
   */
  private String backupType = "";
  private String currentSensorId = "";
  /**
   * Equals the index of the highlighted choice entry, because onItemClick assigns the clicked
   * index directly.
   */
  private int assignMode = 0; // 0=Keiner, 1=Hue-Sensor, 2=Neu anlegen

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.pagelayout_2022);

    // wir holen uns globale Daten
    globalData = (GlobalData) this.getApplicationContext();

    // build default result
    setResult(Activity.RESULT_CANCELED, getIntent());

    Toolbar myToolbar = findViewById(R.id.toolbar);
    setSupportActionBar(myToolbar);

    // Pageerstellung
    recyclerView = findViewById(R.id.mainlist);

    // get data from start intent
    Bundle extras = getIntent().getExtras();
    sensorList = (ArrayList<MySensor>) extras.getSerializable("SENSOR_LIST");
    backupName = extras.getString("BACKUP_NAME");
    backupModelId = extras.getString("BACKUP_MODELID");
    backupType = extras.getString("BACKUP_TYPE");
    currentSensorId = extras.getString("THIS_CURRENT_SENSOR_ID", "");
    // NOT_ASSIGNED_BUT_CREATE gives 2, NOT_ASSIGNED gives 0, any other non-null state gives 1, and
    // a missing MODE keeps 0.
    HueResource.AssignState ast = (HueResource.AssignState) extras.getSerializable("MODE");
    if (ast != null) {
      if (ast == HueResource.AssignState.NOT_ASSIGNED_BUT_CREATE) assignMode = 2;
      else if (ast == HueResource.AssignState.NOT_ASSIGNED) assignMode = 0;
      else assignMode = 1;
    }

    // erzeuge Adapter
    adapter = new ItemAdapter();

    // erzeuge Choice-Auswahl-Liste
    String s1;
    // Only CLIPGenericFlag and CLIPGenericStatus, compared ignoring case, get the create entry at
    // index 2. For example, a type of clipgenericstatus matches, while any other type gets two
    // entries.
    if ( (backupType.equalsIgnoreCase("CLIPGenericFlag") || (backupType.equalsIgnoreCase("CLIPGenericStatus"))) ) {
      // The picker header for these types uses backup_sensorsnamefor_new, filled with backupName
      // and backupModelId.
      s1 = String.format(Locale.ROOT, getString(R.string.backup_sensorsnamefor_new), backupName, backupModelId);
      ArrayList<NamedItem> items = new ArrayList<NamedItem>();
      items.add(new NamedItem(getString(R.string.backup_tryagain_nomapping), "", "", 0));
      items.add(new NamedItem(getString(R.string.backup_matchexisting), "", "", 0));
      items.add(new NamedItem(getString(R.string.mapping_backup_create), "", "", 0));
      String s = getString(R.string.title_backup_mapping);
      choiceDialog = new SelectableListAdapter3(this, items, s, getString(R.string.mapping_backup_sensors2_selecthow), 123);
    } else {
      // All other types use the backup_sensamefor header with the same two values, and a prompt
      // without the create option.
      s1 = String.format(Locale.ROOT, getString(R.string.backup_sensamefor), backupName, backupModelId);
      ArrayList<NamedItem> items = new ArrayList<NamedItem>();
      items.add(new NamedItem(getString(R.string.backup_tryagain_nomapping), "", "", 0));
      items.add(new NamedItem(getString(R.string.backup_matchexisting), "", "", 0));
      String s = getString(R.string.title_backup_mapping);
      choiceDialog = new SelectableListAdapter3(this, items, s, getString(R.string.mapping_backup_sensors_selecthow), 123);
    }
    choiceDialog.setUseAltIcons(true);
    choiceDialog.setClickListener(this);
    // Highlights the starting mode before the choice section is added ahead of any picker.
    choiceDialog.selectItem(assignMode);
    adapter.addSection(choiceDialog);

    // erzeuge Liste mit allen Sensoren zur Auswahl
    sensorSelector = new BackupSensorAdapter(getApplicationContext(), sensorList, getString(R.string.backup_selectsensor), s1);
    sensorSelector.setItemClickListener(this);
    // The starting selection is THIS_CURRENT_SENSOR_ID, or empty when that extra is absent.
    sensorSelector.setSelectedId(currentSensorId);

    int spacingPixels = getResources().getDimensionPixelOffset(R.dimen.spacing_medium);
    recyclerView.addItemDecoration( new SpacingDecoration(spacingPixels));
    recyclerView.setAdapter(adapter);

    // Seitentitel setzen
    setTitle(backupName);
    // Runs after setAdapter so that a starting mode of 1 shows the sensor picker at once.
    refreshMapping();

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowHomeEnabled(true);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.mainsavesetactions, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int itemId = item.getItemId();
    if (itemId == android.R.id.home) {
      onBackPressed();
    } else if (itemId == R.id.action_finishwiz_ok) {
      saveAndFinish();
    }
    return super.onOptionsItemSelected(item);
  }

  private void saveAndFinish() {
    // Refuses to finish in mode 1 with no picked sensor; modes 0 and 2 pass this check.
    if (assignMode == 1 && sensorSelector.getSelectedId().length() == 0) {
      Toast.makeText(getApplicationContext(), getString(R.string.selection_missing), Toast.LENGTH_LONG).show();
      return;
    }
    HueResource.AssignState mode = HueResource.AssignState.MANUALLY_ASSIGNED;
    // Maps 2 to NOT_ASSIGNED_BUT_CREATE, 0 to NOT_ASSIGNED and 1 to MANUALLY_ASSIGNED.
    if (assignMode == 2) mode = HueResource.AssignState.NOT_ASSIGNED_BUT_CREATE;
    else if (assignMode == 0) mode = HueResource.AssignState.NOT_ASSIGNED;

    Intent feed = getIntent();
    // Writes the picked sensor id in every mode into the start intent, which goes back as the
    // RESULT_OK data with its original extras.
    feed.putExtra("NEW_CURRENT_SENSOR_ID", sensorSelector.getSelectedId());
    feed.putExtra("NEW_CURRENT_MODE", mode);
    setResult(Activity.RESULT_OK, feed);
    finish();
  }

  @Override
  public void onBackPressed() {
    // Keeps the RESULT_CANCELED result set in onCreate.
    finish();
  }

  /**
   * Wir folgen einem ItemClickListener der Choice-Auswahl-Liste
   */
  @Override
  public void onItemClick(NamedItem item, int index, int viewId, int groupId) {
    // For example, index 2 (only offered for the two generic types) sets create mode and removes
    // the picker.
    assignMode = index;
    choiceDialog.selectItem(assignMode);
    refreshMapping();
  }

  /**
   * Wir folgen einem SensorClickListener eines BackupSensorAdapter
   */
  @Override
  public void onItemClick(MySensor widget, int position, int flags) {
    // Only a sensor whose type equals backupType, ignoring case, can be picked, and its
    // sensorId becomes the selected id. Any other sensor leaves the selection unchanged and
    // shows an info dialog instead.
    if (widget.type.equalsIgnoreCase(backupType)) {
      sensorSelector.setSelectedId(widget.sensorId);
      adapter.notifyDataSetChanged();
      recyclerView.invalidate();
      // The dialog is informational only; the selection already stands whether or not the sensor
      // is pending.
      if (widget.pending) { // ist noch nicht bestätigt?
        MessageDialogFragment bdf = MessageDialogFragment.createSimple(this, getString(R.string.title_information), getString(R.string.backup_sensset_reg_yes));
        bdf.setNegativeButton(R.string.close, null);
        bdf.showDialog(getFragmentManager());
      }
    } else { // Sensortyp passt nicht
      // A type mismatch keeps the earlier selection, so in mode 1 saveAndFinish still refuses when
      // nothing valid was picked before.
      MessageDialogFragment bdf = MessageDialogFragment.createSimple(this, getString(R.string.title_information), getString(R.string.backup_huesens_as_widget));
      bdf.setNegativeButton(R.string.close, null);
      bdf.showDialog(getFragmentManager());
    }
  }

  /**
   * Fuegt die Auswahlliste je nach Zuordnungsmodus hinzu oder entfernt sie.
   */
  public void refreshMapping() {
    if (assignMode == 1) {
      // The picker is added once and its section id is kept, so repeated calls in mode 1 do not
      // add duplicates.
      if (assignedId.length() == 0) assignedId = adapter.addSection(sensorSelector);
    } else { // kein Mapping
      if (assignedId.length() > 0) { // von Mapping nach "keins"?
        // Leaving mode 1 removes the picker by its stored id and clears the id, so a later return
        // to mode 1 adds it anew.
        adapter.removeSection(assignedId);
        assignedId = "";
      }
    }
    adapter.notifyDataSetChanged();
    recyclerView.invalidate();
  }
}
