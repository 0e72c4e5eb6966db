/*
 * Covers the cleanup drawer page. The licence case reuses BackupTest's helper. With the upgrade
 * bought, the cleanup wizard runs against a local bridge stub: it picks the paired bridge, then a
 * scene and a room, and steps to the summary. The stub's datastore is then checked for the
 * removals and for a room that was not picked.
 */
package de.dravilix.all4hue;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

import app.bridges.CleanupFragment;
import app.cleanup.steps.CountSummaryFragment;
import app.cleanup.steps.TargetSelectionFragment;
import de.dravilix.all4hue.activities.ActivityMain;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;
import de.dravilix.all4hue.fragments.cleanup2022.ActivityCleanup;
import stubs.bridge.BridgeStub;

/** Cleanup and the accessory reset from their drawer page: both need the cleanup upgrade; unpaid they show the licence dialog, bought the cleanup removes what was picked. */
@RunWith(RobolectricTestRunner.class)
public class CleanupTest {
    @Test
    public void cleanupAndResetShowTheLicenceDialog() throws Exception {
        assertTrue(BackupTest.optionsShowTheLicenceDialog(R.id.nav_cleanup, R.id.recyclerView, "faq_cleanup.htm", 2132020143, R.string.action_cleanup, R.string.action_devices_reset).currentFragment instanceof CleanupFragment);
    }

    /**
     * This is the same lookup as BackupTest.page but with this wizard's pager id; it returns null
     * until the current page exists.
     */
    static Fragment page(ActivityCleanup cleanup) {
        ViewPager2 pager = cleanup.findViewById(R.id.viewPager);
        return cleanup.getSupportFragmentManager().findFragmentByTag("f" + pager.getCurrentItem());
    }

    @Test
    public void theCleanupRemovesThePickedRoomAndSceneFromTheBridge() throws Exception {
        BridgeStub stub = BridgeStub.start(0, 0);
        GlobalData g = (GlobalData) RuntimeEnvironment.getApplication();
        Bridge bridge = Paired.bridge(g, stub);
        g.licenseManager.setSupport(true); // the cleanup upgrade, bought
        g.preferences.fragment = 16;
        ActivityMain main = MainScreenTest.openPage(bridge, R.id.nav_cleanup);
        BackupTest.row(main.findViewById(R.id.recyclerView), main.getString(R.string.action_cleanup)).findViewById(R.id.CRD_CARD).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        ActivityCleanup cleanup = Robolectric.buildActivity(ActivityCleanup.class, started.intent).setup().get();
        for (int i = 0; i < 5; i++) MainScreenTest.idle();
        BackupTest.row(cleanup.findViewById(R.id.fPicker_recyclerView), "Bridge stand-in").findViewById(R.id.acts_bridge_card).performClick();
        shadowOf(cleanup).clickMenuItem(R.id.action_next);
        for (int i = 0; i < 10; i++) MainScreenTest.idle();
        assertTrue(page(cleanup) instanceof TargetSelectionFragment);
        RecyclerView targets = page(cleanup).getView().findViewById(R.id.fPicker_recyclerView);
        assertTrue(MainScreenTest.texts(targets, new ArrayList<>()).contains(cleanup.getString(R.string.cleanup_table_lights_title))); // the rooms' header
        // The scene and the room are picked through different views of their rows: main_content
        // for the scene, and bulb_card for the room.
        BackupTest.row(targets, "Reading").findViewById(R.id.main_content).performClick();
        BackupTest.row(targets, "Reading corner").findViewById(R.id.bulb_card).performClick();
        // Presses next at most 5 times, stopping as soon as the summary page shows.
        for (int step = 0; step < 5 && !(page(cleanup) instanceof CountSummaryFragment); step++) {
            shadowOf(cleanup).clickMenuItem(R.id.action_next);
            for (int i = 0; i < 20; i++) MainScreenTest.idle();
        }
        assertTrue(page(cleanup) instanceof CountSummaryFragment);
        // The summary must count both removals.
        assertTrue(MainScreenTest.texts(page(cleanup).getView(), new ArrayList<>()).contains("2 items removed"));
        assertFalse(BackupTest.names(stub, "scenes").contains("Reading"));
        assertFalse(BackupTest.names(stub, "groups").contains("Reading corner"));
        // The room that was not picked must still be on the bridge, so only the chosen items were
        // deleted.
        assertTrue(BackupTest.names(stub, "groups").contains("Living room"));
        // Next on the summary page ends the wizard.
        shadowOf(cleanup).clickMenuItem(R.id.action_next);
        assertTrue(cleanup.isFinishing());
        stub.stop();
    }
}
