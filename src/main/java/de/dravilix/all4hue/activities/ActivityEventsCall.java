/*
 * Lets the user pick how an incoming-call event is handled and returns that choice as one integer
 * extra. Mode 0 returns -1, and mode 1 returns the group index of one action from the shared
 * action list. onCreate reads the shortcut id and bridge MAC from the intent. It builds one
 * ItemAdapter from a permission status banner, an option list and, in mode 1 only, an action
 * section, then checks the phone-state permission. Option and action clicks update mode,
 * shortcutId and the pinned flags on the GlobalData actions, and mark the screen as changed.
 * Accept and the save prompt both go through finishWithResult.
 */
package de.dravilix.all4hue.activities;

import androidx.appcompat.app.AppCompatActivity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.adapters.ActionListAdapter;
import app.adapter.ItemAdapter;
import app.adapter.SelectableListAdapter3;
import app.lists.SwatchAdapter;
import app.hue.ui.MessageDialogFragment;
import app.hue.ui.NamedItem;
import app.hue.ui.SpacingDecoration;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyAction;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;
import de.dravilix.all4hue.data.LicenseManager;

import java.util.ArrayList;

public class ActivityEventsCall extends AppCompatActivity implements SelectableListAdapter3.ItemClickListener, SwatchAdapter.OnSwatchSelectedListener, ActionListAdapter.ActionClickListener {

    /**
     * Id given to showDialog for the permission explanation. onCreateDialog also builds dialog
     * 100, the save-changes prompt, and dialog 102.
     */
    private static final int DIALOG_REQUEST_PHONE_STATE = 101;
    private ItemAdapter adapter = null;

    private ActionListAdapter actionsAdapter = null;
    /**
     * Key returned by adapter.addSection for the action section. An empty key means the section is
     * not shown, and updateFilterText relies on this to avoid adding it twice or removing it when
     * absent.
     */
    private String filterText = "";
    private ArrayList<NamedItem> options = new ArrayList<>();
    private SelectableListAdapter3 optionsAdapter = null;

    private SwatchAdapter statusBanner = null;
    private Bridge device = null;
    private String macAddress = "";

    /**
     * Set by option and action clicks; when true, leaving asks whether to save.
     */
    private boolean changed = false;

    /**
     * Index of the selected option. When the screen opens, a non-negative shortcut selects 1 and
     * anything else selects 0.
     */
    private int mode = 0;
    private MyRecyclerView recyclerView = null;
    /**
     * groupIndex of the chosen action, not its list position; -1 while none is chosen.
     */
    private int shortcutId = -1;

    private GlobalData globalData = null;

    /**
     * Unpins every action in the shared GlobalData list, so that after onActionClick pins one,
     * only that one is pinned.
     */
    private void clearSelection() {
        for (int i = 0; i < this.globalData.actions.size(); i++) {
            ((MyAction) this.globalData.actions.get(i)).pinned = false;
        }
    }

    /**
     * Callers pass true only when READ_PHONE_STATE is granted: the banner turns blue on true and
     * takes the error colour on false. The whole list is then refreshed so the banner redraws.
     */
    private void updateStatus(boolean enabled) {
        if (enabled) {
            this.statusBanner.setColor(getResources().getColor(R.color.all4hue_blue));
            this.statusBanner.setLabel(getString(R.string.not_monitoring_calls_yet));
        } else {
            this.statusBanner.setColor(getResources().getColor(R.color.error));
            this.statusBanner.setLabel(getString(R.string.not_monitoring_calls_disabled));
        }
        this.adapter.notifyDataSetChanged();
        this.recyclerView.invalidate();
    }

    /**
     * The license check comes first, so an unlicensed user sees the license dialog even in mode 1
     * with no action chosen. The result is written into the launching intent, so its incoming
     * extras, such as EXTRA_MAC, go back too. For example, mode 1 with an action of groupIndex 4
     * returns 4, and mode 0 returns -1 even if an action is pinned.
     */
    private void finishWithResult() {
        if (!this.globalData.licenseManager.isLicensed()) {
            LicenseManager.showDialog(this, getFragmentManager(), 10, 0);
            return;
        }
        if (this.mode == 1 && this.shortcutId == -1) {
            // A Toast length of 1 is LENGTH_LONG; the screen stays open.
            Toast.makeText(this, R.string.please_select_action_from_actions_first, 1).show();
            return;
        }
        int i = this.mode == 0 ? -1 : this.shortcutId;
        Intent intent = getIntent();
        intent.putExtra("EXTRA_CALL_SHORTCUT", i);
        // -1 is RESULT_OK.
        setResult(-1, intent);
        finish();
    }

    /**
     * Shows the action section only in mode 1. Switching from 0 to 1 adds it and stores its key;
     * switching from 1 to 0 removes it by that key and clears the key.
     */
    private void updateFilterText() {
        if (this.mode == 1) {
            if (this.filterText.length() == 0) {
                this.filterText = this.adapter.addSection(this.actionsAdapter);
                return;
            }
            return;
        }
        if (this.filterText.length() <= 0) {
            return;
        }
        this.adapter.removeSection(this.filterText);
        this.filterText = "";
    }

    /**
     * index is the option's position and becomes the mode. shortcutId is kept, so switching back
     * to mode 1 restores the earlier choice.
     */
    @Override
    public void onItemClick(NamedItem item, int index, int viewId, int groupId) {
        this.changed = true;
        this.mode = index;
        this.optionsAdapter.selectItem(index);
        updateFilterText();
        this.adapter.notifyDataSetChanged();
        this.recyclerView.invalidate();
    }

    /**
     * Tapping the already pinned action does nothing and does not mark the screen changed.
     */
    @Override
    public void onActionClick(MyAction action, int group, int index) {
        if (action.pinned) {
            return;
        }
        clearSelection();
        this.changed = true;
        action.pinned = true;
        this.shortcutId = action.groupIndex;
        this.adapter.notifyDataSetChanged();
        this.recyclerView.invalidate();
    }

    @Override
    public void onSwatchSelected() {
        checkPhonePermission();
    }

    /**
     * 0 is PERMISSION_GRANTED. Otherwise the explanation dialog's OK button asks for the
     * permission with request code 20.
     */
    void checkPhonePermission() {
        if (this.globalData.checkSelfPermission("android.permission.READ_PHONE_STATE") == 0) {
            updateStatus(true);
        } else {
            showDialog(DIALOG_REQUEST_PHONE_STATE);
        }
    }

    @Override
    public void onBackPressed() {
        if (this.changed) {
            showDialog(100);
        } else {
            finish();
        }
    }

    /**
     * Order matters here. mode must be set before selectItem. The action adapter must exist before
     * updateFilterText may add it. recyclerView and adapter must be in place before
     * checkPhonePermission, because updateStatus redraws both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events_oncall);
        this.globalData = (GlobalData) getApplicationContext();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing extra leaves -1, which later selects mode 0.
            this.shortcutId = extras.getInt("EXTRA_CALL_SHORTCUT", -1);
            this.macAddress = extras.getString("EXTRA_MAC", "");
        }
        // Without a MAC in the intent, the bridge currently selected in GlobalData is used.
        if (this.macAddress.length() == 0) {
            this.macAddress = this.globalData.getSelectedBridgeId();
        }
        this.device = this.globalData.findBridgeByMac(this.macAddress);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        this.recyclerView = (MyRecyclerView) findViewById(R.id.recyclerView);
        this.adapter = new ItemAdapter();
        SwatchAdapter s = new SwatchAdapter(this, getString(R.string.phone_state_permission), getString(R.string.monitoring_calls), getString(R.string.not_monitoring_calls_disabled), getResources().getColor(R.color.error));
        this.statusBanner = s;
        s.setListener(this);
        this.adapter.addSection(this.statusBanner);
        this.mode = 0;
        if (this.shortcutId > -1) {
            this.mode = 1;
        }
        TypedArray choiceKeys = getResources().obtainTypedArray(R.array.action_choice_keys);
        for (int i = 0; i < choiceKeys.length(); i++) {
            this.options.add(new NamedItem(choiceKeys.getString(i), "", "", 0));
        }
        // The TypedArray is released once its strings have been copied into options.
        choiceKeys.recycle();
        SelectableListAdapter3 o = new SelectableListAdapter3(this, this.options, getString(R.string.action_handling), getString(R.string.describes_hoe_an_action_is_invoked), 0);
        this.optionsAdapter = o;
        o.setUseAltIcons(true);
        this.optionsAdapter.setClickListener(this);
        this.adapter.addSection(this.optionsAdapter);
        this.optionsAdapter.selectItem(this.mode);
        for (int j = 0; j < this.globalData.actions.size(); j++) {
            ((MyAction) this.globalData.actions.get(j)).start(this.globalData.getApplicationContext());
        }
        ActionListAdapter aa = new ActionListAdapter(this, getString(R.string.associated_actions), getString(R.string.select_the_desired_action_to_be_associated_with), this.globalData.actions);
        this.actionsAdapter = aa;
        aa.setShowIcons(true);
        this.actionsAdapter.setActionListener(this);
        // Only the first action whose groupIndex equals shortcutId is pinned. If none matches,
        // nothing is pinned, but shortcutId keeps its value.
        clearSelection();
        if (this.shortcutId >= 0) {
            int j2 = 0;
            while (true) {
                if (j2 >= this.globalData.actions.size()) {
                    break;
                }
                MyAction ea = (MyAction) this.globalData.actions.get(j2);
                if (ea.groupIndex != this.shortcutId) {
                    j2++;
                } else {
                    ea.pinned = true;
                    break;
                }
            }
        }
        this.recyclerView.addItemDecoration(new SpacingDecoration(getResources().getDimensionPixelOffset(R.dimen.grid_item_spacing_half)));
        this.recyclerView.setAdapter(this.adapter);
        // In mode 1 this adds the action section after the option list.
        updateFilterText();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        checkPhonePermission();
    }

    /**
     * Each case shows a MessageDialogFragment itself; the return value is whatever the superclass
     * gives for the id.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 100:
                MessageDialogFragment m100 = MessageDialogFragment.createFromResources(this, R.string.save_changes_question, R.string.answer_this_question_to_exit_without);
                m100.setNegativeButton(R.string.yes, new SaveClickListener());
                m100.setNeutralButton(R.string.no, new ExitClickListener());
                m100.showDialog(getFragmentManager());
                break;
            case DIALOG_REQUEST_PHONE_STATE:
                MessageDialogFragment m101 = MessageDialogFragment.createFromResources(this, R.string.provide_phone_permission, R.string.for_this_action_we_have_to_monitor);
                // Cannot be dismissed, so the user must tap OK, which requests the permission.
                m101.setDismissible(false);
                m101.setNegativeButton(R.string.ok, new PermissionClickListener());
                m101.showDialog(getFragmentManager());
                break;
            case 102:
                MessageDialogFragment m102 = MessageDialogFragment.createFromResources(this, R.string.permission_not_granted, R.string.without_the_appropriate_permissions_it);
                // A null listener means OK only closes the dialog.
                m102.setNegativeButton(R.string.ok, null);
                m102.showDialog(getFragmentManager());
                break;
        }
        return super.onCreateDialog(id);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_accept, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.action_accept) {
            finishWithResult();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Request code 20 matches PermissionClickListener. Each entry is checked by name, and a
     * grantResults value of 0 (granted) makes the banner show the granted state.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 20 && permissions.length > 0) {
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equalsIgnoreCase("android.permission.READ_PHONE_STATE")) {
                    if (grantResults[i] != 0) {
                        updateStatus(false);
                    } else {
                        updateStatus(true);
                    }
                }
            }
        }
    }

    private final class PermissionClickListener implements DialogInterface.OnClickListener {
        private PermissionClickListener() {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            ActivityEventsCall.this.requestPermissions(new String[]{"android.permission.READ_PHONE_STATE"}, 20);
        }
    }

    /**
     * "Yes" goes through finishWithResult, so a missing license or missing action keeps the screen
     * open.
     */
    private final class SaveClickListener implements DialogInterface.OnClickListener {
        private SaveClickListener() {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            ActivityEventsCall.this.finishWithResult();
        }
    }

    /**
     * "No" closes the screen without setting a result.
     */
    private final class ExitClickListener implements DialogInterface.OnClickListener {
        private ExitClickListener() {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            ActivityEventsCall.this.finish();
        }
    }
}
