package com.lanmerex.language

import android.app.Dialog
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import app.ai.AiResultListener
import backend.server.BackendServer
import com.lanmerex.TmExApp.netconfig.SignedInAccount
import com.lanmerex.config.AppConfig
import com.lanmerex.config.UserConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.telegram.messenger.MessagesController
import org.telegram.messenger.NotificationCenter
import org.telegram.messenger.R
import org.telegram.ui.Components.RadioButton
import org.telegram.ui.LaunchActivity

/**
 * The translator picker over the app config from the backend: a tap stores the translator of the
 * screen's mode; an own AI without a key can't be picked until its key is added through the
 * add-key sheet (the server takes it, the sheet saves it and the AI turns on); a refused key saves
 * nothing.
 */
@RunWith(RobolectricTestRunner::class)
class TranslatorSelectActivityTest {

    @Before
    fun loadConfig() {
        BackendServer.start()
        SignedInAccount.logIn()
        var loaded = false
        AppConfig.getInstance().updateOnNetwork(false, object : AiResultListener {
            override fun success(result: Any?) { loaded = true }
            override fun onError(message: String?) {}
        })
        runUntil { loaded }
        assertTrue(TranslatorSelectActivity.hasTranslators(2))
    }

    private fun runUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The screens a test opened; closed after it, so they don't keep hearing the next test's notifications. */
    private val opened = ArrayList<LaunchActivity>()

    @After
    fun closeScreens() {
        opened.forEach { it.actionBarLayout.removeAllFragments() }
    }

    private fun open(type: Int): View {
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        opened.add(activity)
        activity.presentFragment(TranslatorSelectActivity(Bundle().apply { putInt("type", type) }))
        shadowOf(Looper.getMainLooper()).idle()
        return activity.window.decorView
    }

    private fun layout(root: View) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 2400)
    }

    private fun find(root: View, text: String): View? {
        if (root.visibility != View.VISIBLE) return null
        if (root is TextView && root.text.toString() == text) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), text)?.let { return it }
        return null
    }

    /** The row (list child) holding the visible text. */
    private fun row(root: View, text: String): View {
        var v: View = find(root, text) ?: throw AssertionError("no row shows $text")
        while ((v.parent as View).javaClass.simpleName != "RecyclerListView") v = v.parent as View
        return v
    }

    private fun tap(root: View, target: View) {
        layout(root)
        val rootAt = IntArray(2).also { root.getLocationOnScreen(it) }
        val at = IntArray(2).also { target.getLocationOnScreen(it) }
        val x = at[0] - rootAt[0] + target.width / 2f
        val y = at[1] - rootAt[1] + target.height / 2f
        val down = SystemClock.uptimeMillis()
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
        shadowOf(Looper.getMainLooper()).idle()
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun tapStoresTheTranslatorOfTheScreensMode() {
        // none chosen yet (an app config loaded at a launch picks a default translator)
        TranslationManager.getInstance().setTranslatorId(null)
        val root = open(0)
        layout(root)
        tap(root, row(root, "AI translate"))
        assertEquals(7, TranslationManager.getInstance().translatorId)
        assertEquals(7, MessagesController.getInstance(0).mainSettings.getInt("translator_id", -1))
        layout(root)
        assertTrue(row(root, "AI translate").findViewById<RadioButton>(R.id.translator_check)!!.isChecked)

        // Sender mode: an own AI without a key is not taken.
        val before = TranslationManager.getInstance().preTranslatorId
        val sender = open(1)
        layout(sender)
        tap(sender, row(sender, "DeepSeek"))
        assertEquals(before, TranslationManager.getInstance().preTranslatorId)
    }

    private fun addKey(root: View, ai: String, key: String): Dialog {
        layout(root)
        tap(root, row(root, ai).findViewById<View>(R.id.tv_add_self_ai)!!)
        // the sheet, not a dialog that a reply left over from an earlier test may show meanwhile
        val sheet = ShadowDialog.getShownDialogs().last { it.window?.decorView?.findViewById<View>(R.id.tv_add_key_title) != null }
        val content = sheet.window!!.decorView
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Add your $ai key", content.findViewById<TextView>(R.id.tv_add_key_title)!!.text.toString())
        content.findViewById<EditText>(R.id.et_ai_key)!!.setText(key)
        content.findViewById<View>(R.id.iv_add_key)!!.performClick()
        return sheet
    }

    @Test
    fun ownAiKeyAddedThroughTheSheetTurnsTheAiOn() {
        val root = open(2)
        // A saved key fetches the profile again (AiChatRepository), apart from what closes the sheet; its
        // update redraws the rows, which drops a tap under way, so the taps below wait for it.
        var profileUpdated = false
        val profile = NotificationCenter.NotificationCenterDelegate { _, _, _ -> profileUpdated = true }
        NotificationCenter.getInstance(0).addObserver(profile, NotificationCenter.userConfigUpdate)
        val sheet = addKey(root, "ChatGPT", "sk-own-123")
        runUntil { TranslationManager.getInstance().getSelfId(1) == "sk-own-123" && !sheet.isShowing && profileUpdated }
        NotificationCenter.getInstance(0).removeObserver(profile, NotificationCenter.userConfigUpdate)
        assertEquals("sk-own-123", TranslationManager.getInstance().getSelfId(1))
        assertEquals(true, UserConfig.getInstance().getAiEnable(1))
        assertFalse(sheet.isShowing)

        layout(root)
        val chatGpt = row(root, "ChatGPT")
        assertEquals(View.VISIBLE, chatGpt.findViewById<View>(R.id.translator_self_ai_check)!!.visibility)
        tap(root, chatGpt)
        assertEquals(21, TranslationManager.getInstance().aiTranslatorId)

        // A key the server refuses is not kept.
        val refused = addKey(root, "DeepSeek", "bad key")
        runUntil { !refused.isShowing }
        assertFalse(refused.isShowing)
        assertEquals("", TranslationManager.getInstance().getSelfId(2))
        assertNotEquals(true, UserConfig.getInstance().getAiEnable(2))
    }
}
