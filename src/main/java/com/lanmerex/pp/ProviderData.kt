/*
 * One account's bot-provider settings as the backend's /evravio/bot_info answers them and as
 * PpSyraVan keeps them in the account's pp_config file: the bot the account is bound to (a link),
 * whether the binding is on, the bots offered (links, plus the usernames parsed from them), the text
 * sent to start the bot and the reply texts matched against its answers.
 */
package com.lanmerex.pp

import com.google.gson.annotations.SerializedName

class ProviderData {
    @SerializedName("boundBot")
    var boundBot: String? = null

    @SerializedName("bound")
    var bound: Boolean? = null

    @SerializedName("availableBotList")
    var availableBotList: List<String>? = null

    /** Filled from availableBotList on the client (usernames parsed from the links). */
    @SerializedName("availableBotUserNameList")
    var availableBotUserNameList: List<String>? = null

    /** Callers read it through toString(): the server may send it as text or as a number. */
    @SerializedName("startText")
    var startText: Any? = null

    @SerializedName("matchTexts")
    var matchTexts: MatchTextGroup? = null
}
