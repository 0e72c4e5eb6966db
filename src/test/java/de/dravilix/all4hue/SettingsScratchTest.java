package de.dravilix.all4hue;

import static org.robolectric.Shadows.shadowOf;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import de.dravilix.all4hue.activities.ActivityMain;
import stubs.bridge.BridgeStub;

@RunWith(RobolectricTestRunner.class)
public class SettingsScratchTest {
    @Test
    public void scratch() throws Exception {
        BridgeStub stub = BridgeStub.start(0, 0);
        ActivityMain main = SettingsTest.page(stub, R.id.nav_general_settings);
        SettingsTest.click(main, R.id.rv_rooms, main.getString(2132019767));
        System.out.println("ANALYTICS " + ((de.dravilix.all4hue.data.GlobalData) main.getApplication()).preferences.analytics);
        SettingsTest.click(main, R.id.rv_rooms, main.getString(2132020020));
        System.out.println("DLG " + MainScreenTest.texts(PurchaseTest.dialog(main).getView(), new java.util.ArrayList<>()));
        shadowOf(main).clickMenuItem(R.id.menu_overflow);
        MainScreenTest.idle();
        System.out.println("NEXT " + shadowOf(main).getNextStartedActivity());
        main = SettingsTest.page(stub, R.id.nav_about);
        for (android.view.View row : MainScreenTest.rows(main.findViewById(R.id.recycler_view))) System.out.println("ROW " + MainScreenTest.texts(row, new java.util.ArrayList<>()));
        stub.stop();
    }
}
