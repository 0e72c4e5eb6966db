/*
 * Offers backup and restore as two rows of a list, below an action row whose button opens the
 * backup help page. Either row first checks the license: a licensed user gets the save or load
 * activity started for a result, and anyone else sees the license dialog. Result codes 100 and 200
 * come back to onActivityResult, which logs a successful backup or restore. Other codes, including
 * the push-link code, reach BaseFragment's handler through super.
 */
package app.bridges;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.adapter.ActionRowAdapter;
import app.adapter.ItemAdapter;
import app.adapter.SelectableListAdapter3;
import app.hue.ui.NamedItem;
import app.hue.ui.SpacingDecoration;
import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.LicenseManager;
import de.dravilix.all4hue.fragments.backup2022.ActivityBackupLoad;
import de.dravilix.all4hue.fragments.backup2022.ActivityBackupSave;

import java.util.ArrayList;

public class BackupFragment extends BaseFragment implements SelectableListAdapter3.ItemClickListener, ActionRowAdapter.ButtonListener {

    // App
    private Bridge device4 = null;
    /**
     * Holds the option rows in the order that onItemClick's positions rely on: index 0 is backup
     * and index 1 is restore.
     */
    private ArrayList items = new ArrayList<NamedItem>();
    private SelectableListAdapter3 optionList = null;
    private ItemAdapter adapter = new ItemAdapter();
    private MyRecyclerView recyclerView = null;

    /**
     * Request code 100 must match the backup case in onActivityResult, or a finished backup would
     * not be logged.
     */
    private void startBackup() {

        if (globalData.licenseManager.isLicensed()) {
            Intent intent = new Intent(getActivity().getApplicationContext(), ActivityBackupSave.class);
            startActivityForResult(intent, 100);
            return;
        }
        // The unlicensed path only shows the license dialog and starts nothing, so no result comes
        // back.
        LicenseManager.showDialog(context, getActivity().getFragmentManager(), 11, 0);
    }     // startBackup()

    /**
     * Same license gate as startBackup, but it starts the load activity with request code 200.
     */
    private void startRestore() {

        if (globalData.licenseManager.isLicensed()) {
            Intent intent = new Intent(getActivity().getApplicationContext(), ActivityBackupLoad.class);
            startActivityForResult(intent, 200);
            return;
        }
        LicenseManager.showDialog(context, getActivity().getFragmentManager(), 11, 0);
    }

    @Override
    public void onItemClick(NamedItem objItem, int pos, int viewId, int groupId) {
        // Only the section created with group id 1234 is handled, and positions other than 0 and 1
        // do nothing.
        switch (groupId) {
            case 1234:        // --- Backup
                switch (pos) {
                    case 0:
                        startBackup();
                        break;
                    case 1:
                        startRestore();
                        break;
                }
                break;
        }
    }

    @Override
    public void onButtonClicked(int buttonId) {
        if (buttonId == R.id.action_button) {     // --- Open help page
            globalData.openHelpPage("backup_main.htm");
        }
    }

    // --- Back from Activity
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Stays empty unless a known request code came back with RESULT_OK, so a cancelled backup
        // or restore writes no log entry.
        String strSubject = "";
        switch (requestCode) {
            case 200:     // Return code from Activity for Restore
                if (resultCode == Activity.RESULT_OK) {
                    strSubject = "backuprestore_restore";
                }
                break;
            case 100:     // Return code from Activity for Backup
                if (resultCode == Activity.RESULT_OK) {
                    strSubject = "backuprestore_backup";
                }
                break;
        }
        if (strSubject != "") {
            globalData.logContent("action", strSubject);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.app_fragment_backuprestore, container, false);
        recyclerView = (MyRecyclerView) rootView.findViewById(R.id.backup_list);
        device4 = globalData.getSelectedBridge();

        // The action row is added first so it sits above the options; onButtonClicked reacts only
        // to R.id.action_button and opens the backup help page.
        ActionRowAdapter adult = new ActionRowAdapter(context, this.getString(R.string.backup_title_help), this.getString(R.string.button_copy), 0);
        adult.setActionListener(this);
        adapter = new ItemAdapter();
        adapter.addSection(adult);

        // --- Backup options
        items = new ArrayList<NamedItem>();
        String strItem = this.getString(R.string.backup_title);
        String strInfo = this.getString(R.string.backup_info);
        items.add(new NamedItem(strItem, strInfo, "", R.drawable.app_row_icon_backup));
        strItem = this.getString(R.string.restore_title);
        strInfo = this.getString(R.string.restore_info);
        items.add(new NamedItem(strItem, strInfo, "", R.drawable.app_row_icon_restore));
        // Group id 1234 is the value onItemClick switches on; the list is made selectable and
        // sends its clicks to this fragment.
        optionList = new SelectableListAdapter3(context, items, this.getString(R.string.backup_header), this.getString(R.string.backup_text), 1234, R.layout.app_row_selectable_list);
        optionList.setSelectable(true);
        optionList.setClickListener(this);
        adapter.addSection(optionList);
        recyclerView.addItemDecoration(new SpacingDecoration(getResources().getDimensionPixelOffset(R.dimen.margin_small)));
        recyclerView.setAdapter(adapter);

        // Tells the host activity that this fragment takes part in building the options menu.
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public int getTitleResId() {
        return R.string.navi_backuprestore2022;
    }
}
