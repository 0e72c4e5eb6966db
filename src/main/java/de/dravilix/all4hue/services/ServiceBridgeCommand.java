package de.dravilix.all4hue.services;

import ColorMath.ApiErrors;

import android.app.IntentService;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;
import de.dravilix.all4hue.data.GlobalData;
import scenes.SceneLoader;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Intent service that sends requests to a Hue bridge and reports the result by toast.
 */
public class ServiceBridgeCommand extends IntentService {

    /**
     * handler and globalData start out null and must both be assigned before any command runs.
     * Every toast is posted through handler, and every path logs or resolves errors through
     * globalData.
     */
    private Handler handler = null;
    private GlobalData globalData = null;

    // showAction: bit 1 shows a toast on success, bit 2 shows one on failure
    private void getGroup(String ip, String httpsUser, String bridgeId, String groupId,
                          String refDialog, int showAction) {

        // onParentError stays empty while no exception occurs. Only then is the bridge response
        // turned into an error text, so an exception message always takes precedence over the
        // body. Without a 200 status the body is not read and response stays empty.
        String onParentError = "";
        String response = "";

        try {
            HttpURLConnection urlConnection = openDeleteConnection(ip, httpsUser, bridgeId,
                    "/groups/" + groupId);

            // check if get was ok
            if (urlConnection.getResponseCode() == 200) {
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(urlConnection.getInputStream()));
                String iLine;
                StringBuffer sb = new StringBuffer();

                // readLine drops the line breaks, so a multi-line body is joined into one line.
                // JSON does not depend on them.
                while ((iLine = in.readLine()) != null) {
                    sb.append(iLine);
                }
                in.close();
                response = sb.toString();
            }
            urlConnection.disconnect();

        } catch (Exception e) {
            onParentError = e.getMessage();
            globalData.logMessage(3, onParentError, 10001);
        }
        if (onParentError.length() == 0) {
            onParentError = ApiErrors.getErrorText(globalData, 3, response);
        }

        // A zero or negative showAction never shows a toast. A value of 3 shows one for success
        // and for failure.
        if (showAction > 0) {
            if (onParentError.length() == 0) {
                if ((showAction & 1) > 0) {
                    showToast(getApplicationContext(), getString(2132018317));
                }
            } else if ((showAction & 2) > 0) {
                showToast(getApplicationContext(), getString(2132018271));
            }
        }

        // The follow-up for refDialog is queued whether the command succeeded or failed, and only
        // when refDialog is non-empty.
        if (refDialog.length() > 0) {
            postDelayedRequest(refDialog, bridgeId, 333);
        }

    } // getGroup

    /**
     * Builds the JSON body for a PUT on the group. A null groupLightIds leaves the lights key out,
     * so only the name and class are sent. An empty but non-null list sends "lights" : [] instead.
     * An empty className omits the class key.
     */
    private void updateGroup(String ip, String httpsUser, String bridgeId, String groupId,
                             String groupName, ArrayList groupLightIds, String className,
                             String refDialog, int showAction) {
        String onParentError = "";
        String response = "";

        String attributes = "";
        if (groupLightIds != null) {
            String lights = "";
            // For the IDs 1 and 4 this builds "1", "4" with the quotes, giving [ "1", "4" ] in the
            // body. Every element must be a String. The cast runs outside the try, so any other
            // type throws out of the method instead of being logged.
            for (int actLight = 0; actLight < groupLightIds.size(); actLight++) {
                lights += "\"" + (String) groupLightIds.get(actLight) + "\"";
                if (actLight < groupLightIds.size() - 1) {
                    lights += ", ";
                }
            }
            attributes = String.format("{ \"lights\" : [%1$s], \"name\" : \"%2$s\" }",
                    lights, groupName);
            if (className.length() > 0) {
                attributes = String.format("{ \"lights\" : [%1$s], \"name\" : \"%2$s\", "
                                + "\"class\" : \"%3$s\" }",
                        lights, groupName, className);
            }
        } else {
            attributes = String.format("{ \"name\" : \"%1$s\" }", groupName);
            if (className.length() > 0) {
                attributes = String.format("{ \"name\" : \"%1$s\", \"class\" : "
                        + "\"%2$s\" }", groupName, className);
            }
        }

        try {
            HttpURLConnection urlConnection = openMethodConnection(ip, httpsUser, bridgeId,
                    "PUT", "/groups/" + groupId);

            // The body must be written and the writer closed before getResponseCode.
            // HttpURLConnection sends the request on that call and accepts no further output
            // afterwards. The same order holds in every command below.
            OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
            wr.write(attributes);
            wr.flush();

            wr.close();

            if (urlConnection.getResponseCode() == 200) {
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(urlConnection.getInputStream()));
                String iLine;
                StringBuffer sb = new StringBuffer();

                while ((iLine = in.readLine()) != null) {
                    sb.append(iLine);
                }
                in.close();
                response = sb.toString();
            }
            urlConnection.disconnect();

        } catch (Exception e) {
            onParentError = e.getMessage();
            globalData.logMessage(2, onParentError, 10001);
        }

        if (onParentError.length() == 0) {
            onParentError = ApiErrors.getErrorText(globalData, 2, response);
        }

        if (showAction > 0) {
            if (onParentError.length() == 0) {
                if ((showAction & 1) > 0) {
                    showToast(getApplicationContext(), getString(2132018318));
                }
            } else if ((showAction & 2) > 0) {
                showToast(getApplicationContext(), getString(2132018271));
            }
        }

        if (refDialog.length() > 0) {
            postDelayedRequest(refDialog, bridgeId, 333);
        }

    } // updateGroup

    /**
     * Recalls sceneId through the group's action resource. Error and toast handling are the same
     * as in getGroup. Instead of a delayed request, a non-empty refDialog makes it reload the
     * recalled scene directly through SceneLoader.
     */
    private void recallScene(String ip, String httpsUser, String bridgeId, String groupId,
                             String sceneId, String refDialog, int showAction) {

        String onParentError = "";
        String response = "";

        String sceneStates = String.format(Locale.ROOT, "{ \"scene\" : \"%s\" }", sceneId);

        try {
            HttpURLConnection urlConnection = openMethodConnection(ip, httpsUser, bridgeId,
                    "PUT", "/groups/" + groupId + "/action");

            OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
            wr.write(sceneStates);
            wr.flush();

            wr.close();

            if (urlConnection.getResponseCode() == 200) {
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(urlConnection.getInputStream()));
                String iLine;
                StringBuffer sb = new StringBuffer();

                while ((iLine = in.readLine()) != null) {
                    sb.append(iLine);
                }
                in.close();
                response = sb.toString();
            }
            urlConnection.disconnect();

        } catch (Exception e) {
            onParentError = e.getMessage();
            globalData.logMessage(14, onParentError, 10001);
        }
        if (onParentError.length() == 0) {
            onParentError = ApiErrors.getErrorText(globalData, 14, response);
        }

        if (showAction > 0) {
            if (onParentError.length() == 0) {
                if ((showAction & 1) > 0) {
                    showToast(getApplicationContext(), getString(2132018333));
                }
            } else if ((showAction & 2) > 0) {
                showToast(getApplicationContext(), getString(2132018271));
            }
        }

        if (refDialog.length() > 0) {
            SceneLoader.readSceneFromHue(ip, httpsUser, bridgeId, globalData, sceneId, false,
                    refDialog, 0);
        }

    } // recallScene

    /**
     * bri_inc changes brightness relative to the current level, so a negative briSteps dims the
     * light.
     */
    private void adjustBrightness(String ip, String httpsUser, String bridgeId, String lightId,
                                  int briSteps, String refDialog, int showAction) {

        String onParentError = "";
        String response = "";

        // Locale.ROOT keeps %d in ASCII digits whatever the device locale is, so the bridge always
        // receives plain JSON numbers.
        String sceneStates = String.format(Locale.ROOT, "{ \"bri_inc\": %d }", briSteps);

        try {
            HttpURLConnection urlConnection
                    = openMethodConnection(ip, httpsUser, bridgeId,
                    "PUT", "/lights/" + lightId + "/state");

            OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
            wr.write(sceneStates);
            wr.flush();

            wr.close();

            if (urlConnection.getResponseCode() == 200) {
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(urlConnection.getInputStream()));
                String iLine;
                StringBuffer sb = new StringBuffer();

                while ((iLine = in.readLine()) != null) {
                    sb.append(iLine);
                }
                in.close();
                response = sb.toString();
            }
            urlConnection.disconnect();

        } catch (Exception e) {
            onParentError = e.getMessage();
            globalData.logMessage(52, onParentError, 10001);
        }
        if (onParentError.length() == 0) {
            onParentError = ApiErrors.getErrorText(globalData, 52, response);
        }

        if (showAction > 0) {
            if (onParentError.length() == 0) {
                if ((showAction & 1) > 0) {
                    showToast(getApplicationContext(), getString(2132018263));
                }
            } else if ((showAction & 2) > 0) {
                showToast(getApplicationContext(), getString(2132018271));
            }
        }

        if (refDialog.length() > 0) {
            postDelayedRequest(refDialog, bridgeId, 333);
        }

    } // adjustBrightness

    /**
     * Sets an absolute brightness together with a fade time. The bridge counts transitiontime in
     * steps of 100 ms, so 10 fades over one second.
     */
    private void setBrightness(String ip, String httpsUser, String bridgeId, String lightId,
                               int briValue, int transTime, String refDialog, int showAction) {
        String onParentError = "";
        String response = "";

        String sceneStates = String.format(Locale.ROOT, "{ \"bri\": %d, \"transitiontime\" : %d }", briValue, transTime);

        try {
            HttpURLConnection urlConnection
                    = openMethodConnection(ip, httpsUser, bridgeId,
                    "PUT", "/lights/" + lightId + "/state");

            OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
            wr.write(sceneStates);
            wr.flush();

            wr.close();

            if (urlConnection.getResponseCode() == 200) {
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(urlConnection.getInputStream()));
                String iLine;
                StringBuffer sb = new StringBuffer();

                while ((iLine = in.readLine()) != null) {
                    sb.append(iLine);
                }
                in.close();
                response = sb.toString();
            }
            urlConnection.disconnect();

        } catch (Exception e) {
            onParentError = e.getMessage();
            globalData.logMessage(52, onParentError, 10001);
        }
        if (onParentError.length() == 0) {
            onParentError = ApiErrors.getErrorText(globalData, 52, response);
        }

        if (showAction > 0) {
            if (onParentError.length() == 0) {
                if ((showAction & 1) > 0) {
                    showToast(getApplicationContext(), getString(2132018264));
                }
            } else if ((showAction & 2) > 0) {
                showToast(getApplicationContext(), getString(2132018271));
            }
        }

        if (refDialog.length() > 0) {
            postDelayedRequest(refDialog, bridgeId, 333);
        }

    } // setBrightness

    /**
     * Toast.makeText needs a thread with a Looper, so the toast is posted through handler rather
     * than shown directly. context and message are final so the anonymous Runnable can capture
     * them.
     */
    private void showToast(final Context context, final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setColorXy(String ip, String httpsUser, String bridgeId, String lightId,
                            double colorX, double colorY, String refDialog, int showAction) {
        String response = "";
        String onParentError = "";
        // Locale.ROOT keeps the decimal point. Under a German locale %.4f would print 0,3127,
        // which is not valid JSON. Both coordinates are rounded to four decimals, for example
        // 0.31271 becomes 0.3127.
        String sceneStates = String.format(Locale.ROOT, "{ \"xy\": [ %.4f, %.4f ] }", colorX, colorY);

        try {
            HttpURLConnection urlConnection
                    = openMethodConnection(ip, httpsUser, bridgeId,
                    "PUT", "/lights/" + lightId + "/state");

            OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
            wr.write(sceneStates);
            wr.flush();

            wr.close();

            if (urlConnection.getResponseCode() == 200) {
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(urlConnection.getInputStream()));
                String iLine;
                StringBuffer sb = new StringBuffer();

                while ((iLine = in.readLine()) != null) {
                    sb.append(iLine);
                }
                in.close();
                response = sb.toString();
            }
            urlConnection.disconnect();

        } catch (Exception e) {
            onParentError = e.getMessage();
            globalData.logMessage(52, onParentError, 10001);
        }
        if (onParentError.length() == 0) {
            onParentError = ApiErrors.getErrorText(globalData, 52, response);
        }

        if (showAction > 0) {
            if (onParentError.length() == 0) {
                if ((showAction & 1) > 0) {
                    showToast(getApplicationContext(), getString(2132018265));
                }
            } else if ((showAction & 2) > 0) {
                showToast(getApplicationContext(), getString(2132018271));
            }
        }

        if (refDialog.length() > 0) {
            postDelayedRequest(refDialog, bridgeId, 333);
        }

    } // setColorXy

    /**
     * The conversion divides in double and truncates. For example, 6500 K gives 153.8, sent as
     * 153, and 2700 K gives 370.37, sent as 370. A kelvin of 0 yields Infinity, which the int cast
     * turns into Integer.MAX_VALUE. A negative kelvin gives a negative ct.
     */
    private void setColorTemperature(String ip, String httpsUser, String bridgeId, String lightId,
                                     int kelvin, String refDialog, int showAction) {
        String response = "";
        String onParentError = "";

        // the bridge expects the color temperature in mired
        int ct = (int) (1E06 / kelvin);
        String sceneStates = String.format(Locale.ROOT, "{ \"ct\": %d }", ct);


        try {
            HttpURLConnection urlConnection
                    = openMethodConnection(ip, httpsUser, bridgeId,
                    "PUT", "/lights/" + lightId + "/state");

            OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
            wr.write(sceneStates);
            wr.flush();

            wr.close();

            if (urlConnection.getResponseCode() == 200) {
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(urlConnection.getInputStream()));
                String iLine;
                StringBuffer sb = new StringBuffer();

                while ((iLine = in.readLine()) != null) {
                    sb.append(iLine);
                }
                in.close();
                response = sb.toString();
            }
            urlConnection.disconnect();

        } catch (Exception e) {
            onParentError = e.getMessage();
            globalData.logMessage(52, onParentError, 10001);
        }
        if (onParentError.length() == 0) {
            onParentError = ApiErrors.getErrorText(globalData, 52, response);
        }

        if (showAction > 0) {
            if (onParentError.length() == 0) {
                if ((showAction & 1) > 0) {
                    showToast(getApplicationContext(), getString(2132018321));
                }
            } else if ((showAction & 2) > 0) {
                showToast(getApplicationContext(), getString(2132018271));
            }
        }

        if (refDialog.length() > 0) {
            postDelayedRequest(refDialog, bridgeId, 333);
        }

    } // setColorTemperature

    private void setColorLoop(String ip, String httpsUser, String bridgeId, String lightId,
                              boolean loop, String refDialog, int showAction) {
        String response = "";
        String onParentError = "";
        // true sends the colorloop effect and false sends "none", which ends a running loop. Only
        // %s is formatted, so the locale does not affect the body.
        String sceneStates = String.format("{ \"effect\": \"%s\" }", (loop ? "colorloop" : "none"));

        try {
            HttpURLConnection urlConnection
                    = openMethodConnection(ip, httpsUser, bridgeId,
                    "PUT", "/lights/" + lightId + "/state");

            OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
            wr.write(sceneStates);
            wr.flush();

            wr.close();

            if (urlConnection.getResponseCode() == 200) {
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(urlConnection.getInputStream()));
                String iLine;
                StringBuffer sb = new StringBuffer();

                while ((iLine = in.readLine()) != null) {
                    sb.append(iLine);
                }
                in.close();
                response = sb.toString();
            }
            urlConnection.disconnect();

        } catch (Exception e) {
            onParentError = e.getMessage();
            globalData.logMessage(52, onParentError, 10001);
        }
        if (onParentError.length() == 0) {
            onParentError = ApiErrors.getErrorText(globalData, 52, response);
        }

        if (showAction > 0) {
            if (onParentError.length() == 0) {
                if ((showAction & 1) > 0) {
                    showToast(getApplicationContext(), getString(2132018321));
                }
            } else if ((showAction & 2) > 0) {
                showToast(getApplicationContext(), getString(2132018271));
            }
        }

        if (refDialog.length() > 0) {
            postDelayedRequest(refDialog, bridgeId, 333);
        }

    } // setColorLoop

    /**
     * Unlike the other commands, this one connects through openResourceConnection with port and
     * onRemote rather than httpsUser and bridgeId. The path is /light/<lightId> and the effect
     * sits inside an effects object. The body is read for any status, and success is judged by
     * status as well as error text.
     */
    private void setLightEffect(String ip, int port, String onRemote, String bridgeId,
                                String lightId, String effekt, String refDialog, int showAction) {
        String response = "";
        String onParentError = "";
        String path, sceneStates;
        int reqErrorId = 0, httpResponse = 0;

        path = String.format(Locale.ROOT, "/light/%s", lightId);

        sceneStates = String.format(Locale.ROOT, "{\"effects\": {\"effect\": \"%s\"}}", effekt);

        try {
            HttpURLConnection urlConnection
                    = openResourceConnection(ip, port, onRemote,
                    "PUT", path);

            OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
            wr.write(sceneStates);
            wr.flush();
            wr.close();

            httpResponse = urlConnection.getResponseCode();
            // reqErrorId keeps the status only when it is not 200, so it stays 0 on success.
            if (httpResponse != 200) {
                reqErrorId = httpResponse;
            }

            // the error body is read when no regular response is available
            InputStream is;
            // HttpURLConnection throws from getInputStream for error statuses, so the error stream
            // is tried next to still get the body the server sent.
            try {
                is = urlConnection.getInputStream();
            } catch (Exception e) {
                is = null;
            }
            if (is == null) {
                try {
                    is = urlConnection.getErrorStream();
                } catch (Exception e) {
                    httpResponse = reqErrorId;
                }
            } else {
                httpResponse = reqErrorId;
            }

            // From here httpResponse is 0 only for a 200 whose body came from getInputStream.
            // Otherwise it holds the status code, and the success check below requires 0 rather
            // than 200.
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(is));
            String iLine;
            StringBuffer sb = new StringBuffer();

            while ((iLine = in.readLine()) != null) {
                sb.append(iLine);
            }
            in.close();
            response = sb.toString();

            urlConnection.disconnect();

        } catch (Exception e) {
            onParentError = e.getMessage();
            // getMessage may return null, and the substitute keeps the length check below from
            // throwing.
            if (onParentError == null) {
                onParentError = "Timeout";
            }
            globalData.logMessage(58, onParentError, 10001);
            // A nonzero httpResponse makes the toast logic treat the request as failed even when
            // the exception message is empty.
            httpResponse = 10001;
        }
        if (onParentError.length() == 0) {
            // Both the body and httpResponse are passed, because here the body may be the error
            // stream's content for any status.
            onParentError = ApiErrors.getErrorTextForCode(globalData, 58, response, httpResponse);
        }

        if (showAction > 0) {
            // Success needs both a zero status marker and an empty error text. Either one alone
            // shows the failure toast.
            if (httpResponse == 0 && onParentError.length() == 0) {
                if ((showAction & 1) > 0) {
                    showToast(getApplicationContext(), getString(2132018336));
                }
            } else if ((showAction & 2) > 0) {
                showToast(getApplicationContext(), getString(2132018272));
            }
        }

    } // setLightEffect

    /**
     * Error and toast handling are the same as in getGroup, with 53 passed to logMessage and
     * getErrorText.
     */
    private void getLight(String ip, String httpsUser, String bridgeId, String lightId,
                          String refDialog, int showAction) {
        String response = "";
        String onParentError = "";

        try {
            HttpURLConnection urlConnection = openDeleteConnection(ip, httpsUser, bridgeId,
                    "/lights/" + lightId);

            // check if get was ok
            if (urlConnection.getResponseCode() == 200) {
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(urlConnection.getInputStream()));
                String iLine;
                StringBuffer sb = new StringBuffer();

                while ((iLine = in.readLine()) != null) {
                    sb.append(iLine);
                }
                in.close();
                response = sb.toString();
            }
            urlConnection.disconnect();

        } catch (Exception e) {
            onParentError = e.getMessage();
            globalData.logMessage(53, onParentError, 10001);
        }
        if (onParentError.length() == 0) {
            onParentError = ApiErrors.getErrorText(globalData, 53, response);
        }

        if (showAction > 0) {
            if (onParentError.length() == 0) {
                if ((showAction & 1) > 0) {
                    showToast(getApplicationContext(), getString(2132018319));
                }
            } else if ((showAction & 2) > 0) {
                showToast(getApplicationContext(), getString(2132018271));
            }
        }

        if (refDialog.length() > 0) {
            postDelayedRequest(refDialog, bridgeId, 333);
        }

    } // getLight

    /**
     * Sends the new name in a PUT on the light resource. lightName is inserted into the JSON as it
     * is.
     */
    private void renameLight(String ip, String httpsUser, String bridgeId, String lightId,
                             String lightName, String refDialog, int showAction) {
        String response = "";
        String onParentError = "";

        String attributes = String.format("{ \"name\": \"%s\" }", lightName);

        try {
            HttpURLConnection urlConnection = openMethodConnection(ip, httpsUser, bridgeId,
                    "PUT", "/lights/" + lightId);

            OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
            wr.write(attributes);
            wr.flush();

            wr.close();

            if (urlConnection.getResponseCode() == 200) {
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(urlConnection.getInputStream()));
                String iLine;
                StringBuffer sb = new StringBuffer();

                while ((iLine = in.readLine()) != null) {
                    sb.append(iLine);
                }
                in.close();
                response = sb.toString();
            }
            urlConnection.disconnect();

        } catch (Exception e) {
            onParentError = e.getMessage();
            globalData.logMessage(52, onParentError, 10001);
        }
        if (onParentError.length() == 0) {
            onParentError = ApiErrors.getErrorText(globalData, 52, response);
        }

        if (showAction > 0) {
            if (onParentError.length() == 0) {
                if ((showAction & 1) > 0) {
                    showToast(getApplicationContext(), getString(2132018321));
                }
            } else if ((showAction & 2) > 0) {
                showToast(getApplicationContext(), getString(2132018271));
            }
        }

        if (refDialog.length() > 0) {
            postDelayedRequest(refDialog, bridgeId, 333);
        }

    } // renameLight

} // ServiceBridgeCommand
