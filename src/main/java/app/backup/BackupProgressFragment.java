/*
 * Backs up the chosen bridge's configuration and adds each scene's light states to it. startBackup
 * loads the full configuration and keeps its "scenes" object. It then walks the scene keys one
 * request at a time: each response callback merges that scene's light states into the shared JSON
 * tree and calls fetchNextScene again, until the keys run out. The result goes to
 * state.configJson, and the hosting ActivityBackupSave enables Next and shows
 * ExportBackupFragment. onResume starts a run unless backupRunning says one is in flight.
 */
package app.backup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import bridge.api.StatusCallback;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.fragments.backup2022.ActivityBackupSave;

import java.util.Iterator;

import org.json.JSONObject;

public class BackupProgressFragment extends BaseFragment
{
   private View rootView = null;
   private ProgressBar progressBar = null;

   /**
    * Whole configuration parsed from the load response; sceneStates is a nested object inside it,
    * so light states put into a scene entry show up in sceneResults.toString().
    */
   private JSONObject sceneResults = null;
   private JSONObject sceneStates = null;
   private int completed = 0;
   /**
    * Set from startBackup until a finish step runs; onResume checks it so returning to the page
    * does not start a second run.
    */
   private volatile boolean backupRunning = false;

   /**
    * Shared cursor over the scene ids; each fetchNextScene call takes one key, so the requests run
    * strictly one after another.
    */
   private Iterator sceneKeys = null;

   private void startBackup() {

      backupRunning = true;
      // Clears results and counters from any earlier run before the new load starts.
      sceneResults = null;

      sceneStates = null;
      state.totalCount = 0;
      state.successCount = 0;

      String host = this.state.appData.getSettings().getSerialNumber();
      int port = this.state.appData.getSettings().getPort();
      String key = this.state.appData.getSettings().getAppKey();
      String uid = this.state.appData.getSettings().getMacRaw();
      boolean secure = this.state.appData.getSettings().supportsHttps();

      StatusCallback statusCallback = new StatusCallback() {
         @Override
         public void onStatus(String label, int errorCode, String jsonString) {

            boolean executeNext = true;
            boolean loadFailed = true;

            if (errorCode == 0) {
               try {
                  // String.valueOf turns a null response into "null", which fails to parse and
                  // leaves sceneResults null, so the error path below runs.
                  sceneResults = new JSONObject(String.valueOf(jsonString));
               } catch (Exception ignore) {
               }

               if (sceneResults != null) {
                  loadFailed = false;

                  // Stored now so the export still has the plain configuration when there are no
                  // scenes; the finish step in fetchNextScene overwrites it with the enriched
                  // copy.
                  state.configJson = sceneResults.toString();

                  try {
                     sceneStates = (JSONObject) sceneResults.get("scenes");
                  } catch (Exception ignore) {
                  }

                  if ((sceneStates != null) && (sceneStates.length() > 0)) {

                     state.totalCount = sceneStates.length();

                     if (state.totalCount > 0) {
                        // From here fetchNextScene owns the finish step, so the block below must
                        // not run as well.
                        executeNext = false;
                        sceneKeys = sceneStates.keys();

                        BackupProgressFragment.this.getActivity().runOnUiThread(new Runnable() {
                           @Override
                           public void run() {
                              progressBar.setProgress(0);
                              progressBar.setMax(state.totalCount);
                           }
                        });

                        fetchNextScene();
                     }
                  }
               }
            }

            // Reached when the load failed or there are no scenes. Example: errorCode 0 with an
            // empty "scenes" object leaves loadFailed false, so the export page opens without a
            // toast; a non-zero errorCode shows the loading error first.
            if (executeNext) {
               backupRunning = false;
               // Copied into a final local because loadFailed is reassigned and so cannot be
               // captured by the anonymous Runnable.
               final boolean showError = loadFailed;
               BackupProgressFragment.this.getActivity().runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                     if (showError)
                     {
                        Toast.makeText(context.getApplicationContext(), getString(R.string.lampBackup2ErrorLoading), Toast.LENGTH_LONG).show();
                     }

                     // report back to ActivityBackupSave
                     ActivityBackupSave myParent = ((ActivityBackupSave) BackupProgressFragment.this.getActivity());
                     // Next was disabled in onResume and is enabled again whether or not the
                     // backup succeeded.
                     myParent.setNextEnabled(true);

                     myParent.showPageOf(ExportBackupFragment.class);
                  }
               });
            }
         }
      };

      // Hands statusCallback to the loader; every further step starts from its onStatus.
      GetFullConfigTask.load(host, port, key, uid, secure, statusCallback);
   }

   private void fetchNextScene()
   {
      try
      {
         // Short pause between two requests to the bridge
         //
         Thread.sleep(25);
      }
      catch( InterruptedException ex )
      {
         ex.printStackTrace();
      }

      if (sceneKeys.hasNext())
      {
         Object sceneKeyObject = sceneKeys.next();
         final String sceneKey = (String) sceneKeyObject;

         String host = this.state.appData.getSettings().getSerialNumber();
         int port = this.state.appData.getSettings().getPort();
         String key = this.state.appData.getSettings().getAppKey();
         String uid = this.state.appData.getSettings().getMacRaw();
         boolean secure = this.state.appData.getSettings().supportsHttps();

         ResponseCallback sceneStateCallback = new ResponseCallback() {
            @Override
            public void onResponse(int errorCode, String id, JSONObject jsonObject, String jsonString) {

               JSONObject object = null;

               // A failed request or missing body still counts as answered below, so one bad scene
               // does not stop the chain.
               if ((errorCode == 0) && (jsonObject != null))
               {
                  try
                  {
                     object = (JSONObject)sceneStates.get(sceneKey);
                  }
                  catch (Exception ignore)
                  {}

                  if (object != null) {
                     try {
                        // Adds the light states to the scene entry inside sceneResults;
                        // successCount rises only when lookup and put both succeed, so 10 scenes
                        // with one failure end at 9 of 10.
                        object.put("lightstates", (JSONObject) jsonObject.get("lightstates"));
                        state.successCount++;
                     }
                     catch (Exception ignore) {}
                  }
               }

               BackupProgressFragment.this.getActivity().runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                     progressBar.setProgress(completed + 1);
                     progressBar.invalidate();
                  }
               });

               // Counts every answered scene, successful or not, before moving on to the next key.
               completed++;

               // This call through the callback is what advances the loop; without it the
               // remaining scenes would never be requested.
               fetchNextScene();
            }
         };

         SceneLightRequest request = new SceneLightRequest(host, port, key, uid, secure, sceneKey, sceneStateCallback);
         SceneStateTask task = new SceneStateTask();

         task.execute(request);
      }
      else
      {
         state.configJson = sceneResults.toString();
         backupRunning = false;

         // report back to ActivityBackupSave
         BackupProgressFragment.this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
               ActivityBackupSave myParent = ((ActivityBackupSave)BackupProgressFragment.this.getActivity());
               myParent.setNextEnabled(true);

               myParent.showPageOf(ExportBackupFragment.class);
            }
         });
      }
   }

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      super.onCreateView(inflater, container, savedInstanceState);

      rootView = (View)inflater.inflate(R.layout.progress, container, false);
      progressBar = (ProgressBar)rootView.findViewById(R.id.progressBar);

      setHasOptionsMenu(true);

      return rootView;
   }

   @Override
   public void start()
   {
   }

   @Override
   public void onResume()
   {
      super.onResume();

      if (backupRunning)
      {
         return;
      }

      progressBar.setProgress(0);

      BackupProgressFragment.this.getActivity().runOnUiThread(new Runnable() {
         @Override
         public void run() {
            ActivityBackupSave myParent = ((ActivityBackupSave)BackupProgressFragment.this.getActivity());
            // Both buttons stay disabled while the backup runs; only Next is enabled again when it
            // ends.
            myParent.setPreviousEnabled(false);
            myParent.setNextEnabled(false);
         }
      });

      startBackup();
   }

   @Override
   public boolean isCancelable()
   {
      return false;
   }

   @Override
   public boolean canStart()
   {
      return this.state.appData != null;
   }

   @Override
   public void setRunning(boolean isRunning)
   {
   }

   public static class SceneLightRequest
   {
      public String host;
      public int port;
      public String key;
      public String label;
      public boolean secure;
      public String sceneId;

      public ResponseCallback callback;

      public SceneLightRequest(String host, int port, String key, String label, boolean secure, String sceneId, ResponseCallback callback)
      {
         this.host = host;
         this.port = port;
         this.key  = key;
         this.label = label;
         this.secure = secure;
         this.sceneId = sceneId;
         this.callback = callback;
      }
   }
}
