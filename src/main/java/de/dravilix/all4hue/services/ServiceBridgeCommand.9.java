package de.dravilix.all4hue.services;

import bridge.BridgeErrorHandler;

import android.app.IntentService;
import android.content.Intent;
import de.dravilix.all4hue.data.GlobalData;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import org.json.JSONObject;

/**
 * IntentService whose public methods each send one request to the bridge at bridgeIp as hueUser.
 * They all follow the same order: write the body, read the reply only on HTTP 200, map errors,
 * show optional toasts, then post a delayed update request under the given action.
 */
public class ServiceBridgeCommand extends IntentService {

    private GlobalData globalData = null;

    /***********************************
     * Reads the list of newly found sensors from the bridge.
     * The result will be sent per broadcast out of the service.
     * @param bridgeIp Ip to use
     * @param hueUser hash/user name
     * @param deviceId Id to identify this instance
     * @param action Broadcast action to use
     */
    public void searchForSensors(String bridgeIp, String hueUser, String deviceId, String action)
    {
        ArrayList<String> result = new ArrayList<>();
        // Stays -1 unless the bridge reports "active", which sets 1. A finished search, a "none"
        // reply and a failed request all broadcast -1; only the result list differs.
        int search_result = -1;

        // use "api/<user>/sensors/new" to get list of new sensors
        // it only works with one of these values in last scan:
        // none - No search was performed since bridge startup.
        // active - Search is still running.
        // JSON blob and timestamp representing the results of a successful search.
        String lastscan = "";
        String response = "";
        // Any network or read failure is swallowed. The response stays empty and the broadcast
        // below still goes out with state -1 and an empty list.
        try {
            HttpURLConnection conn = openGetConnection(bridgeIp, hueUser, deviceId, "/sensors/new");
            InputStream input = conn.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(input));
            String line = "";
            // Lines are joined without separators; dropping line breaks does not change the JSON.
            while ((line = reader.readLine()) != null)
                response += line;
            reader.close();
            input.close();
            conn.disconnect();
        } catch (Exception e) {
            // ignore it
        }

        if (response.length() > 0) {
            // { "lastscan":"active" } ==> search is running
            // { "lastscan":"none" } ==> search never run before
            // { "7":{"name":"senzor 7"}, "8":[{"name"="senzor 8"}] }
            //   ==> result of a successful search as JSONObject
            String s = response.replace("[", "");
            s = s.replace("]", "");
            JSONObject jobj = null;
            try {
                jobj = new JSONObject(String.valueOf(s));
            } catch (Exception e) {
                jobj = null;
            }
            // An unparsable body or an empty object {} skips all parsing.
            if (jobj != null && jobj.length() > 0) {
                try {
                    lastscan = jobj.getString("lastscan");
                } catch (Exception e) {
                    lastscan = "";
                }

                // A body without "lastscan" leaves it empty, so no sensor names are collected and
                // the state stays -1 even if the body lists sensors.
                if (lastscan.length() > 0) {
                    if (lastscan.equalsIgnoreCase("active")) {
                        search_result = 1;
                    } else {
                        // Any lastscan other than "active" lands here, including "none" or a
                        // timestamp. The "lastscan" key itself holds a string, so its cast to
                        // JSONObject fails and it is skipped. Only keys whose value is an object
                        // with a non-empty "name" add to the result.
                        Iterator<String> entries = jobj.keys();
                        while (entries.hasNext()) {
                            String entry = entries.next();
                            JSONObject jonb = null;
                            try {
                                jonb = (JSONObject) jobj.get(entry);
                            } catch (Exception e) {
                                jonb = null;
                            }
                            if (jonb != null) {
                                String jo = "";
                                try {
                                    jo = (String) jonb.get("name");
                                } catch (Exception e) {
                                    jo = "";
                                }
                                if (jo.length() > 0) {
                                    result.add(jo);
                                }
                            }
                        }
                    }
                }
            }
        }

        // send broadcast
        if (action.length() > 0) {
            Intent i = new Intent(action);
            i.putExtra("EXTRA_SEARCH_STATE",  search_result);
            i.putExtra("EXTRA_SEARCH_RESULT", result);
            i.putExtra("EXTRA_MAC", deviceId);
            sendBroadcast(i);
        }

        return;
    }


    /**
     * Posts a CLIPGenericFlag sensor named name carrying the given flag. Feedback and action work
     * as in the other commands.
     */
    public void setMemoryFlag (String bridgeIp, String hueUser, String deviceId, String name,
                               boolean on, String action, int feedback)
    {
        String   error = "", response = "";
        String   msg = "";
        // The flag is written as a bare JSON literal, not a quoted string, so on=true gives
        // "state": { "flag": true }.
        String   strOn = (on) ? "true" : "false";

        // The flag and status memory sensors share uniqueid PFHS-MEMORY-STATE. Only the type and
        // the state field differ: a boolean flag here, an integer status in setMemoryStatus.
        msg = String.format(Locale.ROOT, "{ \"name\":\"%1$s\"," +
                                        " \"type\": \"CLIPGenericFlag\"," +
                                        " \"modelid\": \"all4hue memory\"," +
                                        " \"manufacturername\": \"all 4 hue\"," +
                                        " \"swversion\": \"1.0\"," +
                                        " \"uniqueid\": \"PFHS-MEMORY-STATE\"," +
                                        " \"state\": { \"flag\": %2$s } }", name, strOn);
        try {
            HttpURLConnection conn = openMethodConnection(bridgeIp, hueUser, deviceId, "POST", "/sensors");
            OutputStreamWriter output = new OutputStreamWriter(conn.getOutputStream());
            output.write(msg);
            output.flush();
            output.close();

            // On any other status the reply is not read and response stays empty. That empty
            // string is what the error handler below receives.
            if (conn.getResponseCode() == 200) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                response = "";
                StringBuffer buffer = new StringBuffer();
                String line = "";
                while ((line = reader.readLine()) != null)
                    buffer.append(line);
                reader.close();
                response = buffer.toString();
            }

            conn.disconnect();
        }
        catch (Exception e) {
            // Each command passes the same code to logError and to the error handler: 31 for the
            // CLIP sensor posts, 2 for group actions, 32 for thresholds.
            error = e.getMessage();
            globalData.logError(31, error, 10001);
        }

        // The bridge reply is only checked when no exception occurred, so a failed request is
        // logged once, not twice.
        if (error.length() == 0) {
            error = BridgeErrorHandler.handleErrorResponse(globalData, 31, response);
        }

        // feedback bit 1: toast on success, bit 2: toast on error
        if (feedback > 0) {
            if (error.length() == 0) {
                if ((feedback & 1) > 0) {
                    showToast(getApplicationContext(), getString(2132018344));
                }
            } else {
                if ((feedback & 2) > 0) {
                    showToast(getApplicationContext(), getString(2132018271));
                }
            }
        }

        // delayed update request
        if (action.length() > 0) {
            // Every command posts its update request with the same 333 delay, and only when action
            // is non-empty. The bridge state is not re-read here.
            postDelayedRequest(action, deviceId, 333);
        }

        return;
    }


    // increment group brightness
    public void incrementGroupBrightness(String bridgeIp, String hueUser, String deviceId, String id,
                                         int bri, int transitionTime, String action, int feedback)
    {
        String   error = "", response = "";
        String   msg = "";
        String   trt = "";

        // A transition time of 4, the Hue API default, is left out of the body. Any other value is
        // appended, e.g. bri 50 with transitionTime 10 gives { "bri_inc": 50, "transitiontime": 10
        // }.
        if (transitionTime != 4) {
            trt = String.format(Locale.ROOT, ", \"transitiontime\": %d", transitionTime);
        }

        // bri is a signed step: -30 gives { "bri_inc": -30 } and dims the group.
        msg = String.format(Locale.ROOT, "{ \"bri_inc\": %d%s }", bri, trt);
        try {
            HttpURLConnection conn = openMethodConnection(bridgeIp, hueUser, deviceId, "PUT", "/groups/" + id + "/action");
            OutputStreamWriter output = new OutputStreamWriter(conn.getOutputStream());
            output.write(msg);
            output.flush();
            output.close();

            if (conn.getResponseCode() == 200) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                response = "";
                StringBuffer buffer = new StringBuffer();
                String line = "";
                while ((line = reader.readLine()) != null)
                    buffer.append(line);
                reader.close();
                response = buffer.toString();
            }

            conn.disconnect();
        }
        catch (Exception e) {
            error = e.getMessage();
            globalData.logError(2, error, 10001);
        }

        if (error.length() == 0) {
            error = BridgeErrorHandler.handleErrorResponse(globalData, 2, response);
        }

        // Example masks: feedback 3 toasts on success and on error, 1 only on success, 2 only on
        // error, 0 never.
        if (feedback > 0) {
            if (error.length() == 0) {
                if ((feedback & 1) > 0) {
                    showToast(getApplicationContext(), getString(2132018263));
                }
            } else {
                if ((feedback & 2) > 0) {
                    showToast(getApplicationContext(), getString(2132018271));
                }
            }
        }

        // delayed update request
        if (action.length() > 0) {
            postDelayedRequest(action, deviceId, 333);
        }

        return;
    }


    // set light status
    public void setLightStatus(String bridgeIp, String hueUser, String deviceId, String name,
                               int status, String action, int feedback)
    {
        String   error = "", response = "";
        String   msg = "";

        // Light status uses its own uniqueid PFHS-LIGHT-STATE, separate from the memory sensors,
        // and carries an integer status.
        msg = String.format(Locale.ROOT, "{ \"name\":\"%1$s\"," +
                                        " \"type\": \"CLIPGenericStatus\"," +
                                        " \"modelid\": \"Model 2015\"," +
                                        " \"manufacturername\": \"all 4 hue\"," +
                                        " \"swversion\": \"1.0\"," +
                                        " \"uniqueid\": \"PFHS-LIGHT-STATE\"," +
                                        " \"state\": { \"status\": %2$d } }", name, status);

        try {
            HttpURLConnection conn = openMethodConnection(bridgeIp, hueUser, deviceId, "POST", "/sensors");
            OutputStreamWriter output = new OutputStreamWriter(conn.getOutputStream());
            output.write(msg);
            output.flush();
            output.close();

            if (conn.getResponseCode() == 200) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                response = "";
                StringBuffer buffer = new StringBuffer();
                String line = "";
                while ((line = reader.readLine()) != null)
                    buffer.append(line);
                reader.close();
                response = buffer.toString();
            }

            conn.disconnect();
        }
        catch (Exception e) {
            error = e.getMessage();
            globalData.logError(31, error, 10001);
        }

        if (error.length() == 0) {
            error = BridgeErrorHandler.handleErrorResponse(globalData, 31, response);
        }

        if (feedback > 0) {
            if (error.length() == 0) {
                if ((feedback & 1) > 0) {
                    showToast(getApplicationContext(), getString(2132018344));
                }
            } else {
                if ((feedback & 2) > 0) {
                    showToast(getApplicationContext(), getString(2132018271));
                }
            }
        }

        // delayed update request
        if (action.length() > 0) {
            postDelayedRequest(action, deviceId, 333);
        }

        return;
    }


    // set group brightness
    public void setGroupBrightness(String bridgeIp, String hueUser, String deviceId, String id,
                                   int bri, int transitionTime, String action, int feedback)
    {
        String   error = "", response = "";
        String   msg = "";
        String   trt = "";

        if (transitionTime != 4) {
            trt = String.format(Locale.ROOT, ", \"transitiontime\": %d", transitionTime);
        }

        // Same transition rule as the increment: bri 200 with transitionTime 4 gives just { "bri":
        // 200 }.
        msg = String.format(Locale.ROOT, "{ \"bri\": %d%s }", bri, trt);
        try {
            HttpURLConnection conn = openMethodConnection(bridgeIp, hueUser, deviceId, "PUT", "/groups/" + id + "/action");
            OutputStreamWriter output = new OutputStreamWriter(conn.getOutputStream());
            output.write(msg);
            output.flush();
            output.close();

            if (conn.getResponseCode() == 200) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                response = "";
                StringBuffer buffer = new StringBuffer();
                String line = "";
                while ((line = reader.readLine()) != null)
                    buffer.append(line);
                reader.close();
                response = buffer.toString();
            }

            conn.disconnect();
        }
        catch (Exception e) {
            error = e.getMessage();
            globalData.logError(2, error, 10001);
        }

        if (error.length() == 0) {
            error = BridgeErrorHandler.handleErrorResponse(globalData, 2, response);
        }

        if (feedback > 0) {
            if (error.length() == 0) {
                if ((feedback & 1) > 0) {
                    showToast(getApplicationContext(), getString(2132018264));
                }
            } else {
                if ((feedback & 2) > 0) {
                    showToast(getApplicationContext(), getString(2132018271));
                }
            }
        }

        // delayed update request
        if (action.length() > 0) {
            postDelayedRequest(action, deviceId, 333);
        }

        return;
    }


    // set memory (value)
    public void setMemoryStatus(String bridgeIp, String hueUser, String deviceId, String name,
                                int status, String action, int feedback)
    {
        String   error = "", response = "";
        String   msg = "";

        msg = String.format(Locale.ROOT, "{ \"name\":\"%1$s\"," +
                                        " \"type\": \"CLIPGenericStatus\"," +
                                        " \"modelid\": \"all4hue memory\"," +
                                        " \"manufacturername\": \"all 4 hue\"," +
                                        " \"swversion\": \"1.0\"," +
                                        " \"uniqueid\": \"PFHS-MEMORY-STATE\"," +
                                        " \"state\": { \"status\": %2$d } }", name, status);

        try {
            HttpURLConnection conn = openMethodConnection(bridgeIp, hueUser, deviceId, "POST", "/sensors");
            OutputStreamWriter output = new OutputStreamWriter(conn.getOutputStream());
            output.write(msg);
            output.flush();
            output.close();

            if (conn.getResponseCode() == 200) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                response = "";
                StringBuffer buffer = new StringBuffer();
                String line = "";
                while ((line = reader.readLine()) != null)
                    buffer.append(line);
                reader.close();
                response = buffer.toString();
            }

            conn.disconnect();
        }
        catch (Exception e) {
            error = e.getMessage();
            globalData.logError(31, error, 10001);
        }

        if (error.length() == 0) {
            error = BridgeErrorHandler.handleErrorResponse(globalData, 31, response);
        }

        if (feedback > 0) {
            if (error.length() == 0) {
                if ((feedback & 1) > 0) {
                    showToast(getApplicationContext(), getString(2132018344));
                }
            } else {
                if ((feedback & 2) > 0) {
                    showToast(getApplicationContext(), getString(2132018271));
                }
            }
        }

        // delayed update request
        if (action.length() > 0) {
            postDelayedRequest(action, deviceId, 333);
        }

        return;
    }


    // increment group color (xy)
    public void incrementGroupColorXY(String bridgeIp, String hueUser, String deviceId, String id,
                                      double x, double y, int transitionTime, String action, int feedback)
    {
        String   error = "", response = "";
        String   msg = "";
        String   trt = "";

        if (transitionTime != 4) {
            trt = String.format(Locale.ROOT, ", \"transitiontime\": %d", transitionTime);
        }

        // Locale.ROOT keeps the decimal separator a dot on devices with a comma locale, where the
        // body would otherwise not be valid JSON. %.4f rounds, so x 0.31271 is sent as 0.3127.
        msg = String.format(Locale.ROOT, "{ \"xy_inc\": [ %.4f, %.4f ]%s }", x, y, trt);

        try {
            HttpURLConnection conn = openMethodConnection(bridgeIp, hueUser, deviceId, "PUT", "/groups/" + id + "/action");
            OutputStreamWriter output = new OutputStreamWriter(conn.getOutputStream());
            output.write(msg);
            output.flush();
            output.close();

            if (conn.getResponseCode() == 200) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                response = "";
                StringBuffer buffer = new StringBuffer();
                String line = "";
                while ((line = reader.readLine()) != null)
                    buffer.append(line);
                reader.close();
                response = buffer.toString();
            }

            conn.disconnect();
        }
        catch (Exception e) {
            error = e.getMessage();
            globalData.logError(2, error, 10001);
        }

        if (error.length() == 0) {
            error = BridgeErrorHandler.handleErrorResponse(globalData, 2, response);
        }

        if (feedback > 0) {
            if (error.length() == 0) {
                if ((feedback & 1) > 0) {
                    showToast(getApplicationContext(), getString(2132018265));
                }
            } else {
                if ((feedback & 2) > 0) {
                    showToast(getApplicationContext(), getString(2132018271));
                }
            }
        }

        // delayed update request
        if (action.length() > 0) {
            postDelayedRequest(action, deviceId, 333);
        }

        return;
    }


    // set group color (xy)
    public void setGroupColorXY(String bridgeIp, String hueUser, String deviceId, String id,
                                double x, double y, int transitionTime, String action, int feedback)
    {
        String   error = "", response = "";
        String   msg = "";
        String   trt = "";

        if (transitionTime != 4) {
            trt = String.format(Locale.ROOT, ", \"transitiontime\": %d", transitionTime);
        }

        // Absolute xy values, unlike the xy_inc offsets above; e.g. x 0.4 and y 0.35 with
        // transitionTime 4 give { "xy": [ 0.4000, 0.3500 ] }.
        msg = String.format(Locale.ROOT, "{ \"xy\": [ %.4f, %.4f ]%s }", x, y, trt);

        try {
            HttpURLConnection conn = openMethodConnection(bridgeIp, hueUser, deviceId, "PUT", "/groups/" + id + "/action");
            OutputStreamWriter output = new OutputStreamWriter(conn.getOutputStream());
            output.write(msg);
            output.flush();
            output.close();

            if (conn.getResponseCode() == 200) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                response = "";
                StringBuffer buffer = new StringBuffer();
                String line = "";
                while ((line = reader.readLine()) != null)
                    buffer.append(line);
                reader.close();
                response = buffer.toString();
            }

            conn.disconnect();
        }
        catch (Exception e) {
            error = e.getMessage();
            globalData.logError(2, error, 10001);
        }

        if (error.length() == 0) {
            error = BridgeErrorHandler.handleErrorResponse(globalData, 2, response);
        }

        if (feedback > 0) {
            if (error.length() == 0) {
                if ((feedback & 1) > 0) {
                    showToast(getApplicationContext(), getString(2132018266));
                }
            } else {
                if ((feedback & 2) > 0) {
                    showToast(getApplicationContext(), getString(2132018271));
                }
            }
        }

        // delayed update request
        if (action.length() > 0) {
            postDelayedRequest(action, deviceId, 333);
        }

        return;
    }


    /**
     * Writes "on" into the config of sensorId, not into its state. The body is one of two fixed
     * strings; only the boolean changes.
     */
    public void setSensorOn(String bridgeIp, String hueUser, String deviceId, String sensorId,
                            boolean on, String action, int feedback)
    {
        String   error = "", response = "";
        String   msg = "";

        msg = (on) ? "{ \"on\" : true }" : "{ \"on\" : false }";

        try {
            HttpURLConnection conn = openMethodConnection(bridgeIp, hueUser, deviceId, "PUT", "/sensors/" + sensorId + "/config");
            OutputStreamWriter output = new OutputStreamWriter(conn.getOutputStream());
            output.write(msg);
            output.flush();
            output.close();

            if (conn.getResponseCode() == 200) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                response = "";
                StringBuffer buffer = new StringBuffer();
                String line = "";
                while ((line = reader.readLine()) != null)
                    buffer.append(line);
                reader.close();
                response = buffer.toString();
            }

            conn.disconnect();
        }
        catch (Exception e) {
            error = e.getMessage();
            globalData.logError(36, error, 10001);
        }

        if (error.length() == 0) {
            error = BridgeErrorHandler.handleErrorResponse(globalData, 37, response);
        }

        if (feedback > 0) {
            if (error.length() == 0) {
                if ((feedback & 1) > 0) {
                    showToast(getApplicationContext(), getString(2132018346));
                }
            } else {
                if ((feedback & 2) > 0) {
                    showToast(getApplicationContext(), getString(2132018270));
                }
            }
        }

        // delayed update request
        if (action.length() > 0) {
            postDelayedRequest(action, deviceId, 333);
        }

        return;
    }


    /**
     * Writes the dark threshold and its offset into the config of sensorId.
     */
    public void setSensorThresholds(String bridgeIp, String hueUser, String deviceId, String sensorId,
                                    int thresholdDark, int thresholdOffset, String action, int feedback)
    {
        String   error = "", response = "";
        String   msg = "";

        // Both values go in as plain integers, e.g. 16000 and 7000 give { "tholddark":16000,
        // "tholdoffset":7000 }.
        msg = String.format(Locale.ROOT, "{ \"tholddark\":%1$d, \"tholdoffset\":%2$d }",
                thresholdDark, thresholdOffset);

        try {
            HttpURLConnection conn = openMethodConnection(bridgeIp, hueUser, deviceId, "PUT", "/sensors/" + sensorId + "/config");
            OutputStreamWriter output = new OutputStreamWriter(conn.getOutputStream());
            output.write(msg);
            output.flush();
            output.close();

            if (conn.getResponseCode() == 200) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                response = "";
                StringBuffer buffer = new StringBuffer();
                String line = "";
                while ((line = reader.readLine()) != null)
                    buffer.append(line);
                reader.close();
                response = buffer.toString();
            }

            conn.disconnect();
        }
        catch (Exception e) {
            error = e.getMessage();
            globalData.logError(32, error, 10001);
        }

        if (error.length() == 0) {
            error = BridgeErrorHandler.handleErrorResponse(globalData, 32, response);
        }

        if (feedback > 0) {
            if (error.length() == 0) {
                if ((feedback & 1) > 0) {
                    showToast(getApplicationContext(), getString(2132018346));
                }
            } else {
                if ((feedback & 2) > 0) {
                    showToast(getApplicationContext(), getString(2132018271));
                }
            }
        }

        // delayed update request
        if (action.length() > 0) {
            postDelayedRequest(action, deviceId, 333);
        }

        return;
    }
}
