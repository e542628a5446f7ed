/*
 * Collects events into a batch bounded by hour, total size and count. Each addEvent call appends
 * the event and its timestamp only if it shares the first event's hour and keeps the running size
 * under the configured limit. A false result means either that the event was rejected or that it
 * was added and the batch is now full.
 */
package app.measurement;

import com.google.android.gms.internal.measurement.o0O0OO0O_2;
import com.google.android.gms.internal.measurement.o0O0Oo_2;

import api.client.Preconditions;

import java.util.Objects;

import java.util.ArrayList;
import java.util.List;

public final class EventBatch {
    public o0O0Oo_2 lastEvent;
    public List timestamps;
    public List events;
    public long totalSize;
    public final AppContext appContext;

    public EventBatch(AppContext appContext, byte[] ignored) {
        this.appContext = (AppContext) Objects.requireNonNull(appContext);
    }

    // Converts the event's millisecond timestamp to whole hours.
    public static final long toEpochHours(o0O0OO0O_2 event) {
        return ((event.OoooO0O() / 1000) / 60) / 60;
    }

    public final boolean addEvent(long timestamp, o0O0OO0O_2 event) {
        Preconditions.checkNotNull(event);
        if (this.events == null) {
            this.events = new ArrayList();
        }
        if (this.timestamps == null) {
            this.timestamps = new ArrayList();
        }
        // Only events from the same hour go into one batch.
        if (this.events.isEmpty() || toEpochHours((o0O0OO0O_2) this.events.get(0)) == toEpochHours(event)) {
            long newSize = this.totalSize + event.OooO0o0();
            AppContext appContext = this.appContext;
            // With allowOversizedFirstEvent on, the size limit is skipped for the first event of
            // an empty batch, so one event over the limit still gets in; otherwise every event is
            // checked.
            if (appContext.getConfig().getBooleanFlag(null, ConfigFlags.allowOversizedFirstEvent)) {
                if (!this.events.isEmpty()) {
                    appContext.getConfig();
                    if (newSize >= MeasurementConfig.getClampedIntFlag()) {
                        return false;
                    }
                }
            } else {
                appContext.getConfig();
                if (newSize >= MeasurementConfig.getClampedIntFlag()) {
                    return false;
                }
            }
            // Size, event and timestamp are updated together, so the two lists always stay the
            // same length.
            this.totalSize = newSize;
            this.events.add(event);
            this.timestamps.add(Long.valueOf(timestamp));
            o0O0Oo_2 last = this.lastEvent;
            String str = null;
            if (last != null) {
                str = last.Oooo0OO();
            }
            // The count limit is looked up with lastEvent's Oooo0OO() value, or null if lastEvent
            // is unset, and is floored at 1. With a limit of 3, the first two adds return true and
            // the third is kept but returns false.
            if (this.events.size() < Math.max(1, appContext.getConfig().getIntFlagValue(str, ConfigFlags.maxEventsPerBatch))) {
                return true;
            }
            return false;
        }
        return false;
    }
}
