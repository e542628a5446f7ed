/*
 * Immutable key and value pair copied from a PairBuilder at construction, so later builder changes
 * leave it untouched.
 */
package app.metrics.events;

public final class Pair2 {
    public final EntryKey key;
    public final EntryValue value;

    public Pair2(PairBuilder builder, PairTag value) {
        this.key = PairBuilder.getKey(builder);
        this.value = PairBuilder.getValue(builder);
    }

    public final EntryKey getKey() {
        return this.key;
    }

    public final EntryValue getValue() {
        return this.value;
    }
}
