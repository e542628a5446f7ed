/*
 * Stand-in for Play services Vision's barcode detector options (play-services-vision is not served
 * from Maven Central): o000000 holds the Barcode format bits to look for, 0 for all formats.
 */
package com.google.android.gms.internal.vision;

public class zzk {
    public int o000000;
}
