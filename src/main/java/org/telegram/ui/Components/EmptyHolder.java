/*
 * Declares no members and, being abstract, serves only as a supertype.
 */
package org.telegram.ui.Components;

public abstract class EmptyHolder {
}
