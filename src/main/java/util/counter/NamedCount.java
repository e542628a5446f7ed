/*
 * Immutable name and count pair whose toString renders name:count.
 */
package util.counter;

public class NamedCount {
    public final String name;
    public final int count;
    /**
     * Built on the first toString call and reused, which works because name and count are final;
     * it is transient, so Java serialization skips it.
     */
    public transient String cachedString;

    public NamedCount(String name, int count) {
        this.name = name;
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    @Override
    public String toString() {
        if (cachedString == null) {
            cachedString = String.format("%s:%d", name, count);
        }
        return cachedString;
    }
}
