/*
 * Static handler for a NavBottomSheet page whose body does nothing.
 */
package org.telegram.ui.Wallet;

public abstract class NavPageHandler {
    public static void handlePage(NavBottomSheet.NavPage page) {
    }
}
