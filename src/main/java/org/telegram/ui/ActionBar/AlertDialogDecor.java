package org.telegram.ui.ActionBar;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * An alert shown while the keyboard is up: its window resizes with the keyboard and keeps the
 * keyboard open, so the alert stays above it instead of covering it or closing it.
 */
public class AlertDialogDecor extends AlertDialog {

    public AlertDialogDecor(Context context, int progressStyle, Theme.ResourcesProvider resourcesProvider) {
        super(context, progressStyle, resourcesProvider);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            window.setGravity(Gravity.CENTER);
        }
    }

    public static class Builder extends AlertDialog.Builder {

        public Builder(Context context, Theme.ResourcesProvider resourcesProvider) {
            super(new AlertDialogDecor(context, ALERT_TYPE_MESSAGE, resourcesProvider));
        }
    }
}
