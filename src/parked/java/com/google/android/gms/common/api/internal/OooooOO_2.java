/*
 * Key pairing an API key with one Feature, equal by both values, so list lookups and removals in
 * OooooO0_2 match keys built separately.
 */
package com.google.android.gms.common.api.internal;

import api.client.ObjectUtils;
import com.google.android.gms.common.Feature;

public final class OooooOO_2 {
	public final OooO0O0_2 OooO00o;
	public final Feature OooO0O0;
	public final OooO0O0_2 OooO00o() {
		return OooO00o;
	}

	public final Feature OooO0O0() {
		return OooO0O0;
	}

	@Override
	public final boolean equals(Object obj) {
		boolean equal = false;
		if (obj instanceof OooooOO_2) {
			OooooOO_2 other = (OooooOO_2) obj;
			if (ObjectUtils.objectsEqual(OooO00o, other.OooO00o) && ObjectUtils.objectsEqual(OooO0O0, other.OooO0O0)) {
				equal = true;
			}
		}
		return equal;
	}

	@Override
	public final int hashCode() {
		return ObjectUtils.hashObjects(OooO00o, OooO0O0);
	}

	@Override
	public final String toString() {
		return ObjectUtils.toStringHelper(this).add("key", OooO00o).add("feature", OooO0O0).toString();
	}

	/**
	 * The byte array is not stored; OooooO0_2 passes null.
	 */
	public OooooOO_2(OooO0O0_2 apiKey, Feature feature, byte[] bytes) {
		OooO00o = apiKey;
		OooO0O0 = feature;
	}
}
