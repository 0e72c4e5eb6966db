package de.dravilix.all4hue;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.bridges.BackupFragment;
import app.hue.ui.MessageDialogFragment;
import de.dravilix.all4hue.activities.ActivityMain;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;
import stubs.bridge.BridgeStub;

/** Backup & restore from its drawer page: both need the backup upgrade, which this unpaid device lacks. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    /** Opens the drawer page, taps each option row and expects the licence dialog with the page's text instead of its screen. */
    static ActivityMain optionsShowTheLicenceDialog(int navId, int listId, int message, int... options) throws Exception {
        BridgeStub stub = BridgeStub.start(0, 0);
        GlobalData g = (GlobalData) RuntimeEnvironment.getApplication();
        Bridge bridge = Paired.bridge(g, stub);
        g.preferences.fragment = 16; // starts on Home
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        MainScreenTest.awaitRefresh(bridge, () -> bridge.getLights().isEmpty());
        for (int i = 0; i < 5; i++) MainScreenTest.idle(); // the refresh's broadcast reaches Home before it is left
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(navId, 0);
        for (int i = 0; i < 10; i++) MainScreenTest.idle();
        for (int option : options) {
            for (View row : MainScreenTest.rows(main.findViewById(listId)))
                if (MainScreenTest.texts(row, new ArrayList<>()).contains(main.getString(option))) row.findViewById(R.id.CRD_CARD).performClick();
            MainScreenTest.idle();
            MessageDialogFragment dialog = (MessageDialogFragment) main.getFragmentManager().findFragmentByTag("Test");
            List<String> shown = MainScreenTest.texts(dialog.getView(), new ArrayList<>());
            assertTrue(shown.toString(), shown.contains(main.getString(2132020154)) && shown.contains(main.getString(message)));
            assertNull(shadowOf(main).getNextStartedActivity());
            dialog.getView().findViewById(R.id.btnNegative).performClick();
            MainScreenTest.idle();
            assertFalse(dialog.isAdded());
        }
        stub.stop();
        return main;
    }

    @Test
    public void backupAndRestoreShowTheLicenceDialog() throws Exception {
        ActivityMain main = optionsShowTheLicenceDialog(R.id.nav_backup, R.id.backup_list, 2132020141, R.string.backup_title, R.string.restore_title);
        assertTrue(main.currentFragment instanceof BackupFragment);
    }
}
