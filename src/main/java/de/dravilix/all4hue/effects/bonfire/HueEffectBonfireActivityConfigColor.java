package de.dravilix.all4hue.effects.bonfire;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.HueSatSelection;
import de.dravilix.all4hue.data.GlobalData;

/**
 * Config activity for the HueEffectBonfire class color selection
 */
public class HueEffectBonfireActivityConfigColor extends AppCompatActivity
                                                 implements HueSatSelection.OnMarkerColorChangedListener,
                                                            HueSatSelection.OnMarkerDragStartedListener,
                                                            HueSatSelection.OnMarkerDragStoppedListener {

  @SuppressWarnings("unused")
  private static final String TAG = HueEffectBonfireActivityConfigColor.class.getSimpleName();
  private boolean changed = false;

  private GlobalData app = null;
  private HueSatSelection picker = null;
  private int color = 0;


  @Override
  protected void onCreate( Bundle savedInstanceState ) {
    super.onCreate( savedInstanceState );
    setContentView( R.layout.activity_effects_bonfire_color_config );

    app = (GlobalData) getApplicationContext();
    // The result defaults to cancelled, so leaving without confirming keeps the caller's color.
    setResult( RESULT_CANCELED, getIntent() );
    
    // register our custom toolbar
    Toolbar toolBar = (Toolbar) findViewById( R.id.main_toolbar );
    super.a( toolBar );
    
    /* 
     * find controls
     */
    picker = (HueSatSelection) findViewById( R.id.color_selection );
    picker.setOnMarkerColorChangedListener( this );
    picker.setOnMarkerDragStarted( this );
    picker.setOnMarkerDragStopped( this );

    /* 
     * receive intent
     */
    color = getIntent().getExtras().getInt( "EXTRA_DATA_COLOR" );

    // configure the home button of the action bar
    g().b( true );
    g().c( true );
    
    // The picker starts from the color handed in under EXTRA_DATA_COLOR, which the config screen
    // always sends.
    picker.init( "0", "0", color, true, false, 
       -1, -1, 1 );
    
    // Cleared after init, so only changes made afterwards trigger the prompt on back.
    this.changed = false;
  }


  @Override
  public void onMarkerPreview( int markerId, int pixel, int color ) {
    // not used
  }
  
  
  @Override
  public void onMarkerColorChanged( int markerId, int pixel, int color, int temperature ) {
    // Every picker change replaces the result color and marks it unsaved.
    this.color = color;
    this.changed = true;
  }
  

  @Override
  public void onMarkerDragStarted( int markerId, int hue, int sat ) {
    // not used
  }
  

  @Override
  public void onMarkerDragStopped( int markerId ) {
    // not used
  }
  

  /**
   * Returns the selected color to the caller and finishes
   */
  private void finishWithColor() {
    // Returns the color under EXTRA_DATA_COLOR, the key the config screen's onActivityResult
    // reads.
    Intent i = getIntent();
    i.putExtra( "EXTRA_DATA_COLOR", color );
    setResult( RESULT_OK, i );
    finish();
  }


  /**
   * This action is called on a click on the back button or on a click on the 
   * Navigate Home/Up button in the Actionbar or Toolbar
   */
  @Override
  public void onBackPressed() {
    // An unchanged color finishes with the cancelled result.
    if ( this.changed ) {
      // ask whether to keep the changes
      showDialog( 100 );
    } else {
      finish();
    }
  }


  /**
   * Creates the confirmation dialog for unsaved changes
   */
  @Override
  protected Dialog onCreateDialog( int id ) {

    switch( id ) {
      case 100:
        AlertDialog.Builder adbc = new AlertDialog.Builder( this, AlertDialog.THEME_HOLO_LIGHT );
        adbc.setCancelable( true );
        adbc.setMessage( getString( R.string.dialog_confirmation_text ) );
        // Yes returns the picked color, No finishes with the cancelled result.
        adbc.setPositiveButton( getString( R.string.dialog_confirmation_yes ), new ApplyColorOnConfirmListener() );
        adbc.setNegativeButton( getString( R.string.dialog_confirmation_no ), new FinishOnConfirmListener() );
        adbc.create().show();    
        break;
    }

    return super.onCreateDialog(id);
  }


  /**
   * Initialize the action bar with a menu of options (or icons)
   */
  @Override
  public boolean onCreateOptionsMenu( Menu menu ) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate( R.menu.actionbar_activity_bonfire_color_selection, menu );


    return super.onCreateOptionsMenu( menu );
  }


  /**
   * Handles the items of the action bar
   */
  @Override
  public boolean onOptionsItemSelected( MenuItem item ) {
    switch ( item.getItemId() ) {
      
      case android.R.id.home:
        onBackPressed();
        break;
        
      case R.id.actionbar_check:
        finishWithColor();
        break;
        
      case R.id.actionbar_number:
        showHexDialog();
        break;
    }
    return super.onOptionsItemSelected( item );
  }


  /**
   * Shows a dialog to view and enter the color as RGB hex value
   */
  private void showHexDialog() {

    // build dialog
    LayoutInflater inflater = LayoutInflater.from( this );
    View view = inflater.inflate( R.layout.dialog_rgb, null );

    AlertDialog.Builder quitDialog = new AlertDialog.Builder( this, AlertDialog.THEME_HOLO_LIGHT );
    quitDialog.setView( view );
    quitDialog.setTitle( R.string.color_selection_actionbar_number );
    // Alpha is masked off and toHexString drops leading zeros, so 0xff0000ff shows as "ff".
    String rgb = Integer.toHexString( color & 0xffffff );
    final EditText dialogRgb = (EditText) view.findViewById( R.id.color_selection_dialog_rgb );
    dialogRgb.setText( rgb );
    
    DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
      @Override
      public void onClick( DialogInterface dialog, int id ) {
        String rgb = dialogRgb.getText().toString();
        int color = 0;
        boolean success = true;
        
        // parse the RGB hex value
        try {
          // Parsed as a long and cast to int, keeping the low 32 bits. Empty or non-hex text
          // throws, shows a toast and leaves color and changed as they were.
          color = (int) Long.parseLong( rgb, 16 );
        } catch ( Exception ex ) {
          Toast.makeText( getApplicationContext(), R.string.color_selection_rgb_error, Toast.LENGTH_LONG ).show();
          success = false;
        }
        
        // assemble new color
        if ( success ) {
          changed = true;
          // Alpha is forced to 0xff, which also overwrites any digits past the sixth; "ff8000"
          // becomes 0xffff8000.
          color = 0xff000000 | color;
          
          // Writes the activity's field, not the local variable of the same name.
          HueEffectBonfireActivityConfigColor.this.color = color;
          
          // apply new color
          picker.setMarkerColor( 0, color, true, true );
        }
      }
    };
    
    // cancel dialog, to prevent action
    DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
      @Override
      public void onClick( DialogInterface dialog, int id ) {
        // Nothing to do at all, just don't change anything
      }
    };

    // fire up the dialog
    quitDialog.setCancelable( false ).setPositiveButton( R.string.dialog_neutral, okListener );
    // The dialog cannot be cancelled otherwise, so it closes only through OK or Cancel; Cancel
    // changes nothing.
    quitDialog.setNegativeButton( R.string.dialog_cancel, cancelListener );
    quitDialog.create().show();
    
  }
  

  /**
   * Listener for the save button of the confirmation dialog
   */
  private final class ApplyColorOnConfirmListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick( DialogInterface dialog, int which ) {
      finishWithColor();
    }

  }


  /**
   * Listener for the discard button of the confirmation dialog
   */
  private final class FinishOnConfirmListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick( DialogInterface dialog, int which ) {
      // Finishes with the cancelled result from onCreate; the picked color is dropped.
      finish();
    }

  }
  
}
