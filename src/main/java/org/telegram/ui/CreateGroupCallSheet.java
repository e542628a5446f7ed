/*
 * The sheet that starts a group call in a chat: a list of the peers the call may be started as,
 * a tap picks one. Only the members its handler calls are here; nothing opens it yet.
 */
package org.telegram.ui;

import android.content.Context;
import android.view.View;

import org.telegram.ui.ActionBar.BottomSheet;

public class CreateGroupCallSheet extends BottomSheet {

    /** The row of the peer the call starts as. */
    public int selectedPosition;

    public CreateGroupCallSheet(Context context) {
        super(context, false);
    }

    /** A row was tapped (CreateGroupCallSheetItemClickListener): its peer is picked. */
    public static void onSheetItemClick(CreateGroupCallSheet sheet, View view, int position, float x, float y) {
        sheet.selectedPosition = position;
    }
}
