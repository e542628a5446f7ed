/*
 * Interface with two boolean queries, zza and zzb; o00ooOoo returns this type from zza.
 */
package com.google.android.gms.internal.measurement;

public interface o00ooo00 {
    boolean zza();

    boolean zzb();
}
