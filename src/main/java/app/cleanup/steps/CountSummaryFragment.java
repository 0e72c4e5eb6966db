/*
 * Shows the final page of the cleanup wizard: a title and a line built from the shared selection
 * state's success count. The text is formatted whenever the step is shown and then cached. That
 * way it reaches the label whether the view already exists or is created afterwards.
 */
package app.cleanup.steps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.dravilix.all4hue.R;

import java.util.Locale;

public class CountSummaryFragment extends WizardStepFragment {

    private View rootView = null;
    private TextView titleLabel = null;
    private TextView countLabel = null;

    private String countText = "";

    /**
     * Formats with Locale.ROOT, so 5 successes put "5" into the format string's placeholder
     * whatever the device locale. The null check covers onShown arriving before onCreateView has
     * built the label.
     */
    private void updateCount() {
        countText = String.format(
                Locale.ROOT, context.getString(R.string.cleanup_summary_format),
                state.successes);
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
        titleLabel = rootView.findViewById(R.id.fResetAccessories_title);
        countLabel = rootView.findViewById(R.id.fResetAccessories_count);
        titleLabel.setText(R.string.cleanup_summary_title);
        // Applies whatever text onShown last computed; the field stays empty until then.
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
    public boolean isSkippable() { return true; }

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
