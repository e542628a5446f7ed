/*
 * Interface with two boolean queries, zza and zzb, and nothing else.
 */
package com.google.android.gms.internal.measurement;

public interface o0O0Oo0 {
    boolean zza();

    boolean zzb();
}
