package org.telegram.ui

import app.ban.action.PlanRepository
import app.httpclient.ApiClient
import app.ui2.ErrorListener
import backend.server.BackendServer
import com.lanmerex.TmExApp.netconfig.SignedInAccount
import com.lanmerex.config.UserConfig
import com.lanmerex.shield.ShieldBackendTest
import com.lanmerex.shield.bean.EntitySt
import com.lanmerex.shield.bean.MaskWorkConfSt
import com.lanmerex.shield.bean.ShieldPlan
import com.lanmerex.shield.bean.UpdateConfigRequest
import com.lanmerex.shield.bean.UpdateDialogsRequest
import com.lanmerex.shield.bean.UpdateWordRequest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The keyword shield in a chat and in the chat list: a plan's mask word for the chat hides the message holding it (the
 * own messages stay), and switching the plan off on the block-messages page brings it back.
 */
@RunWith(RobolectricTestRunner::class)
class ChatShieldTest {

    private fun ChatActivity.shows(text: String) = messages.any { it.messageText?.toString() == text }

    /**
     * The plan switched off has reached the backend: an upload still under way when a test ends would land on
     * the next test's plan (the stand-in numbers each test's plans afresh) and change it.
     */
    private fun PlanRepository.uploaded() = PlanRepository.getPendingPlanIds(this).isEmpty()

    /** Signs in and makes a plan masking the word in the dialog, waiting until the message filter has it. */
    private fun signInWithPlan(word: String, dialogId: Long): ShieldPlan {
        BackendServer.start()
        SignedInAccount.logIn()
        val api = ApiClient.getService(ShieldBackendTest.Shield::class.java) as ShieldBackendTest.Shield
        val plan = runBlocking {
            api.updateConfig(UpdateConfigRequest(MaskWorkConfSt(2, 1)))
            val plan = api.createRule().shieldPlan!!
            api.updateWords(UpdateWordRequest(plan.localId!!, plan.id, null, listOf(word)))
            api.updateEntities(UpdateDialogsRequest(plan.localId!!, plan.id, EntitySt().apply { dialogFlag = 0; dialogs = listOf(dialogId) }))
            plan
        }
        UserConfig.getInstance(0).syncManager.refresh()
        assertTrue(SettingsScreensTestUtil.waitFor {
            UserConfig.getInstance(0).shieldMessageUpdateManager.currentConfig().dialogWords[dialogId]?.contains(word) == true
        })
        return plan
    }

    @Test
    fun planWordHidesTheMessageUntilThePlanIsOff() {
        val plan = signInWithPlan("saturday", 1002L)
        val repository = UserConfig.getInstance(0).syncManager

        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        try {
            val chat = ChatActivity.of(1002L)
            activity.presentFragment(chat)
            val question = "Hi Alex! Are you coming on Saturday?"
            assertTrue(SettingsScreensTestUtil.waitFor { chat.shows("Yes, I will bring the camera.") && !chat.shows(question) })
            assertTrue(chat.shieldHidden.any { it.messageText?.toString() == question })

            assertTrue(repository.toggle(repository.findPlanForLocalId(plan.localId)!!, 0, null, ErrorListener { }, null))
            assertTrue(SettingsScreensTestUtil.waitFor { chat.shows(question) })
            assertTrue(SettingsScreensTestUtil.waitFor { repository.uploaded() })
        } finally {
            activity.actionBarLayout.removeAllFragments()
        }
    }

    @Test
    fun planWordKeepsTheMessageOutOfTheChatList() {
        val plan = signInWithPlan("tickets", -2001L)
        val repository = UserConfig.getInstance(0).syncManager

        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        try {
            val root = activity.window.decorView
            assertTrue(SettingsScreensTestUtil.waitFor { SettingsScreensTestUtil.findText(root, "Weekend trip") != null })
            assertTrue(SettingsScreensTestUtil.waitFor { SettingsScreensTestUtil.findText(root, "I booked the tickets") == null })

            assertTrue(repository.toggle(repository.findPlanForLocalId(plan.localId)!!, 0, null, ErrorListener { }, null))
            assertTrue(SettingsScreensTestUtil.waitFor { SettingsScreensTestUtil.findText(root, "I booked the tickets") != null })
            assertTrue(SettingsScreensTestUtil.waitFor { repository.uploaded() })
        } finally {
            activity.actionBarLayout.removeAllFragments()
        }
    }

    /** A blocked user's message leaves the group's row in the chat list; unblocking them on the blocked users page brings it back. */
    @Test
    fun blockedSenderStaysOutOfTheChatListUntilUnblocked() {
        BackendServer.start()
        SignedInAccount.logIn()
        val api = ApiClient.getService(com.lanmerex.shield.user.BanUserFragmentTest.BanApi::class.java) as com.lanmerex.shield.user.BanUserFragmentTest.BanApi
        val banned = runBlocking { api.ban(com.lanmerex.label_manage.SetBanUserRequest(1, com.lanmerex.label_manage.BannedUnitInfo(1003L, 0L, "Chen Wei", 1, 1))) }
        UserConfig.getInstance(0).setBannedInfo2(banned)

        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        try {
            val root = activity.window.decorView
            assertTrue(SettingsScreensTestUtil.waitFor { SettingsScreensTestUtil.findText(root, "Weekend trip") != null })
            assertTrue(SettingsScreensTestUtil.waitFor { SettingsScreensTestUtil.findText(root, "I booked the tickets") == null })

            app.ban.ui.BannedUnitDomain(0).unbanUnit(banned.bannedList!!.single().bannedUnitList.single())
            assertTrue(SettingsScreensTestUtil.waitFor { SettingsScreensTestUtil.findText(root, "I booked the tickets") != null })
        } finally {
            activity.actionBarLayout.removeAllFragments()
        }
    }
}
