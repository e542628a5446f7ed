/*
 * Loads Explore from the network through a Translator service built by BaseApiService.create, and
 * save does nothing. load calls syncShow on the result and, unlike the cache source, rethrows any
 * failure after reporting it to Crashlytics.
 */
package app.explore

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.lanmerex.explore.bean.Explore
import errors.ConvertException
import network.BaseApiService
import org.json.JSONObject
import org.telegram.messenger.LocaleController

internal class ExploreFetcher(private val translate: Boolean = false) : BaseApiService(), ExploreSource {

    private val translator = create(Translator::class.java)

    // The remote source stores nothing.
    override suspend fun save(explore: Explore?) {
    }

    override suspend fun load(): Explore? {
        try {
            val params = JSONObject()
            params.put("transLang", LocaleController.getInstance().currentLocale.toLanguageTag())
            // When translate is false, the locale tag is sent through fetchWithParams; when it is
            // true, fetch is called without it.
            val explore = if (translate) {
                translator.fetch()
            } else translator.fetchWithParams(params)
            explore?.syncShow()
            return explore
        } catch (ig: Throwable) {
            FirebaseCrashlytics.getInstance().recordException(ConvertException("explore($translate)-$ig", ig))
            throw ig
        }
    }
}
