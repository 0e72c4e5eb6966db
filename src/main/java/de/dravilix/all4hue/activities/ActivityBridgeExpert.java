/*
 * Edits one bridge's connection settings: HTTP port, HTTPS port, access mode and v2 mode. onCreate
 * reads the starting values from intent extras and builds a list of two text rows and two
 * single-choice rows whose listeners store the edits in fields and set hasChanges. applySettings
 * parses the port texts, finds the bridge by MAC in the application's GlobalData and writes all
 * four values into its settings before finishing. Saving needs the license manager's advanced
 * flag. Leaving with unsaved edits first asks whether to save or discard.
 */
package de.dravilix.all4hue.activities;

import androidx.appcompat.app.AppCompatActivity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.adapter.ActionRowAdapter;
import app.adapter.EditTextItemAdapter;
import app.adapter.ItemAdapter;
import app.adapter.SelectableListAdapter3;
import app.hue.ui.MessageDialogFragment;
import app.hue.ui.NamedItem;
import app.hue.ui.SpacingDecoration;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyRecyclerView;
import de.dravilix.all4hue.data.GlobalData;
import de.dravilix.all4hue.data.Bridge;

import java.util.ArrayList;
import java.util.Locale;

public class ActivityBridgeExpert extends AppCompatActivity {
   private EditTextItemAdapter normalPortDialog;
   private EditTextItemAdapter securePortDialog;
   private SelectableListAdapter3 accessModeDialog;
   private SelectableListAdapter3 v2ModeDialog;
   private ItemAdapter adapter;
   private MyRecyclerView recyclerView;
   private GlobalData app;
   private String ip;
   private String deviceName;
   private String mac;
   private String secondaryText;
   private int normalPort;
   /**
    * The raw text from the port row; it is parsed only when saving, so it may hold anything the
    * user typed.
    */
   private String normalPortText;
   private int securePort;
   private String securePortText;
   /**
    * List position of the chosen access option; 0 is stored as useHttps true.
    */
   private int accessMode;
   /**
    * List position of the chosen v2 option; 0 is stored as modeV2 true.
    */
   private int v2Mode;
   /**
    * Set by any edit or selection and never cleared; it decides whether leaving needs
    * confirmation.
    */
   private boolean hasChanges;

   public ActivityBridgeExpert() {
      this.normalPortDialog = null;
      this.securePortDialog = null;
      this.accessModeDialog = null;
      this.v2ModeDialog = null;
      this.adapter = new ItemAdapter();
      this.recyclerView = null;
      this.app = null;
      this.ip = "";
      this.deviceName = "";
      this.mac = "";
      this.secondaryText = "";
      // 80 and 443 are also the fallbacks used when the extras lack a port.
      this.normalPort = 80;
      this.normalPortText = "";
      this.securePort = 443;
      this.securePortText = "";
      this.accessMode = 0;
      this.v2Mode = 0;
      this.hasChanges = false;
   }

   /**
    * Used by the save button of the back-press dialog; the activity closes only if applySettings
    * succeeds.
    */
   static void applySettingsAndFinish(ActivityBridgeExpert activity) {
      activity.applySettings();
   }

   private void applySettings() {
      // Without the advanced license nothing is written, and the dialog below only offers to
      // leave.
      if (this.app.licenseManager.isAdvanced()) {
         int normalPortValue = 0;
         int securePortValue;
         boolean invalid;
         // Both ports are parsed in one block, so a failure in either marks the whole input
         // invalid; "8o" throws NumberFormatException and only the toast is shown.
         try {
            normalPortValue = Integer.parseInt(this.normalPortText);
            securePortValue = Integer.parseInt(this.securePortText);
            invalid = false;
         } catch (Exception e) {
            invalid = true;
            securePortValue = 0;
         }

         if (invalid) {
            // The duration 1 is Toast.LENGTH_LONG; the activity stays open so the text can be
            // corrected.
            Toast.makeText(this, R.string.ip_format_invalid, 1).show();
         } else {
            Bridge bridge = this.app.findBridgeByMac(this.mac);
            // If no bridge has this MAC, nothing is written and the activity stays open without
            // any message.
            if (bridge != null) {
               bridge.getSettings().httpPort = normalPortValue;
               bridge.getSettings().httpsPort = securePortValue;
               bridge.getSettings().useHttps = this.accessMode == 0;
               bridge.getSettings().modeV2 = this.v2Mode == 0;
               // Finishing only after all four writes means a successful save always leaves the
               // screen.
               this.finish();
            }
         }
      } else {
         MessageDialogFragment dialog = MessageDialogFragment.createFromResources(this, R.string.msg_invalid_settings_title, R.string.msg_invalid_settings_text);
         // The only button closes the screen, discarding all edits.
         dialog.setNegativeButton(R.string.action_abort, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
               ActivityBridgeExpert.this.finish();
            }
         });
         dialog.showDialog(this.getFragmentManager());
      }
   }

   /**
    * Does not call super; with no edits it finishes directly, otherwise the dialog decides.
    */
   public void onBackPressed() {
      if (!this.hasChanges) {
         this.finish();
      } else {
         MessageDialogFragment dialog = MessageDialogFragment.createFromResources(this, R.string.msg_changes_confirm_title, R.string.confirm_abort_changes);
         // The negative slot carries Save, which runs applySettings, so a failed parse still
         // leaves the screen open.
         dialog.setNegativeButton(R.string.action_save, new ActivityBridgeExpert.ConfirmClickListener());
         // Cancel closes without saving.
         dialog.setNeutralButton(R.string.action_cancel, new ActivityBridgeExpert.CancelClickListener());
         dialog.showDialog(this.getFragmentManager());
      }

   }

   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.layout_activity_bridge_expert);
      this.app = (GlobalData)this.getApplicationContext();
      Bundle extras = this.getIntent().getExtras();
      // Without extras the constructor defaults remain, including an empty MAC that the save
      // lookup then uses.
      if (extras != null) {
         this.mac = extras.getString("EXTRA_MAC", "");
         this.ip = extras.getString("EXTRA_IP", "");
         this.deviceName = extras.getString("EXTRA_NAME", this.getString(R.string.bridge_default_name));
         this.normalPort = extras.getInt("EXTRA_PORT_NORMAL", 80);
         this.securePort = extras.getInt("EXTRA_PORT_SECURE", 443);
         this.accessMode = extras.getInt("EXTRA_ACCESS_MODE", 0);
         this.v2Mode = extras.getInt("EXTRA_V2_MODE", 0);
      }

      this.setSupportActionBar((Toolbar)this.findViewById(R.id.toolbar_custom));
      this.recyclerView = (MyRecyclerView)this.findViewById(R.id.list_scroller);
      // Locale.ROOT keeps the digits ASCII on any device locale, so Integer.parseInt can read the
      // unchanged text back.
      this.normalPortText = String.format(Locale.ROOT, "%d", this.normalPort);
      this.securePortText = String.format(Locale.ROOT, "%d", this.securePort);
      ActionRowAdapter header = new ActionRowAdapter(this.app, this.getString(R.string.behavior_title), "", 0);
      this.adapter.addSection(header);
      // The ids 123 and 234 tell the two port rows apart inside the adapter.
      EditTextItemAdapter portItem = new EditTextItemAdapter(this, this.getString(R.string.bridge_normal_port), this.getString(R.string.bridge_normal_port_info), this.normalPortText, 123);
      this.normalPortDialog = portItem;
      // Each keystroke result is stored as is; validation waits until saving.
      portItem.setListener(new EditTextItemAdapter.OnTextEditListener() {
         @Override
         public void onTextEdited(int adapterId, int viewId, String text) {
            ActivityBridgeExpert.this.hasChanges = true;
            ActivityBridgeExpert.this.normalPortText = text;
         }
      });
      this.adapter.addSection(this.normalPortDialog);
      portItem = new EditTextItemAdapter(this, this.getString(R.string.bridge_secure_port), this.getString(R.string.bridge_secure_port_info), this.securePortText, 234);
      this.securePortDialog = portItem;
      portItem.setListener(new EditTextItemAdapter.OnTextEditListener() {
         @Override
         public void onTextEdited(int adapterId, int viewId, String text) {
            ActivityBridgeExpert.this.hasChanges = true;
            ActivityBridgeExpert.this.securePortText = text;
         }
      });
      this.adapter.addSection(this.securePortDialog);
      ArrayList accessOptions = new ArrayList();
      accessOptions.add(new NamedItem(this.getString(R.string.bridge_possible_state_direct_title), this.getString(R.string.bridge_possible_state_direct_info), "", 0));
      accessOptions.add(new NamedItem(this.getString(R.string.bridge_possible_state_indirect_title), this.getString(R.string.bridge_possible_state_indirect_info), "", 0));
      SelectableListAdapter3 accessItem = new SelectableListAdapter3(this, accessOptions, this.getString(R.string.bridge_access_mode_title), this.getString(R.string.bridge_access_mode_info), 0, R.layout.list_item_checkable);
      this.accessModeDialog = accessItem;
      accessItem.setUseAltIcons(true);
      this.accessModeDialog.setSelectable(true);
      // Preselects the option from the extras; a value outside 0 and 1 is passed to the adapter
      // unchanged.
      this.accessModeDialog.selectItem(this.accessMode);
      // The chosen position is stored and selected again, and the whole list is refreshed so the
      // check marks redraw.
      this.accessModeDialog.setClickListener(new SelectableListAdapter3.ItemClickListener() {
         @Override
         public void onItemClick(NamedItem item, int position, int viewId, int groupId) {
            ActivityBridgeExpert.this.hasChanges = true;
            ActivityBridgeExpert.this.accessMode = position;
            ActivityBridgeExpert.this.accessModeDialog.selectItem(position);
            ActivityBridgeExpert.this.adapter.notifyDataSetChanged();
            ActivityBridgeExpert.this.recyclerView.invalidate();
         }
      });
      this.adapter.addSection(this.accessModeDialog);
      // This list drives v2Mode: position 0, the allow option, is stored as modeV2 true.
      ArrayList v1Options = new ArrayList();
      v1Options.add(new NamedItem(this.getString(R.string.action_allow_title), this.getString(R.string.bridge_possible_state_v1_info), "", 0));
      v1Options.add(new NamedItem(this.getString(R.string.action_deny_title), this.getString(R.string.bridge_possible_state_v2_info), "", 0));
      SelectableListAdapter3 v1Item = new SelectableListAdapter3(this, v1Options, this.getString(R.string.bridge_access_v1_title), this.getString(R.string.bridge_access_v1_info), 0, R.layout.list_item_checkable);
      this.v2ModeDialog = v1Item;
      v1Item.setUseAltIcons(true);
      this.v2ModeDialog.setSelectable(true);
      this.v2ModeDialog.selectItem(this.v2Mode);
      this.v2ModeDialog.setClickListener(new SelectableListAdapter3.ItemClickListener() {
         @Override
         public void onItemClick(NamedItem item, int position, int viewId, int groupId) {
            ActivityBridgeExpert.this.hasChanges = true;
            ActivityBridgeExpert.this.v2Mode = position;
            ActivityBridgeExpert.this.v2ModeDialog.selectItem(position);
            ActivityBridgeExpert.this.adapter.notifyDataSetChanged();
            ActivityBridgeExpert.this.recyclerView.invalidate();
         }
      });
      this.adapter.addSection(this.v2ModeDialog);
      this.setTitle(this.deviceName);
      this.recyclerView.addItemDecoration(new SpacingDecoration(this.getResources().getDimensionPixelOffset(R.dimen.internal_padding)));
      this.recyclerView.setAdapter(this.adapter);
      // The up arrow arrives as android.R.id.home and is routed to onBackPressed.
      this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      this.getSupportActionBar().setDisplayShowHomeEnabled(true);
   }

   public boolean onCreateOptionsMenu(Menu menu) {
      // The inflated menu provides the action_save_settings item handled below.
      this.getMenuInflater().inflate(R.menu.menu_activity_edit_schedule_rule, menu);
      return super.onCreateOptionsMenu(menu);
   }

   public boolean onOptionsItemSelected(MenuItem item) {
      int itemId = item.getItemId();
      // Up runs the same unsaved-changes check as the back key; save runs applySettings. The super
      // result is returned in both cases.
      if (itemId != android.R.id.home) {
         if (itemId == R.id.action_save_settings) {
            this.applySettings();
         }
      } else {
         this.onBackPressed();
      }

      return super.onOptionsItemSelected(item);
   }

   /**
    * Discard choice of the back-press dialog: it closes the screen, dropping every unsaved edit.
    */
   private final class CancelClickListener implements DialogInterface.OnClickListener {
      public void onClick(DialogInterface dialogInterface, int which) {
         ActivityBridgeExpert.this.finish();
      }
   }

   /**
    * Save choice of the back-press dialog: it goes through the same license check and port parsing
    * as the menu's save action.
    */
   private final class ConfirmClickListener implements DialogInterface.OnClickListener {
      public void onClick(DialogInterface dialogInterface, int which) {
         ActivityBridgeExpert.applySettingsAndFinish(ActivityBridgeExpert.this);
      }
   }
}
