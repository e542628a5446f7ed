package org.telegram.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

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
}
