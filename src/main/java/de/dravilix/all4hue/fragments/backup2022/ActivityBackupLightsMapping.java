/*
 * Lets the user decide how one light from a backup is matched to one of the lights passed in, and
 * returns that decision to the starting activity. onCreate reads the light list, backup name,
 * model id, current light id and mode from the start intent, then builds a two-entry choice
 * section and a light picker. The clicked choice index is stored directly as assignMode, and
 * refreshMapping keeps the picker in the adapter only while assignMode is 1. saveAndFinish turns
 * assignMode back into an AssignState and writes it, with the picked light id, into the result.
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
import d2.LightInfo;
import app.hue.ui.MessageDialogFragment;
import app.hue.ui.NamedItem;
import app.hue.ui.SpacingDecoration;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;
import java.util.Locale;

public class ActivityBackupLightsMapping extends AppCompatActivity implements BackupEntryAdapter.EntryClickListener, SelectableListAdapter3.ItemClickListener {
  private ItemAdapter adapter = null;
  private SelectableListAdapter3 choiceDialog = null;
  private BackupEntryAdapter lightSelector = null;
  /**
   * Section id returned by adapter.addSection for the light picker. An empty value means the
   * picker is not in the adapter, which lets refreshMapping avoid adding it twice or removing it
   * when it is absent.
   */
  private String assignedId = "";

  private GlobalData globalData = null;
  private MyRecyclerView recyclerView = null;

  private ArrayList<LightInfo> lightList = null;
  private String backupName = "";
  private String backupModelId = "";
  private String currentLightId = "";
  /**
   * Also serves as the index of the highlighted choice entry, because onItemClick copies the
   * clicked index straight into it.
   */
  private int assignMode = 0; // 0=Keiner, 1=Hue-Leuchte, 2=Neu anlegen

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
    // Expects the start intent to carry extras, with a serializable ArrayList of LightInfo under
    // LIGHT_LIST.
    lightList = (ArrayList<LightInfo>) extras.getSerializable("LIGHT_LIST");
    backupName = extras.getString("BACKUP_NAME");
    backupModelId = extras.getString("BACKUP_MODELID");
    currentLightId = extras.getString("THIS_CURRENT_LIGHT_ID", "");
    // A missing MODE keeps assignMode at 0, NOT_ASSIGNED also gives 0, and every other state gives
    // 1, so this screen never starts in mode 2.
    HueResource.AssignState ast = (HueResource.AssignState) extras.getSerializable("MODE");
    if (ast != null) {
      if (ast == HueResource.AssignState.NOT_ASSIGNED) assignMode = 0;
      else assignMode = 1;
    }

    // erzeuge Adapter
    adapter = new ItemAdapter();

    // erzeuge Choice-Auswahl-Liste
    ArrayList<NamedItem> items1 = new ArrayList<NamedItem>();
    // Entry order is the contract with assignMode: index 0 means no mapping and index 1 means
    // match an existing light.
    items1.add(new NamedItem(getString(R.string.backup_tryagain_nomapping), "", "", 0));
    items1.add(new NamedItem(getString(R.string.backup_matchexisting), "", "", 0));
    String s = getString(R.string.title_backup_mapping);
    choiceDialog = new SelectableListAdapter3(this, items1, s, getString(R.string.mapping_backup_selecthow), 123);
    choiceDialog.setUseAltIcons(true);
    choiceDialog.setClickListener(this);
    choiceDialog.selectItem(assignMode);
    adapter.addSection(choiceDialog);

    // erzeuge Liste mit allen Leuchten zur Auswahl
    s = String.format(Locale.ROOT, getString(R.string.backup_sennamefor), backupName, backupModelId);
    // The picker is built here but is only shown once refreshMapping adds it. Its header fills
    // backupName and backupModelId into a format string using Locale.ROOT.
    lightSelector = new BackupEntryAdapter(getApplicationContext(), lightList, getString(R.string.appbase_select), s);
    lightSelector.setItemClickListener(this);
    lightSelector.setSelectedId(currentLightId);

    int spacingPixels = getResources().getDimensionPixelOffset(R.dimen.spacing_medium);
    recyclerView.addItemDecoration( new SpacingDecoration(spacingPixels));
    recyclerView.setAdapter(adapter);

    // Seitentitel setzen
    setTitle(backupName);
    // Runs after the adapter is attached, so a starting mode of 1 shows the picker at once. For
    // example, MODE MANUALLY_ASSIGNED gives assignMode 1, and the picker section is added here.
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
    // Always passed on to super, including after saving or going back.
    return super.onOptionsItemSelected(item);
  }

  private void saveAndFinish() {
    // Only mode 1 requires a picked light; mode 0 finishes even with an empty selection.
    if (assignMode == 1 && lightSelector.getSelectedId().length() == 0) {
      Toast.makeText(getApplicationContext(), getString(R.string.selection_missing), Toast.LENGTH_LONG).show();
      return;
    }
    HueResource.AssignState mode = HueResource.AssignState.MANUALLY_ASSIGNED;
    if (assignMode == 2) mode = HueResource.AssignState.NOT_ASSIGNED_BUT_CREATE;
    else if (assignMode == 0) mode = HueResource.AssignState.NOT_ASSIGNED;

    // The result reuses the start intent, so the caller gets back its own extras plus the two new
    // ones. The selected id is sent in every mode, so mode 0 still returns a light picked earlier.
    Intent feed = getIntent();
    feed.putExtra("NEW_CURRENT_LIGHT_ID", lightSelector.getSelectedId());
    feed.putExtra("NEW_CURRENT_MODE", mode);
    setResult(Activity.RESULT_OK, feed);
    finish();
  }

  @Override
  public void onBackPressed() {
    // Finishing without setResult leaves the RESULT_CANCELED result set in onCreate.
    finish();
  }

  /**
   * Wir folgen einem ItemClickListener der Choice-Auswahl-Liste
   */
  @Override
  public void onItemClick(NamedItem item, int index, int viewId, int groupId) {
    // Relies on the choice entry order: index 1 brings in the picker and index 0 removes it.
    assignMode = index;
    choiceDialog.selectItem(assignMode);
    refreshMapping();
  }

  /**
   * Wir folgen einem EntryClickListener eines BackupEntryAdapter
   */
  @Override
  public void onItemClick(LightInfo light, int position, int flags) {
    // The whole adapter is notified so the picker rows redraw with the new selection.
    lightSelector.setSelectedId(light.lightId);
    adapter.notifyDataSetChanged();
    recyclerView.invalidate();
    // An info dialog appears only for a light whose reachable flag is set; otherwise the pick is
    // silent.
    if (light.reachable) { // ist Leuchte erreichbar?
      MessageDialogFragment bdf = MessageDialogFragment.createSimple(this, getString(R.string.title_information), getString(R.string.backup_lightset_reg_yes));
      bdf.setNegativeButton(R.string.close, null);
      bdf.showDialog(getFragmentManager());
    }
  }

  /**
   * Fuegt die Auswahlliste je nach Zuordnungsmodus hinzu oder entfernt sie.
   */
  public void refreshMapping() {
    if (assignMode == 1) {
      // Adds the picker once and stores its section id, so a repeated call in mode 1 changes
      // nothing.
      if (assignedId.length() == 0) assignedId = adapter.addSection(lightSelector);
    } else { // kein Mapping
      if (assignedId.length() > 0) { // von Mapping nach "keins"?
        // Leaving mode 1 removes the picker by its stored id and clears the id, so switching back
        // later adds it again.
        adapter.removeSection(assignedId);
        assignedId = "";
      }
    }
    adapter.notifyDataSetChanged();
    recyclerView.invalidate();
  }
}
