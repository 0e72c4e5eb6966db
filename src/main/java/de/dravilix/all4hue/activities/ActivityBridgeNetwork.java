/*
 * Edits how a bridge gets its network address, either by DHCP or as a fixed address with netmask
 * and gateway, and hands the choice back as the activity result. onCreate reads the current values
 * from intent extras and builds a mode list in which position 0 is DHCP and position 1 is the
 * fixed address. setStaticFieldsEnabled adds or removes the three address rows as list sections.
 * Text edits are routed to fields by adapter id and every change sets modified.
 * saveNetworkSettings validates the values and returns all of them on the launching intent.
 */
package de.dravilix.all4hue.activities;

import androidx.appcompat.app.AppCompatActivity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.adapter.EditTextItemAdapter;
import app.adapter.ItemAdapter;
import app.adapter.SelectableListAdapter3;
import app.hue.ui.MessageDialogFragment;
import app.hue.ui.NamedItem;
import app.hue.ui.SpacingDecoration;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as click listener for the mode list and as text listener for the three address fields.
 */
public class ActivityBridgeNetwork extends AppCompatActivity implements SelectableListAdapter3.ItemClickListener, EditTextItemAdapter.OnTextEditListener
{
    /**
     * Position 0 is DHCP and position 1 the fixed address; selectedMode stores that position.
     */
    private ArrayList networkModes       = new ArrayList();       // DHCPd / fixed
    private SelectableListAdapter3 modeAdapter   = null;

    private EditTextItemAdapter     ipField         = null;
    /**
     * Holds the row id from addSection while the IP row is shown and is empty while it is hidden.
     * The netmask and gateway ids work the same way.
     */
    private String                  ipRowId         = "";
    private EditTextItemAdapter     netmaskField    = null;
    private String                  netmaskRowId    = "";
    private EditTextItemAdapter     gatewayField    = null;
    private String                  gatewayRowId    = "";

    private ItemAdapter listAdapter     = new ItemAdapter();
    private MyRecyclerView recyclerView = null;
    private GlobalData globalData       = null;

    private String bridgeIp     = "";
    private String bridgeName   = "";
    private String bridgeMac    = "";
    private String staticIp     = "";
    private String netmask      = "";
    private String gateway      = "";
    /**
     * Initial mode from the caller. Saving derives DHCP from selectedMode instead.
     */
    private boolean useDhcp     = true;
    private int     selectedMode    = 0;
    /**
     * Set by any mode click or text edit, even one that restores the original value. onBackPressed
     * uses this flag alone to decide whether to ask.
     */
    private boolean modified        = false;

    private final class SaveNetworkListener implements DialogInterface.OnClickListener
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
           // Declining to discard runs the full validation, so invalid addresses show the toast
           // and keep the activity open.
           saveNetworkSettings();
        }
    }

    private final class CloseActivityListener implements DialogInterface.OnClickListener
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            finish();
        }
    }

    private void saveNetworkSettings()
    {
        // check selected mode - static or DHCP?
        boolean ok = false;
        // This local shadows the field: the result uses the current selection, not the mode passed
        // in.
        boolean useDhcp = selectedMode == 0;
        String ip = "";
        String net = "";
        String gw = "";

        // A fixed address needs all three fields non-empty before any pattern check; otherwise ok
        // stays false and the toast appears.
        if (!useDhcp && (staticIp.length() > 0 && netmask.length() > 0 && gateway.length() > 0))
        {
            // verify entered data
            String regex = "^(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)$";
            Pattern regexPattern = Pattern.compile(regex);
            Matcher regexMatcher = regexPattern.matcher(staticIp);
            // Because the pattern is anchored, find succeeds only on a full match. A failed match
            // leaves the value empty, which later blocks saving.
            if (regexMatcher.find())
                ip = regexMatcher.group();
            else
                ip = "";

            // netmask
            regexMatcher = regexPattern.matcher(netmask);
            if (regexMatcher.find())
                net = regexMatcher.group();
            else
                net = "";

            // gateway address
            regexMatcher = regexPattern.matcher(gateway);
            if (regexMatcher.find())
                gw = regexMatcher.group();
            else
                gw = "";

            // make decision here
            if (gw.length() > 0 && ip.length() > 0 && net.length() > 0)
                ok = true;
        }
        else if (useDhcp)
            ok = true;

        // In DHCP mode ok is true, and ip, netmask and gateway go back as empty strings.
        if (ok)
        {
            // settings are valid
            Intent intent = getIntent();
            // Every key is written back, including the IP, MAC and name the caller passed in
            // unchanged.
            intent.putExtra("EXTRA_IP", bridgeIp);
            intent.putExtra("EXTRA_MAC", bridgeMac);
            intent.putExtra("EXTRA_NAME", bridgeName);
            intent.putExtra("EXTRA_DHCP", useDhcp);
            intent.putExtra("EXTRA_GATEWAY", gw);
            intent.putExtra("EXTRA_STATIC_IP", ip);
            intent.putExtra("EXTRA_NETMASK", net);

            setResult(Activity.RESULT_OK, intent);
            finish();
        }
        else
            Toast.makeText(this, R.string.bridge_network_ip_wrong, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onItemClick(NamedItem item, int position, int viewId, int groupId)
    {
        modified = true;

        // clicked on Fixed IP address (>0) or DHCP address (=0)
        selectedMode = position;
        modeAdapter.selectItem(selectedMode);
        setStaticFieldsEnabled(selectedMode > 0);
    }

    @Override
    public void onTextEdited(int adapterId, int viewId, String text)
    {
        modified = true;
        // Ids 123, 234 and 345 match those given to the field constructors in onCreate; any other
        // id is ignored.
        switch (adapterId)
        {
            case 123:
                staticIp = text;
                break;
            case 234:
                netmask = text;
                break;
            case 345:
                gateway = text;
                break;

            default:
                break;
        }
    }

    void setStaticFieldsEnabled(boolean staticEnabled)
    {
        // Empty row ids mark hidden rows, so repeated calls never add a row twice or remove one
        // that is absent. Adding in this order keeps the IP, netmask and gateway rows below the
        // mode list.
        if (staticEnabled)
        {
            // add the three static items if hidden
            if (ipRowId.length() == 0)
                ipRowId = listAdapter.addSection(ipField);

            if (netmaskRowId.length() == 0)
                netmaskRowId = listAdapter.addSection(netmaskField);

            if (gatewayRowId.length() == 0)
                gatewayRowId = listAdapter.addSection(gatewayField);
        }
        else
        {
            // remove the three static items if shown
            if (ipRowId.length() > 0)
            {
                listAdapter.removeSection(ipRowId);
                ipRowId = "";
            }

            if (netmaskRowId.length() > 0)
            {
                listAdapter.removeSection(netmaskRowId);
                netmaskRowId = "";
            }

            if (gatewayRowId.length() > 0)
            {
                listAdapter.removeSection(gatewayRowId);
                gatewayRowId = "";
            }
        }

        // Refreshes after every call, including one that changed nothing.
        listAdapter.notifyDataSetChanged();
        recyclerView.invalidate();
    }

    @Override
    public void onBackPressed()
    {
        // Without edits it leaves with no result. With edits, the dialog's no button saves and its
        // yes button closes.
        if (!modified)
            finish();
        else
        {
            MessageDialogFragment dialog = MessageDialogFragment.createFromResources(this,
                                                                                     R.string.discard_changes,
                                                                                     R.string.discard_changes_detail);

            dialog.setNegativeButton(R.string.discard_no, new SaveNetworkListener());
            dialog.setNeutralButton(R.string.discard_yes, new CloseActivityListener());
            dialog.showDialog(getFragmentManager());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Reuses the bridge info layout, which supplies the toolbar and recycler views found
        // below.
        setContentView(R.layout.activity_bridge_info);

        globalData = ((GlobalData)getApplicationContext());
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            bridgeMac = extras.getString("EXTRA_MAC", "");
            bridgeIp = extras.getString("EXTRA_IP", "");
            // The name falls back to the unknown_bridge string, and DHCP defaults to true, which
            // selects mode 0.
            bridgeName = extras.getString("EXTRA_NAME", getString(R.string.unknown_bridge));
            staticIp = extras.getString("EXTRA_STATIC_IP", "");
            gateway = extras.getString("EXTRA_GATEWAY", "");
            netmask = extras.getString("EXTRA_NETMASK", "");
            useDhcp = extras.getBoolean("EXTRA_DHCP", true);
        }

        // toolbar
        Toolbar topToolBar = findViewById(R.id.id_toolbar);
        setSupportActionBar(topToolBar);
        recyclerView = findViewById(R.id.id_recycler);

        // create list
        networkModes.add(new NamedItem(getString(R.string.bridge_network_item_assignement_dhcpd), "", "", 0));
        networkModes.add(new NamedItem(getString(R.string.bridge_network_item_assignement_fixed), "", "", 0));

        modeAdapter = new SelectableListAdapter3(this, networkModes, getString(R.string.bridge_network_title_settings), getString(R.string.bridge_network_detail_settings), 1234);
        modeAdapter.setUseAltIcons(true);
        modeAdapter.setClickListener(this);
        listAdapter.addSection(modeAdapter);
        if (useDhcp)
            selectedMode = 0;
        else
            selectedMode = 1;

        modeAdapter.selectItem(selectedMode);

        // The fields must exist before setStaticFieldsEnabled, which adds them as sections. Each
        // one is seeded with the value passed in by the caller.
        ipField = new EditTextItemAdapter(this, getString(R.string.bridge_network_item_ip_address), getString(R.string.bridge_network_details_ip_address), staticIp, 123);
        ipField.setListener(this);
        netmaskField = new EditTextItemAdapter(this, "",getString(R.string.bridge_network_details_netmask), netmask, 234);
        netmaskField.setListener(this);
        gatewayField = new EditTextItemAdapter(this, "", getString(R.string.bridge_network_details_gateway), gateway, 345);
        gatewayField.setListener(this);
        // Shows the address rows only for a fixed address. Because the mode section was added
        // first, the rows appear below it.
        setStaticFieldsEnabled(!useDhcp);

        // The bridge name from the extras becomes the screen title.
        setTitle(bridgeName);
        recyclerView.addItemDecoration(new SpacingDecoration(getResources().getDimensionPixelOffset(R.dimen.spacing)));
        recyclerView.setAdapter(listAdapter);

        // back (up) button in action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        // Done validates and saves, while the up button goes through onBackPressed and its
        // modified check.
        if (id == R.id.id_done)
            saveNetworkSettings();

        else if (id == android.R.id.home)
            onBackPressed();

        return super.onOptionsItemSelected(item);
    }
}
