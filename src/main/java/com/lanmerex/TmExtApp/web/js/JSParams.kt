package com.lanmerex.TmExtApp.web.js

import androidx.annotation.Keep

/**
 * The page's parameters for getPinnedMsgList and addBotToChat: the chat it asks about.
 */
@Keep
data class JSPinnedMsgParam(val chatId: Long? = null)

/**
 * The page's parameters for getMyRightsInChat: the chat, and whether a cached answer will do.
 */
@Keep
data class JSGetChatUserRightsParam(val chatId: Long? = null, val onlyCache: Boolean? = null)

/**
 * The answer a handler gives the page when an action succeeded (failures are {"error","ret":-1}).
 */
@Keep
data class JSRetSuccess(val ret: Int = 1)

/**
 * The page's parameters for openUrl: the address, the title bar's text, whether the page fills the
 * screen, and whether the phone's browser opens it instead of the in-app page.
 */
@Keep
data class JSOpenWebParam(
    val url: String? = null,
    val title: String? = null,
    val fullScreen: Boolean? = null,
    val systemWeb: Boolean? = null
) {
    val isValid: Boolean get() = !url.isNullOrBlank()

    val isFullScreen: Boolean get() = fullScreen == true

    fun openSystemWeb(): Boolean = systemWeb == true
}
