/*
 * Shows a two-option consent list, Yes at position 0 and No at position 1, in a recycler view, and
 * keeps the chosen row in selectedOption. Taps update that field and the highlight, and the item's
 * action button opens a help page. The choice reaches globalData.preferences only when getStepId
 * is called. That call sets analytics from selectedOption, marks analyticsAsked and calls saveAll.
 * onStepShown re-applies the kept selection when the page is shown again.
 */
package app.pages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.adapter.ItemAdapter;
import app.adapter.SelectableListAdapter3;
import app.hue.ui.NamedItem;
import app.hue.ui.SpacingDecoration;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyRecyclerView;

import java.util.ArrayList;

/** Consent page: Step 9 of Wizard
 **/
public class ConsentFragment extends WizardStepFragment implements SelectableListAdapter3.ItemClickListener, SelectableListAdapter3.ItemActionListener {
    private View rootView=null;
    private MyRecyclerView recyclerView=null;
    private SelectableListAdapter3 adapter=null;
    private ItemAdapter listAdapter=new ItemAdapter();
    /**
     * Index of the chosen row. Starting at 0 means Yes is preselected, and Yes is what getStepId
     * stores if the user never taps.
     */
    private int selectedOption=0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Only the outer ItemAdapter is notified, because the recycler view is bound to it and not to
     * the section adapter.
     */
    @Override
    public void onItemClick(app.hue.ui.NamedItem namedItem, int position, int visibilityChanged, int action) {
        // Remember and highlight selection
        selectedOption=position;
        adapter.selectItem(position);
        listAdapter.notifyDataSetChanged();
        recyclerView.invalidate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        rootView = inflater.inflate(R.layout.layout_common2, container,false);
        recyclerView= (MyRecyclerView)rootView.findViewById(R.id.myRecView);

        getArguments();

        ArrayList<NamedItem> options = new ArrayList<NamedItem>(); // create empty list for items

        options.add(new NamedItem(getString(R.string.consent_yes),"","",0));
        options.add(new NamedItem(getString(R.string.consent_no),"","",0));

        // Builds the section from the two options. The order in which rows are added fixes the
        // indices that getStepId interprets.
        adapter = new SelectableListAdapter3( appContext, options, getString(R.string.consent_page_title), getString(R.string.consent_page_description),0, R.layout.list_item_simple, R.layout.settings_item_consent );
        adapter.setClickListener(this);

        adapter.setUseAltIcons(true); // Set alternative icons
        adapter.setSelectable(true);

        // Define selection
        adapter.selectItem(selectedOption);
        adapter.setActionListener(this); // Activate button

        listAdapter.addSection(adapter); // set sub-adapter
        recyclerView.addItemDecoration(new SpacingDecoration(getResources().getDimensionPixelOffset(R.dimen.recyclerview_item_padding)));
        recyclerView.setAdapter(listAdapter);

        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onActionClick(int id) {
        // Got click of custom item button: show the privacy policy
        this.globalData.openHelpPage("privacy-policy_android.htm");
    }

    /**
     * Each call writes the consent and saves it. selectedOption 0 gives analytics true and any
     * other value gives false; for example, after tapping row 1 analytics becomes false.
     * analyticsAsked becomes true either way.
     */
    @Override
    public int getStepId() {

        // Store consent
        if (selectedOption==0) { // Yes selected
            globalData.preferences.analytics=true;
        } else {
            globalData.preferences.analytics=false;
        }

        // Set flag to indicate consent provided
        globalData.preferences.analyticsAsked=true;
        globalData.saveAll();

        return 9;
    }

    @Override
    public boolean isFinal() {
        return false;
    }

    /**
     * The null checks cover calls made before onCreateView has assigned the adapter and recycler
     * view; in that case nothing is redrawn.
     */
    @Override
    public void onStepShown() {
        // Restore selection, if existing
        if (adapter!=null) adapter.selectItem(selectedOption);
        if (recyclerView!=null) {
            listAdapter.notifyDataSetChanged();
            recyclerView.invalidate();
        }
    }
}
