package org.telegram.ui.Components;

import android.app.Dialog;
import android.content.Context;

/**
 * A dialog over the whole window for screens shown above the current one (the attach menu's chat
 * picker). Only what its callers use is written: it is made and closed.
 */
public class OverlayActionBarLayoutDialog extends Dialog {

    public OverlayActionBarLayoutDialog(Context context) {
        super(context);
    }
}
