/*
 * Fixed-size segment of slots for a semaphore-style queue, built on StateSegment and holding its
 * slots in an atomic array. A cancelled waiter's slot is overwritten with a shared cancelled
 * marker and the segment is then told that a slot was cleaned.
 */
package semaphore;

import java.util.concurrent.atomic.AtomicReferenceArray;

import app.context.CoroutineContext;
import app.state.SlotMarker;
import app.state.StateSegment;

public final class SemaphoreSegment extends StateSegment {

    /**
     * Sized by Companion.segmentSize(), the same value getMaxSize reports, so every valid slot
     * index lies in 0 until that size.
     */
    public final AtomicReferenceArray segments = new AtomicReferenceArray<>(Companion.segmentSize());

    public SemaphoreSegment(long j, SemaphoreSegment prev,  int i) {
        super(j, prev, i);
    }

    @Override
    public int getMaxSize() {
        return Companion.segmentSize();
    }

    // Marks the slot as cancelled and reports it to the segment.
    @Override
    public void fillSegment(int i, Throwable th, CoroutineContext coroutineContext) {
        // The marker is stored before onSlotCleaned runs, so any cleanup triggered there already
        // sees the slot as cancelled.
        SlotMarker cancelled = Companion.cancelled();
        getSegments().set(i, cancelled);
        onSlotCleaned();
    }

    public final  AtomicReferenceArray getSegments() {
        return this.segments;
    }

    @Override
    public String toString() {
        return "SemaphoreSegment[id=" + this.id + ", hashCode=" + hashCode() + "]";
    }

}
