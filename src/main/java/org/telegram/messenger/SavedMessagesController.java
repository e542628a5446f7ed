/*
 * The account's saved messages (the chat with itself).
 */
package org.telegram.messenger;

import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.INavigationLayout;
import org.telegram.ui.ChatActivity;
import org.telegram.ui.LaunchActivity;

import java.util.ArrayList;
import java.util.List;

public class SavedMessagesController {

    /**
     * Opens the selected account's saved messages in the launch activity's fragment stack. With
     * clearBackStack the screens opened over the bottom one (the home) are closed first, so back
     * from the chat goes home; else the chat opens over the current screen.
     */
    public static void openSavedMessagesOnParentLayout(boolean clearBackStack) {
        LaunchActivity activity = LaunchActivity.instance;
        INavigationLayout layout = activity == null ? null : activity.getActionBarLayout();
        if (layout == null) {
            return;
        }
        ChatActivity chat = ChatActivity.of(UserConfig.getInstance(UserConfig.selectedAccount).getClientUserId());
        if (!clearBackStack || layout.getFragmentStack().size() <= 1) {
            layout.presentFragment(chat);
            return;
        }
        List<BaseFragment> stack = new ArrayList<>(layout.getFragmentStack());
        for (int i = stack.size() - 2; i >= 1; i--) {
            layout.removeFragmentFromStack(stack.get(i));
        }
        layout.presentFragment(chat, true);
    }
}
