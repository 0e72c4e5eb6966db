package de.dravilix.all4hue;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.SeekBar;
import android.view.View;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import app.bridges.SensorsFragment;
import app.hue.ui.IdLabel;
import de.dravilix.all4hue.activities.ActivitySensorInfo;
import de.dravilix.all4hue.activities.ActivityWizardMain;
import de.dravilix.all4hue.activities.sensors.ActivityMotionSensorEdit;
import de.dravilix.all4hue.services.ServiceBridgeCommand;
import de.dravilix.all4hue.activities.ActivityMain;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;
import stubs.bridge.BridgeStub;

/** Sensors page: a motion sensor's card -> info -> editor -> sensitivity on the bridge; the unpaid wizard shows the upgrade and makes no rule. */
@RunWith(RobolectricTestRunner.class)
public class SensorsTest {
    BridgeStub stub;
    GlobalData g;
    Bridge bridge;

    @Before
    public void pair() throws Exception {
        stub = BridgeStub.start(0, 0);
        g = (GlobalData) RuntimeEnvironment.getApplication();
        bridge = Paired.bridge(g, stub);
        g.saveAll();
    }

    @After
    public void stop() { stub.stop(); }

    ActivityMain main;

    /** Opens the Sensors page and taps the card of the named sensor; returns the info screen it starts. */
    Intent openInfo(String sensor) throws Exception {
        main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        MainScreenTest.awaitRefresh(bridge, () -> bridge.getSensors().isEmpty());
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_sensors, 0);
        for (int i = 0; i < 10; i++) MainScreenTest.idle();
        assertTrue(main.currentFragment instanceof SensorsFragment);
        for (View row : MainScreenTest.rows(main.findViewById(R.id.main_recycler_view)))
            if (MainScreenTest.texts(row, new ArrayList<>()).contains(sensor)) row.findViewById(R.id.id_7f0b01e9).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /** Picks the info screen's option with the given id and hands its result back to the page. */
    void choose(Intent toInfo, int option) {
        ActivitySensorInfo info = Robolectric.buildActivity(ActivitySensorInfo.class, toInfo).setup().get();
        ListView options = info.findViewById(R.id.sensor_options);
        for (int i = 0; i < options.getCount(); i++)
            if (((IdLabel) options.getItemAtPosition(i)).order == option) options.performItemClick(null, i, i);
        shadowOf(main).receiveResult(toInfo, Activity.RESULT_OK, shadowOf(info).getResultIntent());
    }

    @Test
    public void motionSensitivityReachesTheBridge() throws Exception {
        choose(openInfo("Hallway motion"), 4); // "edit" opens the motion sensor editor with the sensor's sensitivity
        Intent toEdit = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityMotionSensorEdit.class.getName(), toEdit.getComponent().getClassName());
        assertEquals(2, toEdit.getIntExtra("EXTRA_SENSITIVITY", -1));
        ActivityMotionSensorEdit edit = Robolectric.buildActivity(ActivityMotionSensorEdit.class, toEdit).setup().get();
        SeekBar bar = null;
        for (View row : MainScreenTest.rows(edit.findViewById(R.id.id_7f0b021f))) if (row.findViewById(R.id.seek_bar) != null) bar = row.findViewById(R.id.seek_bar);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 1, true);
        shadowOf(edit).clickMenuItem(R.id.id_7f0b0059);
        assertTrue(edit.isFinishing());
        shadowOf(main).receiveResult(toEdit, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        Intent sent = shadowOf(g).getNextStartedService();
        Robolectric.buildService(ServiceBridgeCommand.class, sent).create().startCommand(0, 1);
        for (int i = 0; i < 100 && sensitivity() != 1; i++) MainScreenTest.idle();
        assertEquals(1, sensitivity());
    }

    @Test
    public void unpaidWizardShowsTheUpgradeAndItsResultMakesNoRule() throws Exception {
        choose(openInfo("Hallway motion"), 2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.app.Dialog upgrade = ShadowDialog.getLatestDialog();
        assertEquals(g.getString(2132020510), ((TextView) upgrade.findViewById(R.id.txtMessage)).getText().toString());
        assertNull(shadowOf(main).getNextStartedActivity());
        ((Button) upgrade.findViewById(R.id.btnNegative)).performClick(); // "try it" still opens the wizard
        Intent toWizard = shadowOf(main).getNextStartedActivity();
        ActivityWizardMain wizard = Robolectric.buildActivity(ActivityWizardMain.class, toWizard).setup().get();
        shadowOf(wizard).clickMenuItem(R.id.menu_next);
        wizard.saveConfig();
        shadowOf(g).clearStartedServices();
        shadowOf(main).receiveResult(toWizard, Activity.RESULT_OK, shadowOf(wizard).getResultIntent());
        assertNull(shadowOf(g).getNextStartedService());
    }

    int sensitivity() throws Exception {
        synchronized (stub.datastore()) {
            return stub.datastore().getJSONObject("sensors").getJSONObject("3").getJSONObject("config").getInt("sensitivity");
        }
    }
}
