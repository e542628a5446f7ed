/*
 * Body of the /evravio/bot_info request (BotInfoApi): the signed-in user whose bot-provider settings
 * are asked for.
 */
package com.lanmerex.server

import com.google.gson.annotations.SerializedName

data class GetBotInfoParams(
    @SerializedName("userId") val userId: Long
)
