package org.telegram.ui.rich;

import android.text.Editable;

/**
 * The rich-text editor's text field. Only its listener contract is here: the editor is not built yet,
 * and the listener's default answers come from RichEditTextCallbacks.
 */
public class RichEditText {

    public interface Listener {
        default void onSelectionChanged(RichEditText v, int selStart, int selEnd) {
            RichEditTextCallbacks.onSelectionChanged(this, v, selStart, selEnd);
        }

        default void onFocusChanged(RichEditText v, boolean hasFocus) {
            RichEditTextCallbacks.onFocusChanged(this, v, hasFocus);
        }

        default boolean onEnterPressed(RichEditText v) {
            return RichEditTextCallbacks.onEnterPressed(this, v);
        }

        default boolean onFocusRequested(RichEditText v, boolean forward) {
            return RichEditTextCallbacks.onFocusRequested(this, v, forward);
        }

        default void onTextChanged(RichEditText v, CharSequence text) {
            RichEditTextCallbacks.onTextChanged(this, v, text);
        }

        default void onSelectionStarted(RichEditText v) {
            RichEditTextCallbacks.onSelectionStarted(this, v);
        }

        default void onTextCleared(RichEditText v) {
            RichEditTextCallbacks.onTextCleared(this, v);
        }

        default void onTextCommitted(RichEditText v, int start, int end) {
            RichEditTextCallbacks.onTextCommitted(this, v, start, end);
        }

        default void onTextEdited(RichEditText v, Editable s) {
            RichEditTextCallbacks.onTextEdited(this, v, s);
        }

        default boolean onPasteRequested(RichEditText v) {
            return RichEditTextCallbacks.onPasteRequested(this, v);
        }

        default boolean onCutRequested(RichEditText v) {
            return RichEditTextCallbacks.onCutRequested(this, v);
        }
    }
}
