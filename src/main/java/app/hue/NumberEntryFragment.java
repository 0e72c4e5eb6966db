package app.hue;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.adapter.ItemAdapter;
import app.input.TimeInputAdapter;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyRecyclerView;

import app.hue.ui.SpacingDecoration;

/**
 * A class for Fragments allowing to enter a number.
 *
 */

public class NumberEntryFragment
        extends BasePageFragment
        implements TimeInputAdapter.ValueListener {

    private View rootView = null;
    private MyRecyclerView recyclerView = null;

    private TimeInputAdapter numberField = null;                    // the adapter for the number field
    private ItemAdapter listAdapter = new ItemAdapter();            // the main adapter for subviews

    /* ------------------------------ overridden methods --------------------------------- */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.mydialog, container, false);;
        recyclerView = rootView.findViewById(R.id.list);

        // determine the label to use

        String title = this.getString(R.string.setup_delay_title);

        // New entries get a different heading, and the same isNew flag is passed to the input
        // field.
        if (this.pageData.isNew) {
            title = this.getString(R.string.setup_delay_new_title);
        }

        // create the number input field

        numberField = new TimeInputAdapter(
                                context, this.getString(R.string.setup_delay_msec), title, this.pageData.mode,
                                0, this.pageData.isNew);
        // Typed values reach pageData.mode through onValueChanged.
        numberField.setListener(this);

        // add the time input field to the view

        listAdapter.addSection(numberField);

        // decorate view and add the adapter to the view

        recyclerView.addItemDecoration(new SpacingDecoration(getResources().getDimensionPixelOffset(R.dimen.bulb_list_separation)));
        recyclerView.setAdapter(listAdapter);

        this.setHasOptionsMenu(true);

        return rootView;
    }

    // --

    // Control interface

    @Override
    public boolean allowsSkip() {
        // The delay page cannot be skipped.
        return false;
    }

    @Override
    public boolean allowsEdit() {

            // Any stored value is accepted here, including -1 for an emptied new entry.
            return true;
    }

    @Override
    public void resetPosition() {
    }

    // additional interface

    /**
     * required interface for TimeInputAdapter.ValueListener
     */

    @Override
    public void onValueChanged(int adapterId, int viewId, String newValue) {

        // new entry, empty input field?
        if ( pageData.isNew ) {
            if (newValue.length() == 0) {
                // For a new entry, clearing the field stores -1 to mark that no value is set.
                pageData.mode = -1;
                return;
            }

            // Text that does not parse leaves mode at its previous value. For example, "12a" typed
            // after "12" keeps 12.
            try {
              pageData.mode = Integer.parseInt(newValue);
            } catch (Exception e) {               
                return;
            }
        }
        else {
            // For an existing entry an empty field fails to parse, so the old mode is kept rather
            // than reset.
            try {
              pageData.mode = Integer.parseInt(newValue);
            } catch (Exception e) { 
                return;
            }
        }
        
    }

    // -------------------------------
}
