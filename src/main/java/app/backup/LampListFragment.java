/*
 * First backup page: lists the known bridges in a selectable list and records the tapped one in
 * state.appData. onBridgeClick applies the license limit, sets pending and warns about old
 * firmware. canStart then checks the choice, its status, its app key and storage permission, in
 * that order. start marks the session flags dirty on its first call and after each new pick, and
 * setRunning clears pending again. mSelectionIndex outlives the view, so the highlight is
 * reapplied when the view is rebuilt.
 */
package app.backup;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.adapter.ItemAdapter;
import app.hue.ui.MessageDialogFragment;
import app.hue.ui.SpacingDecoration;
import bridge.api.BridgeInfo;
import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyRecyclerView;
import app.bridges.BridgeAdapter;

import java.util.ArrayList;

public class LampListFragment extends BaseFragment implements BridgeAdapter.OnBridgeClickListener {
    private View mRootView = null;
    private MyRecyclerView mRecyclerView = null;
    private BridgeAdapter mAdapter = null;
    private ItemAdapter mBridgeModel = null;
    private ArrayList<BridgeInfo> mBridges = new ArrayList();
    /**
     * -1 means no bridge picked yet; any other index is reapplied in onCreateView and onResume.
     */
    private int mSelectionIndex = -1;

    /**
     * Sets all eight flags at once, so no part is left pending.
     */
    private void markAllDirty() {
      this.state.lightsDirty = true;
      this.state.groupsDirty = true;
      this.state.flagSensorsDirty = true;
      this.state.sensorsDirty = true;
      this.state.rulesDone = true;
      this.state.sensorsDone = true;
      this.state.rulesDirty = true;
      this.state.streamsDone = true;
   }

   /**
    * Posted to the UI thread; the dialog has only an OK button with no listener.
    */
   private void showAlert(final String title, final String message) {
      this.getActivity().runOnUiThread(new Runnable() {
         @Override
         public void run() {
            MessageDialogFragment dialog = MessageDialogFragment.createSimple(LampListFragment.this.getActivity(), title, message);
            dialog.setNegativeButton(R.string.ok, null);
            dialog.showDialog(LampListFragment.this.getActivity().getFragmentManager());
         }
      });
   }

    @Override
    public void onBridgeClick(BridgeInfo info, int postion, int switchValue) {
        // Without a basic or admin license only the first row (position 0) can be chosen; other
        // rows open the license dialog and leave pending and the selection unchanged.
        if (!this.appData.licenseManager.isBasicOrAdmin() && postion > 0) {
            de.dravilix.all4hue.data.LicenseManager.showDialog(this.getActivity(), this.getActivity().getFragmentManager(), 9, 0);
            return;
        }

        // Tells the next start() call to mark everything dirty again.
        this.pending = true;

        this.mSelectionIndex = postion;
        this.state.appData = this.appData.findBridgeByMac(info.macAddress);
        this.mAdapter.setSelectedPosition(postion);
        this.mBridgeModel.notifyDataSetChanged();
        this.mRecyclerView.invalidate();

        // Warn if the bridge firmware is older than 1.29
        if (this.state.appData.getSettings().getStatus() == 0) {
            // The firmware check only runs for a bridge whose status is 0, the same status
            // canStart requires.
            int versionMajor = this.state.appData.getSettings().versionMajor;
            int versionMinor = this.state.appData.getSettings().versionMinor;

            // Example: 1.28 fails both tests and shows the alert; 1.29 and 2.0 pass silently.
            if ((versionMajor >= 2) || (versionMajor == 1 && versionMinor >= 29))
            {}
            else
            {
                // The format string receives the bridge's major and minor version in that order.
                String minVersion = String.format(getString(R.string.lampBackup2MinVersion), versionMajor, versionMinor);
                showAlert(getString(R.string.noSelection), minVersion);
            }
        }
    }

   @Override
   public void onCreate( Bundle savedInstanceState ) {
      super.onCreate( savedInstanceState );
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      super.onCreateView(inflater, container, savedInstanceState);
      this.mRootView = inflater.inflate(R.layout.list, container, false);
      this.mRecyclerView = (MyRecyclerView) this.mRootView.findViewById(R.id.list);
      this.mBridgeModel = new ItemAdapter();
      // The bridge list is reloaded each time the view is created.
      this.mBridges = BridgeInfo.loadAll(this.appData);
      this.mAdapter = new BridgeAdapter(this.context, getString(R.string.setBackupLocation), this.state.address, this.mBridges);
      this.mAdapter.setSelectable(true);
      this.mAdapter.setClickListener(this);
      // Restores the highlight when the view is rebuilt after a pick.
      if (this.mSelectionIndex >= 0) {
         this.mAdapter.setSelectedPosition(this.mSelectionIndex);
      }
      this.mBridgeModel.addSection(this.mAdapter);
      this.mRecyclerView.addItemDecoration(new SpacingDecoration(getResources().getDimensionPixelOffset(R.dimen.margin_tiny)));
      this.mRecyclerView.setAdapter(this.mBridgeModel);
      setHasOptionsMenu(true);
      return this.mRootView;
   }

   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
   {
      // 1234 is the code canStart uses when it asks for write permission.
      if (requestCode == 1234 && grantResults.length > 0)
      {
         int grant = grantResults[0];
      }
   }

   @Override
   public void start()
   {
      // The first call always marks everything dirty. Later calls do so only if a bridge was picked
      // after setRunning last cleared pending.
      if (firstRun)
         firstRun = false;
      else if (pending == false) return;

      markAllDirty();
   }

   @Override
   public void onResume()
   {
      super.onResume();

      if (mSelectionIndex >= 0) {
         this.mAdapter.setSelectedPosition(mSelectionIndex);
         this.mBridgeModel.notifyDataSetChanged();
         this.mRecyclerView.invalidate();
      }
   }

   @Override
   public boolean isCancelable()
   {
      return false;
   }

   /**
    * Each failing check shows its own toast and returns false, so at most one message appears per
    * call; all four checks must pass for the backup to start.
    */
   @Override
   public boolean canStart() {
      Context appContext = this.context.getApplicationContext();

      if (this.state.appData != null)
      {
         if (this.state.appData.getSettings().getStatus() == 0)
         {
            if (this.state.appData.getSettings().getAppKey().length() > 0)
            {
               // From TIRAMISU on, the write permission is not checked at all.
               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
               {
                  return true;
               }
               else if (this.context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == 0)
               {
                  return true;
               }
               else
               {
                  // The request is asynchronous, so this call still returns false and the user
                  // must try again after granting.
                  requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1234);
                  Toast.makeText(appContext, getString(R.string.lampBackup2NoWritePermission), Toast.LENGTH_LONG).show();
                  return false;
               }
            }
            else
            {
               Toast.makeText(appContext, getString(R.string.lampBackup2NoUser), Toast.LENGTH_LONG).show();
               return false;
            }
         }
         else
         {
            Toast.makeText(appContext, getString(R.string.lampBackup2ExportResolveProblem), Toast.LENGTH_LONG).show();
            return false;
         }
      }
      else
      {
         Toast.makeText(appContext, getString(R.string.lampBackup2NoBridge), Toast.LENGTH_LONG).show();
         return false;
      }
   }

   /**
    * The argument is ignored; any call clears pending, so start() only marks flags dirty again
    * after a new pick.
    */
   @Override
   public void setRunning(boolean isRunning)
   {
      pending = false;
   }
}
