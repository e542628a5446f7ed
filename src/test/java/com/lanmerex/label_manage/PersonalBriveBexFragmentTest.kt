package com.lanmerex.label_manage

import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.brivebex.BriveBexApi
import app.labels.ChatActions
import backend.server.BackendServer
import com.lanmerex.TmExApp.netconfig.SignedInAccount
import com.lanmerex.common.MainEntranceHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.telegram.ui.LaunchActivity

/**
 * The label picker (IMainEntrance.newPersonalBriveBexFragment): it lists the account's labels with
 * the unit's own label checked, a tap checks another one, and saving moves the unit into it on the
 * backend.
 */
@RunWith(RobolectricTestRunner::class)
class PersonalBriveBexFragmentTest {

    private fun await(done: () -> Boolean) {
        val end = System.nanoTime() + 15_000_000_000L
        while (!done()) {
            assertTrue("timed out", System.nanoTime() < end)
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
    }

    private val api by lazy { (object : app.repository.BaseRepository() {}).getCachedService(BriveBexApi::class.java) }

    private fun labels(withUnit: Boolean) =
        api.getLabelData(GetLabelDataRequest(true, ChatActions.USER.value(), withUnit)).execute().body()!!

    private fun labelId(name: String): Int {
        labels(false).bundleList!!.firstOrNull { it.name == name }?.let { return it.id }
        api.createLabel(CreateLabelRequest(ChatActions.USER.value(), name)).execute()
        return labels(false).bundleList!!.first { it.name == name }.id
    }

    private fun exactly(size: Int) = android.view.View.MeasureSpec.makeMeasureSpec(size, android.view.View.MeasureSpec.EXACTLY)

    @Test
    fun pickedLabelTakesTheUnit() {
        BackendServer.start()
        SignedInAccount.logIn()
        val friends = labelId("Friends")
        val work = labelId("Work")
        val unit = Unit(unitToken = 7L, bundleId = friends, id = 4242L, name = "Bea", bundleType = ChatActions.USER.value())

        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        try {
            val screen = MainEntranceHelper.newPersonalBriveBexFragment(mutableListOf(unit), ChatActions.USER) as PersonalBriveBexFragment
            activity.presentFragment(screen)
            ShadowLooper.idleMainLooper()
            val adapter = screen.getLabelAdapter()
            await { adapter.getData().any { it.name == "Work" } }
            val list = screen.fragmentView!!.findViewById<RecyclerView>(org.telegram.messenger.R.id.rv_label_data)!!
            fun lay() {
                ShadowLooper.idleMainLooper()
                list.measure(exactly(1080), exactly(1920))
                list.layout(0, 0, 1080, 1920)
            }
            lay()
            fun row(name: String) = (0 until list.childCount).map { list.getChildAt(it) }
                .first { it.findViewById<TextView>(org.telegram.messenger.R.id.label_name)!!.text == name }
            assertTrue(row("Friends").findViewById<CheckBox>(org.telegram.messenger.R.id.select_box)!!.isChecked)

            row("Work").performClick()
            lay()
            assertTrue(row("Work").findViewById<CheckBox>(org.telegram.messenger.R.id.select_box)!!.isChecked)
            screen.saveLabels()
            await { labels(true).unitList!!.any { it.id == 4242L && it.bundleId == work } }
            assertEquals(work, unit.bundleId)
        } finally {
            activity.actionBarLayout.removeAllFragments()
        }
    }
}
