/*
 * Collects a key and a value through setters that return the same builder for chaining. The build
 * method hands the builder to Pair2, which copies both fields through the static getters, and
 * anything never set stays null.
 */
package app.metrics.events;

public final class PairBuilder {
    public EntryKey key;
    public EntryValue value;

    public static EntryKey getKey(PairBuilder builder) {
        return builder.key;
    }

    public static EntryValue getValue(PairBuilder builder) {
        return builder.value;
    }

    public final PairBuilder setKey(EntryKey key) {
        this.key = key;
        return this;
    }

    public final PairBuilder setValue(EntryValue value) {
        this.value = value;
        return this;
    }

    public final Pair2 build() {
        return new Pair2(this, null);
    }
}
