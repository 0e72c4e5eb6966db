/*
 * Transparent loader, started with a widget id, that refreshes the widget's bridge and then opens
 * ActivityPopupLight for the widget's group. onCreate looks up the widget config and its bridge in
 * GlobalData. onResume starts a BridgeRefreshTask whose callback records the status, then opens
 * the popup on success or shows a toast on failure. The activity finishes in both cases.
 */
package de.dravilix.all4hue.activities;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import app.hue.ui.AppUtils;
import app.hue.ui.Group;
import app.hue.ui.WidgetConfig;

import bridge.api.BridgeRefreshTask;

import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;

public class ActivityLoading extends AppCompatActivity {

    private WidgetConfig light = null;
    private Bridge bridge = null;
    private GlobalData globalData = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        globalData = (GlobalData) getApplicationContext();
        setContentView(2131624001);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // Stays RESULT_CANCELED, because nothing in this activity sets another result.
        setResult(RESULT_CANCELED, getIntent());
        Bundle extras = getIntent().getExtras();
        int widgetId = extras.getInt("EXTRA_WIDGET_ID");

        // The widget id must be known to GlobalData, since its bridge field is read at once to
        // find the bridge.
        light = globalData.findWidgetById(widgetId);
        bridge = globalData.findBridgeByMac(light.bridge);

        // Lets a touch outside the window close the loader while it waits.
        setFinishOnTouchOutside(true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so each return to this activity starts a fresh refresh.
        final BridgeRefreshTask.RefreshRequest bridgeParam = new BridgeRefreshTask.RefreshRequest(bridge, globalData.preferences.spareFlagH,
                new BridgeRefreshTask.ResultCallback() {
                    @Override
                    public void onResult(int status, String errorMsgInternal, String errorMsgUser) {
                        bridge.getSettings().setStatus(status);
                        // Status 0 counts as success. If the widget's group is not found on the
                        // bridge, nothing opens and the activity still finishes.
                        if (status == 0) {
                            Group group = bridge.getGroup(light.group);
                            if (group != null) {
                                // Dialog zum Anpassen der Farbe erzeugen
                                Intent intent = new Intent(getApplicationContext(), ActivityPopupLight.class);
                                intent.putExtra( "EXTRA_GROUP", group);
                                intent.putExtra( "EXTRA_IP", bridge.getSettings().getSerialNumber());
                                intent.putExtra( "EXTRA_USERNAME", bridge.getSettings().getAppKey());
                                intent.putExtra( "EXTRA_MAC", bridge.getSettings().getMacRaw());
                                intent.putExtra("EXTRA_START_MODE_XY", true );
                                intent.putExtra("EXTRA_LARGE_VIEW", false);
                                startActivity(intent);
                            }
                        }
                        else {
                            AppUtils.showShortToast(getApplicationContext(), globalData.getString(2132017581));
                        }

                        // Reached in every outcome, so the loader never stays open after the
                        // refresh answers.
                        finish();
                    }
                });

        BridgeRefreshTask refresher = new BridgeRefreshTask();
        refresher.execute(bridgeParam);
    }
}
