package app.ban.action

import androidx.recyclerview.widget.RecyclerView
import app.httpclient.ApiClient
import app.ui2.ErrorListener
import app.ui2.LifecycleListener
import backend.server.BackendServer
import com.lanmerex.TmExApp.adapter.DomainContext
import com.lanmerex.TmExApp.netconfig.SignedInAccount
import com.lanmerex.config.UserConfig
import com.lanmerex.shield.bean.AdFilterConfigResult
import com.lanmerex.shield.bean.AdFilterPeer
import com.lanmerex.shield.bean.PlanResult
import com.lanmerex.shield.bean.RulesResult
import com.lanmerex.shield.bean.UpdateWordRequest
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.telegram.messenger.MessagesController
import org.telegram.messenger.NotificationCenter
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The plan manager behind the block-messages page: the shield switch flips at once and reaches the
 * backend; a plan's chat selection is shown at once, reaches the backend, and the message filter's
 * keyword config then applies the plan's words to that chat.
 */
@RunWith(RobolectricTestRunner::class)
class PlanRepositoryShieldTest {

    interface Shield {
        @POST("/maskword/get_rules")
        suspend fun getRules(@Body data: JSONObject): RulesResult

        @POST("/maskword/create_rule")
        suspend fun createRule(): PlanResult

        @POST("/maskword/update_words")
        suspend fun updateWords(@Body data: UpdateWordRequest): PlanResult

        @POST("/maskword/get_adfilter")
        suspend fun getAdFilter(@Body data: JSONObject): AdFilterConfigResult
    }

    private fun await(done: () -> Boolean) {
        val end = System.nanoTime() + 15_000_000_000L
        while (!done()) {
            assertTrue("timed out", System.nanoTime() < end)
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
    }

    private val failures = ArrayList<Throwable>()
    private val errors = object : ErrorListener {
        override fun onError(error: Throwable) {
            failures.add(error)
        }
    }

    @Test
    fun shieldSwitchAndPlanChatsReachTheBackend() {
        BackendServer.start()
        SignedInAccount.logIn()
        val api = ApiClient.getService(Shield::class.java) as Shield
        fun backend() = runBlocking { api.getRules(JSONObject().put("fromId", 0).put("limit", 100)) }
        val plan = runBlocking { api.createRule() }.shieldPlan!!
        runBlocking { api.updateWords(UpdateWordRequest(plan.localId!!, plan.id, null, listOf("casino"))) }

        val repository = UserConfig.getInstance(0).syncManager
        repository.refresh()
        await { repository.getPlans().any { it.localId == plan.localId } }

        // The switch: shown at once (live value too), and the backend follows.
        val wasOn = repository.isShieldEnabled()
        var ended = false
        repository.toggleShield(object : LifecycleListener {
            override fun onStart() {}
            override fun onEnd() { ended = true }
        }, errors)
        assertEquals(!wasOn, repository.isShieldEnabled())
        ShadowLooper.idleMainLooper()
        assertEquals(!wasOn, repository.getShieldEnabledLiveData().value)
        await { ended && backend().enable == (if (wasOn) 0 else 1) }
        if (!repository.isShieldEnabled()) {
            repository.toggleShield(null, errors)
            await { backend().enable == 1 }
        }

        // The plan's chats: the same selection starts nothing; a new one is shown (the plan list's rows hear of
        // it too) and synced.
        var rowsChanged = false
        val rows = repository.createPlanAdapter(object : DomainContext {})
        rows.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() { rowsChanged = true }
        })
        val chat = -4_200_000L - (System.nanoTime() % 1000)
        val groups = MessagesController.DIALOG_FILTER_FLAG_GROUPS
        var failed = false
        assertTrue(repository.submit(plan.localId, listOf(chat), groups, null, errors, null) { failed = true })
        assertEquals(listOf(chat), repository.getPlans().single { it.localId == plan.localId }.getDialogs())
        assertTrue(rowsChanged && rows.itemCount > 0)
        assertFalse(repository.submit(plan.localId, listOf(chat), groups, null, errors, null) { })
        await { backend().list?.single { it.localId == plan.localId }?.getDialogs() == listOf(chat) }
        assertFalse(failed)
        assertTrue(failures.isEmpty())

        // The message filter now masks the plan's words in that chat.
        await { UserConfig.getInstance(0).shieldMessageUpdateManager.currentConfig().dialogWords[chat]?.contains("casino") == true }

        // A plan the manager doesn't hold can't be changed.
        assertFalse(repository.submit(-1, listOf(chat), groups, null, errors, null) { })
    }

    /** The plan list's ad filter row: the switch and the excluded chats show at once and reach the backend. */
    @Test
    fun adFilterSwitchAndChatsReachTheBackend() {
        BackendServer.start()
        SignedInAccount.logIn()
        val api = ApiClient.getService(Shield::class.java) as Shield
        val repository = UserConfig.getInstance(0).syncManager
        // The fetch has landed once the filter's change is announced (it may equal the default).
        var fetched = false
        val landed = NotificationCenter.NotificationCenterDelegate { _, _, _ -> fetched = true }
        NotificationCenter.getInstance(0).addObserver(landed, NotificationCenter.adMessageFilterSettingChanged)
        repository.refreshAdFilter()
        val before = runBlocking { api.getAdFilter(JSONObject()) }.enabled ?: false
        await { fetched }
        NotificationCenter.getInstance(0).removeObserver(landed, NotificationCenter.adMessageFilterSettingChanged)
        assertEquals(before, repository.state.isEnabled)

        repository.setEnabled(!before)
        assertEquals(!before, repository.state.isEnabled)
        await { runBlocking { api.getAdFilter(JSONObject()) }.enabled == !before }

        val peer = AdFilterPeer(4, 7_700_000L + System.nanoTime() % 1000)
        repository.updatePeers(false, listOf(peer))
        assertEquals(1, repository.state.excludedCount())
        await { runBlocking { api.getAdFilter(JSONObject()) }.excludedPeers == listOf(peer) }
        assertEquals(!before, repository.state.isEnabled)
    }

    /** Deleting a plan on the plan list removes it on the backend, and its words stop masking its chat. */
    @Test
    fun deletedPlanLeavesTheBackendAndTheFilter() {
        BackendServer.start()
        SignedInAccount.logIn()
        val api = ApiClient.getService(Shield::class.java) as Shield
        val plan = runBlocking { api.createRule() }.shieldPlan!!
        runBlocking { api.updateWords(UpdateWordRequest(plan.localId!!, plan.id, null, listOf("lottery"))) }
        val repository = UserConfig.getInstance(0).syncManager
        repository.refresh()
        await { repository.getPlans().any { it.localId == plan.localId } }
        val chat = -4_300_000L - (System.nanoTime() % 1000)
        repository.submit(plan.localId, listOf(chat), MessagesController.DIALOG_FILTER_FLAG_GROUPS, null, errors, null) { }
        val filter = UserConfig.getInstance(0).shieldMessageUpdateManager
        await { filter.currentConfig().dialogWords[chat]?.contains("lottery") == true }
        // The filter shows the edit at once: let its upload end, or a step of it could reach the backend after the delete.
        await { plan.localId !in PlanRepository.getPendingPlanIds(repository) || failures.isNotEmpty() }

        var deleted = false
        repository.deletePlans(listOf(plan.localId!!), { deleted = true }, null, errors)
        await { deleted || failures.isNotEmpty() }
        assertTrue(failures.toString(), failures.isEmpty())
        assertTrue(repository.getPlans().none { it.localId == plan.localId })
        val left = runBlocking { api.getRules(JSONObject().put("fromId", 0).put("limit", 100)) }.list.orEmpty()
        assertTrue(left.none { it.localId == plan.localId })
        await { filter.currentConfig().dialogWords[chat]?.contains("lottery") != true }
    }
}
