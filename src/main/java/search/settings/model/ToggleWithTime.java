package search.settings.model;

/**
 * Immutable flag paired with a long timestamp; nothing here fixes the timestamp's unit or origin.
 */
public final class ToggleWithTime {
    private final boolean enabled;
    private final long timestamp;

    public ToggleWithTime(boolean z, long j) {
        this.enabled = z;
        this.timestamp = j;
    }

    public final boolean getEnabled() {
        return this.enabled;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }
}
