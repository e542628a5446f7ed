/*
 * Converts dp to px through AndroidUtilities and maps looped positions to data indices.
 */
package com.lanmerex.banner.util;

import org.telegram.messenger.AndroidUtilities;

public class BannerUtils {

    public static int dp2px(float value) {
        return AndroidUtilities.dp2(value);
    }


    public static int getRealPosition(boolean isLoop, int position, int count) {
        if (!isLoop) {
            return position;
        }
        // Looped positions carry an extra item at each end; e.g. count 3: 0→2, 1→0, 3→2, 4→0.
        return position == 0 ? count - 1 : position == count + 1 ? 0 : position - 1;
    }

    public static int dpToPx(float value) {
        return dp2px(value);
    }
}
