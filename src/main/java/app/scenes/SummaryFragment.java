/*
 * Shows a one-line summary of the host's scene counts, choosing between an error text and one of
 * two count texts. The text is built when the view is created and rebuilt on each resume, so
 * counts changed while the fragment was hidden appear when it returns.
 */
package app.scenes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import de.dravilix.all4hue.R;

import java.util.Locale;

public class SummaryFragment extends BaseFragment {
    private View rootView = null;
    private TextView valueView= null;
    private TextView labelView = null;

    // constructor
    public SummaryFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.rootView =  inflater.inflate(R.layout.fragment_scene_summary, container, false);
        valueView = rootView.findViewById(R.id.content_value);
        labelView = rootView.findViewById(R.id.content_label);
        updateLabels();
        setHasOptionsMenu(true);
        return rootView;
    }

    private void updateLabels() {
        // Errors take priority: with errorCount 2, only the error label and count are shown,
        // whatever the light, group and extra counts are. Only this branch changes labelView; the
        // others leave it with its current text.
        if (host.errorCount>0) {
            labelView.setText(getString(R.string.Scenes_LabelError));
            valueView.setText(String.format(Locale.ROOT, getString(R.string.Scenes_ValueErrors), host.errorCount));
        }
        else {
            // Example: with 5 lights, 2 groups and 3 extras, the three-argument format receives
            // (5, 2, 3); with 0 extras, the two-argument format is used and no extras figure
            // appears.
            if (host.extraCount>0) {
                valueView.setText(String.format(Locale.ROOT, getString(R.string.Scenes_ListSceneSI), host.lightCount, host.groupCount, host.extraCount));
            } else {
                valueView.setText(String.format(Locale.ROOT, getString(R.string.Scenes_ValueSI), host.lightCount, host.groupCount));
            }
        }
    }

    @Override
    public void refreshContent() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also runs right after the first onCreateView, so views must exist by then; this holds
        // because onResume follows view creation.
        updateLabels();
    }

    @Override
    public boolean canSelect() {
        return true;
    }
    @Override
    public boolean isEditable() {
        return true;
    }
    @Override
    public void setSelectedState(boolean b) {}
}
