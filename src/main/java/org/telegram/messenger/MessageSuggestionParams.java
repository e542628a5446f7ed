package org.telegram.messenger;

/**
 * A suggested post's terms (the price asked and the time proposed) that a send may carry into a
 * channel's suggestions; the sends in this build carry none.
 */
public class MessageSuggestionParams {
}
