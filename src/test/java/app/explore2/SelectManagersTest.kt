package app.explore2

import android.os.Looper
import app.cache.settings.ChannelSelectCaches
import app.cache.settings.RemoteChannelSelect
import com.lanmerex.TmExApp.netconfig.SignedInAccount
import com.lanmerex.bean.ImgSt
import com.lanmerex.explore.bean.ChatSelect
import com.lanmerex.explore.bean.SelectSessionSt
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.telegram.messenger.UserConfig
import org.telegram.tgnet.TLRPC

/**
 * The video feed's group pickers: the own-groups list (ChatSelectManager over the account's
 * GroupSelectManager) and the recommended sessions (SessionSelectManager over RemoteChannelSelect)
 * count their selection and say "all selected" only when every entry of a non-empty list is.
 */
@RunWith(RobolectricTestRunner::class)
class SelectManagersTest {

    @Before
    fun logIn() {
        SignedInAccount.logIn()
    }

    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun chat(id: Long, title: String) = TLRPC.TL_channel().apply { this.id = id; this.title = title }

    @Test
    fun ownGroupsAllSelectedOnlyWhenEveryChatIs() {
        val cache = ChannelSelectCaches.getChannelCache(UserConfig.selectedAccount)
        idleUntil { !cache.hasUpdateJob }
        cache.adapter.setData(mutableListOf(
            ChatSelect(1L, chat(1L, "A"), select = true),
            ChatSelect(2L, chat(2L, "B"), select = false),
        ))

        val manager = ChatSelectManager(UserConfig.selectedAccount, null)
        assertEquals(0, manager.loadStateValue)
        assertEquals(1, manager.getSelectedCount())
        assertFalse(manager.hasAllSelected())

        manager.toggleSelect(manager.chatList.first { !it.select })
        assertEquals(2, manager.getSelectedCount())
        assertTrue(manager.hasAllSelected())
        assertTrue(manager.hasChangedSelection())

        manager.selectAll(false)
        assertEquals(0, manager.getSelectedCount())
        assertFalse(manager.hasAllSelected())

        // A filter decides the selection instead of the cache's flags.
        val filtered = ChatSelectManager(UserConfig.selectedAccount, setOf(1L, 2L))
        assertTrue(filtered.hasAllSelected())
        assertFalse(filtered.hasChangedSelection())
    }

    /** A chat joined after the load is listed in its sorted place (unselected chats run by title, descending). */
    @Test
    fun joinedChatTakesItsSortedPlace() {
        val cache = ChannelSelectCaches.getChannelCache(UserConfig.selectedAccount)
        idleUntil { !cache.hasUpdateJob }
        cache.adapter.setData(mutableListOf(ChatSelect(9_300_001L, chat(9_300_001L, "Z")), ChatSelect(9_300_002L, chat(9_300_002L, "A"))))

        cache.addChat(chat(9_300_003L, "M"), false, false)
        assertEquals(listOf("Z", "M", "A"), cache.adapter.map { it.tlObject?.title })
    }

    private fun session(id: String, select: Boolean) = SelectSessionSt(
        select, id, id, id, ImgSt(), 0, "", "", emptyList(), emptyList(), id, false, ""
    )

    @Test
    fun recommendedSessionsCountAndAllSelected() {
        val store = ChannelSelectCaches.getRemoteChannelCache(UserConfig.selectedAccount)
        idleUntil { !store.isJobActive }
        store.selectTree.setSections(mutableListOf<section.Section>(
            RemoteChannelSelect.TagGroupNode(1, "news", listOf(session("a", true), session("b", false))),
            RemoteChannelSelect.TagGroupNode(2, "music", listOf(session("c", true))),
        ))

        val manager = SessionSelectManager()
        assertEquals(0, manager.getCurrentIndex())
        assertEquals(2, manager.getSelectedCount())
        assertFalse(manager.isAllSelected())
        assertTrue(manager.isGroupStart(0))
        assertFalse(manager.isGroupStart(1))
        assertTrue(manager.isGroupStart(2))

        manager.toggleSelect(session("b", false))
        assertEquals(3, manager.getSelectedCount())
        assertTrue(manager.isAllSelected())
        assertTrue(manager.hasChangedSelection())

        manager.selectAll(false)
        assertEquals(0, manager.getSelectedCount())
        assertFalse(manager.isAllSelected())

        store.selectTree.setSections(mutableListOf<section.Section>())
        assertFalse(SessionSelectManager().isAllSelected())
    }

    /** A selected session that the changed map leaves out stays counted. */
    @Test
    fun refreshCountsSessionsLeftOutOfTheChangedMap() {
        val store = ChannelSelectCaches.getRemoteChannelCache(UserConfig.selectedAccount)
        idleUntil { !store.isJobActive }
        store.selectTree.setSections(mutableListOf<section.Section>(
            RemoteChannelSelect.TagGroupNode(1, "news", listOf(session("a", true), session("b", false))),
        ))

        store.refreshSelection(hashMapOf("b" to session("b", true)))
        assertEquals(2, store.selectedCount)
    }
}
