/*
 * Declares the callbacks through which wearable results and events arrive. WearableCallbacksStub
 * picks one of these methods by incoming code and invokes it with the single decoded argument.
 * Because the interface extends IInterface, an implementation also needs asBinder().
 */
package app.wearable.internal;

import android.os.IInterface;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;

public interface WearableCallbacks extends IInterface {
    /**
     * Dispatched for code 11 with a Status. No method here declares a checked exception, so
     * implementations cannot throw one back through the stub.
     */
    void onStatus(Status status);

    /**
     * Dispatched for code 5 with a DataHolder.
     */
    void onDataHolder(DataHolder dataHolder);

    void onChannelEvent(ChannelEventParcel channelEventParcel);

    void onNodeEvent(NodeEventParcel nodeEventParcel);

    void onConnectionEvent(ConnectionEventParcel connectionEventParcel);

    void onIntPair(IntPairParcel intPairParcel);

    void onCapabilityEvent(CapabilityEventParcel capabilityEventParcel);

    void onMessageEvent(MessageEventParcel messageEventParcel);

    void onPeerEvent(PeerEventParcel peerEventParcel);

    void onAssetEvent(AssetEventParcel assetEventParcel);

    void onStatusEvent(StatusEventParcel statusEventParcel);

    void onDataEvent(DataEventParcel dataEventParcel);

    void onNodeList(NodeListParcel nodeListParcel);

    /**
     * onDataItemChanged (code 15) and onDataItem (code 16) take the same DataItemParcel type, so
     * only the code decides which one is called.
     */
    void onDataItemChanged(DataItemParcel dataItemParcel);

    void onDataItem(DataItemParcel dataItemParcel);

    void onChannelInfo(ChannelInfoParcel channelInfoParcel);

    void onMessageInfo(MessageInfoParcel messageInfoParcel);

    void onConnectionInfo(ConnectionInfoParcel connectionInfoParcel);

    void onDeviceEvent(DeviceEventParcel deviceEventParcel);

    void onChannelRequest(ChannelRequestParcel channelRequestParcel);

    /**
     * Receives an IntListParcelable, decoded for code 23.
     */
    void onChannelClose(IntListParcelable intListParcelable);

    void onCapabilityInfo(CapabilityInfoParcel capabilityInfoParcel);

    void onNodeState(NodeStateParcel nodeStateParcel);

    void onAssetInfo(AssetInfoParcel assetInfoParcel);

    void onClientEvent(ClientEventParcel clientEventParcel);

    void onDataRequest(DataRequestParcel dataRequestParcel);

    void onSyncEvent(SyncEventParcel syncEventParcel);

    void onLinkEvent(LinkEventParcel linkEventParcel);

    void onRemoteEvent(RemoteEventParcel remoteEventParcel);

    void onStreamEvent(StreamEventParcel streamEventParcel);

    void onFileEvent(FileEventParcel fileEventParcel);

    void onServiceEvent(ServiceEventParcel serviceEventParcel);

    /**
     * onSessionEvent, onChunkEvent and onTransferEvent receive a NodeListParcelable, an
     * AppThemeParcelable and a FlagParcelable, from codes 40, 41 and 42.
     */
    void onSessionEvent(NodeListParcelable nodeListParcelable);

    void onChunkEvent(AppThemeParcelable appThemeParcelable);

    void onTransferEvent(FlagParcelable flagParcelable);

    void onMetadataEvent(MetadataEventParcel metadataEventParcel);

    void onClockEvent(ClockEventParcel clockEventParcel);

    void onPairingEvent(PairingEventParcel pairingEventParcel);

    void onPowerEvent(PowerEventParcel powerEventParcel);

    void onSensorEvent(SensorEventParcel sensorEventParcel);

    void onWifiEvent(WifiEventParcel wifiEventParcel);
}
