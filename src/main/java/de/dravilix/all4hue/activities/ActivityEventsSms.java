/*
 * Lets the user pick between the two SMS modes from array_sms_modes and, for mode 1, one SMS
 * shortcut action, then hands the choice back to the caller as EXTRA_SMS_SHORTCUT (-1 for mode 0,
 * otherwise the pinned action's groupIndex). onCreate builds a single sectioned ItemAdapter: a
 * permission swatch header, the mode list, and the action list, which is only attached while mode
 * is 1. Mode and action taps update mode, selectedShortcut and the pinned flags on the MyAction
 * objects in app.actions, and set changed. While changed is set, back navigation shows a dialog
 * instead of finishing directly.
 */
package de.dravilix.all4hue.activities;

import androidx.appcompat.app.AppCompatActivity;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.adapter.ItemAdapter;
import app.adapter.SelectableListAdapter3;
import app.adapters.ActionListAdapter;
import app.hue.ui.MessageDialogFragment;
import app.hue.ui.NamedItem;
import app.hue.ui.SpacingDecoration;
import app.lists.SwatchAdapter;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyAction;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;
import de.dravilix.all4hue.data.LicenseManager;

import java.util.ArrayList;

public class ActivityEventsSms extends AppCompatActivity implements SelectableListAdapter3.ItemClickListener, SwatchAdapter.OnSwatchSelectedListener, ActionListAdapter.ActionClickListener {

    private GlobalData app = null;

    private MyRecyclerView recyclerView = null;
    private ItemAdapter adapter = null;
    private ActionListAdapter actionAdapter = null;

    /**
     * Key returned by ItemAdapter.addSection for the action section; an empty string means the
     * section is not attached, and updateSmsText uses this as its only flag for whether to add or
     * remove.
     */
    private String smsText = "";

    private ArrayList<NamedItem> items = new ArrayList<>();
    private SelectableListAdapter3 modeAdapter = null;
    private SwatchAdapter headerItem = null;

    private Bridge bridge = null;
    private String mac = "";
    /**
     * Set by every mode tap and by every tap on an unpinned action; while true, onBackPressed
     * shows dialog 100 instead of finishing.
     */
    private boolean changed = false;

    /**
     * Row index in array_sms_modes and modeAdapter; the rest of the class treats 0 and 1 as the
     * two meaningful values.
     */
    private int mode = 0;

    /**
     * groupIndex of the pinned action, or -1 when none is chosen; seeded from the launching intent
     * and returned on save.
     */
    private int selectedShortcut = -1;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {

        super.onCreate(savedInstanceState);

        setContentView( R.layout.activity_sms_ports );

        app = (GlobalData) getApplicationContext();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            selectedShortcut = extras.getInt("EXTRA_SMS_SHORTCUT", -1);
            mac = extras.getString("EXTRA_MAC", "");
        }
        // A missing or empty EXTRA_MAC falls back to the bridge currently selected in GlobalData.
        if (mac.length()==0) {
            mac = app.getSelectedBridgeId();
        }
        bridge = app.findBridgeByMac(mac);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        recyclerView = (MyRecyclerView) findViewById(R.id.recyclerview);

        adapter = new ItemAdapter();

        // The header starts in the "missing" state with the bad colour; checkSmsPermission at the
        // end of onCreate switches it to granted when the permission is already held.
        headerItem = new SwatchAdapter( this, getString(R.string.permission_query_smsreceive),
                getString(R.string.permission_info_smsreceive),
                getString(R.string.permission_missing),
                getResources().getColor(R.color.swatch_bad) );

        // Tapping the swatch calls onSwatchSelected, which re-runs the permission check so the
        // user can ask again.
        headerItem.setListener(this);
        adapter.addSection(headerItem);

        mode = 0;
        // An incoming shortcut of 0 or more opens in mode 1 so the action list is visible; -1 or
        // no extra opens mode 0.
        if (selectedShortcut > -1) mode = 1;

        // ListAdapter #1: SMS Mode
        TypedArray array = getResources().obtainTypedArray(R.array.array_sms_modes);
        // One row per entry of array_sms_modes, so a row's position is the mode value that
        // onItemClick stores.
        for (int i=0; i<array.length(); i++) {
            NamedItem item = new NamedItem(array.getString(i), "", "", 0);
            items.add(item);
        }
        modeAdapter = new SelectableListAdapter3(this, items, getString(R.string.sms_mode), getString(R.string.sms_mode_hint), 0) ;
        modeAdapter.setUseAltIcons(true);
        modeAdapter.setClickListener(this);
        adapter.addSection(modeAdapter);
        modeAdapter.selectItem(mode);

        // ListAdapter #2: SMS shortcut selector
        for (int i=0; i<app.actions.size(); i++) {
            ((MyAction) app.actions.get(i)).start(app.getApplicationContext());
        }
        // The adapter renders app.actions, so the pinned flags set below and in onActionClick are
        // set on the MyAction objects held by GlobalData.
        actionAdapter = new ActionListAdapter( this, getString(R.string.sms_message), getString(R.string.sms_message_hint), app.actions );
        actionAdapter.setShowIcons( true );
        actionAdapter.setActionListener(this);

        // Clearing first leaves only the intent's shortcut pinned, whatever pinned flags the
        // shared action objects still carried.
        clearActionSelection();

        if (selectedShortcut >= 0)
            for (int i = 0; i < app.actions.size(); i++) {
                MyAction action = (MyAction) app.actions.get(i);
                // Stops at the first action whose groupIndex matches; if none matches, nothing is
                // pinned but selectedShortcut keeps the incoming value.
                if (action.groupIndex == selectedShortcut) {
                    action.pinned = true;
                    break;  // all done!
                }
            }

        recyclerView.addItemDecoration(new SpacingDecoration(getResources().getDimensionPixelOffset(R.dimen.space_vertical)));
        recyclerView.setAdapter(adapter);

        // Must run after actionAdapter is built, because in mode 1 it attaches that section to
        // adapter.
        updateSmsText();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Runs last so headerItem and the adapter exist before updatePermissionStatus changes
        // them.
        checkSmsPermission();
    }

    private void clearActionSelection() {
        for (int i = 0; i < app.actions.size(); i++) {
            ((MyAction) app.actions.get(i)).pinned = false;
        }
    }

    /**
     * Without RECEIVE_SMS it opens dialog 101, whose button requests the permission; with it the
     * header is switched to the granted colour and label.
     */
    void checkSmsPermission() {
        // Permission to receive SMS is required
        if(app.checkSelfPermission(Manifest.permission.RECEIVE_SMS)
                != PackageManager.PERMISSION_GRANTED) {
            showDialog(101);     // request permission
        }
        else {
            updatePermissionStatus(true);
        }
    }

    private void updatePermissionStatus(boolean granted) {

        if (granted) {
            headerItem.setColor(getResources().getColor(R.color.swatch_good));
            headerItem.setLabel(getString(R.string.permission_granted));
        }
        else {
            headerItem.setColor(getResources().getColor(R.color.swatch_bad));
            headerItem.setLabel(getString(R.string.permission_missing));
        }
        // The header is a section of adapter, so the whole list is refreshed for the new colour
        // and label to appear.
        adapter.notifyDataSetChanged();
        recyclerView.invalidate();
    }


    @Override
    public void onBackPressed() {

        if (changed) showDialog(100);
        else
            finish();
    }

    @Override
    protected Dialog onCreateDialog( int id ) {

        // Each case builds and shows a MessageDialogFragment itself; the method then just returns
        // the superclass result. Ids: 100 leave prompt, 101 permission request, 102 rationale.
        switch (id) {

            case 100:
                MessageDialogFragment dialog2 = MessageDialogFragment.createFromResources( this, R.string.discard, R.string.discard_message );
                // The negative button runs confirmSelection through ConfirmClickListener; the
                // neutral button finishes without setting a result.
                dialog2.setNegativeButton( R.string.discard_ok, new ConfirmClickListener() );
                dialog2.setNeutralButton(R.string.cancel, new FinishClickListener() );
                dialog2.showDialog( getFragmentManager() );
                break;

            case 101:
                MessageDialogFragment dialog4 = MessageDialogFragment.createFromResources( this, R.string.permission_dialog_smsreceive_title, R.string.permission_dialog_smsreceive );
                // Not dismissible, so the only way out is the button that calls
                // requestPermissions.
                dialog4.setDismissible(false);
                dialog4.setNegativeButton(R.string.permission_ok, new PermissionClickListener() );
                dialog4.showDialog( getFragmentManager() );
                break;

            case 102:
                MessageDialogFragment dialog5 = MessageDialogFragment.createFromResources( this, R.string.permission_rational_smsreceive_title, R.string.permission_rational_smsreceive );
                // A null listener makes the button only close the dialog.
                dialog5.setNegativeButton( R.string.permission_ok, null );
                dialog5.showDialog( getFragmentManager() );
                break;
        }

        return super.onCreateDialog( id );
    }

    // bring the "Discard" button to life
    private final class ConfirmClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick( DialogInterface dialog, int which ) {
            confirmFromDialog( ActivityEventsSms.this );
        }
    }

    private final class FinishClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick( DialogInterface dialog, int which ) {
            finish();
        }
    }

    private final class PermissionClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick( DialogInterface dialog, int which) {
            // Request code 20 identifies this RECEIVE_SMS request in the permission result.
            ActivityEventsSms.this.requestPermissions(new String[] { Manifest.permission.RECEIVE_SMS },20 );
        }
    }

    static void confirmFromDialog( ActivityEventsSms activity) {

        activity.confirmSelection();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate( R.menu.menu_activity_save, menu );
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {

            case R.id.action_save:

                confirmSelection();
                break;

            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void confirmSelection() {

        // When isLiteOnly() is false only the license dialog appears and the activity stays open;
        // the save path below runs only when it returns true.
        if (!app.licenseManager.isLiteOnly())
            LicenseManager.showDialog(this, getFragmentManager(), 10, 0);

        else
        {
            // check if there's an existing selection
            if ((mode==1) && (selectedShortcut==-1)) {
                // Mode 1 with nothing pinned keeps the activity open and only shows the toast.
                Toast.makeText(this, R.string.event_toast_no_sms_shortcut, Toast.LENGTH_LONG).show();
            }
            else {
                // The launching intent is reused, so its other extras, such as EXTRA_MAC, go back
                // to the caller unchanged.
                Intent data = getIntent();
                int newPort = selectedShortcut;
                // Example: mode 0 with selectedShortcut 3 still returns -1, so a shortcut picked
                // earlier is dropped.
                if (mode==0) newPort = -1;
                data.putExtra("EXTRA_SMS_SHORTCUT", newPort );
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    /**
     * Keeps the action section in step with mode and is safe to call repeatedly: 0 to 1 adds it
     * and stores the key, 1 to 1 returns at once, 1 to 0 removes it by key and resets smsText to
     * "".
     */
    private void updateSmsText() {

        String text = "";

        if (mode==1) {
            if (smsText.length()!=0) return;
            text = adapter.addSection(actionAdapter);      // the returned key removes the section again
        }
        else {
            if (smsText.length()<=0) return;
            adapter.removeSection(smsText);
        }
        smsText = text;
    }

    // =========================  Event Handlers =========================

    @Override
    public void onItemClick(NamedItem iItem, int idx, int viewId, int groupId) {

        // Set even when the tapped mode is already selected.
        changed = true;

        // The tapped row index is used directly as the new mode.
        mode = idx;
        modeAdapter.selectItem( idx );

        updateSmsText();

        adapter.notifyDataSetChanged();
        recyclerView.invalidate();
    }

    @Override
    public void onActionClick(MyAction a, int idx, int flags) {

        // Tapping the already pinned action does nothing and does not mark the screen as changed.
        if (!a.pinned) {

            clearActionSelection();
            changed = true;

            a.pinned = true;
            // Stores the action's groupIndex, not its list position idx, because the caller
            // expects groupIndex values.
            selectedShortcut = a.groupIndex;

            adapter.notifyDataSetChanged();
            recyclerView.invalidate();
        }
    }

    @Override
    public void onSwatchSelected() {

        // Lets the user retry the permission request after a denial.
        checkSmsPermission();
    }
}
