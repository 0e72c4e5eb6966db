/*
 * Lets the user edit a list of colors passed in under "EXTRA_DATA_COLORS". Each color appears as a
 * numbered marker on a HueSatSelection, and the whole list appears as a left-to-right gradient
 * preview. When a marker drag stops, the color at that index is replaced. Menu items append a
 * default color, open ActivityPopup to pick a color to remove, or save. The modified flag decides
 * whether back closes at once or shows dialog 100 to save or discard. Saving returns the whole
 * list with RESULT_OK; otherwise the RESULT_CANCELED set in onCreate stands.
 */
package de.dravilix.all4hue.activities;

import androidx.appcompat.app.AppCompatActivity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import app.hue.ui.IdLabel;
import app.hue.ui.MessageDialogFragment;

import de.dravilix.all4hue.components.HueSatSelection;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;

// editing the color markers of a color gradient

public class ActivityConfigColors extends AppCompatActivity
                                  implements HueSatSelection.ColorChangedListener,
                                             HueSatSelection.DragStartedListener,
                                             HueSatSelection.DragStoppedListener {

    /**
     * Used as the request code for the removal picker in startActivityForResult and matched again
     * in onActivityResult; it is not a result code.
     */
    private final static int RESULT_REMOVE = 12345;

    /**
     * Set by a drag stop or by adding a color, and reset at the end of onCreate; onBackPressed
     * reads it to choose between the dialog and a plain finish.
     */
    private boolean         modified;
    private GlobalData      globalData;
    private HueSatSelection colorSelector;
    private ImageView       previewView;

    /**
     * Raw list of Integer colors shared by the preview, the markers and the returned result; entry
     * k is shown as the marker labeled k+1.
     */
    private ArrayList   colors;

    // -------------------------------------------------------------------------------------
    public ActivityConfigColors() {
       super();
       modified = false;
       globalData = null;
       colorSelector = null;
       previewView = null;
       colors = null;
    }

    // -------------------------------------------------------------------------------------
    static public Drawable createPreviewDrawable(Context context, ArrayList colors) {
        Resources r = context.getResources();
        int strokeColor = r.getColor(2131099705);
        double radius = r.getDimension(2131166629);
        GradientDrawable previewDrawable;

        if( colors.size() == 0 ) {
            // fallback if no color marker available
            previewDrawable = (GradientDrawable)r.getDrawable(2131231331);
        }
        else {
            // A single color is copied into both slots of a two-entry array, so [c] becomes [c, c]
            // and the rectangle shows one flat color instead of a gradient.
            if( colors.size() == 1 ) {
                // a single color shall appear in the whole rect
                int[] colorArray = new int[2];
                for( int i=0; i<2; i++ ) {
                    colorArray[i] = (Integer)colors.get(0);
                }
                previewDrawable = new GradientDrawable( GradientDrawable.Orientation.LEFT_RIGHT, colorArray );
            }
            else {
                // GradientDrawable spaces the colors evenly, so three colors sit at the left edge,
                // the center and the right edge.
                int[] colorArray = new int[colors.size()];
                for( int i=0; i<colors.size(); i++ ) {
                    colorArray[i] = (Integer)colors.get(i);
                }
                previewDrawable = new GradientDrawable( GradientDrawable.Orientation.LEFT_RIGHT, colorArray );
            }
            // Shape, stroke and radius are applied only to the drawables built here, not to the
            // resource fallback.
            previewDrawable.setShape(GradientDrawable.RECTANGLE);
            previewDrawable.setStroke( (int)r.getDimension(2131165389), strokeColor );
            previewDrawable.setCornerRadius((int)radius);
        }
        return previewDrawable;
    }

    // -------------------------------------------------------------------------------------
    private void updatePreview() {

        // A new drawable is built on every change instead of changing the old one, so it always
        // matches the current list.
        Drawable drawable = createPreviewDrawable(this, colors);
        previewView.setImageDrawable(drawable);
    }

    // -------------------------------------------------------------------------------------
    private void returnColors() {
        // just return all colors as full list
        Intent returnIntent = getIntent();
        // The full list goes back, including untouched entries, so the caller can replace its
        // stored colors outright.
        returnIntent.putExtra("EXTRA_DATA_COLORS", colors);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    // -------------------------------------------------------------------------------------
    private void populateMarkers() {
        // Clearing first means repeated calls after an add or remove never duplicate markers.
        // Labels are renumbered: after removing the second of three colors, the former third is
        // labeled "2".
        colorSelector.clearMarkers();
        for (int k=0; k<colors.size(); k++) {
            String label = Integer.toString(k+1);
            // The same numeric label is passed for both name arguments.
            colorSelector.addMarker(label, label, (Integer)colors.get(k), true, false, -1, -1, 1, true );
        }
        updatePreview();
    }

    // -------------------------------------------------------------------------------------
    @Override
    public void onColorChanged(int id, int newColor, int action) {
        // do nothing ...
    }

    // -------------------------------------------------------------------------------------
    @Override
    public void onDragStarted(int id) {
        // do nothing here ...
    }

    // -------------------------------------------------------------------------------------
    @Override
    public void onDragStopped(int id, int oldColor, int newColor, int action) {
        // when the dragging stops, so is the moment to update color
        // replace color at list
        colors.set(id, new Integer(newColor));
        // Only a finished drag commits a color, because onColorChanged ignores intermediate
        // positions. The marker id is used directly as an index into colors.
        modified = true;
        updatePreview();
    }

    // -------------------------------------------------------------------------------------
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );

        if( requestCode == RESULT_REMOVE ) {
            if( resultCode == RESULT_OK ) {
                Bundle extras = data.getExtras();
                if ( extras != null ) {
                    int selected = extras.getInt("EXTRA_SELECTED", -1);

                    // The popup list is built in the same order as colors, so the selected
                    // position is the list index; the default of -1 means nothing was chosen.
                    if( selected > -1 ) {
                        // remove/delete that color
                        colors.remove(selected);
                        // Rebuilding the markers keeps labels and indices aligned with the shorter
                        // list.
                        populateMarkers();
                    }
                }
            }
        }
    }

    // -------------------------------------------------------------------------------------
    /**
     * handles the discard button of the discard dialog
     */
    private final class DiscardClickListener implements DialogInterface.OnClickListener {
        // ---------------------------------------------------------------------------------
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // DISCARD pressed
            finish();
        }
    }

    // -------------------------------------------------------------------------------------
    /**
     * handles the save button of the discard dialog
     */
    private final class SaveClickListener implements DialogInterface.OnClickListener {
        // ---------------------------------------------------------------------------------
        @Override
        public void onClick(DialogInterface dialog, int which) {

            // Save in the dialog returns the current list and closes, the same as the save menu
            // item.
            returnColors();
        }
    }

    // -------------------------------------------------------------------------------------
    @Override
    public void onBackPressed()
    {
        if( modified ) {
            // modified? -> ask!
            showDialog( 100 );
        }
        else {
            // no modifications made, just close
            finish();
        }
    }

    // -------------------------------------------------------------------------------------
    @Override
    protected void onCreate( Bundle savedInstanceState ) {

        // Starts with RESULT_CANCELED on the incoming intent, so leaving without saving reports a
        // cancel.
        super.onCreate( savedInstanceState );

        setContentView( 2131623982 );
        globalData = (GlobalData)getApplicationContext();

        // just in case someone presses back ...
        setResult( RESULT_CANCELED, getIntent() );

        // Toolbar
        setSupportActionBar( (Toolbar)findViewById(2131427882) );

        // The drag listeners are attached before populateMarkers, so every marker it creates
        // reports to this activity.
        colorSelector = (HueSatSelection)findViewById(2131427535);
        colorSelector.setOnMarkerColorChangedListener(this);
        colorSelector.setOnMarkerDragStarted(this);
        colorSelector.setOnMarkerDragStopped(this);

        previewView = (ImageView)findViewById(2131427652);

        Bundle extras = getIntent().getExtras();
        if( extras != null ) {
            colors = extras.getIntegerArrayList("EXTRA_DATA_COLORS");
        }

        // Builds the markers and the first preview from the incoming list.
        populateMarkers();

        // enable up-navigation
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled( true );

        // Reset after setup so the initial population is not counted as a user change.
        modified = false;
    }

    // ---------------------------------------------------------------------------------
    @Override protected Dialog onCreateDialog( int id ) {

        switch( id ) {
            case 100:
                // Dialog 100 is shown through a MessageDialogFragment: the negative button saves
                // and the neutral button discards.
                MessageDialogFragment discardDialog = MessageDialogFragment.createFromResources(this, 2132017773, 2132017772);
                discardDialog.setNegativeButton(2132017774, new SaveClickListener() );
                discardDialog.setNeutralButton(2132017770, new DiscardClickListener() );
                discardDialog.showDialog(getFragmentManager());
                break;
        }

        return super.onCreateDialog( id );
    }

    // ---------------------------------------------------------------------------------
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(2131755012, menu);
        return true;
    }

    // ---------------------------------------------------------------------------------
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int i = item.getItemId();
        if (i == 2131427416) {
            // add a color
            modified = true;
            // Appends one fixed opaque color (alpha byte 0xFF), which the user then drags to the
            // wanted hue.
            colors.add( new Integer(0xFF5070FF) );
            populateMarkers();
        }
        else if (i == 2131427417) {
            // save and close
            returnColors();
        }
        else if (i == 2131427418) {
            // delete selected color - if more than one!
            if( colors.size() > 1 ) {
                // Only offered while more than one color exists, so at least one marker always
                // remains. Entries are numbered 1..n in list order, so the picked position maps
                // straight to an index.
                ArrayList<IdLabel> list = new ArrayList<IdLabel>();
                for( int i2 = 0; i2 < colors.size(); i2++ ) {
                    String formatText = getString(2132017881);
                    String formattedText = String.format( formatText, i2+1 );
                    IdLabel item2 = new IdLabel( formattedText, 2131230999 );
                    list.add(item2);
                }

                // open a dialog from which a corresponding entry can be selected
                Intent intent = new Intent(this, ActivityPopup.class);
                intent.putExtra("EXTRA_ENTRY_LIST", list);
                intent.putExtra("EXTRA_TITLE", getString(2132017882));
                startActivityForResult(intent, RESULT_REMOVE);
            }
        }
        else if (i == android.R.id.home) {
            onBackPressed();
        }

        // Every item, handled or not, still reaches the superclass.
        return super.onOptionsItemSelected(item);
    }


}
