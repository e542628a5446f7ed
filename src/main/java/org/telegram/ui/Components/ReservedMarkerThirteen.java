/*
 * An empty abstract class with no fields, methods or behavior.
 */
package org.telegram.ui.Components;

public abstract class ReservedMarkerThirteen {
}
