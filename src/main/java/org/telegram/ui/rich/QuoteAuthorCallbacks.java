package org.telegram.ui.rich;

/**
 * No-op default implementations for {@link RichQuoteAuthorCell.Delegate}.
 */
public abstract class QuoteAuthorCallbacks {

    /**
     * Does nothing; neither argument is read, so null is accepted.
     */
    public static void onAuthorClicked(RichQuoteAuthorCell.Delegate delegate, BlockRow row) {
    }
}
