/*
 * CBOR map value over a CborValueMap of key/value pairs. As with arrays, its depth is one more
 * than the deepest key or value and may not exceed 8. Ordering compares type code, then entry
 * count, then walks both maps' entries in iteration order, comparing key and then value. toString
 * prints one "key : value" pair per line, with nested output indented by two spaces.
 */
package codec;

import com.google.android.gms.internal.fido.zzhf;

import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class CborMap extends CborValue
{
    public final CborValueMap entries;
    public final int depth;

    public CborMap(CborValueMap entryMap)
            throws zzhf
    {
        if (entryMap == null) {
            throw new NullPointerException();
        }
        this.entries = entryMap;

        // Keys count toward depth as well as values. A map whose key has depth 3 therefore gets
        // depth 4, even if every value is shallower.
        Iterator iterator = this.entries.entrySetView().entryIterator();
        int i = 0;
        while (iterator.hasNext())
        {
            Map.Entry entry = (Map.Entry)iterator.next();
            int j = ((CborValue) entry.getKey()).getDepth();
            if (i < j) {
                i = j;
            }
            int k = ((CborValue) entry.getValue()).getDepth();
            if (i < k) {
                i = k;
            }
        }
        this.depth = (i + 1);

        // Same cutoff as arrays: a depth of 9 or more throws before the map can be used.
        boolean withinLimit = this.depth <= 8;
        if (!withinLimit) {
            throw new zzhf("Exceeded cutoff limit for max depth of cbor value");
        }
    }

    public final int getDepth()
    {
        return this.depth;
    }

    public final CborValueMap getEntries()
    {
        return this.entries;
    }

    public final int compareTo(Object other)
    {
        CborValue otherValue = (CborValue)other;
        if (CborValue.typeCode((byte) -96) != otherValue.getType()) {
            return CborValue.typeCode((byte) -96) - otherValue.getType();
        }
        CborMap otherMap = (CborMap)otherValue;
        // Once the sizes are equal, both iterators yield the same number of entries, so the paired
        // next calls below always have an entry to return.
        if (this.entries.size() != otherMap.entries.size()) {
            return this.entries.size() - otherMap.entries.size();
        }
        Iterator iterator1 = this.entries.entrySetView().entryIterator();
        Iterator iterator2 = otherMap.entries.entrySetView().entryIterator();
        // Entries are paired by iteration position, so the result depends on the order in which
        // each CborValueMap yields them.
        while ((iterator1.hasNext()) || (iterator2.hasNext()))
        {
            Map.Entry entry1 = (Map.Entry)iterator1.next();
            Map.Entry entry2 = (Map.Entry)iterator2.next();
            // Keys decide first, and values are compared only when the keys at that position are
            // equal.
            int i = ((CborValue) entry1.getKey()).compareTo((CborValue) entry2.getKey());
            if (i != 0) {
                return i;
            }
            int j = ((CborValue) entry1.getValue()).compareTo((CborValue) entry2.getValue());
            if (j != 0) {
                return j;
            }
        }
        return 0;
    }

    public final boolean equals(Object other)
    {
        if (this == other) {
            return true;
        }
        if (other == null) {
            return false;
        }
        if (CborMap.class != other.getClass()) {
            return false;
        }
        CborMap otherMap = (CborMap)other;
        return this.entries.equals(otherMap.entries);
    }

    public final int hashCode()
    {
        Object[] values = new Object[2];
        values[0] = Integer.valueOf(CborValue.typeCode((byte) -96));
        values[1] = this.entries;
        return Arrays.hashCode(values);
    }

    public final String toString()
    {
        if (this.entries.isEmpty()) {
            return "{}";
        }
        // LinkedHashMap keeps the printed pairs in the source map's iteration order.
        Map lines = new LinkedHashMap();
        Iterator iterator = this.entries.entrySetView().entryIterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            lines.put(((CborValue) entry.getKey()).toString().replace("\n", "\n  "), ((CborValue) entry.getValue()).toString().replace("\n", "\n  "));
        }
        Joiner joiner = Joiner.on(",\n  ");
        StringBuilder builder = new StringBuilder("{\n  ");
        try
        {
            // Writes each pair as "key : value", separated by the joiner's ",\n  ".
            JoinerIo.appendEntries(builder, lines.entrySet().iterator(), joiner, " : ");
        } catch (IOException e) {
            // Appending to a StringBuilder does not raise IOException, so this branch is treated
            // as unreachable.
            throw new AssertionError(e);
        }
        return builder.append("\n}").toString();
    }

    public final int getType()
    {
        return CborValue.typeCode((byte) -96);
    }
}
