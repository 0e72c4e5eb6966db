/*
 * Shows one scrollable list section holding the about text, a subtitle and a row of tag chips, all
 * built from string resources. Tapping any chip moves the main activity to the general help page.
 * The view and the adapters are rebuilt on every onCreateView, and the fragment registers itself
 * as the chip listener so that taps come back to onTagClicked.
 */
package app.bridges;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.adapter.ColorChipAdapter;
import app.adapter.ItemAdapter;
import app.hue.ui.SpacingDecoration;
import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyRecyclerView;

public class AboutFragment extends BaseFragment implements ColorChipAdapter.TagClickListener {

    private ColorChipAdapter dialog = null;
    private ItemAdapter adapter = new ItemAdapter();
    private MyRecyclerView recyclerView = null;
    private View rootView13 = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView13 = inflater.inflate(R.layout.app_fragment_list, container, false);
        recyclerView = rootView13.findViewById(R.id.recycler_view);
        // context was set by BaseFragment.onAttach, which runs before onCreateView, so the chip
        // section gets the application context; group id 1234 and the chip row layout are passed
        // through unchanged.
        dialog = new ColorChipAdapter(context,
                getString(R.string.help_about2022),
                getString(R.string.fulfillyourhue2022),
                getString(R.string.about_urls),
                1234,
                R.layout.app_row_colortag);
        dialog.setTagListener(this);
        adapter = new ItemAdapter();
        adapter.addSection(dialog);

        recyclerView.addItemDecoration(new SpacingDecoration(getResources().getDimensionPixelOffset(R.dimen.margin_small)));
        recyclerView.setAdapter(adapter);

        return rootView13;
    }

    @Override
    public void onTagClicked(int item, int subItem) {
        // Both indexes are ignored, so every chip opens the same help page.
        mainActivity.showFragment(R.id.nav_general_help);
    }

    @Override
    public int getTitleResId() {
        return R.string.navi_help_about2022;
    }
}
