/*
 * Lets the user pick the apps whose notifications are processed and how the event is handled, and
 * returns both as EXTRA_APPS_LIST and EXTRA_SHORTCUT. The list is built from an app-selection
 * chip, a notification-access chip and an option list, plus an action section in mode 1 only. The
 * app chip opens ActivitySelectApps with request 2000, but only while notification-listener access
 * is on; otherwise it offers the access dialog. The settings chip and that dialog open the system
 * listener settings with request 3000. The access status is refreshed in onResume and when
 * settings return. Option and action handling, the unsaved-changes prompt and the license check
 * work the same way as on the call screen.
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
import app.adapter.ColorChipAdapter;
import app.adapter.ItemAdapter;
import app.adapter.SelectableListAdapter3;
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

public class ActivityEventsNotification extends AppCompatActivity implements SelectableListAdapter3.ItemClickListener, ColorChipAdapter.TagClickListener, ActionListAdapter.ActionClickListener {

    /**
     * Tag of the app selection chip; the settings chip uses 1234. onTagClicked compares against
     * both.
     */
    private static final int TAG_APP_LIST = 2345;
    /**
     * Created with the object so that onCreate can add sections to it right away.
     */
    private ItemAdapter adapter = new ItemAdapter();

    private ActionListAdapter actionsAdapter = null;
    /**
     * Key of the added action section; an empty key means it is not shown.
     */
    private String filterText = "";
    private GlobalData globalData = null;
    private ColorChipAdapter selectAppsButton = null;
    private ColorChipAdapter settingsButton = null;

    private ArrayList<NamedItem> options = new ArrayList<>();
    private SelectableListAdapter3 optionsAdapter = null;
    /**
     * Replaced in onCreate by the EXTRA_APPS_LIST extra when the intent has extras. It is sent to
     * ActivitySelectApps and returned on accept.
     */
    private ArrayList selectedApps = new ArrayList();

    private Bridge device = null;

    private boolean changed = false;
    private int mode = 0;
    /**
     * groupIndex of the chosen action; -1 while none is chosen.
     */
    private int shortcutId = -1;

    private String macAddress = "";
    private MyRecyclerView recyclerView = null;

    /**
     * Adds the action section in mode 1 and removes it in other modes, using filterText as the key
     * and as an "already shown" flag.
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

    private void clearSelection() {
        for (int i = 0; i < this.globalData.actions.size(); i++) {
            ((MyAction) this.globalData.actions.get(i)).pinned = false;
        }
    }

    /**
     * Returns the app list alongside the shortcut. Mode 0 sends -1, and other modes send
     * shortcutId. Mode 1 without a chosen action shows a toast and stays open. The license check
     * runs before everything else.
     */
    private void finishWithResult() {
        if (!this.globalData.licenseManager.isLicensed()) {
            LicenseManager.showDialog(this, getFragmentManager(), 10, 0);
            return;
        }
        if (this.mode == 1 && this.shortcutId == -1) {
            Toast.makeText(this, R.string.please_select_action_from_actions_first, 1).show();
            return;
        }
        int i = this.mode == 0 ? -1 : this.shortcutId;
        Intent intent = getIntent();
        intent.putExtra("EXTRA_APPS_LIST", this.selectedApps);
        intent.putExtra("EXTRA_SHORTCUT", i);
        setResult(-1, intent);
        finish();
    }

    /**
     * "Yes" opens the listener settings, and "No" only closes the dialog.
     */
    private void showAccessDialog() {
        MessageDialogFragment m = MessageDialogFragment.createFromResources(this, R.string.grant_message_access_permission, R.string.to_enable_access_to_notifications);
        m.setNegativeButton(R.string.yes, new SettingsClickListener());
        m.setNeutralButton(R.string.no, null);
        m.showDialog(getFragmentManager());
    }

    /**
     * If starting the first settings action throws, for example because no activity handles it,
     * the second action is tried. A second failure is ignored. Request 3000 makes onActivityResult
     * refresh the status chip.
     */
    private void openNotificationSettings() {
        try {
            startActivityForResult(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"), 3000);
        } catch (Exception e) {
            try {
                startActivityForResult(new Intent("android.settings.NOTIFICATION_LISTENER_SETTINGS"), 3000);
            } catch (Exception e2) {
            }
        }
    }

    /**
     * Shows whether the app's notification listener has access; -1 is the opaque white
     * second colour.
     */
    private void updateStatus() {
        if (this.globalData.isNotificationListenerEnabled()) {
            this.settingsButton.setText(getString(R.string.notification_permissions_have_been_granted));
            this.settingsButton.setColors(getResources().getColor(R.color.all4hue_blue), -1);
        } else {
            this.settingsButton.setText(getString(R.string.notification_permissions_are_not_granted));
            this.settingsButton.setColors(getResources().getColor(R.color.error), -1);
        }
        this.adapter.notifyDataSetChanged();
        this.recyclerView.invalidate();
    }

    /**
     * index becomes the mode. shortcutId is kept across mode changes.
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
     * Tapping the pinned action is a no-op. Otherwise every action is unpinned first, so only the
     * tapped one stays pinned.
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

    /**
     * main is the chip's tag: 1234 opens settings, TAG_APP_LIST opens the app picker or the access
     * dialog, and any other tag is ignored.
     */
    @Override
    public void onTagClicked(int main, int sub) {
        if (main != 1234) {
            if (main == TAG_APP_LIST) {
                if (this.globalData.isNotificationListenerEnabled()) {
                    Intent i = new Intent(this, ActivitySelectApps.class);
                    i.putExtra("EXTRA_APPS_LIST", this.selectedApps);
                    startActivityForResult(i, 2000);
                    return;
                }
                showAccessDialog();
                return;
            }
            return;
        }
        openNotificationSettings();
    }

    /**
     * Request 3000 refreshes the access status whatever resultCode is. Request 2000 is handled
     * only on RESULT_OK (-1), and the returned list replaces the current contents. If the list is
     * missing, the old selection stays, but the label is still rebuilt and the screen is marked
     * changed. For example, a returned list of 3 apps formats the chip label with 3.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3000) {
            updateStatus();
        } else if (requestCode == 2000 && resultCode == -1) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                ArrayList al = (ArrayList) extras.getSerializable("EXTRA_APPS_LIST");
                if (al != null) {
                    this.selectedApps.clear();
                    this.selectedApps.addAll(al);
                }
            }
            this.selectAppsButton.setText(String.format(getString(R.string.select_apps_selected), Integer.valueOf(this.selectedApps.size())));
            this.adapter.notifyDataSetChanged();
            this.recyclerView.invalidate();
            this.changed = true;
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
     * selectedApps must be read before the app chip, because its label uses the list's size. The
     * action adapter is built before updateFilterText may add it. updateStatus runs later, in
     * onResume, after recyclerView is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events_notification);
        this.globalData = (GlobalData) getApplicationContext();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // This value is used directly; there is no fallback here when the key is absent.
            this.selectedApps = (ArrayList) extras.getSerializable("EXTRA_APPS_LIST");
            this.shortcutId = extras.getInt("EXTRA_SHORTCUT", -1);
            // Without a MAC in the intent, the bridge selected in GlobalData is used.
            this.macAddress = extras.getString("EXTRA_MAC", "");
        }
        if (this.macAddress.length() == 0) {
            this.macAddress = this.globalData.getSelectedBridgeId();
        }
        this.device = this.globalData.findBridgeByMac(this.macAddress);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        this.recyclerView = (MyRecyclerView) findViewById(R.id.notificationRecyclerView);
        ColorChipAdapter c = new ColorChipAdapter(getApplicationContext(), getString(R.string.select_apps), getString(R.string.select_the_apps_for_which_notifiation_processing), String.format(getString(R.string.select_apps_selected), Integer.valueOf(this.selectedApps.size())), TAG_APP_LIST);
        this.selectAppsButton = c;
        c.setTagListener(this);
        this.adapter.addSection(this.selectAppsButton);
        // Created with empty text; updateStatus fills in the granted or not-granted label.
        ColorChipAdapter a = new ColorChipAdapter(getApplicationContext(), getString(R.string.notification_permissions_), getString(R.string.tap_to_open_settings_and_grant), "", 1234);
        this.settingsButton = a;
        a.setTagListener(this);
        this.adapter.addSection(this.settingsButton);
        for (int i = 0; i < this.globalData.actions.size(); i++) {
            ((MyAction) this.globalData.actions.get(i)).start(this.globalData.getApplicationContext());
        }
        ActionListAdapter actionListAdapter = new ActionListAdapter(this, getString(R.string.associated_actions), getString(R.string.select_the_desired_action_to_be_associated_with), this.globalData.actions);
        this.actionsAdapter = actionListAdapter;
        actionListAdapter.setShowIcons(true);
        this.actionsAdapter.setActionListener(this);
        clearSelection();
        // Pins the first action whose groupIndex matches the stored shortcut.
        if (this.shortcutId >= 0) {
            for (int i2 = 0; i2 < this.globalData.actions.size(); i2++) {
                MyAction ea = (MyAction) this.globalData.actions.get(i2);
                if (ea.groupIndex == this.shortcutId) {
                    ea.pinned = true;
                    break;
                }
            }
        }
        // Any non-negative shortcut opens the screen in mode 1, which shows the action section.
        this.mode = 0;
        if (this.shortcutId > -1) {
            this.mode = 1;
        }
        TypedArray choiceKeys = getResources().obtainTypedArray(R.array.action_choice_keys);
        for (int i3 = 0; i3 < choiceKeys.length(); i3++) {
            this.options.add(new NamedItem(choiceKeys.getString(i3), "", "", 0));
        }
        SelectableListAdapter3 selectableListAdapter3 = new SelectableListAdapter3(this, this.options, getString(R.string.action_choice), getString(R.string.action_choice_help), 1234);
        this.optionsAdapter = selectableListAdapter3;
        selectableListAdapter3.setUseAltIcons(true);
        this.optionsAdapter.setClickListener(this);
        this.adapter.addSection(this.optionsAdapter);
        this.optionsAdapter.selectItem(this.mode);
        this.recyclerView.addItemDecoration(new SpacingDecoration(getResources().getDimensionPixelOffset(R.dimen.grid_item_spacing_half)));
        this.recyclerView.setAdapter(this.adapter);
        updateFilterText();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Asks for notification access straight away when the listener has none.
        if (!this.globalData.isNotificationListenerEnabled()) {
            showAccessDialog();
        }
    }

    /**
     * Only id 100, the save-changes prompt, is built here; the fragment shows itself.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 100) {
            MessageDialogFragment m = MessageDialogFragment.createFromResources(this, R.string.save_changes_question, R.string.answer_this_question_to_exit_without);
            m.setNegativeButton(R.string.yes, new SaveClickListener());
            m.setNeutralButton(R.string.no, new ExitClickListener());
            m.showDialog(getFragmentManager());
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
     * Refreshing on every resume updates the chip after the user returns from system settings by
     * any route.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateStatus();
    }

    private final class SaveClickListener implements DialogInterface.OnClickListener {
        private SaveClickListener() {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            ActivityEventsNotification.this.finishWithResult();
        }
    }

    /**
     * Opens the listener settings from the access dialog's "Yes" button.
     */
    private final class SettingsClickListener implements DialogInterface.OnClickListener {
        private SettingsClickListener() {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            ActivityEventsNotification.this.openNotificationSettings();
        }
    }

    /**
     * Leaves without setting a result.
     */
    private final class ExitClickListener implements DialogInterface.OnClickListener {
        private ExitClickListener() {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            ActivityEventsNotification.this.finish();
        }
    }
}
