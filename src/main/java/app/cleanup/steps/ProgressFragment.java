/*
 * Runs the wizard's actual requests, one per path in the shared target list, sent strictly one
 * after another. Each response is counted as a success or a failure in the shared state. While the
 * run is active, the host's back and next buttons are disabled; when the last response arrives,
 * next is re-enabled and the host jumps to the summary page. The running flag stops a resume
 * during a run from starting a second chain, and done keeps isValid false until the chain has
 * finished.
 */
package app.cleanup.steps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import app.backup.ResponseCallback;
import androidx.appcompat.app.AppCompatActivity;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.fragments.cleanup2022.ActivityCleanup;
import de.dravilix.all4hue.fragments.cleanup2022.ActivityResetAccessories;

import org.json.JSONObject;

public class ProgressFragment extends WizardStepFragment {

    private View rootView = null;
    private ProgressBar progressBar = null;
    private int index = 0;
    private boolean done = false;
    /**
     * Volatile so that a value written on one thread, such as from the response callback, is seen
     * by onResume on another.
     */
    private volatile boolean running = false;

    // sends the request for the next target; each response triggers the following one
    private void runNextRequest() {
        // Pauses 25 ms before each step, which spaces consecutive requests apart.
        try {
            Thread.sleep(25);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // index equals the list size once every target has been answered. With 3 targets this
        // happens on the fourth call, after the responses for indices 0, 1 and 2. An empty list
        // finishes at once.
        if (index == state.targets.size()) {
            done = true;
            running = false;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppCompatActivity activity = (AppCompatActivity) getActivity();
                    // Only the two known host activities are handled; under any other host the
                    // buttons and the page stay as they are.
                    if (activity instanceof ActivityCleanup) {
                        ((ActivityCleanup)getActivity()).setNextEnabled(true);
                        ((ActivityCleanup)getActivity()).showPageOf(CountSummaryFragment.class);
                    }
                    else if (activity instanceof ActivityResetAccessories) {
                        ((ActivityResetAccessories)getActivity()).setNextEnabled(true);
                        ((ActivityResetAccessories)getActivity()).showPageOf(CountSummaryFragment.class);
                    }
                }
            });
        } else {
            // The request is built from the bridge's serial number, port, HTTPS flag and app key
            // taken from its settings, together with the current target path.
            HttpRequestTask.Request request = new HttpRequestTask.Request(
                    state.bridge.getSettings().getSerialNumber(),
                    state.bridge.getSettings().getPort(),
                    state.targets.get(index),
                    "",
                    state.bridge.getSettings().supportsHttps(),
                    state.bridge.getSettings().getAppKey(),
                    new ResponseCallback() {
                        @Override
                        public void onResponse(int status, String mimeType, JSONObject jsonResponse, String exceptionMessage) {
                            // Any non-zero status or non-empty exception message counts as a
                            // failure. Only status 0 with an empty message counts as a success.
                            if (status != 0 || exceptionMessage.length() > 0) {
                                state.failures++;
                            } else {
                                state.successes++;
                            }
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setProgress(index + 1);
                                    progressBar.invalidate();
                                }
                            });
                            // Advancing and recursing from inside the callback is what chains the
                            // requests, so the next one starts only after this response has been
                            // handled.
                            index++;
                            runNextRequest();
                        }
                    }
            );
            HttpRequestTask task = new HttpRequestTask();
            task.execute(request);
        }
    }

    private void startRun() {
        // The counters are reset so the summary reflects only this run. The bar's maximum equals
        // the target count, so setting progress to index + 1 fills it at the last target.
        running = true;
        index = 0;
        state.successes = 0;
        state.failures = 0;

        progressBar.setMax(state.targets.size());
        runNextRequest();
    }

    // ------------------------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_reset_accessories_progress, container, false);
        progressBar = rootView.findViewById(R.id.fResetAccessories_progressBar);

        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onLeave() {
    }

    @Override
    public void onResume() {
        super.onResume();

        progressBar.setProgress(0);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppCompatActivity activity = (AppCompatActivity) getActivity();
                if (activity instanceof ActivityCleanup) {
                    ((ActivityCleanup)getActivity()).setBackEnabled(false);
                    ((ActivityCleanup)getActivity()).setNextEnabled(false);
                }
                else if (activity instanceof ActivityResetAccessories) {
                    ((ActivityResetAccessories)getActivity()).setBackEnabled(false);
                    ((ActivityResetAccessories)getActivity()).setNextEnabled(false);
                }
            }
        });

        // A new run starts on onResume unless one is still in progress.
        if (!running) {
            startRun();
        }
    }

    @Override
    public boolean isSkippable() { return false; }

    @Override
    public boolean isValid() {
        return done;
    }

    @Override
    public void onShown(boolean visible) {
        changed = false;
        // Clearing done makes isValid return false again until a fresh run completes.
        done = false;
    }
}
