/*
 * Holds the default body of FactorAnimator.FactorChangeListener.onFactorChangeFinished, which
 * listeners that don't care about the end of an animation forward to.
 */
package animator;

public final class FactorAnimationHelper {

    private FactorAnimationHelper() {
    }

    /** The default reaction to an animation's end: a listener that only follows the steps has nothing left to do. */
    public static void onFactorChangeFinished(FactorAnimator.FactorChangeListener listener, int id, float finalFactor, FactorAnimator animator) {
    }
}
