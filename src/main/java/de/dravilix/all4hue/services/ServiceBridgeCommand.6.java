package de.dravilix.all4hue.services;

import colors.ApiErrors;

import android.app.IntentService;
import android.content.Intent;
import app.hue.ui.HueJsonParser;
import app.hue.ui.Light;
import hue.Scene;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyAction;
import de.dravilix.all4hue.components.MyCondition;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * IntentService whose methods each make one HTTP request to a bridge on the calling worker thread.
 * They report the result through a broadcast to broadcastAction, which is skipped when that action
 * is empty, and optionally through a toast.
 */
public class ServiceBridgeCommand extends IntentService {
    /**
     * Dereferenced without a null check by fetchScene and by every catch block, so it has to be
     * assigned before any of those run.
     */
    private GlobalData globalData = null;

    /**
     * Reads one group's state and action. Any network or read failure leaves the response empty,
     * and then nothing is broadcast at all.
     */
    public void fetchGroupState(String ipAddress, String apiKey, String macAddress, String groupId, String broadcastAction, int toastFlags) {
        String response = "";
        HttpURLConnection connection;
        InputStream inputStream;
        try {
            connection = openGetConnection(ipAddress, apiKey, macAddress, "/groups/" + groupId);
            inputStream = connection.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = rd.readLine()) != null) {
                response += line;
            }
            rd.close();
            inputStream.close();
            connection.disconnect();
        } catch (Exception e) { }

        if (response.length() > 0) {
            // Defaults for values missing from the response
            boolean allOn = false;
            boolean onOff = false;
            boolean colorOk = false;
            // Kept as the broadcast color when the response has neither a usable xy pair nor hue
            // and sat in hs mode.
            int color = 0xFF616161;
            boolean colorTempOk = false;
            int colorTemp = 0;
            // Color mode code: 0 for missing or unrecognised, 1 for xy, 2 for ct, 3 for hs.
            int lastColorMode = 0;
            int brightness = 128;

            // Parse JSON response
            JSONObject json = null;
            try {
                json =  new JSONObject(response);
            } catch (Exception e) { }

            if (json != null && json.length() > 0) {
                JSONObject tmpState = null;
                JSONObject tmpAction = null;
                try {
                    tmpState = json.getJSONObject("state");
                } catch (Exception e) { }
                if (tmpState != null) {
                    try {
                        // Only a real JSON boolean passes this cast. Any other type leaves allOn
                        // false and does not set onOff.
                        allOn = (boolean) tmpState.get("all_on");
                        // A readable all_on on its own is enough to trigger the broadcast.
                        onOff = true;
                    } catch (Exception e) { }
                }
                try {
                    tmpAction = json.getJSONObject("action");
                } catch (Exception e) { }
                if (tmpAction != null) {
                    String colorModeString = "";
                    try {
                        // A missing colormode throws here and leaves the empty string, which maps
                        // to mode 0.
                        colorModeString = (String) tmpAction.get("colormode");
                    } catch (Exception e) { }
                    if (colorModeString != null) {
                        if (colorModeString.equalsIgnoreCase("xy")) {
                            lastColorMode = 1;
                        } else if (colorModeString.equalsIgnoreCase("ct")) {
                            lastColorMode = 2;
                        } else if (colorModeString.equalsIgnoreCase("hs")) {
                            lastColorMode = 3;
                        }
                    }
                    // Only xy, ct and bri mark the state as valid; hue and sat do not
                    try {
                        JSONArray tmpColorXy = (JSONArray) tmpAction.get("xy");
                        color = ApiErrors.xyToColor(new float[]{(float) tmpColorXy.getDouble(0), (float) tmpColorXy.getDouble(1)}, "");
                        onOff = true;
                        colorOk = true;
                    } catch (Exception e) { }
                    try {
                        // The cast succeeds only when org.json parsed the value as an Integer. A
                        // fractional number throws and leaves colorTemp at 0 with colorTempOk
                        // false.
                        int tmpCt = (int) tmpAction.get("ct");
                        // Clamping to 153..500 keeps the result in 2000..6535. For example, ct 366
                        // gives 1000000 / 366 = 2732, and ct 100 is raised to 153, giving 6535.
                        if (tmpCt < 153) tmpCt = 153;
                        if (tmpCt > 500) tmpCt = 500;
                        colorTemp = (int) (1E06 / tmpCt);
                        colorTempOk = true;
                        onOff = true;
                    } catch (Exception e) { }
                    int hue = 30000;
                    boolean hueOk = false;
                    try {
                        hue = (int) tmpAction.get("hue");
                        hueOk = true;
                    } catch (Exception e) { }
                    int sat = 200;
                    boolean satOk = false;
                    try {
                        sat = (int) tmpAction.get("sat");
                        satOk = true;
                    } catch (Exception e) { }
                    // In hs mode this replaces any color already taken from xy. It does not set
                    // colorOk, so a color from hs alone is flagged as not OK.
                    if (hueOk && satOk && lastColorMode == 3) {
                        // Scales hue 0..65535 and sat 0..254 to 0..1 at full value. For example,
                        // hue 32768 and sat 127 give roughly 0.5 and 0.5.
                        color = Light.hsvToColor(hue / 65535f, sat / 254f, 1f);
                    }
                    try {
                        // A missing bri keeps the default of 128.
                        brightness = (int) tmpAction.get("bri");
                        onOff = true;
                    } catch (Exception e) { }
                }
                // Sent only when at least one of all_on, xy, ct or bri was read.
                if (onOff) {
                    Intent localIntent = new Intent(broadcastAction);
                    localIntent.putExtra("EXTRA_GROUP_ID", groupId);
                    localIntent.putExtra("EXTRA_COLOR", color);
                    localIntent.putExtra("EXTRA_COLOR_OK", colorOk);
                    localIntent.putExtra("EXTRA_COLOR_TEMP", colorTemp);
                    localIntent.putExtra("EXTRA_COLOR_TEMP_OK", colorTempOk);
                    localIntent.putExtra("EXTRA_LASTCOLORMODE", lastColorMode);
                    localIntent.putExtra("EXTRA_BRIGHTNESS_VALUE", brightness);
                    // Carries state.all_on, not the requested on state.
                    localIntent.putExtra("EXTRA_ENABLED", allOn);
                    localIntent.putExtra("EXTRA_MAC", macAddress);
                    sendBroadcast(localIntent);
                }
            }
        }
    }

    /**
     * Loads one scene's light states into the bridge found by MAC address. The Scene object is
     * broadcast as it was passed in.
     */
    public void fetchScene(String ipAddress, String apiKey, String macAddress, Scene scene, boolean editAfterImport, String broadcastAction, int toastFlags) {
        String response = "";
        HttpURLConnection connection;
        InputStream inputStream;
        int statusCode = 0;
        String errorMessage = "";
        Bridge bridge = globalData.findBridge(macAddress);

        // With an unknown bridge, the error is reported and no broadcast is sent, so a listener
        // waiting on broadcastAction gets nothing.
        if (bridge == null) {
            globalData.reportError(101, String.format(globalData.getString(R.string.errorBridgeUnknown), macAddress), 10005);
            return;
        }
        try {
            connection = openGetConnection(ipAddress, apiKey, macAddress, "/scenes/" + scene.sceneId);
            inputStream = connection.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = rd.readLine()) != null) {
                response += line;
            }
            rd.close();
            inputStream.close();
            connection.disconnect();
        } catch (Exception e) {
            // A transport failure is sent to listeners as error code 10001. A body that fails to
            // parse still reports 0.
            errorMessage = e.getMessage();
            statusCode = 10001;
        }

        if (response.length() > 0) {
            JSONObject json = null;
            try {
                json =  new JSONObject(response);
            } catch (Exception e) { }

            if (json != null && json.length() > 0) {
                // Light states are written into the bridge's data, not into the scene object.
                HueJsonParser.parseLightStates(bridge, scene.sceneId, json);
            }
        }

        if (broadcastAction.length() > 0) {
            Intent localIntent = new Intent(broadcastAction);
            localIntent.putExtra("EXTRA_DATA_MYSCENE", scene);
            localIntent.putExtra("EXTRA_DATA_ERRORCODE", statusCode);
            localIntent.putExtra("EXTRA_DATA_EDIT", editAfterImport);
            localIntent.putExtra("EXTRA_MAC", macAddress);
            sendBroadcast(localIntent);
        }
    }

    /**
     * POSTs a new resource link that points at the given rules.
     */
    public void createResourceLink(String ipAddress, String apiKey, String macAddress, String linkName, String linkDescription, ArrayList linkedRuleIds, String broadcastAction, int toastFlags) {
        String response = "";
        OutputStreamWriter os;
        String errorMessage = "";

        // Assemble body string
        String linksString = "";
        // Builds the links list as quoted paths. For example, ids "3" and "7" become "/rules/3",
        // "/rules/7". Every element must be a String, because this loop runs outside the try and a
        // failed cast aborts the whole method.
        for (int i = 0; i < linkedRuleIds.size(); i++) {
            linksString += "\"/rules/" + (String) linkedRuleIds.get(i) + "\"";
            if (i < linkedRuleIds.size() - 1) linksString += ", ";
        }
        // Name and description are placed between quotes as they are, so they must already be
        // valid JSON string content.
        String body = String.format(Locale.ROOT, "{ \"name\": \"%1$s\", \"description\": \"%2$s\", \"recycle\": true, \"classid\": 8192, \"links\": [ %3$s ] }", linkName, linkDescription, linksString);

        try {
            HttpURLConnection connection = openMethodConnection(ipAddress, apiKey, macAddress, "POST", "/resourcelinks");
            // Write data
            os = new OutputStreamWriter(connection.getOutputStream());
            os.write(body);
            os.flush();
            os.close();

            // Only a 200 reply is read. Any other status leaves the response empty for errorText.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line;
                StringBuffer strBuffer = new StringBuffer();
                while ((line = rd.readLine()) != null) {
                    strBuffer.append(line);
                }
                rd.close();
                response = strBuffer.toString();
                connection.disconnect();
            }
        } catch (Exception e) {
            // After an exception the error is reported here and errorText is skipped.
            errorMessage = e.getMessage();
            globalData.reportError(401, errorMessage, 10001);
        }
        // An empty result from errorText is treated as success.
        if (errorMessage.length() == 0) {
            errorMessage = ApiErrors.errorText(globalData, 401, response);
        }
        // toastFlags bit 1 asks for a toast on success, bit 2 for a toast on failure, and 0 means
        // no toast.
        if (toastFlags > 0) {
            if (errorMessage.length() == 0) {
                if ((toastFlags & 1) > 0) showToast(getApplicationContext(), getString(R.string.msg_linkCreated));
            } else {
                if ((toastFlags & 2) > 0) showToast(getApplicationContext(), getString(R.string.msg_serverError));
            }
        }
        // Requested even after a failure, so listeners cannot infer success from receiving it.
        if (broadcastAction.length() > 0) postDelayedRequest(broadcastAction, macAddress, 333);
    }

    /**
     * Sends a DELETE for the given resource link. The status is read before the body, and a
     * non-200 reply leaves the response empty.
     */
    public void fetchResourceLink(String ipAddress, String apiKey, String macAddress, String linkId, String broadcastAction, int toastFlags) {
        String response = "";
        InputStream inputStream;
        int statusCode = 0;
        String errorMessage = "";

        try {
            HttpURLConnection connection = openDeleteConnection(ipAddress, apiKey, macAddress, "/resourcelinks/" + linkId);
            statusCode = connection.getResponseCode();
            if (statusCode == HttpURLConnection.HTTP_OK) {
                inputStream = connection.getInputStream();
                BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                StringBuilder jsonBody = new StringBuilder();
                while ((line = rd.readLine()) != null) {
                    jsonBody.append(line);
                }
                rd.close();
                response = jsonBody.toString();
            }
            connection.disconnect();
        } catch (Exception e) {
            errorMessage = e.getMessage();
            // 403 is the code this request passes to reportError and errorText, not an HTTP
            // status.
            globalData.reportError(403, errorMessage, 10001);
        }
        if (errorMessage.length() == 0) {
            errorMessage = ApiErrors.errorText(globalData, 403, response);
        }
        if (toastFlags > 0) {
            if (errorMessage.length() == 0) {
                if ((toastFlags & 1) > 0) showToast(getApplicationContext(), getString(R.string.msg_linkDeleted));
            } else {
                if ((toastFlags & 2) > 0) showToast(getApplicationContext(), getString(R.string.msg_serverError));
            }
        }
        if (broadcastAction.length() > 0) postDelayedRequest(broadcastAction, macAddress, 333);
    }

    /**
     * PUTs only name, description and links. Unlike creation, the body has no recycle or classid.
     */
    public void updateResourceLink(String ipAddress, String apiKey, String macAddress, String linkName, String linkDescription, String linkId, ArrayList linkedRuleIds, String broadcastAction, int toastFlags) {
        String response = "";
        OutputStreamWriter os;
        String errorMessage = "";

        // Assemble body string
        String linksString = "";
        // Same link path format as in createResourceLink, and likewise every element has to be a
        // String.
        for (int i = 0; i < linkedRuleIds.size(); i++) {
            linksString += "\"/rules/" + (String) linkedRuleIds.get(i) + "\"";
            if (i < linkedRuleIds.size() - 1) linksString += ", ";
        }
        String body = String.format(Locale.ROOT, "{ \"name\": \"%1$s\", \"description\": \"%2$s\", \"links\": [ %3$s ] }", linkName, linkDescription, linksString);

        try {
            HttpURLConnection connection = openMethodConnection(ipAddress, apiKey, macAddress, "PUT", "/resourcelinks/" + linkId);
            // Write data
            os = new OutputStreamWriter(connection.getOutputStream());
            os.write(body);
            os.flush();
            os.close();

            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line;
                StringBuffer strBuffer = new StringBuffer();
                while ((line = rd.readLine()) != null) {
                    strBuffer.append(line);
                }
                rd.close();
                response = strBuffer.toString();
            }
            connection.disconnect();
        } catch (Exception e) {
            errorMessage = e.getMessage();
            globalData.reportError(402, errorMessage, 10001);
        }
        if (errorMessage.length() == 0) {
            errorMessage = ApiErrors.errorText(globalData, 402, response);
        }
        if (toastFlags > 0) {
            if (errorMessage.length() == 0) {
                if ((toastFlags & 1) > 0) showToast(getApplicationContext(), getString(R.string.msg_linkUpdated));
            } else {
                if ((toastFlags & 2) > 0) showToast(getApplicationContext(), getString(R.string.msg_serverError));
            }
        }
        if (broadcastAction.length() > 0) postDelayedRequest(broadcastAction, macAddress, 333);
    }

    /**
     * POSTs a new rule. Error and toast handling follow the resource link methods, with code 41.
     */
    public void createRule(String ipAddress, String apiKey, String macAddress, String ruleName, boolean ruleIsEnabled, ArrayList ruleConditions, ArrayList ruleActions, String broadcastAction, int toastFlags) {
        String response = "";
        OutputStreamWriter os;
        String errorMessage = "";
        String ruleStatus = ruleIsEnabled ? "enabled" : "disabled";

        // Assemble body string
        String actionsString = "";
        for (int i = 0; i < ruleActions.size(); i++) {
            // Each action and condition string is joined with commas inside a JSON array, so each
            // must be a complete JSON value by itself.
            actionsString += ((MyAction) ruleActions.get(i)).formatValue("");
            if (i < ruleActions.size() - 1) actionsString += ", ";
        }
        String conditionsString = "";
        for (int i = 0; i < ruleConditions.size(); i++) {
            conditionsString += ((MyCondition) ruleConditions.get(i)).describeValue("");
            if (i < ruleConditions.size() - 1) conditionsString += ", ";
        }
        // Positional arguments: %3 is the name, %4 the status, %1 the conditions and %2 the
        // actions. The name is inserted without escaping.
        String body = String.format("{ \"name\": \"%3$s\", \"status\": \"%4$s\", \"conditions\": [ %1$s ], \"actions\": [ %2$s ] }", conditionsString, actionsString, ruleName, ruleStatus);

        try {
            HttpURLConnection connection = openMethodConnection(ipAddress, apiKey, macAddress, "POST", "/rules");
            // Write data
            os = new OutputStreamWriter(connection.getOutputStream());
            os.write(body);
            os.flush();
            os.close();

            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line;
                StringBuffer strBuffer = new StringBuffer();
                while ((line = rd.readLine()) != null) {
                    strBuffer.append(line);
                }
                rd.close();
                response = strBuffer.toString();
                connection.disconnect();
            }
        } catch (Exception e) {
            errorMessage = e.getMessage();
            globalData.reportError(41, errorMessage, 10001);
        }
        if (errorMessage.length() == 0) {
            errorMessage = ApiErrors.errorText(globalData, 41, response);
        }
        if (toastFlags > 0) {
            if (errorMessage.length() == 0) {
                if ((toastFlags & 1) > 0) showToast(getApplicationContext(), getString(R.string.msg_scheduleCreated));
            } else {
                if ((toastFlags & 2) > 0) showToast(getApplicationContext(), getString(R.string.msg_serverError));
            }
        }
        if (broadcastAction.length() > 0) postDelayedRequest(broadcastAction, macAddress, 333);
    }

    /**
     * Changes only a rule's enabled state. The body carries nothing but status.
     */
    public void setRuleStatus(String ipAddress, String apiKey, String macAddress, String ruleId, boolean doEnable, String broadcastAction, int toastFlags) {
        String response = "";
        OutputStreamWriter os;
        String errorMessage = "";

        // Assemble body string
        String body = String.format("{ \"status\": \"%s\" }", doEnable ? "enabled" : "disabled");

        try {
            HttpURLConnection connection = openMethodConnection(ipAddress, apiKey, macAddress, "PUT", "/rules/" + ruleId);
            // Write data
            os = new OutputStreamWriter(connection.getOutputStream());
            os.write(body);
            os.flush();
            os.close();

            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line;
                StringBuffer strBuffer = new StringBuffer();
                while ((line = rd.readLine()) != null) {
                    strBuffer.append(line);
                }
                rd.close();
                response = strBuffer.toString();
            }
            connection.disconnect();
        } catch (Exception e) {
            errorMessage = e.getMessage();
            globalData.reportError(44, errorMessage, 10001);
        }
        if (errorMessage.length() == 0) {
            errorMessage = ApiErrors.errorText(globalData, 44, response);
        }
        if (toastFlags > 0) {
            if (errorMessage.length() == 0) {
                if ((toastFlags & 1) > 0) showToast(getApplicationContext(), getString(R.string.msg_scheduleUpdated));
            } else {
                if ((toastFlags & 2) > 0) showToast(getApplicationContext(), getString(R.string.msg_serverError));
            }
        }
        if (broadcastAction.length() > 0) postDelayedRequest(broadcastAction, macAddress, 333);
    }

    /**
     * Replaces a rule's name, status, conditions and actions with a PUT. The body is built exactly
     * as in createRule, and the code used is 42.
     */
    public void updateRule(String ipAddress, String apiKey, String macAddress, String ruleId, String ruleName, boolean ruleIsEnabled, ArrayList ruleConditions, ArrayList ruleActions, String broadcastAction, int toastFlags) {
        String response = "";
        OutputStreamWriter os;
        String errorMessage = "";
        String ruleStatus = ruleIsEnabled ? "enabled" : "disabled";

        // Assemble body string
        String actionsString = "";
        for (int i = 0; i < ruleActions.size(); i++) {
            actionsString += ((MyAction) ruleActions.get(i)).formatValue("");
            if (i < ruleActions.size() - 1) actionsString += ", ";
        }
        String conditionsString = "";
        for (int i = 0; i < ruleConditions.size(); i++) {
            conditionsString += ((MyCondition) ruleConditions.get(i)).describeValue("");
            if (i < ruleConditions.size() - 1) conditionsString += ", ";
        }
        String body = String.format("{ \"name\": \"%3$s\", \"status\": \"%4$s\", \"conditions\": [ %1$s ], \"actions\": [ %2$s ] }", conditionsString, actionsString, ruleName, ruleStatus);

        try {
            HttpURLConnection connection = openMethodConnection(ipAddress, apiKey, macAddress, "PUT", "/rules/" + ruleId);
            // Write data
            os = new OutputStreamWriter(connection.getOutputStream());
            os.write(body);
            os.flush();
            os.close();

            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line;
                StringBuffer strBuffer = new StringBuffer();
                while ((line = rd.readLine()) != null) {
                    strBuffer.append(line);
                }
                rd.close();
                response = strBuffer.toString();
                connection.disconnect();
            }
        } catch (Exception e) {
            errorMessage = e.getMessage();
            globalData.reportError(42, errorMessage, 10001);
        }
        if (errorMessage.length() == 0) {
            errorMessage = ApiErrors.errorText(globalData, 42, response);
        }
        if (toastFlags > 0) {
            if (errorMessage.length() == 0) {
                if ((toastFlags & 1) > 0) showToast(getApplicationContext(), getString(R.string.msg_scheduleUpdated));
            } else {
                if ((toastFlags & 2) > 0) showToast(getApplicationContext(), getString(R.string.msg_serverError));
            }
        }
        if (broadcastAction.length() > 0) postDelayedRequest(broadcastAction, macAddress, 333);
    }
}
