package app.pages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import model.Scene;
import de.dravilix.all4hue.R;
import de.dravilix.all4hue.activities.ActivityStartup2020;
import de.dravilix.all4hue.data.Bridge;

import java.util.ArrayList;

/**
 * Loads the resources of the selected bridge and then retrieves the state of every scene.
 */
public class ResourceLoadFragment extends WizardStepFragment
{
    private View rootView = null;
    private ProgressBar progressBar = null;
    private ArrayList sceneIds = null;
    private int sceneIndex = 0;
    private Bridge dataStore = null;
    /**
     * Created with the fragment, so the timeout runs on the thread that constructed it, normally
     * the main thread.
     */
    private Handler handler = new Handler();

    // Filters for the broadcasts that report the loading results
    public IntentFilter updateFilter = new IntentFilter("ACTION_UPDATE_RESOURCES");
    public IntentFilter retrieveFilter = new IntentFilter("EXTRA_ACTION_RETRIEVE_ALL_SCENES");
    /**
     * Runs when no broadcast arrived within 20000 ms of being posted. It unregisters the receiver,
     * so late answers are ignored, and then moves the wizard on.
     */
    public Runnable timeoutRunnable = new Runnable()
    {
        @Override
        public void run() {
            // No answer in time: stop waiting and continue with the next step
            handler.removeCallbacks(timeoutRunnable);
            // One unregisterReceiver call removes both filter registrations made in onStepShown.
            getActivity().unregisterReceiver(resultReceiver);
            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run() {
                    ((ActivityStartup2020) getActivity()).goNext();
                }
            });
        }
    };

    /**
     * Handles both the resource load result and each single scene answer. Every broadcast cancels
     * the pending timeout before it is evaluated.
     */
    private BroadcastReceiver resultReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(final Context context, Intent intent) {

            // An answer arrived, stop the timeout
            handler.removeCallbacks(timeoutRunnable);

            String action = intent.getAction();
            if ("ACTION_UPDATE_RESOURCES".equals(action)) {
                // When the resources were loaded and scenes exist, retrieve the scene states
                if (dataStore.getSettings().getStatus() == 0 && dataStore.getScenes().size() > 0) {
                    getActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run() {
                            startSceneRetrieval();
                        }
                    });

                } else {
                    // Nothing more to load, continue with the next step
                    getActivity().unregisterReceiver(resultReceiver);
                    getActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run() {
                            ((ActivityStartup2020) getActivity()).goNext();
                        }
                    });
                }
            } else if ("EXTRA_ACTION_RETRIEVE_ALL_SCENES".equals(action)) {
                // The scenes are retrieved one after the other
                Bundle bundle = intent.getExtras();
                // Scene answers without extras, or arriving before startSceneRetrieval built the
                // id list, are dropped.
                if (bundle == null || sceneIds == null) {
                    return;
                }

                // A missing error code counts as success.
                int errorCode = bundle.getInt("EXTRA_DATA_ERRORCODE", 0);
                if (errorCode == 0) {
                    // sceneIndex counts the answered scenes, so after the increment it points to
                    // the next scene to request. With 3 scenes, the first answer gives 1, and the
                    // third gives 3, which equals the size and ends the loop.
                    sceneIndex++;
                    if (sceneIndex < sceneIds.size()) {
                        String nextSceneId = (String) sceneIds.get(sceneIndex);

                        // Update progress status
                        getActivity().runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run() {
                                // The bar shows the 1-based number of the scene just requested.
                                // With 3 scenes, the second request shows 2 of 3.
                                progressBar.setProgress(sceneIndex + 1);
                                progressBar.invalidate();
                            }
                        });

                        // Setup timeout monitoring for the next answer
                        handler.postDelayed(timeoutRunnable, 20000L);

                        // Request the next scene
                        Scene.sendSceneEdit(globalData.getSelectedBridgeIp(), globalData.getSelectedBridgeKey(), state.mac,
                                appContext, nextSceneId, false, "EXTRA_ACTION_RETRIEVE_ALL_SCENES",
                                3);
                    } else {
                        // Reached only after the last scene answered with error code 0.
                        globalData.saveAll();

                        // Done, all scenes retrieved
                        getActivity().unregisterReceiver(resultReceiver);
                        getActivity().runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run() {
                                ((ActivityStartup2020) getActivity()).goNext();
                            }
                        });
                    }
                } else {
                    // Retrieval failed, continue with the next step
                    getActivity().unregisterReceiver(resultReceiver);
                    getActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run() {
                            ((ActivityStartup2020) getActivity()).goNext();
                        }
                    });
                }
            }


        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Stop waiting for answers when the fragment goes away
        handler.removeCallbacks(timeoutRunnable);
        try {
            getActivity().unregisterReceiver(resultReceiver);
        } catch (IllegalArgumentException e) {
            // Not registered, nothing to release
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(2131624158, container, false);

        // Link the progress bar
        progressBar = rootView.findViewById(R.id.progress_bar);

        this.setHasOptionsMenu(true);
        return rootView;
    }

    // Implementation of abstract base class methods
    @Override
    public int getStepId() { return 7; }

    @Override
    public boolean isFinal() { return false; }


    // Register the receivers and start loading the resources
    @Override
    public void onStepShown() {
        // Bridge selected in the wizard
        dataStore = globalData.findBridgeByMac(state.mac);

        // Reset on every showing, because the step can be shown again.
        progressBar.setProgress(0);
        // The receivers are registered before connect is called, so a fast answer is not missed.
        // The registerReceiver overload with flags is available from API 26. RECEIVER_NOT_EXPORTED
        // keeps broadcasts from other apps out.
        if(Build.VERSION.SDK_INT >= 26) {
            getActivity().registerReceiver(resultReceiver, updateFilter, Context.RECEIVER_NOT_EXPORTED);
            getActivity().registerReceiver(resultReceiver, retrieveFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(resultReceiver, updateFilter);
            getActivity().registerReceiver(resultReceiver, retrieveFilter);
        }

        // Load the resources from the selected bridge, the result arrives as broadcast
        dataStore.connect(globalData, "ACTION_UPDATE_RESOURCES",
                globalData.preferences.spareFlagH);

        // Setup timeout monitoring
        handler.postDelayed(timeoutRunnable, 20000L);
    }

    // Retrieve the scene configuration from the bridge. The process is asynchronous and
    // maintained in the receiver routine.
    public void startSceneRetrieval() {
        // Called on the UI thread from the receiver, only when scenes exist. With an empty list
        // nothing is sent and no timeout is posted.
        ArrayList scenes = dataStore.getScenes();
        if (scenes.size() > 0) {
            // Only the ids are kept. The receiver walks this list by sceneIndex.
            sceneIds = new ArrayList();
            for (int i = 0; i < scenes.size(); i++) {
                Scene scene = (Scene) scenes.get(i);
                sceneIds.add(scene.sceneId);
            }

            // Start the retrieval from the bridge
            sceneIndex = 0;
            // Only the first scene is requested here. Each further request is sent by the receiver
            // after the previous answer.
            String firstId = (String) sceneIds.get(sceneIndex);

            // Show the progress in a progress bar
            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run() {
                    progressBar.setProgress(0);
                    // The max equals the scene count, so setProgress(sceneIndex + 1) reaches the
                    // max on the last request.
                    progressBar.setMax(scenes.size());
                }
            });

            // Setup timeout monitoring
            handler.postDelayed(timeoutRunnable, 20000L);

            // Uses the same action as retrieveFilter, so the answer comes back to resultReceiver.
            Scene.sendSceneEdit(globalData.getSelectedBridgeIp(), globalData.getSelectedBridgeKey(), state.mac,
                    appContext, firstId, false, "EXTRA_ACTION_RETRIEVE_ALL_SCENES",
                    3);
        }
    }

}
