/*
 * Receives binder transactions for the IWearableListener descriptor and turns each known code into
 * one WearableListener callback. zza reads from data the payload type that the code expects, then
 * calls the matching method implemented by a subclass. It returns true for every code it
 * recognises and false for any other.
 */
package app.wearable.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.internal.wearable.zzb;
import com.google.android.gms.internal.wearable.zzc;

import java.util.ArrayList;

public abstract class WearableListenerStub extends zzb implements WearableListener {
   public WearableListenerStub() {
      super("com.google.android.gms.wearable.internal.IWearableListener");
   }

   @Override
   protected final boolean zza(int code, Parcel data, Parcel reply, int flags) {
      // Codes 3 and 4 carry the same NodeParcel type but reach different callbacks,
      // onPeerConnected and onNodeConnected, so only the code decides which one runs.
      switch (code) {
      case 1: {
         DataHolder dataHolder = (DataHolder) zzc.zza(data, DataHolder.CREATOR);
         zzc.zzb(data);
         onDataHolder(dataHolder);
         return true;
      }
      case 2: {
         CapabilityParcel capabilityParcel = (CapabilityParcel) zzc.zza(data, CapabilityParcel.CREATOR);
         zzc.zzb(data);
         onCapabilityChanged(capabilityParcel);
         return true;
      }
      case 3: {
         NodeParcel nodeParcel = (NodeParcel) zzc.zza(data, NodeParcel.CREATOR);
         zzc.zzb(data);
         onPeerConnected(nodeParcel);
         return true;
      }
      case 4: {
         NodeParcel nodeParcel = (NodeParcel) zzc.zza(data, NodeParcel.CREATOR);
         zzc.zzb(data);
         onNodeConnected(nodeParcel);
         return true;
      }
      case 5: {
         // Unlike the other cases, the list is read straight from the parcel with
         // createTypedArrayList, producing an ArrayList of NodeParcel for onConnectedNodes.
         ArrayList connectedNodes = data.createTypedArrayList(NodeParcel.CREATOR);
         zzc.zzb(data);
         onConnectedNodes(connectedNodes);
         return true;
      }
      case 6: {
         DeviceInfoParcel deviceInfoParcel = (DeviceInfoParcel) zzc.zza(data, DeviceInfoParcel.CREATOR);
         zzc.zzb(data);
         onChannelEvent(deviceInfoParcel);
         return true;
      }
      case 7: {
         DataItemUpdateParcel dataItemUpdateParcel = (DataItemUpdateParcel) zzc.zza(data, DataItemUpdateParcel.CREATOR);
         zzc.zzb(data);
         onDataItemChanged(dataItemUpdateParcel);
         return true;
      }
      case 8: {
         PreferenceStore preferenceStore = (PreferenceStore) zzc.zza(data, PreferenceStore.CREATOR);
         zzc.zzb(data);
         onAppDetails(preferenceStore);
         return true;
      }
      case 9: {
         NodeChangeParcel nodeChangeParcel = (NodeChangeParcel) zzc.zza(data, NodeChangeParcel.CREATOR);
         zzc.zzb(data);
         onNodeChanged(nodeChangeParcel);
         return true;
      }
      case 13: {
         CapabilityParcel capabilityParcel = (CapabilityParcel) zzc.zza(data, CapabilityParcel.CREATOR);
         // If the binder lives in this process and already is a RpcResponseCallback,
         // queryLocalInterface hands back that object; otherwise a new RpcResponseCallback wraps
         // the binder. A null binder passes null to onRpcRequest.
         IBinder binder = data.readStrongBinder();
         RpcResponseCallback callback;
         if (binder == null) {
            callback = null;
         } else {
            IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.wearable.internal.IRpcResponseCallback");
            callback = localInterface instanceof RpcResponseCallback ? (RpcResponseCallback) localInterface : new RpcResponseCallback(binder);
         }
         zzc.zzb(data);
         onRpcRequest(capabilityParcel, callback);
         return true;
      }
      // Codes 14, 15 and 17 read their payload but pass it to no callback.
      case 14: {
         FileEventParcel fileEventParcel = (FileEventParcel) zzc.zza(data, FileEventParcel.CREATOR);
         // The break leads to the zzc.zzb call after the switch and then to true, so these codes
         // still count as recognised.
         break;
      }
      case 15: {
         ListenerEventParcel listenerEventParcel = (ListenerEventParcel) zzc.zza(data, ListenerEventParcel.CREATOR);
         break;
      }
      case 16: {
         LightInfo lightInfo = (LightInfo) zzc.zza(data, LightInfo.CREATOR);
         zzc.zzb(data);
         onMessageReceived(lightInfo);
         return true;
      }
      case 17: {
         ListenerPayloadParcel listenerPayloadParcel = (ListenerPayloadParcel) zzc.zza(data, ListenerPayloadParcel.CREATOR);
         break;
      }
      // Codes 10 to 12, codes from 18 upward and negative codes all land here. For example, code
      // 10 returns false with nothing read from data.
      default:
         return false;
      }
      zzc.zzb(data);
      return true;
   }
}
