/*
 * Binds one shield plan row in a RecyclerView list and turns its clicks into plan actions.
 * onBindData copies the host's check-mode state into the row's SettingPlanView, then wires
 * long-click and click handlers. Each click handler first asks the host, reached by casting
 * mDomainContext to PlanListHost, whether check mode is on, and if so only toggles the row's
 * check. Otherwise a word click opens the editor, a switch click flips the launch state through
 * ShieldPlanRepository, and a dialog click opens a user picker whose result is saved through the
 * repository.
 */
package com.lanmerex.shield

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lanmerex.TmExApp.adapter.AdapterCallback
import com.lanmerex.TmExApp.adapter.BaseViewHolder
import com.lanmerex.shield.bean.ShieldPlan
import com.lanmerex.widget.LoadingListener
import Diagnostics.PerfLogger
import lazyinit.LazyFactory
import maskword.ShieldPlanRepository
import org.telegram.messenger.databinding.ItemSettingPlanBinding
import org.telegram.ui.ActionBar.AlertDialog
import org.telegram.ui.UsersSelectActivity
import kotlin.system.measureTimeMillis

class ShieldPlanViewHolder(
    private val parent: ViewGroup,
    val shieldPlanRepository: ShieldPlanRepository,
    val planListFragment: PlanListFragment
) :
    BaseViewHolder<ShieldPlan>(ItemSettingPlanBinding.inflate(LayoutInflater.from(parent.context), parent, false).root) {

    /**
     * Binds to the same root view that the constructor inflated and passed to super, so binding's
     * views are this row's views.
     */
    private val binding = ItemSettingPlanBinding.bind(itemView)

    override fun onBindData(data: ShieldPlan) {
        super.onBindData(data)
        val time = measureTimeMillis {
        }
        PerfLogger.logElapsed(time, this::class.java.simpleName)
        // mDomainContext must implement PlanListHost, or this cast throws ClassCastException; the
        // same holds for every cast below.
        binding.planview.setCheckMode((mDomainContext as PlanListHost).isCheckModel(), (mDomainContext as PlanListHost).isPlanChecked(data))
        binding.planview.bindPlan(data, adapterPosition)
        binding.planview.setPlanLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                if (!(mDomainContext as PlanListHost).isCheckModel()) {
                    (mDomainContext as PlanListHost).selectPlan(data, adapterPosition)
                }
                // Returning true consumes the long press even in check mode, where nothing is
                // selected.
                return true
            }
        })
        binding.planview.setPlanClickListener(object : SettingPlanView.PlanClickListener {
            override fun onWordClick(settingPlanView: SettingPlanView, shieldPlan: ShieldPlan) {
                if ((mDomainContext as PlanListHost).isCheckModel()) {
                    (mDomainContext as PlanListHost).toggleCheck(data, adapterPosition)
                    return
                }
                val args = Bundle()
                val localId = shieldPlan.localId
                if (localId != null) {
                    // A plan with no localId opens the editor with an empty Bundle.
                    args.putInt("plan_local_id_in_repository", localId.toInt())
                }
                planListFragment.presentFragment(PlanEditFragment(args))
            }

            override fun onSwitchClick(settingPlanView: SettingPlanView, shieldPlan: ShieldPlan) {
                if ((mDomainContext as PlanListHost).isCheckModel()) {
                    (mDomainContext as PlanListHost).toggleCheck(data, adapterPosition)
                    return
                }
                // Sends the opposite of the current state: a launched plan sends 0, a stopped one
                // sends 1.
                shieldPlanRepository.updateLaunchState(shieldPlan, if (shieldPlan.isLaunch) 0 else 1, ProgressDialogListener(settingPlanView)) {
                    // Refresh this row once the launch state has changed
                    (itemView.parent as? RecyclerView)?.adapter?.notifyItemChanged(adapterPosition)
                }
            }

            override fun onDialogClick(settingPlanView: SettingPlanView, shieldPlan: ShieldPlan) {
                if ((mDomainContext as PlanListHost).isCheckModel()) {
                    (mDomainContext as PlanListHost).toggleCheck(data, adapterPosition)
                    return
                }
                // Copies dialogs into a new ArrayList, passes null on when there are none, and
                // uses 0 when types is null.
                val activity = UsersSelectActivity(true, shieldPlan.dialogs?.let {
                    ArrayList(it)
                }, shieldPlan.types ?: 0, true)

                // Runs when the picker returns; FinishingProgressListener closes the picker once
                // the repository reports the end.
                activity.setDelegate { ids, flags ->
                    shieldPlanRepository.applySelection(shieldPlan.localId, ids, flags, loadingListener = FinishingProgressListener(settingPlanView, activity))
                }

                planListFragment.presentFragment(activity)
            }
        })
    }

    override fun onUpdate(data: ShieldPlan, index: Int) {
        super.onUpdate(data, index)
        // Only index 0 refreshes the check state; any other index does nothing beyond
        // super.onUpdate.
        when (index) {
            0 -> {
                binding.planview.setCheckMode((mDomainContext as PlanListHost).isCheckModel(), (mDomainContext as PlanListHost).isPlanChecked(data))
            }
        }
    }

    /**
     * Shows a progress dialog in onStart and dismisses it in onEnd, so onStart should come before
     * onEnd.
     */
    private class ProgressDialogListener(settingPlanView: SettingPlanView) : LoadingListener {

        private val dialogHolder = LazyFactory.create { createProgressDialog(settingPlanView) }

        private fun createProgressDialog(settingPlanView: SettingPlanView): AlertDialog {
            val dialog = AlertDialog(settingPlanView.context, 3)
            dialog.setCanCancel(false)
            return dialog
        }

        override fun onStart() {
            dialog.show()
        }

        /**
         * Every read returns dialogHolder.value, the dialog made by createProgressDialog.
         */
        val dialog: AlertDialog
            get() = dialogHolder.value

        override fun onEnd() {
            dialog.dismiss()
        }
    }

    /**
     * Same dialog handling as ProgressDialogListener, but onEnd also finishes the user picker that
     * started the save.
     */
    private class FinishingProgressListener(settingPlanView: SettingPlanView, private val activity: UsersSelectActivity) : LoadingListener {

        private val dialogHolder = LazyFactory.create { createProgressDialog(settingPlanView) }

        private fun createProgressDialog(settingPlanView: SettingPlanView): AlertDialog {
            val dialog = AlertDialog(settingPlanView.context, 3)
            dialog.setCanCancel(false)
            return dialog
        }

        override fun onStart() {
            dialog.show()
        }

        val dialog: AlertDialog
            get() = dialogHolder.value

        override fun onEnd() {
            dialog.dismiss()
            activity.finishFragment()
        }
    }

    /**
     * The host must implement this for the row to work.
     */
    interface PlanListHost : AdapterCallback {
        fun isCheckModel(): Boolean
        fun isPlanChecked(plan: ShieldPlan): Boolean
        fun selectPlan(plan: ShieldPlan, position: Int)
        fun toggleCheck(plan: ShieldPlan, position: Int)
    }
}
