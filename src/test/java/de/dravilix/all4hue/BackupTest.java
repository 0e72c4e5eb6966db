/*
 * Drives the backup drawer page against a local bridge stub. A shared helper checks that, without
 * the upgrade, each option opens the licence dialog instead of its screen. One test saves a backup
 * into an in-memory Downloads stream, deletes a room and a scene directly on the stub, then
 * restores them through the load wizard from the captured bytes. A last test checks the
 * light-mapping screen's header buttons. Small helpers find rows by their visible text, read names
 * straight from the stub's JSON datastore under its lock, and return the fragment the wizard's
 * pager currently shows.
 */
package de.dravilix.all4hue;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;


import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import java.util.ArrayList;
import java.util.List;

import app.backup.BackupStatusFragment;
import app.backup.ImportBackupFragment;
import app.backup.NameSettingsFragment;
import app.bridges.BackupFragment;
import app.hue.ui.MessageDialogFragment;
import de.dravilix.all4hue.activities.ActivityMain;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.fragments.backup2022.ActivityBackupLightsMapping;
import de.dravilix.all4hue.fragments.backup2022.ActivityBackupLoad;
import de.dravilix.all4hue.fragments.backup2022.ActivityBackupSave;
import de.dravilix.all4hue.fragments.backup2022.HueResource;
import de.dravilix.all4hue.fragments.backup2022.SensorBackupFragment;
import de.dravilix.all4hue.data.GlobalData;
import stubs.bridge.BridgeStub;

/** Backup & restore from its drawer page: both need the backup upgrade; unpaid they show the licence dialog, bought a saved backup is restored from its file. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    /** Opens the drawer page, taps its header's help button, then each option row and expects the licence dialog with the page's text instead of its screen. */
    static ActivityMain optionsShowTheLicenceDialog(int navId, int listId, String helpPage, int message, int... options) throws Exception {
        BridgeStub stub = BridgeStub.start(0, 0);
        GlobalData g = (GlobalData) RuntimeEnvironment.getApplication();
        // Paired.bridge ties the stub to the application object as a paired bridge, so the page
        // opened next can list it.
        Bridge bridge = Paired.bridge(g, stub);
        g.preferences.fragment = 16; // starts on Home
        ActivityMain main = MainScreenTest.openPage(bridge, navId);
        // the header's button opens the page's help
        MainScreenTest.rows(main.findViewById(listId)).get(0).findViewById(R.id.action_button).performClick();
        Intent help = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        // The data string doubles as the failure message, so a wrong help address shows in the
        // report.
        assertTrue(help.getDataString(), help.getDataString().endsWith("/help/" + helpPage));
        for (int option : options) {
            // Rows are matched by the option's title text, and every matching row's card is
            // clicked.
            for (View row : MainScreenTest.rows(main.findViewById(listId)))
                if (MainScreenTest.texts(row, new ArrayList<>()).contains(main.getString(option))) row.findViewById(R.id.CRD_CARD).performClick();
            MainScreenTest.idle();
            // The dialog is looked up in the framework FragmentManager under the tag "Test"; if no
            // dialog was shown, it is null and the next line fails with NullPointerException.
            MessageDialogFragment dialog = (MessageDialogFragment) main.getFragmentManager().findFragmentByTag("Test");
            List<String> shown = MainScreenTest.texts(dialog.getView(), new ArrayList<>());
            // The dialog must show both its fixed text and the page's own message; on failure, the
            // message lists every text the dialog showed.
            assertTrue(shown.toString(), shown.contains(main.getString(2132020154)) && shown.contains(main.getString(message)));
            // No activity may have been started, which shows the option was blocked rather than
            // opened behind the dialog.
            assertNull(shadowOf(main).getNextStartedActivity());
            // The dialog must be removed after its negative button, so the next option's lookup by
            // tag cannot find this stale one.
            dialog.getView().findViewById(R.id.btnNegative).performClick();
            MainScreenTest.idle();
            assertFalse(dialog.isAdded());
        }
        stub.stop();
        return main;
    }

    @Test
    public void backupAndRestoreShowTheLicenceDialog() throws Exception {
        ActivityMain main = optionsShowTheLicenceDialog(R.id.nav_backup, R.id.backup_list, "backup_main.htm", 2132020141, R.string.backup_title, R.string.restore_title);
        assertTrue(main.currentFragment instanceof BackupFragment);
    }

    /**
     * Each element is cast to app.hue.ui.Group; a list holding any other type throws
     * ClassCastException.
     */
    static List<String> names(List<?> groups) {
        List<String> names = new ArrayList<>();
        for (Object group : groups) names.add(((app.hue.ui.Group) group).name);
        return names;
    }

    static List<String> names(BridgeStub stub, String kind) throws Exception {
        List<String> names = new ArrayList<>();
        // The stub answers requests on other threads and changes this same JSONObject, so the read
        // holds its monitor.
        synchronized (stub.datastore()) {
            JSONObject all = stub.datastore().getJSONObject(kind);
            for (String id : all.keySet()) names.add(all.getJSONObject(id).getString("name"));
        }
        return names;
    }

    static View row(RecyclerView list, String text) {
        for (View row : MainScreenTest.rows(list)) if (MainScreenTest.texts(row, new ArrayList<>()).contains(text)) return row;
        // The failure lists every text in the list, which makes a missing row easy to track down.
        throw new AssertionError(text + " not in " + MainScreenTest.texts(list, new ArrayList<>()));
    }

    /** The wizard page the pager shows. */
    static Fragment page(ActivityBackupLoad load) {
        ViewPager2 pager = load.findViewById(R.id.pager);
        // ViewPager2's FragmentStateAdapter tags each page fragment "f" plus its item id, which
        // equals the position under default ids. This returns null until the current page has been
        // created.
        return load.getSupportFragmentManager().findFragmentByTag("f" + pager.getCurrentItem());
    }

    @Test
    public void aSavedBackupIsRestoredFromItsFile() throws Exception {
        BridgeStub stub = BridgeStub.start(0, 0);
        GlobalData g = (GlobalData) RuntimeEnvironment.getApplication();
        Bridge bridge = Paired.bridge(g, stub);
        g.licenseManager.setExpired(true); // the backup upgrade, bought
        g.preferences.fragment = 16;
        ActivityMain main = MainScreenTest.openPage(bridge, R.id.nav_backup);

        // Backup: the bridge, then its download, then the .a4h file in Downloads
        row(main.findViewById(R.id.backup_list), main.getString(R.string.backup_title)).findViewById(R.id.CRD_CARD).performClick();
        ShadowActivity.IntentForResult saveIntent = shadowOf(main).getNextStartedActivityForResult();
        ActivityBackupSave save = Robolectric.buildActivity(ActivityBackupSave.class, saveIntent.intent).setup().get();
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        // The in-memory stream stands in for the Downloads item with id 1, so the written backup
        // can be read back later without a real file.
        shadowOf(g.getContentResolver()).registerOutputStream(Uri.parse(MediaStore.Downloads.EXTERNAL_CONTENT_URI + "/1"), file);
        // A few idle passes let the save screen's bridge list fill before a row is searched.
        for (int i = 0; i < 5; i++) MainScreenTest.idle();
        row(save.findViewById(R.id.list), "Bridge stand-in").findViewById(R.id.acts_bridge_card).performClick();
        shadowOf(save).clickMenuItem(R.id.action_nextpage);
        // Waits up to 100 idle passes for the save to write; file.size() stays 0 until bytes
        // arrive.
        for (int i = 0; i < 100 && file.size() == 0; i++) MainScreenTest.idle();
        assertTrue(MainScreenTest.texts(save.getWindow().getDecorView(), new ArrayList<>()).stream().anyMatch(t -> t.endsWith("_Backup_Bridge_Bridge stand-in.a4h")));
        shadowOf(save).clickMenuItem(R.id.action_nextpage);
        assertTrue(save.isFinishing());
        // The save screen's result code and intent are handed back to main, closing the request
        // main started.
        shadowOf(main).receiveResult(saveIntent.intent, shadowOf(save).getResultCode(), shadowOf(save).getResultIntent());

        // the room "Reading corner" and the scene "Reading" are lost on the bridge; the app's next poll sees it
        for (String path : new String[]{"groups/2", "scenes/scnReading00003"}) {
            // The deletes go straight to the stub's HTTP API with the paired username, so the app
            // learns of them only when it next reads the bridge.
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + stub.httpPort() + "/api/" + stub.username() + "/" + path).openConnection();
            c.setRequestMethod("DELETE");
            assertEquals(200, c.getResponseCode());
        }
        bridge.connect(g, "ACTION_UPDATE_RESOURCES", false); // what ActivityMain's 10 s poll runs
        // Polls, at most 100 idle passes, until the room has left the app's cached groups.
        for (int i = 0; i < 100 && names(bridge.getGroups()).contains("Reading corner"); i++) MainScreenTest.idle();
        assertFalse(names(bridge.getGroups()).contains("Reading corner"));

        // Restore: the bridge, then the file tapped on the Import page, the pages up to the prefix, the restore
        row(main.findViewById(R.id.backup_list), main.getString(R.string.restore_title)).findViewById(R.id.CRD_CARD).performClick();
        ShadowActivity.IntentForResult loadIntent = shadowOf(main).getNextStartedActivityForResult();
        ActivityBackupLoad load = Robolectric.buildActivity(ActivityBackupLoad.class, loadIntent.intent).setup().get();
        for (int i = 0; i < 5; i++) MainScreenTest.idle();
        row(load.findViewById(R.id.list), "Bridge stand-in").findViewById(R.id.acts_bridge_card).performClick();
        // Presses next up to 20 times until the status page shows; after each press the loop
        // reacts to whichever page it landed on.
        for (int step = 0; step < 20 && !(page(load) instanceof BackupStatusFragment); step++) {
            shadowOf(load).clickMenuItem(R.id.action_nextpage);
            for (int i = 0; i < 10; i++) MainScreenTest.idle();
            RecyclerView list = page(load).getView().findViewById(R.id.recycler_view);
            // The Import page is handled only on the first step: it picks the file, supplies the
            // saved bytes under a documents URI, and checks that the file's name is shown.
            if (page(load) instanceof ImportBackupFragment && step == 0) {
                row(list, load.getString(R.string.backup_title_import)).findViewById(R.id.CRD_CARD).performClick();
                Intent pick = shadowOf(load).getNextStartedActivityForResult().intent;
                assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
                Uri picked = Uri.parse("content://com.android.externalstorage.documents/document/primary%3ADownload%2FBackup.a4h");
                // The saved bytes are registered under the picked URI before the result is
                // delivered, so the wizard reads this backup when it opens that URI.
                shadowOf(g.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(file.toByteArray()));
                shadowOf(load).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
                for (int i = 0; i < 5; i++) MainScreenTest.idle();
                assertTrue(MainScreenTest.texts(list, new ArrayList<>()).contains(String.format(load.getString(R.string.backup_title_filename), "Backup.a4h")));
            }
            if (page(load) instanceof SensorBackupFragment) { // the header's buttons: clear all choices, then create all new
                // After each header button, the Away flag row's detail text is checked: the skip
                // text after button_pm, and the new-sensor text after button_am.
                for (int button : new int[]{R.id.fragment_backup2022_button_pm, R.id.fragment_backup2022_button_am}) {
                    MainScreenTest.rows(list).get(0).findViewById(button).performClick();
                    MainScreenTest.idle();
                    assertTrue(MainScreenTest.texts(row(list, "Away flag"), new ArrayList<>()).contains(load.getString(button == R.id.fragment_backup2022_button_pm
                            ? R.string.backup_item_detail_create_skip_virtual_item : R.string.backup_item_detail_create_new_sensor)));
                }
            }
            if (page(load) instanceof NameSettingsFragment) {
                // On the naming page, the no-prefix option is chosen.
                row(list, load.getString(R.string.backup_txt_no_prefix)).findViewById(R.id.CRD_CARD).performClick();
            }
        }
        for (int i = 0; i < 10; i++) MainScreenTest.idle();
        RecyclerView statusList = page(load).getView().findViewById(R.id.recycler_view);
        assertTrue(statusList.getChildCount() > 0); // the list takes the page's room
        List<String> result = new ArrayList<>();
        for (View row : MainScreenTest.rows(statusList)) MainScreenTest.texts(row, result);
        // Each of the six resource kinds must appear as a category among the texts collected from
        // the status rows.
        for (int category : new int[]{R.string.backup_txt_status_scenes, R.string.backup_txt_status_groups, R.string.backup_txt_status_rules,
                R.string.backup_txt_status_schedules, R.string.backup_txt_status_sensors, R.string.backup_txt_status_lights})
            assertTrue(result.toString(), result.contains(load.getString(category)));
        // The stub's own datastore is read, so this shows the restore reached the bridge and not
        // just the app's lists.
        assertTrue(names(stub, "groups").contains("[R] Reading corner"));
        assertTrue(names(stub, "scenes").contains("[R] Reading"));
        shadowOf(load).clickMenuItem(R.id.action_nextpage);
        // Next on the status page ends the wizard, and the result must be RESULT_OK.
        assertTrue(load.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(load).getResultCode());
        stub.stop();
    }

    @Test
    public void theLightMappingsHeaderButtonsLeaveTheScreenOpen() throws Exception {
        // a restored light matched to an existing one: the light list shows its header's two buttons, which carry no row
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ActivityBackupLightsMapping.class)
                .putExtra("LIGHT_LIST", new ArrayList<d2.LightInfo>()).putExtra("BACKUP_NAME", "Ceiling").putExtra("BACKUP_MODELID", "LCT015")
                .putExtra("MODE", HueResource.AssignState.MANUALLY_ASSIGNED);
        // The light list passed in is empty and the mode is MANUALLY_ASSIGNED.
        ActivityBackupLightsMapping mapping = Robolectric.buildActivity(ActivityBackupLightsMapping.class, start).setup().get();
        int tapped = 0;
        // Every row is checked for both buttons; exactly two clicks must happen, and neither may
        // finish the screen.
        for (View row : MainScreenTest.rows(mapping.findViewById(R.id.mainlist)))
            for (int button : new int[]{R.id.btnSave, R.id.btnApply})
                if (row.findViewById(button) != null) { row.findViewById(button).performClick(); tapped++; }
        assertEquals(2, tapped);
        assertFalse(mapping.isFinishing());
    }
}
