/*
 * Dialog-styled screen that shows one sensor's name, icon, value, last update, battery level and
 * the number of rules that target it, plus a list of actions. onCreate reads the sensor and the
 * bridge MAC from the intent, looks up the bridge and its rules, fills the header views and builds
 * the option entries shown through OptionsAdapter. Choosing an option does not run it here.
 * onItemClick hands the choice back with RESULT_OK and finishes, leaving the action to the
 * launching activity.
 */
package de.dravilix.all4hue.activities;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.hue.ui.IdLabel;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MySensor;
import de.dravilix.all4hue.components.MySensorSwitch2023;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Dialog with sensor properties and the options to configure it.
 */
public class ActivitySensorInfo extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * Adapter base functions to provide OptionsItems
     */
    public class OptionsAdapter extends BaseAdapter {

        /**
         * Entries are shown in list order, and the adapter keeps the passed list itself.
         */
        private List<IdLabel> items = null;
        private LayoutInflater inflater = null;

        public OptionsAdapter(final Context context, List<IdLabel> opts) {
            this.inflater = (LayoutInflater) context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.items = opts;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public IdLabel getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView when the list recycles a row and inflates only when none is given.
         * Text, icon and tint are set again on every bind, so a recycled row never keeps the
         * previous entry's content.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // View object is not available, inflate a new one
                convertView = inflater.inflate(R.layout.list_entry_text_with_icon, null);
            }
            final IdLabel data = items.get(position);
            TextView titleView = (TextView) convertView.findViewById(R.id.list_label);
            ImageView iconView = (ImageView) convertView.findViewById(R.id.list_icon);
            titleView.setText(data.text);
            // The label's code value is used directly as a drawable resource id.
            iconView.setImageResource(data.code);
            // The tint comes from the enclosing activity's globalData, which onCreate assigns
            // before it creates this adapter.
            iconView.setColorFilter(globalData.getThemeAccent(), PorterDuff.Mode.MULTIPLY);

            return convertView;
        }
    }


    // member variables
    private GlobalData globalData = null;
    private OptionsAdapter infoAdapter = null;
    private ListView optionsList = null;
    private TextView titleView = null;
    private TextView statusView = null;
    private TextView detailView = null;
    private TextView countView = null;
    private TextView signalView = null;
    private ImageView iconView = null;
    private MySensor sensor = null;
    private Bridge sensorStore = null;
    /**
     * Stays empty when the intent lacks EXTRA_MAC.
     */
    private String macAddress = "";
    private ArrayList rules = new ArrayList();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    // create dialog
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sensor_info);

        // A transparent window background makes only the dialog layout visible over the calling
        // screen.
        Drawable backDrawable = new ColorDrawable(Color.TRANSPARENT);
        getWindow().setBackgroundDrawable(backDrawable);

        // set default result
        setResult(RESULT_CANCELED, getIntent());

        globalData = (GlobalData) getApplicationContext();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The intent must carry EXTRA_SENSOR, because the sensor's fields are dereferenced
            // below without a null check.
            sensor = (MySensor) extras.getSerializable("EXTRA_SENSOR");
            macAddress = extras.getString("EXTRA_MAC", "");
        }

        // The bridge is looked up by the EXTRA_MAC value. Its rules are filtered by the sensor's
        // sensorId, and their count is shown below.
        sensorStore = globalData.findBridgeByMac(macAddress);
        // get linked device configurations..
        rules = sensorStore.getRulesByTarget(sensor.sensorId);

        titleView = (TextView) findViewById(R.id.sensor_name);
        statusView = (TextView) findViewById(R.id.sensor_value);
        detailView = (TextView) findViewById(R.id.sensor_update);
        countView = (TextView) findViewById(R.id.sensor_rule_count);
        signalView = (TextView) findViewById(R.id.sensor_battery);
        iconView = (ImageView) findViewById(R.id.sensorIcon);

        optionsList = (ListView) findViewById(R.id.sensor_options);
        optionsList.setOnItemClickListener(this);

        String editLabel = getString(R.string.edit_sensor);
        // show menu entries per type
        if (sensor instanceof MySensorSwitch2023) {
            editLabel = getString(R.string.edit_custom_sensor);
        }

        // Row positions depend on the sensor type: for a plain sensor the delete entry is at
        // position 2, and for a MySensorSwitch2023 the inserted button entry pushes it to 3. Each
        // entry's third constructor argument stays the same in both cases.
        ArrayList<IdLabel> options = new ArrayList<IdLabel>();
        options.add(new IdLabel(getString(R.string.enable_sensor), R.drawable.ic_share, 1));
        options.add(new IdLabel(getString(R.string.device_activation), R.drawable.ic_ble, 2));
        if (sensor instanceof MySensorSwitch2023) {
            options.add(new IdLabel(getString(R.string.set_buttons), R.drawable.ic_option_context, 7));
        }
        options.add(new IdLabel(getString(R.string.delete_sensor), R.drawable.ic_delete_sweep, 3));
        options.add(new IdLabel(editLabel, R.drawable.ic_mode_edit, 4));
        options.add(new IdLabel(getString(R.string.quiet_time), R.drawable.ic_update, 8));
        options.add(new IdLabel(getString(R.string.show_rules), R.drawable.ic_group, 5));
        options.add(new IdLabel(getString(R.string.show_history), R.drawable.ic_show_chart, 6));
        infoAdapter = new OptionsAdapter(this, options);
        optionsList.setAdapter(infoAdapter);

        optionsList.setOnItemClickListener(this);

        setTitle(sensor.name);
        titleView.setText(sensor.name);
        iconView.setImageResource(sensor.getIconDrawable());
        iconView.setColorFilter(globalData.getThemeAccent(), PorterDuff.Mode.MULTIPLY);
        statusView.setText(sensor.getValueText(this));
        // Locale.ROOT keeps the formatted numbers the same whatever the device locale.
        String allUpdates = String.format(Locale.ROOT, getString(R.string.updated), sensor.getLastUpdatedText(getApplicationContext()));
        detailView.setText(allUpdates);
        countView.setText(String.format(Locale.ROOT, getString(R.string.sensor_rule_count), rules.size()));

        // A negative level shows the battery_hue text instead of a percentage; e.g. 80 is
        // formatted through battery_percent, while -1 shows battery_hue.
        if (sensor.batteryLevel < 0) {
            signalView.setText(R.string.battery_hue);
        } else {
            signalView.setText( String.format(Locale.ROOT, getString(R.string.battery_percent),
                            sensor.batteryLevel));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only clicks from the options list produce a result.
        if (parent.getId() == R.id.sensor_options) {
            Intent data = getIntent();
            data.putExtra("EXTRA_SELECTED", position);
            // Sends both the row position and the entry's order value, because the position shifts
            // with the optional button entry.
            data.putExtra("EXTRA_SELECTED_ID", infoAdapter.getItem(position).order);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow acts like back and leaves the canceled default result.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

}
