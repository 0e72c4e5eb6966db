package app.switches;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.adapter.ActionRowAdapter;
import app.adapter.EditTextItemAdapter;
import app.adapter.ItemAdapter;
import app.adapter.SliderListAdapter;
import app.hue.ui.SpacingDecoration;
import app.ui.BaseFragment;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class ItemListFragment extends BaseFragment {

    // Adapter for the RecyclerView
    private ItemAdapter adapter = new ItemAdapter();

    // RecyclerView showing the rows
    private MyRecyclerView recyclerView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment: Use a clean Recycler
        view = inflater.inflate(R.layout.fragment_recycler_view, container, false);

        // This preference list actually needs a recycler view
        recyclerView = view.findViewById(R.id.recyclerView);
        adapter.removeAllSections();

        // Fill adapter: a text row, a slider and an edit line
        // Create text row
        adapter.addSection(new ActionRowAdapter(globalData, getString(R.string.item_show_help), "", 0));

        // Below: one slider with a single value
        ArrayList<Integer> valueList  = new ArrayList<>(Arrays.asList(ruleConfig.getDelay()));
        ArrayList<Integer> maxList    = new ArrayList<>(Arrays.asList(20));
        ArrayList<String>  labelList  = new ArrayList<>(Arrays.asList(""));

        SliderListAdapter sliderListAdapter = new SliderListAdapter(globalData, getString(R.string.item_slider_title), getString(R.string.item_slider_subtitle), valueList, maxList, labelList, 0);
        sliderListAdapter.setValueProvider(new SliderListAdapter.SliderValueProvider() {
            @Override
            public int getBackgroundColor(int group_id, int sub_id, int value) {
                return -1;
            }

            @Override
            public String formatValue(int group_id, int sub_id, int value) {
                // Store the value and return its display text
                ruleConfig.setDelay(value);
                String offVal = getString(R.string.item_display_off);
                return (value > 0) ? String.format(Locale.ROOT, getString(R.string.item_display_on), value) : offVal;
            }
        });
        adapter.addSection(sliderListAdapter);

        // At last an edit line
        EditTextItemAdapter editTextItemAdapter = new EditTextItemAdapter(globalData, getString(R.string.item_edit_title), getString(R.string.item_edit_subtitle), ruleConfig.getName(), 0);
        editTextItemAdapter.setListener(new EditTextItemAdapter.OnTextEditListener() {
            @Override
            public void onTextEdited(int adapterId, int viewId, String text) {
                ruleConfig.setName(text);
            }
        });
        adapter.addSection(editTextItemAdapter);

        // Use a space between rows
        int space = getResources().getDimensionPixelOffset(R.dimen.idle_space);

        recyclerView.addItemDecoration(new SpacingDecoration(space));
        recyclerView.setAdapter(adapter);

        return view;
    }

    // The following functions don't implement any logic with this fragment

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public boolean isEditable() {
        return true;
    }

    @Override
    public void setLoading(boolean flag) { }

    @Override
    public void refresh() { }

    @Override
    public long getTimestamp() {
        return 5L;

    }

}
