/*
 * A MySensor for a push switch that reports pressed or released. It supplies the localized value
 * and detail texts, label and icon, sort order 0, and always reports itself as supported. The
 * constructor fills superclass fields directly after the super call.
 */
package app.hue.ui;

import android.content.Context;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MySensor;

public class SwitchSensor extends MySensor {

    public String serial;
    public boolean pressed;

    public SwitchSensor(String sName, String sModel, String sMac, String sSoftwareVersion,
                        String aManufacturerName, String sUniqueID,
                        String sModelId, boolean bReachable,
                        boolean sPressed, String aSerialNumber,
                        int aBatteryLevel, String aLastUpdated) {
        // An empty string goes in the second position; the model field is assigned separately
        // below.
        super(sName, "", sMac, sSoftwareVersion, aManufacturerName,
                sModelId, sUniqueID,
                bReachable);

        pressed = false;
        // Overwrites whatever the superclass stored in modelId with sModel.
        modelId = sModel;
        serial = aSerialNumber;
        // Must be set before parseLastUpdated, which reads it on the next line.
        lastUpdatedText = aLastUpdated;
        parseLastUpdated();
        pressed = sPressed;
        batteryLevel = aBatteryLevel;
        // Every switch starts enabled, whatever the superclass set.
        enabled = true;
    }

    @Override
    public String getValueText(Context context) {
        // The value text and detail text depend only on pressed.
        if (pressed) {
            return context.getString(R.string.str_info_Pressed);
        }
        else {
            return context.getString(R.string.str_info_Released);
        }
    }

    @Override
    public int getSortOrder() {
        // Returns 0 for every switch.
        return 0;
    }

   @Override
   public String getLabel(Context context) {
       return context.getString(R.string.str_entity_switch);
   }

    @Override
    public String getDetailText(Context context) {
        if (pressed) {
            return context.getString(R.string.str_entitykindinfo_switch_on);
        }
        else {
            return context.getString(R.string.str_entitykindinfo_switch_off);
        }
    }

    @Override
    public int getIconDrawable()
    {
        return R.drawable.hue_blue_switch_72dp;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

}
