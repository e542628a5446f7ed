/*
 * Declares an empty abstract base type with no fields or methods.
 */
package org.telegram.ui;

public abstract class BaseHolderBeta {
}
