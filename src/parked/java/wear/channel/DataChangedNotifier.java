/*
 * Runnable that presents a DataHolder to the owner's listener as a WearResultBuffer.
 */
package wear.channel;

import com.google.android.gms.common.data.DataHolder;

public final class DataChangedNotifier implements Runnable {
    public final WearableEventDispatcher owner;
    public final DataHolder dataHolder;

    public DataChangedNotifier(WearableEventDispatcher owner, DataHolder dh) {
        this.owner = owner;
        this.dataHolder = dh;
    }

    @Override
    public final void run() {
        WearResultBuffer buffer = new WearResultBuffer(dataHolder);
        try {
            owner.listener.onDataChanged(buffer);
        } finally {
            buffer.release();
        }
    }
}
