package app.watchvideo

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import app.ui3.VideoCardView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import dispatch.DispatcherSet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.telegram.messenger.MessagesController
import org.telegram.messenger.UserConfig
import org.telegram.tgnet.ConnectionsManager
import org.telegram.tgnet.server.MessengerServer
import org.telegram.messenger.MessageObject
import org.telegram.tgnet.TLRPC

/** The watch-video grid's cards: one post per album with videos, ads and photo-only groups left out, shown on a card. */
@RunWith(RobolectricTestRunner::class)
class WatchVideoPageMakerTest {

    private fun message(id: Int, date: Int, groupedId: Long, text: String, media: TLRPC.MessageMedia, views: Int = 0): MessageObject {
        val message = TLRPC.TL_message()
        message.id = id
        message.date = date
        message.grouped_id = groupedId
        message.message = text
        message.views = views
        message.media = media
        message.peer_id = TLRPC.TL_peerUser().apply { user_id = 1002 }
        return MessageObject(0, message, false)
    }

    private fun video(seconds: Int) = TLRPC.TL_messageMediaDocument().apply {
        document = TLRPC.TL_document().apply {
            id = 7000L + seconds
            mime_type = "video/mp4"
            attributes.add(TLRPC.TL_documentAttributeVideo().apply { duration = seconds.toDouble() })
        }
    }

    private fun texts(view: View, out: MutableList<String> = mutableListOf()): List<String> {
        if (view is TextView && view.visibility == View.VISIBLE) out.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i), out)
        return out
    }

    @Test
    fun albumBecomesOneCardAndAdsAndPhotosStayOut() {
        val messages = listOf(
            message(10, 100, 77L, "#Cats funny  #cats", video(125), views = 40),
            message(11, 101, 77L, "", video(65)),
            message(12, 102, 0L, "just a photo", TLRPC.TL_messageMediaPhoto().apply { photo = TLRPC.TL_photo() }),
            message(13, 103, 0L, "buy now", video(30)),
        )
        val ad = MessageIdentity.RESOLVER.resolve(messages[3])
        val deck = WatchVideoPageMaker(SearchFilters.fromSettings(null))
            .buildWatchVideoPages(messages, ClassificationResult.ofExcluding(setOf(ad), 10, 13))

        assertEquals(1, deck.size)
        val post = deck[0]
        assertEquals(MessageIdentity.Album(messages[0].dialogId, 77L), post.stableKey)
        assertEquals(listOf("#Cats"), post.sourceHashtags)
        assertEquals("Cats funny cats", post.sourceTitle)
        assertEquals(2, post.videoMessages.size)

        val card = VideoCardView(RuntimeEnvironment.getApplication())
        card.bind(post, "funny")
        val shown = texts(card)
        // the newest video's length, the caption's views, the title without its '#' marks
        assertTrue(shown.toString(), shown.containsAll(listOf("Cats funny cats", "01:05", "40")))
    }

    @Test
    fun captionKeywordsShowQualityAndSubtitles() {
        val messages = listOf(message(20, 100, 0L, "Harbour tour 1080P 中字", video(30)))
        val post = WatchVideoPageMaker(SearchFilters.fromSettings(null))
            .buildWatchVideoPages(messages, ClassificationResult.withoutExclusions(0, 0, false))[0]
        assertEquals("1080P", post.sourceCaption)
        assertEquals("中字", post.sourceAuthor)
    }

    /** A search page from the messenger stand-in, made into posts ("Daily news" has two video posts). */
    private fun posts(query: String): List<MediaPost> {
        val account = UserConfig.selectedAccount
        val page = CoroutineScope(Dispatchers.IO).async {
            TelegramVideoSearch(account, DispatcherSet()).load(-3001L, query, 0, 0, 40)
        }
        val end = System.nanoTime() + 15_000_000_000L
        while (!page.isCompleted) {
            assertTrue("timed out", System.nanoTime() < end)
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
        val messages = page.getCompleted().messages
        return WatchVideoPageMaker(SearchFilters.fromSettings(null))
            .buildWatchVideoPages(messages, ClassificationResult.withoutExclusions(0, 0, false))
    }

    @Test
    fun channelVideosComeFromTheSearchNewestFirst() {
        ConnectionsManager.setRequestHandler(MessengerServer(MessengerServer.AccountSeed.load()))
        val controller = MessagesController.getInstance(UserConfig.selectedAccount)
        controller.loadDialogs(0, 0, 50, false)
        val end = System.nanoTime() + 15_000_000_000L
        while (controller.getChat(3001L) == null || controller.loadingDialogs) {
            assertTrue("timed out", System.nanoTime() < end)
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }

        assertEquals(listOf("Harbour webcam at sunrise", "Morning headlines in one minute"), posts("").map { it.sourceTitle })
        assertEquals(listOf("Harbour webcam at sunrise"), posts("harbour").map { it.sourceTitle })
    }
}
