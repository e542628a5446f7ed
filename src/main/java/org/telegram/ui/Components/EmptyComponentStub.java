/*
 * An abstract class with no members, fields or methods at all.
 */
package org.telegram.ui.Components;

public abstract class EmptyComponentStub {
}
