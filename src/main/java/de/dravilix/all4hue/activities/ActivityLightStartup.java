/*
 * Lets the user pick the mode a light takes when it is switched on, and returns that choice to the
 * calling activity. onCreate reads the light and its index from the intent extras, builds four
 * fixed options plus an optional fifth, and preselects the light's current startup mode. Clicks in
 * the list update startupMode. In mode 4, the row button instead opens ActivityPopupLight, and
 * onActivityResult writes the chosen colour into lightState. The OK menu item or the back dialog
 * sends the result through confirmOrReturnResult; any other exit keeps the RESULT_CANCELED set in
 * onCreate.
 */
package de.dravilix.all4hue.activities;

import androidx.appcompat.app.AppCompatActivity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import app.adapter.ItemAdapter;
import app.adapter.SelectableListAdapter3;
import d2.LightInfo;
import app.hue.ui.LightState;
import app.hue.ui.MessageDialogFragment;
import app.hue.ui.NamedItem;
import app.hue.ui.SpacingDecoration;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;

/**
 * Startstate des Leuchtmittels bestimmen
 */
public class ActivityLightStartup extends AppCompatActivity implements SelectableListAdapter3.ItemClickListener {

    /**
     * Option rows shown in the list. A row's index is the startup mode it stands for, so index 4
     * exists only when onCreate adds the fifth item.
     */
    private ArrayList lightItems = new ArrayList();
    private SelectableListAdapter3 optionsAdapter = null;
    private ItemAdapter recyclerAdapter = new ItemAdapter();
    private MyRecyclerView recyclerView = null;

    private GlobalData globalData = null;
    private LightInfo light = null;                            // Leuchtmittel
    /**
     * Refers to the same object as light.colorState, so colour changes made here travel back
     * inside the returned light as well.
     */
    private LightState lightState = null;                  // Gewünschter Zustand beim Einschalten

    /**
     * Index of the selected option row. It is overwritten in onCreate from light.startupMode and
     * by each selecting click.
     */
    private int startupMode = 1;

    /**
     * Set by any click in the option group; it decides whether back asks before leaving.
     */
    private boolean changed = false;
    /**
     * Passed in by the caller and returned unchanged with the result; it is -1 when the extra is
     * missing.
     */
    private int lightIndex = -1;


    // Buttonclick: Ergebnisse erzeugen

    private void confirmOrReturnResult() {
        // Mode 0 is never returned: a message dialog with only a negative button is shown and the
        // activity stays open.
        if (startupMode == 0) {
            MessageDialogFragment dialog = MessageDialogFragment.createFromResources(this, 2132018424, 2132018423);
            dialog.setNegativeButton(2132017799, null);
            dialog.showDialog(getFragmentManager());
        }
        else {
            // The extras are added to the same Intent object that was just handed to setResult, so
            // the caller receives them alongside its own original extras.
            Intent intent = getIntent();
            setResult(RESULT_OK, intent);
            intent.putExtra("EXTRA_LIGHT_INDEX", lightIndex);
            intent.putExtra("EXTRA_LIGHT", light);
            intent.putExtra("EXTRA_LIGHTSTATE_STARTUP", lightState);
            intent.putExtra("EXTRA_STARTUP_MODE", startupMode);
            finish();
        }
    }

    // Callbacks

    private final class ReturnClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Sends the result as if OK had been chosen, which for mode 0 shows the notice instead
            // of finishing.
            confirmOrReturnResult();
        }
    }

    private final class ExitClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Leaves without sending, so the caller gets the RESULT_CANCELED set in onCreate.
            finish();
        }
    }

    @Override
    public void onItemClick(NamedItem item, int index, int viewId, int groupId) {
        // 1234 is the group id given to optionsAdapter in onCreate; clicks from any other group
        // only refresh the list.
        if (groupId == 1234) {
            changed = true;

            // In mode 4 a click on the row's button opens the colour popup instead of selecting. Every
            // other click selects the clicked mode.
            if (viewId == R.id.BTN_ACTION1 && startupMode == 4) {

                // Farbe/Wert des Leuchtmittels vorselektieren
                boolean xyMode;
                // If lightState holds no colour yet (mode 0), the light's current colour
                // temperature or xy value is copied in, depending on whether the light is
                // colour-temperature only. Mode 2 opens the popup in temperature mode; any other
                // mode opens it in xy mode.
                if (lightState.getMode() == 0) {
                    if (light.type == LightInfo.LightType.TYPE_CT) {
                        xyMode = false;
                        lightState.setColorTemp(light.state.getColorTemp());
                    } else {
                        xyMode = true;
                        lightState.setXy(light.state.getXy());
                    }
                } else if (lightState.getMode() != 2) {
                    xyMode = true;
                } else {
                    xyMode = false;
                }

                // Dialog zum Anpassen der Farbe erzeugen
                Intent intent = new Intent(this, ActivityPopupLight.class);
                intent.putExtra("EXTRA_LIGHT", light);
                intent.putExtra("EXTRA_IP", globalData.getSelectedBridgeIp());
                intent.putExtra("EXTRA_USERNAME", globalData.getSelectedBridgeKey());
                intent.putExtra("EXTRA_MAC", globalData.getSelectedBridgeId());
                // The popup is sized from this window; for example, a decor view 2000 px high
                // gives a height of 1800 px.
                intent.putExtra("EXTRA_PARENT_HEIGHT", (int) (0.9f * getWindow().getDecorView().getHeight()));
                intent.putExtra("EXTRA_PARENT_WIDTH", getWindow().getDecorView().getWidth());
                intent.putExtra("EXTRA_START_MODE_XY", xyMode);
                intent.putExtra("EXTRA_LARGE_VIEW", true);
                intent.putExtra("EXTRA_CANCEL_WITH_TOUCH_OUTSIDE", false);
                // Request code 5678 is the one onActivityResult checks before applying the chosen
                // colour.
                startActivityForResult(intent, 5678);

            } else {
                // The row index becomes the mode; for example, tapping the third row sets mode 2.
                startupMode = index;
                optionsAdapter.selectItem(index);
            }
        }

        recyclerAdapter.notifyDataSetChanged();
        recyclerView.invalidate();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled popup or any other request code leaves lightState unchanged.
        if (requestCode == 5678 && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                int bri = bundle.getInt("EXTRA_RETURN_BRI" );
                // A missing colour temperature reads as -1 and marks an xy result; brightness
                // reads as 0 when absent.
                int ct = bundle.getInt("EXTRA_RETURN_CT", -1);
                if (ct == -1) {  // XY-Mode
                    float x = bundle.getFloat("EXTRA_RETURN_X");
                    float y = bundle.getFloat("EXTRA_RETURN_Y");
                    lightState.setBrightness(bri);
                    lightState.setXy(new float[] {x, y});
                }
                else {
                    lightState.setBrightness(bri);
                    lightState.setColorTemp(ct);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // If nothing was clicked, the activity just closes with the cancelled result.
        if (!changed) {
            finish();
        }
        else {
            // Dialog anzeigen, ob die Ergebnisse übermittelt oder der Vorgang abgebrochen werden soll
            MessageDialogFragment dialog = MessageDialogFragment.createFromResources(this, 2132017773, 2132017255);
            dialog.setNegativeButton(2132017799, new ReturnClickListener());   // Ergebnis senden
            dialog.setNeutralButton(2132017788, new ExitClickListener());  // Activity beenden
            dialog.showDialog(getFragmentManager());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131623964);
        globalData = (GlobalData) getApplicationContext();

        // Every way of leaving that does not pass through confirmOrReturnResult reports
        // RESULT_CANCELED with the request intent.
        setResult(RESULT_CANCELED, getIntent());

        // Toolbar befüllen
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // RecyclerView erzeugen
        recyclerView = (MyRecyclerView) findViewById(R.id.recyclerViewForList);

        Bundle extras = getIntent().getExtras();
        lightIndex = extras.getInt("EXTRA_LIGHT_INDEX", -1);
        // The intent must carry EXTRA_LIGHT, since light, light.state and light.colorState are
        // used below without checks.
        light = (LightInfo) extras.getSerializable("EXTRA_LIGHT");
        lightState = light.colorState;
        startupMode = light.startupMode;

        // Items anlegen
        lightItems.add(new NamedItem(getString(2132018439), getString(2132018438), "", 0));
        lightItems.add(new NamedItem(getString(2132018435), getString(2132018434), "", 0));
        lightItems.add(new NamedItem(getString(2132018433), getString(2132018432), "", 0));
        lightItems.add(new NamedItem(getString(2132018431), getString(2132018430), "", 0));

        // Eigenen Modus nur zeigen, sofern wir über die nötigen Infos verfügen
        if (light.state.getMode() != 0 || light.state.isBrightnessSet()) {
            // This fifth row is index 4, the mode whose row button opens the colour popup.
            lightItems.add(new NamedItem(getString(2132018429), getString(2132018428), "", 0, getString(2132018427)));
        }

        // Adapter anlegen
        optionsAdapter = new SelectableListAdapter3(this, lightItems, getString(2132018437), getString(2132018436), 1234, R.layout.list_item_checkable);
        optionsAdapter.setUseAltIcons(true);
        optionsAdapter.setSelectable(true);
        optionsAdapter.setClickListener(this);
        recyclerAdapter.addSection(optionsAdapter);
        optionsAdapter.selectItem(startupMode);   // damit ein Item vorselektiert ist

        recyclerView.addItemDecoration(new SpacingDecoration(getResources().getDimensionPixelOffset(2131165212)));
        recyclerView.setAdapter(recyclerAdapter);

        // Back-Button anzeigen
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ok, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // OK returns the result. The toolbar up arrow behaves like back, including the confirm
        // dialog when something changed.
        switch (item.getItemId()) {
            case R.id.action_ok:
                confirmOrReturnResult();
                break;
            case android.R.id.home:
                onBackPressed();
                break;
            default:
        }

        return super.onOptionsItemSelected(item);
    }
}
