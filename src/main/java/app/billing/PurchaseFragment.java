package app.billing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.pages.WizardStepFragment;

import billing.ConnectionListener;
import billing.PurchaseQuery;
import billing.PurchaseQueryListener;
import billing.PurchaseUpdateListener;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.activities.ActivityStartup2020;

import java.util.List;

public class PurchaseFragment extends WizardStepFragment {
    private View rootView = null;
    private TextView statusText = null;
    private ProgressBar progressBar = null;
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

        billingClient = BillingClient
                .newBuilder(getActivity())
                .setListener(purchasesListener)
                .b()
                .a();

        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        endConnection();
        super.onDestroyView();
    }


    private PurchaseUpdateListener purchasesListener = new PurchaseUpdateListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List list) {
            if ((billingResult.b() == 0) && (list != null)) {
                // re-check previously purchased items
                processPurchases(list);
            } else {
                int responseCode = billingResult.b();

                // we have not received data from billing
            }
            billingClient.b();
        }
    };

    private ConnectionListener purchaseClientStateListener = new ConnectionListener() {
        @Override
        public void onSetupFinished(BillingResult billingResult) {
            if (billingResult.b() == 0) { // OK
                billingClient.queryPurchasesAsync(PurchaseQuery.newBuilder().setProductType("inapp").build(), new PurchaseQueryListener() {
                    @Override
                    public void onQueryResult(BillingResult billingResult, List list) {
                        if (billingResult.b() == 0) {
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
                                            ((ActivityStartup2020) getActivity()).setNavigationEnabled(true);
                                        }
                                    });
                        }
                    }
                });

            }
            else {
                getActivity().runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                statusText.setText(R.string.status_purchases_no_billing);
                                progressBar.setVisibility(View.GONE);
                                ((ActivityStartup2020) getActivity()).setNavigationEnabled(true);
                            }
                        });
            }
        }

        @Override
        public void onDisconnected() {

            if(billingClient != null) billingClient.startConnection(this);
        }
    };


    private void processPurchases(List list) {
        boolean purchasesAvailable = false;

        for(Object nextObj : list) {
            Purchase nextPurchase = (Purchase) nextObj;
            List productIds = nextPurchase.e();

            boolean enableFeatures = (nextPurchase.b() == Purchase.PurchaseState.PURCHASED);

            if (applyPurchase((String) productIds.get(0), enableFeatures)) {
                purchasesAvailable = true;
            }
        }

        // display the result in the UI via activity
        final boolean success = purchasesAvailable;

        getActivity().runOnUiThread(
                success ?
                new Runnable() {
                    @Override
                    public void run() {

                        statusText.setText(R.string.status_purchases_ready);
                        progressBar.setVisibility(View.GONE);
                        ((ActivityStartup2020) getActivity()).setNavigationEnabled(true);
                    }
                } :
                new Runnable() {
                    @Override
                    public void run() {

                        statusText.setText(R.string.status_purchases_no_data);
                        progressBar.setVisibility(View.GONE);
                        ((ActivityStartup2020) getActivity()).setNavigationEnabled(true);
                    }
                } );

        appData.save();
    }

    private void queryPurchases() {

        billingClient.startConnection(purchaseClientStateListener);

    }

    // returns the purchase state for a known product, false for an unknown one
    private boolean applyPurchase(String productId, boolean enableFeatures) {
        boolean purchasesAvailable = false;

        // check item purchases and enable them in the settings
        if (productId.equalsIgnoreCase("com.example.all4hue.fullversion")) {
            purchasesAvailable = enableFeatures;
            if (enableFeatures) {
                appData.features.setRulesUnlocked(true);
                appData.features.setWizardUnlocked(true);
                appData.features.setEffectsUnlocked(true);
                appData.features.setEventsUnlocked(true);
                appData.features.setScenesUnlocked(true);
            } else {
                appData.features.setRulesUnlocked(false);
                appData.features.setWizardUnlocked(false);
                appData.features.setEffectsUnlocked(false);
                appData.features.setEventsUnlocked(false);
                appData.features.setScenesUnlocked(false);
            }
        }
        if (productId.equalsIgnoreCase("com.example.all4hue.rules")) {
            purchasesAvailable = enableFeatures;
            if (enableFeatures) appData.features.setRulesUnlocked(true);
            else appData.features.setRulesUnlocked(false);
        }
        if (productId.equalsIgnoreCase("com.example.all4hue.wizard")) {
            purchasesAvailable = enableFeatures;
            if (enableFeatures) appData.features.setWizardUnlocked(true);
            else appData.features.setWizardUnlocked(false);
        }
        if (productId.equalsIgnoreCase("com.example.all4hue.effects")) {
            purchasesAvailable = enableFeatures;
            if (enableFeatures) appData.features.setEffectsUnlocked(true);
            else appData.features.setEffectsUnlocked(false);
        }
        if (productId.equalsIgnoreCase("com.example.all4hue.events")) {
            purchasesAvailable = enableFeatures;
            if (enableFeatures) appData.features.setEventsUnlocked(true);
            else appData.features.setEventsUnlocked(false);
        }
        if (productId.equalsIgnoreCase("com.example.all4hue.scenes")) {
            purchasesAvailable = enableFeatures;
            if (enableFeatures) appData.features.setScenesUnlocked(true);
            else appData.features.setScenesUnlocked(false);
        }
        if (productId.equalsIgnoreCase("com.example.all4hue.bridges")) {
            purchasesAvailable = enableFeatures;
            if (enableFeatures) appData.features.setBridgesUnlocked(true);
            else appData.features.setBridgesUnlocked(false);
        }
        if (productId.equalsIgnoreCase("com.example.all4hue.friendsofhue")) {
            purchasesAvailable = enableFeatures;
            if (enableFeatures) appData.features.setFriendsOfHueUnlocked(true);
            else appData.features.setFriendsOfHueUnlocked(false);
        }
        if (productId.equalsIgnoreCase("com.example.all4hue.smartwatch")) {
            purchasesAvailable = enableFeatures;
            if (enableFeatures) appData.features.setSmartwatchUnlocked(true);
            else appData.features.setSmartwatchUnlocked(false);
        }
        if (productId.equalsIgnoreCase("com.example.all4hue.backuprestore")) {
            purchasesAvailable = enableFeatures;
            if (enableFeatures) appData.features.setBackupRestoreUnlocked(true);
            else appData.features.setBackupRestoreUnlocked(false);
        }
        if (productId.equalsIgnoreCase("com.example.all4hue.cleanup")) {
            purchasesAvailable = enableFeatures;
            if (enableFeatures) appData.features.setCleanupUnlocked(true);
            else appData.features.setCleanupUnlocked(false);
        }
        if (productId.equalsIgnoreCase("com.example.all4hue.androidtv")) {
            purchasesAvailable = enableFeatures;
            if (enableFeatures) appData.features.setAndroidTvUnlocked(true);
            else appData.features.setAndroidTvUnlocked(false);
        }
        if (productId.equalsIgnoreCase("com.example.all4hue.expert")) {
            purchasesAvailable = enableFeatures;
            if (enableFeatures) appData.features.setExpertUnlocked(true);
            else appData.features.setExpertUnlocked(false);
        }
        if (productId.equalsIgnoreCase("com.example.all4hue.subscription")) {
            purchasesAvailable = enableFeatures;
            if (enableFeatures) appData.features.setSubscriptionActive(true);
            else appData.features.setSubscriptionActive(false);
        }

        return purchasesAvailable;
    }

    // closes the billing connection if a client was created
    private void endConnection() {

        if(billingClient != null) billingClient.b();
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
        getActivity().runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        ((ActivityStartup2020) getActivity()).setNavigationEnabled(false);
                    }
                });
        queryPurchases();
    }
}
