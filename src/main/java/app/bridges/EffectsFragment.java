/*
 * Shows the effects that can run in the background in a sectioned list, and lets the user start,
 * stop, restart and configure them. Taps from HueEffectAdapter either open a popup menu
 * (ActivityPopup) or go straight to activateEffect, which checks the effect's bridge for
 * connection, configuration, firmware and a session id before starting the effect. Results from
 * the popup, configuration, options menu and push-link activities all return through
 * onActivityResult, keyed by request code, and selectedEffect remembers which effect the menu
 * belongs to. A broadcast receiver, registered in onResume and removed in onPause, redraws the
 * list on update and error broadcasts, and every redraw may raise the dialog about aborted
 * effects. An optional help panel sits above the list until the user dismisses it.
 */
package app.bridges;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.adapter.ActionRowAdapter;
import app.adapter.ItemAdapter;
import app.hue.ui.IdLabel;
import app.hue.ui.MessageDialogFragment;
import app.hue.ui.NamedItem;
import app.hue.ui.SpacingDecoration;
import app.hue.ui2.HueEffectAdapter;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.activities.ActivityHelp;
import de.dravilix.all4hue.activities.ActivityPopup;
import de.dravilix.all4hue.activities.ActivityPushLink;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;
import de.dravilix.all4hue.effects.HueEffect;

import java.util.ArrayList;

public class EffectsFragment
        extends BaseFragment
        implements HueEffectAdapter.OnEffectSelectedListener, ActionRowAdapter.ButtonListener
{

    /**
     * This is the tag of the help panel section. An empty tag means no panel, so btn_more has
     * nothing to remove.
     */
    private String                      pendingTag = "";
    /**
     * Holds only the background-capable effects from globalData.effects. It is filled in
     * onCreateView and handed to effectAdapter on every refreshList.
     */
    private ArrayList                   effectList = new ArrayList();
    private HueEffectAdapter            effectAdapter = null;
    /**
     * Section container set on the RecyclerView: the optional help panel section comes first,
     * followed by the effect section.
     */
    private ItemAdapter                 adapterWrapper = new ItemAdapter();
    private MyRecyclerView              recyclerView = null;
    private View                        rootView = null;

    /**
     * Both filters go to the same receiver in onResume, one registration per filter.
     */
    public IntentFilter updateFilter = new IntentFilter( "EXTRA_ACTION_UPDATE_EFFECTS" );
    public IntentFilter errorFilter = new IntentFilter( "EXTRA_ACTION_ERROR" );
    /**
     * Effect last opened in the popup menu; the popup returns only an index, so the 12345 and 1235
     * results act on this field.
     */
    private HueEffect selectedEffect = null;
    /**
     * Kept so showRestartDialog does not open a second dialog while one is still showing.
     */
    private AlertDialog restartDialog = null;


    // BroadcastReceiver um die Liste mit den Effekten zu aktualisieren
    private BroadcastReceiver effectReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive( Context context, Intent intent )
        {
            String action = intent.getAction();

            if( action.equals("EXTRA_ACTION_UPDATE_EFFECTS") )
            {   // nur die Effekt-Liste aktualisieren
                refreshList();
            }
            else if( action.equals("EXTRA_ACTION_ERROR") )
            {   // Command-Fehler anzeigen
                // Both the redraw and the error dialog are run through runOnUiThread, so they
                // happen on the main thread.
                getActivity().runOnUiThread( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        refreshList();

                        MessageDialogFragment msg = MessageDialogFragment
                                .createFromResources( getActivity(), R.string.gline_error, R.string.effect_command_err );
                        msg.setNegativeButton( R.string.ok, null );
                        msg.showDialog( getFragmentManager() );
                    }
                });
            }
        }
    };


    // Hilfesystem öffnen
    private void openHelp()
    {
        Intent intent = new Intent( context, ActivityHelp.class );
        // Featureliste anlegen
        ArrayList<NamedItem> featuresList = new ArrayList<>();
        // These five title/help pairs, in this order, become the entries of the help screen;
        // effects.htm is passed as the link and the help title as the screen title.
        featuresList.add( new NamedItem( context, R.string.effects_title_long, R.string.effects_help_long ) );
        featuresList.add( new NamedItem( context, R.string.effects_running_title, R.string.effects_running_help ) );
        featuresList.add( new NamedItem( context, R.string.effects_watch_title, R.string.effects_watch_help ) );
        featuresList.add( new NamedItem( context, R.string.effects_sequence_title_long, R.string.effects_sequence_help_long ) );
        featuresList.add( new NamedItem( context, R.string.effects_pendingcmds_title, R.string.effects_pendingcmds_help ) );
        // Intent füllen
        intent.putExtra( "EXTRA_ITEMS", featuresList );
        intent.putExtra( "EXTRA_LINK", "effects.htm");
        intent.putExtra( "EXTRA_TITLE", getString(R.string.effects_help) );
        startActivity( intent );
    }


    // Selektierter Effekt Starten/Stoppen
    private void activateEffect( HueEffect effect )
    {
        // Toggles by state: a running effect is only stopped (else branch). A stopped one goes
        // through the checks below in order, and any check that fails shows a dialog, redraws and
        // returns without starting the effect.
        if( ! effect.isRunning() )
        {   // Effekt wird noch nicht aufgeführt
            // vor dem Start erst mal alle abbrechen...
            stopAllEffects();

            // ... und erst danach neu starten
            Bridge selectedBridge = globalData.findBridgeByMac( effect.getMac() );
            // Falls back to the currently selected bridge when no bridge matches the effect's MAC.
            if( selectedBridge == null ) selectedBridge = globalData.getSelectedBridge();
            // A non-zero bridge status counts as no connection.
            if( selectedBridge.getSettings().getStatus() != 0 )
            {   // ...dann Fehler melden
                MessageDialogFragment msg = MessageDialogFragment
                        .createFromResources( getActivity(), R.string.gline_error, R.string.effect_connect_err );
                msg.setNegativeButton( R.string.ok, null );
                msg.showDialog( getFragmentManager() );

                refreshList();  // Liste neu anzeigen, um evt. Icon(Ansicht) zu ändern
                return;
            }

            // Prüfen, ob der Effekt an der Bridge unterstützt wird
            if( effect.isBackgroundCapable() )
            {
                // Only background-capable effects must be configured; other effects skip this and
                // the firmware checks and go straight to startFromActivity.
                if( !effect.isConfigured() )
                {   // Effekt nicht unterstützt
                    MessageDialogFragment msg = MessageDialogFragment
                            .createSimple( getActivity(), effect.title, getString(R.string.effects_not_supported) );
                    msg.setNegativeButton( R.string.ok, null );
                    msg.showDialog( getFragmentManager() );

                    refreshList();  // Liste neu anzeigen, um evt. Icon(Ansicht) zu ändern
                    return;
                }

                // Version prüfen
                int fw_major = selectedBridge.getSettings().versionMajor;
                int fw_minor = selectedBridge.getSettings().versionMinor;
                // Allows firmware 1.22 and above: 1.21 gives major 1, minor 21 and fails; 1.22
                // passes the second test; 2.0 passes the first; 0.30 fails both.
                if( fw_major >=2 || (fw_major == 1 && fw_minor>=22) )
                {   // Version mindestens 1.22, somit sind Effekte erlaubt
                    // prüfen, ob der Effect sich auch anmelden kann...
                    if( selectedBridge.getSettings().getSessionId().length() == 0 )
                    {   // ...der Effect muss erst angemeldet werden:
                        // An empty session id means the effect cannot sign in yet. The dialog
                        // offers push-link, whose result (request 98765) stores the new client key
                        // as session id, so a later attempt can pass this check.
                        MessageDialogFragment msg = MessageDialogFragment
                                .createSimple( getActivity(), selectedBridge.getSettings().name,
                                                String.format(getString(R.string.effects_need_pushlink), selectedBridge.getSettings().name));
                        // The listener's arguments are read from the bridge settings when the
                        // dialog is built, not when the button is clicked.
                        msg.setNegativeButton( R.string.push_link, new PushLinkClickListener(
                                        selectedBridge.getSettings().getSerialNumber(), selectedBridge.getSettings().getMacRaw(),
                                        selectedBridge.getSettings().getPort(), selectedBridge.getSettings().supportsHttps(),
                                        selectedBridge.getSettings().name ) );
                        msg.setNeutralButton( R.string.ok, null );
                        msg.showDialog( getFragmentManager() );

                        refreshList();  // Liste neu anzeigen, um evt. Icon(Ansicht) zu ändern
                        return;
                    }
                }
                else
                {   // Version älter als 1.22, Effekte sind nicht erlaubt
                    MessageDialogFragment msg = MessageDialogFragment.createSimple( getActivity(),
                            selectedBridge.getSettings().name, getString( R.string.effects_need_update ) );
                    msg.setNegativeButton( R.string.ok, null );
                    msg.showDialog( getFragmentManager() );

                    refreshList();  // Liste neu anzeigen, um evt. Icon(Ansicht) zu ändern
                    return;
                }
            }

            // Effect-Check OK! Prüfung jetzt Effektabhängig
            if(  effect.startFromActivity( mainActivity )  )
            {   // Effect-Parameter sind OK, kann gestart werden
                // start() runs only when startFromActivity accepts the effect's parameters;
                // otherwise the effect stays stopped and only the list is redrawn.
                effect.start();
                // Counted after start(), so the toast shows whenever at least one effect reports
                // running, including the one just started.
                if( globalData.countRunningEffects() > 0 )
                {   // Hinweis anzeigen
                    Toast.makeText(context, context.getString(R.string.routine_run), Toast.LENGTH_LONG).show();
                }
            }
        }
        else
        {   // Effekt war noch aktiv und wird jetzt gestoppt...
            effect.stop();
        }

        // Reached after a stop or after a start attempt that passed the checks; the early returns
        // above do their own redraw.
        refreshList();  // Liste neu anzeigen, um evt. Icon(Ansicht) zu ändern
    }


    // Menü zum Effekt anzeigen
    public void showEffectMenu( HueEffect effect, int pos )
    {
        // Remembered for onActivityResult, since the popup hands back only the index of the chosen
        // entry.
        selectedEffect = effect;

        // Selection List aufbauen
        ArrayList items = new ArrayList();
        // Entry order fixes the indices handled under request 12345: 0 start/stop, 1 restart, 2
        // reconfigure.
        items.add( selectedEffect.isRunning() ?
                new IdLabel( context.getString(R.string.stop_effect), R.drawable.ic_stop_effect ) :
                new IdLabel( context.getString(R.string.start_effect), R.drawable.ic_start_effect ) );
        items.add( new IdLabel( context.getString(R.string.restart_effect), R.drawable.ic_refresh) );
        items.add( new IdLabel( context.getString(R.string.reconfigure_effect), R.drawable.ic_edit ) );

        Intent intent = new Intent( context, ActivityPopup.class );
        intent.putExtra( "EXTRA_ENTRY_LIST", items );
        intent.putExtra( "EXTRA_TITLE", selectedEffect.title );
        startActivityForResult( intent, 12345 );
    }


    public void stopAllEffects()
    {
        // Stops every effect in globalData.effects, not just the background-capable ones shown in
        // the list.
        for( int e=0; e<globalData.effects.size(); e++ )
        {
            HueEffect effect = (HueEffect) globalData.effects.get( e );
            effect.stop();
        }
    }


    /**
     * Needs onCreateView to have run, since effectAdapter and recyclerView are set there;
     * onResume, the receiver and activateEffect all call it.
     */
    public void refreshList()
    {
        // Liste mit den Effekten aktualisieren
        effectAdapter.updateEffects( effectList );
        // Notifying the wrapper rather than effectAdapter rebinds every section, the help panel
        // included.
        adapterWrapper.notifyDataSetChanged();
        recyclerView.invalidate();

        // Prüfen, ob eine Benachrichtigung beim Update der Effektliste angezeigt werden soll
        showRestartDialog();
    }


    // Click auf einen gestarteten/gestoppten Effekt oder das Kontextmenü geöffnet
    @Override
    public void onEffectSelected( HueEffect effect, int pos, int id )
    {
        // The view id inside the effect row picks the action: the text area opens the menu, and
        // the toggle starts or stops the effect directly.
        switch( id )
        {
        case R.id.effect_texts_container:
            showEffectMenu( effect, pos );
            break;

        case R.id.effect_toggle:
            activateEffect( effect );
            break;

        }
    }


    // Button geklickt
    @Override
    public void onButtonClicked( int id )
    {
        switch( id )
        {
            // action_button is the help panel's own button and opens help; btn_more hides the
            // panel for good by clearing headerEffects and saving, so onCreateView skips the panel
            // next time.
            case R.id.action_button:
                openHelp();
                break;

            case R.id.btn_more:
                globalData.preferences.headerEffects = false;
                if( pendingTag.length()>0 )
                { // Zeile mit der Hilfe jetzt entfernen...
                    adapterWrapper.removeSection( pendingTag );
                    pendingTag = "";    // ... und die Referenz löschen
                }
                globalData.saveAll();   // Propertys jetzt Speichern
                adapterWrapper.notifyDataSetChanged();   // gesamten Adapter informieren
                recyclerView.invalidate();
                break;
        }
    }


    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        super.onActivityResult( requestCode, resultCode, data );

        switch( requestCode )
        {
            // Result of the effect menu built in showEffectMenu; the chosen index arrives as
            // EXTRA_SELECTED, defaulting to -1 when absent.
            case 12345:   // ...für den Effekt-Selection Dialog
                if( resultCode != Activity.RESULT_OK )
                    return;

                Bundle enter_pos = data.getExtras();	// Ausgewählten Eintrag zurück holen
                if( enter_pos == null ) return;

                int select_value = enter_pos.getInt( "EXTRA_SELECTED", -1 );
                if( select_value <= -1 ) {                   // Prüfen, ob ein Fehlerwert zurück kam
                    return;
                }

                switch( select_value )
                {
                    case 0: // Effekt-Ein/-Aus
                        activateEffect( selectedEffect );
                        break;

                    case 1: // Effekt neu starten
                        // Stopping first means restartEffect finds the effect not running once
                        // stop has taken hold, so activateEffect takes its start path, including
                        // stopAllEffects and every check.
                        selectedEffect.stop();
                        restartEffect(selectedEffect);
                        break;

                    case 2:
                        configureEffect(selectedEffect);
                        break;
                }
                break;

            // Result of a configuration screen: its extras are fed into
            // selectedEffect.restoreState and the result is persisted.
            case 1235:	// Parameter für den Effekt übernehmen
                if( resultCode != Activity.RESULT_OK )
                    return;

                Bundle content = data.getExtras();
                if( content == null ) return;

                selectedEffect.restoreState( content );
                globalData.saveAll();
                break;

            // Options popup from onOptionsItemSelected. Index 0 sets preferences.fragment to 7 and
            // saves; index 1 opens help and returns without saving; any other index is ignored.
            case 2345:   // Auswahl aus dem Optionsmenü
                if( resultCode != Activity.RESULT_OK )
                    return;

                Bundle bundle = data.getExtras();
                if( bundle == null ) return;

                int selected = bundle.getInt( "EXTRA_SELECTED", -1 );
                if( selected <= -1 )
                    return;

                switch( selected )
                {
                    case 0: // Anleitung starten
                        globalData.logContent( "action", "effects_start" );
                        globalData.preferences.fragment = 7;
                        break;

                    case 1: // Hilfe!!
                        globalData.logContent( "action", "effects_help" );
                        openHelp();
                        return;

                    default:
                        return;
                }
                globalData.saveAll();
                break;

            // Push-link result from the activity started by PushLinkClickListener.
            case 98765:		// PushLink
                if( selectedEffect == null )
                    return;
                if( resultCode != Activity.RESULT_OK )
                    return;
                // Parameter holen
                Bundle parameter = data.getExtras();
                if( parameter == null ) return;
                // Parameter auswerten
                String uname = parameter.getString( "EXTRA_USERNAME", "" );
                String ckey = parameter.getString( "EXTRA_CLIENTKEY", "" );
                String mac = parameter.getString( "EXTRA_MAC", "" );
                String ip = parameter.getString( "EXTRA_IP", "" );
                // Username, IP and MAC must be non-empty. An empty client key is still stored
                // below as session id, which leaves the session-id check in activateEffect
                // failing.
                if( uname.length()<=0 || ip.length()<=0 || mac.length()<=0 )
                    return;

                // Die neuen Anmeldedaten zuweisen
                Bridge pushBridge = globalData.findBridgeByMac( mac );
                if( pushBridge == null )
                    return;
                else
                {
                    // The username becomes the bridge's app key and the client key its session id,
                    // then both are saved.
                    pushBridge.getSettings().setAppKey(uname);
                    pushBridge.getSettings().setSessionId(ckey);
                }
                globalData.saveAll();
                break;
        }
    }


    @Override
    public void onCreateOptionsMenu( Menu menu, MenuInflater inflater )
    {
        inflater.inflate( R.menu.options_menu, menu );
    }


    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        super.onCreateView( inflater, container, savedInstanceState );

        rootView = inflater.inflate( R.layout.recyclerview_layout, container, false );
        // Liste
        recyclerView = (MyRecyclerView) rootView.findViewById( R.id.my_recycler_view );
        recyclerView.setHasFixedSize( true );

        // Panel mit der Hilfe ist evt. noch aktiv?
        if( globalData.preferences.headerEffects )
        {
            // The help panel is built only while headerEffects is true. Its section tag is kept in
            // pendingTag so btn_more can remove it later.
            ActionRowAdapter actionRow = new ActionRowAdapter( context, getString(R.string.effects_panel_title),
                    getString(R.string.efx_sequence_caption), getString(R.string.button_show), 0, false );
            actionRow.setActionListener( this );
            pendingTag = adapterWrapper.addSection( actionRow );
        }

        // alle Effekte auflisten, die derzeit gültig sind
        for( int e=0; e<globalData.effects.size(); e++ )
        {
            // Only background-capable effects go into effectList; the rest stay in
            // globalData.effects but are not shown.
            HueEffect effect = (HueEffect) globalData.effects.get( e );
            if( effect.isBackgroundCapable() )
                effectList.add( effect );
        }

        // Header and empty-list texts go to the adapter. It is added after the panel section, so
        // it appears below the panel.
        effectAdapter = new HueEffectAdapter( context,
                getString(R.string.hue_effects), getString(R.string.no_effects),
                effectList, R.layout.ui_header );
        effectAdapter.setOnEffectSelectedListener(this);
        adapterWrapper.addSection( effectAdapter );

        // Abstand zwischen den Einträgen
        recyclerView.addItemDecoration( new SpacingDecoration( getResources().getDimensionPixelOffset(R.dimen.vertical_item_spacing) ) );

        recyclerView.setAdapter( adapterWrapper );

        // Without this call, the framework would not invoke onCreateOptionsMenu and
        // onOptionsItemSelected for this fragment.
        setHasOptionsMenu( true );  // Das Fragment hat das OptionsMenu

        return rootView;
    }


    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        int itemId = item.getItemId();

        switch( itemId )
        {
            // The two entries map to indices 0 and 1 handled under request 2345.
            case R.id.save:   // Auswahl Anleitung/Hilfe anzeigen

                ArrayList items = new ArrayList();
                items.add( new IdLabel( getString(R.string.retrieve_help),R.drawable.ic_tutorial ) );
                items.add( new IdLabel( getString(R.string.help_title),R.drawable.ic_edit ));

                Intent intent = new Intent( context, ActivityPopup.class );
                intent.putExtra( "EXTRA_ENTRY_LIST", items );
                intent.putExtra( "EXTRA_TITLE", getString(R.string.lights_tutorial_title) );
                startActivityForResult( intent, 2345 );
        }

        // Returns true for every item, including ids other than save.
        return true;
    }


    @Override
    public void onPause()
    {	// Abmelden des Receivers
        // unregisterReceiver removes both filter registrations made in onResume in one call.
        getActivity().unregisterReceiver( effectReceiver );

        super.onPause();
    }


    @Override
    public void onResume()
    {
        super.onResume();
        // The list is redrawn on every resume, before the receivers are registered.
        refreshList();

        // From SDK 26 (O) up, RECEIVER_NOT_EXPORTED is passed; older versions use the two-argument
        // form.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
        {
            getActivity().registerReceiver( effectReceiver, updateFilter,  Context.RECEIVER_NOT_EXPORTED);
            getActivity().registerReceiver( effectReceiver, errorFilter,  Context.RECEIVER_NOT_EXPORTED);
        }
        else
        {
            getActivity().registerReceiver( effectReceiver, updateFilter);
            getActivity().registerReceiver( effectReceiver, errorFilter);
        }
    }


    @Override
    public int getTitleResId()
    {
        return R.string.app_name_effects;
    }


    // Effekt (neu) starten
    public void restartEffect( HueEffect effect )
    {
        // A running effect is stopped first because activateEffect toggles by state, so this makes
        // it start the effect instead of stopping it.
        if( effect.isRunning() )
            effect.stop();

        activateEffect( effect );
    }


    // Effekt konfigurieren
    public void configureEffect( HueEffect effect )
    {
        // openConfig is given this fragment; a result with request code 1235 is applied in
        // onActivityResult.
        effect.openConfig( this );
    }


    // Hinweis anzeigen, wenn Effekte abgebrochen wurden
    public void showRestartDialog()
    {
        // Shown only when the aborted count is above zero and effectAbortedSuppress is true. The
        // negative button sets that flag to false, which ends these prompts.
        if( globalData.preferences.getEffectAborted() <= 0 )
            return; // fertig...
        if( !globalData.preferences.effectAbortedSuppress )
            return;

        // Zähler zurücksetzen und speichern
        globalData.preferences.resetEffectAborted();
        globalData.saveAll();

        // A dialog that is already showing is left in place rather than replaced.
        if( restartDialog == null || !restartDialog.isShowing() )
        {   // Dialog erzeugen
            AlertDialog.Builder adb = new AlertDialog.Builder( mainActivity, AlertDialog.THEME_HOLO_LIGHT );
            adb.setCancelable( true );
            adb.setTitle( R.string.no_effect_title );
            adb.setMessage( R.string.no_effect_message );
            // The positive button only closes the dialog; the negative button turns the prompt off
            // through ResetPromptClickListener.
            adb.setPositiveButton(getString(R.string.keep_aborted_effects), new EmptyClickListener() );
            adb.setNegativeButton( getString(R.string.once_more_restart_effects), new ResetPromptClickListener() );
            restartDialog = adb.create();
            restartDialog.show();
        }
    }


    // Bei Klick einfach nur schliessen
    private final class EmptyClickListener implements DialogInterface.OnClickListener
    {
        @Override
        public void onClick( DialogInterface dialog, int which )
        {   // ignorieren
        }
    }


    // Negativer Knopf geklickt
    private final class ResetPromptClickListener implements DialogInterface.OnClickListener
    {
        @Override
        public void onClick( DialogInterface dialog, int which )
        {   // Hinweis abschalten
            // With this flag false, showRestartDialog returns early from now on.
            globalData.preferences.effectAbortedSuppress = false;

            // Properties speichern
            globalData.saveAll();
        }
    }


    // PushLink Dialog für Effekte
    private final class PushLinkClickListener implements DialogInterface.OnClickListener
    {
        /**
         * These values are forwarded as extras to ActivityPushLink; port and ssl start at 443 and
         * true.
         */
        String ip = "";
        String mac = "";
        String name = "";
        int port = 443;
        boolean ssl = true;

        public PushLinkClickListener( String ip_address, String mac_address, int api_port, boolean use_ssl, String bridge_name )
        {
            this.ip = ip_address;
            this.mac = mac_address;
            this.name = bridge_name;
        }

        @Override
        public void onClick( DialogInterface dialog, int which )
        {   // Verbindung zur Bridge zum Anmelden eines Effektes aufnehmen
            // EXTRA_CLIENTKEY is sent as true. The result returns to onActivityResult under 98765,
            // where the username and client key are stored on the bridge matching the returned
            // MAC.
            Intent pushlink = new Intent( getActivity(), ActivityPushLink.class );
            pushlink.putExtra( "EXTRA_IP", ip );
            pushlink.putExtra( "EXTRA_MAC", mac );
            pushlink.putExtra( "EXTRA_PORT", port );
            pushlink.putExtra( "EXTRA_SSL", ssl );
            pushlink.putExtra( "EXTRA_NAME", name );
            pushlink.putExtra( "EXTRA_CLIENTKEY", true );
            startActivityForResult( pushlink, 98765 );
        }
    }


}
