package com.lanmerex.label_manage

import android.widget.TextView
import app.brivebex.BriveBexApi
import app.labels.ChatActions
import backend.server.BackendServer
import com.lanmerex.TmExApp.netconfig.SignedInAccount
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
import org.telegram.ui.LaunchActivity

/**
 * The label manage screen: it lists the account's labels from /bundle/get, a label added in its
 * dialog is created on the backend, a name that is taken is refused, and a deleted label is gone
 * from the backend once the screen saves.
 */
@RunWith(RobolectricTestRunner::class)
class BriveBexFragmentTest {

    private fun await(done: () -> Boolean) {
        val end = System.nanoTime() + 15_000_000_000L
        while (!done()) {
            assertTrue("timed out", System.nanoTime() < end)
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
    }

    private val api by lazy { (object : app.repository.BaseRepository() {}).getCachedService(BriveBexApi::class.java) }

    private fun names(): List<String> =
        api.getLabelData(GetLabelDataRequest(null, ChatActions.USER.value(), false)).execute().body()!!.bundleList!!
            .sortedBy { it.idx }.map { it.name }

    @Test
    fun labelsAreAddedAndDeleted() {
        BackendServer.start()
        SignedInAccount.logIn()
        api.getLabelData(GetLabelDataRequest(true, ChatActions.USER.value(), false)).execute()
        if ("Work" !in names()) {
            api.createLabel(CreateLabelRequest(ChatActions.USER.value(), "Work")).execute()
        }
        api.getLabelData(GetLabelDataRequest(null, ChatActions.USER.value(), false)).execute()

        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val screen = BriveBexFragment(ChatActions.USER)
        activity.presentFragment(screen)
        ShadowLooper.idleMainLooper()
        val adapter = screen.getLabelAdapter()
        await { adapter.getData().any { it.name == "Work" } }

        // Add "Family" through the dialog; a second "Work" is refused and makes nothing.
        screen.fragmentView!!.findViewById<android.view.View>(R.id.edit_label_group)!!.performClick()
        ShadowLooper.idleMainLooper()
        var dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<TextView>(R.id.edit_label_name)!!.text = "Work"
        dialog.findViewById<android.view.View>(R.id.confirm)!!.performClick()
        assertTrue(dialog.isShowing)
        dialog.findViewById<TextView>(R.id.edit_label_name)!!.text = "Family"
        dialog.findViewById<android.view.View>(R.id.confirm)!!.performClick()
        assertFalse(dialog.isShowing)
        await { adapter.getData().any { it.name == "Family" } }
        assertTrue("Family" in names())

        // Delete "Work" and save: the backend keeps the rest.
        val work = adapter.getData().indexOfFirst { it.name == "Work" }
        adapter.actionListener!!.onDelete(work)
        ShadowLooper.idleMainLooper()
        dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<android.view.View>(R.id.confirm)!!.performClick()
        assertFalse(adapter.getData().any { it.name == "Work" })
        screen.saveLabels()
        await { "Work" !in names() }
        assertEquals(adapter.getData().map { it.name }, names())
    }

    /** After a drag, a row's delete and edit buttons act on the label the row now shows. */
    @Test
    fun rowButtonsFollowTheLabelAfterADrag() {
        BackendServer.start()
        SignedInAccount.logIn()
        api.getLabelData(GetLabelDataRequest(true, ChatActions.USER.value(), false)).execute()
        for (name in listOf("Work", "Home")) {
            if (name !in names()) api.createLabel(CreateLabelRequest(ChatActions.USER.value(), name)).execute()
        }
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val screen = BriveBexFragment(ChatActions.USER)
        activity.presentFragment(screen)
        ShadowLooper.idleMainLooper()
        val adapter = screen.getLabelAdapter()
        await { adapter.getData().any { it.name == "Home" } }
        val list = screen.fragmentView!!.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_label_data)!!
        fun row(name: String): android.view.View {
            list.measure(0, 0)
            list.layout(0, 0, 320, 1000)
            return list.findViewHolderForAdapterPosition(adapter.getData().indexOfFirst { it.name == name })!!.itemView
        }
        row("Home")
        // Drag Home one row up (the drag's own swap), then use Home's buttons.
        val home = adapter.getData().indexOfFirst { it.name == "Home" }
        adapter.swapElements(home, home - 1)
        row("Home").findViewById<android.view.View>(R.id.label_edit)!!.performClick()
        assertEquals(home - 1, adapter.editingPosition)
        ShadowDialog.getLatestDialog().dismiss()
        row("Home").findViewById<android.view.View>(R.id.label_delete)!!.performClick()
        ShadowLooper.idleMainLooper()
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.confirm)!!.performClick()
        assertEquals(listOf(false, true), listOf("Home", "Work").map { n -> adapter.getData().any { it.name == n } })
        activity.actionBarLayout.removeAllFragments()
    }
}
