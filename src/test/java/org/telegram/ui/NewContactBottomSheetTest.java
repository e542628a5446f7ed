package org.telegram.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.telegram.messenger.ContactsController;

/**
 * Add Friend's New Contact sheet: a phone the server knows makes its user a contact and opens the
 * chat with them; an unknown phone offers an invitation and adds no one.
 */
@RunWith(RobolectricTestRunner.class)
public class NewContactBottomSheetTest {

    private LaunchActivity activity;

    @After
    public void tearDown() {
        if (activity != null) {
            activity.getActionBarLayout().removeAllFragments();
        }
        SettingsScreensTestUtil.restoreServer();
    }

    private static EditText field(View root, String hint) {
        if (root instanceof EditText && ((EditText) root).getHint() != null && hint.contentEquals(((EditText) root).getHint())) {
            return (EditText) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                EditText found = field(((ViewGroup) root).getChildAt(i), hint);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens Add Friend, taps New Contact and fills and sends the sheet; answers the sheet's window. */
    private View addContact(String first, String phone) {
        SettingsScreensTestUtil.freshServer();
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        AddFriendActivity addFriend = new AddFriendActivity();
        activity.presentFragment(addFriend);
        SettingsScreensTestUtil.idle();
        View row = SettingsScreensTestUtil.findText(addFriend.getFragmentView(), "New Contact");
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        row.performClick();
        SettingsScreensTestUtil.idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        View root = sheet.getWindow().getDecorView();
        field(root, "First name (required)").setText(first);
        field(root, "Phone number").setText(phone);
        SettingsScreensTestUtil.findText(root, "Done").performClick();
        return root;
    }

    @Test
    public void knownPhoneBecomesContactAndOpensTheChat() {
        addContact("Dara", "+1 555 000 1004");
        ContactsController contacts = ContactsController.getInstance(0);
        assertTrue(SettingsScreensTestUtil.waitFor(() -> activity.getLastFragment() instanceof ChatActivity));
        assertTrue(contacts.isContact(1004));
        assertTrue(((ChatActivity) activity.getLastFragment()).getDialogId() == 1004);
    }

    @Test
    public void unknownPhoneOffersAnInvitation() {
        addContact("Nobody", "+1 555 999 1234");
        assertTrue(SettingsScreensTestUtil.waitFor(() -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            return latest != null && SettingsScreensTestUtil.findText(latest.getWindow().getDecorView(), "INVITE") != null;
        }));
        assertFalse(activity.getLastFragment() instanceof ChatActivity);
    }
}
