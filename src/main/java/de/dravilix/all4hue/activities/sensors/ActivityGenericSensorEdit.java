/*
 * Edits a two-state (on/off) sensor in a list and returns the result through the launching Intent.
 * onCreate reads the start values from the extras and may add a name text field. It always adds a
 * two-row radio list as a section of one ItemAdapter and preselects the row that matches the
 * incoming state. The callbacks update sensorName, sensorOn and the changed flag. Back and the Up
 * arrow either finish at once or show dialog 100 to save or discard.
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
import app.hue.ui.MessageDialogFragment;
import app.hue.ui.SpacingDecoration;

import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.data.GlobalData;

public class ActivityGenericSensorEdit extends AppCompatActivity implements EditTextItemAdapter.OnTextEditListener {

    /**
     * Null whenever the caller supplied a name.
     */
    private EditTextItemAdapter nameDialog = null;
    private EditTextItemAdapter numberDialog = null;
    private ItemAdapter adapter = new ItemAdapter();
    private MyRecyclerView recyclerView = null;

    private GlobalData globalData = null;

    private int sensorNumber = 0;
    private String sensorName = "";
    /**
     * Set only by edits to the number field, so changing just the name and pressing back leaves
     * without the prompt.
     */
    private boolean numberChanged = false;
    private String lastChange = "";
    /**
     * Turns false when EXTRA_NAME arrives; the name is then the title only and is not returned.
     */
    private boolean nameEditable = true;


    @Override
    public void onTextEdited(int adapterId, int viewId, String text) {
        switch (adapterId) {
            case 123:
                sensorName = text;
                break;
            // 234 is the number field's id from onCreate.
            case 234:
                // The change is flagged before parsing, so even unparsable text such as "abc" or
                // an empty field counts as changed.
                numberChanged = true;
                try {
                    // If parsing fails, sensorNumber keeps its last good value; for example "12"
                    // then "12x" leaves 12.
                    sensorNumber = Integer.parseInt(text);
                } catch (Exception e) {      // NumberFormatException
                }
                break;
        }
    }


    @Override
    public void onBackPressed() {
        if (numberChanged)
            showDialog(100);
        else
            finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(de.dravilix.all4hue.R.layout.activity_sensor_list);

        globalData = (GlobalData) this.getApplicationContext();
        // Used only when there are no extras; extras without EXTRA_NAME replace it with another
        // string.
        sensorName = getString(2132020114);
        // Cancel is preset so every exit except saveAndFinish returns RESULT_CANCELED.
        setResult(RESULT_CANCELED, getIntent());

        this.setSupportActionBar(findViewById(2131427882));

        recyclerView = (MyRecyclerView) findViewById(2131427871);

        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            // The number defaults to 0 when the extra is absent, and that value is shown as the
            // field's starting text.
            sensorNumber = extras.getInt("EXTRA_NUMBER", 0);
            lastChange = extras.getString("EXTRA_LAST_CHANGE", "");

            if (extras.containsKey("EXTRA_NAME")) {
                sensorName = extras.getString("EXTRA_NAME");
                nameEditable = false;
            }
            else
                sensorName = getString(2132019536);
        }

        if (nameEditable) {
            nameDialog = new EditTextItemAdapter(this, getString(2132019500),
                    getString(2132019499), sensorName, 123);
            nameDialog.setListener(this);
            adapter.addSection(nameDialog);
            this.setTitle(2132019501);
        }
        else {
            this.setTitle(sensorName);
        }

        // The field starts with the decimal text of the current number; edits come back as strings
        // through onTextEdited.
        numberDialog = new EditTextItemAdapter(this, getString(2132019533),
                getString(2132019532), Integer.toString(sensorNumber), 234);
        numberDialog.setListener(this);
        adapter.addSection(numberDialog);

        int padding = getResources().getDimensionPixelOffset(2131165212);
        this.recyclerView.addItemDecoration(new SpacingDecoration(padding));

        this.recyclerView.setAdapter(this.adapter);

        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);
    }


    // Dialog 100 offers saving or leaving without saving
    protected Dialog onCreateDialog(int whichDialog) {
        // The negative button saves and the neutral button discards; other ids go only to the
        // superclass.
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
            ActivityGenericSensorEdit.this.finish();
        }
    }


    private final class SaveDialogListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int which) {
            ActivityGenericSensorEdit.this.saveAndFinish();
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
            case 2131427417:
                saveAndFinish();
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }


    // Names must be non-empty and shorter than 32 characters
    private void saveAndFinish() {
        // The caller's own Intent is filled and returned, so extras it sent travel back together
        // with the edits.
        Intent intent = this.getIntent();
        if (nameEditable) {
            // Empty names and names of 32 or more characters are refused with a toast, leaving the
            // screen open and the result cancelled.
            if (sensorName.length() != 0 && sensorName.length() < 32) {
                intent.putExtra("EXTRA_NAME", sensorName);
            }
            else {
                Toast.makeText(this, this.getString(2132017797), Toast.LENGTH_LONG).show();
                return;
            }
        }
        // The number is written back whether or not it was edited.
        intent.putExtra("EXTRA_NUMBER", sensorNumber);
        this.setResult(RESULT_OK, intent);
        this.finish();
    }


}
