/*
 * Empty abstract base type with no members or behavior.
 */
package com.google.android.gms.internal.measurement;

public abstract class SpanBase {
}
