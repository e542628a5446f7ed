/*
 * Declares the callbacks the wearable service delivers into this process, with one method per
 * incoming transaction code. Each method takes exactly one value that WearableCallbacksStub has
 * already read from the parcel, and it returns nothing. So an implementation cannot shape the
 * binder reply, which the stub writes after the method returns. The methods are not listed in code
 * order, so look up each code in the stub's switch. Instances reach the service through
 * WearableServiceProxy, and MessageRequest passes a StatusResultCallback in this role.
 */
package app.wearable;

import android.os.IInterface;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.wearable.internal.zzbw;
import com.google.android.gms.wearable.internal.zzby;
import com.google.android.gms.wearable.internal.zzcc;
import com.google.android.gms.wearable.internal.zzcf;
import com.google.android.gms.wearable.internal.zzdl;
import com.google.android.gms.wearable.internal.zzdn;
import com.google.android.gms.wearable.internal.zzdp;
import com.google.android.gms.wearable.internal.zzdr;
import com.google.android.gms.wearable.internal.zzdt;
import com.google.android.gms.wearable.internal.zzdw;
import com.google.android.gms.wearable.internal.zzdy;
import com.google.android.gms.wearable.internal.zzea;
import com.google.android.gms.wearable.internal.zzeb;
import com.google.android.gms.wearable.internal.zzed;
import com.google.android.gms.wearable.internal.zzef;
import com.google.android.gms.wearable.internal.zzeh;
import com.google.android.gms.wearable.internal.zzej;
import com.google.android.gms.wearable.internal.zzel;
import com.google.android.gms.wearable.internal.zzen;
import com.google.android.gms.wearable.internal.zzep;
import com.google.android.gms.wearable.internal.zzer;
import com.google.android.gms.wearable.internal.zzf;
import com.google.android.gms.wearable.internal.zzgo;
import com.google.android.gms.wearable.internal.zzgs;
import com.google.android.gms.wearable.internal.zzgu;
import com.google.android.gms.wearable.internal.zzgy;
import com.google.android.gms.wearable.internal.zzha;
import com.google.android.gms.wearable.internal.zzhc;
import com.google.android.gms.wearable.internal.zzhg;
import com.google.android.gms.wearable.internal.zzq;

public interface WearableCallbacks extends IInterface {
    /**
     * Reached for transaction code 38.
     */
    public abstract void onCapabilityChange(zzcf capabilityChange);

    public abstract void onPeerUpdate(zzhg peerData);

    public abstract void onNodeUpdate(zzgo node);

    /**
     * Code 5 delivers a DataHolder, a common-library type rather than a wearable internal
     * parcelable.
     */
    public abstract void onDataHolder(DataHolder dataHolder);

    public abstract void onEventData(zzej eventData);

    /**
     * Codes 16 (this method) and 15 (onCapabilityResult) carry the same zzcc type. Only the
     * transaction code tells them apart, so an implementation cannot tell from the argument which
     * one arrived.
     */
    public abstract void onCapabilityUpdate(zzcc capabilityUpdate);

    public abstract void onCapabilityResult(zzcc capabilityResult);

    public abstract void onSyncResult(zzer syncResult);

    /**
     * Code 11, the only callback that takes a plain Status.
     */
    public abstract void onStatusResult(Status status);

    public abstract void onAssetStatus(zzby assetStatus);

    public abstract void onDataItemResult(zzdt dataItemResult);

    public abstract void onRemoteStatus(zzgy remoteStatus);

    public abstract void onMessageStatus(zzep messageStatus);

    public abstract void onEventPayload(zzed eventPayload);

    public abstract void onResponse(zzgu response);

    /**
     * Code 30, paired with onPeerDisconnected on code 29.
     */
    public abstract void onPeerConnected(zzdy peer);

    public abstract void onChannelOpened(zzdn channelInfo);

    /**
     * Code 40, the highest code the stub accepts.
     */
    public abstract void onAckResult(zzq ackResult);

    public abstract void onConnectionStatus(zzdp connectionInfo);

    public abstract void onPeerDisconnected(zzea peer);

    public abstract void onDataItemChanged(zzdr dataItemData);

    public abstract void onChannelEvent(zzeh channelEvent);

    public abstract void onMessageReceived(zzen message);

    public abstract void onNodeSync(zzhc nodeSync);

    public abstract void onRemoteNode(zzeb remoteNode);

    public abstract void onDataUpdate(zzdw dataItem);

    /**
     * Code 13. onTransferResult below is code 36 and takes a different type, zzgs.
     */
    public abstract void onTransferStatus(zzef transferStatus);

    public abstract void onTransferResult(zzgs transferResult);

    public abstract void onChannelResult(zzel channelResult);

    public abstract void onAssetResult(zzbw assetResult);

    public abstract void onBatchResult(zzdl batchResult);

    public abstract void onConnectionInfo(zzf connectionInfo);

    /**
     * Code 34.
     */
    public abstract void onNodeInfo(zzha nodeInfo);
}
