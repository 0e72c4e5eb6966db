package de.dravilix.all4hue.services;

import ColorMath.ApiErrors;

import android.app.IntentService;
import android.content.Intent;
import de.dravilix.all4hue.data.GlobalData;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.util.Locale;
import org.json.JSONObject;

/**
 * ServiceBridgeCommand
 *  can be used to perform different (simple) commands on a bridge.
 */
public class ServiceBridgeCommand extends IntentService {


    /**
     * Starts as null and is used by every command method, so it has to be assigned before any of
     * them runs.
     */
    private GlobalData globalData = null;


    /**
     * PUTs {"state":{"status":n}} to /sensors/<sensorId>. showToast is a bit mask: 1 shows the
     * success message, 2 the failure message, 3 covers both cases, 0 shows nothing.
     */
    public void setSensorStatus2(String ip, String username, String mac, String sensorId, int newStatus, String callbackAction, int showToast) {
        String result = "";
        String errorMsg = "";

        // Locale.ROOT keeps %d in ASCII digits; under a locale with other digits (e.g. Arabic) the
        // value would not be a valid JSON number.
        String jsonData = String.format(Locale.ROOT,
                "{ \"state\" : { \"status\" : %1$d } }",
                newStatus);

        try {

            HttpURLConnection conn = this.openMethodConnection(ip, username, mac, "PUT",
                    "/sensors/"+sensorId);

            // The body has to be fully written and closed before getResponseCode, which sends the
            // request and waits for the reply.
            OutputStreamWriter osw = new OutputStreamWriter(conn.getOutputStream());
            osw.write(jsonData);
            osw.flush();
            osw.close();

            // Only a 200 reply is read. Any other status leaves result empty without an exception,
            // and that empty result is still passed to describeError.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String inputLine;
                StringBuffer content = new StringBuffer();
                // readLine drops line breaks, so the body is joined into one line; this does not
                // change the JSON.
                while ((inputLine = in.readLine()) != null) {
                    content.append(inputLine);
                }
                in.close();

                result = content.toString();
            }

            conn.disconnect();

        } catch (Exception e) {
            errorMsg = e.getMessage();
            this.globalData.addMessage(35, errorMsg, 10001);
        }

        // errorMsg stays empty only when no exception occurred and describeError returns an empty
        // string. The toast logic treats that as success, and the callback below is posted in
        // either case.
        if (errorMsg.length() == 0) errorMsg = ApiErrors.describeError(this.globalData, 35, result);

        // Feedback for user (Toast)
        if (showToast > 0) {

            if (errorMsg.length() == 0) {

                if ((showToast & 1) > 0) showToast(getApplicationContext(), getString(2132018349));
            }
            else
            {
                if ((showToast & 2) > 0) showToast(getApplicationContext(), getString(2132018271));
            }
        }

        // callback?
        if (callbackAction.length() > 0) this.postDelayedRequest(callbackAction, mac, 333);
    }


    public void setSensorFlag(String ip, String username, String mac, String sensorId, boolean sensorFlag, String callbackAction, int showToast) {
        String result = "";
        String errorMsg = "";

        // The flag goes in as a bare JSON literal true or false, not as a quoted string.
        String jsonData = String.format(Locale.ROOT,
                "{ \"state\" : { \"flag\" : %1$s } }",
                (sensorFlag ? "true" : "false") );

        try {

            HttpURLConnection conn = this.openMethodConnection(ip, username, mac, "PUT",
                    "/sensors/"+sensorId);

            OutputStreamWriter osw = new OutputStreamWriter(conn.getOutputStream());
            osw.write(jsonData);
            osw.flush();
            osw.close();

            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String inputLine;
                StringBuffer content = new StringBuffer();
                while ((inputLine = in.readLine()) != null) {
                    content.append(inputLine);
                }
                in.close();

                result = content.toString();
            }

            conn.disconnect();

        } catch (Exception e) {
            errorMsg = e.getMessage();
            this.globalData.addMessage(35, errorMsg, 10001);
        }

        if (errorMsg.length() == 0) errorMsg = ApiErrors.describeError(this.globalData, 35, result);

        // Feedback for user (Toast)
        if (showToast > 0) {

            if (errorMsg.length() == 0) {

                if ((showToast & 1) > 0) showToast(getApplicationContext(), getString(2132018349));
            }
            else
            {
                if ((showToast & 2) > 0) showToast(getApplicationContext(), getString(2132018271));
            }
        }

        // callback?
        if (callbackAction.length() > 0) this.postDelayedRequest(callbackAction, mac, 333);
    }


    public void setTimezone(String ip, String username, String mac, String tz, String callbackAction, int showToast) {
        String result = "";
        String errorMsg = "";

        // Same flow as setSensorStatus2, but the timezone is PUT to /config.
        String jsonData = String.format("{ \"timezone\":\"%1$s\" }", tz);

        try {

            HttpURLConnection conn = this.openMethodConnection(ip, username, mac, "PUT", "/config");

            OutputStreamWriter osw = new OutputStreamWriter(conn.getOutputStream());
            osw.write(jsonData);
            osw.flush();
            osw.close();

            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String inputLine;
                StringBuffer content = new StringBuffer();
                while ((inputLine = in.readLine()) != null) {
                    content.append(inputLine);
                }
                in.close();

                result = content.toString();
            }

            conn.disconnect();

        } catch (Exception e) {
            errorMsg = e.getMessage();
            this.globalData.addMessage(71, errorMsg, 10001);
        }

        if (errorMsg.length() == 0) errorMsg = ApiErrors.describeError(this.globalData, 71, result);

        // Feedback for user (Toast)
        if (showToast > 0) {

            if (errorMsg.length() == 0) {

                if ((showToast & 1) > 0) showToast(getApplicationContext(), getString(2132018350));
            }
            else
            {
                if ((showToast & 2) > 0) showToast(getApplicationContext(), getString(2132018271));
            }
        }

        // callback?
        if (callbackAction.length() > 0) this.postDelayedRequest(callbackAction, mac, 333);
    }



    public void triggerTouchlink(String ip, String username, String mac, String callbackAction, int showToast) {
        String result = "";
        String errorMsg = "";

        //  The touchlink command can be initiated by PUTting "touchlink": true
        //  to the /api/<username>/config resource.
        //
        String jsonData = "{ \"touchlink\" : true }";

        try {

            HttpURLConnection conn = this.openMethodConnection(ip, username, mac, "PUT", "/config");

            OutputStreamWriter osw = new OutputStreamWriter(conn.getOutputStream());
            osw.write(jsonData);
            osw.flush();
            osw.close();

            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String inputLine;
                StringBuffer content = new StringBuffer();
                while ((inputLine = in.readLine()) != null) {
                    content.append(inputLine);
                }
                in.close();

                result = content.toString();
            }

            conn.disconnect();

        } catch (Exception e) {
            // Here the exception message is not added to globalData; it only selects the failure
            // toast.
            errorMsg = e.getMessage();
        }

        if (errorMsg.length() == 0) errorMsg = ApiErrors.describeError(this.globalData, 56, result);

        // Feedback for user (Toast)
        if (showToast > 0) {

            if (errorMsg.length() == 0) {

                if ((showToast & 1) > 0) showToast(getApplicationContext(), getString(2132018352));
            }
            else
            {
                if ((showToast & 2) > 0) showToast(getApplicationContext(), getString(2132018351));
            }
        }

        // callback?
        if (callbackAction.length() > 0) this.postDelayedRequest(callbackAction, mac, 333);
    }


    public void createUser(String ip, int port, boolean https, String mac, String deviceType, boolean generteClientKey, String callbackAction) {
        String result = "";
        String usernameCreated = "";
        String clientKey = "";
        boolean error = false;

        // "generateclientkey" is only added when asked for; the "clientkey" read back below
        // depends on it.
        String jsonData = generteClientKey ?
                  String.format("{ \"devicetype\" : \"%1$s\", \"generateclientkey\" : true }", deviceType) :
                  String.format("{ \"devicetype\" : \"%1$s\" }", deviceType);

        // Exceptions are swallowed here; they leave result empty, which the check below reports as
        // an error.
        try {

            // No username exists before this call, so none goes into the URL, and port and scheme
            // are passed in explicitly.
            HttpURLConnection conn = this.openCustomConnection(
                    ip, port, https,
                    "", // not using any username here
                    mac, // mac address of the bridge
                    "POST",
                    ""); // no path here


            OutputStreamWriter osw = new OutputStreamWriter(conn.getOutputStream());
            osw.write(jsonData);
            osw.flush();
            osw.close();

            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String inputLine;
                StringBuffer content = new StringBuffer();
                while ((inputLine = in.readLine()) != null) {
                    content.append(inputLine);
                }
                in.close();

                result = content.toString();
            }

            conn.disconnect();

        } catch (Exception e) {
        }

        // lese den Benutzer aus dem Ergebnis
        if (result.length() > 0) {


            //   [{"success":{"username":"newdeveloper"}}]

            // manchmal kommen die Daten in [ .. ] zurück, was mit dem JSONArray-Parser behandelt werden muss.
            // Idee: einfach wieder herausschneiden...?
            String result2 = result.replace("[","").replace("]", "");

            JSONObject json = null;
            try {
                // With the brackets cut out, a reply such as
                // [{"success":{"username":"newdeveloper"}}] parses as one plain object; a reply
                // whose element has no "success" key ends in the error branch below.
                json = new JSONObject(String.valueOf(result2));
            } catch (Exception e) {
            }
            if (json != null) {
                if (json.length() > 0) {

                    JSONObject json2 = null;
                    try {
                        // A "success" value that is not an object throws ClassCastException here,
                        // leaving json2 null and taking the error branch.
                        json2 = (JSONObject) json.get("success");
                    } catch (Exception e) {
                    }
                    if (json2 != null) {

                        // gefunden: eine Zeile
                        String s = "";
                        try {
                            s = json2.getString("username");
                        } catch (Exception e) {
                        }

                        if (s.length() > 0) {
                            usernameCreated = s;
                        }
                        else
                        {
                            error = true;
                        }


                        // The client key is optional: if the bridge sends none, clientKey stays
                        // empty and the call still counts as success.
                        try {
                            clientKey = json2.getString("clientkey");
                        } catch (Exception e) {
                        }
                    }
                    else
                    {
                        error = true;
                    }
                }
                else
                {
                    error = true;
                }
            }
            else
            {
                error = true;
            }

        }
        else
        {
            error = true;
        }


        // The failure broadcast carries only EXTRA_MAC; receivers tell failure from success by the
        // missing EXTRA_USERNAME and EXTRA_CLIENTKEY.
        if (error) {

            if (callbackAction.length() > 0) {

                Intent intentU = new Intent(callbackAction);
                intentU.putExtra("EXTRA_MAC", mac);
                sendBroadcast(intentU);
            }
        }
        else
        {
            if (callbackAction.length() > 0) {

                Intent intentU = new Intent(callbackAction);
                intentU.putExtra("EXTRA_USERNAME", usernameCreated);
                intentU.putExtra("EXTRA_CLIENTKEY", clientKey);
                intentU.putExtra("EXTRA_MAC", mac);
                // Restricts delivery to receivers in this app's own package, as the extras hold
                // the new username and client key.
                intentU.setPackage(getPackageName());
                sendBroadcast(intentU);
            }
        }
    }


    public void deleteWhitelistEntry(String ip, String username, String mac, String whitelistUser, String callbackAction, int showToast) {
        String result = "";
        String errorMsg = "";

        try {

            // No body is written for the delete; getResponseCode sends the request.
            HttpURLConnection conn = this.openDeleteConnection(ip, username, mac, "/config/whitelist/"+whitelistUser);

            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String inputLine;
                StringBuffer content = new StringBuffer();
                while ((inputLine = in.readLine()) != null) {
                    content.append(inputLine);
                }
                in.close();

                result = content.toString();
            }

            conn.disconnect();

        } catch (Exception e) {
            errorMsg = e.getMessage();
            this.globalData.addMessage(81, errorMsg, 10001);
        }

        if (errorMsg.length() == 0) errorMsg = ApiErrors.describeError(this.globalData, 81, result);

        // Feedback for user (Toast)
        if (showToast > 0) {

            if (errorMsg.length() == 0) {

                if ((showToast & 1) > 0) showToast(getApplicationContext(), getString(2132018357));
            }
            else
            {
                if ((showToast & 2) > 0) showToast(getApplicationContext(), getString(2132018271));
            }
        }

        // callback?
        if (callbackAction.length() > 0) this.postDelayedRequest(callbackAction, mac, 333);
    }


    public void setBridgeName(String ip, String username, String mac, String bridgeName, String callbackAction, int showToast) {
        String result = "";
        String errorMsg = "";

        String jsonData = String.format("{ \"name\":\"%1$s\" }", bridgeName);

        try {

            HttpURLConnection conn = this.openMethodConnection(ip, username, mac, "PUT", "/config");


            OutputStreamWriter osw = new OutputStreamWriter(conn.getOutputStream());
            osw.write(jsonData);
            osw.flush();
            osw.close();

            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String inputLine;
                StringBuffer content = new StringBuffer();
                while ((inputLine = in.readLine()) != null) {
                    content.append(inputLine);
                }
                in.close();

                result = content.toString();
            }

            conn.disconnect();

        } catch (Exception e) {
            errorMsg = e.getMessage();
            // An exception without a message gives null, which is replaced by "Timeout" so the log
            // entry and the length check below get a non-null string.
            if (errorMsg == null) errorMsg = "Timeout";
            this.globalData.addMessage(72, errorMsg, 10001);
        }

        if (errorMsg.length() == 0) errorMsg = ApiErrors.describeError(this.globalData, 72, result);

        // Feedback for user (Toast)
        if (showToast > 0) {

            if (errorMsg.length() == 0) {

                if ((showToast & 1) > 0) showToast(getApplicationContext(), getString(2132018323));
            }
            else
            {
                if ((showToast & 2) > 0) showToast(getApplicationContext(), getString(2132018271));
            }
        }

        // callback?
        if (callbackAction.length() > 0) this.postDelayedRequest(callbackAction, mac, 333);
    }


    public void setNetworkConfig(String ip, String username, String mac, boolean dhcp, String ipaddress, String gateway, String netmask, String callbackAction, int showToast) {
        String result = "";
        String errorMsg = "";

        // With dhcp true only the flag is sent, and ipaddress, gateway and netmask are ignored.
        // The format arguments follow the order ipaddress, netmask, gateway, which differs from
        // the parameter list.
        String jsonData = dhcp ? "{ \"dhcp\" : true }" : String.format("{ \"dhcp\" : false, \"ipaddress\" : \"%1$s\", \"netmask\" : \"%2$s\", \"gateway\" : \"%3$s\" }",
                ipaddress, netmask, gateway);

        try {

            HttpURLConnection conn = this.openMethodConnection(ip, username, mac, "PUT", "/config");

            OutputStreamWriter osw = new OutputStreamWriter(conn.getOutputStream());
            osw.write(jsonData);
            osw.flush();
            osw.close();

            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String inputLine;
                StringBuffer content = new StringBuffer();
                while ((inputLine = in.readLine()) != null) {
                    content.append(inputLine);
                }
                in.close();

                result = content.toString();
            }

            conn.disconnect();

        } catch (Exception e) {
            errorMsg = e.getMessage();
            this.globalData.addMessage(73, errorMsg, 10001);
        }

        if (errorMsg.length() == 0) errorMsg = ApiErrors.describeError(this.globalData, 73, result);

        // Feedback for user (Toast)
        if (showToast > 0) {

            if (errorMsg.length() == 0) {

                if ((showToast & 1) > 0) showToast(getApplicationContext(), getString(2132018324));
            }
            else
            {
                if ((showToast & 2) > 0) showToast(getApplicationContext(), getString(2132018271));
            }
        }

        // callback?
        if (callbackAction.length() > 0) this.postDelayedRequest(callbackAction, mac, 333);
    }


    /**
     * Reads /capabilities and broadcasts the "available" count for each resource type. A value
     * that could not be read stays -1, so a failed request still broadcasts, with all six counts
     * at -1.
     */
    public void fetchCapabilities(String ip, String username, String mac, String callbackAction) {
        String jsonData = "";
        int    available_lights    = -1;
        int    available_sensors   = -1;
        int    available_groups    = -1;
        int    available_scenes    = -1;
        int    available_schedules = -1;
        int    available_rules     = -1;

        try {

            // The response code is not checked. An error status (400 and above) makes
            // getInputStream throw, and that exception is swallowed, leaving jsonData empty.
            HttpURLConnection urlConnection = this.openGetConnection(ip, username, mac, "/capabilities");

            // read jsondata
            InputStream in = urlConnection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            String line;
            while ((line = reader.readLine()) != null) {
                jsonData += line;
            }
            reader.close();
            in.close();

            urlConnection.disconnect();

        } catch (Exception ex) {
        }



        if (jsonData.length() > 0) {

            // process jsondata
            JSONObject json = null;
            try {
                json = new JSONObject(jsonData);
            } catch (Exception ex) {
            }

            if (json != null) {
                if (json.length() > 0) {


                    JSONObject json2 = null;
                    json2 = null;
                    try {
                        // Each category is read on its own: a missing or non-object entry sets
                        // only that count to -1 and leaves the others unaffected.
                        json2 = (JSONObject) json.get("lights");
                    } catch (Exception ex) {
                    }
                    if (json2 != null) {

                        // get status
                        int i = -1;
                        try {
                            // A missing or non-integer "available" keeps i at -1.
                            i = json2.getInt("available");
                        } catch (Exception ex) {
                        }
                        available_lights = i;
                    }


                    json2 = null;
                    try {
                        json2 = (JSONObject) json.get("sensors");
                    } catch (Exception ex) {
                    }
                    if (json2 != null) {

                        // get status
                        int i = -1;
                        try {
                            i = json2.getInt("available");
                        } catch (Exception ex) {
                        }
                        available_sensors = i;
                    }


                    json2 = null;
                    try {
                        json2 = (JSONObject) json.get("groups");
                    } catch (Exception ex) {
                    }
                    if (json2 != null) {

                        // get status
                        int i = -1;
                        try {
                            i = json2.getInt("available");
                        } catch (Exception ex) {
                        }
                        available_groups = i;
                    }


                    json2 = null;
                    try {
                        json2 = (JSONObject) json.get("scenes");
                    } catch (Exception ex) {
                    }
                    if (json2 != null) {

                        // get status
                        int i = -1;
                        try {
                            i = json2.getInt("available");
                        } catch (Exception ex) {
                        }
                        available_scenes = i;
                    }


                    json2 = null;
                    try {
                        json2 = (JSONObject) json.get("schedules");
                    } catch (Exception ex) {
                    }
                    if (json2 != null) {

                        // get status
                        int i = -1;
                        try {
                            i = json2.getInt("available");
                        } catch (Exception ex) {
                        }
                        available_schedules = i;
                    }


                    json2 = null;
                    try {
                        json2 = (JSONObject) json.get("rules");
                    } catch (Exception ex) {
                    }
                    if (json2 != null) {

                        // get status
                        int i = -1;
                        try {
                            i = json2.getInt("available");
                        } catch (Exception ex) {
                        }
                        available_rules = i;
                    }
                }
            }
        }


        if (callbackAction.length() > 0) {

            Intent intent = new Intent(callbackAction);
            intent.putExtra("EXTRA_CAPA_LIGHTS_AVAILABLE", available_lights);
            intent.putExtra("EXTRA_CAPA_SENSORS_AVAILABLE", available_sensors);
            intent.putExtra("EXTRA_CAPA_GROUPS_AVAILABLE", available_groups);

            intent.putExtra("EXTRA_CAPA_SCENES_AVAILABLE", available_scenes);
            intent.putExtra("EXTRA_CAPA_SCHEDULES_AVAILABLE", available_schedules);
            intent.putExtra("EXTRA_CAPA_RULES_AVAILABLE", available_rules);

            intent.putExtra("EXTRA_MAC", mac);
            sendBroadcast(intent);
        }

    }


}
