package app.hue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.adapter.ItemAdapter;
import app.adapter.SelectableListAdapter3;
import app.adapter.SliderListAdapter;
import app.hue.ui.NamedItem;
import app.hue.ui.SpacingDecoration;
import app.hue.ui2.GradientButtonAdapter;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.activities.ActivityConfigColors;
import de.dravilix.all4hue.components.MyRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This is the page to configure the colors
 */

public class ColorConfigFragment extends BasePageFragment implements
        SelectableListAdapter3.ItemClickListener,
        GradientButtonAdapter.OnActionListener,
        SliderListAdapter.SliderValueProvider {

    private View rootView = null;
    private MyRecyclerView recyclerView = null;

    // states
    private SelectableListAdapter3 modeSelector = null;
    private GradientButtonAdapter colorAdapter = null;
    private String modeKey = "";

    private SliderListAdapter hueSlider = null;
    private String hueKey = "";

    private SliderListAdapter saturationSlider = null;
    private String saturationKey = "";

    // main adapter
    private ItemAdapter listAdapter = new ItemAdapter();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.activity_listview, container, false);
        recyclerView = rootView.findViewById(R.id.listview);

        // Create and add the mode selector
        ArrayList<NamedItem> names = new ArrayList<>();
        names.add(new NamedItem(getString(R.string.txt_tab_colors), "", ""));
        names.add(new NamedItem(getString(R.string.txt_tab_random), "", ""));
        // Item order fixes the tab values: 0 is colors and 1 is random. pageData.tab indexes this
        // list.
        modeSelector = new SelectableListAdapter3(context, names, getString(R.string.header_colormode), getString(R.string.txt_colormode_desc), 0);
        modeSelector.setUseAltIcons(true);
        modeSelector.selectItem(pageData.tab);
        modeSelector.setClickListener(this);
        // The key of the mode selector is not kept, so syncSettings never removes it.
        listAdapter.addSection(modeSelector);

        // Create the color selector button
        colorAdapter = new GradientButtonAdapter(context, getString(R.string.header_selected_colors),
                getString(R.string.txt_selected_colors), pageData.colors);
        colorAdapter.setOnActionListener(this);

        // Create the sliders
        List<Integer> valuesMin = Arrays.asList(pageData.minBrightness);
        // Slider 0 starts at pageData.minBrightness and slider 1 at pageData.maxBrightness.
        // formatValue writes back by the same positions.
        ArrayList<Integer> valuesMinAL = new ArrayList<>(valuesMin);
        List<Integer> valuesPeak = Arrays.asList(100);
        ArrayList<Integer> valuesPeakAL = new ArrayList<>(valuesPeak);
        List<String> texts = Arrays.asList(getString(R.string.txt_random_hue));
        ArrayList<String> textsAL = new ArrayList<>(texts);
        hueSlider = new SliderListAdapter(context, getString(R.string.txt_header_random_hue), getString(R.string.txt_header_random_hue_desc), valuesMinAL, valuesPeakAL, textsAL, 0);
        hueSlider.setValueProvider(this);

        valuesMin = Arrays.asList(pageData.maxBrightness);
        valuesMinAL = new ArrayList<>(valuesMin);
        valuesPeak = Arrays.asList(100);
        valuesPeakAL = new ArrayList<>(valuesPeak);
        texts = Arrays.asList(getString(R.string.txt_random_saturation));
        textsAL = new ArrayList<>(texts);
        saturationSlider = new SliderListAdapter(context, getString(R.string.txt_header_random_saturation), getString(R.string.txt_header_random_saturation_desc), valuesMinAL, valuesPeakAL, textsAL,1);
        saturationSlider.setValueProvider(this);

        syncSettings();

        recyclerView.addItemDecoration(new SpacingDecoration(getResources().getDimensionPixelOffset(R.dimen.item_spacing)));
        recyclerView.setAdapter(listAdapter);
        setHasOptionsMenu(true);

        return rootView;
    }


    // synchronize data
    private void syncSettings() {
        // In tab 0 the color and slider sections are removed. In any other tab they are added,
        // unless already present, and the stored keys are overwritten.
        if (pageData.tab == 0) {
            listAdapter.removeSection(modeKey);
            listAdapter.removeSection(hueKey);
            listAdapter.removeSection(saturationKey);
            modeKey = "";
        } else if (modeKey.isEmpty()) {
            modeKey = listAdapter.addSection(colorAdapter);
            hueKey = listAdapter.addSection(hueSlider);
            saturationKey = listAdapter.addSection(saturationSlider);
        }
    }


    /**
     * We don't allow skipping this option
     */
    @Override
    public boolean allowsSkip() {
        return false;
    }


    /**
     * In the random mode at least two colors are needed
     */
    @Override
    public boolean allowsEdit() {
        if (pageData.tab == 0) return true;
        // In random mode, fewer than two colors block leaving the page and show a toast.
        if (pageData.colors.size() < 2) {
            Toast.makeText(context, R.string.msg_configure_colors, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }


    @Override
    public void resetPosition() { }


    /**
     * Handler for the colors returned from the color editor
     * @param requestCode The integer request code originally supplied to startActivityForResult(),
     *                    allowing you to identify who this result came from.
     * @param resultCode The integer result code returned by the child activity through its setResult().
     * @param data An Intent, which can return result data to the caller
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1000 matches the request code used in openColorEditor.
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    // Refilled in place so that pageData.colors keeps its instance. The adapter is
                    // handed the list again afterwards.
                    pageData.colors.clear();
                    pageData.colors.addAll(extras.getIntegerArrayList("EXTRA_DATA_COLORS"));
                    colorAdapter.updateColors(pageData.colors);

                    listAdapter.notifyDataSetChanged();
                    recyclerView.invalidate();
                }
            }
        }
    }


    // Background color for slider items
    @Override
    public int getBackgroundColor(int position, int minColor, int maxColor) {
        // Always white, whatever the position and color range.
        return Color.WHITE;
    }


    // process selection in one of the switched states
    @Override
    public void onItemClick(NamedItem item, int position, int viewId, int listId) {
        // The tab must be stored before syncSettings, which reads it.
        pageData.tab = position;
        syncSettings();
        modeSelector.selectItem(position);
        listAdapter.notifyDataSetChanged();
        recyclerView.invalidate();
    }


    // stores the value of one of the sliders
    @Override
    public String formatValue(int position, int id, int pValue) {
        // Used to store slider values: position 0 goes to minBrightness, 1 to maxBrightness. It
        // always returns an empty label.
        switch(position) {
            case 0 : pageData.minBrightness = pValue; return "";
            case 1 : pageData.maxBrightness = pValue; return "";
        }
        return "";
    }


    // user starts the editor
    @Override
    public void onAction() {
        Intent colorConfig = new Intent(context, ActivityConfigColors.class);
        colorConfig.putExtra("EXTRA_DATA_COLORS", pageData.colors);
        startActivityForResult(colorConfig, 1000);
    }

}
