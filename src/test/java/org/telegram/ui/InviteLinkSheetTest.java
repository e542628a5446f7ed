package org.telegram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.telegram.ui.SettingsScreensTestUtil.find;
import static org.telegram.ui.SettingsScreensTestUtil.findText;
import static org.telegram.ui.SettingsScreensTestUtil.waitFor;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.Components.LinkActionView;
import org.telegram.ui.Components.PermanentLinkBottomSheet;
import org.telegram.ui.Components.UniversalFragment;

/**
 * A group the user made shows its invite link in the profile's link row: the sheet asks the server
 * for the permanent link, and Revoke (confirmed) replaces it. A group the user only belongs to has no such row.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class InviteLinkSheetTest {

    @Before
    public void setUp() {
        SettingsScreensTestUtil.freshServer();
    }

    @After
    public void tearDown() {
        SettingsScreensTestUtil.restoreServer();
    }

    private static void click(UniversalFragment screen, String text) {
        screen.onClick(GroupCreateActivityTest.row(screen, text), null, 0, 0, 0);
        SettingsScreensTestUtil.idle();
    }

    @Test
    public void ownGroupsLinkIsShownAndRevoked() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        try {
            ProfileActivity member = ProfileActivity.of(-2001L);
            activity.presentFragment(member);
            assertTrue(waitFor(() -> member.members.size() == 3));
            assertTrue(member.rows.stream().noneMatch(row -> row.type == ProfileActivity.ROW_LINK));

            GroupCreateActivity picker = new GroupCreateActivity(new Bundle());
            activity.presentFragment(picker);
            assertTrue(waitFor(() -> GroupCreateActivityTest.row(picker, "Bea Lindqvist") != null));
            click(picker, "Bea Lindqvist");
            find(picker.getFragmentView(), EditText.class).setText("Book club");
            click(picker, "Create group");
            assertTrue(waitFor(() -> activity.getLastFragment() instanceof ChatActivity));
            long dialogId = ((ChatActivity) activity.getLastFragment()).getDialogId();

            ProfileActivity profile = ProfileActivity.of(dialogId);
            activity.presentFragment(profile);
            assertTrue(waitFor(() -> profile.rows.size() > 0));
            assertEquals(ProfileActivity.ROW_LINK, profile.rows.get(0).type);
            ProfileActivity.onListItemClick(profile, activity, dialogId, null, 0, 0, 0);
            PermanentLinkBottomSheet sheet = (PermanentLinkBottomSheet) profile.getVisibleDialog();
            LinkActionView linkView = find(sheet.getContainerView(), LinkActionView.class);
            assertTrue(waitFor(() -> linkView.getLink() != null));
            String first = linkView.getLink();
            assertTrue(first, first.startsWith("https://t.me/+"));

            TextView revoke = findText(sheet.getContainerView(), "Revoke Link");
            assertNotNull(revoke);
            revoke.performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(waitFor(() -> !first.equals(linkView.getLink())));
            assertNotEquals(first, linkView.getLink());
            sheet.dismiss();
        } finally {
            activity.getActionBarLayout().removeAllFragments();
        }
    }
}
