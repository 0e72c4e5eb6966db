/*
 * Serializable holder for what the pages of one session share: the context and chosen bridge, the
 * fetched configuration with its counters, per-kind resource lists, restore queues with cursors
 * and failure counts, status rows and progress flags. Each BaseFragment receives it through
 * setState and reads or writes the public fields directly. Nothing here enforces an order or
 * checks values.
 */
package app.backup;

import android.content.Context;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.fragments.backup2022.HueResource;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class BackupState implements Serializable {
   public Context context = null;
   /**
    * Bridge chosen in LampListFragment; it stays null until a row is tapped, and canStart checks
    * it before a backup may begin.
    */
   public de.dravilix.all4hue.data.Bridge appData = null;

   /**
    * Empty until BackupProgressFragment stores the loaded configuration, which is later replaced
    * by the copy with scene light states.
    */
   public String configJson = "";
   public String name = "";
   /**
    * Both counters are reset to 0 when a backup starts; totalCount becomes the number of scenes
    * and successCount the scenes whose light states were merged.
    */
   public int successCount = 0;
   public int totalCount = 0;
   public String address = "";
   public JSONObject rawJson = null;

   public ArrayList<HueResource> lights = new ArrayList();
   public ArrayList<HueResource> sensors = new ArrayList();
   public ArrayList<HueResource> flagSensors = new ArrayList();
   public ArrayList<HueResource> groups = new ArrayList();
   public ArrayList<HueResource> rooms = new ArrayList();
   public ArrayList<HueResource> lightScenes = new ArrayList();
   public ArrayList<HueResource> groupScenes = new ArrayList();
   public ArrayList<HueResource> schedules = new ArrayList();
   public ArrayList<HueResource> timers = new ArrayList();
   public ArrayList<HueResource> rules = new ArrayList();
   public ArrayList<HueResource> resourceLinks = new ArrayList();

   // Resource backup
   //
   public HueResource backupItem = null;

   public String prefix = "[R] ";

   // Restore results for BackupStatusFragment, one row per kind: the row text and the marker
   // RestoreFragment sets (2 when none failed, 1 when some failed, 0 when there was nothing).
   public String groupStatusLabel = "";
   public int groupStatusMarker = 0;

   public String sceneStatusLabel = "";
   public int sceneStatusMarker = 0;

   public String sensorStatusLabel = "";
   public int sensorStatusMarker = 0;

   public String scheduleStatusLabel = "";
   public int scheduleStatusMarker = 0;

   public String ruleStatusLabel = "";
   public int ruleStatusMarker = 0;

   public String linkStatusLabel = "";
   public int linkStatusMarker = 0;

   /**
    * All eight flags are set together by LampListFragment.markAllDirty.
    */
   public boolean lightsDirty = false;
   public boolean groupsDirty = false;
   public boolean flagSensorsDirty = false;
   public boolean sensorsDirty = false;
   public boolean rulesDone = false;
   public boolean sensorsDone = false;
   public boolean rulesDirty = false;
   public boolean streamsDone = false;
   /**
    * markAllDirty leaves these five flags untouched.
    */
   public boolean templatesDone = false, extrasDone = false, refreshDone = false, resourceLinksDirty = false, changed = false;

   /**
    * Each restore kind keeps the same trio: a queue of resources, a cursor index starting at 0
    * and, a few lines on, a failure count.
    */
   public ArrayList<HueResource> groupsToRestore = new ArrayList();
   public int groupRestoreIndex = 0;
   public int dimmerCount = 0;
   public JSONObject groupsJson = null;

   public int groupFailures = 0;
   public ArrayList<HueResource> scenesToRestore = new ArrayList();
   public int sceneRestoreIndex = 0;
   public JSONObject scenesJson = null;

   public int sceneFailures = 0;
   public ArrayList<HueResource> sensorsToRestore = new ArrayList();
   public int sensorRestoreIndex = 0;
   public JSONObject sensorsJson = null;

   public int sensorFailures = 0;
   public ArrayList<HueResource> schedulesToRestore = new ArrayList();
   public int scheduleRestoreIndex = 0;
   public JSONObject schedulesJson = null;

   public int scheduleFailures = 0;
   public ArrayList<HueResource> rulesToRestore = new ArrayList();
   public int ruleRestoreIndex = 0;
   public JSONObject rulesJson = null;

   public int ruleFailures = 0;
   public ArrayList<HueResource> linksToRestore = new ArrayList();
   public int linkRestoreIndex = 0;
   public JSONObject linksJson = null;

   public int linkFailures = 0;

   /**
    * context must be non-null, since its strings label the private backupItem created here with id
    * "0".
    */
   public BackupState(Context context, String address) {
      this.context = context;
      this.address = address;

      backupItem = new HueResource("0", context.getString(R.string.lampBackup2Private), "", "", "", R.drawable.resource_icon);
      backupItem.assignManually("0", "", "", "", context.getString(R.string.lampBackup2Private));
   }
}
