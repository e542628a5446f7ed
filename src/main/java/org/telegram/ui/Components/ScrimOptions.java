package org.telegram.ui.Components;

import android.app.Dialog;
import android.content.Context;

/**
 * The dimmed layer that shows a message with a menu of options over the chat. Only the dialog that
 * an option closes when it ran (ChatActivity.onFormattedDateOption) is written yet.
 */
public class ScrimOptions extends Dialog {

    public ScrimOptions(Context context) {
        super(context);
    }
}
