/*
 * Holds one static method whose body is empty; calling it changes nothing.
 */
package org.telegram.messenger;

public abstract class EmptyStaticHelper {
    public static void doNothing() {
    }
}
