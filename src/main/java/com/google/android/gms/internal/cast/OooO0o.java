/*
 * Callbacks that OooO0oO fires: zza when the app becomes visible, zzb when it becomes hidden.
 */
package com.google.android.gms.internal.cast;

public interface OooO0o {
    void zza();

    void zzb();
}
