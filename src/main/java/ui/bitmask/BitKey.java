/*
 * Key holding exactly one set bit, equal to any BitKey with the same bit.
 */
package ui.bitmask;

public abstract class BitKey {
    public final int bit;

    public BitKey(int bit) {
        // bit & -bit isolates the lowest set bit; 6 gives 2, leaving 4, so it fails, as do 0 and
        // the sign bit.
        int low = bit & -bit;
        if (low == Integer.MIN_VALUE || low == 0 || (bit - low) > 0) {
            throw new RuntimeException("must one bit");
        }
        this.bit = bit;
    }


    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof BitKey)) return false;
        BitKey other = (BitKey) obj;
        return other.bit == bit;
    }

    @Override
    public int hashCode() {
        return bit;
    }

    @Override
    public String toString() {
        return "KeyData(" + bit + ")";
    }
}
