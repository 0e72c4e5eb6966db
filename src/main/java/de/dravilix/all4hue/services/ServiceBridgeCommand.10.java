package de.dravilix.all4hue.services;

import ColorMath.ApiErrors;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.util.Locale;

public class ServiceBridgeCommand extends IntentService {

    private GlobalData globalData = null;
    private Handler handler = null;

    public ServiceBridgeCommand() {
        super("ServiceBridgeCommand");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        globalData = (GlobalData) this.getApplicationContext();
        Bundle extras = intent.getExtras();

        if (extras == null)
            return;
        dispatchCommand(extras);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread, so this Handler is bound to the main looper.
        // onHandleIntent runs on a worker thread and cannot create one there.
        handler = new Handler();
        return super.onStartCommand(intent, flags, startId);
    }

    // one GROUP request

    public void setGroupColorTemperature(String bridgeIP, String bridgeSecret, String bridgeUsername,
                                         String value, int colorTemperature, int transitionTime, String posId, int toast) {

        // Converts the color temperature to the reciprocal scale sent as "ct". The cast truncates:
        // 2500 gives 400, and 6500 gives 153 (from 153.8).
        final int mired = (int) (1E06 / colorTemperature);

        String stateChange;
        String transition = "";

        // With a transition time of 4, the key is left out and the body carries only the color
        // field. Any other value is appended, for example ", "transitiontime": 10".
        if (transitionTime != 4)
            transition = String.format(Locale.ROOT, ", \"transitiontime\": %d", transitionTime);

        stateChange = String.format(Locale.ROOT, "{ \"ct\": %d%s }", mired, transition);

        String response = "";
        Exception ex = null;
        HttpURLConnection urlConnection = null;
        OutputStreamWriter os;

        try {
            urlConnection = openMethodConnection(bridgeIP, bridgeSecret, bridgeUsername, "PUT",
                    "/groups/" + value + "/action");

            os = new OutputStreamWriter(urlConnection.getOutputStream());
            os.write(stateChange);
            os.flush();
            os.close();
            // The body is only read on HTTP 200. Any other status leaves response empty, and that
            // empty text is what checkResponse receives.
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(urlConnection.getInputStream()));
                StringBuffer sb = new StringBuffer();
                String tmp = "";
                while ((tmp = reader.readLine()) != null)
                    sb.append(tmp);
                reader.close();
                response = sb.toString();
            }
            urlConnection.disconnect();
        } catch (Exception e) {
            ex = e;
        }


        // check response validity
        String strErr = "";
        // A transport exception takes precedence. Its message becomes the error, and the bridge
        // reply is then not checked.
        if (ex != null) {
            strErr = ex.getMessage();
            globalData.addLogEntry(2, strErr, 10001);
        }
        // An empty strErr means success from here on. The toast and the follow-up request both key
        // off this.
        if (strErr.length() == 0) {
            strErr = ApiErrors.checkResponse(globalData, 2, response);
        }

        // toast is a bit mask. Bit 1 shows a toast on success and bit 2 on failure, so 3 shows
        // either and 0 shows nothing.
        if (toast > 0) {
            if (strErr.length() == 0) {
                if ((toast & 1) > 0) {
                    showToast(getApplicationContext(), getString(2132018269));
                }
            } else {
                if ((toast & 2) > 0) {
                    showToast(getApplicationContext(), getString(2132018271));
                }
            }
        }

        // A non-empty posId schedules a follow-up with a delay of 333. This runs whether or not
        // the command succeeded. The username is passed where DelayedRequest expects an address.
        if (posId.length() > 0)
            postDelayedRequest(posId, bridgeUsername, 333);
    }

    public void sendGroupCtIncrement(String bridgeIP, String bridgeSecret, String bridgeUsername,
                                     String value, int ctInc, int transitionTime, String posId, int toast) {


        String stateChange;
        String transition = "";

        if (transitionTime != 4)
            transition = String.format(Locale.ROOT, ", \"transitiontime\": %d", transitionTime);

        // ct_inc is relative, so ctInc may be negative. Unlike setGroupColorTemperature, it is
        // sent unconverted.
        stateChange = String.format(Locale.ROOT, "{ \"ct_inc\": %d%s }", ctInc, transition);

        String response = "";
        Exception ex = null;
        HttpURLConnection urlConnection = null;
        OutputStreamWriter os;

        try {
            urlConnection = openMethodConnection(bridgeIP, bridgeSecret, bridgeUsername, "PUT",
                    "/groups/" + value + "/action");

            os = new OutputStreamWriter(urlConnection.getOutputStream());
            os.write(stateChange);
            os.flush();
            os.close();
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(urlConnection.getInputStream()));
                StringBuffer sb = new StringBuffer();
                String tmp = "";
                while ((tmp = reader.readLine()) != null)
                    sb.append(tmp);
                reader.close();
                response = sb.toString();
            }
            urlConnection.disconnect();
        } catch (Exception e) {
            ex = e;
        }


        // check response validity
        String strErr = "";
        if (ex != null) {
            strErr = ex.getMessage();
            globalData.addLogEntry(2, strErr, 10001);
        }
        if (strErr.length() == 0) {
            strErr = ApiErrors.checkResponse(globalData, 2, response);
        }

        if (toast > 0) {
            if (strErr.length() == 0) {
                if ((toast & 1) > 0) {
                    showToast(getApplicationContext(), getString(2132018268));
                }
            } else {
                if ((toast & 2) > 0) {
                    showToast(getApplicationContext(), getString(2132018271));
                }
            }
        }

        if (posId.length() > 0)
            postDelayedRequest(posId, bridgeUsername, 333);
    }


    // one SENSOR request

    public void setSensorFlag2(String bridgeIP, String bridgeSecret, String bridgeUsername,
                               String value, boolean flag, String posId, int toast) {


        String stateChange;

        String flagStr = "false";
        if (flag) { flagStr = "true"; }
        // The flag is written as a bare JSON literal, true or false, not as a quoted string.
        stateChange = String.format(Locale.ROOT, "{ \"flag\":%1$s }", flagStr);

        String response = "";
        Exception ex = null;
        HttpURLConnection urlConnection = null;
        OutputStreamWriter os;

        try {
            urlConnection = openMethodConnection(bridgeIP, bridgeSecret, bridgeUsername, "PUT",
                    "/sensors/" + value + "/state");

            os = new OutputStreamWriter(urlConnection.getOutputStream());
            os.write(stateChange);
            os.flush();
            os.close();
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(urlConnection.getInputStream()));
                StringBuffer sb = new StringBuffer();
                String tmp = "";
                while ((tmp = reader.readLine()) != null)
                    sb.append(tmp);
                reader.close();
                response = sb.toString();
            }
            urlConnection.disconnect();
        } catch (Exception e) {
            ex = e;
        }


        // check response validity
        String strErr = "";
        if (ex != null) {
            strErr = ex.getMessage();
            // Sensor requests log and check under category 32, while the group requests use 2.
            globalData.addLogEntry(32, strErr, 10001);
        }
        if (strErr.length() == 0) {
            strErr = ApiErrors.checkResponse(globalData, 32, response);
        }

        if (toast > 0) {
            if (strErr.length() == 0) {
                if ((toast & 1) > 0) {
                    showToast(getApplicationContext(), getString(2132018346));
                }
            } else {
                if ((toast & 2) > 0) {
                    showToast(getApplicationContext(), getString(2132018271));
                }
            }
        }

        if (posId.length() > 0)
            postDelayedRequest(posId, bridgeUsername, 333);
    }


    public void setSensorSunOffsets(String bridgeIP, String bridgeSecret, String bridgeUsername,
                                    String value, String latitude, String longitude, int sunrise, int sunset,
                                    String posId, int toast) {

        // Both offsets are always sent, including zero.
        String stateChangeOffsets = String.format(Locale.ROOT, "{ \"sunriseoffset\": %1$d, \"sunsetoffset\": %2$d }",
                sunrise, sunset);
        String stateChangeOffsetsLongLat = String.format(Locale.ROOT, "{ \"sunriseoffset\": %1$d, \"sunsetoffset\": %2$d, \"long\": \"%3$s\", \"lat\": \"%4$s\" }",
                sunrise, sunset, longitude, latitude);
        // Coordinates are only sent when both are non-empty. If either is missing, only the two
        // offsets are written. Longitude and latitude go out as quoted JSON strings.
        String stateChange = (latitude.length() > 0 && longitude.length() > 0) ?
                            stateChangeOffsetsLongLat : stateChangeOffsets;

        String response = "";
        Exception ex = null;
        HttpURLConnection urlConnection = null;
        OutputStreamWriter os;

        try {
            // This writes to the sensor's config, whereas setSensorFlag2 writes to its state.
            urlConnection = openMethodConnection(bridgeIP, bridgeSecret, bridgeUsername, "PUT",
                    "/sensors/" + value + "/config");

            os = new OutputStreamWriter(urlConnection.getOutputStream());
            os.write(stateChange);
            os.flush();
            os.close();
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(urlConnection.getInputStream()));
                StringBuffer sb = new StringBuffer();
                String tmp = "";
                while ((tmp = reader.readLine()) != null)
                    sb.append(tmp);
                reader.close();
                response = sb.toString();
            }
            urlConnection.disconnect();
        } catch (Exception e) {
            ex = e;
        }


        // check response validity
        String strErr = "";
        if (ex != null) {
            strErr = ex.getMessage();
            globalData.addLogEntry(32, strErr, 10001);
        }
        if (strErr.length() == 0) {
            strErr = ApiErrors.checkResponse(globalData, 32, response);
        }

        if (toast > 0) {
            if (strErr.length() == 0) {
                if ((toast & 1) > 0) {
                    showToast(getApplicationContext(), getString(2132018346));
                }
            } else {
                if ((toast & 2) > 0) {
                    showToast(getApplicationContext(), getString(2132018271));
                }
            }
        }

        if (posId.length() > 0)
            postDelayedRequest(posId, bridgeUsername, 333);
    }


    // runs a request for one item on the bridge looked up by the given user
    public class DelayedRequest implements Runnable {

        private String itemId;
        private String bridgeAddress;
        private Bridge bridge = null;

        public DelayedRequest(String id, String address) {
            this.itemId = id;
            this.bridgeAddress = address;
            bridge = ServiceBridgeCommand.getGlobalData(ServiceBridgeCommand.this).getBridge(address);
        }

        @Override
        public void run() {
            Bridge currentBridge = bridge;
            // If no bridge matched at construction, run does nothing.
            if (currentBridge != null) {
                currentBridge.connect(ServiceBridgeCommand.getGlobalData(ServiceBridgeCommand.this), itemId,
                        ServiceBridgeCommand.getGlobalData(ServiceBridgeCommand.this).settings.easyMode);
            }
        }
    }


}
