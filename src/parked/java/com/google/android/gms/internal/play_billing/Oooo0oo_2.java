/*
 * Empty abstract class; OoooO00_2's constructor takes one, and its subclasses pass null.
 */
package com.google.android.gms.internal.play_billing;

public abstract class Oooo0oo_2 {
}
