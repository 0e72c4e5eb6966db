package de.dravilix.all4hue.fragments.backup2022;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.adapter.ItemAdapter;
import app.backup.BaseFragment;
import app.hue.ui.Group;
import app.hue.ui.SpacingDecoration;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyRecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Backup step that maps backed-up groups onto the app's current groups: state.groups with mode 123
 * and state.rooms with mode 234. Each code serves as the adapter mode, the dialog request code
 * and the result case, so all three must stay equal.
 */
public class BackupGroupsFragment extends BaseFragment implements BackupListAdapter.OnItemClickListener, BackupListAdapter.ItemBinder, BackupListAdapter.OnButtonClickListener {

    private View rootView = null;
    private MyRecyclerView recyclerView = null;
    /**
     * Copies of appData.getGroups(), refilled on every reload. The mapping dialog picks from them,
     * and results are looked up here by id.
     */
    private ArrayList groupItems = new ArrayList();

    // aktuelle Auswahl
    private HueResource selectedBackup = null;

    private BackupListAdapter primaryAdapter = null;
    private BackupListAdapter secondaryAdapter = null;
    private ItemAdapter concatAdapter = null;

    /**
     * Rebuilds groups and rooms from the "groups" entry of rawJson. Each one's create policy and
     * assign state then follows from how many of its member lights count as mapped. A missing
     * entry or parse error is swallowed, and the lists keep whatever was parsed before it,
     * possibly nothing.
     */
    private void reloadGroups()
    {
        // vorhandene Backup-Gruppenobjekte einlesen
        this.state.groups.clear();
        this.state.rooms.clear();

        JSONObject parsed;
        try
        {
            parsed = (JSONObject)this.state.rawJson.get("groups");
            HueResource.parseRooms(this.context, parsed, this.state.groups, this.state.rooms);
        } catch (Exception e) {
            // nix weiter tun :->
        }

        groupItems.clear();
        groupItems.addAll(this.state.appData.getGroups());
        Iterator lIt = groupItems.iterator();
        while (lIt.hasNext())
            ((Group)lIt.next()).visible = false;

        // Gruppenstatus übernehmen und aufräumen
        // Status ist von Bedeutung, um später zu entscheiden, ob Objekt neu erzeugt werden sollte
        // oder nicht.
        if (this.state.groups.size()>0)
        {
            // A rule member counts when the first light in state.lights with the same key,
            // ignoring case, has any assign state but NOT_ASSIGNED. Members with no such light
            // never count.
            Iterator rgIt = this.state.groups.iterator();
            while (rgIt.hasNext())
            {
                HueResource curRg = (HueResource)rgIt.next();
                // Example: 4 members with 4 counted gives CREATE, 2 counted gives CREATE_PARTLY, 0
                // gives NOT_ALLOWED. A rule with no members also gets NOT_ALLOWED, since the zero
                // test comes before the all-members test.
                int assignedCount = 0;

                // Abgleich, ob die Lampen bereits angepasst sind
                Iterator lrIt = curRg.getMembers().iterator();
                while (lrIt.hasNext())
                {
                    String curId = (String)lrIt.next();
                    boolean nextGroup = false;

                    lIt = this.state.lights.iterator();
                    while (lIt.hasNext())
                    {
                        HueResource curL = (HueResource)lIt.next();
                        if (curL.getKey().equalsIgnoreCase(curId))
                        {
                            if (curL.getAssignState() != HueResource.AssignState.NOT_ASSIGNED)
                                assignedCount++; // angemappt oder Name/UID regelt es
                            nextGroup = true;
                        }

                        // ggf. nächste Gruppe
                        if (nextGroup)
                            break;
                    }
                }

                // Ziel bestimmen
                if (assignedCount == 0)
                {
                    // keine Lampe zugeordnet
                    curRg.setDescription(this.context.getString(2132017476));
                    curRg.setCreatePolicy(HueResource.CreatePolicy.NOT_ALLOWED);
                    curRg.setAssignState(HueResource.AssignState.NOT_ASSIGNED);
                }
                else if (assignedCount == curRg.getMembers().size())
                {
                    // alle Lampen zugeordnet
                    curRg.setDescription(this.context.getString(2132017475));
                    curRg.setCreatePolicy(HueResource.CreatePolicy.CREATE);
                    // CREATE and CREATE_PARTLY both start as NOT_ASSIGNED_BUT_CREATE, so bind
                    // shows them as to be created until the user picks otherwise.
                    curRg.setAssignState(HueResource.AssignState.NOT_ASSIGNED_BUT_CREATE);
                }
                else
                {
                    // nur ein Teil der Lampen zugeordnet
                    curRg.setCreatePolicy(HueResource.CreatePolicy.CREATE_PARTLY);
                    curRg.setAssignState(HueResource.AssignState.NOT_ASSIGNED_BUT_CREATE);
                }
            }
        }

        // Szenenstatus übernehmen und aufräumen
        if (this.state.rooms.size()>0)
        {
            // Taken once for all rooms. A member whose mapped light already sits in one of these
            // groups does not count.
            ArrayList curGroups = this.state.appData.getGroups();

            Iterator scIt = this.state.rooms.iterator();
            while (scIt.hasNext())
            {
                HueResource s = (HueResource)scIt.next();
                // Example: 3 members, 2 on mapped lights, one of which is in a current group. That
                // gives assignedCount 1, so the scene gets CREATE_PARTLY.
                int assignedCount = 0;

                // Abgleich, ob die Lampen bereits angepasst sind
                Iterator scIdIt = s.getMembers().iterator();
                while (scIdIt.hasNext())
                {
                    String curId = (String)scIdIt.next();
                    boolean nextGroup = false;
                    boolean addMe = false; // zählt nur, wenn die zugeordnete Lampe in keiner aktuellen Gruppe steckt

                    lIt = this.state.lights.iterator();
                    while (lIt.hasNext())
                    {
                        HueResource curL = (HueResource)lIt.next();
                        if (curL.getKey().equalsIgnoreCase(curId))
                        {
                            if (curL.getAssignState() != HueResource.AssignState.NOT_ASSIGNED)
                            {
                                addMe = true;
                                // The mapped light's assigned key is compared, ignoring case, with
                                // each current group's light ids. The first hit ends the search.
                                String newGroupID = curL.getAssignedKey();
                                Iterator gIt = curGroups.iterator();
                                while (gIt.hasNext())
                                {
                                    Group curG = (Group)gIt.next();
                                    Iterator lrIt = curG.lightIds.iterator();
                                    while (lrIt.hasNext())
                                    {
                                        if (((String)lrIt.next()).equalsIgnoreCase(newGroupID))
                                        {
                                            addMe = false;

                                            // gefunden, ggf. nächste Gruppe
                                            nextGroup = true;
                                            break;
                                        }
                                    } // LightIDs

                                    // ggf. nächste Gruppe
                                    if (nextGroup)
                                        break;
                                } // alle neuen Gruppen

                            }

                            // nächster Light
                            nextGroup = true;
                        }

                        // ggf. nächste Gruppe
                        if (nextGroup)
                            break;
                    }

                    // Members on unknown or unmapped lights never count, so any such member keeps
                    // the scene from CREATE.
                    if (addMe)
                        assignedCount++;
                }

                // Ziel bestimmen
                if (assignedCount == 0)
                {
                    // keine Lampe verwendbar
                    s.setDescription(this.context.getString(2132017476));
                    s.setCreatePolicy(HueResource.CreatePolicy.NOT_ALLOWED);
                    s.setAssignState(HueResource.AssignState.NOT_ASSIGNED);
                }
                else if (assignedCount == s.getMembers().size())
                {
                    // alle Lampen verwendbar
                    s.setDescription(this.context.getString(2132017475));
                    s.setCreatePolicy(HueResource.CreatePolicy.CREATE);
                    s.setAssignState(HueResource.AssignState.NOT_ASSIGNED_BUT_CREATE);
                }
                else
                {
                    // nur ein Teil der Lampen verwendbar
                    s.setCreatePolicy(HueResource.CreatePolicy.CREATE_PARTLY);
                    s.setAssignState(HueResource.AssignState.NOT_ASSIGNED_BUT_CREATE);
                }
            }
        }
        // refreshAdapters checks for null, so this also works before Q0 has built the adapters.
        refreshAdapters();
    }

    /**
     * Sets rulesDone, sensorsDone, rulesDirty and templatesDone; not groupsDirty, which start() has
     * just cleared.
     */
    private void setSaveFlags()
    {
        this.state.rulesDone = true;
        this.state.sensorsDone = true;
        this.state.rulesDirty = true;
        this.state.templatesDone = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // Übermittlungen von der Auswahl meldet die aktualisierte Liste der Items zurück
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results of the dialog opened in onItemClick. A request code with no case here is
        // ignored.
        switch (requestCode)
        {
            case 123:
                if (resultCode == Activity.RESULT_OK)
                {
                    // selectedBackup is the item clicked in onItemClick; without it there is
                    // nothing to update.
                    if (this.selectedBackup != null)
                    {
                        Bundle bundle = data.getExtras();
                        if (bundle == null) return;

                        String id = bundle.getString("NEW_CURRENT_GROUP_ID", "");
                        HueResource.AssignState assignState = (HueResource.AssignState)bundle.getSerializable("NEW_CURRENT_MODE");
                        // With no mode extra the result is dropped without redraw.
                        if (assignState == null) return;

                        if (assignState == HueResource.AssignState.MANUALLY_ASSIGNED)
                        {
                            // Record mit allen Daten laden
                            Iterator lIt = groupItems.iterator();
                            while (lIt.hasNext())
                            {
                                Group curGroup = (Group)lIt.next();
                                // If no group matches the returned id, the item keeps its previous
                                // assignment, yet is still marked pending and redrawn.
                                if (curGroup.id.equalsIgnoreCase(id))
                                {
                                    // The unique id argument is passed empty, and the backup
                                    // item's own type is kept instead of the group's.
                                    this.selectedBackup.assignManually(curGroup.id, curGroup.typeName, this.selectedBackup.getType(), "", curGroup.name);
                                    break;
                                }
                            }
                        }
                        else
                        {
                            // Auswahl löschen und neuen Zustand setzen
                            this.selectedBackup.clearAssignment();
                            // Any mode other than MANUALLY_ASSIGNED drops the old mapping before
                            // storing the new state.
                            this.selectedBackup.setAssignState(assignState);
                        }

                        // Adapter neu initialisieren und Anzeige aktualisieren
                        this.pending = true;
                        // pending lets the next start() set the save flags again.
                        primaryAdapter.setItems(this.state.groups);
                        concatAdapter.notifyDataSetChanged();
                        recyclerView.invalidate();
                    }
                }
                break;

            case 234:
                if (resultCode == Activity.RESULT_OK)
                {
                    if (this.selectedBackup != null)
                    {
                        Bundle bundle = data.getExtras();
                        if (bundle == null) return;

                        String id = bundle.getString("NEW_CURRENT_GROUP_ID", "");
                        HueResource.AssignState assignState = (HueResource.AssignState)bundle.getSerializable("NEW_CURRENT_MODE");
                        if (assignState == null) return;

                        if (assignState == HueResource.AssignState.MANUALLY_ASSIGNED)
                        {
                            // Record mit allen Daten laden
                            Iterator lIt = groupItems.iterator();
                            while (lIt.hasNext())
                            {
                                Group curGroup = (Group)lIt.next();
                                if (curGroup.id.equalsIgnoreCase(id))
                                {
                                    this.selectedBackup.assignManually(curGroup.id, curGroup.typeName, this.selectedBackup.getType(), "", curGroup.name);
                                    break;
                                }
                            }
                        }
                        else
                        {
                            // Auswahl löschen und neuen Zustand setzen
                            this.selectedBackup.clearAssignment();
                            this.selectedBackup.setAssignState(assignState);
                        }

                        // Adapter neu initialisieren und Anzeige aktualisieren
                        this.pending = true;
                        // Same handling as case 123, but for rooms and their adapter.
                        secondaryAdapter.setItems(this.state.rooms);
                        concatAdapter.notifyDataSetChanged();
                        recyclerView.invalidate();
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

        // erster Adapter (Request-Code 123)
        this.primaryAdapter = new BackupListAdapter(this.context, this.state.groups, getString(2132017446), getString(2132017445), 123, true);
        primaryAdapter.setItemClickListener(this); // auf Auswahl hören
        primaryAdapter.setBinder(this); // mache aus Resource eine Anzeige
        primaryAdapter.setButtonClickListener(this); // auf Buttons hören
        concatAdapter.addSection(this.primaryAdapter);

        // zweiter Adapter (Request-Code 234)
        this.secondaryAdapter = new BackupListAdapter(this.context, this.state.rooms, getString(2132017454), getString(2132017453), 234, true);
        secondaryAdapter.setItemClickListener(this); // auf Auswahl hören
        secondaryAdapter.setBinder(this); // mache aus Resource eine Anzeige
        secondaryAdapter.setButtonClickListener(this); // auf Buttons hören
        // Added after the groups adapter, so rooms appear below groups in one scrolling list.
        concatAdapter.addSection(this.secondaryAdapter);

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

        // Cleared on every start. BackupLightsFragment sets it again in its setSaveFlags, which
        // makes setRunning here reload.
        this.state.groupsDirty = false;

        // The first run always sets the save flags; later runs only if something set pending.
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
        // Cleared first so only changes made during this run let start() set the save flags.
        this.pending = false; // nächster Aufruf nur mit Änderung

        // Without a first run or a set groupsDirty the lists are kept, so mappings made here
        // survive leaving and returning.
        if (this.firstRun || this.state.groupsDirty)
            this.reloadGroups(); // liest alle Backup-Items ein
    }

    // Immer nach reloadGroups und nach Modifikation zu rufen
    void refreshAdapters()
    {
        // Adapters and the list exist only once Q0 has run; reloads may come earlier.
        if (primaryAdapter != null)
            primaryAdapter.setItems(this.state.groups);

        if (secondaryAdapter != null)
            secondaryAdapter.setItems(this.state.rooms);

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

        // Other modes leave the holder unchanged.
        if ((mode == 123 || mode == 234))
        {
            // Allgemein, anders als bei den Lampen
            holder.titleView.setText(hueResource.getName());
            holder.countView.setText(hueResource.getLabel());
            holder.iconView.setImageResource(hueResource.getIcon());
            // Ausnahme: Details, je nachdem ob bereits etwas gewählt wurde/ob es überhaupt anwendbar ist

            HueResource.AssignState assignState = hueResource.getAssignState();
            // Create policy is consulted only when the item is neither manually assigned nor
            // marked for creation.
            if (assignState == HueResource.AssignState.MANUALLY_ASSIGNED)
            {
                // manuelle Übersteuerung
                holder.badgeView.setImageResource(2131230894);
                holder.detailView.setText(String.format(Locale.ROOT, this.context.getString(2132017479), hueResource.getAssignedLabel()));
            }
            else if (assignState == HueResource.AssignState.NOT_ASSIGNED_BUT_CREATE)
            {
                // wird ggf. angelegt
                holder.badgeView.setImageResource(2131230891);
                holder.detailView.setText((hueResource.getCreatePolicy() == HueResource.CreatePolicy.CREATE) ? getString(2132017475)
                        : getString(2132017477));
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
    }

    @Override
    public void onItemClick(HueResource hueResource, int id, int pos, int mode) {

        Intent nextIntent;

        switch (mode)
        {
            case 123:
                ArrayList groups = new ArrayList();
                Iterator lIt = groupItems.iterator();
                while (lIt.hasNext())
                {
                    Group curGroup = (Group)lIt.next();
                    // Groups are offered groups whose type is not 1; rooms (case 234) only groups
                    // of type 1.
                    if (curGroup.type != 1)
                        groups.add(curGroup);
                }

                // Dialog öffnen
                this.selectedBackup = hueResource;
                // selectedBackup must be set before the dialog starts, since H0 applies the result
                // to it.
                nextIntent = new Intent(this.getActivity().getApplicationContext(), ActivityBackupGroupsMapping.class);
                nextIntent.putExtra("GROUPS_LIST", groups);
                nextIntent.putExtra("BACKUP_NAME", hueResource.getName());
                nextIntent.putExtra("BACKUP_MODELID", hueResource.getCategory());
                nextIntent.putExtra("BACKUP_TYPE", hueResource.getType());
                nextIntent.putExtra("MODE", hueResource.getAssignState());
                // False only for NOT_ALLOWED, which reloadGroups sets when no member counted.
                nextIntent.putExtra("CREATE_ALLOWED", (hueResource.getCreatePolicy() != HueResource.CreatePolicy.NOT_ALLOWED));
                // The current group id is passed only when the item has an assigned key and is not
                // NOT_ASSIGNED.
                if (hueResource.getAssignedKey().length() > 0 && (hueResource.getAssignState() != HueResource.AssignState.NOT_ASSIGNED))
                    nextIntent.putExtra("THIS_CURRENT_GROUP_ID", hueResource.getAssignedKey());

                // Request-Code muss mit switch zusammenpassen, sonst greift der Receiver nicht
                startActivityForResult(nextIntent, 123);
                break;

            case 234:
                ArrayList _rooms = new ArrayList();
                Iterator _lIt = groupItems.iterator();
                while (_lIt.hasNext())
                {
                    Group curGroup = (Group)_lIt.next();
                    if (curGroup.type == 1)
                        _rooms.add(curGroup);
                }

                // Dialog öffnen
                this.selectedBackup = hueResource;
                nextIntent = new Intent(this.getActivity().getApplicationContext(), ActivityBackupGroupsMapping.class);
                nextIntent.putExtra("GROUPS_LIST", _rooms);
                nextIntent.putExtra("BACKUP_NAME", hueResource.getName());
                nextIntent.putExtra("BACKUP_MODELID", hueResource.getCategory());
                nextIntent.putExtra("BACKUP_TYPE", hueResource.getType());
                nextIntent.putExtra("MODE", hueResource.getAssignState());
                nextIntent.putExtra("CREATE_ALLOWED", (hueResource.getCreatePolicy() != HueResource.CreatePolicy.NOT_ALLOWED));
                if (hueResource.getAssignedKey().length() > 0 && (hueResource.getAssignState() != HueResource.AssignState.NOT_ASSIGNED))
                    nextIntent.putExtra("THIS_CURRENT_GROUP_ID", hueResource.getAssignedKey());

                // Request-Code muss mit switch zusammenpassen, sonst greift der Receiver nicht
                startActivityForResult(nextIntent, 234);
                break;
        }

    }

    @Override
    public void onButtonClick(int id, int mode) {
        switch (mode)
        {
            case 123:
                // Takes the recommendation for every rule whose policy allows creation, manual
                // assignments included. NOT_ALLOWED rules keep their state.
                if (id == R.id.fragment_backup2022_button_am)
                {
                    // alle Doofen automatisch übernehmen wie empfohlen
                    this.pending = true;
                    Iterator gIt = this.state.groups.iterator();
                    while (gIt.hasNext())
                    {
                        HueResource hrCand = (HueResource)gIt.next();
                        if (hrCand.getCreatePolicy() != HueResource.CreatePolicy.NOT_ALLOWED)
                            hrCand.setAssignState(HueResource.AssignState.NOT_ASSIGNED_BUT_CREATE);
                    }
                }
                else
                    if (id == R.id.fragment_backup2022_button_pm)
                    {
                        this.pending = true;
                        Iterator gIt = this.state.groups.iterator();
                        while (gIt.hasNext())
                        {
                            HueResource hrCand = (HueResource)gIt.next();
                            // Applies to every rule, regardless of policy.
                            hrCand.setAssignState(HueResource.AssignState.NOT_ASSIGNED);
                        }
                    }
                break;

            case 234:
                if (id == R.id.fragment_backup2022_button_am)
                {
                    // alle Doofen automatisch übernehmen wie empfohlen
                    this.pending = true;
                    Iterator sIt = this.state.rooms.iterator();
                    while (sIt.hasNext())
                    {
                        HueResource hrCand = (HueResource)sIt.next();
                        if (hrCand.getCreatePolicy() != HueResource.CreatePolicy.NOT_ALLOWED)
                            hrCand.setAssignState(HueResource.AssignState.NOT_ASSIGNED_BUT_CREATE);
                    }
                }
                else
                    if (id == R.id.fragment_backup2022_button_pm)
                    {
                        this.pending = true;
                        Iterator sIt = this.state.rooms.iterator();
                        while (sIt.hasNext())
                        {
                            HueResource hrCand = (HueResource)sIt.next();
                            hrCand.setAssignState(HueResource.AssignState.NOT_ASSIGNED);
                        }
                    }
                break;
        }

        // Redraws for any button, also for an id that changed nothing.
        this.concatAdapter.notifyDataSetChanged();
        this.recyclerView.invalidate();
    }
}
