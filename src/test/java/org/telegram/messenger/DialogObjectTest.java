package org.telegram.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.telegram.tgnet.TLRPC;

@RunWith(RobolectricTestRunner.class)
public class DialogObjectTest {

    @Test
    public void dialogIdKindsDoNotOverlap() {
        long secret = DialogObject.makeEncryptedDialogId(123456);
        assertTrue(DialogObject.isEncryptedDialog(secret));
        assertFalse(DialogObject.isChatDialog(secret));
        assertFalse(DialogObject.isUserDialog(secret));
        assertEquals(123456, DialogObject.getEncryptedChatId(secret));

        long channel = -1_000_000_000_123L;
        assertTrue(DialogObject.isChatDialog(channel));
        assertFalse(DialogObject.isEncryptedDialog(channel));
        assertTrue(DialogObject.isUserDialog(42));
        assertFalse(DialogObject.isEncryptedDialog(42));
    }

    @Test
    public void secretChatsShortNameIsThePartnersName() {
        MessagesController controller = MessagesController.getInstance(UserConfig.selectedAccount);
        TLRPC.User user = new TLRPC.TL_user();
        user.id = 777001;
        user.first_name = "Mira";
        controller.putUser(user, false);
        TLRPC.EncryptedChat chat = new TLRPC.EncryptedChat() {};
        chat.id = 4242;
        chat.user_id = 777001;
        controller.putEncryptedChats(new java.util.ArrayList<>(java.util.List.of(chat)), false);
        assertEquals("Mira", DialogObject.getShortName(DialogObject.makeEncryptedDialogId(4242)));
    }
}
