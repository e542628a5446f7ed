/*
 * The backend's answer to a call that creates or changes one shield plan: the plan as the server
 * now holds it, under "rule".
 */
package com.lanmerex.shield.bean

import com.google.gson.annotations.SerializedName

class PlanResult(
    @SerializedName("rule")
    val shieldPlan: ShieldPlan? = null
)
