package org.telegram.ui;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedHashSet;

import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BottomSheet;

/**
 * A sheet to pick several contacts. Only its list and the tap handler MultiContactsItemClickListener
 * are written yet; nothing opens it so far.
 */
public class MultiContactsSelectorBottomSheet extends BottomSheet {

    /** The contacts listed, row by row. */
    public final ArrayList<TLRPC.User> users = new ArrayList<>();
    /** The ids picked, in the order they were tapped. */
    public final LinkedHashSet<Long> selectedIds = new LinkedHashSet<>();

    public MultiContactsSelectorBottomSheet(Context context) {
        super(context, false);
    }

    /** A tap on row i picks that contact, or drops it when it was picked; the row shows its state. */
    public static void onContactItemClick(MultiContactsSelectorBottomSheet sheet, int position, View view, int i, float x, float y) {
        if (i < 0 || i >= sheet.users.size()) {
            return;
        }
        long id = sheet.users.get(i).id;
        if (!sheet.selectedIds.remove(id)) {
            sheet.selectedIds.add(id);
        }
        view.setSelected(sheet.selectedIds.contains(id));
    }
}
