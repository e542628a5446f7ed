/*
 * Mutable set of daily counters, all starting at zero and changed directly through public fields.
 */
package app.measurement;

public final class UploadCounters {
    public long dailyEvents;
    public long dailyErrors;
    public long dailyConversions;
    public long dailyRealtimeEvents;
    public long dailyPublicEvents;
    public long dailyRegisteredEvents;
    public long dailyUploads;
}
