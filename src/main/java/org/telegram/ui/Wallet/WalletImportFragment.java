/*
 * The wallet import screen. So far only its address formatting is in: the screen itself (entering
 * the 24 secret words) waits with WalletActivity, which opens it.
 */
package org.telegram.ui.Wallet;

public class WalletImportFragment {

    /** Splits an address into two lines of equal length (the first takes the odd character). */
    public static String formatAddressTwoLines(String address) {
        if (address == null || address.length() < 2) {
            return address;
        }
        int half = (address.length() + 1) / 2;
        return address.substring(0, half) + "\n" + address.substring(half);
    }
}
