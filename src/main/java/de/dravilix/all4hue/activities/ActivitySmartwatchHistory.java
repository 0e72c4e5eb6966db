/*
 * Shows the smartwatch activity log. onCreate binds a LogAdapter over the history list from the
 * application's GlobalData to a vertical RecyclerView spaced by the dp08 dimension. The options
 * menu stays empty and the up arrow acts as back.
 */
package de.dravilix.all4hue.activities;

import androidx.appcompat.app.AppCompatActivity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.hue.ui.LogAdapter;
import app.hue.ui.SpacingDecoration;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.data.GlobalData;

/**
 * A Class displaying the Smartwatch Activity Log
 *
 */
public class ActivitySmartwatchHistory extends AppCompatActivity {

    private RecyclerView recyclerView = null;
    private LogAdapter logAdapter = null;
    private GlobalData globalData = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smartwatch_history);

        // get access to the data store
        globalData = (GlobalData) getApplicationContext();

        // configure toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);

        // get access to the recycler view
        recyclerView = findViewById(R.id.recyclerViewHistory);
        // Tells RecyclerView that adapter changes do not alter its own size, so it can skip
        // re-measuring.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpacingDecoration(getResources().getDimensionPixelOffset(R.dimen.dp08)));

        // the data adapter
        logAdapter = new LogAdapter(getApplicationContext(), globalData.getSmartWatchHistory());
        recyclerView.setAdapter(logAdapter);

        // setup the ActionBar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Nothing is inflated, so the toolbar shows only the up arrow.
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

}
