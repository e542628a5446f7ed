/*
 * Immutable record of one advertising ID lookup: the ID, its limit-ad-tracking flag, and the
 * elapsed-realtime instant after which it is stale.
 */
package app.measurement;

/**
 * A value object that holds the result of an advertising ID lookup.
 */
public final class CachedAdId {
    public final String value;
    public final boolean limitAdTracking;
    public final long expiresAt;

    public CachedAdId(String value, boolean limitAdTracking, long expiresAt) {
        this.value = value;
        this.limitAdTracking = limitAdTracking;
        this.expiresAt = expiresAt;
    }
}
