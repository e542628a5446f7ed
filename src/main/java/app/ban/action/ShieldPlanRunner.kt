/*
 * Holds an action and a plan; run() applies the action to that plan.
 */
package app.ban.action

import com.lanmerex.shield.bean.ShieldPlan

class ShieldPlanRunner(
    private val action: (ShieldPlan) -> Unit,
    private val plan: ShieldPlan,
) {
    suspend fun run() = action(plan)
}
