/*
 * Immutable key, value and size copied from a SizedPairBuilder at construction, so a size that
 * went through setSize is never negative. Fields never set on the builder are null here.
 */
package app.metrics.events;

public final class SizedPair {
    public final EntryKey key;
    public final EntryValue value;

    public final Long size;

    public SizedPair(SizedPairBuilder builder, SizedPairTag metadata) {
        this.key = SizedPairBuilder.getKey(builder);
        this.size = SizedPairBuilder.getSize(builder);
        this.value = SizedPairBuilder.getValue(builder);
    }

    public final EntryKey getKey() {
        return this.key;
    }

    public final EntryValue getValue() {
        return this.value;
    }

    public final Long getSize() {
        return this.size;
    }
}
