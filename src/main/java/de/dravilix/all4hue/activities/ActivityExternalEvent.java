/*
 * Runs intents sent from other apps without showing any UI. onCreate reads the group_id,
 * sensor_id, value and address extras, strips one pair of surrounding double quotes, and resolves
 * a bridge for its connection settings. It then matches the intent action case-insensitively and
 * makes a single HueClient call or starts ServiceBridgeCommand. All StatusCallbacks are empty, so
 * the sender gets no feedback. finish() runs on every path, including unknown actions.
 */
package de.dravilix.all4hue.activities;

import bridge.api.HueClient;
import bridge.api.StatusCallback;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;
import de.dravilix.all4hue.services.ServiceBridgeCommand;

import java.util.Locale;

public class ActivityExternalEvent extends AppCompatActivity {

    /**
     * From Android O the service must be started as a foreground service, and EXTRA_FOREGROUND
     * tells it so; older versions use a plain startService.
     */
    private void startCommandService ( Intent intent ) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.putExtra("EXTRA_FOREGROUND", true);
            startForegroundService(intent);
        }
        else
            startService(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        GlobalData app = (GlobalData) getApplicationContext();

        String action = getIntent().getAction();

        // groupId defaults to "0" when no group_id is sent; sensorId and value default to empty,
        // which the sensor branches check for.
        String groupId = "0", sensorId = "", value = "";
        String mac = "";
        Bridge bridge = null;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The extra may arrive as String or Integer; Integers are formatted with Locale.ROOT
            // so the digits stay ASCII, and any other type keeps the default.
            Object o1 = extras.get("group_id");
            if (o1 != null) {
                if ( o1 instanceof String )                  groupId = o1.toString();
                else if ( o1 instanceof Integer ) {
                     groupId = String.format(Locale.ROOT, "%d", (Integer) o1 );
                }
            }
            Object o3 = extras.get("sensor_id");
            if (o3 != null) {
                if ( o3 instanceof String )                  sensorId = o3.toString();
                else if ( o3 instanceof Integer ) {
                    sensorId = String.format(Locale.ROOT, "%d", (Integer) o3 );
                }
            }
            Object o4 = extras.get("value");
            if (o4 != null) {
                if ( o4 instanceof String )                  value = o4.toString();
                else if ( o4 instanceof Integer ) {
                    value = String.format(Locale.ROOT, "%d", (Integer) o4 );
                }
            }
            mac = extras.getString("address", "");
        }

        // Removes at most one quote from each end, for example "\"5\"" becomes "5"; a lone "\""
        // becomes "".
        if (groupId.startsWith("\""))
            groupId = groupId.substring(1);

        if (groupId.endsWith("\""))
            groupId = groupId.substring(0, groupId.length()-1);

        if (sensorId.startsWith("\""))
            sensorId = sensorId.substring(1);

        if (sensorId.endsWith("\""))
            sensorId = sensorId.substring(0, sensorId.length()-1);

        if (value.startsWith("\""))
            value = value.substring(1);

        if (value.endsWith("\""))
            value = value.substring(0, value.length()-1);

        // the first registered Bridge if no match
        if (mac.length()==0) {
            // With no address, bridge 0 is used; if GlobalData has none, mac stays empty and the
            // defaults below apply.
            bridge = app.getBridge(0);
            if (bridge != null)
                mac = bridge.getSettings().getMacRaw();
        }

        // If no bridge is found, these defaults are used: empty host and username, plain HTTP,
        // port 80, and the request is still sent with them.
        String ip = "";
        String username = "";
        boolean https = false;

        int port = 80;

        // The assignment inside the condition sets bridge again from the MAC, including the MAC
        // just taken from bridge 0.
        if ((mac.length()>0) && ((bridge = app.findBridgeByMac(mac)) != null)) {

            ip = bridge.getSettings().getSerialNumber();
            username = bridge.getSettings().getAppKey();
            https = bridge.getSettings().supportsHttps();
            port = bridge.getSettings().getPort();
        }

        if ("de.dravilix.all4hue.action.scene_id".equalsIgnoreCase(action)) {

            HueClient client = new HueClient(this, https);
            // value carries the scene id; groupId is not used for this call.
            client.recallGroupScene( ip, port, username, value, new StatusCallback() {

                @Override
                public void onStatus(String s, int code, String responseString) {
                }
            } );
        }
        else
        if ("de.dravilix.all4hue.action.off".equalsIgnoreCase(action)) {

            HueClient client = new HueClient(this, https);
            client.setGroupOn( ip, port, username, groupId, false, false, 4, new StatusCallback() {

                @Override
                public void onStatus(String s, int code, String responseString) {
                }
            } );
        }
        else
        if ("de.dravilix.all4hue.action.on".equalsIgnoreCase(action)) {

            HueClient client = new HueClient( this, https);
            client.setGroupOn( ip, port, username, groupId, true, false, 4, new StatusCallback() {

                @Override
                public void onStatus(String s, int code, String responseString) {
                }
            } );
        }
        else
        if ("de.dravilix.all4hue.action.set_brightness".equalsIgnoreCase(action)) {

            // 10000 lies outside 0..100, so a value that does not parse skips the call.
            int brightness = 10000;
            try  {
                brightness = Integer.parseInt(value);
            }
            catch (Exception e) {
                // an invalid number keeps the out-of-range default
            }
            if ((brightness >= 0) && (brightness <= 100)) {
                // Maps a percentage to 1..254: 0 gives 1, 50 gives 127 (127.5 truncated), 100
                // gives 254.
                brightness = (int) (((double) brightness * 2.53) + 1.0);

                HueClient client = new HueClient( this, https);
                client.setBrightness( ip, port, username, groupId, brightness, false, 4, new StatusCallback() {

                    @Override
                    public void onStatus(String s, int code, String responseString) {
                    }
                } );
            }
        }
        else
        if ("de.dravilix.all4hue.action.change_brightness".equalsIgnoreCase(action)) {
            // -100 .. +100
            int difference = 10000;
            try  {
                difference = Integer.parseInt(value);
            }
            catch (Exception e) {
                // an invalid number keeps the out-of-range default
            }
            // Scales -100..100 by 2.53 and pushes it one step away from zero, then truncates: 40
            // gives 102, -40 gives -102, ±100 gives ±254, and 0 gives 1 because zero takes the
            // positive branch.
            if ((difference >= -100) && (difference <= 100)) {
                difference = (int) (((double) difference * 2.53) + ((difference<0)? -1.0 : 1.0));

                HueClient client = new HueClient(this, https);
                client.incrementBrightness( ip, port, username, groupId, difference, false, 4, new StatusCallback() {

                    @Override
                    public void onStatus(String s, int code, String responseString) {
                    }
                } );
            }
        }
        else
        if ("de.dravilix.all4hue.action.flash_long".equalsIgnoreCase(action)) {

            HueClient client = new HueClient( this, https);
            // true selects the long flash here; flash_short passes false.
            client.alertGroup( ip, port, username, groupId, true, new StatusCallback() {

                @Override
                public void onStatus(String s, int code, String responseString) {
                }
            } );
        }
        else
        if ("de.dravilix.all4hue.action.flash_short".equalsIgnoreCase(action)) {

            HueClient client = new HueClient(this, https);
            client.alertGroup( ip, port, username, groupId, false, new StatusCallback() {

                @Override
                public void onStatus(String s, int code, String responseString) {
                }
            } );
        }
        else
        if ("de.dravilix.all4hue.action.sensor_write_number".equalsIgnoreCase(action)) {

            // Both a sensor id and a value are needed; a value that does not parse as an integer
            // leaves number null and nothing is sent.
            if ((sensorId.length()>0) && (value.length()>0)) {

                Integer number = null;
                try {
                    number = Integer.parseInt(value);
                }
                catch (NumberFormatException e) {
                    // a value that is no number is ignored
                }

                if (number != null) {
                    HueClient client = new HueClient( this, https);
                    client.setSensorStatus( ip, port, username, sensorId, number, new StatusCallback() {

                        @Override
                        public void onStatus(String s, int i, String s1) {
                        }
                    } );
                }
            }
        }
        else
        if ("de.dravilix.all4hue.action.sensor_write_flag".equalsIgnoreCase(action)) {

            if ((sensorId.length()>0) && (value.length()>0)) {

                // Only "true", in any case, sets the flag; any other non-empty value clears it.
                boolean newFlag = value.equalsIgnoreCase("true");

                HueClient client = new HueClient(this, https);
                client.setSensorFlag( ip, port, username, sensorId, newFlag, new StatusCallback() {

                    @Override
                    public void onStatus(String s, int i, String s1) {
                    }
                } );
            }
        }
        else
        if ("de.dravilix.all4hue.effect.disco_entertain".equalsIgnoreCase(action)) {

            boolean on = true;
            // Only a "status" extra of "off", in any case, switches the effect off; a missing
            // extra means on.
            if (extras != null)
                on = !extras.getString("status", "on").equalsIgnoreCase("off");

            // The numbers 20, 18 and 19 tell ServiceBridgeCommand which effect to run; ip,
            // username and mac are passed so it targets the bridge resolved above.
            Intent intent = new Intent(this, ServiceBridgeCommand.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("EXTRA_COMMAND", 20);
            intent.putExtra("EXTRA_EFFECT_STATUS", on);
            intent.putExtra("EXTRA_IP", ip);
            intent.putExtra("EXTRA_USERNAME", username);
            intent.putExtra("EXTRA_MAC", mac);

            startCommandService(intent);
        }
        else
        if ("de.dravilix.all4hue.effect.colorloop_entertain".equalsIgnoreCase(action)) {

            boolean on = true;
            if (extras != null)
                on = !extras.getString("status", "on").equalsIgnoreCase("off");

            Intent intent = new Intent(this, ServiceBridgeCommand.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("EXTRA_COMMAND", 18);
            intent.putExtra("EXTRA_EFFECT_STATUS", on);
            intent.putExtra("EXTRA_IP", ip);
            intent.putExtra("EXTRA_USERNAME", username);
            intent.putExtra("EXTRA_MAC", mac);

            startCommandService(intent);
        }
        else
        if ("de.dravilix.all4hue.effect.bonfire_entertain".equalsIgnoreCase(action)) {

            boolean on = true;
            if (extras != null)
                on = !extras.getString("status", "on").equalsIgnoreCase("off");

            Intent intent = new Intent(this, ServiceBridgeCommand.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("EXTRA_COMMAND", 19);
            intent.putExtra("EXTRA_EFFECT_STATUS", on);
            intent.putExtra("EXTRA_IP", ip);
            intent.putExtra("EXTRA_USERNAME", username);
            intent.putExtra("EXTRA_MAC", mac);

            startCommandService(intent);
        }

        // The activity always closes right away, and the HueClient calls and the service run on
        // without it.
        finish();
    }

}
