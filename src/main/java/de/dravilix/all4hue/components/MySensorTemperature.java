/*
 * Temperature sensor. It holds one raw reading, which AppUtils.toDisplayTemp converts into the
 * display unit. The preferences.usSystem flag on the GlobalData application object then picks a
 * Fahrenheit or Celsius format. The Context passed in must belong to an application whose object
 * is GlobalData, or the casts fail.
 */
package de.dravilix.all4hue.components;

import android.content.Context;

import app.hue.ui.AppUtils;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.data.GlobalData;

import java.util.Locale;

public class MySensorTemperature extends MySensor {

    public int rawValue;

    @Override
    public String getValueText(Context context) {
        GlobalData app = (GlobalData)context.getApplicationContext();
        double value = AppUtils.toDisplayTemp(context, rawValue);
        if (app.preferences.usSystem) {
            // Uses the default locale, so the decimal separator follows the device settings.
            // getDetailText does not.
            return String.format(context.getString(R.string.temperatureDescriptionF), value);
        } else {
            return String.format(context.getString(R.string.temperatureDescriptionC), value);
        }
    }

    @Override
    public String getLabel(Context context) {
        return context.getString(R.string.sensorTypeTemperature);
    }

    @Override
    public String getDetailText(Context context) {
        double temp = AppUtils.toDisplayTemp(context, rawValue);
        GlobalData app = (GlobalData)context.getApplicationContext();
        if (app.preferences.usSystem) {
            // Locale.ROOT always gives a dot and one decimal. For example, 21.46 becomes "21.5
            // °C".
            return String.format(Locale.ROOT, "%.1f °F", temp);
        } else {
            return String.format(Locale.ROOT, "%.1f °C", temp);
        }
    }

    @Override
    public int getIconDrawable() {
        return R.drawable.sensor_temp;
    }

    @Override
    public int getSortOrder() {
        // All temperature sensors share sort key 0.
        return 0;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    public MySensorTemperature(String name, String sensorId, String type, String modelId, String vendor, String swVersion, String mac, int value, String lastUpdated, int batteryState, boolean enabled, boolean reachable) {
        super(name, sensorId, type, modelId, vendor, mac, swVersion, reachable);
        this.rawValue = value;
        this.lastUpdatedText = lastUpdated;
        parseLastUpdated();
        this.batteryLevel = batteryState;
        this.enabled = enabled;
    }
}
