/*
 * Shows the action types passed in the fragment arguments as one selectable list section, and
 * records the tapped position in `helper.type`. isPageValid turns the current action's class into
 * a key and compares it with the selected item's key. Only when they differ does
 * createActionForType replace `helper.action` with a default action of the new type.
 * onActivityCreated re-highlights a stored selection. It relies on the adapter built in
 * onCreateView, which the fragment lifecycle runs first.
 */
package app.action.edit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.hue.ui.NamedItem;
import app.hue.ui.SpacingDecoration;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyActionBrightness;
import de.dravilix.all4hue.components.MyActionColor;
import de.dravilix.all4hue.components.MyActionColorloop;
import de.dravilix.all4hue.components.MyActionCt;
import de.dravilix.all4hue.components.MyActionFlash;
import de.dravilix.all4hue.components.MyActionHue;
import de.dravilix.all4hue.components.MyActionOnOff;
import de.dravilix.all4hue.components.MyActionScene;
import de.dravilix.all4hue.components.MyActionScenelist;
import de.dravilix.all4hue.components.MyActionToggle;
import de.dravilix.all4hue.components.MyRecyclerView;

import java.util.ArrayList;

import app.adapter.ItemAdapter;
import app.adapter.SelectableListAdapter3;

/**
 * Lets the user pick one action type from the list passed in `EXTRA_LIST`. The selection is stored
 * as a list position in `helper.type`.
 */
public class ActionTypePickerFragment extends ActionFragmentBase implements SelectableListAdapter3.ItemClickListener {

    private View rootView = null;
    private MyRecyclerView recyclerView = null;

    /**
     * A raw list whose entries are cast to NamedItem when the selection is resolved in
     * isPageValid.
     */
    private ArrayList actionTypes = null;
    private SelectableListAdapter3 typeListAdapter = null;

    private ItemAdapter adapter = new ItemAdapter();

    /**
     * Both texts come from the fragment arguments and are handed to the list adapter as the
     * section's title and info.
     */
    private String title = "";
    private String info = "";

    //============================================================================
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // -1 marks "nothing selected", so only a real earlier choice is highlighted again.
        if (helper.type > -1) {
            typeListAdapter.selectItem(helper.type);
        }
    }

    @Override
    public void onPageSelected(){ }

    @Override
    public void onItemClick(NamedItem item, int position, int viewId, int groupId) {
        // The adapter highlight and `helper.type` are updated together, so isPageValid resolves
        // the same row the user sees selected.
        typeListAdapter.selectItem(position);
        helper.type = position;
        adapter.notifyDataSetChanged();
        recyclerView.invalidate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_general_editor, container, false);
        recyclerView = (MyRecyclerView) rootView.findViewById(R.id.list_items);

        Bundle bundle = getArguments();

        // EXTRA_LIST supplies the entries whose `key` isPageValid later compares against the
        // current action's class.
        actionTypes = (ArrayList)bundle.getSerializable("EXTRA_LIST");
        info = bundle.getString("EXTRA_INFO");
        title = bundle.getString("EXTRA_TITLE");

        typeListAdapter = new SelectableListAdapter3(
                context,
                actionTypes,
                title,
                info,
                1234,
                R.layout.listview_item_type,
                R.layout.listview_item_action3);
        typeListAdapter.setUseAltIcons(true);
        // Selectable mode together with the click listener lets a tap highlight one row.
        typeListAdapter.setSelectable(true);
        typeListAdapter.setClickListener(this);

        adapter = new ItemAdapter();
        adapter.addSection(typeListAdapter);

        SpacingDecoration itemDecoration = new SpacingDecoration(getResources().getDimensionPixelOffset(R.dimen.item_spacing));
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(adapter);

        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public boolean isFinished() {
        return false;
    }

    @Override
    public boolean isPageValid() {

        //check new selection
        if (helper.type == -1) {
            // No type chosen yet, so the page blocks moving on and shows a toast.
            Toast.makeText(context, R.string.actions_no_action_type_selected, Toast.LENGTH_LONG).show();
            return false;
        }

        //the previous type; a brightness action that raises or lowers carries its mode in the key
        String prevType = helper.action.getClass().getSimpleName();
        // For example, a brightness action with index 1 gives "MyActionBrightnessInc", with index
        // 2 "MyActionBrightnessDec", and with index 0 plain "MyActionBrightness".
        if (helper.action instanceof MyActionBrightness && helper.action.index != 0) prevType += helper.action.index == 2 ? "Dec" : "Inc";

        // `helper.type` is a position in `actionTypes`, so it must be within the list passed in
        // EXTRA_LIST.
        NamedItem item = (NamedItem)actionTypes.get(helper.type);
        String newType = item.key;

        // Keys compare case-insensitively. When the key matches, the existing action keeps its
        // settings and `helper.enabled` is left untouched, so re-picking the same type loses no
        // edits.
        if (!prevType.equalsIgnoreCase(newType)) {
            createActionForType(newType);
        }

        return true;
    }

    /**
     * This builds a default action for the chosen key and always leaves `helper.enabled`
     * false, so the editor page requires an edit before saving.
     */
    private void createActionForType(String type) {

        // Each branch compares the key case-insensitively against an action class's simple name.
        // The two brightness keys with an Inc or Dec suffix build a MyActionBrightness with mode 1
        // or 2.
        if (type.equalsIgnoreCase(MyActionOnOff.class.getSimpleName())) {
            helper.action = new MyActionOnOff(context, "0", "", false);

        } else if (type.equalsIgnoreCase(MyActionScene.class.getSimpleName())) {
            helper.action = new MyActionScene(context, "", "", "0");

        } else if (type.equalsIgnoreCase(MyActionFlash.class.getSimpleName())) {
            helper.action = new MyActionFlash(context, "0", "", 2);

        } else if (type.equalsIgnoreCase(MyActionBrightness.class.getSimpleName())) {
            helper.action = new MyActionBrightness(context, "0", "", 0, 50);

        } else if (type.equalsIgnoreCase("MyActionBrightnessInc")) {
            helper.action = new MyActionBrightness(context, "0", "", 1, 50);

        } else if (type.equalsIgnoreCase("MyActionBrightnessDec")) {
            helper.action = new MyActionBrightness(context, "0", "", 2, 50);

        } else if (type.equalsIgnoreCase(MyActionColorloop.class.getSimpleName())) {
            helper.action = new MyActionColorloop(context, "0", "", false);

        } else if (type.equalsIgnoreCase(MyActionColor.class.getSimpleName())) {
            helper.action = new MyActionColor(context, "0", "", 0, 0.5, 0.5);

        } else if (type.equalsIgnoreCase(MyActionCt.class.getSimpleName())) {
            helper.action = new MyActionCt(context, "0", "", 0, 5500);

        } else if (type.equalsIgnoreCase(MyActionHue.class.getSimpleName())) {
            helper.action = new MyActionHue(context, "0", "", 0, 32768);

        } else if (type.equalsIgnoreCase(MyActionScenelist.class.getSimpleName())) {
            helper.action = new MyActionScenelist(context, "", "", "0");

        } else if (type.equalsIgnoreCase(MyActionToggle.class.getSimpleName())) {
            helper.action = new MyActionToggle(context, "", "");

        } else {
            // An unrecognised key leaves the previous `helper.action` in place but still disables
            // the page.
            helper.enabled = false;
            return;
        }

        helper.enabled = false;
    }

}
