/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.google.android.gms.internal.cast;

public abstract class OoooOOo_2 {
}
