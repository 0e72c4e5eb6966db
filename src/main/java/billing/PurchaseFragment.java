/*
 * Shows a leanback row of upgrade items on a TV screen and connects them to Google Play Billing.
 * onAttach builds a billing client, then queryProducts connects, caches product details in
 * inappDetails and subsDetails, and queries existing purchases. handlePurchases acknowledges those
 * purchases, maps them through applyEntitlement onto the license manager, and saves. populateItems
 * rebuilds the items from license state and cached prices. A click opens the info screen, starts
 * launchPurchase or shows a toast, and UI work from billing callbacks is posted with
 * runOnUiThread.
 */
package billing;

import app.tv.BridgeDetailPresenter;
import app.tv.BridgeFragmentBase;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.Toast;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.BaseOnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.android.billingclient.api.Purchase;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.fragmentstv.TvInfoActivity;

import java.util.ArrayList;
import java.util.List;

import app.ui.colors.PreferenceStore;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

/**
 * The base class supplies the app field, the header helpers and the fragment-host adapter used
 * below.
 */
public class PurchaseFragment extends BridgeFragmentBase {

	// fields for UI (leanback fragment)
	private ArrayObjectAdapter rowsAdapter = null;
	/**
	 * Null until initAdapters runs, and populateItems returns early while it is null, so billing
	 * callbacks that arrive first are harmless.
	 */
	private ArrayObjectAdapter itemsAdapter = null;
	/**
	 * Shown by queryProducts and dismissed as soon as billing setup finishes, whatever the result.
	 */
	private ProgressDialog progressDialog = null;

	// Google Play Billing
	private BillingClient billingClient = null;
	/**
	 * ProductDetails for the one-time products; it stays null until the details query succeeds.
	 * findProductDetails accepts null, so a click before then ends in the "billing unavailable"
	 * toast.
	 */
	private List inappDetails = null;
	/**
	 * Holds the details returned by the subscription query in queryProducts.
	 */
	private List subsDetails = null;
	/**
	 * Set only when billing setup fails; the click handler and showEmpty read it.
	 */
	private boolean billingUnavailable = false;

	/**
	 * Builds a single-row container here; the actual item row is added later by initAdapters once
	 * the fragment is attached.
	 */
	public PurchaseFragment() {

		// create 'populate' view
		ListRowPresenter rowsPresenter = new ListRowPresenter();
		rowsPresenter.setNumRows(1);
		rowsAdapter = new ArrayObjectAdapter(rowsPresenter);
		setAdapter(rowsAdapter);

		// The checks run in a fixed order: the info item (type 2) opens its screen even when
		// billing is unavailable, and only then are unavailable billing and ownership considered.
		setOnItemViewClickedListener(new BaseOnItemViewClickedListener() {
			@Override
			public void onItemClicked(Presenter.ViewHolder itemViewHolder, final Object item, RowPresenter.ViewHolder rowViewHolder, Object row) {
				// The cast holds because populateItems only ever adds PreferenceStore items to the
				// adapter.
				PreferenceStore product = (PreferenceStore)item;
				Activity activity;
				Runnable resultRunnable;

				// item types: 0 = android tv, 1 = bridges, 2 = info
				if (product.getType() == 2) {
					// Start a new Activity for further informations
					Intent activityIntent = new Intent(getActivity().getBaseContext(), TvInfoActivity.class);
					startActivity(activityIntent);
				}
				else if (isBillingUnavailable())
				{
					// Billing is not available and we can't purchase an item
					activity = getActivity();
					resultRunnable = new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getActivity().getApplicationContext(), R.string.fragment_purchase_billing_unavailable, Toast.LENGTH_LONG).show();
						}
					};
					activity.runOnUiThread(resultRunnable);
				}
				else if (!product.isOwned()) {
					// Start with the purchase
					String productID = "";

					// Maps the item type to its product id; any type other than 0 or 1 leaves the
					// id empty, so the length check below skips the purchase.
					if (product.getType() == 0) {
					    productID = "com.example.all4hue.androidtv";
                    } else if (product.getType() == 1) {
					    productID = "com.example.all4hue.bridges";
                    }

					if (productID.length() > 0) {
						purchaseProduct(productID);
					}
				}
				else {
					// all4hue is already upgraded for this item
					activity = getActivity();
					resultRunnable = new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getActivity().getApplicationContext(), R.string.fragment_purchase_is_already_upgraded, Toast.LENGTH_LONG).show();
						}
					};
					activity.runOnUiThread(resultRunnable);
				}
			}
		});
	}

	// delegate functions for access from within anonymous subclassed objects
	private BillingClient getBillingClient() { return billingClient; }
	private boolean isBillingUnavailable() { return billingUnavailable; }
	private ProgressDialog getProgressDialog() { return progressDialog; }
	private void setBillingUnavailable(boolean value) { billingUnavailable = value; }
	private void setInappDetails(List details) { inappDetails = details; }
	private void setSubsDetails(List details) { subsDetails = details; }
	/**
	 * These one-line forwarders let the anonymous listeners reach private state and methods of the
	 * fragment.
	 */
	private void applyPurchases(List purchases) { handlePurchases(purchases); }
	private void purchaseProduct(String productId) { launchPurchase(productId); }
	private void refreshItems() { populateItems(); }

	// validate given list of purchases and acknowledge non acknowledged purchases
	private void handlePurchases(List purchases)
	{
		// Only the first product id of each purchase is mapped to an entitlement.
		for (Purchase purchase : (List<Purchase>) purchases) {
			String productId = purchase.getProducts().get(0);
			// Starts false so that a purchase in any state other than purchased, such as pending,
			// clears the matching entitlement below.
			boolean entitlementActive = false;

			// check purchase state first (1 = purchased)
			if (purchase.getPurchaseState() == 1) {

				entitlementActive = true;

				// acknowledge if necessary
				if (!purchase.isAcknowledged()) {

					// Acknowledgement is sent asynchronously by purchase token; the entitlement is
					// applied right away and does not wait for this response.
					AcknowledgePurchaseParams acknowledgePurchaseParams =
							AcknowledgePurchaseParams.newBuilder()
									.setPurchaseToken(purchase.getPurchaseToken())
									.build();
					billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
						@Override
						public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
							Activity activity;
							Runnable resultRunnable;
							// response code 0 = OK
							if (billingResult.getResponseCode() == 0) {
								activity = getActivity();
								resultRunnable = new Runnable() {
									@Override
									public void run() {
										Toast.makeText(getActivity().getApplicationContext(), R.string.fragment_purchase_complete_success, Toast.LENGTH_LONG).show();
									}
								};
							}
							else {
								activity = getActivity();
								resultRunnable = new Runnable() {
									@Override
									public void run() {
										Toast.makeText(getActivity().getApplicationContext(), R.string.fragment_purchase_complete_error, Toast.LENGTH_LONG).show();
									}
								};
							}
							// Both branches assign activity and resultRunnable, so exactly one
							// toast is posted per acknowledgement response.
							activity.runOnUiThread(resultRunnable);
						}
					});
				}
			}

			// refresh a single item in our preferences EntitlementTable with it's new state
			applyEntitlement(productId, entitlementActive);
		}

		// Entitlement information has changed, reload the preferences UI
		app.saveAll();
	}

	/**
	 * Shows an indeterminate progress dialog, then connects. On success it starts two independent
	 * chains, one for one-time products and one for the subscription. Each chain fetches details
	 * first and only then queries purchases, so the cached details exist before that chain
	 * refreshes the items. The chains can finish in either order.
	 */
	private void queryProducts() {
		progressDialog = ProgressDialog.show(getActivity(), getString(R.string.fragment_purchase_progress_title), getString(R.string.fragment_purchase_progress_body), true);

		billingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {

				// Dismissed before the result is checked, so the dialog closes on both success and
				// failure.
				getProgressDialog().dismiss();

				if (billingResult.getResponseCode() == 0) {

					// query one-time-purchase purchases first
					final List productsList = new ArrayList();
					// Thirteen one-time product ids. The subscription id is queried separately
					// below with type "subs".
					productsList.add("com.example.all4hue.fullversion");
					productsList.add("com.example.all4hue.bridges");
					productsList.add("com.example.all4hue.friendsofhue");
					productsList.add("com.example.all4hue.scenespackage1");
					productsList.add("com.example.all4hue.smartwatch");
					productsList.add("com.example.all4hue.backuprestore");
					productsList.add("com.example.all4hue.cleanup");
					productsList.add("com.example.all4hue.androidtv");
					productsList.add("com.example.all4hue.rules");
					productsList.add("com.example.all4hue.scenes");
					productsList.add("com.example.all4hue.effects");
					productsList.add("com.example.all4hue.wizard");
					productsList.add("com.example.all4hue.events");

					ArrayList<QueryProductDetailsParams.Product> routineParams = null;
					routineParams = new ArrayList<>();
					// Builds one product entry of type "inapp" for each id in the list above.
					for (int i=0;i<productsList.size();i++) {
						String inAppID = (String) productsList.get(i);
						QueryProductDetailsParams.Product routineParam =
								QueryProductDetailsParams.Product.newBuilder()
										.setProductId(inAppID)
										.setProductType("inapp")
										.build();
						routineParams.add(routineParam);
					};

					QueryProductDetailsParams queryProductDetailsParams =
							QueryProductDetailsParams.newBuilder()
									.setProductList(routineParams)
									.build();

					// If this details query fails, no purchase query follows and this chain never
					// refreshes the items.
					getBillingClient().queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
								@Override
								public void onProductDetailsResponse(BillingResult billingResult, List productDetailsList) {
									if (billingResult.getResponseCode() == 0) {
										// check product details
										setInappDetails(productDetailsList);

										// query for purchases for entitlement verification and applying it to preferences
										// make sure that Google Play Store Purchases for our 'inapp' products are verified against Google Play's own data as well:
										getBillingClient().queryPurchasesAsync(
												QueryPurchasesParams.newBuilder()
													.setProductType("inapp")
													.build(),
												new PurchasesResponseListener() {
												@Override
												public void onQueryPurchasesResponse(BillingResult billingResult, List list) {
													// On a failed purchase query the entitlements stay
													// as they were, but the items are still refreshed.
													if (billingResult.getResponseCode() == 0) {
														applyPurchases(list);
													}
													// refresh UI
													getActivity().runOnUiThread(new Runnable() {
														@Override
														public void run() {
															refreshItems();
														}
													});
												}
											});

									}
								}
							});

					// finally we need to check for owned subscription
					ArrayList<QueryProductDetailsParams.Product> subsRoutineParams = null;
					subsRoutineParams = new ArrayList<>();

					QueryProductDetailsParams.Product subsRoutineParam =
							QueryProductDetailsParams.Product.newBuilder()
									.setProductId("com.example.all4hue.subscription")
									.setProductType("subs")
									.build();
					subsRoutineParams.add(subsRoutineParam);

					QueryProductDetailsParams querySubsProductDetailsParams =
							QueryProductDetailsParams.newBuilder()
									.setProductList(subsRoutineParams)
									.build();

					// Same pattern as the one-time query: details first, then purchases, then a UI
					// refresh.
					getBillingClient().queryProductDetailsAsync(querySubsProductDetailsParams, new ProductDetailsResponseListener() {
								@Override
								public void onProductDetailsResponse(BillingResult billingResult, List productDetailsList) {
									if (billingResult.getResponseCode() == 0) {
										// check product details
										setSubsDetails(productDetailsList);

										// query for purchases for entitlement verification and applying it to preferences
										// make sure that Google Play Store Purchases for our 'subs' products are verified against Google Play's own data as well:
										getBillingClient().queryPurchasesAsync(
												QueryPurchasesParams.newBuilder()
														.setProductType("subs")
														.build(),
												new PurchasesResponseListener() {
													@Override
													public void onQueryPurchasesResponse(BillingResult billingResult, List list) {
														if (billingResult.getResponseCode() == 0) {
															applyPurchases(list);
														}
														// refresh UI
														getActivity().runOnUiThread(new Runnable() {
															@Override
															public void run() {
																refreshItems();
															}
														});
													}
												});

									}
								}
							});

				} else {
					// Billing is not available
					setBillingUnavailable(true);
					// refresh UI
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showEmpty();
						}
					});
				}
			}

			@Override
			public void onBillingServiceDisconnected() {
				// Reconnects with this same listener, so a successful reconnect runs the whole
				// setup again, including both queries.
				if (getBillingClient() != null) getBillingClient().startConnection(this);
			}
		});
	}

	// returns the given state if the product id is handled, false otherwise
	private boolean applyEntitlement(String productId, boolean state) {
		boolean handled = false;

		if (productId.equalsIgnoreCase("com.example.all4hue.fullversion")) {
			app.licenseManager.setExtraAccess(state);
			app.licenseManager.setAdvanced(state);
			app.licenseManager.setUnlimited(state);
			app.licenseManager.setLite(state);
			app.licenseManager.setPremium(state);
			handled = state;
		}
		if (productId.equalsIgnoreCase("com.example.all4hue.rules")) {
			app.licenseManager.setExtraAccess(state);
			handled = state;
		}
		if (productId.equalsIgnoreCase("com.example.all4hue.wizard")) {
			app.licenseManager.setAdvanced(state);
			handled = state;
		}
		if (productId.equalsIgnoreCase("com.example.all4hue.effects")) {
			app.licenseManager.setUnlimited(state);
			handled = state;
		}
		if (productId.equalsIgnoreCase("com.example.all4hue.events")) {
			app.licenseManager.setLite(state);
			handled = state;
		}
		if (productId.equalsIgnoreCase("com.example.all4hue.scenes")) {
			app.licenseManager.setPremium(state);
			handled = state;
		}
		if (productId.equalsIgnoreCase("com.example.all4hue.bridges")) {
			app.licenseManager.setBasicAccess(state);
			handled = state;
		}
		if (productId.equalsIgnoreCase("com.example.all4hue.friendsofhue")) {
			app.licenseManager.setTrialPlus(state);
			handled = state;
		}
		if (productId.equalsIgnoreCase("com.example.all4hue.smartwatch")) {
			app.licenseManager.setDemo(state);
			handled = state;
		}
		if (productId.equalsIgnoreCase("com.example.all4hue.backuprestore")) {
			app.licenseManager.setExpired(state);
			handled = state;
		}
		if (productId.equalsIgnoreCase("com.example.all4hue.cleanup")) {
			app.licenseManager.setSupport(state);
			handled = state;
		}
        if (productId.equalsIgnoreCase("com.example.all4hue.androidtv")) {
            app.licenseManager.setFreeMode(state);
            handled = state;
        }
		if (productId.equalsIgnoreCase("com.example.all4hue.expert")) {
			app.licenseManager.setPartial(state);
			handled = state;
		}
		if (productId.equalsIgnoreCase("com.example.all4hue.subscription")) {
			app.licenseManager.setBeta(state);
			handled = state;
		}

		return handled;
	}

	/**
	 * Tells the base fragment that this screen does not list bridges.
	 */
	@Override
	public boolean hasBridges() {
		return false;
	}

	/**
	 * Sets the title and background shown for this screen's header.
	 */
	@Override
	public void setupHeader() {
		applyTitle(getString(R.string.fragment_purchase_category));
		applyBackground(R.drawable.ic_purchase_header);
	}

	/**
	 * Runs only while the fragment is added. It fills the items adapter before adding its row,
	 * then tells the host fragment that data is ready.
	 */
	private void initAdapters() {
		if (isAdded()) {
			// create 'items' display
			BridgeDetailPresenter detailsPresenter = new BridgeDetailPresenter(app, null);
			itemsAdapter = new ArrayObjectAdapter(detailsPresenter);

			populateItems();

			// add it into our rows adapter
			ListRow itemsHeader = new ListRow(itemsAdapter);
			rowsAdapter.add(itemsHeader);

			getMainFragmentAdapter().getFragmentHost().notifyDataReady(getMainFragmentAdapter());
		}
	}

	/**
	 * Linear, case-insensitive search by product id. It returns null for a null list, an empty
	 * list or a missing id.
	 */
	private ProductDetails findProductDetails(List list, String productID) {
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				ProductDetails product = (ProductDetails)list.get(i);

				if (product.getProductId().equalsIgnoreCase(productID)) {
					return product;
				}
			}
		}
		return null;
	}

	/**
	 * Does nothing when no billing client exists. It looks the product up only in inappDetails, so
	 * only one-time products can be launched.
	 */
	private void launchPurchase(String productId) {
		Activity activity;
		Runnable resultRunnable;

		if (billingClient != null) {
			// launch billing flow
			ProductDetails productDetails = findProductDetails(inappDetails, productId);

			if (productDetails != null) {
				List productDetailsParamsList =
						java.util.Collections.singletonList(
								BillingFlowParams.ProductDetailsParams.newBuilder()
										.setProductDetails(productDetails)
										.build()
						);

				BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
						.setProductDetailsParamsList(productDetailsParamsList)
						.build();

				// Launch the billing flow
				BillingResult billingResult = billingClient.launchBillingFlow(
						getActivity(),
						billingFlowParams
				);

				// Only the synchronous launch result is handled here; the outcome of a started
				// flow arrives in the listener set in onAttach.
				switch (billingResult.getResponseCode()) {
					case 0:
						// OK: purchases are processed by the purchases-updated listener
						break;
					// Code 7 is the library's "item already owned" response. The entitlement is
					// granted locally and saved without waiting for a purchase query.
					case 7:
						// item already owned: apply entitlement to the item now and refresh the UI
						applyEntitlement(productId, true);
						app.saveAll();
						// and show information for the user
						activity = getActivity();
						resultRunnable = new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getActivity().getApplicationContext(), R.string.fragment_purchase_is_already_owned, Toast.LENGTH_LONG).show();
								// finally update UI and make sure the newly purchased item is highlighted
								refreshItems();
							}
						};
						activity.runOnUiThread(resultRunnable);
						break;
					// Any other code, such as a user cancel or a service error, shows the
					// library's debug message inside the formatted error string.
					default:
						// handle non-ok purchase responses
						final String message = String.format(getString(R.string.fragment_purchase_billing_client_error), billingResult.getDebugMessage());
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_LONG).show();
							}
						});
						break;
				}
			}
			else {
				// product was not found
				activity = getActivity();
				resultRunnable = new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getActivity().getApplicationContext(), R.string.fragment_purchase_billing_unavailable, Toast.LENGTH_LONG).show();
					}
				};
				activity.runOnUiThread(resultRunnable);
			}
		}
	}

	/**
	 * Builds three items every time: info (type 2), Android TV (type 0) and bridges (type 1). Each
	 * purchasable item starts with the "unavailable" text. When owned, it reads "included" or
	 * "unlocked"; otherwise it shows the formatted price once details are cached and the price is
	 * non-empty.
	 */
	private void populateItems() {
		String description;

		// Populate Items view with it's data
		if (itemsAdapter == null) return;

		ArrayList<PreferenceStore> items = new ArrayList();

		// info block
		description = app.getString(R.string.fragment_purchase_item_upgrade_info_desc);
		items.add(new PreferenceStore(app, app.getString(R.string.fragment_purchase_item_upgrade_info_name), description, 2, R.drawable.ic_tag_faces_white_48dp));

		// inapp android tv section
		description = app.getString(R.string.fragment_purchase_item_upgrade_desc_unavailable);
		// The owned flag passed to the TV item comes from isLocked(), and it also chooses between
		// the owned texts and the price text.
		boolean androidTvUnlocked = app.licenseManager.isLocked();
		if (androidTvUnlocked) {
			if (app.licenseManager.hasAnyAccess() || app.licenseManager.isPremiumOrAdmin())
				description = app.getString(R.string.fragment_purchase_item_upgrade_desc_included);
			else
				description = app.getString(R.string.fragment_purchase_item_upgrade_desc_unlocked);
		}
		else {
		    ProductDetails productDetails = findProductDetails(inappDetails, "com.example.all4hue.androidtv");
			if (productDetails != null) {
                String formattedPrice = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
                if (formattedPrice.length() > 0) description = String.format(app.getString(R.string.fragment_purchase_item_upgrade_desc_available), formattedPrice);
            }
		}
		items.add(new PreferenceStore(app, app.getString(R.string.fragment_purchase_item_upgrade_androidtv_name), description, 0, androidTvUnlocked));

		// inapp bridges section
		description = app.getString(R.string.fragment_purchase_item_upgrade_desc_unavailable);
		// The owned flag for the bridges item comes from isBasicOrAdmin(), and isBeta() then
		// chooses between the "included" and "unlocked" texts.
		boolean bridgesUnlocked = app.licenseManager.isBasicOrAdmin();
		if (bridgesUnlocked) {
			if (app.licenseManager.isBeta())
				description = app.getString(R.string.fragment_purchase_item_upgrade_desc_included);
			else
				description = app.getString(R.string.fragment_purchase_item_upgrade_desc_unlocked);
		}
		else {
			ProductDetails productDetails = findProductDetails(inappDetails, "com.example.all4hue.bridges");
			if (productDetails != null) {
				String formattedPrice = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
				if (formattedPrice.length() > 0) description = String.format(app.getString(R.string.fragment_purchase_item_upgrade_desc_available), formattedPrice);
			}
		}
		items.add(new PreferenceStore(app, app.getString(R.string.fragment_purchase_item_upgrade_bridges_name), description, 1, bridgesUnlocked));

		// Items count as the same item when their types match, and as unchanged when owned state,
		// description and key all match. setItems therefore rebinds only items whose state or text
		// changed.
		final androidx.leanback.widget.DiffCallback<PreferenceStore> itemsDiffCallback = new androidx.leanback.widget.DiffCallback<PreferenceStore>() {
			@Override
			public boolean areContentsTheSame(
					PreferenceStore oldItem, PreferenceStore newItem) {
				boolean result = false;
				boolean dataEquals = (oldItem.isOwned() == newItem.isOwned());
				boolean descEquals = oldItem.getDescription(app).equals(newItem.getDescription(app));
				boolean keyEquals = oldItem.getKey().equals(newItem.getKey());
				if (dataEquals && descEquals && keyEquals) result = true;
				return result;
			}

			@Override
			public boolean areItemsTheSame(PreferenceStore oldItem, PreferenceStore newItem) {
				return (oldItem.getType() == newItem.getType());
			}
		};

		itemsAdapter.setItems(items, itemsDiffCallback);
	}

	@Override
	public void onContentReady() {
	}

	/**
	 * Picks the empty text according to whether billing setup failed.
	 */
	@Override
	public void showEmpty() {
		int resString = (billingUnavailable) ? R.string.fragment_purchase_empty_billing_unavailable : R.string.fragment_purchase_is_empty;
		applyDescription(getString(resString));
	}

	/**
	 * Builds the client with the application object rather than the activity and enables pending
	 * purchases. queryProducts is asynchronous, so initAdapters normally runs before any billing
	 * callback refreshes the items.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		billingClient = BillingClient.newBuilder(app)
				.setListener(new PurchasesUpdatedListener() {
					@Override
					public void onPurchasesUpdated(BillingResult billingResult, List list) {
						// Ignores non-OK results, such as a cancelled purchase, and null lists;
						// successful updates are acknowledged and applied, then the items are
						// refreshed.
						if (billingResult.getResponseCode() == 0 && list != null) {
							applyPurchases(list);
							// refresh UI
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									refreshItems();
								}
							});
						}
					}
				})
				.enablePendingPurchases()
				.build();

		// connect to Google Billing and query details for the upgrade products
		queryProducts();
		initAdapters();
	}
}
