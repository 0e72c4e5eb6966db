package app.hue;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.adapter.EditTextItemAdapter;
import app.adapter.ItemAdapter;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyRecyclerView;

import app.hue.ui.SpacingDecoration;

/**
 * A class for Fragments allowing to enter a name.
 *
 */

public class NameEntryFragment
        extends BasePageFragment
        implements EditTextItemAdapter.OnTextEditListener {

    private View rootView = null;
    private MyRecyclerView recyclerView = null;

    private EditTextItemAdapter nameField = null;                   // the edit item adapter for the name input
    private ItemAdapter listAdapter = new ItemAdapter();            // the adapter for the view list

    /**
     * required interface for EditTextItemAdapter.OnTextEditListener
     */

    @Override
    public void onTextEdited(int adapterId, int viewId, String newValue) {
        // store the new value in the page data
        this.pageData.title = newValue;
    }

    /* ----------------------- overridden methods ---------------------------- */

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

        // setup the name input field

        nameField = new EditTextItemAdapter(
                            context, getString(R.string.set_name_title), getString(R.string.set_name_edit_hint), this.pageData.title, 0);
        // The field starts from pageData.title and every edit is written back there through
        // onTextEdited, so allowsEdit always checks the latest text.
        nameField.setListener(this);

        // add the name input field to the view

        listAdapter.addSection(nameField);

        // now decorate the recycler view and add the adapter to the view

        recyclerView.addItemDecoration(new SpacingDecoration(getResources().getDimensionPixelOffset(R.dimen.bulb_list_separation)));
        recyclerView.setAdapter(listAdapter);

          setHasOptionsMenu(true);

        return rootView;
    }

    /* ---------------------- Control interface ----------------------------- */

    @Override
    public boolean allowsSkip() {
        // Skipping is allowed, while allowsEdit refuses an empty name.
        return true;
    }

    @Override
    public boolean allowsEdit() {

        // check conditions for allowing switch to the next screen

        // condition 1: a name must be entered

        if (this.pageData.title.length() == 0) {
            // title must not be null here. An empty string stops the move and shows a hint, but a
            // name of only spaces passes.
            Toast.makeText(context, R.string.set_name_input_empty, Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
     }

    @Override
    public void resetPosition() {
    }

    // additional interface

    // -------------------------------
}
