/*
 * Shows the stored shortcut actions in a RecyclerView and lets the user create, edit, activate,
 * reorder, delete, export and import them. onCreateView stacks up to three sections in one
 * ItemAdapter: an optional closable banner, a two-entry option strip, and the action rows backed
 * by globalData.actions. Most user choices launch another activity through startActivityForResult
 * with a request code. onActivityResult then builds a new action, patches an existing one in
 * place, or dispatches a popup-menu choice; changed lists are persisted with globalData.saveAll
 * before saveAndRefresh redraws. selectedAction, selectedIndex and pendingClass carry state across
 * these round trips, so they must be set before the matching result arrives.
 */
package app.bridges;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.adapters.ActionListAdapter;
import app.adapter.ActionRowAdapter;
import app.adapter.FlexItemAdapter;
import app.adapter.ItemAdapter;
import app.hue.ui.ColorOption;
import app.hue.ui.IdLabel;
import app.hue.ui.MessageDialogFragment;
import app.hue.ui.NamedItem;
import app.hue.ui.WidgetConfig;

import bridge.api.BridgeInfo;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.activities.ActivityHelp;
import de.dravilix.all4hue.activities.ActivityPopup;
import de.dravilix.all4hue.activities.ActivitySelectBridge;
import de.dravilix.all4hue.activities.actions.ActivityActionBrightness;
import de.dravilix.all4hue.activities.actions.ActivityActionColor;
import de.dravilix.all4hue.activities.actions.ActivityActionColorloop;
import de.dravilix.all4hue.activities.actions.ActivityActionCt;
import de.dravilix.all4hue.activities.actions.ActivityActionFlag;
import de.dravilix.all4hue.activities.actions.ActivityActionFlash;
import de.dravilix.all4hue.activities.actions.ActivityActionHue;
import de.dravilix.all4hue.activities.actions.ActivityActionMemory;
import de.dravilix.all4hue.activities.actions.ActivityActionOff;
import de.dravilix.all4hue.activities.actions.ActivityActionScene;
import de.dravilix.all4hue.activities.actions.ActivityActionSelection;
import de.dravilix.all4hue.activities.actions.ActivityActionSensorSwitch;
import de.dravilix.all4hue.components.MyAction;
import de.dravilix.all4hue.components.MyActionBrightness;
import de.dravilix.all4hue.components.MyActionColor;
import de.dravilix.all4hue.components.MyActionColorloop;
import de.dravilix.all4hue.components.MyActionCt;
import de.dravilix.all4hue.components.MyActionFlag;
import de.dravilix.all4hue.components.MyActionFlash;
import de.dravilix.all4hue.components.MyActionHue;
import de.dravilix.all4hue.components.MyActionMemory;
import de.dravilix.all4hue.components.MyActionOnOff;
import de.dravilix.all4hue.components.MyActionScene;
import de.dravilix.all4hue.components.MyActionSensorSwitch;
import de.dravilix.all4hue.components.MyRecyclerView2023;
import de.dravilix.all4hue.components.MySensor;
import de.dravilix.all4hue.components.MySensorGenericFlag;
import de.dravilix.all4hue.components.MySensorGenericStatus;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.LicenseManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Displays and manages the list of user-defined shortcut actions (custom light effects/scenes).
// Supports creating actions of various types, editing, deleting, reordering, and activating them.
// Also handles exporting/importing actions to/from file, and showing help information.
// Uses a RecyclerView with adapters for the action list and menu items.

public class ShortcutsFragment extends BaseFragment
    implements ActionListAdapter.ActionClickListener, ActionListAdapter.ButtonClickListener, View.OnClickListener,
    ActionRowAdapter.ButtonListener, FlexItemAdapter.OnFlexItemClickListener {
  /**
   * Root view inflated once in onCreateView and returned to the framework; the RecyclerView is
   * looked up inside it.
   */
  private View rootView10 = null;
  // handler to delay reload list after actions (wait for update of listview)
  private Handler uiHandler = new Handler();
  /**
   * Runs refreshTask one second after an action is activated. When the first queued run executes,
   * it removes any later queued copies, so two activations within a second end in a single redraw.
   */
  private Handler delayHandler = new Handler();

  // list related
  private MyRecyclerView2023 recyclerView = null;
  /**
   * Top-level adapter that owns all sections; the banner's removal and every notifyDataSetChanged
   * go through it, while the action rows themselves live in actionAdapter.
   */
  private ItemAdapter listAdapter = null;
  /**
   * Its positions are the indexes that editAction sends out as EXTRA_ACTION_INDEX and that the
   * edit branches of onActivityResult read back through getAction, so it must list
   * globalData.actions in the same order the menu code indexes them.
   */
  private ActionListAdapter actionAdapter = null;               // the adapter for the actions items

  /**
   * Set by showActionMenu before the popup starts and read after the popup returns, both by the
   * REQ_MENU branch and by DeleteActionListener, which matches on its groupIndex.
   */
  private MyAction selectedAction = null;                       // the selected action element for context menu
  /**
   * Stays -1 until a menu has been opened; DeleteActionListener does nothing while it is -1, and
   * the move and start-action branches index globalData.actions with it directly.
   */
  private int selectedIndex = -1;                               // the selected index of the element for context menu

  /**
   * Filled only when several bridges exist, so the chosen action class survives the round trip
   * through ActivitySelectBridge; the REQ_SELECTBRIDGE branch does nothing while it is empty.
   */
  private String pendingClass = "";                             // class of the new action
  /**
   * Holds the key returned by listAdapter.addSection for the banner; empty means no banner section
   * exists, and it is cleared after removal so the section is never removed twice.
   */
  private String pendingBanner = "";                            // key of the infobox if shown

  // startup actions selection (IDs)
  private final static int REQ_ACTIONSELECTION = 550;
  /**
   * Request codes for the creation editors. onActivityResult switches on these values, so every
   * request code in this class must be distinct; each edit code below equals its creation code
   * plus 900, for example 105 for a new on/off action and 1005 for editing one.
   */
  private final static int REQ_NEWONOFFACTION = 105;
  private final static int REQ_NEWSCENEACTION = 106;
  private final static int REQ_NEWFLASHACTION = 103;
  private final static int REQ_NEWBRIGHTACTION = 100;
  private final static int REQ_NEWCOLORACTION = 101;
  private final static int REQ_NEWCOLORLOOPACTION = 102;
  private final static int REQ_NEWCTACTION = 108;
  private final static int REQ_NEWMEMORYACTION = 104;
  private final static int REQ_NEWSENSORACTION = 109;
  private final static int REQ_NEWHUEACTION = 110;
  private final static int REQ_NEWFLAGACTION = 114;

  // edit actions commands (IDs)
  private final static int REQ_EDITONOFFACTION = 1005;
  /**
   * With these codes the editor receives the action's list position as EXTRA_ACTION_INDEX, and the
   * matching result branch uses that position to find the object to patch.
   */
  private final static int REQ_EDITSCENEACTION = 1006;
  private final static int REQ_EDITFLASHACTION = 1003;
  private final static int REQ_EDITBRIGHTACTION = 1000;
  private final static int REQ_EDITCOLORACTION = 1001;
  private final static int REQ_EDITCOLORLOOPACTION = 1002;
  private final static int REQ_EDITCTACTION = 1008;
  private final static int REQ_EDITMEMORYACTION = 1004;
  private final static int REQ_EDITSENSORACTION = 1009;
  private final static int REQ_EDITHUEACTION = 1010;
  private final static int REQ_EDITFLAGACTION = 1014;

  // other action commands (IDs)
  private final static int REQ_IMPORTFILE = 9876;
  /**
   * Result of the per-action popup built by showActionMenu; the returned EXTRA_SELECTED_ID is
   * compared against cases 0 to 5, which line up with the third argument of each IdLabel built
   * there, such as 4 for delete.
   */
  private final static int REQ_MENU = 12345;
  /**
   * Result of the general menu from showMainMenu, read as EXTRA_SELECTED; its cases 0 to 4 follow
   * the order in which the five entries are added there.
   */
  private final static int REQ_OPTION_MENU = 2345;
  /**
   * Result of ActivitySelectBridge, which is only started when more than one bridge is known.
   */
  private final static int REQ_SELECTBRIDGE = 2000;

  /**
   * Passed to requestPermissions rather than startActivityForResult, so its answer arrives in
   * onRequestPermissionsResult and not in onActivityResult.
   */
  private final static int REQ_STORAGE_PERMISSION = 2222;


  @Override
  public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The base class call comes first so whatever it prepares precedes the inflation; its returned
    // view is discarded in favour of rootView10.
    super.onCreateView(inflater, container, savedInstanceState);                // function from base class

    // attachToRoot is false because the framework adds the returned view to the container itself.
    rootView10 = inflater.inflate(R.layout.fragment_recycler, container, false);

    // Get a handle to the RecyclerView.
    recyclerView = rootView10.findViewById(R.id.recyclerViewRemoteL);

    // Initialize each action
    for(int i = 0; i < globalData.actions.size(); i++) {
      ((MyAction) globalData.actions.get(i)).start(globalData.getApplicationContext());
    }

    // Create an adapter for the RecyclerView for list and headings
    listAdapter = new ItemAdapter();

    // Info section (optional)
    if (globalData.preferences.headerShortcuts)  {
      // The banner is built with a title, an info text, a close label and a trailing 0; its button
      // presses reach onButtonClicked through the listener set next.
      ActionRowAdapter infoBox = new ActionRowAdapter(context, getString(R.string.shortcutslist_banner4), getString(R.string.shortcutslist_importinfo),
          getString(R.string.hint_close), 0);
      infoBox.setActionListener(this);
      // The returned key is what onButtonClicked later passes to removeSection when the banner is
      // closed.
      pendingBanner = listAdapter.addSection(infoBox);
    }

    // preset list of options
    ArrayList<ColorOption> presetList = new ArrayList<>();
    // The third ColorOption argument is the value onItemClick reads through getSecondaryValue: 0
    // opens the license-checked action type picker.
    presetList.add(new ColorOption(getString(R.string.shortcutslist_newaction_title), R.drawable.ic_add_36dp, 0));
    // Value 1 opens the general menu from showMainMenu, which in turn offers add, export, import,
    // start mode and help.
    presetList.add(new ColorOption(getString(R.string.heading3_import), R.drawable.ic_file_36px, 1));

    // create the flex layout view with the options
    FlexItemAdapter flexItemAdapter = new FlexItemAdapter(globalData, presetList, R.layout.listitem_flex);
    // Taps on either option arrive in onItemClick with the tapped ColorOption.
    flexItemAdapter.setListener(this);
    // Sections are stacked in call order, so the optional banner sits above the option strip and
    // the action rows always come last.
    listAdapter.addSection(flexItemAdapter);

    // Create an adapter for the RecyclerView for actions
    actionAdapter = new ActionListAdapter(context, globalData.actions);
    // Row taps arrive in onActionClick with the tapped area's view id, and the button listener
    // feeds onButtonClick.
    actionAdapter.setActionListener(this);
    actionAdapter.setButtonListener(this);
    // The adapter receives globalData.actions directly; saveAndRefresh hands it the list again
    // after every change.
    listAdapter.addSection(actionAdapter);

    // The combined adapter is attached only after all sections are in place, so the first layout
    // already shows every section.
    recyclerView.setAdapter(listAdapter);

    // this fragment has some menu options
    setHasOptionsMenu(true);

    return rootView10;
  } // onCreateView


  //
  // diverse functions to process single actions in the list
  //

  private void startActionSelection() {
    // check license count limit
    if (globalData.actions.size() >= globalData.licenseManager.getTrialAccess()) {

      // When the number of stored actions has reached the value from getTrialAccess, the license
      // dialog appears instead of the picker; with a limit of 3 and three stored actions, no new
      // action can be started until one is deleted.
      LicenseManager.showDialog(getActivity(), getFragmentManager(), 8, 0);

    } else {
      // Simple class names the picker is asked to leave out; they are plain strings, so renaming
      // one of these classes would stop it being filtered.
      String[] ignoredClasses = {
          "MyActionScenelist", "MyActionDelayed", "MyActionTimer", "MyActionSceneStore", "MyActionToggle"
      };
      ArrayList<String> classList = new ArrayList<>(Arrays.asList(ignoredClasses));

      Intent intent = new Intent(context.getApplicationContext(), ActivityActionSelection.class);
      intent.putExtra("EXTRA_IGNORE_CLASSES", classList);
      // The chosen class name comes back in onActivityResult under REQ_ACTIONSELECTION as
      // EXTRA_DATA_ELEMENT_CLASS and continues through bridge selection to startNewAction.
      startActivityForResult(intent, REQ_ACTIONSELECTION);
    } // if not full
  } // startActionSelection


  /**
   * Maps the chosen class name to its editor activity and creation request code, comparing
   * case-insensitively against each class's simple name, and launches the editor with
   * EXTRA_APPEARANCE and the bridge id set. The three sensor-based types first collect sensors
   * from the bridge found by findBridgeByMac and show a toast instead of launching when none
   * qualify. A class name that matches no branch leaves the intent null, so nothing starts.
   */
  private void startNewAction(String bridgeId, String actionClass) {
    // Stays null when no branch applies or a sensor branch finds nothing; the single launch at the
    // end depends on this.
    Intent actionIntent = null;
    // Only meaningful when the intent is set; the value 0 is never sent.
    int reqCode = 0;

    if (actionClass.equalsIgnoreCase(MyActionOnOff.class.getSimpleName())) {
      actionIntent = new Intent(context.getApplicationContext(), ActivityActionOff.class);
      // Every creation editor gets EXTRA_APPEARANCE true, the same flag editAction sends, so
      // creation and edit open the editor with its appearance fields.
      actionIntent.putExtra("EXTRA_APPEARANCE", true);
      // The bridge id travels to the editor and comes back as EXTRA_BRIDGE_MAC, where it becomes
      // the new action's description.
      actionIntent.putExtra("EXTRA_BRIDGE_MAC", bridgeId);
      reqCode = REQ_NEWONOFFACTION;

    } else if (actionClass.equalsIgnoreCase(MyActionScene.class.getSimpleName())) {
      actionIntent = new Intent(context.getApplicationContext(), ActivityActionScene.class);
      actionIntent.putExtra("EXTRA_APPEARANCE", true);
      actionIntent.putExtra("EXTRA_BRIDGE_MAC", bridgeId);
      reqCode = REQ_NEWSCENEACTION;

    } else if (actionClass.equalsIgnoreCase(MyActionFlash.class.getSimpleName())) {
      actionIntent = new Intent(context.getApplicationContext(), ActivityActionFlash.class);
      actionIntent.putExtra("EXTRA_APPEARANCE", true);
      actionIntent.putExtra("EXTRA_BRIDGE_MAC", bridgeId);
      reqCode = REQ_NEWFLASHACTION;

    } else if (actionClass.equalsIgnoreCase(MyActionBrightness.class.getSimpleName())) {
      actionIntent = new Intent(context.getApplicationContext(), ActivityActionBrightness.class);
      actionIntent.putExtra("EXTRA_APPEARANCE", true);
      actionIntent.putExtra("EXTRA_BRIDGE_MAC", bridgeId);
      reqCode = REQ_NEWBRIGHTACTION;

    } else if (actionClass.equalsIgnoreCase(MyActionColorloop.class.getSimpleName())) {
      actionIntent = new Intent(context.getApplicationContext(), ActivityActionColorloop.class);
      actionIntent.putExtra("EXTRA_APPEARANCE", true);
      actionIntent.putExtra("EXTRA_BRIDGE_MAC", bridgeId);
      reqCode = REQ_NEWCOLORLOOPACTION;

    } else if (actionClass.equalsIgnoreCase(MyActionColor.class.getSimpleName())) {
      actionIntent = new Intent(context.getApplicationContext(), ActivityActionColor.class);
      actionIntent.putExtra("EXTRA_APPEARANCE", true);
      actionIntent.putExtra("EXTRA_BRIDGE_MAC", bridgeId);
      reqCode = REQ_NEWCOLORACTION;

    } else if (actionClass.equalsIgnoreCase(MyActionCt.class.getSimpleName())) {
      actionIntent = new Intent(context.getApplicationContext(), ActivityActionCt.class);
      actionIntent.putExtra("EXTRA_APPEARANCE", true);
      actionIntent.putExtra("EXTRA_BRIDGE_MAC", bridgeId);
      reqCode = REQ_NEWCTACTION;

    } else if (actionClass.equalsIgnoreCase(MyActionHue.class.getSimpleName())) {
      actionIntent = new Intent(context.getApplicationContext(), ActivityActionHue.class);
      actionIntent.putExtra("EXTRA_APPEARANCE", true);
      actionIntent.putExtra("EXTRA_BRIDGE_MAC", bridgeId);
      reqCode = REQ_NEWHUEACTION;

    } else if (actionClass.equalsIgnoreCase(MyActionMemory.class.getSimpleName())) {
      // Memory actions are only offered on bridges having at least one MySensorGenericStatus
      // sensor, and only those sensors are passed to the editor.
      ArrayList<MySensor> sensorList = new ArrayList<>();
      Toast nosensor = null;
      // An unknown bridge id yields null here, leaving the list empty so the toast path is taken.
      Bridge selectedBridge = globalData.findBridgeByMac(bridgeId);
      if (selectedBridge != null) {
        ArrayList<MySensor> allSensors = selectedBridge.getSensors();
        if (allSensors.size() > 0) {
          for (int i = 0; i < allSensors.size(); i++) {
            MySensor testSensor = allSensors.get(i);
            if (testSensor instanceof MySensorGenericStatus) {
              sensorList.add(testSensor);
            } // if is generic
          }
        }
      }
      if (sensorList.size() > 0) {
        actionIntent = new Intent(context.getApplicationContext(), ActivityActionMemory.class);
        actionIntent.putExtra("EXTRA_APPEARANCE", true);
        actionIntent.putExtra("EXTRA_BRIDGE_MAC", bridgeId);
        // The filtered sensor list travels as an extra, so the editor can only offer these
        // sensors.
        actionIntent.putExtra("EXTRA_SENSOR_LIST", sensorList);
        reqCode = REQ_NEWMEMORYACTION;
      } else {
        // Shown in place of the editor; the intent stays null and reqCode stays 0, so the launch
        // check skips it.
        nosensor = Toast.makeText(getActivity(), R.string.shortcutslist_array_nosensors, Toast.LENGTH_LONG);
        nosensor.show();
      }


    } else if (actionClass.equalsIgnoreCase(MyActionFlag.class.getSimpleName())) {
      // Same pattern as the memory branch, but only MySensorGenericFlag sensors qualify.
      ArrayList<MySensor> sensorList = new ArrayList<>();
      Toast nosensor = null;
      Bridge selectedBridge = globalData.findBridgeByMac(bridgeId);
      if (selectedBridge != null) {
        ArrayList<MySensor> allSensors = selectedBridge.getSensors();
        if (allSensors.size() > 0) {
          for (int i = 0; i < allSensors.size(); i++) {
            MySensor testSensor = allSensors.get(i);
            if (testSensor instanceof MySensorGenericFlag) {
              sensorList.add(testSensor);
            } // if is generic
          }
        }
      }
      if (sensorList.size() > 0) {
        actionIntent = new Intent(context.getApplicationContext(), ActivityActionFlag.class);
        actionIntent.putExtra("EXTRA_APPEARANCE", true);
        actionIntent.putExtra("EXTRA_BRIDGE_MAC", bridgeId);
        actionIntent.putExtra("EXTRA_SENSOR_LIST", sensorList);
        reqCode = REQ_NEWFLAGACTION;
      } else {
        nosensor = Toast.makeText(getActivity(), R.string.shortcutslist_array_nosensors, Toast.LENGTH_LONG);
        nosensor.show();
      }


    } else if (actionClass.equalsIgnoreCase(MyActionSensorSwitch.class.getSimpleName())) {
      // Unlike the other two sensor branches, every sensor of the bridge is accepted, with no type
      // filter.
      ArrayList<MySensor> sensorList = new ArrayList<>();
      Toast nosensor = null;
      Bridge selectedBridge = globalData.findBridgeByMac(bridgeId);
      if (selectedBridge != null) {
        // The bridge's own list replaces the empty placeholder; when the bridge is unknown the
        // placeholder stays and its size of 0 leads to the toast.
        sensorList = selectedBridge.getSensors();
      }
      if (sensorList.size() > 0) {
        actionIntent = new Intent(context.getApplicationContext(), ActivityActionSensorSwitch.class);
        actionIntent.putExtra("EXTRA_APPEARANCE", true);
        actionIntent.putExtra("EXTRA_BRIDGE_MAC", bridgeId);
        actionIntent.putExtra("EXTRA_SENSOR_LIST", sensorList);
        reqCode = REQ_NEWSENSORACTION;
      } else {
        // Uses its own message resource, distinct from the one the memory and flag branches show.
        nosensor = Toast.makeText(getActivity(), R.string.shortcutslist_array_nosensorswitches, Toast.LENGTH_LONG);
        nosensor.show();
      }
    }

    // Single launch point for all branches; reqCode decides which creation case of
    // onActivityResult will build the action.
    if (actionIntent != null) {
      startActivityForResult(actionIntent, reqCode);
    }
  } // startNewAction



  /**
   * Writes every action into one file in the public Downloads folder, each action appending its
   * own data through save on the shared stream. When that folder is missing nothing is written and
   * no toast appears. Callers handle the storage permission and the empty-list case before
   * calling.
   */
  private void exportActions() {
    // Logged before any file work, so an export that later fails is still logged.
    globalData.logContent("action", "shortcuts_export");
    // On API levels below 33 writing here needs WRITE_EXTERNAL_STORAGE, which the REQ_OPTION_MENU
    // branch requests before calling this method.
    File publicDownloadFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    if (publicDownloadFolder != null && publicDownloadFolder.exists()) {
      File logFile = null;
      Date date = new Date();
      // Locale.ROOT keeps digits and separators fixed regardless of device language, so the name
      // always follows year-month-day_hour-minute-second.
      DateFormat mat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.ROOT);
      String dataName = mat.format(date);
      // A second-resolution timestamp plus _MyActions.act; two exports within the same second
      // target the same name, and FileOutputStream truncates an existing file.
      String fileName = publicDownloadFolder.getAbsolutePath() + "/" + dataName + "_MyActions.act";
      try {
        logFile = new File(fileName);

        // overwrite with empty file
        FileOutputStream exportStream = new FileOutputStream(logFile);     // open file for writing
        MyAction workAction;
        for(int i = 0; i < globalData.actions.size(); i++) {
          workAction = (MyAction) globalData.actions.get(i);
          // Actions are written in list order into the same open stream, so the file mirrors the
          // current order of globalData.actions.
          workAction.save(context, exportStream);
        }
        exportStream.flush();
        exportStream.close();
        // The success toast is reached only after flush and close return without an exception.
        Toast confirmation = Toast.makeText(getActivity().getApplicationContext(), getString(R.string.shortcutslist_file_confirmation), Toast.LENGTH_LONG);
        confirmation.show();

      } catch(Exception e9) {
        // Any failure while creating, writing or closing the file lands here and shows one generic
        // error toast.
        Toast error = Toast.makeText(getActivity().getApplicationContext(), getString(R.string.shortcutslist_fileerror), Toast.LENGTH_LONG);
        error.show();
      }
    } // can be written
  } // exportActions

  // helper function for import
  // adds a new action to the import list or appends the parameters to an existing one
  private void parseActionLine(ArrayList<MyAction> importList, String lineText) {
    // Stays null for unknown class names, which turns the line into a no-op.
    MyAction workAction = null;
    List<String> paramList = new ArrayList<String>();      // list of extracted parameters

    // extract white space separated text with quotes for strings
    String regex = "([^\"]\\S*|\".+?\")\\s*";
    // Each match yields either a run starting with a non-quote character or a quoted span. For
    // ACTION 7 x MyActionFlash "Desk lamp" 2 the tokens are ACTION, 7, x, MyActionFlash, Desk lamp
    // and 2. A leading space would become part of the first token, so such a line fails the ACTION
    // check below.
    Matcher m = Pattern.compile(regex).matcher(lineText);
    while (m.find()) {
      // Every double quote is removed from a token, including quotes inside an unquoted run, so
      // a"b becomes ab.
      paramList.add(m.group(1).replace("\"", ""));
    }

    // command word, ID at index 1, class name at index 3
    // Minimum 6 parameters required
    if (paramList.size() >= 6
        && paramList.get(0).equals("ACTION")) {
      // The second token must parse as an integer of at least 0; anything else, such as abc or -2,
      // leaves the ID below 0 and drops the line.
      int actionID = -1;
      String label = paramList.get(1);
      try {
        actionID = Integer.parseInt(label);
      } catch (Exception e4) {
        actionID = -1;
      }

      // Token 2 is never read; only the command word, the ID and the class name at token 3 steer
      // the decoding.
      if (actionID > -1) {
        // valid entry, parse the parameters
        String className = paramList.get(3);
        // Lines are grouped by ID within the import list only; existing actions in globalData are
        // not consulted until IDs are reassigned in onActivityResult.
        MyAction liveAction = findActionById(importList, actionID);
        // The first line for an ID creates the action, later lines with the same ID and class add
        // their tokens to it, and a later line with the same ID but another class is ignored.
        if (liveAction == null) {
          // Create new action for this ID
          // class name based decoding
          if (className.equalsIgnoreCase(MyActionBrightness.class.getSimpleName())) {
            // The constructor gets placeholder values and the default title; the whole token list,
            // command word included, is then handed to addTo.
            workAction = new MyActionBrightness(context, "0", context.getString(R.string.shortcutslist_default_title), 0, 0);
            // The file's ID is kept for now so that findActionById can group follow-up lines; it
            // may be raised when merged into the live list.
            workAction.groupIndex = actionID;
            workAction.addTo(context, paramList);

          } else if (className.equalsIgnoreCase(MyActionColor.class.getSimpleName())) {
            workAction = new MyActionColor(context, "0", context.getString(R.string.shortcutslist_default_title), 0, 0.3333, 0.3333);
            workAction.groupIndex = actionID;
            workAction.addTo(context, paramList);

          } else if (className.equalsIgnoreCase(MyActionColorloop.class.getSimpleName())) {
            workAction = new MyActionColorloop(context, "0", context.getString(R.string.shortcutslist_default_title), true);
            workAction.groupIndex = actionID;
            workAction.addTo(context, paramList);

          } else if (className.equalsIgnoreCase(MyActionCt.class.getSimpleName())) {
            workAction = new MyActionCt(context, "0", context.getString(R.string.shortcutslist_default_title), 0, 5500);
            workAction.groupIndex = actionID;
            workAction.addTo(context, paramList);

          } else if (className.equalsIgnoreCase(MyActionFlash.class.getSimpleName())) {
            workAction = new MyActionFlash(context, "0", context.getString(R.string.shortcutslist_default_title), 0);
            workAction.groupIndex = actionID;
            workAction.addTo(context, paramList);

          } else if (className.equalsIgnoreCase(MyActionOnOff.class.getSimpleName())) {
            workAction = new MyActionOnOff(context, "0", context.getString(R.string.shortcutslist_default_title), true);
            workAction.groupIndex = actionID;
            workAction.addTo(context, paramList);

          } else if (className.equalsIgnoreCase(MyActionScene.class.getSimpleName())) {
            // Scenes are built with empty strings and take all their content from addTo.
            workAction = new MyActionScene(context, "", "", "0");
            workAction.groupIndex = actionID;
            workAction.addTo(context, paramList);

          } // decoding class

          // Add if valid
          if (workAction != null)  {
            // Only the seven class names handled above can be imported; lines naming MyActionHue,
            // MyActionMemory, MyActionFlag or MyActionSensorSwitch produce nothing here.
            importList.add(workAction);
          }

        } else if (className.equalsIgnoreCase(liveAction.getClass().getSimpleName())) {
          // append additional parameters for already these actions
          liveAction.addTo(context, paramList);
        } // liveScene
      } // if entry relevant
    } // if valid parameters
  } // parseActionLine



  // Create and show the HELP info
  private void showHelp() {
    // Logs the visit, then opens ActivityHelp with seven titled entries, a page name and a title;
    // reachable from the general menu and from the banner's more button.
    globalData.logContent("action", "shortcuts_help");

    Intent intLink = new Intent(context, ActivityHelp.class);
    ArrayList<NamedItem> itemList = new ArrayList<>();
    itemList.add(new NamedItem(context, R.string.heading_menulist, R.string.shortcutslistinfo_item1));
    itemList.add(new NamedItem(context, R.string.shortcutslistinfo_list, R.string.shortcutslistinfo_list_info));
    itemList.add(new NamedItem(context, R.string.hint_activate, R.string.shortcutslistinfo_activate_info));
    itemList.add(new NamedItem(context, R.string.hint_edit, R.string.shortcutslistinfo_edit_info));
    itemList.add(new NamedItem(context, R.string.shortcutslistinfo_arrow_title, R.string.shortcutslistinfo_arrow_info));
    itemList.add(new NamedItem(context, R.string.shortcutslistinfo_remove_title, R.string.shortcutslistinfo_remove_info));
    itemList.add(new NamedItem(context, R.string.important_title, R.string.important_info));
    // The entry list is passed as one extra, so ActivityHelp receives all seven entries at once in
    // the order added.
    intLink.putExtra("EXTRA_ITEMS", itemList);
    intLink.putExtra("EXTRA_LINK", "myactions.htm");
    intLink.putExtra("EXTRA_TITLE", getString(R.string.shortcutslistinfo_title));
    startActivity(intLink);
  } // showHelp


  /**
   * Entries carry no explicit id, so the REQ_OPTION_MENU branch relies on their order: add,
   * export, import, the quick-action entry, help. Inserting an entry here shifts every later case
   * there.
   */
  private void showMainMenu() {
    ArrayList<IdLabel> actionList = new ArrayList<>();
    actionList.add(new IdLabel(getString(R.string.shortcutslistmenu_add), R.drawable.ic_add_36dp));
    actionList.add(new IdLabel(getString(R.string.shortcutslistmenu_export), R.drawable.ic_file_upload_18dp));
    actionList.add(new IdLabel(getString(R.string.shortcutslistmenu_import), R.drawable.ic_file_download_18dp));
    actionList.add(new IdLabel(getString(R.string.shortcutslistmenu_receivequickaction), R.drawable.ic_wb_sunny_16dp));
    actionList.add(new IdLabel(getString(R.string.help), R.drawable.ic_help_outline_18dp));

    Intent actionIntent = new Intent(context, ActivityPopup.class);
    actionIntent.putExtra("EXTRA_ENTRY_LIST", actionList);
    actionIntent.putExtra("EXTRA_TITLE", getString(R.string.long_shortcuts));
    // The choice returns asynchronously under REQ_OPTION_MENU.
    startActivityForResult(actionIntent, REQ_OPTION_MENU);

  } // showMainMenu



  // call this function after the list has been changed
  private void saveAndRefresh() {
    // Persists nothing itself; callers that want the change stored run globalData.saveAll first.
    // It hands the current list to the action adapter, redraws all sections and lets widgets
    // update.
    actionAdapter.setActions(globalData.actions);
    listAdapter.notifyDataSetChanged();
    recyclerView.invalidate();
    // Widgets can show shortcuts, so they are updated after every list change routed through here.
    globalData.updateWidgets();
  } // saveAndRefresh


  /**
   * Shows a dialog for the pending action: if a widget or any bridge still refers to its
   * groupIndex, the dialog only informs and offers OK; otherwise it offers delete and cancel.
   * Deletion itself happens in DeleteActionListener, which works from selectedAction rather than
   * from the arguments here, so showActionMenu must have set it.
   */
  public void confirmDelete(MyAction pendingAction, int atPos) {
    boolean sceneUsed = false;

    // check if action is used in widgets
    ArrayList<WidgetConfig> configList = globalData.getWidgets();
    for (int i=0; i < configList.size(); i++) {
      WidgetConfig config = configList.get(i);
      // Only widget configs with mode 2 are compared against the action's groupIndex; configs in
      // other modes never block deletion even if their shortcut field matches.
      if (config.mode == 2 && config.shortcut == pendingAction.groupIndex){
        sceneUsed = true;
        break;
      }
    }

    // check if action is used by a bridge
    if (!sceneUsed) {
      Bridge workBridge = null;
      // Checked only when no widget matched; any of the three flash shortcut fields of any bridge
      // blocks deletion.
      for (int i = 0; i < globalData.getBridgeCount(); i++) {
        workBridge = globalData.getBridge(i);
        if ((workBridge.flashOnSmsShortcut == pendingAction.groupIndex)
            || (workBridge.flashOnCallShortcut == pendingAction.groupIndex)
            || (workBridge.flashOnAppShortcut == pendingAction.groupIndex)) {
          sceneUsed = true;
          break;
        }
      }
    } // no widget uses the action

    // prepare the dialog
    // container fragment message dialog
    MessageDialogFragment msgFragment;

    // create the message dialog
    if (sceneUsed) {
      String name = pendingAction.sortKey;
      // sortKey serves as the dialog title, the same text used as the popup title in
      // showActionMenu.
      msgFragment = MessageDialogFragment.createSimple(getActivity(), name, getString(R.string.shortcutmenudelete_moreinfo));
      msgFragment.setNegativeButton(R.string.hint_okay, null);

    } else {
      String name = pendingAction.sortKey;
      msgFragment = MessageDialogFragment.createSimple(getActivity(), name, getString(R.string.shortcutmenudelete_info));
      // The negative button carries the destructive choice here; cancel sits on the neutral button
      // and just closes the dialog.
      msgFragment.setNegativeButton(R.string.hint_delete, new DeleteActionListener());
      msgFragment.setNeutralButton(R.string.hint_cancel, null);
    }

    // show the dialog
    msgFragment.showDialog(getFragmentManager());
  }// confirmDelete


  // On CLICK: Change settings of the action
  public void editAction (MyAction pendingAction, int id) {
    // Null when the action type has no branch or a sensor branch finds nothing, so nothing
    // launches.
    Intent intDetails = null;
    int reqCode = -1;

    // check if bridge is available
    Bridge pendingBridge = globalData.findBridgeByMac(pendingAction.description);
    // Without its bridge the action cannot be edited, and a dialog titled with the action's name
    // appears instead.
    if (pendingBridge == null) {
      MessageDialogFragment msgFragment = MessageDialogFragment.createSimple(getActivity(), pendingAction.sortKey, getString(R.string.shortcutsmenu_bridgeerror_info) );
      msgFragment.setNegativeButton(R.string.hint_okay, null);
      msgFragment.showDialog(getFragmentManager());

    } else {
      // Branches test instanceof in this order and the first match wins. Each packs the action's
      // fields under the extra names its editor reads and passes id as EXTRA_ACTION_INDEX, which
      // the result branch uses with actionAdapter.getAction to patch the same object.
      if (pendingAction instanceof MyActionBrightness) {
        intDetails = new Intent(globalData.getApplicationContext(), ActivityActionBrightness.class);
        // For this type state carries the target id, index the mode, count the value and priority
        // the transition time; the edit result writes them back into the same fields.
        intDetails.putExtra("EXTRA_GROUP_ID", pendingAction.state);
        intDetails.putExtra("EXTRA_MODE", pendingAction.index);
        intDetails.putExtra("EXTRA_VALUE", pendingAction.count);
        intDetails.putExtra("EXTRA_TRANSTIME", pendingAction.priority);
        intDetails.putExtra("EXTRA_ACTION_INDEX", id);
        intDetails.putExtra("EXTRA_APPEARANCE", true);
        intDetails.putExtra("EXTRA_DISPLAYNAME", pendingAction.sortKey);
        intDetails.putExtra("EXTRA_DISPLAYCOLOR", pendingAction.color);
        intDetails.putExtra("EXTRA_BRIDGE_MAC", pendingAction.description);
        reqCode = REQ_EDITBRIGHTACTION;

      } else if (pendingAction instanceof MyActionColor) {
        // Color needs the subclass fields colorX and colorY, so a typed reference is taken
        // alongside the base fields.
        MyActionColor colorAction = (MyActionColor) pendingAction;
        intDetails = new Intent(globalData.getApplicationContext(), ActivityActionColor.class);
        intDetails.putExtra("EXTRA_GROUP_ID", pendingAction.state);
        intDetails.putExtra("EXTRA_ACTION_MODE", pendingAction.index);
        intDetails.putExtra("EXTRA_TRANSTIME", pendingAction.priority);
        intDetails.putExtra("EXTRA_COLOR_X", colorAction.colorX);
        intDetails.putExtra("EXTRA_COLOR_Y", colorAction.colorY);
        intDetails.putExtra("EXTRA_ACTION_INDEX", id);
        intDetails.putExtra("EXTRA_APPEARANCE", true);
        intDetails.putExtra("EXTRA_DISPLAYNAME", pendingAction.sortKey);
        intDetails.putExtra("EXTRA_DISPLAYCOLOR", pendingAction.color);
        intDetails.putExtra("EXTRA_BRIDGE_MAC", pendingAction.description);
        reqCode = REQ_EDITCOLORACTION;

      } else if (pendingAction instanceof MyActionColorloop) {
        intDetails = new Intent(globalData.getApplicationContext(), ActivityActionColorloop.class);
        intDetails.putExtra("EXTRA_GROUP_ID", pendingAction.state);
        // count goes out as EXTRA_ACTION_ON, and the colorloop edit result stores EXTRA_ACTION_ON
        // back into count.
        intDetails.putExtra("EXTRA_ACTION_ON", pendingAction.count);
        intDetails.putExtra("EXTRA_ACTION_INDEX", id);
        intDetails.putExtra("EXTRA_APPEARANCE", true);
        intDetails.putExtra("EXTRA_DISPLAYNAME", pendingAction.sortKey);
        intDetails.putExtra("EXTRA_DISPLAYCOLOR", pendingAction.color);
        intDetails.putExtra("EXTRA_BRIDGE_MAC", pendingAction.description);
        reqCode = REQ_EDITCOLORLOOPACTION;

      } else if (pendingAction instanceof MyActionCt) {
        // The typed reference reaches ctValue, sent as EXTRA_CT and written back into ctValue by
        // the edit result.
        MyActionCt ctAction = (MyActionCt) pendingAction;
        intDetails = new Intent(globalData.getApplicationContext(), ActivityActionCt.class);
        intDetails.putExtra("EXTRA_GROUP_ID", pendingAction.state);
        intDetails.putExtra("EXTRA_ACTION_MODE", pendingAction.index);
        intDetails.putExtra("EXTRA_CT", ctAction.ctValue);
        intDetails.putExtra("EXTRA_TRANSTIME", pendingAction.priority);
        intDetails.putExtra("EXTRA_ACTION_INDEX", id);
        intDetails.putExtra("EXTRA_APPEARANCE", true);
        intDetails.putExtra("EXTRA_DISPLAYNAME", pendingAction.sortKey);
        intDetails.putExtra("EXTRA_DISPLAYCOLOR", pendingAction.color);
        intDetails.putExtra("EXTRA_BRIDGE_MAC", pendingAction.description);
        reqCode = REQ_EDITCTACTION;

      } else if (pendingAction instanceof MyActionHue) {
        // The typed reference reaches hueValue, sent as EXTRA_HUE and written back into hueValue
        // by the edit result.
        MyActionHue hueAction = (MyActionHue) pendingAction;
        intDetails = new Intent(globalData.getApplicationContext(), ActivityActionHue.class);
        intDetails.putExtra("EXTRA_GROUP_ID", pendingAction.state);
        intDetails.putExtra("EXTRA_ACTION_MODE", pendingAction.index);
        intDetails.putExtra("EXTRA_HUE", hueAction.hueValue);
        intDetails.putExtra("EXTRA_TRANSTIME", pendingAction.priority);
        intDetails.putExtra("EXTRA_ACTION_INDEX", id);
        intDetails.putExtra("EXTRA_APPEARANCE", true);
        intDetails.putExtra("EXTRA_DISPLAYNAME", pendingAction.sortKey);
        intDetails.putExtra("EXTRA_DISPLAYCOLOR", pendingAction.color);
        intDetails.putExtra("EXTRA_BRIDGE_MAC", pendingAction.description);
        reqCode = REQ_EDITHUEACTION;

      } else if (pendingAction instanceof MyActionFlash) {
        MyActionFlash flashAction = (MyActionFlash) pendingAction;
        intDetails = new Intent(globalData.getApplicationContext(), ActivityActionFlash.class);
        intDetails.putExtra("EXTRA_GROUP_ID", pendingAction.state);
        // Flash uses its own flashMode instead of index for the mode, plus the color point and the
        // repeat count.
        intDetails.putExtra("EXTRA_ACTION_MODE", flashAction.flashMode);
        intDetails.putExtra("EXTRA_ACTION_INDEX", id);
        intDetails.putExtra("EXTRA_APPEARANCE", true);
        intDetails.putExtra("EXTRA_DISPLAYNAME", pendingAction.sortKey);
        intDetails.putExtra("EXTRA_DISPLAYCOLOR", pendingAction.color);
        intDetails.putExtra("EXTRA_COLOR_X", flashAction.colorX);
        intDetails.putExtra("EXTRA_COLOR_Y", flashAction.colorY);
        intDetails.putExtra("EXTRA_REPETITIONS", flashAction.repeatCount);
        intDetails.putExtra("EXTRA_BRIDGE_MAC", pendingAction.description);
        reqCode = REQ_EDITFLASHACTION;

      } else if (pendingAction instanceof MyActionOnOff) {
        intDetails = new Intent(globalData.getApplicationContext(), ActivityActionOff.class);
        intDetails.putExtra("EXTRA_GROUP_ID", pendingAction.state);
        // Unlike colorloop, on/off also sends its transition time from priority.
        intDetails.putExtra("EXTRA_ACTION_ON", pendingAction.count);
        intDetails.putExtra("EXTRA_TRANSTIME", pendingAction.priority);
        intDetails.putExtra("EXTRA_ACTION_INDEX", id);
        intDetails.putExtra("EXTRA_APPEARANCE", true);
        intDetails.putExtra("EXTRA_DISPLAYNAME", pendingAction.sortKey);
        intDetails.putExtra("EXTRA_DISPLAYCOLOR", pendingAction.color);
        intDetails.putExtra("EXTRA_BRIDGE_MAC", pendingAction.description);
        reqCode = REQ_EDITONOFFACTION;

      } else if (pendingAction instanceof MyActionScene) {
        intDetails = new Intent(globalData.getApplicationContext(), ActivityActionScene.class);
        // Scenes send detail as the scene id; on return the edit branch writes the id into detail
        // and resets state to "0".
        intDetails.putExtra("EXTRA_SCENE_ID", pendingAction.detail);
        intDetails.putExtra("EXTRA_ACTION_INDEX", id);
        intDetails.putExtra("EXTRA_APPEARANCE", true);
        intDetails.putExtra("EXTRA_DISPLAYNAME", pendingAction.sortKey);
        intDetails.putExtra("EXTRA_DISPLAYCOLOR", pendingAction.color);
        intDetails.putExtra("EXTRA_BRIDGE_MAC", pendingAction.description);
        reqCode = REQ_EDITSCENEACTION;

      } else if (pendingAction instanceof MyActionMemory) {
        Toast nosensor = null;
        ArrayList<MySensor> sensorList = new ArrayList<>();
        // Uses the bridge already found above, so only the presence of MySensorGenericStatus
        // sensors decides whether the editor opens.
        ArrayList<MySensor> allSensors = pendingBridge.getSensors();
        if (allSensors.size() > 0) {
          for (int i = 0; i < allSensors.size(); i++) {
            MySensor testSensor = allSensors.get(i);
            if (testSensor instanceof MySensorGenericStatus) {
              sensorList.add(testSensor);
            } // if is generic
          }
        }
        if (sensorList.size() > 0) {
          intDetails = new Intent(globalData.getApplicationContext(), ActivityActionMemory.class);
          // index holds the memory value and key the sensor id; the edit result writes them back
          // into the same fields.
          intDetails.putExtra("EXTRA_ACTION_VALUE", pendingAction.index);
          intDetails.putExtra("EXTRA_ACTION_ID", pendingAction.key);
          intDetails.putExtra("EXTRA_ACTION_INDEX", id);
          intDetails.putExtra("EXTRA_APPEARANCE", true);
          intDetails.putExtra("EXTRA_DISPLAYNAME", pendingAction.sortKey);
          intDetails.putExtra("EXTRA_DISPLAYCOLOR", pendingAction.color);
          intDetails.putExtra("EXTRA_BRIDGE_MAC", pendingAction.description);
          intDetails.putExtra("EXTRA_SENSOR_LIST", sensorList);
          reqCode = REQ_EDITMEMORYACTION;
        } else {
          nosensor = Toast.makeText(getActivity(), R.string.shortcutslist_array_nosensors, Toast.LENGTH_LONG);
          nosensor.show();
        }

      } else if (pendingAction instanceof MyActionFlag) {
        Toast nosensor = null;
        ArrayList<MySensor> sensorList = new ArrayList<>();
        ArrayList<MySensor> allSensors = pendingBridge.getSensors();
        if (allSensors.size() > 0) {
          for (int i = 0; i < allSensors.size(); i++) {
            MySensor testSensor = allSensors.get(i);
            if (testSensor instanceof MySensorGenericFlag) {
              sensorList.add(testSensor);
            } // if is generic
          }
        }
        if (sensorList.size() > 0) {
          // flagValue is a subclass field, so the cast happens once a qualifying sensor list
          // exists.
          MyActionFlag flagAction = (MyActionFlag) pendingAction;
          intDetails = new Intent(globalData.getApplicationContext(), ActivityActionFlag.class);
          intDetails.putExtra("EXTRA_ACTION_VALUE", flagAction.flagValue);
          intDetails.putExtra("EXTRA_ACTION_ID", pendingAction.key);
          intDetails.putExtra("EXTRA_ACTION_INDEX", id);
          intDetails.putExtra("EXTRA_APPEARANCE", true);
          intDetails.putExtra("EXTRA_DISPLAYNAME", pendingAction.sortKey);
          intDetails.putExtra("EXTRA_DISPLAYCOLOR", pendingAction.color);
          intDetails.putExtra("EXTRA_BRIDGE_MAC", pendingAction.description);
          intDetails.putExtra("EXTRA_SENSOR_LIST", sensorList);
          reqCode = REQ_EDITFLAGACTION;
        } else {
          nosensor = Toast.makeText(getActivity(), R.string.shortcutslist_array_nosensors, Toast.LENGTH_LONG);
          nosensor.show();
        }


      } else if (pendingAction instanceof MyActionSensorSwitch) {
        Toast nosensor = null;
        // Every sensor of the bridge qualifies, as in startNewAction.
        ArrayList<MySensor> sensorList = pendingBridge.getSensors();
        if (sensorList.size() > 0) {
          // Cast to MyActionSensorSwitch to reach flagValue, sent as EXTRA_ACTION_VALUE and read
          // back with getBoolean.
          MyActionSensorSwitch flagAction = (MyActionSensorSwitch) pendingAction;
          intDetails = new Intent(globalData.getApplicationContext(), ActivityActionSensorSwitch.class);
          intDetails.putExtra("EXTRA_ACTION_VALUE", flagAction.flagValue);
          intDetails.putExtra("EXTRA_ACTION_ID", pendingAction.key);
          intDetails.putExtra("EXTRA_ACTION_INDEX", id);
          intDetails.putExtra("EXTRA_APPEARANCE", true);
          intDetails.putExtra("EXTRA_DISPLAYNAME", pendingAction.sortKey);
          intDetails.putExtra("EXTRA_DISPLAYCOLOR", pendingAction.color);
          intDetails.putExtra("EXTRA_BRIDGE_MAC", pendingAction.description);
          intDetails.putExtra("EXTRA_SENSOR_LIST", sensorList);
          reqCode = REQ_EDITSENSORACTION;
        } else {
          nosensor = Toast.makeText(getActivity(), R.string.shortcutslist_array_nosensorswitches, Toast.LENGTH_LONG);
          nosensor.show();
        }
      }

      // launch the activity if existing
      if (intDetails != null) {
        // reqCode selects the edit case of onActivityResult that writes the results back.
        startActivityForResult(intDetails, reqCode);
      } // if action details available
    } // if bridge available

  }// editAction


  // verb on single action (activate definition)
  public void activateAction(MyAction pendingAction, int id) {
    // The analytics label is the runtime class name, for example MyActionScene, sent before the
    // action runs.
    globalData.sendAnalytics("action", "shortcut_activate", pendingAction.getClass().getSimpleName());

    // execute the action, refresh the list after one second
    pendingAction.apply(globalData, false);

    // A one-second delay gives the applied action time before the rows redraw; refreshTask
    // performs the redraw on the UI thread.
    delayHandler.postDelayed(refreshTask, 1000);
  } // activateAction


  /**
   * Linear search returning the first element whose groupIndex equals globalId, or null when none
   * does or the list is empty; the import parser uses it to merge lines sharing an ID.
   */
  public MyAction findActionById(ArrayList<MyAction> groupList, int globalId) {
    MyAction workAction = null;
    for (int i=0; i < groupList.size(); i++) {
      workAction = groupList.get(i);
      if (workAction.groupIndex == globalId) {
        return workAction;
      }
    }
    return null;
  } // findActionById

  // context menu of a single action
  public void showActionMenu(MyAction action, int id) {
    // Stored first because the choice returns later in onActivityResult, where these fields are
    // the only link to the tapped row.
    selectedAction = action;
    selectedIndex = id;
    ArrayList<IdLabel> actionList = new ArrayList<>();
    actionList.add(new IdLabel(context.getString(R.string.action_activate), R.drawable.ic_play_arrow_18dp, 0));
    actionList.add(new IdLabel(context.getString(R.string.shortcutmenu_edit), R.drawable.ic_edit_18dp, 1));
    // Move up is hidden on the first row and move down on the last, so the move branches never
    // index before 0 or past the end; with three actions, row 0 offers only down and row 2 only
    // up.
    if (id > 0) {
      actionList.add(new IdLabel(getString(R.string.shortcutslistmenu_moveup), R.drawable.ic_arrow_upward_18dp, 2));
    }
    if (id < (globalData.actions.size() - 1)) {
      actionList.add(new IdLabel(getString(R.string.shortcutslistmenu_movedown), R.drawable.ic_arrow_downward_18dp, 3));
    }
    // Ids need not follow list order: this entry uses 5 and delete uses 4, matching the REQ_MENU
    // cases.
    actionList.add(new IdLabel(context.getString(R.string.shortcutslistmenu_setasstartgroup), R.drawable.ic_stars_18dp, 5));
    actionList.add(new IdLabel(context.getString(R.string.shortcutmenu_delete), R.drawable.ic_delete_18dp, 4));


    // start and handle context menu
    Intent actionIntent = new Intent(context, ActivityPopup.class);
    actionIntent.putExtra("EXTRA_ENTRY_LIST", actionList);
    // The popup title is the action's sortKey, which holds the display name given in the editor.
    actionIntent.putExtra("EXTRA_TITLE", selectedAction.sortKey);
    startActivityForResult(actionIntent, REQ_MENU);
  } // showActionMenu


  //
  // interface for the list callbacks
  //

  @Override
  public void onItemClick(ColorOption item, int insertPosition, int listPosition, int[] controlIds, int itemPosition) {
    // The secondary value is the third ColorOption argument from onCreateView, so only 0 and 1 are
    // produced; any other value falls through.
    int viewID = item.getSecondaryValue();

    switch (viewID) {
      case 0:
        startActionSelection();
        break;
      case 1:
        showMainMenu();
        break;
      default:
    }
  } // OnFlexItemClickListener

  // interface of the list (ActionClickListener)
  @Override
  public void onActionClick(MyAction action, int actionPos, int buttonId) {
    // Tapping the menu area of a row opens the per-action popup, while tapping the details area
    // applies the action at once.
    if (buttonId == R.id.menuLayout) {
      showActionMenu(action, actionPos);

    } else if (buttonId == R.id.detailsLayout) {
      activateAction(action, actionPos);
    }
  } // ActionClickListener, help of listener


  // interface of the list (ButtonClickListener)
  @Override
  public void onButtonClick(int buttonId) {
    // Another entry into the same license-checked action picker used by the option strip.
    if (buttonId == R.id.actionButton) {
      startActionSelection();
    }
  } // ButtonClickListener, help of listener


  @Override
  public void onButtonClicked(int buttonId) {
    // action_button is the banner's close button: the preference is switched off and saved, so
    // onCreateView leaves the banner out on later visits.
    switch(buttonId) {
      case R.id.action_button:
        globalData.preferences.headerShortcuts = false;
        // The guard keeps a repeated press from removing a section that is already gone.
        if (pendingBanner.length() > 0) {
          listAdapter.removeSection(pendingBanner);            // remove the banner
          pendingBanner = "";
        }
        // Saved at once so the closed banner stays closed even if the fragment is recreated
        // immediately.
        globalData.saveAll();
        listAdapter.notifyDataSetChanged();
        recyclerView.invalidate();
        break;
      // btn_more on the banner opens the same help screen as the general menu.
      case R.id.btn_more:
        showHelp();
        break;
    }
  } // onButtonClicked


  /**
   * Runs when the delete button in confirmDelete's dialog is pressed. It finds the action by
   * groupIndex instead of treating selectedIndex as a position, removes the first match, then
   * saves and redraws; if nothing matches, the list stays as it was but is still saved and
   * redrawn.
   */
  private final class DeleteActionListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface arg0, int arg1) {
      // selectedIndex is -1 only until showActionMenu has run, which blocks a delete when no
      // action was selected.
      if (selectedIndex > -1) {
        globalData.logContent("action", "shortcut_delete");

        // remove action from list
        for (int i=0; i < globalData.actions.size(); i++) {
          // find destination index
          if (((MyAction) globalData.actions.get(i)).groupIndex == selectedAction.groupIndex) {
            // remove element at list index, refresh view
            globalData.actions.remove(i);
            // groupIndex values are kept distinct by nextActionIndex and the import renumbering,
            // so stopping at the first match removes the one intended action.
            break;                        // for loop
          } // if action found
        } // for all actions

        // refresh action list
        globalData.saveAll();
        saveAndRefresh();
      }
    } // onClick
  } // inner class DeleteActionListener


  // all processing after the started activities return
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {
    // The first switch handles creation and edit results and only sets listChanged; saving and
    // redrawing happen once after it. The second switch handles menu and file results, which may
    // start further activities or dialogs.
    super.onActivityResult(requestCode, resultCode, returnIntent);
    MyAction newAction = null;
    Bundle pendingBundle = null;
    MessageDialogFragment msgFragment = null;
    // Set by any creation or edit branch that actually changed the list; a cancelled editor leaves
    // it false, so nothing is saved.
    boolean listChanged = false;


    // initialize the data
    String pendingId = "";
    String pendingName = "";
    int pendingIndex = -1;
    int pendingColorInt = 0;
    String pendingBridge = "";

    // Decide what to do based on the original request code
    switch (requestCode) {

      // Result of the action type picker. With more than one bridge the class is parked in
      // pendingClass and the user picks a bridge first; with a single bridge the currently
      // selected one is used directly.
      case REQ_ACTIONSELECTION: {
        // select the action and start further processing
        if (resultCode == Activity.RESULT_OK) {
          pendingBundle = returnIntent.getExtras();      // class name of selected action
          if (pendingBundle != null) {
            String selectedClass = pendingBundle.getString("EXTRA_DATA_ELEMENT_CLASS", "");
            if (selectedClass.length() > 0) {
              // Two or more bridges need an explicit choice; with exactly one, getSelectedBridge
              // supplies it.
              if (globalData.getBridgeCount() > 1) {
                pendingClass = selectedClass;
                ArrayList<BridgeInfo> APMessages = BridgeInfo.loadAll(globalData);
                Intent bridgeIntent = new Intent(context.getApplicationContext(), ActivitySelectBridge.class);
                bridgeIntent.putExtra("EXTRA_ACCESSPOINTS_LIST", APMessages);      // list of bridges
                startActivityForResult(bridgeIntent, REQ_SELECTBRIDGE);

              // Only one bridge connected
              } else {
                // user needs permission on the current bridge
                Bridge b1 = globalData.getSelectedBridge();
                // A positive status from the bridge settings blocks creation and shows the
                // permissions dialog instead; a status of 0 or below lets the editor open.
                if (b1.getSettings().getStatus() > 0) {
                  msgFragment = MessageDialogFragment.createFromResources(getActivity(), R.string.permissions_title, R.string.permissions_info);
                  msgFragment.setNegativeButton(R.string.hint_okay, null);
                  msgFragment.showDialog(getFragmentManager());
                } else {
                  startNewAction(globalData.getSelectedBridgeId(), selectedClass);
                }
              } // if more than one bridge
            } // if class defined
          } // if bundle existing
        }

      } break;

      // Second step when several bridges exist: the chosen bridge's MAC and the class parked in
      // pendingClass go to startNewAction after the same status check as the single-bridge path.
      case REQ_SELECTBRIDGE: {
        // User returns from ActivitySelectBridge
        if (resultCode == Activity.RESULT_OK) {
          pendingBundle = returnIntent.getExtras();
          if (pendingBundle != null) {
            BridgeInfo pendingAccessPoint = (BridgeInfo) pendingBundle.getSerializable("EXTRA_ACCESSPOINT_SELECTED");
            if (pendingAccessPoint != null) {
              if (pendingClass.length() > 0) {
                // IMPORTANT: check permission to create new action
                Bridge sel = globalData.findBridgeByMac(pendingAccessPoint.macAddress);
                if (sel.getSettings().getStatus() > 0) {
                  msgFragment = MessageDialogFragment.createFromResources(getActivity(), R.string.permissions_title, R.string.permissions_info);
                  msgFragment.setNegativeButton(R.string.hint_okay, null);
                  msgFragment.showDialog(getFragmentManager());

                } else {
                  startNewAction(pendingAccessPoint.macAddress, pendingClass);
                }
              } // if action selected
            } // if access point found
          } // if bundle found
        } // if RESULT_OK

      } break;


      // Creation results follow one pattern: read the editor's extras with defaults, require a
      // non-empty target id and bridge MAC, build the action, give it groupIndex from
      // nextActionIndex, store the bridge MAC in description and append it to globalData.actions.
      case REQ_NEWONOFFACTION: {
        // processing results of ActivityActionOff (cancel on error)
        if (resultCode == Activity.RESULT_OK) {
          Bundle pendingOnOffAction = returnIntent.getExtras();
          if (pendingOnOffAction != null) {
            pendingId = pendingOnOffAction.getString("EXTRA_GROUP_ID", "");
            pendingName = pendingOnOffAction.getString("EXTRA_GROUP_NAME", "");
            // The editor returns the on/off choice as an int; any value above 0 becomes true in
            // the constructor call below, so 1 means on and 0 means off.
            pendingIndex = pendingOnOffAction.getInt("EXTRA_ACTION_ON", 0);
            pendingColorInt = pendingOnOffAction.getInt("EXTRA_DISPLAYCOLOR", getResources().getColor(R.color.all4hue_stdhighlight));
            // pendingMAC receives EXTRA_DISPLAYNAME and is stored as sortKey below; the bridge
            // address comes separately from EXTRA_BRIDGE_MAC.
            String  pendingMAC = pendingOnOffAction.getString("EXTRA_DISPLAYNAME", "Default");
            // Transition time defaults to 4 when the editor sends none.
            int pendingTime = pendingOnOffAction.getInt("EXTRA_TRANSTIME", 4);
            pendingBridge = pendingOnOffAction.getString("EXTRA_BRIDGE_MAC", "");

            // only modify if ID is valid
            if ((pendingId.length() > 0) && (pendingBridge.length() > 0)) {
              globalData.sendAnalytics("action", "shortcuts_new_shortcut", MyActionOnOff.class.getSimpleName());

              // Action successful: create element
              newAction = new MyActionOnOff(context, pendingId, pendingName, (pendingIndex > 0));
              newAction.useNameSorting();
              newAction.color = pendingColorInt;
              newAction.sortKey = pendingMAC;
              // groupIndex is the identity used by widgets, bridge flash shortcuts, deletion and
              // import merging, so it comes from nextActionIndex rather than from the list
              // position.
              newAction.groupIndex = globalData.nextActionIndex();
              newAction.priority = pendingTime;
              newAction.description = pendingBridge;
              // Appended at the end; listChanged makes the code after the switch save and redraw.
              globalData.actions.add(newAction);
              listChanged = true;
            }
          }
        }
      } break;


      case REQ_NEWBRIGHTACTION: {
        // processing results of ActivityActionBrightness (cancel on error)
        if (resultCode == Activity.RESULT_OK) {
          Bundle pendingActionDimming = returnIntent.getExtras();
          if (pendingActionDimming != null) {
            // The default "0" is non-empty, so the id check below passes even when the editor
            // omits EXTRA_GROUP_ID; the on/off case uses an empty default instead.
            pendingId = pendingActionDimming.getString("EXTRA_GROUP_ID", "0");
            pendingName = pendingActionDimming.getString("EXTRA_GROUP_NAME", "");
            pendingIndex = pendingActionDimming.getInt("EXTRA_MODE", 0);
            // Brightness carries both a mode and a value, passed as the constructor's fourth and
            // fifth arguments.
            int pendingValue = pendingActionDimming.getInt("EXTRA_VALUE", 0);
            pendingColorInt = pendingActionDimming.getInt("EXTRA_DISPLAYCOLOR", getResources().getColor(R.color.all4hue_stdhighlight));
            String  pendingMAC = pendingActionDimming.getString("EXTRA_DISPLAYNAME", "Default");
            int pendingTime = pendingActionDimming.getInt("EXTRA_TRANSTIME", 4);
            pendingBridge = pendingActionDimming.getString("EXTRA_BRIDGE_MAC", "");

            // only modify if ID is valid
            if ((pendingId.length() > 0) && (pendingBridge.length() > 0)) {
              globalData.sendAnalytics("action", "shortcuts_new_shortcut", MyActionBrightness.class.getSimpleName());

              // Action successful: create element
              newAction = new MyActionBrightness(context, pendingId, pendingName, pendingIndex, pendingValue);
              newAction.useNameSorting();
              newAction.color = pendingColorInt;
              newAction.sortKey = pendingMAC;
              newAction.groupIndex = globalData.nextActionIndex();
              newAction.priority = pendingTime;
              newAction.description = pendingBridge;
              globalData.actions.add(newAction);
              listChanged = true;
            }
          }
        }
      } break;


      case REQ_NEWCOLORACTION: {
        // processing results of ActivityActionColor (cancel on error)
        if (resultCode == Activity.RESULT_OK) {
          Bundle pendingActionColor = returnIntent.getExtras();
          if (pendingActionColor != null) {
            pendingId = pendingActionColor.getString("EXTRA_GROUP_ID", "0");
            pendingName = pendingActionColor.getString("EXTRA_GROUP_NAME", "");
            pendingIndex = pendingActionColor.getInt("EXTRA_ACTION_MODE", 0);
            // Color coordinates are read as doubles; Bundle returns the 0.3333 default whenever
            // the key is absent or was stored with another type.
            double pendingX = pendingActionColor.getDouble("EXTRA_COLOR_X", 0.3333);
            double pendingY = pendingActionColor.getDouble("EXTRA_COLOR_Y", 0.3333);
            pendingColorInt = pendingActionColor.getInt("EXTRA_DISPLAYCOLOR", getResources().getColor(R.color.all4hue_stdhighlight));
            String  pendingMAC = pendingActionColor.getString("EXTRA_DISPLAYNAME", "Default");
            int pendingTime = pendingActionColor.getInt("EXTRA_TRANSTIME", 4);
            pendingBridge = pendingActionColor.getString("EXTRA_BRIDGE_MAC", "");

            // only modify if ID is valid
            if ((pendingId.length() > 0) && (pendingBridge.length() > 0)) {
              globalData.sendAnalytics("action", "shortcuts_new_shortcut", MyActionColor.class.getSimpleName());

              // Action successful: create element
              newAction = new MyActionColor(context, pendingId, pendingName, pendingIndex, pendingX, pendingY);
              newAction.useNameSorting();
              newAction.color = pendingColorInt;
              newAction.sortKey = pendingMAC;
              newAction.groupIndex = globalData.nextActionIndex();
              newAction.priority = pendingTime;
              newAction.description = pendingBridge;
              globalData.actions.add(newAction);
              listChanged = true;
            }
          }
        }
      } break;


      case REQ_NEWCOLORLOOPACTION: {
        // processing results of ActivityActionColorloop (cancel on error)
        if (resultCode == Activity.RESULT_OK) {
          Bundle pendingActionColorloop = returnIntent.getExtras();
          if (pendingActionColorloop != null) {
            pendingId = pendingActionColorloop.getString("EXTRA_GROUP_ID", "");
            pendingName = pendingActionColorloop.getString("EXTRA_GROUP_NAME", "");
            pendingIndex = pendingActionColorloop.getInt("EXTRA_ACTION_ON", 0);
            // Colorloop keeps its display color in a separately named local, and no transition
            // time is read for this type.
            int pendingIndexInt = pendingActionColorloop.getInt("EXTRA_DISPLAYCOLOR", getResources().getColor(R.color.all4hue_stdhighlight));
            String  pendingMAC = pendingActionColorloop.getString("EXTRA_DISPLAYNAME", "Default");
            pendingBridge = pendingActionColorloop.getString("EXTRA_BRIDGE_MAC", "");

            // only modify if ID is valid
            if ((pendingId.length() > 0) && (pendingBridge.length() > 0)) {
              globalData.sendAnalytics("action", "shortcuts_new_shortcut", MyActionColorloop.class.getSimpleName());

              // Action successful: create element
              newAction = new MyActionColorloop(context, pendingId, pendingName, pendingIndex > 0);
              newAction.useNameSorting();
              newAction.color = pendingIndexInt;
              newAction.sortKey = pendingMAC;
              newAction.groupIndex = globalData.nextActionIndex();
              newAction.description = pendingBridge;
              globalData.actions.add(newAction);
              listChanged = true;
            }
          }
        }

      } break;



      // Flash uses different names than the other cases: pendingTag holds the display name and
      // pendingMAC the bridge address, and the color point is read as floats with 0.3f defaults,
      // along with a repeat count defaulting to 3.
      case REQ_NEWFLASHACTION: {
        // processing results of ActivityActionFlash (cancel on error)
        if (resultCode == Activity.RESULT_OK) {
          Bundle pendingActionFlash = returnIntent.getExtras();
          if (pendingActionFlash != null) {
            pendingId = pendingActionFlash.getString("EXTRA_GROUP_ID", "");
            pendingName = pendingActionFlash.getString("EXTRA_GROUP_NAME", "");
            pendingIndex = pendingActionFlash.getInt("EXTRA_ACTION_MODE", 0);
            pendingColorInt = pendingActionFlash.getInt("EXTRA_DISPLAYCOLOR", getResources().getColor(R.color.all4hue_stdhighlight));
            String pendingTag = pendingActionFlash.getString("EXTRA_DISPLAYNAME", "Default");
            String pendingMAC = pendingActionFlash.getString("EXTRA_BRIDGE_MAC", "");
            float pendingX = pendingActionFlash.getFloat("EXTRA_COLOR_X", 0.3f);
            float pendingY = pendingActionFlash.getFloat("EXTRA_COLOR_Y", 0.3f);
            int pendingFlashes = pendingActionFlash.getInt("EXTRA_REPETITIONS", 3);


            // only modify if ID is valid
            if ((pendingId.length() > 0) && (pendingMAC.length() > 0)) {
              globalData.sendAnalytics("action", "shortcuts_new_shortcut", MyActionFlash.class.getSimpleName());

              // Action successful: create element
              newAction = new MyActionFlash(context, pendingId, pendingName, pendingIndex);
              newAction.useNameSorting();
              newAction.color = pendingColorInt;
              newAction.sortKey = pendingTag;
              newAction.groupIndex = globalData.nextActionIndex();
              // The subclass fields are set after construction through casts because this
              // constructor takes only the mode.
              newAction.description = pendingMAC;
              ((MyActionFlash) newAction).colorX = pendingX;
              ((MyActionFlash) newAction).colorY = pendingY;
              ((MyActionFlash) newAction).repeatCount = pendingFlashes;
              globalData.actions.add(newAction);
              listChanged = true;
            }
          }
        }
      } break;


      // Scenes additionally require a non-empty scene name, and the constructor's last argument is
      // the fixed string "0".
      case REQ_NEWSCENEACTION: {
        // processing results of ActivityActionScene (cancel on error)
        if (resultCode == Activity.RESULT_OK) {
          Bundle pendingActionActivate = returnIntent.getExtras();
          if (pendingActionActivate != null) {
            pendingId = pendingActionActivate.getString("EXTRA_SCENE_ID", "");
            pendingColorInt = pendingActionActivate.getInt("EXTRA_DISPLAYCOLOR", getResources().getColor(R.color.all4hue_stdhighlight));
            String pendingMAC = pendingActionActivate.getString("EXTRA_DISPLAYNAME", "Default");
            pendingBridge = pendingActionActivate.getString("EXTRA_BRIDGE_MAC", "");
            pendingName = pendingActionActivate.getString("EXTRA_SCENE_NAME", "");

            // only modify if ID is valid
            if ((pendingId.length() > 0) && (pendingName.length() > 0) && (pendingBridge.length() > 0)) {
              globalData.sendAnalytics("action", "shortcuts_new_shortcut", MyActionScene.class.getSimpleName());

              // Action successful: create element
              newAction = new MyActionScene(context, pendingId, pendingName, "0");
              newAction.useNameSorting();
              newAction.color = pendingColorInt;
              newAction.sortKey = pendingMAC;
              newAction.groupIndex = globalData.nextActionIndex();
              newAction.description = pendingBridge;
              globalData.actions.add(newAction);
              listChanged = true;
            }
          }
        }
      } break;

      case REQ_NEWCTACTION: {
        // processing results of ActivityActionCt (cancel on error)
        if (resultCode == Activity.RESULT_OK) {
          Bundle pendingColorTemp = returnIntent.getExtras();
          if (pendingColorTemp != null) {
            pendingId = pendingColorTemp.getString("EXTRA_GROUP_ID", "0");
            pendingName = pendingColorTemp.getString("EXTRA_GROUP_NAME", "");
            pendingIndex = pendingColorTemp.getInt("EXTRA_ACTION_MODE", 0);
            // The color temperature defaults to 5500 when absent and goes to the constructor
            // together with the mode.
            int pendingColorTempInt = pendingColorTemp.getInt("EXTRA_CT", 5500);
            pendingColorInt = pendingColorTemp.getInt("EXTRA_DISPLAYCOLOR", getResources().getColor(R.color.all4hue_stdhighlight));
            String  pendingMAC = pendingColorTemp.getString("EXTRA_DISPLAYNAME", "Default");
            int pendingTemp = pendingColorTemp.getInt("EXTRA_TRANSTIME", 4);
            pendingBridge = pendingColorTemp.getString("EXTRA_BRIDGE_MAC", "");

            // only modify if ID is valid
            if ((pendingId.length() > 0) && (pendingBridge.length() > 0)) {
              globalData.sendAnalytics("action", "shortcuts_new_shortcut", MyActionCt.class.getSimpleName());

              // Action successful: create element
              newAction = new MyActionCt(context, pendingId, pendingName, pendingIndex, pendingColorTempInt);
              newAction.useNameSorting();
              newAction.color = pendingColorInt;
              newAction.sortKey = pendingMAC;
              newAction.groupIndex = globalData.nextActionIndex();
              newAction.priority = pendingTemp;
              newAction.description = pendingBridge;
              globalData.actions.add(newAction);
              listChanged = true;
            }
          }
        }
      } break;

      case REQ_NEWHUEACTION: {
        // processing results of ActivityActionHue (cancel on error)
        if (resultCode == Activity.RESULT_OK) {
          Bundle pendingColorTemp = returnIntent.getExtras();
          if (pendingColorTemp != null) {
            pendingId = pendingColorTemp.getString("EXTRA_GROUP_ID", "0");
            pendingName = pendingColorTemp.getString("EXTRA_GROUP_NAME", "");
            pendingIndex = pendingColorTemp.getInt("EXTRA_ACTION_MODE", 0);
            // The hue value defaults to 32768 when absent.
            int pendingHue = pendingColorTemp.getInt("EXTRA_HUE", 32768);
            pendingColorInt = pendingColorTemp.getInt("EXTRA_DISPLAYCOLOR", getResources().getColor(R.color.all4hue_stdhighlight));
            String pendingMAC = pendingColorTemp.getString("EXTRA_DISPLAYNAME", "Default");
            int pendingTemp = pendingColorTemp.getInt("EXTRA_TRANSTIME", 4);
            pendingBridge = pendingColorTemp.getString("EXTRA_BRIDGE_MAC", "");

            // only modify if ID is valid
            if ((pendingId.length() > 0) && (pendingBridge.length() > 0)) {
              globalData.sendAnalytics("action", "shortcuts_new_shortcut", MyActionHue.class.getSimpleName());

              // Action successful: create element
              newAction = new MyActionHue(context, pendingId, pendingName, pendingIndex, pendingHue);
              newAction.useNameSorting();
              newAction.color = pendingColorInt;
              newAction.sortKey = pendingMAC;
              newAction.groupIndex = globalData.nextActionIndex();
              newAction.priority = pendingTemp;
              newAction.description = pendingBridge;
              globalData.actions.add(newAction);
              listChanged = true;
            }
          }
        }
      } break;


      // Sensor-based creations take the id from EXTRA_ACTION_ID and the name from
      // EXTRA_ACTION_NAME, and no transition time is read.
      case REQ_NEWMEMORYACTION: {
        // processing results of ActivityActionMemory (cancel on error)
        if (resultCode == Activity.RESULT_OK) {
          Bundle pendingMemoryAction = returnIntent.getExtras();
          if (pendingMemoryAction != null) {
            pendingColorInt = pendingMemoryAction.getInt("EXTRA_DISPLAYCOLOR", getResources().getColor(R.color.all4hue_stdhighlight));
            String pendingTag = pendingMemoryAction.getString("EXTRA_DISPLAYNAME", "Default");
            pendingId = pendingMemoryAction.getString("EXTRA_ACTION_ID", "");
            pendingName = pendingMemoryAction.getString("EXTRA_ACTION_NAME", "");
            pendingIndex = pendingMemoryAction.getInt("EXTRA_ACTION_VALUE", 0);
            pendingBridge = pendingMemoryAction.getString("EXTRA_BRIDGE_MAC", "");

            // only modify if ID is valid
            if ((pendingId.length() > 0) && (pendingBridge.length() > 0)) {
              globalData.sendAnalytics("action", "shortcuts_new_shortcut", MyActionMemory.class.getSimpleName());

              // Action successful: create element
              newAction = new MyActionMemory(context, pendingName, pendingId, pendingIndex);
              newAction.useNameSorting();
              newAction.color = pendingColorInt;
              newAction.sortKey = pendingTag;
              newAction.groupIndex = globalData.nextActionIndex();
              newAction.description = pendingBridge;
              globalData.actions.add(newAction);
              listChanged = true;
            }
          }
        }
      } break;


      // The sensor switch value is a boolean, read with getBoolean and a false default.
      case REQ_NEWSENSORACTION: {
        // processing results of ActivityActionSensorSwitch (cancel on error)
        if (resultCode == Activity.RESULT_OK) {
          Bundle pendingMemoryAction = returnIntent.getExtras();
          if (pendingMemoryAction != null) {
            pendingColorInt = pendingMemoryAction.getInt("EXTRA_DISPLAYCOLOR", getResources().getColor(R.color.all4hue_stdhighlight));
            String pendingTag = pendingMemoryAction.getString("EXTRA_DISPLAYNAME", "Default");
            pendingId = pendingMemoryAction.getString("EXTRA_ACTION_ID", "");
            pendingName = pendingMemoryAction.getString("EXTRA_ACTION_NAME", "");
            boolean pendingValue = pendingMemoryAction.getBoolean("EXTRA_ACTION_VALUE", false);
            pendingBridge = pendingMemoryAction.getString("EXTRA_BRIDGE_MAC", "");

            // only modify if ID is valid
            if ((pendingId.length() > 0) && (pendingBridge.length() > 0)) {
              globalData.sendAnalytics("action", "shortcuts_new_shortcut", MyActionSensorSwitch.class.getSimpleName());

              // Action successful: create element
              newAction = new MyActionSensorSwitch(context, pendingName, pendingId, pendingValue);
              newAction.useNameSorting();
              newAction.color = pendingColorInt;
              newAction.sortKey = pendingTag;
              newAction.groupIndex = globalData.nextActionIndex();
              newAction.description = pendingBridge;
              globalData.actions.add(newAction);
              listChanged = true;
            }
          }
        }
      } break;


      case REQ_NEWFLAGACTION: {
        // processing results of ActivityActionFlag (cancel on error)
        if (resultCode == Activity.RESULT_OK) {
          // Flag results mirror the sensor switch case; only the constructed class and the
          // analytics label differ.
          Bundle pendingFlagAction = returnIntent.getExtras();
          if (pendingFlagAction != null) {
            pendingColorInt = pendingFlagAction.getInt("EXTRA_DISPLAYCOLOR", getResources().getColor(R.color.all4hue_stdhighlight));
            String pendingTag = pendingFlagAction.getString("EXTRA_DISPLAYNAME", "Default");
            pendingId = pendingFlagAction.getString("EXTRA_ACTION_ID", "");
            pendingName = pendingFlagAction.getString("EXTRA_ACTION_NAME", "");
            boolean pendingValue = pendingFlagAction.getBoolean("EXTRA_ACTION_VALUE", false);
            pendingBridge = pendingFlagAction.getString("EXTRA_BRIDGE_MAC", "");

            // only modify if ID is valid
            if ((pendingId.length() > 0) && (pendingBridge.length() > 0)) {
              globalData.sendAnalytics("action", "shortcuts_new_shortcut", MyActionFlag.class.getSimpleName());

              // Action successful: create element
              newAction = new MyActionFlag(context, pendingName, pendingId, pendingValue);
              newAction.useNameSorting();
              newAction.color = pendingColorInt;
              newAction.sortKey = pendingTag;
              newAction.groupIndex = globalData.nextActionIndex();
              newAction.description = pendingBridge;
              globalData.actions.add(newAction);
              listChanged = true;
            }
          }
        }
      } break;


      //
      // Finish processing of edit actions after these intents return
      //


      case REQ_EDITONOFFACTION: {
        // processing results of ActivityActionOff (Return negative: Abort processing)
        if (resultCode == Activity.RESULT_OK) {
          // Edit results fetch the existing object with actionAdapter.getAction at the returned
          // EXTRA_ACTION_INDEX and overwrite its fields in place, so groupIndex and the bridge MAC
          // in description keep their values.
          Bundle pendingActionInactivate = returnIntent.getExtras();
          if (pendingActionInactivate != null) {
            pendingId = pendingActionInactivate.getString("EXTRA_GROUP_ID", "");
            pendingName = pendingActionInactivate.getString("EXTRA_GROUP_NAME", "");
            int pendingOn = pendingActionInactivate.getInt("EXTRA_ACTION_ON", 0);
            // This is the position editAction sent out; the on/off branch gates on a non-empty id
            // rather than on this index.
            pendingIndex = pendingActionInactivate.getInt("EXTRA_ACTION_INDEX", -1);
            int pendingColorOff = pendingActionInactivate.getInt("EXTRA_DISPLAYCOLOR", getResources().getColor(R.color.all4hue_stdhighlight));
            String pendingDisplayName = pendingActionInactivate.getString("EXTRA_DISPLAYNAME", "Default");
            int pendingTime = pendingActionInactivate.getInt("EXTRA_TRANSTIME", 4);

            // change action if selection is valid
            if (pendingId.length() > 0) {
              globalData.sendAnalytics("action", "shortcut_edit", MyActionOnOff.class.getSimpleName());

              // action successfully completed - replace current element in list
              newAction = actionAdapter.getAction(pendingIndex);
              newAction.state = pendingId;
              newAction.count = pendingOn;
              newAction.setValue(pendingName);
              newAction.color = pendingColorOff;
              newAction.sortKey = pendingDisplayName;
              newAction.priority = pendingTime;
              listChanged = true;
            }
          }
        }
      } break;

      case REQ_EDITSCENEACTION: {
        // processing results of ActivityActionScene (Return negative: Abort processing)
        if (resultCode == Activity.RESULT_OK) {
          Bundle pendingActionActivate = returnIntent.getExtras();
          if (pendingActionActivate != null) {
            pendingId = pendingActionActivate.getString("EXTRA_SCENE_ID", "");
            pendingName = pendingActionActivate.getString("EXTRA_SCENE_NAME", "");
            pendingIndex = pendingActionActivate.getInt("EXTRA_ACTION_INDEX", -1);
            pendingColorInt = pendingActionActivate.getInt("EXTRA_DISPLAYCOLOR", getResources().getColor(R.color.all4hue_stdhighlight));
            String pendingDisplayName = pendingActionActivate.getString("EXTRA_DISPLAYNAME", "Default");

            // change action if selection is valid
            if ((pendingId.length() > 0) && (pendingName.length() > 0)) {
              globalData.sendAnalytics("action", "shortcut_edit", MyActionScene.class.getSimpleName());

              // action successfully completed - replace current element in list
              newAction = actionAdapter.getAction(pendingIndex);
              newAction.detail = pendingId;
              // state is reset to "0", the same constant passed when a scene is created.
              newAction.state = "0";
              newAction.setValue(pendingName);
              newAction.color = pendingColorInt;
              newAction.sortKey = pendingDisplayName;
              listChanged = true;
            }
          }
        }
      } break;


      case REQ_EDITMEMORYACTION: {
        // processing results of ActivityActionMemory (Return negative: Abort processing)
        if (resultCode == Activity.RESULT_OK) {
          Bundle pendingMemoryAction = returnIntent.getExtras();
          if (pendingMemoryAction != null) {
            // Sensor-based edits gate on a valid index instead of a non-empty id.
            pendingIndex = pendingMemoryAction.getInt("EXTRA_ACTION_INDEX", -1);
            pendingColorInt = pendingMemoryAction.getInt("EXTRA_DISPLAYCOLOR", getResources().getColor(R.color.all4hue_stdhighlight));
            String pendingDisplayName = pendingMemoryAction.getString("EXTRA_DISPLAYNAME", "Default");
            pendingId = pendingMemoryAction.getString("EXTRA_ACTION_ID", "");
            pendingName = pendingMemoryAction.getString("EXTRA_ACTION_NAME", "");
            int pendingValue = pendingMemoryAction.getInt("EXTRA_ACTION_VALUE", 0);

            // process information if index is valid
            if (pendingIndex > -1) {
              globalData.sendAnalytics("action", "shortcut_edit", MyActionMemory.class.getSimpleName());
              // Modify the action
              newAction = (MyActionMemory) actionAdapter.getAction(pendingIndex);
              newAction.key = pendingId;
              newAction.setValue(pendingName);
              // Both setValue and name receive the sensor name.
              newAction.name = pendingName;
              newAction.index = pendingValue;
              newAction.color = pendingColorInt;
              newAction.sortKey = pendingDisplayName;
              listChanged = true;
            }
          }
        }
      } break;


      case REQ_EDITFLAGACTION: {
        // processing results of ActivityActionFlag (Return negative: Abort processing)
        if (resultCode == Activity.RESULT_OK) {
          Bundle pendingFlagAction = returnIntent.getExtras();
          if (pendingFlagAction != null) {
            pendingIndex = pendingFlagAction.getInt("EXTRA_ACTION_INDEX", -1);
            pendingColorInt = pendingFlagAction.getInt("EXTRA_DISPLAYCOLOR", getResources().getColor(R.color.all4hue_stdhighlight));
            String pendingDisplayName = pendingFlagAction.getString("EXTRA_DISPLAYNAME", "Default");
            pendingId = pendingFlagAction.getString("EXTRA_ACTION_ID", "");
            pendingName = pendingFlagAction.getString("EXTRA_ACTION_NAME", "");
            boolean pendingValue = pendingFlagAction.getBoolean("EXTRA_ACTION_VALUE", false);

            // process information if index is valid
            if (pendingIndex > -1) {
              globalData.sendAnalytics("action", "shortcut_edit", MyActionFlag.class.getSimpleName());
              // Modify the action
              newAction = (MyActionFlag) actionAdapter.getAction(pendingIndex);
              newAction.key = pendingId;
              newAction.setValue(pendingName);
              newAction.name = pendingName;
              ((MyActionFlag) newAction).flagValue = pendingValue;
              newAction.color = pendingColorInt;
              newAction.sortKey = pendingDisplayName;
              listChanged = true;
            }
          }
        }
      } break;


      case REQ_EDITSENSORACTION: {
        // processing results of ActivityActionSensorSwitch (Return negative: Abort processing)
        if (resultCode == Activity.RESULT_OK) {
          Bundle pendingMemoryAction = returnIntent.getExtras();
          if (pendingMemoryAction != null) {
            pendingIndex = pendingMemoryAction.getInt("EXTRA_ACTION_INDEX", -1);
            pendingColorInt = pendingMemoryAction.getInt("EXTRA_DISPLAYCOLOR", getResources().getColor(R.color.all4hue_stdhighlight));
            String pendingDisplayName = pendingMemoryAction.getString("EXTRA_DISPLAYNAME", "Default");
            pendingId = pendingMemoryAction.getString("EXTRA_ACTION_ID", "");
            pendingName = pendingMemoryAction.getString("EXTRA_ACTION_NAME", "");
            boolean pendingValue = pendingMemoryAction.getBoolean("EXTRA_ACTION_VALUE", false);

            // process information if index is valid
            if (pendingIndex > -1) {
              globalData.sendAnalytics("action", "shortcut_edit", MyActionSensorSwitch.class.getSimpleName());
              // Modify the action
              newAction = (MyActionSensorSwitch) actionAdapter.getAction(pendingIndex);
              newAction.key = pendingId;
              newAction.setValue(pendingName);
              newAction.name = pendingName;
              ((MyActionSensorSwitch) newAction).flagValue = pendingValue;
              newAction.color = pendingColorInt;
              newAction.sortKey = pendingDisplayName;
              listChanged = true;
            }
          }
        }
      } break;


      case REQ_EDITBRIGHTACTION: {
        // processing results of ActivityActionBrightness (Return negative: Abort processing)
        if (resultCode == Activity.RESULT_OK) {
          Bundle pendingActionDimming = returnIntent.getExtras();
          if (pendingActionDimming != null) {
            pendingIndex = pendingActionDimming.getInt("EXTRA_ACTION_INDEX", -1);
            pendingId = pendingActionDimming.getString("EXTRA_GROUP_ID", "0");
            pendingName = pendingActionDimming.getString("EXTRA_GROUP_NAME", "");
            int pendingActionValue = pendingActionDimming.getInt("EXTRA_MODE", 0);
            int pendingAmount = pendingActionDimming.getInt("EXTRA_VALUE", 0);
            pendingColorInt = pendingActionDimming.getInt("EXTRA_DISPLAYCOLOR", getResources().getColor(R.color.all4hue_stdhighlight));
            String pendingDisplayName = pendingActionDimming.getString("EXTRA_DISPLAYNAME", "Default");
            int pendingTime = pendingActionDimming.getInt("EXTRA_TRANSTIME", 4);

            // change action if selection is valid
            if (pendingIndex > -1) {
              globalData.sendAnalytics("action", "shortcut_edit", MyActionBrightness.class.getSimpleName());

              // action successfully completed - replace current element in list
              newAction = actionAdapter.getAction(pendingIndex);
              // Fields mirror what editAction sent: index for the mode, count for the amount,
              // state for the target id and priority for the transition time.
              newAction.index = pendingActionValue;
              newAction.count = pendingAmount;
              newAction.state = pendingId;
              newAction.color = pendingColorInt;
              newAction.sortKey = pendingDisplayName;
              newAction.setValue(pendingName);
              newAction.priority = pendingTime;
              listChanged = true;
            }
          }
        }
      } break;


      case REQ_EDITFLASHACTION: {
        // processing results of ActivityActionFlash (Return negative: Abort processing)
        if (resultCode == Activity.RESULT_OK) {
          Bundle pendingActionDimming = returnIntent.getExtras();
          if (pendingActionDimming != null) {
            pendingId = pendingActionDimming.getString("EXTRA_GROUP_ID", "");
            pendingName = pendingActionDimming.getString("EXTRA_GROUP_NAME", "");
            int pendingActionValue = pendingActionDimming.getInt("EXTRA_ACTION_MODE", 0);
            // Flash reads its position into a separate local and gates on a non-empty id rather
            // than on that position.
            int pendingActionIndex = pendingActionDimming.getInt("EXTRA_ACTION_INDEX", -1);

            pendingColorInt = pendingActionDimming.getInt("EXTRA_DISPLAYCOLOR", getResources().getColor(R.color.all4hue_stdhighlight));
            String pendingDisplayName = pendingActionDimming.getString("EXTRA_DISPLAYNAME", "Default");
            float pendingX = pendingActionDimming.getFloat("EXTRA_COLOR_X", 0.3f);
            float pendingY = pendingActionDimming.getFloat("EXTRA_COLOR_Y", 0.3f);
            int pendingFlashes = pendingActionDimming.getInt("EXTRA_REPETITIONS", 3);

            // change action if selection is valid
            if (pendingId.length() > 0) {
              globalData.sendAnalytics("action", "shortcut_edit", MyActionFlash.class.getSimpleName());

              // action successfully completed - replace current element in list
              newAction = (MyActionFlash) actionAdapter.getAction(pendingActionIndex);

              newAction.state = pendingId;
              ((MyActionFlash) newAction).flashMode = pendingActionValue;
              newAction.setValue(pendingName);
              newAction.color = pendingColorInt;
              newAction.sortKey = pendingDisplayName;
              ((MyActionFlash) newAction).colorX = pendingX;
              ((MyActionFlash) newAction).colorY = pendingY;
              ((MyActionFlash) newAction).repeatCount = pendingFlashes;
              listChanged = true;
            }
          }
        }
      } break;

      case REQ_EDITCOLORACTION: {
        // processing results of ActivityActionColor (cancel on error)
        if (resultCode == Activity.RESULT_OK) {
          Bundle pendingActionColor = returnIntent.getExtras();
          if (pendingActionColor != null) {
            pendingIndex = pendingActionColor.getInt("EXTRA_ACTION_INDEX", -1);
            pendingId = pendingActionColor.getString("EXTRA_GROUP_ID", "0");
            pendingName = pendingActionColor.getString("EXTRA_GROUP_NAME", "");
            int pendingMode = pendingActionColor.getInt("EXTRA_ACTION_MODE", 0);
            double pendingX = pendingActionColor.getDouble("EXTRA_COLOR_X", 0.3333);
            double pendingY = pendingActionColor.getDouble("EXTRA_COLOR_Y", 0.3333);
            pendingColorInt = pendingActionColor.getInt("EXTRA_DISPLAYCOLOR", getResources().getColor(R.color.all4hue_stdhighlight));
            String pendingDisplayName = pendingActionColor.getString("EXTRA_DISPLAYNAME", "Default");
            int pendingTime = pendingActionColor.getInt("EXTRA_TRANSTIME", 4);

            // change action if selection is valid
            if (pendingIndex > -1) {
              globalData.sendAnalytics("action", "shortcut_edit", MyActionColor.class.getSimpleName());

              // action successfully completed - replace current element in list
              MyActionColor colorAction = (MyActionColor) actionAdapter.getAction(pendingIndex);
              colorAction.index = pendingMode;
              colorAction.colorX = pendingX;
              colorAction.colorY = pendingY;
              colorAction.state = pendingId;
              colorAction.setValue(pendingName);
              colorAction.color = pendingColorInt;
              colorAction.sortKey = pendingDisplayName;
              colorAction.priority = pendingTime;
              listChanged = true;
            }
          }
        }
      } break;


      case REQ_EDITCOLORLOOPACTION: {
        // processing results of ActivityActionColorloop (cancel on error)
        if (resultCode == Activity.RESULT_OK) {
          Bundle pendingActionColorloop = returnIntent.getExtras();
          if (pendingActionColorloop != null) {
            pendingId = pendingActionColorloop.getString("EXTRA_GROUP_ID", "");
            pendingName = pendingActionColorloop.getString("EXTRA_GROUP_NAME", "");
            int pendingOn = pendingActionColorloop.getInt("EXTRA_ACTION_ON", 0);
            pendingIndex = pendingActionColorloop.getInt("EXTRA_ACTION_INDEX", -1);
            pendingColorInt = pendingActionColorloop.getInt("EXTRA_DISPLAYCOLOR", getResources().getColor(R.color.all4hue_stdhighlight));
            String pendingDisplayName = pendingActionColorloop.getString("EXTRA_DISPLAYNAME", "Default");

            // change action if selection is valid
            if  (pendingId.length() > 0) {
              globalData.sendAnalytics("action", "shortcut_edit", MyActionColorloop.class.getSimpleName());

              // action successfully completed - replace current element in list
              newAction = actionAdapter.getAction(pendingIndex);
              newAction.count = pendingOn;
              newAction.setValue(pendingName);
              newAction.state = pendingId;
              newAction.color = pendingColorInt;
              newAction.sortKey = pendingDisplayName;
              listChanged = true;
            }
          }
        }
      } break;

      case REQ_EDITCTACTION: {
        // processing results of ActivityActionCt (Return negative: Abort processing)
        if (resultCode == Activity.RESULT_OK) {
          Bundle pendingColorTemp = returnIntent.getExtras();
          if (pendingColorTemp != null) {
            pendingIndex = pendingColorTemp.getInt("EXTRA_ACTION_INDEX", -1);
            pendingId = pendingColorTemp.getString("EXTRA_GROUP_ID", "0");
            pendingName = pendingColorTemp.getString("EXTRA_GROUP_NAME", "");
            int pendingMode = pendingColorTemp.getInt("EXTRA_ACTION_MODE", 0);
            int pendingColorTempInt = pendingColorTemp.getInt("EXTRA_CT", 5500);
            pendingColorInt = pendingColorTemp.getInt("EXTRA_DISPLAYCOLOR", getResources().getColor(R.color.all4hue_stdhighlight));
            String pendingDisplayName = pendingColorTemp.getString("EXTRA_DISPLAYNAME", "Default");
            int pendingTime = pendingColorTemp.getInt("EXTRA_TRANSTIME", 4);

            // change action if selection is valid
            if (pendingIndex > -1) {
              globalData.sendAnalytics("action", "shortcut_edit", MyActionCt.class.getSimpleName());

              // action successfully completed - replace current element in list
              MyActionCt ctAction = (MyActionCt) actionAdapter.getAction(pendingIndex);
              ctAction.index = pendingMode;
              ctAction.ctValue = pendingColorTempInt;
              ctAction.state = pendingId;
              ctAction.setValue(pendingName);
              ctAction.color = pendingColorInt;
              ctAction.sortKey = pendingDisplayName;
              ctAction.priority = pendingTime;
              listChanged = true;
            }
          }
        }
      } break;

      case REQ_EDITHUEACTION: {
        // processing results of ActivityActionHue (Return negative: Abort processing)
        if (resultCode == Activity.RESULT_OK) {
          Bundle pendingColorTemp = returnIntent.getExtras();
          if (pendingColorTemp != null) {
            pendingIndex = pendingColorTemp.getInt("EXTRA_ACTION_INDEX", -1);
            pendingId = pendingColorTemp.getString("EXTRA_GROUP_ID", "0");
            pendingName = pendingColorTemp.getString("EXTRA_GROUP_NAME", "");
            int pendingMode = pendingColorTemp.getInt("EXTRA_ACTION_MODE", 0);
            int pendingHue = pendingColorTemp.getInt("EXTRA_HUE", 32768);
            pendingColorInt = pendingColorTemp.getInt("EXTRA_DISPLAYCOLOR", getResources().getColor(R.color.all4hue_stdhighlight));
            String pendingDisplayName = pendingColorTemp.getString("EXTRA_DISPLAYNAME", "Default");
            int pendingTime = pendingColorTemp.getInt("EXTRA_TRANSTIME", 4);

            // change action if selection is valid
            if (pendingIndex > -1) {
              globalData.sendAnalytics("action", "shortcut_edit", MyActionHue.class.getSimpleName());

              // action successfully completed - replace current element in list
              MyActionHue hueAction = (MyActionHue) actionAdapter.getAction(pendingIndex);
              hueAction.index = pendingMode;
              hueAction.hueValue = pendingHue;
              hueAction.state = pendingId;
              hueAction.setValue(pendingName);
              hueAction.color = pendingColorInt;
              hueAction.sortKey = pendingDisplayName;
              hueAction.priority = pendingTime;
              listChanged = true;
            }
          }
        }
      } break;



      default:

    } // switch

    // Shared tail for every creation and edit branch: persist once, then redraw and refresh
    // widgets.
    if (listChanged) {
      // keep this change
      globalData.saveAll();
      // refresh shown list
      saveAndRefresh();
    }


    // handle commands from entry menu
    switch (requestCode) {
      // Choices from the per-action popup; selectedAction and selectedIndex were stored by
      // showActionMenu before it opened.
      case REQ_MENU:
        if (resultCode == Activity.RESULT_OK) {
          pendingBundle = returnIntent.getExtras();
          if (pendingBundle != null) {
            pendingIndex = pendingBundle.getInt("EXTRA_SELECTED_ID", -1);
            if (pendingIndex > -1) {

              switch (pendingIndex) {
                case 0:
                  activateAction(selectedAction, selectedIndex);
                  break;
                case 1:
                  editAction(selectedAction, selectedIndex);
                  break;
                // Move up: the row above takes the selected row's sortOrder and the selected row
                // takes one less. With sortOrder 7 at index 2, index 1 gets 7 and index 2 gets 6;
                // renumberActions then runs on the global list before the redraw.
                case 2:
                  // Move up
                  int tmpPos = ((MyAction) globalData.actions.get(selectedIndex)).sortOrder;
                  ((MyAction) globalData.actions.get(selectedIndex - 1)).sortOrder = tmpPos;
                  ((MyAction) globalData.actions.get(selectedIndex)).sortOrder = tmpPos - 1;
                  globalData.renumberActions();
                  saveAndRefresh();
                  break;
                // Move down mirrors move up: with sortOrder 7 at index 2, index 3 gets 7 and index
                // 2 gets 8.
                case 3:
                  // Move down
                  tmpPos = ((MyAction) globalData.actions.get(selectedIndex)).sortOrder;
                  ((MyAction) globalData.actions.get(selectedIndex + 1)).sortOrder = tmpPos;
                  ((MyAction) globalData.actions.get(selectedIndex)).sortOrder = tmpPos + 1;
                  globalData.renumberActions();
                  saveAndRefresh();
                  break;
                case 4:
                  // Only opens the confirmation dialog; the list changes later, in
                  // DeleteActionListener.
                  confirmDelete(selectedAction, selectedIndex);
                  break;
                case 5:
                  // The action's groupIndex, not its position, is stored in preferences.qcId, so
                  // later reordering does not change which action is meant.
                  MyAction selAction = (MyAction) globalData.actions.get(selectedIndex);
                  globalData.preferences.qcId = selAction.groupIndex;
                  String prompt = String.format(getString(R.string.shortcutslistmenu_startmessage_info), selAction.sortKey);
                  msgFragment = MessageDialogFragment.createSimple(getActivity(), getString(R.string.shortcutslistmenu_msgtitle_startscene), prompt);
                  msgFragment.setNegativeButton(R.string.hint_okay, null);
                  msgFragment.showDialog(getFragmentManager());
                  break;
                default:
              } // switch selected menu entry
            }
          } // if bundle parsed
        } // if result ok
        break;

      // Choices from the general menu, matched by entry position.
      case REQ_OPTION_MENU:
        if (resultCode == Activity.RESULT_OK) {
          pendingBundle = returnIntent.getExtras();
          if (pendingBundle != null) {
            pendingIndex = pendingBundle.getInt("EXTRA_SELECTED", -1);
            if (pendingIndex > -1) {
              switch (pendingIndex) {
                case 0:
                  startActionSelection();
                  break;

                // Below API 33 the write permission is checked first and requested if missing,
                // which moves the export into onRequestPermissionsResult; from API 33 on the check
                // is skipped. An empty list never triggers the request and shows a notice instead.
                case 1:
                  // check permission to export
                  if ((globalData.actions.size() != 0) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
                      && (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                    // request the permission
                    requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQ_STORAGE_PERMISSION);
                  } else if (globalData.actions.size() != 0) {
                    exportActions();
                  } else {
                    Toast confirmation = Toast.makeText(getActivity().getApplicationContext(), getString(R.string.shortcutslist_noexportdata), Toast.LENGTH_LONG);
                    confirmation.show();
                  }
                  break;

                case 2:
                  // Create intent to open a file
                  Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                  // Any MIME type is accepted; whether the file is usable is decided only by
                  // parsing its lines.
                  intent.setType("*/*");      // Actions file type
                  startActivityForResult(intent, REQ_IMPORTFILE);
                  break;

                case 3:
                  // set the start mode and keep it
                  globalData.logContent("action", "shortcuts_start");
                  // Sets the fragment preference and stores it immediately through saveAll.
                  globalData.preferences.fragment = 13;
                  globalData.saveAll();
                  break;

                case 4:
                  showHelp();
                  break;
                default:
              } // switch selected entry number
            }
          } // if bundle parsed
        } // if result ok
        break;

      // Import: the whole file is read, split into lines, each line parsed into importedActions,
      // then every imported action gets a free groupIndex and is appended to the global list.
      case REQ_IMPORTFILE:
        // Returns the URI for the selected file
        // import the list of identifiers
        if (resultCode == Activity.RESULT_OK) {
          // A URI to the selected document is contained in the return intent.
          Uri uri = returnIntent.getData();
          // A missing URI shows the same error toast as a failed read.
          if (uri != null) {
            // Success
            ArrayList<MyAction> importedActions = new ArrayList<>();

            globalData.logContent("action", "shortcuts_import");

            // parse file contents
            String buf = "";
            try {
              InputStream streamIn = null;
              ContentResolver resolver = context.getContentResolver();
              // Reading through the ContentResolver handles the content URI that
              // ACTION_GET_CONTENT returns.
              streamIn = resolver.openInputStream(uri);
              StringBuffer fullBuf = new StringBuffer("");
              byte[] bytes = new byte[1024];
              int bytesRead;
              // Reads in 1024-byte chunks, decoding each chunk with the platform default charset
              // and appending it to fullBuf.
              while ((bytesRead = streamIn.read(bytes)) != -1) {
                buf = new String(bytes, 0, bytesRead);
                fullBuf.append(new String(buf));
              }
              buf = fullBuf.toString();
              // parse according to newline
              int strPos = 0;
              String actionArguments = "";
              boolean lastRun = false;
              // Splits on \n. A file "A\nB\n" of length 4 yields lines A and B: after B, strPos
              // becomes 4 and the loop ends, so no empty trailing line is parsed. An empty file
              // runs once with an empty line, which yields nothing; a trailing \r from CRLF
              // endings is swallowed as whitespace by the token pattern.
              do {
                // find the end of the next line
                int nextPos = buf.indexOf("\n", strPos);
                if (nextPos == -1) {
                  nextPos = buf.length();
                }
                actionArguments = buf.substring(strPos, nextPos);
                // Process the line
                parseActionLine(importedActions, actionArguments);
                strPos = nextPos + 1;
                // trigger loop interruption
                if (strPos >= buf.length()) {
                  lastRun = true;
                }
              } while (!lastRun);
            } catch (Exception e1) {
              // An exception keeps whatever actions were collected before it, so a partial import
              // can still be added below after this toast.
              Toast error = Toast.makeText(getActivity().getApplicationContext(), getString(R.string.shortcutslistmenu_fileerror), Toast.LENGTH_LONG);
              error.show();
            }
            if (importedActions.size() > 0) {
              // check if group IDs are free
              MyAction workAction = null;
              // IDs from the file are kept where free and otherwise raised. With existing
              // groupIndex values 3 and 4, an imported 3 tries 3, then 4, then settles on 5; each
              // action is appended before the next is checked, so a later imported 3 lands on 6.
              for (int i = 0; i < importedActions.size(); i++) {
                workAction = importedActions.get(i);
                int nextID = workAction.groupIndex;
                // loop until ID is clear
                boolean isOccupied = true;
                // The scan restarts from the beginning after every increase, because the new value
                // may collide with an entry already passed.
                while (isOccupied) {
                  isOccupied = false;
                  for (int j = 0; j < globalData.actions.size(); j++) {
                    if (((MyAction) globalData.actions.get(j)).groupIndex == nextID) {
                      isOccupied = true;
                      nextID++;
                      break;
                    } // if occupied
                  } // for existing actions
                } // loop while occupied
                // Changed ID
                workAction.groupIndex = nextID;
                globalData.actions.add(workAction);
              } // loop actions

              globalData.saveAll();
              saveAndRefresh();
              // The count is that of actions built from the file; lines merged by ID count once.
              String message = String.format(getString(R.string.shortcutslistmenu_fileimport_confirmation), importedActions.size());
              Toast confirmation = Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_LONG);
              confirmation.show();
            } else {
              // Shown when the file held no line that produced an action, including when reading
              // failed before any line was parsed.
              Toast noaction = Toast.makeText(getActivity().getApplicationContext(), R.string.shortcutslistmenu_noimportactions, Toast.LENGTH_LONG);
              noaction.show();
            } // valid entries

          } else {
            Toast error = Toast.makeText(getActivity().getApplicationContext(), getString(R.string.shortcutslistmenu_fileerror), Toast.LENGTH_LONG);
            error.show();
          }
        } // result ok
        break;

    } // switch, processing after action return

  } // OnActivityResult


  //
  // OPTIONS MENU
  //

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // The inflated menu supplies action_shortcutslist_options, the only item onOptionsItemSelected
    // handles.
    inflater.inflate(R.menu.menu_shortcutslist, menu);
  } // onCreateOptionsMenu


  /**
   * Only the options item opens the general menu, yet every item is reported as consumed by
   * returning true.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    switch(id) {
      case R.id.action_shortcutslist_options:
        showMainMenu();
        break;
    } // switch MenuItem

    return true;
  } // onOptionsItemSelected



  //
  // additional generic functions and processing
  //

  @Override
  public int getTitleResId() {
    return R.string.ab_title_shortcuts;
  }


  // handle permission response, abort processing if permission denied
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // handle processing based on the request and the result
    if (requestCode == REQ_STORAGE_PERMISSION) {
      // export if write permission granted
      if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
        // Export starts only when the first requested permission is granted; denial or an empty
        // result, which the framework gives for an interrupted request, shows the file error
        // toast.
        exportActions();
      } else {
        Toast error = Toast.makeText(getActivity().getApplicationContext(), getString(R.string.shortcutslist_fileerror), Toast.LENGTH_LONG);
        error.show();
      }
    }

  } // onRequestPermissionsResult


  // react on a click (touch) on elements of the opened windows
  @Override
  public void onClick(View view) {
    int id = view.getId();
    switch (id) {
      default:
    }
  } //onClick


  // refresh view after some actions (delayed task with delayHandler)
  public Runnable refreshTask = new Runnable() {
    @Override
    public void run() {
      // Removes any further queued copies of this task, so a burst of activations ends in one
      // redraw.
      delayHandler.removeCallbacks(refreshTask);
      Activity activity = getActivity();
      // Returns when the fragment is detached, since there is no activity to post to.
      if (activity == null) {
        return;
      }
      // Run runnable on main UI thread after update
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          listAdapter.notifyDataSetChanged();
          recyclerView.invalidate();
        } // run
      }); // runOnUiThread
    }
  };


} // class ShortcutsFragment
