package shield.ui

import android.app.Activity
import android.text.Selection
import android.text.Spannable
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import backend.server.BackendServer
import com.lanmerex.TmExApp.netconfig.SignedInAccount
import com.lanmerex.config.UserConfig
import com.lanmerex.widget.ActionModelCompatTextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.telegram.messenger.R

@RunWith(RobolectricTestRunner::class)
class ShieldEditSheetTest {

    /**
     * The word picker (ShieldEditSheet): a word selected in the message's text goes to the list
     * through the selection toolbar's Block word item, and Block (this chat) merges it into a plan
     * for the chat on the backend, which the manager then lists.
     */
    @Test
    fun aPickedWordIsBlockedInThisChat() {
        BackendServer.start()
        SignedInAccount.logIn()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val chat = -4_300_000L - (System.nanoTime() % 1000)
        var submitted = false
        val text = "Win big at the roulette tonight"
        val sheet = ShieldEditSheet(activity, text, chat) { submitted = true }
        sheet.show()
        ShadowLooper.idleMainLooper()

        val content = sheet.findViewById<ActionModelCompatTextView>(R.id.shield_content)!!
        Selection.setSelection(content.text as Spannable, text.indexOf("roulette"), text.indexOf("roulette") + 8)
        val mode = content.startActionMode(object : ActionMode.Callback {
            override fun onCreateActionMode(mode: ActionMode, menu: Menu) = true
            override fun onPrepareActionMode(mode: ActionMode, menu: Menu) = false
            override fun onActionItemClicked(mode: ActionMode, item: MenuItem) = false
            override fun onDestroyActionMode(mode: ActionMode) {}
        }, ActionMode.TYPE_FLOATING)
        // The toolbar offers only the shield's item.
        assertEquals(listOf(R.id.shield_word), content.floatingToolbar.shownItems.map { it.itemId })
        mode.menu.performIdentifierAction(R.id.shield_word, 0)
        assertEquals(listOf("roulette"), ShieldEditSheet.getWords(sheet).toList())

        sheet.findViewById<View>(R.id.shield_submit)!!.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.shield_object_current_root)!!.performClick()
        dialog.findViewById<View>(R.id.shield_btn_sure)!!.performClick()
        val end = System.nanoTime() + 15_000_000_000L
        while (!(submitted && !sheet.isShowing) && System.nanoTime() < end) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }

        val plans = UserConfig.getInstance(0).syncManager.getPlans()
        assertTrue(plans.any { it.maskWords?.contains("roulette") == true && it.getDialogs() == listOf(chat) })
        assertFalse(dialog.isShowing)
    }

    /** Block with neither scope checked (the preselected All unchecked) submits no plan. */
    @Test
    fun blockWithNoScopeCheckedSubmitsNothing() {
        BackendServer.start()
        SignedInAccount.logIn()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val chat = -4_400_000L - (System.nanoTime() % 1000)
        var submitted = false
        val text = "Cheap watches shipped daily"
        val sheet = ShieldEditSheet(activity, text, chat) { submitted = true }
        sheet.show()
        ShadowLooper.idleMainLooper()

        val content = sheet.findViewById<ActionModelCompatTextView>(R.id.shield_content)!!
        Selection.setSelection(content.text as Spannable, text.indexOf("watches"), text.indexOf("watches") + 7)
        val mode = content.startActionMode(object : ActionMode.Callback {
            override fun onCreateActionMode(mode: ActionMode, menu: Menu) = true
            override fun onPrepareActionMode(mode: ActionMode, menu: Menu) = false
            override fun onActionItemClicked(mode: ActionMode, item: MenuItem) = false
            override fun onDestroyActionMode(mode: ActionMode) {}
        }, ActionMode.TYPE_FLOATING)
        mode.menu.performIdentifierAction(R.id.shield_word, 0)

        sheet.findViewById<View>(R.id.shield_submit)!!.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.shield_object_all_root)!!.performClick()
        dialog.findViewById<View>(R.id.shield_btn_sure)!!.performClick()
        val end = System.nanoTime() + 2_000_000_000L
        while (!submitted && System.nanoTime() < end) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }

        assertFalse(submitted)
        val plans = UserConfig.getInstance(0).syncManager.getPlans()
        assertFalse(plans.any { it.maskWords?.contains("watches") == true })
        assertTrue(dialog.isShowing)
    }
}
