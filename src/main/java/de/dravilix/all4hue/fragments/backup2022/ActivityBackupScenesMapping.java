/*
 * Lets the user choose how one scene from a backup is matched, and returns that choice to the
 * starting activity. onCreate reads the scene list, names, current scene id, CREATE_ALLOWED flag
 * and mode from the start intent, then builds a choice section of two or three entries and a scene
 * picker. Clicking a choice copies its index into assignMode, and refreshMapping keeps the picker
 * in the adapter only while assignMode is 1. saveAndFinish maps assignMode to an AssignState and
 * returns it together with the picked scene id.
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
import app.hue.ui.NamedItem;
import model.Scene;
import app.hue.ui.SpacingDecoration;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;
import java.util.Locale;

public class ActivityBackupScenesMapping extends AppCompatActivity implements BackupWidgetAdapter.WidgetClickListener, SelectableListAdapter3.ItemClickListener {
  private ItemAdapter adapter = null;
  private SelectableListAdapter3 choiceDialog = null;
  private BackupWidgetAdapter sceneSelector = null;
  /**
   * Section id of the scene picker inside adapter, or empty while the picker is not added;
   * refreshMapping uses it to add or remove the picker.
   */
  private String assignedId = "";

  private GlobalData globalData = null;
  private MyRecyclerView recyclerView = null;

  private ArrayList<Scene> sceneList = null;
  private String backupName = "";
  private String backupModelId = "";
  private String backupType = "";
  private String currentSceneId = "";
  /**
   * Decides whether the third choice entry, create at index 2, is offered. It is read from
   * CREATE_ALLOWED and is true when that extra is missing.
   */
  private boolean createAllowed = true;
  private int assignMode = 0; // 0=Keiner, 1=Hue-Szene, 2=Neu anlegen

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
    sceneList = (ArrayList<Scene>) extras.getSerializable("SCENES_LIST");
    backupName = extras.getString("BACKUP_NAME");
    backupModelId = extras.getString("BACKUP_MODELID");
    backupType = extras.getString("BACKUP_TYPE");
    currentSceneId = extras.getString("THIS_CURRENT_SCENE_ID", "");
    createAllowed = extras.getBoolean("CREATE_ALLOWED", true);
    // Maps the incoming state back to the codes: NOT_ASSIGNED_BUT_CREATE gives 2, NOT_ASSIGNED
    // gives 0, and any other non-null state gives 1. A missing MODE leaves 0.
    HueResource.AssignState ast = (HueResource.AssignState) extras.getSerializable("MODE");
    if (ast != null) {
      if (ast == HueResource.AssignState.NOT_ASSIGNED_BUT_CREATE) assignMode = 2;
      else if (ast == HueResource.AssignState.NOT_ASSIGNED) assignMode = 0;
      else assignMode = 1;
    }

    // erzeuge Adapter
    adapter = new ItemAdapter();

    // erzeuge Choice-Auswahl-Liste
    if (createAllowed) {
      // Index order fixes the meaning of each entry: 0 is no mapping, 1 is match an existing scene
      // and 2 is create, the same codes assignMode uses.
      ArrayList<NamedItem> items = new ArrayList<NamedItem>();
      items.add(new NamedItem(getString(R.string.backup_tryagain_nomapping), "", "", 0));
      items.add(new NamedItem(getString(R.string.backup_matchexisting), "", "", 0));
      items.add(new NamedItem(getString(R.string.mapping_backup_create), "", "", 0));
      String s = getString(R.string.title_backup_mapping);
      choiceDialog = new SelectableListAdapter3(this, items, s, getString(R.string.mapping_backup_scenes_selecthow), 123);
    } else {
      // Without create permission, only indices 0 and 1 can be clicked, and a different prompt
      // text is shown.
      ArrayList<NamedItem> items = new ArrayList<NamedItem>();
      items.add(new NamedItem(getString(R.string.backup_tryagain_nomapping), "", "", 0));
      items.add(new NamedItem(getString(R.string.backup_matchexisting), "", "", 0));
      String s = getString(R.string.title_backup_mapping);
      choiceDialog = new SelectableListAdapter3(this, items, s, getString(R.string.mapping_backup_scenes_selecthow_cca), 123);
    }
    choiceDialog.setUseAltIcons(true);
    choiceDialog.setClickListener(this);
    // Highlights the entry matching the starting mode before the section is added.
    choiceDialog.selectItem(assignMode);
    adapter.addSection(choiceDialog);

    // erzeuge Liste mit allen Szenen zur Auswahl
    String s = String.format(Locale.ROOT, getString(R.string.backup_scnamefor_new), backupName);
    // The header fills only backupName into its format string. The starting selection is
    // THIS_CURRENT_SCENE_ID, or empty when that extra is absent.
    sceneSelector = new BackupWidgetAdapter(getApplicationContext(), sceneList, getString(R.string.appbase_select), s);
    sceneSelector.setItemClickListener(this);
    sceneSelector.setSelectedId(currentSceneId);

    int spacingPixels = getResources().getDimensionPixelOffset(R.dimen.spacing_medium);
    recyclerView.addItemDecoration( new SpacingDecoration(spacingPixels));
    recyclerView.setAdapter(adapter);

    // Seitentitel setzen
    setTitle(backupName);
    // Called after setAdapter so that a starting mode of 1 shows the scene picker immediately,
    // while modes 0 and 2 show only the choice section.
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
    // Mode 1 needs a picked scene; mode 2 (create) and mode 0 finish without one.
    if (assignMode == 1 && sceneSelector.getSelectedId().length() == 0) {
      Toast.makeText(getApplicationContext(), getString(R.string.selection_missing), Toast.LENGTH_LONG).show();
      return;
    }
    HueResource.AssignState mode = HueResource.AssignState.MANUALLY_ASSIGNED;
    // Maps 2 to NOT_ASSIGNED_BUT_CREATE, 0 to NOT_ASSIGNED and 1 to MANUALLY_ASSIGNED.
    if (assignMode == 2) mode = HueResource.AssignState.NOT_ASSIGNED_BUT_CREATE;
    else if (assignMode == 0) mode = HueResource.AssignState.NOT_ASSIGNED;

    Intent feed = getIntent();
    // The picked scene id is written in every mode and added to the start intent, so the caller
    // also gets its original extras back.
    feed.putExtra("NEW_CURRENT_SCENE_ID", sceneSelector.getSelectedId());
    feed.putExtra("NEW_CURRENT_MODE", mode);
    setResult(Activity.RESULT_OK, feed);
    finish();
  }

  @Override
  public void onBackPressed() {
    // Leaves the RESULT_CANCELED set in onCreate, so nothing chosen here is reported.
    finish();
  }

  /**
   * Wir folgen einem ItemClickListener der Choice-Auswahl-Liste
   */
  @Override
  public void onItemClick(NamedItem item, int index, int viewId, int groupId) {
    // For example, clicking create at index 2 sets assignMode to 2, and refreshMapping then
    // removes the picker if it was shown.
    assignMode = index;
    choiceDialog.selectItem(assignMode);
    refreshMapping();
  }

  /**
   * Wir folgen einem WidgetClickListener eines BackupWidgetAdapter
   */
  @Override
  public void onItemClick(Scene widget, int position, int flags) {
    // A scene pick only updates the selection and redraws; unlike the light screen, no dialog
    // follows.
    sceneSelector.setSelectedId(widget.sceneId);
    adapter.notifyDataSetChanged();
    recyclerView.invalidate();
  }

  /**
   * Fuegt die Auswahlliste je nach Zuordnungsmodus hinzu oder entfernt sie.
   */
  public void refreshMapping() {
    if (assignMode == 1) {
      // Adds the picker only when it is not already present, keeping exactly one copy while mode 1
      // lasts.
      if (assignedId.length() == 0) assignedId = adapter.addSection(sceneSelector);
    } else { // kein Mapping
      if (assignedId.length() > 0) { // von Mapping nach "keins"?
        // Switching to 0 or 2 removes the picker and clears the stored id, so a later return to
        // mode 1 adds it anew.
        adapter.removeSection(assignedId);
        assignedId = "";
      }
    }
    adapter.notifyDataSetChanged();
    recyclerView.invalidate();
  }
}
