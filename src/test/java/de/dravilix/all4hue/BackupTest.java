package de.dravilix.all4hue;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import app.bridges.BackupFragment;
import app.hue.ui.MessageDialogFragment;
import de.dravilix.all4hue.activities.ActivityMain;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;
import stubs.bridge.BridgeStub;

/** Backup & restore from its drawer page: both need the backup licence, which this unpaid device lacks. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    BridgeStub stub;
    GlobalData g;

    @Before
    public void pair() throws Exception {
        stub = BridgeStub.start(0, 0);
        g = (GlobalData) RuntimeEnvironment.getApplication();
        Bridge bridge = new Bridge(g, g.getBridgeCount());
        bridge.getSettings().setSerialNumber("127.0.0.1");
        bridge.getSettings().setMacRaw("00:17:88:12:34:56");
        bridge.getSettings().setAppKey(stub.username());
        bridge.getSettings().useHttps = true;
        bridge.getSettings().httpsPort = stub.httpsPort();
        bridge.getSettings().httpPort = stub.httpPort();
        g.addBridge(bridge);
        g.saveAll();
    }

    @After
    public void stop() { stub.stop(); }

    @Test
    public void backupAndRestoreShowTheLicenceDialog() throws Exception {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_backup, 0);
        for (int i = 0; i < 10; i++) MainScreenTest.idle();
        assertTrue(main.currentFragment instanceof BackupFragment);
        for (String option : new String[]{main.getString(R.string.backup_title), main.getString(R.string.restore_title)}) {
            for (View row : MainScreenTest.rows(main.findViewById(R.id.backup_list)))
                if (MainScreenTest.texts(row, new ArrayList<>()).contains(option)) row.findViewById(R.id.CRD_CARD).performClick();
            MainScreenTest.idle();
            MessageDialogFragment dialog = (MessageDialogFragment) main.getFragmentManager().findFragmentByTag("Test");
            assertNotNull(option, dialog);
            System.out.println("DIALOG " + dialog);
            assertNull(shadowOf(main).getNextStartedActivity());
            dialog.dismiss();
            MainScreenTest.idle();
        }
    }
}
