/*
 * Shows how many request paths the previous step collected. It uses the same summary layout as the
 * final page but fills only its count label. The text is rebuilt each time the step is shown and
 * cached for a view that is created later.
 */
package app.cleanup.steps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.dravilix.all4hue.R;

import java.util.Locale;

public class SelectedCountFragment extends WizardStepFragment {

    private View rootView = null;
    private TextView countLabel = null;
    private String countText = "";

    /**
     * Formats state.targets.size() with Locale.ROOT, so 4 targets put "4" into the format string.
     * The null check covers calls made before the view exists.
     */
    private void updateCount() {
        countText = String.format(
                Locale.ROOT,
                context.getString(R.string.cleanup_count_format),
                state.targets.size());
        if (countLabel != null) {
            countLabel.setText(countText);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_reset_accessories_summary, container, false);
        countLabel = rootView.findViewById(R.id.fResetAccessories_count);
        countLabel.setText(countText);

        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onLeave() {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean isSkippable() { return false; }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public void onShown(boolean visible) {
        changed = false;
        updateCount();
    }

}
