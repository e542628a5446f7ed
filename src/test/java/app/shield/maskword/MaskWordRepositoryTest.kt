package app.shield.maskword

import app.ban.action.PlanRepository
import app.tools.KeywordFilterConfig
import com.lanmerex.config.UserConfig
import com.lanmerex.shield.bean.RulesResult
import com.lanmerex.shield.bean.ShieldPlan
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.telegram.messenger.MessagesController

/** The message filter's keyword config follows the account's launched plans: types, dialogs and the switch. */
@RunWith(RobolectricTestRunner::class)
class MaskWordRepositoryTest {

    private fun plan(index: Int, words: List<String>, types: Int?, dialogs: List<Long>?, status: Int? = null, removed: Boolean = false) =
        ShieldPlan().apply {
            localId = index
            maskWords = words
            this.status = status
            this.removed = removed
            if (types != null) setTypes(types)
            if (dialogs != null) setDialogs(dialogs)
        }

    @Test
    fun launchedPlansBecomeTheKeywordConfig() {
        val plans = PlanRepository(UserConfig.getInstance(0))
        val repository = MaskWordRepository(plans)
        val heard = ArrayList<KeywordFilterConfig>()
        repository.addConfigListener { heard.add(it) }

        val result = RulesResult().apply {
            enable = 1
            list = listOf(
                plan(1, listOf("promo"), MessagesController.DIALOG_FILTER_FLAG_CHANNELS, null),
                plan(2, listOf("spam"), MessagesController.DIALOG_FILTER_FLAG_GROUPS, listOf(-100L)),
                plan(3, listOf("paused"), MessagesController.DIALOG_FILTER_FLAG_CHANNELS, null, status = 0),
                plan(4, listOf("gone"), MessagesController.DIALOG_FILTER_FLAG_GROUPS, null, removed = true),
            )
        }
        PlanRepository.applyRules(plans, result)
        PlanRepository.saveCache(plans)

        val config = heard.last()
        assertTrue(config.enabled)
        assertEquals(listOf("promo"), config.channelWords)
        assertEquals(listOf("spam"), config.groupWords)
        assertEquals(mapOf(-100L to listOf("spam")), config.dialogWords)
        assertEquals(config, repository.currentConfig())

        // Switching the shield off keeps the words but turns the config off.
        PlanRepository.applyRules(plans, RulesResult().apply { enable = 0; list = result.list })
        PlanRepository.saveCache(plans)
        assertEquals(false, repository.currentConfig().enabled)
        assertTrue(repository.currentConfig().sourceRevision > config.sourceRevision)
    }
}
