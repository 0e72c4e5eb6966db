/*
 * Builds a release history screen from the about XML resource. parseReleases turns each release
 * element into a NamedLines holding its id, title and item lines, then sorts them. onCreate shows
 * one list section per release, with one row per line. Any parse failure is swallowed and leaves
 * the screen without sections.
 */
package de.dravilix.all4hue.activities;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import app.adapter.ItemAdapter;
import app.adapter.SelectableListAdapter3;
import app.hue.ui.NamedItem;
import app.hue.ui.NamedLines;
import app.hue.ui.SpacingDecoration;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyRecyclerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ActivityHistory extends AppCompatActivity {

    private ArrayList releases = new ArrayList();
    private ItemAdapter adapter = new ItemAdapter();
    private MyRecyclerView recyclerView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_container_nofloatingbutton);

        // initialize toolbar
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        recyclerView = findViewById(R.id.itemRecyclerView);
        recyclerView.setHasFixedSize(true);

        // configure adapter
        adapter = new ItemAdapter();

        try {
            // If parsing throws, releases keeps its empty initial value, so no partial history is
            // shown.
            releases = parseReleases(getApplicationContext());
        } catch (Exception e) {
        }

        // One section per release
        for (int i = 0; i < releases.size(); i++) {
            NamedLines r = (NamedLines) releases.get(i);

            final ArrayList items = new ArrayList();
            for (int j = 0; j < r.getLineCount(); j++) {
                // Each line becomes a row with only its text set.
                final NamedItem lineItem = new NamedItem(r.getLine(j), "", "");
                items.add(lineItem);
            }

            // The release title becomes the section header.
            final SelectableListAdapter3 detailAdapter = new SelectableListAdapter3(getApplicationContext(), items, r.getName(), "", 1234, R.layout.item_history);
            detailAdapter.setSelectable(true);
            adapter.addSection(detailAdapter);
        }

        // configure recycler view
        SpacingDecoration itemDecor = new SpacingDecoration(getResources().getDimensionPixelOffset(R.dimen.item_spacing));
        recyclerView.addItemDecoration(itemDecor);
        recyclerView.setAdapter(adapter);

        // handle back arrow
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            onBackPressed();

        return super.onOptionsItemSelected(item);
    }

    /**
     * Walks the pull parser one event at a time. A release start tag opens a new NamedLines, and
     * id, title and item tags are read only while one is open. The release end tag adds it to the
     * result. For example, a release with id 3, a title and two items yields one entry with
     * priority 3 and two lines.
     */
    private static ArrayList parseReleases(Context context) throws IOException, XmlPullParserException {
        final ArrayList result = new ArrayList();
        NamedLines r = null;

        XmlPullParser parser = context.getResources().getXml(R.xml.about);
        int eventType = parser.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            // getName is null for events that are not tags, but name is only used in the tag
            // branches below.
            String name = parser.getName();

            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if (name.equalsIgnoreCase("release")) {
                        r = new NamedLines();
                    } else if (r != null) {
                        if (name.equalsIgnoreCase("id")) {
                            // A non-numeric id throws NumberFormatException, which the catch in
                            // onCreate also swallows.
                            r.setPriority(Integer.parseInt(parser.nextText()));
                        } else if (name.equalsIgnoreCase("title")) {
                            r.setName(parser.nextText());
                        } else if (name.equalsIgnoreCase("content")) {
                            // Simply skip
                        } else if (name.equalsIgnoreCase("item")) {
                            // nextText reads the element's text and leaves the parser on its end
                            // tag, so the next() call below moves past it.
                            r.addLine(parser.nextText());
                        }
                    }
                    break;

                case XmlPullParser.END_TAG:
                    if (name.equalsIgnoreCase("release")) {
                        if (r != null) {
                            result.add(r);
                            r = null;
                        }
                    }
                    break;
            }

            eventType = parser.next();
        }

        // The order comes from NamedLines' own comparison.
        Collections.sort(result);
        return result;
    }
}
