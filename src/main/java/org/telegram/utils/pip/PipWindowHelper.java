/*
 * Holds one static dismissWindow method whose empty body means calling it does nothing.
 */
package org.telegram.utils.pip;

public abstract class PipWindowHelper {

    public static void dismissWindow() {}
}
