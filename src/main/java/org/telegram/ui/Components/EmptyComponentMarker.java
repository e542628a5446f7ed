/*
 * Declares an abstract class without fields or methods, so nothing runs here.
 */
package org.telegram.ui.Components;

public abstract class EmptyComponentMarker {
}
