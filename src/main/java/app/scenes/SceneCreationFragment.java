/*
 * Turns the loaded scene presets into scenes on the bridge for the selected group, through a chain
 * of requests that starts in onResume. prepareScenes matches presets to existing bridge scenes.
 * sendLightStates then creates or edits one scene per response. For template type 0,
 * matchExistingScenes and sendPaletteStep follow and add palettes. startUpdatingScenes then
 * refreshes the bridge and sends an edit for each scene, advancing one scene per broadcast. Each
 * step starts the next from its callback, so there is only one request in flight at a time.
 * sceneIndex, the host counters and errorCode are shared across the steps. Every end path goes
 * through openTemplates, which moves to the summary page.
 */
package app.scenes;

import app.backup.ResponseCallback;
import app.hue.ui.HueRule;
import app.backup.SceneUploadTask;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.hue.ui.Group;
import d2.LightInfo;
import app.hue.ui.ColorValue;
import model.Scene;
import app.hue.ui.ScenePreset;

import bridge.api.BridgeRefreshTask;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.fragments.scenes2022.ActivitySceneTemplates;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class SceneCreationFragment extends BaseFragment
{
    // device and app status
    private PowerManager.WakeLock wakeLock = null;

    private View rootView = null;
    private TextView progressText = null;
    private ProgressBar progressBar = null;

    /**
     * Set when the chain starts in onResume. While it is true, isEditable blocks navigation and
     * onPause keeps the broadcast receiver registered.
     */
    private boolean running = false;
    /**
     * Presets from Scene.loadScenePresets. Each preset's title is filled with its bridge scene id,
     * either matched or returned by a create. Its subtitle is filled from the "id" field of the
     * /scene fetch.
     */
    private ArrayList scenes = null;
    /**
     * LightInfo for each light of the selected group, in the group's order. It is filled only when
     * every light resolves.
     */
    private ArrayList lightTypes = null;

    /**
     * Cursor shared by the light-state pass and the palette pass. It must be 0 at the start of
     * each pass, because both passes stop on equality with scenes.size().
     */
    private int sceneIndex = 0;
    /**
     * Number of update broadcasts received in the final pass. It is also the index of the next
     * scene to send.
     */
    private int doneCount = 0;
    ArrayList sceneNames = null;
    private String packageName = "";
    private boolean receiverRegistered = false;

    /**
     * The same action string is passed to Scene.sendSceneEdit, so each finished edit reports back
     * to updateReceiver.
     */
    public IntentFilter updateFilter = new IntentFilter("ACTION_UPDATE_ALL_SCENES");
    private BroadcastReceiver updateReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if(intent.getAction().equals("ACTION_UPDATE_ALL_SCENES"))
            {
                // Each broadcast marks one finished edit. With 3 scenes, scene 0 is sent first.
                // The first broadcast gives doneCount 1 and sends scene 1, the second sends scene
                // 2, and the third reaches 3, which is at least the size, so the run finishes.
                doneCount++;

                if(doneCount >= sceneNames.size())
                {
                    // done
                    getActivity().runOnUiThread(new Runnable() {
                        public void run()
                        {
                            running = false;
                            openTemplates();
                        }
                    });
                }
                else
                {
                    // send next
                    String sceneId = (String)sceneNames.get(doneCount);

                    getActivity().runOnUiThread(new Runnable() {
                        public void run()
                        {
                            progressBar.incrementProgressBy(1);
                            progressBar.invalidate();
                        }
                    });

                    Scene.sendSceneEdit(
                            globalData.getSelectedBridgeIp(), globalData.getSelectedBridgeKey(), globalData.getSelectedBridgeId(),
                            SceneCreationFragment.this.context, sceneId, false,
                            "ACTION_UPDATE_ALL_SCENES",
                            3);
                }
            }
        }
    };

    /**
     * Builds "PFHS_" followed by the key. The same string is written as appdata when a scene is
     * created, and prepareScenes compares it with the ownerTag of bridge scenes.
     */
    private static String toPrefixedName(String name)
    {
        return String.format(Locale.ROOT, "%s_%s", "PFHS", name);
    }

    /**
     * This is the single exit for both success and errors. Error paths set host.errorCode first.
     */
    private void openTemplates()
    {
        releaseWakeLock();

        // re-enable buttons
        ActivitySceneTemplates ac = (ActivitySceneTemplates)getActivity();
        ac.setBackEnabled(true);
        ac.setNextEnabled(true);

        ac.showPageOf(SummaryFragment.class);
    }

    private void acquireWakeLock()
    {
        PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);

        if(pm != null)
        {
            // FULL_WAKE_LOCK also keeps the screen on.
            wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "all4hue:CreatingScenes");

            if(wakeLock != null)
            {
                // Because the lock is not reference-counted, the one release in releaseWakeLock
                // frees it.
                wakeLock.setReferenceCounted(false);
                // 5 * 60000 ms is 300000 ms, or five minutes, after which the system drops the
                // lock on its own.
                wakeLock.acquire(5 * 60000);
            }
        }
    }

    private void releaseWakeLock()
    {
        if(wakeLock != null)
        {
            // Once the timeout has expired, isHeld is false and the field keeps the old object.
            // The next acquireWakeLock replaces it.
            if(wakeLock.isHeld())
            {
                wakeLock.release();
                wakeLock = null;
            }
        }
    }

    // refreshes the bridge data and then sends an update for every scene on the bridge, one per broadcast
    private void startUpdatingScenes()
    {
        try
        {
            // An interrupted sleep is only printed, and the refresh still runs.
            Thread.sleep(750);
        }
        catch(InterruptedException e)
        {
            e.printStackTrace();
        }

        BridgeRefreshTask.RefreshRequest req = new BridgeRefreshTask.RefreshRequest(host.bridge, globalData.preferences.spareFlagH, new BridgeRefreshTask.ResultCallback()
        {
            public void onResult(int resultCode, String token, String user)
            {
                if(resultCode == 0)
                {
                    // ok, set up scene update
                    ArrayList scenes = host.bridge.getScenes();
                    sceneNames = new ArrayList();

                    for(int i = 0; i < scenes.size(); i++)
                    {
                        Scene s = (Scene)scenes.get(i);
                        sceneNames.add(s.sceneId);
                    }

                    getActivity().runOnUiThread(new Runnable() {
                        public void run()
                        {
                            // set progress bar
                            progressBar.setProgress(0);
                            // The bar is reset to count the scene ids collected after the refresh.
                            progressBar.setMax(sceneNames.size());
                            progressBar.invalidate();

                            // update caption
                            progressText.setText(R.string.scene_creation_status_3);
                            progressText.invalidate();
                        }
                    });

                    // set up counters
                    doneCount = 0;

                    // With no scenes, no broadcast would ever come, so the run finishes at once.
                    if(sceneNames.isEmpty())
                    {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run()
                            {
                                running = false;
                                openTemplates();
                            }
                        });
                        return;
                    }
                    // Only the first scene is sent from here. updateReceiver sends each later one
                    // after the previous one has finished.
                    String sceneId = (String)sceneNames.get(0);

                    // send scene update for the first scene
                    Scene.sendSceneEdit(
                            globalData.getSelectedBridgeIp(), globalData.getSelectedBridgeKey(), globalData.getSelectedBridgeId(),
                            context, sceneId, false,
                            "ACTION_UPDATE_ALL_SCENES",
                            3);

                    // now wait for the broadcast
                }
                else
                {
                    // A failed refresh skips the update pass and goes straight to the summary with
                    // code 1002.
                    host.errorCode = 1002;

                    getActivity().runOnUiThread(new Runnable() {
                        public void run()
                        {
                            openTemplates();
                        }
                    });
                }
            }
        });

        BridgeRefreshTask brt = new BridgeRefreshTask();
        brt.execute(req);
    }

    // create only the palettes of the scenes
    private void sendPaletteStep()
    {
        // Reached after the last palette response. Equality holds because matchExistingScenes
        // reset the index to 0 before this pass.
        if(sceneIndex == scenes.size())
        {
            startUpdatingScenes();
        }
        else
        {
            // create/edit the current scene
            try
            {
                Thread.sleep(25);
            }
            catch(InterruptedException e)
            {
                e.printStackTrace();
            }

            JSONObject data = new JSONObject();
            ScenePreset sp = (ScenePreset)scenes.get(sceneIndex);
            // An empty subtitle means no new-style id was matched. The request is still made with
            // a null payload, and the chain still advances in the callback.
            boolean error = (sp.subtitle.length() <= 0);

            if(!error)
            {
                JSONObject palette = new JSONObject();
                JSONArray color = new JSONArray();

                // Each ColorValue in items becomes one palette color entry, holding its xy point
                // and its getScale value as brightness.
                for(int i = 0; i < sp.items.size(); i++)
                {
                    ColorValue cv = (ColorValue)sp.items.get(i);
                    JSONObject xy = new JSONObject();
                    JSONObject colorJson = new JSONObject();
                    JSONObject dim = new JSONObject();
                    JSONObject entry = new JSONObject();

                    try
                    {
                        xy.put("x", cv.getValueX());
                        xy.put("y", cv.getValueY());
                        colorJson.put("xy", xy);
                        entry.put("color", colorJson);
                        dim.put("brightness", cv.getScale());
                        entry.put("dimming", dim);
                    }
                    catch(Exception e)
                    {
                        // A failed put marks the whole payload as failed, but the entry is still
                        // appended.
                        error = true;
                    }

                    color.put(entry);
                }

                JSONObject ct = new JSONObject();
                JSONObject dim = new JSONObject();
                JSONArray cts = new JSONArray();
                JSONArray dims = new JSONArray();
                JSONObject entry = new JSONObject();

                try
                {
                    // Converts the preset's order value to mirek by integer division, for example
                    // 1000000 / 2700 = 370. An order of 0 throws inside this try and sets error.
                    ct.put("mirek", 1000000 / sp.order);
                    // The one color_temperature entry uses full brightness. The same dim object
                    // also fills the top-level dimming array.
                    dim.put("brightness", 100.0);
                    entry.put("color_temperature", ct);
                    entry.put("dimming", dim);
                    cts.put(entry);
                    dims.put(dim);
                    palette.put("color_temperature", cts);
                    palette.put("dimming", dims);
                    palette.put("color", color);
                    data.put("palette", palette);
                    data.put("speed", sp.weight);
                }
                catch(Exception e)
                {
                    error = true;
                }
            }

            // The update is addressed to sp.subtitle, the id found by matchExistingScenes.
            SceneUpdateTask.SceneRequest req = new SceneUpdateTask.SceneRequest(
                    host.bridge.getSettings().getSerialNumber(),
                    host.bridge.getSettings().getPort(), host.bridge.getSettings().getAppKey(),
                    host.bridge.getSettings().getMacRaw(), host.bridge.getSettings().supportsHttps(),
                    sp.subtitle, error ? null : data,
                    new ResponseCallback() {
                        @Override
                        public void onResponse(int responseCode, String token, JSONObject jobj, String errorTag)
                        {
                            int n = responseCode;

                            // A non-zero code counts as an error, but the chain still moves on, so
                            // one failure does not stop the later scenes.
                            if(n == 0)
                                host.paletteCount++;
                            else
                                host.errorCount++;

                            // set the progress bar
                            getActivity().runOnUiThread(new Runnable() {
                                public void run()
                                {
                                    progressBar.incrementProgressBy(1);
                                    progressBar.invalidate();
                                }
                            });

                            // trigger next step
                            sceneIndex++; // next scene
                            // The next request starts only after this response, so presets are
                            // sent strictly one by one.
                            sendPaletteStep();
                        }
                    }
            );

            SceneUpdateTask sut = new SceneUpdateTask();
            sut.execute(req);
        }
    }

    private void sendLightStates()
    {
        if(sceneIndex == scenes.size())
        {
            // Only template type 0 gets the palette pass. Other types go straight to the final
            // update pass.
            if(host.templateType == 0)
                matchExistingScenes(); // step 2: receive them before sending the content
            else
                startUpdatingScenes();
        }
        else
        {
            try
            {
                Thread.sleep(25);
            }
            catch(InterruptedException e)
            {
                e.printStackTrace();
            }

            ScenePreset sp = (ScenePreset)scenes.get(sceneIndex);
            JSONObject lightState = new JSONObject();

            // Index into sp.entries that moves on only after a color (XY) light and wraps to 0.
            // With 2 entries and lights XY, CT, XY, XY, the lights use entries 0, 1, 1 and 0. The
            // CT light takes its brightness from entry 1 without advancing.
            int clrIndex = 0;

            for(int i = 0; i < lightTypes.size(); i++)
            {
                JSONObject state = new JSONObject();
                LightInfo l = (LightInfo)lightTypes.get(i);
                // sp.entries must hold at least one entry, because the entry is read for every
                // light type.
                ColorValue cv = (ColorValue)sp.entries.get(clrIndex);
                int bri = cv.getSize();
                LightInfo.LightType lt = l.type;

                boolean incrementClr = false;

                // Lights that support xy get the preset color. Their brightness comes from the
                // entry's getSize value.
                if(lt == LightInfo.LightType.TYPE_XY || lt == LightInfo.LightType.TYPE_CT_XY) // use XY
                {
                    double x = cv.getValueX();
                    double y = cv.getValueY();

                    JSONArray xy = new JSONArray();
                    try
                    {
                        xy.put(x);
                        xy.put(y);
                    }
                    catch(Exception e)
                    {
                        // ignore
                    }

                    try
                    {
                        state.put("on", true);
                        state.put("bri", bri);
                        state.put("xy", xy);
                    }
                    catch(Exception e)
                    {
                        // ignore
                    }

                    incrementClr = true;
                }
                else if(lt == LightInfo.LightType.TYPE_CT)
                {
                    // Converts sp.count to mirek, for example 1000000 / 4000 = 250. This division
                    // is outside any try, so sp.count must not be 0 for groups with CT lights.
                    int ct = 1000000 / sp.count;

                    try
                    {
                        state.put("on", true);
                        state.put("bri", bri);
                        state.put("ct", ct);
                    }
                    catch(Exception e)
                    {
                        // ignore
                    }
                }
                else if(lt == LightInfo.LightType.TYPE_DIMMABLE)
                {
                    try
                    {
                        state.put("on", true);
                        state.put("bri", bri);
                    }
                    catch(Exception e)
                    {
                        // ignore
                    }
                }

                try
                {
                    // Every light gets an entry under its id. A type not handled above gets an
                    // empty state object.
                    lightState.put(l.lightId, state);
                }
                catch(Exception e)
                {
                    // ignore
                }

                if(incrementClr)
                {
                    clrIndex++;

                    if(clrIndex >= sp.entries.size())
                        clrIndex = 0;
                }
            }

            // AppData
            JSONObject appData = new JSONObject();

            // The appdata is attached only when a scene is created. Its data field is the prefixed
            // key that prepareScenes later matches against ownerTag.
            try
            {
                appData.put("version", 200);
                appData.put("data", toPrefixedName(sp.key));
            }
            catch(Exception e)
            {
                // ignore
            }

            // SceneData
            JSONObject sceneData = new JSONObject();

            try
            {
                if(sp.title.length() == 0) // create
                {
                    // The scene name is the string resource named by sp.label, looked up in the
                    // package stored in onCreateView.
                    String sName = getString(getResources().getIdentifier(sp.label, "string", packageName));

                    sceneData.put("name", sName);
                    // The scene belongs to the group picked in GroupPickerFragment.
                    sceneData.put("group", host.groupId);
                    sceneData.put("type", "GroupScene");
                    sceneData.put("recycle", false);
                    sceneData.put("appdata", appData);
                }

                // For an existing scene, the body holds only the light states.
                sceneData.put("lightstates", lightState);
            }
            catch(Exception e)
            {
                // ignore
            }

            // A non-empty title means prepareScenes found this preset on the bridge, so the scene
            // is edited in place instead of being created again.
            if(sp.title.length() > 0)
            {
                // edit
                SceneUploadTask.SceneRequest req = new SceneUploadTask.SceneRequest(
                        host.bridge.getSettings().getSerialNumber(),
                        host.bridge.getSettings().getPort(), host.bridge.getSettings().getAppKey(),
                        host.bridge.getSettings().getMacRaw(), host.bridge.getSettings().supportsHttps(),
                        sceneData,
                        new ResponseCallback() {
                            @Override
                            public void onResponse(int responseCode, String token, JSONObject jobj, String errorTag)
                            {
                                int n = responseCode;

                                if(n == 0)
                                    host.createdCount++;
                                else
                                    host.errorCount++;

                                // set the progress bar
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run()
                                    {
                                        progressBar.incrementProgressBy(1);
                                        progressBar.invalidate();
                                    }
                                });

                                // trigger next step
                                sceneIndex++; // next scene
                                sendLightStates();
                            }
                        }
                );

                final String editPath = "/scenes/" + sp.title;
                // The instance initializer sets path and method on this one task before execute.
                new SceneUploadTask() {{ path = editPath; method = "PUT"; }}.execute(req);
            }
            else
            {
                // create

                SceneUploadTask.SceneRequest req = new SceneUploadTask.SceneRequest(
                        host.bridge.getSettings().getSerialNumber(),
                        host.bridge.getSettings().getPort(), host.bridge.getSettings().getAppKey(),
                        host.bridge.getSettings().getMacRaw(), host.bridge.getSettings().supportsHttps(),
                        sceneData,
                        new ResponseCallback() {
                            @Override
                            public void onResponse(int responseCode, String sceneId, JSONObject jobj, String errorTag)
                            {
                                // A success must also return a non-empty id. Storing that id in
                                // sp.title lets matchExistingScenes find the new scene later.
                                if(responseCode == 0 && sceneId.length() > 0)
                                {
                                    sp.title = sceneId;
                                    host.createdCount++;
                                }
                                else
                                    host.errorCount++;

                                // set the progress bar
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run()
                                    {
                                        progressBar.incrementProgressBy(1);
                                        progressBar.invalidate();
                                    }
                                });

                                // trigger next step
                                sceneIndex++; // next scene
                                sendLightStates();
                            }
                        }
                );

                SceneUploadTask sut = new SceneUploadTask();
                sut.execute(req);
            }
        }
    }

    /**
     * Fetches /scene and, for each preset with a title, stores in subtitle the "id" of the entry
     * whose id_v1 ends with that title. The palette pass then uses that id.
     */
    private void matchExistingScenes()
    {
        getActivity().runOnUiThread(new Runnable() {
            public void run()
            {
                // set the progress bar
                progressBar.setProgress(0);
                // The progress bar is restarted for the palette pass, which again counts one step
                // per preset.
                progressBar.setMax(scenes.size());
                progressBar.invalidate();

                // set caption
                progressText.setText(R.string.scene_creation_status_5);
                progressText.invalidate();
            }
        });

        FetchTask.FetchRequest req = new FetchTask.FetchRequest(
                host.bridge.getSettings().getSerialNumber(),
                host.bridge.getSettings().getPort(), host.bridge.getSettings().getAppKey(),
                host.bridge.getSettings().getMacRaw(), host.bridge.getSettings().supportsHttps(),
                "/scene",
                new ResponseCallback()
                {
                    @Override
                    public void onResponse(int responseCode, String tag, JSONObject jobj, String errorTag)
                    {
                        boolean error = true;

                        if(responseCode == 0 && jobj != null)
                        {
                            JSONArray data = null;

                            try
                            {
                                data = jobj.getJSONArray("data");
                            }
                            catch(Exception e)
                            {
                                // ignore
                            }

                            // A missing or empty data array is treated the same as a failed
                            // request.
                            if(data != null && data.length() > 0)
                            {
                                // data found, try to match scene ids
                                error = false;

                                for(int i = 0; i < scenes.size(); i++)
                                {
                                    ScenePreset sp = (ScenePreset)scenes.get(i);

                                    if(sp.title.length() > 0)
                                    {
                                        // the scene already has an id on this bridge
                                        // try to get the matching scene id
                                        for(int j = 0; j < data.length(); j++)
                                        {
                                            try
                                            {
                                                JSONObject scene = (JSONObject)data.get(j);

                                                String oid = scene.getString("id_v1");
                                                String[] oids = oid.split("/");
                                                // Keeps the last path segment, for example
                                                // "/scenes/AbC123" becomes "AbC123". The comparison
                                                // ignores case.
                                                oid = oids[oids.length - 1];

                                                if(sp.title.equalsIgnoreCase(oid))
                                                {
                                                    // match found
                                                    sp.subtitle = scene.getString("id");
                                                    // Only the first matching entry is used.
                                                    break; // advance to next scene
                                                }
                                            }
                                            catch(Exception e)
                                            {
                                                // ignore
                                            }
                                        }
                                    }
                                }

                                // all scenes rematched
                                sceneIndex = 0; // reset for palette edit process
                                sendPaletteStep();
                            }
                        }

                        // Any failure here ends the run with code 1003. This covers a non-zero
                        // code, a null body, or no data.
                        if(error)
                        {
                            // something went wrong: open the templates screen to display an error message
                            host.errorCode = 1003;

                            getActivity().runOnUiThread(new Runnable() {
                                public void run()
                                {
                                    openTemplates();
                                }
                            });
                        }
                    }
                }
        );

        FetchTask ftaskv1 = new FetchTask();
        ftaskv1.execute(req);
    }

    private void prepareScenes()
    {
        // try to load the scenes and show the progress bar
        scenes = Scene.loadScenePresets(globalData);
        lightTypes = new ArrayList();
        host.sceneCount = scenes.size();

        if(host.sceneCount > 0)
        {
            // match the presets against the scenes already on the bridge
            ArrayList bridgeScenes = host.bridge.getScenes();

            for(int i = 0; i < scenes.size(); i++)
            {
                ScenePreset sp = (ScenePreset)scenes.get(i);
                String sid = toPrefixedName(sp.key);

                // load old scene on bridge
                for(int j = 0; j < bridgeScenes.size(); j ++)
                {
                    Scene s = (Scene)bridgeScenes.get(j);

                    // A bridge scene is reused only when both fields are set and match
                    // case-insensitively: ownerTag must equal the prefixed key and description
                    // must equal the selected group id. The match puts its id into title, so
                    // sendLightStates edits that scene instead of creating a new one.
                    if(s.ownerTag.length() > 0 && s.description.length() > 0)
                    {
                        if(s.ownerTag.equalsIgnoreCase(sid) && s.description.equalsIgnoreCase(host.groupId))
                        {
                            sp.title = s.sceneId;
                            break;
                        }
                    }
                }
            }

            // set the progress bar
            progressBar.setProgress(0);
            progressBar.setMax(scenes.size());
            progressBar.invalidate();

            // set caption
            progressText.setText(R.string.scene_creation_status_2);
            progressText.invalidate();

            Group g = host.bridge.getGroup(host.groupId);

            if(g != null)
            {
                // load light types
                for(int i = 0; i < g.lightIds.size(); i++)
                {
                    String lid = (String)g.lightIds.get(i);
                    LightInfo l = host.bridge.getLight(lid);

                    if(l != null)
                        lightTypes.add(l);
                }

                // Every light id in the group must resolve to a LightInfo. If one is missing, the
                // run ends with code 1001.
                if(lightTypes.size() == g.lightIds.size())
                {
                    sceneIndex = 0; // start with the first scene
                    // The counters are cleared only here, before step 1. Later steps only add to
                    // them.
                    host.createdCount = 0;
                    host.paletteCount = 0;
                    host.errorCount = 0;
                    sendLightStates(); // step 1: send the light states

                    return;
                }
            }
        }

        // Reached when there are no presets, the group is not found, or a light is missing.
        host.errorCode = 1001;
        openTemplates();
    }

    @Override
    public void refreshContent()
    {
        // nothing
    }

    @Override
    public boolean canSelect()
    {
        return false;
    }

    @Override
    public void setSelectedState(boolean state)
    {
        // Clearing the flag re-allows navigation through isEditable and lets onPause unregister
        // the receiver.
        running = false;
    }

    @Override
    public boolean isEditable()
    {
        // Navigation is refused while the chain is running.
        return !running;
    }

    @Override
    public void onCreate(Bundle state)
    {
        super.onCreate(state);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        // Used by sendLightStates to look up scene names as string resources.
        packageName = globalData.getPackageName();

        rootView = inflater.inflate(R.layout.fragment_scene_creation, container, false);
        progressText = rootView.findViewById(R.id.scene_creation_progress_text);
        progressBar = rootView.findViewById(R.id.scene_creation_progress);

        // initialization happens in onResume()
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if(!receiverRegistered)
        {
            // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching this receiver.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                getActivity().registerReceiver(updateReceiver, updateFilter, Context.RECEIVER_NOT_EXPORTED);
            else
                getActivity().registerReceiver(updateReceiver, updateFilter);
            // The flag stops a second registration when onResume runs again.
            receiverRegistered = true;
        }

        // Each resume that finds no run in progress starts a new chain. A resume during a run only
        // re-registers the receiver.
        if(!running)
        {
            running = true;

            getActivity().runOnUiThread(new Runnable() {
                public void run()
                {
                    // disable buttons
                    ActivitySceneTemplates ac = (ActivitySceneTemplates)getActivity();
                    ac.setHomeBackEnabled(false);
                    ac.setBackEnabled(false);
                    ac.setNextEnabled(false);
                }
            });

            acquireWakeLock();
            prepareScenes();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Pairs with the registration in onResume(); kept while the chain is running.
        if(!running && receiverRegistered)
        {
            getActivity().unregisterReceiver(updateReceiver);
            receiverRegistered = false;
        }
    }

    @Override
    public void onDestroy()
    {
        // Covers the case where onPause kept the receiver because a run was still in progress.
        if(receiverRegistered)
        {
            getActivity().unregisterReceiver(updateReceiver);
            receiverRegistered = false;
        }
        super.onDestroy();
    }
}
