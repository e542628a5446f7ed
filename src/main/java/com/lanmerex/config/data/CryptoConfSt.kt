/*
 * Holds the crypto config part. Gson fills addrMatchers, and getRegexSimpleList turns them into a
 * cached list of AnalyticsParam built from each chain id and regex.
 */
package com.lanmerex.config.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.lanmerex.config.AppConfig
import crypto.AnalyticsParam
import java.util.LinkedList

/**
 * @Description： 加密相关的配置
 */
@Keep
class CryptoConfSt : AppConfig.ConfigPart {
    @SerializedName("addrMatchers")
    var addrMatchers: List<AddressMatchInfo>? = null
        set(value) {
            // Replacing the matchers clears the cache, so the next getRegexSimpleList call
            // rebuilds it from the new list.
            field = value
            regexFastList = null
        }

    // 部分快速的匹配列表
    @Transient
    var regexFastList: LinkedList<AnalyticsParam>? = null

    /**
     * Builds the list on first call and caches it. Entries whose regex is null or empty are
     * skipped, and a null addrMatchers gives an empty list.
     */
    fun getRegexSimpleList(): List<AnalyticsParam> {
        var rFastList = regexFastList
        if (rFastList == null) {
            rFastList = LinkedList()
            val list = addrMatchers
            if (list != null) {
                list.forEach {
                    val regex = it.regex
                    if (regex?.isNotEmpty() == true) {
                        rFastList.add(
                            AnalyticsParam(
                                it.chainId, regex
                            )
                        )
                    }
                }
            }
            regexFastList = rFastList
        }
        return rFastList
    }

    /**
     * Returns 256 when this part is not equal (!=) to the old holder's cryptoConfSt, and 0
     * otherwise.
     */
    override fun makeUpdateCode(oldHolder: AppConfig.Holder): Int {
        return if (this != oldHolder.cryptoConfSt) {
            256
        } else {
            0
        }
    }

    override fun getFullUpdateCode(): Int {
        return 256
    }
}
