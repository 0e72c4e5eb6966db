/*
 * Edits a scene's name, light-state mode, transition time and light selection in one scrolling
 * list, and hands them back to the launching activity as result extras. onCreate reads the
 * incoming extras and stacks several section adapters in one ItemAdapter. It then calls syncTexts,
 * so the transition-time and light sections appear only when a mode other than the first is
 * selected. The listener callbacks update the fields and set the changed flag. saveScene validates
 * those fields, writes them into the launching intent and finishes, while back and up both go
 * through onBackPressed, which asks whether to save only after something changed.
 */
package de.dravilix.all4hue.activities;

import androidx.appcompat.app.AppCompatActivity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.adapter.EditTextItemAdapter;
import app.adapter.ItemAdapter;
import app.adapter.SelectableListAdapter2;
import app.adapter.SelectableListAdapter3;
import app.hue.ui.AppUtils;
import d2.LightInfo;
import app.hue.ui.MessageDialogFragment;
import app.hue.ui.NamedItem;
import app.hue.ui.SpacingDecoration;
import app.input.TimeInputAdapter;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;

public class ActivitySceneEdit extends AppCompatActivity
        implements SelectableListAdapter2.SelectionListener,
        SelectableListAdapter2.ItemActionListener,
        EditTextItemAdapter.OnTextEditListener,
        TimeInputAdapter.ValueListener,
        SelectableListAdapter3.ItemClickListener
{
    // called by intent:
    private ArrayList lights = null;    // list of all to adress lights

    // views
    private ItemAdapter adapter = null;
    private SelectableListAdapter2 lightAdapter = null;
    // keys of the items added while the individual mode is selected
    private String lightsText = "";
    private EditTextItemAdapter nameAdapter = null;
    private TimeInputAdapter transitionAdapter = null;
    private SelectableListAdapter3 modeAdapter = null;
    /**
     * Key returned by adapter.addSection for the transition-time section; it is empty while that
     * section is not shown, which is how syncTexts decides whether to add or remove it.
     */
    private String transitionText = "";
    private GlobalData globalData = null;       // "Application object"
    private MyRecyclerView recyclerView = null;
    private LinearLayout layout = null;
    /**
     * Set by the edit callbacks and read by onBackPressed to choose between the save dialog and a
     * plain finish.
     */
    private boolean changed = false;
    private int transitionTime = 4;
    private String sceneName = "";
    private LightInfo selectedLight = null;
    /**
     * Index of the selected entry in the mode list, 0 for the first and 1 for the second; only 0
     * hides the transition and light sections and skips their validation and output.
     */
    private int mode = 0;

    /**
     * Keeps the outer adapter's sections in step with mode. The stored keys stop a repeated call
     * for the same mode from adding a section twice or removing it twice. Sections are appended
     * after the name and mode sections, transition time before the light list.
     */
    private void syncTexts() {
        if (mode == 0) {
            // first mode: take the transition time and light list items out again
            if (transitionText.length() > 0) {
                adapter.removeSection(transitionText);
                transitionText = "";
            }
            if (lightsText.length() > 0) {
                adapter.removeSection(lightsText);
                lightsText = "";
            }
        }
        else {
            // other modes: add the transition time and light list items and keep their keys
            if (transitionText.length() == 0) {
                transitionText = adapter.addSection(transitionAdapter);
            }
            if (lightsText.length() == 0) {
                lightsText = adapter.addSection(lightAdapter);
            }
        }
    }

    private boolean isChanged() {
        return (changed);
    }

    private final class SaveOnClickListener implements android.content.DialogInterface.OnClickListener
    {
        // returns the edited scene
        public void onClick(DialogInterface dialog, int id)
        {
            saveScene();
        }
    }

    private final class DiscardOnClickListener implements android.content.DialogInterface.OnClickListener
    {
        // leaves without returning the changes
        public void onClick(DialogInterface dialog, int id)
        {
            finish();
        }
    }

    /**
     * Checks run in order and stop at the first failure with a toast, leaving the activity open:
     * empty name, name over 32 characters, then, only for a mode above 0, a transition time
     * outside 0 to 65535. For example, 70000 is rejected in mode 1 but passes in mode 0.
     */
    private void saveScene() {
        // validate name
        if (sceneName.length() == 0) {
            Toast.makeText(this, R.string.scene_empty_name_msg, Toast.LENGTH_LONG).show();
            return;
        }
        if (sceneName.length() > 32) {
            // maximum of 32 chars allowed for scene name
            Toast.makeText(this, R.string.scene_name_length_exceeded, Toast.LENGTH_LONG).show();
            return;
        }
        if (mode > 0) {
            // check transitionTime for legal value
            if (transitionTime < 0 || transitionTime > 0xffff) {
                Toast.makeText(this, R.string.scene_illegal_transition_time, Toast.LENGTH_LONG).show();
                return;
            }
        }

        ArrayList result = null;
        // make list of selected lights
        if (mode > 0) {
            result = new ArrayList();
            for (int i = 0; i < lights.size(); i++) {
                LightInfo testLight = (LightInfo) lights.get(i);
                if (testLight.reachable)
                    result.add(testLight.lightId);
            }
        }

        // The launching intent is reused as the result, so the caller gets its own extras back
        // plus these; the 32-character check above was made on the text before
        // AppUtils.sanitizeName.
        Intent intent = getIntent();
        intent.putExtra("EXTRA_SCENE_NAME", AppUtils.sanitizeName(sceneName));
        intent.putExtra("EXTRA_SCENE_TRANSTIME", transitionTime);
        intent.putExtra("EXTRA_SCENE_MODE_LIGHTSTATES", mode);
        if (result != null) {
            intent.putExtra("EXTRA_LIGHT_IDENTIFIER", result);
        }
        setResult(Activity.RESULT_OK, intent);
        finish();
    }


    /**
     * Posts to the UI thread so it can be called from any thread; the outer adapter is notified as
     * well because it hosts the light section.
     */
    public void refreshLightList() {
    // updates the adapters data with the local variable "lights"
    runOnUiThread(new Runnable() {
        @Override
        public void run() {
            lightAdapter.setItems(lights);
            adapter.notifyDataSetChanged();
            recyclerView.invalidate();
            }
        });
    }

    @Override
    public void onItemClick(NamedItem item, int position, int viewId, int groupId) {
        changed = true;
        // 111 is the id given to the mode adapter in onCreate; the clicked position becomes the
        // new mode, and syncTexts shows or hides sections before the list is redrawn.
        if (groupId == 111) {
            modeAdapter.selectItem(position);
            mode = position;
            syncTexts();
            adapter.notifyDataSetChanged();
            recyclerView.invalidate();
        }
    }
        @Override
    public void onItemAction(LightInfo light, int actionId, int listId) {
        changed = true;
        light.reachable = (light.reachable==false);
        refreshLightList();
    }

    @Override
    public void onTextEdited(int adapterId, int viewId, String newText) {
        changed = true;
        if (viewId == R.id.item_edittext) {
            sceneName = newText;
        }
        else if (viewId == R.id.listitem_textfield) {
            try {
                transitionTime = Integer.parseInt(newText);
            }
            catch (Exception e) {
                // invalid transition time, ignore
            }
        }
    }

    @Override
    public void onValueChanged(int adapterId, int viewId, String text) { onTextEdited(adapterId, R.id.listitem_textfield, text); }

    @Override
    public void onBackPressed() {
        if (isChanged()) {
            MessageDialogFragment dialogFragment;
            dialogFragment = MessageDialogFragment.createFromResources(this,
                    R.string.dialog_scene_save_title, R.string.dialog_scene_save_msg );
            dialogFragment.setNegativeButton(R.string.dialog_button_ok, new SaveOnClickListener() );
            dialogFragment.setNeutralButton(R.string.dialog_button_no, new DiscardOnClickListener() );
            dialogFragment.showDialog(getFragmentManager());
        }
        else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newscene_new);

        globalData = (GlobalData) getApplicationContext();
        Intent intent = getIntent();
        // Preset to cancelled with the launching intent, so any exit other than a successful
        // saveScene reports RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED, intent);

        // Set a toolbar/customBar to replace the action bar.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        recyclerView = (MyRecyclerView) findViewById(R.id.newscene_new_list);
        layout = (LinearLayout) findViewById(R.id.newscene_new_container);

        Bundle extras = intent.getExtras();
        if (extras!= null) {
            lights = (ArrayList) extras.getSerializable("EXTRA_LIGHT_LIST");
            sceneName = extras.getString("EXTRA_SCENE_NAME", "");
            transitionTime = extras.getInt("EXTRA_SCENE_TRANSTIME", 0x04);
        }

        // define adapter
        adapter = new ItemAdapter();

        // start with name
        nameAdapter = new EditTextItemAdapter(getApplicationContext(),
                getString(R.string.scene_name_title), getString(R.string.scene_name_hint),
                sceneName, 111);
        nameAdapter.setListener(this);
        adapter.addSection(nameAdapter);

        // add light mode
        ArrayList<NamedItem> lightModes = new ArrayList<>();
        lightModes.add(new NamedItem(getString(R.string.scene_wizard_mode_title_brightness),
                "", "", 0));
        lightModes.add(new NamedItem(getString(R.string.scene_wizard_mode_title_individual),
                "", "", 0));

        modeAdapter = new SelectableListAdapter3(this.getApplicationContext(),
                lightModes,
                getString(R.string.scene_wizard_maxbrightness_description_on),
                getString(R.string.scene_wizard_maxbrightness_description_off),
                111);
        modeAdapter.setClickListener(this);
        // mode is still 0 here, so the first entry starts selected and syncTexts below leaves the
        // transition and light sections out.
        modeAdapter.selectItem(mode);
        modeAdapter.setUseAltIcons(true);
        modeAdapter.setSelectable(true);
        adapter.addSection(modeAdapter);

        // create the light list adapter
        lightAdapter = new SelectableListAdapter2(this.getApplicationContext(), lights,
                getString(R.string.device_title_suffix_lights),
                getString(R.string.newscene_wizard_main_list_description));
        lightAdapter.setItemListener(this);

        transitionAdapter = new TimeInputAdapter(this.getApplicationContext(),
                getString(R.string.scene_wizard_transtime_title ), getString(R.string.newscene_wizard_main_transitiontime_description), transitionTime, 112, false);
        transitionAdapter.setListener(this);

        // show the items that belong to the selected mode
        syncTexts();

        // set adapter
        SpacingDecoration spacingDecoration = new SpacingDecoration(getResources().getDimensionPixelOffset(
                de.dravilix.all4hue.R.dimen.sceneEditSpacing));
        recyclerView.addItemDecoration(spacingDecoration);
        recyclerView.setAdapter(adapter);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_next, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up is routed through onBackPressed to get the same save prompt; both handled cases still
        // return the superclass result.
        switch (item.getItemId()) {
            case R.id.action_next:
                saveScene();
                break;
            case android.R.id.home :
            {
                onBackPressed();
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
