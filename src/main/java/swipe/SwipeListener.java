package swipe;

/**
 * SwipeListener
 *
 * Swipe listener, triggered when the drawer reports that a swipe happened
 *
 */

public interface SwipeListener {


    /**
     * On swiping. This api will be invoked when a swipe happens, at most
     * once per gesture.
     *
     * @param direction          the direction of drag
     */
    void onSwipe(int direction);

}
