/*
 * Asks the user to confirm a name prefix for the restore. The card holds one button row, and
 * canStart refuses to continue until that button has been tapped. Text passed to onTextEdited is
 * stored in state.prefix. setRunning resets both the button and the confirmation, so the choice
 * must be made again.
 */
package app.backup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.adapter.EditTextItemAdapter;
import app.adapter.ItemAdapter;
import app.adapter.SelectableListAdapter3;
import app.hue.ui.NamedItem;
import app.hue.ui.SpacingDecoration;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyRecyclerView;

import java.util.ArrayList;

public class NameSettingsFragment extends BaseFragment implements EditTextItemAdapter.OnTextEditListener, SelectableListAdapter3.ItemClickListener {
    private boolean                 nameSet = false;
    private View                    rootView = null;
    private MyRecyclerView          recyclerView = null;
    private SelectableListAdapter3  nameDialog = null;
    private ItemAdapter             cardAdapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onItemClick(NamedItem item, int index, int viewId, int groupId) {
        // Any click in the section counts as confirmation, and the tapped row's title changes to
        // the "prefix set" text.
        nameSet = true;

        item.title = getString(R.string.backup_txt_prefix_set);
        cardAdapter.notifyDataSetChanged();
        recyclerView.invalidate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.recyclerview, container, false);

        recyclerView = rootView.findViewById(R.id.recycler_view);

        cardAdapter = new ItemAdapter();

        ArrayList<NamedItem> items = new ArrayList<NamedItem>();
        items.add(new NamedItem(getString(R.string.backup_txt_no_prefix), "", ""));
        nameDialog = new SelectableListAdapter3(context, items, getString(R.string.backup_title_prefix), getString(R.string.backup_content_prefix), 0, R.layout.item_button);
        nameDialog.setSelectable(true);
        nameDialog.setClickListener(this);

        cardAdapter.addSection(nameDialog);

        recyclerView.addItemDecoration(new SpacingDecoration(getResources().getDimensionPixelOffset(R.dimen.rv_spacing)));

        recyclerView.setAdapter(cardAdapter);

        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onTextEdited(int adapterId, int viewId, String text) {
        // Stores the text as given, including an empty string; adapterId and viewId are ignored.
        state.prefix = text;
    }

    @Override
    public void start() {
    }

    @Override
    public boolean isCancelable() {
        return false;
    }

    @Override
    public boolean canStart() {
        // When not confirmed, a long toast asks the user to set the prefix and the move is
        // refused.
        if(nameSet) return true;
        else {
            Toast toast = Toast.makeText(context.getApplicationContext(), getString(R.string.backup_txt_set_prefix), Toast.LENGTH_LONG);
            toast.show();

            return false;
        }
    }

    @Override
    public void setRunning(boolean running) {
        // reset the list
        nameSet = false;

        // The button row is rebuilt with its original title, undoing the change onItemClick made.
        ArrayList<NamedItem> items = new ArrayList<NamedItem>();
        items.add(new NamedItem(context.getString(R.string.backup_txt_no_prefix), "", ""));

        // nameDialog is null before onCreateView; in that case only the flag is reset.
        if(nameDialog != null) {
            nameDialog.setItems(items);
            cardAdapter.notifyDataSetChanged();
            recyclerView.invalidate();
        }
    }
}
