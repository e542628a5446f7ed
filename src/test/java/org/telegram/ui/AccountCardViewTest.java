package org.telegram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.UserObject;
import org.telegram.tgnet.TLRPC;
import accountview.AccountCardView;
import org.telegram.ui.ActionBar.SimpleTextView;
import org.telegram.ui.Components.AnimatedEmojiDrawable;

/**
 * The settings card shows the user's name and @username and wears the emoji status picked for
 * the account; clearing the status removes it.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountCardViewTest {

    @Test
    public void cardShowsUserAndFollowsEmojiStatus() throws Exception {
        backend.server.BackendServer.start();
        TLRPC.TL_user self = new TLRPC.TL_user();
        self.id = 1001;
        UserConfig.getInstance(0).setCurrentUser(self);
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        AccountCardView card = new AccountCardView(activity);
        activity.setContentView(card);
        TLRPC.User me = UserConfig.getInstance(UserConfig.selectedAccount).getCurrentUser();
        me.username = "me_here";
        card.setUser(me);
        SimpleTextView name = card.findViewById(org.telegram.messenger.R.id.account_name);
        TextView des = card.findViewById(org.telegram.messenger.R.id.account_des);
        assertEquals(UserObject.getUserName(me), name.getText().toString());
        assertEquals("@me_here", des.getText().toString());

        TLRPC.TL_emojiStatus status = new TLRPC.TL_emojiStatus();
        status.document_id = 42L;
        MessagesController.getInstance(UserConfig.selectedAccount).updateEmojiStatus(status, null);
        AnimatedEmojiDrawable.SwapAnimatedEmojiDrawable right = (AnimatedEmojiDrawable.SwapAnimatedEmojiDrawable) name.getRightDrawable();
        assertTrue(right.getDrawable() instanceof AnimatedEmojiDrawable);
        assertEquals(42L, ((AnimatedEmojiDrawable) right.getDrawable()).getDocumentId());

        MessagesController.getInstance(UserConfig.selectedAccount).updateEmojiStatus(new TLRPC.TL_emojiStatusEmpty(), null);
        assertNull(right.getDrawable());
    }
}
