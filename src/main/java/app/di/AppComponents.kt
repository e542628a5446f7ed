/*
 * The app-wide pieces the search-bot session manager asks for by name: the risk-word libraries
 * (over the backend's /discovery/get_search_risk_words) and the reporter of rows its filters drop.
 */
package app.di

import android.os.Bundle
import app.bot.session.RiskControlConfigRepository
import app.bot.session.RiskControlReporter
import app.bot.session.SearchRiskRepository
import app.ids.NetworkProbeManager
import org.telegram.messenger.UserConfig

object AppComponents {
    private var repository: RiskControlConfigRepository? = null

    /** One repository per process, so the libraries are fetched and kept once. */
    @JvmStatic
    @Synchronized
    fun riskControlRepository(): RiskControlConfigRepository = repository
        ?: RiskControlConfigRepository(SearchRiskRepository(NetworkProbeManager.getConfigSource().searchRiskWordsApi))
            .also { repository = it }

    /** Logs each filtered search as a search_risk_filtered event of the selected account. */
    @JvmStatic
    fun riskControlReporter(): RiskControlReporter = RiskControlReporter { serviceId, query, blocked, threshold ->
        NetworkProbeManager.logEvent("search_risk_filtered", Bundle().apply {
            putString("service", serviceId)
            putInt("query_length", query.length)
            putInt("blocked", blocked)
            putInt("threshold", threshold)
        }, UserConfig.selectedAccount)
    }
}
