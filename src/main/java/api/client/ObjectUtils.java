/*
 * Equality and hashing helpers that accept null, plus a builder for toString output. bundlesEqual
 * compares Bundle contents key by key through objectsEqual. ToStringHelper collects name=value
 * pairs that toString joins after the object's simple class name.
 */
package api.client;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public abstract class ObjectUtils {
    public static boolean bundlesEqual(Bundle bundle, Bundle other) {
        if (bundle == null || other == null) {
            // Two nulls are equal; exactly one null is not.
            return bundle == other;
        }
        if (bundle.size() != other.size()) {
            return false;
        }
        Set<String> keySet = bundle.keySet();
        // With equal sizes, one key set containing the other means both have the same keys, so one
        // direction of the check is enough.
        if (!keySet.containsAll(other.keySet())) {
            return false;
        }
        for (String key : keySet) {
            // Values are compared with equals only, so nested Bundles and arrays are not compared
            // by content.
            if (!objectsEqual(bundle.get(key), other.get(key))) {
                return false;
            }
        }
        return true;
    }

    public static boolean objectsEqual(Object first, Object second) {
        // equals is called only when first is non-null, so a null first argument never throws.
        return first == second || (first != null && first.equals(second));
    }

    public static int hashObjects(Object... objects) {
        // Order matters: hashObjects(a, b) and hashObjects(b, a) usually differ.
        return Arrays.hashCode(objects);
    }

    public static final class ToStringHelper {
        public final Object object;
        public final List valueStrings;

        public ToStringHelper add(String name, Object value) {
            Preconditions.checkNotNull(name);
            // A null value is recorded as the text "null".
            String valueOf = String.valueOf(value);
            StringBuilder sb = new StringBuilder(name.length() + 1 + valueOf.length());
            sb.append(name);
            sb.append("=");
            sb.append(valueOf);
            this.valueStrings.add(sb.toString());
            return this;
        }

        public ToStringHelper(Object object, byte[] unused) {
            Preconditions.checkNotNull(object);
            this.object = object;
            this.valueStrings = new ArrayList();
        }

        @Override
        public String toString() {
            // For a Point with add("x", 1).add("y", 2) the result is "Point{x=1, y=2}"; with no
            // pairs it is "Point{}".
            StringBuilder sb = new StringBuilder(100);
            sb.append(this.object.getClass().getSimpleName());
            sb.append('{');
            List list = this.valueStrings;
            int size = list.size();
            for (int i = 0; i < size; i++) {
                sb.append((String) list.get(i));
                if (i < size - 1) {
                    sb.append(", ");
                }
            }
            sb.append('}');
            return sb.toString();
        }
    }

    public static ToStringHelper toStringHelper(Object object) {
        return new ToStringHelper(object, null);
    }
}
