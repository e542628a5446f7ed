/*
 * Keeps an action with its plan so run() can apply it later.
 */
package app.ban.action

import com.lanmerex.shield.bean.ShieldPlan

class ShieldPlanRetryRunner(
    private val action: (ShieldPlan) -> Unit,
    private val plan: ShieldPlan,
) {
    suspend fun run() = action(plan)
}
