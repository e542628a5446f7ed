package org.telegram.tgnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A message written to bytes (as the local caches store it) reads back whole. */
@RunWith(RobolectricTestRunner.class)
public class SerializationTest {

    @Test
    public void messageRoundTripsThroughNativeByteBuffer() {
        TLRPC.TL_message message = new TLRPC.TL_message();
        message.id = 42;
        message.message = "Ünïcode and a link https://example.org";
        message.out = true;
        message.date = 1765800000;
        message.dialog_id = -3001;
        TLRPC.TL_peerChannel peer = new TLRPC.TL_peerChannel();
        peer.channel_id = 3001;
        message.peer_id = peer;
        TLRPC.TL_messageEntityUrl url = new TLRPC.TL_messageEntityUrl();
        url.offset = 19;
        url.length = 19;
        message.entities.add(url);

        NativeByteBuffer buffer = new NativeByteBuffer(message.getObjectSize());
        message.serializeToStream(buffer);
        assertEquals(buffer.limit(), buffer.position());
        buffer.position(0);
        TLRPC.Message read = TLRPC.Message.TLdeserialize(buffer, buffer.readInt32(false), false);

        assertTrue(read instanceof TLRPC.TL_message);
        assertEquals(42, read.id);
        assertEquals(message.message, read.message);
        assertTrue(read.out);
        assertEquals(-3001, read.dialog_id);
        assertEquals(3001, ((TLRPC.TL_peerChannel) read.peer_id).channel_id);
        assertNull(read.from_id);
        assertEquals(1, read.entities.size());
        assertTrue(read.entities.get(0) instanceof TLRPC.TL_messageEntityUrl);
        assertEquals(19, read.entities.get(0).offset);
    }

    @Test
    public void wrongConstructorGivesNull() {
        SerializedData data = new SerializedData(new TLRPC.TL_messageEntityBold().toByteArray());
        assertNull(TLRPC.Message.TLdeserialize(data, data.readInt32(false), false));
    }
}
