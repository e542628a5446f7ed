/*
 * Fetches explore data from the network through ExploreApi and picks the endpoint by the translate
 * flag. syncShow is called on any non-null result. Failures are recorded to Crashlytics and
 * rethrown, and marking data as read does nothing for this source.
 */
package app.explore

import app.bot.auth.NexusWrapException
import app.repository.BaseRepository
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.lanmerex.explore.bean.Explore
import org.json.JSONObject
import org.telegram.messenger.LocaleController

class ExploreRemoteRepository(private val translate: Boolean = false): BaseRepository(), ExploreRepository {

    private val api = getCachedService(ExploreApi::class.java)

    override suspend fun markExploreRead(explore: Explore?) {
        // do nothing
    }

    override suspend fun fetchExploreList(): Explore? {
        return try {
            val args = JSONObject()
            // For a US English locale toLanguageTag yields "en-US"; args is sent only on the
            // getExplore branch.
            args.put("transLang", LocaleController.getInstance().currentLocale.toLanguageTag())
            if (translate) {
                api.getTimelineExplore()
            } else {
                api.getExplore(args)
            }?.apply {
                this.syncShow()
            }
        } catch (e: Throwable) {
            // The message carries the translate flag and the exception text; rethrowing lets the
            // caller's job fail rather than receive null.
            FirebaseCrashlytics.getInstance().recordException(NexusWrapException("explore($translate)-$e",e))
            throw e
        }
    }
}
