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
