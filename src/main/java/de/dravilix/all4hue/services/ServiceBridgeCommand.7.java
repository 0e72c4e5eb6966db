package de.dravilix.all4hue.services;

import ColorMath.ApiErrors;

import android.app.IntentService;
import app.hue.ui.GeoPoint;
import app.hue.ui.Light;
import model.Scene;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import org.json.JSONObject;

/**
 * Service that sends scene create, update and fetch requests to a Hue bridge and reports the
 * outcome through globalData messages and toasts. Bodies are built with Locale.ROOT, so numbers
 * always use ASCII digits and a dot as the decimal separator.
 */
public class ServiceBridgeCommand extends IntentService
{

    /**
     * Every method dereferences this, so it must be assigned before any method is called.
     */
    private GlobalData globalData = null;

    public void createGroupScene (String bridgeURL, String txtToken, String bridgeID,
                                  String sceneName,
                                  ArrayList lights,
                                  String groupID,
                                  int milliTransition,
                                  String saveID, int resultToast)
    {
        // Unique app data from the current time
        Long millis = new Date().getTime() / 1000L;
        // The value is seconds since the epoch, not milliseconds. Scenes created within the same
        // second therefore get the same appdata string.
        String millisStr = Long.toString(millis);

        // Access cache
        Bridge bridge = globalData.getBridge(bridgeID);
        // An unknown bridgeID is reported and the method returns before anything is sent.
        if (bridge == null) {
            globalData.showMessage(101, String.format
                    (globalData.getString(2132018289), bridgeID), 10005);
            return;
        }

        // Build body
        String body = "";
        // The appdata string is "PFHS" followed by those seconds, e.g. 12345 gives "PFHS12345".
        String appDataStr = "PFHS" + millisStr;

        // A non-empty light list takes precedence over groupID. When both are empty the body stays
        // "" and an empty POST is still sent. groupID must be non-null whenever lights is null or
        // empty.
        if (lights != null && lights.size() > 0)
        {
            // draw scene data
            String lightTLC = "";
            // Builds a quoted, comma-separated list with no trailing comma, e.g. ids 1 and 4 give
            // "1", "4".
            for (int i = 0; i < lights.size(); i++)
            {
                lightTLC += "\"" + (String) lights.get(i) + "\"";
                if (i < lights.size() - 1)
                {
                    lightTLC += ", ";
                }
            }

            body = String.format (Locale.ROOT,
                     "{ \"lights\" : [%1$s], \"name\" : \"%2$s\", \"transitiontime\" : %3$d, \"recycle\" : false, \"appdata\" : { \"version\" : %4$d, \"data\" : \"%5$s\" } }",
                                  lightTLC, sceneName, milliTransition, 200, appDataStr);
        }
        else if (groupID.length () > 0)
        {
            // draw "GroupScene" data
            body = String.format (Locale.ROOT,
                                  "{ \"type\" : \"GroupScene\", \"group\" : \"%1$s\", \"name\" : \"%2$s\", \"transitiontime\" : %3$d, \"recycle\" : false, \"appdata\" : { \"version\" : %4$d, \"data\" : \"%5$s\" } }",
                                  groupID, sceneName, milliTransition, 200, appDataStr);
        }

        // get ready for HUE call
        int resultCode = -1;
        String resultStr = "";

        // Send request to HUE bridge
        try
        {
            HttpURLConnection httpcon =
                    openMethodConnection(bridgeURL, txtToken, bridgeID, "POST", "/scenes");

            OutputStreamWriter out = new OutputStreamWriter(httpcon.getOutputStream());
            out.write(body);
            out.flush();
            out.close();

            //Read
            resultCode = httpcon.getResponseCode();
            if (resultCode == HttpURLConnection.HTTP_OK)
            {
                BufferedReader br = null;

                br = new BufferedReader(new InputStreamReader(httpcon.getInputStream()));
                StringBuffer response = new StringBuffer();

                String line;
                while ((line = br.readLine()) != null)
                {
                    response.append(line);
                }
                br.close();
                resultStr = response.toString();
            }
            else
            {
                // keeping repsonse empty
            }

            try { httpcon.disconnect(); } catch (Exception e0) { /* no effect */ }
        }
        catch (Exception e1)
        {
            // keeping repsonse empty - can not interpret
        }

        // parse HUE result
        if (resultStr.startsWith ("["))
        {
            resultStr = resultStr.substring (1);
        }
        if (resultStr.endsWith ("]"))
        {
            resultStr = resultStr.substring (0, resultStr.length () - 1);
        }

        JSONObject responseList = null;

        try
        {
            // An empty or unparsable reply leaves responseList null. Any non-200 status or
            // exception produces an empty reply. In that case bridgeError stays "Error" and the
            // failure toast is chosen.
            responseList = new JSONObject(String.valueOf(resultStr));
        }
        catch (Exception ej)
        {
            // can not parse
        }

        // maintain IDs and errors
        String bridgeError = "Error";

        // An empty object is treated like no reply, so the error text stays "Error".
        if (responseList != null && responseList.length () > 0)
        {
            JSONObject errorOB = null;

            // try to find "success" tag
            Object responseSuccess = null;
            // get throws when the key is absent, so a reply without "success" leaves
            // responseSuccess null and the error branch runs.
            try { responseSuccess = responseList.get ("success"); } catch (Exception e)
            {}
            if (responseSuccess != null)
            {
                String sceneID = "";

                try { sceneID = ((JSONObject) responseSuccess).getString ("id"); } catch (Exception e)
                {}

                if (sceneID.length () > 0)
                {
                    // save into cache
                    bridge.setStatusText (sceneID);

                    // invoke factory callback
                    if (saveID.length () > 0)
                    {
                        // The callback is posted here only when the bridge returned a non-empty
                        // scene id.
                        postDelayedRequest (saveID, bridgeID, 333);
                    }

                    // no error
                    bridgeError = "";
                }
            }
            else
            {
                // try to find "error" tag
                Object commandObj2 = null;
                try { commandObj2 = responseList.get ("error"); } catch (Exception e)
                {}

                // Only an object-valued "error" entry is read; any other type leaves the default
                // "Error" text unreported.
                try { if (commandObj2 != null && commandObj2 instanceof JSONObject) errorOB = (JSONObject) commandObj2; } catch (Exception e)
                {}
                if (errorOB != null)
                {
                    String jsonTxt = "";
                    try { jsonTxt = (String) errorOB.get ("description"); } catch (Exception e)
                    {}

                    // report back to UI thread
                    if (jsonTxt != null)
                    {
                        // The bridge's description replaces the default text and is sent to the UI
                        // with the HTTP status.
                        bridgeError = jsonTxt;

                        globalData.showMessage (11, bridgeError, resultCode);
                    }
                }
            }
        }

        // display result in UI
        if (resultToast > 0)
        {
            if (bridgeError.length () == 0)
            {
                // resultToast is a bit set: 1 shows the success toast, 2 the failure toast, 3 both
                // and 0 neither.
                if ((resultToast & 1) > 0)
                {
                    showToast (getApplicationContext (), getString (2132018334));
                }

                // invoke factory callback
                if (saveID.length () > 0)
                {
                    postDelayedRequest (saveID, bridgeID, 333);
                }
            }
            else
            {
                if ((resultToast & 2) > 0)
                {
                    showToast (getApplicationContext (), getString (2132018271));
                }
            }
        }
    }

    public void createScene (String bridgeURL, int linkButton, String txtToken, String bridgeID,
                             String sceneName,
                             String groupID,
                             boolean groupType,
                             ArrayList lights,
                             int milliTransition,
                             String saveID, int resultToast)
    {
        // Access cache
        Bridge bridge = globalData.getBridge (bridgeID);
        if (bridge == null)
        {
            globalData.showMessage (101, String.format (globalData.getString (2132018289), bridgeID), 10005);
            return;
        }

        // Build body
        String dynamics = (milliTransition > -1) ? String.format (Locale.ROOT, "\"dynamics\" : { \"duration\" : %d }, ", milliTransition) : "";

        String actions = "";
        // lights must be non-null; an empty list produces an empty actions array.
        for (int i = 0; i < lights.size (); i++)
        {
            Light l = (Light) lights.get (i);

            String jsonOn = !l.state.isOn () ? "false" : "true";
            String secPart = "";

            // 1) supports GRADIENT?
            if (l.state.getColorMode () == 4)
            {
                // gradient styled data
                String sGRD = "";
                // Points are joined with ", " and no trailing comma, and an empty point list
                // yields an empty points array.
                for (int j = 0; j < l.state.getPoints ().size (); j++)
                {
                    GeoPoint ip = (GeoPoint) l.state.getPoints ().get (j);
                    // Each point's latitude and longitude are sent as the x and y colour
                    // coordinates, rounded to two decimals.
                    String sGP = String.format (Locale.ROOT, "{ \"color\" : { \"xy\" : { \"x\" : %.2f, \"y\" : %.2f } } }", ip.getLatitude (), ip.getLongitude ());

                    // join points
                    if (j != 0)
                    {
                        sGP = String.format (Locale.ROOT, "%s, %s", sGRD, sGP);
                    }
                    sGRD = sGP;
                }

                // gradient mode and points
                sGRD = String.format (Locale.ROOT, "\"mode\" : \"interpolated_palette\", \"points\" : [ %s ]", sGRD);

                // dimming and on-data
                secPart = String.format (Locale.ROOT,
                                         "\"gradient\" : { %s },"
                                         + " \"on\" : { \"on\" : %s },"
                                         + " \"dimming\" : { \"brightness\" : %.2f }",
                                         sGRD,
                                         jsonOn,
                                         l.state.getBrightness () / 2.54f);

                // put all together
                secPart = String.format (Locale.ROOT, "{ \"action\" : { %s%s }, \"target\" : { \"rid\" : \"%s\", \"rtype\" : \"light\" } }", dynamics, secPart, l.lightID);
            }
            // 2) supports XY color?
            else if (l.state.getColorMode () == 1)
            {
                float[] xy = l.state.getXy ();
                String sXY = String.format (Locale.ROOT,
                                            "{ \"action\" : { %s\"color\" : { \"xy\" : { \"x\" : %.2f, \"y\" : %.2f } }, \"dimming\" : { \"brightness\" : %.2f }, \"on\" : { \"on\" : %s } }, \"target\" : { \"rid\" : \"%s\", \"rtype\" : \"light\" } }",
                                            dynamics, xy[0], xy[1], l.state.getBrightness () / 2.54f, jsonOn,
                                            l.lightID);

                // put all together
                secPart = sXY;
            }
            else if (l.state.getColorMode () == 2)
            {
                // build tag for CT only
                int mireds = 1000000 / l.getBrightness ();
                String sCT = String.format (Locale.ROOT,
                                            "{ \"action\" : { %s\"color_temperature\" : { \"mirek\" : %d }, \"dimming\" : { \"brightness\" : %.2f }, \"on\" : { \"on\" : %s } }, \"target\" : { \"rid\" : \"%s\", \"rtype\" : \"light\" } }",
                                            dynamics, mireds, l.state.getBrightness () / 2.54f, jsonOn,
                                            l.lightID);

                // put all together
                secPart = sCT;
            }
            else if (l.state.supportsColorTemperature ())
            {
                // build tag for all-but-color lights (v2)
                String sXY = String.format (Locale.ROOT,
                                            "{ \"action\" : { %s\"dimming\" : { \"brightness\" : %.2f }, \"on\" : { \"on\" : %s } }, \"target\" : { \"rid\" : \"%s\", \"rtype\" : \"light\" } }",
                                            dynamics, l.state.getBrightness () / 2.54f, jsonOn,
                                            l.lightID);
                secPart = sXY;
            }
            else
            {
                // build tag for all remaining lights, only on/off supported v2
                String sOnOff = String.format (Locale.ROOT,
                                               "{ \"action\" : { \"on\" : { \"on\" : %s } }, \"target\" : { \"rid\" : \"%s\", \"rtype\" : \"light\" } }",
                                               jsonOn,
                                               l.lightID);
                secPart = sOnOff;
            }

            // join actions
            if (i == 0)
            {
                actions = secPart;
            }
            else
            {
                actions = String.format (Locale.ROOT, "%s, %s", actions, secPart);
            }
        }

        // groupType true targets a room and false a zone, so groupID must name a group of that
        // kind.
        String targetID = groupType ? "room" : "zone";
        String body = String.format (Locale.ROOT,
                                     "{ \"type\" : \"scene\", \"metadata\" : { \"name\" : \"%s\", \"image\" : { \"rtype\" : \"public_image\", \"rid\" : \"%s\" } }, \"group\": { \"rid\" : \"%s\", \"rtype\" : \"%s\" }, \"actions\" : [ %s ] }",
                                     sceneName, "10081978-5277-42a1-b001-9aad69e092d3", groupID, targetID, actions);

        // get ready for Hue call
        int resultCode = -1;
        String resultStr = "";
        String errorStr = "";

        // Send request to Hue bridge
        try
        {
            HttpURLConnection httpcon =
                    openResourceConnection (bridgeURL, linkButton, txtToken, "POST",
                                            "/scene");

            OutputStreamWriter out = new OutputStreamWriter(httpcon.getOutputStream());
            out.write(body);
            out.flush();
            out.close();

            //Read: 201 counts as success (0), any other code is kept
            resultCode = httpcon.getResponseCode();
            int httpError = 0;
            // A created scene answers 201, so only 201 becomes resultCode 0 below, and any other
            // status is kept as the error code. The success check later tests for 0, not for 201.
            if (resultCode != HttpURLConnection.HTTP_CREATED)
            {
                httpError = resultCode;
            }

            // read the response, falling back to the error stream
            InputStream ie = null;
            // HttpURLConnection throws from getInputStream for error statuses, so the error stream
            // is read instead and resultCode keeps the raw HTTP status. When the input stream
            // opens, resultCode becomes 0 or the non-201 status.
            try { ie = httpcon.getInputStream (); } catch (Exception e0)
            {}
            if (ie == null)
            {
                try { ie = httpcon.getErrorStream (); } catch (Exception e1)
                { resultCode = httpError; }
            }
            else
            {
                resultCode = httpError;
            }

            // If the error stream is null as well, building the reader throws and the catch below
            // reports code 10001.
            BufferedReader br = new BufferedReader(new InputStreamReader(ie));
            StringBuffer response = new StringBuffer();

            String line;
            while ((line = br.readLine()) != null)
            {
                response.append(line);
            }
            br.close();
            resultStr = response.toString();

            httpcon.disconnect();
        } catch (Exception e2)
        {
            // keeping result empty => timeout - can not interpret
            errorStr = e2.getMessage ();
            if (errorStr == null)
            {
                errorStr = "Timeout";
            }

            // report back to UI thread
            globalData.showMessage (11, errorStr, 10001);

            resultCode = 10001;
        }

        // parse HUE result
        if (errorStr.length () == 0)
        {
            // The reply is interpreted only when no exception was reported, so an exception
            // message is never replaced.
            errorStr = ApiErrors.buildErrorMessage (globalData, 11, resultStr, resultCode);
        }

        // display result in UI
        if (resultToast > 0)
        {
            // Success needs both the 0 code set above and an empty message from buildErrorMessage.
            if (resultCode == 0 && errorStr.length () == 0)
            {
                if ((resultToast & 1) > 0)
                {
                    showToast (getApplicationContext (), getString (2132018334));
                }
            }
            else
            {
                if ((resultToast & 2) > 0)
                {
                    showToast (getApplicationContext (), getString (2132018272));
                }
            }
        }
    }

    public void fetchScene (String bridgeURL, String txtToken, String bridgeID,
                            String sceneID,
                            String saveID, int resultToast)
    {
        // Send request
        String errorStr = "";
        String responseStr = "";
        try
        {
            HttpURLConnection httpcon =
                    openDeleteConnection(bridgeURL, txtToken, bridgeID,
                                         "/scenes/" + sceneID);

            BufferedReader br = null;

            // No body is written. Only a 200 reply is read; any other status leaves responseStr
            // empty for buildFetchError to judge.
            if (httpcon.getResponseCode() == HttpURLConnection.HTTP_OK)
            {
                br = new BufferedReader(new InputStreamReader(httpcon.getInputStream()));
                StringBuffer response = new StringBuffer();

                String line;
                while ((line = br.readLine()) != null)
                {
                    response.append(line);
                }
                br.close();

                responseStr = response.toString();
            }
            // keeping result empty => timeout

            httpcon.disconnect();
        }
        catch (Exception e2)
        {
            // keeping result empty => timeout - can not interpret
            errorStr = e2.getMessage ();
            if (errorStr == null)
            {
                errorStr = "Timeout";
            }

            // report back to UI thread
            globalData.showMessage (13, errorStr, 10001);
        }

        // parse HUE result
        if (errorStr.length () == 0)
        {
            errorStr = ApiErrors.buildFetchError(globalData, 13, responseStr);
        }

        // display result in UI
        if (resultToast > 0)
        {
            if (errorStr.length () == 0)
            {
                if ((resultToast & 1) > 0)
                {
                    showToast (getApplicationContext (), getString (2132018339));
                }
            }
            else
            {
                if ((resultToast & 2) > 0)
                {
                    showToast (getApplicationContext (), getString (2132018271));
                }
            }
        }

        // invoke factory callback
        if (saveID.length () > 0)
        {
            // The callback runs whether or not the fetch succeeded.
            postDelayedRequest (saveID, bridgeID, 333);
        }
    }

    public void updateScene (String bridgeURL, int linkButton, String txtToken, String bridgeID,
                             String sceneID, String sceneName,
                             ArrayList fallbackColors,
                             int brightness,
                             double dynamicSpeed,
                             int colorTemperature,
                             String saveID, int resultToast)
    {
        // Access cache
        Bridge bridge = globalData.getBridge (bridgeID);
        if (bridge == null)
        {
            globalData.showMessage (101, String.format (globalData.getString (2132018289), bridgeID), 10005);
            return;
        }

        // Build body
        // => palette: CT and CL
        String sPalette = "\"palette\" : { \"color\" : [ ], \"color_temperature\" : [ ], \"dimming\" : [ ] }";
        // Without fallback colours, empty palette arrays are sent and colorTemperature is not
        // used.
        if (fallbackColors != null && fallbackColors.size() > 0)
        {
            // CL first ...
            String palette_CL = "";
            for (int i=0;i<fallbackColors.size();i++)
            {
                float[] xy = ApiErrors.toXy ((Integer) fallbackColors.get (i), "");
                // Every palette colour carries the same brightness, sent unscaled as a float with
                // two decimals.
                String ipCL = String.format (Locale.ROOT, "{ \"color\" : { \"xy\" : { \"x\" : %.2f, \"y\" : %.2f } }, \"dimming\" : { \"brightness\" : %.2f } }", xy[0], xy[1], (float) brightness);
                if (i == 0)
                {
                    palette_CL = ipCL;
                } else
                {
                    palette_CL = String.format(Locale.ROOT, "%s, %s", palette_CL, ipCL);
                }
            }
            // ... then CT
            int mireds = 1000000 / colorTemperature;
            String palette_CT = String.format(Locale.ROOT, "{ \"color_temperature\" : { \"mirek\" : %d }, \"dimming\" : { \"brightness\" : %.2f } }", mireds, (float) brightness);

            sPalette = String.format (Locale.ROOT, "\"palette\" : { \"color\" : [ %s ]," +
                                                   " \"color_temperature\" : [ %s ]," +
                                                   " \"dimming\" : [ { \"brightness\" : %.2f } ] }",
                                      palette_CL, palette_CT,
                                      (float) brightness);
        }

        // dynamicSpeed is narrowed to float and written with two decimals, e.g. 0.756 becomes
        // 0.76.
        String body = String.format (Locale.ROOT,
                                     "{ \"metadata\" : { \"name\" : \"%s\" }, \"speed\" : %.2f, %s }",
                                     sceneName, (float) dynamicSpeed, sPalette);

        // get ready for Hue call
        int resultCode = -1;
        String resultStr = "";
        String errorStr = "";

        // Send request to Hue bridge
        try
        {
            HttpURLConnection httpcon =
                    openResourceConnection(bridgeURL, linkButton, txtToken, "PUT",
                                         String.format(Locale.ROOT, "/scene/%s", sceneID));

            OutputStreamWriter out = new OutputStreamWriter(httpcon.getOutputStream());
            out.write(body);
            out.flush();
            out.close();

            //Read: 200 counts as success (0), any other code is kept
            resultCode = httpcon.getResponseCode();
            int httpError = 0;
            // Here a plain 200 counts as success and maps to resultCode 0. Any other status is
            // kept as the error code.
            if (resultCode != HttpURLConnection.HTTP_OK)
            {
                httpError = resultCode;
            }

            // read the response, falling back to the error stream
            InputStream ie = null;
            try { ie = httpcon.getInputStream(); } catch (Exception e0) { /* no effect */ }
            if (ie == null)
            {
                // A failure to get the error stream leaves the reader below with null, which
                // throws and ends in the catch with code 10001.
                try { ie = httpcon.getErrorStream(); } catch (Exception e1) { resultCode = httpError; }
            }
            else
            {
                resultCode = httpError;
            }

            BufferedReader br = new BufferedReader(new InputStreamReader(ie));
            StringBuffer response = new StringBuffer();

            String line;
            while ((line = br.readLine()) != null)
            {
                response.append(line);
            }
            br.close();

            resultStr = response.toString();

            httpcon.disconnect();
        }
        catch (Exception e2)
        {
            // keeping result empty => timeout - can not interpret
            errorStr = e2.getMessage ();
            if (errorStr == null)
            {
                errorStr = "Timeout";
            }

            // report back to UI thread
            globalData.showMessage (12, errorStr, 10001);

            resultCode = 10001;
        }

        // parse HUE result
        if (errorStr.length () == 0)
        {
            errorStr = ApiErrors.buildErrorMessage (globalData, 12, resultStr, resultCode);
        }

        // display result in UI
        if (resultToast > 0)
        {
            // Success needs resultCode 0 and an empty message from buildErrorMessage.
            if (resultCode == 0 && errorStr.length () == 0)
            {
                if ((resultToast & 1) > 0)
                {
                    showToast (getApplicationContext (), getString (2132018340));
                }
            }
            else
            {
                if ((resultToast & 2) > 0)
                {
                    showToast (getApplicationContext (), getString (2132018272));
                }
            }
        }
    }

    public void updateGroupScene (String bridgeURL, String txtToken, String bridgeID,
                                  Scene groupScene,
                                  String sceneName,
                                  ArrayList lightsOrNull,
                                  boolean storeLightState,
                                  int milliTransition,
                                  String saveID, int resultToast)
    {
        // Access cache
        Bridge bridge = globalData.getBridge (bridgeID);
        if (bridge == null)
        {
            globalData.showMessage (101, String.format (globalData.getString (2132018289), bridgeID), 10005);
            return;
        }

        // Build body
        String body = "";

        // careful in scene/group scene ... !
        if (groupScene.type == 2)
        {
            // For type 2 scenes the light list is ignored. Only the name is changed, plus the
            // transition time when current light states are stored.
            if (storeLightState)
            {
                body = String.format (Locale.ROOT,
                    "{ \"name\" : \"%1$s\", \"transitiontime\" : %2$d, \"storelightstate\" : true }",
                    sceneName, milliTransition);
            }
            else
            {
                body = String.format (Locale.ROOT, "{ \"name\" : \"%1$s\" }", sceneName);
            }
        }
        else if (lightsOrNull != null)
        {
            // draw scene data
            String lightTLC = "";
            // An empty but non-null list still sends storelightstate with an empty lights array.
            for (int i = 0; i < lightsOrNull.size(); i++)
            {
                lightTLC += "\"" + (String) lightsOrNull.get(i) + "\"";
                if (i < lightsOrNull.size() - 1)
                {
                    lightTLC += ", ";
                }
            }

            body = String.format(Locale.ROOT,
                                 "{ \"storelightstate\" : true, \"lights\" : [%1$s], \"name\" : \"%2$s\", \"transitiontime\" : %3$d }",
                                 lightTLC, sceneName, milliTransition);
        }
        else
        {
            // only name ...
            body = String.format(Locale.ROOT, "{ \"name\" : \"%1$s\" }", sceneName);
        }

        // Send request
        String errorStr = "";
        String responseStr = "";
        try
        {
            HttpURLConnection httpcon =
                    openMethodConnection(bridgeURL, txtToken, bridgeID,
                                         "PUT", "/scenes/" + groupScene.sceneID);

            OutputStreamWriter out = new OutputStreamWriter(httpcon.getOutputStream());
            out.write(body);
            out.flush();
            out.close();

            // Read
            BufferedReader br = null;
            // Only a 200 reply is read; any other status leaves responseStr empty for
            // buildFetchError to judge.
            if (httpcon.getResponseCode() == HttpURLConnection.HTTP_OK)
            {
                br = new BufferedReader(new InputStreamReader(httpcon.getInputStream()));
                StringBuffer response = new StringBuffer();

                String line;
                while ((line = br.readLine()) != null)
                {
                    response.append(line);
                }
                br.close();

                responseStr = response.toString();
            }
            // keeping result empty => timeout

            httpcon.disconnect();
        }
        catch (Exception e2)
        {
            // keeping result empty => timeout - can not interpret
            errorStr = e2.getMessage ();
            if (errorStr == null)
            {
                errorStr = "Timeout";
            }

            // report back to UI thread
            globalData.showMessage (12, errorStr, 10001);
        }

        // parse HUE result
        if (errorStr.length () == 0)
        {
            errorStr = ApiErrors.buildFetchError(globalData, 12, responseStr);
        }

        // display result in UI
        if (resultToast > 0)
        {
            if (errorStr.length () == 0)
            {
                if ((resultToast & 1) > 0)
                {
                    showToast (getApplicationContext (), getString (2132018340));
                }
            }
            else
            {
                if ((resultToast & 2) > 0)
                {
                    showToast (getApplicationContext (), getString (2132018271));
                }
            }
        }

        // store data in cache
        if (errorStr.length () == 0)
        {
            // The cache is updated only when no error message came back.
            bridge.setStatusText(groupScene.sceneID);
        }
        // invoke factory callback
        if (saveID.length () > 0)
        {
            // The callback runs whether or not the update succeeded.
            postDelayedRequest(saveID, bridgeID, 333);
        }
    }
}
