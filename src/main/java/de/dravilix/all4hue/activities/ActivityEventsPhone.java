/*
 * Lets the user choose, for incoming SMS and for incoming calls, an action index and a light group
 * of one bridge, and returns both choices to the caller as intent extras. onCreate copies the four
 * incoming values into matching current and saved fields, resolves the bridge from the MAC extra
 * or the selected bridge, and fills two shared adapters: one for actions, one for GroupItems.
 * Spinner callbacks change only the current fields. The check button returns them, while back
 * compares current with saved and asks before discarding edits. On API 23+ it also checks
 * READ_PHONE_STATE and RECEIVE_SMS, explains and requests them, and marks two status texts by the
 * outcome.
 */
package de.dravilix.all4hue.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.GroupItem;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;

public class ActivityEventsPhone extends androidx.appcompat.app.AppCompatActivity implements AdapterView.OnItemSelectedListener {
    private static final String TAG = ActivityEventsPhone.class.getSimpleName();

    // GlobalData holds application wide data/settings and objects
    GlobalData globalData = null;

    // ActionBar
    private android.support.v7.app.a_2 actionBar = null;

    // Spinners
    private Spinner smsActionSpinner = null;
    private Spinner smsGroupSpinner = null;
    private Spinner callActionSpinner = null;
    private Spinner callGroupSpinner = null;

    // ArrayAdapter for the Spinner items
    private ArrayAdapter groupAdapter = null;
    private ArrayAdapter actionAdapter = null;
    /**
     * Raw list filled only with the bridge's GroupItem objects; the casts to GroupItem in onCreate
     * and onItemSelected depend on that.
     */
    private ArrayList groups = new ArrayList();

    // TextViews showing Permission State
    private TextView smsPermissionText = null;
    private TextView callPermissionText = null;

    // Bridge data
    private Bridge bridgeData = null;

    // Current Bridge MAC
    private String mac = "";

    // Current values and internally stored values
    private int smsAction = 0;
    /**
     * The saved* fields keep the values the activity was launched with; onBackPressed compares
     * them to the current fields to detect unsaved edits.
     */
    private int savedSmsAction = 0;
    /**
     * Group ids are strings, and the code matches them case-insensitively; "0" is only the
     * starting value used when no extras arrive.
     */
    private String smsGroup = "0";
    private String savedSmsGroup = "0";
    private int callAction = 0;
    private int savedCallAction = 0;
    private String callGroup = "0";
    private String savedCallGroup = "0";


    // onCreate fires up Activity
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events_phone);

        // Use global data
        globalData = ((GlobalData) getApplicationContext());

        // Get parameters
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getInt without a default yields 0 when the key is missing, which selects the first
            // action entry.
            smsAction = extras.getInt("EXTRA_SMS_ACTION");
            savedSmsAction = smsAction;
            smsGroup = extras.getString("EXTRA_SMS_GROUP");
            savedSmsGroup = smsGroup;
            callAction = extras.getInt("EXTRA_CALL_ACTION");
            savedCallAction = callAction;
            callGroup = extras.getString("EXTRA_CALL_GROUP");
            savedCallGroup = callGroup;
            mac = extras.getString("EXTRA_MAC", "");
        }

        // An absent or empty EXTRA_MAC falls back to the bridge currently selected in globalData.
        if (mac.length() == 0) mac = globalData.getSelectedBridgeId();

        // Get bridge data object
        bridgeData = globalData.findBridgeByMac(mac);

        // Get layout elements
        smsActionSpinner = (Spinner) findViewById(R.id.phone_sms_action);
        // The listener is registered before adapters and selections are set, so selection events
        // during setup also reach onItemSelected and write the same values back.
        smsActionSpinner.setOnItemSelectedListener(this);
        smsGroupSpinner = (Spinner) findViewById(R.id.phone_sms_group);
        smsGroupSpinner.setOnItemSelectedListener(this);
        callActionSpinner = (Spinner) findViewById(R.id.phone_call_action);
        callActionSpinner.setOnItemSelectedListener(this);
        callGroupSpinner = (Spinner) findViewById(R.id.phone_call_group);
        callGroupSpinner.setOnItemSelectedListener(this);
        smsPermissionText = (TextView) findViewById(R.id.phone_sms_permission);
        callPermissionText = (TextView) findViewById(R.id.phone_call_permission);

        // Set action adapter
        actionAdapter = ArrayAdapter.createFromResource(this, R.array.events_phone_content, R.layout.item_group_selection);
        smsActionSpinner.setAdapter(actionAdapter);
        callActionSpinner.setAdapter(actionAdapter);

        // Group Spinner
        bridgeData.updateGroups();
        groups.addAll(bridgeData.getGroups());
        // Both group spinners share this adapter; ArrayAdapter shows each GroupItem through its
        // toString.
        groupAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.item_group_selection, groups);
        smsGroupSpinner.setAdapter(groupAdapter);
        callGroupSpinner.setAdapter(groupAdapter);

        // Set current action/state data
        smsActionSpinner.setSelection(smsAction);
        // Position 0 is the fallback when no id matches. For example, smsGroup "3" with group ids
        // "0" and "3" stops the loop at i = 1 and selects index 1.
        smsGroupSpinner.setSelection(0);
        for (int i = 0; i < groups.size(); i++) {
            GroupItem tmpItem = (GroupItem) groups.get(i);
            if (tmpItem.id.equalsIgnoreCase(smsGroup)) {
                smsGroupSpinner.setSelection(i);
                break;
            }
        }
        callActionSpinner.setSelection(callAction);
        callGroupSpinner.setSelection(0);
        for (int i = 0; i < groups.size(); i++) {
            GroupItem tmpItem = (GroupItem) groups.get(i);
            if (tmpItem.id.equalsIgnoreCase(callGroup)) {
                callGroupSpinner.setSelection(i);
                break;
            }
        }

        // Apply ActionBar chooser icon
        actionBar = f();
        actionBar.a(true);
        actionBar.b(true);
        applyActionBarBackground();

        // Check Permission
        checkPermissions();
    }


    // Apply the ActionBar Background
    private void applyActionBarBackground() {
        // Same layered action bar background as the other screens, with EventsPhoneShaderFactory
        // supplying the shader.
        EventsPhoneShaderFactory shaderFactory = new EventsPhoneShaderFactory(this);

        PaintDrawable p = new PaintDrawable();
        p.setShape(new RectShape());
        p.setShaderFactory(shaderFactory);

        LayerDrawable d = (LayerDrawable) getResources().getDrawable(R.drawable.actionbar_bg);
        d.setDrawableByLayerId(R.id.actionbar_layer_line, p);
        actionBar.a(d);
    }


    // Change group TextView state depending on group chooser state
    @Override
    public void onItemSelected(AdapterView parent, View view, int pos, long id) {
        // Each case tells the four spinners apart by their view id. Action spinners store the
        // position itself. Group spinners store the chosen GroupItem's id, looked up through the
        // shared groupAdapter.
        switch (parent.getId()) {
            case R.id.phone_sms_action: {
                smsAction = pos;
                break;
            }
            case R.id.phone_sms_group: {
                GroupItem tmpItem = (GroupItem) groupAdapter.getItem(pos);
                smsGroup = tmpItem.id;
                break;
            }
            case R.id.phone_call_action: {
                callAction = pos;
                break;
            }
            case R.id.phone_call_group: {
                GroupItem tmpItem = (GroupItem) groupAdapter.getItem(pos);
                callGroup = tmpItem.id;
                break;
            }
        }
    }

    /**
     * No selection leaves the current values unchanged.
     */
    @Override
    public void onNothingSelected(AdapterView parent) {
    }


    // Set Extra-Data and return
    final void returnResult() {
        // Reuses the launching intent, so its other extras travel back, and overwrites the four
        // result keys with the current values.
        Intent intent = getIntent();
        intent.putExtra("EXTRA_SMS_ACTION", smsAction);
        intent.putExtra("EXTRA_SMS_GROUP", smsGroup);
        intent.putExtra("EXTRA_CALL_ACTION", callAction);
        intent.putExtra("EXTRA_CALL_GROUP", callGroup);
        // Only sets the result; the caller in onOptionsItemSelected finishes the activity
        // afterwards.
        setResult(Activity.RESULT_OK, intent);
    }


    // On Android 6+, check for necessary permissions, set state and ask for or modify activities
    void checkPermissions() {
        // Below API 23 the code does not check at runtime and shows both features as permitted.
        if (Build.VERSION.SDK_INT < 23) {
            setSmsPermissionState(true);
            setCallPermissionState(true);
        } else {
            // The check goes through the application object globalData rather than the activity.
            boolean readPhoneStatePermission = (globalData.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED);
            boolean smsReceivePermission = (globalData.checkSelfPermission(Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED);
            // Both permissions must be granted; if either is missing, dialog 101 explains why and
            // requests both together.
            if (readPhoneStatePermission && smsReceivePermission) {
                setSmsPermissionState(true);
                setCallPermissionState(true);
            } else {
                showDialog(101);
            }
        }
    }


    // Open Dialog to ask about data loss
    @Override
    public void onBackPressed() {
        // Any difference in the four pairs asks for confirmation. For example, changing smsAction
        // from 0 to 2 opens dialog 100; with no change the activity finishes directly.
        if (!(savedSmsGroup.equalsIgnoreCase(smsGroup) && (savedSmsAction == smsAction)
         && savedCallGroup.equalsIgnoreCase(callGroup) && (savedCallAction == callAction))) {
            showDialog(100);
        } else {
            finish();
        }
    }


    @Override
    protected Dialog onCreateDialog(int id) {
        // Each case builds and shows its own AlertDialog right away, then returns whatever the
        // superclass returns for the id.
        switch (id) {
            case 100: {
                AlertDialog.Builder abandonDialogBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
                abandonDialogBuilder.setCancelable(true);
                abandonDialogBuilder.setMessage(getString(R.string.dialog_confirmation_text));
                abandonDialogBuilder.setPositiveButton(getString(R.string.dialog_confirmation_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming finishes without setResult, so the caller receives none of
                        // the edited values.
                        finish();
                    }
                });
                abandonDialogBuilder.setNegativeButton(getString(R.string.dialog_confirmation_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                AlertDialog abandonDialog = abandonDialogBuilder.create();
                abandonDialog.show();

                break;
            }

            // Show Dialog requesting permission after info on why it is necessary
            case 101: {
                AlertDialog.Builder permissionInfoBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
                permissionInfoBuilder.setCancelable(true);
                permissionInfoBuilder.setMessage(getString(R.string.phone_permission_info));
                permissionInfoBuilder.setPositiveButton(getString(R.string.dialog_confirmation_okay), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Request code 20 must match the case in onRequestPermissionsResult.
                        requestPermissions(new String[]{Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_PHONE_STATE}, 20);
                    }
                });
                AlertDialog permissionDialog = permissionInfoBuilder.create();
                permissionDialog.show();
                break;
            }

            // Show Dialog that permissions haven't been granted
            case 102: {
                AlertDialog.Builder errorBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
                errorBuilder.setCancelable(true);
                errorBuilder.setMessage(getString(R.string.phone_permission_error));
                errorBuilder.setPositiveButton(getString(R.string.dialog_confirmation_okay), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Resets both action spinners to the first entry of events_phone_content;
                        // the resulting selection events update smsAction and callAction through
                        // onItemSelected.
                        smsActionSpinner.setSelection(0);
                        callActionSpinner.setSelection(0);
                    }
                });
                AlertDialog errorDialog = errorBuilder.create();
                errorDialog.show();
                break;
            }
        }

        return super.onCreateDialog(id);
    }


    // Check the provided permission result and modify activities according to it
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 20: {
                // An empty permissions array leaves both status texts as they were.
                if (permissions.length > 0) {

                    int badPermissionCount = 0;

                    // Check each permission and set state according to the results
                    for (int i=0; i<permissions.length; i++) {
                        // grantResults[i] belongs to permissions[i], so results are matched by
                        // permission name rather than by their order in the request.
                        String permission = permissions[i];
                        if (permission.equalsIgnoreCase(Manifest.permission.RECEIVE_SMS)) {
                            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                                setSmsPermissionState(false);
                                badPermissionCount++;
                            }
                            else {
                                setSmsPermissionState(true);
                            }
                        }
                        else if (permission.equalsIgnoreCase(Manifest.permission.READ_PHONE_STATE)) {
                            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                                setCallPermissionState(false);
                                badPermissionCount++;
                            }
                            else {
                                setCallPermissionState(true);
                            }
                        }
                    }
                }
                break;
            }
        }
    }


    // Set SMS Permission Text Field with state message according to provided state
    private void setSmsPermissionState(boolean state) {
        // A granted state shows the normal string in one fixed colour; a denied state shows the
        // error string in another.
        if (state) {
            smsPermissionText.setTextColor(0xff4db84d);
            smsPermissionText.setText(R.string.phone_sms_permission);
        }
        else {
            smsPermissionText.setTextColor(0xffdd000f);
            smsPermissionText.setText(R.string.phone_sms_permission_error);
        }
    }

    // Set Call Permission Text Field with state message according to provided state
    private void setCallPermissionState(boolean state) {
        if (state) {
            callPermissionText.setTextColor(0xff4db84d);
            callPermissionText.setText(R.string.phone_call_permission);
        }
        else {
            callPermissionText.setTextColor(0xffdd000f);
            callPermissionText.setText(R.string.phone_call_permission_error);
        }
    }


    // Create menu options and assign them to the action bar menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the save item, whose id actionbar_check is handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.actionbar_activity_only_save, menu);
        return(super.onCreateOptionsMenu(menu));
    }


    // Set Extra-Data return to last calling activity and exit activity
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Action on Actionbar-Back-Button: finish activity
            case android.R.id.home: {
                // The home arrow takes the same path as back, so unsaved edits still trigger the
                // confirmation dialog.
                onBackPressed();
                break;
            }
            // Save/"Check"-button action on ActionBar: set extra data and finish
            case R.id.actionbar_check: {
                // returnResult must run before finish so the result is set when the activity
                // closes.
                returnResult();
                finish();
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

}
