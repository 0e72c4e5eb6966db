/*
 * Hosts the TV main screen. It adds the main fragment once, checks the subscription state through
 * Play Billing at startup, and polls every configured bridge on a Handler loop of about 10 seconds
 * while in the foreground. onResume starts the loop, and onPause stops it, clears the resumed flag
 * and saves all data, so polling happens only between those two calls. The billing check and the
 * polling both read and change the shared application-wide data object.
 */
package de.dravilix.all4hue.activities;

import app.tv.TvMainFragment;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;

import java.util.List;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;

public class ActivityMainTv extends Activity {

	
	private GlobalData data = null;
	private Handler getHandler = new Handler();
	
	/**
	 * Guard read by updateDevices. It is set in onResume and cleared in onPause, so the loop does
	 * no bridge work while the activity is paused.
	 */
	private boolean resumed = true;
	private TvMainFragment mainFragment = null;


	private BillingClient billingClient = null;



	/**
	 * Scans the first product id of each purchase. A PURCHASED entry matching the subscription id
	 * (ignoring case) turns beta on. If nothing matched while beta is currently on, beta and trial
	 * are both cleared and the binary config is saved, so an empty list also revokes an active
	 * beta.
	 */
	private void processPurchases(List<Purchase>purchases) {
		boolean bSubscrOk = false;
		for(Purchase p : purchases) {
			String sku = p.getProducts().get(0);
			if(p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
				if (sku.equalsIgnoreCase("de.example.all4hue.subscription")) {
					data.licenseManager.setBeta(true);
					bSubscrOk = true;
				}
			}
		}
		if(!bSubscrOk && data.licenseManager.isBeta()) {
			data.licenseManager.setBeta(false);
			data.licenseManager.setTrial(false);
			data.saveBinaryConfig();
		}
	}


	/**
	 * Builds a client that forwards successful purchase updates to processPurchases, then connects
	 * once. On successful setup it queries owned subscriptions, processes them on an OK response
	 * and ends the connection either way. A failed setup ends the connection immediately.
	 */
	private void connectBilling() {
		billingClient = BillingClient.newBuilder(this)
				.setListener(new PurchasesUpdatedListener() {
					@Override
					public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
						if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
							processPurchases(purchases);
						}
					}
				})
				.enablePendingPurchases()
				.build();

		billingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingServiceDisconnected() {
			}

			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				int response = billingResult.getResponseCode();
				if(response == BillingClient.BillingResponseCode.OK) {
					QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType("subs").build();
					billingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
						@Override
						public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
							if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
								processPurchases(list);
							}
							billingClient.endConnection();
						}
					});
				}  else {
					billingClient.endConnection();
				}
			}
		});
	}




	// Periodically queries all bridges via the Handler
	public Runnable refreshRunnable	= new Runnable() {
		public void run() {
			
			updateDevices();

			// every 10 seconds
			getHandler.postDelayed(refreshRunnable, 10000);
		}
	};	
	
	private void updateDevices() {
		
        if( !resumed ) return;

		// A bridge with pending retries is skipped, and its counter drops by one per tick; for
		// example, retries 3 means three ticks (about 30 s) without a connect. With no retries
		// left, it reconnects only if its last update is at least 9500 ms old. That is slightly
		// under the 10 s period, so a bridge updated on the previous tick still qualifies despite
		// timer jitter.
		for(int i=0; i<data.getBridgeCount(); i++) {
			Bridge bridge = data.getBridge(i);
			int iCounter  = bridge.getRetries();
			
			if( iCounter == 0 ) {
				if( System.currentTimeMillis()-bridge.getLastUpdate() >= 9500 ) {
					bridge.connect(getApplicationContext(), "ACTION_UPDATE_RESOURCES", data.preferences.spareFlagH);
				}
			} else {
				iCounter--;
				if( iCounter < 0 ) iCounter = 0;
				bridge.setRetries(iCounter);
			}
		}

	} // updateDevices
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 
		// views
        data = (GlobalData) getApplicationContext();
 		setContentView(R.layout.activity_main_tv);
		
		// Adds the fragment only on first creation. When the activity is recreated from saved
		// state, the framework restores the fragment and mainFragment stays null, so
		// getMainFragment returns null in that case.
		if (savedInstanceState == null) {
         	mainFragment = new TvMainFragment();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.add(R.id.container, mainFragment, null);
            transaction.commit();
        }

		connectBilling();

	    return;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		return;
	}


	public TvMainFragment getMainFragment() {
		return mainFragment;
	}



	/**************************************************//**
	 * Resume, if the activity moves to "foreground"
	 *****************************************************/
	@Override
	public void onResume() {

	    super.onResume();
		// The flag is set before the first tick is posted 500 ms later, so that tick does its
		// work. Each later tick reposts itself until onPause removes it.
		resumed = true;
		
		// if the application can resume
		getHandler.postDelayed(refreshRunnable, 500);
	}
	
	/**************************************************//**
	 * Pause, if the activity moves to "background"
	 *****************************************************/
	@Override
	public void onPause() {

		// pause the scan
		resumed = false;
		// Removing the pending callback ends the self-rescheduling loop; otherwise the runnable
		// would keep reposting itself every 10 s.
		getHandler.removeCallbacks(refreshRunnable);

		// Save application state
		data.saveAll();
		
		super.onPause();
		return;
	}

	


	}
