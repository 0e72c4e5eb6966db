/*
 * Walks the first-run wizard behind the launcher intent page by page with the toolbar's Next item,
 * against a BridgeStub, and checks the stored bridge afterwards. It covers a typed address, an
 * address that is refused, and a search on loopback. next taps Next after asserting it is enabled,
 * typeAndConnect fills the address form, and click taps a text, as a user would. Robolectric does
 * not run started services itself, so waits on the pager or on Next go through pump, which runs
 * ServiceBridgeCommand for each started intent and gives up at a deadline. The LOOPBACK system
 * properties are set by the search test and cleared by stop after every test.
 */
package de.dravilix.all4hue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import de.dravilix.all4hue.activities.ActivityMain;
import de.dravilix.all4hue.data.GlobalData;
import de.dravilix.all4hue.services.ServiceBridgeCommand;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.bridge.BridgeStub;

/** First setup: the launcher's wizard finds and pairs the bridge stand-in, loads it and opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SetupWizardTest {
    BridgeStub stub;

    @After
    public void stop() {
        if (stub != null) stub.stop();
        // Clearing them keeps one test's loopback setup from reaching the tests that run after it.
        for (String k : LOOPBACK) System.clearProperty(k);
    }

    /**
     * Property names the search test sets: the key ending in url gets a URL, the others get a bare
     * address.
     */
    static final String[] LOOPBACK = {"all4hue.ssdp.address", "all4hue.local.address", "all4hue.cloud.url"};

    @Test
    public void typedAddressIsPairedLoadedAndStored() throws Exception {
        stub = BridgeStub.start(80, 443); // the page takes one port; the v2 resources are read from the bridge's https port
        Activity a = AppStart.launch(Intent.CATEGORY_LAUNCHER);
        ViewPager pager = a.findViewById(R.id.viewPager);
        // Next from the first page; an option is then picked, and Next again leads to the address
        // form.
        next(a);
        assertTrue(click(pager, a.getString(R.string.config_text_startupauto)));
        next(a);
        // Port 80 is the port the stub was started with above.
        typeAndConnect(a, "127.0.0.1", 80);
        // pump returns quietly at its deadline, so a pager that never reaches item 7 shows up as a
        // failed Next assertion in the loop below.
        pump(() -> pager.getCurrentItem() == 7);
        // Each remaining page is left only once Next is enabled; the loop ends when a Next
        // finishes the wizard activity.
        do { pump(() -> isNextEnabled(a)); next(a); } while (!a.isFinishing());
        GlobalData g = (GlobalData) a.getApplication();
        assertEquals(1, g.getBridgeCount());
        assertEquals(5, g.getBridge(0).getLights().size());
        // The stub's datastore is read under its own lock because the stub's request threads may
        // change it; the app key stored for the bridge must be a key in its whitelist.
        synchronized (stub.datastore()) {
            assertTrue(stub.datastore().getJSONObject("config").getJSONObject("whitelist").has(g.getBridge(0).getSettings().getAppKey()));
        }
        assertEquals(ActivityMain.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // A second launch finds the stored bridge and goes straight to ActivityMain.
        Activity again = AppStart.launch(Intent.CATEGORY_LAUNCHER);
        assertEquals(ActivityMain.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchFindsTheBridgeOnLoopbackAndPairsIt() throws Exception {
        stub = BridgeStub.start(80, 443, 1900, null); // found bridges are reached on 80/443
        for (String k : LOOPBACK) System.setProperty(k, k.endsWith("url") ? "http://127.0.0.1" : "127.0.0.1");
        Activity a = AppStart.launch(Intent.CATEGORY_LAUNCHER);
        ViewPager pager = a.findViewById(R.id.viewPager);
        next(a);
        assertTrue(click(pager, a.getString(R.string.config_text_sslcaption))); // mode 0: plain HTTP, searched
        next(a);
        // Pages 5 and 7 are waited for in turn while the search and pairing advance with no taps.
        pump(() -> pager.getCurrentItem() == 5);
        pump(() -> pager.getCurrentItem() == 7);
        do { pump(() -> isNextEnabled(a)); next(a); } while (!a.isFinishing());
        GlobalData g = (GlobalData) a.getApplication();
        assertEquals(1, g.getBridgeCount());
        assertEquals("127.0.0.1", g.getBridge(0).getSettings().getSerialNumber());
        assertEquals("00:17:88:12:34:56", g.getBridge(0).getSettings().getMacRaw());
    }

    @Test
    public void typedAddressThatIsNoIpIsRefused() throws Exception {
        Activity a = AppStart.launch(Intent.CATEGORY_LAUNCHER);
        ViewPager pager = a.findViewById(R.id.viewPager);
        next(a);
        assertTrue(click(pager, a.getString(R.string.config_text_startupauto)));
        next(a);
        typeAndConnect(a, "bridge.local", 80);
        assertEquals(a.getString(R.string.setting_invalid_address), ShadowToast.getTextOfLatestToast());
        // The wizard stays on item 2, the page reached by the two Next taps, where the address was
        // typed.
        assertEquals(2, pager.getCurrentItem());
    }

    static void typeAndConnect(Activity a, String ip, int port) {
        ((EditText) a.findViewById(R.id.manual_ip_address)).setText(ip);
        ((EditText) a.findViewById(R.id.manual_ip_port)).setText(String.valueOf(port));
        a.findViewById(R.id.button).performClick();
        // The click handler may post work, and the toast is read right after this.
        ShadowLooper.idleMainLooper();
    }

    static boolean isNextEnabled(Activity a) {
        // Idles first so that a menu update posted by the last step is applied before the item's
        // state is read.
        ShadowLooper.idleMainLooper();
        return ((Toolbar) a.findViewById(R.id.toolbarWizard)).getMenu().findItem(R.id.item_next).isEnabled();
    }

    /** Taps the Next item of the toolbar menu, as the user does. */
    static void next(Activity a) {
        assertTrue(isNextEnabled(a));
        assertTrue(((Toolbar) a.findViewById(R.id.toolbarWizard)).getMenu().performIdentifierAction(R.id.item_next, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper, the background threads and the started bridge command services until done() holds. */
    static void pump(BooleanSupplier done) throws Exception {
        // 20 s deadline; on timeout pump returns without failing, and the caller's next check
        // decides.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Intent service;
            // Each service intent the app started is run at once on this thread by building
            // ServiceBridgeCommand and calling startCommand.
            while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                Robolectric.buildIntentService(ServiceBridgeCommand.class, service).create().startCommand(0, 1);
            }
            // The short sleep gives background threads time between rounds.
            Thread.sleep(10);
        }
    }

    static boolean click(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            while (!v.hasOnClickListeners()) v = (View) v.getParent();
            return v.performClick();
        }
        if (v instanceof ViewGroup) {
            // Depth first; the first match whose performClick returns true ends the search.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (click(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }
}
