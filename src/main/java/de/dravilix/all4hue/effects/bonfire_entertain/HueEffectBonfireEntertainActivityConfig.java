/*
 * Configuration screen for the bonfire effect, built as one RecyclerView whose ItemAdapter holds
 * sections. It shows a bridge selector, then either the group list, colour picker and brightness
 * sliders, or only an empty-state section when the chosen bridge has no groups. onCreate reads the
 * current settings from the intent extras, clamps the brightness values to the slider ranges and
 * calls loadGroups, which resolves the bridge and group and swaps the sections. Click and slider
 * callbacks update the fields; saveResult writes them back into the same intent as RESULT_OK, and
 * back or home first asks to save or discard when anything changed.
 */
package de.dravilix.all4hue.effects.bonfire_entertain;

import bridge.api.BridgeInfo;

import androidx.appcompat.app.AppCompatActivity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.hue.ui.Group;
import app.hue.ui.MessageDialogFragment;
import app.hue.ui.NamedItem;
import app.hue.ui.SpacingDecoration;

import app.adapter.ColorChipAdapter;
import app.adapter.ItemAdapter;
import app.adapter.SelectableListAdapter3;
import app.adapters.ColorAdapter;
import ColorMath.ApiErrors;
import app.hue.ui2.ColorSliderAdapter;
import app.ui.devices.BulbListAdapter;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.activities.ActivityConfigColor;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;
import java.util.Arrays;

public class HueEffectBonfireEntertainActivityConfig extends AppCompatActivity implements SelectableListAdapter3.ItemClickListener, BulbListAdapter.OnItemClickListener, ColorAdapter.ColorClickListener, ColorSliderAdapter.OnValueChangedListener {

    /**
     * Holds one NamedItem per BridgeInfo in lights, in the same order, so one selector position
     * indexes both lists.
     */
    private ArrayList deviceItems = null;
    private SelectableListAdapter3 deviceSelector = null;

    /**
     * Backing list shared with groupAdapter; loadGroups refills it in place for the current
     * bridge.
     */
    private ArrayList groupItems = new ArrayList();
    private BulbListAdapter groupAdapter = null;
    /**
     * groupHint, colorHint, rangeHint and emptyHint hold the keys returned by adapter.addSection;
     * an empty string means that section is not currently in the adapter.
     */
    private String groupHint = "";

    private ColorAdapter colorPicker = null;
    private String colorHint = "";

    private ColorSliderAdapter numberPicker = null;
    private String rangeHint = "";

    private ColorChipAdapter emptyDialog = null;
    private String emptyHint = "";

    private ItemAdapter adapter = new ItemAdapter();
    private MyRecyclerView recyclerView = null;

    /**
     * Set by slider and colour changes; onBackPressed also sets it when the group, MAC or colour
     * differs from its starting value.
     */
    private boolean changed = false;
    private GlobalData globalData = null;
    /**
     * originalGroup, originalColor and originalMac are the values the screen opened with, used
     * only by onBackPressed to detect changes.
     */
    private String originalGroup = "0";
    private int groupIndex = 0;
    private int lightIndex = 0;
    private int color = -24788;
    private int originalColor = -24788;
    private String mac = "";
    private String originalMac = "";

    /**
     * Bridge whose groups are listed, resolved from mac in loadGroups.
     */
    private Bridge currentStore = null;
    private String group = "0";
    private ArrayList lights = null;
    
    /**
     * onCreate clamps the stored brightness settings to 1–128, 127–255 and 8–16 so they fit the
     * sliders.
     */
    private int brightnessMin = 48;
    private int brightnessMax = 254;
    private int brightnessVariance = 12;
    
    
    
    /**
     * Resolves the bridge for mac, falling back to bridge 0, selects the matching device and
     * rebuilds the group list. It then shows either the group, colour and range sections or only
     * the empty section. Finally it selects the group whose id equals group, or else the first
     * group.
     */
    private void loadGroups() {
        if (this.mac.length() > 0) {
            this.currentStore = this.globalData.findBridgeByMac(this.mac);
        }
        if (this.currentStore == null) {
            this.currentStore = this.globalData.getBridge(0);
        }
        // The first device is the default; if the loop finds no MAC match, i ends at lights.size()
        // and mac is replaced by the first device's MAC.
        this.lightIndex = 0;
        this.deviceSelector.selectItem(0);
        int i = 0;
        while (i < this.lights.size()) {
            if (((BridgeInfo) this.lights.get(i)).macAddress.equalsIgnoreCase(this.mac)) {
                this.deviceSelector.selectItem(i);
                this.lightIndex = i;
                break;
            }
            i++;
        }
        if (i >= this.lights.size()) {
            this.mac = ((BridgeInfo) this.lights.get(this.lightIndex)).macAddress;
        }
        // Clears any group selection state kept in the bridge before its groups are listed.
        this.currentStore.setAllGroupsSelected(false);
        this.groupItems.clear();
        this.groupItems.addAll(this.currentStore.getGroupsWithState());
        this.groupAdapter.setItems(this.groupItems);
        // With no groups the other sections have nothing to show, so they are removed and the
        // empty-state section is shown instead. The hint checks make repeated calls add or remove
        // each section at most once.
        if (this.groupItems.size() == 0) {
            if (this.groupHint.length() > 0) {
                this.adapter.removeSection(this.groupHint);
                this.groupHint = "";
            }
            if (this.colorHint.length() > 0) {
                this.adapter.removeSection(this.colorHint);
                this.colorHint = "";
            }
            if (this.rangeHint.length() > 0) {
                this.adapter.removeSection(this.rangeHint);
                this.rangeHint = "";
            }
            if (this.emptyHint.length() == 0) {
                this.emptyHint = this.adapter.addSection(this.emptyDialog);
            }
        } else {
            if (this.groupHint.length() == 0) {
                this.groupHint = this.adapter.addSection(this.groupAdapter);
            }
            if (this.colorHint.length() == 0) {
                this.colorHint = this.adapter.addSection(this.colorPicker);
            }
            if (this.rangeHint.length() == 0) {
                this.rangeHint = this.adapter.addSection(this.numberPicker);
            }
            if (this.emptyHint.length() > 0) {
                this.adapter.removeSection(this.emptyHint);
                this.emptyHint = "";
            }
            this.groupAdapter.setSelectedPosition(0);
            this.groupIndex = 0;
            // Example: if group "3" matches the third list entry, position 2 is selected and the
            // method returns after refreshing; if nothing matches, the fallback below adopts the
            // first group's id.
            if (this.group.length() > 0) {
                int i2 = 0;
                while (i2 < this.groupItems.size()) {
                    if (((Group) this.groupItems.get(i2)).id.equalsIgnoreCase(this.group)) {
                        this.groupAdapter.setSelectedPosition(i2);
                        this.groupIndex = i2;
                        this.adapter.notifyDataSetChanged();
                        this.recyclerView.invalidate();
                        return;
                    }
                    i2++;
                }
            }
            // Reached only when no group matched, so the configuration switches to the first group
            // of this bridge.
            this.groupIndex = 0;
            this.group = this.groupAdapter.getItem(0).id;
            this.groupAdapter.setSelectedPosition(0);
        }
        this.adapter.notifyDataSetChanged();
        this.recyclerView.invalidate();
    }

    /**
     * Without a group the effect cannot run, so only a toast is shown and the activity closes with
     * the RESULT_CANCELED set in onCreate. Otherwise the fields are written into the launching
     * intent and returned as RESULT_OK (-1).
     */
    private void saveResult() {
        if (this.groupItems.size() == 0) {
            Toast.makeText(this, getString(R.string.effect_need_zigbee_group), Toast.LENGTH_LONG).show();
        } else {
            Intent intent = getIntent();
            intent.putExtra("EXTRA_DATA_GROUP", this.group);
            intent.putExtra("EXTRA_DATA_BRIGHTNESS_MIN", this.brightnessMin);
            intent.putExtra("EXTRA_DATA_BRIGHTNESS_MAX", this.brightnessMax);
            intent.putExtra("EXTRA_DATA_BRIGHTNESS_VARIANCE", this.brightnessVariance);
            intent.putExtra("EXTRA_DATA_COLOR", this.color);
            intent.putExtra("EXTRA_DATA_MAC", this.mac);
            setResult(-1, intent);
        }
        finish();
    }

    @Override
    public void onItemClick(NamedItem item, int position, int viewId, int groupId) {
        // position indexes lights because deviceItems was built from it in the same order.
        this.lightIndex = position;
        BridgeInfo bulb = (BridgeInfo) this.lights.get(position);
        if (!this.mac.equals(bulb.macAddress)) {
            this.mac = bulb.macAddress;
            this.deviceSelector.selectItem(this.lightIndex);
            // Choosing another bridge resets group to "0", so loadGroups picks the first group of
            // the new bridge unless one has that id.
            this.group = "0";
            loadGroups();
        }
    }

    @Override
    public void onValueChanged(int id, int type, int progress) {
        this.changed = true;
        // slider positions are offsets from each value's lower bound
        if (type == 0) {
            // Example: min slider 47 gives 48, max slider 127 gives 254 and variance slider 4
            // gives 12, the inverses of the offsets subtracted in onCreate.
            this.brightnessMin = progress + 1;
        } else if (type == 1) {
            this.brightnessMax = progress + 127;
        } else if (type == 2) {
            this.brightnessVariance = progress + 8;
        }
    }

    @Override
    public void onItemClick(Group info, int id, int id2) {
        // id is the clicked position in groupItems; the row is re-highlighted and the list
        // redrawn.
        this.groupIndex = id;
        this.group = ((Group) this.groupItems.get(id)).id;
        this.groupAdapter.setSelectedPosition(this.groupIndex);
        this.adapter.notifyDataSetChanged();
        this.recyclerView.invalidate();
    }

    @Override
    public void onItemClick() {
        // A colour picker tap opens ActivityConfigColor with the current colour; the chosen colour
        // returns under request code 1000.
        Intent intent = new Intent(this, ActivityConfigColor.class);
        intent.putExtra("EXTRA_DATA_COLOR", this.color);
        startActivityForResult(intent, 1000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is RESULT_OK; the colour is converted to xy coordinates because the picker row is
        // given xy values.
        if (requestCode == 1000 && resultCode == -1 && data.getExtras() != null) {
            this.color = data.getExtras().getInt("EXTRA_DATA_COLOR");
            float[] xy = ApiErrors.colorToXy(this.color, "");
            this.colorPicker.update(0, xy[0], xy[1]);
            this.adapter.notifyDataSetChanged();
            this.recyclerView.invalidate();
            this.changed = true;
        }
    }

    @Override
    public void onBackPressed() {
        // Group and MAC selections never set changed, so they are detected here by comparing them
        // with the starting values. This also catches a group or MAC that loadGroups replaced with
        // a fallback.
        if (!this.originalGroup.equals(this.group)) {
            this.changed = true;
        }
        if (!this.mac.equals(this.originalMac)) {
            this.changed = true;
        }
        if (this.originalColor != this.color) {
            this.changed = true;
        }
        if (this.changed) {
            // Dialog 100 asks whether to save or discard the changes.
            showDialog(100);
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycler_view_based_config);
        this.globalData = (GlobalData) getApplicationContext();
        // The default result is RESULT_CANCELED (0) with the unchanged intent, so leaving without
        // saving reports no change.
        setResult(0, getIntent());
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        this.recyclerView = (MyRecyclerView) findViewById(R.id.my_recycler_view);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            this.group = bundle.getString("EXTRA_DATA_GROUP", "0");
            this.brightnessMin = bundle.getInt("EXTRA_DATA_BRIGHTNESS_MIN", 48);
            this.brightnessMax = bundle.getInt("EXTRA_DATA_BRIGHTNESS_MAX", 254);
            this.brightnessVariance = bundle.getInt("EXTRA_DATA_BRIGHTNESS_VARIANCE", 12);
            this.color = bundle.getInt("EXTRA_DATA_COLOR", -24788);
            this.mac = bundle.getString("EXTRA_DATA_MAC", "");
        }
        this.originalColor = this.color;
        this.lights = BridgeInfo.loadAll(this.globalData);
        this.deviceItems = new ArrayList();

        for (int i = 0; i < this.lights.size(); i++) {
            this.deviceItems.add(new NamedItem(((BridgeInfo) this.lights.get(i)).name, "", "", 0));
        }
        this.deviceSelector = new SelectableListAdapter3(this, this.deviceItems, getString(R.string.device_name_hint), getString(R.string.device_name_description), 1234);
        this.deviceSelector.setUseAltIcons(true);
        this.deviceSelector.setSelectable(this.lights.size() == 1);
        this.deviceSelector.setClickListener(this);
        this.adapter.addSection(this.deviceSelector);
        String emptyDialogCaption = getString(R.string.color_selection_off_empty_header);
        String emptyDialogText = getString(R.string.effect_bonfire_config_empty);
        String emptyDialogHint = getString(R.string.effect_bonfire_config_empty_hint);
        this.emptyDialog = new ColorChipAdapter(this, emptyDialogCaption, emptyDialogText, emptyDialogHint, 1234);
        float[] xy = ApiErrors.colorToXy(this.color, "");
        this.colorPicker = new ColorAdapter(this, getString(R.string.color_selection_title), getString(R.string.color_selection_description), 0, xy[0], xy[1]);
        this.colorPicker.setListener(this);
        this.groupAdapter = new BulbListAdapter(this, this.groupItems, getString(R.string.group_selection_title), getString(R.string.group_selection_description));
        this.groupAdapter.setItemClickListener(this);
        // Each value is clamped to its slider range and turned into a slider position by
        // subtracting the lower bound. For example, the defaults 48, 254 and 12 become positions
        // 47, 127 and 4, and a stored max of 300 becomes 255, which is position 128.
        if (this.brightnessMin > 128) {
            this.brightnessMin = 128;
        }
        if (this.brightnessMin < 1) {
            this.brightnessMin = 1;
        }
        int minProgress = this.brightnessMin - 1;
        if (this.brightnessMax > 255) {
            this.brightnessMax = 255;
        }
        if (this.brightnessMax < 127) {
            this.brightnessMax = 127;
        }
        int maxProgress = this.brightnessMax - 127;
        if (this.brightnessVariance > 16) {
            this.brightnessVariance = 16;
        }
        if (this.brightnessVariance < 8) {
            this.brightnessVariance = 8;
        }
        int varianceProgress = this.brightnessVariance - 8;
        Integer[] values = {minProgress, maxProgress, varianceProgress};
        ArrayList list = new ArrayList();
        list.addAll(Arrays.asList(values));
        this.numberPicker = new ColorSliderAdapter(this, getString(R.string.effect_bonfire_config_minimum), getString(R.string.effect_bonfire_config_minimum_description), list, 1234);
        this.numberPicker.setOnValueChangedListener(this);
        // Captured before loadGroups, so if loadGroups replaces an unknown MAC or group with a
        // fallback, onBackPressed sees a change and offers to save it.
        this.originalMac = this.mac;
        this.originalGroup = this.group;
        loadGroups();
        this.recyclerView.addItemDecoration(new SpacingDecoration(getResources().getDimensionPixelOffset(R.dimen.dialog_spacing)));
        this.recyclerView.setAdapter(this.adapter);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Shows a MessageDialogFragment and returns super's result rather than building a Dialog
        // here.
        if (id == 100) {
            MessageDialogFragment dialogFragment = MessageDialogFragment.createFromResources(this, R.string.retrying_abort_message_title, R.string.retrying_abort_message_description);
            // OK saves through saveResult; Discard only finishes, keeping the cancelled result.
            dialogFragment.setNegativeButton(R.string.message_dialog_button_ok, new SaveConfirmListener());
            dialogFragment.setNeutralButton(R.string.message_dialog_button_discard, new DiscardListener());
            dialogFragment.showDialog(getFragmentManager());
            return super.onCreateDialog(id);
        }
        return super.onCreateDialog(id);
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_effect_configuration, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Up navigation goes through onBackPressed so that unsaved changes still trigger the
			// prompt.
			case android.R.id.home:
				onBackPressed();
				break;
			// save and close
			case R.id.action_save_configuration:
				saveResult();
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

    private final class DiscardListener implements DialogInterface.OnClickListener {
        private DiscardListener() {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            HueEffectBonfireEntertainActivityConfig.this.finish();
        }
    }

    private final class SaveConfirmListener implements DialogInterface.OnClickListener {
        private SaveConfirmListener() {
        }

        @Override
        public void onClick(DialogInterface dialog, int id) {
            HueEffectBonfireEntertainActivityConfig.this.saveResult();
        }
    }
}
