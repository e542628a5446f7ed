package app.list

import android.os.Looper
import com.lanmerex.TmExApp.netconfig.SignedInAccount
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.telegram.messenger.MessagesController
import org.telegram.messenger.MessagesStorage
import org.telegram.messenger.NotificationCenter
import org.telegram.tgnet.TLRPC

/** Users the app lacks in memory are taken from the local store first and the rest from the server. */
@RunWith(RobolectricTestRunner::class)
class UserCacheTest {

    private fun ref(id: Long) = object : UserCache.UserRef {
        override val supportStructureId = id
        override val supportStructureToken = 0L
    }

    @Test
    fun missingUsersComeFromStoreThenServer() {
        SignedInAccount.logIn()
        // A slot no other test fills, so none of these users is in memory yet.
        val account = 7
        val controller = MessagesController.getInstance(account)
        val stored = TLRPC.TL_user().apply { id = 9101; first_name = "Stored" }
        MessagesStorage.getInstance(account).putUsersAndChats(listOf(stored), null, false, false)
        val loaded = HashSet<Long>()
        NotificationCenter.getInstance(account).addObserver({ _, _, args ->
            @Suppress("UNCHECKED_CAST")
            synchronized(loaded) { loaded.addAll(args[0] as Set<Long>) }
        }, NotificationCenter.userDidLoad)

        // 1004 is a user of the server stand-in's account data that the store does not hold.
        UserCache.getOrCreate(account).loadUsers(listOf(ref(9101), ref(1004)))
        val until = System.currentTimeMillis() + 10_000
        while (synchronized(loaded) { loaded.size } < 2 && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }

        assertEquals(setOf(9101L, 1004L), synchronized(loaded) { loaded.toSet() })
        assertSame(stored, controller.getUser(9101L))
        assertEquals("Dara", controller.getUser(1004L)?.first_name)
    }
}
