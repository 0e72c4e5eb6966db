/*
 * Shows one bridge's settings and status as a scrolling list of sections, and lets the user rename
 * the bridge, pick a timezone and act on whitelist entries. onCreate looks up the bridge by MAC
 * and builds every section from its settings; on newer APIs it also asks ServiceBridgeCommand for
 * capability counts. Answers come back through bridgeReceiver, which is registered only between
 * onResume and onPause. Edits stay in the username and timezone fields until saveAndFinish puts
 * the changed values on the launching intent as a RESULT_OK result. A whitelist click stores its
 * entry in pendingEntry for the dialog listeners, and the broadcast named by a username command
 * leads back to reloadWhitelist.
 */
package de.dravilix.all4hue.activities;

import androidx.appcompat.app.AppCompatActivity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.adapter.ColorChipAdapter;
import app.adapter.EditTextItemAdapter;
import app.adapter.ItemAdapter;
import app.adapter.SelectableListAdapter3;
import app.hue.ui.AppUtils;
import app.hue.ui.Entity;
import app.hue.ui.MessageDialogFragment;
import app.hue.ui.NamedItem;
import app.hue.ui.SpacingDecoration;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.BridgeInfo;
import de.dravilix.all4hue.data.GlobalData;
import de.dravilix.all4hue.services.ServiceBridgeCommand;

import whitelist.WhitelistAdapter;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Registers itself as listener on the username field, the whitelist adapter and the timezone chip,
 * so text edits, entry clicks and chip taps all land in this activity's fields.
 */
public class ActivityBridgeInfo extends AppCompatActivity implements EditTextItemAdapter.OnTextEditListener, WhitelistAdapter.WhitelistListener, ColorChipAdapter.TagClickListener
{
    private EditTextItemAdapter     usernameField   = null;
    private ColorChipAdapter        ipItem          = null;
    private ColorChipAdapter        macItem         = null;
    private ColorChipAdapter        dhcpItem        = null;
    private ColorChipAdapter        infoItem        = null;
    private ColorChipAdapter        statusItem      = null;
    private ColorChipAdapter        timezoneItem    = null;

    /**
     * Holds the six capability rows in a fixed order: lights, groups, scenes, schedules, rules,
     * sensors. The receiver rewrites their titles by index, and the list is filled only by
     * onCreate, for API 1.15 or newer.
     */
    private ArrayList capabilityList    = new ArrayList();
    private SelectableListAdapter3 capabilityAdapter    = null;
    private WhitelistAdapter whitelistAdapter   = null;
    private ItemAdapter listAdapter     = new ItemAdapter();
    private MyRecyclerView recyclerView = null;
    private GlobalData globalData       = null;
    private Bridge bridge               = null;

    /**
     * MAC used to look up the bridge. It comes from EXTRA_MAC, or from the globally selected
     * bridge id when that extra is absent or empty.
     */
    private String bridgeMac        = "";
    /**
     * Working copy of the timezone, compared against the settings' hostName to detect a change. It
     * is empty when the bridge reports no hostName.
     */
    private String timezone         = "";
    /**
     * Working copy of the bridge name. Every text edit replaces it, and only saving checks it for
     * a length of 1 to 16.
     */
    private String username         = "";
    private ArrayList whitelistEntries = new ArrayList();
    /**
     * Whitelist entry whose dialog is open. It is set on click and read by the copy and
     * set-username listeners; only sending a username command clears it.
     */
    private Entity      pendingEntry   = null;

    /**
     * True for API 1.31 or newer, where the entry dialog gets no set-username button.
     */
    private boolean     userRemovalLocked = false;

    /**
     * Both filters feed the same bridgeReceiver, so these action strings must match the
     * EXTRA_BROADCAST values put on the service intents in this class.
     */
    public IntentFilter updateResourcesFilter = new IntentFilter("ACTION_UPDATE_RESOURCES");
    public IntentFilter capabilitiesFilter = new IntentFilter("EXTRA_ACTION_READ_CAPABILITIES");
    /**
     * Callbacks from Service
     */
    private BroadcastReceiver bridgeReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // ACTION_UPDATE_RESOURCES arrives after bridge.connect in onResume and is also named
            // by the username command. Either way it rebuilds the whitelist section from the
            // current settings.
            if (action.equals("ACTION_UPDATE_RESOURCES"))
                reloadWhitelist();

            else if (action.equals("EXTRA_ACTION_READ_CAPABILITIES"))
            {
                Bundle extras = intent.getExtras();
                if (extras != null)
                {
                    // Bundle.getInt returns 0 for any missing key, so an absent count shows as 0.
                    int lights = extras.getInt("EXTRA_CAPA_LIGHTS_AVAILABLE");
                    int sensors = extras.getInt("EXTRA_CAPA_SENSORS_AVAILABLE");
                    int groups = extras.getInt("EXTRA_CAPA_GROUPS_AVAILABLE");
                    int scenes = extras.getInt("EXTRA_CAPA_SCENES_AVAILABLE");
                    int schedules = extras.getInt("EXTRA_CAPA_SCHEDULES_AVAILABLE");
                    int rules = extras.getInt("EXTRA_CAPA_RULES_AVAILABLE");

                    ((NamedItem)capabilityList.get(0)).title = String.format(getString(R.string.info_item_capability_format), lights);
                    ((NamedItem)capabilityList.get(1)).title = String.format(getString(R.string.info_item_capability_groups), groups);
                    ((NamedItem)capabilityList.get(2)).title = String.format(getString(R.string.info_item_capability_scenes), scenes);
                    ((NamedItem)capabilityList.get(3)).title = String.format(getString(R.string.info_item_capability_schedules), schedules);
                    ((NamedItem)capabilityList.get(4)).title = String.format(getString(R.string.info_item_capability_rules), rules);
                    ((NamedItem)capabilityList.get(5)).title = String.format(getString(R.string.info_item_capability_sensors), sensors);
                    // The titles are written first, then setItems and the refresh run on the UI
                    // thread. Index 5 holds sensors even though sensors is read second, matching
                    // the order the rows were added in onCreate.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            capabilityAdapter.setItems(capabilityList);
                            listAdapter.notifyDataSetChanged();
                            recyclerView.invalidate();
                        }
                    });
                }
            }
        }
    };

    private final class SetUsernameListener implements DialogInterface.OnClickListener
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            // Sends the entry's name as the new whitelist username, then clears pendingEntry so a
            // repeated click sends nothing.
            if (pendingEntry != null)
            {
                sendUsernameCommand(pendingEntry.name);
                pendingEntry = null;
            }
        }
    }

    private final class CopyIdListener implements DialogInterface.OnClickListener
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            ClipboardManager clipboard = (ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
            // Copies the entry's name under the clip label "ID". Unlike the username action, this
            // leaves pendingEntry set.
            ClipData clip = ClipData.newPlainText("ID", pendingEntry.name);
            clipboard.setPrimaryClip(clip);
        }
    }

    private final class SaveSettingsListener implements DialogInterface.OnClickListener
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            // Declining to discard means saving. The save can still refuse with the length toast,
            // and then the activity stays open.
            saveAndFinish();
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

    private void sendUsernameCommand(String newWleName)
    {
        Intent intent = new Intent(getApplicationContext(), ServiceBridgeCommand.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Sends command 53 with message type 3. It names ACTION_UPDATE_RESOURCES as the broadcast,
        // which bridgeReceiver maps to reloadWhitelist.
        intent.putExtra("EXTRA_COMMAND", 53);
        intent.putExtra("EXTRA_BROADCAST", "ACTION_UPDATE_RESOURCES");
        intent.putExtra("EXTRA_MESSAGETYPE", 3);
        intent.putExtra("EXTRA_USERNAME_WLE", newWleName);

        // Addresses the bridge by the serial number in EXTRA_IP, the raw MAC and the app key, the
        // same three values the capability request in onCreate sends.
        intent.putExtra("EXTRA_IP", bridge.getSettings().getSerialNumber());
        intent.putExtra("EXTRA_MAC", bridge.getSettings().getMacRaw());
        intent.putExtra("EXTRA_USERNAME", bridge.getSettings().getAppKey());

        startService(intent);
    }

    private void saveAndFinish()
    {
        // Accepts 1 to 16 characters. An 11-character name such as "Living Room" passes, while an
        // empty or 17-character name only shows the toast and the activity stays open.
        if (username.length() > 0 && username.length() <= 16)
        {
            // The result rides on the launching intent. EXTRA_MAC is always set, but the name and
            // timezone are added only when they differ from the stored settings, so an unchanged
            // save returns just the MAC.
            Intent intent = getIntent();
            intent.putExtra("EXTRA_MAC", bridge.getSettings().getMacRaw());

            if (!username.equals(bridge.getSettings().name))
                intent.putExtra("EXTRA_NAME", AppUtils.sanitizeName(username));

            if (!timezone.equals(bridge.getSettings().hostName))
                intent.putExtra("EXTRA_TIMEZONE", timezone);

            setResult(Activity.RESULT_OK, intent);
            finish();
        }
        else
            Toast.makeText(this, R.string.username_length, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onTextEdited(int adapterId, int viewId, String text)
    {
        // Only the username field has this listener, so adapterId and viewId are not checked.
        username = text;
    }

    @Override
    public void onTagClicked(int item, int tag)
    {
        // the timezone item was selected
        Intent intent = new Intent(getApplicationContext(), ActivityBridgeTimezone.class);
        // Only the timezone chip has this tag listener, so any tag opens the picker, seeded with
        // the current timezone. Request code 7876 is matched again in onActivityResult.
        intent.putExtra("EXTRA_SELECTED_TIMEZONE_STRING", timezone);
        startActivityForResult(intent, 7876);
    }

    @Override
    public void onWhitelistEntryClick(Entity entry, int position, int textColor)
    {
        // Reads the entry from the adapter by position rather than using the passed entry. The
        // dialog uses the entry's kind as its title and shows the whitelist_retrieving text.
        pendingEntry = whitelistAdapter.getEntry(position);
        MessageDialogFragment dialog = MessageDialogFragment.createSimple(this, pendingEntry.kind, getString(R.string.whitelist_retrieving));

        // On API 1.31 or newer only the copy button is offered.
        if (!userRemovalLocked)
            dialog.setNegativeButton(R.string.whitelist_set_username, new SetUsernameListener());

        dialog.setNeutralButton(R.string.whitelist_copy_id, new CopyIdListener());
        dialog.showDialog(getFragmentManager());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancels and other request codes are ignored. An empty string from the picker also leaves
        // the current timezone unchanged.
        if (requestCode == 7876 && resultCode == Activity.RESULT_OK)
        {
            Bundle extras = data.getExtras();
            if (extras != null)
            {
                // new timezone string
                String newTimezone = extras.getString("EXTRA_SELECTED_TIMEZONE_STRING", "");
                if (newTimezone.length() > 0)
                {
                   timezone = newTimezone;
                   int textColor = globalData.getThemeColor();
                   int bgColor = globalData.getThemeBackground();

                   // update timezone item
                    String timezoneText;
                    if (timezone.length() > 0)
                        timezoneText = timezone;
                    else
                    {
                        timezoneText = getString(R.string.generic_error);
                        textColor = getResources().getColor(R.color.LightBlue100);
                        bgColor = Color.WHITE;
                    }

                   // Changes the existing chip's text and colours in place and then refreshes the
                   // list, rather than rebuilding the section.
                   timezoneItem.setText(timezoneText);
                   timezoneItem.setColors(textColor, bgColor);

                   listAdapter.notifyDataSetChanged();
                   recyclerView.invalidate();
                }
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        // Leaves at once only when both working values still equal the stored name and hostName.
        // Otherwise the dialog's no button saves, and its yes button closes without setting a
        // result.
        if (username.equals(bridge.getSettings().name) && timezone.equals(bridge.getSettings().hostName))
            finish();
        else {
            MessageDialogFragment dialog = MessageDialogFragment.createFromResources(this,
                    R.string.discard_changes,
                    R.string.discard_changes_detail);

            dialog.setNegativeButton(R.string.discard_no, new SaveSettingsListener());
            dialog.setNeutralButton(R.string.discard_yes, new CloseActivityListener());
            dialog.showDialog(getFragmentManager());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bridge_info);
        // The application object is the GlobalData instance that owns the bridge list, the
        // selected bridge id and the theme colours.
        globalData = ((GlobalData)getApplicationContext());
        Bundle extras = getIntent().getExtras();
        if (extras != null)
            bridgeMac = extras.getString("EXTRA_MAC", "");

        if (bridgeMac.length() == 0)
            bridgeMac = globalData.getSelectedBridgeId();

        // Everything after this line dereferences bridge, so a bridge must exist for this MAC.
        bridge = globalData.findBridgeByMac(bridgeMac);

        // toolbar
        Toolbar topToolBar = findViewById(R.id.id_toolbar);
        setSupportActionBar(topToolBar);
        recyclerView = findViewById(R.id.id_recycler);

        // create list
        username = bridge.getSettings().name;
        // Seeded with the stored name, which is also the baseline that onBackPressed and
        // saveAndFinish compare against.
        usernameField = new EditTextItemAdapter(this, getString(R.string.info_item_title_username), getString(R.string.info_item_detail_username), username, 1234);
        usernameField.setListener(this);
        listAdapter.addSection(usernameField);

        // The chip under the IP title shows the value from getSerialNumber, the same value sent as
        // EXTRA_IP in service commands.
        ipItem = new ColorChipAdapter(this,
                getString(R.string.info_item_title_ip),
                getString(R.string.info_item_detail_ip),
                bridge.getSettings().getSerialNumber(),
                0);
        listAdapter.addSection(ipItem);

        macItem = new ColorChipAdapter(this,
                "",
                getString(R.string.info_item_detail_mac),
                bridge.getSettings().getMacRaw(),
                0);
        listAdapter.addSection(macItem);

        String dhcpDetail = getString(R.string.info_item_dhcp_enabled);
        // The DHCP chip switches to the HTTPS text when the settings report HTTPS support.
        if (bridge.getSettings().supportsHttps())
            dhcpDetail = getString(R.string.info_item_dhcp_enabled_https);

        dhcpItem = new ColorChipAdapter(this,
                "",
                getString(R.string.info_item_detail_dhcp),
                dhcpDetail,
                0);
        listAdapter.addSection(dhcpItem);

        // info item
        String detail = "";
        // Theme colours are the default. When supportsFeature33 is false, the chip switches to
        // LightBlue100 on white as a warning, a pattern repeated for the status and timezone
        // chips.
        int textColor = globalData.getThemeColor();
        int bgColor = globalData.getThemeBackground();

        if (!bridge.getSettings().supportsFeature33())
        {
            detail += "\n\n";
            detail += getString(R.string.ota_small_group);

            textColor = getResources().getColor(R.color.LightBlue100);
            bgColor = Color.WHITE;
        }

        // The two version lines are placed in front of the note built above. With
        // supportsFeature33 true the text is just the software and API version lines; otherwise a
        // blank line and the ota_small_group note follow.
        detail = String.format(getString(R.string.info_item_swversion), bridge.getSettings().swVersion) + "\n" +
                String.format(getString(R.string.info_item_apiversion), bridge.getSettings().apiVersion) +
                detail;

        if (bridge.getSettings().lastDate != null)
        {
            // The last date is formatted with medium date and time styles in the device's default
            // zone and appended as the final line.
            DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
            dateFormat.setTimeZone(TimeZone.getDefault());
            String dateText = dateFormat.format(bridge.getSettings().lastDate);

            detail += "\n" + String.format(Locale.ROOT, getString(R.string.info_item_time_format), dateText);
        }

        infoItem = new ColorChipAdapter(this,
                getString(R.string.info_item_title_info),
                getString(R.string.info_item_detail_info),
                detail,
                0);
        infoItem.setColors(textColor, bgColor);
        listAdapter.addSection(infoItem);

        // "updated at"
        detail = getString(R.string.info_item_updated);
        // Resets the colours so that the info chip's warning colours do not carry over into the
        // status chip.
        textColor = globalData.getThemeColor();
        bgColor = globalData.getThemeBackground();

        if (!bridge.getSettings().hasUpdatedAt())
        {
            detail = getString(R.string.info_item_updated_missing);
            textColor = getResources().getColor(R.color.LightBlue100);
            bgColor = Color.WHITE;
        }

        statusItem = new ColorChipAdapter(this,
                getString(R.string.info_item_title_status),
                getString(R.string.info_item_detail_status),
                detail,
                0);
        statusItem.setColors(textColor, bgColor);
        listAdapter.addSection(statusItem);

        // timezone
        textColor = globalData.getThemeColor();
        bgColor = globalData.getThemeBackground();

        // hostName serves as the timezone value. Without it, timezone becomes empty and the chip
        // shows the generic error in warning colours.
        if (bridge.getSettings().hasHostName())
            detail = timezone = bridge.getSettings().hostName;
        else
        {
            timezone = "";
            detail = getString(R.string.generic_error);
            textColor = getResources().getColor(R.color.LightBlue100);
            bgColor = Color.WHITE;
        }

        timezoneItem = new ColorChipAdapter(this,
                getString(R.string.info_item_title_timezone),
                getString(R.string.info_item_detail_timezone),
                detail,
                0);
        // The tag listener makes this chip open the timezone picker through onTagClicked.
        timezoneItem.setTagListener(this);
        timezoneItem.setColors(textColor, bgColor);
        listAdapter.addSection(timezoneItem);

        // Capabilities need API 1.15 or newer: 1.14 skips the section, while 1.15, 1.31 and any
        // 2.x show it.
        if (bridge.getSettings().versionMajor >= 2 || (bridge.getSettings().versionMajor == 1 && bridge.getSettings().versionMinor >=15))
        {
            // Each title starts as the raw format string until the capability broadcast replaces
            // it with a count.
            capabilityList.add(new NamedItem(getString(R.string.info_item_capability_format), "", "", -1));
            capabilityList.add(new NamedItem(getString(R.string.info_item_capability_groups), "", "", -1));
            capabilityList.add(new NamedItem(getString(R.string.info_item_capability_scenes), "", "", -1));
            capabilityList.add(new NamedItem(getString(R.string.info_item_capability_schedules), "", "", -1));
            capabilityList.add(new NamedItem(getString(R.string.info_item_capability_rules), "", "", -1));
            capabilityList.add(new NamedItem(getString(R.string.info_item_capability_sensors), "", "", -1));

            capabilityAdapter = new SelectableListAdapter3(this, capabilityList, getString(R.string.info_item_title_capabilities), getString(R.string.info_item_detail_capabilities), 1234, R.layout.adapter_no_button);
            listAdapter.addSection(capabilityAdapter);

            // get the bridge capabilities
            Intent intent = new Intent(getApplicationContext(), ServiceBridgeCommand.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Command 25 requests the capability counts and names EXTRA_ACTION_READ_CAPABILITIES
            // as the reply. That broadcast is heard only after onResume registers the receiver.
            intent.putExtra("EXTRA_COMMAND", 25);
            intent.putExtra("EXTRA_IP", bridge.getSettings().getSerialNumber());
            intent.putExtra("EXTRA_USERNAME", bridge.getSettings().getAppKey());
            intent.putExtra("EXTRA_MAC", bridge.getSettings().getMacRaw());
            intent.putExtra("EXTRA_BROADCAST", "EXTRA_ACTION_READ_CAPABILITIES");
            startService(intent);
        }

        // whitelist adapter
        String menuDetail = getString(R.string.info_item_detail_whitelist);
        // API 1.31 or newer, e.g. 1.31 or 2.0, locks the username action and switches the section
        // detail to the built-in key text. 1.30 keeps both.
        if (bridge.getSettings().versionMajor >= 2 || (bridge.getSettings().versionMajor == 1 && bridge.getSettings().versionMinor >=31))
        {
            // no username button in the whitelist dialog for API 1.31 or newer
            userRemovalLocked = true;
            menuDetail =  getString(R.string.whitelist_built_in_key);
        }

        // A separate list filled from settings.items, so reloadWhitelist can clear and refill it
        // without touching the settings.
        whitelistEntries.addAll(bridge.getSettings().items);
        whitelistAdapter = new WhitelistAdapter(this, whitelistEntries, getString(R.string.info_item_title_whitelist), menuDetail);
        whitelistAdapter.setListener(this);
        listAdapter.addSection(whitelistAdapter);

        recyclerView.addItemDecoration(new SpacingDecoration(getResources().getDimensionPixelOffset(R.dimen.spacing)));
        // Every section is added before the adapter is attached.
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
        // Done saves directly, while the up button goes through onBackPressed so that unsaved
        // edits trigger the discard dialog.
        if (id == R.id.id_done)
            saveAndFinish();

        else if (id == android.R.id.home)
            onBackPressed();

        return super.onOptionsItemSelected(item);
    }

    private void reloadWhitelist()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Re-reads the settings each time, so the section shows whatever items the bridge
                // object holds at that moment.
                BridgeInfo settings = bridge.getSettings();

                whitelistEntries.clear();
                whitelistEntries.addAll(settings.items);
                whitelistAdapter.setEntries(whitelistEntries);
                listAdapter.notifyDataSetChanged();
                recyclerView.invalidate();
            }
        });
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Pairs with the registration in onResume, so no broadcasts are handled while the activity
        // is paused.
        unregisterReceiver(bridgeReceiver);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // One receiver is registered for two filters. On Android 8.0 and later the not-exported
        // flag limits it to broadcasts sent from within this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // Android 8.0+
            registerReceiver(bridgeReceiver, capabilitiesFilter, Context.RECEIVER_NOT_EXPORTED);

            // refresh whitelist
            registerReceiver(bridgeReceiver, updateResourcesFilter, Context.RECEIVER_NOT_EXPORTED);
        }
        else
        {
            // before Android 8.0
            registerReceiver(bridgeReceiver, capabilitiesFilter);

            // refresh whitelist
            registerReceiver(bridgeReceiver, updateResourcesFilter);
        }

        // Must follow the registration above, because the ACTION_UPDATE_RESOURCES broadcast named
        // here triggers the whitelist refresh through bridgeReceiver.
        bridge.connect(getApplicationContext(), "ACTION_UPDATE_RESOURCES", globalData.preferences.spareFlagH);
    }
}
