/*
 * Drives the purchase page of ActivityMain with no billing store reachable. The test first
 * dismisses the billing-unavailable dialog and checks that the product list shows its titles but
 * no purchased label. It then opens restore-by-code, enters the shown device id as the code, and
 * checks for the refusal message and that LicenseManager still grants nothing. dialog() and
 * assertUnpaid() are the shared checks, and the stub is started inside the test and stopped after
 * it.
 */
package de.dravilix.all4hue;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.billing.PurchaseFragment2;
import app.hue.ui.MessageDialogFragment;
import de.dravilix.all4hue.activities.ActivityMain;
import de.dravilix.all4hue.data.GlobalData;
import de.dravilix.all4hue.data.LicenseManager;
import stubs.bridge.BridgeStub;

/** The purchase page without a store: every product unpaid; a wrong restore code is refused and nothing unlocks. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    BridgeStub stub;

    /**
     * The null check is needed because the stub is only assigned inside the test, so a failed
     * start leaves the field null.
     */
    @After
    public void stop() { if (stub != null) stub.stop(); }

    static MessageDialogFragment dialog(ActivityMain main) {
        // The page's message dialogs are looked up under the tag "Test", so this returns whichever
        // one is under that tag now, or null.
        return (MessageDialogFragment) main.getFragmentManager().findFragmentByTag("Test");
    }

    static void assertUnpaid(ActivityMain main) {
        List<String> shown = new ArrayList<>();
        // Gathers the texts of every rendered row into one list, so the checks below look across
        // all rows at once.
        for (View row : MainScreenTest.rows(main.findViewById(R.id.recyclerList))) MainScreenTest.texts(row, shown);
        assertTrue(shown.toString(), shown.contains(main.getString(R.string.app_purchases_fullversion_title)) && shown.contains(main.getString(R.string.app_purchases_backup_title)));
        // A single purchased label anywhere in the list fails the test, so one unlocked product is
        // enough to break it.
        assertFalse(shown.toString(), shown.contains(main.getString(R.string.app_purchases_purchased)));
    }

    @Test
    public void productsUnpaidAndAWrongRestoreCodeIsRefused() throws Exception {
        stub = BridgeStub.start(0, 0);
        ActivityMain main = SettingsTest.page(stub, R.id.nav_purchase);
        assertTrue(main.currentFragment instanceof PurchaseFragment2);
        // the store cannot be reached here: the page says so and lists the products unpaid
        assertTrue(MainScreenTest.texts(dialog(main).getView(), new ArrayList<>()).contains(main.getString(R.string.app_purchases_billingunavailable_text)));
        // Closes the dialog; the idle pass lets the dismissal and the list update run before the
        // rows are read.
        dialog(main).getView().findViewById(R.id.btnNegative).performClick();
        MainScreenTest.idle();
        assertUnpaid(main);
        // restore by code: the dialog shows the device id; typing that id instead of the code is refused
        LicenseManager licence = ((GlobalData) main.getApplication()).licenseManager;
        shadowOf(main).clickMenuItem(R.id.action_restore_purchase);
        MainScreenTest.idle();
        View restore = dialog(main).getView();
        assertTrue(MainScreenTest.texts(restore, new ArrayList<>()).toString().contains(licence.idHex));
        ((EditText) restore.findViewById(R.id.txtInput)).setText(licence.idHex);
        // The device id is only shown as information and is not a valid code, so submitting it
        // must be refused; btnNegative submits the entry in this dialog.
        restore.findViewById(R.id.btnNegative).performClick();
        MainScreenTest.idle();
        assertTrue(MainScreenTest.texts(dialog(main).getView(), new ArrayList<>()).contains(main.getString(R.string.app_purchases_restore_nok)));
        // All four licence checks are asserted, so no access level may have been granted by the
        // failed restore.
        assertFalse(licence.hasAnyAccess() || licence.isBasicOrAdmin() || licence.isLicensed() || licence.isSupportOrAdmin());
        assertUnpaid(main);
    }
}
