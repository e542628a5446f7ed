/*
 * Empty abstract base type; it adds no state or behaviour.
 */
package org.telegram.messenger;

public abstract class PlaceholderBaseThree {}
