/*
 * Immutable holder for a byte payload and two strings; the array is stored as given, not copied.
 */
package app.measurement;

public final class RawPayload {
    public final byte[] payload;
    public final String label;
    public final String extra;

    public RawPayload(byte[] payload, String label, String extra) {
        this.payload = payload;
        this.label = label;
        this.extra = extra;
    }
}
