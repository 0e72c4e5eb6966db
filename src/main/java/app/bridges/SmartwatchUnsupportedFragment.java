/*
 * Shows a single action row with a message in the shared list layout. FragmentFactory builds this
 * screen instead of SmartwatchFragment when Defaults.defaultFlag() is false.
 */
package app.bridges;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.adapter.ActionRowAdapter;
import app.adapter.ItemAdapter;
import app.hue.ui.SpacingDecoration;

import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.R;

public class SmartwatchUnsupportedFragment extends BaseFragment
{
    private View rootView12 = null;
    private Bridge device3 = null;
    private ItemAdapter adapter = new ItemAdapter();
    private MyRecyclerView recyclerView = null;




    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstance)
    {
        super.onCreateView(inflater, container, savedInstance);
        rootView12 = inflater.inflate(2131624149, container, false);

        recyclerView = (MyRecyclerView) rootView12.findViewById(R.id.rv_rooms);
        device3 = globalData.getSelectedBridge();

        // The second text is empty and no button listener is set, so the row only displays the
        // message.
        ActionRowAdapter section = new ActionRowAdapter(context, getString(2132019975), "", 0);

        adapter = new ItemAdapter();
        adapter.addSection(section);



        // it's time to finally set the adapter for the set
        recyclerView.addItemDecoration(new SpacingDecoration(getResources().getDimensionPixelOffset(2131165212)));
        recyclerView.setAdapter(adapter);


        setHasOptionsMenu(true);
        return rootView12;
    }


    @Override
    public void onPause()
    {
        // Reloads the theme colors as the other settings screens do, but saves nothing, since
        // nothing on this screen can change.
        globalData.loadThemeColors(mainActivity);
        super.onPause();
    }


    @Override
    public int getTitleResId()
    {
        // Uses the same title as SmartwatchFragment, so both variants appear under one name.
        return 2132018597;
    }
}
