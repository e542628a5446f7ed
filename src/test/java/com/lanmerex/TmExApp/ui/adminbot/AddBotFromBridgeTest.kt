package com.lanmerex.TmExApp.ui.adminbot

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import com.lanmerex.TmExApp.netconfig.SignedInAccount
import com.lanmerex.TmExtApp.NexusApp
import com.lanmerex.TmExtApp.bridge.interfaces.IAddBotToChatRetCallBack
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import com.lanmerex.TmExApp.ext.NexusUserInChatRightProvider
import org.telegram.messenger.MessagesController
import org.telegram.messenger.R
import org.telegram.messenger.UserConfig
import org.telegram.tgnet.ConnectionsManager
import org.telegram.tgnet.TLRPC
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The web page's addBotToChat: the bridge (providers registered at start-up) opens the dialog, and
 * confirming asks the messenger to make the app's bot an admin; the server's refusal reaches the
 * page's callback as a failure and closes the dialog. A chat id of 0 fails without a dialog. In a
 * group the account created, the bot joins and is made admin, and the page's rights query finds it there.
 */
@RunWith(RobolectricTestRunner::class)
class AddBotFromBridgeTest {

    private var answer: Pair<Boolean, String?>? = null
    private val callback = object : IAddBotToChatRetCallBack {
        override fun onAddBotAdminIntoChat(isSuccess: Boolean, reason: String?) {
            answer = isSuccess to reason
        }
    }

    @Test
    fun refusedPromotionIsReportedToThePage() {
        SignedInAccount.logIn()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        NexusApp.iTgBridger.addBotAdminIntoGroup(activity, 0L, callback)
        assertEquals(false, answer?.first)
        answer = null

        NexusApp.iTgBridger.addBotAdminIntoGroup(activity, 2001L, callback)
        val dialog = ShadowDialog.getLatestDialog()
        assertNotNull(dialog)
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.confirm_button)!!.performClick()
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.loading_panel)!!.visibility)

        awaitAnswer()
        assertEquals(false to "CHAT_ADMIN_REQUIRED", answer)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun botJoinsAndBecomesAdminOfAGroupTheAccountCreated() {
        SignedInAccount.logIn()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val account = UserConfig.selectedAccount
        val create = TLRPC.TL_messages_createChat()
        create.title = "Book club"
        create.users.add(TLRPC.TL_inputUser().apply { user_id = 1002L })
        var created: TLRPC.Updates? = null
        val done = CountDownLatch(1)
        ConnectionsManager.getInstance(account).sendRequest(create) { response, _ ->
            created = response as? TLRPC.Updates
            done.countDown()
        }
        done.await(15, TimeUnit.SECONDS)
        val chat = created!!.chats[0]
        MessagesController.getInstance(account).putChats(created!!.chats, false)

        NexusApp.iTgBridger.addBotAdminIntoGroup(activity, chat.id, callback)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirm_button)!!.performClick()
        awaitAnswer()
        assertEquals(true, answer?.first)
        assertEquals(true, NexusUserInChatRightProvider.getUserRightsInChat(chat.id, false)!!.isBotInChat)
    }

    /** The dialog's close X shows on its white panel, and a tap on it closes the dialog, telling the page. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun closeShowsOnTheDialogAndClosesIt() {
        SignedInAccount.logIn()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        NexusApp.iTgBridger.addBotAdminIntoGroup(activity, 2001L, callback)
        val dialog = ShadowDialog.getLatestDialog()
        shadowOf(Looper.getMainLooper()).idle()
        val decor = dialog.window!!.decorView
        val close = dialog.findViewById<View>(R.id.dialog_close)!!
        val at = IntArray(2).also { close.getLocationInWindow(it) }
        val shot = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(shot))
        assertNotEquals(Color.WHITE, shot.getPixel(at[0] + close.width / 2, at[1] + close.height / 2))
        close.performClick()
        assertFalse(dialog.isShowing)
        assertEquals(false to "Close dialog", answer)
    }

    private fun awaitAnswer() {
        val until = System.currentTimeMillis() + 15000
        while (answer == null && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }
}
