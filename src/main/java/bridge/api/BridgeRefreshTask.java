/*
 * Refreshes one bridge's full state on an AsyncTask background thread. It first fetches the
 * bridge's whole state with HueClient.openGetConnection and, when the bridge is in modeV2, also
 * fetches the resource list over HTTPS. It then runs the HueJsonParser parsers in a fixed order to
 * fill the Bridge, and finally reports the error code and raw first response to the request's
 * callback. The callback runs from doInBackground, so it is called on the background thread. A
 * non-zero error at any stage skips all later parsing.
 */
package bridge.api;

import android.os.AsyncTask;

import app.hue.ui.GradientSpec;
import app.hue.ui.HueJsonParser;
import model.Scene;
import de.dravilix.all4hue.data.Bridge;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BridgeRefreshTask extends AsyncTask {

    /**
     * secure here is used only by parseRules. The connections use the bridge settings'
     * supportsHttps() instead.
     */
    public static class RefreshRequest {
        public Bridge bridge = null;
        public boolean secure = false;
        public ResultCallback callback = null;

        public RefreshRequest(Bridge bridge, boolean secure, ResultCallback callback) {
            this.bridge = bridge;
            this.secure = secure;
            this.callback = callback;
        }
    }

    public interface ResultCallback {
        /**
         * doRefresh always passes "" as messages.
         */
        void onResult(int code, String response, String messages);
    }

    @Override
    protected Object doInBackground(Object[] objs) {
        // Only the first parameter is used, and the task's result is always null.
        return doRefresh((RefreshRequest) objs[0]);
    }

    protected Void doRefresh(RefreshRequest... args) {
        int errorCode = 0;
        String response = "";

        boolean secure = args[0].bridge.getSettings().supportsHttps();
        // The update time is set before the request, so a failed attempt still records it.
        args[0].bridge.setLastUpdate(System.currentTimeMillis());

        InputStream is;
        HttpURLConnection urlConnection;
        try {
            urlConnection = HueClient.openGetConnection(
                    args[0].bridge.getSettings().getSerialNumber(),
                    args[0].bridge.getSettings().getPort(),
                    args[0].bridge.getSettings().getAppKey(), "", "",
                    secure);

            int rc = urlConnection.getResponseCode();
            // Any status other than 200 becomes the error code. If reading the body then throws,
            // the code becomes 10001 instead.
            if (rc == HttpURLConnection.HTTP_OK) {
                errorCode = 0;
            } else {
                // any other HTTP status is reported as the error code
                errorCode = rc;
            }

            is = urlConnection.getInputStream();

            byte[] buffer = new byte[4096];
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            int n;
            while ((n = is.read(buffer)) != -1)
                bo.write(buffer, 0, n);

            response = bo.toString();
            is.close();
            urlConnection.disconnect();
        } catch (Exception e) {
            response = e.getMessage();
            errorCode = 10001;
        }

        if (errorCode == 0) {
            JSONObject json = null;

            try {
                // An empty body makes charAt throw. That is caught below and reported as 10000,
                // with root left null.
                if (response.charAt(0) == '[')
                    response = response.substring(1, response.length());
                if (response.charAt(response.length() - 1) == ']')
                    response = response.substring(0, response.length() - 1);
                json = new JSONObject(String.valueOf(response));
            } catch (Exception e) {
                errorCode = 10000;
            }

            // Bridge Response
            JSONObject root = json;

            // get resource object
            JSONObject lights = null;
            JSONObject groups = null;
            JSONObject scenes = null;
            JSONObject sensors = null;
            JSONObject schedules = null;
            JSONObject resourcelinks = null;
            JSONObject rules = null;
            JSONObject bridge_config = null;

            // The value returned by parseErrorCode replaces errorCode. That happens only for a
            // non-empty root, and a non-zero result skips the section reads and all later parsing.
            if (root != null && root.length() > 0 && (errorCode = HueJsonParser.parseErrorCode(root)) == 0) {
                try {
                    // A missing key or a value that is not an object leaves that section null, and
                    // its parser is skipped below.
                    lights = (JSONObject) root.get("lights");
                } catch (Exception e) {
                }
                try {
                    groups = (JSONObject) root.get("groups");
                } catch (Exception e) {
                }
                try {
                    scenes = (JSONObject) root.get("scenes");
                } catch (Exception e) {
                }
                try {
                    sensors = (JSONObject) root.get("sensors");
                } catch (Exception e) {
                }
                try {
                    schedules = (JSONObject) root.get("schedules");
                } catch (Exception e) {
                }
                try {
                    resourcelinks = (JSONObject) root.get("resourcelinks");
                } catch (Exception e) {
                }
                try {
                    rules = (JSONObject) root.get("rules");
                } catch (Exception e) {
                }
                try {
                    bridge_config = (JSONObject) root.get("config");
                } catch (Exception e) {
                }

                // parse config object before the bridge settings are read below
                if (bridge_config != null)
                    HueJsonParser.parseBridgeConfig(args[0].bridge, bridge_config);
            }

            // Read after parseBridgeConfig so that a modeV2 flag from the fresh config takes
            // effect in this same refresh.
            boolean fetchResources = args[0].bridge.getSettings().modeV2;

            JSONArray resources = null;

            // get resources (used by the parsers below)
            if (errorCode == 0 && fetchResources) {
                String resourceResponse;
                try {
                    HttpURLConnection urlConnection2 = HueClient.getResourceHttps(
                            args[0].bridge.getSettings().getSerialNumber(),
                            args[0].bridge.getSettings().httpsPort,
                            args[0].bridge.getSettings().getAppKey(), "");

                    int rc = urlConnection2.getResponseCode();
                    if (rc == HttpURLConnection.HTTP_OK) {
                        is = urlConnection2.getInputStream();
                    } else {
                        is = urlConnection2.getErrorStream();
                        // The error body is read only to drain it. The callback still receives the
                        // first response, now with code 10000.
                        errorCode = 10000;
                    }

                    byte[] buffer = new byte[1024 * 4];
                    ByteArrayOutputStream bo = new ByteArrayOutputStream();
                    int n;
                    while ((n = is.read(buffer)) != -1) {
                        bo.write(buffer, 0, n);
                    }
                    resourceResponse = bo.toString();
                    is.close();
                    urlConnection2.disconnect();
                } catch (Exception e) {
                    resourceResponse = e.getMessage();
                    // A failed resource fetch sets a non-zero code. The lights, groups and scenes
                    // already read from the first response are then not parsed either.
                    errorCode = 10001;
                }

                if (errorCode == 0 && resourceResponse.length() > 0) {
                    JSONObject temp = null;
                    try {
                        temp = new JSONObject(resourceResponse);
                    } catch (Exception e) {
                    }

                    if (temp != null) {
                        try {
                            // A reply without a "data" array leaves resources null with code 0, so
                            // only the v1 section parsers run.
                            resources = temp.getJSONArray("data");
                        } catch (Exception e) {
                        }
                    }
                }
            }

            // parse data
            if (errorCode == 0) {

                if (lights != null)
                    HueJsonParser.parseLights(args[0].bridge, lights);
                if (resources != null)
                    HueJsonParser.parseLightResources(args[0].bridge, resources);

                if (groups != null)
                    HueJsonParser.parseGroups(args[0].bridge, groups);
                if (resources != null)
                    HueJsonParser.parseRooms(args[0].bridge, resources);

                // Starts empty, so a response without a scenes section still calls setScenes with
                // an empty list.
                ArrayList<Scene> args0_scenes = new ArrayList<Scene>();
                if (scenes != null)
                    args0_scenes = HueJsonParser.parseScenes(args[0].bridge, scenes);
                if (resources != null) {
                    ArrayList sc = HueJsonParser.parseSceneResources(args[0].bridge, resources);
                    if (sc.size() > 0 && args0_scenes.size() > 0) {
                        for (int i = 0; i < sc.size(); i++) {
                            GradientSpec gradspec = (GradientSpec) sc.get(i);
                            for (int j = 0; j < args0_scenes.size(); j++) {
                                Scene scene = args0_scenes.get(j);
                                // Each GradientSpec is attached to the first scene whose id equals
                                // its title, ignoring case; a title of "AbC" matches the scene id
                                // "abc". A spec that matches no scene is dropped.
                                if (scene.sceneId.equalsIgnoreCase(gradspec.title)) {
                                    scene.group = gradspec;
                                    break;
                                }
                            }
                        }
                    }
                }
                ArrayList<Scene> usedScenes = new ArrayList<Scene>();
                // Unless showAllScenes2020 is set, only scenes whose isSpecial() returns true are
                // kept.
                if (!args[0].bridge.app.preferences.showAllScenes2020) {
                    for (int i = 0; i < args0_scenes.size(); i++) {
                        Scene scene = args0_scenes.get(i);
                        if (scene.isSpecial()) {
                            usedScenes.add(scene);
                        }
                    }
                } else {
                    usedScenes.addAll(args0_scenes);
                }
                args[0].bridge.setScenes(usedScenes);

                if (resources != null)
                    HueJsonParser.parseSmartScenes(args[0].bridge, resources);
                if (resources != null)
                    HueJsonParser.parseBehaviorInstances(args[0].bridge, resources);
                if (sensors != null)
                    HueJsonParser.parseSensors(args[0].bridge, sensors);
                if (resources != null)
                    HueJsonParser.parseDevices(args[0].bridge, resources);

                if (schedules != null)
                    HueJsonParser.parseSchedules(args[0].bridge, schedules);
                if (resourcelinks != null)
                    HueJsonParser.parseResourceLinks(args[0].bridge, resourcelinks);
                if (rules != null)
                    HueJsonParser.parseRules(args[0].bridge, rules, args[0].secure);
            }
        }

        // Called exactly once per run. On failure, response may hold an exception message, which
        // can be null, instead of a body.
        args[0].callback.onResult(errorCode, response, "");

        return null;
    }
}
