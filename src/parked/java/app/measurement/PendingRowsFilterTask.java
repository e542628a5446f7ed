/*
 * Filters a list of zzoh rows against per-key values stored in a SparseArray. Rows that pass are
 * added to the sender's pending rows, and the sender is then asked to process them. Below API
 * level 30 it returns without queuing or processing anything.
 */
package app.measurement;

import android.os.Build;
import android.util.SparseArray;

import com.google.android.gms.measurement.internal.zzoh;

import java.util.Iterator;
import java.util.List;

public final class PendingRowsFilterTask implements Runnable {
    public final List rows;
    public final EventSender service;

    public PendingRowsFilterTask(EventSender eventSender, List list) {
        this.service = eventSender;
        this.rows = list;
    }

    @Override
    public final void run() {
        EventSender eventSender = this.service;
        eventSender.onStop();
        if (Build.VERSION.SDK_INT < 30) {
            return;
        }
        List list = this.rows;
        // Keys are each row's o000000o value, and stored values are compared with its o000000O
        // value.
        SparseArray lastRowIds = eventSender.owner.getStorage().getLastRowIds();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            zzoh rowItem = (zzoh) it.next();
            int i = rowItem.o000000o;
            // Only rows newer than the stored value for their key are queued
            if (!lastRowIds.contains(i) || ((Long) lastRowIds.get(i)).longValue() < rowItem.o000000O) {
                eventSender.getPendingRows().add(rowItem);
            }
        }
        // Runs even when no row was added.
        eventSender.processPendingRows();
    }
}
