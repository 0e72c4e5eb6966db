/*
 * Lets the user pick a calendar date and returns it as separate year, month and day extras.
 * onCreate starts from today, or from the date passed in the intent, and moves the CalendarView
 * there. onSelectedDayChange records each pick and marks the activity changed. Save from the menu
 * returns the date. Back with changes opens a save-or-discard dialog through showDialog and
 * onCreateDialog, and back without changes just finishes.
 */
package de.dravilix.all4hue.activities;

import androidx.appcompat.app.AppCompatActivity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CalendarView;

import androidx.appcompat.widget.Toolbar;

import app.hue.ui.AppUtils;
import app.hue.ui.MessageDialogFragment;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.data.GlobalData;

import java.util.Date;

public class ActivityCalendar extends AppCompatActivity implements CalendarView.OnDateChangeListener {
	
	private GlobalData						app				= null;
	/**
	 * Becomes true on the first date pick and is never reset.
	 */
	private boolean 						changed			= false;
	private CalendarView					calendarView	= null;
	/**
	 * Milliseconds from AppUtils.dateToMillis for the current selection; updated on each pick but
	 * not put in the result.
	 */
	private long				  			selectedTime	= 0L;
	private int						  	  	year			= 0;
	/**
	 * Stored 1-based, with January as 1, unlike the 0-based month that CalendarView reports.
	 */
	private int				 		 	  	month			= 0;
	private int				  			  	day				= 0;
	
	
	/*
	 * saves the selected date as activity result
	 */
	private void saveResult() {
		Intent activityResult;
		activityResult = getIntent();
		// The month goes out 1-based, as stored.
		activityResult.putExtra("EXTRA_DATE_YEAR", year);
		activityResult.putExtra("EXTRA_DATE_MONTH", month);
		activityResult.putExtra("EXTRA_DATE_DAY", day);
		setResult(Activity.RESULT_OK, activityResult);
		finish();
	}


	/*
	 * discard changes and close activity
	 */
	private final class DiscardListener implements Dialog.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			finish();
		}
	}


	/*
	 * save changes and close activity
	 */
	private final class ConfirmListener implements Dialog.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			saveResult();
		}
	}

	
	@Override
	public void onBackPressed() {
		if (changed) {
            // Dialog id 100 is passed by the platform to onCreateDialog, which builds and shows
            // the confirmation.
            showDialog(100);
		}
		else {
			finish();
		}
	}
	

	/*
	 * called on activity creation
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		BaseBundle		  				extras;
		Date					  		date;
		
		setContentView(2131623970);
		
		// result code default in case user cancels
		setResult(Activity.RESULT_CANCELED, getIntent());
		
		// set up the toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

		app = (GlobalData)getApplicationContext();

		calendarView = (CalendarView)findViewById(R.id.calendar);
		calendarView.setOnDateChangeListener(this);
		
		// use current date by default
		date = new Date();
		// Date counts years from 1900 and months from 0, so both are shifted to the full year and
		// a 1-based month.
		year = date.getYear() + 1900;
		month = date.getMonth() + 1;
		day = date.getDate();
		
		// see if we have received extra data
		extras = getIntent().getExtras();
		// When extras exist, all three values are replaced, and each one falls back to 0 if its
		// key is missing.
		if (extras != null) {
			year = extras.getInt("EXTRA_DATE_YEAR", 0);
			month = extras.getInt("EXTRA_DATE_MONTH", 0);
			day = extras.getInt("EXTRA_DATE_DAY", 0);
		}
		
		selectedTime = AppUtils.dateToMillis(year, month, day);
		calendarView.setDate(selectedTime);

        // display home as up with "<" style button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
	}


    @Override
    protected Dialog onCreateDialog(int id) {
        MessageDialogFragment dialog;
        // Only id 100 builds the save-or-discard dialog; its negative button saves and its neutral
        // button discards.
        if (id == 100) {
            dialog = MessageDialogFragment.createFromResources(this, 2132017773, 2132017255);
            dialog.setNegativeButton(2132017799, new ConfirmListener());
            dialog.setNeutralButton(2132017788, new DiscardListener());
            dialog.showDialog(getFragmentManager());
        }

        return super.onCreateDialog(id);
    }


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(de.dravilix.all4hue.R.menu.generic_save_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
        case android.R.id.home:
			onBackPressed();
            break;

		case R.id.action_save:
			saveResult();
            break;

		default:
			break;
        }
        return super.onOptionsItemSelected(item);
    }

	
	@Override
	public void onPause() {
		super.onPause();

	}
	
	
	@Override
	public void onResume() {
		super.onResume();

	}
	
	
	@Override
	public void onSelectedDayChange(CalendarView view, int Year, int Month, int dayOfMonth) {

		// note that user made a change to the date
		year = Year;
		// CalendarView months are 0-based, so picking the third month delivers Month 2 and stores
		// month 3.
		month = Month + 1;
		day = dayOfMonth;
		selectedTime = AppUtils.dateToMillis(Year, Month, dayOfMonth);
		changed = true;
	}
	

}
