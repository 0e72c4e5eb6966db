/*
 * Edits a group scene's name, mode and transition time in one list and returns them to the
 * launching activity as result extras, without any light selection. onCreate reads the name and
 * transition time from the extras and stacks the name and mode sections in one ItemAdapter. It
 * then adds the transition-time section through syncTexts when the mode calls for it. The edit
 * callbacks update the fields and set changed, and saveScene validates them and finishes with
 * RESULT_OK. Back and up go through onBackPressed, which prompts to save only after a change.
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
import app.adapter.SelectableListAdapter3;
import app.hue.ui.AppUtils;
import app.hue.ui.MessageDialogFragment;
import app.hue.ui.NamedItem;
import app.hue.ui.SpacingDecoration;
import app.input.TimeInputAdapter;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;

public class ActivitySceneGroupEdit extends AppCompatActivity
        implements EditTextItemAdapter.OnTextEditListener,
        SelectableListAdapter3.ItemClickListener,
        TimeInputAdapter.ValueListener
{
    // views
    private ItemAdapter adapter = null;
    private EditTextItemAdapter nameAdapter = null;
    private TimeInputAdapter transitionAdapter = null;
    private SelectableListAdapter3 modeAdapter = null;
    private GlobalData globalData = null;       // "Application object"
    private MyRecyclerView recyclerView = null;
    private LinearLayout layout = null;
    /**
     * Set by each edit callback; onBackPressed reads it through isChanged to choose between the
     * save dialog and a plain finish.
     */
    private boolean changed = false;
    private int transitionTime = 4;
    private String sceneName = "";
    /**
     * Index of the selected mode entry, 0 for the first and 1 for the second; only 0 hides the
     * transition section and skips its range check.
     */
    private int mode = 0;

    // key of the transition time item while it is shown
    private String transitionText = "";


    private boolean isChanged() {
        return (changed);
    }

    /**
     * Driven by mode, with the stored key recording whether the transition section is in the
     * adapter, so repeated calls for one mode neither add it twice nor remove it twice. When
     * shown, the section is appended after the name and mode sections.
     */
    private void syncTexts() {
        if (mode == 0) {
            // first mode: take the transition time item out again
            if (transitionText.length() > 0) {
                adapter.removeSection(transitionText);
                transitionText = "";
            }
        }
        else {
            // other modes: add the transition time item and keep its key
            if (transitionText.length() == 0) {
                transitionText = adapter.addSection(transitionAdapter);
            }
        }
    }

    private final class SaveOnClickListener implements DialogInterface.OnClickListener
    {
        // returns the edited scene
        public void onClick(DialogInterface dialog, int id)
        {
            saveScene();
        }
    }

    private final class DiscardOnClickListener implements DialogInterface.OnClickListener
    {
        // leaves without returning the changes
        public void onClick(DialogInterface dialog, int id)
        {
            finish();
        }
    }

    /**
     * Checks run in order and stop at the first failure with a toast, leaving the activity open:
     * empty name, more than 32 characters, then, only for a mode above 0, a transition time
     * outside 0 to 65535. For example, -1 fails in mode 1 but is accepted in mode 0.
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

        // The launching intent is reused as the result, so the caller gets its own extras back
        // plus these; the length check above applies to the text before AppUtils.sanitizeName.
        Intent intent = getIntent();
        intent.putExtra("EXTRA_SCENE_NAME", AppUtils.sanitizeName(sceneName));
        intent.putExtra("EXTRA_SCENE_TRANSTIME", transitionTime);
        intent.putExtra("EXTRA_SCENE_MODE_LIGHTSTATES", mode);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }


    @Override
    public void onItemClick(NamedItem item, int position, int viewId, int groupId) {
        changed = true;
        // 111 is the mode adapter's id; the clicked position becomes mode, and the transition
        // section is shown or hidden before the list is redrawn.
        if (groupId == 111) {
            modeAdapter.selectItem(position);
            mode = position;
            syncTexts();
            adapter.notifyDataSetChanged();
            recyclerView.invalidate();
        }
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
        // Preset to cancelled, so leaving by any path other than a successful saveScene reports
        // RESULT_CANCELED to the caller.
        setResult(Activity.RESULT_CANCELED, intent);

        // Set a toolbar/customBar to replace the action bar.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        recyclerView = (MyRecyclerView) findViewById(R.id.newscene_new_list);
        layout = (LinearLayout) findViewById(R.id.newscene_new_container);

        Bundle extras = intent.getExtras();
        if (extras!= null) {
            sceneName = extras.getString("EXTRA_SCENE_NAME", "");
            // Without extras the fields keep their defaults, an empty name and a transition time
            // of 4.
            transitionTime = extras.getInt("EXTRA_SCENE_TRANSTIME", 0x04);
        }

        // define adapter
        adapter = new ItemAdapter();

        // start with name
        nameAdapter = new EditTextItemAdapter(getApplicationContext(),
                getString(R.string.scene_name_title), getString(R.string.scene_name_hint),
                sceneName, 222);
        nameAdapter.setListener(this);
        adapter.addSection(nameAdapter);

        // add light mode
        ArrayList<NamedItem> lightModes = new ArrayList<>();
        lightModes.add(new NamedItem(getString(R.string.scene_wizard_mode_title_brightness),
                "", "", 0));
        lightModes.add(new NamedItem(getString(R.string.scene_wizard_mode_title_individual_groups),
                "", "", 0));

        modeAdapter = new SelectableListAdapter3(this.getApplicationContext(),
                lightModes,
                getString(R.string.scene_wizard_maxbrightness_description_on),
                getString(R.string.scene_wizard_maxbrightness_description_off),
                111);
        modeAdapter.setClickListener(this);
        // mode is still 0 here, so the first entry starts selected and syncTexts leaves the
        // transition section out until the second entry is picked.
        modeAdapter.selectItem(mode);
        modeAdapter.setUseAltIcons(true);
        modeAdapter.setSelectable(true);
        adapter.addSection(modeAdapter);

        transitionAdapter = new TimeInputAdapter(this.getApplicationContext(),
                getString(R.string.scene_wizard_transtime_title ), getString(R.string.newscene_wizard_main_transitiontime_description), transitionTime, 333, false);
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
        // Up goes through onBackPressed to get the same save prompt; both handled cases still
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
