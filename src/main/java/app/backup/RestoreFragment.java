/*
 * Rebuilds a bridge configuration from a loaded backup by posting groups, scenes, sensors,
 * schedules, rules and links one item at a time, in that order. Each stage hands off to the next
 * once its list is done. A stage reads the item at its own index in state, builds a new JSON body
 * from the backed-up JSON with old keys swapped for new ones, and sends it through a request task.
 * The task's callback records the returned key, counts failures, advances the index and calls the
 * stage again. Later stages resolve keys that earlier stages wrote into state's lookup lists, so
 * the stage order must hold. onResume starts the chain, and the last stage writes the summaries
 * and releases the wake lock.
 */
package app.backup;

import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.fragments.backup2022.ActivityBackupLoad;
import de.dravilix.all4hue.fragments.backup2022.HueResource;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only per-run counters, flags and views; the item lists, per-stage indexes, failure
 * counters and key lookup lists are all read and written through state.
 */
public class RestoreFragment extends BaseFragment {

    /**
     * Inflated layout, kept so the status text and progress bar can be looked up from it once.
     */
    private View rootView = null;

    /**
     * Shows the label of the stage in progress; each stage sets the next stage's label when its
     * own list runs out.
     */
    private TextView statusText = null;

    /**
     * Counts finished items from 0 up to totalItems, whether they succeeded or failed.
     */
    private ProgressBar progressBar = null;

    /**
     * Set once onCreateView has inflated the layout.
     */
    private boolean viewCreated = false;

    /**
     * Held from startRestore until restoreLinks finishes the chain, or until its five-minute
     * timeout runs out, whichever comes first.
     */
    private PowerManager.WakeLock wakeLock = null;

    /**
     * Sum of the six restore-list sizes, used as the progress bar's maximum.
     */
    private int totalItems = 0;

    /**
     * Number of items whose callback has run, success or failure; each callback adds one after
     * posting its progress update.
     */
    private int doneItems = 0;

    /**
     * True from startRestore until restoreLinks reaches its end; it keeps onResume from starting a
     * second chain and is what canStart reports.
     */
    private boolean running = false;

    /**
     * Decides whether restoreScenes sends a lightstates object; only ever set to true, in
     * startRestore.
     */
    private boolean includeLightStates = false;

    @Override
    public boolean canStart() {
        // Refuses a new start while a restore chain is in flight.
        return !running;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // attachToRoot is false, so the view is returned rather than added to the container here.
        rootView = inflater.inflate(R.layout.fragment_backup_status, container, false);

        statusText = rootView.findViewById(R.id.status_text);
        progressBar = rootView.findViewById(R.id.progress_bar);

        setHasOptionsMenu(true);

        viewCreated = true;
        return rootView;
    }

    /**
     * Left empty; the restore is started from onResume instead.
     */
    @Override
    public void start() {
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only starts when no chain is running, so coming back to the screen mid-restore does not
        // send a second set of requests.
        if (!running) {
            // Clears the bar before startRestore sets the new maximum.
            progressBar.setProgress(0);

            // Both navigation buttons stay disabled for the whole run; restoreLinks re-enables
            // only Next when it finishes.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    ((ActivityBackupLoad)getActivity()).setPreviousEnabled(false);
                    ((ActivityBackupLoad)getActivity()).setNextEnabled(false);
                }
            });
            startRestore();
        }
    }

    private void startRestore() {
        // Marked running first so canStart and onResume see the chain as busy from here on. The
        // version test that follows gives, for example, false for 1.28, true for 1.29 and true for
        // 2.0.
        running = true;

        // Light states are included from version 1.29 on
        if (state.appData.getSettings().versionMajor >= 2 || ((state.appData.getSettings().versionMajor == 1) && (state.appData.getSettings().versionMinor >= 29)))
            includeLightStates = true;

        // Only the two local counters are reset; the per-stage indexes and failure counters in
        // state keep whatever values they hold, and each stage starts from its index.
        doneItems = 0;
        totalItems = 0;
        // Each item advances doneItems once in its stage's callback, so the sum is the number of
        // progress steps; 3 groups, 5 scenes and 2 rules give a maximum of 10.
        totalItems += state.groupsToRestore.size();
        totalItems += state.scenesToRestore.size();
        totalItems += state.sensorsToRestore.size();
        totalItems += state.schedulesToRestore.size();
        totalItems += state.rulesToRestore.size();
        totalItems += state.linksToRestore.size();

        // Sets the first stage label; each later label is set by the stage before it when its list
        // runs out.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                statusText.setText(R.string.label_updating_groups);
                progressBar.setProgress(0);
                progressBar.setMax(totalItems);
            }
        });

        // Taken before the first request so the device stays awake while the chained requests run.
        acquireWakeLock();

        // Only the group stage is called directly; each stage calls the next once its index
        // reaches its list's size.
        restoreGroups();
    }

    @Override
    public boolean isCancelable() {
        return false;
    }

    /**
     * Ignored; running is changed only by startRestore and restoreLinks.
     */
    @Override
    public void setRunning(boolean active) {
    }

    private void acquireWakeLock() {
        // When no PowerManager is returned, wakeLock stays null and the restore goes on without a
        // lock.
        PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);

        if (powerManager != null) {
            wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "all4hue:Restoring");

            if (wakeLock != null) {
                // Without reference counting, a single release call frees the lock.
                wakeLock.setReferenceCounted(false);

                // Held at most five minutes
                wakeLock.acquire(300_000L);
            }
        }
    }

    private void releaseWakeLock() {
        // A lock whose timeout has already run out is no longer held, so release is skipped and
        // the field keeps its value.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * Searches the lists in the given order, comparing keys without case. The first entry with the
     * key decides the result: its assigned key if it is assigned, otherwise an empty string. No
     * match at all also gives an empty string, which every caller treats as unresolved. For
     * example, when key 5 is unassigned in the first list and assigned in the second, the result
     * is empty, since the search stops at the first match. Every element is cast to HueResource.
     */
    private static String resolveItemName(ArrayList[] resources, String key) {
        for (ArrayList resourceList : resources) {
            for (Object o : resourceList) {
                HueResource res = (HueResource) o;
                if (res.getKey().equalsIgnoreCase(key)) {
                    if (res.isAssigned()) {
                        return res.getAssignedKey();
                    } else {
                        return "";
                    }
                }
            }
        }
        return "";
    }

    /**
     * Rewrites a backed-up action so that its target key, and any scene key in its body, point at
     * items created by this restore; null means the action cannot be translated. OFFSET is the
     * number of path segments before the resource type: 0 for rule actions and 2 for schedule
     * commands. A missing address, method or body throws JSONException to the caller.
     */
    private JSONObject translateAction(JSONObject action, int OFFSET) throws JSONException {
        String address = (String) action.get("address");
        String method = (String) action.get("method");
        JSONObject body = (JSONObject) action.get("body");

        // The leading slash makes parts[0] empty, so with OFFSET 0 the address /groups/3/action
        // splits into four parts, with the type at index 1 and the key at index 2.
        String[] parts = address.split("/");

        // At least type, key and one further segment must follow the offset: four parts with
        // OFFSET 0, six with OFFSET 2.
        if (parts.length < OFFSET + 4) return null;

        if (parts[OFFSET + 1].equalsIgnoreCase("groups")) {
            String oldKey = parts[OFFSET + 2];
            // Group 0 is kept as it is and not looked up.
            if (!oldKey.equalsIgnoreCase("0")) {
                // Groups are searched before rooms; an unresolved key drops the whole action.
                String newKey = resolveItemName(new ArrayList[] { state.groups, state.rooms }, oldKey);
                if (newKey.length() == 0)
                    return null;

                parts[OFFSET + 2] = newKey;
                // Rejoining with the same separator keeps the leading empty part, so
                // /groups/3/action becomes /groups/12/action when group 3 now maps to 12.
                address = TextUtils.join("/", parts);
            }

            // The body is copied key by key so that only a scene value changes; every other value
            // is carried over as it was.
            JSONObject newBody = new JSONObject();

            Iterator<String> iterator = body.keys();
            while (iterator.hasNext()) {
                String name = iterator.next();

                Object value;
                // A scene value is resolved through light scenes first, then group scenes.
                if (name.equalsIgnoreCase("scene")) {
                    oldKey = "";
                    // A scene value that is not a string fails the cast, which is caught and
                    // leaves oldKey empty, so the action is dropped below.
                    try {
                        oldKey = (String) body.get(name);
                    } catch (Exception ignored) {
                    }

                    if (oldKey.length() > 0) {
                        String newKey = resolveItemName(new ArrayList[] { state.lightScenes, state.groupScenes }, oldKey);
                        if (newKey.length() == 0)
                            return null;

                        value = newKey;
                    } else {
                        value = "";
                    }

                    // Any scene entry that ends up empty, whether blank, not a string or
                    // unresolved, drops the whole action rather than sending it without a scene.
                    if (((String)value).length() == 0)
                        return null;
                } else {
                    value = body.get(name);
                }

                newBody.put(name, value);
            }

            // The fresh object holds only address, body and method; other fields of the backed-up
            // action are not carried over.
            JSONObject newAction = new JSONObject();
            newAction.put("address", address);
            newAction.put("body", newBody);
            newAction.put("method", method);

            return newAction;
        } else if (parts[OFFSET + 1].equalsIgnoreCase("sensors")) {
            // Sensor actions only get their address rewritten, resolved through flag sensors then
            // other sensors; the body is passed on unchanged.
            String oldKey = parts[OFFSET + 2];
            String newKey = resolveItemName(new ArrayList[] { state.flagSensors, state.sensors }, oldKey);
            if (newKey.length() == 0)
                return null;

            parts[OFFSET + 2] = newKey;
            address = TextUtils.join("/", parts);

            JSONObject newAction = new JSONObject();
            newAction.put("address", address);
            newAction.put("body", body);
            newAction.put("method", method);

            return newAction;

        }
        // A type other than groups or sensors after the offset cannot be translated and gives
        // null.
        return null;
    }

    /**
     * Maps a rule condition to the new keys, returning null when it cannot; unlike translateAction
     * it throws nothing and assumes no leading segments. It accepts group and sensor addresses
     * with at least five parts, and the localtime config entry with three or four.
     */
    private JSONObject translateCondition(JSONObject condition) {
        String address = "";
        String operator = "";
        String value = "";

        // The fields are read in order and the first failure stops the reads, so a missing
        // operator leaves both operator and value empty. A value that is not a string fails its
        // cast and stays empty too, and is then left out below.
        try {
            address = (String) condition.get("address");
            operator = (String) condition.get("operator");
            value = (String) condition.get("value");
        } catch (Exception ignored) {
        }

        // A missing address stays empty, splits into a single part and ends in null.
        String[] parts = address.split("/");
        // Five parts means the leading empty part, type, key and two more segments, as in
        // /sensors/7/state/flag.
        if (parts.length >= 5) {
            if (parts[1].equalsIgnoreCase("groups")) {
                String oldKey = parts[2];
                // Group 0 is kept without a lookup, as in translateAction.
                if (!oldKey.equalsIgnoreCase("0")) {
                    String newKey = resolveItemName(new ArrayList[] { state.groups, state.rooms }, oldKey);
                    if (newKey.length() == 0)
                        return null;

                    parts[2] = newKey;
                   address = TextUtils.join("/", parts);
                }

                JSONObject newCondition = new JSONObject();
                try {
                    newCondition.put("address", address);
                    newCondition.put("operator", operator);
                    // An empty value is not written, so the new condition carries only address and
                    // operator.
                    if (value.length() > 0) {
                        newCondition.put("value", value);
                    }
                } catch (Exception ignored) {
                }
                return newCondition;
            } else if (parts[1].equalsIgnoreCase("sensors")) {
                // Sensor keys resolve through flag sensors first, then other sensors; an
                // unresolved key drops the condition.
                String oldKey = parts[2];
                String newKey = resolveItemName(new ArrayList[] { state.flagSensors, state.sensors }, oldKey);
                if (newKey.length() == 0)
                    return null;

                parts[2] = newKey;
                address = TextUtils.join("/", parts);

                JSONObject newCondition = new JSONObject();
                try {
                    newCondition.put("address", address);
                    newCondition.put("operator", operator);
                    if (value.length() > 0) {
                        newCondition.put("value", value);
                    }
                } catch (Exception ignored) {
                }
                return newCondition;
            }
        } else if (parts.length >= 3) {
            if (parts[1].equalsIgnoreCase("config") && parts[2].equalsIgnoreCase("localtime"))
                return condition;
        }

        // Every other address, including a five-part one of another type, is dropped from the
        // rule.
        return null;
    }

    /**
     * Restores one group per call, taken from state.groupsToRestore at state.groupRestoreIndex, and calls itself
     * again from the response callback. Groups therefore go to the bridge one at a time, in list
     * order. Groups run first because scenes, schedules and rules look up new group keys through
     * state.rooms and state.groups, which this callback fills in. The index lives in state and is
     * not reset here, so the walk starts from whatever value it holds.
     */
    private void restoreGroups() {
        // The stage ends when the index equals the list size; an empty list goes straight on to
        // scenes with only the label change.
        if (state.groupRestoreIndex == state.groupsToRestore.size()) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    statusText.setText(R.string.label_updating_scenes);
                }
            });
            restoreScenes();
            return;
        }

        try {
            // Pauses 25 ms before each request, on whichever thread called this method.
            Thread.sleep(25);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // The index is read here and only advanced in the callback, so the next item is not built
        // until this one's response has arrived.
        final HueResource resource = state.groupsToRestore.get(state.groupRestoreIndex);

        final String name = HueResource.prependPrefix(resource.getName(), state.prefix);

        // A failure below only clears this flag. The item is still sent, with null in place of the
        // body, and its callback still advances the chain.
        boolean success = true;

        JSONObject group = null;
        try {
            // Backed-up group JSON is keyed by the item's old key; when it is missing, group stays
            // null and every following read fails, setting the flag or being skipped.
            group = (JSONObject) state.groupsJson.get(resource.getKey());
        } catch (Exception e) {
            success = false;
        }

        JSONObject newGroup = new JSONObject();

        try {
            newGroup.put("name", name);
            newGroup.put("type", group.get("type"));
        } catch (Exception e) {
            success = false;
        }

        try {
            // class is optional: a missing field throws, is caught and leaves class out of the new
            // group.
            String classname  = group.getString("class");
            if (classname != null)
                newGroup.put("class", classname);
        } catch (Exception ignored) {
        }

        // locations is optional as well; when it is absent, no locations object is sent.
        JSONObject locations = null;
        try {
            locations = (JSONObject) group.get("locations");
        } catch (Exception ignored) {
        }
        JSONObject newLocations = new JSONObject();

        JSONArray newLights = new JSONArray();
        // Member lights are remapped to new keys, and members without an assigned light are
        // dropped with their location. For example, members 1 and 4, with light 1 now 12 and light
        // 4 unassigned, give lights [12] and locations {12: the old location of 1}. A kept light
        // with no backed-up location fails the get and marks the build failed.
        for (String oldLight : (ArrayList<String>) resource.getMembers()) {
            String newLight = resolveItemName(new ArrayList[] { state.lights }, oldLight);
            if (newLight.length() > 0) {
                try {
                    newLights.put(newLight);
                    if (locations != null)
                        newLocations.put(newLight, locations.get(oldLight));
                } catch (Exception e) {
                    success = false;
                }
            }
        }
        try {
            newGroup.put("lights", newLights);
            if (locations != null)
                newGroup.put("locations", newLocations);
        } catch (Exception e) {
            success = false;
        }

        // Bridge connection details come from settings, and the body is null when building failed.
        final GroupRequestTask.GroupRequest request = new GroupRequestTask.GroupRequest(
                state.appData.getSettings().getSerialNumber(),
                state.appData.getSettings().getPort(),
                state.appData.getSettings().getAppKey(),
                state.appData.getSettings().getMacRaw(),
                state.appData.getSettings().supportsHttps(),
                (success) ? newGroup : null,
                new ResponseCallback() {
                    @Override
                    public void onResponse(
                            int responseCode,
                            String content,
                            JSONObject json,
                            String errorMessage) {
                        // Success needs code 0 and a non-empty response body, which is recorded as
                        // the group's new key.
                        if (responseCode == 0 && content.length() > 0) {
                            resource.assignManually(
                                    content,
                                    resource.getCategory(),
                                    resource.getType(),
                                    resource.getUniqueId(),
                                    name);
                            resource.setForced(true);

                            // Rooms are mirrored into state.rooms and other group types into
                            // state.groups, the two lists searched for group keys. Only the first
                            // entry with a matching key is updated.
                            if (resource.getType().equalsIgnoreCase("Room")) {
                                for (HueResource r : state.rooms) {
                                    if (r.getKey().equalsIgnoreCase(resource.getKey())) {
                                        r.assignManually(
                                                content,
                                                resource.getCategory(),
                                                resource.getType(),
                                                resource.getUniqueId(),
                                                name);
                                        r.setForced(true);
                                        break;
                                    }
                                }
                            } else {
                                for (HueResource r : state.groups) {
                                    if (r.getKey().equalsIgnoreCase(resource.getKey())) {
                                        r.assignManually(
                                                content,
                                                resource.getCategory(),
                                                resource.getType(),
                                                resource.getUniqueId(),
                                                name);
                                        r.setForced(true);
                                        break;
                                    }
                                }
                            }
                        } else {
                            // Group failures are counted in state.groupFailures, which restoreLinks
                            // uses for the groups summary.
                            resource.setNote(errorMessage);
                            state.groupFailures++;
                        }

                        // Shows doneItems + 1, counting this item before doneItems itself is
                        // increased below.
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                progressBar.setProgress(doneItems + 1);
                                progressBar.invalidate();
                            }
                        });

                        // Index and count advance after both outcomes, so a failed group never
                        // stops the chain.
                        state.groupRestoreIndex++;
                        doneItems++;

                        // Calling the stage again from the callback is what chains the requests;
                        // the stage itself has no loop.
                        restoreGroups();
                    }
                }
        );
        // Sends the request; the rest of this item, and the next one, are handled in the callback.
        new GroupRequestTask().execute(request);
    }


    /**
     * Restores one scene per call, taken from state.scenesToRestore at state.sceneRestoreIndex. Runs after groups
     * so that a GroupScene can resolve its group's new key. Runs before schedules and rules, whose
     * actions resolve scene keys through state.lightScenes and state.groupScenes.
     */
    private void restoreScenes() {
        // Once the scene list runs out, control passes to the sensor stage.
        if (state.sceneRestoreIndex == state.scenesToRestore.size()) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    statusText.setText(R.string.label_updating_sensors);
                }
            });
            restoreSensors();
            return;
        }

        try {
            Thread.sleep(25);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // As in every stage, the item at the current index is built now and the index moves on
        // only in the callback.
        final HueResource resource = state.scenesToRestore.get(state.sceneRestoreIndex);

        final String name = HueResource.prependPrefix(resource.getName(), state.prefix);

        boolean success = true;
        boolean isGroupScene = false;

        JSONObject scene = null;
        JSONObject states = null;
        try {
            // The scene and its lightstates are both required; if either is missing, the build is
            // marked failed.
            scene = (JSONObject) state.scenesJson.get(resource.getKey());
            states = (JSONObject) scene.get("lightstates");
        } catch (Exception e) {
            success = false;
        }

        JSONObject newScene = new JSONObject();

        try {
            newScene.put("name", name);
            if (resource.getType().length() > 0)
                newScene.put("type", resource.getType());
            // recycle is always sent as false for restored scenes.
            newScene.put("recycle", false);

            // Only a GroupScene gets a group, resolved from the item's category through rooms
            // first, then groups, the reverse of translateAction's order. An unresolved group
            // marks the build failed.
            if (resource.getType().equalsIgnoreCase("GroupScene")) {
                isGroupScene = true;
                String newGroup = resolveItemName(new ArrayList[] { state.rooms, state.groups }, resource.getCategory());
                if (newGroup.length() == 0)
                    success = false;
                else
                    newScene.put("group", newGroup);
            }
        } catch (Exception e) {
            success = false;
        }

        // appdata is copied when the backed-up scene has it and skipped otherwise.
        if (scene != null) {
            try {
                newScene.put("appdata", (JSONObject) scene.get("appdata"));
            } catch (Exception ignored) {
            }
        }

        JSONObject newStates = new JSONObject();

        JSONArray newLights = new JSONArray();
        // Lights are remapped as in restoreGroups, with each kept light's backed-up state moved
        // under its new key.
        for (String oldLight : (ArrayList<String>) resource.getMembers()) {
            String newLight = resolveItemName(new ArrayList[] { state.lights }, oldLight);
            if (newLight.length() > 0) {
                try {
                    newLights.put(newLight);
                    if (states != null)
                        newStates.put(newLight, states.get(oldLight));
                } catch (Exception e) {
                    success = false;
                }
            }
        }
        try {
            // A GroupScene sends its group instead of a lights list; every other scene sends the
            // remapped list.
            if (!isGroupScene)
                newScene.put("lights", newLights);
            // The remapped states go out only when includeLightStates was set by startRestore;
            // otherwise they are built but not sent.
            if (includeLightStates)
                newScene.put("lightstates", newStates);
        } catch (Exception e) {
            success = false;
        }

        final SceneUploadTask.SceneRequest request = new SceneUploadTask.SceneRequest(
                state.appData.getSettings().getSerialNumber(),
                state.appData.getSettings().getPort(),
                state.appData.getSettings().getAppKey(),
                state.appData.getSettings().getMacRaw(),
                state.appData.getSettings().supportsHttps(),
                (success) ? newScene : null,
                new ResponseCallback() {
                    @Override
                    public void onResponse(
                            int responseCode,
                            String content,
                            JSONObject json,
                            String errorMessage) {
                        if (responseCode == 0 && content.length() > 0) {
                            resource.assignManually(
                                    content,
                                    resource.getCategory(),
                                    resource.getType(),
                                    resource.getUniqueId(),
                                    name);
                            resource.setForced(true);

                            // A GroupScene is mirrored into state.groupScenes; other scenes go into
                            // state.lightScenes.
                            if (resource.getType().equalsIgnoreCase("GroupScene")) {
                                for (HueResource r : state.groupScenes) {
                                    if (r.getKey().equalsIgnoreCase(resource.getKey())) {
                                        r.assignManually(
                                                content,
                                                resource.getCategory(),
                                                resource.getType(),
                                                resource.getUniqueId(),
                                                name);
                                        r.setForced(true);
                                        break;
                                    }
                                }
                            } else {
                                for (HueResource r : state.lightScenes) {
                                    if (r.getKey().equalsIgnoreCase(resource.getKey())) {
                                        r.assignManually(
                                                content,
                                                resource.getCategory(),
                                                resource.getType(),
                                                resource.getUniqueId(),
                                                name);
                                        r.setForced(true);
                                        break;
                                    }
                                }
                            }
                        } else {
                            // Scene failures are counted in state.sceneFailures.
                            resource.setNote(errorMessage);
                            state.sceneFailures++;
                        }

                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                progressBar.setProgress(doneItems + 1);
                                progressBar.invalidate();
                            }
                        });

                        state.sceneRestoreIndex++;
                        doneItems++;

                        restoreScenes();
                    }
                }
        );
        new SceneUploadTask().execute(request);
    }


    /**
     * Restores one schedule per call, taken from state.schedulesToRestore at state.scheduleRestoreIndex. Its
     * command can address groups, scenes and sensors, so this stage runs after those three.
     */
    private void restoreSchedules() {
        // Once the schedule list runs out, control passes to the rule stage.
        if (state.scheduleRestoreIndex == state.schedulesToRestore.size()) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    statusText.setText(R.string.label_updating_rules);
                }
            });
            restoreRules();
            return;
        }

        try {
            Thread.sleep(25);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        final HueResource resource = state.schedulesToRestore.get(state.scheduleRestoreIndex);

        final String name = HueResource.prependPrefix(resource.getName(), state.prefix);

        boolean success = true;

        JSONObject schedule = null;
        JSONObject command = null;
        try {
            // The command is required; a schedule without one marks the build failed.
            schedule = (JSONObject) state.schedulesJson.get(resource.getKey());
            command = (JSONObject) schedule.get("command");
        } catch (Exception e) {
            success = false;
        }

        // A starttime field marks the schedule as a template: on success it is mirrored into
        // state.timers, otherwise into state.schedules. When schedule is null, the exception is
        // caught and the flag stays false.
        String starttime = "";
        boolean isTemplate = false;
        try {
            starttime = (String) schedule.get("starttime");
            isTemplate = true;
        } catch (Exception ignored) {
        }
        // localtime and time are both optional; each stays empty when absent or not a string.
        String localtime = "";
        try {
            localtime = (String) schedule.get("localtime");
        } catch (Exception ignored) {
        }
        String time = "";
        try {
            time = (String) schedule.get("time");
        } catch (Exception ignored) {
        }

        JSONObject newSchedule = new JSONObject();
        try {
            newSchedule.put("name", name);
            newSchedule.put("status", schedule.get("status"));
            // localtime takes precedence over time: a schedule holding both sends only localtime,
            // and one with neither sends no time field.
            if (localtime.length() > 0)
                newSchedule.put("localtime", localtime);
            else if (time.length() > 0)
                newSchedule.put("time", time);
            if (starttime.length() > 0)
                newSchedule.put("starttime", starttime);
            // Offset 2 because command addresses carry two more leading segments than rule action
            // addresses. An untranslatable command is left out, and the schedule is still sent
            // without one.
            JSONObject newCommand = translateAction(command, 2);
            if (newCommand != null)
                newSchedule.put("command", newCommand);
        } catch (Exception e) {
            success = false;
        }

        // Copied into a final local so the callback can pick the list to mirror into.
        final boolean templateSchedule = isTemplate;
        final ScheduleUploadTask.ScheduleRequest request = new ScheduleUploadTask.ScheduleRequest(
                state.appData.getSettings().getSerialNumber(),
                state.appData.getSettings().getPort(),
                state.appData.getSettings().getAppKey(),
                state.appData.getSettings().getMacRaw(),
                state.appData.getSettings().supportsHttps(),
                (success) ? newSchedule : null,
                new ResponseCallback() {
                    @Override
                    public void onResponse(
                            int responseCode,
                            String content,
                            JSONObject json,
                            String errorMessage) {
                        if (responseCode == 0 && content.length() > 0) {
                            resource.assignManually(
                                    content,
                                    resource.getCategory(),
                                    resource.getType(),
                                    resource.getUniqueId(),
                                    name);
                            resource.setForced(true);

                            if (templateSchedule) {
                                for (HueResource r : state.timers) {
                                    if (r.getKey().equalsIgnoreCase(resource.getKey())) {
                                        r.assignManually(
                                                content,
                                                resource.getCategory(),
                                                resource.getType(),
                                                resource.getUniqueId(),
                                                name);
                                        r.setForced(true);
                                        break;
                                    }
                                }
                            } else {
                                for (HueResource r : state.schedules) {
                                    if (r.getKey().equalsIgnoreCase(resource.getKey())) {
                                        r.assignManually(
                                                content,
                                                resource.getCategory(),
                                                resource.getType(),
                                                resource.getUniqueId(),
                                                name);
                                        r.setForced(true);
                                        break;
                                    }
                                }
                            }
                        } else {
                            resource.setNote(errorMessage);
                            // Schedule failures are counted in state.scheduleFailures.
                            state.scheduleFailures++;
                        }

                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                progressBar.setProgress(doneItems + 1);
                                progressBar.invalidate();
                            }
                        });

                        state.scheduleRestoreIndex++;
                        doneItems++;

                        restoreSchedules();
                    }
                }
        );
        new ScheduleUploadTask().execute(request);
    }


    /**
     * Restores one sensor per call, taken from state.sensorsToRestore at state.sensorRestoreIndex. It runs before
     * schedules and rules because their /sensors/ addresses resolve through state.flagSensors, which
     * this callback fills in.
     */
    private void restoreSensors() {
        // Once the sensor list runs out, control passes to the schedule stage.
        if (state.sensorRestoreIndex == state.sensorsToRestore.size()) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    statusText.setText(R.string.label_updating_schedules);
                }
            });
            restoreSchedules();
            return;
        }

        try {
            Thread.sleep(25);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        final HueResource resource = state.sensorsToRestore.get(state.sensorRestoreIndex);

        final String name = HueResource.prependPrefix(resource.getName(), state.prefix);

        boolean success = true;

        JSONObject sensor = null;
        JSONObject original = null;
        try {
            sensor = (JSONObject) state.sensorsJson.get(resource.getKey());
            // The backed-up state object is required, since one of its fields is copied below.
            original = (JSONObject) sensor.get("state");
        } catch (Exception e) {
            success = false;
        }

        JSONObject newSensor = new JSONObject();

        try {
            newSensor.put("name", name);
            // Each of these fields must exist in the backup; any missing one throws and marks the
            // build failed.
            newSensor.put("type", sensor.get("type"));
            newSensor.put("modelid", sensor.get("modelid"));
            newSensor.put("manufacturername", sensor.get("manufacturername"));
            newSensor.put("swversion", sensor.get("swversion"));
            newSensor.put("uniqueid", sensor.get("uniqueid"));
            newSensor.put("recycle", false);
            JSONObject newState = new JSONObject();
            // Only one state field is carried over: status for CLIPGenericStatus sensors, and flag
            // for every other type.
            if (resource.getType().equalsIgnoreCase("CLIPGenericStatus"))
                newState.put("status", original.get("status"));
            else
                newState.put("flag", original.get("flag"));
            newSensor.put("state", newState);
        } catch (Exception e) {
            success = false;
        }

        final SensorRequestTask.SensorRequest request = new SensorRequestTask.SensorRequest(
                state.appData.getSettings().getSerialNumber(),
                state.appData.getSettings().getPort(),
                state.appData.getSettings().getAppKey(),
                state.appData.getSettings().getMacRaw(),
                state.appData.getSettings().supportsHttps(),
                (success) ? newSensor : null,
                new ResponseCallback() {
                    @Override
                    public void onResponse(
                            int responseCode,
                            String content,
                            JSONObject json,
                            String errorMessage) {
                        if (responseCode == 0 && content.length() > 0) {
                            resource.assignManually(
                                    content,
                                    resource.getCategory(),
                                    resource.getType(),
                                    resource.getUniqueId(),
                                    name);
                            resource.setForced(true);

                            // Mirrored only into state.flagSensors, the first list that
                            // translateAction and translateCondition search for sensor keys.
                            for (HueResource r : state.flagSensors) {
                                if (r.getKey().equalsIgnoreCase(resource.getKey())) {
                                    r.assignManually(
                                            content,
                                            resource.getCategory(),
                                            resource.getType(),
                                            resource.getUniqueId(),
                                            name);
                                    r.setForced(true);
                                    break;
                                }
                            }
                        } else {
                            // Sensor failures are counted in state.sensorFailures.
                            resource.setNote(errorMessage);
                            state.sensorFailures++;
                        }

                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                progressBar.setProgress(doneItems + 1);
                                progressBar.invalidate();
                            }
                        });

                        state.sensorRestoreIndex++;
                        doneItems++;

                        restoreSensors();
                    }
                }
        );
        new SensorRequestTask().execute(request);
    }



    /**
     * Restores one link per call, taken from state.linksToRestore at state.linkRestoreIndex. This is the
     * last stage: it also writes the summaries and leaves the screen.
     */
    private void restoreLinks() {
        if (state.linkRestoreIndex == state.linksToRestore.size()) {
            // Cleared first, so canStart reports true once the chain is done.
            running = false;

            // Each summary pairs a list with its failure counter: groups with groupFailures, scenes
            // with sceneFailures, sensors with sensorFailures, schedules with scheduleFailures, rules
            // with ruleFailures and links with linkFailures. Zero failures gives marker 2 and an
            // items-found label; otherwise the marker is 1 and the label is items-restored.
            // restoredCount is size minus failures, so 5 groups with 2 failures gives 3 of 5. An
            // empty list leaves its marker and label untouched.
            if (state.groupsToRestore.size() > 0) {
                if (state.groupFailures == 0) {
                    state.groupStatusMarker = 2;
                    state.groupStatusLabel = String.format(Locale.ROOT, getString(R.string.msg_items_found), state.groupsToRestore.size());
                } else {
                    state.groupStatusMarker = 1;
                    int restoredCount = state.groupsToRestore.size() - state.groupFailures;
                    state.groupStatusLabel = String.format(Locale.ROOT, getString(R.string.msg_items_restored), restoredCount, state.groupsToRestore.size());
                }
            }

            if (state.scenesToRestore.size() > 0) {
                if (state.sceneFailures == 0) {
                    state.sceneStatusMarker = 2;
                    state.sceneStatusLabel = String.format(Locale.ROOT, getString(R.string.msg_items_found), state.scenesToRestore.size());
                } else {
                    state.sceneStatusMarker = 1;
                    int restoredCount = state.scenesToRestore.size() - state.sceneFailures;
                    state.sceneStatusLabel = String.format(Locale.ROOT, getString(R.string.msg_items_restored), restoredCount, state.scenesToRestore.size());
                }
            }

            if (state.sensorsToRestore.size() > 0) {
                if (state.sensorFailures == 0) {
                    state.sensorStatusMarker = 2;
                    state.sensorStatusLabel = String.format(Locale.ROOT, getString(R.string.msg_items_found), state.sensorsToRestore.size());
                } else {
                    state.sensorStatusMarker = 1;
                    int restoredCount = state.sensorsToRestore.size() - state.sensorFailures;
                    state.sensorStatusLabel = String.format(Locale.ROOT, getString(R.string.msg_items_restored), restoredCount, state.sensorsToRestore.size());
                }
            }

            if (state.schedulesToRestore.size() > 0) {
                if (state.scheduleFailures == 0) {
                    state.scheduleStatusMarker = 2;
                    state.scheduleStatusLabel = String.format(Locale.ROOT, getString(R.string.msg_items_found), state.schedulesToRestore.size());
                } else {
                    state.scheduleStatusMarker = 1;
                    int restoredCount = state.schedulesToRestore.size() - state.scheduleFailures;
                    state.scheduleStatusLabel = String.format(Locale.ROOT, getString(R.string.msg_items_restored), restoredCount, state.schedulesToRestore.size());
                }
            }

            if (state.rulesToRestore.size() > 0) {
                if (state.ruleFailures == 0) {
                    state.ruleStatusMarker = 2;
                    state.ruleStatusLabel = String.format(Locale.ROOT, getString(R.string.msg_items_found), state.rulesToRestore.size());
                } else {
                    int restoredCount = state.rulesToRestore.size() - state.ruleFailures;
                    state.ruleStatusMarker = 1;
                    state.ruleStatusLabel = String.format(Locale.ROOT, getString(R.string.msg_items_restored), restoredCount, state.rulesToRestore.size());
                }
            }

            if (state.linksToRestore.size() > 0) {
                if (state.linkFailures == 0) {
                    state.linkStatusMarker = 2;
                    state.linkStatusLabel = String.format(Locale.ROOT, getString(R.string.msg_items_found), state.linksToRestore.size());
                } else {
                    state.linkStatusMarker = 1;
                    int restoredCount = state.linksToRestore.size() - state.linkFailures;
                    state.linkStatusLabel = String.format(Locale.ROOT, getString(R.string.msg_items_restored), restoredCount, state.linksToRestore.size());
                }
            }

            // The wake lock is released only here, after every stage has finished.
            releaseWakeLock();

            // Next is re-enabled and the status page is shown; Previous stays disabled.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    ((ActivityBackupLoad)getActivity()).setNextEnabled(true);
                    ((ActivityBackupLoad)getActivity()).showPageOf(BackupStatusFragment.class);
                }
            });
            return;
        }

        try {
            Thread.sleep(25);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        final HueResource resource = state.linksToRestore.get(state.linkRestoreIndex);

        final String name = HueResource.prependPrefix(resource.getName(), state.prefix);

        boolean success = true;

        JSONObject link = null;
        try {
            // Only the presence of the backed-up link is checked; its fields are not read, and a
            // missing one marks the build failed.
            link = (JSONObject) state.linksJson.get(resource.getKey());
        } catch (Exception e) {
            success = false;
        }

        JSONObject newLink = new JSONObject();

        try {
            newLink.put("name", name);
            newLink.put("type", "Link");
            // type, classid and recycle are fixed values, the same for every link.
            newLink.put("classid", 8192);
            newLink.put("recycle", true);
            JSONArray linkedRules = new JSONArray();
            // Member rule keys are mapped through state.rules and written as /rules/<key> paths;
            // unmapped rules are dropped. For example, members 2 and 9, with rule 2 now 14 and
            // rule 9 unassigned, give [/rules/14].
            for (String oldRule : (ArrayList<String>) resource.getMembers()) {
                String newRule = resolveItemName(new ArrayList[] { state.rules }, oldRule);
                if (newRule.length() > 0) {
                    linkedRules.put(String.format(Locale.ROOT, "/rules/%s", newRule));
                }
            }
            newLink.put("links", linkedRules);
        } catch (Exception e) {
            success = false;
        }

        final LinkRequestTask.LinkRequest request = new LinkRequestTask.LinkRequest(
                state.appData.getSettings().getSerialNumber(),
                state.appData.getSettings().getPort(),
                state.appData.getSettings().getAppKey(),
                state.appData.getSettings().getMacRaw(),
                state.appData.getSettings().supportsHttps(),
                (success) ? newLink : null,
                new ResponseCallback() {
                    @Override
                    public void onResponse(
                            int responseCode,
                            String content,
                            JSONObject json,
                            String errorMessage) {
                        if (responseCode == 0 && content.length() > 0) {
                            resource.assignManually(
                                    content,
                                    resource.getCategory(),
                                    resource.getType(),
                                    resource.getUniqueId(),
                                    name);
                            resource.setForced(true);

                            // Mirrored into state.resourceLinks, the list of links.
                            for (HueResource r : state.resourceLinks) {
                                if (r.getKey().equalsIgnoreCase(resource.getKey())) {
                                    r.assignManually(
                                            content,
                                            resource.getCategory(),
                                            resource.getType(),
                                            resource.getUniqueId(),
                                            name);
                                    r.setForced(true);
                                    break;
                                }
                            }
                        } else {
                            // Link failures are counted in state.linkFailures.
                            resource.setNote(errorMessage);
                            state.linkFailures++;
                        }

                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                progressBar.setProgress(doneItems + 1);
                                progressBar.invalidate();
                            }
                        });

                        state.linkRestoreIndex++;
                        doneItems++;

                        restoreLinks();
                    }
                }
        );
        new LinkRequestTask().execute(request);
    }
    /**
     * Restores one rule per call, taken from state.rulesToRestore at state.ruleRestoreIndex. Runs before links,
     * since links resolve rule keys through state.rules, which this callback fills in.
     */
    private void restoreRules() {
        // Once the rule list runs out, control passes to the link stage, the last one.
        if (state.ruleRestoreIndex == state.rulesToRestore.size()) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    statusText.setText(R.string.label_updating_links);
                }
            });
            restoreLinks();
            return;
        }

        try {
            Thread.sleep(25);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        final HueResource resource = state.rulesToRestore.get(state.ruleRestoreIndex);

        final String name = HueResource.prependPrefix(resource.getName(), state.prefix);

        boolean success = true;

        JSONObject rule = null;
        JSONArray actions = null;
        JSONArray conditions = null;
        try {
            // Both actions and conditions are required. If actions is missing, conditions is never
            // read and the loops below fail into the same flag.
            rule = (JSONObject) state.rulesJson.get(resource.getKey());
            actions = (JSONArray) rule.get("actions");
            conditions = (JSONArray) rule.get("conditions");
        } catch (Exception e) {
            success = false;
        }

        JSONObject newRule = new JSONObject();

        try {
            newRule.put("name", name);
            newRule.put("status", rule.get("status"));
            JSONArray newActions = new JSONArray();
            // Each action is translated with offset 0 and untranslatable ones are left out, so a
            // rule can go out with fewer actions than it had, or with none.
            for (int i=0; i < actions.length(); i++) {
                JSONObject action = translateAction((JSONObject) actions.get(i), 0);
                if (action != null)
                    newActions.put(action);
            }
            newRule.put("actions", newActions);
            JSONArray newConditions = new JSONArray();
            // Conditions are filtered the same way through translateCondition; a dropped condition
            // leaves the rest of the rule in place.
            for (int i=0; i < conditions.length(); i++) {
                JSONObject condition = translateCondition((JSONObject) conditions.get(i));
                if (condition != null)
                    newConditions.put(condition);
            }
            newRule.put("conditions", newConditions);
        } catch (Exception e) {
            success = false;
        }

        final RuleRequestTask.RuleRequest request = new RuleRequestTask.RuleRequest(
                state.appData.getSettings().getSerialNumber(),
                state.appData.getSettings().getPort(),
                state.appData.getSettings().getAppKey(),
                state.appData.getSettings().getMacRaw(),
                state.appData.getSettings().supportsHttps(),
                (success) ? newRule : null,
                new ResponseCallback() {
                    @Override
                    public void onResponse(
                            int responseCode,
                            String content,
                            JSONObject json,
                            String errorMessage) {
                        if (responseCode == 0 && content.length() > 0) {
                            resource.assignManually(
                                    content,
                                    resource.getCategory(),
                                    resource.getType(),
                                    resource.getUniqueId(),
                                    name);
                            resource.setForced(true);

                            // Mirroring into state.rules is what lets restoreLinks find each
                            // rule's new key.
                            for (HueResource r : state.rules) {
                                if (r.getKey().equalsIgnoreCase(resource.getKey())) {
                                    r.assignManually(
                                            content,
                                            resource.getCategory(),
                                            resource.getType(),
                                            resource.getUniqueId(),
                                            name);
                                    r.setForced(true);
                                    break;
                                }
                            }
                        } else {
                            resource.setNote(errorMessage);
                            // Rule failures are counted in state.ruleFailures.
                            state.ruleFailures++;
                        }

                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                progressBar.setProgress(doneItems + 1);
                                progressBar.invalidate();
                            }
                        });

                        // As in every stage, advancing after a failure as well keeps the chain
                        // moving on to links.
                        state.ruleRestoreIndex++;
                        doneItems++;

                        restoreRules();
                    }
                }
        );
        new RuleRequestTask().execute(request);

    }

}
