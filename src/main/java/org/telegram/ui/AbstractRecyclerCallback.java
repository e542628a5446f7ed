/*
 * Empty abstract class with no members; only subclasses can be instantiated.
 */
package org.telegram.ui;

public abstract class AbstractRecyclerCallback {
}
