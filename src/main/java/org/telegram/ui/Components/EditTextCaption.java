package org.telegram.ui.Components;

import android.content.Context;

/** The composer's text field for a message or a media caption. */
public class EditTextCaption extends EditTextBoldCursor {

    public EditTextCaption(Context context) {
        super(context);
    }
}
