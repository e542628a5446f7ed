/*
 * Holds a property's name, origin, creation timestamp and trigger settings. Every field except
 * active is fixed at construction.
 */
package app.measurement;

public final class ConditionalProperty {
    public final String name;
    public final String origin;
    public final long creationTimestamp;
    public boolean active;
    public final boolean triggerEnabled;
    public final long triggerTimeout;
    public final long timeToLive;

    public ConditionalProperty(String name, String origin, long creationTimestamp) {
        // The short form turns the trigger off and sets both triggerTimeout and timeToLive to 0.
        this(name, origin, creationTimestamp, false, 0L, 0L);
    }

    public ConditionalProperty(String name, String origin, long creationTimestamp, boolean triggerEnabled, long triggerTimeout, long timeToLive) {
        this.name = name;
        this.origin = origin;
        this.creationTimestamp = creationTimestamp;
        // active starts false in both constructors and changes only through direct writes.
        this.active = false;
        this.triggerEnabled = triggerEnabled;
        this.triggerTimeout = triggerTimeout;
        this.timeToLive = timeToLive;
    }
}
