/*
 * Holds one AttributionSource and hands back that same reference through both the public field and
 * the getter.
 */
package app.permission;

import android.content.AttributionSource;

/**
 * Holds an AttributionSource.
 */
public final class AttributionWrapper {

	public final AttributionSource source;

	public AttributionWrapper(AttributionSource source) {
		this.source = source;
	}
    
    public AttributionSource getSource() {
        return source;
    }
}
