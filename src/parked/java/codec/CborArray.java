/*
 * CBOR array value that records its nesting depth at construction. The depth is one more than the
 * deepest element, and the constructor throws once the depth would exceed 8, so every constructed
 * array is at most 8 levels deep. Ordering compares type code, then element count, then elements
 * pairwise. toString renders one element per line, indenting nested output by two spaces.
 */
package codec;

import com.google.android.gms.internal.fido.zzhf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class CborArray extends CborValue
{
    public final int depth;
    public final CborValueList elements;

    public CborArray(CborValueList elements)
            throws zzhf
    {
        if (elements == null) {
            throw new NullPointerException();
        }
        this.elements = elements;

        // An empty list leaves i at 0, giving depth 1. An array holding an element of depth 3 gets
        // depth 4.
        int i = 0;
        int j = 0;
        while (j < this.elements.size())
        {
            int k = ((CborValue) this.elements.get(j)).getDepth();
            if (i < k) {
                i = k;
            }
            j++;
        }
        this.depth = (i + 1);

        // The check runs after depth is computed, so wrapping a depth-8 element (giving depth 9)
        // is rejected.
        boolean withinLimit = this.depth <= 8;
        if (!withinLimit) {
            throw new zzhf("Exceeded cutoff limit for max depth of cbor value");
        }
    }

    public final int getDepth()
    {
        return this.depth;
    }

    public final int compareTo(Object other)
    {
        CborValue otherValue = (CborValue)other;
        if (CborValue.typeCode((byte) -128) != otherValue.getType()) {
            return CborValue.typeCode((byte) -128) - otherValue.getType();
        }
        CborArray otherArray = (CborArray)otherValue;
        // A shorter array sorts first regardless of content. For example, any 2-element array
        // precedes any 3-element one.
        if (this.elements.size() != otherArray.elements.size()) {
            return this.elements.size() - otherArray.elements.size();
        }
        // The sizes match here, so index i is valid in both lists, and the first differing element
        // decides the order.
        for (int i = 0; i < this.elements.size(); i++) {
            int j = ((CborValue) this.elements.get(i)).compareTo((CborValue) otherArray.elements.get(i));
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
        if (CborArray.class != other.getClass()) {
            return false;
        }
        CborArray otherArray = (CborArray)other;
        return this.elements.equals(otherArray.elements);
    }

    public final int hashCode()
    {
        Object[] values = new Object[2];
        values[0] = Integer.valueOf(CborValue.typeCode((byte) -128));
        values[1] = this.elements;
        return Arrays.hashCode(values);
    }

    public final String toString()
    {
        if (this.elements.isEmpty()) {
            return "[]";
        }
        ArrayList lines = new ArrayList();
        List elementList = this.elements;
        int size = elementList.size();
        for (int i = 0; i < size; i++) {
            // Each line of a multi-line element gets two extra spaces, so nested containers stay
            // aligned under this array's own indent.
            lines.add(((CborValue) elementList.get(i)).toString().replace("\n", "\n  "));
        }
        // Example: elements true and false print as "[\n  true,\n  false\n]".
        Joiner joiner = Joiner.on(",\n  ");
        StringBuilder builder = new StringBuilder("[\n  ");
        joiner.appendTo(builder, lines.iterator());
        return builder.append("\n]").toString();
    }

    public final int getType()
    {
        return CborValue.typeCode((byte) -128);
    }
}
