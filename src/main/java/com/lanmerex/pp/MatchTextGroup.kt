/*
 * The answer texts of the PP bot that the app matches a bot reply against (from the bot provider's
 * settings, see PpSyraVan/SyraVan): a reply equal to one of failTexts means the bot refused the
 * request, one equal to one of succTexts that it took it. Each map is keyed by language code, then
 * by the text's id.
 */
package com.lanmerex.pp

import com.google.gson.annotations.SerializedName

class MatchTextGroup {
    @SerializedName("failTexts")
    var failTexts: Map<String, Map<String, String>>? = null

    @SerializedName("succTexts")
    var succTexts: Map<String, Map<String, String>>? = null
}
