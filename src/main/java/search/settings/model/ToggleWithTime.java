/*
 * Immutable value pairing an enabled flag with a long timestamp; both are fixed by the constructor
 * and only read through the two getters.
 */
package search.settings.model;

public final class ToggleWithTime {
    private final boolean enabled;
    private final long timestamp;

    public ToggleWithTime(boolean enabled, long timestamp) {
        this.enabled = enabled;
        this.timestamp = timestamp;
    }

    public final boolean getEnabled() {
        return this.enabled;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }
}
