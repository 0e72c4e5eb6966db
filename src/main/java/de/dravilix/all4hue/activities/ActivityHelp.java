/*
 * Shows a titled list of help entries passed in by the caller, optionally topped by a row that
 * opens an external help page. The entries, title and link all come from the launch extras. The
 * link row is added only when a link is given, and its button hands the link to
 * GlobalData.openHelpPage.
 */
package de.dravilix.all4hue.activities;

import androidx.appcompat.app.AppCompatActivity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import app.adapter.ActionRowAdapter;
import app.adapter.ItemAdapter;
import app.adapter.SelectableListAdapter3;
import app.hue.ui.SpacingDecoration;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;

public class ActivityHelp extends AppCompatActivity implements ActionRowAdapter.ButtonListener {

    private String title = "";
    private String link = "";
    /**
     * Replaced by the EXTRA_ITEMS list whenever extras exist.
     */
    private ArrayList items = new ArrayList();
    private MyRecyclerView recyclerView = null;
    private ItemAdapter adapter = new ItemAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_container_nofloatingbutton);

        // initialize toolbar
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        recyclerView = findViewById(R.id.itemRecyclerView);
        recyclerView.setHasFixedSize(true);

        Bundle arguments = getIntent().getExtras();
        if (arguments != null) {
            items = (ArrayList) arguments.getSerializable("EXTRA_ITEMS");
            // Without EXTRA_TITLE the about title is used. With no extras at all, the title stays
            // empty.
            title = arguments.getString("EXTRA_TITLE", getString(R.string.act_about_title));
            link = arguments.getString("EXTRA_LINK", "");
        }

        // configure adapter
        adapter = new ItemAdapter();

        // Show external link row
        if (link.length() > 0) {
            // The header's button reports back through onButtonClicked.
            final ActionRowAdapter header = new ActionRowAdapter(this, getString(R.string.mnu_website), getString(R.string.mnu_website_desc), 0);
            header.setActionListener(this);
            adapter.addSection(header);
        }

        // Each passed item becomes one row of this section, drawn with the help row layout.
        final SelectableListAdapter3 detailAdapter = new SelectableListAdapter3(getApplicationContext(), items, "", "", 0, R.layout.item_help);
        detailAdapter.setSelectable(true);
        adapter.addSection(detailAdapter);

        // configure recycler view
        SpacingDecoration itemDecor = new SpacingDecoration(getResources().getDimensionPixelOffset(R.dimen.item_spacing));
        recyclerView.addItemDecoration(itemDecor);
        recyclerView.setAdapter(adapter);

        // Set title
        setTitle(title);

        // handle back arrow
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // We do not need a menu for this page
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow behaves like back.
        if (id == android.R.id.home)
            onBackPressed();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onButtonClicked(int id) {
        // Reacts only to the Open button, and only when a link is present.
        if (id == R.id.action_button && link.length() > 0) {
            GlobalData appData = (GlobalData) getApplicationContext();
            appData.openHelpPage(link);
        }
    }
}
