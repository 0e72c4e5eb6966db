/*
 * Shows one light's details, received as a serialized LightInfo under EXTRA_LIGHT, and lets the
 * user rename it. The result starts out as RESULT_CANCELED with the launching intent. The check
 * button replaces that with RESULT_OK plus the edited name under EXTRA_LIGHT_NAME and finishes.
 * Back compares the edited name with lightData.name and asks before discarding a change. Model,
 * manufacturer and the three capability texts are read-only and chosen from the LightInfo fields.
 */
package de.dravilix.all4hue.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import de.dravilix.all4hue.R;
import d2.LightInfo;
import de.dravilix.all4hue.data.GlobalData;

public class ActivityLightProperties extends androidx.appcompat.app.AppCompatActivity {
    private static final String TAG = ActivityLightProperties.class.getSimpleName();

    // GlobalData holds application wide data/settings and objects
    GlobalData globalData = null;

    // ActionBar
    private android.support.v7.app.a_2 actionBar = null;

    // Light Data
    private LightInfo lightData = null;

    // Layout elements
    private EditText nameEdit = null;
    private TextView modelText = null;
    private TextView companyText = null;
    private TextView dimText = null;
    private TextView colorText = null;
    private TextView reachableText = null;
    private ImageView iconImage = null;


    // onCreate fires up the Activity
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_light_properties);

        // Use global data
        globalData = ((GlobalData) getApplicationContext());

        // Set first so that every exit other than saveAndFinish reports a cancel: back, the home
        // arrow, or confirming the discard dialog.
        setResult(Activity.RESULT_CANCELED,getIntent());

        // Get UI elements
        nameEdit = (EditText)findViewById(R.id.lightprop_name);
        modelText = (TextView)findViewById(R.id.lightprop_model);
        companyText = (TextView)findViewById(R.id.lightprop_company);
        dimText = (TextView)findViewById(R.id.lightprop_dim);
        colorText = (TextView)findViewById(R.id.lightprop_color);
        reachableText = (TextView)findViewById(R.id.lightprop_reachable);
        iconImage = (ImageView)findViewById(R.id.lightprop_icon);

        // Get light data
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // lightData stays null without extras, and the lines below read it directly, so the
            // caller must always send EXTRA_LIGHT.
            lightData = (LightInfo) extras.getSerializable("EXTRA_LIGHT");
        }

        // Apply light values
        nameEdit.setText(lightData.name);
        iconImage.setImageResource(lightData.iconResource);
        // A light that is off uses the fixed colour 0xff616161, and one that is on uses its own
        // colour. MULTIPLY tints the icon's pixels with that colour and keeps transparent areas
        // transparent.
        int color = 0xff616161;
        if (lightData.on) color = lightData.color;
        iconImage.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        iconImage.setImageResource(lightData.iconResource);
        iconImage.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        modelText.setText(lightData.model);
        companyText.setText(lightData.manufacturer);
        // Each capability flag picks between a pair of true/false string resources.
        if (lightData.dimmable) dimText.setText(R.string.lightprop_dim_true);
        else dimText.setText(R.string.lightprop_dim_false);
        if (lightData.colorSupported) colorText.setText(R.string.lightprop_color_true);
        else colorText.setText(R.string.lightprop_color_false);
        if (lightData.reachable) reachableText.setText(R.string.lightprop_reachable_true);
        else reachableText.setText(R.string.lightprop_reachable_false);

        // Prepare actionbar
        actionBar = f();
        actionBar.a(true);
        actionBar.b(true);
        applyActionBarBackground();
    }


    // Apply the ActionBar Background
    private void applyActionBarBackground() {
        LightPropertiesShaderFactory shaderFactory = new LightPropertiesShaderFactory(this);

        PaintDrawable p = new PaintDrawable();
        p.setShape(new RectShape());
        p.setShaderFactory(shaderFactory);

        LayerDrawable d = (LayerDrawable) getResources().getDrawable(R.drawable.actionbar_bg);
        d.setDrawableByLayerId(R.id.actionbar_layer_line, p);
        actionBar.a(d);
    }


    // Create menu options and assign them to the action bar menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the save item, whose id actionbar_check is handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.actionbar_activity_only_save, menu);
        return(super.onCreateOptionsMenu(menu));
    }


    // Return to last calling activity on back-button press in actionbar
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Action on Actionbar-Back-Button: finish activity
            case android.R.id.home: {
                // The home arrow goes through onBackPressed, so an edited name still triggers the
                // confirmation.
                onBackPressed();
                break;
            }
            // Save/"Check"-button action on ActionBar: set extra data and finish
            case R.id.actionbar_check: {
                saveAndFinish();
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }


    // Set Extra-Data (returning name) and return to last calling activity
    final void saveAndFinish() {
        // Reuses the launching intent, so EXTRA_LIGHT goes back alongside the new name.
        Intent intent = getIntent();
        intent.putExtra("EXTRA_LIGHT_NAME", nameEdit.getText().toString());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }


    // Open Dialog to ask about data loss
    @Override
    public void onBackPressed() {
        // The comparison is exact, so a single added trailing space counts as a change and opens
        // dialog 100.
        if (!lightData.name.equals(nameEdit.getText().toString())) {
            showDialog(100);
        } else {
            finish();
        }
    }


    @Override
    protected Dialog onCreateDialog(int id) {
        // Only id 100 is built here; other ids fall through to the superclass.
        switch (id) {
            case 100: {
                AlertDialog.Builder abandonDialogBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
                abandonDialogBuilder.setCancelable(true);
                abandonDialogBuilder.setMessage(getString(R.string.dialog_confirmation_text));
                abandonDialogBuilder.setPositiveButton(getString(R.string.dialog_confirmation_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Finishing from here keeps the RESULT_CANCELED set in onCreate.
                        finish();
                    }
                });
                abandonDialogBuilder.setNegativeButton(getString(R.string.dialog_confirmation_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                AlertDialog abandonDialog = abandonDialogBuilder.create();
                abandonDialog.show();

                break;
            }
        }

        return super.onCreateDialog(id);
    }

}
