/*
 * Abstract base for keys identified by an int id that the constructor checks for a single set bit;
 * equals compares only that id.
 */
package app.data2;

public abstract class KeyData {
    public final int id;

    public KeyData(int id) {
        // ~id + 1 & id isolates the lowest set bit, so zero and Integer.MIN_VALUE are rejected
        // first; for 6 the lowest bit is 2 and 6 - 2 = 4 > 0 throws, while 4 gives 4 - 4 = 0 and
        // passes.
        if ((~id + 1 & id) == Integer.MIN_VALUE) {
            throw new RuntimeException("must one bit");
        }

        if ((~id + 1 & id) == 0) {
            throw new RuntimeException("must one bit");
        }

        if ((id - (~id + 1 & id)) > 0) {
            throw new RuntimeException("must one bit");
        }

        this.id = id;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof KeyData)) {
            return false;
        }

        return ((KeyData) obj).id == id;
    }

    @Override
    public String toString() {
        return String.format("KeyData(%s)", id);
    }
}
