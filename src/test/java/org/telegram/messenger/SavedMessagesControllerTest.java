package org.telegram.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.INavigationLayout;
import org.telegram.ui.ChatActivity;
import org.telegram.ui.LaunchActivity;

import java.util.List;

/**
 * The "saved messages" link of a forward bulletin: the own chat opens, and with clearBackStack
 * the screens over the bottom one are closed, so back leads home.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SavedMessagesControllerTest {

    @Test
    public void opensOwnChatAndClearsTheScreensOverHome() throws Exception {
        backend.server.BackendServer.start();
        for (long id : new long[]{1001, 1002, 1003}) {
            TLRPC.TL_user user = new TLRPC.TL_user();
            user.id = id;
            user.first_name = "User " + id;
            if (id == 1001) {
                UserConfig.getInstance(0).setCurrentUser(user);
            }
            MessagesController.getInstance(0).putUser(user, false);
        }
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        INavigationLayout layout = activity.getActionBarLayout();
        BaseFragment home = layout.getFragmentStack().get(0);
        layout.presentFragment(ChatActivity.of(1002L));
        layout.presentFragment(ChatActivity.of(1003L));
        ShadowLooper.idleMainLooper();

        SavedMessagesController.openSavedMessagesOnParentLayout(true);
        ShadowLooper.idleMainLooper();
        List<BaseFragment> stack = layout.getFragmentStack();
        assertEquals(2, stack.size());
        assertSame(home, stack.get(0));
        long self = UserConfig.getInstance(UserConfig.selectedAccount).getClientUserId();
        assertEquals(1001L, self);
        assertTrue(stack.get(1) instanceof ChatActivity);
        assertEquals(self, ((ChatActivity) stack.get(1)).getDialogId());
    }
}
