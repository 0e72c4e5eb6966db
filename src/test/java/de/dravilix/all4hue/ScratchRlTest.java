package de.dravilix.all4hue;

import static de.dravilix.all4hue.MainScreenTest.idle;
import static de.dravilix.all4hue.MainScreenTest.texts;
import static de.dravilix.all4hue.SchedulesTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import de.dravilix.all4hue.activities.*;
import de.dravilix.all4hue.data.*;
import stubs.bridge.BridgeStub;

@RunWith(RobolectricTestRunner.class)
public class ScratchRlTest {
    @Test
    public void rl() throws Exception {
        BridgeStub stub = BridgeStub.start(0, 0);
        GlobalData g = (GlobalData) RuntimeEnvironment.getApplication();
        Bridge bridge = pair(g, stub);
        ActivityMain main = open(bridge, R.id.nav_rooms);
        Intent i = new Intent(main, ActivityRulesList.class);
        i.putExtra("EXTRA_MAC", bridge.getSettings().getMacRaw());
        i.putExtra("EXTRA_GROUP", (java.io.Serializable) bridge.getGroups().get(0));
        System.out.println("GROUP " + bridge.getGroups().get(0));
        ActivityRulesList rl = Robolectric.buildActivity(ActivityRulesList.class, i).setup().get();
        RecyclerView list = rl.findViewById(R.id.recyclerview);
        for (int k = 0; k < list.getAdapter().getItemCount(); k++) { RecyclerView.ViewHolder h = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(k)); list.getAdapter().bindViewHolder(h, k); System.out.println("ROW " + texts(h.itemView, new java.util.ArrayList<>())); }
        shadowOf(g).clearStartedServices();
        row(list, "Motion light").findViewById(R.id.rgswitch).performClick();
        runService(g, () -> "enabled".equals(find(stub, "rules", "Motion light").optString("status")));
        row(list, "Bedroom off").findViewById(R.id.id_7f0b00a8).performClick();
        runService(g, () -> "enabled".equals(find(stub, "schedules", "Bedroom off").optString("status")));
        stub.stop();
    }
}
