/*
 * Decodes numbered incoming calls into WearableCallbacks calls. zza switches on the code and
 * builds the argument from the request parcel through zzc.zza and that type's CREATOR. It then
 * calls zzc.zzb on the same parcel and invokes the matching abstract callback. Handled codes end
 * with writeNoException on the reply parcel and return true, while other codes return false.
 * Subclasses supply only the callback bodies.
 */
package app.wearable.internal;

import android.os.Parcel;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.internal.wearable.zzb;
import com.google.android.gms.internal.wearable.zzc;

/**
 * Abstract because it implements none of the WearableCallbacks methods. A concrete subclass must
 * define all of them, while this class owns only the decoding and dispatch.
 */
public abstract class WearableCallbacksStub extends zzb implements WearableCallbacks {
    public WearableCallbacksStub() {
        // Every instance is built with this same fixed interface name string, which is handed to
        // the zzb constructor.
        super("com.google.android.gms.wearable.internal.IWearableCallbacks");
    }

    @Override
    protected final boolean zza(int i, Parcel parcel, Parcel parcel2, int i2) {
        // The codes are sparse: 2 to 20, 22, 23, 26 to 30, 34 to 43 and 46 to 50 are handled.
        // Codes 1, 21, 24, 25, 31 to 33, 44 and 45 reach default, as does any other value. Cases
        // follow code order, not the interface's method order; onStatus, for example, is code 11
        // though declared first.
        switch (i) {
            // Each case takes the same three steps: decode with zzc.zza using the argument type's
            // CREATOR, call zzc.zzb on the request parcel, then invoke the callback. The cast must
            // name the same type as the CREATOR passed in, or a ClassCastException is raised at
            // run time.
            case 2: {
                ChannelEventParcel channelEvent = (ChannelEventParcel) zzc.zza(parcel, ChannelEventParcel.CREATOR);
                // zzc.zzb runs before the callback in every case, so whatever it does to the
                // request parcel happens before subclass code sees the argument.
                zzc.zzb(parcel);
                // The callback runs synchronously on the thread that called zza. If it throws, the
                // exception leaves zza before writeNoException, so no reply is written.
                onChannelEvent(channelEvent);
                break;
            }
            case 3: {
                NodeEventParcel nodeEvent = (NodeEventParcel) zzc.zza(parcel, NodeEventParcel.CREATOR);
                zzc.zzb(parcel);
                onNodeEvent(nodeEvent);
                break;
            }
            case 4: {
                ConnectionEventParcel connectionEvent = (ConnectionEventParcel) zzc.zza(parcel, ConnectionEventParcel.CREATOR);
                zzc.zzb(parcel);
                onConnectionEvent(connectionEvent);
                break;
            }
            case 5: {
                // DataHolder, like Status at code 11, comes from the common library, not this
                // package, but is decoded the same way through its CREATOR field.
                DataHolder dataHolder = (DataHolder) zzc.zza(parcel, DataHolder.CREATOR);
                zzc.zzb(parcel);
                onDataHolder(dataHolder);
                break;
            }
            case 6: {
                IntPairParcel intPair = (IntPairParcel) zzc.zza(parcel, IntPairParcel.CREATOR);
                zzc.zzb(parcel);
                onIntPair(intPair);
                break;
            }
            case 7: {
                CapabilityEventParcel capabilityEvent = (CapabilityEventParcel) zzc.zza(parcel, CapabilityEventParcel.CREATOR);
                zzc.zzb(parcel);
                onCapabilityEvent(capabilityEvent);
                break;
            }
            case 8: {
                MessageEventParcel messageEvent = (MessageEventParcel) zzc.zza(parcel, MessageEventParcel.CREATOR);
                zzc.zzb(parcel);
                onMessageEvent(messageEvent);
                break;
            }
            case 9: {
                PeerEventParcel peerEvent = (PeerEventParcel) zzc.zza(parcel, PeerEventParcel.CREATOR);
                zzc.zzb(parcel);
                onPeerEvent(peerEvent);
                break;
            }
            case 10: {
                AssetEventParcel assetEvent = (AssetEventParcel) zzc.zza(parcel, AssetEventParcel.CREATOR);
                zzc.zzb(parcel);
                onAssetEvent(assetEvent);
                break;
            }
            case 11: {
                Status status = (Status) zzc.zza(parcel, Status.CREATOR);
                zzc.zzb(parcel);
                onStatus(status);
                break;
            }
            case 12: {
                StatusEventParcel statusEvent = (StatusEventParcel) zzc.zza(parcel, StatusEventParcel.CREATOR);
                zzc.zzb(parcel);
                onStatusEvent(statusEvent);
                break;
            }
            case 13: {
                DataEventParcel dataEvent = (DataEventParcel) zzc.zza(parcel, DataEventParcel.CREATOR);
                zzc.zzb(parcel);
                onDataEvent(dataEvent);
                break;
            }
            case 14: {
                NodeListParcel nodeList = (NodeListParcel) zzc.zza(parcel, NodeListParcel.CREATOR);
                zzc.zzb(parcel);
                onNodeList(nodeList);
                break;
            }
            // Codes 15 and 16 decode the same DataItemParcel type, so the code alone selects
            // onDataItemChanged or onDataItem. Swapping these two cases would swap the callbacks
            // with no error.
            case 15: {
                DataItemParcel dataItem = (DataItemParcel) zzc.zza(parcel, DataItemParcel.CREATOR);
                zzc.zzb(parcel);
                onDataItemChanged(dataItem);
                break;
            }
            case 16: {
                // The braces around each case scope its local, which is why codes 15 and 16 can
                // both declare dataItem.
                DataItemParcel dataItem = (DataItemParcel) zzc.zza(parcel, DataItemParcel.CREATOR);
                zzc.zzb(parcel);
                onDataItem(dataItem);
                break;
            }
            case 17: {
                ChannelInfoParcel channelInfo = (ChannelInfoParcel) zzc.zza(parcel, ChannelInfoParcel.CREATOR);
                zzc.zzb(parcel);
                onChannelInfo(channelInfo);
                break;
            }
            case 18: {
                MessageInfoParcel messageInfo = (MessageInfoParcel) zzc.zza(parcel, MessageInfoParcel.CREATOR);
                zzc.zzb(parcel);
                onMessageInfo(messageInfo);
                break;
            }
            case 19: {
                ConnectionInfoParcel connectionInfo = (ConnectionInfoParcel) zzc.zza(parcel, ConnectionInfoParcel.CREATOR);
                zzc.zzb(parcel);
                onConnectionInfo(connectionInfo);
                break;
            }
            case 20: {
                DeviceEventParcel deviceEvent = (DeviceEventParcel) zzc.zza(parcel, DeviceEventParcel.CREATOR);
                zzc.zzb(parcel);
                onDeviceEvent(deviceEvent);
                break;
            }
            case 22: {
                ChannelRequestParcel channelRequest = (ChannelRequestParcel) zzc.zza(parcel, ChannelRequestParcel.CREATOR);
                zzc.zzb(parcel);
                onChannelRequest(channelRequest);
                break;
            }
            case 23: {
                // The argument type comes from the CREATOR used here, not from the callback's
                // name; code 23 delivers an IntListParcelable to onChannelClose.
                IntListParcelable intList = (IntListParcelable) zzc.zza(parcel, IntListParcelable.CREATOR);
                zzc.zzb(parcel);
                onChannelClose(intList);
                break;
            }
            case 26: {
                CapabilityInfoParcel capabilityInfo = (CapabilityInfoParcel) zzc.zza(parcel, CapabilityInfoParcel.CREATOR);
                zzc.zzb(parcel);
                onCapabilityInfo(capabilityInfo);
                break;
            }
            case 27: {
                NodeStateParcel nodeState = (NodeStateParcel) zzc.zza(parcel, NodeStateParcel.CREATOR);
                zzc.zzb(parcel);
                onNodeState(nodeState);
                break;
            }
            case 28: {
                AssetInfoParcel assetInfo = (AssetInfoParcel) zzc.zza(parcel, AssetInfoParcel.CREATOR);
                zzc.zzb(parcel);
                onAssetInfo(assetInfo);
                break;
            }
            case 29: {
                ClientEventParcel clientEvent = (ClientEventParcel) zzc.zza(parcel, ClientEventParcel.CREATOR);
                zzc.zzb(parcel);
                onClientEvent(clientEvent);
                break;
            }
            case 30: {
                DataRequestParcel dataRequest = (DataRequestParcel) zzc.zza(parcel, DataRequestParcel.CREATOR);
                zzc.zzb(parcel);
                onDataRequest(dataRequest);
                break;
            }
            case 34: {
                SyncEventParcel syncEvent = (SyncEventParcel) zzc.zza(parcel, SyncEventParcel.CREATOR);
                zzc.zzb(parcel);
                onSyncEvent(syncEvent);
                break;
            }
            case 35: {
                LinkEventParcel linkEvent = (LinkEventParcel) zzc.zza(parcel, LinkEventParcel.CREATOR);
                zzc.zzb(parcel);
                onLinkEvent(linkEvent);
                break;
            }
            case 36: {
                RemoteEventParcel remoteEvent = (RemoteEventParcel) zzc.zza(parcel, RemoteEventParcel.CREATOR);
                zzc.zzb(parcel);
                onRemoteEvent(remoteEvent);
                break;
            }
            case 37: {
                StreamEventParcel streamEvent = (StreamEventParcel) zzc.zza(parcel, StreamEventParcel.CREATOR);
                zzc.zzb(parcel);
                onStreamEvent(streamEvent);
                break;
            }
            case 38: {
                FileEventParcel fileEvent = (FileEventParcel) zzc.zza(parcel, FileEventParcel.CREATOR);
                zzc.zzb(parcel);
                onFileEvent(fileEvent);
                break;
            }
            case 39: {
                ServiceEventParcel serviceEvent = (ServiceEventParcel) zzc.zza(parcel, ServiceEventParcel.CREATOR);
                zzc.zzb(parcel);
                onServiceEvent(serviceEvent);
                break;
            }
            // Adding a code means adding both a case here and a method in WearableCallbacks, with
            // the same type used for the CREATOR, the cast and the parameter.
            case 40: {
                NodeListParcelable nodeListParcelable = (NodeListParcelable) zzc.zza(parcel, NodeListParcelable.CREATOR);
                zzc.zzb(parcel);
                onSessionEvent(nodeListParcelable);
                break;
            }
            case 41: {
                AppThemeParcelable appTheme = (AppThemeParcelable) zzc.zza(parcel, AppThemeParcelable.CREATOR);
                zzc.zzb(parcel);
                onChunkEvent(appTheme);
                break;
            }
            case 42: {
                FlagParcelable flag = (FlagParcelable) zzc.zza(parcel, FlagParcelable.CREATOR);
                zzc.zzb(parcel);
                onTransferEvent(flag);
                break;
            }
            case 43: {
                MetadataEventParcel metadataEvent = (MetadataEventParcel) zzc.zza(parcel, MetadataEventParcel.CREATOR);
                zzc.zzb(parcel);
                onMetadataEvent(metadataEvent);
                break;
            }
            // Codes 46 to 50 follow the gap at 44 and 45 and keep the same decode, zzb, then
            // dispatch order.
            case 46: {
                ClockEventParcel clockEvent = (ClockEventParcel) zzc.zza(parcel, ClockEventParcel.CREATOR);
                zzc.zzb(parcel);
                onClockEvent(clockEvent);
                break;
            }
            case 47: {
                PairingEventParcel pairingEvent = (PairingEventParcel) zzc.zza(parcel, PairingEventParcel.CREATOR);
                zzc.zzb(parcel);
                onPairingEvent(pairingEvent);
                break;
            }
            case 48: {
                PowerEventParcel powerEvent = (PowerEventParcel) zzc.zza(parcel, PowerEventParcel.CREATOR);
                zzc.zzb(parcel);
                onPowerEvent(powerEvent);
                break;
            }
            case 49: {
                SensorEventParcel sensorEvent = (SensorEventParcel) zzc.zza(parcel, SensorEventParcel.CREATOR);
                zzc.zzb(parcel);
                onSensorEvent(sensorEvent);
                break;
            }
            case 50: {
                WifiEventParcel wifiEvent = (WifiEventParcel) zzc.zza(parcel, WifiEventParcel.CREATOR);
                zzc.zzb(parcel);
                onWifiEvent(wifiEvent);
                break;
            }
            default:
                // Unrecognized codes return false without reading the request or writing any
                // reply.
                return false;
        }
        // Reached only by a handled case whose callback returned normally. It marks the reply as
        // exception-free before true reports the code as handled.
        parcel2.writeNoException();
        return true;
    }
}
