/*
 * Converts a zzhc into a StatusResult by mapping result.o000000 through StatusMapper.toStatus and
 * keeping result.o000000O as the code, then delivers it once through ResultDeliverer.
 */
package app.wearable;

import com.google.android.gms.wearable.internal.zzhc;

/**
 * WearableApi ResultCallback implementation.
 */
public final class StatusResultCallback extends ResultDeliverer {
    public StatusResultCallback(com.google.android.gms.common.api.internal.OooO0o0_2 callback) {
        super(callback);
    }

    @Override
    public final void onResult(zzhc result) {
        deliverResult(new StatusResult(StatusMapper.toStatus(result.o000000), result.o000000O));
    }
}
