/*
 * Runnable that hands one event record to the processor and then records that event's timestamp on
 * it, always in that order within a single run.
 */
package app.measurement;

public final class ProcessEventTask implements Runnable {
    public final EventRecord event;
    public final MeasurementContext processor;

    public ProcessEventTask(MeasurementContext processor, EventRecord eventRecord) {
        this.event = eventRecord;
        this.processor = processor;
    }

    @Override
    public final void run() {
        this.processor.handleEvent(this.event);
        this.processor.updateTimestamp(this.event.timestamp);
    }
}
