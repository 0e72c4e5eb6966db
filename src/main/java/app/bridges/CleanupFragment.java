package app.bridges;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.adapter.ActionRowAdapter;
import app.adapter.ItemAdapter;
import app.adapter.SelectableListAdapter3;
import app.hue.ui.NamedItem;
import app.hue.ui.SpacingDecoration;
import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.LicenseManager;
import de.dravilix.all4hue.fragments.cleanup2022.ActivityCleanup;
import de.dravilix.all4hue.fragments.cleanup2022.ActivityResetAccessories;

import java.util.ArrayList;

/**
 *      Dieses Fragment bietet an,
 *      verschiedene Aufräumaktionen durchzuführen.
 */
public class CleanupFragment extends BaseFragment
                implements SelectableListAdapter3.ItemClickListener,
                           ActionRowAdapter.ButtonListener {

    private Bridge                 bridge = null;               // Referenz des Objektes für Datenzugriff auf die Bridge
    private ArrayList<NamedItem> items = new ArrayList();       // Liste der Menü-Einträge
    private SelectableListAdapter3 optionsAdapter = null;       // der Adapter für die beiden Menü-Einträge

    private ItemAdapter adapter = new ItemAdapter();            // der zentrale Adapter für's Listenelemente

    private MyRecyclerView recyclerView = null;                 // Liste im Fenster

    /**
     *   Diese Funktion öffnet die Activity mit den Funktionen
     *   zum Cleanup der Bridge
     */
    private void openCleanup() {
        // Both cleanup actions require the cleanup license; without it the license dialog is
        // shown.
        if (globalData.licenseManager.isSupportOrAdmin()) {
            final Intent cleanupIntent = new Intent(getActivity().getApplicationContext(), ActivityCleanup.class);
            // Request code 100 marks the cleanup result in onActivityResult.
            startActivityForResult(cleanupIntent, 100);
        } else {
            LicenseManager.showDialog(context, getActivity().getFragmentManager(), 13, 0);
        }
    }

    /**
     *   Diese Funktion öffnet die Activity,
     *   die das Zurücksetzen von Accessoires ermöglicht.
     */
    private void openResetAccessories() {
        if (globalData.licenseManager.isSupportOrAdmin()) {
            final Intent resetIntent = new Intent(getActivity().getApplicationContext(), ActivityResetAccessories.class);
            // Request code 200 marks the accessory reset result in onActivityResult.
            startActivityForResult(resetIntent, 200);
        } else {
            LicenseManager.showDialog(context, getActivity().getFragmentManager(), 13, 0);
        }
    }

    // SelectableListAdapter3.ItemClickListener interface
    @Override
    public void onItemClick(NamedItem item, int position, int viewId, int listId) {
        // 1234 is the list ID given to optionsAdapter, so clicks from other lists are ignored.
        if (listId == 1234) {
            // Positions follow the order the entries are added in onCreateView: 0 cleanup, 1
            // reset.
            switch (position) {
                case 0:
                    // Cleanup Config Aktion starten
                    openCleanup();
                    break;
                case 1:
                    openResetAccessories();
                    break;
            }
        }
    }

    // interface ActionRowAdapter.ButtonListener
    @Override
    public void onButtonClicked(int id) {
        switch (id) {
            case R.id.action_button:
                globalData.openHelpPage("faq_cleanup.htm");
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Stays empty when an activity was cancelled or the request code is unknown, so nothing is
        // logged then.
        String aktion = "";
        switch (requestCode) {
            case 100:
                // Aufräumen
                if (resultCode == Activity.RESULT_OK) {
                    aktion = "cleanup_cleanup";
                }
                break;
            case 200:
                if (resultCode == Activity.RESULT_OK) {
                    aktion = "cleanup_reset";
                }
                break;
        }
        // Only a successful cleanup or reset reaches the event log.
        if (aktion != "")
            globalData.logContent("action", aktion);
    }

    /************************************
     *
     * 	Fragment Lebenszyklus-Callbacks
     *
     * **********************************/

    @Override
    public int getTitleResId() {
        return R.string.title_cleanup;
    }

    // This event is triggered soon after onCreate().
    // This method has to edit a view hierarchy and
    // returns this view to be displayed with this fragment
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // View initialisieren und dabei localData laden
        rootView = inflater.inflate(R.layout.fragment_cleanup, container, false);

        // Referenz auf die RecyclerView holen...
        recyclerView = (MyRecyclerView) rootView.findViewById(R.id.recyclerView);

        // Suche die ausgewählte Bridge und hole die Daten
        bridge = globalData.getSelectedBridge();

        // Added first, so the explanation with its help button sits above the two options.
        ActionRowAdapter explanationAdapter
                = new ActionRowAdapter(context,
                        getString(R.string.header_cleanup),
                        getString(R.string.info_hue_cleanup),
                        0);
        // Sends the help button click to onButtonClicked.
        explanationAdapter.setActionListener(this);

        adapter = new ItemAdapter();
        adapter.addSection(explanationAdapter);

        // Liste mit den beiden Funktionen für "Reset" und "Aufräumen"
        items = new ArrayList();
        // Index 0, which onItemClick maps to the cleanup.
        items.add(new NamedItem(getString(R.string.action_cleanup), getString(R.string.info_cleanup), "", R.drawable.warn24));
        // Index 1, which onItemClick maps to the accessory reset.
        items.add(new NamedItem(getString(R.string.action_devices_reset), getString(R.string.info_devices_reset), "", R.drawable.trash));
        // The 1234 here must match the list ID checked in onItemClick.
        optionsAdapter = new SelectableListAdapter3(context, items, "", "", 1234, R.layout.row_selectable);
        optionsAdapter.setSelectable(true);
        optionsAdapter.setClickListener(this);
        adapter.addSection(optionsAdapter);

        // Adapter in der ListView einsetzen
        recyclerView.addItemDecoration(new SpacingDecoration(getResources().getDimensionPixelOffset(R.dimen.card_margin_material_design)));
        recyclerView.setAdapter(adapter);
        setHasOptionsMenu(true);

        // Ziel erreicht
        return rootView;
    }

}
