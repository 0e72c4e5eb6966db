/*
 * On a fresh install, launching through the launcher category must open ActivityStartup2020 on its
 * first wizard page. The test checks the ViewPager position, the first fragment's type, and the
 * title text that page shows.
 */
package de.dravilix.all4hue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import app.pages.IntroFragment;
import de.dravilix.all4hue.activities.ActivityStartup2020;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The launcher starts the setup wizard on its first page on a fresh install. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void freshInstallShowsTheWizardsFirstPage() throws Exception {
        Activity activity = AppStart.launch(Intent.CATEGORY_LAUNCHER);
        assertTrue(activity instanceof ActivityStartup2020);
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // Page index 0 is the first page of the wizard.
        assertEquals(0, pager.getCurrentItem());
        assertTrue(((FragmentActivity) activity).getSupportFragmentManager().getFragments().get(0) instanceof IntroFragment);
        // Reads the first child view of the pager's first page, so the assertion depends on the
        // title being the first view in that page's layout.
        assertEquals(activity.getString(R.string.start_intro_title),
                ((android.widget.TextView) ((android.view.ViewGroup) pager.getChildAt(0)).getChildAt(0)).getText().toString());
    }
}
