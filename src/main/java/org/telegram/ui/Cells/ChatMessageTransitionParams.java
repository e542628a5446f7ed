/*
 * How a message cell is moving while the chat animates a change: whether its bubble's bounds are
 * animating and by how much its top and bottom edges are still off their laid-out places.
 */
package org.telegram.ui.Cells;

public class ChatMessageTransitionParams {

    public boolean animateBackgroundBoundsInner;
    public float deltaTop;
    public float deltaBottom;
}
