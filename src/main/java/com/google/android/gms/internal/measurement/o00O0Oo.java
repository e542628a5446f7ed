/*
 * Empty public abstract class with no fields or methods of its own.
 */
package com.google.android.gms.internal.measurement;

public abstract class o00O0Oo {

}
