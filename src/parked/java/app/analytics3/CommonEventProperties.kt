/*
 * Builds the common property map attached to analytics events from the selected account, the
 * locale, the theme and the install channel. Each call reads the current state again, so the
 * values follow account or theme switches. A key whose source is missing is left out rather than
 * set to null.
 */
package app.analytics3

import app.identity.PropertiesProvider
import app.tools.MessageHelper
import app.userid.UserIdHasher
import org.telegram.PhoneFormat.PhoneFormat
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.ApplicationLoader
import org.telegram.messenger.LocaleController
import org.telegram.messenger.MessagesController
import org.telegram.messenger.UserConfig
import org.telegram.ui.ActionBar.Theme
import kotlin.math.abs

class CommonEventProperties : PropertiesProvider {

    override fun getProperties(): Map<String, Any> {
        // LinkedHashMap keeps the keys in insertion order.
        return LinkedHashMap<String, Any>().apply {
            val userId = UserConfig.getInstance(UserConfig.selectedAccount).clientUserId
            put("user_id_origin", userId)
            // The raw id is sent together with a hashed form that abs makes non-negative.
            put("user_id", abs(UserIdHasher.hashUserId(userId)))

            // Uses the locale tag when there is no locale info or no plural language code.
            val langCode =
                LocaleController.getInstance().currentLocaleInfo?.pluralLangCode ?: LocaleController.getInstance().currentLocaleTag
            put("app_language", langCode)

            put("app_version", "1.9.0.5.1")

            put("theme", Theme.getCurrentTheme().key)

            put("appearance", if (Theme.isCurrentThemeDark()) "dark_mode" else "light_mode")

            val user = MessagesController.getInstance(UserConfig.selectedAccount).getUser(userId)
            // If the user is not found, both dc and account_country are left out.
            if (user != null) {
                put("dc", MessageHelper.getUserDatacenterId(user))

                if (user.phone != null) {
                    val phoneInfo = PhoneFormat.getInstance().findCallingCodeInfo(user.phone)
                    if (phoneInfo != null) {
                        // A calling code of 44 is stored as "+44". A phone with no matching
                        // calling code adds nothing.
                        put("account_country", "+" + phoneInfo.callingCode)
                    }
                }
            }

            AndroidUtilities.getChannelId(ApplicationLoader.applicationContext)?.let { channel ->
                put("channel", channel)
            }
        }
    }

    companion object
}
