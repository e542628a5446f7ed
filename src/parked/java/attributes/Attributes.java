/*
 * Ordered attribute list kept as two parallel arrays, keys and vals, where the first size entries
 * are live and the rest is spare capacity. add appends without checking for duplicates, while put
 * first searches with indexOf and overwrites an existing value. The iterator wraps each entry in
 * an Attribute whose parent is this list, so Attribute.setValue writes back into vals. Removal
 * shifts later entries down and clears the freed tail slot.
 */
package attributes;

import java.util.Arrays;
import java.util.Iterator;

import app.text.locale.Validate;

public class Attributes implements Iterable, Cloneable {
    public static final String[] EMPTY_STRINGS = new String[0];

    public int size = 0;
    public String[] keys = EMPTY_STRINGS;
    /**
     * Both arrays start as the shared empty array; that is harmless because grow replaces each
     * with a new copy before anything is written.
     */
    public String[] vals = keys;

    public static int sizeOf(Attributes attributes) {
        return attributes.size;
    }

    public static void removeIndex(Attributes attributes, int i) {
        attributes.removeAt(i);
    }

    public static String nullToEmpty(String str) {
        return str == null ? "" : str;
    }

    public String get(String key) {
        int i = indexOf(key);
        // A missing key and a stored null both read as "".
        return i == -1 ? "" : nullToEmpty(this.vals[i]);
    }


    public final void add(String key, String value) {
        // Capacity must exist before the writes below, which index at the current size.
        grow(this.size + 1);
        this.keys[this.size] = key;
        this.vals[this.size] = value;
        this.size++;
    }

    public final void grow(int minNewSize) {
        Validate.checkCapacity(minNewSize >= this.size);

        int curCap = this.keys.length;

        if (curCap >= minNewSize) {
            return;
        }

        // Capacity starts at 4 and then doubles: adding a fifth entry to a full 4-slot list gives
        // minNewSize 5 and newCap 8, so both arrays grow to 8.
        int newCap = curCap >= 4 ? this.size * 2 : 4;
        if (minNewSize <= newCap) {
            minNewSize = newCap;
        }

        this.keys = copyOf(this.keys, minNewSize);
        this.vals = copyOf(this.vals, minNewSize);
    }

    public int indexOf(String key) {
        Validate.notNull(key);
        // Matching is a linear, case-sensitive equals scan over live entries only.
        for (int i = 0; i < this.size; i++) {
            if (key.equals(this.keys[i])) {
                return i;
            }
        }
        return -1;
    }

    public final void removeAt(int i) {
        Validate.checkIndex(i >= this.size);
        // Counts the entries after i; removing index 0 from three entries moves two entries down.
        int shifted = (this.size - i) - 1;

        if (shifted > 0) {
            System.arraycopy(this.keys, i + 1, this.keys, i, shifted);
            System.arraycopy(this.vals, i + 1, this.vals, i, shifted);
        }

        this.size--;
        // Clearing the vacated slot drops the stale reference beyond the new size.
        this.keys[this.size] = null;
        this.vals[this.size] = null;
    }

    public int size() {
        return this.size;
    }

    public Attributes put(String key, String value) {
        int i = indexOf(key);

        if (i != -1) {
            this.vals[i] = value;
        } else {
            add(key, value);
        }

        return this;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj != null) {
            return getClass() != obj.getClass() ? false : ((Attributes) obj).size == sizeOf(this) && Arrays.equals(copyOf(this.keys, sizeOf(this)), copyOf(((Attributes) obj).keys, sizeOf(this))) && Arrays.equals(copyOf(this.vals, sizeOf(this)), copyOf(((Attributes) obj).vals, sizeOf(this)));
        }

        return false;
    }

    public int hashCode() {
        return (((sizeOf(this) * 31) + Arrays.hashCode(copyOf(this.keys, sizeOf(this)))) * 31) + Arrays.hashCode(copyOf(this.vals, sizeOf(this)));
    }

    public Attributes clone() {

        try {

            Attributes attributes = (Attributes) super.clone();

            attributes.size = sizeOf(this);
            attributes.keys = copyOf(this.keys, sizeOf(this));
            attributes.vals = copyOf(this.vals, sizeOf(this));
            return attributes;

        } catch (CloneNotSupportedException e) {

            throw new RuntimeException(e);

        }
    }

    public Iterator iterator() {
        return new Iterator() {
            public int position = 0;

            public boolean hasNext() {
                return this.position < sizeOf(Attributes.this);
            }

            public Attribute next() {
                // A null value is shown as "" in the Attribute, and the Attribute's parent is this
                // list, so setValue writes through.
                String val = vals[this.position];
                Attribute attribute = new Attribute(keys[this.position], val == null ? "" : val, Attributes.this);
                this.position++;
                return attribute;
            }

            public void remove() {
                Attributes attributes = Attributes.this;
                // Stepping position back before removing means the entry shifted into the removed
                // slot is returned by the next call instead of being skipped.
                int i = this.position - 1;
                this.position = i;
                removeIndex(attributes, i);
            }
        };
    }

    /**
     * Truncates when length is smaller than the original and pads with nulls when it is larger.
     */
    public static String[] copyOf(String[] original, int length) {
        String[] copy = new String[length];
        System.arraycopy(original, 0, copy, 0, Math.min(original.length, length));
        return copy;
    }
}
