package billing;

import util.LifecycleListener;

import app.tv.BridgeDetailPresenter;
import app.tv.BridgeFragmentBase;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.Toast;

import androidx.leanback.widget.I_2;
import androidx.leanback.widget.J_2;
import androidx.leanback.widget.Q_2;
import androidx.leanback.widget.U_2;
import androidx.leanback.widget.a0_2;
import androidx.leanback.widget.d0_2;

import com.android.billingclient.api.Purchase;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.fragmentstv.TvUpgradeInfoActivity;

import java.util.ArrayList;
import java.util.List;

import app.ui.colors.PreferenceStore;

import store.AcknowledgeListener;
import store.AcknowledgeParams;
import store.BehaviorInstance;
import store.NetworkHelper;
import store.PurchasesListener;
import store.PurchasesUpdateListener;
import store.SetupListener;

/**
 * TV fragment that lists upgrade items, connects to Google Play Billing when attached, and maps
 * owned purchases onto the feature flags in app.MainHolder.
 */
public class PurchaseFragment extends BridgeFragmentBase {

	// fields for UI (leanback fragment)
	private androidx.leanback.widget.b_2 rowsAdapter = null;
	private androidx.leanback.widget.b_2 itemsAdapter = null;
	private ProgressDialog progressDialog = null;

	// Google Play Billing
	private com.android.billingclient.api.a_2 billingClient = null;
	/**
	 * Stays null until the inapp product details query succeeds. findProductDetails treats null as
	 * not found.
	 */
	private List inappDetails = null;
	private List subsDetails = null;
	/**
	 * Only ever set to true in this class, so once billing fails the flag stays set for the life
	 * of this fragment.
	 */
	private boolean billingUnavailable = false;

	public PurchaseFragment() {

		// create 'populate' view
		J_2 rowsPresenter = new J_2();
		rowsPresenter.Y(1);
		rowsAdapter = new androidx.leanback.widget.b_2(rowsPresenter);
		m(rowsAdapter);

		// The info item (type 2) opens its activity even when billing is unavailable, because it
		// is checked first.
		x(new Q_2	() {
			@Override
			public void a(U_2.a_2 itemViewHolder, final Object item, d0_2.b_2 rowViewHolder, a0_2 row) {
				PreferenceStore product = (PreferenceStore)item;
				Activity activity;
				Runnable resultRunnable;

				// item types: 0 = android tv, 1 = bridges, 2 = info
				if (product.getType() == 2) {
					// Start a new Activity for further informations
					Intent activityIntent = new Intent(getActivity().getBaseContext(), TvUpgradeInfoActivity.class);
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

					// Type 2 is handled by the first branch, so an empty id here means some other
					// type, and the click does nothing.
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
	private com.android.billingclient.api.a_2 getBillingClient() { return billingClient; }
	private boolean isBillingUnavailable() { return billingUnavailable; }
	private ProgressDialog getProgressDialog() { return progressDialog; }
	private void setBillingUnavailable(boolean value) { billingUnavailable = value; }
	private void setInappDetails(List details) { inappDetails = details; }
	private void setSubsDetails(List details) { subsDetails = details; }
	private void applyPurchases(List purchases) { handlePurchases(purchases); }
	private void purchaseProduct(String productId) { launchPurchase(productId); }
	private void refreshItems() { populateItems(); }

	// validate given list of purchases and acknowledge non acknowledged purchases
	private void handlePurchases(List purchases)
	{
		// Each purchase is matched by its first product id only, and any purchase not in state 1
		// (such as a pending one) is applied with false, which clears that feature instead of
		// leaving it as it was.
		for (Purchase purchase : (List<Purchase>) purchases) {
			// An empty product list on a purchase makes get(0) throw an IndexOutOfBoundsException.
			String productId = purchase.e().get(0);
			boolean entitlementActive = false;

			// check purchase state first (1 = purchased)
			if (purchase.b() == 1) {

				entitlementActive = true;

				// acknowledge if necessary
				if (!purchase.f()) {

					AcknowledgeParams acknowledgePurchaseParams =
							AcknowledgeParams.newBuilder()
									.setPurchaseToken(purchase.c())
									.build();
					// Acknowledgement runs asynchronously. The entitlement below is applied
					// without waiting for it, and its result only chooses which toast to show.
					billingClient.a(acknowledgePurchaseParams, new AcknowledgeListener() {
						@Override
						public void onAcknowledged(com.android.billingclient.api.d_2 billingResult) {
							Activity activity;
							Runnable resultRunnable;
							// response code 0 = OK
							if (billingResult.b() == 0) {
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
							activity.runOnUiThread(resultRunnable);
						}
					});
				}
			}

			// refresh a single item in our preferences EntitlementTable with it's new state
			applyEntitlement(productId, entitlementActive);
		}

		// Entitlement information has changed, reload the preferences UI
		app.refreshTheme();
	}

	private void queryProducts() {
		progressDialog = ProgressDialog.show(getActivity(), getString(R.string.fragment_purchase_progress_title), getString(R.string.fragment_purchase_progress_body), true);

		billingClient.h(new SetupListener() {
			@Override
			public void onSetupFinished(com.android.billingclient.api.d_2 billingResult) {

				// The dialog is dismissed before the result is checked, so it closes on both
				// success and failure.
				getProgressDialog().dismiss();

				// Any non-zero setup code marks billing unavailable for good: showEmpty then picks
				// the billing-unavailable text, and clicks on purchasable items only show a toast.
				if (billingResult.b() == 0) {

					// query one-time-purchase purchases first
					final List productsList = new ArrayList();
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

					ArrayList<com.android.billingclient.api.g_2.b_2> routineParams = null;
					routineParams = new ArrayList<>();
					for (int i=0;i<productsList.size();i++) {
						String inAppID = (String) productsList.get(i);
						com.android.billingclient.api.g_2.b_2 routineParam =
								com.android.billingclient.api.g_2.b_2.a()
										.b(inAppID)
										.c("inapp")
										.a();
						routineParams.add(routineParam);
					};

					com.android.billingclient.api.g_2 queryProductDetailsParams =
							com.android.billingclient.api.g_2.a()
									.b(routineParams)
									.a();

					// The inapp and subs queries are started together without waiting for each
					// other, so their callbacks may arrive in either order. Each one calls
					// refreshItems, so the list can rebuild twice.
					getBillingClient().e(queryProductDetailsParams, new NetworkHelper() {
								@Override
								public void onProductDetails(com.android.billingclient.api.d_2 billingResult, List productDetailsList) {
									if (billingResult.b() == 0) {
										// check product details
										setInappDetails(productDetailsList);

										// query for purchases for entitlement verification and applying it to preferences
										// make sure that Google Play Store Purchases for our 'inapp' products are verified against Google Play's own data as well:
										getBillingClient().g(
												BehaviorInstance.newBuilder()
													.setProductType("inapp")
													.build(),
												new PurchasesListener() {
												@Override
												public void onPurchases(com.android.billingclient.api.d_2 billingResult, List list) {
													// The UI is refreshed even when the purchase query
													// fails, so the items still pick up any prices from
													// the product details that were just stored.
													if (billingResult.b() == 0) {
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
					ArrayList<com.android.billingclient.api.g_2.b_2> subsRoutineParams = null;
					subsRoutineParams = new ArrayList<>();

					com.android.billingclient.api.g_2.b_2 subsRoutineParam =
							com.android.billingclient.api.g_2.b_2.a()
									.b("com.example.all4hue.subscription")
									.c("subs")
									.a();
					subsRoutineParams.add(subsRoutineParam);

					com.android.billingclient.api.g_2 querySubsProductDetailsParams =
							com.android.billingclient.api.g_2.a()
									.b(subsRoutineParams)
									.a();

					getBillingClient().e(querySubsProductDetailsParams, new NetworkHelper() {
								@Override
								public void onProductDetails(com.android.billingclient.api.d_2 billingResult, List productDetailsList) {
									if (billingResult.b() == 0) {
										// check product details
										setSubsDetails(productDetailsList);

										// query for purchases for entitlement verification and applying it to preferences
										// make sure that Google Play Store Purchases for our 'subs' products are verified against Google Play's own data as well:
										getBillingClient().g(
												BehaviorInstance.newBuilder()
														.setProductType("subs")
														.build(),
												new PurchasesListener() {
													@Override
													public void onPurchases(com.android.billingclient.api.d_2 billingResult, List list) {
														if (billingResult.b() == 0) {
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
			public void onDisconnected() {
				// Reconnecting with the same listener makes onSetupFinished run again, which
				// dismisses the dialog again and repeats both product queries and both purchase
				// refreshes.
				if (getBillingClient() != null) getBillingClient().h(this);
			}
		});
	}

	// returns the given state if the product id is handled, false otherwise
	private boolean applyEntitlement(String productId, boolean state) {
		// The checks are not chained with else, but the ids are distinct, so at most one branch
		// runs. The return value is false both for an unknown id and for a known id with state
		// false, so callers cannot tell those apart.
		boolean handled = false;

		// The fullversion branch sets the same five flags as the rules, wizard, effects, events
		// and scenes branches, so results depend on call order: a later call for one of those ids
		// with false clears a flag that fullversion set.
		if (productId.equalsIgnoreCase("com.example.all4hue.fullversion")) {
			app.licenseManager.setRules(state);
			app.licenseManager.setWizard(state);
			app.licenseManager.setEffects(state);
			app.licenseManager.setEvents(state);
			app.licenseManager.setScenes(state);
			handled = state;
		}
		if (productId.equalsIgnoreCase("com.example.all4hue.rules")) {
			app.licenseManager.setRules(state);
			handled = state;
		}
		if (productId.equalsIgnoreCase("com.example.all4hue.wizard")) {
			app.licenseManager.setWizard(state);
			handled = state;
		}
		if (productId.equalsIgnoreCase("com.example.all4hue.effects")) {
			app.licenseManager.setEffects(state);
			handled = state;
		}
		if (productId.equalsIgnoreCase("com.example.all4hue.events")) {
			app.licenseManager.setEvents(state);
			handled = state;
		}
		if (productId.equalsIgnoreCase("com.example.all4hue.scenes")) {
			app.licenseManager.setScenes(state);
			handled = state;
		}
		if (productId.equalsIgnoreCase("com.example.all4hue.bridges")) {
			app.licenseManager.setBridges(state);
			handled = state;
		}
		if (productId.equalsIgnoreCase("com.example.all4hue.friendsofhue")) {
			app.licenseManager.setFriendsOfHue(state);
			handled = state;
		}
		if (productId.equalsIgnoreCase("com.example.all4hue.smartwatch")) {
			app.licenseManager.setSmartwatch(state);
			handled = state;
		}
		if (productId.equalsIgnoreCase("com.example.all4hue.backuprestore")) {
			app.licenseManager.setBackupRestore(state);
			handled = state;
		}
		if (productId.equalsIgnoreCase("com.example.all4hue.cleanup")) {
			app.licenseManager.setCleanup(state);
			handled = state;
		}
        if (productId.equalsIgnoreCase("com.example.all4hue.androidtv")) {
            app.licenseManager.setAndroidTv(state);
            handled = state;
        }
		if (productId.equalsIgnoreCase("com.example.all4hue.expert")) {
			app.licenseManager.setExpert(state);
			handled = state;
		}
		if (productId.equalsIgnoreCase("com.example.all4hue.subscription")) {
			app.licenseManager.setSubscription(state);
			handled = state;
		}

		return handled;
	}

	@Override
	public boolean hasBridges() {
		return false;
	}

	@Override
	public void setupHeader() {
		setTitle(getString(R.string.fragment_purchase_category));
		setBadge(R.drawable.ic_purchase_header);
	}

	/**
	 * populateItems fills itemsAdapter before the row is added, so the row appears with its items
	 * already in it. Nothing is built while the fragment is not added.
	 */
	private void initAdapters() {
		if (isAdded()) {
			// create 'items' display
			BridgeDetailPresenter detailsPresenter = new BridgeDetailPresenter(app, null);
			itemsAdapter = new androidx.leanback.widget.b_2(detailsPresenter);

			populateItems();

			// add it into our rows adapter
			I_2 itemsHeader = new I_2(itemsAdapter);
			rowsAdapter.s(itemsHeader);

			getMainFragmentAdapter().getFragmentHost().notifyDataReady(getMainFragmentAdapter());
		}
	}

	/**
	 * Product ids are matched ignoring case. A null or empty list returns null, as does an id with
	 * no details.
	 */
	private com.android.billingclient.api.f_2 findProductDetails(List list, String productID) {
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				com.android.billingclient.api.f_2 product = (com.android.billingclient.api.f_2)list.get(i);

				if (product.b().equalsIgnoreCase(productID)) {
					return product;
				}
			}
		}
		return null;
	}

	/**
	 * Only inappDetails is searched. Until the inapp details query succeeds, every purchase
	 * attempt ends in the billing-unavailable toast. If billingClient is null, nothing happens at
	 * all.
	 */
	private void launchPurchase(String productId) {
		Activity activity;
		Runnable resultRunnable;

		if (billingClient != null) {
			// launch billing flow
			com.android.billingclient.api.f_2 productDetails = findProductDetails(inappDetails, productId);

			if (productDetails != null) {
				List productDetailsParamsList =
						LifecycleListener.toList(
								com.android.billingclient.api.c_2.b_2.a()
										.c(productDetails)
										.a()
						);

				com.android.billingclient.api.c_2 billingFlowParams = com.android.billingclient.api.c_2.a()
						.b(productDetailsParamsList)
						.a();

				// Launch the billing flow
				com.android.billingclient.api.d_2 billingResult = billingClient.c(
						getActivity(),
						billingFlowParams
				);

				switch (billingResult.b()) {
					case 0:
						// OK: purchases are processed by the purchases-updated listener
						break;
					case 7:
						// item already owned: apply entitlement to the item now and refresh the UI
						applyEntitlement(productId, true);
						app.refreshTheme();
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
					default:
						// handle non-ok purchase responses
						final String message = String.format(getString(R.string.fragment_purchase_billing_client_error), billingResult.a());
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

	private void populateItems() {
		String description;

		// Populate Items view with it's data
		if (itemsAdapter == null) return;

		// Types follow the click handler: 2 = info, 0 = Android TV, 1 = bridges. Items are added
		// in that order.
		ArrayList<PreferenceStore> items = new ArrayList();

		// info block
		description = app.getString(R.string.fragment_purchase_item_upgrade_info_desc);
		items.add(new PreferenceStore(app, app.getString(R.string.fragment_purchase_item_upgrade_info_name), description, 2, R.drawable.ic_tag_faces_white_48dp));

		// inapp android tv section
		description = app.getString(R.string.fragment_purchase_item_upgrade_desc_unavailable);
		boolean androidTvUnlocked = app.licenseManager.isAndroidTvUnlocked();
		if (androidTvUnlocked) {
			// An Android TV unlock that comes from the full version or the scene flag is described
			// as included, not as separately unlocked.
			if (app.licenseManager.isFullVersionUnlocked() || app.licenseManager.isSceneUnlocked())
				description = app.getString(R.string.fragment_purchase_item_upgrade_desc_included);
			else
				description = app.getString(R.string.fragment_purchase_item_upgrade_desc_unlocked);
		}
		else {
		    com.android.billingclient.api.f_2 productDetails = findProductDetails(inappDetails, "com.example.all4hue.androidtv");
			if (productDetails != null) {
                String formattedPrice = productDetails.a().a();
                // The price text is used only when the item is locked, details are loaded and the
                // formatted price is non-empty. Otherwise the unavailable text set above stays.
                if (formattedPrice.length() > 0) description = String.format(app.getString(R.string.fragment_purchase_item_upgrade_desc_available), formattedPrice);
            }
		}
		items.add(new PreferenceStore(app, app.getString(R.string.fragment_purchase_item_upgrade_androidtv_name), description, 0, androidTvUnlocked));

		// inapp bridges section
		description = app.getString(R.string.fragment_purchase_item_upgrade_desc_unavailable);
		boolean bridgesUnlocked = app.licenseManager.isBridgesUnlocked();
		if (bridgesUnlocked) {
			// Bridges that are both unlocked and active show the included text; unlocked but
			// inactive shows the unlocked text.
			if (app.licenseManager.isBridgesActive())
				description = app.getString(R.string.fragment_purchase_item_upgrade_desc_included);
			else
				description = app.getString(R.string.fragment_purchase_item_upgrade_desc_unlocked);
		}
		else {
			com.android.billingclient.api.f_2 productDetails = findProductDetails(inappDetails, "com.example.all4hue.bridges");
			if (productDetails != null) {
				String formattedPrice = productDetails.a().a();
				if (formattedPrice.length() > 0) description = String.format(app.getString(R.string.fragment_purchase_item_upgrade_desc_available), formattedPrice);
			}
		}
		items.add(new PreferenceStore(app, app.getString(R.string.fragment_purchase_item_upgrade_bridges_name), description, 1, bridgesUnlocked));

		// b() decides whether two entries are the same row, and a() decides whether that row's
		// content is unchanged. A change in owned state, description or key updates the row in
		// place rather than replacing it.
		final androidx.leanback.widget.i_2<PreferenceStore> itemsDiffCallback = new androidx.leanback.widget.i_2<PreferenceStore>() {
			@Override
			public boolean a(
					PreferenceStore oldItem, PreferenceStore newItem) {
				boolean result = false;
				boolean dataEquals = (oldItem.isOwned() == newItem.isOwned());
				boolean descEquals = oldItem.getDescription(app).equals(newItem.getDescription(app));
				boolean keyEquals = oldItem.getKey().equals(newItem.getKey());
				if (dataEquals && descEquals && keyEquals) result = true;
				return result;
			}

			@Override
			public boolean b(PreferenceStore oldItem, PreferenceStore newItem) {
				// Type alone serves as identity because populateItems adds exactly one item per
				// type (0, 1, 2).
				return (oldItem.getType() == newItem.getType());
			}
		};

		itemsAdapter.v(items, itemsDiffCallback);
	}

	@Override
	public void onContentReady() {
	}

	@Override
	public void showEmpty() {
		int resString = (billingUnavailable) ? R.string.fragment_purchase_empty_billing_unavailable : R.string.fragment_purchase_is_empty;
		applyDescription(getString(resString));
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		billingClient = com.android.billingclient.api.a_2.d(app)
				.d(new PurchasesUpdateListener() {
					@Override
					public void onPurchasesUpdated(com.android.billingclient.api.d_2 billingResult, List list) {
						// A non-OK result or a null list is ignored, so the entitlements and the
						// UI stay as they were.
						if (billingResult.b() == 0 && list != null) {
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
				.b()
				.a();

		// connect to Google Billing and query details for the upgrade products
		queryProducts();
		// queryProducts only starts an asynchronous setup, so its callbacks can arrive before or
		// after the adapters exist. populateItems returns early while itemsAdapter is still null.
		initAdapters();
	}
}
