/*
 * The search risk-word store NetworkProbeManager builds over the backend's risk-words API
 * (getCachedStore, held weakly).
 */
package app.search2

import app.api.search.SearchRiskWordsApi

class RiskWords(val api: SearchRiskWordsApi)
