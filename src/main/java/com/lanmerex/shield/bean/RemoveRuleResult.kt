/*
 * The backend's answer to removing shield plans: the plans left, under "ruleList".
 */
package com.lanmerex.shield.bean

import com.google.gson.annotations.SerializedName

class RemoveRuleResult(
    @SerializedName("ruleList")
    val shieldPlanList: List<ShieldPlan>? = null
)
