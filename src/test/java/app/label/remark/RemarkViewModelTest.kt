package app.label.remark

import app.ai.AiResultListener
import app.brivebex.BriveBexApi
import backend.server.BackendServer
import com.lanmerex.TmExApp.netconfig.SignedInAccount
import com.lanmerex.label_manage.GetUserLabelInfoRequest
import com.lanmerex.label_manage.RemarkInfo
import com.lanmerex.label_manage.SetUnitRemarkRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.telegram.messenger.UserConfig

/**
 * A unit's remark (RemarkViewModel.setUnitRemark, /user/set_unit_remark): the backend keeps it for
 * the unit, and the account's config names the unit by it once the call succeeds.
 */
@RunWith(RobolectricTestRunner::class)
class RemarkViewModelTest {

    @Test
    fun remarkIsKeptByTheBackendAndTheAccountsConfig() {
        BackendServer.start()
        SignedInAccount.logIn()
        var answer: Any? = null
        RemarkViewModel(CoroutineScope(Dispatchers.IO)).setUnitRemark(-1002L, "Bea", 1, "Bea from work", null, object : AiResultListener {
            override fun success(result: Any?) {
                answer = result
            }

            override fun onError(message: String?) {
                answer = message
            }
        })
        val end = System.nanoTime() + 15_000_000_000L
        val config = com.lanmerex.config.UserConfig.getInstance(UserConfig.selectedAccount)
        while (answer == null || config.getRemarkName(1002L).isEmpty()) {
            assertTrue("timed out", System.nanoTime() < end)
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
        assertEquals(true, answer)
        val api = (object : app.repository.BaseRepository() {}).getCachedService(BriveBexApi::class.java)
        val kept = api.getUserLabelInfo(GetUserLabelInfoRequest(1002L)).execute().body()!!.remarkInfo
        assertEquals("Bea", kept.name)
        assertEquals(kept.remarkName, config.getRemarkName(1002L))
    }

    @Test
    fun remarksThatOnlyTheProfileRefreshBringsOutliveALaterRemark() {
        BackendServer.start()
        SignedInAccount.logIn()
        val config = com.lanmerex.config.UserConfig.getInstance(UserConfig.selectedAccount)
        val api = (object : app.repository.BaseRepository() {}).getCachedService(BriveBexApi::class.java)
        api.setUnitRemark(SetUnitRemarkRequest(RemarkInfo(1002L, "Bea", 1, "Bea from work"))).execute()
        awaitRemark(config, 1002L)
        // set elsewhere: the next profile differs from the held one only in its remarks
        api.setUnitRemark(SetUnitRemarkRequest(RemarkInfo(1003L, "Chen", 1, "Chen from the gym"))).execute()
        awaitRemark(config, 1003L)
        config.addRemark(RemarkInfo(1004L, "Dara", 1, "Dara next door"))
        assertEquals("Chen from the gym", config.getRemarkName(1003L))
    }

    private fun awaitRemark(config: com.lanmerex.config.UserConfig, id: Long) {
        val end = System.nanoTime() + 15_000_000_000L
        while (config.getRemarkName(id).isEmpty()) {
            assertTrue("timed out", System.nanoTime() < end)
            config.clearCache()
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
    }
}
