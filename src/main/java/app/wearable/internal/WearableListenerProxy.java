/*
 * Ties an IBinder to the IWearableListener descriptor, the same string WearableListenerStub passes
 * to its superclass.
 */
package app.wearable.internal;

import android.os.IBinder;

import com.google.android.gms.internal.wearable.zza;

public final class WearableListenerProxy extends zza implements WearableListener {
   WearableListenerProxy(IBinder iBinder) {
      super(iBinder, "com.google.android.gms.wearable.internal.IWearableListener");
   }
}
