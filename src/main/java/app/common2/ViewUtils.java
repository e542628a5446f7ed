/*
 * Holds a backward index step with wraparound rules and a dp conversion that delegates to
 * AndroidUtilities.dp2.
 */
package app.common2;

import org.telegram.messenger.AndroidUtilities;

public abstract class ViewUtils {
    /**
     * Without cycle the index comes back unchanged; with cycle and lastIndex 5, index 0 gives 4,
     * index 6 gives 0 and index 3 gives 2.
     */
    public static int previousIndex(boolean cycle, int currentIndex, int lastIndex) {
        if (!cycle) {
            return currentIndex;
        } else if (currentIndex == 0) {
            return lastIndex - 1;
        } else if (currentIndex == lastIndex + 1) {
            return 0;
        } else {
            return currentIndex - 1;
        }
    }

    public static int dp(float value) {
        return AndroidUtilities.dp2(value);
    }
}
