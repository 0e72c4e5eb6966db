/*
 * Edits a single Schedule (its name, delay, action, recurrence slider value and silent flag) and
 * hands the edited copy back to the activity that launched it. onCreate reads the incoming
 * schedule, edit index and sensor list from the intent, or builds a default schedule. It copies
 * the schedule into a working object and builds five RecyclerView rows, whose listener callbacks
 * write straight into that copy. Editing the action starts in a two-entry popup. The popup leads
 * either to the editor for the current action type, which uses request codes 1000 to 1015 and
 * changes the action in place, or through a selection activity (request 550) to a new-action
 * editor, which uses codes 100 to 114 and replaces the action. Save validates the copy, returns it
 * as RESULT_OK and finishes. Back finishes at once when nothing changed and otherwise asks whether
 * to save or exit.
 */
package de.dravilix.all4hue.activities;

import androidx.appcompat.app.AppCompatActivity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuInflater;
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
import app.adapter.SliderItem;
import app.adapter.TimePickerItem;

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
import de.dravilix.all4hue.components.MyActionSensorSwitch;
import de.dravilix.all4hue.components.MyActionUnknown;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.components.MySensor;
import de.dravilix.all4hue.components.MySensorGenericFlag;
import de.dravilix.all4hue.components.MySensorGenericStatus;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The activity itself is the listener for every row type, so each row callback updates the working
 * schedule directly instead of the values being read back from the views at save time.
 */
public class ActivityScheduleTimer extends AppCompatActivity
        implements TimePickerItem.TimeListener, EditTextItemAdapter.OnTextEditListener,
                   ActionItemAdapter.OnActionClickListener, SliderItem.ProgressListener,
                   SelectableListAdapter3.ItemClickListener
{
    /**
     * Hosts the single ItemAdapter and is invalidated after each adapter refresh.
     */
    private MyRecyclerView              recyclerView = null;
    /**
     * Holds the rows in the order onCreate adds them: name, time, action, recurrence slider,
     * silent flag.
     */
    private ItemAdapter                 adapter = null;
    // Line items
    private EditTextItemAdapter         nameRow = null;
    /**
     * A one-item selectable list built with groupId 2, which is the value onItemClick checks
     * before it toggles the silent flag.
     */
    private SelectableListAdapter3      flagRow = null;
    /**
     * The only row redrawn from schedule.action; refreshView pushes the current type, summary and
     * kind into it after each accepted action result.
     */
    private ActionItemAdapter           actionRow = null;
    /**
     * Built from the schedule's delay split into hour, minute and second; onTimeChanged reports
     * changes back.
     */
    private TimePickerItem              timeRow = null;
    /**
     * Slider bound to schedule.recurrenceDays; onItemClick moves it back to 0 when the silent flag
     * is toggled while it sits at 100.
     */
    private SliderItem                  modeRow = null;
    private ArrayList<Object>           scenes = new ArrayList<>();
    private ArrayList<Object>           groups = new ArrayList<>();
    private GlobalData                  globalData = null;
    /**
     * Working copy built from originalSchedule in onCreate; every row callback and action result
     * writes here, and only this object is returned on save.
     */
    private Schedule                    schedule = null;
    /**
     * Either the schedule passed in by the caller or a freshly built default; onBackPressed
     * compares the working copy against it to decide whether to prompt.
     */
    private Schedule                    originalSchedule = null;
    /**
     * Passed through unchanged to the result so the caller can tell which entry was edited; stays
     * -1 when the intent carries no index.
     */
    private int                         editIndex = -1;
    private int                         selectedPosition = -1;
    /**
     * Set after every action result that reaches the end of onActivityResult, so back prompts to
     * save even when differsFrom reports no difference between the two schedules.
     */
    private boolean                     modified = false;
    // Sensors list
    private ArrayList<Object>           sensors = new ArrayList<>();
    /**
     * Subset of sensors holding only MySensorGenericStatus entries, filled by splitSensors and
     * sent to the MyActionMemory editor; that editor is not opened while this list is empty.
     */
    private ArrayList<Object>           statusSensors = new ArrayList<>();
    /**
     * Subset of sensors holding only MySensorGenericFlag entries, filled by splitSensors and sent
     * to the MyActionFlag editor; that editor is not opened while this list is empty.
     */
    private ArrayList<Object>           flagSensors = new ArrayList<>();
    // data repository
    private Bridge                      dataRepository = null;

    /**
     * Neutral button of the unsaved-changes dialog; finishes without calling setResult, so the
     * edits are dropped.
     */
    private final class ExitListener implements DialogInterface.OnClickListener
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            finish();
        }
    }

    /**
     * Negative button of the unsaved-changes dialog; if validation fails the toast appears and the
     * activity stays open for correction.
     */
    private final class ConfirmSaveListener implements DialogInterface.OnClickListener
    {
        @Override
        public void onClick(DialogInterface dialog, int id)
        {
            validateAndSave();
        }
    }

    /**
     * Only the action row takes new content, because it is the one row whose text depends on an
     * object that is replaced or changed elsewhere; notifyDataSetChanged then rebinds every row
     * and invalidate redraws the list.
     */
    private void refreshView()
    {
        // refresh action row
        actionRow.updateContent(schedule.action.getType(), schedule.action.getSummary(this), schedule.action.getKind());
        adapter.notifyDataSetChanged();
        recyclerView.invalidate();
    }

    /**
     * Opens the editor for an existing action, picking it by the action's runtime type and sending
     * the action's current fields as extras. Each branch uses a request code in the 1000s, which
     * onActivityResult treats as an in-place edit of schedule.action. The first instanceof that
     * matches wins, so if any of these classes extend one another, a subclass check must stay
     * above its parent's. The popup handler passes pos as -1.
     */
    private void startActionEditor(MyAction a, int pos)
    {
        Intent intent;
        int request = -1;
        // Scene action
        if (a instanceof MyActionScene)
        {
            intent = new Intent(getApplicationContext(), ActivityActionScene.class);
            // For scene actions the scene id is kept in the action's detail field, which is the
            // field the 1006 result writes back.
            intent.putExtra("EXTRA_SCENE_ID", a.detail);
            intent.putExtra("EXTRA_ACTION_INDEX", pos);
            request = 1006;
            startActivityForResult(intent, request);
        }
        // SceneStore action
        else if (a instanceof MyActionSceneStore)
        {
            intent = new Intent(getApplicationContext(), ActivityActionSceneStore.class);
            intent.putExtra("EXTRA_SCENE_ID", a.detail);
            intent.putExtra("EXTRA_ACTION_INDEX", pos);
            request = 1011;
            startActivityForResult(intent, request);
        }
        // On-Off action
        else if (a instanceof MyActionOnOff)
        {
            intent = new Intent(getApplicationContext(), ActivityActionOff.class);
            // For on-off actions the generic fields state, count and priority carry the group id,
            // the on value and the transition time; the 1005 result writes these same three
            // fields.
            intent.putExtra("EXTRA_GROUP_ID", a.state);
            intent.putExtra("EXTRA_ACTION_ON", a.count);
            intent.putExtra("EXTRA_TRANSTIME", a.priority);
            intent.putExtra("EXTRA_ACTION_INDEX", pos);
            request = 1005;
            startActivityForResult(intent, request);
        }
        // Alert action
        else if (a instanceof MyActionFlash)
        {
            MyActionFlash aa = (MyActionFlash)a;
            intent = new Intent(getApplicationContext(), ActivityActionFlash.class);
            intent.putExtra("EXTRA_GROUP_ID", a.state);
            // Only the flash subclass has flashMode, so the cast is needed to read it; the 1003
            // result casts schedule.action the same way when it writes the mode back.
            intent.putExtra("EXTRA_ACTION_MODE", aa.flashMode);
            intent.putExtra("EXTRA_ACTION_INDEX", pos);
            request = 1003;
            startActivityForResult(intent, request);
        }
        // Colorloop action
        else if (a instanceof MyActionColorloop)
        {
            intent = new Intent(getApplicationContext(), ActivityActionColorloop.class);
            intent.putExtra("EXTRA_GROUP_ID", a.state);
            intent.putExtra("EXTRA_ACTION_ON", a.count);
            intent.putExtra("EXTRA_ACTION_INDEX", pos);
            request = 1002;
            startActivityForResult(intent, request);
        }
        // Brightness action
        else if (a instanceof MyActionBrightness)
        {
            intent = new Intent(getApplicationContext(), ActivityActionBrightness.class);
            intent.putExtra("EXTRA_GROUP_ID", a.state);
            // Brightness keeps its mode in index and its level in count; the 1000 result writes
            // those same fields back.
            intent.putExtra("EXTRA_MODE", a.index);
            intent.putExtra("EXTRA_VALUE", a.count);
            intent.putExtra("EXTRA_TRANSTIME", a.priority);
            intent.putExtra("EXTRA_ACTION_INDEX", pos);
            request = 1000;
            startActivityForResult(intent, request);
        }
        // Color action
        else if (a instanceof MyActionColor)
        {
            MyActionColor aa = (MyActionColor)a;
            intent = new Intent(getApplicationContext(), ActivityActionColor.class);
            intent.putExtra("EXTRA_GROUP_ID", a.state);
            intent.putExtra("EXTRA_ACTION_MODE", a.index);
            // Colour coordinates live only on MyActionColor, so they are read through the cast
            // while mode and group come from the base fields.
            intent.putExtra("EXTRA_COLOR_X", aa.colorX);
            intent.putExtra("EXTRA_COLOR_Y", aa.colorY);
            intent.putExtra("EXTRA_TRANSTIME", aa.priority);
            intent.putExtra("EXTRA_ACTION_INDEX", pos);
            request = 1001;
            startActivityForResult(intent, request);
        }
        // Ct (temperature) action
        else if (a instanceof MyActionCt)
        {
            MyActionCt aa = (MyActionCt)a;
            intent = new Intent(getApplicationContext(), ActivityActionCt.class);
            intent.putExtra("EXTRA_GROUP_ID", a.state);
            intent.putExtra("EXTRA_ACTION_MODE", a.index);
            // The colour temperature is read from the MyActionCt field ctValue; the 1008 result
            // writes it back through the same cast.
            intent.putExtra("EXTRA_CT", aa.ctValue);
            intent.putExtra("EXTRA_TRANSTIME", a.priority);
            intent.putExtra("EXTRA_ACTION_INDEX", pos);
            request = 1008;
            startActivityForResult(intent, request);
        }
        // Hue (colorhue) action
        else if (a instanceof MyActionHue)
        {
            MyActionHue aa = (MyActionHue)a;
            intent = new Intent(getApplicationContext(), ActivityActionHue.class);
            intent.putExtra("EXTRA_GROUP_ID", a.state);
            intent.putExtra("EXTRA_ACTION_MODE", a.index);
            // The hue value is read from the MyActionHue field hueValue; the 1015 result writes it
            // back through the same cast.
            intent.putExtra("EXTRA_HUE", aa.hueValue);
            intent.putExtra("EXTRA_TRANSTIME", a.priority);
            intent.putExtra("EXTRA_ACTION_INDEX", pos);
            request = 1015;
            startActivityForResult(intent, request);
        }
        // GenericStatus action
        else if (a instanceof MyActionMemory)
        {
            // The status editor needs at least one generic status sensor to choose from. With
            // none, the int form of Toast.makeText shows a string resource and the method returns
            // without launching anything.
            if (statusSensors.size() <= 0)
            {
                Toast toast = Toast.makeText(this, 2132018921, Toast.LENGTH_LONG);
                toast.show();
                return;
            }
            intent = new Intent(getApplicationContext(), ActivityActionMemory.class);
            intent.putExtra("EXTRA_ACTION_VALUE", a.index);
            intent.putExtra("EXTRA_ACTION_ID", a.key);
            intent.putExtra("EXTRA_ACTION_INDEX", pos);
            // The whole filtered list is put into the intent, so its elements have to be
            // serializable for the extra to be stored.
            intent.putExtra("EXTRA_SENSOR_LIST", statusSensors);
            request = 1004;
            startActivityForResult(intent, request);
        }
        // GenericFlag action
        else if (a instanceof MyActionFlag)
        {
            // Same guard as the status branch, but against the flag-sensor subset.
            if (flagSensors.size() <= 0)
            {
                Toast toast = Toast.makeText(this, 2132018921, Toast.LENGTH_LONG);
                toast.show();
                return;
            }
            MyActionFlag aa = (MyActionFlag)a;
            intent = new Intent(getApplicationContext(), ActivityActionFlag.class);
            intent.putExtra("EXTRA_ACTION_VALUE", aa.flagValue);
            intent.putExtra("EXTRA_ACTION_ID", a.key);
            intent.putExtra("EXTRA_ACTION_INDEX", pos);
            intent.putExtra("EXTRA_SENSOR_LIST", flagSensors);
            request = 1012;
            startActivityForResult(intent, request);
        }
        // Sensorswitch action
        else if (a instanceof MyActionSensorSwitch)
        {
            // Sensor-switch actions draw on the full sensors list rather than a filtered subset,
            // so only a completely empty list blocks this editor.
            if (sensors.size() <= 0)
            {
                // no sensors
                Toast toast = Toast.makeText(this, 2132018924, Toast.LENGTH_LONG);
                toast.show();
                return;
            }
            MyActionSensorSwitch aa = (MyActionSensorSwitch)a;
            intent = new Intent(getApplicationContext(), ActivityActionSensorSwitch.class);
            intent.putExtra("EXTRA_ACTION_VALUE", aa.flagValue);
            intent.putExtra("EXTRA_ACTION_ID", a.key);
            intent.putExtra("EXTRA_ACTION_INDEX", pos);
            intent.putExtra("EXTRA_SENSOR_LIST", sensors);
            request = 1013;
            startActivityForResult(intent, request);
        }
        // Unknown action
        else if (a instanceof MyActionUnknown)
        {
            // Request 1010 has no case in onActivityResult, so whatever this editor returns
            // reaches the default branch and leaves the schedule and the modified flag untouched.
            intent = new Intent(getApplicationContext(), ActivityActionUnknown.class);
            MyActionUnknown aa = (MyActionUnknown)a;
            intent.putExtra("EXTRA_ADDRESS", aa.label2);
            intent.putExtra("EXTRA_BODY", aa.kind);
            intent.putExtra("EXTRA_BODY_PARAM", aa.payloadText);
            intent.putExtra("EXTRA_METHOD", aa.source);
            request = 1010;
            startActivityForResult(intent, request);
        }
        // not recognized at all
        else
        {
            // A type not matched above shows a string-resource message and opens no editor.
            Toast toast = Toast.makeText(this, 2132018927, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Opens the editor for a brand-new action chosen by class simple name, compared without regard
     * to case. Request codes 100 to 114 tell onActivityResult to build a new action object and
     * replace schedule.action. Apart from the sensor lists, no current values are sent, because
     * there is no existing action of that type to start from. A name matching no branch returns
     * silently with nothing started.
     */
    private void startActionEditorByClass(String classname)
    {
        Intent intent;
        int request;
        // On-Off action
        if (classname.equalsIgnoreCase(MyActionOnOff.class.getSimpleName()))
        {
            intent = new Intent(getApplicationContext(), ActivityActionOff.class);
            request = 105;
        }
        // Scene action
        else if (classname.equalsIgnoreCase(MyActionScene.class.getSimpleName()))
        {
            intent = new Intent(getApplicationContext(), ActivityActionScene.class);
            request = 106;
        }
        // SceneStore action
        else if (classname.equalsIgnoreCase(MyActionSceneStore.class.getSimpleName()))
        {
            intent = new Intent(getApplicationContext(), ActivityActionSceneStore.class);
            request = 110;
        }
        // Alert action
        else if (classname.equalsIgnoreCase(MyActionFlash.class.getSimpleName()))
        {
            intent = new Intent(getApplicationContext(), ActivityActionFlash.class);
            request = 103;
        }
        // Brightness action
        else if (classname.equalsIgnoreCase(MyActionBrightness.class.getSimpleName()))
        {
            intent = new Intent(getApplicationContext(), ActivityActionBrightness.class);
            request = 100;
        }
        // Colorloop action
        else if (classname.equalsIgnoreCase(MyActionColorloop.class.getSimpleName()))
        {
            intent = new Intent(getApplicationContext(), ActivityActionColorloop.class);
            request = 102;
        }
        // Color action
        else if (classname.equalsIgnoreCase(MyActionColor.class.getSimpleName()))
        {
            intent = new Intent(getApplicationContext(), ActivityActionColor.class);
            request = 101;
        }
        // Ct (Temperature) action
        else if (classname.equalsIgnoreCase(MyActionCt.class.getSimpleName()))
        {
            intent = new Intent(getApplicationContext(), ActivityActionCt.class);
            request = 108;
        }
        // Hue (colorhue) action
        else if (classname.equalsIgnoreCase(MyActionHue.class.getSimpleName()))
        {
            intent = new Intent(getApplicationContext(), ActivityActionHue.class);
            request = 114;
        }
        // GenericStatus action
        else if (classname.equalsIgnoreCase(MyActionMemory.class.getSimpleName()))
        {
            // As in startActionEditor, the sensor-based editors are refused with a toast when
            // their sensor list is empty, before any intent is built.
            if (statusSensors.size() <= 0)
            {
                Toast toast = Toast.makeText(this, 2132018921, Toast.LENGTH_LONG);
                toast.show();
                return;
            }
            intent = new Intent(getApplicationContext(), ActivityActionMemory.class);
            intent.putExtra("EXTRA_SENSOR_LIST", statusSensors);
            request = 104;
        }
        // GenericFlag action
        else if (classname.equalsIgnoreCase(MyActionFlag.class.getSimpleName()))
        {
            if (flagSensors.size() <= 0)
            {
                Toast toast = Toast.makeText(this, 2132018921, Toast.LENGTH_LONG);
                toast.show();
                return;
            }
            intent = new Intent(getApplicationContext(), ActivityActionFlag.class);
            intent.putExtra("EXTRA_SENSOR_LIST", flagSensors);
            request = 112;
        }
        // SensorSwitch action
        else if (classname.equalsIgnoreCase(MyActionSensorSwitch.class.getSimpleName()))
        {
            if (sensors.size() <= 0)
            {
                // no sensors for SensorSwitch action
                Toast toast = Toast.makeText(this, 2132018924, Toast.LENGTH_LONG);
                toast.show();
                return;
            }
            intent = new Intent(getApplicationContext(), ActivityActionSensorSwitch.class);
            intent.putExtra("EXTRA_SENSOR_LIST", sensors);
            request = 111;
        }
        else
            return;
        // Reached only by the matched branches; each one assigned both intent and request, and the
        // unmatched case returned above.
        startActivityForResult(intent, request);
    }

    /**
     * Rebuilds statusSensors and flagSensors from sensors. Both subsets are cleared first, so
     * calling it again does not duplicate entries. Each element is cast to MySensor, so the list
     * must hold only MySensor objects. Sensors of any other subtype stay only in the full list,
     * which the sensor-switch editor uses. When sensors is empty both subsets keep their existing
     * contents, which are empty on the call from onCreate.
     */
    private void splitSensors()
    {
        if (sensors.size() > 0)
        {
            statusSensors.clear();
            flagSensors.clear();
            MySensor s;
            for (int i = 0; i < sensors.size(); i++)
            {
                // add sensor to appropriate list, based type
                s = (MySensor)sensors.get(i);
                if (s instanceof MySensorGenericStatus)
                    statusSensors.add(s);
                else if (s instanceof MySensorGenericFlag)
                    flagSensors.add(s);
            }
        }
    }

    /**
     * Runs three checks in a fixed order, and the first failure shows a toast and returns with the
     * activity still open. A name of 34 characters is rejected while 33 passes. A delay of exactly
     * 0 seconds is rejected, so 0:00:00 on the picker cannot be saved. Only after all three pass
     * is the result set and the activity finished; finish must come after returnResult so the
     * result is in place when the activity closes.
     */
    private void validateAndSave()
    {
        // check for empty name
        if (schedule.name.length() == 0)
        {
            Toast.makeText(getApplicationContext(), getString(2132017919), Toast.LENGTH_LONG).show();
            return;
        }
        // check for name too long
        if (schedule.name.length() > 33)
        {
            Toast.makeText(getApplicationContext(), 2132018909, Toast.LENGTH_LONG).show();
            return;
        }
        // check for zero delay
        if (schedule.delaySeconds == 0)
        {
            Toast.makeText(getApplicationContext(), 2132019243, Toast.LENGTH_LONG).show();
            return;
        }
        returnResult();
        // close the activity
        finish();
    }

    private void clearFocus()
    {
    }

    /**
     * Reuses the launching intent as the result data, so any extras the caller put in come back
     * along with the schedule. The name is passed through sanitizeName and written back into the
     * working schedule before the schedule is stored under EXTRA_SCHEDULE_CLASS. setResult only
     * records the result; closing is left to the caller.
     */
    private void returnResult()
    {
        Intent data = getIntent();
        schedule.name = AppUtils.sanitizeName(schedule.name);
        data.putExtra("EXTRA_SCHEDULE_CLASS", schedule);
        data.putExtra("EXTRA_SCHEDULE_EDITINDEX", editIndex);
        setResult(RESULT_OK,data);
    }

    /**
     * Only groupId 2, the silent-flag row, is handled. The click inverts the item's flagged state
     * and mirrors it into schedule.silent, so the row and the schedule stay in step. If the
     * recurrence slider is at 100, it is moved to 0 in both the schedule and the slider, whether
     * the flag was switched on or off. For example, with the slider at 100, a tap gives silent
     * true and recurrence 0. Together with onValueChanged this keeps silent mode and a recurrence
     * value of 100 from being set together.
     */
    @Override
    public void onItemClick(NamedItem item, int index, int viewId, int groupId)
    {
        if (groupId == 2)
        {
            // update silent mode
            boolean b = !item.flagged;
            item.flagged = b;
            schedule.silent = b;
            // reset the recurrence slider when it is at 100
            if (schedule.recurrenceDays == 100)
            {
                schedule.recurrenceDays = 0;
                modeRow.setProgress3(0);
            }
            // refresh view
            adapter.notifyDataSetChanged();
            recyclerView.invalidate();
        }
    }

    /**
     * Every slider value is stored as is; id and index are ignored because this activity has only
     * one slider. At exactly 100 the silent flag is cleared in both the schedule and the flag row,
     * the counterpart of the reset in onItemClick.
     */
    @Override
    public void onValueChanged(int id, int index, int value)
    {
        schedule.recurrenceDays = value;
        if (value == 100)
        {
            // reset silent entry
            schedule.silent = false;
            flagRow.clearSelection();
            // refresh view
            adapter.notifyDataSetChanged();
            recyclerView.invalidate();
        }
    }

    /**
     * 111 is the id given to the name row in onCreate, so other text rows would be ignored. The
     * value is stored unchecked; length and emptiness are tested only by validateAndSave, and
     * sanitizing happens in returnResult.
     */
    @Override
    public void onTextEdited(int adapterId, int viewId, String value)
    {
        // update schedule name string
        if(adapterId == 111)
            schedule.name = value;
    }

    /**
     * Turns the picker's three parts into a total in seconds. For example, 1 h 2 min 3 s gives
     * 3600 + 120 + 3 = 3723. There is no upper clamp here, and a total of 0 is refused only at
     * save time.
     */
    @Override
    public void onTimeChanged(int hour, int min, int sec)
    {
        schedule.delaySeconds = hour * 3600 + min * 60 + sec;
        // refresh view
        adapter.notifyDataSetChanged();
        recyclerView.invalidate();
    }

    /**
     * Offers two choices in a popup. The handler for request 12345 acts on the selected position,
     * not on the label: position 0 edits the current action and position 1 picks a different kind
     * of action. The order in which the entries are added therefore decides what each one does.
     * Both labels and the title come from string resources.
     */
    @Override
    public void onActionClick()
    {
        ArrayList<IdLabel> actions = new ArrayList<>();
        IdLabel action0 = new IdLabel(getString(2132019241), 2131231000);
        actions.add(action0);
        IdLabel action1 = new IdLabel(getString(2132019240), 2131231000);
        actions.add(action1);
        // start the action selection popup over this activity
        Intent intent = new Intent(this, ActivityPopup.class);
        intent.putExtra("EXTRA_ENTRY_LIST", actions);
        intent.putExtra("EXTRA_TITLE", getString(2132019242));
        startActivityForResult(intent, 12345);
    }

    /**
     * Handles three groups of request codes. Codes 100 to 114 build a new action and replace
     * schedule.action. Codes 1000 to 1015 change the existing action in place. Codes 550 and 12345
     * only start further activities and return. Each branch returns early on a result other than
     * RESULT_OK, on missing extras or on a missing required id, and then neither the view nor
     * modified changes. Only a branch that ends with break reaches the refresh and the modified
     * flag at the bottom.
     */
    @Override
    public void onActivityResult(int request, int result, Intent data)
    {
        super.onActivityResult(request, result, data);
        Bundle extras;
        switch (request)
        {
            // Brightness action
            case 100:
            {
                if (result != RESULT_OK)
                    return;
                extras = data.getExtras();
                if (extras == null)
                    return;
                // For new brightness, colour, ct and hue actions the group id defaults to "0" and
                // is not checked for emptiness, so a result without a group id still creates an
                // action.
                String group = extras.getString("EXTRA_GROUP_ID", "0");
                String name = extras.getString("EXTRA_GROUP_NAME", "");
                int mode = extras.getInt("EXTRA_MODE", 0);
                int value = extras.getInt("EXTRA_VALUE", 0);
                int time = extras.getInt("EXTRA_TRANSTIME", 4);
                // The new object replaces the old action outright, and the transition time goes
                // into the base priority field after construction because the constructor does not
                // take it.
                schedule.action = new MyActionBrightness(this, group, name, mode, value);
                schedule.action.priority = time;
                break;
            }
            // Color action
            case 101:
            {
                if (result != RESULT_OK)
                    return;
                extras = data.getExtras();
                if (extras == null)
                    return;
                String group = extras.getString("EXTRA_GROUP_ID", "0");
                String name = extras.getString("EXTRA_GROUP_NAME", "");
                int mode = extras.getInt("EXTRA_ACTION_MODE", 0);
                double x = extras.getDouble("EXTRA_COLOR_X", 0.3333);
                double y = extras.getDouble("EXTRA_COLOR_Y", 0.3333);
                int time = extras.getInt("EXTRA_TRANSTIME", 4);
                schedule.action = new MyActionColor(this, group, name, mode, x, y);
                schedule.action.priority = time;
                break;
            }
            // Colorloop
            case 102:
            {
                if (result != RESULT_OK)
                    return;
                extras = data.getExtras();
                if (extras == null)
                    return;
                String group = extras.getString("EXTRA_GROUP_ID", "");
                String name = extras.getString("EXTRA_GROUP_NAME", "");
                // The editor returns the on state as an int; any value above 0 means on, so 1
                // gives true and 0 or a missing extra gives false.
                boolean on = extras.getInt("EXTRA_ACTION_ON", 0) > 0;
                // An empty group id means no group was chosen, so the current action is kept.
                if (group.length() <= 0)
                    return;
                schedule.action = new MyActionColorloop(this, group, name, on);
                break;
            }
            // Alert
            case 103:
            {
                if (result != RESULT_OK)
                    return;
                extras = data.getExtras();
                if (extras == null)
                    return;
                String group = extras.getString("EXTRA_GROUP_ID", "");
                String name = extras.getString("EXTRA_GROUP_NAME", "");
                int mode = extras.getInt("EXTRA_ACTION_MODE", 0);
                if (group.length() <= 0)
                    return;
                schedule.action = new MyActionFlash(this, group, name, mode);
                break;
            }
            // On-Off action
            case 105:
            {
                if (result != RESULT_OK)
                    return;
                extras = data.getExtras();
                if (extras == null)
                    return;
                String group = extras.getString("EXTRA_GROUP_ID", "");
                String name = extras.getString("EXTRA_GROUP_NAME", "");
                boolean on = extras.getInt("EXTRA_ACTION_ON", 0) > 0;
                int time = extras.getInt("EXTRA_TRANSTIME", 4);
                if (group.length() <= 0)
                    return;
                schedule.action = new MyActionOnOff(this, group, name, on);
                schedule.action.priority = time;
                break;
            }
            // Scene action
            case 106:
            {
                if (result != RESULT_OK)
                    return;
                extras = data.getExtras();
                if (extras == null)
                    return;
                String id = extras.getString("EXTRA_SCENE_ID", "");
                String name = extras.getString("EXTRA_SCENE_NAME", "");
                if (id.length() <= 0 || name.length() <= 0)
                    return;
                // Built with "0" as its last argument, the same value the 1006 edit case writes
                // into state.
                schedule.action = new MyActionScene(this, id, name, "0");
                break;
            }
            // SceneStore action
            case 110:
            {
                if (result != RESULT_OK)
                    return;
                extras = data.getExtras();
                if (extras == null)
                    return;
                String id = extras.getString("EXTRA_SCENE_ID", "");
                String name = extras.getString("EXTRA_SCENE_NAME", "");
                if (id.length() <= 0 || name.length() <= 0)
                    return;
                schedule.action = new MyActionSceneStore(this, id, name);
                break;
            }
            // GenericStatus action
            case 104:
            {
                if (result != RESULT_OK)
                    return;
                extras = data.getExtras();
                if (extras == null)
                    return;
                int status = extras.getInt("EXTRA_ACTION_VALUE", 0);
                String uniqueID = extras.getString("EXTRA_ACTION_ID", "");
                String name = extras.getString("EXTRA_ACTION_NAME", "");
                // Sensor-based results need both the sensor's unique id and its name; if either is
                // empty the current action is kept.
                if (uniqueID.length() <= 0 || name.length() <= 0)
                    return;
                schedule.action = new MyActionMemory(this, name, uniqueID, status);
                break;
            }
            // Ct action
            case 108:
            {
                if (result != RESULT_OK)
                    return;
                extras = data.getExtras();
                if (extras == null)
                    return;
                String group = extras.getString("EXTRA_GROUP_ID", "0");
                String name = extras.getString("EXTRA_GROUP_NAME", "");
                int mode = extras.getInt("EXTRA_ACTION_MODE", 0);
                int ct = extras.getInt("EXTRA_CT", 5500);
                int time = extras.getInt("EXTRA_TRANSTIME", 4);
                schedule.action = new MyActionCt(this, group, name, mode, ct);
                schedule.action.priority = time;
                break;
            }
            // Hue action
            case 114:
            {
                if (result != RESULT_OK)
                    return;
                extras = data.getExtras();
                if (extras == null)
                    return;
                String group = extras.getString("EXTRA_GROUP_ID", "0");
                String name = extras.getString("EXTRA_GROUP_NAME", "");
                int mode = extras.getInt("EXTRA_ACTION_MODE", 0);
                int hue = extras.getInt("EXTRA_HUE", 32768);
                int time = extras.getInt("EXTRA_TRANSTIME", 4);
                schedule.action = new MyActionHue(this, group, name, mode, hue);
                schedule.action.priority = time;
                break;
            }
            // GenericFlag action
            case 112:
            {
                if (result != RESULT_OK)
                    return;
                extras = data.getExtras();
                if (extras == null)
                    return;
                boolean flag = extras.getBoolean("EXTRA_ACTION_VALUE", false);
                String uniqueID = extras.getString("EXTRA_ACTION_ID", "");
                String name = extras.getString("EXTRA_ACTION_NAME", "");
                if (uniqueID.length() <= 0 || name.length() <= 0)
                    return;
                schedule.action = new MyActionFlag(this, name, uniqueID, flag);
                break;
            }
            // Sensorswitch action
            case 111:
            {
                if (result != RESULT_OK)
                    return;
                extras = data.getExtras();
                if (extras == null)
                    return;
                boolean toggle = extras.getBoolean("EXTRA_ACTION_VALUE", false);
                String uniqueID = extras.getString("EXTRA_ACTION_ID", "");
                String name = extras.getString("EXTRA_ACTION_NAME", "");
                if (uniqueID.length() <= 0 || name.length() <= 0)
                    return;
                schedule.action = new MyActionSensorSwitch(this, name, uniqueID, toggle);
                break;
            }
            // On-Off action (edit)
            case 1005:
            {
                if (result != RESULT_OK)
                    return;
                extras = data.getExtras();
                if (extras == null)
                    return;
                String group = extras.getString("EXTRA_GROUP_ID", "");
                int on = extras.getInt("EXTRA_ACTION_ON", 0);
                String name = extras.getString("EXTRA_GROUP_NAME", "");
                int time = extras.getInt("EXTRA_TRANSTIME", 4);
                if (group.length() <= 0)
                    return;
                // Edit cases change the existing action object instead of replacing it. They rely
                // on startActionEditor having picked the request code from that object's type,
                // which is what makes the casts in the later edit cases match.
                MyAction aa = schedule.action;
                aa.state = group;
                // Unlike the new on-off case, which turns the value into a boolean, the edit
                // stores the raw int in count.
                aa.count = on;
                aa.setValue(name);
                schedule.action.priority = time;
                break;
            }
            // GenericStatus action (edit)
            case 1004:
            {
                if (result != RESULT_OK)
                    return;
                extras = data.getExtras();
                if (extras == null)
                    return;
                int status = extras.getInt("EXTRA_ACTION_VALUE", 0);
                String uniqueID = extras.getString("EXTRA_ACTION_ID", "");
                String name = extras.getString("EXTRA_ACTION_NAME", "");
                if (uniqueID.length() <= 0 || name.length() <= 0)
                    return;
                MyAction aa = schedule.action;
                // For status actions index carries the status value and key the sensor id; label
                // and setValue both receive the sensor name.
                aa.index = status;
                aa.key = uniqueID;
                aa.label = name;
                aa.setValue(name);
                break;
            }
            // Alert action (edit)
            case 1003:
            {
                if (result != RESULT_OK)
                    return;
                extras = data.getExtras();
                if (extras == null)
                    return;
                String group = extras.getString("EXTRA_GROUP_ID", "");
                int mode = extras.getInt("EXTRA_ACTION_MODE", 0);
                String name = extras.getString("EXTRA_GROUP_NAME", "");
                if (group.length() <= 0)
                    return;
                // Flash mode is only on the subclass, so this cast must match the action that
                // startActionEditor opened with request 1003.
                MyActionFlash aa = (MyActionFlash)schedule.action;
                aa.state = group;
                aa.flashMode = mode;
                aa.setValue(name);
                break;
            }
            // Colorloop action (edit)
            case 1002:
            {
                if (result != RESULT_OK)
                    return;
                extras = data.getExtras();
                if (extras == null)
                    return;
                String group = extras.getString("EXTRA_GROUP_ID", "");
                int on = extras.getInt("EXTRA_ACTION_ON", 0);
                String name = extras.getString("EXTRA_GROUP_NAME", "");
                if (group.length() <= 0)
                    return;
                MyAction aa = schedule.action;
                aa.state = group;
                aa.count = on;
                aa.setValue(name);
                break;
            }
            // Color action (edit)
            case 1001:
            {
                if (result != RESULT_OK)
                    return;
                extras = data.getExtras();
                if (extras == null)
                    return;
                String group = extras.getString("EXTRA_GROUP_ID", "0");
                String name = extras.getString("EXTRA_GROUP_NAME", "");
                int mode = extras.getInt("EXTRA_ACTION_MODE", 0);
                double x = extras.getDouble("EXTRA_COLOR_X", 0.3333);
                double y = extras.getDouble("EXTRA_COLOR_Y", 0.3333);
                int time = extras.getInt("EXTRA_TRANSTIME", 4);
                // The edit cases check for an empty group even when the default is "0", so only an
                // explicitly empty id is refused.
                if (group.length() <= 0)
                    return;
                MyActionColor aa = (MyActionColor)schedule.action;
                aa.index = mode;
                aa.colorX = x;
                aa.colorY = y;
                aa.state = group;
                aa.setValue(name);
                aa.priority = time;
                break;
            }
            // Brightness action (edit)
            case 1000:
            {
                if (result != RESULT_OK)
                    return;
                extras = data.getExtras();
                if (extras == null)
                    return;
                String group = extras.getString("EXTRA_GROUP_ID", "0");
                String name = extras.getString("EXTRA_GROUP_NAME", "");
                int mode = extras.getInt("EXTRA_MODE", 0);
                int brightness = extras.getInt("EXTRA_VALUE", 0);
                int time = extras.getInt("EXTRA_TRANSTIME", 4);
                if (group.length() <= 0)
                    return;
                MyAction aa = schedule.action;
                aa.index = mode;
                aa.count = brightness;
                aa.state = group;
                aa.setValue(name);
                schedule.action.priority = time;
                break;
            }
            // Scene action (edit)
            case 1006:
            {
                if (result != RESULT_OK)
                    return;
                extras = data.getExtras();
                if (extras == null)
                    return;
                String id = extras.getString("EXTRA_SCENE_ID", "");
                String name = extras.getString("EXTRA_SCENE_NAME", "");
                if (id.length() <= 0 || name.length() <= 0)
                    return;
                schedule.action.detail = id;
                // state is reset to "0" on every scene edit, the same value a new scene action is
                // built with.
                schedule.action.state = "0";
                schedule.action.setValue(name);
                break;
            }
            // SceneStore action (edit)
            case 1011:
            {
                if (result != RESULT_OK)
                    return;
                extras = data.getExtras();
                if (extras == null)
                    return;
                String id = extras.getString("EXTRA_SCENE_ID", "");
                String name = extras.getString("EXTRA_SCENE_NAME", "");
                if (id.length() <= 0 || name.length() <= 0)
                    return;
                // SceneStore edits change only the scene id and the shown name; unlike scene
                // edits, state is left untouched.
                schedule.action.detail = id;
                schedule.action.setValue(name);
                break;
            }
            // Ct action (edit)
            case 1008:
            {
                if (result != RESULT_OK)
                    return;
                extras = data.getExtras();
                if (extras == null)
                    return;
                String group = extras.getString("EXTRA_GROUP_ID", "0");
                String name = extras.getString("EXTRA_GROUP_NAME", "");
                int mode = extras.getInt("EXTRA_ACTION_MODE", 0);
                int ct = extras.getInt("EXTRA_CT", 5500);
                int time = extras.getInt("EXTRA_TRANSTIME", 4);
                if (group.length() <= 0)
                    return;
                MyActionCt aa = (MyActionCt)schedule.action;
                aa.index = mode;
                aa.ctValue = ct;
                aa.state = group;
                aa.setValue(name);
                aa.priority = time;
                break;
            }
            // Hue action (edit)
            case 1015:
            {
                if (result != RESULT_OK)
                    return;
                extras = data.getExtras();
                if (extras == null)
                    return;
                String group = extras.getString("EXTRA_GROUP_ID", "0");
                String name = extras.getString("EXTRA_GROUP_NAME", "");
                int mode = extras.getInt("EXTRA_ACTION_MODE", 0);
                int hue = extras.getInt("EXTRA_HUE", 32768);
                int time = extras.getInt("EXTRA_TRANSTIME", 4);
                if (group.length() <= 0)
                    return;
                MyActionHue aa = (MyActionHue)schedule.action;
                aa.index = mode;
                aa.hueValue = hue;
                aa.state = group;
                aa.setValue(name);
                aa.priority = time;
                break;
            }
            // GenericFlag action (edit)
            case 1012:
            {
                if (result != RESULT_OK)
                    return;
                extras = data.getExtras();
                if (extras == null)
                    return;
                boolean flag = extras.getBoolean("EXTRA_ACTION_VALUE", false);
                String uniqueID = extras.getString("EXTRA_ACTION_ID", "");
                String name = extras.getString("EXTRA_ACTION_NAME", "");
                if (uniqueID.length() <= 0 || name.length() <= 0)
                    return;
                // The flag value is a boolean on the subclass, while the sensor id and name go
                // into the base key and label fields.
                MyActionFlag aa = (MyActionFlag)schedule.action;
                aa.flagValue = flag;
                aa.key = uniqueID;
                aa.label = name;
                aa.setValue(name);
                break;
            }
            // Sensorswitch action (edit)
            case 1013:
            {
                if (result != RESULT_OK)
                    return;
                extras = data.getExtras();
                if (extras == null)
                    return;
                boolean flag = extras.getBoolean("EXTRA_ACTION_VALUE", false);
                String uniqueID = extras.getString("EXTRA_ACTION_ID", "");
                String name = extras.getString("EXTRA_ACTION_NAME", "");
                if (uniqueID.length() <= 0 || name.length() <= 0)
                    return;
                // Sensor-switch edits use the same fields as flag edits, but through the
                // MyActionSensorSwitch cast.
                MyActionSensorSwitch aa = (MyActionSensorSwitch)schedule.action;
                aa.flagValue = flag;
                aa.key = uniqueID;
                aa.label = name;
                aa.setValue(name);
                break;
            }
            // Special action selected
            case 550:
            {
                if (result != RESULT_OK)
                    return;
                extras = data.getExtras();
                if (extras == null)
                    return;
                // The selection activity answers with a class simple name, which
                // startActionEditorByClass turns into a new-action editor; its result then arrives
                // under a code in the 100 to 114 range.
                String classname = extras.getString("EXTRA_DATA_ELEMENT_CLASS", "");
                if (classname.length() > 0)
                    startActionEditorByClass(classname);
                // Returns instead of breaking because nothing has changed yet; refresh and
                // modified wait for the editor's own result.
                return;
            }
            // Action popup
            case 12345:
            {
                if (result != RESULT_OK)
                    return;
                extras = data.getExtras();
                if (extras == null)
                    return;
                // -1 is the default for a missing selection, so anything below 0 is treated as no
                // choice.
                int selected = extras.getInt("EXTRA_SELECTED", -1);
                if(selected <= -1)
                    return;
                switch(selected)
                {
                    // Start action editor
                    case 0:
                    {
                        // -1 is passed as the action index because the schedule holds a single
                        // action rather than a list.
                        startActionEditor(schedule.action, -1);
                        break;
                    }
                    // Start special action activity
                    case 1:
                    {
                        // These class simple names are handed to the selection activity under
                        // EXTRA_IGNORE_CLASSES, and its answer comes back under request 550.
                        String[] list = new String[] { "MyActionTimer", "MyActionScenelist", "MyActionDelayed",
                                "MyActionSceneStore", "MyActionToggle"};
                        Intent intent = new Intent(getApplicationContext(), ActivityActionSelection.class);
                        intent.putExtra("EXTRA_IGNORE_CLASSES", new ArrayList<>(Arrays.asList(list)));
                        startActivityForResult(intent, 550);
                        break;
                    }
                }
                // Returns because only a follow-up activity was started and the schedule has not
                // changed.
                return;
            }
            default:
                // Unknown request codes, including 1010 from the unknown-action viewer, leave the
                // schedule and the modified flag unchanged.
                return;
        }

        // refresh the action row
        refreshView();
        // Set after the refresh for every accepted action result, so back will prompt even when
        // the new action matches the original one.
        modified = true;
    }

    /**
     * Finishes without a result when the working copy does not differ from the original and no
     * action result was accepted. Otherwise it shows a dialog whose negative button saves through
     * validateAndSave and whose neutral button exits without saving. The home button in the action
     * bar also lands here.
     */
    @Override
    public void onBackPressed()
    {
        clearFocus();
        // check if changes are present
        if(!schedule.differsFrom(originalSchedule) && !modified)
            finish();
        else
        {
            // inform about change and ask for save/exit
            MessageDialogFragment dialog = MessageDialogFragment.createFromResources(this, 2132017773,
                    2132017255);
            // If saving fails validation, the toast explains why and the activity stays open with
            // the edits intact.
            dialog.setNegativeButton(2132017799, new ConfirmSaveListener());
            dialog.setNeutralButton(2132017788, new ExitListener());
            dialog.showDialog(getFragmentManager());
        }
    }

    /**
     * The order of steps matters. The sensor extras must be read before splitSensors. A default
     * schedule must exist before the working copy is made. The copy must exist before any row is
     * built, because every row takes its starting value from schedule. The adapter is attached
     * only after all five sections are added.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(2131624013);
        // get data storage in shared memory
        globalData = (GlobalData)getApplicationContext();
        // check system for 24hr time format
        DateFormat.is24HourFormat(getApplicationContext());
        // set toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setup the list view with adapter and listeners
        recyclerView = findViewById(R.id.recyclerview);
        // get bridge data
        dataRepository = globalData.getSelectedBridge();
        // Called before the bridge's scenes are copied into the scenes list.
        dataRepository.setScenesSelected(false);
        scenes.addAll(dataRepository.getScenes());
        // get extras if present
        Bundle extras = getIntent().getExtras();
        if(extras != null)
        {
            // If the intent has no extras, or this key is missing, originalSchedule stays null and
            // a default is built below.
            originalSchedule = (Schedule)extras.getSerializable("EXTRA_SCHEDULE_CLASS");
            editIndex = extras.getInt("EXTRA_SCHEDULE_EDITINDEX", -1);
            // Replaces the empty list assigned at declaration with the caller's sensor list.
            sensors = (ArrayList<Object>)extras.getSerializable("EXTRA_SENSORS_LIST");
        }
        // Runs after the extras are read so the status and flag subsets come from the caller's
        // sensors.
        splitSensors();
        // check if we have a schedule
        if(originalSchedule == null)
        {
            // create a default one
            originalSchedule = new Schedule(globalData, true);
        }
        // set all to non-selected
        dataRepository.setAllGroupsSelected(false);
        // Groups are copied after setAllGroupsSelected(false) is called on the bridge.
        groups.addAll(dataRepository.getGroups());
        // make working schedule copy
        schedule = new Schedule(originalSchedule);
        // set the adapter
        adapter = new ItemAdapter();
        // add the line items
        // schedule name, 111 identifies this row in onTextEdited
        nameRow = new EditTextItemAdapter(this,getString(2132019267), getString(2132019263),
                schedule.name, 111);
        nameRow.setListener(this);
        adapter.addSection(nameRow);
        // schedule time
        int[] preset = AppUtils.splitDuration(schedule.delaySeconds);
        timeRow = new TimePickerItem(this, getString(2132019292), getString(2132019293), preset[0], preset[1], preset[2]);
        timeRow.setListener(this);
        adapter.addSection(timeRow);
        // schedule action
        actionRow = new ActionItemAdapter(this, getString(2132019236), getString(2132019235), schedule.action.getType(), schedule.action.getSummary(this), schedule.action.getKind());
        actionRow.setListener(this);
        adapter.addSection(actionRow);
        // recurrence
        modeRow = new SliderItem(this, getString(2132019287), getString(2132019286), schedule.recurrenceDays, 0);
        modeRow.setListener(this);
        adapter.addSection(modeRow);
        // silent mode
        ArrayList<NamedItem> flags = new ArrayList<>();
        // The silent flag is the only entry in its list, and its flagged state starts from
        // schedule.silent. The groupId 2 given to the row below is what onItemClick tests.
        NamedItem flag0 = new NamedItem(getString(2132019237), "", "", 0);
        flag0.flagged = schedule.silent;
        flags.add(flag0);
        flagRow = new SelectableListAdapter3(this, flags, getString(2132019275), getString(2132019274), 2);
        flagRow.setSelectable(true);
        flagRow.setClickListener(this);
        adapter.addSection(flagRow);
        // recycler view decoration
        recyclerView.addItemDecoration(new SpacingDecoration(getResources().getDimensionPixelOffset(2131165212)));
        // set adapter with all line items
        recyclerView.setAdapter(adapter);

        // configure the action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // inflate options menu into action bar
        MenuInflater inflater = getMenuInflater();
        // Adds the menu's save action, which onOptionsItemSelected matches by R.id.action_save.
        inflater.inflate(de.dravilix.all4hue.R.menu.generic_save_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Save runs the same validation as the dialog's save button. Home goes through onBackPressed,
     * so the up arrow also asks about unsaved changes. Both items still fall through to the
     * superclass call for the return value.
     */
    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item)
    {
        int itemId = item.getItemId();
        // Save
        if (itemId == R.id.action_save)
        {
            clearFocus();
            validateAndSave();
        }
        // navigate up on back
        else if (itemId == android.R.id.home)
        {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
