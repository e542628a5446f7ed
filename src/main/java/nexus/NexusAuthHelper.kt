package nexus

import com.lanmerex.TmExApp.netconfig.BotWebAppConstants

/**
 * The group bot's web pages that a group's header menu opens with the app's sign-in: notices,
 * guide and rules, each told the user's place in the group (admin_stat: 2 creator, 1 admin,
 * 0 member).
 */
class NexusAuthHelper {
    companion object {
        fun getAuthUrl(role: Int): String = BotWebAppConstants.getNoticeListPageUrl(role)

        fun getAuthUrlAlt(role: Int): String = BotWebAppConstants.getNavPageUrl(role)

        fun getAuthUrlOther(role: Int): String = BotWebAppConstants.getRulesPageUrl(role)
    }
}
