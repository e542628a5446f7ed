package org.telegram.ui.Wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.LaunchActivity;

/** The send screen's recipient card: a user's wallet opens a sheet whose address copies on tap; a bare address does not. */
@RunWith(RobolectricTestRunner.class)
public class WalletRecipientViewTest {

    private static final String ADDRESS = "UQBvW8Z5huBkMJYdnfAEM5JqTNkuWX3diqYENkWsIL0XggGG";

    @Test
    public void userRecipientSheetCopiesTheAddress() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        int[] tooltips = {0};
        WalletRecipientView view = new WalletRecipientView(activity, null, () -> {}, () -> tooltips[0]++);

        view.setRecipient(null, ADDRESS);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertFalse(view.isClickable());

        TLRPC.User user = new TLRPC.TL_user();
        user.id = 777000123L;
        user.first_name = "Ada";
        view.setRecipient(user, ADDRESS);
        assertTrue(view.isClickable());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        TextView addressText = findText(dialog.getWindow().getDecorView(), WalletImportFragment.formatAddressTwoLines(ADDRESS));
        assertNotNull(addressText);
        assertNotNull(findText(dialog.getWindow().getDecorView(), "Ada's Wallet"));
        addressText.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(ADDRESS, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(1, tooltips[0]);
        assertFalse(dialog.isShowing());

        view.setRecipient(null, null);
        assertEquals(View.GONE, view.getVisibility());
    }

    private static TextView findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
