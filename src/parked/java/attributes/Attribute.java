/*
 * A key/value pair usable as a Map.Entry, optionally tied to the Attributes list it came from.
 * When a parent is set, changing the value writes through to the matching slot in that list.
 */
package attributes;

import java.util.Map;

import app.text.locale.Validate;

public class Attribute implements Map.Entry, Cloneable {
    public String key;
    public String value;
    public Attributes parent;

    public Attribute(String key, String value, Attributes parent) {
        Validate.notNull(key);
        // The key is kept trimmed, so " id " is stored as "id".
        this.key = key.trim();
        Validate.notEmpty(this.key);
        this.value = value;
        this.parent = parent;
    }

    public String getKey() {
        return this.key;
    }

    public String getValue() {
        return this.value;
    }

    // Updates the value here and in the owning attribute list; returns the previous value.
    public String replaceValue(String value) {
        String old = this.value;
        Attributes attributes = this.parent;
        if (attributes != null) {
            // The previous value is read from the parent list rather than this field, so a key
            // missing from the parent gives "" and a null stored value also reads as "".
            old = attributes.get(this.key);
            int i = attributes.indexOf(this.key);
            // If the parent no longer holds this key, only this object's own value changes.
            if (i != -1) {
                this.parent.vals[i] = value;
            }
        }
        this.value = value;
        return old;
    }

    /**
     * Only key and value take part in equality; parent is ignored, so equal pairs from different
     * lists compare equal.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || getClass() != obj.getClass()) {

            return false;

        } else {

            Attribute that = (Attribute) obj;

            String str = this.key;

            if (str != null ? !str.equals(that.key) : that.key != null) {

                return false;

            }

            String str3 = this.value;

            String str4 = that.value;

            return str3 != null ? str3.equals(str4) : str4 == null;
        }
    }

    public int hashCode() {
        String str = this.key;

        int result = str != null ? str.hashCode() : 0;

        String str2 = this.value;

        return (result * 31) + (str2 != null ? str2.hashCode() : 0);
    }

    public Attribute clone() {

        try {

            return (Attribute) super.clone();

        } catch (CloneNotSupportedException e) {

            throw new RuntimeException(e);
        }
    }

    public Object setValue(Object value) {
        // A non-String argument fails at the cast with a ClassCastException.
        return replaceValue((String) value);
    }
}
