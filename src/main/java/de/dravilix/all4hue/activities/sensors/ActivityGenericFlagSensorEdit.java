/*
 * Edits a sensor that carries one whole number and hands the result back to the calling screen
 * through the launching Intent. onCreate reads the start values from the Intent extras and builds
 * an optional name text field and a number text field, each a section of one ItemAdapter.
 * onTextEdited routes each field's text into sensorName or sensorNumber by the id given to that
 * field. Back and the Up arrow use numberChanged to decide whether to finish at once or to show
 * dialog 100, whose buttons lead to finish() or saveAndFinish(). Only saveAndFinish sets
 * RESULT_OK.
 */
package de.dravilix.all4hue.activities.sensors;

import androidx.appcompat.app.AppCompatActivity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import app.adapter.EditTextItemAdapter;
import app.adapter.ItemAdapter;
import app.adapter.SelectableListAdapter3;
import app.hue.ui.MessageDialogFragment;
import app.hue.ui.NamedItem;
import app.hue.ui.SpacingDecoration;

import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;

public class ActivityGenericFlagSensorEdit extends AppCompatActivity
        implements SelectableListAdapter3.ItemClickListener, EditTextItemAdapter.OnTextEditListener {

    /**
     * Created only while the name is editable, so it stays null when the caller passes EXTRA_NAME.
     */
    private EditTextItemAdapter nameDialog = null;
    private SelectableListAdapter3 stateDialog = null;
    private ArrayList stateItems = new ArrayList();

    private ItemAdapter adapter = new ItemAdapter();
    private MyRecyclerView recyclerView = null;

    private GlobalData globalData = null;

    private boolean sensorOn = false;
    private String sensorName = "";
    /**
     * Set by either callback and never cleared, so one toggle and back again still counts as a
     * change and back will prompt.
     */
    private boolean changed = false;
    private String lastChange = "";
    /**
     * Becomes false once the caller passes EXTRA_NAME; the name is then shown as the title and is
     * not sent back.
     */
    private boolean nameEditable = true;


    @Override
    public void onItemClick(NamedItem namedItem, int position, int viewId, int groupId) {
        // Row 0 means on and any other row means off, so tapping position 1 sets sensorOn to
        // false.
        sensorOn = (position == 0);
        changed = true;
        // The radio mark is moved by hand, then the whole list is redrawn so the old mark
        // disappears.
        stateDialog.selectItem(position);
        adapter.notifyDataSetChanged();
        recyclerView.invalidate();
    }

    @Override
    public void onTextEdited(int adapterId, int viewId, String text) {
        // 123 is the id given to the name field in onCreate; text from any other id is ignored.
        if (adapterId == 123) {
            sensorName = text;
            changed = true;
        }
    }


    @Override
    public void onBackPressed() {
        if (changed)
            showDialog(100);
        else
            finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(de.dravilix.all4hue.R.layout.activity_sensor_list);

        globalData = (GlobalData) this.getApplicationContext();
        // This default survives only when the Intent has no extras at all; an extras bundle
        // without EXTRA_NAME swaps in a different string below.
        sensorName = getString(2132020115);
        // Set up front, so every exit except saveAndFinish reports a cancel with the unchanged
        // launching Intent.
        setResult(RESULT_CANCELED, getIntent());

        this.setSupportActionBar(findViewById(2131427882));

        recyclerView = (MyRecyclerView) findViewById(2131427871);

        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            sensorOn = extras.getBoolean("EXTRA_STATE", false);
            lastChange = extras.getString("EXTRA_LAST_CHANGE", "");

            // A name supplied by the caller locks it: no name field is built and the name becomes
            // the screen title.
            if (extras.containsKey("EXTRA_NAME")) {
                sensorName = extras.getString("EXTRA_NAME");
                nameEditable = false;
            }
            else
                sensorName = getString(2132019537);
        }

        // Added before the state list, so the name field sits at the top.
        if (nameEditable) {
            nameDialog = new EditTextItemAdapter(this, getString(2132019500),
                    getString(2132019499), sensorName, 123);
            nameDialog.setListener(this);
            adapter.addSection(nameDialog);
            this.setTitle(2132019460);
        }
        else {
            this.setTitle(sensorName);
        }

        // Row order matters: index 0 stands for on and index 1 for off, matching onItemClick and
        // the preselection below.
        stateItems.add(new NamedItem( getString(2132019452), "", "", 0 ));
        stateItems.add(new NamedItem( getString(2132019450), "", "", 0 ));

        // The 234 id is never checked, because onItemClick treats every click as coming from this
        // list.
        this.stateDialog = new SelectableListAdapter3(this, this.stateItems,
                getString(2132019462), getString(2132019461), 234 );

        this.stateDialog.setClickListener(this);
        this.adapter.addSection(this.stateDialog);

        // die Radiobuttons haben ihren Status nach dem Öffnen. Ist dort schon einer gewählt?
        if (sensorOn) {
            stateDialog.selectItem(0);
        }
        else {
            stateDialog.selectItem(1);
        }

        int padding = getResources().getDimensionPixelOffset(2131165212);
        this.recyclerView.addItemDecoration(new SpacingDecoration(padding));

        this.recyclerView.setAdapter(this.adapter);

        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);
    }


    // Dialog 100 offers saving or leaving without saving
    protected Dialog onCreateDialog(int whichDialog) {
        // The save button calls saveAndFinish and the neutral button leaves without saving; any
        // other id goes straight to the superclass.
        if (whichDialog == 100) {
            MessageDialogFragment messageDialogFragment = MessageDialogFragment.createFromResources(this, 2132017773, 2132017772);
            messageDialogFragment.setNegativeButton(2132017799, (DialogInterface.OnClickListener) new SaveDialogListener());
            messageDialogFragment.setNeutralButton(2132017788, new FinishDialogListener());
            messageDialogFragment.showDialog(this.getFragmentManager());
        }
        return super.onCreateDialog(whichDialog);
    }


    private final class FinishDialogListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int which) {
            ActivityGenericFlagSensorEdit.this.finish();
        }
    }


    private final class SaveDialogListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int which) {
            ActivityGenericFlagSensorEdit.this.saveAndFinish();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu m) {
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(2131755013, m);
        return super.onCreateOptionsMenu(m);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem ) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                break;
            // The save item from the inflated menu saves directly, with no prompt.
            case 2131427417:
                saveAndFinish();
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }


    // Names must be non-empty and shorter than 32 characters
    private void saveAndFinish() {
        // Reusing the launching Intent sends back whatever extras the caller put in, with the
        // edited values added on top.
        Intent intent = this.getIntent();
        if (nameEditable) {
            // Length 0 or 32 and above is rejected, while 31 characters pass; a rejected name
            // shows a toast, and the screen stays open with the result still cancelled.
            if (sensorName.length() != 0 && sensorName.length() < 32) {
                intent.putExtra("EXTRA_NAME", sensorName);
            }
            else {
                Toast.makeText(this, this.getString(2132017797), Toast.LENGTH_LONG).show();
                return;
            }
        }
        // The state is always written back; the name is written only when it was editable.
        intent.putExtra("EXTRA_STATE", sensorOn);
        this.setResult(RESULT_OK, intent);
        this.finish();
    }


}
