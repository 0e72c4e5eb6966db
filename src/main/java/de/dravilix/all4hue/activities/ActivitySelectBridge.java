/*
 * Lists the bridges passed by the caller and returns the one the user taps. onCreate reads
 * EXTRA_ACCESSPOINTS_LIST, shows it through a BridgeAdapter section inside an ItemAdapter and
 * registers itself as the click listener. onBridgeClick either shows the license dialog or puts
 * the bridge into the result and finishes. Back and the up arrow finish with the RESULT_CANCELED
 * default set in onCreate.
 */
package de.dravilix.all4hue.activities;

import bridge.api.BridgeInfo;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import app.adapter.ItemAdapter;
import app.hue.ui.SpacingDecoration;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.data.GlobalData;
import de.dravilix.all4hue.data.LicenseManager;

import app.bridges.BridgeAdapter;

import java.util.ArrayList;

public class ActivitySelectBridge extends AppCompatActivity implements BridgeAdapter.OnBridgeClickListener {
    private GlobalData globalData = null;
    private ArrayList<BridgeInfo> accessPoints = new ArrayList<>();
    private BridgeAdapter adapter = null;
    private ItemAdapter recyclerAdapter = new ItemAdapter();
    private MyRecyclerView recyclerView = null;

    @Override
    public void onBridgeClick(BridgeInfo item, int position, int action) {
        // Without a basic or admin license only the first entry can be chosen. Tapping position 1
        // or later shows the license dialog and keeps the screen open, while position 0 is always
        // accepted.
        if (!globalData.licenseManager.isBasicOrAdmin() && position > 0) {
            LicenseManager.showDialog(this, getFragmentManager(), 9, 0);
        } else {
            // return selected access point
            Intent data = getIntent();
            // The result reuses the launching intent, so the passed list travels back together
            // with the chosen bridge.
            data.putExtra("EXTRA_ACCESSPOINT_SELECTED", (BridgeInfo) item);

            // return choices as result
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Finishing here leaves the canceled default result in place.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_bridge);

        // set default result
        Intent data = getIntent();
        setResult(RESULT_CANCELED, data);

        globalData = (GlobalData) getApplicationContext();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing extra yields null and is replaced by an empty list, so the adapter never
            // gets null; without any extras the field keeps its initial empty list.
            accessPoints = (ArrayList<BridgeInfo>) extras.getSerializable("EXTRA_ACCESSPOINTS_LIST");
            if (accessPoints == null) {
                accessPoints = new ArrayList<>();
            }
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        recyclerView = findViewById(R.id.accesspoint_list);

        // use this setting to improve performance, if you know that changes
        // in content do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true);

        adapter = new BridgeAdapter(this, accessPoints, R.layout.list_access_point);
        adapter.setClickListener(this);

        recyclerAdapter.addSection(adapter);

        int spacing = getResources().getDimensionPixelOffset(R.dimen.listItemSpacing);
        recyclerView.addItemDecoration(new SpacingDecoration(spacing));
        recyclerView.setAdapter(recyclerAdapter);

        // init default options
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home: {
                onBackPressed();
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
