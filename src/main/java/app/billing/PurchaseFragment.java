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
                .enablePendingPurchases()
                .build();

        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        endConnection();
        super.onDestroyView();
    }


    private PurchasesUpdatedListener purchasesListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
            if ((billingResult.getResponseCode() == 0) && (list != null)) {
                // re-check previously purchased items
                processPurchases(list);
            } else {
                int responseCode = billingResult.getResponseCode();

                // we have not received data from billing
            }
            billingClient.endConnection();
        }
    };

    private BillingClientStateListener purchaseClientStateListener = new BillingClientStateListener() {
        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            if (billingResult.getResponseCode() == 0) { // OK
                billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(), new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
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

            if(billingClient != null) billingClient.startConnection(this);
        }
    };


    private void processPurchases(List list) {
        boolean purchasesAvailable = false;

        for(Object nextObj : list) {
            Purchase nextPurchase = (Purchase) nextObj;
            List productIds = nextPurchase.getProducts();

            boolean enableFeatures = (nextPurchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED);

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

        globalData.saveAll();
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
                globalData.licenseManager.setRulesPurchased(true);
                globalData.licenseManager.setWizardPurchased(true);
                globalData.licenseManager.setEffectsPurchased(true);
                globalData.licenseManager.setEventsPurchased(true);
                globalData.licenseManager.setScenesPurchased(true);
            } else {
                globalData.licenseManager.setRulesPurchased(false);
                globalData.licenseManager.setWizardPurchased(false);
                globalData.licenseManager.setEffectsPurchased(false);
                globalData.licenseManager.setEventsPurchased(false);
                globalData.licenseManager.setScenesPurchased(false);
            }
        }
        if (productId.equalsIgnoreCase("com.example.all4hue.rules")) {
            purchasesAvailable = enableFeatures;
            if (enableFeatures) globalData.licenseManager.setRulesPurchased(true);
            else globalData.licenseManager.setRulesPurchased(false);
        }
        if (productId.equalsIgnoreCase("com.example.all4hue.wizard")) {
            purchasesAvailable = enableFeatures;
            if (enableFeatures) globalData.licenseManager.setWizardPurchased(true);
            else globalData.licenseManager.setWizardPurchased(false);
        }
        if (productId.equalsIgnoreCase("com.example.all4hue.effects")) {
            purchasesAvailable = enableFeatures;
            if (enableFeatures) globalData.licenseManager.setEffectsPurchased(true);
            else globalData.licenseManager.setEffectsPurchased(false);
        }
        if (productId.equalsIgnoreCase("com.example.all4hue.events")) {
            purchasesAvailable = enableFeatures;
            if (enableFeatures) globalData.licenseManager.setEventsPurchased(true);
            else globalData.licenseManager.setEventsPurchased(false);
        }
        if (productId.equalsIgnoreCase("com.example.all4hue.scenes")) {
            purchasesAvailable = enableFeatures;
            if (enableFeatures) globalData.licenseManager.setScenesPurchased(true);
            else globalData.licenseManager.setScenesPurchased(false);
        }
        if (productId.equalsIgnoreCase("com.example.all4hue.bridges")) {
            purchasesAvailable = enableFeatures;
            if (enableFeatures) globalData.licenseManager.setBridgesPurchased(true);
            else globalData.licenseManager.setBridgesPurchased(false);
        }
        if (productId.equalsIgnoreCase("com.example.all4hue.friendsofhue")) {
            purchasesAvailable = enableFeatures;
            if (enableFeatures) globalData.licenseManager.setFriendsOfHuePurchased(true);
            else globalData.licenseManager.setFriendsOfHuePurchased(false);
        }
        if (productId.equalsIgnoreCase("com.example.all4hue.smartwatch")) {
            purchasesAvailable = enableFeatures;
            if (enableFeatures) globalData.licenseManager.setSmartwatchPurchased(true);
            else globalData.licenseManager.setSmartwatchPurchased(false);
        }
        if (productId.equalsIgnoreCase("com.example.all4hue.backuprestore")) {
            purchasesAvailable = enableFeatures;
            if (enableFeatures) globalData.licenseManager.setBackupRestorePurchased(true);
            else globalData.licenseManager.setBackupRestorePurchased(false);
        }
        if (productId.equalsIgnoreCase("com.example.all4hue.cleanup")) {
            purchasesAvailable = enableFeatures;
            if (enableFeatures) globalData.licenseManager.setCleanupPurchased(true);
            else globalData.licenseManager.setCleanupPurchased(false);
        }
        if (productId.equalsIgnoreCase("com.example.all4hue.androidtv")) {
            purchasesAvailable = enableFeatures;
            if (enableFeatures) globalData.licenseManager.setAndroidTvPurchased(true);
            else globalData.licenseManager.setAndroidTvPurchased(false);
        }
        if (productId.equalsIgnoreCase("com.example.all4hue.expert")) {
            purchasesAvailable = enableFeatures;
            if (enableFeatures) globalData.licenseManager.setExpertPurchased(true);
            else globalData.licenseManager.setExpertPurchased(false);
        }
        if (productId.equalsIgnoreCase("com.example.all4hue.subscription")) {
            purchasesAvailable = enableFeatures;
            if (enableFeatures) globalData.licenseManager.setSubscriptionPurchased(true);
            else globalData.licenseManager.setSubscriptionPurchased(false);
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
