package org.telegram.ui.Components;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.ActionBar.Theme;

/**
 * A cell showing a member's tag. Only its sheet's button tap (BottomSheetClickListener) is written yet;
 * nothing opens it so far.
 */
public class TagEditCell extends FrameLayout {

    public TagEditCell(Context context) {
        super(context);
    }

    /**
     * The sheet's button closes the sheet once: checks[0] marks it done (the array is the sheet's,
     * so a later tap sees it) and a second tap does nothing.
     */
    public static void handleSheetClick(BottomSheet sheet, Context context, int value, long id, TLRPC.User user, String text,
                                        boolean firstFlag, boolean secondFlag, Theme.ResourcesProvider resourcesProvider, boolean[] checks, View view) {
        if (checks[0]) {
            return;
        }
        checks[0] = true;
        sheet.dismiss();
    }
}
