package de.dravilix.all4hue;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.bridges.CleanupFragment;

/** Cleanup and the accessory reset from their drawer page: both need the cleanup upgrade, which this unpaid device lacks. */
@RunWith(RobolectricTestRunner.class)
public class CleanupTest {
    @Test
    public void cleanupAndResetShowTheLicenceDialog() throws Exception {
        assertTrue(BackupTest.optionsShowTheLicenceDialog(R.id.nav_cleanup, R.id.recyclerView, 2132020143, R.string.action_cleanup, R.string.action_devices_reset).currentFragment instanceof CleanupFragment);
    }
}
