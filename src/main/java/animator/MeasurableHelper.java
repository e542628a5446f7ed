/*
 * Default bodies of ListAnimator.Measurable's spacing members: an item adds no space before or
 * after itself unless it says otherwise.
 */
package animator;

public final class MeasurableHelper {

    private MeasurableHelper() {
    }

    public static int getSpacingStart(ListAnimator.Measurable item, boolean isFirst) {
        return 0;
    }

    public static int getSpacingEnd(ListAnimator.Measurable item, boolean isLast) {
        return 0;
    }
}
