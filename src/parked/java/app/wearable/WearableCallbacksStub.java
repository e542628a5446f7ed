/*
 * Decodes incoming binder transactions from the wearable service and routes each one to a single
 * WearableCallbacks method. The binder layer calls dispatchTransaction with a code and a data
 * parcel. The switch picks the parcelable type for that code, reads one value through its CREATOR,
 * checks the parcel, and then calls the abstract callback that a subclass provides. After the
 * callback returns, the stub writes an empty success reply and reports the code as handled. No
 * state is kept between transactions, so each call is independent.
 */
package app.wearable;

import android.os.Parcel;

import binder.BinderStub;
import binder.ParcelHelper;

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

public abstract class WearableCallbacksStub extends BinderStub implements WearableCallbacks {
    public WearableCallbacksStub() {
        // Registers the descriptor this stub answers for. The service that sends callbacks must
        // use the same interface string, because binder pairs a caller's interface token with this
        // receiver by that descriptor.
        super("com.google.android.gms.wearable.internal.IWearableCallbacks");
    }

    // Reads the single parcelable argument for the transaction code and hands it to the matching callback.
    @Override
    public final boolean dispatchTransaction(final int code, final Parcel data, final Parcel reply, final int flags) {
        // Cases run from high code to low, but their order has no effect in a switch. Codes 1, 21,
        // 24, 25 and 31 to 33 have no case, and like any code above 40 or below 1 they fall to
        // default. Adding a callback means adding both a case here and a method to
        // WearableCallbacks.
        switch (code) {
            case 40 -> {
                // Each case reads exactly one parcelable through the CREATOR of the type its
                // callback takes, so the cast matches the object that creator builds.
                zzq value = (zzq) ParcelHelper.readParcelable(data, zzq.CREATOR);
                // The check runs after the one read and before the callback. If it throws, the
                // callback is never reached and no reply is written, so a callback only sees
                // values from a parcel that passed this check.
                ParcelHelper.enforceNoDataAvail(data);
                // The callback runs synchronously inside the transaction. The reply below is
                // written only after it returns, and an exception it throws skips that reply.
                onAckResult(value);
            }
            case 39 -> {
                zzer value = (zzer) ParcelHelper.readParcelable(data, zzer.CREATOR);
                ParcelHelper.enforceNoDataAvail(data);
                onSyncResult(value);
            }
            case 38 -> {
                zzcf value = (zzcf) ParcelHelper.readParcelable(data, zzcf.CREATOR);
                ParcelHelper.enforceNoDataAvail(data);
                onCapabilityChange(value);
            }
            case 37 -> {
                zzeb value = (zzeb) ParcelHelper.readParcelable(data, zzeb.CREATOR);
                ParcelHelper.enforceNoDataAvail(data);
                onRemoteNode(value);
            }
            case 36 -> {
                zzgs value = (zzgs) ParcelHelper.readParcelable(data, zzgs.CREATOR);
                ParcelHelper.enforceNoDataAvail(data);
                onTransferResult(value);
            }
            case 35 -> {
                zzel value = (zzel) ParcelHelper.readParcelable(data, zzel.CREATOR);
                ParcelHelper.enforceNoDataAvail(data);
                onChannelResult(value);
            }
            case 34 -> {
                zzha value = (zzha) ParcelHelper.readParcelable(data, zzha.CREATOR);
                ParcelHelper.enforceNoDataAvail(data);
                onNodeInfo(value);
            }
            case 30 -> {
                zzdy value = (zzdy) ParcelHelper.readParcelable(data, zzdy.CREATOR);
                ParcelHelper.enforceNoDataAvail(data);
                onPeerConnected(value);
            }
            case 29 -> {
                zzea value = (zzea) ParcelHelper.readParcelable(data, zzea.CREATOR);
                ParcelHelper.enforceNoDataAvail(data);
                onPeerDisconnected(value);
            }
            case 28 -> {
                zzdw value = (zzdw) ParcelHelper.readParcelable(data, zzdw.CREATOR);
                ParcelHelper.enforceNoDataAvail(data);
                onDataUpdate(value);
            }
            case 27 -> {
                zzgy value = (zzgy) ParcelHelper.readParcelable(data, zzgy.CREATOR);
                ParcelHelper.enforceNoDataAvail(data);
                onRemoteStatus(value);
            }
            case 26 -> {
                zzf value = (zzf) ParcelHelper.readParcelable(data, zzf.CREATOR);
                ParcelHelper.enforceNoDataAvail(data);
                onConnectionInfo(value);
            }
            case 23 -> {
                zzdn value = (zzdn) ParcelHelper.readParcelable(data, zzdn.CREATOR);
                ParcelHelper.enforceNoDataAvail(data);
                onChannelOpened(value);
            }
            case 22 -> {
                zzdp value = (zzdp) ParcelHelper.readParcelable(data, zzdp.CREATOR);
                ParcelHelper.enforceNoDataAvail(data);
                onConnectionStatus(value);
            }
            case 20 -> {
                zzby value = (zzby) ParcelHelper.readParcelable(data, zzby.CREATOR);
                ParcelHelper.enforceNoDataAvail(data);
                onAssetStatus(value);
            }
            case 19 -> {
                zzbw value = (zzbw) ParcelHelper.readParcelable(data, zzbw.CREATOR);
                ParcelHelper.enforceNoDataAvail(data);
                onAssetResult(value);
            }
            case 18 -> {
                zzdt value = (zzdt) ParcelHelper.readParcelable(data, zzdt.CREATOR);
                ParcelHelper.enforceNoDataAvail(data);
                onDataItemResult(value);
            }
            case 17 -> {
                zzdr value = (zzdr) ParcelHelper.readParcelable(data, zzdr.CREATOR);
                ParcelHelper.enforceNoDataAvail(data);
                onDataItemChanged(value);
            }
            case 16 -> {
                zzcc value = (zzcc) ParcelHelper.readParcelable(data, zzcc.CREATOR);
                ParcelHelper.enforceNoDataAvail(data);
                onCapabilityUpdate(value);
            }
            // Codes 15 and 16 both read a zzcc and differ only in the callback they reach: 15 goes
            // to onCapabilityResult and 16 to onCapabilityUpdate. Swapping them still compiles but
            // sends each value to the wrong callback.
            case 15 -> {
                zzcc value = (zzcc) ParcelHelper.readParcelable(data, zzcc.CREATOR);
                ParcelHelper.enforceNoDataAvail(data);
                onCapabilityResult(value);
            }
            case 14 -> {
                zzgo value = (zzgo) ParcelHelper.readParcelable(data, zzgo.CREATOR);
                ParcelHelper.enforceNoDataAvail(data);
                onNodeUpdate(value);
            }
            case 13 -> {
                zzef value = (zzef) ParcelHelper.readParcelable(data, zzef.CREATOR);
                ParcelHelper.enforceNoDataAvail(data);
                onTransferStatus(value);
            }
            case 12 -> {
                zzhg value = (zzhg) ParcelHelper.readParcelable(data, zzhg.CREATOR);
                ParcelHelper.enforceNoDataAvail(data);
                onPeerUpdate(value);
            }
            // Codes 11 and 5 read common-library types, Status and DataHolder, rather than the
            // wearable internal parcelables the other cases read.
            case 11 -> {
                Status value = (Status) ParcelHelper.readParcelable(data, Status.CREATOR);
                ParcelHelper.enforceNoDataAvail(data);
                onStatusResult(value);
            }
            case 10 -> {
                zzeh value = (zzeh) ParcelHelper.readParcelable(data, zzeh.CREATOR);
                ParcelHelper.enforceNoDataAvail(data);
                onChannelEvent(value);
            }
            case 9 -> {
                zzep value = (zzep) ParcelHelper.readParcelable(data, zzep.CREATOR);
                ParcelHelper.enforceNoDataAvail(data);
                onMessageStatus(value);
            }
            case 8 -> {
                zzen value = (zzen) ParcelHelper.readParcelable(data, zzen.CREATOR);
                ParcelHelper.enforceNoDataAvail(data);
                onMessageReceived(value);
            }
            case 7 -> {
                zzhc value = (zzhc) ParcelHelper.readParcelable(data, zzhc.CREATOR);
                ParcelHelper.enforceNoDataAvail(data);
                onNodeSync(value);
            }
            case 6 -> {
                zzdl value = (zzdl) ParcelHelper.readParcelable(data, zzdl.CREATOR);
                ParcelHelper.enforceNoDataAvail(data);
                onBatchResult(value);
            }
            case 5 -> {
                DataHolder value = (DataHolder) ParcelHelper.readParcelable(data, DataHolder.CREATOR);
                ParcelHelper.enforceNoDataAvail(data);
                onDataHolder(value);
            }
            case 4 -> {
                zzej value = (zzej) ParcelHelper.readParcelable(data, zzej.CREATOR);
                ParcelHelper.enforceNoDataAvail(data);
                onEventData(value);
            }
            case 3 -> {
                zzgu value = (zzgu) ParcelHelper.readParcelable(data, zzgu.CREATOR);
                ParcelHelper.enforceNoDataAvail(data);
                onResponse(value);
            }
            case 2 -> {
                zzed value = (zzed) ParcelHelper.readParcelable(data, zzed.CREATOR);
                ParcelHelper.enforceNoDataAvail(data);
                onEventPayload(value);
            }
            // An unknown code returns false at once. No data is read, no callback runs, and reply
            // is left untouched, which tells the caller of dispatchTransaction that this code was
            // not handled.
            default -> {
                return false;
            }
        }
        // Every handled code ends here, so a callback that returns normally always leads to an
        // empty no-exception reply. For example, code 11 reads one Status, checks the parcel,
        // calls onStatusResult, and then writes this reply.
        reply.writeNoException();
        // Returning true marks the transaction as consumed, in contrast to the false returned by
        // default.
        return true;
    }
}
