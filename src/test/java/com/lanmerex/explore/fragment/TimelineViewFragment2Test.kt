package com.lanmerex.explore.fragment

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.db.migration.ChannelRepository
import app.httpclient.ApiClient
import com.lanmerex.TmExApp.netconfig.SignedInAccount
import com.lanmerex.language.TranslationManager
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import backend.server.BackendServer
import app.db.migration.TimelineDatabaseHolder
import com.lanmerex.channel.ChannelSettingData
import com.lanmerex.common.MainEntranceHelper
import com.lanmerex.explore.detail.ExploreDetailFragment
import com.lanmerex.explore.timeline.selectchannel.SelectChannelFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.telegram.messenger.MessagesController
import org.telegram.messenger.MessagesStorage
import org.telegram.messenger.UserConfig
import org.telegram.tgnet.ConnectionsManager
import org.telegram.tgnet.server.MessengerServer
import org.telegram.ui.LaunchActivity
import org.telegram.ui.ChatActivity
import org.telegram.ui.ActionBar.BaseFragment
import org.telegram.messenger.R
import app.discussion.DiscussionOpenerTest
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * The timeline page (IMainEntrance.newTimelineViewFragment2): with "Daily news" (channel 3001)
 * chosen for the timeline, the page shows that channel's posts from the messenger stand-in; a
 * post's comment button opens its discussion thread; a translated post's "AI translation" has the AI
 * correct its translation; the translate switch shows the posts' originals until it is on again, and the
 * filter opens the channel settings.
 */
@RunWith(RobolectricTestRunner::class)
class TimelineViewFragment2Test {

    @After
    fun restoreServer() {
        ConnectionsManager.setRequestHandler(MessengerServer.getInstance())
    }

    /** The timeline page over a stand-in seeded with [seed], "Daily news" (3001) chosen (or only known, when not [chosen]); it shows [text]. */
    private fun openTimeline(seed: MessengerServer.AccountSeed, chosen: Boolean = true, text: String = "Weather: sunny weekend ahead"): Pair<LaunchActivity, BaseFragment> {
        ConnectionsManager.setRequestHandler(MessengerServer(seed))
        // the page asks the backend (explore list, translation): the app's clients must be made for it
        BackendServer.start()
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val account = UserConfig.selectedAccount
        MessagesController.getInstance(account).loadDialogs(0, 0, 50, false)
        val storage = MessagesStorage.getInstance(account)
        waitUntil {
            val cursor = storage.database.queryFinalized("SELECT m.uid FROM chats as m INNER JOIN dialogs as r ON r.did = -m.uid WHERE m.uid = 3001")
            val stored = cursor.next()
            cursor.dispose()
            stored && activity.lastFragment != null
        }
        Executors.newSingleThreadExecutor().submit {
            TimelineDatabaseHolder.getDefaultDatabase().clearAllTables()
            ChannelRepository.saveChannel(ChannelSettingData(3001L, chosen, 5L))
        }.get()

        val fragment = MainEntranceHelper.newTimelineViewFragment2()
        assertTrue(fragment is TimelineViewFragment2)
        activity.presentFragment(fragment)
        waitUntil { activity.lastFragment === fragment && shows(fragment.fragmentView, text) }
        return activity to fragment
    }

    @Test
    fun showsChosenChannelsPosts() {
        val (activity, fragment) = openTimeline(MessengerServer.AccountSeed.load())
        // a chat's message (not a chosen channel) is not shown
        assertFalse(shows(fragment.fragmentView, "I booked the tickets"))
        activity.actionBarLayout.removeAllFragments()
    }

    @Test
    fun commentButtonOpensThePostsThread() {
        val (activity, fragment) = openTimeline(DiscussionOpenerTest.discussionSeed(4))
        // the post's reply info may come in after its text
        waitUntil { findVisible(fragment.fragmentView, R.id.comment) != null }
        findVisible(fragment.fragmentView, R.id.comment)!!.performClick()
        waitUntil { (activity.lastFragment as? ChatActivity)?.messages?.size == 3 }
        val chat = activity.lastFragment as ChatActivity
        assertEquals(-3003L, chat.dialogId)
        assertEquals(1, chat.threadMessageObject.id)
        activity.actionBarLayout.removeAllFragments()
    }

    @Test
    fun aiTranslationTipCorrectsThePostsTranslation() {
        BackendServer.start()
        SignedInAccount.logIn()
        val (activity, fragment) = openTimeline(MessengerServer.AccountSeed.load())
        // the posts are translated as they show; the bar's "AI translation" asks the AI correction
        var tip: View? = null
        waitUntil { findText(fragment.fragmentView, "AI translation").also { tip = it } != null }
        tip!!.performClick()
        waitUntil { findText(fragment.fragmentView, "Translated by AI, tap to report a wrong translation") != null }

        // the correction went to /ai/correct: one of the account's ten corrections is used
        val translatorId = TranslationManager.getInstance().getAiTranslatorId()
        val body = JSONObject().put("id", translatorId).put("content", "x").put("targetLanguage", "fr").toString()
        val request = Request.Builder().url(ApiClient.defaultBaseUrl + "/ai/correct")
            .post(body.toRequestBody("application/json".toMediaType())).build()
        val answer = ApiClient.client.newCall(request).execute().use { it.body!!.string() }
        assertTrue(answer, answer.startsWith("event: info\ndata: {\"remainCount\":8}"))
        activity.actionBarLayout.removeAllFragments()
    }

    @Test
    fun withNoChosenChannelTheExploreCategoriesShowAndMoreOpensTheDetail() {
        // no chosen channel: the page shows the backend's timeline categories (/discovery/timeline_explore)
        BackendServer.start()
        SignedInAccount.logIn()
        val (activity, fragment) = openTimeline(MessengerServer.AccountSeed.load(), chosen = false, text = "Tech digest")
        assertFalse(shows(fragment.fragmentView, "Weather: sunny weekend ahead"))
        findText(fragment.fragmentView, "More")!!.performClick()
        waitUntil { (activity.lastFragment as? ExploreDetailFragment)?.let { shows(it.fragmentView, "Seeds, soil and seasons for small gardens.") } == true }
        activity.actionBarLayout.removeAllFragments()
    }

    @Test
    fun translateSwitchShowsThePostsOriginalsAgainAndTheFiltersChannelChoiceIsFollowed() {
        BackendServer.start()
        SignedInAccount.logIn()
        val (activity, fragment) = openTimeline(MessengerServer.AccountSeed.load())
        val original = "Weather: sunny weekend ahead"
        fun post() = (findContaining(fragment.fragmentView, original) as? TextView)?.text?.toString()
        // the posts are translated as they show; the switch (item 1) turns that off and on
        waitUntil { post() != null && post() != original }
        val menu = fragment.actionBar.actionBarMenuOnItemClick
        menu.onItemClick(1)
        waitUntil { post() == original }
        assertFalse(TranslationManager.getInstance().isTimelineEnabled)
        menu.onItemClick(1)
        waitUntil { post() != null && post() != original }
        assertTrue(TranslationManager.getInstance().isTimelineEnabled)
        // the filter (item 0) opens the chosen channels' settings
        menu.onItemClick(0)
        val settings = activity.lastFragment
        waitUntil { (settings as? com.lanmerex.explore.timeline.selectchannel.ChannelSettingFragment)?.let { shows(it.fragmentView, "1 selected") } == true }
        // the channel picker: "Daily news" unticked and confirmed leaves the timeline without a chosen channel
        fun click(root: View?, text: String) {
            var view = findText(root, text)
            while (view != null && !view.hasOnClickListeners()) view = view.parent as? View
            view!!.performClick()
        }
        click(settings.fragmentView, "1 selected")
        waitUntil { activity.lastFragment is SelectChannelFragment && findText(activity.lastFragment.fragmentView, "@dailynews") != null }
        click(activity.lastFragment.fragmentView, "Daily news")
        click(activity.lastFragment.fragmentView, "Confirm")
        waitUntil { activity.lastFragment === settings && shows(settings.fragmentView, "0 selected") }
        settings.finishFragment()
        waitUntil { activity.lastFragment === fragment && shows(fragment.fragmentView, "You have not joined any channel yet") && !shows(fragment.fragmentView, original) }
        activity.actionBarLayout.removeAllFragments()
    }

    private fun findContaining(view: View?, text: String): View? {
        if (view == null || view.visibility != View.VISIBLE) return null
        if (view is TextView && view.text?.toString()?.contains(text) == true) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                findContaining(view.getChildAt(i), text)?.let { return it }
            }
        }
        return null
    }

    private fun findText(view: View?, text: String): View? {
        if (view == null || view.visibility != View.VISIBLE) return null
        if (view is TextView && view.text?.toString() == text) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                findText(view.getChildAt(i), text)?.let { return it }
            }
        }
        return null
    }

    private fun findVisible(view: View?, id: Int): View? {
        if (view == null || view.visibility != View.VISIBLE) return null
        if (view.id == id) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                findVisible(view.getChildAt(i), id)?.let { return it }
            }
        }
        return null
    }

    private fun shows(view: View?, text: String): Boolean {
        if (view == null || view.visibility != View.VISIBLE) return false
        if (view is TextView && view.text?.toString()?.contains(text) == true) return true
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                if (shows(view.getChildAt(i), text)) return true
            }
        }
        return false
    }

    private fun waitUntil(condition: () -> Boolean) {
        val end = System.nanoTime() + 15_000_000_000L
        while (!condition()) {
            assertTrue("timed out", System.nanoTime() < end)
            Thread.sleep(20)
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS)
        }
    }
}
