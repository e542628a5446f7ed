package com.lanmerex.nortavan

import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.httpclient.ApiClient
import backend.server.BackendServer
import com.lanmerex.TmExApp.netconfig.SignedInAccount
import com.lanmerex.config.UserConfig
import com.lanmerex.shield.PlanEditFragment
import com.lanmerex.shield.bean.PlanResult
import com.lanmerex.shield.bean.RulesResult
import com.lanmerex.shield.bean.UpdateWordRequest
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.R
import org.telegram.ui.LaunchActivity
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The block-messages page shows the account's first plan and its shield switch; tapping the
 * switch turns the shield of the plan manager (UserConfig.syncManager) over and the backend
 * follows.
 */
@RunWith(RobolectricTestRunner::class)
class BlockMessageFragmentTest {

    interface Shield {
        @POST("/maskword/get_rules")
        suspend fun getRules(@Body data: JSONObject): RulesResult

        @POST("/maskword/create_rule")
        suspend fun createRule(): PlanResult

        @POST("/maskword/update_words")
        suspend fun updateWords(@Body data: UpdateWordRequest): PlanResult
    }

    private fun await(done: () -> Boolean) {
        val end = System.nanoTime() + 15_000_000_000L
        while (!done()) {
            assertTrue("timed out", System.nanoTime() < end)
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
    }

    @Test
    fun shieldSwitchTurnsThePlanManagerOver() {
        BackendServer.start()
        SignedInAccount.logIn()
        val api = ApiClient.getService(Shield::class.java) as Shield
        val plan = runBlocking { api.createRule() }.shieldPlan!!
        runBlocking { api.updateWords(UpdateWordRequest(plan.localId!!, plan.id, null, listOf("lottery", "casino"))) }
        val manager = UserConfig.getInstance(0).syncManager
        manager.refresh()
        await { manager.getPlans().any { it.localId == plan.localId } }

        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val screen = BlockMessageFragment()
        activity.presentFragment(screen)
        ShadowLooper.idleMainLooper()
        val root = screen.fragmentView!!
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.shield_plan_1)!!.visibility)
        assertEquals("Plan 1", root.findViewById<TextView>(R.id.setting_plan_root_title)!!.text.toString())

        val was = manager.isShieldEnabled()
        root.findViewById<View>(R.id.all_shield_toggle)!!.performClick()
        assertEquals(!was, manager.isShieldEnabled())
        val expected = if (was) 0 else 1
        await { runBlocking { api.getRules(JSONObject()) }.enable == expected }
    }

    /** The plan editor's "Chats" item ends clear of the bar's right edge. */
    @Test
    fun planEditorsChatsItemEndsClearOfTheBarsEdge() {
        BackendServer.start()
        SignedInAccount.logIn()
        val plan = runBlocking { (ApiClient.getService(Shield::class.java) as Shield).createRule() }.shieldPlan!!
        val manager = UserConfig.getInstance(0).syncManager
        manager.refresh()
        await { manager.getPlans().any { it.localId == plan.localId } }

        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val editor = PlanEditFragment(Bundle().apply { putInt("plan_local_id_in_repository", plan.localId!!) })
        activity.presentFragment(editor)
        val item = editor.actionBar.createMenu().getItem(1)
        await { item.isShown && item.width > 0 }
        assertTrue(item.right <= (item.parent as View).width - AndroidUtilities.dp(14f))
    }
}
