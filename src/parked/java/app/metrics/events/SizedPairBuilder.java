/*
 * Chainable builder for a key, a value and a Long size, which build hands to SizedPair to copy.
 */
package app.metrics.events;

public final class SizedPairBuilder {
    public EntryKey key;
    public Long size;
    public EntryValue value;

    public static EntryKey getKey(SizedPairBuilder builder) {
        return builder.key;
    }

    public static EntryValue getValue(SizedPairBuilder builder) {
        return builder.value;
    }

    public static Long getSize(SizedPairBuilder builder) {
        return builder.size;
    }

    public final SizedPairBuilder setKey(EntryKey key) {
        this.key = key;
        return this;
    }

    /**
     * Masking with Long.MAX_VALUE clears the sign bit, so a size stored here is never negative: 5
     * stays 5, while -1 becomes 9223372036854775807. Because the argument is unboxed, a null size
     * throws NullPointerException.
     */
    public final SizedPairBuilder setSize(Long size) {
        this.size = size & 0x7fffffffffffffffL;
        return this;
    }

    public final SizedPairBuilder setValue(EntryValue value) {
        this.value = value;
        return this;
    }

    public final SizedPair build() {
        return new SizedPair(this, null);
    }
}
