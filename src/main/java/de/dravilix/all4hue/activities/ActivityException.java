/*
 * Shows the string from the "error" extra in one TextView below a toolbar and uses app_name_full
 * as the screen title; it takes no input and returns no result.
 */
package de.dravilix.all4hue.activities;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import de.dravilix.all4hue.R;

/*
  Shows the error message passed in the "error" extra
 */
public class ActivityException extends AppCompatActivity {

   private TextView messageView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView( R.layout.activity_exception );

        messageView = (TextView) findViewById( R.id.exception_message );

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Intent intent = getIntent();

        // getStringExtra returns null when the extra is absent, and the view then shows empty
        // text.
        String errorMessage = intent.getStringExtra("error");
        messageView.setText(errorMessage);

        // Set after setSupportActionBar so the toolbar shows this title.
        setTitle( R.string.app_name_full );
    }
}
