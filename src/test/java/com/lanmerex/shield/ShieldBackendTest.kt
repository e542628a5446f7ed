package com.lanmerex.shield

import com.lanmerex.TmExApp.netconfig.SignedInAccount
import com.lanmerex.TmExtApp.api.repository.BaseRepository
import com.lanmerex.TmExtApp.api.repository.errCode
import com.lanmerex.TmExtApp.network.reponse.ClientErrorException
import com.lanmerex.mydisk.bean.SuccessResult
import com.lanmerex.shield.bean.EntitySt
import com.lanmerex.shield.bean.MaskWorkConfSt
import com.lanmerex.shield.bean.PlanResult
import com.lanmerex.shield.bean.RemoveRuleResult
import com.lanmerex.shield.bean.RulesResult
import com.lanmerex.shield.bean.UpdateChangeRequest
import com.lanmerex.shield.bean.UpdateConfigRequest
import com.lanmerex.shield.bean.UpdateDialogsRequest
import com.lanmerex.shield.bean.UpdateWordRequest
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The keyword shield's calls with the app's own beans against the backend stand-in: a plan's mask
 * words, targets and switch are kept and read back with the shield switch of the user config, and
 * a change to a plan the server doesn't hold comes back as the backend's error.
 */
@RunWith(RobolectricTestRunner::class)
class ShieldBackendTest {

    /** The paths and bodies of the app's ShieldApi / RemoteShieldPlanService.Port. */
    interface Shield {
        @POST("/maskword/get_rules")
        suspend fun getRules(@Body data: JSONObject): RulesResult

        @POST("/maskword/create_rule")
        suspend fun createRule(): PlanResult

        @POST("/maskword/merge_rule")
        suspend fun mergeRule(@Body data: JSONObject): PlanResult

        @POST("/maskword/update_rule")
        suspend fun updateRule(@Body data: UpdateChangeRequest): PlanResult

        @POST("/maskword/update_words")
        suspend fun updateWords(@Body data: UpdateWordRequest): PlanResult

        @POST("/maskword/update_entities")
        suspend fun updateEntities(@Body data: UpdateDialogsRequest): PlanResult

        @POST("/maskword/remove_rules")
        suspend fun removeRules(@Body data: JSONObject): RemoveRuleResult

        @POST("/user/update_config")
        suspend fun updateConfig(@Body data: UpdateConfigRequest): SuccessResult
    }

    @Test
    fun planIsKeptAndReadBack() = runBlocking {
        SignedInAccount.logIn()
        val repository = object : BaseRepository() {}
        val api = repository.getService(Shield::class.java)

        val plan = api.createRule().shieldPlan!!
        val idx = plan.localId!!
        api.updateWords(UpdateWordRequest(idx, plan.id, null, listOf(" casino ", "casino", "", "loan")))
        val targets = EntitySt().apply { dialogFlag = 4; dialogs = listOf(-100L, 7L) }
        api.updateEntities(UpdateDialogsRequest(idx, plan.id, targets))
        val off = api.updateRule(UpdateChangeRequest(idx, plan.id, 0)).shieldPlan!!
        assertFalse(off.isLaunch())
        assertEquals(true, api.updateConfig(UpdateConfigRequest(MaskWorkConfSt(2, 1))).success)

        val rules = api.getRules(JSONObject().put("fromId", 0).put("limit", 50))
        val kept = rules.list.single { it.localId == idx }
        assertEquals(listOf("casino", "loan"), kept.maskWords)
        assertEquals(targets, kept.entitySt)
        assertEquals(1, rules.enable)
        assertEquals(2, rules.maskType)

        // Words for the same targets join that plan.
        val merged = api.mergeRule(JSONObject().put("maskwords", JSONArray(listOf("bet")))
            .put("entityInfo", JSONObject().put("dialogFlag", 4).put("entityIds", JSONArray(listOf(-100L, 7L))))).shieldPlan!!
        assertEquals(idx, merged.localId)
        assertEquals(listOf("casino", "loan", "bet"), merged.maskWords)

        val left = api.removeRules(JSONObject().put("idxList", JSONArray(listOf(idx)))).shieldPlanList!!
        assertFalse(left.any { it.localId == idx })
        try {
            repository.apiCall { api.updateWords(UpdateWordRequest(idx, plan.id, null, listOf("x"))) }
            fail("a removed plan can't be changed")
        } catch (e: ClientErrorException) {
            assertEquals(-7102, e.errCode())
        }
    }
}
