package org.telegram.ui.Components;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Stories.recorder.ButtonWithCounterView;

/**
 * A message's "seen" row in a private chat, whose sheet explains a hidden read time. Only the sheet
 * button's tap (BottomSheetButtonClickListener) is written yet; nothing opens it so far.
 */
public class MessagePrivateSeenView extends FrameLayout {

    public MessagePrivateSeenView(Context context) {
        super(context);
    }

    /**
     * The sheet's button: while enabled and not already at work, it shows its progress, closes the
     * sheet and runs callback (what the caller does next); a disabled button does nothing.
     */
    public static void onButtonClick(ButtonWithCounterView button, boolean enabled, int count, BottomSheet sheet, Runnable callback,
                                     Context context, Theme.ResourcesProvider resourcesProvider, View view) {
        if (!enabled || button.isLoading()) {
            return;
        }
        button.setLoading(true);
        sheet.dismiss();
        if (callback != null) {
            callback.run();
        }
    }
}
