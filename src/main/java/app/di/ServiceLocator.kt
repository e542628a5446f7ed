/*
 * Hands out the search, report, transcription and bootstrap API objects. Each one is fetched from
 * ApiClient by its interface class and cast to that interface. ServiceHolder receives these create
 * functions as references and calls them lazily, while buildCommonBootstrap assembles its own
 * Retrofit service.
 */
package app.di

import app.api.CommonBootstrap
import app.bot.auth.ToastErrorInterceptor
import com.lanmerex.TmExtApp.network.NexusHttpEngine as ApiClient
import app.interceptor.InterceptorHelper
import app.api.report.ReportUserApi
import retrofit2.Retrofit
import app.api.search.SearchEntitiesApi
import app.api.search.SearchEntriesApi as SearchEntryApi
import app.search.api.SearchFallbackApi
import app.api.search.SearchRiskWordsApi
import app.transcribe.MsgTranscribeApi
import java.util.concurrent.TimeUnit
import java.net.Proxy
import okhttp3.Interceptor

object ServiceLocator
{
	// The cast throws ClassCastException if ApiClient returns an object that doesn't implement
	// SearchEntitiesApi, and every create function shares this behaviour.
	fun createSearchEntitiesApi(): SearchEntitiesApi =
		getService(SearchEntitiesApi::class.java) as SearchEntitiesApi
	
	// This is a getter, so every read builds a new ServiceHolder with empty caches. Keep the
	// holder to get reuse. Its bootstrap factory is createCommonBootstrap, not
	// buildCommonBootstrap.
	val createServiceHolder: ServiceHolder
		get() = ServiceHolder(
			::createCommonBootstrap,
			::createSearchEntitiesApi,
			::createSearchEntryApi,
			::createSearchFallbackApi,
			::createSearchRiskWordsApi,
			::createReportUserApi,
			::createMsgTranscribeApi
		)
	
	fun createCommonBootstrap(): CommonBootstrap =
		getService(CommonBootstrap::class.java) as CommonBootstrap
	
	fun createSearchEntryApi(): SearchEntryApi =
		getService(SearchEntryApi::class.java) as SearchEntryApi
	
	fun createSearchFallbackApi(): SearchFallbackApi =
		getService(SearchFallbackApi::class.java) as SearchFallbackApi
	
	fun createSearchRiskWordsApi(): SearchRiskWordsApi =
		getService(SearchRiskWordsApi::class.java) as SearchRiskWordsApi
	
	fun createReportUserApi(): ReportUserApi =
		getService(ReportUserApi::class.java) as ReportUserApi
	
	fun getService(service: Class<*>): Any
	{
		return ApiClient.getService(service)
	}
	// Only ToastErrorInterceptor instances, subclasses included, count as custom.
	fun isCustomInterceptor(interceptor: Interceptor): Boolean {
		return interceptor is ToastErrorInterceptor
	}

	// Builds the bootstrap API on a client without the custom interceptors, with a short connect timeout and no proxy.
	val buildCommonBootstrap: CommonBootstrap
		get() {
			// newBuilder starts from a copy of ApiClient's client settings, so dropping
			// interceptors here leaves the shared client's chain untouched.
			val newClient = ApiClient.client.newBuilder().apply {
				InterceptorHelper.removeIf(interceptors()) { interceptor ->
					isCustomInterceptor(interceptor)
				}
			}.connectTimeout(5, TimeUnit.SECONDS).proxy(Proxy.NO_PROXY).build()
			return Retrofit.Builder().apply {
				baseUrl(ApiClient.defaultBaseUrl)
				client(newClient)
			}.build().create(CommonBootstrap::class.java)
		}
	fun createMsgTranscribeApi(): MsgTranscribeApi =
		getService(MsgTranscribeApi::class.java) as MsgTranscribeApi
}
