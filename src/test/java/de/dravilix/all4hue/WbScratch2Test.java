package de.dravilix.all4hue;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.google.android.material.navigation.NavigationView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import java.util.ArrayList;
import app.hue.ui.IdLabel;
import de.dravilix.all4hue.activities.*;

@RunWith(RobolectricTestRunner.class)
public class WbScratch2Test extends BridgesTest {
    void dump(View v, String ind) {
        System.out.println("VIEW " + ind + v.getClass().getSimpleName() + " " + (v.getId() > 0 ? g.getResources().getResourceEntryName(v.getId()) : "") + " vis=" + v.getVisibility() + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : ""));
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), ind + "  ");
    }
    void rows(Activity a, int id) { for (View row : MainScreenTest.rows(a.findViewById(id))) System.out.println("ROW " + MainScreenTest.texts(row, new ArrayList<>())); }
    ActivityMain main;
    Activity menuEntry(int order) throws Exception {
        MainScreenTest.rows(main.findViewById(R.id.recycler_view)); // bind
        rowWith(main.findViewById(R.id.recycler_view), "Bridge stand-in").findViewById(R.id.btn_options).performClick();
        ShadowActivity.IntentForResult r = shadowOf(main).getNextStartedActivityForResult();
        Activity menu = Robolectric.buildActivity(ActivityPopup.class, r.intent).setup().get();
        ArrayList l = (ArrayList) r.intent.getSerializableExtra("EXTRA_ENTRY_LIST");
        int pos = -1; for (int i = 0; i < l.size(); i++) if (((IdLabel) l.get(i)).order == order) pos = i;
        ((ListView) menu.findViewById(R.id.lv_popup_entry_list)).performItemClick(null, pos, 0);
        shadowOf(main).receiveResult(r.intent, Activity.RESULT_OK, shadowOf(menu).getResultIntent());
        MainScreenTest.idle();
        ShadowActivity.IntentForResult s = shadowOf(main).getNextStartedActivityForResult();
        System.out.println("STARTED " + (s == null ? null : s.intent + " " + s.intent.getExtras() + " rc=" + s.requestCode));
        if (s == null) return null;
        Activity a = Robolectric.buildActivity((Class<Activity>) Class.forName(s.intent.getComponent().getClassName()), s.intent).setup().get();
        for (int i = 0; i < 10; i++) MainScreenTest.idle();
        dump(a.getWindow().getDecorView().findViewById(android.R.id.content), "");
        return a;
    }
    @Test public void menus() throws Exception {
        main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        for (int i = 0; i < 200 && bridge.getSettings().getStatus() != 0; i++) MainScreenTest.idle();
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_bridges, 0);
        for (int i = 0; i < 10; i++) MainScreenTest.idle();
        for (int order : new int[]{3, 4, 9, 7}) {
            try {
                Activity a = menuEntry(order);
                if (a != null) { for (int id : new int[]{R.id.id_recycler, R.id.list_scroller, R.id.recycleview}) if (a.findViewById(id) instanceof androidx.recyclerview.widget.RecyclerView) rows(a, id); }
                if (a != null) { a.onBackPressed(); System.out.println("RESULT " + shadowOf(a).getResultCode() + " " + shadowOf(a).getResultIntent()); }
            } catch (Throwable e) { System.out.println("FAIL " + order + " " + e); for (StackTraceElement t : e.getStackTrace()) if (t.getClassName().matches("(app|de|d2|model|bridge)\\..*")) System.out.println("   @ " + t); }
        }
    }

    @Test public void addAnother() throws Exception {
        stubs.bridge.BridgeStub two = stubs.bridge.BridgeStub.start(0, 0);
        synchronized (two.datastore()) { two.datastore().getJSONObject("config").put("mac", "00:17:88:ab:cd:ef").put("bridgeid", "001788FFFEABCDEF").put("name", "Second bridge"); }
        try {
        main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        for (int i = 0; i < 200 && bridge.getSettings().getStatus() != 0; i++) MainScreenTest.idle();
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_bridges, 0);
        for (int i = 0; i < 10; i++) MainScreenTest.idle();
        for (View row : MainScreenTest.rows(main.findViewById(R.id.recycler_view))) { System.out.println("ROW " + MainScreenTest.texts(row, new ArrayList<>())); View t = row.findViewById(R.id.text_add); if (t != null) t.performClick(); }
        MainScreenTest.idle();
        app.hue.ui.MessageDialogFragment d = null;
        for (android.app.Fragment f : main.getFragmentManager().getFragments()) if (f instanceof app.hue.ui.MessageDialogFragment) d = (app.hue.ui.MessageDialogFragment) f;
        System.out.println("DIALOG " + d);
        View dv = d.getDialog() != null ? d.getDialog().getWindow().getDecorView() : d.getView();
        dump(dv, "");
        ((android.widget.EditText) dv.findViewById(R.id.txtInput)).setText("127.0.0.1");
        ((android.widget.EditText) dv.findViewById(R.id.txtInput2)).setText("" + two.httpsPort());
        ((android.widget.CheckBox) dv.findViewById(R.id.chk)).setChecked(true);
        dv.findViewById(R.id.btnNegative).performClick();
        ShadowActivity.IntentForResult s = null;
        for (int i = 0; i < 100 && s == null; i++) { MainScreenTest.idle(); s = shadowOf(main).getNextStartedActivityForResult(); }
        System.out.println("STARTED " + (s == null ? null : s.intent + " " + s.intent.getExtras() + " rc=" + s.requestCode));
        Activity sel = Robolectric.buildActivity(ActivitySelectAP.class, s.intent).setup().get();
        dump(sel.getWindow().getDecorView().findViewById(android.R.id.content), "");
        for (View row : MainScreenTest.rows(sel.findViewById(R.id.recyclerViewBridgeList))) { System.out.println("ROW " + MainScreenTest.texts(row, new ArrayList<>())); View t = row.findViewById(R.id.acts_bridge_card); if (t != null) t.performClick(); }
        ShadowActivity.IntentForResult pl = null;
        for (int i = 0; i < 100 && pl == null; i++) { MainScreenTest.idle(); pl = shadowOf(sel).getNextStartedActivityForResult(); }
        System.out.println("STARTED " + (pl == null ? null : pl.intent + " " + pl.intent.getExtras() + " rc=" + pl.requestCode));
        Activity push = Robolectric.buildActivity(ActivityPushLink.class, pl.intent).setup().get();
        Intent svc = null;
        for (int i = 0; i < 30 && svc == null; i++) { org.robolectric.shadows.ShadowLooper.idleMainLooper(1100, java.util.concurrent.TimeUnit.MILLISECONDS); svc = shadowOf(g).getNextStartedService(); }
        System.out.println("SVC " + svc + " " + svc.getExtras());
        Robolectric.buildService(de.dravilix.all4hue.services.ServiceBridgeCommand.class, svc).create().startCommand(0, 1);
        for (int i = 0; i < 100 && !push.isFinishing(); i++) MainScreenTest.idle();
        System.out.println("PUSH " + push.isFinishing() + " " + shadowOf(push).getResultCode() + " " + shadowOf(push).getResultIntent().getExtras());
        shadowOf(sel).receiveResult(pl.intent, shadowOf(push).getResultCode(), shadowOf(push).getResultIntent());
        shadowOf(sel).clickMenuItem(R.id.action_save);
        System.out.println("SEL " + sel.isFinishing() + " " + shadowOf(sel).getResultCode());
        shadowOf(main).receiveResult(s.intent, shadowOf(sel).getResultCode(), shadowOf(sel).getResultIntent());
        for (int i = 0; i < 50; i++) MainScreenTest.idle();
        for (int i = 0; i < g.getBridgeCount(); i++) System.out.println("BRIDGE " + g.getBridge(i).getSettings().name + " " + g.getBridge(i).getSettings().getMacRaw() + " " + g.getBridge(i).getSettings().getAppKey() + " st=" + g.getBridge(i).getSettings().getStatus());
        } catch (Throwable e) { e.printStackTrace(System.out); }
        finally { two.stop(); }
    }
}
