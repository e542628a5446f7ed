package com.lanmerex.config.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * @Description： 地址匹配规则
 */
@Keep
data class AddressMatchInfo(@SerializedName("chainId") var chainId: Long? = null, @SerializedName("regex") var regex: String? = null)
