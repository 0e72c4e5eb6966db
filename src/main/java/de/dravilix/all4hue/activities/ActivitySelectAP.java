/*
 * Shows the bridges passed in by the caller as cards and lets the user approve each one by
 * linking. Tapping an unapproved bridge fetches its config through HueClient, fills in the MAC,
 * name and software version, and opens ActivityPushLink with request code 98765. A successful
 * result stores the returned username in serialNumber, and a non-empty serialNumber is what marks
 * a bridge approved in binding, saving and the back check. Saving returns only the approved
 * bridges with RESULT_OK, and back asks whether to save them or, if requested, confirms exit.
 */
package de.dravilix.all4hue.activities;

import bridge.api.BridgeInfo;
import bridge.api.ConfigCallback;
import bridge.api.HueClient;

import androidx.appcompat.app.AppCompatActivity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.adapter.ItemAdapter;
import app.hue.ui.MessageDialogFragment;
import app.hue.ui.SpacingDecoration;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;

import app.bridges.BridgeAdapter;

/* ################################################################################################################

	Displays all Hue bridges found during inital app start and let the user confirm.

   ################################################################################################################ */

public class ActivitySelectAP extends AppCompatActivity
	implements BridgeAdapter.OnBridgeClickListener, BridgeAdapter.BindListener
{

	private GlobalData	globalData 	= null;
	/**
	 * Filled from EXTRA_ACCESSPOINTS_LIST, and the adapter displays this list. Entries are changed
	 * in place when their config is fetched or they are approved.
	 */
	private ArrayList	accessPoints = new ArrayList<BridgeInfo>();
	private BridgeAdapter	apAdapter	 = null;
	/**
	 * The combined list adapter; apAdapter is its only section.
	 */
	private ItemAdapter _adapter = new ItemAdapter();
	private MyRecyclerView _recyclerView = null;
	/**
	 * The bridge tapped last, used by the retry dialog and by onActivityResult to store the
	 * approval.
	 */
	private BridgeInfo	selectedAccessPoint = null;
	/**
	 * Read from EXTRA_CONFIRMCLOSE; when true, back asks for confirmation even if no bridge is
	 * approved.
	 */
	private boolean		confirmClose = false;


	//
	private void openPushLink (BridgeInfo a)
	{
		Intent intent = new Intent (getApplicationContext(), ActivityPushLink.class);
		int versionMajor = 0;
		int versionMinor = 0;

		intent.putExtra ("EXTRA_IP", a.host);
		intent.putExtra ("EXTRA_PORT", a.port);
		intent.putExtra ("EXTRA_SSL", a.secure);
		intent.putExtra ("EXTRA_MAC", a.macAddress);
		intent.putExtra ("EXTRA_NAME", a.name);

		// Extract version number
		String[] parts = a.softwareVersion.split ("\\.");

		// A version with no dot leaves both numbers at 0, so the flag is not set.
		if (parts.length >= 2)
		{
			try
			{
				versionMajor = Integer.parseInt (parts[0]);
				versionMinor = Integer.parseInt (parts[1]);
			}
			catch (Exception ex)	{ }
		}

		if ((versionMajor >= 2) || (versionMajor == 1 && versionMinor >= 22))
		{
			intent.putExtra ("EXTRA_CLIENTKEY", true);
		}

		// The same request code is checked in onActivityResult.
		startActivityForResult(intent, 98765);	// Display "Press bridge link button" dialog
	}


	/**
	 * Retries the link step for the same selected bridge.
	 */
	private final class RetryListener implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick (DialogInterface dialog, int which)
		{
			openPushLink (selectedAccessPoint);
		}
	}


	/**
	 * Closes with whatever result is set, which is RESULT_CANCELED unless a save ran.
	 */
	private final class FinishListener implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick (DialogInterface dialog, int which)
		{
			finish();
		}
	}

	/**
	 * saveAccessPoints finishes only when at least one bridge is approved; otherwise it shows a
	 * toast and the activity stays open.
	 */
	private final class SaveAndFinishListener implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick (DialogInterface dialog, int which)
		{
			saveAccessPoints();
		}
	}


	private void showRetryDialog()
	{
		// Shown after an unusable link result; retry repeats openPushLink, and abort has no
		// listener.
		MessageDialogFragment dlg = MessageDialogFragment.createFromResources (this, R.string.dialog_caption_error, R.string.dialog_msg_connect_failed);
		dlg.setNegativeButton (R.string.action_32_retry, new RetryListener());
		dlg.setNeutralButton (R.string.action_22_abort, null);
		dlg.showDialog (getFragmentManager());

	}


	private void showLinkErrorDialog()
	{
		// Shown when fetching the bridge config fails.
		MessageDialogFragment dlg = MessageDialogFragment.createFromResources (this, R.string.dialog_caption_config_bridge_failed, R.string.dialog_msg_config_bridge_failed);
		dlg.setNegativeButton (R.string.action_16_ok, null);		// No specific response required
		dlg.showDialog (getFragmentManager());
	}


	private void saveAccessPoints()
	{
		ArrayList list = new ArrayList<BridgeInfo>();

		for (int i = 0; i < accessPoints.size(); i++)
		{
			BridgeInfo bridgeInfo = (BridgeInfo) accessPoints.get(i);

			// An empty serialNumber means not approved, so that bridge is left out of the result.
			if (bridgeInfo.serialNumber.length() > 0)
			{
				list.add (bridgeInfo);
			}
		}

		if (list.size() > 0)
		{
			Intent resultData = getIntent();
			// Only approved bridges are returned, and they carry the username in serialNumber and
			// the client key in version.
			resultData.putExtra("EXTRA_ACCESSPOINTS_LIST", list);			// Return list

			setResult (RESULT_OK, resultData);
			finish();
		}
		else
		{
			// No approved bridge: give a hint
			Toast.makeText (getApplicationContext(), R.string.msg_select_ap_no_ap, Toast.LENGTH_LONG).show();
		}
	}




	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//  Interface listeners                                                                                          //
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////


	@Override
	public void onBridgeClick (BridgeInfo a, int index, int button)
	{
		// The bridge is remembered even when already approved, but no request is made for it.
		selectedAccessPoint = a;						// If already approved, do nothing

		if (a.serialNumber.length() <= 0)
		{

            HueClient hueClient = new HueClient (getApplicationContext(),  a.secure);

            // The config arrives through the callback. The error path posts to the UI thread
            // before showing a dialog, while success goes straight on to openPushLink.
            hueClient.fetchBridgeConfig (a.host, a.port, new ConfigCallback () {

                @Override
                public void onBridgeInfo (String name, String macAddress, String modelId, String softwareVersion)
                {
                    // These fetched values replace the listed ones, so openPushLink passes the
                    // real MAC and name and checks the fetched version.
                    a.macAddress = macAddress;
                    a.name = name;
                    a.softwareVersion = softwareVersion;

                    openPushLink (a);								// Display "Press bridge link button" dialog
                }

                @Override
                public void onError (int code, String message)
                {
                    runOnUiThread (new Runnable() {
                        @Override
                        public void run()
                        {
                            showLinkErrorDialog();					// Display error
                        }
                    });
                }

            });

		}
	}

	
	//
	@Override
	public void bindHolder (BridgeAdapter.BridgeHolder holder, BridgeInfo a, int adapterPosition)
	{
		// Approved cards get the highlight background with a white icon and text; the others get
		// the surface colour and the theme text colour.
		int textColor = globalData.getThemeColor();

		if (a.serialNumber.length() > 0)
		{
			holder.card.setBackground (new ColorDrawable(globalData.getThemeHighlight()));

			holder.statusView.setText (R.string.ap_approved);
			holder.iconView.setColorFilter (Color.WHITE, PorterDuff.Mode.MULTIPLY);
			textColor = Color.WHITE;
		}
		else
		{
			holder.card.setBackgroundColor (globalData.getThemeSurface());
			holder.statusView.setText (R.string.ap_selectable);
			holder.iconView.setColorFilter (globalData.getThemeColor(), PorterDuff.Mode.MULTIPLY);
		}

		holder.nameView.setTextColor (textColor);
		holder.addressView.setTextColor (textColor);
		holder.statusView.setTextColor (textColor);

		// If available show name
		if (a.name.length() > 0)
		{
			holder.nameView.setText (a.name);
			holder.addressView.setText (a.host);
		}
		else
		{
			holder.nameView.setText (a.host);
			holder.addressView.setText (a.macAddress);
		}
	}



	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult (requestCode, resultCode, data);

		String name;

		// Other request codes are ignored, as is any result arriving when no bridge has been
		// tapped.
		if (requestCode == 98765 && selectedAccessPoint != null)
		{
			if (resultCode == RESULT_OK)
			{
				Bundle extras = data.getExtras();

				if (extras != null)
				{
					name = extras.getString ("EXTRA_USERNAME", "");
					String versionInfo = extras.getString ("EXTRA_CLIENTKEY", "");
					String id      = extras.getString ("EXTRA_MAC", "");
					String ip = extras.getString ("EXTRA_IP", "");

					// The username, MAC and IP must all be non-empty; otherwise the retry dialog
					// is shown.
					if (name.length() > 0 && ip.length() > 0 && id.length() > 0)
					{
						// Storing the username here marks the bridge approved for binding, saving
						// and the back check.
						selectedAccessPoint.serialNumber = name;
						selectedAccessPoint.version = versionInfo;
						// Rebinds the list so the card switches to its approved look.
						_adapter.notifyDataSetChanged();
						_recyclerView.invalidate();
						return;
					}
				}
			}

			// Reached on a cancelled link, missing extras or any empty required value.
			showRetryDialog();
		}
	}



	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//  Activity methods                                                                                             //
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////



	@Override
	public void onBackPressed()
	{
		MessageDialogFragment dlg;
		ArrayList<BridgeInfo> list = new ArrayList<>();

		for (int i = 0; i < accessPoints.size(); i++)
		{
			BridgeInfo bridgeInfo = (BridgeInfo) accessPoints.get(i);

			if (bridgeInfo.serialNumber.length() > 0)
			{
				list.add (bridgeInfo);
			}
		}

		// Three cases follow: with approved bridges, ask whether to save them; with none but
		// confirmClose set, ask before exiting; otherwise close at once.
		if (list.size() > 0)
		{
			dlg = MessageDialogFragment.createFromResources (this, R.string.dialog_caption_title_changed, R.string.dialog_msg_ssid_selection_changed);
			// The negative button saves the approved bridges and finishes; the neutral button
			// finishes with the default cancelled result.
			dlg.setNegativeButton (R.string.action_abort, new SaveAndFinishListener());
			dlg.setNeutralButton (R.string.action_cancel, new FinishListener());
		}
		else if (confirmClose)
		{
			dlg = MessageDialogFragment.createFromResources (this, R.string.dialog_caption_confirm_exit, R.string.dialog_msg_no_ssid_selection_changed);
			// The negative button exits without a result; the neutral button has no listener.
			dlg.setNegativeButton (R.string.action_abort, new FinishListener());
			dlg.setNeutralButton (R.string.action_cancel, null);
		}
		else
		{
			finish();						// No question asked
			return;
		}

		dlg.showDialog (getFragmentManager());
	}



    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);

        setContentView (R.layout.activity_select_ap);

        // Default result
        Intent result = getIntent();
        // Stays in place unless saveAccessPoints sets RESULT_OK.
        setResult (RESULT_CANCELED, result);

        globalData = (GlobalData) getApplicationContext();
        Bundle extras = result.getExtras();

        if (extras != null)
        {
            confirmClose = extras.getBoolean ("EXTRA_CONFIRMCLOSE", false);
            // A missing list key gives null, which is replaced by an empty list; without extras,
            // the initial empty list is kept.
            accessPoints = (ArrayList)extras.getSerializable ("EXTRA_ACCESSPOINTS_LIST");

            if (accessPoints == null)
            {
                accessPoints = new ArrayList<>();
            }
        }


        Toolbar toolbar = findViewById (R.id.toolbar);
        setSupportActionBar (toolbar);


        _recyclerView = findViewById (R.id.recyclerViewBridgeList);

        apAdapter = new BridgeAdapter (getApplicationContext(),
                getString (R.string.title_select_ap),
                getString (R.string.desc_select_ap),
                accessPoints);
        // The section header is turned off for this screen.
        apAdapter.setHeaderShown (false);
        apAdapter.setClickListener (this);
        apAdapter.setBindListener (this);

        _adapter.addSection (apAdapter);

        _recyclerView.addItemDecoration (new SpacingDecoration (getResources().getDimensionPixelOffset (R.dimen.card_spacing)));
        _recyclerView.setAdapter (_adapter);


        getSupportActionBar().setDisplayHomeAsUpEnabled (true);
        getSupportActionBar().setDisplayShowHomeEnabled (true);
    }


    @Override
    public boolean onCreateOptionsMenu (Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate (R.menu.toolbar_save, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected (MenuItem item)
    {
        int id = item.getItemId();

        switch (id)
        {
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.action_save:
                // Returns the approved bridges, or shows a toast if there are none.
                saveAccessPoints();
                break;

        }

        // Handled items still reach the default handler.
        return super.onOptionsItemSelected (item);
    }

}
