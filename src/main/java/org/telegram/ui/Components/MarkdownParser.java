package org.telegram.ui.Components;

import org.telegram.tgnet.tl.TL_iv;

/**
 * Markdown support of the article pages. Holds the rich-text node that a parsed style run becomes.
 */
public class MarkdownParser {

    /** A run of text in one or more styles (bold, italic, ... as bit flags) around an inner text. */
    public static class TextStyle extends TL_iv.RichText {
        public int styleFlags;
    }
}
