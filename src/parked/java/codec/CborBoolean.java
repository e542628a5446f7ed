/*
 * CBOR boolean value. Ordering first compares type codes, so values of different kinds sort by
 * type. Between two booleans it uses the CBOR simple-value numbers, 20 for false and 21 for true.
 * Equality and hashing combine the type code with the flag.
 */
package codec;

import java.util.Arrays;

public final class CborBoolean extends CborValue
{
    public final boolean value;

    public CborBoolean(boolean value)
    {
        this.value = value;
    }

    public final int compareTo(Object other)
    {
        CborValue otherValue = (CborValue)other;
        if (CborValue.typeCode((byte) -32) != otherValue.getType()) {
            return CborValue.typeCode((byte) -32) - otherValue.getType();
        }
        CborBoolean otherBoolean = (CborBoolean)otherValue;
        // Comparing false with true returns 20 - 21 = -1, so false sorts first.
        int i = true == this.value ? 21 : 20;
        int j = true == otherBoolean.value ? 21 : 20;
        return i - j;
    }

    public final boolean equals(Object other)
    {
        if (this == other) {
            return true;
        }
        if (other == null) {
            return false;
        }
        if (CborBoolean.class != other.getClass()) {
            return false;
        }
        CborBoolean otherBoolean = (CborBoolean)other;
        return this.value == otherBoolean.value;
    }

    public final int hashCode()
    {
        Object[] values = new Object[2];
        // The type code is part of the hash, matching the type-first ordering used by compareTo.
        values[0] = Integer.valueOf(CborValue.typeCode((byte) -32));
        values[1] = Boolean.valueOf(this.value);
        return Arrays.hashCode(values);
    }

    public final String toString()
    {
        return Boolean.toString(this.value);
    }

    public final int getType()
    {
        return CborValue.typeCode((byte) -32);
    }
}
