/*
 * The keyword-shield config one account's message filter reads (UserConfig.shieldMessageUpdateManager):
 * built from the account's shield plans (UserConfig.syncManager). Only launched, not removed plans
 * count; a plan's words apply to all channels or all groups when its type flag says so, and to each
 * dialog it names. The config is off while the account's shield switch is off. Listeners hear the
 * new config each time the plans' state changes (PlanRepository saves it after every change).
 */
package app.shield.maskword

import app.ban.action.PlanRepository
import app.tools.KeywordFilterConfig
import java.util.concurrent.CopyOnWriteArrayList

class MaskWordRepository(private val plans: PlanRepository) {

    private val listeners = CopyOnWriteArrayList<(KeywordFilterConfig) -> Unit>()

    @Volatile
    private var current: KeywordFilterConfig = KeywordFilterConfig.DEFAULT

    /** Rises with every rebuild, so a filter snapshot can tell which config it was built from. */
    private var revision = 0L

    init {
        plans.addChangeListener { publish() }
    }

    fun currentConfig(): KeywordFilterConfig {
        if (revision == 0L) rebuild()
        return current
    }

    /** The ad filter may run only where the account's plans have it switched on. */
    fun isAdFilterAvailable(): Boolean = plans.isAdFilterEnabled()

    fun addConfigListener(listener: (KeywordFilterConfig) -> Unit) {
        listeners.addIfAbsent(listener)
    }

    fun removeConfigListener(listener: (KeywordFilterConfig) -> Unit) {
        listeners.remove(listener)
    }

    private fun publish() {
        val config = rebuild()
        for (listener in listeners) listener(config)
    }

    @Synchronized
    private fun rebuild(): KeywordFilterConfig {
        val channelWords = LinkedHashSet<String>()
        val groupWords = LinkedHashSet<String>()
        val dialogWords = HashMap<Long, LinkedHashSet<String>>()
        for (plan in plans.getPlans()) {
            if (plan.removed == true || !plan.isLaunch()) continue
            val words = plan.maskWords.orEmpty().filter { it.isNotBlank() }
            if (words.isEmpty()) continue
            if (plan.isAllChannel()) channelWords.addAll(words)
            if (plan.isAllGroup()) groupWords.addAll(words)
            plan.getDialogs()?.forEach { dialogId -> dialogWords.getOrPut(dialogId) { LinkedHashSet() }.addAll(words) }
        }
        revision++
        val config = KeywordFilterConfig(
            enabled = plans.isEnabled(),
            channelWords = channelWords.toList(),
            groupWords = groupWords.toList(),
            dialogWords = dialogWords.mapValues { it.value.toList() },
            sourceRevision = revision
        )
        current = config
        return config
    }
}
