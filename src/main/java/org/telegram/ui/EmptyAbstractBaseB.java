/*
 * Declares a memberless abstract class that serves only as a base type.
 */
package org.telegram.ui;

public abstract class EmptyAbstractBaseB {
}
