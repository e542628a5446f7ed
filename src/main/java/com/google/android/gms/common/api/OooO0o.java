/*
 * Declares one method that returns the Feature array an implementer offers.
 */
package com.google.android.gms.common.api;

import com.google.android.gms.common.Feature;

public interface OooO0o {
    Feature[] OooO00o();
}
