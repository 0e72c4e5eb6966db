/*
 * Gives every event method it overrides from BaseWearableCallbacks a body that throws
 * UnsupportedOperationException. A callback built on it therefore fails loudly on any event its
 * subclass doesn't handle. A subclass handles an event by overriding one of the methods not marked
 * final. Methods marked final cannot be overridden, so their events throw on any instance. The
 * class is abstract and is only usable through a subclass.
 */
package app.wearable.internal;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;

public abstract class WearableCallbackStub extends BaseWearableCallbacks {
   @Override
   public final void onClockEvent(ClockEventParcel clockEventParcel) {
      throw new UnsupportedOperationException();
   }

   /**
    * Final, so the AppThemeParcelable argument, decoded by AppThemeParcelableCreator from fields 2
    * and 3, is never handled here or in a subclass.
    */
   @Override
   public final void onChunkEvent(AppThemeParcelable appThemeParcelable) {
      throw new UnsupportedOperationException();
   }

   /**
    * Overridable: a subclass that expects message info must override this method, or the call ends
    * in UnsupportedOperationException.
    */
   @Override
   public void onMessageInfo(MessageInfoParcel messageInfoParcel) {
      throw new UnsupportedOperationException();
   }

   @Override
   public final void onFileEvent(FileEventParcel fileEventParcel) {
      throw new UnsupportedOperationException();
   }

   @Override
   public final void onRemoteEvent(RemoteEventParcel remoteEventParcel) {
      throw new UnsupportedOperationException();
   }

   @Override
   public final void onClientEvent(ClientEventParcel clientEventParcel) {
      throw new UnsupportedOperationException();
   }

   @Override
   public final void onWifiEvent(WifiEventParcel wifiEventParcel) {
      throw new UnsupportedOperationException();
   }

   @Override
   public void onDeviceEvent(DeviceEventParcel deviceEventParcel) {
      throw new UnsupportedOperationException();
   }

   /**
    * onDataItem and onDataItemChanged take the same DataItemParcel type but are separate methods,
    * so overriding one leaves the other throwing.
    */
   @Override
   public void onDataItem(DataItemParcel dataItemParcel) {
      throw new UnsupportedOperationException();
   }

   @Override
   public void onServiceEvent(ServiceEventParcel serviceEventParcel) {
      throw new UnsupportedOperationException();
   }

   @Override
   public void onChannelRequest(ChannelRequestParcel channelRequestParcel) {
      throw new UnsupportedOperationException();
   }

   @Override
   public void onNodeState(NodeStateParcel nodeStateParcel) {
      throw new UnsupportedOperationException();
   }

   @Override
   public void onDataHolder(DataHolder dataHolder) {
      throw new UnsupportedOperationException();
   }

   @Override
   public void onNodeList(NodeListParcel nodeListParcel) {
      throw new UnsupportedOperationException();
   }

   @Override
   public final void onAssetInfo(AssetInfoParcel assetInfoParcel) {
      throw new UnsupportedOperationException();
   }

   @Override
   public void onAssetEvent(AssetEventParcel assetEventParcel) {
      throw new UnsupportedOperationException();
   }

   @Override
   public void onConnectionInfo(ConnectionInfoParcel connectionInfoParcel) {
      throw new UnsupportedOperationException();
   }

   @Override
   public final void onSensorEvent(SensorEventParcel sensorEventParcel) {
      throw new UnsupportedOperationException();
   }

   @Override
   public void onNodeEvent(NodeEventParcel nodeEventParcel) {
      throw new UnsupportedOperationException();
   }

   @Override
   public void onStreamEvent(StreamEventParcel streamEventParcel) {
      throw new UnsupportedOperationException();
   }

   /**
    * A subclass waiting for a plain Status reply overrides this method; without that override the
    * reply raises UnsupportedOperationException in the caller.
    */
   @Override
   public void onStatus(Status status) {
      throw new UnsupportedOperationException();
   }

   @Override
   public void onDataItemChanged(DataItemParcel dataItem) {
      throw new UnsupportedOperationException();
   }

   @Override
   public final void onDataEvent(DataEventParcel dataEventParcel) {
      throw new UnsupportedOperationException();
   }

   @Override
   public void onMessageEvent(MessageEventParcel messageEventParcel) {
      throw new UnsupportedOperationException();
   }

   @Override
   public final void onStatusEvent(StatusEventParcel statusEventParcel) {
      throw new UnsupportedOperationException();
   }

   @Override
   public final void onMetadataEvent(MetadataEventParcel metadataEventParcel) {
      throw new UnsupportedOperationException();
   }

   @Override
   public void onCapabilityInfo(CapabilityInfoParcel capabilityInfoParcel) {
      throw new UnsupportedOperationException();
   }

   @Override
   public final void onLinkEvent(LinkEventParcel linkEventParcel) {
      throw new UnsupportedOperationException();
   }

   @Override
   public void onConnectionEvent(ConnectionEventParcel connectionEventParcel) {
      throw new UnsupportedOperationException();
   }

   @Override
   public final void onDataRequest(DataRequestParcel dataRequestParcel) {
      throw new UnsupportedOperationException();
   }

   /**
    * Overridable; it receives an IntListParcelable whose items, per IntListParcelableCreator, are
    * PreferenceStore objects.
    */
   @Override
   public void onChannelClose(IntListParcelable intListParcelable) {
      throw new UnsupportedOperationException();
   }

   @Override
   public void onPeerEvent(PeerEventParcel peerEventParcel) {
      throw new UnsupportedOperationException();
   }

   @Override
   public void onSyncEvent(SyncEventParcel syncEventParcel) {
      throw new UnsupportedOperationException();
   }

   /**
    * Final, so a FlagParcelable (an id plus an enabled flag) passed here always throws.
    */
   @Override
   public final void onTransferEvent(FlagParcelable flagParcelable) {
      throw new UnsupportedOperationException();
   }

   @Override
   public final void onPowerEvent(PowerEventParcel powerEventParcel) {
      throw new UnsupportedOperationException();
   }

   @Override
   public void onIntPair(IntPairParcel intPairParcel) {
      throw new UnsupportedOperationException();
   }

   /**
    * Final; the NodeListParcelable it would receive carries a version, a WatchfaceDetails list and
    * a NodeInfo, none of which can reach subclass code.
    */
   @Override
   public final void onSessionEvent(NodeListParcelable nodeListParcelable) {
      throw new UnsupportedOperationException();
   }

   @Override
   public final void onChannelEvent(ChannelEventParcel channelEventParcel) {
      throw new UnsupportedOperationException();
   }

   @Override
   public final void onPairingEvent(PairingEventParcel pairingEventParcel) {
      throw new UnsupportedOperationException();
   }

   @Override
   public void onChannelInfo(ChannelInfoParcel channelInfoParcel) {
      throw new UnsupportedOperationException();
   }

   /**
    * Because each method has a throwing default, a subclass compiles while overriding only the
    * events it handles, and a new event added here with the same default leaves existing
    * subclasses valid.
    */
   @Override
   public void onCapabilityEvent(CapabilityEventParcel capabilityEventParcel) {
      throw new UnsupportedOperationException();
   }
}
