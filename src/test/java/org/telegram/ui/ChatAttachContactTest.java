package org.telegram.ui;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.telegram.ui.SettingsScreensTestUtil.findText;
import static org.telegram.ui.SettingsScreensTestUtil.waitFor;

import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telegram.ui.ActionBar.BottomSheet;

/** The attach menu's Contact lists the account's contacts; the one tapped goes to the chat as its card. */
@RunWith(RobolectricTestRunner.class)
public class ChatAttachContactTest {

    private LaunchActivity activity;

    @Before
    public void setUp() {
        SettingsScreensTestUtil.freshServer();
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        activity.getActionBarLayout().removeAllFragments();
        SettingsScreensTestUtil.restoreServer();
    }

    @Test
    public void pickedContactIsSentAsItsCard() {
        ChatActivity chat = ChatActivity.of(1002L);
        activity.presentFragment(chat);
        assertTrue(waitFor(() -> !chat.messages.isEmpty()));
        chat.openAttachMenu();
        BottomSheet menu = (BottomSheet) chat.getVisibleDialog();
        findText(menu.getContainerView(), "Contact").performClick();
        SettingsScreensTestUtil.idle();

        BottomSheet page = (BottomSheet) chat.getVisibleDialog();
        assertTrue(waitFor(() -> findText(page.getContainerView(), "Chen Wei") != null));
        assertNull(findText(page.getContainerView(), "Alex Morgan"));
        ((View) findText(page.getContainerView(), "Chen Wei").getParent()).performClick();
        assertTrue(waitFor(() -> chat.messages.stream().anyMatch(m -> m.messageText != null
                && "Chen Wei\n+15550001003".contentEquals(m.messageText))));
    }
}
