/*
 * Builds the Mixpanel user property map for the currently selected account: its ids, language, a
 * fixed version string and theme. Data center and phone country are added only when the account's
 * user is loaded, and channel only when one is available.
 */
package app.tracking.mixpanel

import app.chatutil.ChatHistoryHelper
import app.hashing.UserIdHasher
import app.properties.PropertyProvider
import kotlin.math.abs
import org.telegram.PhoneFormat.PhoneFormat
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.ApplicationLoader
import org.telegram.messenger.LocaleController
import org.telegram.messenger.MessagesController
import org.telegram.messenger.UserConfig
import org.telegram.ui.ActionBar.Theme

internal class UserProperties : PropertyProvider {

    // 收集当前账号的用户属性；只读取，不产生副作用。
    override fun getUserProperties(): Map<String, Any> = buildMap {
        val account = UserConfig.getInstance(UserConfig.selectedAccount)
        val userId = account.clientUserId
        // `user_id_origin` 是原始 Telegram 用户 ID，`user_id` 是其派生值的绝对值。
        put("user_id_origin", userId)
        put("user_id", abs(UserIdHasher.hash(userId)))
        // `app_language` 优先用 `pluralLangCode`，再退到完整区域标签。
        val currentLocale = LocaleController.getInstance().getCurrentLocaleInfo()
        put("app_language", currentLocale?.pluralLangCode ?: LocaleController.getInstance().getCurrentLocaleTag())
        // `app_version` 硬编码为发布版本字符串。
        put("app_version", "1.9.0.4.2")
        put("theme", Theme.getCurrentTheme().key)
        // `appearance` 按当前主题是否为暗色区分。
        put("appearance", if (Theme.isCurrentThemeDark()) "dark_mode" else "light_mode")

        // When MessagesController has no user for this id, both dc and account_country are left
        // out.
        val self = MessagesController.getInstance(UserConfig.selectedAccount).getUser(userId)
        if (self != null) {
            put("dc", ChatHistoryHelper.getUserDcId(self))
            // account_country is set only when the phone is non-null and a calling code is found;
            // the calling code is sent with a leading plus sign.
            self.phone?.let { PhoneFormat.getInstance().findCallingCodeInfo(it) }?.let { info ->
                put("account_country", "+${info.callingCode}")
            }
        }
        // channel is left out when getChannelId returns null.
        AndroidUtilities.getChannelId(ApplicationLoader.applicationContext)?.let {
            put("channel", it)
        }
    }

    companion object
}
