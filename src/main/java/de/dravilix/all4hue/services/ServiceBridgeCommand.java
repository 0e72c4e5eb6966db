/*
 * Receives command intents on the IntentService worker thread and turns each into one HTTP
 * exchange with a Hue bridge. dispatchCommand reads the integer EXTRA_COMMAND together with the
 * ip, username and mac extras, then calls the matching request method. Most methods build a JSON
 * body with String.format and send it through the openXxxConnection helpers. Those helpers use the
 * v1 path /api/<username> over HTTP or HTTPS, as the stored bridge settings decide, or the v2 path
 * /clip/v2/resource with a key header. Each method passes one fixed number both to
 * globalData.logEvent and to ApiErrors, which turns the reply into error text; empty text means
 * success. Results go back as toasts selected by a two-bit flag, as broadcasts for reads, or as a
 * DelayedRequest posted 333 ms later. Calls must come in order: onStartCommand creates the
 * main-thread handler used by showToast and postDelayedRequest, and onHandleIntent sets globalData
 * before any command runs.
 */
package de.dravilix.all4hue.services;

import ColorMath.ApiErrors;

import android.app.IntentService;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;
import de.dravilix.all4hue.data.GlobalData;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Locale;
import android.content.Intent;
import android.os.Bundle;
import de.dravilix.all4hue.data.Bridge;
import bridge.api.HueTrustManager;
import de.dravilix.all4hue.R;
import de.dravilix.all4hue.effects.HueEffect;
import de.dravilix.all4hue.effects.bonfire_entertain.HueEffectBonfireEntertain;
import de.dravilix.all4hue.effects.colorloop_entertain.HueEffectColorLoopEntertain;
import de.dravilix.all4hue.effects.disco_entertain.HueEffectDiscoEntertain;
import java.io.IOException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import model.Scene;
import app.hue.ui.Schedule;
import androidx.core.app.NotificationCompat;
import de.dravilix.all4hue.components.MyAction;
import org.json.JSONObject;
import app.hue.ui.HueJsonParser;
import d2.LightInfo;
import de.dravilix.all4hue.components.MyCondition;
import org.json.JSONArray;
import app.hue.ui.GeoPoint;
import java.util.Date;
import app.hue.ui.AppUtils;
import java.text.SimpleDateFormat;
import java.util.Iterator;

/**
 * Intent service that sends requests to a Hue bridge and reports the result by toast.
 */
public class ServiceBridgeCommand extends IntentService {

    /**
     * Created in onStartCommand, which Android calls on the main thread, so Runnables posted
     * through it run on the main thread and not on the worker thread that handles intents. Each
     * new start command replaces the previous instance, and both showToast and postDelayedRequest
     * need it to be non-null.
     */
    private Handler handler = null;
    /**
     * The application object, cast from the application context in onHandleIntent before each
     * dispatch. The request methods read bridge settings, preferences, the effect and action lists
     * and logEvent from it, so it must be assigned before any of them runs.
     */
    private GlobalData globalData = null;

    // showAction: bit 1 shows a toast on success, bit 2 shows one on failure
    private void getGroup(String ip, String httpsUser, String bridgeId, String groupId,
                          String refDialog, int showAction) {

        // Holds the failure text. It is the exception message if the request throws, otherwise
        // whatever ApiErrors.getErrorText derives from the body. An empty string after both steps
        // is the only thing that selects the success toast.
        String onParentError = "";
        // Stays empty when the status is not 200, so in that case ApiErrors is handed an empty
        // body to judge.
        String response = "";

        try {
            // Opens the connection through openDeleteConnection, which sets the DELETE method on
            // /api/<httpsUser>/groups/<groupId>. The scheme and port come from the bridge stored
            // for bridgeId, or from the preferences if none is stored.
            HttpURLConnection urlConnection = openDeleteConnection(ip, httpsUser, bridgeId,
                    "/groups/" + groupId);

            // check if get was ok
            if (urlConnection.getResponseCode() == 200) {
                // Reads the body only for status 200. readLine strips the line breaks, so the
                // lines are concatenated into one string.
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
            // Releases the connection after the body has been read or skipped. It is reached only
            // when nothing above threw.
            urlConnection.disconnect();

        } catch (Exception e) {
            // getMessage may return null. The fallback "Timeout" keeps onParentError non-empty,
            // and that is what marks the failure below.
            onParentError = e.getMessage();
            if (onParentError == null) {
                onParentError = "Timeout";
            }
            // The first argument, 3, is the same value passed to ApiErrors.getErrorText below, so
            // the log entry and the reply check refer to the same operation. 10001 is the code
            // logged for exceptions throughout this class.
            globalData.logEvent(3, onParentError, 10001);
        }
        // ApiErrors is asked only when nothing was thrown, so an exception message is never
        // replaced by text derived from the body.
        if (onParentError.length() == 0) {
            onParentError = ApiErrors.getErrorText(globalData, 3, response);
        }

        // With showAction 2 a successful request stays silent and a failed one shows the error
        // toast. With 3, exactly one of the two toasts appears.
        if (showAction > 0) {
            if (onParentError.length() == 0) {
                if ((showAction & 1) > 0) {
                    // getString resolves a string resource id on the worker thread. Only the
                    // display is moved to the main thread, by showToast.
                    showToast(getApplicationContext(), getString(2132018317));
                }
            } else if ((showAction & 2) > 0) {
                showToast(getApplicationContext(), getString(2132018271));
            }
        }

        // A non-empty refDialog schedules a DelayedRequest for bridgeId 333 ms later. An empty one
        // skips it, whether the request succeeded or not.
        if (refDialog.length() > 0) {
            postDelayedRequest(refDialog, bridgeId, 333);
        }

    } // getGroup

    /**
     * Renames a group, and replaces its light list when groupLightIds is given, by a PUT of a JSON
     * body to /groups/<groupId>. A non-empty className adds a class field. The result is reported
     * by toast and followed by the delayed request, as in the other v1 writers.
     */
    private void updateGroup(String ip, String httpsUser, String bridgeId, String groupId,
                             String groupName, ArrayList groupLightIds, String className,
                             String refDialog, int showAction) {
        String onParentError = "";
        String response = "";

        String attributes = "";
        // A null list builds a body with no lights field at all. An empty list builds "lights" :
        // [], so the two cases send different requests.
        if (groupLightIds != null) {
            String lights = "";
            // Joins the ids as quoted strings separated by ", " and skips the separator after the
            // last index. For example, ids 1 and 4 give "1", "4" inside the brackets.
            for (int actLight = 0; actLight < groupLightIds.size(); actLight++) {
                // The cast assumes every element is a String. Another type throws
                // ClassCastException outside the try block, which ends the handling of this
                // intent.
                lights += "\"" + (String) groupLightIds.get(actLight) + "\"";
                if (actLight < groupLightIds.size() - 1) {
                    lights += ", ";
                }
            }
            // Positional indices keep lights first and name second. For example, name Desk and ids
            // 1 and 4 give { "lights" : ["1", "4"], "name" : "Desk" }.
            attributes = String.format("{ \"lights\" : [%1$s], \"name\" : \"%2$s\" }",
                    lights, groupName);
            // The class variant replaces the two-field body instead of appending to it, so the
            // order stays lights, name, class.
            if (className.length() > 0) {
                attributes = String.format("{ \"lights\" : [%1$s], \"name\" : \"%2$s\", "
                                + "\"class\" : \"%3$s\" }",
                        lights, groupName, className);
            }
        } else {
            // Without a light list, only the name, and optionally the class, is written.
            attributes = String.format("{ \"name\" : \"%1$s\" }", groupName);
            if (className.length() > 0) {
                attributes = String.format("{ \"name\" : \"%1$s\", \"class\" : "
                        + "\"%2$s\" }", groupName, className);
            }
        }

        try {
            // openMethodConnection enables output so a body can be written. The request is
            // completed when getResponseCode is called after the writer is closed.
            HttpURLConnection urlConnection = openMethodConnection(ip, httpsUser, bridgeId,
                    "PUT", "/groups/" + groupId);

            // OutputStreamWriter uses the platform default charset, which is UTF-8 on Android, so
            // names with non-ASCII characters are sent in UTF-8.
            OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
            wr.write(attributes);
            wr.flush();

            // Closing the writer finishes the request body. It must happen before the status is
            // read.
            wr.close();

            // Only a 200 reply is read. Any other status leaves response empty for ApiErrors.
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
            // A null message becomes "Timeout", so the failure text is never empty after an
            // exception.
            onParentError = e.getMessage();
            if (onParentError == null) onParentError = "Timeout";
            // 2 here is the same value used by the group action writers further down, such as
            // setGroupColorTemperature and sendGroupCtIncrement.
            globalData.logEvent(2, onParentError, 10001);
        }

        if (onParentError.length() == 0) {
            // Runs only when no exception was recorded. Empty text from ApiErrors is treated as
            // success.
            onParentError = ApiErrors.getErrorText(globalData, 2, response);
        }

        if (showAction > 0) {
            if (onParentError.length() == 0) {
                if ((showAction & 1) > 0) {
                    // The success message is a separate resource from the one used by getGroup.
                    // The failure message resource is shared by most v1 commands.
                    showToast(getApplicationContext(), getString(2132018318));
                }
            } else if ((showAction & 2) > 0) {
                showToast(getApplicationContext(), getString(2132018271));
            }
        }

        // The refresh is scheduled regardless of success, so a caller that passes refDialog always
        // gets a delayed request after the toast.
        if (refDialog.length() > 0) {
            postDelayedRequest(refDialog, bridgeId, 333);
        }

    } // updateGroup

    /**
     * Activates a scene on a group through the v1 API by a PUT of { "scene" : sceneId } to
     * /groups/<groupId>/action. Here refDialog leads to a direct call of Scene.sendSceneEdit
     * instead of a delayed request.
     */
    private void recallScene(String ip, String httpsUser, String bridgeId, String groupId,
                             String sceneId, String refDialog, int showAction) {

        String onParentError = "";
        String response = "";

        // Locale.ROOT keeps formatting independent of the device language. For a %s argument it
        // changes nothing, and sceneId is inserted as given.
        String sceneStates = String.format(Locale.ROOT, "{ \"scene\" : \"%s\" }", sceneId);

        try {
            // The path ends in /action, so the scene is applied to the group rather than written
            // into the group resource.
            HttpURLConnection urlConnection = openMethodConnection(ip, httpsUser, bridgeId,
                    "PUT", "/groups/" + groupId + "/action");

            OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
            wr.write(sceneStates);
            wr.flush();

            wr.close();

            // Only a 200 reply is read. Other statuses leave response empty.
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
            if (onParentError == null) onParentError = "Timeout";
            // 14 is shared with recallActiveScene and recallDynamicScene, so all scene recalls log
            // and classify under the same value.
            globalData.logEvent(14, onParentError, 10001);
        }
        if (onParentError.length() == 0) {
            // Empty text here is the success condition for the toast below.
            onParentError = ApiErrors.getErrorText(globalData, 14, response);
        }

        if (showAction > 0) {
            if (onParentError.length() == 0) {
                if ((showAction & 1) > 0) {
                    // The success toast uses its own string resource for a recalled scene.
                    showToast(getApplicationContext(), getString(2132018333));
                }
            } else if ((showAction & 2) > 0) {
                showToast(getApplicationContext(), getString(2132018271));
            }
        }

        // A non-empty refDialog is handed to Scene.sendSceneEdit together with the connection
        // data, false and 0. That call runs directly on this worker thread after the toast has
        // been queued.
        if (refDialog.length() > 0) {
            Scene.sendSceneEdit(ip, httpsUser, bridgeId, globalData, sceneId, false,
                    refDialog, 0);
        }

    } // recallScene

    /**
     * Changes one light's brightness relative to its current value by a PUT of { "bri_inc":
     * briSteps } to /lights/<lightId>/state. The sign passes through %d unchanged, so -30 gives {
     * "bri_inc": -30 }.
     */
    private void adjustBrightness(String ip, String httpsUser, String bridgeId, String lightId,
                                  int briSteps, String refDialog, int showAction) {

        String onParentError = "";
        String response = "";

        // Locale.ROOT keeps %d in plain ASCII digits whatever the device language is.
        String sceneStates = String.format(Locale.ROOT, "{ \"bri_inc\": %d }", briSteps);

        try {
            // The state sub-resource is written, not the light itself, so only the brightness
            // field changes.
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
            if (onParentError == null) onParentError = "Timeout";
            // 52 is shared by the single-light commands here: setBrightness, setColorXy,
            // setColorTemperature, setColorLoop and renameLight.
            globalData.logEvent(52, onParentError, 10001);
        }
        if (onParentError.length() == 0) {
            onParentError = ApiErrors.getErrorText(globalData, 52, response);
        }

        if (showAction > 0) {
            if (onParentError.length() == 0) {
                if ((showAction & 1) > 0) {
                    // The success message resource is the same one incrementGroupBrightness uses.
                    showToast(getApplicationContext(), getString(2132018263));
                }
            } else if ((showAction & 2) > 0) {
                showToast(getApplicationContext(), getString(2132018271));
            }
        }

        // The refresh is posted for bridgeId, which the dispatcher fills with the bridge MAC.
        if (refDialog.length() > 0) {
            postDelayedRequest(refDialog, bridgeId, 333);
        }

    } // adjustBrightness

    /**
     * Sets an absolute brightness and a transition time by a PUT to /lights/<lightId>/state. Both
     * numbers are sent as given. Unlike the group writers, a transition of 4 is still written into
     * the body.
     */
    private void setBrightness(String ip, String httpsUser, String bridgeId, String lightId,
                               int briValue, int transTime, String refDialog, int showAction) {
        String onParentError = "";
        String response = "";

        // briValue 200 and transTime 4 give { "bri": 200, "transitiontime" : 4 }. Locale.ROOT
        // keeps both numbers in ASCII digits.
        String sceneStates = String.format(Locale.ROOT, "{ \"bri\": %d, \"transitiontime\" : %d }", briValue, transTime);

        try {
            // Same light state resource as adjustBrightness. The two differ only in the body.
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
            if (onParentError == null) onParentError = "Timeout";
            // Logged under 52, like the other single-light state writers.
            globalData.logEvent(52, onParentError, 10001);
        }
        if (onParentError.length() == 0) {
            onParentError = ApiErrors.getErrorText(globalData, 52, response);
        }

        if (showAction > 0) {
            if (onParentError.length() == 0) {
                if ((showAction & 1) > 0) {
                    // The success message resource matches the one setGroupBrightness uses for
                    // groups.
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
     * Posts the toast to handler instead of showing it directly, because the callers run on the
     * IntentService worker thread and handler was created on the main thread. context and message
     * are final so the anonymous Runnable can capture them. The toast appears after the calling
     * method has moved on.
     */
    private void showToast(final Context context, final String message) {
        // post only queues the Runnable. If the main thread is busy, the toast shows later than
        // the request finished.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // LENGTH_SHORT is used for every message in this class.
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sets one light's color as xy chromaticity by a PUT of { "xy": [ x, y ] } to
     * /lights/<lightId>/state, with error handling under 52.
     */
    private void setColorXy(String ip, String httpsUser, String bridgeId, String lightId,
                            double colorX, double colorY, String refDialog, int showAction) {
        String response = "";
        String onParentError = "";
        // %.4f rounds to four decimals, and Locale.ROOT forces a dot as decimal separator. In a
        // locale such as German a comma would break the JSON array. For example, 0.31271 and 0.329
        // give [ 0.3127, 0.3290 ].
        String sceneStates = String.format(Locale.ROOT, "{ \"xy\": [ %.4f, %.4f ] }", colorX, colorY);

        try {
            HttpURLConnection urlConnection
                    = openMethodConnection(ip, httpsUser, bridgeId,
                    "PUT", "/lights/" + lightId + "/state");

            OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
            wr.write(sceneStates);
            wr.flush();

            wr.close();

            // Only a 200 reply is read. Otherwise ApiErrors gets an empty body.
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
            if (onParentError == null) onParentError = "Timeout";
            globalData.logEvent(52, onParentError, 10001);
        }
        if (onParentError.length() == 0) {
            onParentError = ApiErrors.getErrorText(globalData, 52, response);
        }

        if (showAction > 0) {
            if (onParentError.length() == 0) {
                if ((showAction & 1) > 0) {
                    // The success message resource is separate from the group variant in
                    // setGroupColorXY.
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
     * Sets one light's color temperature, converting kelvin to the mired value ct before the PUT
     * to /lights/<lightId>/state.
     */
    private void setColorTemperature(String ip, String httpsUser, String bridgeId, String lightId,
                                     int kelvin, String refDialog, int showAction) {
        String response = "";
        String onParentError = "";

        // the bridge expects the color temperature in mired
        int ct = (int) (1E06 / kelvin);
        // ct was computed above by dividing the double 1E06 and truncating to int: 6500 K gives
        // 153 and 2700 K gives 370. Because the division is in double, kelvin 0 gives Infinity,
        // which the int cast turns into Integer.MAX_VALUE without throwing.
        String sceneStates = String.format(Locale.ROOT, "{ \"ct\": %d }", ct);


        try {
            // Same state resource as the other single-light writers.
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
            if (onParentError == null) onParentError = "Timeout";
            // Logged under 52, like the other single-light writers.
            globalData.logEvent(52, onParentError, 10001);
        }
        if (onParentError.length() == 0) {
            onParentError = ApiErrors.getErrorText(globalData, 52, response);
        }

        if (showAction > 0) {
            if (onParentError.length() == 0) {
                if ((showAction & 1) > 0) {
                    // This success message resource is also used by setColorLoop and renameLight.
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

    /**
     * Starts or stops the colorloop effect of one light. true sends { "effect": "colorloop" },
     * false sends "none". An overload with an int mode does the same for a group.
     */
    private void setColorLoop(String ip, String httpsUser, String bridgeId, String lightId,
                              boolean loop, String refDialog, int showAction) {
        String response = "";
        String onParentError = "";
        // No Locale is needed because the only argument is one of two fixed strings.
        String sceneStates = String.format("{ \"effect\": \"%s\" }", (loop ? "colorloop" : "none"));

        try {
            // Writes to the light's state resource, like the other per-light commands.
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
            if (onParentError == null) onParentError = "Timeout";
            // Logged under 52, like the other single-light writers.
            globalData.logEvent(52, onParentError, 10001);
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

    private void setLightEffect(String ip, int port, String onRemote, String bridgeId,
                                String lightId, String effekt, String refDialog, int showAction) {
        String response = "";
        String onParentError = "";
        String path, sceneStates;
        // At the end, httpResponse is 0 for status 200, the status code for anything else, or
        // 10001 when the exchange throws. reqErrorId holds the non-200 code while the streams are
        // tried.
        int reqErrorId = 0, httpResponse = 0;

        // v2 paths are appended after /clip/v2/resource, so this gives
        // /clip/v2/resource/light/<lightId>.
        path = String.format(Locale.ROOT, "/light/%s", lightId);

        // For example, effekt "candle" gives {"effects": {"effect": "candle"}}. The string is
        // inserted as given.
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
            // A status of 200 leaves reqErrorId at 0. Any other status is remembered as the error
            // code.
            if (httpResponse != 200) {
                reqErrorId = httpResponse;
            }

            // the error body is read when no regular response is available
            InputStream is;
            // HttpURLConnection.getInputStream throws for error statuses such as 4xx. The null
            // result then sends the code to the error stream, so the bridge's error JSON still
            // reaches ApiErrors.
            try {
                is = urlConnection.getInputStream();
            } catch (Exception e) {
                is = null;
            }
            if (is == null) {
                try {
                    is = urlConnection.getErrorStream();
                } catch (Exception e) {
                    // Reached only if getErrorStream itself throws. The code is then reduced to
                    // reqErrorId, which already equals the non-200 status.
                    httpResponse = reqErrorId;
                }
            } else {
                // A readable input stream means a non-error status. The code becomes 0 for 200, or
                // stays as the status, for example 207.
                httpResponse = reqErrorId;
            }

            // Reads whichever stream was chosen. If getErrorStream returned null, the reader
            // constructor throws and the catch reports the failure with 10001.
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
            if (onParentError == null) {
                onParentError = "Timeout";
            }
            globalData.logEvent(58, onParentError, 10001);
            // 10001 replaces the status, so any exception fails the zero-code check below.
            httpResponse = 10001;
        }
        if (onParentError.length() == 0) {
            // Both the body and the numeric result go to ApiErrors, so the status can also
            // influence the error text.
            onParentError = ApiErrors.getErrorTextForCode(globalData, 58, response, httpResponse);
        }

        if (showAction > 0) {
            // Success needs both a zero code and empty text. For example, a 404 shows the failure
            // toast even if the error text came back empty.
            if (httpResponse == 0 && onParentError.length() == 0) {
                if ((showAction & 1) > 0) {
                    showToast(getApplicationContext(), getString(2132018336));
                }
            } else if ((showAction & 2) > 0) {
                // The failure toast uses a different resource from the v1 commands; the v2 methods
                // here share it.
                showToast(getApplicationContext(), getString(2132018272));
            }
        }

    } // setLightEffect

    /**
     * Sends the request built by openDeleteConnection, which uses the DELETE method, to
     * /lights/<lightId>. The reply is checked under 53, with the toast and delayed request handled
     * as in the other v1 commands.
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
            if (onParentError == null) onParentError = "Timeout";
            // 53 is used only by this method in this class.
            globalData.logEvent(53, onParentError, 10001);
        }
        if (onParentError.length() == 0) {
            onParentError = ApiErrors.getErrorText(globalData, 53, response);
        }

        if (showAction > 0) {
            if (onParentError.length() == 0) {
                if ((showAction & 1) > 0) {
                    // The success message resource for this command is separate from the state
                    // writers.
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
     * Renames one light by a PUT of { "name": lightName } to /lights/<lightId>, the light resource
     * itself rather than its state. Logging and error text use 52, like the light state writers.
     */
    private void renameLight(String ip, String httpsUser, String bridgeId, String lightId,
                             String lightName, String refDialog, int showAction) {
        String response = "";
        String onParentError = "";

        // The name is inserted without Locale because it is a plain %s. For example, Lamp gives {
        // "name": "Lamp" }.
        String attributes = String.format("{ \"name\": \"%s\" }", lightName);

        try {
            // The path has no /state suffix, so the attribute is written on the light resource
            // itself.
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
            if (onParentError == null) onParentError = "Timeout";
            globalData.logEvent(52, onParentError, 10001);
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




    /**
     * IntentService needs a name for its worker thread; this name labels the thread that runs
     * onHandleIntent.
     */
    public ServiceBridgeCommand() {
        super("ServiceBridgeCommand");
    }

    /**
     * Runs on the worker thread, one intent at a time in arrival order, so commands from this
     * service never overlap. globalData is refreshed from the application context before each
     * dispatch. An intent without extras does nothing.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // The cast requires the application class to be GlobalData.
        globalData = (GlobalData) this.getApplicationContext();
        Bundle extras = intent.getExtras();

        // getExtras returns null when the intent carries no extras, so nothing is dispatched then.
        if (extras == null)
            return;
        dispatchCommand(extras);
    }

    /**
     * Called on the main thread for each start, before the intent is queued, so the Handler
     * created here is bound to the main looper. It must exist before super.onStartCommand passes
     * the intent to the worker thread that posts to it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handler = new Handler();
        // The superclass queues the intent for onHandleIntent and returns its own restart mode.
        return super.onStartCommand(intent, flags, startId);
    }

    // one GROUP request

    public void setGroupColorTemperature(String bridgeIP, String bridgeSecret, String bridgeUsername,
                                         String value, int colorTemperature, int transitionTime, String posId, int toast) {

        // Sets a group's color temperature; the dispatcher passes ip, username and mac in that
        // order as the first three arguments. Kelvin becomes mired by truncating division: 5500,
        // the dispatcher default, gives 181 and 2000 gives 500. A zero argument gives
        // Integer.MAX_VALUE, because 1E06 is a double.
        final int mired = (int) (1E06 / colorTemperature);

        String stateChange;
        String transition = "";

        // A transitionTime of 4 sends no transitiontime field. Any other value, including 0, is
        // appended after a comma.
        if (transitionTime != 4)
            transition = String.format(Locale.ROOT, ", \"transitiontime\": %d", transitionTime);

        // For example, ct 181 with transition 10 gives { "ct": 181, "transitiontime": 10 }, and
        // with 4 gives { "ct": 181 }.
        stateChange = String.format(Locale.ROOT, "{ \"ct\": %d%s }", mired, transition);

        String response = "";
        // The exception is kept for the check after the try instead of being handled inside the
        // catch.
        Exception ex = null;
        HttpURLConnection urlConnection = null;
        OutputStreamWriter os;

        try {
            // bridgeSecret fills the username-key position and bridgeUsername the position looked
            // up as a bridge MAC, because the dispatcher passes ip, username and mac in that
            // order.
            urlConnection = openMethodConnection(bridgeIP, bridgeSecret, bridgeUsername, "PUT",
                    "/groups/" + value + "/action");

            os = new OutputStreamWriter(urlConnection.getOutputStream());
            os.write(stateChange);
            os.flush();
            os.close();
            // HTTP_OK is 200. Any other status leaves response empty.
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
            // Disconnects only on the normal path. After an exception, ex is set and the catch
            // ends the try.
            urlConnection.disconnect();
        } catch (Exception e) {
            ex = e;
        }


        // check response validity
        String strErr = "";
        // The stored exception's message becomes the error text and is logged under 2 with 10001.
        if (ex != null) {
            strErr = ex.getMessage();
            globalData.logEvent(2, strErr, 10001);
        }
        // Without an exception, ApiErrors derives the text from the body under 2, the value shared
        // by the group action writers.
        if (strErr.length() == 0) {
            strErr = ApiErrors.getErrorText(globalData, 2, response);
        }

        if (toast > 0) {
            if (strErr.length() == 0) {
                if ((toast & 1) > 0) {
                    // The success message resource is specific to the group color temperature.
                    showToast(getApplicationContext(), getString(2132018269));
                }
            } else {
                if ((toast & 2) > 0) {
                    showToast(getApplicationContext(), getString(2132018271));
                }
            }
        }

        // posId is the item handed to the delayed request, and bridgeUsername, the MAC, selects
        // the bridge.
        if (posId.length() > 0)
            postDelayedRequest(posId, bridgeUsername, 333);
    }

    /**
     * Shifts a group's color temperature by a relative amount with a PUT of { "ct_inc": ctInc } to
     * /groups/<value>/action. The value is sent unconverted, and the argument order matches
     * setGroupColorTemperature.
     */
    public void sendGroupCtIncrement(String bridgeIP, String bridgeSecret, String bridgeUsername,
                                     String value, int ctInc, int transitionTime, String posId, int toast) {


        String stateChange;
        String transition = "";

        // As in setGroupColorTemperature, 4 omits the transition and every other value is written.
        if (transitionTime != 4)
            transition = String.format(Locale.ROOT, ", \"transitiontime\": %d", transitionTime);

        // For example, ctInc -50 with the default transition gives { "ct_inc": -50 }, and with 20
        // gives { "ct_inc": -50, "transitiontime": 20 }.
        stateChange = String.format(Locale.ROOT, "{ \"ct_inc\": %d%s }", ctInc, transition);

        String response = "";
        Exception ex = null;
        HttpURLConnection urlConnection = null;
        OutputStreamWriter os;

        try {
            // The group's action resource applies the change to every light in the group.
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
        // An exception's message becomes the error text and is logged under 2.
        if (ex != null) {
            strErr = ex.getMessage();
            globalData.logEvent(2, strErr, 10001);
        }
        if (strErr.length() == 0) {
            strErr = ApiErrors.getErrorText(globalData, 2, response);
        }

        if (toast > 0) {
            if (strErr.length() == 0) {
                if ((toast & 1) > 0) {
                    // The success message resource for this relative change differs from the
                    // absolute one.
                    showToast(getApplicationContext(), getString(2132018268));
                }
            } else {
                if ((toast & 2) > 0) {
                    showToast(getApplicationContext(), getString(2132018271));
                }
            }
        }

        // The refresh goes to the bridge identified by bridgeUsername, which holds the MAC.
        if (posId.length() > 0)
            postDelayedRequest(posId, bridgeUsername, 333);
    }


    // one SENSOR request

    public void setSensorFlag2(String bridgeIP, String bridgeSecret, String bridgeUsername,
                               String value, boolean flag, String posId, int toast) {


        String stateChange;

        // flagStr is a JSON boolean literal, so the body is { "flag":true } or { "flag":false },
        // without quotes.
        String flagStr = "false";
        if (flag) { flagStr = "true"; }
        // %1$s is the only argument. Locale.ROOT has no effect on it.
        stateChange = String.format(Locale.ROOT, "{ \"flag\":%1$s }", flagStr);

        String response = "";
        Exception ex = null;
        HttpURLConnection urlConnection = null;
        OutputStreamWriter os;

        try {
            // Targets /sensors/<value>/state, so the flag is written inside the sensor's state.
            // setSensorFlag sends the same value nested under "state" to /sensors/<id> instead.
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
        // An exception's message becomes the error text, logged under 32.
        if (ex != null) {
            strErr = ex.getMessage();
            globalData.logEvent(32, strErr, 10001);
        }
        if (strErr.length() == 0) {
            // 32 is shared with the other sensor config and state writers, such as
            // setSensorSunOffsets, setSensorStatus and setSensorThresholds.
            strErr = ApiErrors.getErrorText(globalData, 32, response);
        }

        if (toast > 0) {
            if (strErr.length() == 0) {
                if ((toast & 1) > 0) {
                    // The success message resource is shared by most sensor writers in this class.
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


    /**
     * Writes sunrise and sunset offsets to /sensors/<value>/config, and adds long and lat only
     * when both strings are non-empty. The offsets are integers sent as given, and the coordinates
     * are sent as JSON strings exactly as they arrive.
     */
    public void setSensorSunOffsets(String bridgeIP, String bridgeSecret, String bridgeUsername,
                                    String value, String latitude, String longitude, int sunrise, int sunset,
                                    String posId, int toast) {

        // The offsets-only body. For example, 30 and -15 give { "sunriseoffset": 30,
        // "sunsetoffset": -15 }.
        String stateChangeOffsets = String.format(Locale.ROOT, "{ \"sunriseoffset\": %1$d, \"sunsetoffset\": %2$d }",
                sunrise, sunset);
        // Positional indices put longitude before latitude in the body, although latitude comes
        // first in the parameter list. For example, "50.0000N" and "10.0000E" give "long":
        // "10.0000E", "lat": "50.0000N".
        String stateChangeOffsetsLongLat = String.format(Locale.ROOT, "{ \"sunriseoffset\": %1$d, \"sunsetoffset\": %2$d, \"long\": \"%3$s\", \"lat\": \"%4$s\" }",
                sunrise, sunset, longitude, latitude);
        // Both bodies are built up front and one is chosen. If only one coordinate is present,
        // neither is sent.
        String stateChange = (latitude.length() > 0 && longitude.length() > 0) ?
                            stateChangeOffsetsLongLat : stateChangeOffsets;

        String response = "";
        Exception ex = null;
        HttpURLConnection urlConnection = null;
        OutputStreamWriter os;

        try {
            // The offsets and coordinates go to the sensor's config resource, not its state.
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
            // Logged under 32, like the other sensor config writers.
            globalData.logEvent(32, strErr, 10001);
        }
        if (strErr.length() == 0) {
            strErr = ApiErrors.getErrorText(globalData, 32, response);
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

	

	
	/**
	 * Sets a light's power-on behaviour by a PUT of a startup object to /lights/<id_v1>/config. A
	 * mode of "custom", compared ignoring case, embeds customsettings raw as JSON, so it must
	 * already be a valid JSON value; any other mode is quoted and sent alone.
	 */
	private void setStartupMode(String ip, String username_key, String bridge_id, String id_v1, String mode,
			String customsettings, String requestUID, int options) {
		HttpURLConnection connection = null;
		String result = "";
		String error = "";
		String params = "";

		// equalsIgnoreCase accepts "Custom" as well, but the body always writes the lowercase
		// "custom".
		if (mode.equalsIgnoreCase("custom")) {
			// For example, customsettings {"bri":254} gives { "startup" : { "mode": "custom",
			// "customsettings": {"bri":254} } }. The string is not quoted, so plain text would
			// produce invalid JSON.
			params = String.format(Locale.ROOT, "{ \"startup\" : { \"mode\": \"custom\", \"customsettings\": %s } }", customsettings);
		} else {
			// Other modes are placed in quotes unchanged. For example, powerfail gives { "startup"
			// : { "mode": "powerfail" } }.
			params = String.format(Locale.ROOT, "{ \"startup\" : { \"mode\": \"%s\" } }", mode);
		}

		try {
			String api_cmd = String.format(Locale.ROOT, "/lights/%s/config", id_v1);
			// The config sub-resource of the light receives the startup object.
			connection = openMethodConnection(ip, username_key, bridge_id, "PUT", api_cmd);
			
			//write the command to the request
			OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
            writer.write(params);
            writer.flush();
            writer.close();
			
			int response = connection.getResponseCode();
            // Only a 200 reply is read into result.
            if (response == HttpURLConnection.HTTP_OK) {
            	BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuffer buffer = new StringBuffer();
                String line = "";
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
            	reader.close();
            	result = buffer.toString();
            }
            
            connection.disconnect();

		} catch (Exception ex) {
			// The exception message is used directly as the error text and logged under 57.
			error = ex.getMessage();
			globalData.logEvent(57, error, 10001);
		}

		if (error.length() == 0) {
			// 57 is used for both the log and the reply check of this command.
			error = ApiErrors.getErrorText(globalData, 57, result);
		}
		
		if (options > 0) {
			if (error.length() == 0) {
				if ((options & 1) > 0) {
					// The message comes from a named resource, unlike the numeric ids elsewhere in
					// this class.
					showToast(getApplicationContext(), getString(R.string.toast_cmd_setlightstartupmode_success));
				}
			} else {
				if ((options & 2) > 0) {
					showToast(getApplicationContext(), getString(R.string.toast_cmd_error));
				}
			}
		}
		
		// requestUID selects the item for the delayed request on bridge_id.
		if (requestUID.length() > 0) {
			postDelayedRequest(requestUID, bridge_id, 333);
		}
	}
	
	// Switch light power (on or off)
	private void setLightPower(String ip, String username_key, String bridge_id, String id_v1, boolean new_state,
			String requestUID, int options) {
		HttpURLConnection connection = null;
		String result = "";
		String error = "";
		String params = "";

		// Compose request parameter (JSON)
		String transitiontime = "";
		// Only switching off can get the zero transition. Switching on never sends a transition
		// field.
		if (!new_state) {
			if (globalData.preferences.lightsFastOff) {
    			// Off states: add transitiontime if enabled = 0.0 sec
    			transitiontime = String.format(Locale.ROOT, ", \"transitiontime\": 0");
			}
		}
		
		// No Locale is needed because both arguments are strings. Off with lightsFastOff gives {
		// "on": false, "transitiontime": 0 }, and on gives { "on": true }.
		params = String.format("{ \"on\": %1$s%2$s }", new_state ? "true" : "false", transitiontime);

		try {
			// Compose request URL and execute
			String api_cmd = String.format(Locale.ROOT, "/lights/%s/state", id_v1);
			// id_v1 is the v1 light number inserted into /lights/<id>/state.
			connection = openMethodConnection(ip, username_key, bridge_id, "PUT", api_cmd);
			
			//write the command to the request
			OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
            writer.write(params);
            writer.flush();
            writer.close();

			int response = connection.getResponseCode();
            if (response == HttpURLConnection.HTTP_OK) {
            	BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuffer buffer = new StringBuffer();
                String line = "";
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
            	reader.close();
            	result = buffer.toString();
            }
            
            connection.disconnect();

		} catch (Exception ex) {
			error = ex.getMessage();
			// Logged under 55, which this command also uses for ApiErrors.
			globalData.logEvent(55, error, 10001);
		}

		if (error.length() == 0) {
			error = ApiErrors.getErrorText(globalData, 55, result);
		}

		if (options > 0) {
			if (error.length() == 0) {
				if ((options & 1) > 0) {
					// Separate success messages are shown for on and off.
					showToast(getApplicationContext(), new_state ? getString(R.string.toast_cmd_lightson_success) : getString(R.string.toast_cmd_lightsoff_success));
				}
			} else {
				if ((options & 2) > 0) {
					showToast(getApplicationContext(), getString(R.string.toast_cmd_error));
				}
			}
		}
		
		if (requestUID.length() > 0) {
			postDelayedRequest(requestUID, bridge_id, 333);
		}
	}
	
	/**
	 * Deletes a rule by a DELETE on /rules/<id_v1>, with no request body. The reply on 200 is
	 * checked under 43, and the toast and delayed request follow the usual flags.
	 */
	private void deleteRule(String ip, String username_key, String bridge_id, String id_v1, String requestUID, int options) {
		HttpURLConnection connection = null;
		String result = "";
		String error = "";

		try {
			String api_cmd = "/rules/" + id_v1;
			// openDeleteConnection needs no body, so no writer is opened here.
			connection = openDeleteConnection(ip, username_key, bridge_id, api_cmd);
			
			int response = connection.getResponseCode();
            if (response == HttpURLConnection.HTTP_OK) {
            	BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuffer buffer = new StringBuffer();
                String line = "";
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
            	reader.close();
            	result = buffer.toString();
            }
            
            connection.disconnect();

		} catch (Exception ex) {
			error = ex.getMessage();
			// 43 is used for both the log and the reply check.
			globalData.logEvent(43, error, 10001);
		}

		if (error.length() == 0) {
			error = ApiErrors.getErrorText(globalData, 43, result);
		}
		
		if (options > 0) {
			if (error.length() == 0) {
				if ((options & 1) > 0) {
					// The success message comes from a named resource.
					showToast(getApplicationContext(), getString(R.string.toast_cmd_deleterule_success));
				}
			} else {
				if ((options & 2) > 0) {
					showToast(getApplicationContext(), getString(R.string.toast_cmd_error));
				}
			}
		}
		
		if (requestUID.length() > 0) {
			postDelayedRequest(requestUID, bridge_id, 333);
		}
	}
	
	/**
	 * Stops every effect in globalData.effects, then, if start_flag is set, starts the first
	 * HueEffectDiscoEntertain found. A start request with no such effect in the list shows no
	 * toast. A stop request always toasts, even when nothing was running.
	 */
	private void toggleDisco(Context context, boolean start_flag) {
		// Stop all running effects
		for (int i = 0; i < globalData.effects.size(); i++) {
			((HueEffect) globalData.effects.get(i)).stop();
		}
		
		// id doubles as the found flag: it stays 0 until a matching effect has been started.
		int id = 0;
		if (start_flag) {
			// Start disco effect
			for (int x = 0; x < globalData.effects.size(); x++) {
				HueEffect effect = (HueEffect) globalData.effects.get(x);
				// instanceof also matches subclasses. The loop breaks at the first match, so at
				// most one effect is started.
				if (effect instanceof HueEffectDiscoEntertain) {
					effect.start();
					id = R.string.toast_cmd_disco_on;
					break;
				}
			}
			// Returning here skips the toast when the list holds no disco effect.
			if (id == 0) {
				// No such effect available: no toast
				return;
			}
		} else {
			// All effects already stopped
			id = R.string.toast_cmd_off_success;
		}
		
		// Uses the context passed by dispatchCommand, which is the application context, and posts
		// through handler like the other toasts.
		showToast(context, context.getString(id));
	}
	
	/**
	 * Same sequence as toggleDisco for HueEffectBonfireEntertain: stop all effects, then start the
	 * first bonfire effect if start_flag is set, and toast only when something was started or when
	 * stopping.
	 */
	private void toggleBonfire(Context context, boolean start_flag) {
		// Stop all running effects
		for (int i = 0; i < globalData.effects.size(); i++) {
			((HueEffect) globalData.effects.get(i)).stop();
		}
		
		// Stays 0 when no bonfire effect exists, which suppresses the toast.
		int id = 0;
		if (start_flag) {
			// Start bonfire effect
			for (int x = 0; x < globalData.effects.size(); x++) {
				HueEffect effect = (HueEffect) globalData.effects.get(x);
				// Only the first instance found is started, because of the break below.
				if (effect instanceof HueEffectBonfireEntertain) {
					effect.start();
					id = R.string.toast_cmd_bonfire_on;
					break;
				}
			}
			if (id == 0) {
				// No such effect available: no toast
				return;
			}
		} else {
			// All effects already stopped
			id = R.string.toast_cmd_off_success;
		}

		// The stop message resource is shared by all three toggles.
		showToast(context, context.getString(id));
	}
	
	/**
	 * Same sequence as toggleDisco for HueEffectColorLoopEntertain. This is the local effect
	 * engine, not the bridge colorloop sent by setColorLoop.
	 */
	private void toggleColorLoop(Context context, boolean start_flag) {
		// Stop all running effects
		for (int i = 0; i < globalData.effects.size(); i++) {
			((HueEffect) globalData.effects.get(i)).stop();
		}
		
		// Zero means no color loop effect was found, so no toast is shown.
		int id = 0;
		if (start_flag) {
			// Start color loop effect
			for (int x = 0; x < globalData.effects.size(); x++) {
				HueEffect effect = (HueEffect) globalData.effects.get(x);
				// Effects of other types were stopped above and stay stopped.
				if (effect instanceof HueEffectColorLoopEntertain) {
					effect.start();
					id = R.string.toast_cmd_colorloop_on;
					break;
				}
			}
			if (id == 0) {
				// No such effect available: no toast
				return;
			}
		} else {
			// All effects already stopped
			id = R.string.toast_cmd_off_success;
		}

		// Shown on the main thread through showToast.
		showToast(context, context.getString(id));
	}
	
	/**
	 * Chooses HTTPS or HTTP for a DELETE on /api/<username_key><path>. The defaults are
	 * preferences.httpPort and plain HTTP. A bridge found by bridge_id overrides both with its
	 * stored settings, so the preference port is used only for unknown bridges.
	 */
	private HttpURLConnection openDeleteConnection(String ip, String username_key, String bridge_id, String path)
			throws IOException, KeyManagementException, NoSuchAlgorithmException {
		
        // Used only when no bridge is stored for bridge_id.
        int port = globalData.preferences.httpPort;
        boolean https = false;
        
        // bridge_id is a MAC address. The lookup is repeated on every request, so changes to the
        // stored settings take effect immediately.
        Bridge bridge = globalData.findBridgeByMac(bridge_id);
    	if (bridge != null) {
    		https = bridge.getSettings().supportsHttps();
    		port = bridge.getSettings().getPort();
    	}
    	
    	// The HTTPS variant installs its own socket factory and host name check. The HTTP variant
    	// is a plain connection.
    	if (https) {
    		return openDeleteConnectionHttps(ip, port, username_key, path);
		} else {
			return openDeleteConnectionHttp(ip, port, username_key, path);
		}
	}
	
	/**
	 * Recalls a v2 scene in dynamic palette mode by a PUT to /clip/v2/resource/scene/<id_v2> at
	 * ip:port. Success needs result code 0 and empty text from ApiErrors. Unlike
	 * recallActiveScene, no delayed request follows.
	 */
	private void recallDynamicScene(String ip, int port, String username_key, String bridge_id, String id_v2, String requestUID, int options) {
		HttpURLConnection connection = null;
		int http_result = 0;
		String json_result = "";
		String error = "";

		try {
			String resourcePath = String.format(Locale.ROOT, "/scene/%s", id_v2);
			// openResourceConnection sends username_key as the hue-application-key header instead
			// of placing it in the path.
			connection = openResourceConnection(ip, port, username_key, "PUT", resourcePath);
			
			//We always send recall action: 'dynamic_palette'
			String params = "{\"recall\": {\"action\": \"dynamic_palette\"}}";
			
			//write the command to the request
			OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
            writer.write(params);
            writer.flush();
            writer.close();
			
			// HTTP 200 counts as success (0), any other code is kept as error code
			http_result = connection.getResponseCode();
			int api_result = (http_result != HttpURLConnection.HTTP_OK) ? http_result : 0;
			
			// Read the answer, or the error stream if there is no answer
			InputStream inputStream;
			try {
				// getInputStream throws for error statuses, so a null value here means the error
				// body has to be read instead.
				inputStream = connection.getInputStream();
			} catch (Exception e) {
				inputStream = null;
			}
			if (inputStream == null) {
				try {
					inputStream = connection.getErrorStream();
				} catch (Exception e) {
					// Reached only if getErrorStream itself throws. The code is reduced to
					// api_result, which equals the non-200 status.
					http_result = api_result;
				}
			} else {
				// A readable input stream reduces a 200 to 0 and keeps any other status.
				http_result = api_result;
			}
	        
            // If the error stream was null, the reader constructor throws and the catch sets
            // 10001.
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuffer buffer = new StringBuffer();
            String line = "";
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
            reader.close();
            json_result = buffer.toString();
            
            connection.disconnect();

		} catch (Exception ex) {
			// A null message becomes "Timeout". The exception also forces 10001, so the zero-code
			// check below fails.
			error = (ex.getMessage() != null) ? ex.getMessage() : "Timeout";
			globalData.logEvent(14, error, 10001);
			http_result = 10001;
		}

		if (error.length() == 0) {
			// Both the body and the result code go to ApiErrors under 14, the value shared with
			// the v1 scene recall.
			error = ApiErrors.getErrorTextForCode(globalData, 14, json_result, http_result);
		}

		if (options > 0) {
			// Both conditions must hold for success. For example, status 207 shows the failure
			// toast even with empty text.
			if (http_result == 0 && error.length() == 0) {
				if ((options & 1) > 0) {
					showToast(getApplicationContext(), getString(R.string.toast_cmd_recallscene_success));
				}
			} else {
				if ((options & 2) > 0) {
					showToast(getApplicationContext(), getString(R.string.toast_cmd_scene_error));
				}
			}
		}
	}
	
	/**
	 * Same bridge lookup as openDeleteConnection. The helpers it calls set GET and call connect()
	 * at once, so connection failures throw here and not at the first read.
	 */
	private HttpURLConnection openGetConnection(String ip, String username_key, String bridge_id, String path)
			throws IOException, KeyManagementException, NoSuchAlgorithmException {
		
        // The port preference applies only when the MAC has no stored bridge.
        int port = globalData.preferences.httpPort;
        boolean https = false;
        
        Bridge bridge = globalData.findBridgeByMac(bridge_id);
    	if (bridge != null) {
    		https = bridge.getSettings().supportsHttps();
    		port = bridge.getSettings().getPort();
    	}
    	
    	if (https) {
    		return openGetConnectionHttps(ip, port, username_key, path);
		} else {
			return openGetConnectionHttp(ip, port, username_key, path);
		}
	}
	
	/**
	 * Used by most v1 writers. method is any HTTP verb; the callers here pass PUT or POST. Output
	 * is enabled so a body can follow. Port and scheme are chosen as in openDeleteConnection.
	 */
	private HttpURLConnection openMethodConnection(String ip, String username_key, String bridge_id, String method, String path)
			throws IOException, KeyManagementException, NoSuchAlgorithmException {
		
        int port = globalData.preferences.httpPort;
        boolean https = false;
        
        // A stored bridge decides both the scheme and the port.
        Bridge bridge = globalData.findBridgeByMac(bridge_id);
    	if (bridge != null) {
    		https = bridge.getSettings().supportsHttps();
    		port = bridge.getSettings().getPort();
    	}
    	
    	if (https) {
    		return openMethodConnectionHttps(ip, port, username_key, method, path);
		} else {
			return openMethodConnectionHttp(ip, port, username_key, method, path);
		}
	}
	
	/**
	 * Same flow as recallDynamicScene with recall action "active". A delayed request follows when
	 * requestUID is non-empty.
	 */
	private void recallActiveScene(String ip, int port, String username_key, String bridge_id, String id_v2, String requestUID, int options) {
		// using PUT on the scene resource = recall on v2 api
		HttpURLConnection connection = null;
		int http_result = 0;
		String json_result = "";
		String error = "";

		try {
			// id_v2 is the scene's v2 resource id. The dispatcher reads it from EXTRA_SCENE_ID.
			String resourcePath = String.format(Locale.ROOT, "/scene/%s", id_v2);
			connection = openResourceConnection(ip, port, username_key, "PUT", resourcePath);
			
			// The body is fixed; only the path selects the scene.
			String params = "{\"recall\": {\"action\": \"active\"}}";
			
			//write the command to the request
			OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
            writer.write(params);
            writer.flush();
            writer.close();
			
			// HTTP 200 counts as success (0), any other code is kept as error code
			http_result = connection.getResponseCode();
			// 200 becomes 0, and any other status is kept as the error code.
			int api_result = (http_result != HttpURLConnection.HTTP_OK) ? http_result : 0;
			
			// Read the answer, or the error stream if there is no answer
			InputStream inputStream;
			try {
				inputStream = connection.getInputStream();
			} catch (Exception e) {
				inputStream = null;
			}
			if (inputStream == null) {
				try {
					inputStream = connection.getErrorStream();
				} catch (Exception e) {
					// Reached only if getErrorStream throws. The code becomes the non-200 status
					// kept in api_result.
					http_result = api_result;
				}
			} else {
				http_result = api_result;
			}
	        
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuffer buffer = new StringBuffer();
            String line = "";
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
            reader.close();
            json_result = buffer.toString();
            
            connection.disconnect();

		} catch (Exception ex) {
			error = (ex.getMessage() != null) ? ex.getMessage() : "Timeout";
			globalData.logEvent(14, error, 10001);
			// 10001 replaces the status on any exception, so the success check below fails.
			http_result = 10001;
		}

		if (error.length() == 0) {
			error = ApiErrors.getErrorTextForCode(globalData, 14, json_result, http_result);
		}

		if (options > 0) {
			if (http_result == 0 && error.length() == 0) {
				if ((options & 1) > 0) {
					// The success message differs from recallDynamicScene's, while both share the
					// scene error message.
					showToast(getApplicationContext(), getString(R.string.toast_cmd_activatescene_success));
				}
			} else {
				if ((options & 2) > 0) {
					showToast(getApplicationContext(), getString(R.string.toast_cmd_scene_error));
				}
			}
		}
		
		// The refresh is posted whatever the outcome, as long as requestUID is given.
		if (requestUID.length() > 0) {
			postDelayedRequest(requestUID, bridge_id, 333);
		}
	}
	
	private HttpURLConnection openCustomConnection(String ip, int port, boolean https, String username_key, String bridge_id, String method, String cmd)
			throws IOException, KeyManagementException, NoSuchAlgorithmException {
		
        // The parameters are reassigned only when the lookup succeeds.
        Bridge bridge = globalData.findBridgeByMac(bridge_id);
    	if (bridge != null) {
    		https = bridge.getSettings().supportsHttps();
    		port = bridge.getSettings().getPort();
    	}
    	
    	if (https) {
    		return openMethodConnectionHttps(ip, port, username_key, method, cmd);
		} else {
			return openMethodConnectionHttp(ip, port, username_key, method, cmd);
		}
	}
	
	private HttpURLConnection openDeleteConnectionHttp(String ip, int port, String username_key, String path)
			throws IOException {
		
		String request = String.format(Locale.ROOT, "http://%s:%d/api/%s%s", ip, port, username_key, path);
        URL url = new URL(request);
        // openConnection does not contact the bridge. The request starts when the caller asks for
        // the status.
        HttpURLConnection connection = (HttpURLConnection)url.openConnection();
		
        // Set DELETE request method for connection.
        connection.setRequestMethod("DELETE");
        // Only a connect timeout of 5000 ms is set on this connection.
        connection.setConnectTimeout(5000);
        
        return connection;
	}
	
	/**
	 * Builds the same URL as the DELETE helper, then calls connect() so the GET starts before
	 * returning.
	 */
	private HttpURLConnection openGetConnectionHttp(String ip, int port, String username_key, String path)
			throws IOException {
		
		String request = String.format(Locale.ROOT, "http://%s:%d/api/%s%s", ip, port, username_key, path);
        URL url = new URL(request);
        HttpURLConnection connection = (HttpURLConnection)url.openConnection();

        // Set GET request method for connection.
        connection.setRequestMethod("GET");
        // Input is already enabled by default on HttpURLConnection; it is set here explicitly.
        connection.setDoInput(true);
        connection.setConnectTimeout(5000);
        // Connecting here means an unreachable bridge throws from the opener itself.
        connection.connect();
        
        return connection;
	}
	
	/**
	 * setDoOutput(true) makes getOutputStream available. The caller must write and close the body
	 * before reading the status.
	 */
	private HttpURLConnection openMethodConnectionHttp(String ip, int port, String username_key, String method, String path)
			throws IOException {
		
		// The same /api/<key><path> layout as the other v1 helpers.
		String request = String.format(Locale.ROOT, "http://%s:%d/api/%s%s", ip, port, username_key, path);
        URL url = new URL(request);
        HttpURLConnection connection = (HttpURLConnection)url.openConnection();

        // Set request method for connection.
        connection.setRequestMethod(method);
        connection.setDoOutput(true);
        connection.setConnectTimeout(5000);
        
        return connection;
	}
	
	/**
	 * Deletes a schedule by a DELETE on /schedules/<id_v1>, checked under 23. Toasts and the
	 * delayed request are handled as in deleteRule.
	 */
	private void deleteSchedule(String ip, String username_key, String bridge_id, String id_v1, String requestUID, int options) {
		HttpURLConnection connection = null;
		String result = "";
		String error = "";

		try {
			String api_cmd = "/schedules/" + id_v1;
			// id_v1 is appended directly, so it must not contain a slash.
			connection = openDeleteConnection(ip, username_key, bridge_id, api_cmd);
			
			int response = connection.getResponseCode();
            if (response == HttpURLConnection.HTTP_OK) {
            	BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuffer buffer = new StringBuffer();
                String line = "";
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
            	reader.close();
            	result = buffer.toString();
            }
            
            connection.disconnect();

		} catch (Exception ex) {
			error = ex.getMessage();
			// 23 is used for both the log and the reply check.
			globalData.logEvent(23, error, 10001);
		}

		if (error.length() == 0) {
			error = ApiErrors.getErrorText(globalData, 23, result);
		}
		
		if (options > 0) {
			if (error.length() == 0) {
				if ((options & 1) > 0) {
					showToast(getApplicationContext(), getString(R.string.toast_cmd_deleteschedule_success));
				}
			} else {
				if ((options & 2) > 0) {
					showToast(getApplicationContext(), getString(R.string.toast_cmd_error));
				}
			}
		}
		
		// The refresh uses the bridge MAC from bridge_id.
		if (requestUID.length() > 0) {
			postDelayedRequest(requestUID, bridge_id, 333);
		}
	}
	
	/**
	 * HTTPS variant of the DELETE opener. An SSLContext initialised with one HueTrustManager and
	 * no key managers decides which server certificates are accepted. The host name check passes
	 * only when the host equals ip, ignoring case.
	 */
	private HttpURLConnection openDeleteConnectionHttps(String ip, int port, String username_key, String path)
			throws IOException, KeyManagementException, NoSuchAlgorithmException {
		
		//Installs hue TrustManager to trust bridge
    	String request = String.format(Locale.ROOT, "https://%s:%d/api/%s%s", ip, port, username_key, path);
    	// The trust manager array replaces the platform default for this context only.
    	TrustManager[] certs = new TrustManager[] {new HueTrustManager()};
    	// A fresh context and SecureRandom are created on every call. Nothing is cached between
    	// requests.
    	SSLContext ctx = SSLContext.getInstance("SSL");
    	// null means no client key managers, so no client certificate is presented.
    	ctx.init(null, certs, new SecureRandom());
		
    	//accepts only the bridge address as host name
    	SSLSocketFactory factory = ctx.getSocketFactory();
    	URL url = new URL(request);
    	HttpsURLConnection connection = (HttpsURLConnection)url.openConnection();
    	// The factory is set on this connection only, not as the default for HttpsURLConnection.
    	connection.setSSLSocketFactory(factory);
    	connection.setHostnameVerifier(new HostnameVerifier() {
    		@Override
   			public boolean verify(String hostname, SSLSession session) {
    			// Compares the host name in the URL with ip ignoring case. ip can be captured
    			// because the parameter is never reassigned.
    			return ip.equalsIgnoreCase(hostname);
    		}
    	});
    	
		//sets DELETE request method for connection
    	connection.setRequestMethod("DELETE");
    	// Only the connect timeout is set, as in the HTTP helper.
    	connection.setConnectTimeout(5000);
    	
        return connection;
	}
	
	/**
	 * HTTPS variant of the GET opener, with the same certificate and host name handling as
	 * openDeleteConnectionHttps. connect() runs before returning.
	 */
	private HttpURLConnection openGetConnectionHttps(String ip, int port, String username_key, String path)
			throws IOException, KeyManagementException, NoSuchAlgorithmException {
		
		//Installs hue TrustManager to trust bridge
    	String request = String.format(Locale.ROOT, "https://%s:%d/api/%s%s", ip, port, username_key, path);
    	TrustManager[] certs = new TrustManager[] {new HueTrustManager()};
    	SSLContext ctx = SSLContext.getInstance("SSL");
    	ctx.init(null, certs, new SecureRandom());
		
    	//accepts only the bridge address as host name
    	SSLSocketFactory factory = ctx.getSocketFactory();
    	URL url = new URL(request);
    	// The cast holds because the URL uses the https scheme.
    	HttpsURLConnection connection = (HttpsURLConnection)url.openConnection();
    	connection.setSSLSocketFactory(factory);
    	connection.setHostnameVerifier(new HostnameVerifier() {
    		@Override
   			public boolean verify(String hostname, SSLSession session) {
    			return ip.equalsIgnoreCase(hostname);
    		}
    	});
    	
		//sets GET request method for connection
    	connection.setRequestMethod("GET");
    	connection.setDoInput(true);
        connection.setConnectTimeout(5000);
        // Connects immediately, so the TLS handshake happens inside this method.
        connection.connect();
    	
        return connection;
	}
	
	/**
	 * HTTPS variant of openMethodConnectionHttp. Any verb is accepted and output is enabled for a
	 * body.
	 */
	private HttpURLConnection openMethodConnectionHttps(String ip, int port, String username_key, String method, String path)
			throws IOException, KeyManagementException, NoSuchAlgorithmException {
		
		//Installs hue TrustManager to trust bridge
    	String request = String.format(Locale.ROOT, "https://%s:%d/api/%s%s", ip, port, username_key, path);
    	TrustManager[] certs = new TrustManager[] {new HueTrustManager()};
    	SSLContext ctx = SSLContext.getInstance("SSL");
    	ctx.init(null, certs, new SecureRandom());
		
    	//accepts only the bridge address as host name
    	SSLSocketFactory factory = ctx.getSocketFactory();
    	URL url = new URL(request);
    	// The cast holds because the URL uses the https scheme.
    	HttpsURLConnection connection = (HttpsURLConnection)url.openConnection();
    	connection.setSSLSocketFactory(factory);
    	connection.setHostnameVerifier(new HostnameVerifier() {
    		@Override
   			public boolean verify(String hostname, SSLSession session) {
    			return ip.equalsIgnoreCase(hostname);
    		}
    	});
    	
		//sets method request for connection
    	connection.setRequestMethod(method);
    	// Output is enabled here just as in the HTTP variant.
    	connection.setDoOutput(true);
    	connection.setConnectTimeout(5000);
    	
        return connection;
	}
	
	/**
	 * Opens a v2 request: always HTTPS, with path /clip/v2/resource<resourcePath> and the same
	 * certificate and host name handling as the v1 HTTPS helpers. No bridge lookup happens, so the
	 * port comes from the caller; the dispatcher uses EXTRA_PORT with a default of 443 or 80
	 * depending on the command.
	 */
	private HttpURLConnection openResourceConnection(String ip, int port, String username_key, String method, String resourcePath)
			throws IOException, KeyManagementException, NoSuchAlgorithmException {
		
		//Installs hue TrustManager to trust bridge
    	String request = String.format(Locale.ROOT, "https://%s:%d/clip/v2/resource%s", ip, port, resourcePath);
    	// The v2 path has no key in it; the key travels in a header instead.
    	TrustManager[] certs = new TrustManager[] {new HueTrustManager()};
    	SSLContext ctx = SSLContext.getInstance("SSL");
    	ctx.init(null, certs, new SecureRandom());
		
    	//accepts only the bridge address as host name
    	SSLSocketFactory factory = ctx.getSocketFactory();
    	URL url = new URL(request);
    	// The cast holds because the URL always uses the https scheme here.
    	HttpsURLConnection connection = (HttpsURLConnection)url.openConnection();
    	connection.setSSLSocketFactory(factory);
    	connection.setHostnameVerifier(new HostnameVerifier() {
    		@Override
   			public boolean verify(String hostname, SSLSession session) {
    			// Same host name rule as the v1 HTTPS helpers.
    			return ip.equalsIgnoreCase(hostname);
    		}
    	});
    	
		//sets request method for connection
    	connection.setRequestMethod(method);
    	//v2 calls send the application key as hue-application-key header
    	connection.addRequestProperty("hue-application-key", username_key);
    	// Output is enabled for every method, including callers that send no body.
    	connection.setDoOutput(true);
    	connection.setConnectTimeout(5000);
    	
        return connection;
	}


	
	/**
	 * Reads EXTRA_COMMAND, whose default -1 matches no case, and calls the method for that command
	 * with values taken from the extras. Most cases first check that mac, ip and username are
	 * non-empty, along with the ids the command needs. A command failing its checks is dropped
	 * without a toast. Extras missing from the intent fall back to the defaults given in each get
	 * call.
	 */
	private void dispatchCommand(Bundle extras) {
		// Foreground mode is requested per intent and honoured only from Android O (API 26).
		boolean doForeground = extras.getBoolean("EXTRA_FOREGROUND",  false);
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && doForeground ) {
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationChannel notificationChannel = null;
			// The outer condition already requires API 26, so this check always passes here. The
			// channel id "all4hue" must match the one given to the builder below.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// createNotificationChannel keeps an existing channel with the same id, so
				// repeated commands do not create duplicates.
				notificationChannel = new NotificationChannel("all4hue", getString(2132017414), NotificationManager.IMPORTANCE_DEFAULT);
				notificationManager.createNotificationChannel(notificationChannel);
			}
			
			String notificationText = extras.getString("EXTRA_FOREGROUND_TEXT", "");
			// An empty or missing text falls back to a string resource.
			if(notificationText.length() == 0) notificationText = getString(2132018012);
			
			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "all4hue");
			notificationBuilder.setContentTitle(getString(2132017414));
			notificationBuilder.setTicker(getString(2132017414));
			notificationBuilder.setContentText(notificationText);
			// setSmallIcon takes a drawable resource id. A notification passed to startForeground
			// must have one.
			notificationBuilder.setSmallIcon(2131230897);
			// The notification is ongoing, so the user cannot swipe it away while the service runs
			// in the foreground.
			notificationBuilder.setOngoing(true);
			
			// Start the service in the foreground
			this.startForeground(1234, notificationBuilder.build());
		}
		
		// -1 is the default and matches no case, so an intent without a command does nothing
		// beyond the foreground step.
		int command = extras.getInt("EXTRA_COMMAND", -1);
		String broadcastId;
		Schedule schedule;
		switch( command ) {
			// Commands 4 and 5 share this path; the command number itself decides on or off below.
			case 4:
			case 5:
				String scheduleId;
				String groupId;
				boolean on;
				int transitionTimeInt;
				
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				
				// A missing group id defaults to "0".
				groupId = extras.getString("EXTRA_GROUP_ID", "0");
				// Command 4 switches the group on, command 5 switches it off
				on = command == 4;
				// 4 is the value for which the group writers omit transitiontime, so a missing
				// extra sends no transition.
				transitionTimeInt = extras.getInt("EXTRA_TRANSTIME", 4);
				int messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				
				String ip = extras.getString("EXTRA_IP", "");
				String username = extras.getString("EXTRA_USERNAME", "");
				String mac = extras.getString("EXTRA_MAC", "");
				
				// Only the connection extras are checked, because groupId always has a value here
				// thanks to its default.
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 ) {
					setGroupOnOff(ip, username, mac, groupId, on, transitionTimeInt, broadcastId, messageType);
				}
				
				break;
					
			case 11:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				
				groupId = extras.getString("EXTRA_GROUP_ID", "0");
				// Kelvin with a default of 5500, which setGroupColorTemperature turns into 181
				// mired.
				int temp = extras.getInt("EXTRA_COLOR_TEMP", 5500);
				transitionTimeInt = extras.getInt("EXTRA_TRANSTIME", 4);
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 ) {
					setGroupColorTemperature(ip, username, mac, groupId, temp, transitionTimeInt, broadcastId, messageType);
				}
				
				break;
			
			// Same call as case 11, but the group id has no default and must be non-empty.
			case 66:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				
				groupId = extras.getString("EXTRA_GROUP_ID", "");
				temp = extras.getInt("EXTRA_COLOR_TEMP", 5500);
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				transitionTimeInt = extras.getInt("EXTRA_TRANSTIME", 4);
				
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				
				// The extra groupId check is the only difference from case 11.
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && groupId.length() > 0 ) {
					setGroupColorTemperature(ip, username, mac, groupId, temp, transitionTimeInt, broadcastId, messageType);
				}
				
				break;
			
			case 7:
				
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				
				groupId = extras.getString("EXTRA_GROUP_ID", "0");
				// -1 marks a missing brightness, and the call is skipped in that case.
				int brightnessInt = extras.getInt("EXTRA_BRIGHTNESS_VALUE", -1);
				transitionTimeInt = extras.getInt("EXTRA_TRANSTIME", 4);
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				
				// brightnessInt 0 passes the check and is sent as { "bri": 0 }.
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && brightnessInt > -1 ) {
					setGroupBrightness(ip, username, mac, groupId, brightnessInt, transitionTimeInt, broadcastId, messageType);
				}
				
				break;
				
			case 9:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				
				groupId = extras.getString("EXTRA_GROUP_ID", "0");
				// Both coordinates default to 0.3333.
				double x = extras.getDouble("EXTRA_COLOR_X", 0.3333);
				double y = extras.getDouble("EXTRA_COLOR_Y", 0.3333);
				transitionTimeInt = extras.getInt("EXTRA_TRANSTIME", 4);
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 ) {
					setGroupColorXY(ip, username, mac, groupId, x, y, transitionTimeInt, broadcastId, messageType);
				}
				
				break;
				
			case 8:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				
				groupId = extras.getString("EXTRA_GROUP_ID", "0");
				// The increment defaults to 0.
				int bri_inc = extras.getInt("EXTRA_BRIGHTNESS_VALUE", 0);
				transitionTimeInt = extras.getInt("EXTRA_TRANSTIME", 4);
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 ) {
					incrementGroupBrightness(ip, username, mac, groupId, bri_inc, transitionTimeInt, broadcastId, messageType);
				}
				
				break;
				
			case 10:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				
				groupId = extras.getString("EXTRA_GROUP_ID", "0");
				// These are increments for xy_inc. They are read from the same keys as the
				// absolute color in case 9.
				double colorX_inc = extras.getDouble("EXTRA_COLOR_X", 0.3333);
				double colorY_inc = extras.getDouble("EXTRA_COLOR_Y", 0.3333);
				transitionTimeInt = extras.getInt("EXTRA_TRANSTIME", 4);
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 ) {
					incrementGroupColorXY(ip, username, mac, groupId, colorX_inc, colorY_inc, transitionTimeInt, broadcastId, messageType);
				}
				
				break;
				
			case 12:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				
				groupId = extras.getString("EXTRA_GROUP_ID", "0");
				// The value is forwarded as ct_inc unchanged, including the 5500 default.
				int colorTempInc = extras.getInt("EXTRA_COLOR_TEMP", 5500);
				transitionTimeInt = extras.getInt("EXTRA_TRANSTIME", 4);
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 ) {
					sendGroupCtIncrement(ip, username, mac, groupId, colorTempInc, transitionTimeInt, broadcastId, messageType);
				}
				
				break;
				
			case 13:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				
				groupId = extras.getString("EXTRA_GROUP_ID", "0");
				// Read as an int. In the int overload of setColorLoop any value above 0 starts the
				// loop and 0 or less sends "none".
				int cl_mode = extras.getInt("EXTRA_COLORLOOP_MODE", 1);
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 ) {
					// This int overload targets a group's action resource, while case 34 calls the
					// boolean overload for a single light.
					setColorLoop(ip, username, mac, groupId, cl_mode, broadcastId, messageType);
				}
				
				break;
				
			case 14:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				groupId = extras.getString("EXTRA_GROUP_ID", "");
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				
				// groupId defaults to empty here, so a missing id skips the request.
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && groupId != null && groupId.length() > 0 ) {
					fetchGroupState(ip, username, mac, groupId, broadcastId, messageType);
				}
				break;
				
			case 18:
				// Commands 18, 19 and 20 need no bridge data; they act on the effect list in
				// globalData. A missing status counts as start.
				boolean status = extras.getBoolean("EXTRA_EFFECT_STATUS", true);
				toggleColorLoop(this.getApplicationContext(), status);
				break;
			
			case 19:
				status = extras.getBoolean("EXTRA_EFFECT_STATUS", true);
				toggleBonfire(this.getApplicationContext(), status);
				break;
				
			case 20:
				status = extras.getBoolean("EXTRA_EFFECT_STATUS", true);
				toggleDisco(this.getApplicationContext(), status);
				break;
				
			case 6:
				// true selects the long alert, "lselect", in sendGroupAlert.
				boolean flash = extras.getBoolean("EXTRA_FLASH_MODE_LONG", false);
				groupId = extras.getString("EXTRA_GROUP_ID", "0");
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 ) {
					sendGroupAlert(ip, username, mac, groupId, flash, broadcastId, messageType);
				}
				break;
				
			case 3:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				String sceneId = extras.getString("EXTRA_SCENE_ID", "");
				String sceneName = extras.getString("EXTRA_SCENE_NAME", "");
				transitionTimeInt = extras.getInt("EXTRA_TRANSTIME", 4);
				ArrayList<String> lightIDs = extras.getStringArrayList("EXTRA_LIGHT_IDS");
				// This flag is read from the EXTRA_LIGHT_ID key as a boolean and becomes
				// storeLightState in updateGroupScene.
				boolean safeLightNow = extras.getBoolean("EXTRA_LIGHT_ID", false);
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && sceneId != null && sceneId.length() > 0 ) {
					// The scene must already be in the stored bridge's cache. Otherwise nothing is
					// sent.
					Bridge thisBridge = globalData.findBridgeByMac(mac);
					if(thisBridge != null) {
						Scene scene = thisBridge.getScene(sceneId);
						if(scene != null) {
							updateGroupScene(ip, username, mac, scene, sceneName, lightIDs, safeLightNow, transitionTimeInt, broadcastId, messageType);
						}
					}
				}
				
				break;
				
			case 0:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				sceneId = extras.getString("EXTRA_SCENE_ID", "");
				// Passed through to the broadcast as EXTRA_DATA_EDIT.
				boolean edit = extras.getBoolean("EXTRA_EDIT_AFTER_READING", false);
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && sceneId != null && sceneId.length() > 0 ) {
					Bridge thisBridge = globalData.findBridgeByMac(mac);
					if(thisBridge != null) {
						Scene scene = thisBridge.getScene(sceneId);
						if(scene != null) {
							// This overload takes the Scene object and broadcasts it. Case 39
							// calls the string-id overload, which broadcasts nothing.
							fetchScene(ip, username, mac, scene, edit, broadcastId, messageType);
						}
					}
				}
				break;
			
			case 39:
				sceneId = extras.getString("EXTRA_SCENE_ID", "");
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				
				// Unlike case 0, sceneId is used without a cache lookup.
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && sceneId.length() > 0 ) {
					fetchScene(ip, username, mac, sceneId, broadcastId, messageType);
				}
				break;
			
			case 111:
				sceneId = extras.getString("EXTRA_SCENE_ID", "");
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				// The v2 commands take an explicit port, which defaults to 443 here.
				int port = extras.getInt("EXTRA_PORT", 443);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && sceneId != null && sceneId.length() > 0 ) {
					Bridge thisBridge = globalData.findBridgeByMac(mac);
					if(thisBridge != null) {
						// The bridge lookup only gates the call. Its stored settings are not used
						// by the v2 connection.
						recallActiveScene(ip, port, username, mac, sceneId, broadcastId, messageType);
					}
				}
				break;
			
			case 325:
				sceneId = extras.getString("EXTRA_SCENE_ID", "");
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				port = extras.getInt("EXTRA_PORT", 443);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && sceneId != null && sceneId.length() > 0 ) {
					Bridge thisBridge = globalData.findBridgeByMac(mac);
					if(thisBridge != null) {
						recallDynamicScene(ip, port, username, mac, sceneId, broadcastId, messageType);
					}
				}
				break;
				
			case 223:
				// The v2 scene id comes from its own key, EXTRA_SCENE_ID_V2.
				String newSceneId = extras.getString("EXTRA_SCENE_ID_V2", "");
				String newSceneName = extras.getString("EXTRA_SCENE_NAME", "");
				// getSerializable returns the list as sent, and the cast is unchecked. updateScene
				// later casts each element to Integer.
				ArrayList newLightColors = (ArrayList)extras.getSerializable("EXTRA_COLOR");
				int newSceneBri = extras.getInt("EXTRA_BRIGHTNESS_VALUE", 100);
				int newSceneCT = extras.getInt("EXTRA_COLOR_TEMP", 4000);
				double newSceneSpeed = extras.getDouble("EXTRA_SPEED_DOUBLE", 0.5);
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				// The default port is 80 here, while commands 111 and 325 default to 443.
				// openResourceConnection always uses HTTPS with whatever port arrives.
				port = extras.getInt("EXTRA_PORT", 80);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && newSceneName != null && newSceneName.length() > 0 && newLightColors != null && newSceneId.length() > 0) {
					// Calls the 12-argument updateScene, which writes a palette and a speed.
					updateScene(ip, port, username, mac, newSceneId, newSceneName, newLightColors, newSceneBri, newSceneSpeed, newSceneCT, broadcastId, messageType);
				}
				break;
				
			case 38:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				groupId = extras.getString("EXTRA_GROUP_ID", "");
				String name = extras.getString("EXTRA_NAME", "");
				ArrayList<String> lightIds = extras.getStringArrayList("EXTRA_LIGHT_IDS");
				String groupTypeString = extras.getString("EXTRA_GROUP_CLASS", "");
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && groupId.length() > 0 && name.length() > 0 ) {
					// The light list may be null here, which makes updateGroup send a name-only
					// body.
					updateGroup(ip, username, mac, groupId, name, lightIds, groupTypeString, broadcastId, messageType);
				}
				break;
				
			case 326:
				String createSceneName = extras.getString("EXTRA_SCENE_NAME", "");
				// A serialized list of LightInfo objects, which createScene turns into v2 actions.
				ArrayList lightList = (ArrayList)extras.getSerializable("EXTRA_LIGHTS");
				String owner = extras.getString("EXTRA_GROUP_ID_V2", "");
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				port = extras.getInt("EXTRA_PORT", 443);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				// EXTRA_GROUP_CLASS is read as a boolean here, whereas case 38 reads it as a
				// string. true makes createScene target a room, false a zone.
				boolean v2Scene = extras.getBoolean("EXTRA_GROUP_CLASS", true);
				// -1 means no dynamics block in createScene.
				transitionTimeInt = extras.getInt("EXTRA_TRANSTIME", -1);
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && createSceneName != null && createSceneName.length() > 0 && lightList != null) {
					createScene(ip, port, username, mac, createSceneName, owner, v2Scene, lightList, transitionTimeInt, broadcastId, messageType);
				}
				break;
				
			case 327:
				String updateSceneV1Name = extras.getString("EXTRA_SCENE_NAME", "");
				ArrayList updateSceneV1LightList = (ArrayList)extras.getSerializable("EXTRA_LIGHTS");
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				port = extras.getInt("EXTRA_PORT", 80);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				// There is no default, so a missing id yields null and is rejected by the check
				// below.
				String updateSceneV1Id = extras.getString("EXTRA_SCENE_ID_V2");
				transitionTimeInt = extras.getInt("EXTRA_TRANSTIME", -1);
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && updateSceneV1Name != null && updateSceneV1Name.length() > 0 && updateSceneV1LightList != null && updateSceneV1Id != null) {
					// Calls the 10-argument updateScene. mac sits in the position that overload
					// looks up as a bridge.
					updateScene(ip, port, username, mac, updateSceneV1Id, updateSceneV1Name, updateSceneV1LightList, transitionTimeInt, broadcastId, messageType);
				}
				break;
				
			case 44:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				boolean rule_enabled = extras.getBoolean("EXTRA_ENABLED", true);
				// Rule actions and conditions arrive as serialized lists of MyAction and
				// MyCondition objects.
				ArrayList actions = (ArrayList)extras.getSerializable("EXTRA_ACTIONS");
				ArrayList conditions = (ArrayList)extras.getSerializable("EXTRA_CONDITIONS");
				name = extras.getString("EXTRA_NAME", "");
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && actions != null && conditions != null && name != null && name.length() > 0 ) {
					// name and both lists have been checked, so createRule can iterate them.
					createRule(ip, username, mac, name, rule_enabled, conditions, actions, broadcastId, messageType);
				}
				break;
				
			case 45:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				rule_enabled = extras.getBoolean("EXTRA_ENABLED", true);
				actions = (ArrayList)extras.getSerializable("EXTRA_ACTIONS");
				conditions = (ArrayList)extras.getSerializable("EXTRA_CONDITIONS");
				name = extras.getString("EXTRA_NAME", "");
				// Updating a rule additionally needs its id.
				String rule_id = extras.getString("EXTRA_RULE_ID", "");
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && actions != null && conditions != null && name != null && name.length() > 0 && rule_id.length() > 0 ) {
					updateRule(ip, username, mac, rule_id, name, rule_enabled, conditions, actions, broadcastId, messageType);
				}
				break;
				
			case 43:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				// Command 43 deletes the rule named by EXTRA_RULE_ID.
				String fetchRuleId = extras.getString("EXTRA_RULE_ID", "");
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && fetchRuleId.length() > 0 ) {
					deleteRule(ip, username, mac, fetchRuleId, broadcastId, messageType);
				}
				break;
				
			case 42:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				fetchRuleId = extras.getString("EXTRA_RULE_ID", "");
				// Enabling defaults to false for this command, while commands 44 and 45 default to
				// true.
				rule_enabled = extras.getBoolean("EXTRA_ENABLED", false);
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && fetchRuleId.length() > 0 ) {
					setRuleStatus(ip, username, mac, fetchRuleId, rule_enabled, broadcastId, messageType);
				}
				break;
				
			case 102:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				// The resource link id is read from EXTRA_RULE_ID. EXTRA_VALUE becomes the
				// description and EXTRA_RULE_IDS the linked rules.
				String resourceLinkId = extras.getString("EXTRA_RULE_ID", "");
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				String classId = extras.getString("EXTRA_VALUE", "");
				String linkName = extras.getString("EXTRA_NAME", "");
				ArrayList<String> ruleIds = extras.getStringArrayList("EXTRA_RULE_IDS");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && ruleIds != null && linkName != null && linkName.length() > 0 && resourceLinkId.length() > 0 ) {
					updateResourceLink(ip, username, mac, linkName, classId, resourceLinkId, ruleIds, broadcastId, messageType);
				}
				break;
				
			case 103:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				resourceLinkId = extras.getString("EXTRA_RULE_ID", "");
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && resourceLinkId.length() > 0 ) {
					// fetchResourceLink sends the DELETE request built by openDeleteConnection for
					// this link.
					fetchResourceLink(ip, username, mac, resourceLinkId, broadcastId, messageType);
				}
				break;
				
			case 101:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				linkName = extras.getString("EXTRA_NAME", "");
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				// The description is optional and may be empty.
				classId = extras.getString("EXTRA_VALUE", "");
				ruleIds = extras.getStringArrayList("EXTRA_RULE_IDS");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && ruleIds != null && linkName != null && linkName.length() > 0 ) {
					createResourceLink(ip, username, mac, linkName, classId, ruleIds, broadcastId, messageType);
				}
				break;
				
			case 40:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				scheduleId = extras.getString("EXTRA_SCHEDULE_ID", "");
				// The new status defaults to disabled.
				boolean schedule_enabled = extras.getBoolean("EXTRA_ENABLED", false);
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && scheduleId.length() > 0 ) {
					setScheduleStatus(ip, username, mac, scheduleId, schedule_enabled, broadcastId, messageType);
				}
				break;
				
			case 41:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				scheduleId = extras.getString("EXTRA_SCHEDULE_ID", "");
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && scheduleId.length() > 0 ) {
					deleteSchedule(ip, username, mac, scheduleId, broadcastId, messageType);
				}
				break;
				
			case 23:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				// The whole Schedule object is passed serialized and cast back here.
				schedule = (Schedule)extras.getSerializable("EXTRA_SERIALIZABLE");
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && schedule != null ) {
					createSchedule(ip, username, mac, schedule, broadcastId, messageType);
				}
				break;
				
			case 24:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				scheduleId = extras.getString("EXTRA_SCHEDULE_ID", "");
				// Updating needs both the schedule object and its bridge id.
				schedule = (Schedule)extras.getSerializable("EXTRA_SERIALIZABLE");
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && schedule != null && scheduleId.length() > 0 ) {
					updateSchedule(ip, username, mac, schedule, scheduleId, broadcastId, messageType);
				}
				break;
				
			case 25:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 ) {
					// This command has no toast flags; the result is reported only by broadcast.
					fetchCapabilities(ip, username, mac, broadcastId);
				}
				break;
				
			case 1:
				sceneId = extras.getString("EXTRA_SCENE_ID", "");
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				groupId = extras.getString("EXTRA_GROUP_ID", "0");
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && sceneId != null && sceneId.length() > 0 ) {
					Bridge thisBridge = globalData.findBridgeByMac(mac);
					// The recall goes ahead only if the scene is in the stored bridge's cache.
					if(thisBridge != null && thisBridge.getScene(sceneId) != null) {
						recallScene(ip, username, mac, groupId, sceneId, broadcastId, messageType);
					}
				}
				break;
				
			case 37:
				String groupName = extras.getString("EXTRA_NAME", "");
				ArrayList<String> stringList = extras.getStringArrayList("EXTRA_LIGHT_IDS");
				String groupClassLCA = extras.getString("EXTRA_GROUP_CLASS", "");
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && groupName != null && groupName.length() > 0 && stringList != null ) {
					// The last int selects the group type in createGroup: 0 gives "LightGroup"
					// here, 1 gives "Zone" in case 240, and 2 gives "Room" in case 239.
					createGroup(ip, username, mac, groupName, stringList, groupClassLCA, 0, broadcastId, messageType);
				}
				break;
				
			case 240:
				String entertainmenGrouptName = extras.getString("EXTRA_NAME", "");
				ArrayList<String> entertainmenGroupList = extras.getStringArrayList("EXTRA_LIGHT_IDS");
				String entertainmenGroupClassLCA = extras.getString("EXTRA_GROUP_CLASS", "");
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && entertainmenGrouptName != null && entertainmenGrouptName.length() > 0 && entertainmenGroupList != null ) {
					createGroup(ip, username, mac, entertainmenGrouptName, entertainmenGroupList, entertainmenGroupClassLCA, 1, broadcastId, messageType);
				}
				break;
				
			case 2:
				String createSceneNameGroup = extras.getString("EXTRA_SCENE_NAME", "");
				// Read as a transition time and passed to createGroupScene as its transitiontime
				// value.
				int transitionTime = extras.getInt("EXTRA_TRANSTIME", 4);
				lightIds = extras.getStringArrayList("EXTRA_LIGHT_IDS");
				String groupIdScene = extras.getString("EXTRA_GROUP_ID", "");
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && createSceneNameGroup != null && createSceneNameGroup.length() > 0 ) {
					// An explicit light list takes precedence. The group id is used only when no
					// list was sent.
					if(lightIds != null) {
						createGroupScene(ip, username, mac, createSceneNameGroup, lightIds, "", transitionTime, broadcastId, messageType);
					} else if(groupIdScene.length() > 0) {
						createGroupScene(ip, username, mac, createSceneNameGroup, null, groupIdScene, transitionTime, broadcastId, messageType);
					}
				}
				break;
				
			case 30:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				String lightId = extras.getString("EXTRA_LIGHT_ID", "");
				// The new power state defaults to off.
				boolean enabled = extras.getBoolean("EXTRA_ENABLED", false);
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && lightId.length() > 0 ) {
					setLightPower(ip, username, mac, lightId, enabled, broadcastId, messageType);
				}
				break;
				
			case 56:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				lightId = extras.getString("EXTRA_LIGHT_ID", "");
				// Both coordinates default to 0.3333, as in case 9.
				double lightX = extras.getDouble("EXTRA_COLOR_X", 0.3333);
				double lightY = extras.getDouble("EXTRA_COLOR_Y", 0.3333);
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && lightId != null && lightId.length() > 0 ) {
					setColorXy(ip, username, mac, lightId, lightX, lightY, broadcastId, messageType);
				}
				break;
				
			case 57:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				lightId = extras.getString("EXTRA_LIGHT_ID", "");
				// Kelvin, converted to mired by setColorTemperature.
				int colorTemp = extras.getInt("EXTRA_COLOR_TEMP", 5500);
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && lightId != null && lightId.length() > 0 ) {
					setColorTemperature(ip, username, mac, lightId, colorTemp, broadcastId, messageType);
				}
				break;
				
			case 31:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				lightId = extras.getString("EXTRA_LIGHT_ID", "");
				// An absolute brightness that defaults to 0; unlike case 7 there is no sentinel
				// check.
				int brightness = extras.getInt("EXTRA_BRIGHTNESS_VALUE", 0);
				transitionTime = extras.getInt("EXTRA_TRANSTIME", 4);
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && lightId != null && lightId.length() > 0 ) {
					setBrightness(ip, username, mac, lightId, brightness, transitionTime, broadcastId, messageType);
				}
				break;
				
			case 32:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				lightId = extras.getString("EXTRA_LIGHT_ID", "");
				// A relative step, sent as bri_inc.
				int brightnessAdjust = extras.getInt("EXTRA_BRIGHTNESS_VALUE", 0);
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && lightId != null && lightId.length() > 0 ) {
					adjustBrightness(ip, username, mac, lightId, brightnessAdjust, broadcastId, messageType);
				}
				break;
				
			case 34:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				lightId = extras.getString("EXTRA_LIGHT_ID", "");
				// true starts the light's colorloop effect and false sends "none".
				enabled = extras.getBoolean("EXTRA_ENABLED", false);
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && lightId != null && lightId.length() > 0 ) {
					setColorLoop(ip, username, mac, lightId, enabled, broadcastId, messageType);
				}
				break;
				
			case 33:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				lightId = extras.getString("EXTRA_LIGHT_ID", "");
				name = extras.getString("EXTRA_NAME", "");
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				// Renaming needs a non-empty new name.
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && lightId != null && lightId.length() > 0 && name.length() > 0 ) {
					renameLight(ip, username, mac, lightId, name, broadcastId, messageType);
				}
				break;
				
			case 77:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 ) {
					// Touchlink needs only the connection extras.
					triggerTouchlink(ip, username, mac, broadcastId, messageType);
				}
				break;
				
			case 79:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				lightId = extras.getString("EXTRA_LIGHT_ID", "");
				// The mode string is passed as is. A mode of custom takes its JSON from
				// EXTRA_VALUE.
				String startupMode = extras.getString("EXTRA_STARTUP_MODE", "");
				String startupModeValue = extras.getString("EXTRA_VALUE", "");
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && lightId.length() > 0 && startupMode.length() > 0 ) {
					setStartupMode(ip, username, mac, lightId, startupMode, startupModeValue, broadcastId, messageType);
				}
				break;
				
			case 224:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				lightId = extras.getString("EXTRA_LIGHT_ID", "");
				// The effect name is read from EXTRA_EFFECT_STATUS as a string, the key that
				// commands 18 to 20 read as a boolean.
				String effDat = extras.getString("EXTRA_EFFECT_STATUS", "");
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				port = extras.getInt("EXTRA_PORT", 80);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && lightId.length() > 0 && effDat.length() > 0 ) {
					// username goes into the onRemote position, where openResourceConnection sends
					// it as the hue-application-key header.
					setLightEffect(ip, port, username, mac, lightId, effDat, broadcastId, messageType);
				}
				break;
				
			case 61:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				lightId = extras.getString("EXTRA_LIGHT_ID", "");
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && lightId.length() > 0 ) {
					getLight(ip, username, mac, lightId, broadcastId, messageType);
				}
				break;
				
			case 36:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				groupId = extras.getString("EXTRA_GROUP_ID", "0");
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && groupId.length() > 0 ) {
					// getGroup sends the DELETE request built by openDeleteConnection to the group
					// resource.
					getGroup(ip, username, mac, groupId, broadcastId, messageType);
				}
				break;
				
			case 153:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				String memoryName = extras.getString("EXTRA_NAME", "");
				// The initial flag of the new memory sensor defaults to false.
				boolean memoryFlag = extras.getBoolean("EXTRA_VALUE", false);
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && memoryName.length() > 0 ) {
					setMemoryFlag(ip, username, mac, memoryName, memoryFlag, broadcastId, messageType);
				}
				break;
				
			case 156:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				String sensorId = extras.getString("EXTRA_SENSOR_ID", "");
				boolean sensorOnState = extras.getBoolean("EXTRA_ENABLED", false);
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && sensorId.length() > 0 ) {
					// setSensorOn writes the on field of the sensor's config.
					setSensorOn(ip, username, mac, sensorId, sensorOnState, broadcastId, messageType);
				}
				break;
				
			case 157:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				sensorId = extras.getString("EXTRA_SENSOR_ID", "");
				sensorOnState = extras.getBoolean("EXTRA_ENABLED", false);
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				port = extras.getInt("EXTRA_PORT", 80);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && sensorId.length() > 0 ) {
					// Contact sensors go through the v2 contact resource at the given port.
					setContactEnabled(ip, port, username, mac, sensorId, sensorOnState, broadcastId, messageType);
				}
				break;
				
			case 50:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				sensorId = extras.getString("EXTRA_SENSOR_ID", "");
				// -1 marks a missing level and skips the call.
				int sensorLevel = extras.getInt("EXTRA_THRESHOLD", -1);
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && sensorId.length() > 0 && sensorLevel != -1 ) {
					setSensorSensitivity(ip, username, mac, sensorId, sensorLevel, broadcastId, messageType);
				}
				break;
				
			case 28:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				// 0 starts a search and 1 reads the results. Any other value, including the -1
				// default, does nothing.
				int serachMode = extras.getInt("EXTRA_SEARCH_MODE", -1);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 ) {
					switch(serachMode) {
						case 0: searchLights(ip, username, mac, broadcastId); break;
						case 1: getNewLights(ip, username, mac, broadcastId); break;
					}
				}
				break;
				
			case 27:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				serachMode = extras.getInt("EXTRA_SEARCH_MODE", -1);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 ) {
					switch(serachMode) {
						case 0: searchSensors(ip, username, mac, broadcastId); break;
						case 1: searchForSensors(ip, username, mac, broadcastId); break;
					}
				}
				break;
				
			case 239:
				groupName = extras.getString("EXTRA_NAME", "");
				stringList = extras.getStringArrayList("EXTRA_LIGHT_IDS");
				groupClassLCA = extras.getString("EXTRA_GROUP_CLASS", "");
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && groupName != null && groupName.length() > 0 && stringList != null ) {
					// Group type 2 makes createGroup send "Room".
					createGroup(ip, username, mac, groupName, stringList, groupClassLCA, 2, broadcastId, messageType);
				}
				break;
				
			case 71:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				sensorId = extras.getString("EXTRA_SENSOR_ID", "");
				// EXTRA_VALUE is read as an int here and as a boolean in case 154.
				sensorLevel = extras.getInt("EXTRA_VALUE", 0);
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && sensorId.length() > 0 ) {
					// setSensorStatus2 nests the status inside a state object on the sensor
					// resource.
					setSensorStatus2(ip, username, mac, sensorId, sensorLevel, broadcastId, messageType);
				}
				break;
				
			case 154:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				sensorId = extras.getString("EXTRA_SENSOR_ID", "");
				// The flag defaults to false.
				sensorOnState = extras.getBoolean("EXTRA_VALUE", false);
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && sensorId.length() > 0 ) {
					setSensorFlag(ip, username, mac, sensorId, sensorOnState, broadcastId, messageType);
				}
				break;
				
			case 72:
				sensorId = extras.getString("EXTRA_SENSOR_ID", "");
				sensorOnState = extras.getBoolean("EXTRA_VALUE", false);
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && sensorId.length() > 0 ) {
					// setSensorFlag2 writes the flag to the sensor's state sub-resource, while
					// case 154 writes to the sensor resource.
					setSensorFlag2(ip, username, mac, sensorId, sensorOnState, broadcastId, messageType);
				}
				break;
				
			case 52:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				memoryName = extras.getString("EXTRA_NAME", "");
				// The status value defaults to 0.
				int memoryOffset = extras.getInt("EXTRA_OFFSET", 0);
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && memoryName.length() > 0 ) {
					// setMemoryStatus creates a CLIPGenericStatus sensor with this name and
					// status.
					setMemoryStatus(ip, username, mac, memoryName, memoryOffset, broadcastId, messageType);
				}
				break;
				
			case 46:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				sensorId = extras.getString("EXTRA_SENSOR_ID", "");
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && sensorId.length() > 0 ) {
					deleteSensor(ip, username, mac, sensorId, broadcastId, messageType);
				}
				break;
				
			case 47:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				sensorId = extras.getString("EXTRA_SENSOR_ID", "");
				// Both thresholds must be present; a missing one is marked by its -1 default.
				sensorLevel = extras.getInt("EXTRA_THRESHOLD", -1);
				int offset = extras.getInt("EXTRA_OFFSET", -1);
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && sensorId.length() > 0 && sensorLevel != -1 && offset != -1 ) {
					setSensorThresholds(ip, username, mac, sensorId, sensorLevel, offset, broadcastId, messageType);
				}
				break;
				
			case 48:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				sensorId = extras.getString("EXTRA_SENSOR_ID", "");
				// Unlike case 47, a missing offset defaults to 0 and is sent.
				offset = extras.getInt("EXTRA_OFFSET", 0);
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && sensorId.length() > 0 ) {
					setSensorOffset(ip, username, mac, sensorId, offset, broadcastId, messageType);
				}
				break;
				
			case 155:
				sensorId = extras.getString("EXTRA_SENSOR_ID", "");
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && sensorId.length() > 0 ) {
					// Triggers the sensor user test through its config resource.
					runSensorUserTest(ip, username, mac, sensorId, broadcastId, messageType);
				}
				break;
				
			case 51:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				sensorId = extras.getString("EXTRA_SENSOR_ID", "");
				String sensorName = extras.getString("EXTRA_NAME", "");
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && sensorId.length() > 0 && sensorName.length() > 0 ) {
					renameSensor(ip, username, mac, sensorId, sensorName, broadcastId, messageType);
				}
				break;
				
			case 55:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				memoryName = extras.getString("EXTRA_NAME", "");
				// Reused as the status value for setSensorStatus.
				memoryOffset = extras.getInt("EXTRA_OFFSET", 0);
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && memoryName.length() > 0 ) {
					// The name extra is passed where setSensorStatus expects a sensor id.
					setSensorStatus(ip, username, mac, memoryName, memoryOffset, broadcastId, messageType);
				}
				break;
				
			case 54:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				// Creating a user needs no username. EXTRA_SSL and EXTRA_PORT are used only if no
				// bridge is stored for mac.
				String devicetype = extras.getString("EXTRA_DEVICETYPE", "");
				boolean generateclientkey = extras.getBoolean("EXTRA_CLIENTKEY", false);
				
				ip = extras.getString("EXTRA_IP", "");
				port = extras.getInt("EXTRA_PORT", 80);
				mac = extras.getString("EXTRA_MAC", "");
				boolean ssl = extras.getBoolean("EXTRA_SSL", false);
				if( mac.length() > 0 && ip.length() > 0 && devicetype.length() > 0 ) {
					// The result is reported only by a broadcast on broadcastId, with no toast.
					createUser(ip, port, ssl, mac, devicetype, generateclientkey, broadcastId);
				}
				break;
				
			case 60:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				name = extras.getString("EXTRA_NAME", "");
				
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && name.length() > 0 ) {
					setBridgeName(ip, username, mac, name, broadcastId, messageType);
				}
				break;
				
			case 53:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				String wleusername = extras.getString("EXTRA_USERNAME_WLE", "");
				
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && wleusername.length() > 0 ) {
					// Removes the given user from the bridge whitelist with the caller's own key.
					deleteWhitelistEntry(ip, username, mac, wleusername, broadcastId, messageType);
				}
				break;
				
			case 65:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				String net_ip = extras.getString("EXTRA_NET_IP", "");
				String net_gateway = extras.getString("EXTRA_NET_GATEWAY", "");
				String net_subnet = extras.getString("EXTRA_NET_MASK", "");
				// DHCP defaults to on, which sends only the dhcp flag.
				boolean net_DHCP = extras.getBoolean("EXTRA_NET_DHCP", true);
				
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 ) {
					setNetworkConfig(ip, username, mac, net_DHCP, net_ip, net_gateway, net_subnet, broadcastId, messageType);
				}
				break;
				
			case 64:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				String tz = extras.getString("EXTRA_NAME", "");
				
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				// tz must be non-empty. It is sent unchanged as the timezone string.
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && tz != null && tz.length() > 0 ) {
					setTimezone(ip, username, mac, tz, broadcastId, messageType);
				}
				break;
				
			case 49:
				broadcastId = extras.getString("EXTRA_BROADCAST", "");
				String sensorId_SensorSunOffsets = extras.getString("EXTRA_SENSOR_ID", "");
				String longitude = extras.getString("EXTRA_LONGITUDE", "");
				String latitude = extras.getString("EXTRA_LATITUDE", "");
				// Offsets default to 0. The coordinates default to empty, which sends no location.
				int sunrise_offset = extras.getInt("EXTRA_SUNRISE_OFFSET", 0);
				int sunset_offset = extras.getInt("EXTRA_SUNSET_OFFSET", 0);
				
				messageType = extras.getInt("EXTRA_MESSAGETYPE", 0);
				ip = extras.getString("EXTRA_IP", "");
				username = extras.getString("EXTRA_USERNAME", "");
				mac = extras.getString("EXTRA_MAC", "");
				if( mac.length() > 0 && ip.length() > 0 && username.length() > 0 && sensorId_SensorSunOffsets.length() > 0 ) {
					setSensorSunOffsets(ip, username, mac, sensorId_SensorSunOffsets, latitude, longitude, sunrise_offset, sunset_offset, broadcastId, messageType);
				}
				break;
				
			case 400:
				// A shortcut command carries an index into globalData.actions, matched against
				// MyAction.groupIndex.
				int action = extras.getInt("EXTRA_SHORTCUT_ID", -1);
				if(action > -1) {
					runAction(getApplicationContext(), action);
				}
				break;
		}
	}




    /**
     * Finds the first action whose groupIndex equals i by linear search and applies it with false
     * as the second argument. No match does nothing. The local globalData shadows the field and is
     * taken from context instead.
     */
    private void runAction(Context context, int i) {
        GlobalData globalData = (GlobalData) context.getApplicationContext();
        MyAction myAction = null;
        int i3 = 0;
        // The loop exits at the first match, or after the last index with myAction set back to
        // null, so a non-matching last entry is never applied.
        while (true) {
            if (i3 >= globalData.actions.size()) {
                myAction = null;
                break;
            }
            myAction = (MyAction) globalData.actions.get(i3);
            // Duplicates are resolved by list order: the earliest action with this groupIndex
            // wins.
            if (myAction.groupIndex == i) {
                break;
            } else {
                i3++;
            }
        }
        if (myAction != null) {
            // apply runs on the worker thread with the application context.
            myAction.apply(context, false);
        }
    }

    /**
     * Runnable posted to handler by postDelayedRequest. The bridge is resolved from the MAC when
     * the request is created on the worker thread. run later calls Bridge.connect on the main
     * thread with the item id and the spareFlagH preference. An unknown MAC makes run do nothing.
     */
    public class DelayedRequest implements Runnable {
        private String bridgeAddress;
        /**
         * Looked up once in the constructor, so the Bridge object found then is used when run
         * fires.
         */
        private Bridge bridge;
        private String itemId;

        /**
         * Uses the outer service's globalData, so it must be constructed after onHandleIntent has
         * set it.
         */
        public DelayedRequest(String itemId, String bridgeAddress) {
            this.bridge = null;
            this.itemId = itemId;
            this.bridgeAddress = bridgeAddress;
            // Returns null for an unknown MAC, which turns run into a no-op.
            this.bridge = globalData.findBridgeByMac(this.bridgeAddress);
        }

        /**
         * Runs on the main thread, because the handler was created there.
         */
        @Override
        public void run() {
            Bridge bridge = this.bridge;
            if (bridge != null) {
                // spareFlagH is read when run fires, not when the request was created.
                bridge.connect(globalData, this.itemId, globalData.preferences.spareFlagH);
            }
        }
    }

    /**
     * Every caller in this class passes 333, so the follow-up arrives about a third of a second
     * after the command finished.
     */
    private void postDelayedRequest(String itemId, String bridgeId, int delay) {
        // The request runs on this handler after delay milliseconds. The handler must be non-null
        // before any command reaches this point.
        this.handler.postDelayed(new DelayedRequest(itemId, bridgeId), delay);
    }

    /**
     * Deletes a sensor by a DELETE on /sensors/<sensorId>, checked under 33. The toast flags and
     * the delayed request follow the usual pattern.
     */
    private void deleteSensor(String ip, String username, String mac, String sensorId, String callbackAction, int showToast) {
        String result = "";
        String errorMsg = "";
        try {
            // No body is written, so the status is read right after opening.
            HttpURLConnection openDeleteConnection = openDeleteConnection(ip, username, mac, "/sensors/" + sensorId);
            if (openDeleteConnection.getResponseCode() == 200) {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(openDeleteConnection.getInputStream()));
                StringBuffer stringBuffer = new StringBuffer();
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    }
                    stringBuffer.append(readLine);
                }
                bufferedReader.close();
                result = stringBuffer.toString();
            } else {
                // errorMsg is still empty here, so a non-200 status leaves result empty for
                // ApiErrors.
                result = errorMsg;
            }
            openDeleteConnection.disconnect();
        } catch (Exception e) {
            errorMsg = e.getMessage();
            if (errorMsg == null) errorMsg = "Timeout";
            // 33 is used for both the log and the reply check of this command.
            this.globalData.logEvent(33, errorMsg, 10001);
        }
        if (errorMsg.length() == 0) {
            errorMsg = ApiErrors.getErrorText(this.globalData, 33, result);
        }
        // Bit 0: notify on success, bit 1: notify on failure
        if (showToast > 0) {
            if (errorMsg.length() == 0) {
                if ((showToast & 1) > 0) {
                    showToast(getApplicationContext(), getString(2132018345));
                }
            } else if ((showToast & 2) > 0) {
                showToast(getApplicationContext(), getString(2132018271));
            }
        }
        if (callbackAction.length() > 0) {
            // The item callbackAction on bridge mac is refreshed 333 ms after the command. An empty callbackAction
            // skips the refresh.
            postDelayedRequest(callbackAction, mac, 333);
        }
    }

    /**
     * Group counterpart of the boolean setColorLoop: PUT of the effect to
     * /groups/<groupId>/action, logged and checked under 2 like the other group action writers.
     */
    private void setColorLoop(String ip, String username, String mac, String groupId, int mode, String callbackAction, int showToast) {
        String result = "";
        String errorMsg = "";
        // Any positive mode starts the color loop; zero or a negative value sends "none".
        String jsonData = String.format("{ \"effect\": \"%s\" }", mode > 0 ? "colorloop" : "none");
        try {
            // The group's action resource applies the effect to every light in the group.
            HttpURLConnection openMethodConnection = openMethodConnection(ip, username, mac, "PUT", "/groups/" + groupId + "/action");
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(openMethodConnection.getOutputStream());
            outputStreamWriter.write(jsonData);
            outputStreamWriter.flush();
            outputStreamWriter.close();
            if (openMethodConnection.getResponseCode() == 200) {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(openMethodConnection.getInputStream()));
                StringBuffer stringBuffer = new StringBuffer();
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    }
                    stringBuffer.append(readLine);
                }
                bufferedReader.close();
                result = stringBuffer.toString();
            } else {
                result = errorMsg;
            }
            openMethodConnection.disconnect();
        } catch (Exception e) {
            errorMsg = e.getMessage();
            if (errorMsg == null) errorMsg = "Timeout";
            this.globalData.logEvent(2, errorMsg, 10001);
        }
        if (errorMsg.length() == 0) {
            errorMsg = ApiErrors.getErrorText(this.globalData, 2, result);
        }
        // These are the same flag bits as in deleteSensor. A value of 3 shows a toast either way,
        // and 0 shows none.
        if (showToast > 0) {
            if (errorMsg.length() == 0) {
                if ((showToast & 1) > 0) {
                    // The success message resource is specific to the group color loop.
                    showToast(getApplicationContext(), getString(2132018267));
                }
            } else if ((showToast & 2) > 0) {
                showToast(getApplicationContext(), getString(2132018271));
            }
        }
        if (callbackAction.length() > 0) {
            postDelayedRequest(callbackAction, mac, 333);
        }
    }

    /**
     * Enables or disables a contact sensor through the v2 resource /contact/<sensorId> by sending
     * {"enabled": true} or false. Success needs a zero result code and empty error text. 37 is
     * used for both the log and the error lookup.
     */
    private void setContactEnabled(String ip, int port, String username, String mac, String sensorId, boolean enabled, String callbackAction, int showToast) {
        String result = "";
        String path = String.format(Locale.ROOT, "/contact/%s", sensorId);
        String enabledText = enabled ? "true" : "false";
        String errorMsg = "";
        String jsonData = String.format(Locale.ROOT, "{\"enabled\": %s}", enabledText);
        int responseCode;
        try {
            // username is sent as the application key header by openResourceConnection.
            HttpURLConnection openResourceConnection = openResourceConnection(ip, port, username, "PUT", path);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(openResourceConnection.getOutputStream());
            outputStreamWriter.write(jsonData);
            outputStreamWriter.flush();
            outputStreamWriter.close();
            responseCode = openResourceConnection.getResponseCode();
            // A status of 200 is reported as 0, any other status as itself
            int status = responseCode != 200 ? responseCode : 0;
            InputStream inputStream = null;
            try {
                // getInputStream throws for error statuses, leaving inputStream null so the error
                // stream is tried next.
                inputStream = openResourceConnection.getInputStream();
            } catch (Exception unused) {
            }
            if (inputStream == null) {
                try {
                    inputStream = openResourceConnection.getErrorStream();
                } catch (Exception unused) {
                    // Reached only if getErrorStream throws; the status is then reduced as on
                    // success.
                    responseCode = status;
                }
            } else {
                // A readable input stream reduces 200 to 0 and keeps any other status.
                responseCode = status;
            }
            // If the error stream was null as well, the reader constructor throws and the catch
            // reports 10001.
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuffer stringBuffer = new StringBuffer();
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                stringBuffer.append(readLine);
            }
            bufferedReader.close();
            result = stringBuffer.toString();
            openResourceConnection.disconnect();
        } catch (Exception e) {
            String message = e.getMessage();
            if (message != null) {
                errorMsg = message;
            } else {
                errorMsg = "Timeout";
            }
            this.globalData.logEvent(37, errorMsg, 10001);
            // 10001 replaces the status on any exception, so the zero-code check below fails.
            responseCode = 10001;
        }
        if (errorMsg.length() == 0) {
            errorMsg = ApiErrors.getErrorTextForCode(this.globalData, 37, result, responseCode);
        }
        if (showToast > 0) {
            // Both conditions are needed for the success toast. A non-zero code with empty text
            // still counts as failure.
            if (responseCode == 0 && errorMsg.length() == 0) {
                if ((showToast & 1) > 0) {
                    showToast(getApplicationContext(), getString(2132018346));
                }
            } else if ((showToast & 2) > 0) {
                showToast(getApplicationContext(), getString(2132018272));
            }
        }
        if (callbackAction.length() > 0) {
            postDelayedRequest(callbackAction, mac, 333);
        }
    }

    /**
     * Creates a group by a POST to /groups with lights, name, type and an optional class.
     * groupType 2 gives "Room", 1 gives "Zone" and any other value "LightGroup". The name is
     * escaped before insertion, while groupClass is inserted as given.
     */
    private void createGroup(String ip, String username, String mac, String groupName, ArrayList lightIds, String groupClass, int groupType, String callbackAction, int showToast) {
        String result = "";
        String errorMsg = "";
        String lightList = "";
        // lightIds must not be null, and the dispatcher checks this before calling. An empty list
        // gives "lights" : [].
        for (int n = 0; n < lightIds.size(); n++) {
            lightList = lightList + "\"" + (String) lightIds.get(n) + "\"";
            if (n < lightIds.size() - 1) {
                lightList = lightList + ", ";
            }
        }
        // For example, name Kitchen, ids 1 and 2 and groupType 2 give { "lights" : ["1", "2"],
        // "name" : "Kitchen", "type" : "Room" }.
        String typeName = groupType == 2 ? "Room" : groupType == 1 ? "Zone" : "LightGroup";
        // Escape quotes and backslashes so the name cannot break the JSON body
        String name = groupName != null ? groupName.replace("\\", "\\\\").replace("\"", "\\\"") : null;
        // A null groupName would print as null in the JSON string. The dispatcher calls only with
        // a non-empty name.
        String jsonData = String.format("{ \"lights\" : [%1$s], \"name\" : \"%2$s\", \"type\" : \"%3$s\" }", lightList, name, typeName);
        // The class field is added only when groupClass is non-empty; otherwise the body has three
        // fields.
        if (groupClass.length() > 0) {
            jsonData = String.format("{ \"lights\" : [%1$s], \"name\" : \"%2$s\", \"type\" : \"%3$s\", \"class\" : \"%4$s\" }", lightList, name, typeName, groupClass);
        }
        try {
            // POST to the collection creates a new group instead of changing an existing one.
            HttpURLConnection openMethodConnection = openMethodConnection(ip, username, mac, "POST", "/groups");
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(openMethodConnection.getOutputStream());
            outputStreamWriter.write(jsonData);
            outputStreamWriter.flush();
            outputStreamWriter.close();
            if (openMethodConnection.getResponseCode() == 200) {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(openMethodConnection.getInputStream()));
                StringBuffer stringBuffer = new StringBuffer();
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    }
                    stringBuffer.append(readLine);
                }
                bufferedReader.close();
                result = stringBuffer.toString();
            } else {
                result = errorMsg;
            }
            openMethodConnection.disconnect();
        } catch (Exception e) {
            errorMsg = e.getMessage();
            if (errorMsg == null) errorMsg = "Timeout";
            // 1 is used for both the log and the reply check of this command.
            this.globalData.logEvent(1, errorMsg, 10001);
        }
        if (errorMsg.length() == 0) {
            errorMsg = ApiErrors.getErrorText(this.globalData, 1, result);
        }
        if (showToast > 0) {
            if (errorMsg.length() == 0) {
                if ((showToast & 1) > 0) {
                    showToast(getApplicationContext(), getString(2132018316));
                }
            } else if ((showToast & 2) > 0) {
                showToast(getApplicationContext(), getString(2132018271));
            }
        }
        if (callbackAction.length() > 0) {
            postDelayedRequest(callbackAction, mac, 333);
        }
    }

    /**
     * Sets a sensor's status by a PUT of { "status": n } to /sensors/<id>/state, logged and
     * checked under 32.
     */
    public void setSensorStatus(String ip, String username, String mac, String sensorId, int status, String callbackAction, int showToast) {
        String result = "";
        String errorMsg = "";
        // Integer.valueOf boxes the int for the varargs call. For example, 3 gives { "status":3 }.
        String jsonData = String.format(Locale.ROOT, "{ \"status\":%1$d }", Integer.valueOf(status));
        try {
            // The state sub-resource is written, unlike setSensorStatus2, which writes the sensor
            // resource.
            HttpURLConnection openMethodConnection = openMethodConnection(ip, username, mac, "PUT", "/sensors/" + sensorId + "/state");
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(openMethodConnection.getOutputStream());
            outputStreamWriter.write(jsonData);
            outputStreamWriter.flush();
            outputStreamWriter.close();
            if (openMethodConnection.getResponseCode() == 200) {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(openMethodConnection.getInputStream()));
                StringBuffer stringBuffer = new StringBuffer();
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    }
                    stringBuffer.append(readLine);
                }
                bufferedReader.close();
                result = stringBuffer.toString();
            } else {
                result = errorMsg;
            }
            openMethodConnection.disconnect();
        } catch (Exception e) {
            errorMsg = e.getMessage();
            if (errorMsg == null) errorMsg = "Timeout";
            this.globalData.logEvent(32, errorMsg, 10001);
        }
        if (errorMsg.length() == 0) {
            errorMsg = ApiErrors.getErrorText(this.globalData, 32, result);
        }
        if (showToast > 0) {
            if (errorMsg.length() == 0) {
                if ((showToast & 1) > 0) {
                    showToast(getApplicationContext(), getString(2132018346));
                }
            } else if ((showToast & 2) > 0) {
                showToast(getApplicationContext(), getString(2132018271));
            }
        }
        if (callbackAction.length() > 0) {
            postDelayedRequest(callbackAction, mac, 333);
        }
    }

    /**
     * Sets a sensor's sensitivity by a PUT of { "sensitivity": n } to /sensors/<id>/config, logged
     * and checked under 32.
     */
    public void setSensorSensitivity(String ip, String username, String mac, String sensorId, int sensitivity, String callbackAction, int showToast) {
        String result = "";
        String errorMsg = "";
        // The value is sent unclamped. The dispatcher skips the call only for -1.
        String jsonData = String.format(Locale.ROOT, "{ \"sensitivity\": %1$d }", Integer.valueOf(sensitivity));
        try {
            HttpURLConnection openMethodConnection = openMethodConnection(ip, username, mac, "PUT", "/sensors/" + sensorId + "/config");
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(openMethodConnection.getOutputStream());
            outputStreamWriter.write(jsonData);
            outputStreamWriter.flush();
            outputStreamWriter.close();
            if (openMethodConnection.getResponseCode() == 200) {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(openMethodConnection.getInputStream()));
                StringBuffer stringBuffer = new StringBuffer();
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    }
                    stringBuffer.append(readLine);
                }
                bufferedReader.close();
                result = stringBuffer.toString();
            } else {
                result = errorMsg;
            }
            openMethodConnection.disconnect();
        } catch (Exception e) {
            errorMsg = e.getMessage();
            if (errorMsg == null) errorMsg = "Timeout";
            this.globalData.logEvent(32, errorMsg, 10001);
        }
        if (errorMsg.length() == 0) {
            errorMsg = ApiErrors.getErrorText(this.globalData, 32, result);
        }
        if (showToast > 0) {
            if (errorMsg.length() == 0) {
                if ((showToast & 1) > 0) {
                    showToast(getApplicationContext(), getString(2132018346));
                }
            } else if ((showToast & 2) > 0) {
                showToast(getApplicationContext(), getString(2132018271));
            }
        }
        if (callbackAction.length() > 0) {
            postDelayedRequest(callbackAction, mac, 333);
        }
    }

    /**
     * Triggers an alert on the lights of a group by a PUT to /groups/<groupId>/action, logged and
     * checked under 2.
     */
    public void sendGroupAlert(String ip, String username, String mac, String groupId, boolean flash, String callbackAction, int showToast) {
        String result = "";
        String errorMsg = "";
        // flash picks "lselect" over "select".
        String jsonData = String.format("{ \"alert\": \"%s\" }", flash ? "lselect" : "select");
        try {
            // The action resource applies the alert to every light in the group.
            HttpURLConnection openMethodConnection = openMethodConnection(ip, username, mac, "PUT", "/groups/" + groupId + "/action");
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(openMethodConnection.getOutputStream());
            outputStreamWriter.write(jsonData);
            outputStreamWriter.flush();
            outputStreamWriter.close();
            if (openMethodConnection.getResponseCode() == 200) {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(openMethodConnection.getInputStream()));
                StringBuffer stringBuffer = new StringBuffer();
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    }
                    stringBuffer.append(readLine);
                }
                bufferedReader.close();
                result = stringBuffer.toString();
            } else {
                result = errorMsg;
            }
            openMethodConnection.disconnect();
        } catch (Exception e) {
            errorMsg = e.getMessage();
            if (errorMsg == null) errorMsg = "Timeout";
            this.globalData.logEvent(2, errorMsg, 10001);
        }
        if (errorMsg.length() == 0) {
            errorMsg = ApiErrors.getErrorText(this.globalData, 2, result);
        }
        if (showToast > 0) {
            if (errorMsg.length() == 0) {
                if ((showToast & 1) > 0) {
                    showToast(getApplicationContext(), getString(2132018315));
                }
            } else if ((showToast & 2) > 0) {
                showToast(getApplicationContext(), getString(2132018271));
            }
        }
        if (callbackAction.length() > 0) {
            postDelayedRequest(callbackAction, mac, 333);
        }
    }

    /**
     * Renames a sensor by a PUT of { "name":... } to /sensors/<id>. The name is escaped first, so
     * a"b is written as a\"b.
     */
    public void renameSensor(String ip, String username, String mac, String sensorId, String sensorName, String callbackAction, int showToast) {
        String result = "";
        String errorMsg = "";
        // Escape quotes and backslashes so the name cannot break the JSON body
        String name = sensorName != null ? sensorName.replace("\\", "\\\\").replace("\"", "\\\"") : null;
        // The name is escaped before this format, so quotes in it cannot end the JSON string
        // early.
        String jsonData = String.format("{ \"name\":\"%1$s\" }", name);
        try {
            HttpURLConnection openMethodConnection = openMethodConnection(ip, username, mac, "PUT", "/sensors/" + sensorId);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(openMethodConnection.getOutputStream());
            outputStreamWriter.write(jsonData);
            outputStreamWriter.flush();
            outputStreamWriter.close();
            if (openMethodConnection.getResponseCode() == 200) {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(openMethodConnection.getInputStream()));
                StringBuffer stringBuffer = new StringBuffer();
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    }
                    stringBuffer.append(readLine);
                }
                bufferedReader.close();
                result = stringBuffer.toString();
            } else {
                result = errorMsg;
            }
            openMethodConnection.disconnect();
        } catch (Exception e) {
            errorMsg = e.getMessage();
            if (errorMsg == null) errorMsg = "Timeout";
            this.globalData.logEvent(32, errorMsg, 10001);
        }
        if (errorMsg.length() == 0) {
            errorMsg = ApiErrors.getErrorText(this.globalData, 32, result);
        }
        if (showToast > 0) {
            if (errorMsg.length() == 0) {
                if ((showToast & 1) > 0) {
                    showToast(getApplicationContext(), getString(2132018346));
                }
            } else if ((showToast & 2) > 0) {
                showToast(getApplicationContext(), getString(2132018271));
            }
        }
        if (callbackAction.length() > 0) {
            postDelayedRequest(callbackAction, mac, 333);
        }
    }

    /**
     * Writes usertest true into the sensor's config, with 36 for logging and error text and its
     * own pair of result messages.
     */
    public void runSensorUserTest(String ip, String username, String mac, String sensorId, String callbackAction, int showToast) {
        String result = "";
        String errorMsg = "";
        try {
            HttpURLConnection openMethodConnection = openMethodConnection(ip, username, mac, "PUT", "/sensors/" + sensorId + "/config");
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(openMethodConnection.getOutputStream());
            // The body is fixed; only the sensor id varies.
            outputStreamWriter.write("{ \"usertest\" : true }");
            outputStreamWriter.flush();
            outputStreamWriter.close();
            if (openMethodConnection.getResponseCode() == 200) {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(openMethodConnection.getInputStream()));
                StringBuffer stringBuffer = new StringBuffer();
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    }
                    stringBuffer.append(readLine);
                }
                bufferedReader.close();
                result = stringBuffer.toString();
            } else {
                result = errorMsg;
            }
            openMethodConnection.disconnect();
        } catch (Exception e) {
            errorMsg = e.getMessage();
            if (errorMsg == null) errorMsg = "Timeout";
            this.globalData.logEvent(36, errorMsg, 10001);
        }
        if (errorMsg.length() == 0) {
            errorMsg = ApiErrors.getErrorText(this.globalData, 36, result);
        }
        if (showToast > 0) {
            if (errorMsg.length() == 0) {
                if ((showToast & 1) > 0) {
                    showToast(getApplicationContext(), getString(2132018348));
                }
            } else if ((showToast & 2) > 0) {
                // The failure message is specific to this test, instead of the shared error
                // resource.
                showToast(getApplicationContext(), getString(2132018347));
            }
        }
        if (callbackAction.length() > 0) {
            postDelayedRequest(callbackAction, mac, 333);
        }
    }

    /**
     * Switches a group on or off through its action resource, logged and checked under 4. The
     * success message depends on on.
     */
    public void setGroupOnOff(String ip, String username, String mac, String groupId, boolean on, int transitionTime, String callbackAction, int showToast) {
        String result = "";
        String errorMsg = "";
        // Which transition is sent depends on transitionTime. Any value other than 4 is sent as
        // "transitiontime". A value of 4 sends no transition field, except when switching off with
        // the instantOff preference, which sends "transitiontime": 0. For example, on=true and transitionTime=10
        // give { "on": true, "transitiontime": 10 }. on=false, transitionTime=4 and instantOff give { "on":
        // false, "transitiontime": 0 }. on=true and transitionTime=4 give { "on": true }. errorMsg is still empty at
        // this point, so it supplies the empty suffix.
        String jsonData = String.format("{ \"on\": %1$s%2$s }", on ? "true" : "false", transitionTime != 4 ? String.format(Locale.ROOT, ", \"transitiontime\": %d", Integer.valueOf(transitionTime)) : (on || !this.globalData.preferences.lightsFastOff) ? errorMsg : ", \"transitiontime\": 0");
        try {
            // The group's action resource switches every light in the group.
            HttpURLConnection openMethodConnection = openMethodConnection(ip, username, mac, "PUT", "/groups/" + groupId + "/action");
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(openMethodConnection.getOutputStream());
            outputStreamWriter.write(jsonData);
            outputStreamWriter.flush();
            outputStreamWriter.close();
            if (openMethodConnection.getResponseCode() == 200) {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(openMethodConnection.getInputStream()));
                StringBuffer stringBuffer = new StringBuffer();
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    }
                    stringBuffer.append(readLine);
                }
                bufferedReader.close();
                result = stringBuffer.toString();
            } else {
                result = errorMsg;
            }
            openMethodConnection.disconnect();
        } catch (Exception e) {
            errorMsg = e.getMessage();
            if (errorMsg == null) errorMsg = "Timeout";
            this.globalData.logEvent(4, errorMsg, 10001);
        }
        if (errorMsg.length() == 0) {
            errorMsg = ApiErrors.getErrorText(this.globalData, 4, result);
        }
        if (showToast > 0) {
            if (errorMsg.length() == 0) {
                if ((showToast & 1) > 0) {
                    // Separate resources are used for the on and off success messages.
                    showToast(getApplicationContext(), getString(on ? 2132018355 : 2132018353));
                }
            } else if ((showToast & 2) > 0) {
                showToast(getApplicationContext(), getString(2132018271));
            }
        }
        if (callbackAction.length() > 0) {
            postDelayedRequest(callbackAction, mac, 333);
        }
    }





    /**
     * Writes status nested in a state object directly to /sensors/<id>, unlike setSensorStatus,
     * which writes to /sensors/<id>/state. Logging and error text use 35.
     */
    public void setSensorStatus2(String ip, String username, String mac, String sensorId, int newStatus, String callbackAction, int showToast) {
        String result = "";
        String errorMsg = "";

        // For example, newStatus 2 gives { "state" : { "status" : 2 } }.
        String jsonData = String.format(Locale.ROOT,
                "{ \"state\" : { \"status\" : %1$d } }",
                newStatus);

        try {

            HttpURLConnection conn = this.openMethodConnection(ip, username, mac, "PUT",
                    "/sensors/"+sensorId);

            OutputStreamWriter osw = new OutputStreamWriter(conn.getOutputStream());
            osw.write(jsonData);
            osw.flush();
            osw.close();

            // Only a 200 reply is read. Other statuses leave result empty for ApiErrors.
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
            if (errorMsg == null) errorMsg = "Timeout";
            // 35 is shared with setSensorFlag, the other nested-state writer.
            this.globalData.logEvent(35, errorMsg, 10001);
        }

        if (errorMsg.length() == 0) errorMsg = ApiErrors.getErrorText(this.globalData, 35, result);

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


    /**
     * Writes the flag nested in a state object to /sensors/<id>, logged and checked under 35.
     */
    public void setSensorFlag(String ip, String username, String mac, String sensorId, boolean sensorFlag, String callbackAction, int showToast) {
        String result = "";
        String errorMsg = "";

        // For example, true gives { "state" : { "flag" : true } }, with the value unquoted as a
        // JSON boolean.
        String jsonData = String.format(Locale.ROOT,
                "{ \"state\" : { \"flag\" : %1$s } }",
                (sensorFlag ? "true" : "false") );

        try {

            // The path is the sensor resource itself, so the state object is part of the body.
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
            if (errorMsg == null) errorMsg = "Timeout";
            this.globalData.logEvent(35, errorMsg, 10001);
        }

        if (errorMsg.length() == 0) errorMsg = ApiErrors.getErrorText(this.globalData, 35, result);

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


    /**
     * Sets the bridge timezone by a PUT of { "timezone": tz } to /config, logged and checked under
     * 71. tz is inserted unchanged.
     */
    public void setTimezone(String ip, String username, String mac, String tz, String callbackAction, int showToast) {
        String result = "";
        String errorMsg = "";

        // For example, Europe/Berlin gives { "timezone":"Europe/Berlin" }.
        String jsonData = String.format("{ \"timezone\":\"%1$s\" }", tz);

        try {

            // /config is the bridge-wide configuration, not a per-device resource.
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
            if (errorMsg == null) errorMsg = "Timeout";
            this.globalData.logEvent(71, errorMsg, 10001);
        }

        if (errorMsg.length() == 0) errorMsg = ApiErrors.getErrorText(this.globalData, 71, result);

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



    /**
     * Starts touchlink through /config. Unlike the other config writers, the exception path does
     * not call logEvent; the message alone becomes the error text, and 56 is used for ApiErrors.
     */
    public void triggerTouchlink(String ip, String username, String mac, String callbackAction, int showToast) {
        String result = "";
        String errorMsg = "";

        //  The touchlink command can be initiated by PUTting "touchlink": true
        //  to the /api/<username>/config resource.
        //
        String jsonData = "{ \"touchlink\" : true }";

        try {

            // Shares the /config path with setTimezone, setBridgeName and setNetworkConfig.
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
            // A null message becomes "Timeout" so that the failure toast is chosen.
            if (errorMsg == null) errorMsg = "Timeout";
        }

        if (errorMsg.length() == 0) errorMsg = ApiErrors.getErrorText(this.globalData, 56, result);

        // Feedback for user (Toast)
        if (showToast > 0) {

            if (errorMsg.length() == 0) {

                if ((showToast & 1) > 0) showToast(getApplicationContext(), getString(2132018352));
            }
            else
            {
                // The failure message is specific to touchlink.
                if ((showToast & 2) > 0) showToast(getApplicationContext(), getString(2132018351));
            }
        }

        // callback?
        if (callbackAction.length() > 0) this.postDelayedRequest(callbackAction, mac, 333);
    }


    /**
     * Registers a new bridge user with a POST of {"devicetype": ...} to /api/, optionally asking
     * for a client key, then extracts success.username and success.clientkey from the reply. The
     * result goes only to a broadcast on callbackAction, never to a toast. Any exception leaves
     * the result empty, and an empty result counts as an error.
     */
    public void createUser(String ip, int port, boolean https, String mac, String deviceType, boolean generteClientKey, String callbackAction) {
        String result = "";
        String usernameCreated = "";
        String clientKey = "";
        boolean error = false;

        // For example, deviceType app#phone with generteClientKey gives { "devicetype" :
        // "app#phone", "generateclientkey" : true }.
        String jsonData = generteClientKey ?
                  String.format("{ \"devicetype\" : \"%1$s\", \"generateclientkey\" : true }", deviceType) :
                  String.format("{ \"devicetype\" : \"%1$s\" }", deviceType);

        try {

            // An empty username and path give the URL /api/. The port and https from the intent
            // apply only if no bridge is stored for mac.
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

            // Only a 200 reply is read. Any other status leaves result empty, which is handled as
            // an error below.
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
                // String.valueOf returns the string unchanged here. A parse failure leaves json
                // null, which counts as an error.
                json = new JSONObject(String.valueOf(result2));
            } catch (Exception e) {
            }
            if (json != null) {
                if (json.length() > 0) {

                    JSONObject json2 = null;
                    try {
                        // The cast throws if success is not an object. The catch leaves json2
                        // null, which counts as an error.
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

                        // An empty username marks an error, but the client key is still read
                        // below.
                        if (s.length() > 0) {
                            usernameCreated = s;
                        }
                        else
                        {
                            error = true;
                        }


                        try {
                            // clientkey is optional and stays empty when the reply does not
                            // contain it.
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


        // The error broadcast carries only EXTRA_MAC, so receivers can tell a failure by the
        // missing EXTRA_USERNAME.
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
                // setPackage addresses the success broadcast to this app's own package.
                intentU.setPackage(getPackageName());
                sendBroadcast(intentU);
            }
        }
    }


    /**
     * Removes a whitelist user by a DELETE on /config/whitelist/<whitelistUser>, checked under 81.
     */
    public void deleteWhitelistEntry(String ip, String username, String mac, String whitelistUser, String callbackAction, int showToast) {
        String result = "";
        String errorMsg = "";

        try {

            // username authorises the request, and whitelistUser names the entry to remove.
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
            if (errorMsg == null) errorMsg = "Timeout";
            this.globalData.logEvent(81, errorMsg, 10001);
        }

        if (errorMsg.length() == 0) errorMsg = ApiErrors.getErrorText(this.globalData, 81, result);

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


    /**
     * Renames the bridge by a PUT of { "name": bridgeName } to /config, checked under 72.
     */
    public void setBridgeName(String ip, String username, String mac, String bridgeName, String callbackAction, int showToast) {
        String result = "";
        String errorMsg = "";

        // The name is inserted as given. For example, Living gives { "name":"Living" }.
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
            if (errorMsg == null) errorMsg = "Timeout";
            this.globalData.logEvent(72, errorMsg, 10001);
        }

        if (errorMsg.length() == 0) errorMsg = ApiErrors.getErrorText(this.globalData, 72, result);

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


    /**
     * dhcp true sends only { "dhcp" : true }. false sends the static ipaddress, netmask and
     * gateway strings as given. The change is checked under 73.
     */
    public void setNetworkConfig(String ip, String username, String mac, boolean dhcp, String ipaddress, String gateway, String netmask, String callbackAction, int showToast) {
        String result = "";
        String errorMsg = "";

        String jsonData = dhcp ? "{ \"dhcp\" : true }" : String.format("{ \"dhcp\" : false, \"ipaddress\" : \"%1$s\", \"netmask\" : \"%2$s\", \"gateway\" : \"%3$s\" }",
                ipaddress, netmask, gateway);

        try {

            // The network settings are part of the bridge-wide /config resource.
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
            if (errorMsg == null) errorMsg = "Timeout";
            this.globalData.logEvent(73, errorMsg, 10001);
        }

        if (errorMsg.length() == 0) errorMsg = ApiErrors.getErrorText(this.globalData, 73, result);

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
     * GETs /capabilities and broadcasts the available count of lights, sensors, groups, scenes,
     * schedules and rules. Each count is -1 when the request fails, the body does not parse, the
     * section is missing or its available field is not an int.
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

            // openGetConnection has already connected, so reading starts immediately.
            HttpURLConnection urlConnection = this.openGetConnection(ip, username, mac, "/capabilities");

            // read jsondata
            InputStream in = urlConnection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are concatenated without separators.
                jsonData += line;
            }
            reader.close();
            in.close();

            urlConnection.disconnect();

        } catch (Exception ex) {
        }



        // An empty body skips parsing, so all six counts remain -1.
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
                        // The cast throws if lights is missing or not an object, leaving json2
                        // null and the count at -1.
                        json2 = (JSONObject) json.get("lights");
                    } catch (Exception ex) {
                    }
                    if (json2 != null) {

                        // get status
                        int i = -1;
                        try {
                            // getInt also accepts a numeric string. Any other value leaves -1.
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


        // The broadcast is sent whatever the result, so a receiver must treat -1 as unknown.
        if (callbackAction.length() > 0) {

            Intent intent = new Intent(callbackAction);
            intent.putExtra("EXTRA_CAPA_LIGHTS_AVAILABLE", available_lights);
            intent.putExtra("EXTRA_CAPA_SENSORS_AVAILABLE", available_sensors);
            intent.putExtra("EXTRA_CAPA_GROUPS_AVAILABLE", available_groups);

            intent.putExtra("EXTRA_CAPA_SCENES_AVAILABLE", available_scenes);
            intent.putExtra("EXTRA_CAPA_SCHEDULES_AVAILABLE", available_schedules);
            intent.putExtra("EXTRA_CAPA_RULES_AVAILABLE", available_rules);

            // The MAC lets receivers tell which bridge the counts belong to.
            intent.putExtra("EXTRA_MAC", mac);
            sendBroadcast(intent);
        }

    }



    /**
     * GETs /groups/<groupId> and turns its state and action into broadcast extras: a color int,
     * color temperature in kelvin, last color mode (1 xy, 2 ct, 3 hs, 0 other), brightness and
     * all_on. Nothing is broadcast if none of those fields could be read.
     */
    public void fetchGroupState(String ipAddress, String apiKey, String macAddress, String groupId, String broadcastAction, int toastFlags) {
        String response = "";
        HttpURLConnection connection;
        InputStream inputStream;
        try {
            // openGetConnection connects immediately. Any failure leaves response empty.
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
            // onOff becomes true once all_on, xy, ct or bri has been read, and only then is the
            // broadcast sent.
            boolean onOff = false;
            boolean colorOk = false;
            int color = 0xFF616161;
            boolean colorTempOk = false;
            int colorTemp = 0;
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
                        // The cast throws if all_on is missing or not a boolean, leaving allOn
                        // false and onOff unchanged.
                        allOn = (boolean) tmpState.get("all_on");
                        onOff = true;
                    } catch (Exception e) { }
                }
                try {
                    tmpAction = json.getJSONObject("action");
                } catch (Exception e) { }
                if (tmpAction != null) {
                    String colorModeString = "";
                    try {
                        // A missing colormode leaves the string empty, so lastColorMode stays 0.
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
                        // xyToColor converts the two coordinates into a color int. Both are read
                        // as doubles and narrowed to float.
                        color = ApiErrors.xyToColor(new float[]{(float) tmpColorXy.getDouble(0), (float) tmpColorXy.getDouble(1)}, "");
                        onOff = true;
                        colorOk = true;
                    } catch (Exception e) { }
                    try {
                        // The cast throws for missing or non-integer values, in which case ct is
                        // ignored.
                        int tmpCt = (int) tmpAction.get("ct");
                        // Clamped to 153..500 mired before conversion, so the kelvin result lies
                        // between 2000 and 6535. For example, ct 366 gives 1000000/366 = 2732.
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
                    // hue and sat replace the xy color only when colormode is hs. hue 0..65535 and
                    // sat 0..254 are scaled to 0..1, so hue 32768 and sat 254 give about 0.5 and
                    // 1.0. colorOk stays false unless xy was read.
                    if (hueOk && satOk && lastColorMode == 3) {
                        color = LightInfo.hsvToColor(hue / 65535f, sat / 254f, 1f);
                    }
                    try {
                        // Brightness keeps its default of 128 when bri is missing.
                        brightness = (int) tmpAction.get("bri");
                        onOff = true;
                    } catch (Exception e) { }
                }
                if (onOff) {
                    Intent localIntent = new Intent(broadcastAction);
                    localIntent.putExtra("EXTRA_GROUP_ID", groupId);
                    localIntent.putExtra("EXTRA_COLOR", color);
                    localIntent.putExtra("EXTRA_COLOR_OK", colorOk);
                    localIntent.putExtra("EXTRA_COLOR_TEMP", colorTemp);
                    localIntent.putExtra("EXTRA_COLOR_TEMP_OK", colorTempOk);
                    localIntent.putExtra("EXTRA_LASTCOLORMODE", lastColorMode);
                    localIntent.putExtra("EXTRA_BRIGHTNESS_VALUE", brightness);
                    localIntent.putExtra("EXTRA_ENABLED", allOn);
                    // The MAC lets receivers match the state to a bridge.
                    localIntent.putExtra("EXTRA_MAC", macAddress);
                    sendBroadcast(localIntent);
                }
            }
        }
    }

    /**
     * GETs /scenes/<sceneId> for a known bridge and hands the parsed JSON to
     * HueJsonParser.parseLightStates with that bridge and scene id. It then broadcasts the Scene
     * object with an error code: 0 normally, 10001 when the request threw.
     */
    public void fetchScene(String ipAddress, String apiKey, String macAddress, Scene scene, boolean editAfterImport, String broadcastAction, int toastFlags) {
        String response = "";
        HttpURLConnection connection;
        InputStream inputStream;
        int statusCode = 0;
        String errorMessage = "";
        Bridge bridge = globalData.findBridgeByMac(macAddress);

        if (bridge == null) {
            // An unknown MAC is logged under 101 with code 10005. No broadcast is sent in that
            // case.
            globalData.logEvent(101, String.format(globalData.getString(R.string.errorBridgeUnknown), macAddress), 10005);
            return;
        }
        try {
            // The v1 path uses the sceneId field of the cached Scene object.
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
            errorMessage = e.getMessage();
            // Only the exception path sets a non-zero code. An empty or unparsable body still
            // reports 0.
            statusCode = 10001;
        }

        if (response.length() > 0) {
            JSONObject json = null;
            try {
                json =  new JSONObject(response);
            } catch (Exception e) { }

            if (json != null && json.length() > 0) {
                // Parsing happens only for a non-empty object.
                HueJsonParser.parseLightStates(bridge, scene.sceneId, json);
            }
        }

        if (broadcastAction.length() > 0) {
            Intent localIntent = new Intent(broadcastAction);
            // The Scene object passed in is put into the broadcast as a serializable extra.
            localIntent.putExtra("EXTRA_DATA_MYSCENE", scene);
            localIntent.putExtra("EXTRA_DATA_ERRORCODE", statusCode);
            localIntent.putExtra("EXTRA_DATA_EDIT", editAfterImport);
            localIntent.putExtra("EXTRA_MAC", macAddress);
            sendBroadcast(localIntent);
        }
    }

    /**
     * Creates a resource link by a POST to /resourcelinks with name, description, recycle true,
     * classid 8192 and a link /rules/<id> for each rule id. The result is checked under 401.
     */
    public void createResourceLink(String ipAddress, String apiKey, String macAddress, String linkName, String linkDescription, ArrayList linkedRuleIds, String broadcastAction, int toastFlags) {
        String response = "";
        OutputStreamWriter os;
        String errorMessage = "";

        // Assemble body string
        String linksString = "";
        for (int i = 0; i < linkedRuleIds.size(); i++) {
            // For example, rule ids 3 and 7 give "/rules/3", "/rules/7" inside the links array.
            linksString += "\"/rules/" + (String) linkedRuleIds.get(i) + "\"";
            if (i < linkedRuleIds.size() - 1) linksString += ", ";
        }
        // Name and description are inserted as given into JSON strings.
        String body = String.format(Locale.ROOT, "{ \"name\": \"%1$s\", \"description\": \"%2$s\", \"recycle\": true, \"classid\": 8192, \"links\": [ %3$s ] }", linkName, linkDescription, linksString);

        try {
            HttpURLConnection connection = openMethodConnection(ipAddress, apiKey, macAddress, "POST", "/resourcelinks");
            // Write data
            os = new OutputStreamWriter(connection.getOutputStream());
            os.write(body);
            os.flush();
            os.close();

            // Only a 200 reply is read and handed to ApiErrors.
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
            if (errorMessage == null) errorMessage = "Timeout";
            globalData.logEvent(401, errorMessage, 10001);
        }
        if (errorMessage.length() == 0) {
            errorMessage = ApiErrors.getErrorText(globalData, 401, response);
        }
        if (toastFlags > 0) {
            if (errorMessage.length() == 0) {
                // The success message comes from a named resource.
                if ((toastFlags & 1) > 0) showToast(getApplicationContext(), getString(R.string.msg_linkCreated));
            } else {
                if ((toastFlags & 2) > 0) showToast(getApplicationContext(), getString(R.string.msg_serverError));
            }
        }
        // The follow-up goes through the delayed request on macAddress.
        if (broadcastAction.length() > 0) postDelayedRequest(broadcastAction, macAddress, 333);
    }

    /**
     * Sends the request built by openDeleteConnection to /resourcelinks/<linkId> and reports the
     * outcome under 403. On success the link-deleted message is shown.
     */
    public void fetchResourceLink(String ipAddress, String apiKey, String macAddress, String linkId, String broadcastAction, int toastFlags) {
        String response = "";
        InputStream inputStream;
        int statusCode = 0;
        String errorMessage = "";

        try {
            HttpURLConnection connection = openDeleteConnection(ipAddress, apiKey, macAddress, "/resourcelinks/" + linkId);
            // The status is kept in statusCode, but only the body feeds ApiErrors.
            statusCode = connection.getResponseCode();
            if (statusCode == HttpURLConnection.HTTP_OK) {
                inputStream = connection.getInputStream();
                BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                // StringBuilder here instead of StringBuffer. It is used by this thread only, so
                // both behave the same.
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
            if (errorMessage == null) errorMessage = "Timeout";
            globalData.logEvent(403, errorMessage, 10001);
        }
        if (errorMessage.length() == 0) {
            errorMessage = ApiErrors.getErrorText(globalData, 403, response);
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
     * Replaces a resource link's name, description and links by a PUT to /resourcelinks/<linkId>,
     * checked under 402.
     */
    public void updateResourceLink(String ipAddress, String apiKey, String macAddress, String linkName, String linkDescription, String linkId, ArrayList linkedRuleIds, String broadcastAction, int toastFlags) {
        String response = "";
        OutputStreamWriter os;
        String errorMessage = "";

        // Assemble body string
        String linksString = "";
        // The links are built as in createResourceLink, one /rules/<id> string per rule.
        for (int i = 0; i < linkedRuleIds.size(); i++) {
            linksString += "\"/rules/" + (String) linkedRuleIds.get(i) + "\"";
            if (i < linkedRuleIds.size() - 1) linksString += ", ";
        }
        // recycle and classid are not sent on update, only name, description and links.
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
            if (errorMessage == null) errorMessage = "Timeout";
            globalData.logEvent(402, errorMessage, 10001);
        }
        if (errorMessage.length() == 0) {
            errorMessage = ApiErrors.getErrorText(globalData, 402, response);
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
     * Creates a rule by a POST to /rules with its name, status and the conditions and actions,
     * rendered by MyCondition.describeValue and MyAction.formatValue with an empty argument. The
     * result is checked under 41.
     */
    public void createRule(String ipAddress, String apiKey, String macAddress, String ruleName, boolean ruleIsEnabled, ArrayList ruleConditions, ArrayList ruleActions, String broadcastAction, int toastFlags) {
        String response = "";
        OutputStreamWriter os;
        String errorMessage = "";
        // The JSON status is "enabled" or "disabled".
        String ruleStatus = ruleIsEnabled ? "enabled" : "disabled";

        // Assemble body string
        String actionsString = "";
        for (int i = 0; i < ruleActions.size(); i++) {
            // Each action renders its own JSON text. The elements are joined with ", ".
            actionsString += ((MyAction) ruleActions.get(i)).formatValue("");
            if (i < ruleActions.size() - 1) actionsString += ", ";
        }
        String conditionsString = "";
        for (int i = 0; i < ruleConditions.size(); i++) {
            // Conditions are joined the same way as the actions.
            conditionsString += ((MyCondition) ruleConditions.get(i)).describeValue("");
            if (i < ruleConditions.size() - 1) conditionsString += ", ";
        }
        // Positional indices put conditions before actions in the body, although the actions are
        // built first.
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
            if (errorMessage == null) errorMessage = "Timeout";
            globalData.logEvent(41, errorMessage, 10001);
        }
        if (errorMessage.length() == 0) {
            errorMessage = ApiErrors.getErrorText(globalData, 41, response);
        }
        if (toastFlags > 0) {
            if (errorMessage.length() == 0) {
                // The success message resource is the one used for schedule creation.
                if ((toastFlags & 1) > 0) showToast(getApplicationContext(), getString(R.string.msg_scheduleCreated));
            } else {
                if ((toastFlags & 2) > 0) showToast(getApplicationContext(), getString(R.string.msg_serverError));
            }
        }
        if (broadcastAction.length() > 0) postDelayedRequest(broadcastAction, macAddress, 333);
    }

    /**
     * Enables or disables a rule by a PUT of { "status": ... } to /rules/<ruleId>, checked under
     * 44.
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
            if (errorMessage == null) errorMessage = "Timeout";
            globalData.logEvent(44, errorMessage, 10001);
        }
        if (errorMessage.length() == 0) {
            errorMessage = ApiErrors.getErrorText(globalData, 44, response);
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
     * Replaces a rule's name, status, conditions and actions by a PUT to /rules/<ruleId>, checked
     * under 42.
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
        // The body is identical to createRule's; only the method and path differ.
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
            if (errorMessage == null) errorMessage = "Timeout";
            globalData.logEvent(42, errorMessage, 10001);
        }
        if (errorMessage.length() == 0) {
            errorMessage = ApiErrors.getErrorText(globalData, 42, response);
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
     * Creates a v1 scene by a POST to /scenes, either from a light list or as a GroupScene for
     * groupID. It tags the scene with appdata version 200 and "PFHS" followed by the time in
     * seconds. The new id from a success reply is stored with bridge.setStatusText. Connection
     * failures are not logged, and a reply without a success entry counts as an error.
     */
    public void createGroupScene (String bridgeURL, String txtToken, String bridgeID,
                                  String sceneName,
                                  ArrayList lights,
                                  String groupID,
                                  int milliTransition,
                                  String saveID, int resultToast)
    {
        // Unique app data from the current time
        Long millis = new Date().getTime() / 1000L;
        // The time is in seconds since the epoch, so two scenes created in the same second get the
        // same appdata.
        String millisStr = Long.toString(millis);

        // Access cache
        Bridge bridge = globalData.findBridgeByMac(bridgeID);
        // An unknown bridge is logged under 101 with 10005, and no request is sent.
        if (bridge == null) {
            globalData.logEvent(101, String.format
                    (globalData.getString(2132018289), bridgeID), 10005);
            return;
        }

        // Build body
        String body = "";
        String appDataStr = "PFHS" + millisStr;

        // A non-empty light list takes precedence over groupID. If neither is given, the body
        // stays empty and is posted as it is.
        if (lights != null && lights.size() > 0)
        {
            // draw scene data
            String lightTLC = "";
            for (int i = 0; i < lights.size(); i++)
            {
                lightTLC += "\"" + (String) lights.get(i) + "\"";
                if (i < lights.size() - 1)
                {
                    lightTLC += ", ";
                }
            }

            // For example, lights 1 and 2, name Evening and transition 4 give "lights" : ["1",
            // "2"], "name" : "Evening", "transitiontime" : 4, followed by recycle and appdata.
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
        // Stays empty unless the status is 200, which later leaves bridgeError at "Error".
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
            // Any other status leaves resultStr empty. The status is kept in resultCode for the
            // log below.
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

            // disconnect is wrapped so that a failure there cannot reach the outer catch.
            try { httpcon.disconnect(); } catch (Exception e0) { /* no effect */ }
        }
        catch (Exception e1)
        {
            // keeping repsonse empty - can not interpret
        }

        // parse HUE result
        if (resultStr.startsWith ("["))
        {
            // Strips one bracket at each end so a one-element array reply parses as an object. For
            // example, [{"success":{"id":"abc"}}] becomes {"success":{"id":"abc"}}.
            resultStr = resultStr.substring (1);
        }
        if (resultStr.endsWith ("]"))
        {
            resultStr = resultStr.substring (0, resultStr.length () - 1);
        }

        JSONObject responseList = null;

        try
        {
            // An empty or multi-element reply fails to parse, leaving responseList null.
            responseList = new JSONObject(String.valueOf(resultStr));
        }
        catch (Exception ej)
        {
            // can not parse
        }

        // maintain IDs and errors
        String bridgeError = "Error";

        // bridgeError starts as "Error" and is cleared only when a success entry with a non-empty
        // id is found, so an unparsable or empty reply counts as a failure.
        if (responseList != null && responseList.length () > 0)
        {
            JSONObject errorOB = null;

            // try to find "success" tag
            Object responseSuccess = null;
            try { responseSuccess = responseList.get ("success"); } catch (Exception e)
            {}
            if (responseSuccess != null)
            {
                String sceneID = "";

                // The cast throws if success is not an object, leaving sceneID empty.
                try { sceneID = ((JSONObject) responseSuccess).getString ("id"); } catch (Exception e)
                {}

                // Only a non-empty id counts as success.
                if (sceneID.length () > 0)
                {
                    // save into cache
                    bridge.setStatusText (sceneID);

                    // invoke factory callback
                    if (saveID.length () > 0)
                    {
                        // The first delayed request is posted here once the id is known.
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
                // Only consulted when there is no success entry.
                try { commandObj2 = responseList.get ("error"); } catch (Exception e)
                {}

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
                        bridgeError = jsonTxt;

                        // Bridge error descriptions are logged under 11, with the HTTP status as
                        // the code.
                        globalData.logEvent(11, bridgeError, resultCode);
                    }
                }
            }
        }

        // display result in UI
        if (resultToast > 0)
        {
            // On success the delayed request is posted here as well, but only when resultToast is
            // above 0.
            if (bridgeError.length () == 0)
            {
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

    /**
     * Creates a v2 scene for a room or zone by a POST to /clip/v2/resource/scene. Each LightInfo
     * becomes one action, and its mode picks gradient (4), xy (1) or color temperature (2);
     * otherwise it sends brightness if set, and otherwise just on/off. linkButton is the port
     * passed to openResourceConnection.
     */
    public void createScene (String bridgeURL, int linkButton, String txtToken, String bridgeID,
                             String sceneName,
                             String groupID,
                             boolean groupType,
                             ArrayList lights,
                             int milliTransition,
                             String saveID, int resultToast)
    {
        // Access cache
        Bridge bridge = globalData.findBridgeByMac (bridgeID);
        // An unknown bridge is logged under 101 with 10005, and no request is sent.
        if (bridge == null)
        {
            globalData.logEvent(101, String.format (globalData.getString (2132018289), bridgeID), 10005);
            return;
        }

        // Build body
        String dynamics = (milliTransition > -1) ? String.format (Locale.ROOT, "\"dynamics\" : { \"duration\" : %d }, ", milliTransition) : "";

        String actions = "";
        for (int i = 0; i < lights.size (); i++)
        {
            // Each element must be a LightInfo. Another type throws outside any try block.
            LightInfo l = (LightInfo) lights.get (i);

            // The JSON on value is taken from the light's state.
            String jsonOn = !l.state.isOn () ? "false" : "true";
            String secPart = "";

            // 1) supports GRADIENT?
            if (l.state.getMode () == 4)
            {
                // gradient styled data
                String sGRD = "";
                for (int j = 0; j < l.state.getGroups ().size (); j++)
                {
                    // GeoPoint latitude and longitude carry the x and y of each gradient point.
                    GeoPoint ip = (GeoPoint) l.state.getGroups ().get (j);
                    String sGP = String.format (Locale.ROOT, "{ \"color\" : { \"xy\" : { \"x\" : %.2f, \"y\" : %.2f } } }", ip.getLatitude (), ip.getLongitude ());

                    // join points
                    if (j != 0)
                    {
                        // Points are joined by rewrapping the previous string, giving "p1, p2, p3"
                        // with no trailing comma.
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
                secPart = String.format (Locale.ROOT, "{ \"action\" : { %s%s }, \"target\" : { \"rid\" : \"%s\", \"rtype\" : \"light\" } }", dynamics, secPart, l.groupName);
            }
            // 2) supports XY color?
            else if (l.state.getMode () == 1)
            {
                float[] xy = l.state.getXy ();
                // Brightness divided by 2.54 maps the 0..254 scale to the 0..100 percentage
                // written here. For example, 254 gives 100.00 and 127 gives 50.00. xy is rounded
                // to two decimals.
                String sXY = String.format (Locale.ROOT,
                                            "{ \"action\" : { %s\"color\" : { \"xy\" : { \"x\" : %.2f, \"y\" : %.2f } }, \"dimming\" : { \"brightness\" : %.2f }, \"on\" : { \"on\" : %s } }, \"target\" : { \"rid\" : \"%s\", \"rtype\" : \"light\" } }",
                                            dynamics, xy[0], xy[1], l.state.getBrightness () / 2.54f, jsonOn,
                                            l.groupName);

                // put all together
                secPart = sXY;
            }
            else if (l.state.getMode () == 2)
            {
                // build tag for CT only
                int mireds = 1000000 / l.getColorTemp ();
                // mireds was computed above by integer division, so 4000 K gives 250. A color
                // temperature of 0 throws ArithmeticException outside the try, which ends the
                // method before any request.
                String sCT = String.format (Locale.ROOT,
                                            "{ \"action\" : { %s\"color_temperature\" : { \"mirek\" : %d }, \"dimming\" : { \"brightness\" : %.2f }, \"on\" : { \"on\" : %s } }, \"target\" : { \"rid\" : \"%s\", \"rtype\" : \"light\" } }",
                                            dynamics, mireds, l.state.getBrightness () / 2.54f, jsonOn,
                                            l.groupName);

                // put all together
                secPart = sCT;
            }
            else if (l.state.isBrightnessSet ())
            {
                // build tag for all-but-color lights (v2)
                String sXY = String.format (Locale.ROOT,
                                            "{ \"action\" : { %s\"dimming\" : { \"brightness\" : %.2f }, \"on\" : { \"on\" : %s } }, \"target\" : { \"rid\" : \"%s\", \"rtype\" : \"light\" } }",
                                            dynamics, l.state.getBrightness () / 2.54f, jsonOn,
                                            l.groupName);
                secPart = sXY;
            }
            else
            {
                // build tag for all remaining lights, only on/off supported v2
                String sOnOff = String.format (Locale.ROOT,
                                               "{ \"action\" : { \"on\" : { \"on\" : %s } }, \"target\" : { \"rid\" : \"%s\", \"rtype\" : \"light\" } }",
                                               jsonOn,
                                               l.groupName);
                // Only the on state is sent, without dynamics.
                secPart = sOnOff;
            }

            // join actions
            if (i == 0)
            {
                actions = secPart;
            }
            else
            {
                // Actions are joined with ", ", so the array holds one action per light in list
                // order.
                actions = String.format (Locale.ROOT, "%s, %s", actions, secPart);
            }
        }

        // groupType true addresses a room, false a zone. groupID must be the v2 id of that room or
        // zone.
        String targetID = groupType ? "room" : "zone";
        // The metadata image refers to a fixed public_image rid.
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
            // 201 Created counts as success for this POST. Any other status, including 200, is
            // kept as the error code.
            if (resultCode != HttpURLConnection.HTTP_CREATED)
            {
                httpError = resultCode;
            }

            // read the response, falling back to the error stream
            InputStream ie = null;
            try { ie = httpcon.getInputStream (); } catch (Exception e0)
            {}
            if (ie == null)
            {
                try { ie = httpcon.getErrorStream (); } catch (Exception e1)
                { resultCode = httpError; }
            }
            else
            {
                // A readable input stream reduces 201 to 0.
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
        } catch (Exception e2)
        {
            // keeping result empty => timeout - can not interpret
            errorStr = e2.getMessage ();
            if (errorStr == null)
            {
                errorStr = "Timeout";
            }

            // report back to UI thread
            globalData.logEvent(11, errorStr, 10001);

            // 10001 replaces the status on any exception.
            resultCode = 10001;
        }

        // parse HUE result
        if (errorStr.length () == 0)
        {
            // 11 is the same value used by createGroupScene's error log.
            errorStr = ApiErrors.getErrorTextForCode (globalData, 11, resultStr, resultCode);
        }

        // display result in UI
        if (resultToast > 0)
        {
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

    /**
     * Sends the request built by openDeleteConnection to /scenes/<sceneID> and checks the reply
     * under 13, then schedules a delayed request. Nothing is broadcast.
     */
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

            // Only a 200 reply is read. Other statuses leave the body empty for ApiErrors.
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
            globalData.logEvent(13, errorStr, 10001);
        }

        // parse HUE result
        if (errorStr.length () == 0)
        {
            // ApiErrors judges the body whatever its status.
            errorStr = ApiErrors.getErrorText(globalData, 13, responseStr);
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
            // The delayed request is posted regardless of success.
            postDelayedRequest (saveID, bridgeID, 333);
        }
    }

    /**
     * Updates a v2 scene's name, speed and palette by a PUT to /clip/v2/resource/scene/<sceneID>.
     * With colors, the palette holds one xy entry per color, one color temperature entry and one
     * dimming entry, all at the given brightness. Without colors, all three lists are sent empty.
     * No delayed request follows.
     */
    public void updateScene (String bridgeURL, int linkButton, String txtToken, String bridgeID,
                             String sceneID, String sceneName,
                             ArrayList fallbackColors,
                             int brightness,
                             double dynamicSpeed,
                             int colorTemperature,
                             String saveID, int resultToast)
    {
        // Access cache
        Bridge bridge = globalData.findBridgeByMac (bridgeID);
        // An unknown bridge is logged under 101 with 10005, and nothing is sent.
        if (bridge == null)
        {
            globalData.logEvent(101, String.format (globalData.getString (2132018289), bridgeID), 10005);
            return;
        }

        // Build body
        // => palette: CT and CL
        String sPalette = "\"palette\" : { \"color\" : [ ], \"color_temperature\" : [ ], \"dimming\" : [ ] }";
        // A null or empty color list keeps the empty palette.
        if (fallbackColors != null && fallbackColors.size() > 0)
        {
            // CL first ...
            String palette_CL = "";
            for (int i=0;i<fallbackColors.size();i++)
            {
                // Each element must be an Integer color. colorToXy converts it to xy coordinates.
                float[] xy = ApiErrors.colorToXy ((Integer) fallbackColors.get (i), "");
                // brightness is written as a float with two decimals, so 80 gives 80.00, without
                // the 2.54 scaling used for light states.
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
            // Integer mired from kelvin, so 4000 gives 250. Zero throws ArithmeticException before
            // any request is made.
            String palette_CT = String.format(Locale.ROOT, "{ \"color_temperature\" : { \"mirek\" : %d }, \"dimming\" : { \"brightness\" : %.2f } }", mireds, (float) brightness);

            sPalette = String.format (Locale.ROOT, "\"palette\" : { \"color\" : [ %s ]," +
                                                   " \"color_temperature\" : [ %s ]," +
                                                   " \"dimming\" : [ { \"brightness\" : %.2f } ] }",
                                      palette_CL, palette_CT,
                                      (float) brightness);
        }

        // speed is printed with two decimals, so the default 0.5 gives "speed" : 0.50.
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
            // 200 counts as success for this PUT, while createScene expects 201 for its POST.
            if (resultCode != HttpURLConnection.HTTP_OK)
            {
                httpError = resultCode;
            }

            // read the response, falling back to the error stream
            InputStream ie = null;
            try { ie = httpcon.getInputStream(); } catch (Exception e0) { /* no effect */ }
            if (ie == null)
            {
                try { ie = httpcon.getErrorStream(); } catch (Exception e1) { resultCode = httpError; }
            }
            else
            {
                // A readable input stream reduces 200 to 0 and keeps any other status.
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
            globalData.logEvent(12, errorStr, 10001);

            // 10001 replaces the status on any exception.
            resultCode = 10001;
        }

        // parse HUE result
        if (errorStr.length () == 0)
        {
            errorStr = ApiErrors.getErrorTextForCode (globalData, 12, resultStr, resultCode);
        }

        // display result in UI
        if (resultToast > 0)
        {
            // Both conditions are needed for the success toast.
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

    /**
     * Updates a v1 scene by a PUT to /scenes/<id>. A scene of type 2 gets its name, plus
     * transition and storelightstate when storeLightState is set. Other scenes with a light list
     * get the list and storelightstate; otherwise only the name is sent. On success the scene id
     * is stored with bridge.setStatusText.
     */
    public void updateGroupScene (String bridgeURL, String txtToken, String bridgeID,
                                  Scene groupScene,
                                  String sceneName,
                                  ArrayList lightsOrNull,
                                  boolean storeLightState,
                                  int milliTransition,
                                  String saveID, int resultToast)
    {
        // Access cache
        Bridge bridge = globalData.findBridgeByMac (bridgeID);
        // An unknown bridge is logged under 101 with 10005, and nothing is sent.
        if (bridge == null)
        {
            globalData.logEvent(101, String.format (globalData.getString (2132018289), bridgeID), 10005);
            return;
        }

        // Build body
        String body = "";

        // careful in scene/group scene ... !
        if (groupScene.type == 2)
        {
            // For example, Evening with transition 4 gives { "name" : "Evening", "transitiontime"
            // : 4, "storelightstate" : true }.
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
            for (int i = 0; i < lightsOrNull.size(); i++)
            {
                lightTLC += "\"" + (String) lightsOrNull.get(i) + "\"";
                if (i < lightsOrNull.size() - 1)
                {
                    lightTLC += ", ";
                }
            }

            // storelightstate comes first, and the list replaces the scene's lights.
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
                                         "PUT", "/scenes/" + groupScene.sceneId);

            OutputStreamWriter out = new OutputStreamWriter(httpcon.getOutputStream());
            out.write(body);
            out.flush();
            out.close();

            // Read
            BufferedReader br = null;
            // Only a 200 reply is read.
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
            globalData.logEvent(12, errorStr, 10001);
        }

        // parse HUE result
        if (errorStr.length () == 0)
        {
            // 12 is shared with the v2 updateScene overloads.
            errorStr = ApiErrors.getErrorText(globalData, 12, responseStr);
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
            // The scene id is cached only when the update was judged successful.
            bridge.setStatusText(groupScene.sceneId);
        }
        // invoke factory callback
        if (saveID.length () > 0)
        {
            // The delayed request is posted whether or not the update succeeded.
            postDelayedRequest(saveID, bridgeID, 333);
        }
    }



	/**
	 * The method updates a scene in the bridge.
	 * @param hostName			IP address of the bridge
	 * @param port				Port the bridge is listening to
	 * @param deviceName		Name of the device
	 * @param sceneId			ID of the scene
	 * @param resourceId		ID of the scene resource in the bridge
	 * @param sceneName			Name of the scene
	 * @param lights			List with lights that are stored in the scene
	 * @param transitionTime	Duration for dynamic scenes (-1 means not dynamic)
	 * @param broadcastAction 	Intent action (unused)
	 * @param userHints         Output to user (0 -> nothing; 1 -> OK; 2-> Error; 3 -> OK and Error)
	 */
	public void updateScene(String hostName, int port, String deviceName, String sceneId, String resourceId, String sceneName, ArrayList lights, int transitionTime, String broadcastAction, int userHints) {
		// retCode follows the v2 convention: 0 for 200, the HTTP status otherwise, 10001 when the
		// exchange throws.
		int retCode = 0;

		// The sceneId parameter is looked up with findBridgeByMac. The dispatcher passes the
		// bridge MAC in this position, and the scene's resource id arrives as resourceId.
		if (globalData.findBridgeByMac(sceneId) == null) {
			globalData.logEvent(101, String.format(globalData.getString(R.string.msg_scenenotfound), sceneId), 10005);
			return;
		}

		String transitionData = "";

		// -1 leaves out dynamics. Any other value, including 0, is written as the duration.
		if (transitionTime>-1) {
			transitionData = String.format(Locale.ROOT, "\"dynamics\" : { \"duration\" : %d }, ", transitionTime);
		}

		String lightsData = "";

		for (int i = 0; i < lights.size(); i++) {
			LightInfo light = (LightInfo) lights.get(i);

			String isOnTxt = "false";
			if (light.state.isOn())
				isOnTxt = "true";

			String colorData = "";

			// Mode 4 builds a gradient of interpolated palette points, as in createScene.
			if (light.state.getMode() == 4) {
				String pointsTxt = "";
				for (int j = 0; j < light.state.getGroups().size(); j++) {
					GeoPoint gp = (GeoPoint) light.state.getGroups().get(j);
					// Latitude and longitude of each GeoPoint are written as x and y with two
					// decimals.
					String gpTxt = String.format(Locale.ROOT, "{ \"color\" : { \"xy\" : { \"x\" : %.2f, \"y\" : %.2f } } }", gp.getLatitude(), gp.getLongitude());
					if (j != 0)
						gpTxt = String.format(Locale.ROOT, "%s, %s", pointsTxt, gpTxt);

					pointsTxt = gpTxt;
				}

				// Brightness divided by 2.54 maps 0..254 to a 0..100 percentage, so 254 gives
				// 100.00.
				colorData = String.format(Locale.ROOT,"{ \"action\" : { %s\"gradient\" : { %s }, \"on\" : { \"on\" : %s }, \"dimming\" : { \"brightness\" : %.2f } }, \"target\" : { \"rid\" : \"%s\", \"rtype\" : \"light\" } }",
						transitionData,
						String.format(Locale.ROOT, "\"mode\" : \"interpolated_palette\", \"points\" : [ %s ]", pointsTxt),
						isOnTxt,
						light.state.getBrightness()/2.54f,
						light.groupName);

			} else if (light.state.getMode() == 1) {
				// Mode 1 writes the light's xy with two decimals.
				float colXyz[] = light.state.getXy();

				colorData = String.format(Locale.ROOT,"{ \"action\" : { %s\"color\" : { \"xy\" : { \"x\" : %.2f, \"y\" : %.2f } }, \"dimming\" : { \"brightness\" : %.2f }, \"on\" : { \"on\" : %s } }, \"target\" : { \"rid\" : \"%s\", \"rtype\" : \"light\" } }",
						transitionData,
						colXyz[0],
						colXyz[1],
						light.state.getBrightness()/2.54f,
						isOnTxt,
						light.groupName);

			} else if (light.state.getMode() == 2) {
				// Integer division of one million by getColorTemp(), in kelvin: 4000 gives 250 and
				// 2700 gives 370. A zero value throws ArithmeticException, which is not caught here,
				// so no request is sent.
				int mirek = 1000000 / light.getColorTemp();

				colorData = String.format(Locale.ROOT,"{ \"action\" : { %s\"color_temperature\" : { \"mirek\" : %d }, \"dimming\" : { \"brightness\" : %.2f }, \"on\" : { \"on\" : %s } }, \"target\" : { \"rid\" : \"%s\", \"rtype\" : \"light\" } }",
						transitionData,
						mirek,
						light.state.getBrightness()/2.54f,
						isOnTxt,
						light.groupName);

			} else {
				// Lights without a color mode get brightness only if it was set, otherwise only
				// the on state.
				if (light.state.isBrightnessSet()) {
					colorData = String.format(Locale.ROOT, "{ \"action\" : { %s\"dimming\" : { \"brightness\" : %.2f }, \"on\" : { \"on\" : %s } }, \"target\" : { \"rid\" : \"%s\", \"rtype\" : \"light\" } }",
							transitionData,
							light.state.getBrightness()/2.54f,
							isOnTxt,
							light.groupName);

				} else {
					colorData = String.format(Locale.ROOT,"{ \"action\" : { \"on\" : { \"on\" : %s } }, \"target\" : { \"rid\" : \"%s\", \"rtype\" : \"light\" } }",
							isOnTxt,
							light.groupName
					);

				}
			}

			// Actions are joined with ", " in list order.
			if (i == 0) {
				lightsData = colorData;

			} else {
				lightsData = String.format(Locale.ROOT,"%s, %s", lightsData, colorData);
			}
		}

		// Only the name and actions are replaced; no palette or speed is sent.
		String jsonCmd = String.format(Locale.ROOT,"{ \"metadata\" : { \"name\" : \"%s\" }, \"actions\" : [ %s ] }", sceneName, lightsData);

		String txt = "";
		String errMsg = "";

		HttpURLConnection connection = null;

		try {
			// resourceId selects the scene in the v2 path, and port comes from the caller.
			connection = openResourceConnection(hostName, port, deviceName, "PUT", String.format(Locale.ROOT, "/scene/%s", resourceId));

			OutputStreamWriter outw = new OutputStreamWriter(connection.getOutputStream());
			outw.write(jsonCmd);
			outw.flush();
			outw.close();

			int httpCode = connection.getResponseCode();
			if (httpCode != 200) {
				// A non-200 status becomes the error code. 200 leaves retCode at 0.
				retCode = httpCode;
			}

			InputStream inps = null;
			try {
				inps = connection.getInputStream();
			} catch (Exception e) {
				inps = null;
			}

			// A null stream means getInputStream threw for an error status.
			if (inps == null) {
				try {
					inps = connection.getErrorStream();
					// reading the error stream: keep the raw HTTP code
					retCode = httpCode;
				} catch (Exception e) {
				}
			}

			// If the error stream was null as well, the reader constructor throws and the catch
			// sets 10001.
			BufferedReader in = new BufferedReader(new InputStreamReader(inps));

			String inputLine;
			StringBuffer response = new StringBuffer();
			while ((inputLine = in.readLine()) != null)
				response.append(inputLine);

			in.close();

			txt = response.toString();

			connection.disconnect();
		} catch (Exception e) {
			errMsg = e.getMessage();
			if (errMsg == null) errMsg = "Timeout";

			retCode = 10001;

			// The exception is logged with retCode, which is 10001 at this point.
			globalData.logEvent(12, errMsg, retCode);
		}

		if (errMsg.length() == 0) {
			errMsg = ApiErrors.getErrorTextForCode(globalData, 12, txt, retCode);
		}

		if (userHints > 0) {
			// The returns end the method early, but nothing follows them, so they behave like
			// reaching the end.
			if (retCode != 0 || errMsg.length() != 0) {
				if ((userHints & 2) > 0)
					showToast(getApplicationContext(), getString(R.string.msg_err));
				else
					return;

			} else {
				if ((userHints & 1) > 0)
					showToast(getApplicationContext(), getString(R.string.msg_ok));
				else
					return;
			}
		}
	}

	/**
	 * The method creates a new schedule.
	 * @param hostName			IP address of the bridge
	 * @param deviceName		Name of the device
	 * @param deviceMAC			MAC address of the bridge
	 * @param schedule			Reference to a schedule object
	 * @param broadcastAction 	Intent filter to inform the caller (empty -> no broadcast)
	 * @param userHints         Output to user (0 -> nothing; 1 -> OK; 2-> Error; 3 -> OK and Error)
	 */
	public void createSchedule(String hostName, String deviceName, String deviceMAC, Schedule schedule, String broadcastAction, int userHints) {
		// Creates a schedule by a POST to /schedules. The localtime string is built from the
		// Schedule fields, followed by name, status, an optional autodelete and the command from
		// schedule.action. The result is checked under 21.
		String jsonCmd = "";

		String strTimeFormat = "";
		// delaySeconds -1 means a fixed time or weekly time. Any other value builds a timer.
		if (schedule.delaySeconds == -1) {
			if (schedule.recurrenceDays == 0) {
				// recurrenceDays 0 gives a one-shot local date and time without zone, in
				// yyyy-MM-dd'T'HH:mm:ss form.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT);
				strTimeFormat = sdf.format(schedule.time);

			} else {
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.ROOT);
				// recurrenceDays is printed with three digits. For example, 31 with time 07:30
				// gives W031/T07:30:00.
				strTimeFormat = String.format(Locale.ROOT, "W%03d/T", schedule.recurrenceDays) + sdf.format(schedule.time);
			}

			// minutesOfDay adds a window suffix. For example, 90 appends A01:30:00.
			if (schedule.minutesOfDay > 0) {
				int minRandom = schedule.minutesOfDay;
				int hour = minRandom  / 60;
				int min = minRandom % 60;
				strTimeFormat = strTimeFormat + String.format(Locale.ROOT, "A%02d:%02d:00", hour, min);
			}


		} else {
			// Formats a Date whose hours, minutes and seconds come from splitDuration, giving
			// PTHH:mm:ss; the date part of that Date is ignored.
			SimpleDateFormat sdf = new SimpleDateFormat("'PT'HH:mm:ss", Locale.ROOT);
			Date fmtDate = new Date();

			int dt[] = AppUtils.splitDuration(schedule.delaySeconds);
			fmtDate.setHours(dt[0]);
			fmtDate.setMinutes(dt[1]);
			fmtDate.setSeconds(dt[2]);
			strTimeFormat = sdf.format(fmtDate);

			// 100 prefixes R/, 1..99 prefix the count with two digits (5 gives R05/), and other
			// values add no prefix.
			if (schedule.recurrenceDays == 100) {
				strTimeFormat = "R/" + strTimeFormat;

			} else if (schedule.recurrenceDays > 0 && schedule.recurrenceDays <= 99)
				strTimeFormat = String.format(Locale.ROOT, "R%02d/", schedule.recurrenceDays) + strTimeFormat;
		}

		String strState = "enabled";
		if (!schedule.active) {
			strState = "disabled";
		}

		jsonCmd = "{ \"name\": \"" + schedule.name + "\", " +
				"\"localtime\": \"" + strTimeFormat + "\", " +
				"\"status\": \"" + strState + "\", ";

		// autodelete is sent for one-shot times and for timers other than R/. Weekly schedules and
		// R/ timers omit it.
		if ((schedule.delaySeconds > -1 && schedule.recurrenceDays != 100) || (schedule.delaySeconds == -1 && schedule.recurrenceDays == 0)) {
			if (schedule.silent) {
				jsonCmd = jsonCmd + "\"autodelete\": true, ";

			} else {
				jsonCmd = jsonCmd + "\"autodelete\": false, ";
			}
		}

		// The action renders its own command JSON, using deviceName as its argument.
		jsonCmd = jsonCmd + "\"command\": " + schedule.action.formatValue(deviceName) + " }";

		String txt = "";
		String errMsg = "";

		try {
			HttpURLConnection connection = openMethodConnection(hostName, deviceName, deviceMAC, "POST", "/schedules");

			OutputStreamWriter outw = new OutputStreamWriter(connection.getOutputStream());
			outw.write(jsonCmd);
			outw.flush();
			outw.close();

			// Only a 200 reply is read and handed to ApiErrors.
			if (connection.getResponseCode() == 200) {
				BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				String inputLine;
				StringBuffer response = new StringBuffer();
				while ((inputLine = in.readLine()) != null)
					response.append(inputLine);

				in.close();

				txt = response.toString();

				connection.disconnect();
			}
		}
		catch (Exception e) {
			errMsg = e.getMessage();
			if (errMsg == null) errMsg = "Timeout";

			globalData.logEvent(21, errMsg, 10001);
		}

		if (errMsg.length() == 0) {
			// 21 is used for both the log and the reply check.
			errMsg = ApiErrors.getErrorText(globalData, 21, txt);
		}

		if (userHints > 0) {
			if (errMsg.length() == 0) {
				if ((userHints & 1) > 0)
					showToast(getApplicationContext(), getString(R.string.msg_ok_schedule_created));

			} else {
				if ((userHints & 2) > 0)
					showToast(getApplicationContext(), getString(R.string.msg_err_schedule));
			}
		}

		if (broadcastAction.length() > 0) {
			// The delayed request is posted regardless of the result.
			postDelayedRequest(broadcastAction, deviceMAC, 333);
		}
	}

	/**
	 * The method changes the schedules status (enabled, disabled)
	 * @param hostName			IP address of the bridge
	 * @param deviceName		Name of the device
	 * @param deviceMAC			MAC address of the bridge
	 * @param id				Id of the schedule
	 * @param state				New status (enabled, disabled)
	 * @param broadcastAction 	Intent filter to inform the caller (empty -> no broadcast)
	 * @param userHints         Output to user (0 -> nothing; 1 -> OK; 2-> Error; 3 -> OK and Error)
	 */
	public void setScheduleStatus(String hostName, String deviceName, String deviceMAC, String id, boolean state, String broadcastAction, int userHints) {
		// Enables or disables a schedule by a PUT of { "status": ... } to /schedules/<id>, checked
		// under 24.
		String txt = "";
		String errMsg = "";

		String jsonCmd = "";

		String strState = "enabled";

		if (!state) {
			strState = "disabled";
		}

		// No Locale is needed because the argument is one of two fixed strings.
		jsonCmd = String.format("{ \"status\": \"%s\" }", strState);

		try {
			HttpURLConnection connection = openMethodConnection(hostName, deviceName, deviceMAC, "PUT", "/schedules/" + id);

			OutputStreamWriter outw = new OutputStreamWriter(connection.getOutputStream());
			outw.write(jsonCmd);
			outw.flush();
			outw.close();

			// Only a 200 reply is read.
			if (connection.getResponseCode() == 200) {
				BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				String inputLine;
				StringBuffer response = new StringBuffer();
				while ((inputLine = in.readLine()) != null)
					response.append(inputLine);

				in.close();

				txt = response.toString();
			}

			connection.disconnect();
		}
		catch (Exception e) {
			errMsg = e.getMessage();
			if (errMsg == null) errMsg = "Timeout";

			globalData.logEvent(24, errMsg, 10001);
		}

		if (errMsg.length() == 0) {
			// 24 is used for both the log and the reply check.
			errMsg = ApiErrors.getErrorText(globalData, 24, txt);
		}

		if (userHints > 0) {
			if (errMsg.length() == 0) {
				if ((userHints & 1) > 0)
					showToast(getApplicationContext(), getString(R.string.msg_ok_schedule_updated));

			} else {
				if ((userHints & 2) > 0)
					showToast(getApplicationContext(), getString(R.string.msg_err_schedule));
			}
		}

		if (broadcastAction.length() > 0) {
			postDelayedRequest(broadcastAction, deviceMAC, 333);
		}
	}

	/**
	 * The method updates the schedule in the bridge.
	 * @param hostName			IP address of the bridge
	 * @param deviceName		Name of the device
	 * @param deviceMAC			MAC address of the bridge
	 * @param schedule			Reference to a schedule object
	 * @param id				Id of the schedule
	 * @param broadcastAction 	Intent filter to inform the caller (empty -> no broadcast)
	 * @param userHints         Output to user (0 -> nothing; 1 -> OK; 2-> Error; 3 -> OK and Error)
	 */
	public void updateSchedule(String hostName, String deviceName, String deviceMAC, Schedule schedule, String id, String broadcastAction, int userHints) {
		// Replaces a schedule with a PUT to /schedules/<id>. The localtime, status, autodelete and
		// command are built by the same rules as in createSchedule, and the result is checked
		// under 22.
		String jsonCmd = "";

		String strTimeFormat = "";
		if (schedule.delaySeconds == -1) {
			if (schedule.recurrenceDays == 0) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT);
				Date fmtDate = schedule.time;
				strTimeFormat = sdf.format(fmtDate);

			} else {
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.ROOT);
				Date fmtDate = schedule.time;
				// For example, recurrenceDays 31 at 07:30 gives W031/T07:30:00, as in
				// createSchedule.
				strTimeFormat = String.format(Locale.ROOT, "W%03d/T", schedule.recurrenceDays) + sdf.format(fmtDate);
			}

			if (schedule.minutesOfDay > 0) {
				int minRandom = schedule.minutesOfDay;
				int hour = minRandom  / 60;
				int min = minRandom % 60;
				strTimeFormat = strTimeFormat + String.format(Locale.ROOT, "A%02d:%02d:00", hour, min);
			}

		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("'PT'HH:mm:ss", Locale.ROOT);
			Date fmtDate = new Date();

			// The first three entries of the split are used as hours, minutes and seconds.
			int dt[] = AppUtils.splitDuration(schedule.delaySeconds);
			fmtDate.setHours(dt[0]);
			fmtDate.setMinutes(dt[1]);
			fmtDate.setSeconds(dt[2]);
			strTimeFormat = sdf.format(fmtDate);

			if (schedule.recurrenceDays == 100) {
				strTimeFormat = "R/" + strTimeFormat;
			} else if (schedule.recurrenceDays > 0 && schedule.recurrenceDays <= 99)
				strTimeFormat = String.format(Locale.ROOT, "R%02d/", schedule.recurrenceDays) + strTimeFormat;
		}

		String strState = "enabled";
		if (!schedule.active) {
			strState = "disabled";
		}

		jsonCmd = "{ \"name\": \"" + schedule.name + "\", " +
				"\"localtime\": \"" + strTimeFormat + "\", " +
				"\"status\": \"" + strState + "\", ";

		// The same autodelete rule as in createSchedule.
		if ((schedule.delaySeconds > -1 && schedule.recurrenceDays != 100) || (schedule.delaySeconds == -1 && schedule.recurrenceDays == 0)) {
			if (schedule.silent) {
				jsonCmd = jsonCmd + "\"autodelete\": true, ";

			} else {
				jsonCmd = jsonCmd + "\"autodelete\": false, ";
			}
		}

		jsonCmd = jsonCmd + "\"command\": " + schedule.action.formatValue(deviceName) + " }";

		String txt = "";
		String errMsg = "";

		try {
			// PUT to the existing id instead of POST to the collection.
			HttpURLConnection connection = openMethodConnection(hostName, deviceName, deviceMAC, "PUT", "/schedules/" + id);

			OutputStreamWriter outw = new OutputStreamWriter(connection.getOutputStream());
			outw.write(jsonCmd);
			outw.flush();
			outw.close();

			if (connection.getResponseCode() == 200) {
				BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				String inputLine;
				StringBuffer response = new StringBuffer();
				while ((inputLine = in.readLine()) != null)
					response.append(inputLine);

				in.close();

				txt = response.toString();

				connection.disconnect();
			}
		}
		catch (Exception e) {
			errMsg = e.getMessage();
			if (errMsg == null) errMsg = "Timeout";

			globalData.logEvent(22, errMsg, 10001);
		}

		if (errMsg.length() == 0) {
			// 22 is used for both the log and the reply check.
			errMsg = ApiErrors.getErrorText(globalData, 22, txt);
		}

		if (userHints > 0) {
			if (errMsg.length() == 0) {
				if ((userHints & 1) > 0)
					showToast(getApplicationContext(), getString(R.string.msg_ok_schedule_updated));

			} else {
				if ((userHints & 2) > 0)
					showToast(getApplicationContext(), getString(R.string.msg_err_schedule));
			}
		}

		if (broadcastAction.length() > 0) {
			postDelayedRequest(broadcastAction, deviceMAC, 333);
		}
	}

	/**
	 * Searches for new attached lights.
	 * @param hostName   IP address of the bridge
	 * @param deviceName Name of the device
	 */
	public void searchLights(String hostName, String deviceName, String deviceMAC, String broadcastAction) {
		// Starts a light search by a POST with an empty body to /lights. Only an exception or an
		// empty reply counts as failure; the failure toast is shown regardless of any flag.
		// Success is reported by a broadcast carrying the MAC.
		String errMsg = "";
		int retCode = 0;
		String txt = "";
		String jsonCmd = "";

		try {
			// The empty jsonCmd is still written, so the POST carries a zero-length body.
			HttpURLConnection connection = openMethodConnection(hostName, deviceName, deviceMAC, "POST", "/lights");

			OutputStreamWriter outw = new OutputStreamWriter(connection.getOutputStream());
			outw.write(jsonCmd);
			outw.flush();
			outw.close();

			if (connection.getResponseCode() == 200) {
				BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				String inputLine;
				StringBuffer response = new StringBuffer();
				while ((inputLine = in.readLine()) != null)
					response.append(inputLine);

				in.close();
				txt = response.toString();
			}

			connection.disconnect();
		}
		catch (Exception e) {
			// The exception clears the body and sets 10001, which skips the parsing below.
			txt = "";
			errMsg = e.getMessage();
			if (errMsg == null) errMsg = "Timeout";

			retCode = 10001;
		}

		if (errMsg.length() == 0 && retCode == 0) {
			if (txt.length() > 0) {
				txt = txt.replace("[", "");
				txt = txt.replace("]", "");

				JSONObject tkObj = null;

				try {
					tkObj = new JSONObject(String.valueOf(txt));
				} catch (Exception e) {
					tkObj = null;
				}

				// the answer is parsed, but its content does not change the result
				if (tkObj != null && tkObj.length() > 0) {
					JSONObject successObj = null;
					try {
						successObj = (JSONObject) tkObj.get("success");
					} catch (Exception e) {
						successObj = null;
					}
				}

			} else {
				// An empty reply, whatever the status, becomes the 10000 "Search error".
				errMsg = "Search error";
				retCode = 10000;
			}
		}

		if (retCode != 0 || errMsg.length() != 0) {
			// The error is logged under 34 with the code chosen above.
			showToast(getApplicationContext(), globalData.getString(R.string.msg_searchLightsFailed));
			globalData.logEvent(34, errMsg, retCode);

		} else {
			if (broadcastAction.length() > 0) {
				Intent intent = new Intent(broadcastAction);
				intent.putExtra("EXTRA_MAC", deviceMAC);
				sendBroadcast(intent);
			}
		}
	}

	/**
	 * Get new attached lights.
	 * @param hostName   IP address of the bridge
	 * @param deviceName Name of the device
	 */
	public void getNewLights(String hostName, String deviceName, String deviceMAC, String broadcastAction) {
		// GETs /lights/new and broadcasts a search state and the names found. The state is 1 while
		// lastscan is "active" and -1 otherwise; the list holds the names of entries that are
		// objects with a non-empty name.
		ArrayList resultLst = new ArrayList<>();
		int searchState = -1;

		String response = "";
		try {
			// openGetConnection connects immediately. Any failure leaves response empty and the
			// list empty.
			HttpURLConnection urlConnection = openGetConnection(hostName, deviceName, deviceMAC, "/lights/new");

			InputStream in = urlConnection.getInputStream();

			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			String result = "";

			while ((result = reader.readLine()) != null) {
				response += result;
			}

			reader.close();
			in.close();

			urlConnection.disconnect();
		} catch (Exception e) {
		}

		if (response.length() > 0) {
			// Removing brackets also removes any brackets inside names.
			response = response.replace("[", "");
			response = response.replace("]", "");

			JSONObject jsonObj = null;

			try {
				jsonObj = new JSONObject(String.valueOf(response));
			} catch (Exception e) {
				jsonObj = null;
			}

			if (jsonObj != null) {
				if (jsonObj.length() > 0) {
					String dateVal = "";
					try {
						// getString fails when lastscan is missing, and then no names are
						// collected.
						dateVal = jsonObj.getString("lastscan");
					} catch (Exception e) {
						dateVal = "";
					}

					if (dateVal.length() > 0) {
						if (dateVal.equalsIgnoreCase("active"))
							searchState = 1;
						else {
							JSONObject item = null;

							String name = "";

							// Iterates every key, including lastscan. Its value is a string, so
							// the cast fails and the key is skipped.
							for (Iterator<String> iter = jsonObj.keys(); iter.hasNext(); ) {
								String key = iter.next();

								item = null;
								try {
									item = (JSONObject) jsonObj.get(key);
								} catch (Exception e) {
								}

								if (item != null) {
									name = "";

									try {
										name = (String) item.get("name");
									} catch (Exception e) {
										name = "";
									}

									if (name.length() > 0) {
										resultLst.add(name);
									}

								}
							}

							// A finished scan reports -1 together with the names collected.
							searchState = -1;
						}
					}
				}
			}
		}

		if (broadcastAction.length() > 0) {
			Intent intent = new Intent(broadcastAction);
			intent.putExtra("EXTRA_SEARCH_STATE", searchState);
			// The list is put in as a serializable ArrayList of names.
			intent.putExtra("EXTRA_SEARCH_RESULT", resultLst);
			intent.putExtra("EXTRA_MAC", deviceMAC);
			sendBroadcast(intent);
		}
	}

	/**
	 * Searches for new attached sensors.
	 * @param hostName   IP address of the bridge
	 * @param deviceName Name of the device
	 */
	public void searchSensors(String hostName, String deviceName, String deviceMAC, String broadcastAction) {
		// Starts a sensor search by a POST with an empty body to /sensors, with the same success
		// rules as searchLights.
		String errMsg = "";
		int retCode = 0;
		String txt = "";
		String jsonCmd = "";

		try {
			// The empty body is still written, giving a zero-length POST.
			HttpURLConnection connection = openMethodConnection(hostName, deviceName, deviceMAC, "POST", "/sensors");

			OutputStreamWriter outw = new OutputStreamWriter(connection.getOutputStream());
			outw.write(jsonCmd);
			outw.flush();
			outw.close();

			if (connection.getResponseCode() == 200) {
				BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				String inputLine;
				StringBuffer response = new StringBuffer();
				while ((inputLine = in.readLine()) != null)
					response.append(inputLine);

				in.close();
				txt = response.toString();
			}

			connection.disconnect();
		}
		catch (Exception e) {
			txt = "";
			errMsg = e.getMessage();
			if (errMsg == null) errMsg = "Timeout";

			retCode = 10001;
		}

		if (errMsg.length() == 0 && retCode == 0) {
			if (txt.length() > 0) {
				txt = txt.replace("[", "");
				txt = txt.replace("]", "");

				JSONObject tkObj = null;

				try {
					tkObj = new JSONObject(String.valueOf(txt));
				} catch (Exception e) {
					tkObj = null;
				}

				// the answer is parsed, but its content does not change the result
				if (tkObj != null && tkObj.length() > 0) {
					JSONObject successObj = null;
					try {
						successObj = (JSONObject) tkObj.get("success");
					} catch (Exception e) {
						successObj = null;
					}
				}

			} else {
				errMsg = "Search error";
				// An empty reply becomes the 10000 "Search error", as in searchLights.
				retCode = 10000;
			}
		}

		if (retCode != 0 || errMsg.length() != 0) {
			// Uses the same failure message resource and the same log value 34 as searchLights.
			showToast(getApplicationContext(), globalData.getString(R.string.msg_searchLightsFailed));
			globalData.logEvent(34, errMsg, retCode);

		} else {
			if (broadcastAction.length() > 0) {
				Intent intent = new Intent(broadcastAction);
				intent.putExtra("EXTRA_MAC", deviceMAC);
				sendBroadcast(intent);
			}
		}
	}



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
        // GETs /sensors/new and broadcasts the search state and the names found, following the
        // same rules as getNewLights.
        ArrayList<String> result = new ArrayList<>();
        int search_result = -1;

        // use "api/<user>/sensors/new" to get list of new sensors
        // it only works with one of these values in last scan:
        // none - No search was performed since bridge startup.
        // active - Search is still running.
        // JSON blob and timestamp representing the results of a successful search.
        String lastscan = "";
        String response = "";
        try {
            HttpURLConnection conn = openGetConnection(bridgeIp, hueUser, deviceId, "/sensors/new");
            InputStream input = conn.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(input));
            String line = "";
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
                // Brackets were removed above, so array-valued entries parse as objects.
                jobj = new JSONObject(String.valueOf(s));
            } catch (Exception e) {
                jobj = null;
            }
            if (jobj != null && jobj.length() > 0) {
                try {
                    lastscan = jobj.getString("lastscan");
                } catch (Exception e) {
                    lastscan = "";
                }

                if (lastscan.length() > 0) {
                    if (lastscan.equalsIgnoreCase("active")) {
                        // While the search is running no names are collected, and the state is 1.
                        search_result = 1;
                    } else {
                        Iterator<String> entries = jobj.keys();
                        while (entries.hasNext()) {
                            String entry = entries.next();
                            JSONObject jonb = null;
                            try {
                                jonb = (JSONObject) jobj.get(entry);
                            } catch (Exception e) {
                                jonb = null;
                            }
                            // Non-object values such as the lastscan string are skipped.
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
            // The state stays -1 unless lastscan was "active".
            i.putExtra("EXTRA_SEARCH_STATE",  search_result);
            i.putExtra("EXTRA_SEARCH_RESULT", result);
            i.putExtra("EXTRA_MAC", deviceId);
            sendBroadcast(i);
        }

        return;
    }


    /**
     * Creates a CLIPGenericFlag sensor with the given name and initial flag by a POST to /sensors,
     * checked under 31. uniqueid, modelid and manufacturer are fixed strings.
     */
    public void setMemoryFlag (String bridgeIp, String hueUser, String deviceId, String name,
                               boolean on, String action, int feedback)
    {
        String   error = "", response = "";
        String   msg = "";
        String   strOn = (on) ? "true" : "false";

        // For example, name Night with on gives a body ending in "state": { "flag": true }. The
        // name is inserted as given.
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

            // Only a 200 reply is read.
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
            if (error == null) error = "Timeout";
            globalData.logEvent(31, error, 10001);
        }

        if (error.length() == 0) {
            // 31 is shared with setLightStatus and setMemoryStatus, which also create sensors.
            error = ApiErrors.getErrorText(globalData, 31, response);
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
            postDelayedRequest(action, deviceId, 333);
        }

        return;
    }


    // increment group brightness
    public void incrementGroupBrightness(String bridgeIp, String hueUser, String deviceId, String id,
                                         int bri, int transitionTime, String action, int feedback)
    {
        // Increments a group's brightness with bri_inc on /groups/<id>/action, checked under 2.
        // Transition 4 omits the transitiontime field.
        String   error = "", response = "";
        String   msg = "";
        String   trt = "";

        if (transitionTime != 4) {
            trt = String.format(Locale.ROOT, ", \"transitiontime\": %d", transitionTime);
        }

        // For example, 25 with transition 10 gives { "bri_inc": 25, "transitiontime": 10 }, and
        // with 4 gives { "bri_inc": 25 }.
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
            if (error == null) error = "Timeout";
            globalData.logEvent(2, error, 10001);
        }

        if (error.length() == 0) {
            error = ApiErrors.getErrorText(globalData, 2, response);
        }

        if (feedback > 0) {
            if (error.length() == 0) {
                if ((feedback & 1) > 0) {
                    // The success message resource is shared with adjustBrightness.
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
        // Creates a CLIPGenericStatus sensor with the given name and status by a POST to /sensors,
        // checked under 31.
        String   error = "", response = "";
        String   msg = "";

        // The status is written as an integer. For example, 1 gives "state": { "status": 1 }.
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
            if (error == null) error = "Timeout";
            globalData.logEvent(31, error, 10001);
        }

        if (error.length() == 0) {
            error = ApiErrors.getErrorText(globalData, 31, response);
        }

        if (feedback > 0) {
            if (error.length() == 0) {
                if ((feedback & 1) > 0) {
                    // The success message resource is shared with setMemoryFlag and
                    // setMemoryStatus.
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
        // Sets a group's absolute brightness with bri on /groups/<id>/action, checked under 2.
        // Transition 4 omits the field.
        String   error = "", response = "";
        String   msg = "";
        String   trt = "";

        if (transitionTime != 4) {
            trt = String.format(Locale.ROOT, ", \"transitiontime\": %d", transitionTime);
        }

        // For example, 200 with transition 4 gives { "bri": 200 }.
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
            if (error == null) error = "Timeout";
            globalData.logEvent(2, error, 10001);
        }

        if (error.length() == 0) {
            error = ApiErrors.getErrorText(globalData, 2, response);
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
        // Creates a CLIPGenericStatus sensor with the memory model id and the given status by a
        // POST to /sensors, checked under 31.
        String   error = "", response = "";
        String   msg = "";

        // Only modelid and uniqueid differ from setLightStatus's body.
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
            if (error == null) error = "Timeout";
            globalData.logEvent(31, error, 10001);
        }

        if (error.length() == 0) {
            error = ApiErrors.getErrorText(globalData, 31, response);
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
        // Moves a group's xy color by xy_inc on /groups/<id>/action, checked under 2. Transition 4
        // omits the field.
        String   error = "", response = "";
        String   msg = "";
        String   trt = "";

        if (transitionTime != 4) {
            trt = String.format(Locale.ROOT, ", \"transitiontime\": %d", transitionTime);
        }

        // Four decimals with a dot separator. For example, 0.01 and -0.02 give [ 0.0100, -0.0200
        // ].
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
            if (error == null) error = "Timeout";
            globalData.logEvent(2, error, 10001);
        }

        if (error.length() == 0) {
            error = ApiErrors.getErrorText(globalData, 2, response);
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
        // Sets a group's absolute xy color on /groups/<id>/action, checked under 2. Transition 4
        // omits the field.
        String   error = "", response = "";
        String   msg = "";
        String   trt = "";

        if (transitionTime != 4) {
            trt = String.format(Locale.ROOT, ", \"transitiontime\": %d", transitionTime);
        }

        // Locale.ROOT keeps the dot decimal separator. For example, 0.3333 and 0.3333 give { "xy":
        // [ 0.3333, 0.3333 ] }.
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
            if (error == null) error = "Timeout";
            globalData.logEvent(2, error, 10001);
        }

        if (error.length() == 0) {
            error = ApiErrors.getErrorText(globalData, 2, response);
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
     * Turns a sensor on or off by a PUT of { "on" : ... } to /sensors/<sensorId>/config.
     * Exceptions are logged under 36, the reply is checked under 37, and a separate failure
     * message resource is used.
     */
    public void setSensorOn(String bridgeIp, String hueUser, String deviceId, String sensorId,
                            boolean on, String action, int feedback)
    {
        String   error = "", response = "";
        String   msg = "";

        // The two bodies are fixed strings, so no formatting is needed.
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
            if (error == null) error = "Timeout";
            globalData.logEvent(36, error, 10001);
        }

        if (error.length() == 0) {
            error = ApiErrors.getErrorText(globalData, 37, response);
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
     * Writes the darkness threshold and offset into /sensors/<sensorId>/config, checked under 32.
     */
    public void setSensorThresholds(String bridgeIp, String hueUser, String deviceId, String sensorId,
                                    int thresholdDark, int thresholdOffset, String action, int feedback)
    {
        String   error = "", response = "";
        String   msg = "";

        // For example, 16000 and 7000 give { "tholddark":16000, "tholdoffset":7000 }.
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
            if (error == null) error = "Timeout";
            globalData.logEvent(32, error, 10001);
        }

        if (error.length() == 0) {
            error = ApiErrors.getErrorText(globalData, 32, response);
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

    // set sensor offset
    public void setSensorOffset(String bridgeIp, String hueUser, String deviceId, String sensorId,
                                int offset, String action, int feedback)
    {
        // Writes { "offset": n } to /sensors/<sensorId>/config, checked under 32, with the usual
        // toast and delayed request.
        String   error = "", response = "";
        String   msg = String.format(Locale.ROOT, "{ \"offset\":%1$d }", offset);
        try {
            HttpURLConnection conn = openMethodConnection(bridgeIp, hueUser, deviceId, "PUT", "/sensors/" + sensorId + "/config");
            OutputStreamWriter output = new OutputStreamWriter(conn.getOutputStream());
            output.write(msg);
            // close flushes the writer, so no separate flush is needed before reading the status.
            output.close();
            if (conn.getResponseCode() == 200) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuffer buffer = new StringBuffer();
                String line;
                while ((line = reader.readLine()) != null)
                    buffer.append(line);
                reader.close();
                response = buffer.toString();
            }
            conn.disconnect();
        }
        catch (Exception e) {
            error = e.getMessage();
            if (error == null) error = "Timeout";
            globalData.logEvent(32, error, 10001);
        }
        if (error.length() == 0) {
            error = ApiErrors.getErrorText(globalData, 32, response);
        }
        if (feedback > 0) {
            if (error.length() == 0) {
                if ((feedback & 1) > 0) showToast(getApplicationContext(), getString(2132018346));
            } else if ((feedback & 2) > 0) showToast(getApplicationContext(), getString(2132018271));
        }
        // The delayed request is posted whenever action is non-empty, whatever the result.
        if (action.length() > 0) postDelayedRequest(action, deviceId, 333);
    }
} // ServiceBridgeCommand
