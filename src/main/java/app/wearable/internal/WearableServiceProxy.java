/*
 * Calls the IWearableService descriptor. Each method takes a fresh Parcel from zza(), writes its
 * arguments in a fixed order and passes it to zzR with its own transaction code: 34 addListener,
 * 35 removeListener, 16 setConfig, 32 sendString and 42 sendStringWithInt. Parcel data is read
 * back sequentially, so the write order must match the order in which the service reads.
 */
package app.wearable.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.wearable.zza;
import com.google.android.gms.internal.wearable.zzc;

public final class WearableServiceProxy extends zza implements IInterface {
   WearableServiceProxy(IBinder iBinder) {
      super(iBinder, "com.google.android.gms.wearable.internal.IWearableService");
   }

   public final void addListener(WearableCallbacks wearableCallbacks, ListenerCallbacks listenerCallbacks, String str) throws RemoteException {
      Parcel data = this.zza();
      int ignored = zzc.zza;
      // These casts require both callback objects to also be IBinder instances; any other object
      // throws ClassCastException before zzR is reached.
      data.writeStrongBinder((IBinder)wearableCallbacks);
      data.writeStrongBinder((IBinder)listenerCallbacks);
      data.writeString(str);
      this.zzR(34, data);
   }

   public final void removeListener(WearableCallbacks wearableCallbacks, ListenerCallbacks listenerCallbacks, String str) throws RemoteException {
      Parcel data = this.zza();
      int ignored = zzc.zza;
      data.writeStrongBinder((IBinder)wearableCallbacks);
      data.writeStrongBinder((IBinder)listenerCallbacks);
      data.writeString(str);
      this.zzR(35, data);
   }

   public final void setConfig(WearableCallbacks wearableCallbacks, ConfigParcel configParcel) throws RemoteException {
      Parcel data = this.zza();
      int ignored = zzc.zza;
      data.writeStrongBinder((IBinder)wearableCallbacks);
      zzc.zzc(data, configParcel);
      this.zzR(16, data);
   }

   public final void sendString(WearableCallbacks wearableCallbacks, String str) throws RemoteException {
      Parcel data = this.zza();
      int ignored = zzc.zza;
      data.writeStrongBinder((IBinder)wearableCallbacks);
      data.writeString(str);
      this.zzR(32, data);
   }

   public final void sendStringWithInt(WearableCallbacks wearableCallbacks, String str, int i) throws RemoteException {
      Parcel data = this.zza();
      int ignored = zzc.zza;
      data.writeStrongBinder((IBinder)wearableCallbacks);
      data.writeString(str);
      // The int is written after the string, so the receiving side must read the string first and
      // then the int.
      data.writeInt(i);
      this.zzR(42, data);
   }
}
