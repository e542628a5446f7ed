/*
 * Abstract holder for a static method whose body is empty.
 */
package org.telegram.ui.Gifts;

public abstract class GiftsUtil {
    public static void doNothing() {

    }
}
