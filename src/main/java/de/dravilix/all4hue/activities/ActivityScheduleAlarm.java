/*
 * Edits a single bridge schedule (an alarm) on one screen. onCreate copies the schedule from the
 * intent, splits the sensor list it was given, and builds a RecyclerView whose sections show the
 * name, date and time, action, weekday recurrence, a minutes value and a state-only flag. Clicks
 * and text edits from these sections come back through the listener callbacks. They change the
 * working copy and the separate year-to-second fields. Action editing is handed to other
 * activities, and onActivityResult writes their results into schedule.action. applyTimeFields must
 * run before changes are compared or validated, and a successful save returns the schedule and its
 * edit index on the launching intent with RESULT_OK.
 */
package de.dravilix.all4hue.activities;

import androidx.appcompat.app.AppCompatActivity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.hue.ui.AppUtils;
import app.hue.ui.IdLabel;
import app.hue.ui.MessageDialogFragment;
import app.hue.ui.NamedItem;
import app.hue.ui.Schedule;
import app.hue.ui.SpacingDecoration;

import app.adapter.ActionItemAdapter;
import app.adapter.EditTextItemAdapter;
import app.adapter.ItemAdapter;
import app.adapter.SelectableListAdapter3;

import de.dravilix.all4hue.R;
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
import de.dravilix.all4hue.activities.actions.ActivityActionSceneStore;
import de.dravilix.all4hue.activities.actions.ActivityActionSelection;
import de.dravilix.all4hue.activities.actions.ActivityActionSensorSwitch;
import de.dravilix.all4hue.activities.actions.ActivityActionTimer;
import de.dravilix.all4hue.activities.actions.ActivityActionUnknown;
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
import de.dravilix.all4hue.components.MyActionSceneStore;
import de.dravilix.all4hue.components.MyActionScenelist;
import de.dravilix.all4hue.components.MyActionSensorSwitch;
import de.dravilix.all4hue.components.MyActionTimer;
import de.dravilix.all4hue.components.MyActionToggle;
import de.dravilix.all4hue.components.MyActionUnknown;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.components.MySensor;
import de.dravilix.all4hue.components.MySensorGenericFlag;
import de.dravilix.all4hue.components.MySensorGenericStatus;
import de.dravilix.all4hue.components.TimePicker2022;
import de.dravilix.all4hue.components.TimePickerDialog;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * The activity is the listener for its own row adapters, the action row and the time picker
 * dialog, so every UI change passes through these callbacks and not through state kept in the
 * adapters.
 */
public class ActivityScheduleAlarm extends AppCompatActivity
    implements EditTextItemAdapter.OnTextEditListener,
    ActionItemAdapter.OnActionClickListener,
    SelectableListAdapter3.ItemClickListener,
    TimePickerDialog.TimePickerListener
{

  // Element ids of the list items
  private static final int ELEMENT_SCHEDULE_INFO    = 0;
  /**
   * These ids go to the adapters in onCreate and come back as groupId in onItemClick or as
   * adapterId in onTextEdited. INFO, DAYS and ENABLED only need to differ within onItemClick, and
   * NAME and COUNT only within onTextEdited.
   */
  private static final int ELEMENT_SCHEDULE_DAYS    = 1;
  private static final int ELEMENT_SCHEDULE_ENABLED = 2;
  private static final int ELEMENT_SCHEDULE_NAME    = 111;
  private static final int ELEMENT_SCHEDULE_COUNT   = 112;

  // Request codes for creating a new action
  private static final int ACTIVITY_BRIGHTNESS         = 100;
  /**
   * Request codes from 100 to 114 mark a brand-new action picked from the selection list. For
   * these, onActivityResult builds a fresh MyAction subclass and replaces schedule.action with it.
   */
  private static final int ACTIVITY_COLOR_LIST         = 101;
  private static final int ACTIVITY_COLORLOOP_LIST     = 102;
  private static final int ACTIVITY_FLASHLIST          = 103;
  private static final int ACTIVITY_ACTION_MEMORYLIST  = 104;
  private static final int ACTIVITY_ONOFF              = 105;
  private static final int ACTIVITY_SCENE              = 106;
  private static final int ACTIVITY_ACTION_CTLIST      = 108;
  private static final int ACTIVITY_SCENESTOR          = 110;
  private static final int ACTIVITY_SENSOR_SWITCH_LIST = 111;
  private static final int ACTIVITY_FLAG_LIST          = 112;
  private static final int ACTIVITY_TIMER_LIST         = 113;
  private static final int ACTIVITY_ACTION_HUELIST     = 114;

  // Request codes for editing the current action
  private static final int ACTIVITY_ACTION_BRIGHTNESS = 1000;
  /**
   * Codes from 1000 up mark editing of the existing action. onActivityResult changes
   * schedule.action in place and casts it in several cases, so the action must still have the type
   * that selected the editor.
   */
  private static final int ACTIVITY_ACTION_COLOR      = 1001;
  private static final int ACTIVITY_ACTION_COLORLOOP  = 1002;
  private static final int ACTIVITY_FLASH             = 1003;
  private static final int ACTIVITY_ACTION_MEMORY     = 1004;
  private static final int ACTIVITY_ACTION_OFF        = 1005;
  private static final int ACTIVITY_ACTION_SCENE      = 1006;
  private static final int ACTIVITY_ACTION_CT         = 1008;
  private static final int ACTIVITY_ACTION_UNKNOWN    = 1010;
  private static final int ACTIVITY_ACTION_SCENESTOR  = 1011;
  private static final int ACTIVITY_FLAG              = 1012;
  private static final int ACTIVITY_SENSOR_SWITCH     = 1013;
  private static final int ACTIVITY_TIMER             = 1014;
  private static final int ACTIVITY_ACTION_HUE        = 1015;

  // Other request codes
  private static final int ACTIVITY_ACTION_SELECTION2        = 550;
  /**
   * The calendar code returns a date. The selector code returns the popup choice between editing
   * and replacing the action, and ACTIVITY_ACTION_SELECTION2 returns the simple class name of the
   * chosen action type.
   */
  private static final int ACTIVITY_DATE_CALENDAR            = 2345;
  private static final int SELECTORACTIVITY_ACTIONSELECTION  = 12345;

  private MyRecyclerView  recyclerView    = null;
  /**
   * Holds the sections, each added with addSection in display order in onCreate; the refresh
   * methods call notifyDataSetChanged on it after changing a section.
   */
  private ItemAdapter     adapter         = null;
  /**
   * Backing list of the info section. refreshInfoRows clears and refills it with exactly two rows:
   * the date row (or recurrence label) at position 0 and the time row at position 1, which
   * onItemClick relies on.
   */
  ArrayList               infoRows        = new ArrayList();
  /**
   * Seven NamedItems in Monday to Sunday order; updateRecurrence reads them back by index, so this
   * order is part of the recurrence encoding.
   */
  private ArrayList       dayRows         = new ArrayList();
  /**
   * Holds the single state-only row, whose flag mirrors schedule.silent.
   */
  private SelectableListAdapter3 enabledList = null;
  private SelectableListAdapter3 infoList    = null;
  private SelectableListAdapter3 weekdayList = null;
  /**
   * Text row for the schedule name; its edits arrive in onTextEdited with ELEMENT_SCHEDULE_NAME.
   */
  private EditTextItemAdapter dateRow     = null;
  /**
   * Shows the type, summary and kind of schedule.action; refreshActionRow rewrites it after every
   * accepted editor result.
   */
  private ActionItemAdapter actionRow = null;
  /**
   * Text row for schedule.minutesOfDay; its edits arrive with ELEMENT_SCHEDULE_COUNT.
   */
  private EditTextItemAdapter countRow    = null;


  private ArrayList groupCache         = new ArrayList();
  private ArrayList sceneCache         = new ArrayList();

  /**
   * The application object, cast in onCreate. It supplies the selected bridge and is passed to the
   * Schedule constructor when no schedule was given.
   */
  private GlobalData   globalData    = null;
  /**
   * Working copy that all UI changes go into; it is what returnResult sends back.
   */
  private Schedule schedule       = null;
  /**
   * Baseline that onBackPressed compares against. It is assigned only in onCreate, either from the
   * intent or as a default Schedule.
   */
  private Schedule originalSchedule = null;
  /**
   * Taken from EXTRA_SCHEDULE_EDITINDEX and put back unchanged into the result. It stays -1 when
   * the intent has no extras or lacks the key.
   */
  private int          editIndex      = -1;
  /**
   * Set after any accepted action editor result, so onBackPressed offers to save even when
   * differsFrom reports no difference.
   */
  private boolean      modified       = false;
  /**
   * Timer schedules from the intent, forwarded to the timer action editor; while it is empty,
   * timer actions cannot be opened.
   */
  private ArrayList    schedules      = new ArrayList();
  /**
   * Full sensor list from the intent. splitSensors derives the two typed lists from it, and the
   * sensor switch editor receives it whole.
   */
  private ArrayList    sensors        = new ArrayList();
  /**
   * Only MySensorGenericStatus entries, the sole list given to the memory action editor.
   */
  private ArrayList statusSensors = new ArrayList();
  /**
   * Only MySensorGenericFlag entries, the sole list given to the flag action editor.
   */
  private ArrayList flagSensors   = new ArrayList();

  /**
   * Date and time under edit, kept apart from schedule.time until applyTimeFields writes them
   * back. year holds the full year (getYear() plus 1900) and month is 1-based, so a Date with
   * getMonth() 0 gives month 1.
   */
  private int year      = 0;
  private int month     = 0;
  private int day       = 0;
  private int hour      = 0;
  private int minute    = 0;
  private int second    = 0;

  /**
   * The bridge selected in globalData; onCreate reads its scenes and groups and resets their
   * selection flags.
   */
  private Bridge dataStore = null;



  /**
   * Copies the incoming schedule, seeds the date and time fields from it, then adds the sections
   * in display order: name, info, action, weekdays, minutes, enabled. Later code finds rows by
   * these section ids and positions.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_schedule_alarm);

    // Requires the application context to be the GlobalData subclass; otherwise the cast throws.
    globalData = (GlobalData) getApplicationContext();

    android.text.format.DateFormat.is24HourFormat(getApplicationContext());

// Toolbar
    Toolbar myToolbar = findViewById(R.id.my_toolbar);
    // Installs the toolbar as the action bar, which the getSupportActionBar calls at the end of
    // onCreate depend on.
    setSupportActionBar(myToolbar);
    recyclerView = findViewById(R.id.recyclerView);

    dataStore = globalData.getSelectedBridge();
    // Resets the scene selection state on the shared bridge object before its scene list is
    // copied.
    dataStore.setScenesSelected(false);
    groupCache.addAll( dataStore.getScenes() ); // fill the cache

// Get the original schedule class and edit index from the intent
    Bundle extras = getIntent().getExtras();
    // Without extras the field defaults stay: no original schedule, edit index -1, and empty
    // sensor and timer lists.
    if (extras != null) {
      originalSchedule = (Schedule) extras.getSerializable("EXTRA_SCHEDULE_CLASS");
      editIndex = extras.getInt("EXTRA_SCHEDULE_EDITINDEX", -1);
      sensors = (ArrayList) extras.getSerializable("EXTRA_SENSORS_LIST");
      schedules = (ArrayList) extras.getSerializable("EXTRA_SCHEDULES_LIST");
    }
    // Runs right after the sensor list is read, so that statusSensors and flagSensors are ready
    // before any action editor can be opened.
    splitSensors();

// in case of null create a default schedule
    if (originalSchedule == null) originalSchedule = new Schedule(globalData, false);
    // Resets the group selection state on the shared bridge object before its group list is
    // copied.
    dataStore.setAllGroupsSelected(false);
    sceneCache.addAll( dataStore.getGroups() ); // fill the cache

// Create the schedule class and pre-fill date, time and recurrence stuff
    schedule    = new Schedule(originalSchedule);
    // Reads the time fields from the Date. The year offset and the 0-based month are converted
    // here and reversed in refreshInfoRows and applyTimeFields.
    hour        = schedule.time.getHours();
    minute      = schedule.time.getMinutes();
    second      = schedule.time.getSeconds();
    year        = schedule.time.getYear() + 1900; //jdk starts with offset 1900
    month       = schedule.time.getMonth() + 1;
    day         = schedule.time.getDate();


// Add a new item adapter
    adapter = new ItemAdapter();

// Add EditText entry
    final String nameEntry     = getString( R.string.schedulename );
    final String nameEntryInfo = getString( R.string.schedulename_info );
    final String nameEntryName = schedule.name;
    // The existing schedule name is the initial text; later edits update schedule.name through
    // onTextEdited.
    dateRow = new EditTextItemAdapter( this, nameEntry, nameEntryInfo, nameEntryName, ELEMENT_SCHEDULE_NAME);
    dateRow.setListener( this );
    adapter.addSection( dateRow );

// Add SelectableListAdapter with date and time items
    final String infoEntry     = getString(R.string.schedule_info);
    final String infoEntryInfo = getString(R.string.schedule_info_info);
    // infoRows is still empty at this point; refreshInfoRows fills it once infoList exists.
    infoList = new SelectableListAdapter3( this,
            infoRows, infoEntry, infoEntryInfo, ELEMENT_SCHEDULE_INFO );
    infoList.setSelectable( true );
    infoList.setClickListener( this );
    adapter.addSection( infoList );
    // Must come after infoList and adapter are created, because refreshInfoRows calls setItems on
    // infoList and notifyDataSetChanged on adapter.
    refreshInfoRows();


// Add the action Row to the item adapter
    final String entry     = getString(R.string.schedule_action);
    final String entryInfo = getString(R.string.schedule_action_info);
    // The initial content comes from schedule.action, so the copied schedule must already carry an
    // action.
    final String entryAction = schedule.action.getType();
    final String entryValue  = schedule.action.getSummary( this );
    final int    entryKind   = schedule.action.getKind();
    actionRow = new ActionItemAdapter( this, entry, entryInfo, entryAction, entryValue, entryKind );
    actionRow.setListener( this );
    adapter.addSection( actionRow );


// Add SelectableListAdapter with weekday checkable list
   int  recurrence = schedule.recurrenceDays;
   // A weekday row starts checked when its Recurrence bit is set in recurrenceDays. For example,
   // if only the Monday and Friday bits are set, rows 0 and 4 start flagged and the other five do
   // not.
   dayRows.add(new NamedItem(getString(R.string.schedule_monday),    "", "", 0, (recurrence & Schedule.Recurrence.RECURRING_MONDAY.getFlags()) > 0) );
   dayRows.add(new NamedItem(getString(R.string.schedule_tuesday),   "", "", 0, (recurrence & Schedule.Recurrence.RECURRING_TUESDAY.getFlags()) > 0) );
   dayRows.add(new NamedItem(getString(R.string.schedule_wednesday), "", "", 0, (recurrence & Schedule.Recurrence.RECURRING_WEDNESDAY.getFlags()) > 0) );
   dayRows.add(new NamedItem(getString(R.string.schedule_thursday),  "", "", 0, (recurrence & Schedule.Recurrence.RECURRING_THURSDAY.getFlags()) > 0) );
   dayRows.add(new NamedItem(getString(R.string.schedule_friday),    "", "", 0, (recurrence & Schedule.Recurrence.RECURRING_FRIDAY.getFlags()) > 0) );
   dayRows.add(new NamedItem(getString(R.string.schedule_saturday),  "", "", 0, (recurrence & Schedule.Recurrence.RECURRING_SATURDAY.getFlags()) > 0) );
   dayRows.add(new NamedItem(getString(R.string.schedule_sunday),    "", "", 0, (recurrence & Schedule.Recurrence.RECURRING_SUNDAY.getFlags()) > 0) );

   final String weekdayTitle = getString(R.string.schedule_weekdays);
   final String weekdayTitleInfo = getString(R.string.schedule_weekdays_info);
   // Clicks on weekday rows reach onItemClick with ELEMENT_SCHEDULE_DAYS, where the row flag is
   // flipped and the recurrence is rebuilt.
   weekdayList = new SelectableListAdapter3( this,
           dayRows, weekdayTitle, weekdayTitleInfo, ELEMENT_SCHEDULE_DAYS );
   weekdayList.setClickListener( this );
   adapter.addSection( weekdayList );


// Add EditText entry for minutesOfDay
    final String countEntry     = getString( R.string.schedule_from_sunset );
    final String countEntryInfo = getString( R.string.schedule_from_sunset_info );
    // Formatted with Locale.ROOT so the digits stay ASCII and Integer.parseInt in onTextEdited can
    // read them back.
    final String countEntryName = String.format( Locale.ROOT, "%d",schedule.minutesOfDay);
    countRow = new EditTextItemAdapter( this, countEntry, countEntryInfo, countEntryName, ELEMENT_SCHEDULE_COUNT);
    countRow.setListener( this );
    adapter.addSection( countRow );


// Add SelectableListAdapter with "enabled" checkbox item
    ArrayList mySelectableRows = new ArrayList();
    final String title     = getString(R.string.schedule_stateonly);
    final String titleInfo = getString(R.string.schedule_stateonly_info);
    // The single row's flag starts from schedule.silent; onItemClick flips it and copies it back
    // into silent.
    NamedItem aRow = new NamedItem( title, "", "", 0 );
    aRow.flagged = schedule.silent;
    mySelectableRows.add( aRow );
    final String groupTitle = getString(R.string.schedule_enabled);
    final String groupTitleInfo = getString(R.string.schedule_enabled_info);
    enabledList = new SelectableListAdapter3(this, mySelectableRows,groupTitle, groupTitleInfo, ELEMENT_SCHEDULE_ENABLED );
    enabledList.setSelectable( true );
    enabledList.setClickListener( this );
    adapter.addSection( enabledList );


// populate the recyclerView
    recyclerView.addItemDecoration(new SpacingDecoration(getResources().getDimensionPixelOffset(R.dimen.spacing_between_items)));
    recyclerView.setAdapter(adapter);

// Configure the action bar
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowHomeEnabled(true);


  } // onCreate()


  /**
   * Inflates the menu that supplies the action_ok item handled in onOptionsItemSelected.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.main_3dots, menu);
    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Home goes through onBackPressed, so the unsaved-change dialog applies. OK first copies the UI
   * date and time into schedule.time, because validateAndSave checks schedule.time directly.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    int btnId = item.getItemId();
    switch (btnId) {

      case android.R.id.home:
        onBackPressed();
        break;

      case R.id.action_ok:
        applyTimeFields();
        validateAndSave();
        break;

    }

    return super.onOptionsItemSelected(item);
  }


  /**
   * Handles the results of the calendar, the selection popups and the action editors
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent result) {
    // Cases that return early (the date, the two selection popups and any rejected result) skip
    // the action row refresh and leave modified unchanged. Cases that break fall through to
    // refreshActionRow and set modified.
    super.onActivityResult(requestCode, resultCode, result);

    double x;
    double y;
    String groupId;
    int groupAction;
    String groupName;

// The destination activity was cancelled
    if (RESULT_OK != resultCode) return;
    // Extras are read only for RESULT_OK; a cancelled editor leaves the schedule untouched.
    Bundle extras = result.getExtras();
    if (extras == null) return;

// The option was selected
    switch (requestCode) {

// Date from calendar?
      case ACTIVITY_DATE_CALENDAR:
        // All three parts must be positive. The default of 0 rejects a result that is missing any
        // of them.
        int newYear  = extras.getInt("EXTRA_DATE_YEAR",0);
        int newMonth = extras.getInt("EXTRA_DATE_MONTH",0);
        int newDay   = extras.getInt("EXTRA_DATE_DAY",0);
        if ((newYear>0) &&(newMonth>0)&&(newDay>0)) {
          year  = newYear;
          month = newMonth;
          day   = newDay;
          // a selected date removes the recurrence day selection
          if (schedule.recurrenceDays>0) {
            // The field and the checked rows are both cleared. updateRecurrence rebuilds
            // recurrence from the rows, so clearing only the field would let applyTimeFields
            // restore the weekdays.
            schedule.recurrenceDays = 0;
            weekdayList.clearSelection();
          }
          // With recurrence now 0, the info section shows the formatted date again.
          ActivityScheduleAlarm.this.refreshInfoRows();
        }
        // A new date does not set modified or refresh the action row.
        return;


// Choose between editing the current action and another action
      case SELECTORACTIVITY_ACTIONSELECTION:
        // The popup index follows the entry order in onActionClick: 0 edits the current action, 1
        // picks a different action type, and the default of -1 does nothing.
        int myActionIndex = extras.getInt("EXTRA_SELECTED", -1);
        if (myActionIndex > -1) {
          switch (myActionIndex) {
            case 0:
              // Passes -1 as the action index, which the editor receives as EXTRA_ACTION_INDEX.
              startActionEditor(this.schedule.action, -1);
              break;
            case 1:
              final Intent myIntent2 = new Intent(getApplicationContext(), ActivityActionSelection.class);
              // The selection list is told to hide four action types by simple class name, one of
              // them given as a literal string.
              myIntent2.putExtra("EXTRA_IGNORE_CLASSES", new ArrayList(Arrays.asList(
                      new String[]{MyActionScenelist.class.getSimpleName(),
                              "MyActionDelayed",
                              MyActionSceneStore.class.getSimpleName(),
                              MyActionToggle.class.getSimpleName()
                      }
              )));
              // The chosen class name comes back under ACTIVITY_ACTION_SELECTION2.
              startActivityForResult(myIntent2, ACTIVITY_ACTION_SELECTION2);
              break;
          }
        }
        return;


// Choose specific action
      case ACTIVITY_ACTION_SELECTION2:
        // An empty or missing class name opens nothing; otherwise startActionEditorByName maps it
        // to a new-action editor.
        String actionClass = extras.getString("EXTRA_DATA_ELEMENT_CLASS", "");
        if (actionClass.length()>0)
          startActionEditorByName(actionClass);
        return;


// New On/Off action
      case ACTIVITY_ONOFF:
        // An empty group id aborts without replacing the action, and any positive EXTRA_ACTION_ON
        // value means on. The transition time, 4 if absent, is stored in the action's priority
        // field, as in the other light actions.
        groupId = extras.getString("EXTRA_GROUP_ID", "");
        groupName = extras.getString("EXTRA_GROUP_NAME", "");
        groupAction = extras.getInt("EXTRA_ACTION_ON", 0);
        int myTransTime_ON = extras.getInt("EXTRA_TRANSTIME", 4);
        if (groupId.length() <= 0) return;
        schedule.action = new MyActionOnOff( this, groupId, groupName, groupAction > 0);
        schedule.action.priority  = myTransTime_ON;
        break;

// New scene recall action
      case ACTIVITY_SCENE:
        // Both the scene id and the scene name must be non-empty, or the current action is kept.
        String newSceneId   = extras.getString("EXTRA_SCENE_ID", "");
        String newSceneName = extras.getString("EXTRA_SCENE_NAME", "");
        if ((newSceneId.length() <= 0) || (newSceneName.length() <= 0)) return;
        this.schedule.action = new MyActionScene( this, newSceneId, newSceneName, "0");
        break;

// New scene store action
      case ACTIVITY_SCENESTOR:
        // Same rule as the scene recall case: both id and name must be present before the store
        // action replaces the current one.
        String sceneId1  = extras.getString("EXTRA_SCENE_ID", "");
        String sceneName1 = extras.getString("EXTRA_SCENE_NAME", "");
        if ((sceneId1.length() <= 0) || (sceneName1.length() <= 0)) return;
        this.schedule.action = new MyActionSceneStore( this, sceneId1, sceneName1);
        break;

// New flash action
      case ACTIVITY_FLASHLIST:
        // The flash mode defaults to 0, and only the group id is checked for presence.
        String myId4 = extras.getString("EXTRA_GROUP_ID", "");
        String myName4 = extras.getString("EXTRA_GROUP_NAME", "");
        int myMode4 = extras.getInt("EXTRA_ACTION_MODE", 0);
        if (myId4.length() <= 0) return;
        this.schedule.action = new MyActionFlash( this, myId4, myName4,myMode4);
        break;

// New brightness action
      case ACTIVITY_BRIGHTNESS:
        // The group id here is not checked and defaults to "0", so a brightness result always
        // replaces the action. EXTRA_MODE and EXTRA_VALUE become the mode and value arguments.
        groupId = extras.getString("EXTRA_GROUP_ID", "0");
        groupName = extras.getString("EXTRA_GROUP_NAME", "");
        groupAction = extras.getInt("EXTRA_MODE", 0);
        int value = extras.getInt("EXTRA_VALUE", 0);
        int myTransTime = extras.getInt("EXTRA_TRANSTIME", 4);
        this.schedule.action = new MyActionBrightness( this, groupId, groupName, groupAction, value);
        this.schedule.action.priority  = myTransTime;
        break;

// New colorloop action
      case ACTIVITY_COLORLOOP_LIST:
        groupId = extras.getString("EXTRA_GROUP_ID", "");
        groupName = extras.getString("EXTRA_GROUP_NAME", "");
        groupAction = extras.getInt("EXTRA_ACTION_ON", 0);
        if (groupId.length() <= 0) return;
        this.schedule.action = new MyActionColorloop( this, groupId, groupName, groupAction > 0);
        break;

// New color action
      case ACTIVITY_COLOR_LIST:
        // The color coordinates default to 0.3333 each when absent. As with brightness, the group
        // id defaults to "0" and is not checked.
        groupId = extras.getString("EXTRA_GROUP_ID", "0");
        groupName = extras.getString("EXTRA_GROUP_NAME", "");
        groupAction = extras.getInt("EXTRA_ACTION_MODE", 0);
        x = extras.getDouble("EXTRA_COLOR_X", 0.3333);
        y = extras.getDouble("EXTRA_COLOR_Y", 0.3333);
        int myTransTime2 = extras.getInt("EXTRA_TRANSTIME", 4);
        this.schedule.action = new MyActionColor( this, groupId, groupName, groupAction, x, y);
        this.schedule.action.priority  = myTransTime2;
        break;

// New CT action
      case ACTIVITY_ACTION_CTLIST:
        // The CT value defaults to 5500 when absent; the transition time goes into priority after
        // construction.
        groupId = extras.getString("EXTRA_GROUP_ID", "0");
        groupName = extras.getString("EXTRA_GROUP_NAME", "");
        groupAction = extras.getInt("EXTRA_ACTION_MODE", 0);
        int newCtValue = extras.getInt("EXTRA_CT", 5500);
        int myTransTimeCt = extras.getInt("EXTRA_TRANSTIME", 4);
        this.schedule.action = new MyActionCt( this, groupId, groupName, groupAction, newCtValue);
        this.schedule.action.priority  = myTransTimeCt;
        break;

// New hue action
      case ACTIVITY_ACTION_HUELIST:
        // The hue value defaults to 0x8000 when absent; the group id is not checked here either.
        groupId = extras.getString("EXTRA_GROUP_ID", "0");
        groupName = extras.getString("EXTRA_GROUP_NAME", "");
        groupAction = extras.getInt("EXTRA_ACTION_MODE", 0);
        int newHueValue = extras.getInt("EXTRA_HUE", 0x8000);
        int myTransTimeHue = extras.getInt("EXTRA_TRANSTIME", 4);
        this.schedule.action = new MyActionHue( this, groupId, groupName, groupAction, newHueValue);
        this.schedule.action.priority  = myTransTimeHue;
        break;

// New memory action
      case ACTIVITY_ACTION_MEMORYLIST:
        // An empty id or name keeps the current action. MyActionMemory takes the name before the
        // id, as the flag and sensor switch constructors below do.
        String memoryId = extras.getString("EXTRA_ACTION_ID", "");
        String memoryName = extras.getString("EXTRA_ACTION_NAME", "");
        int memoryValue = extras.getInt("EXTRA_ACTION_VALUE", 0);
        if ((memoryId.length() <= 0) || (memoryName.length() <= 0)) return;
        this.schedule.action = new MyActionMemory( this, memoryName, memoryId, memoryValue);
        break;

// New sensor switch action
      case ACTIVITY_SENSOR_SWITCH_LIST:
        // The boolean switch value defaults to false; both id and name must be present.
        String switchId = extras.getString("EXTRA_ACTION_ID", "");
        String switchName = extras.getString("EXTRA_ACTION_NAME", "");
        boolean switchValue = extras.getBoolean("EXTRA_ACTION_VALUE", false);
        if ((switchId.length() <= 0) || (switchName.length() <= 0)) return;
        this.schedule.action = new MyActionSensorSwitch( this, switchName, switchId, switchValue);
        break;

// New flag action
      case ACTIVITY_FLAG_LIST:
        // Same shape as the sensor switch case, reading the same extra keys but building a
        // MyActionFlag.
        String flagId = extras.getString("EXTRA_ACTION_ID", "");
        String flagName = extras.getString("EXTRA_ACTION_NAME", "");
        boolean flagValue = extras.getBoolean("EXTRA_ACTION_VALUE", false);
        if ((flagId.length() <= 0) || (flagName.length() <= 0)) return;
        this.schedule.action = new MyActionFlag( this, flagName, flagId, flagValue);
        break;

// New timer action
      case ACTIVITY_TIMER_LIST:
        // The seconds default to 60 and the mode to 1 when absent. Unlike the memory constructor,
        // MyActionTimer takes the id before the name.
        String timerId = extras.getString("EXTRA_ACTION_ID", "");
        String timerName = extras.getString("EXTRA_ACTION_NAME", "");
        int timerSeconds = extras.getInt("EXTRA_ACTION_SECONDS", 60);
        int timerMode = extras.getInt("EXTRA_ACTION_MODE", 1);
        if ((timerId.length() <= 0) || (timerName.length() <= 0)) return;
        this.schedule.action = new MyActionTimer( this, timerId, timerName, timerMode, timerSeconds);
        break;


// Edited flash action
          case ACTIVITY_FLASH:
            // From here on the existing action is changed in place. The flash fields take the mode
            // and group id, and setValue takes the display name.
            String myId5 = extras.getString("EXTRA_GROUP_ID", "");
            int myMode5 = extras.getInt("EXTRA_ACTION_MODE", 0);
            String myName5 = extras.getString("EXTRA_GROUP_NAME", "");
            if (myId5.length() <= 0) return;
            MyActionFlash flash = (MyActionFlash) schedule.action;
            flash.state = myId5;
            flash.flashMode = myMode5;
            flash.setValue(myName5);
            break;

// Edited flag action
          case ACTIVITY_FLAG:
            // The flag value, sensor key and label are all overwritten only when both id and name
            // arrived.
            boolean x2 = extras.getBoolean("EXTRA_ACTION_VALUE", false);
            String id2 = extras.getString("EXTRA_ACTION_ID", "");
            String name2 = extras.getString("EXTRA_ACTION_NAME", "");
            if ((id2.length() > 0) && (name2.length() > 0)) {
                MyActionFlag af = (MyActionFlag) schedule.action;
                af.flagValue = x2;
                af.key = id2;
                af.label = name2;
                af.setValue(name2);
              }
            else return;
            break;

// Edited sensor switch action
          case ACTIVITY_SENSOR_SWITCH:
            // Writes the same three fields as the flag case, through the MyActionSensorSwitch
            // cast.
            boolean x3 = extras.getBoolean("EXTRA_ACTION_VALUE", false);
            String id3 = extras.getString("EXTRA_ACTION_ID", "");
            String name3 = extras.getString("EXTRA_ACTION_NAME", "");
            if ((id3.length() > 0) && (name3.length() > 0)) {
              MyActionSensorSwitch ss = (MyActionSensorSwitch) schedule.action;
              ss.flagValue = x3;
              ss.key = id3;
              ss.label = name3;
              ss.setValue(name3);
            }
            else return;

            break;

// Edited timer action
          case ACTIVITY_TIMER:
            // The mode goes into count and the seconds into duration, matching the fields that
            // startActionEditor sent for a timer.
            int action1 = extras.getInt("EXTRA_ACTION_MODE", 1);
            int seconds1 = extras.getInt("EXTRA_ACTION_SECONDS", 60);
            String id1 = extras.getString("EXTRA_ACTION_ID", "");
            String name1 = extras.getString("EXTRA_ACTION_NAME", "");
            if ((id1.length() > 0) && (name1.length() > 0)) {
              MyActionTimer at = (MyActionTimer) schedule.action;
              at.count = action1;
              at.scheduleId = id1;
              at.duration = seconds1;
              at.setValue(name1);
            }
            else return;

            break;

// Memory action
          case ACTIVITY_ACTION_MEMORY:
            // Not cast: index gets the memory value, key the sensor id, and label plus the display
            // value get the name, mirroring the extras the memory editor was given.
            int action = extras.getInt("EXTRA_ACTION_VALUE", 0);
            String id = extras.getString("EXTRA_ACTION_ID", "");
            String name = extras.getString("EXTRA_ACTION_NAME", "");
            if ((id.length() > 0) && (name.length() > 0)) {
              MyAction am2 = schedule.action;
              am2.index = action;
              am2.key = id;
              am2.label = name;
              am2.setValue(name);
            }
            else return;
            break;


// SceneRecall action
          case ACTIVITY_ACTION_SCENE:
            // detail takes the new scene id, and state is reset to the same "0" used when a scene
            // action is created.
            String sceneId  = extras.getString("EXTRA_SCENE_ID", "");
            String sceneName = extras.getString("EXTRA_SCENE_NAME", "");
            if ((sceneId.length() > 0) && (sceneName.length() > 0)) {
              MyAction amt2 = this.schedule.action;
              amt2.detail = sceneId;
              amt2.state = "0";
              amt2.setValue(sceneName);
            }
            else return;
            break;

// SceneStore action
          case ACTIVITY_ACTION_SCENESTOR:
            // Only detail and the display value change; state is left as it was.
            String sceneId2  = extras.getString("EXTRA_SCENE_ID", "");
            String sceneName2 = extras.getString("EXTRA_SCENE_NAME", "");
            if ((sceneId2.length() > 0) && (sceneName2.length() > 0)) {
              MyAction amt3 = this.schedule.action;
              amt3.detail = sceneId2;
              amt3.setValue(sceneName2);
            }
            else return;
            break;

// Edited brightness action
          case ACTIVITY_ACTION_BRIGHTNESS:
            // Mode goes into index, the value into count and the group id into state, the same
            // fields startActionEditor read when it opened the editor.
            groupId = extras.getString("EXTRA_GROUP_ID", "0");
            groupName = extras.getString("EXTRA_GROUP_NAME", "");
            groupAction = extras.getInt("EXTRA_MODE", 0);
            int value2 = extras.getInt("EXTRA_VALUE", 0);
            int myTransTime4 = extras.getInt("EXTRA_TRANSTIME", 4);
            if (groupId.length() <= 0) return;
            MyAction ab = this.schedule.action;
            ab.index = groupAction;
            ab.count = value2;
            ab.state = groupId;
            ab.setValue(groupName);
            this.schedule.action.priority  = myTransTime4;
            break;

// Edited colorloop action
          case ACTIVITY_ACTION_COLORLOOP:
            // The on flag is stored as an int in count rather than as a boolean.
            groupId = extras.getString("EXTRA_GROUP_ID", "");
            groupAction = extras.getInt("EXTRA_ACTION_ON", 0);
            groupName = extras.getString("EXTRA_GROUP_NAME", "");
            if (groupId.length() <= 0) return;
            MyAction acl = this.schedule.action;
            acl.state = groupId;
            acl.count = groupAction;
            acl.setValue(groupName);
            break;

// Edited color action
          case ACTIVITY_ACTION_COLOR:
            // Requires a MyActionColor; both coordinates and the transition time are overwritten
            // together.
            groupId = extras.getString("EXTRA_GROUP_ID", "0");
            groupName = extras.getString("EXTRA_GROUP_NAME", "");
            groupAction = extras.getInt("EXTRA_ACTION_MODE", 0);
            x = extras.getDouble("EXTRA_COLOR_X", 0.3333);
            y = extras.getDouble("EXTRA_COLOR_Y", 0.3333);
            int myTransTime5 = extras.getInt("EXTRA_TRANSTIME", 4);
            if (groupId.length() <= 0) return;
            MyActionColor color = (MyActionColor) this.schedule.action;
            color.index = groupAction;
            color.colorX = x;
            color.colorY = y;
            color.state = groupId;
            color.setValue(groupName);
            color.priority  = myTransTime5;
            break;


// - ChooseOff
          case ACTIVITY_ACTION_OFF:
            // count takes EXTRA_ACTION_ON as an int, the same field startActionEditor sent under
            // that key.
            groupId = extras.getString("EXTRA_GROUP_ID", "");
            groupAction = extras.getInt("EXTRA_ACTION_ON", 0);
            groupName = extras.getString("EXTRA_GROUP_NAME", "");
            int myTransTime6 = extras.getInt("EXTRA_TRANSTIME", 4);
            if (groupId.length() > 0) {
              MyAction am = schedule.action;
              am.state = groupId;
              am.count = groupAction;
              am.setValue(groupName);
              schedule.action.priority  = myTransTime6;
            }
            else return;
            break;


// CT action
          case ACTIVITY_ACTION_CT:
            // The CT value goes into ctValue on the cast action; the group id must be non-empty.
            groupId = extras.getString("EXTRA_GROUP_ID", "0");
            groupName = extras.getString("EXTRA_GROUP_NAME", "");
            groupAction = extras.getInt("EXTRA_ACTION_MODE", 0);
            int ctValue = extras.getInt("EXTRA_CT", 5500);
            int myTransTime3 = extras.getInt("EXTRA_TRANSTIME", 4);
            if (groupId.length() > 0) {
              MyActionCt ct = (MyActionCt) schedule.action;
              ct.index = groupAction;
              ct.ctValue = ctValue;
              ct.state = groupId;
              ct.setValue(groupName);
              ct.priority  = myTransTime3;
            }
            else return;
            break;

// Hue action
          case ACTIVITY_ACTION_HUE:
            // The hue value goes into hueValue on the cast action; the rule is the same as for CT.
            groupId = extras.getString("EXTRA_GROUP_ID", "0");
            groupName = extras.getString("EXTRA_GROUP_NAME", "");
            groupAction = extras.getInt("EXTRA_ACTION_MODE", 0);
            int hueValue = extras.getInt("EXTRA_HUE", 0x8000);
            int myTransTimeH = extras.getInt("EXTRA_TRANSTIME", 4);
            if (groupId.length() > 0) {
              MyActionHue hue = (MyActionHue) schedule.action;
              hue.index = groupAction;
              hue.hueValue = hueValue;
              hue.state = groupId;
              hue.setValue(groupName);
              hue.priority  = myTransTimeH;
            }
            else return;
            break;



      // Unhandled codes return without any change. This includes ACTIVITY_ACTION_UNKNOWN, so
      // results from the unknown-action viewer are ignored.
      default:
        return;
    }

    // result was successful
    refreshActionRow();
    // This flag lets onBackPressed offer saving when only the action changed.
    modified = true;
  }


  /**
   * Catch the back button
   */
  @Override
  public void onBackPressed() {

// In case a change was made, open a popup to ask for discard changes
    applyTimeFields();

    // applyTimeFields runs first so differsFrom sees the current UI date and time. Any difference,
    // or an accepted action edit, opens the save or discard dialog instead of finishing.
    if (schedule.differsFrom(originalSchedule) || modified) {
      // Save is wired to the negative button and discard to the neutral one; no positive button is
      // set here.
      MessageDialogFragment alertFragment = MessageDialogFragment.createFromResources(
              this, R.string.question_schedule_saved, R.string.question_are_you_sure);
      alertFragment.setNegativeButton( R.string.dialog_save, new SaveClickListener() );
      alertFragment.setNeutralButton( R.string.dialog_discard, new FinishClickListener() );
      // Uses the framework FragmentManager from getFragmentManager, not the support library one.
      alertFragment.showDialog(getFragmentManager());
      return;
    }

// No changes were made
    finish();
  }


  /**
   * Closes the activity without saving
   */
  private final class FinishClickListener implements DialogInterface.OnClickListener {

    /**
     * finish runs without setResult, so the caller gets the platform default of RESULT_CANCELED
     * and no schedule.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
      finish();
    }
  }

  /**
   * Validates and saves the schedule
   */
  private final class SaveClickListener implements DialogInterface.OnClickListener {

    /**
     * The save can still fail validation; in that case a toast appears and the activity stays
     * open.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
      validateAndSave();
    }
  }




  // ******* Private methods ************************************************

  /**
   * Sets the values of the action row to UI
   */
  private void refreshActionRow() {
    // Reads the type, summary and kind again from schedule.action, so it must run after the action
    // is replaced or changed.
    actionRow.updateContent(
            schedule.action.getType(),
            schedule.action.getSummary( this ),
            schedule.action.getKind());
    // Notifies the whole adapter rather than a single section.
    adapter.notifyDataSetChanged();
    recyclerView.invalidate();
  }

  /**
   * Sets the values of the info rows to UI
   * The date and time strings varies on the schedule class setting: once/periodic
   */
  private void refreshInfoRows() {

    // Clearing first keeps the list at exactly two rows however often this is called.
    infoRows.clear();
   // A one-off schedule shows its formatted date. A recurring one shows a fixed label at the same
   // position, so clicking position 0 still opens the calendar.
   if (schedule.recurrenceDays == 0) {
      DateFormat theDateFormat = DateFormat.getDateInstance(DateFormat.FULL);
      // Date(int,int,int) expects the year minus 1900 and a 0-based month, reversing the
      // conversion in onCreate; for example, month 3 becomes 2.
      String theDate = theDateFormat.format( new Date( year-1900, month-1, day));
      theDate = getString(R.string.schedule_date) + " " + theDate;
      infoRows.add( new NamedItem(theDate,"","",-1));
    } else { //recurrence > 0
      infoRows.add( new NamedItem(getString(R.string.schedule_recurrence_set),"","",-1));
    }

    // The resource format string receives hour, minute and second in that order and is formatted
    // with Locale.ROOT.
    String theTime = String.format(Locale.ROOT, getString( R.string.schedule_timeformat ), hour, minute, second);
    infoRows.add(new NamedItem(theTime,"","",-1));

    // Passes the refreshed list to the info section; the adapter notification then redraws the
    // rows.
    infoList.setItems( infoRows );
    adapter.notifyDataSetChanged();
    recyclerView.invalidate();
  }


  /**
   * Reads the weekday UI elements into the recurrence of the schedule
   */
  private void updateRecurrence() {

    // Starts from 0 on every call, so the weekday rows are the only source and an unchecked row
    // drops its bit.
    int recurrence=0;
// Read the active weekdays
    if (weekdayList.isItemSelected(0)) recurrence |= Schedule.Recurrence.RECURRING_MONDAY.getFlags();
    if (weekdayList.isItemSelected(1)) recurrence |= Schedule.Recurrence.RECURRING_TUESDAY.getFlags();
    if (weekdayList.isItemSelected(2)) recurrence |= Schedule.Recurrence.RECURRING_WEDNESDAY.getFlags();
    if (weekdayList.isItemSelected(3)) recurrence |= Schedule.Recurrence.RECURRING_THURSDAY.getFlags();
    if (weekdayList.isItemSelected(4)) recurrence |= Schedule.Recurrence.RECURRING_FRIDAY.getFlags();
    if (weekdayList.isItemSelected(5)) recurrence |= Schedule.Recurrence.RECURRING_SATURDAY.getFlags();
    if (weekdayList.isItemSelected(6)) recurrence |= Schedule.Recurrence.RECURRING_SUNDAY.getFlags();

// Store the recurrence in the schedule class
    schedule.recurrenceDays = recurrence;
    // Any recurrence clears silent and unchecks the state-only row. Together with the ENABLED case
    // in onItemClick, this stops recurrence and the state-only flag from being set at once.
    if (recurrence>0) {
      schedule.silent = false;
      enabledList.clearSelection();
    }
  }


  /**
   * Starts the correct action editor activity in case the action class is known
   */
  private void startActionEditor (MyAction action, int myActionIndex) {

    // Tests the runtime class with instanceof in a fixed order. Each branch sends the action's
    // current values under the keys that the matching edit case in onActivityResult reads back,
    // then returns.
    Intent myIntent;

    if (action instanceof MyActionScene) {
      myIntent = new Intent(getApplicationContext(), ActivityActionScene.class);
      // Only the current scene id and the action index go to the scene editor.
      myIntent.putExtra("EXTRA_SCENE_ID", action.detail);
      myIntent.putExtra("EXTRA_ACTION_INDEX", myActionIndex);
      startActivityForResult(myIntent, ACTIVITY_ACTION_SCENE);
      return;
    }

    if (action instanceof MyActionSceneStore) {
      myIntent = new Intent(getApplicationContext(), ActivityActionSceneStore.class);
      myIntent.putExtra("EXTRA_SCENE_ID", action.detail);
      myIntent.putExtra("EXTRA_ACTION_INDEX", myActionIndex);
      startActivityForResult(myIntent, ACTIVITY_ACTION_SCENESTOR);
      return;
    }

    if (action instanceof MyActionOnOff) {
      myIntent = new Intent(getApplicationContext(), ActivityActionOff.class);
      myIntent.putExtra("EXTRA_GROUP_ID", action.state);
      // The on state travels in count and the transition time in priority.
      myIntent.putExtra("EXTRA_ACTION_ON", action.count);
      myIntent.putExtra("EXTRA_TRANSTIME", action.priority);
      myIntent.putExtra("EXTRA_ACTION_INDEX", myActionIndex);
      startActivityForResult(myIntent, ACTIVITY_ACTION_OFF);
      return;
    }

    if (action instanceof MyActionFlash) {
      // The cast is needed for flashMode, which the base action type does not expose here.
      MyActionFlash flash = (MyActionFlash)action;
      myIntent = new Intent(getApplicationContext(), ActivityActionFlash.class);
      myIntent.putExtra("EXTRA_GROUP_ID", action.state);
      myIntent.putExtra("EXTRA_ACTION_MODE", flash.flashMode);
      myIntent.putExtra("EXTRA_ACTION_INDEX", myActionIndex);
      startActivityForResult(myIntent, ACTIVITY_FLASH);
      return;
    }

// colorloop
    if (action instanceof MyActionColorloop) {
      myIntent = new Intent(getApplicationContext(), ActivityActionColorloop.class);
      myIntent.putExtra("EXTRA_GROUP_ID", action.state);
      myIntent.putExtra("EXTRA_ACTION_ON", action.count);
      myIntent.putExtra("EXTRA_ACTION_INDEX", myActionIndex);
      startActivityForResult(myIntent, ACTIVITY_ACTION_COLORLOOP);
      return;
    }

// MyActionBrightness
    if (action instanceof MyActionBrightness) {
      // The mode comes from index and the brightness value from count, the same fields the edit
      // case writes back.
      myIntent = new Intent(getApplicationContext(), ActivityActionBrightness.class);
      myIntent.putExtra("EXTRA_GROUP_ID", action.state);
      myIntent.putExtra("EXTRA_MODE", action.index);
      myIntent.putExtra("EXTRA_VALUE", action.count);
      myIntent.putExtra("EXTRA_TRANSTIME", action.priority);
      myIntent.putExtra("EXTRA_ACTION_INDEX", myActionIndex);
      startActivityForResult(myIntent, ACTIVITY_ACTION_BRIGHTNESS);
      return;
    }

// MyActionColor
      if (action instanceof MyActionColor) {
      // The cast exposes colorX and colorY, which go out as the current coordinates.
      MyActionColor color = (MyActionColor)action;
      myIntent = new Intent(getApplicationContext(), ActivityActionColor.class);
      myIntent.putExtra("EXTRA_GROUP_ID", action.state);
      myIntent.putExtra("EXTRA_ACTION_MODE", action.index);
      myIntent.putExtra("EXTRA_COLOR_X", color.colorX);
      myIntent.putExtra("EXTRA_COLOR_Y", color.colorY);
      myIntent.putExtra("EXTRA_TRANSTIME", color.priority);
      myIntent.putExtra("EXTRA_ACTION_INDEX", myActionIndex);
      startActivityForResult(myIntent, ACTIVITY_ACTION_COLOR);
      return;
    }

// MyActionCt
    if (action instanceof MyActionCt) {
      // The cast exposes ctValue, sent as the current color temperature.
      MyActionCt ct = (MyActionCt)action;
      myIntent = new Intent(getApplicationContext(), ActivityActionCt.class);
      myIntent.putExtra("EXTRA_GROUP_ID", action.state);
      myIntent.putExtra("EXTRA_ACTION_MODE", action.index);
      myIntent.putExtra("EXTRA_CT", ct.ctValue);
      myIntent.putExtra("EXTRA_TRANSTIME", action.priority);
      myIntent.putExtra("EXTRA_ACTION_INDEX", myActionIndex);
      startActivityForResult(myIntent, ACTIVITY_ACTION_CT);
      return;
    }

// MyActionHue
    if (action instanceof MyActionHue) {
      // The cast exposes hueValue, sent as the current hue.
      MyActionHue hue = (MyActionHue)action;
      myIntent = new Intent(getApplicationContext(), ActivityActionHue.class);
      myIntent.putExtra("EXTRA_GROUP_ID", action.state);
      myIntent.putExtra("EXTRA_ACTION_MODE", action.index);
      myIntent.putExtra("EXTRA_HUE", hue.hueValue);
      myIntent.putExtra("EXTRA_TRANSTIME", action.priority);
      myIntent.putExtra("EXTRA_ACTION_INDEX", myActionIndex);
      startActivityForResult(myIntent, ACTIVITY_ACTION_HUE);
      return;
    }

// MyActionMemory
    if (action instanceof MyActionMemory) {
      // Without any status sensors the editor is not opened, and a toast explains instead.
      if (statusSensors.size() <= 0) {
        final Toast toast = Toast.makeText(this, R.string.toast_no_memory_sensors, Toast.LENGTH_LONG);
        toast.show();
        return;
      }
      myIntent = new Intent(getApplicationContext(), ActivityActionMemory.class);
      myIntent.putExtra("EXTRA_ACTION_VALUE", action.index);
      myIntent.putExtra("EXTRA_ACTION_ID", action.key);
      myIntent.putExtra("EXTRA_ACTION_INDEX", myActionIndex);
      myIntent.putExtra("EXTRA_SENSOR_LIST", statusSensors);
      startActivityForResult(myIntent, ACTIVITY_ACTION_MEMORY);
      return;
    }

// MyActionFlag
    if (action instanceof MyActionFlag) {
      // Checks flagSensors but reuses the memory sensors toast text.
      if (flagSensors.size() <= 0) {
        final Toast toast = Toast.makeText(this, R.string.toast_no_memory_sensors, Toast.LENGTH_LONG);
        toast.show();
        return;
      }
      MyActionFlag flag = (MyActionFlag)action;
      myIntent = new Intent(getApplicationContext(), ActivityActionFlag.class);
      myIntent.putExtra("EXTRA_ACTION_VALUE", flag.flagValue);
      myIntent.putExtra("EXTRA_ACTION_ID", action.key);
      myIntent.putExtra("EXTRA_ACTION_INDEX", myActionIndex);
      myIntent.putExtra("EXTRA_SENSOR_LIST", flagSensors);
      startActivityForResult(myIntent, ACTIVITY_FLAG);
      return;
    }

// MyActionSensorSwitch
    if (action instanceof MyActionSensorSwitch) {
      // Checks the full sensors list rather than one of the split lists, and sends that whole list
      // to the editor.
      if (sensors.size() <= 0) {
        final Toast toast = Toast.makeText(this, 2132018924, Toast.LENGTH_LONG);
        toast.show();
        return;
      }
      MyActionSensorSwitch ss = (MyActionSensorSwitch)action;
      myIntent = new Intent(getApplicationContext(), ActivityActionSensorSwitch.class);
      myIntent.putExtra("EXTRA_ACTION_VALUE", ss.flagValue);
      myIntent.putExtra("EXTRA_ACTION_ID", action.key);
      myIntent.putExtra("EXTRA_ACTION_INDEX", myActionIndex);
      myIntent.putExtra("EXTRA_SENSOR_LIST", sensors);
      startActivityForResult(myIntent, ACTIVITY_SENSOR_SWITCH);
      return;
    }

// MyActionTimer
    if (action instanceof MyActionTimer) {
      // The timer editor needs the schedules list to choose from, so an empty list only shows a
      // toast.
      if (schedules.size() <= 0) {
        final Toast toast = Toast.makeText(this, R.string.toast_no_timers, Toast.LENGTH_LONG);
        toast.show();
        return;
      }
      MyActionTimer at = (MyActionTimer)action;
      myIntent = new Intent(getApplicationContext(), ActivityActionTimer.class);
      myIntent.putExtra("EXTRA_ACTION_MODE", at.count);
      myIntent.putExtra("EXTRA_ACTION_ID", at.scheduleId);
      myIntent.putExtra("EXTRA_ACTION_SECONDS", at.duration);
      myIntent.putExtra("EXTRA_ACTION_INDEX", myActionIndex);
      myIntent.putExtra("EXTRA_TIMERS_LIST", schedules);
      startActivityForResult(myIntent, ACTIVITY_TIMER);
      return;
    }

// MyActionUnknown
    if (action instanceof MyActionUnknown) {
      // The viewer gets label2, kind, payloadText and source, but no action index. Its request
      // code has no case in onActivityResult, so nothing comes back into the schedule.
      myIntent = new Intent(getApplicationContext(), ActivityActionUnknown.class);
      MyActionUnknown au = (MyActionUnknown)action;
      myIntent.putExtra("EXTRA_ADDRESS", au.label2);
      myIntent.putExtra("EXTRA_BODY", au.kind);
      myIntent.putExtra("EXTRA_BODY_PARAM", au.payloadText);
      myIntent.putExtra("EXTRA_METHOD", au.source);
      startActivityForResult(myIntent, ACTIVITY_ACTION_UNKNOWN);
      return;
    }

// Generic error
    final Toast toast = Toast.makeText(this, R.string.error_generic, Toast.LENGTH_LONG);
    toast.show();
  } // startActionEditor()


  /**
   * Starts the correct action editor activity for a new action in case the action class is known
   */
  private void startActionEditorByName (String actionName) {

    // Maps a simple class name, ignoring case, to an editor activity and a new-action request
    // code. Unknown names return without opening anything.
    Intent myIntent;
    int requestCode;

    // Addressing the On/Off action?
    if (actionName.equalsIgnoreCase( MyActionOnOff.class.getSimpleName() )) {
      requestCode = ACTIVITY_ONOFF;
      myIntent = new Intent(getApplicationContext(), ActivityActionOff.class);
    }
// Addressing the Scene action?
    else if (actionName.equalsIgnoreCase( MyActionScene.class.getSimpleName() )) {
      requestCode = ACTIVITY_SCENE;
      myIntent = new Intent(getApplicationContext(), ActivityActionScene.class);
    }

// Addressing the SceneStore action?
    else if (actionName.equalsIgnoreCase( MyActionSceneStore.class.getSimpleName() )) {
      requestCode = ACTIVITY_SCENESTOR;
      myIntent = new Intent(getApplicationContext(), ActivityActionSceneStore.class);
    }

// Addressing the MyActionFlash action?
    else if (actionName.equalsIgnoreCase( MyActionFlash.class.getSimpleName() )) {
      requestCode = ACTIVITY_FLASHLIST;
      myIntent = new Intent(getApplicationContext(), ActivityActionFlash.class);
    }

// MyActionBrightness
      else if (actionName.equalsIgnoreCase( MyActionBrightness.class.getSimpleName() )) {
      requestCode = ACTIVITY_BRIGHTNESS;
      myIntent = new Intent(getApplicationContext(), ActivityActionBrightness.class);
    }

// Addressing the MyActionColorloop action?
    else if (actionName.equalsIgnoreCase( MyActionColorloop.class.getSimpleName() )) {
      requestCode = ACTIVITY_COLORLOOP_LIST;
      myIntent = new Intent(getApplicationContext(), ActivityActionColorloop.class);
    }

// Addressing the MyActionColor action?
    else if (actionName.equalsIgnoreCase( MyActionColor.class.getSimpleName() )) {
      requestCode = ACTIVITY_COLOR_LIST;
      myIntent = new Intent(getApplicationContext(), ActivityActionColor.class);
    }

// Addressing the MyActionCt action?
    else if (actionName.equalsIgnoreCase( MyActionCt.class.getSimpleName() )) {
      requestCode = ACTIVITY_ACTION_CTLIST;
      myIntent = new Intent(getApplicationContext(), ActivityActionCt.class);
    }

// Addressing the MyActionHue action?
    else if (actionName.equalsIgnoreCase( MyActionHue.class.getSimpleName() )) {
      requestCode = ACTIVITY_ACTION_HUELIST;
      myIntent = new Intent(getApplicationContext(), ActivityActionHue.class);
    }

// Addressing the MyActionMemory action?
    else if (actionName.equalsIgnoreCase( MyActionMemory.class.getSimpleName() )) {
      requestCode = ACTIVITY_ACTION_MEMORYLIST;
// Abort in case no sensors are present
      if (statusSensors.size() <= 0) {
        final Toast toast = Toast.makeText(this, R.string.toast_no_memory_sensors, Toast.LENGTH_LONG);
        toast.show();
        return;
      }
      myIntent = new Intent(getApplicationContext(), ActivityActionMemory.class);
      myIntent.putExtra("EXTRA_SENSOR_LIST", statusSensors);
    }

      // Addressing the MyActionFlag action?
      else if (actionName.equalsIgnoreCase( MyActionFlag.class.getSimpleName() )) {
        requestCode = ACTIVITY_FLAG_LIST;
// Abort in case no sensors are present
        if (flagSensors.size() <= 0) {
          final Toast toast = Toast.makeText(this, R.string.toast_no_memory_sensors, Toast.LENGTH_LONG);
          toast.show();
          return;
        }
        myIntent = new Intent(getApplicationContext(), ActivityActionFlag.class);
        myIntent.putExtra("EXTRA_SENSOR_LIST", flagSensors);
      }

      // Addressing the MyActionSensorSwitch action?
    else if (actionName.equalsIgnoreCase( MyActionSensorSwitch.class.getSimpleName() )) {
      requestCode = ACTIVITY_SENSOR_SWITCH_LIST;
// Abort in case no sensors are present
      if (sensors.size() <= 0) {
        final Toast toast = Toast.makeText(this, 2132018924, Toast.LENGTH_LONG);
        toast.show();
        return;
      }
      myIntent = new Intent(getApplicationContext(), ActivityActionSensorSwitch.class);
      myIntent.putExtra("EXTRA_SENSOR_LIST", sensors);
    }

      // Addressing the MyActionTimer action?
    else if (actionName.equalsIgnoreCase( MyActionTimer.class.getSimpleName() )) {
      requestCode = ACTIVITY_TIMER_LIST;
// Abort in case no timer are present
      if (schedules.size() <= 0) {
        final Toast toast = Toast.makeText(this, R.string.toast_no_timers, Toast.LENGTH_LONG);
        toast.show();
        return;
      }
      myIntent = new Intent(getApplicationContext(), ActivityActionTimer.class);
      myIntent.putExtra("EXTRA_TIMERS_LIST", schedules);
    }

// Unknown action class
    else return;

    // Reached only when a branch set both myIntent and requestCode; the unknown case returned
    // above.
    startActivityForResult(myIntent, requestCode);
// The result is sent back to onActivityResult
  } // startActionEditorByName()


  /**
   * Splits the sensors list into "status" sensors and "flag" sensors, needed for the action editors
   * The arraylist must exist!
   */
  private void splitSensors() {

// No sensors?
    if (sensors.size() <= 0) return;

// Split the sensors list into status sensors and flag sensors
    statusSensors.clear();
    // Both lists are cleared before refilling so that repeated calls do not add duplicates.
    flagSensors.clear();
    // Sensors that are neither generic status nor generic flag stay only in sensors.
    for (int i=0; i<sensors.size(); i++) {
      // Every entry must be a MySensor, or the cast throws.
      final MySensor s = (MySensor)sensors.get(i);
      if (s instanceof MySensorGenericStatus) statusSensors.add(s);
        else if (s instanceof MySensorGenericFlag) flagSensors.add(s);
    }
  }


  /**
   * Validates the entered properties and returns them to the caller
   */
  private void validateAndSave() {

// Verify the name
    if (schedule.name.length() == 0) {
      // The name is checked as typed in onTextEdited; an empty name blocks saving with a toast.
      Toast.makeText(getApplicationContext(), getString(R.string.error_schedule_blankname_text), Toast.LENGTH_LONG).show();
      return;
    }
    // Names longer than 33 characters are rejected. The check runs on the name before returnResult
    // sanitizes it.
    if (schedule.name.length() > 33) {
      Toast.makeText(getApplicationContext(), R.string.error_schedule_too_longname_text, Toast.LENGTH_LONG).show();
      return;
    }
    // Only one-off schedules are checked against the current time, so recurring ones may use any
    // time of day. This depends on applyTimeFields having already written the UI values into
    // schedule.time.
    if (schedule.recurrenceDays==0) {
      Date today = new Date();
      if (schedule.time.getTime() < today.getTime()) {
      Toast.makeText(getApplicationContext(), R.string.error_schedule_timeinthepast_text, Toast.LENGTH_LONG).show();
      return;
      }
    }

    // On success the result is set before finish; any failed check returns earlier and leaves the
    // activity open.
    returnResult();
    finish();
  }


  /**
   * Fills in the date, time and recurrence information from the UI
   */
  private void applyTimeFields() {

   // The recurrence is read from the weekday rows first, because it decides whether the date part
   // is written.
   updateRecurrence();

   Date tmpTime = schedule.time;
   // The date is written only for one-off schedules; recurring ones keep whatever date
   // schedule.time already had.
   if (schedule.recurrenceDays == 0) {
      // Setting the day to 1 first stops setYear and setMonth from rolling over. For example, with
      // the day still at 31, moving to a 30-day month would carry into the following month before
      // setDate(day) runs.
      tmpTime.setDate(1);
      tmpTime.setYear(year - 1900);
      tmpTime.setMonth(month - 1);
      tmpTime.setDate(day);
      tmpTime = schedule.time;
   }
   // The time of day is written in both cases, directly on schedule.time, because tmpTime is the
   // same Date object.
   tmpTime.setHours(hour);
   tmpTime.setMinutes(minute);
   tmpTime.setSeconds(second);
 }



  /**
   * Returns successfully to parent
   */

  private void returnResult() {

    // The launching intent is reused as the result, so its other extras go back too, with the
    // schedule and edit index overwritten.
    final Intent myIntent = getIntent();
// sanitize the name string
    schedule.name = AppUtils.sanitizeName(schedule.name);
    myIntent.putExtra("EXTRA_SCHEDULE_CLASS", schedule);
    myIntent.putExtra("EXTRA_SCHEDULE_EDITINDEX", editIndex);
    // Only sets the result; validateAndSave calls finish afterwards.
    setResult(RESULT_OK, myIntent);
  } // returnResult()


  // ******* some Event Listener ************************************************

  // Click Listener checkbox row
  @Override
  public void onItemClick(NamedItem item, int position, int viewId, int groupId) {

    // groupId is the element id given to each adapter in onCreate.
    switch (groupId) {
      case ELEMENT_SCHEDULE_INFO: //calendar / timepicker
        // Position 0 is the date row or recurrence label and opens the calendar; position 1 is the
        // time row and opens the time picker.
        if (position == 0) {
          // Show Calendar
          final Intent aIntent = new Intent(getApplicationContext(), ActivityCalendar.class);
          // The calendar gets the full year and the 1-based month, and answers under the same keys
          // that the ACTIVITY_DATE_CALENDAR case reads.
          aIntent.putExtra("EXTRA_DATE_YEAR", year);
          aIntent.putExtra("EXTRA_DATE_MONTH", month);
          aIntent.putExtra("EXTRA_DATE_DAY", day);
          startActivityForResult(aIntent, ACTIVITY_DATE_CALENDAR);
          break;
        }

        if (position == 1) {
          // Opens the time picker
          final TimePickerDialog dialog = TimePickerDialog.create(this, this,
                  hour, minute, second, true);
          dialog.show(getFragmentManager());
          break;
        }
        break;

      // The click only reports the item. The flag is flipped here before updateRecurrence reads
      // every row, so this order matters.
      case ELEMENT_SCHEDULE_DAYS:
// Retrieve the selection status of the clicked item
        boolean selected = item.flagged;
// Toggle the selected item
        item.flagged = !selected;
// Update the recurrence to store in the schedule
        updateRecurrence();
        // Update the screen
        refreshInfoRows();
        break;

      case ELEMENT_SCHEDULE_ENABLED:
        // The state-only row is flipped here and copied into schedule.silent.
        boolean selected2 = item.flagged;
        item.flagged = !selected2;
        // a checked "enable" switch removes recurrence
        schedule.silent = item.flagged;
        // Only checking the box, not unchecking it, clears recurrence. For example, with Monday
        // set, checking it makes silent true, sets recurrenceDays to 0 and unchecks all weekday
        // rows.
        if ((selected2==false) && (schedule.recurrenceDays>0)) {
          schedule.recurrenceDays = 0;
          weekdayList.clearSelection();
        }
        // Update the screen
        refreshInfoRows();
        break;

    } // switch myType
  } // onItemClick()


  // Listener for text changes (EditText)
  @Override
  public void onTextEdited(int adapterId, int viewId, String newText) {

    // Called for each text change; the name is stored raw and only validated on save.
    switch (adapterId) {
      case ELEMENT_SCHEDULE_NAME:
        schedule.name = newText;
        break;
      case ELEMENT_SCHEDULE_COUNT:
        try {
          // Text that does not parse, such as empty or "12a", keeps the previous minutesOfDay and
          // shows no error.
          schedule.minutesOfDay = Integer.parseInt(newText);
        } catch (Exception e) {
          break;
        }
        break;
    }
  }



  /////// Time picker dialog callbacks

  @Override
  public void onTimeSet(TimePicker2022 view, int hours, int minutes, int seconds) {
    // Only the fields change here; schedule.time is updated later by applyTimeFields.
    this.hour   = hours;
    this.minute = minutes;
    this.second = seconds;
    refreshInfoRows();
  }



  //// Click listeners for action button

  @Override
  public void onActionClick() {
    // put all the entries together into the EXTRA_ENTRY_LIST array list
    final ArrayList list = new ArrayList();
    // The entry order defines EXTRA_SELECTED: 0 edits the current action and 1 picks a new action
    // type, as handled in the SELECTORACTIVITY_ACTIONSELECTION case.
    list.add(new IdLabel(getString(R.string.select_addition), R.drawable.ic_expand_more_24dp));
    list.add(new IdLabel(getString(R.string.select_alternativ), R.drawable.ic_expand_more_24dp));

    final Intent myIntent = new Intent(this, ActivityPopup.class);
    myIntent.putExtra("EXTRA_ENTRY_LIST", list);
    myIntent.putExtra("EXTRA_TITLE", getString(R.string.select));
    // The popup's choice comes back to onActivityResult under SELECTORACTIVITY_ACTIONSELECTION.
    startActivityForResult(myIntent, SELECTORACTIVITY_ACTIONSELECTION);

  }

} // class ActivityScheduleAlarm()
