/*
 * Binds one ShieldPlan to a SettingPlanView row in the plan list and routes taps on that row. Each
 * time, the adapter's domain context is cast to PlanHolderCallback to learn whether the list is in
 * check mode and whether this plan is selected. In check mode every tap becomes onPlanClick.
 * Otherwise the three tap areas open the plan editor, toggle the plan, or open a chat picker, each
 * presented from planListFragment. onBindData and onUpdate are the base-class entry points and
 * forward to bindPlan and updatePlan.
 */
package com.lanmerex.shield

import app.analytics2.EventTracker
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lanmerex.TmExApp.adapter.BaseViewHolder
import com.lanmerex.TmExApp.adapter.DomainContext
import com.lanmerex.shield.bean.ShieldPlan
import shield.ui.setSelectDelegate
import shield.ui.togglePlan
import org.telegram.messenger.databinding.ItemSettingPlanBinding
import org.telegram.ui.UsersSelectActivity
import app.ban.action.PlanRepository

/**
 * 规则列表展示
 */
class PlanViewHolder(
    private val parent: ViewGroup,
    private var shieldPlanRepository: PlanRepository,
    private val planListFragment: PlanListFragment
) :
    BaseViewHolder(inflateTimed(parent)) {

    private companion object {
        private var lastInflateDuration = 0L

        private fun inflateTimed(parent: ViewGroup): View {
            val startTime = System.currentTimeMillis()
            val root = ItemSettingPlanBinding.inflate(LayoutInflater.from(parent.context), parent, false).root
            lastInflateDuration = System.currentTimeMillis() - startTime
            return root
        }
    }

    private val inflateDuration = lastInflateDuration

    /**
     * The domain context must implement this, because every use of mDomainContext casts to it with
     * as, which throws ClassCastException on any other type.
     */
    interface PlanHolderCallback : DomainContext {

        fun onPlanClick(shieldPlan: ShieldPlan, adapterPosition: Int)

        fun isPlanSelected(shieldPlan: ShieldPlan): Boolean

        fun onPlanLongClick(shieldPlan: ShieldPlan, adapterPosition: Int)

        fun isCheckModel(): Boolean
    }


    /**
     * Binds the itemView the constructor already inflated, so the layout is not inflated a second
     * time.
     */
    private val binding = ItemSettingPlanBinding.bind(itemView)

    fun getShieldPlanRepository(): PlanRepository {
        return shieldPlanRepository
    }

    fun getPlanListFragment(): PlanListFragment {
        return planListFragment
    }

    fun bindPlan(plan: ShieldPlan) {
        super.onBindData(plan)
        val duration = inflateDuration
        EventTracker.instance.trackViewInflate(
            duration,
            PlanViewHolder::class.java.simpleName
        )
        // Check-mode state is read again on every bind, so a recycled row shows the list's current
        // mode and selection.
        binding.planview.setCheckMode(
            (mDomainContext as PlanHolderCallback).isCheckModel(),
            (mDomainContext as PlanHolderCallback).isPlanSelected(plan)
        )
        // The adapter position becomes the title index, so a row at position 2 gets
        // ShieldSettingWordPlanN formatted with 2.
        binding.planview.bindPlan(plan, adapterPosition)
        // The long press is always consumed, even in check mode where it does nothing, so no click
        // follows it.
        binding.planview.setPlanLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(view: View?): Boolean {
                if (!(mDomainContext as PlanHolderCallback).isCheckModel()) {
                    (mDomainContext as PlanHolderCallback).onPlanLongClick(plan, adapterPosition)
                }
                return true
            }
        })
        // All three handlers first check for check mode; when it is on, they only report the tap
        // through onPlanClick and open nothing.
        binding.planview.setPlanClickListener(object : SettingPlanView.PlanClickListener {
            override fun onEditClick(settingPlanView: SettingPlanView, shieldPlan: ShieldPlan) {
                if ((mDomainContext as PlanHolderCallback).isCheckModel()) {
                    (mDomainContext as PlanHolderCallback).onPlanClick(plan, adapterPosition)
                    return
                }
                // The editor gets the plan's localId under plan_local_id_in_repository; when
                // localId is null the Bundle stays empty.
                val plansEdit = PlanEditFragment(
                    Bundle().apply {
                        val id = shieldPlan.localId
                        if (id != null) {
                            putInt("plan_local_id_in_repository", id)
                        }
                    }
                )
                planListFragment.presentFragment(plansEdit)
            }

            override fun onSwitchClick(settingPlanView: SettingPlanView, shieldPlan: ShieldPlan) {
                if ((mDomainContext as PlanHolderCallback).isCheckModel()) {
                    (mDomainContext as PlanHolderCallback).onPlanClick(plan, adapterPosition)
                    return
                }
                // Toggling is handed to ShieldDialogs together with the fragment and the
                // repository.
                planListFragment.togglePlan(shieldPlanRepository, shieldPlan)
            }

            override fun onDialogClick(settingPlanView: SettingPlanView, shieldPlan: ShieldPlan) {
                if ((mDomainContext as PlanHolderCallback).isCheckModel()) {
                    (mDomainContext as PlanHolderCallback).onPlanClick(plan, adapterPosition)
                    return
                }
                // The picker gets its own ArrayList copy of the plan's dialogs, or null when there
                // are none, and types default to 0 when unset.
                val dialogs = shieldPlan.getDialogs()
                val planTypes = shieldPlan.getTypes()
                val userSelect = UsersSelectActivity(
                    true,
                    if (dialogs != null) ArrayList(dialogs) else null,
                    planTypes ?: 0,
                    true
                )
                // Ties the picker's result to this plan's localId in the repository before the
                // picker is shown.
                userSelect.setSelectDelegate(shieldPlanRepository, shieldPlan.localId)
                planListFragment.presentFragment(userSelect)
            }
        })
    }

    fun updatePlan(plan: ShieldPlan, position: Int) {
        super.onUpdate(plan, position)
        // Only position 0 refreshes the check box and dimming; other values do nothing beyond
        // super.onUpdate.
        if (position == 0) {
            binding.planview.setCheckMode(
                (mDomainContext as PlanHolderCallback).isCheckModel(),
                (mDomainContext as PlanHolderCallback).isPlanSelected(plan)
            )
        }
    }

    /**
     * Casts to ShieldPlan, so the adapter must only bind ShieldPlan items to this holder.
     */
    override fun onBindData(data: Any) {
        bindPlan(data as ShieldPlan)
    }

    override fun onUpdate(data: Any, position: Int) {
        updatePlan(data as ShieldPlan, position)
    }


}
