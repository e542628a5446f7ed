/*
 * Empty abstract base type that declares no fields, constructors or methods.
 */
package org.telegram.ui;

public abstract class AbstractCallRow {
}
