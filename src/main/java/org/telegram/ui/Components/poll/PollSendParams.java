package org.telegram.ui.Components.poll;

/** How a new poll is made: whether voters are shown and a quiz's right answer. */
public class PollSendParams {
    public boolean publicVoters;
    public boolean quiz;
    /** The right answer's index in a quiz (-1: none). */
    public int correctAnswer = -1;
}
