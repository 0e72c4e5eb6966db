/*
 * Reads release notes from an XML resource into NamedLines objects, sorts them and shows each
 * release as one selectable list section. loadReleases walks the pull parser events, filling one
 * item between a release start tag and its end tag. onCreateView calls it, turns every line of a
 * release into a row and attaches all sections to the recycler view; if loading throws, no
 * sections are shown.
 */
package app.bridges;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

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

public class ReleaseNotesFragment extends BaseFragment {


    /**
     * Starts empty, so a failed load in onCreateView leaves the screen without sections.
     */
    private ArrayList releases = new ArrayList();
    private ItemAdapter adapter = new ItemAdapter();

    private MyRecyclerView recyclerView = null;
    private View rootView21 = null;



    /**
     * A release start tag begins a new item; id, title and item children set its priority, name
     * and lines, and children seen outside a release are skipped because item is null then. An
     * item is added to the result only at its release end tag. A non-numeric id makes parseInt
     * throw, which propagates to the caller.
     */
    public static ArrayList loadReleases(Context context) throws IOException, XmlPullParserException {

        ArrayList result = new ArrayList();
        NamedLines item = null;

        XmlPullParser xmlPullParser = context.getResources().getXml(R.xml.release_notes);
        int eventType = xmlPullParser.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT) {

            String elementName;

            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:

                    elementName = xmlPullParser.getName();
                    if (elementName.equalsIgnoreCase("release")) {
                        item = new NamedLines();
                    } else {
                        if (item != null) {

                            if (elementName.equalsIgnoreCase("id")) {
                                // nextText reads the element text and moves to its end tag, so the
                                // next loop step continues after this element.
                                int i = Integer.parseInt(xmlPullParser.nextText());
                                item.setPriority(i);
                            } else if (elementName.equalsIgnoreCase("title")) {
                                String s2 = xmlPullParser.nextText();
                                item.setName(s2);
                            } else if (elementName.equalsIgnoreCase("content")) {
                                // ignored
                            } else if (elementName.equalsIgnoreCase("item")) {
                                String s2 = xmlPullParser.nextText();
                                item.addLine(s2);
                            }
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    elementName = xmlPullParser.getName();
                    if (elementName.equalsIgnoreCase("release")) {
                        if (item != null) {
                            result.add(item);
                            // Reset so tags after this release cannot change an item already
                            // added.
                            item = null;
                        }
                    }
                    break;

                default:

            }
            eventType = xmlPullParser.next();
        }

        // Orders releases by the natural ordering of NamedLines, which Collections.sort requires
        // them to implement.
        Collections.sort(result);

        return result;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        this.rootView21 = inflater.inflate(R.layout.fragment_release_notes, container, false);

        this.recyclerView = this.rootView21.findViewById(R.id.release_notes_list);


        try {
            // Any exception keeps the previous list, initially empty, so nothing is shown.
            this.releases = ReleaseNotesFragment.loadReleases(this.context);
        } catch (Exception e) {
            // nothing to do
        }

        this.adapter = new ItemAdapter();
        int font = 1234;
        for (int ii = 0; ii < this.releases.size(); ii++) {

            NamedLines nameTextItem = (NamedLines) this.releases.get(ii);

            ArrayList list = new ArrayList<>();
            for (int jj = 0; jj < nameTextItem.getLineCount(); jj++) {
                String text = nameTextItem.getLine(jj);
                // Each line becomes a row with the line as text and two empty strings.
                NamedItem n = new NamedItem(text, "", "");
                list.add(n);
            }

            SelectableListAdapter3 listItem = new SelectableListAdapter3(this.context,
                    list,
                    nameTextItem.getName(), "",
                    font,
                    R.layout.fragment_releases);
            listItem.setSelectable(true);
            // One section per release, in the sorted order from loadReleases.
            this.adapter.addSection(listItem);
        }

        // RecyclerView Configuration
        RecyclerView.ItemDecoration itemDecoration = new SpacingDecoration(
                this.getResources().getDimensionPixelOffset(R.dimen.section_margin)
        );

        this.recyclerView.addItemDecoration(itemDecoration);
        this.recyclerView.setAdapter(this.adapter);
        
        return this.rootView21;
    }


    @Override
    public int getTitleResId() {

        return R.string.release_header;
    }
}
