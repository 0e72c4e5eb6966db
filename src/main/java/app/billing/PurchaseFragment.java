/*
 * Wizard step that, each time it is shown, disables Next, connects a Play Billing client, queries
 * the user's existing in-app purchases and turns each one into flags on globalData.licenseManager.
 * Control runs onStepShown, queryPurchases, startConnection, onBillingSetupFinished,
 * queryPurchasesAsync, processPurchases and then applyPurchase. Every branch that posts a result
 * shows a status text, hides the progress bar and re-enables Next on the hosting activity.
 * Purchases the client pushes through purchasesListener take the same processPurchases path and
 * then close the connection. The client is built in onCreateView and its connection is ended in
 * onDestroyView.
 */
package app.billing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.pages.WizardStepFragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.activities.ActivityStartup2020;

import java.util.List;

/**
 * Must be hosted by ActivityStartup2020, because every result path casts getActivity() to it to
 * call setNextEnabled; any other host throws ClassCastException there.
 */
public class PurchaseFragment extends WizardStepFragment {
    private View rootView = null;
    private TextView statusText = null;
    private ProgressBar progressBar = null;
    /**
     * Null until onCreateView builds it, which is why onBillingServiceDisconnected and
     * endConnection check it before use.
     */
    private BillingClient billingClient = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_purchase, container, false);
        statusText = rootView.findViewById(R.id.tvStatus);
        progressBar = rootView.findViewById(R.id.progressBar);

        // enablePendingPurchases lets the client report purchases that are still pending;
        // processPurchases treats those as not purchased and clears their flags.
        billingClient = BillingClient
                .newBuilder(getActivity())
                .setListener(purchasesListener)
                .enablePendingPurchases()
                .build();

        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Ends the connection each time the view is torn down; the field keeps the old client
        // until the next onCreateView builds a new one.
        endConnection();
        super.onDestroyView();
    }


    /**
     * A field initialiser runs with the instance, before onCreateView, so this is already non-null
     * when setListener receives it. It handles updates the client pushes on its own, apart from
     * the query started in onStepShown.
     */
    private PurchasesUpdatedListener purchasesListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
            // 0 is the OK response code. With any other code or a null list nothing is applied and
            // no status is posted, so Next stays as it was.
            if ((billingResult.getResponseCode() == 0) && (list != null)) {
                // re-check previously purchased items
                processPurchases(list);
            } else {
                int responseCode = billingResult.getResponseCode();

                // we have not received data from billing
            }
            // Closed after every update, whether or not it carried purchases.
            billingClient.endConnection();
        }
    };

    private BillingClientStateListener purchaseClientStateListener = new BillingClientStateListener() {
        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            if (billingResult.getResponseCode() == 0) { // OK
                // Only the "inapp" product type is queried, so only one-time products reach
                // processPurchases from this path.
                billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(), new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                        // On a non-OK query result the no-data status is shown and Next is
                        // re-enabled, so a failed query never blocks the wizard.
                        if (billingResult.getResponseCode() == 0) {
                            // billing client has returned data for previously purchased items, process it
                            processPurchases(list);
                        } else {
                            // we have no valid data returned
                            getActivity().runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            statusText.setText(R.string.status_purchases_no_data);
                                            progressBar.setVisibility(View.GONE);
                                            ((ActivityStartup2020) getActivity()).setNextEnabled(true);
                                        }
                                    });
                        }
                    }
                });

            }
            else {
                // Setup failed: the no-billing status is shown and Next is re-enabled. The view
                // calls go through runOnUiThread so they run on the UI thread whichever thread
                // delivers the callback.
                getActivity().runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                statusText.setText(R.string.status_purchases_no_billing);
                                progressBar.setVisibility(View.GONE);
                                ((ActivityStartup2020) getActivity()).setNextEnabled(true);
                            }
                        });
            }
        }

        @Override
        public void onBillingServiceDisconnected() {

            // Reconnects with this same listener, so a successful reconnect runs
            // onBillingSetupFinished again and repeats the purchase query.
            if(billingClient != null) billingClient.startConnection(this);
        }
    };


    /**
     * Posts ready if at least one known product is PURCHASED, otherwise no data. Example: a
     * PURCHASED rules purchase plus a PENDING wizard purchase set ExtraAccess, clear Advanced and
     * give ready. An empty list gives no data.
     */
    private void processPurchases(List list) {
        boolean purchasesAvailable = false;

        for(Object nextObj : list) {
            Purchase nextPurchase = (Purchase) nextObj;
            // Only the first product id of each purchase is passed to applyPurchase.
            List productIds = nextPurchase.getProducts();

            // Any state other than PURCHASED, such as PENDING, counts as not owned and switches
            // the product's flags off.
            boolean enableFeatures = (nextPurchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED);

            if (applyPurchase((String) productIds.get(0), enableFeatures)) {
                purchasesAvailable = true;
            }
        }

        // display the result in the UI via activity
        final boolean success = purchasesAvailable;

        // Both runnables hide the progress bar and re-enable Next; they differ only in the status
        // text.
        getActivity().runOnUiThread(
                success ?
                new Runnable() {
                    @Override
                    public void run() {

                        statusText.setText(R.string.status_purchases_ready);
                        progressBar.setVisibility(View.GONE);
                        ((ActivityStartup2020) getActivity()).setNextEnabled(true);
                    }
                } :
                new Runnable() {
                    @Override
                    public void run() {

                        statusText.setText(R.string.status_purchases_no_data);
                        progressBar.setVisibility(View.GONE);
                        ((ActivityStartup2020) getActivity()).setNextEnabled(true);
                    }
                } );

        // Called on the callback's thread right after posting, without waiting for the UI
        // runnable, and also when no known product was found.
        globalData.saveAll();
    }

    /**
     * Returns at once; the outcome arrives through purchaseClientStateListener.
     */
    private void queryPurchases() {

        billingClient.startConnection(purchaseClientStateListener);

    }

    // returns the purchase state for a known product, false for an unknown one
    private boolean applyPurchase(String productId, boolean enableFeatures) {
        // Each branch writes its flags both ways, so a product reported as not purchased clears a
        // flag an earlier call may have set. Matching ignores case, and since the ids differ, at
        // most one branch runs.
        boolean purchasesAvailable = false;

        // check item purchases and enable them in the settings
        if (productId.equalsIgnoreCase("com.example.all4hue.fullversion")) {
            purchasesAvailable = enableFeatures;
            if (enableFeatures) {
                globalData.licenseManager.setExtraAccess(true);
                globalData.licenseManager.setAdvanced(true);
                globalData.licenseManager.setUnlimited(true);
                globalData.licenseManager.setLite(true);
                globalData.licenseManager.setPremium(true);
            } else {
                globalData.licenseManager.setExtraAccess(false);
                globalData.licenseManager.setAdvanced(false);
                globalData.licenseManager.setUnlimited(false);
                globalData.licenseManager.setLite(false);
                globalData.licenseManager.setPremium(false);
            }
        }
        if (productId.equalsIgnoreCase("com.example.all4hue.rules")) {
            purchasesAvailable = enableFeatures;
            if (enableFeatures) globalData.licenseManager.setExtraAccess(true);
            else globalData.licenseManager.setExtraAccess(false);
        }
        if (productId.equalsIgnoreCase("com.example.all4hue.wizard")) {
            purchasesAvailable = enableFeatures;
            if (enableFeatures) globalData.licenseManager.setAdvanced(true);
            else globalData.licenseManager.setAdvanced(false);
        }
        if (productId.equalsIgnoreCase("com.example.all4hue.effects")) {
            purchasesAvailable = enableFeatures;
            if (enableFeatures) globalData.licenseManager.setUnlimited(true);
            else globalData.licenseManager.setUnlimited(false);
        }
        if (productId.equalsIgnoreCase("com.example.all4hue.events")) {
            purchasesAvailable = enableFeatures;
            if (enableFeatures) globalData.licenseManager.setLite(true);
            else globalData.licenseManager.setLite(false);
        }
        if (productId.equalsIgnoreCase("com.example.all4hue.scenes")) {
            purchasesAvailable = enableFeatures;
            if (enableFeatures) globalData.licenseManager.setPremium(true);
            else globalData.licenseManager.setPremium(false);
        }
        // From here each id drives one flag outside the full-version set, so the full version
        // never changes BasicAccess, TrialPlus, Demo, Expired, Support, FreeMode, Partial or Beta.
        if (productId.equalsIgnoreCase("com.example.all4hue.bridges")) {
            purchasesAvailable = enableFeatures;
            if (enableFeatures) globalData.licenseManager.setBasicAccess(true);
            else globalData.licenseManager.setBasicAccess(false);
        }
        if (productId.equalsIgnoreCase("com.example.all4hue.friendsofhue")) {
            purchasesAvailable = enableFeatures;
            if (enableFeatures) globalData.licenseManager.setTrialPlus(true);
            else globalData.licenseManager.setTrialPlus(false);
        }
        if (productId.equalsIgnoreCase("com.example.all4hue.smartwatch")) {
            purchasesAvailable = enableFeatures;
            if (enableFeatures) globalData.licenseManager.setDemo(true);
            else globalData.licenseManager.setDemo(false);
        }
        if (productId.equalsIgnoreCase("com.example.all4hue.backuprestore")) {
            purchasesAvailable = enableFeatures;
            if (enableFeatures) globalData.licenseManager.setExpired(true);
            else globalData.licenseManager.setExpired(false);
        }
        if (productId.equalsIgnoreCase("com.example.all4hue.cleanup")) {
            purchasesAvailable = enableFeatures;
            if (enableFeatures) globalData.licenseManager.setSupport(true);
            else globalData.licenseManager.setSupport(false);
        }
        if (productId.equalsIgnoreCase("com.example.all4hue.androidtv")) {
            purchasesAvailable = enableFeatures;
            if (enableFeatures) globalData.licenseManager.setFreeMode(true);
            else globalData.licenseManager.setFreeMode(false);
        }
        if (productId.equalsIgnoreCase("com.example.all4hue.expert")) {
            purchasesAvailable = enableFeatures;
            if (enableFeatures) globalData.licenseManager.setPartial(true);
            else globalData.licenseManager.setPartial(false);
        }
        if (productId.equalsIgnoreCase("com.example.all4hue.subscription")) {
            purchasesAvailable = enableFeatures;
            if (enableFeatures) globalData.licenseManager.setBeta(true);
            else globalData.licenseManager.setBeta(false);
        }

        return purchasesAvailable;
    }

    // closes the billing connection if a client was created
    private void endConnection() {

        if(billingClient != null) billingClient.endConnection();
    }

    @Override
    public int getStepId() {
        return 10;
    }

    @Override
    public boolean isFinal() {
        return false;
    }

    @Override
    public void onStepShown() {
        // Next is disabled before the query starts, and only the result paths turn it back on, so
        // the user cannot leave the step while purchases are being checked.
        getActivity().runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        ((ActivityStartup2020) getActivity()).setNextEnabled(false);
                    }
                });
        queryPurchases();
    }
}
