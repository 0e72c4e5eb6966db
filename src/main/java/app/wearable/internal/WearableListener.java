/*
 * Declares the callbacks that WearableListenerStub invokes after decoding an incoming transaction,
 * one per dispatched code. WearableListenerProxy also implements this interface under the same
 * descriptor string.
 */
package app.wearable.internal;

import android.os.IInterface;

import com.google.android.gms.common.data.DataHolder;

import java.util.List;

public interface WearableListener extends IInterface {
   void onAppDetails(PreferenceStore desiredDetails);

   void onCapabilityChanged(CapabilityParcel capabilityInfoParcel);

   void onChannelEvent(DeviceInfoParcel channelEventParcel);

   void onConnectedNodes(List connectedNodes);

   void onDataHolder(DataHolder dataHolder);

   void onDataItemChanged(DataItemUpdateParcel dataEventParcel);

   void onMessageReceived(LightInfo messageEventParcel);

   void onNodeChanged(NodeChangeParcel nodeEventParcel);

   void onNodeConnected(NodeParcel nodeParcelable);

   void onPeerConnected(NodeParcel nodeParcelable);

   /**
    * The callback argument is null when the transaction carried no binder for it.
    */
   void onRpcRequest(CapabilityParcel capabilityInfoParcel, RpcResponseCallback rpcResponseCallback);
}
