/*
 * Compares JSON trees by structure. jsonEquals recurses into JSONObject and JSONArray values and
 * falls back to equals for everything else.
 */
package app.build;

import java.util.Iterator;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.client.Preconditions;

public abstract class JsonUtils {
    /**
     * Matches one character among backslash, double quote, slash, backspace, form feed, newline,
     * carriage return and tab.
     */
    public static final Pattern controlCharPattern = Pattern.compile("[\\\\\"/\b\f\n\r\t]");
    /**
     * Matches a backslash followed by any single character.
     */
    public static final Pattern backslashPattern = Pattern.compile("\\\\.");

    public static boolean jsonEquals(Object first, Object second) {
        // Two nulls are equal; a null against a non-null is not.
        if (first == null && second == null) {
            return true;
        }
        if (first == null || second == null) {
            return false;
        }
        if ((first instanceof JSONObject) && (second instanceof JSONObject)) {
            JSONObject firstObject = (JSONObject) first;
            JSONObject secondObject = (JSONObject) second;
            // Sizes are checked first. After that, finding every key of the first object in the
            // second proves the key sets are the same, whatever the key order.
            if (firstObject.length() != secondObject.length()) {
                return false;
            }
            Iterator<String> keys = firstObject.keys();
            while (keys.hasNext()) {
                String next = keys.next();
                if (!secondObject.has(next)) {
                    return false;
                }
                try {
                    Preconditions.checkNotNull(next);
                    if (!jsonEquals(firstObject.get(next), secondObject.get(next))) {
                        return false;
                    }
                } catch (JSONException ignored) {
                    // A failed lookup counts as inequality and is not propagated.
                    return false;
                }
            }
            return true;
        } else if ((first instanceof JSONArray) && (second instanceof JSONArray)) {
            JSONArray firstArray = (JSONArray) first;
            JSONArray secondArray = (JSONArray) second;
            if (firstArray.length() != secondArray.length()) {
                return false;
            }
            // Arrays are compared position by position, so [1,2] and [2,1] differ.
            for (int i = 0; i < firstArray.length(); i++) {
                try {
                    if (!jsonEquals(firstArray.get(i), secondArray.get(i))) {
                        return false;
                    }
                } catch (JSONException ignored) {
                    return false;
                }
            }
            return true;
        } else {
            // Mixed kinds land here, such as an object against an array. Boxed numbers of
            // different types, like Integer 1 and Double 1.0, compare unequal.
            return first.equals(second);
        }
    }
}
