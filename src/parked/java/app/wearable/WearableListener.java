/*
 * Declares the methods of the remote IWearableListener that WearableListenerProxy stands for.
 * Callers invoke them to push data, asset, peer, node, capability and message events to the other
 * side.
 */
package app.wearable;

import android.os.IInterface;

import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.wearable.internal.zzao;
import com.google.android.gms.wearable.internal.zzbf;
import com.google.android.gms.wearable.internal.zzfx;
import com.google.android.gms.wearable.internal.zzgm;
import com.google.android.gms.wearable.internal.zzi;
import com.google.android.gms.wearable.internal.zzl;

import java.util.List;

public interface WearableListener extends IInterface {
    public abstract void onDataHolder(DataHolder dataHolder);

    public abstract void onAssetDeleted(zzgm deleteInfo);

    public abstract void onAssetChanged(zzgm changeInfo);

    public abstract void onDataItem(zzfx dataItem);

    public abstract void onPeer(zzi peer);

    /**
     * Takes a raw List, so the element type is not checked at compile time.
     */
    public abstract void onNodes(List nodes);

    public abstract void onCapability(zzao capabilityData);

    public abstract void onNodeChanged(zzbf event);

    public abstract void onMessage(zzl message);

    /**
     * The only method given a reply channel: the receiver can answer through the callback's
     * sendResponse.
     */
    public abstract void onDataItemWithCallback(zzfx dataItem, RpcResponseCallbackProxy callback);
}
