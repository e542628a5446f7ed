/*
 * Holds one search execution's query, risk-word snapshot, sessions and fallback state, and reduces
 * that to a SearchExecutionState.
 */
package app.search2

data class SearchExecutionCoordinator(
    val executionId: String,
    val query: String,
    val riskWordsSnapshot: RiskWordRepository.Snapshot,
    val searchServices: List<SearchServiceSessionRef>,
    val botSessions: List<CyvoVanSessionRef>,
    val initialPublicationReleased: Boolean = false,
    val fallbackTriggered: Boolean = false,
    val fallbackSession: SearchServiceSessionRef? = null,
    val entityReportSource: SearchExecutionEntityReportSource? = null
) {
    /**
     * The snapshot carries the execution id and leaves out the risk words, the
     * publication and fallback flags, and the entity report source.
     */
    fun toSnapshot(): SearchExecutionState {
        return SearchExecutionState(
            executionId = executionId,
            query = query,
            searchServices = searchServices,
            botSessions = botSessions,
            fallbackSession = fallbackSession
        )
    }
}
