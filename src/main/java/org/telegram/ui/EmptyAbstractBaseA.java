/*
 * Declares an abstract class with no members, usable only as a base type.
 */
package org.telegram.ui;

public abstract class EmptyAbstractBaseA {
}
