/*
 * Each static method stands in for one callback of the text-editing listener, taking the listener
 * and the edited view first and ignoring every argument. The void hooks for selection, focus, text
 * changes and commits do nothing. The four request queries, for enter, focus movement, paste and
 * cut, all answer false.
 */
package org.telegram.ui.rich;

import android.text.Editable;

/**
 * No-op default implementations for {@link RichEditText.Listener}.
 */
public abstract class RichEditTextCallbacks {

    public static void onSelectionChanged(RichEditText.Listener listener, RichEditText v, int selStart, int selEnd) {
    }

    public static void onFocusChanged(RichEditText.Listener listener, RichEditText v, boolean hasFocus) {
    }

    /**
     * Answers false whatever the listener or view, null included.
     */
    public static boolean onEnterPressed(RichEditText.Listener listener, RichEditText v) {
        return false;
    }

    public static boolean onFocusRequested(RichEditText.Listener listener, RichEditText v, boolean forward) {
        return false;
    }

    public static void onTextChanged(RichEditText.Listener listener, RichEditText v, CharSequence text) {
    }

    public static void onSelectionStarted(RichEditText.Listener listener, RichEditText v) {
    }

    public static void onTextCleared(RichEditText.Listener listener, RichEditText v) {
    }

    public static void onTextCommitted(RichEditText.Listener listener, RichEditText v, int start, int end) {
    }

    /**
     * The Editable is neither read nor modified.
     */
    public static void onTextEdited(RichEditText.Listener listener, RichEditText v, Editable s) {
    }

    public static boolean onPasteRequested(RichEditText.Listener listener, RichEditText v) {
        return false;
    }

    public static boolean onCutRequested(RichEditText.Listener listener, RichEditText v) {
        return false;
    }
}
