/*
 * Common base for the backup pages: setState hands each page the shared BackupState and caches its
 * context plus the application object cast to GlobalData, and every subclass must implement start,
 * isCancelable, canStart and setRunning.
 */
package app.backup;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import de.dravilix.all4hue.data.GlobalData;

public abstract class BaseFragment extends Fragment
{
   public Context context = null;
   public GlobalData appData = null;
   public BackupState state = null;

   public boolean firstRun = true;
   public boolean pending = false;
   public boolean loading = false;

   public abstract void start();
   public abstract boolean isCancelable();
   public abstract boolean canStart();
   public abstract void setRunning(boolean isRunning);

   @Override
   public void onAttach(Activity activity)
   {
      super.onAttach(activity);
   }

   @Override
   public void onResume()
   {
      super.onResume();
   }

   public void setState(BackupState state)
   {
      this.state = state;
      this.context = state.context;
      // The cast throws unless the application class is GlobalData.
      this.appData = (GlobalData)state.context.getApplicationContext();
   }
}
