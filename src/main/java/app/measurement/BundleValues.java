/*
 * Static helpers for Bundle values. One writes a value under the fixed key "value", picking the
 * typed putter by the value's runtime class; the other reads a key and checks its type before
 * returning it.
 */
package app.measurement;

import android.os.Bundle;

/**
 * Handles values for {@link Bundle}.
 */
public abstract class BundleValues {

    /**
     * Puts a value into a {@link Bundle} under the key {@code "value"}.
     *
     * @param target The target bundle.
     * @param param  The parameter to put.
     */
    public static void putValue(Bundle target, Object param) {
        if (param instanceof Double) {
            target.putDouble("value", (Double) param);
        } else if (param instanceof Long) {
            target.putLong("value", (Long) param);
        } else {
            // Any other type, such as Integer or Boolean, is stored as its toString text; a null
            // param throws NullPointerException here.
            target.putString("value", param.toString());
        }
    }

    public static Object getTypedValue(
		    Bundle bundle,
            String key,
	    	Class asType,
            Object fallback) {

        // A missing key and a stored null both give the fallback, which is returned without a type
        // check.
        final Object preference = bundle.get(key);
        if (preference == null) {
            return fallback;
        }

        // isAssignableFrom also accepts subclasses, so an asType of Number accepts a stored Long;
        // a mismatch throws rather than returning the fallback.
        if (!asType.isAssignableFrom(preference.getClass())) {
            throw new IllegalStateException(
				String.format(
					"Invalid conditional user property field type. '%s' expected [%s] but was [%s]",
					key, asType.getCanonicalName(), preference.getClass().getCanonicalName()));
        }
        return preference;
    }
}
