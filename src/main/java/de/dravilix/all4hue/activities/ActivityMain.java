/*
 * Main screen that hosts the app's pages as fragments, switched through a navigation view that
 * sits in a drawer or, when the layout has no drawer layout, works without one. While resumed, a
 * handler runs periodicUpdateTask every 10 seconds. updateLightStates then reconnects each bridge
 * whose data is at least 9.5 seconds old, unless that bridge is still counting down retries.
 * onCreate shows at most one startup dialog (privacy consent, changelog or an 80-day notice) and
 * asks for a review only when none was shown. It also queries existing subscriptions so
 * handlePurchases can set or clear the beta licence flag. onStop saves all settings.
 */
package de.dravilix.all4hue.activities;

import androidx.appcompat.app.AppCompatActivity;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import app.bridges.BaseFragment;
import app.bridges.FragmentFactory;
import app.bridges.ReleaseNotesFragment;
import app.hue.ui.CrashReporter;
import app.hue.ui.MessageDialogFragment;
import app.hue.ui.NamedLines;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;
import java.util.List;

public class ActivityMain extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private DrawerLayout drawerLayout = null;
    private ActionBarDrawerToggle drawerToggle = null;
    private NavigationView navigationView = null;
    /**
     * currentFragment is replaced on every showFragment call and supplies the toolbar title.
     */
    public FragmentManager fragmentManager = null;
    public BaseFragment currentFragment = null;

    /**
     * True for 3 seconds after a first back press when double-back is enabled; a second press
     * within that window leaves the activity.
     */
    private boolean backPressedOnce = false;
    private GlobalData globalData = null;
    private Handler handler = new Handler();
    /**
     * Holds the handler that was the default before installCrashHandler replaced it.
     */
    private Thread.UncaughtExceptionHandler defaultExceptionHandler = null;

    /**
     * Cleared in onPause and set in onResume; updateLightStates does nothing while it is false.
     */
    private boolean resumed = true;
    private BillingClient billingClient = null;

    /**
     * Tasks
     */

    // Rücksprung mit Doppelklick
    public Runnable resetBackPressedTask = new Runnable() {
        @Override
        public void run() {
            // Ends the double-back window; removing the task also drops any copy still queued.
            backPressedOnce = false;
            handler.removeCallbacks(resetBackPressedTask);
        }
    };

    // Lampenzustand in regelmäßigen Abständen aktualisieren
    public Runnable periodicUpdateTask = new Runnable() {
        @Override
        public void run() {
            updateLightStates();
            // Reposts itself, so updates repeat every 10000 ms until onPause removes the task.
            handler.postDelayed(periodicUpdateTask,  10000);
        }
    };

    /*
     * Bittet um eine Rezension, frühestens 240 Stunden nach der letzten Anfrage.
     */
    private void maybeRequestReview() {
        if (!globalData.preferences.ratingDone) {
            // Whole hours since the Unix epoch; for example, 1,000,000,000,000 ms gives 277,777
            // hours.
            int ratingHours = (int) (System.currentTimeMillis() / 3600000);

            // The gap must be strictly more than 240 hours: with a stored 100000, hour 100240 is
            // skipped and hour 100241 asks. The new hour is stored before the flow runs, so a
            // failed request still waits another 240 hours.
            if (ratingHours - globalData.preferences.ratingHours > 240) {
                globalData.preferences.ratingHours = ratingHours;

                final ReviewManager reviewManager = ReviewManagerFactory.create(this);
                com.google.android.gms.tasks.Task requestInfoFlow = reviewManager.requestReviewFlow();
                requestInfoFlow.addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener() {
                    @Override
                    public void onComplete(com.google.android.gms.tasks.Task request) {
                        // Only a successful request yields ReviewInfo; a failed one ends silently,
                        // and the launch result is ignored.
                        if (request.isSuccessful()) {
                            ReviewInfo reviewInfo = (ReviewInfo) request.getResult();
                            com.google.android.gms.tasks.Task flow = reviewManager.launchReviewFlow(ActivityMain.this, reviewInfo);
                            flow.addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener() {
                                @Override
                                public void onComplete(com.google.android.gms.tasks.Task task) {
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    /*
     * Erstellt einen Billing-Client und verbindet ihn mit Google Play.
     */
    private void connectBillingClient() {
        PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                // Purchases that arrive while connected are handled only on an OK response with a
                // non-null list.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                    handlePurchases(purchases);
                }
            }
        };

        billingClient = BillingClient.newBuilder(this)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();

        // The connection serves a single query: it is ended after the response, or at once when
        // setup fails.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Mögliche Käufe abfragen
                    QueryPurchasesParams queryParams = QueryPurchasesParams.newBuilder()
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build();

                    // Only subscriptions are queried; a non-OK response leaves the licence flags
                    // untouched.
                    billingClient.queryPurchasesAsync(queryParams, new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                handlePurchases(purchases);
                            }

                            billingClient.endConnection();
                        }
                    });
                } else {
                    billingClient.endConnection();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /*
     * Aktualisiert den Zustand der angemeldeten Lampen. Wenn eine Aktualisierung aufgrund
     * eines Fehlers in der Vergangenheit ausgeschlossen wird, zählen wir diesen Zeitraum
     * runter und stoppen die Aktualisierung in dieser Zeit.
     */
    private void updateLightStates() {
        if (!resumed)
            return;

        for (int i = 0; i < globalData.getBridgeCount(); i++) {
            Bridge bridge = globalData.getBridge(i);

            // A bridge with retries left skips this tick and counts down by one. For example, 3
            // retries skip three ticks (about 30 s), and the fourth tick may connect. Negative
            // counts are clamped to 0.
            int retry = bridge.getRetries();
            if (retry == 0) {
                long intervalSinceUpdate = System.currentTimeMillis() - bridge.getLastUpdate();
                // Using 9500 rather than the 10000 ms period leaves room for a tick that fires
                // slightly early; an update 9990 ms old still connects.
                if (intervalSinceUpdate >= 9500) {
                    // Only the selected bridge gets the ACTION_UPDATE_RESOURCES action; the others
                    // connect with an empty action string.
                    String intent = i == globalData.getSelectedBridgeIndex() ? "ACTION_UPDATE_RESOURCES" : "";
                    bridge.connect(getApplicationContext(), intent, globalData.preferences.spareFlagH);
                }
            }
            else
                bridge.setRetries(--retry < 0 ? 0 : retry);
        }
    }

    /*
     * Installiert einen eigenen Fehlerhandler.
     */
    private void installCrashHandler() {
        // The previous handler is read before the replacement, so it is kept in
        // defaultExceptionHandler.
        defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));
    }

    /*
     * Dialog zur Zustimmung der Analyse anzeigen
     */
    private void showPrivacyDialog() {
        MessageDialogFragment messageDialog = MessageDialogFragment.createDefault(globalData);
        // Opens the privacy policy help page without recording any choice.
        messageDialog.setNegativeButtonWithDismiss(2132018518, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                globalData.openHelpPage("privacy-policy_android.htm");
            }
        }, false);
        messageDialog.setPositiveButton(2132018519, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                globalData.preferences.analytics = true;
                // Both consent buttons set analyticsAsked, so the next version change shows the
                // changelog instead of this dialog.
                globalData.preferences.analyticsAsked = true;
                globalData.updateAnalytics();
            }
        });
        messageDialog.setNeutralButton(2132018517, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                globalData.preferences.analytics = false;
                globalData.preferences.analyticsAsked = true;
                globalData.updateAnalytics();
            }
        });
        messageDialog.showDialog(getFragmentManager());
    }

    /*
     * Zeigt einen Changelog an, wenn die App nach einer Aktualisierung das erste Mal gestartet wurde.
     */
    private void showChangelog() {
        ArrayList<NamedLines> lines = new ArrayList<NamedLines>();
        try {
            // Any load failure is swallowed and leaves the empty list, so no dialog appears.
            lines = ReleaseNotesFragment.loadReleases(getApplicationContext());
        } catch (Exception e) {
            // empty
        }
        if (lines.size() > 0) {
            String text = "";
            // Only the first release in the list is shown, with each of its lines followed by a
            // newline; two lines a and b give "a\nb\n".
            NamedLines release = lines.get(0);
            String title = String.format(getString(2132018542), release.getName());
            for (int i = 0; i < release.getLineCount(); i++) {
                text += release.getLine(i) + "\n";
            }

            MessageDialogFragment messageDialog = MessageDialogFragment.createSimple(this, title, text);
            messageDialog.setNeutralButton(2132017786, null);
            messageDialog.showDialog(getFragmentManager());
        }
    }

    /* Baue die gewünschte Seite und lade sie */
    public void showFragment(int id) {
        // The id names both the fragment to build and the navigation item to check.
        currentFragment = FragmentFactory.createFragment(id, globalData);

        navigationView.setCheckedItem(id);
        fragmentManager.beginTransaction()
                .replace(R.id.container, currentFragment)
                .commit();

        // drawerLayout is null on layouts without a drawer.
        if (drawerLayout != null)
            drawerLayout.closeDrawers();
    }

    public void schedulePeriodicUpdate() {
        // Removing first keeps only one pending update, even when this is called repeatedly.
        handler.removeCallbacks(periodicUpdateTask);
        handler.postDelayed(periodicUpdateTask, 10000);
    }

    /*
     * Menüpunkt ausgewählt
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        showFragment(item.getItemId());

        // Without a drawer, the drawer-closed callback never sets the title, so it is set here; a
        // null fragment falls back to the default title.
        if (drawerLayout == null) {
            int titleResourceId = currentFragment != null ? currentFragment.getTitleResId() : 2132017414;
            getSupportActionBar().setTitle(titleResourceId);
        }

        // Returning true marks the tapped item as selected in the navigation view.
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // wenn das Menü gerade sichtbar ist, wird es vor dem Zurückgehen geschlossen
        if (drawerLayout != null && drawerLayout.isDrawerOpen(navigationView)) {
            drawerLayout.closeDrawers();
        } else if (!backPressedOnce && globalData.preferences.doubleBack) {
            Toast.makeText(this, 2132018537, Toast.LENGTH_SHORT).show();
            backPressedOnce = true;
            handler.postDelayed(resetBackPressedTask, 3000);
        } else {
            backPressedOnce = false;
            super.onBackPressed();
        }
    }

    /*
     * Synchronisiert die Leisten, wenn sich etwa die Geräteausrichtung verändert hat
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Without a drawer there is no toggle to update.
        if (drawerToggle != null)
            drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((GlobalData) getApplicationContext()).loadThemeColors(this);
        setContentView(2131624002);

        globalData = (GlobalData) getApplicationContext();
        fragmentManager = getFragmentManager();

        // Installiere einen Fehlerhandler, der interne Fehler meldet
        if (globalData.preferences.exceptionLimit > 0)
            installCrashHandler();

        // Toolbar statt Actionbar verwenden
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Seitenmenü
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView= (NavigationView) findViewById(R.id.navigation_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.inflateMenu(2131755018);
        // A layout without a drawer yields null here; the home/up icon is then hidden, and
        // showFragment and the title logic skip the drawer.
        if (drawerLayout != null) {
            drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, 2132017414, 2132017414) {
                @Override
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                    // While the drawer is open, the toolbar shows the drawer title; on close it
                    // returns to the current page's title.
                    getSupportActionBar().setTitle(2132017414);
                }

                @Override
                public void onDrawerClosed(View drawerView) {
                    super.onDrawerClosed(drawerView);
                    int titleResourceId = currentFragment != null ? currentFragment.getTitleResId() : 2132017414;
                    getSupportActionBar().setTitle(titleResourceId);
                }
            };
            drawerLayout.setDrawerListener(drawerToggle);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } else {
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }

        // Erste Seite anzeigen
        int mappedId = FragmentFactory.mapFragmentId(getApplicationContext(), globalData.preferences.fragment);
        // The stored page preference is mapped to a navigation id before the first page is shown.
        showFragment(mappedId);

        // Setze den Titel der Seite
        if (currentFragment != null) {
            getSupportActionBar().setTitle(currentFragment.getTitleResId());
        }

        // Wenn sich die Versionsnummer geändert hat, erfolgt ein Update ...
        boolean dialog = false;
        // A stored appVersion of 0 never counts as an update; any other stored value that differs
        // from versionCode does. Privacy consent is asked first, and the changelog appears only
        // once consent has been asked.
        if (globalData.preferences.appVersion > 0 && globalData.preferences.appVersion != globalData.versionCode) {
            if (!globalData.preferences.analyticsAsked)
                showPrivacyDialog();
            else
                showChangelog();
            dialog = true;
        } else if (globalData.licenseManager.isLocked()
                || globalData.licenseManager.isBeta())
        {
            // keine Hinweise für diese Nutzer
        } else {
            // The notice repeats every 80 days of use: with usageDaysCheck at 10, day 90 shows it
            // and stores 90, so day 169 waits and day 170 shows it again.
            int days = globalData.daysSinceInstall;
            if (days - globalData.preferences.usageDaysCheck >= 80) {
                globalData.preferences.usageDaysCheck = days;

                // Hinweis-Dialog anzeigen, wenn seit der letzten Anzeige mindestens 80 Tage vergangen sind
                MessageDialogFragment messageDialog = MessageDialogFragment.createFromResources(this, 2132018546, 2132018545);
                messageDialog.setCancelable(false);
                messageDialog.setNegativeButton(2132018544, null);
                messageDialog.setNeutralButton(2132018543, new DefaultPageClickListener());
                messageDialog.showDialog(getFragmentManager());
                dialog = true;
            }
        }

        // Sofern kein Dialog geöffnet wurde, beantragen wir eine freundliche Rezension.
        if (!dialog && !globalData.preferences.ratingDontShow) {
            maybeRequestReview();
        }

        connectBillingClient();    // Billing: bestehende Abos abfragen
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with nothing inflated leaves the options menu empty.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Menüpunkt der Toolbar ausgewählt
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Sofern das Seitenmenü das Ereignis behandelt hat, sind wir fertig.
        if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item))
            return true;
        else
            return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Stops both handler tasks. A pending back-press reset is dropped here, and onResume
        // clears backPressedOnce instead.
        resumed = false;
        handler.removeCallbacks(periodicUpdateTask);
        handler.removeCallbacks(resetBackPressedTask);
        super.onPause();
    }

    /*
     * Bringt die Seitenleiste auf Vordermann
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the toggle icon with the drawer's restored open or closed state.
        if (drawerToggle != null)
            drawerToggle.syncState();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;

        // Erste periodische Aktualisierung kurz nach dem Fortsetzen
        handler.postDelayed(periodicUpdateTask, 500);

        // Each resume starts without an open double-back window, since onPause may have dropped
        // its reset.
        backPressedOnce = false;
    }

    /*
     * Sichere alle Einstellungen
     */
    @Override
    protected void onStop() {
        globalData.saveAll();
        super.onStop();
    }

    private void handlePurchases(List<Purchase> purchases) {
        // Beta is granted while any purchased subscription matches. An empty list, or a list of
        // only pending purchases, counts as no subscription.
        boolean gotSubscription = false;

        for (Purchase purchase : purchases) {
            // Only the first product of each purchase is checked, compared without regard to case.
            String purchaseId = (String) purchase.getProducts().get(0);
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                if (purchaseId.equalsIgnoreCase("example.all4hue.subscription")) {
                    globalData.licenseManager.setBeta(true);
                    gotSubscription = true;
                }
            }
        }

        // Kein gültiges Abo mehr gefunden
        if (!gotSubscription && globalData.licenseManager.isBeta()) {
            globalData.licenseManager.setBeta(false);
            globalData.licenseManager.setTrial(false);
            globalData.saveBinaryConfig();

            // runOnUiThread puts the dialog on the main thread, whichever thread delivered the
            // billing callback.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MessageDialogFragment dialog = MessageDialogFragment.createSimple(ActivityMain.this, getString(2132017462), getString(2132020315));
                    dialog.setPositiveButton(2132017786, null);
                    dialog.showDialog(getFragmentManager());
                }
            });
        }
    }

    // Callbacks

    // Öffnet die Standardseite
    private final class DefaultPageClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Sets the default page's title directly, since the drawer-closed callback may not
            // run.
            showFragment(R.id.nav_defaultpage);
            getSupportActionBar().setTitle(2132018599);
        }
    }
}
