package app.ban.action

import com.lanmerex.shield.bean.AdFilterPeer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.telegram.messenger.MessagesController
import org.telegram.messenger.MessagesStorage
import org.telegram.tgnet.TLRPC

/** The ad filter's peers resolve to full chats: a min or hash-less cached copy gives way to the stored one. */
@RunWith(RobolectricTestRunner::class)
class PeerChatsLoaderTest {

    private fun chat(id: Long, min: Boolean, hash: Long) = TLRPC.TL_channel().apply {
        this.id = id
        this.min = min
        this.access_hash = hash
    }

    @Test
    fun storedChatReplacesIncompleteCachedOne() {
        val controller = MessagesController.getInstance(0)
        val storage = MessagesStorage.getInstance(0)
        val minCached = chat(701, true, 5)
        val noHash = chat(702, false, 0)
        val full = chat(703, false, 9)
        controller.putChat(minCached, false)
        controller.putChat(noHash, false)
        controller.putChat(full, false)
        val stored701 = chat(701, false, 5)
        storage.putUsersAndChats(null, listOf(stored701), false, true)

        val peers = listOf(AdFilterPeer(4, 701), AdFilterPeer(4, 702), AdFilterPeer(4, 703))
        val chats = PeerChatsLoader(peers, controller, storage).load()

        assertSame(stored701, chats[peers[0]])
        // Nothing stored for 702: the cached copy stays, even without its hash.
        assertSame(noHash, chats[peers[1]])
        assertSame(full, chats[peers[2]])
        assertEquals(3, chats.size)
    }
}
