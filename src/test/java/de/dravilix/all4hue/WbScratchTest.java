package de.dravilix.all4hue;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import java.util.ArrayList;
import app.widget.WidgetViewsFactory;
import de.dravilix.all4hue.activities.*;
import de.dravilix.all4hue.widgets.*;

@RunWith(RobolectricTestRunner.class)
public class WbScratchTest extends WidgetsTest {
    Activity conf(Class<? extends Activity> c, int id) {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(g, c).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        return Robolectric.buildActivity(c, intent).setup().get();
    }
    void waitLoaded() throws Exception { for (int i = 0; i < 200 && !bridge.isGroupsLoaded(); i++) MainScreenTest.idle(); for (int i = 0; i < 5; i++) MainScreenTest.idle(); }
    void dump(View v, String ind) {
        System.out.println("VIEW " + ind + v.getClass().getSimpleName() + " " + (v.getId() > 0 ? g.getResources().getResourceEntryName(v.getId()) : "") + " vis=" + v.getVisibility() + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : ""));
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), ind + "  ");
    }
    @Test public void scenes() throws Exception {
        int id = widgets.createWidget(WidgetScenes.class, R.layout.widget_scenes_layout);
        Activity a = conf(ActivityWidgetScenes.class, id); waitLoaded();
        for (View row : MainScreenTest.rows(a.findViewById(R.id.list_even))) System.out.println("ROW " + MainScreenTest.texts(row, new ArrayList<>()));
        shadowOf(a).clickMenuItem(R.id.menu_save);
        deliver(); waitLoaded(); for (int i = 0; i < 20; i++) MainScreenTest.idle();
        dump(widgets.getViewFor(id), "");
        WidgetViewsFactory f = new WidgetViewsFactory(g, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        f.onDataSetChanged();
        System.out.println("FACTORY count " + f.getCount());
        for (int i = 0; i < f.getCount(); i++) { View v = f.getViewAt(i).apply(g, null); dump(v, "cell "); }
    }
    @Test public void multiple() throws Exception {
        int id = widgets.createWidget(WidgetMultiple.class, R.layout.widget_multiple_layout);
        Activity a = conf(ActivityWidgetMultiple.class, id); waitLoaded();
        int n = 0; for (View row : MainScreenTest.rows(a.findViewById(R.id.list_even))) { View c = row.findViewById(R.id.main_content); if (c != null && n++ < 4) c.performClick(); }
        shadowOf(a).clickMenuItem(R.id.menu_save);
        System.out.println("TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        deliver(); for (int i = 0; i < 40; i++) MainScreenTest.idle();
        dump(widgets.getViewFor(id), "");
        widgets.getViewFor(id).findViewById(R.id.ivItem1).performClick(); deliver(); for (int i = 0; i < 40; i++) MainScreenTest.idle();
        System.out.println("TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " " + stub.datastore().getJSONObject("lights").getJSONObject("1").getJSONObject("state"));
    }
    void clickAll(View v) { if (v.hasOnClickListeners()) { System.out.println("CLICK " + v); v.performClick(); return; } if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) clickAll(((android.view.ViewGroup) v).getChildAt(i)); }
    @Test public void shortcut() throws Exception {
        de.dravilix.all4hue.components.MyActionOnOff act = new de.dravilix.all4hue.components.MyActionOnOff(g, "2", "Reading corner", true);
        act.description = bridge.getSettings().getMacRaw(); act.groupIndex = 0; g.actions.add(act);
        int id = widgets.createWidget(WidgetShortcut.class, R.layout.widget_shortcut_layout);
        Activity a = conf(ActivityWidgetShortcut.class, id);
        for (View row : MainScreenTest.rows(a.findViewById(R.id.list_even))) { System.out.println("ROW " + MainScreenTest.texts(row, new ArrayList<>())); if (MainScreenTest.texts(row, new ArrayList<>()).contains("Reading corner")) clickAll(row); }
        shadowOf(a).clickMenuItem(R.id.menu_save);
        System.out.println("TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " " + a.isFinishing());
        deliver(); for (int i = 0; i < 5; i++) MainScreenTest.idle();
        dump(widgets.getViewFor(id), "");
        widgets.getViewFor(id).performClick(); deliver(); for (int i = 0; i < 40; i++) MainScreenTest.idle();
        System.out.println("TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " " + stub.datastore().getJSONObject("groups").getJSONObject("2").getJSONObject("action"));
    }
}
