/*
 * Routes keyboard editor actions from a TextView to AlertsCreator.onEditTextEditorAction. It
 * passes the edit field, index, string callback, dialog array and view captured at construction,
 * then the event's own text view, action id and key event.
 */
package org.telegram.ui.Components;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.telegram.messenger.MessagesStorage;
import org.telegram.ui.ActionBar.AlertDialog;

public final class EditorActionListener implements TextView.OnEditorActionListener {
    public final EditTextBoldCursor editText;
    public final int index;
    public final MessagesStorage.StringCallback callback;
    /**
     * Held by reference, so a dialog stored into the array after construction is the one seen when
     * the action fires.
     */
    public final AlertDialog[] dialogs;
    public final View view;

    public EditorActionListener(EditTextBoldCursor editText, int index, MessagesStorage.StringCallback callback, AlertDialog[] dialogs, View view) {
        this.editText = editText;
        this.index = index;
        this.callback = callback;
        this.dialogs = dialogs;
        this.view = view;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // The returned boolean is whatever AlertsCreator decides; under the Android listener
        // contract, true marks the action as consumed.
        return AlertsCreator.onEditTextEditorAction(this.editText, this.index, this.callback, this.dialogs, this.view, textView, actionId, keyEvent);
    }
}
