/*
 * Lists three theme choices and writes the tapped row's index straight into
 * globalData.preferences.theme, so the values 0, 1 and 2 follow the order in which the items are
 * added. onCreateView builds the list with the saved theme preselected. Selection changes redraw
 * through the outer ItemAdapter bound to the recycler view. Nothing here saves the preferences,
 * and getStepId has no side effects.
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

/** Theme page: Step 8 of Wizard
 **/
public class ThemeSettingsFragment extends WizardStepFragment implements SelectableListAdapter3.ItemClickListener {
    private View rootView=null;
    private MyRecyclerView recyclerView=null;
    private SelectableListAdapter3 adapter=null;
    private ItemAdapter listAdapter=new ItemAdapter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Takes effect at once, unlike the consent page, which stores only in getStepId. For example,
     * tapping the third row sets theme to 2.
     */
    @Override
    public void onItemClick(app.hue.ui.NamedItem namedItem, int position, int visibilityChanged, int action) {
        // Store and highlight selection
        globalData.preferences.theme=position;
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

        ArrayList<NamedItem> themes = new ArrayList<NamedItem>(); // create empty list for items

        themes.add(new NamedItem(getString(R.string.theme_hue_stylers),"","",0));
        themes.add(new NamedItem(getString(R.string.theme_colorful),"","",0));
        themes.add(new NamedItem(getString(R.string.theme_bugfree),"","",0));

        // The section adapter is built from the three options, and its row positions are the theme
        // values written in onItemClick.
        adapter = new SelectableListAdapter3( appContext, themes, getString(R.string.text_theme_updateinfo_master), getString(R.string.text_theme_updateinfo_details),0, R.layout.list_item_simple, R.layout.settings_item_theme );
        adapter.setClickListener(this);

        adapter.setUseAltIcons(true); // Set alternative icons
        adapter.setSelectable(true);

        // Define selection
        adapter.selectItem(globalData.preferences.theme);

        listAdapter.addSection(adapter); // set sub-adapter
        recyclerView.addItemDecoration(new SpacingDecoration(getResources().getDimensionPixelOffset(R.dimen.recyclerview_item_padding)));
        recyclerView.setAdapter(listAdapter);

        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public int getStepId() {
        return 8;
    }

    @Override
    public boolean isFinal() {
        return false;
    }

    /**
     * Empty, so the highlight is not refreshed when the page is shown again; it comes from
     * preferences.theme only when the view is created.
     */
    @Override
    public void onStepShown() {

    }
}
