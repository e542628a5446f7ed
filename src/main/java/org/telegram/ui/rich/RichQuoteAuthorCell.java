package org.telegram.ui.rich;

/**
 * A quote's author line in the rich-text editor. Only its delegate contract is here: the editor is not
 * built yet, and the delegate's default answers come from QuoteAuthorCallbacks.
 */
public class RichQuoteAuthorCell {

    public interface Delegate {
        default void onAuthorClicked(BlockRow row) {
            QuoteAuthorCallbacks.onAuthorClicked(this, row);
        }
    }
}
