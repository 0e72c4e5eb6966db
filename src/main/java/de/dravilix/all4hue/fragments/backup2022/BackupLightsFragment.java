/*
 * Lets the user map each light from a backup onto a light in the app's current data. reloadLights
 * parses the "lights" entry of rawJson into state.lights and pairs backup lights with free app
 * lights by unique id. The reachable flag of each app light in lightItems serves as an "already
 * taken" mark. Tapping a row opens a mapping activity with request code 987, and its result
 * reassigns the tapped backup light, releasing any other backup light that held the same app
 * light. start and setRunning use firstRun, pending and lightsDirty so the list is rebuilt only on
 * first run or when marked dirty, and a change sets groupsDirty so the group mapping is redone.
 */
package de.dravilix.all4hue.fragments.backup2022;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.adapter.ItemAdapter;
import app.backup.BaseFragment;
import d2.LightInfo;
import app.hue.ui.MessageDialogFragment;
import app.hue.ui.SpacingDecoration;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyRecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

public class BackupLightsFragment extends BaseFragment implements BackupListAdapter.OnItemClickListener, BackupListAdapter.ItemBinder {

    private View rootView = null;
    private MyRecyclerView recyclerView = null;
    /**
     * Copy of the app's current lights; their reachable flag is reused here to mark that some
     * backup light already holds that app light, not to report reachability.
     */
    private ArrayList lightItems = new ArrayList();

    // aktuelle Auswahl
    private HueResource selectedBackup = null;

    private BackupListAdapter lightsAdapter = null;
    private ItemAdapter concatAdapter = null;

    /**
     * Rebuilds state.lights from the backup and auto-assigns identical lights by unique id, then
     * pushes the new list to the adapter.
     */
    private void reloadLights()
    {
        // vorhandene Backup-Lampenobjekte einlesen
        this.state.lights.clear();

        JSONObject parsed;
        try
        {
            parsed = (JSONObject)this.state.rawJson.get("lights");
            // parseLights replaces the list rather than filling it, so the adapter only sees the
            // new list through refreshAdapter; if the entry is missing or parsing fails,
            // state.lights stays the cleared, empty list.
            this.state.lights = HueResource.parseLights(parsed);
        } catch (Exception e) {
            // nix weiter tun :->
        }

        lightItems.clear();
        lightItems.addAll(this.state.appData.getLights());

        // vorbereiten
        Iterator lIt = lightItems.iterator();
        // All marks are cleared first so that each app light can be claimed at most once by the
        // matching loop below.
        while (lIt.hasNext())
            ((LightInfo)lIt.next()).reachable = false;

        // Wenn die UID einer Backup-Lampe bei einer noch freien App-Lampe existiert, wird
        // diese als identisch zugeordnet
        if (this.state.lights.size()>0)
        {
            Iterator bIt = this.state.lights.iterator();
            while (bIt.hasNext())
            {
                HueResource curItem = (HueResource)bIt.next();

                // Backup lights with an empty unique id are skipped and keep the state they were
                // parsed with.
                if (curItem.getUniqueId().length()>0)
                {
                    lIt = lightItems.iterator();
                    while (lIt.hasNext())
                    {
                        LightInfo curAppLight = (LightInfo)lIt.next();
                        // Example: two backup lights share one unique id; the first claims the app
                        // light and marks it, so the second finds no free match and stays
                        // unassigned. The comparison ignores case.
                        if (! curAppLight.reachable && curAppLight.uniqueId.equalsIgnoreCase(curItem.getUniqueId()))
                        {
                            curItem.assignSameItem(curAppLight.name, curAppLight.lightId);
                            curAppLight.reachable = true;
                            break;
                        }
                    }
                }
            }
        }

        // Adapter aktualisieren
        refreshAdapter();
    }

    /**
     * Sets groupsDirty too, which makes BackupGroupsFragment.setRunning reload groups against the
     * new light mapping.
     */
    private void setSaveFlags()
    {
        this.state.groupsDirty = true;
        this.state.rulesDone = true;
        this.state.sensorsDone = true;
        this.state.rulesDirty = true;
        this.state.templatesDone = true;
    }

    private void showMessageDialog(String title, String message)
    {
        final String _title = title;
        final String _message = message;
        // The dialog is built and shown on the UI thread, so callers need not be on it; the
        // Runnable uses the final copies of title and message.
        this.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                MessageDialogFragment dialog = MessageDialogFragment.createSimple(getActivity(), _title, _message);
                dialog.setNegativeButton(2132017786, null);
                dialog.showDialog(getActivity().getFragmentManager());
            }
        });
    }

    /**
     * Rebuilds the taken marks from scratch. Afterwards, exactly those app lights are marked whose
     * id is the assigned key of a manually assigned or identical backup light; backup lights in
     * any other state mark nothing.
     */
    private void syncLightSelections()
    {
        Iterator lIt = lightItems.iterator();
        while (lIt.hasNext())
            ((LightInfo)lIt.next()).reachable = false;

        Iterator bIt = this.state.lights.iterator();
        while (bIt.hasNext())
        {
            HueResource curItem = (HueResource)bIt.next();
            if (curItem.getAssignState() == HueResource.AssignState.MANUALLY_ASSIGNED
                || curItem.getAssignState() == HueResource.AssignState.IS_EXACTLY_SAME_ITEM)
            {
                // Daten finden
                String curId = curItem.getAssignedKey();

                // markieren
                lIt = lightItems.iterator();
                while (lIt.hasNext())
                {
                    LightInfo curLight = (LightInfo)lIt.next();
                    if (curLight.lightId.equalsIgnoreCase(curId))
                    {
                        curLight.reachable = true;
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // Übermittlungen von der Auswahl meldet die aktualisierte Liste der Items zurück
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode)
        {
            // 987 is the request code onItemClick starts the mapping activity with; the adapter
            // mode 123 only picks the branch there.
            case 987:
                if (resultCode == Activity.RESULT_OK)
                {
                    if (this.selectedBackup != null)
                    {
                        Bundle bundle = data.getExtras();
                        if (bundle == null) return;

                        // An empty or missing id changes nothing and triggers no redraw.
                        String id = bundle.getString("NEW_CURRENT_LIGHT_ID", "");
                        if (id.length() > 0)
                        {
                            // Die vorherige HueResource-Lampe wird entkoppelt
                            Iterator bIt = this.state.lights.iterator();
                            // Releases the first backup light already holding this app light, so
                            // one app light never has two owners. That light may be selectedBackup
                            // itself, which is reassigned right below.
                            while (bIt.hasNext())
                            {
                                HueResource curItem = (HueResource)bIt.next();
                                if (curItem.getAssignedKey().equalsIgnoreCase(id))
                                {
                                    curItem.clearAssignment();
                                    break;
                                }
                            }

                            // Record mit allen Daten laden
                            Iterator lIt = lightItems.iterator();
                            while (lIt.hasNext())
                            {
                                LightInfo curLight = (LightInfo)lIt.next();
                                // If no app light carries this id, the previous owner stays
                                // cleared while selectedBackup keeps its old assignment.
                                if (curLight.lightId.equalsIgnoreCase(id))
                                {
                                    this.selectedBackup.assignManually(curLight.lightId, curLight.modelId, curLight.typeKey, curLight.uniqueId, curLight.name);
                                    break;
                                }
                            }

                            // Markierungen der App-Lampen neu setzen
                            syncLightSelections();

                            // Adapter neu initialisieren und Anzeige aktualisieren
                            this.pending = true;
                            // Setting pending makes the next start set the save flags even though
                            // this is not the first run.
                            lightsAdapter.setItems(this.state.lights);
                            concatAdapter.notifyDataSetChanged();
                            recyclerView.invalidate();
                        }
                    }
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        this.rootView = inflater.inflate(2131624120, container, false);
        this.recyclerView = this.rootView.findViewById(R.id.recycler);

        // Adapter initialisieren
        concatAdapter = new ItemAdapter();

        // Adapter mit allen einlesen
        this.lightsAdapter = new BackupListAdapter(this.context, this.state.lights, getString(2132017471), getString(2132017470), 123);
        lightsAdapter.setItemClickListener(this); // auf Auswahl hören
        lightsAdapter.setBinder(this); // stelle Namen und Icon ein

        concatAdapter.addSection(this.lightsAdapter);

        // methodenspezifische Dekorationen
        recyclerView.addItemDecoration(new SpacingDecoration(getResources().getDimensionPixelOffset(2131165212)));

        // jetzt... anknipsen...
        recyclerView.setAdapter(concatAdapter);

        this.setHasOptionsMenu(true);

        return this.rootView;
    }

    // Callbacks Allgemein
    // ===================
    @Override
    public void start() {

        // Cleared on every start; only the first run or a later set lightsDirty makes setRunning
        // reload.
        this.state.lightsDirty = false;

        // On the first run the save flags are always set; later only if a mapping changed since
        // setRunning last cleared pending.
        if (this.firstRun)
        {
            this.firstRun = false; // ich bin der erste Aufruf
        }
        else
            if (! this.pending)
            {
                // not modified
                return;
            }

        // Speicher-Boxen und Kaskade setzen
        setSaveFlags();
    }

    @Override
    public boolean canStart() { return true; } // immer anzeigen

    @Override
    public boolean isCancelable() { return false; } // Benutzerabbruch

    @Override
    public void setRunning(boolean running)
    {
        this.pending = false; // nächster Aufruf nur mit Änderung

        // Otherwise the lists are kept as they are, so manual mappings survive leaving and
        // returning to this step.
        if (this.firstRun || this.state.lightsDirty)
            this.reloadLights(); // liest alle Backup-Items ein
    }

    // Immer nach reloadLights und nach Modifikation zu rufen
    void refreshAdapter()
    {
        // The null checks let reloadLights run before onCreateView has built the adapter and view.
        if (lightsAdapter != null)
            lightsAdapter.setItems(this.state.lights);

        if (recyclerView != null)
        {
            // redraw
            this.concatAdapter.notifyDataSetChanged();
            this.recyclerView.invalidate();
        }
    }

    // Callbacks BackupListAdapter
    // =======================

    @Override
    public void bind(HueResource hueResource, int id, int pos, int mode, BackupListAdapter.ItemViewHolder holder) {

        // Allgemein
        holder.titleView.setText(hueResource.getName());
        // Unlike the group rows, the count line shows the category, which onItemClick also passes
        // as BACKUP_MODELID.
        holder.countView.setText(hueResource.getCategory());
        holder.iconView.setImageResource(hueResource.getIcon());
        // Ausnahme: Details, je nachdem ob bereits etwas gewählt wurde/ob es überhaupt anwendbar ist

        HueResource.AssignState assignState = hueResource.getAssignState();
        // States are checked in order: identical, manual, create, and only then the create policy,
        // which decides between the last two texts.
        if (assignState == HueResource.AssignState.IS_EXACTLY_SAME_ITEM)
        {
            // komplett identisch
            holder.badgeView.setImageResource(2131230894);
            holder.detailView.setText(this.context.getString(2132017481));
        }
        else if (assignState == HueResource.AssignState.MANUALLY_ASSIGNED)
        {
            // manuelle Übersteuerung
            holder.badgeView.setImageResource(2131230894);
            holder.detailView.setText(String.format(Locale.ROOT, this.context.getString(2132017479), hueResource.getAssignedLabel()));
        }
        else if (assignState == HueResource.AssignState.NOT_ASSIGNED_BUT_CREATE)
        {
            // wird ggf. angelegt
            holder.badgeView.setImageResource(2131230891);
            holder.detailView.setText(this.context.getString(2132017474));
        }
        else if (hueResource.getCreatePolicy() == HueResource.CreatePolicy.NOT_ALLOWED)
        {
            // wird nicht angelegt
            holder.badgeView.setImageResource(2131230892);
            holder.detailView.setText(this.context.getString(2132017476));
        }
        else
        {
            // ist möglich, noch nicht zugewiesen
            holder.badgeView.setImageResource(2131230892);
            holder.detailView.setText(this.context.getString(2132017478));
        }
    }

    @Override
    public void onItemClick(HueResource hueResource, int id, int pos, int mode) {

        switch (mode)
        {
            case 123:

                // Identical matches cannot be remapped here; a message naming the backup key and
                // its assigned key is shown instead of the dialog.
                if (hueResource.getAssignState() == HueResource.AssignState.IS_EXACTLY_SAME_ITEM)
                {
                    // stimmt bereits, kein weiterer Dialog!
                    String message = String.format(this.getString(2132017461),
                            hueResource.getKey(), hueResource.getAssignedKey());
                    showMessageDialog(getString(2132017462), message);
                }
                else
                {
                    // Dialog öffnen
                    this.selectedBackup = hueResource;
                    Intent nextIntent = new Intent(this.getActivity().getApplicationContext(), ActivityBackupLightsMapping.class);
                    // The whole list is passed with its taken marks as of the last reload or sync.
                    nextIntent.putExtra("LIGHT_LIST", lightItems);
                    nextIntent.putExtra("BACKUP_NAME", hueResource.getName());
                    nextIntent.putExtra("BACKUP_MODELID", hueResource.getCategory());
                    nextIntent.putExtra("MODE", hueResource.getAssignState());
                    // The current id is sent only for a real assignment, that is, a non-empty key
                    // with a state other than NOT_ASSIGNED.
                    if (hueResource.getAssignedKey().length() > 0 && (hueResource.getAssignState() != HueResource.AssignState.NOT_ASSIGNED))
                        nextIntent.putExtra("THIS_CURRENT_LIGHT_ID", hueResource.getAssignedKey());

                    // Request-Code muss mit switch zusammenpassen, sonst greift der Receiver nicht
                    startActivityForResult(nextIntent, 987);
                }
                break;
        }
    }
}
