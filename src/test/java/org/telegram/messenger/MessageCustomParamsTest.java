package org.telegram.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.telegram.tgnet.TLRPC;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** A message's kept translation reads back on the storage queue; a null field stays null, another message has none. */
@RunWith(RobolectricTestRunner.class)
public class MessageCustomParamsTest {

    @Test
    public void keptTranslationReadsBack() throws Exception {
        MessagesStorage storage = MessagesStorage.getInstance(0);
        TLRPC.Message message = new TLRPC.TL_message();
        message.id = 7;
        message.translatedToLanguage = "de";
        message.translatedText = new TLRPC.TL_textWithEntities();
        message.translatedText.text = "Hallo";
        message.translatedTextFlag = 3;
        storage.updateMessageCustomParams(42L, message);

        AtomicReference<TLRPC.Message> kept = new AtomicReference<>();
        AtomicReference<TLRPC.Message> other = new AtomicReference<>();
        CountDownLatch latch = new CountDownLatch(1);
        storage.getStorageQueue().postRunnable(() -> {
            kept.set(storage.getMessageWithCustomParamsOnlyInternal(7, 42L));
            other.set(storage.getMessageWithCustomParamsOnlyInternal(8, 42L));
            latch.countDown();
        });
        assertTrue(latch.await(5, TimeUnit.SECONDS));

        assertEquals("de", kept.get().translatedToLanguage);
        assertEquals("Hallo", kept.get().translatedText.text);
        assertEquals(3, kept.get().translatedTextFlag);
        assertNull(kept.get().summaryText);
        assertNull(other.get());
    }
}
