/*
 * Builds a purchase screen that lists one-time products and a subscription, and ties each row to
 * Google Play Billing. onCreateView creates the rows, sets their state from the stored license
 * flags, builds the BillingClient and calls loadProductDetails. That method connects, then fetches
 * product details and existing purchases for the in-app items and for the subscription. Purchases
 * go through processPurchases, which acknowledges them and maps product ids onto license flags
 * with setEntitlement; updateItemStates then redraws the rows. Row taps come back through
 * onItemAction, which launches a purchase flow.
 */
package app.billing;



import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import app.hue.ui.MessageDialogFragment;
import app.hue.ui.SpacingDecoration;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import app.adapter.ActionRowAdapter;
import app.adapter.InfoRowAdapter;
import app.adapter.ItemAdapter;

import app.backup.ResponseCallback;

import app.bridges.BaseFragment;

import app.news.NewsFetchTask;

import app.items.RowItem;

/**
 * Implements RowItem.ClickListener so every product row reports taps to onItemAction with the
 * numeric id it was created with.
 */
public class PurchaseFragment2 extends BaseFragment implements RowItem.ClickListener   {

    /**
     * Root view inflated in onCreateView and handed back to the framework from there.
     */
    private View rootView2 = null;
    /**
     * Each product has a row and a buyable flag. The flag starts true. updateItemStates clears it
     * when the part is owned or covered by the subscription, and onItemAction clears it right
     * after a flow is launched, so a second tap cannot start another flow. No code in this class
     * sets it back to true.
     */
    private RowItem fullVersionItem = null;
    private boolean fullVersionBuyable = true;
    private RowItem rulesItem = null;
    private boolean rulesBuyable = true;
    /**
     * These five strings hold the keys returned by adapter.addSection when a single-part row is
     * inserted. An empty string means that row is not in the list right now, and updateItemStates
     * passes the stored key to removeSection to take the row out again.
     */
    private String rulesPrice = "";
    private RowItem scenesItem = null;
    private boolean scenesBuyable = true;
    private String scenesPrice = "";
    private RowItem effectsItem = null;
    private boolean effectsBuyable = true;
    private String  wizardPrice = "";
    private RowItem wizardItem = null;
    private boolean wizardBuyable = true;
    private String  fullVersionPrice = "";
    private RowItem eventsItem = null;
    private boolean eventsBuyable = true;
    private String  eventsPrice = "";
    private RowItem bridgesItem = null;
    private boolean bridgesBuyable = true;
    private RowItem friendsItem = null;
    private boolean friendsBuyable = true;
    private RowItem smartwatchItem = null;
    private boolean smartwatchBuyable = true;
    private RowItem backupItem = null;
    private boolean backupBuyable = true;
    private RowItem cleanupItem = null;
    private boolean cleanupBuyable = true;
    private RowItem expertItem = null;
    private boolean expertBuyable = true;
    private RowItem subscriptionItem = null;
    private boolean subscriptionBuyable = true;
    /**
     * One adapter backs the whole list. onCreateView adds rows as sections in display order, and
     * updateItemStates later adds or removes the part rows.
     */
    private ItemAdapter adapter = new ItemAdapter();
    private MyRecyclerView recyclerView = null;
    /**
     * Progress dialog shown while the billing connection is set up; onBillingSetupFinished
     * dismisses it.
     */
    private ProgressDialog progressDialog = null;
    private int resumeCount = 0;

    /**
     * Built in onCreateView before loadProductDetails uses it, and closed in onDestroyView; the
     * launch methods return early while it is still null.
     */
    private BillingClient billingClient = null;
    /**
     * Raw lists exactly as delivered by queryProductDetailsAsync, with elements cast to
     * ProductDetails when read. Each stays null until its query succeeds; until then findProduct
     * returns null and rows fall back to text without a price.
     */
    private List inAppProductDetails = null;
    private List subscriptionProductDetails = null;


    @Override
    public int getTitleResId() {
        return R.string.app_purchases_title;
    }


    /**
     * Closes the Play Billing connection if a client was built; the field keeps referring to the
     * client afterwards.
     */
    private void endBillingConnection() {
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }


    /**
     * Offline unlock path: the message shows the device id in hex, and the text the user types is
     * checked by licenseManager.matchDeviceId. OK runs the check, and Cancel closes the dialog
     * without touching any flag.
     */
    private void showRestoreDialog() {
        // The restore text resource is a format string that receives licenseManager.idHex as its
        // single argument.
        String text = String.format(getString(R.string.app_purchases_restore_text), globalData.licenseManager.idHex);
        MessageDialogFragment dialog = MessageDialogFragment.createWithHintText(getActivity().getApplicationContext(), getString(R.string.app_purchases_restore_title), text, "");
        // Not cancelable, so the dialog closes only through one of its two buttons.
        dialog.setCancelable(false);
        dialog.setNegativeCallback(R.string.action_ok, new MessageDialogFragment.DialogResultListener() {
            @Override
            public void onResult(String result, String hint, boolean cb1, int resId) {
                MessageDialogFragment msg;
                // Any positive result unlocks the five flags that make up the full version. Only
                // the value 2 also unlocks basic access, and zero or a negative value shows the
                // failure text instead.
                int re = globalData.licenseManager.matchDeviceId(result);
                if (re > 0) {
                    // set/unlock all rights!
                    globalData.licenseManager.setExtraAccess(true);
                    globalData.licenseManager.setAdvanced(true);
                    globalData.licenseManager.setUnlimited(true);
                    globalData.licenseManager.setLite(true);
                    globalData.licenseManager.setPremium(true);
                    if (re == 2) {
                        globalData.licenseManager.setBasicAccess(true);
                    }
                    // The rows are refreshed before saving so the screen matches the new flags at
                    // once; saveAll then persists them.
                    updateItemStates();
                    globalData.saveAll();

                    // Both outcomes use the same title resource; only the body text differs.
                    msg = MessageDialogFragment.createFromResources(getActivity().getApplicationContext(), R.string.success, R.string.app_purchases_restore_ok);
                } else {
                    msg = MessageDialogFragment.createFromResources(getActivity().getApplicationContext(), R.string.success, R.string.app_purchases_restore_nok);
                }
                msg.setNegativeButton(R.string.action_ok, null);
                msg.showDialog(getFragmentManager());
            }
        });
        dialog.setNeutralCallback(R.string.action_cancel, null);
        dialog.showDialog(getFragmentManager());
    }


    /**
     * Fetches news entries on the thread pool and shows at most one of them in a dialog: the first
     * entry whose time window contains now and whose id is above preferences.offerId, the id of
     * the last entry shown.
     */
    private void fetchNews() {
        NewsFetchTask.NewsRequest  newsRequest     = new NewsFetchTask.NewsRequest(new ResponseCallback() {
            @Override
            public void onResponse(int errorCode, String httpResponse, JSONObject jsonResponse, String streamOrTag) {
                // check result and add to JSONArray
                if ((errorCode != 0) || (jsonResponse == null)) return;

                // German texts are chosen when the default locale's ISO-3 language is "deu"; every
                // other language gets the English texts.
                boolean is_de = Locale.getDefault().getISO3Language().toLowerCase().equalsIgnoreCase("deu");
                // Any JSON error, such as a missing key or a missing language inside title or
                // message, ends the scan silently in the catch below.
                try {
                    String language = (is_de) ? "de" : "en";
                    // Current time in whole seconds since the epoch, compared directly with each
                    // entry's from and to values.
                    int now = (int)(System.currentTimeMillis()/1000);
                    JSONArray ja = jsonResponse.getJSONArray("news");
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jo = ja.getJSONObject(i);
                        int now0 = jo.getInt("from");
                        int now1 = jo.getInt("to");
                        int id = jo.getInt("id");
                        // only current messages not shown yet
                        if ((now > now0) && (now < now1) && (id > globalData.preferences.offerId)) {
                            // unknown message, show it!
                            JSONObject title   = jo.getJSONObject("title");
                            JSONObject message = jo.getJSONObject("message");
                            // prepare UI texts in one language
                            String titleTx = title.getString(language);
                            String messageTx = message.getString(language);
                            // An entry with an empty title or message in the chosen language is
                            // skipped, and the loop moves on to the next entry.
                            if ((titleTx.length() > 0) && (messageTx.length() > 0)) {
                                // have to go with UI thread...
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // store ID and show message
                                        globalData.preferences.offerId = id;
                                        MessageDialogFragment newsMessage = MessageDialogFragment.createSimple(getActivity(), titleTx, messageTx);
                                        newsMessage.setNegativeButton(R.string.action_ok, null);
                                        newsMessage.showDialog(getFragmentManager());
                                    }
                                });
                                // Stops after the first qualifying entry, so one fetch shows at
                                // most one news dialog.
                                return;
                            }
                        }
                    }
                } catch (Exception e) {
                    // nothing to show...
                }
            }
        });

        // Runs on the shared thread pool executor instead of the serial default executor of
        // AsyncTask.
        new NewsFetchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, newsRequest);
    }


    /**
     * Linear search by product id, ignoring case. It returns null for a null or empty list, or
     * when no id matches. Both the launch methods and the price subtitles in updateItemStates rely
     * on it.
     */
    private ProductDetails findProduct(List list, String productId) {
        if ((list != null) && (list.size() > 0)) {
            for (int i = 0; i < list.size(); i++) {
                ProductDetails pd = (ProductDetails)list.get(i);
                if (pd.getProductId().equalsIgnoreCase(productId)) {
                    return pd;
                }
            }
        }
        return null;
    }



    /**
     * Opens the Play purchase screen for a one-time product. The outcome of a flow that starts
     * arrives later in the PurchasesUpdatedListener set in onCreateView; this method only reacts
     * to the immediate launch result.
     */
    private void launchPurchaseFlow(String productId) {
        if (billingClient == null) return;

        // check if we have details
        ProductDetails product = findProduct(inAppProductDetails, productId);
        if (product != null) {

            // prepare the params
            BillingFlowParams.ProductDetailsParams productParams = BillingFlowParams.ProductDetailsParams.newBuilder().
                        setProductDetails(product).
                        build();
            BillingFlowParams flowParams = BillingFlowParams.newBuilder().
                    setProductDetailsParamsList(java.util.Collections.singletonList(productParams)).
                    build();

            // launch the billing flow
            BillingResult result = billingClient.launchBillingFlow(getActivity(), flowParams);
            // Java matches case labels by value, so the default branch written before
            // ITEM_ALREADY_OWNED does not hide it. OK only means the purchase screen opened;
            // nothing changes until the listener fires.
            switch (result.getResponseCode()) {
                case BillingClient.BillingResponseCode.OK:
                    break;

                default:
                    // Show error dialog
                    String text = String.format(getString(R.string.app_purchases_failed_text), result.getDebugMessage());
                    MessageDialogFragment popup = MessageDialogFragment.createSimple(getActivity(), getString(R.string.app_purchases_failed_title), text);
                    popup.setNegativeButton(R.string.action_ok, null);
                    popup.showDialog(getFragmentManager());
                    break;

                // When the store reports the product as already owned, the entitlement is granted
                // and saved on the spot, without waiting for a purchase query.
                case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                    // get/show a success dialog and enable!
                    setEntitlement(productId, true);
                    globalData.saveAll();
                    // Row refresh is posted to the UI thread, as every other caller of
                    // updateItemStates outside onCreateView does.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateItemStates();
                        }
                    });

                    MessageDialogFragment popup1 = MessageDialogFragment.createFromResources(getActivity(), R.string.app_purchases_failed_title, R.string.app_purchases_success_restore_text);
                    popup1.setNegativeButton(R.string.action_ok, null);
                    popup1.showDialog(getFragmentManager());
                    break;
            }
        } else {
            showBillingUnavailable();
        }
    }


    /**
     * Shared failure dialog, used when billing setup fails or when no product details are
     * available for a launch.
     */
    private void showBillingUnavailable() {
        // billing unavailable error!
        MessageDialogFragment popup = MessageDialogFragment.createFromResources(getActivity(), R.string.app_purchases_failed_title, R.string.app_purchases_billingunavailable_text);
        popup.setNegativeButton(R.string.action_ok, null);
        popup.showDialog(getFragmentManager());
    }


    /**
     * Works like launchPurchaseFlow for the subscription, but a subscription purchase also needs
     * an offer token. The token comes from the offer whose base plan id is "subscription-mid". If
     * the product has no offers or no such base plan, the method returns without showing anything.
     */
    private void launchSubscriptionFlow(String productId) {
        if (billingClient == null) return;

        // check if we have details
        ProductDetails product = findProduct(subscriptionProductDetails, productId);
        if (product != null) {
            // look for the "subscription-mid" offer
            List offers = product.getSubscriptionOfferDetails();
            if (offers != null) {
                // search offer
                for (int i = 0; i < offers.size(); i++) {
                    ProductDetails.SubscriptionOfferDetails sso = (ProductDetails.SubscriptionOfferDetails)offers.get(i);

                    // Base plan ids are compared ignoring case; other base plans of this product
                    // are never offered from here.
                    if (sso.getBasePlanId().equalsIgnoreCase("subscription-mid")) {
                        // prepare the params
                        BillingFlowParams.ProductDetailsParams productParams = BillingFlowParams.ProductDetailsParams.
                                newBuilder().
                                setProductDetails(product).
                                setOfferToken(sso.getOfferToken()).
                                build();
                        BillingFlowParams flowParams = BillingFlowParams.
                                newBuilder().
                                setProductDetailsParamsList(java.util.Collections.singletonList(productParams)).
                                build();

                        // launch the billing flow
                        BillingResult result = billingClient.launchBillingFlow(getActivity(), flowParams);
                        // Same result handling as for one-time products: OK waits for the
                        // listener, ITEM_ALREADY_OWNED grants the subscription flag locally, and
                        // any other code shows the debug message.
                        switch (result.getResponseCode()) {
                            case BillingClient.BillingResponseCode.OK:
                                break;

                            default:
                                // Show error dialog
                                String text = String.format(getString(R.string.app_purchases_failed_text), result.getDebugMessage());
                                MessageDialogFragment popup = MessageDialogFragment.createSimple(getActivity(), getString(R.string.app_purchases_failed_title), text);
                                popup.setNegativeButton(R.string.action_ok, null);
                                popup.showDialog(getFragmentManager());
                                break;

                            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                                // get/show a success dialog and enable!
                                setEntitlement(productId, true);
                                globalData.saveAll();
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateItemStates();
                                    }
                                });

                                MessageDialogFragment popup1 = MessageDialogFragment.createFromResources(getActivity(), R.string.app_purchases_failed_title, R.string.app_purchases_success_restore_text);
                                popup1.setNegativeButton(R.string.action_ok, null);
                                popup1.showDialog(getFragmentManager());
                                break;
                        }
                        // Leaves the offer loop after the first matching base plan, whatever the
                        // launch result was.
                        break;
                    }
                }
            }
        } else {
            showBillingUnavailable();
        }
    }


    /**
     * Maps a store product id, ignoring case, onto license flags and sets them to enable. The
     * full-version id sets the five flags behind the five part products, and every other known id
     * sets exactly one flag. Example: the rules id with true sets extra access and returns true;
     * the same id with false clears it and returns false; an unknown id changes nothing and
     * returns false. Callers persist the flags themselves with saveAll.
     */
    private boolean setEntitlement(String sku, boolean enable) {// check which product arrived...
        boolean change = false;
        // The full version sets the same five flags that the rules, wizard, effects, events and
        // scenes ids set one at a time.
        if (sku.equalsIgnoreCase("com.example.all4hue.fullversion")) {
            globalData.licenseManager.setExtraAccess(enable);
            globalData.licenseManager.setAdvanced(enable);
            globalData.licenseManager.setUnlimited(enable);
            globalData.licenseManager.setLite(enable);
            globalData.licenseManager.setPremium(enable);
            change = enable;
        }
        if (sku.equalsIgnoreCase("com.example.all4hue.rules")) {
            globalData.licenseManager.setExtraAccess(enable);
            change = enable;
        }
        if (sku.equalsIgnoreCase("com.example.all4hue.wizard")) {
            globalData.licenseManager.setAdvanced(enable);
            change = enable;
        }
        if (sku.equalsIgnoreCase("com.example.all4hue.effects")) {
            globalData.licenseManager.setUnlimited(enable);
            change = enable;
        }
        if (sku.equalsIgnoreCase("com.example.all4hue.events")) {
            globalData.licenseManager.setLite(enable);
            change = enable;
        }
        if (sku.equalsIgnoreCase("com.example.all4hue.scenes")) {
            globalData.licenseManager.setPremium(enable);
            change = enable;
        }
        if (sku.equalsIgnoreCase("com.example.all4hue.bridges")) {
            globalData.licenseManager.setBasicAccess(enable);
            change = enable;
        }
        if (sku.equalsIgnoreCase("com.example.all4hue.friendsofhue")) {
            globalData.licenseManager.setTrialPlus(enable);
            change = enable;
        }
        if (sku.equalsIgnoreCase("com.example.all4hue.smartwatch")) {
            globalData.licenseManager.setDemo(enable);
            change = enable;
        }
        if (sku.equalsIgnoreCase("com.example.all4hue.backuprestore")) {
            globalData.licenseManager.setExpired(enable);
            change = enable;
        }
        if (sku.equalsIgnoreCase("com.example.all4hue.cleanup")) {
            globalData.licenseManager.setSupport(enable);
            change = enable;
        }
        if (sku.equalsIgnoreCase("com.example.all4hue.androidtv")) {
            globalData.licenseManager.setFreeMode(enable);
            change = enable;
        }
        if (sku.equalsIgnoreCase("com.example.all4hue.expert")) {
            globalData.licenseManager.setPartial(enable);
            change = enable;
        }
        // The subscription maps to the beta flag; updateItemStates reads that flag as "subscribed"
        // for every row.
        if (sku.equalsIgnoreCase("com.example.all4hue.subscription")) {
            globalData.licenseManager.setBeta(enable);
            change = enable;
        }
        return change;
    }



    /**
     * Connects to Play Billing and then runs two independent chains: in-app details followed by
     * in-app purchases, and subscription details followed by subscription purchases. It requires
     * billingClient to be built already, as onCreateView does. Either chain may finish first, and
     * each ends by refreshing the rows on the UI thread.
     */
    private void loadProductDetails() {
        // connect Google Play Billing Services
        progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_purchases_connecting_title), getString(R.string.app_purchases_connecting_text), true);
        billingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingServiceDisconnected(){
                // Google billing service has disconnected...
                if (billingClient != null)
                    billingClient.startConnection(this);
            }

            @Override
            public void onBillingSetupFinished(final BillingResult result) {
                // Google billing service is setup!
                progressDialog.dismiss();

                // Only an OK setup runs the queries. Any other code shows the billing-unavailable
                // dialog and leaves both details lists null, so later taps lead to the same
                // dialog.
                if (result.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    // do an async async query of all in-app products

                    // all the IN-APP items
                    final List<String> SKU_INAPP_LIST = new ArrayList<>();
                    SKU_INAPP_LIST.add("com.example.all4hue.fullversion");
                    SKU_INAPP_LIST.add("com.example.all4hue.bridges");
                    SKU_INAPP_LIST.add("com.example.all4hue.friendsofhue");
                    SKU_INAPP_LIST.add("com.example.all4hue.scenespackage1");
                    SKU_INAPP_LIST.add("com.example.all4hue.smartwatch");
                    SKU_INAPP_LIST.add("com.example.all4hue.backuprestore");
                    SKU_INAPP_LIST.add("com.example.all4hue.cleanup");
                    SKU_INAPP_LIST.add("com.example.all4hue.expert");
                    SKU_INAPP_LIST.add("com.example.all4hue.rules");
                    SKU_INAPP_LIST.add("com.example.all4hue.scenes");
                    SKU_INAPP_LIST.add("com.example.all4hue.effects");
                    SKU_INAPP_LIST.add("com.example.all4hue.wizard");
                    SKU_INAPP_LIST.add("com.example.all4hue.events");

                    // Each id is wrapped as a Product of type "inapp", the value
                    // BillingClient.ProductType.INAPP stands for.
                    List productList2 = new ArrayList<>();
                    for (int i = 0; i < SKU_INAPP_LIST.size(); i++) {
                        String sku = SKU_INAPP_LIST.get(i);
                        productList2.add(QueryProductDetailsParams.Product.
                                newBuilder().
                                setProductId(sku).
                                setProductType("inapp").
                                build());
                    }

                    QueryProductDetailsParams queryProductDetailsParams =
                            QueryProductDetailsParams.
                                    newBuilder().
                                    setProductList(productList2).
                                    build();

                    billingClient.queryProductDetailsAsync(queryProductDetailsParams,
                            new ProductDetailsResponseListener() {
                                public void onProductDetailsResponse(BillingResult  billingResult, List productDetailsList){

                                    if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK)
                                    {
                                        // Stored before the purchase query so that prices are
                                        // already available when updateItemStates runs at the end
                                        // of the chain.
                                        inAppProductDetails = productDetailsList; // store details

                                        // query purchase info (directly to update button disabled state)
                                        QueryPurchasesParams purchasesParams = QueryPurchasesParams.
                                                newBuilder().
                                                setProductType(BillingClient.ProductType.INAPP).
                                                build();
                                        // The purchase query is chained inside the details
                                        // callback, so purchase flags and prices are both in place
                                        // before the rows refresh. If the details query fails, no
                                        // in-app purchases are processed and no news is fetched on
                                        // this path.
                                        billingClient.queryPurchasesAsync(purchasesParams, new PurchasesResponseListener() {
                                            public void onQueryPurchasesResponse(BillingResult billingResult, List list) {
                                                // check billingResult
                                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                                    // process returned purchase list, e.g. display the plans user owns
                                                    processPurchases(list);

                                                    // show current news unless disabled
                                                    if (!globalData.licenseManager.isBeta()) {
                                                        fetchNews();
                                                    }
                                                }
                                                // Runs even when the purchase query fails, so prices
                                                // still appear without purchase data.
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        updateItemStates();
                                                    }
                                                });
                                            }
                                        });
                                    }
                                }
                            }
                    ); // end QUERY PRODUCT DETAILS


                    // all the SUBSCRIPTION items
                    QueryProductDetailsParams.Product subscription =
                            QueryProductDetailsParams.Product.
                                    newBuilder().
                                    setProductId("com.example.all4hue.subscription").
                                    setProductType("subs").
                                    build();

                    List productList3 = new ArrayList<>();
                    productList3.add(subscription);

                    QueryProductDetailsParams subsQueryProductDetailsParams =
                            QueryProductDetailsParams.
                                    newBuilder().
                                    setProductList(productList3).
                                    build();

                    billingClient.queryProductDetailsAsync(subsQueryProductDetailsParams,
                            new ProductDetailsResponseListener() {
                                public void onProductDetailsResponse(BillingResult  billingResult, List productDetailsList){

                                    if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK)
                                    {
                                        // Stored for launchSubscriptionFlow and for the price
                                        // shown on the subscription row.
                                        subscriptionProductDetails = productDetailsList; // store details

                                        // query purchase info (directly to update button disabled state)
                                        QueryPurchasesParams purchasesParams = QueryPurchasesParams.
                                                newBuilder().
                                                setProductType(BillingClient.ProductType.SUBS).
                                                build();
                                        // Same chain as the in-app branch, using type SUBS and
                                        // without the news fetch.
                                        billingClient.queryPurchasesAsync(purchasesParams, new PurchasesResponseListener() {
                                            public void onQueryPurchasesResponse(BillingResult billingResult, List list) {
                                                // check billingResult
                                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                                    // process returned purchase list, e.g. display the plans user owns
                                                    processPurchases(list);
                                                }
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        updateItemStates();
                                                    }
                                                });
                                            }
                                        });
                                    }
                                }
                            }
                    ); // end QUERY PRODUCT DETAILS

                }
                else {
                    // billing is not usable on this device
                    showBillingUnavailable();
                }
            }
        });
    }


    /**
     * For each purchase only the first product id it lists is used. A PURCHASED purchase that is
     * not yet acknowledged gets an asynchronous acknowledgement with a toast for the outcome. Then
     * the entitlement for that id is set true for PURCHASED and false for any other state, such as
     * pending. The caller refreshes the rows afterwards.
     */
    private void processPurchases(List purchases) {
        for (Purchase purchase: (List<Purchase>)purchases) {
            List plan = purchase.getProducts();
            String sku = (String)plan.get(0);
            // Only completed purchases are acknowledged; a pending one is left for a later update
            // or query.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                // acknowledge ASYNC
                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.
                            newBuilder().
                            setPurchaseToken(purchase.getPurchaseToken()).
                            build();
                    // The acknowledgement runs asynchronously, so setEntitlement below runs before
                    // its result is known; a failed acknowledgement does not withdraw the
                    // entitlement here.
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                            new AcknowledgePurchaseResponseListener() {
                                @Override
                                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                        // all okay
                                        Log.d("PURCHASE ACKN", "Ok");
                                        // The acknowledge callback may arrive off the main thread,
                                        // so the toast is posted to the UI thread.
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast toast = Toast.makeText(getActivity().getApplicationContext(), R.string.app_purchases_restore_toast_ok, Toast.LENGTH_LONG);
                                                toast.show();
                                            }
                                        });
                                    } else {
                                        // The failing response code is logged, and the user sees
                                        // the failure toast.
                                        Log.d("PURCHASE ACKN", "ERROR " + billingResult.getResponseCode());
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast toast = Toast.makeText(getActivity().getApplicationContext(), R.string.app_purchases_restore_toast_nok, Toast.LENGTH_LONG);
                                                toast.show();
                                            }
                                        });
                                    }
                                }
                            }
                    );
                }
            }

            // set entitlement...
            setEntitlement(sku, purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED);
        }
        // Saved once after all purchases are mapped, including when the list is empty.
        globalData.saveAll();
    }


    /**
     * Recomputes every row from the license flags and the cached product details. Each row ends in
     * one of three states: owned (status "purchased", not buyable), buyable with a subtitle when
     * there is no subscription, or covered by the subscription (not buyable). It must run after
     * onCreateView created the rows, and on the UI thread because it changes adapter contents.
     */
    private void updateItemStates() {

        // isBeta is the flag setEntitlement sets for the subscription product. With a subscription
        // subMessage is empty; otherwise it holds the "from full version" hint used as the
        // fallback subtitle.
        boolean isSub = globalData.licenseManager.isBeta();
        String subMessage = (isSub) ? "" : getString(R.string.app_purchases_fromFullVersion) ;

        // Counts how many of the five parts (rules, scenes, effects, wizard, events) are owned or
        // covered by the subscription. The full-version branch below uses the count to decide
        // whether those part rows are listed at all.
        int lockedParts = 0;
        if (globalData.licenseManager.isTrial()) {
            rulesBuyable = false;
            rulesItem.setStatus(getString(R.string.app_purchases_purchased));
            // The second argument of setSubtitle is true for rows that are no longer buyable and
            // false for rows that still are.
            rulesItem.setSubtitle("", true);
            lockedParts++;
        } else if (!isSub) {
            rulesItem.setSubtitle(subMessage, false);
        } else {
            rulesBuyable = false;
            rulesItem.setStatus(getString(R.string.app_purchases_fromSubscription));
            rulesItem.setSubtitle("", true);
            lockedParts++;
        }
        if (globalData.licenseManager.isPremiumOrAdmin()) {
            scenesBuyable = false;
            scenesItem.setStatus(getString(R.string.app_purchases_purchased));
            scenesItem.setSubtitle("", true);
            lockedParts++;
        } else if (!isSub) {
            scenesItem.setSubtitle(subMessage, false);
        } else {
            scenesBuyable = false;
            scenesItem.setStatus(getString(R.string.app_purchases_fromSubscription));
            scenesItem.setSubtitle("", true);
            lockedParts++;
        }
        if (globalData.licenseManager.isExtraAccess()) {
            effectsBuyable = false;
            effectsItem.setStatus(getString(R.string.app_purchases_purchased));
            effectsItem.setSubtitle("", true);
            lockedParts++;
        } else if (!isSub) {
            effectsItem.setSubtitle(subMessage, false);
        } else {
            effectsBuyable = false;
            effectsItem.setStatus(getString(R.string.app_purchases_fromSubscription));
            effectsItem.setSubtitle("", true);
            lockedParts++;
        }
        if (globalData.licenseManager.isAdvancedOrAdmin()) {
            wizardBuyable = false;
            wizardItem.setStatus(getString(R.string.app_purchases_purchased));
            wizardItem.setSubtitle("", true);
            lockedParts++;
        } else if (!isSub) {
            wizardItem.setSubtitle(subMessage, false);
        } else {
            wizardBuyable = false;
            wizardItem.setStatus(getString(R.string.app_purchases_fromSubscription));
            wizardItem.setSubtitle("", true);
            lockedParts++;
        }
        if (globalData.licenseManager.isLiteOnly()) {
            eventsBuyable = false;
            eventsItem.setStatus(getString(R.string.app_purchases_purchased));
            eventsItem.setSubtitle("", true);
            lockedParts++;
        } else if (!isSub) {
            eventsItem.setSubtitle(subMessage, false);
        } else {
            eventsBuyable = false;
            eventsItem.setStatus(getString(R.string.app_purchases_fromSubscription));
            eventsItem.setSubtitle("", true);
            lockedParts++;
        }

        // From here on, the rows for separate products show the store's formatted price when
        // details exist and fall back to subMessage otherwise. These rows never add to
        // lockedParts.
        if (globalData.licenseManager.isBasicOrAdmin()) {
            bridgesBuyable = false;
            bridgesItem.setStatus(getString(R.string.app_purchases_purchased));
            bridgesItem.setSubtitle("", true);
        } else {
            if (!isSub) {
                ProductDetails product = findProduct(inAppProductDetails, "com.example.all4hue.bridges");
                if (product != null) {
                    ProductDetails.OneTimePurchaseOfferDetails pricing = product.getOneTimePurchaseOfferDetails();
                    // Formatted with Locale.ROOT; the price string is inserted exactly as the
                    // store formatted it.
                    bridgesItem.setSubtitle(String.format(Locale.ROOT, globalData.getString(R.string.app_purchases_priceBuy), pricing.getFormattedPrice()), false);
                } else {
                    bridgesItem.setSubtitle(subMessage, false);
                }
            } else {
                bridgesBuyable = false;
                bridgesItem.setStatus(getString(R.string.app_purchases_fromSubscription));
                bridgesItem.setSubtitle("", true);
            }
        }

        if (globalData.licenseManager.isSupport()) {
            friendsBuyable = false;
            friendsItem.setStatus(getString(R.string.app_purchases_purchased));
            friendsItem.setSubtitle("", true);
        } else {
            if (!isSub) {
                ProductDetails product = findProduct(inAppProductDetails, "com.example.all4hue.friendsofhue");
                if (product != null) {
                    ProductDetails.OneTimePurchaseOfferDetails pricing = product.getOneTimePurchaseOfferDetails();
                    friendsItem.setSubtitle(String.format(Locale.ROOT, globalData.getString(R.string.app_purchases_priceBuy), pricing.getFormattedPrice()), false);
                } else {
                    friendsItem.setSubtitle(subMessage, false);
                }
            } else {
                friendsBuyable = false;
                friendsItem.setStatus(getString(R.string.app_purchases_fromSubscription));
                friendsItem.setSubtitle("", true);
            }
        }

        if (globalData.licenseManager.isLicensed()) {
            backupBuyable = false;
            backupItem.setStatus(getString(R.string.app_purchases_purchased));
            backupItem.setSubtitle("", true);
        } else {
            if (!isSub) {
                ProductDetails product = findProduct(inAppProductDetails, "com.example.all4hue.backuprestore");
                if (product != null) {
                    ProductDetails.OneTimePurchaseOfferDetails pricing = product.getOneTimePurchaseOfferDetails();
                    backupItem.setSubtitle(String.format(Locale.ROOT, globalData.getString(R.string.app_purchases_priceBuy), pricing.getFormattedPrice()), false);
                } else {
                    backupItem.setSubtitle(subMessage, false);
                }
            } else {
                backupBuyable = false;
                backupItem.setStatus(getString(R.string.app_purchases_fromSubscription));
                backupItem.setSubtitle("", true);
            }
        }

        if (globalData.licenseManager.isSupportOrAdmin()) {
            cleanupBuyable = false;
            cleanupItem.setStatus(getString(R.string.app_purchases_purchased));
            cleanupItem.setSubtitle("", true);
        } else {
            if (!isSub) {
                ProductDetails product = findProduct(inAppProductDetails, "com.example.all4hue.cleanup");
                if (product != null) {
                    ProductDetails.OneTimePurchaseOfferDetails pricing = product.getOneTimePurchaseOfferDetails();
                    cleanupItem.setSubtitle(String.format(Locale.ROOT, globalData.getString(R.string.app_purchases_priceBuy), pricing.getFormattedPrice()), false);
                } else {
                    cleanupItem.setSubtitle(subMessage, false);
                }
            } else {
                cleanupBuyable = false;
                cleanupItem.setStatus(getString(R.string.app_purchases_fromSubscription));
                cleanupItem.setSubtitle("", true);
            }
        }

        if (globalData.licenseManager.isPartial()) {
            expertBuyable = false;
            expertItem.setStatus(getString(R.string.app_purchases_purchased));
            expertItem.setSubtitle("", true);
        } else {
            if (!isSub) {
                ProductDetails product = findProduct(inAppProductDetails, "com.example.all4hue.expert");
                if (product != null) {
                    ProductDetails.OneTimePurchaseOfferDetails pricing = product.getOneTimePurchaseOfferDetails();
                    expertItem.setSubtitle(String.format(Locale.ROOT, globalData.getString(R.string.app_purchases_priceBuy), pricing.getFormattedPrice()), false);
                } else {
                    expertItem.setSubtitle(subMessage, false);
                }
            } else {
                expertBuyable = false;
                expertItem.setStatus(getString(R.string.app_purchases_fromSubscription));
                expertItem.setSubtitle("", true);
            }
        }

        if (globalData.licenseManager.isDemoOrAdmin()) {
            smartwatchBuyable = false;
            smartwatchItem.setStatus(getString(R.string.app_purchases_purchased));
            smartwatchItem.setSubtitle("", true);
        } else {
            if (!isSub) {
                ProductDetails product = findProduct(inAppProductDetails, "com.example.all4hue.smartwatch");
                if (product != null) {
                    ProductDetails.OneTimePurchaseOfferDetails pricing = product.getOneTimePurchaseOfferDetails();
                    smartwatchItem.setSubtitle(String.format(Locale.ROOT, globalData.getString(R.string.app_purchases_priceBuy), pricing.getFormattedPrice()), false);
                } else {
                    smartwatchItem.setSubtitle(subMessage, false);
                }
            } else {
                smartwatchBuyable = false;
                smartwatchItem.setStatus(getString(R.string.app_purchases_fromSubscription));
                smartwatchItem.setSubtitle("", true);
            }
        }

        // The full version counts as owned only when all five part flags are set, for example
        // after buying the full version or after buying all five parts one by one.
        if (globalData.licenseManager.isTrial() && globalData.licenseManager.isAdvancedOrAdmin() && globalData.licenseManager.isExtraAccess() && globalData.licenseManager.isLiteOnly() && globalData.licenseManager.isPremiumOrAdmin()) {
            fullVersionBuyable = false;
            fullVersionItem.setStatus(getString(R.string.app_purchases_purchased));
            fullVersionItem.setSubtitle("", true);
        } else {
            if (!isSub) {
                ProductDetails product = findProduct(inAppProductDetails, "com.example.all4hue.fullversion");
                if (product != null) {
                    ProductDetails.OneTimePurchaseOfferDetails pricing = product.getOneTimePurchaseOfferDetails();
                    fullVersionItem.setSubtitle(String.format(Locale.ROOT, globalData.getString(R.string.app_purchases_priceBuy), pricing.getFormattedPrice()), false);
                } else {
                    fullVersionItem.setSubtitle(subMessage, false);
                }
                // Example: with lockedParts at 2 (say rules and scenes owned) all five part rows
                // are inserted, so the other three can be bought singly; at 0 they are removed
                // again. A stored key prevents inserting the same row twice on repeated refreshes.
                // This runs only while the full version is not owned and there is no subscription;
                // otherwise the part rows stay as they were.
                if (lockedParts > 0) {
                    // some parts already owned: list the single parts
                    if (rulesPrice.length() == 0) {
                        rulesPrice = adapter.addSection(rulesItem);
                    }
                    if (scenesPrice.length() == 0) {
                        scenesPrice = adapter.addSection(scenesItem);
                    }
                    if (wizardPrice.length() == 0) {
                        wizardPrice = adapter.addSection(effectsItem);
                    }
                    if (fullVersionPrice.length() == 0) {
                        fullVersionPrice = adapter.addSection(wizardItem);
                    }
                    if (eventsPrice.length() == 0) {
                        eventsPrice = adapter.addSection(eventsItem);
                    }
                } else {
                    // nothing owned yet: remove the single parts
                    if (rulesPrice.length() > 0) {
                        adapter.removeSection(rulesPrice);
                        rulesPrice = "";
                    }
                    if (scenesPrice.length() > 0) {
                        adapter.removeSection(scenesPrice);
                        scenesPrice = "";
                    }
                    if (wizardPrice.length() > 0) {
                        adapter.removeSection(wizardPrice);
                        wizardPrice = "";
                    }
                    if (fullVersionPrice.length() > 0) {
                        adapter.removeSection(fullVersionPrice);
                        fullVersionPrice = "";
                    }
                    if (eventsPrice.length() > 0) {
                        adapter.removeSection(eventsPrice);
                        eventsPrice = "";
                    }
                }
            } else {
                fullVersionBuyable = false;
                fullVersionItem.setStatus(getString(R.string.app_purchases_fromSubscription));
                fullVersionItem.setSubtitle("", true);
            }
        }
        // subscription
        if (globalData.licenseManager.isBeta()) {
            subscriptionBuyable = false;
            subscriptionItem.setStatus(getString(R.string.app_purchases_purchased));
            subscriptionItem.setSubtitle("", true);
            subscriptionItem.setDetail(getString(R.string.app_purchases_subscription_detail_upgrade));
        } else {
            // separate logic for subscriptions
            ProductDetails product = findProduct(subscriptionProductDetails, "com.example.all4hue.subscription");
            if (product != null) {
                // look for the "subscription-mid" offer
                List offers = product.getSubscriptionOfferDetails();
                if (offers != null) {
                    // search offer
                    for (int i = 0; i < offers.size(); i++) {
                        ProductDetails.SubscriptionOfferDetails sso = (ProductDetails.SubscriptionOfferDetails) offers.get(i);
                        if (sso.getBasePlanId().equalsIgnoreCase("subscription-mid")) {
                            // check if the first phase is billed every 3 months ("P3M")
                            ProductDetails.PricingPhase pricing = ((ProductDetails.PricingPhase) sso.getPricingPhases().getPricingPhaseList().get(0));
                            if (pricing.getBillingPeriod().equalsIgnoreCase("P3M")) {
                                subscriptionItem.setSubtitle(String.format(Locale.ROOT, globalData.getString(R.string.app_purchases_subscription_detail_price), pricing.getFormattedPrice()), false);
                                // Because of the early return, the list is notified here instead
                                // of at the end of the method.
                                adapter.notifyDataSetChanged();
                                recyclerView.invalidate();
                                return;
                            }
                            // A matching plan with a different period ends the search, so only one
                            // plan is ever considered.
                            break;
                        }
                    }
                }
            }
            subscriptionItem.setSubtitle(subMessage, false);
        }
        // notifyDataSetChanged rebinds every row because many may have changed at once; invalidate
        // requests a redraw.
        adapter.notifyDataSetChanged();
        recyclerView.invalidate();
    }


    //
    // FRAGMENT OVERRIDES
    //


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_purchase, menu);
    }


    /**
     * Builds the list in display order: restore row, info row, full version, six one-time product
     * rows, a second info row and the subscription row. The five part rows get listeners here but
     * are not added; updateItemStates inserts them when needed. Each RowItem's numeric id must
     * match a case in onItemAction.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        rootView2 = inflater.inflate(R.layout.fragment_purchase_list, container, false);
        recyclerView = (MyRecyclerView) rootView2.findViewById(R.id.recyclerList);
        ActionRowAdapter restoreItem = new ActionRowAdapter(globalData, getString(R.string.app_purchases_restore_title), "", 0);
        adapter.addSection(restoreItem);

        InfoRowAdapter infoItem = new InfoRowAdapter(globalData, getString(R.string.app_purchases_info_title), getString(R.string.app_purchases_info_text));
        adapter.addSection(infoItem);

        // 123 is the id onItemAction uses for the full version row.
        fullVersionItem = new RowItem(globalData, getString(R.string.app_purchases_fullversion_title), getString(R.string.app_purchases_fullversion_text), getString(R.string.app_purchases_descriptionLink), 123, R.drawable.popupicon_checked);
        fullVersionItem.setListener(this);
        adapter.addSection(fullVersionItem);

        bridgesItem = new RowItem(globalData, getString(R.string.app_purchases_bridges_title), getString(R.string.app_purchases_bridges_text), getString(R.string.app_purchases_descriptionLink), 789, R.drawable.item_settings);
        bridgesItem.setListener(this);
        adapter.addSection(bridgesItem);

        friendsItem = new RowItem(globalData, getString(R.string.app_purchases_foh_title), getString(R.string.app_purchases_foh_text), getString(R.string.app_purchases_descriptionLink), 890, R.drawable.item_friends);
        friendsItem.setListener(this);
        adapter.addSection(friendsItem);

        smartwatchItem = new RowItem(globalData, getString(R.string.app_purchases_smartwatch_title), getString(R.string.app_purchases_smartwatch_text), getString(R.string.app_purchases_descriptionLink), 900, R.drawable.item_smartwatch);
        smartwatchItem.setListener(this);
        adapter.addSection(smartwatchItem);

        backupItem = new RowItem(globalData, getString(R.string.app_purchases_backup_title), getString(R.string.app_purchases_backup_text), getString(R.string.app_purchases_descriptionLink), 1100, R.drawable.item_friends);
        backupItem.setListener(this);
        adapter.addSection(backupItem);

        cleanupItem = new RowItem(globalData, getString(R.string.app_purchases_cleanup_title), getString(R.string.app_purchases_cleanup_text), getString(R.string.app_purchases_descriptionLink), 1200, R.drawable.item_friends);
        cleanupItem.setListener(this);
        adapter.addSection(cleanupItem);

        expertItem = new RowItem(globalData, getString(R.string.app_purchases_expert_title), getString(R.string.app_purchases_expert_text), getString(R.string.app_purchases_descriptionLink), 1300, R.drawable.item_friends);
        expertItem.setListener(this);
        adapter.addSection(expertItem);

        // hide if not used!
        rulesItem = new RowItem(globalData, getString(R.string.app_purchases_rules_title), getString(R.string.app_purchases_rules_text), getString(R.string.app_purchases_descriptionLink), 234, R.drawable.popupicon_checked);
        rulesItem.setListener(this);

        // hide if not used!
        scenesItem = new RowItem(globalData, getString(R.string.app_purchases_scenes_title), getString(R.string.app_purchases_scenes_text), getString(R.string.app_purchases_descriptionLink), 345, R.drawable.popupicon_checked);
        scenesItem.setListener(this);

        // hide if not used!
        effectsItem = new RowItem(globalData, getString(R.string.app_purchases_effects_title), getString(R.string.app_purchases_effects_text), getString(R.string.app_purchases_descriptionLink), 456, R.drawable.popupicon_checked);
        effectsItem.setListener(this);

        // hide if not used!
        wizardItem = new RowItem(globalData, getString(R.string.app_purchases_wizard_title), getString(R.string.app_purchases_wizard_text), getString(R.string.app_purchases_descriptionLink), 567, R.drawable.popupicon_checked);
        wizardItem.setListener(this);

        // hide if not used!
        eventsItem = new RowItem(globalData, getString(R.string.app_purchases_events_title), getString(R.string.app_purchases_events_text), getString(R.string.app_purchases_descriptionLink), 678, R.drawable.popupicon_checked);
        eventsItem.setListener(this);

        InfoRowAdapter info2Item = new InfoRowAdapter(globalData, getString(R.string.app_purchases_info2_title), getString(R.string.app_purchases_info2_text));
        adapter.addSection(info2Item);

        // 1400 routes taps on this row to the subscription flow in onItemAction.
        subscriptionItem = new RowItem(globalData, getString(R.string.app_purchases_subscription_title), getString(R.string.app_purchases_subscription_text), getString(R.string.app_purchases_descriptionLink), 1400, R.drawable.popupicon_checked);
        subscriptionItem.setListener(this);
        adapter.addSection(subscriptionItem);

        // The spacing decoration is added before the adapter is attached.
        recyclerView.addItemDecoration(new SpacingDecoration(getResources().getDimensionPixelOffset(R.dimen.smallItemSpacing)));
        recyclerView.setAdapter(adapter);

        // The first refresh uses only the stored license flags. Both details lists are still null,
        // so subtitles fall back to subMessage until loadProductDetails delivers prices.
        updateItemStates();


        // init billing interface
       billingClient =  BillingClient.newBuilder(getActivity()).setListener(new PurchasesUpdatedListener() {
                                            @Override
                                            public void onPurchasesUpdated( BillingResult billingResult,  List purchases) {
                                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                                        && purchases != null) {
                                                    processPurchases(purchases);
                                                    getActivity().runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            updateItemStates();
                                                        }
                                                    });
                                                } else {
                                                    billingResult.getResponseCode();
                                                }
                                            }
                                        }
        ).enablePendingPurchases().build(); // end build BillingClient



        // we only need the "restore" menu entry if we can buy something!
        if (fullVersionBuyable || bridgesBuyable) {
            setHasOptionsMenu(true);
        }


        // Must come after the client is built, because loadProductDetails calls billingClient
        // directly.
        loadProductDetails();

        return rootView2;
    }


    /**
     * The connection ends together with the view; onCreateView builds a new client for the next
     * view.
     */
    @Override
    public void onDestroyView() {
        endBillingConnection();
        super.onDestroyView();
    }


    /**
     * Only the restore entry has an action, yet every item is reported as handled by returning
     * true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch(id) {
            case R.id.action_restore_purchase:
                showRestoreDialog();
                break;
        }
        return true;
    }


    @Override
    public void onResume() {
        super.onResume();
        // resumeCount goes back to zero on every resume.
        resumeCount = 0;
    }


    //
    // CALLBACKS FROM ITEMS
    //


    @Override
    public void onItemAction(int itemId, int action, int value) {

        // itemId is the id given to the RowItem in onCreateView. action_button launches a purchase
        // when a client exists and the row is still buyable, then clears the flag at once,
        // whatever the flow's outcome. The five part rows react to the button only; the others
        // also open a help page for action_description.
        switch (itemId) {
            case 234: // rules
                if (action == R.id.action_button) {
                    if ((billingClient != null) && (rulesBuyable)) {
                        launchPurchaseFlow("com.example.all4hue.rules");
                        rulesBuyable = false;
                    }
                }
                break;

            case 345: // scenes
                if (action == R.id.action_button) {
                    if ((billingClient != null) && (scenesBuyable)) {
                        launchPurchaseFlow("com.example.all4hue.scenes");
                        scenesBuyable = false;
                    }
                }
                break;

            case 456: // effects
                if (action == R.id.action_button) {
                    if ((billingClient != null) && (effectsBuyable)) {
                        launchPurchaseFlow("com.example.all4hue.effects");
                        effectsBuyable = false;
                    }
                }
                break;

            case 567: // wizard
                if (action == R.id.action_button) {
                    if ((billingClient != null) && (wizardBuyable)) {
                        launchPurchaseFlow("com.example.all4hue.wizard");
                        wizardBuyable = false;
                    }
                }
                break;

            case 678: // events
                if (action == R.id.action_button) {
                    if ((billingClient != null) && (eventsBuyable)) {
                        launchPurchaseFlow("com.example.all4hue.events");
                        eventsBuyable = false;
                    }
                }
                break;

            // The full version row opens its help page on the description action and starts a flow
            // on the button.
            case 123: // full version
                if (action == R.id.action_button) {
                    if ((billingClient != null) && (fullVersionBuyable)) {
                        launchPurchaseFlow("com.example.all4hue.fullversion");
                        fullVersionBuyable = false;
                    }
                } else {
                    if (action == R.id.action_description) {
                        globalData.openHelpPage("faq_fullversion.htm");
                    }
                }
                break;

            case 789: // bridges
                if (action == R.id.action_button) {
                    if ((billingClient != null) && (bridgesBuyable)) {
                        launchPurchaseFlow("com.example.all4hue.bridges");
                        bridgesBuyable = false;
                    }
                } else {
                    if (action == R.id.action_description) {
                        globalData.openHelpPage("faq_bridges.htm");
                    }
                }
                break;

            case 890: // foh
                if (action == R.id.action_button) {
                    if ((billingClient != null) && (friendsBuyable)) {
                        launchPurchaseFlow("com.example.all4hue.friendsofhue");
                        friendsBuyable = false;
                    }
                } else {
                    if (action == R.id.action_description) {
                        globalData.openHelpPage("faq_foh.htm");
                    }
                }
                break;

            case 900: // smartwatch
                if (action == R.id.action_button) {
                    if ((billingClient != null) && (smartwatchBuyable)) {
                        launchPurchaseFlow("com.example.all4hue.smartwatch");
                        smartwatchBuyable = false;
                    }
                } else {
                    if (action == R.id.action_description) {
                        globalData.openHelpPage("faq_smartwatch.htm");
                    }
                }
                break;

            // The backup row's description opens the backup help page.
            case 1100: // backup&restore
                if (action == R.id.action_button) {
                    if ((billingClient != null) && (backupBuyable)) {
                        launchPurchaseFlow("com.example.all4hue.backuprestore");
                        backupBuyable = false;
                    }
                } else {
                    if (action == R.id.action_description) {
                        globalData.openHelpPage("backup_main.htm");
                    }
                }
                break;

            case 1200: // cleanup
                if (action == R.id.action_button) {
                    if ((billingClient != null) && (cleanupBuyable)) {
                        launchPurchaseFlow("com.example.all4hue.cleanup");
                        cleanupBuyable = false;
                    }
                } else {
                    if (action == R.id.action_description) {
                        globalData.openHelpPage("faq_cleanup.htm");
                    }
                }
                break;

            case 1300: // expert
                if (action == R.id.action_button) {
                    if ((billingClient != null) && (expertBuyable)) {
                        launchPurchaseFlow("com.example.all4hue.expert");
                        expertBuyable = false;
                    }
                } else {
                    if (action == R.id.action_description) {
                        globalData.openHelpPage("faq_expert.htm");
                    }
                }
                break;

            // The subscription button starts the subscription flow. The description opens the
            // store's subscription management page while subscribed, and a help page otherwise.
            case 1400: // subscription
                if (action == R.id.action_button) {
                    if ((billingClient != null) && (subscriptionBuyable)) {
                        launchSubscriptionFlow("com.example.all4hue.subscription");
                        subscriptionBuyable = false;
                    }
                } else {
                    if (action == R.id.action_description) {
                        if (globalData.licenseManager.isBeta()) {
                            // switch to google subscription mgr...
                            globalData.openUrl("https://play.google.com/store/account/subscriptions?sku=com.example.all4hue.subscription&package=com.example.all4hue");
                        } else {
                            // open html page
                            globalData.openHelpPage("faq_subscription_basic.htm");
                        }
                    }
                }
                break;
        }
    }
}
