/*
 * Runs a settings screen with three sections: a recent-chat section (an on/off switch, a record
 * period and a set of dialog types), an all-group switch, and a shield section (a master switch,
 * up to two plan cards and a blocked-user entry). onFragmentCreate registers a LiveData observer,
 * a repository data observer and a NotificationCenter observer before any view exists, so every
 * callback that touches binding2 first checks that it is initialized. onViewInflated reads the
 * starting state from nortaVanPresenter and shieldPlanRepository and wires the clicks.
 * onFragmentDestroy unregisters the observers and then passes the final view state back to the
 * presenter.
 */
package com.lanmerex.nortavan

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.lanmerex.config.UserConfig
import com.lanmerex.recent.RecentDialogRepository
import com.lanmerex.shield.SettingPlanView
import com.lanmerex.utils.safeGetString
import com.lanmerex.view.DialogTypeSelectView
import com.lanmerex.widget.ErrorListener
import com.lanmerex.widget.ProcessListener
import com.lanmerex.widget.o000O000_2
import com.lanmerex.widget.o000_2

import o0O0OO.Oooo0_2
import o0O0OO.oo000o_2

import o0O0ooOO.o00O0OO0_2

import o0OO0o.o00O0O_2
import o0OO0o.oo0o0Oo_2

import o0OO0oOO.OooO_2

import oo0oOOo.OooO0o_2

import org.telegram.messenger.LocaleController
import org.telegram.messenger.NotificationCenter
import org.telegram.messenger.R
import org.telegram.messenger.databinding.LayoutNortaVan2Binding
import org.telegram.ui.ActionBar.ActionBar
import org.telegram.ui.ActionBar.AlertDialog
import org.telegram.ui.Components.BulletinFactory
import org.telegram.ui.UsersSelectActivity

import skin.support.app.SkinCompatDelegate

/**
 * Implements NotificationCenterDelegate only to refresh the blocked-user count when a
 * userConfigUpdate arrives with bit 2 set.
 */
class NortaVanFragment: OooO0o_2(R.layout.layout_chat_manage_2), NotificationCenter.NotificationCenterDelegate {


    companion object {
        const val IS_OPEN_FULL_CHAT = "isOpenFullChat"
    }

    private lateinit var binding2: LayoutNortaVan2Binding
    private val nortaVanPresenter by lazy {
        Oooo0_2()
    }
    /**
     * Holds the period dialog so that a second tap while it is showing does not open another one.
     */
    private var dialogPeriodSelectDialog: oo000o_2? = null
    /**
     * Filled in onViewInflated in the order type1 to type4; isCurrentSelectedAndOnlyOneSelect
     * counts selections across this list.
     */
    private val dialogTypeViewList = mutableListOf<DialogTypeSelectView>()
    private val shieldPlanRepository = UserConfig.getInstance().OooOOoo()

    /**
     * observeForever can deliver the current value as soon as it is registered in
     * onFragmentCreate, which is before onViewInflated sets binding2, so an uninitialized binding
     * makes the update a no-op.
     */
    private val shieldToggleObserver = Observer<Boolean> {
        if (this@NortaVanFragment::binding2.isInitialized.not()) {
            return@Observer
        }
        binding2.allShieldToggle.setChecked(it)
    }

    /**
     * The wrapper, not shieldToggleObserver itself, is what gets registered and later removed, so
     * the same instance must be used for both calls.
     */
    private val shieldToggleObserverWeak = o000O000_2(shieldToggleObserver)

    override fun createActionBar(context: Context): ActionBar {
        val actionBar = super.createActionBar(context)
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setAllowOverlayTitle(true)
        actionBar.title = LocaleController.getString(R.string.chat_manager)
        actionBar.actionBarMenuOnItemClick = object : ActionBar.ActionBarMenuOnItemClick() {
            override fun onItemClick(id: Int) {
                // The back button set above reports id -1; every other id is ignored.
                if (id == -1) {
                    finishFragment()
                }
            }
        }

        return actionBar
    }

    override fun onFragmentCreate(): Boolean {
        nortaVanPresenter.OooO0o()
        // observeForever is not tied to a lifecycle, so this registration stays live until the
        // matching removeObserver in onFragmentDestroy.
        shieldPlanRepository.OooOo0().observeForever(shieldToggleObserverWeak)
        shieldPlanRepository.OooOo(shieldPlanWeakObserver)
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.userConfigUpdate)
        return super.onFragmentCreate()
    }

    override fun onFragmentDestroy() {
        super.onFragmentDestroy()
        shieldPlanRepository.OooOo0().removeObserver(shieldToggleObserverWeak)
        shieldPlanRepository.Oooo00O(shieldPlanWeakObserver)
        nortaVanPresenter.OooO00o(binding2)
        nortaVanPresenter.OooO0O0(!binding2.allGroupToggle.isChecked)
        nortaVanPresenter.OooO0OO()
        o00O0OO0_2.OooO0Oo.OooO0O0().OooO0O0()
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.userConfigUpdate)
    }

    override fun onViewInflated(view: View) {
        // The background drawable is fetched separately for each of the two views, and each copy
        // is multiplied by the chat_inFileBackground color.
        binding2 = LayoutNortaVan2Binding.bind(view)
        val res = R.drawable.bg_recnet_chat
        ContextCompat.getDrawable(context, res)?.apply {
            val resColor = R.color.chat_inFileBackground
            val iconColor = ContextCompat.getColor(context, resColor)
            colorFilter = PorterDuffColorFilter(iconColor, PorterDuff.Mode.MULTIPLY)
            binding2.recentChatRoot.background = this
            SkinCompatDelegate.injectSkinCompatDrawableFilter(LayoutInflater.from(context), this, resColor)
        }

        ContextCompat.getDrawable(context, res)?.apply {
            val resColor = R.color.chat_inFileBackground
            val iconColor = ContextCompat.getColor(context, resColor)
            colorFilter = PorterDuffColorFilter(iconColor, PorterDuff.Mode.MULTIPLY)
            binding2.shieldPlanMore.background = this
            SkinCompatDelegate.injectSkinCompatDrawableFilter(LayoutInflater.from(context), this, resColor)
        }

        binding2.recentChatTitle.text = LocaleController.getString("NortaVanTitleRecent", R.string.NortaVanTitleRecent)
        binding2.recentChatToggle.fakeBoldTitle(true)
        binding2.recentChatToggle.setValue(LocaleController.getString("open_recent_chat_title", R.string.open_recent_chat_title),
            LocaleController.getString("open_recent_chat_desc", R.string.open_recent_chat_desc))
        // The recent-chat section follows OooO0oo(): when it is false the section is dimmed to
        // half alpha and disabled.
        binding2.recentChatToggle.setChecked(nortaVanPresenter.OooO0oo())
        binding2.recentChatRoot.alpha = if (nortaVanPresenter.OooO0oo()) {
            1f
        } else {
            0.5f
        }
        binding2.recentChatRoot.isEnabled = nortaVanPresenter.OooO0oo()
        binding2.recentChatTimeCheck.setValue(LocaleController.getString("chat_period_title", R.string.chat_period_title),
            LocaleController.getString("chat_period_desc", R.string.chat_period_desc))


        // groupUser
        binding2.shieldUser.setFakeBoldTitle(true)
        binding2.shieldUser.setValue(LocaleController.getString(R.string.shield_user_title), LocaleController.getString(R.string.shield_user_desc))
        // Needs binding2 set just above, because it writes into binding2.shieldUser.
        checkGroupBannedCount()


        binding2.recentChatTimeCheck.setCheckContent(getRecordPeriodDesc())
        binding2.recentChatTypeTitle.text =
            LocaleController.getString("record_full_chat_type", R.string.record_full_chat_type)
        binding2.recentChatType1.setValue(LocaleController.getString("FilterContacts", R.string.FilterContacts), null)
        binding2.recentChatType2.setValue(LocaleController.getString("FilterNonContact", R.string.FilterNonContact), null)
        binding2.recentChatType3.setValue(LocaleController.getString("group_title", R.string.group_title), null)
        binding2.recentChatType4.setValue(LocaleController.getString("bot", R.string.bot), null)



        // Each bit of the mask selects one type view: 1 for the first, 8 for the second, 4 for the
        // third and 2 for the fourth. For example, a mask of 5 (1 + 4) selects the first and third
        // views only.
        val contentLimitType = RecentDialogRepository.getContentLimitType()
        binding2.recentChatType1.isSelected =
            contentLimitType and 1 != 0
        binding2.recentChatType2.isSelected =
            contentLimitType and 8 != 0
        binding2.recentChatType3.isSelected =
            contentLimitType and 4 != 0
        binding2.recentChatType4.isSelected =
            contentLimitType and 2 != 0

        dialogTypeViewList.add(binding2.recentChatType1)
        dialogTypeViewList.add(binding2.recentChatType2)
        dialogTypeViewList.add(binding2.recentChatType3)
        dialogTypeViewList.add(binding2.recentChatType4)

        binding2.allGroupTitle.text =
            LocaleController.getString("NortaVanTitleAll", R.string.NortaVanTitleAll)
        binding2.allGroupToggle.setValue(
            LocaleController.getString(
                "open_full_chat_title",
                R.string.hide_full_chat_title
            ), LocaleController.getString("open_full_chat_desc", R.string.hide_full_chat_desc)
        )
        // The switch shows the inverse of the presenter value; onFragmentDestroy inverts it again
        // before storing it.
        binding2.allGroupToggle.setChecked(!nortaVanPresenter.OooO0oO())

        binding2.allShieldTitle.text =
            LocaleController.getString("NortaVanTitleShield", R.string.NortaVanTitleShield)
        binding2.allShieldToggle.setValue(LocaleController.getString("ShieldSettingTitle", R.string.ShieldSettingTitle),
            LocaleController.getString("ShieldSettingDes", R.string.ShieldSettingDes))

        // Only the initial state is read here; later changes reach the switch through
        // shieldToggleObserver.
        val shieldSwitch = shieldPlanRepository.OooOOOO()
        binding2.allShieldToggle.setChecked(shieldSwitch)
        bindPlan()
        binding2.shieldPlanMoreName.text = LocaleController.getString("ShieldSettingMorePlan", R.string.ShieldSettingMorePlan)
        binding2.recentChatToggle.setOnClickListener {
            // The switch is flipped locally and sent to the presenter, but the dim and enabled
            // state are then re-read from OooO0oo(), so the section shows what the presenter
            // holds.
            val check = !binding2.recentChatToggle.isChecked
            binding2.recentChatToggle.setChecked(check)
            nortaVanPresenter.OooO(check)
            binding2.recentChatRoot.alpha = if (nortaVanPresenter.OooO0oo()) {
                1f
            } else {
                0.5f
            }
            binding2.recentChatRoot.isEnabled = nortaVanPresenter.OooO0oo()
        }

        binding2.recentChatTimeCheck.setOnClickListener {
            // Taps are ignored while the recent-chat feature is off, even though the row stays
            // visible.
            if (!nortaVanPresenter.OooO0oo()) {
                return@setOnClickListener
            }
            if (dialogPeriodSelectDialog == null || dialogPeriodSelectDialog?.isShowing != true) {
                // A new dialog is built for each opening; its dismiss listener rewrites the period
                // label from the presenter, so a period chosen in the dialog shows up after it
                // closes.
                dialogPeriodSelectDialog = oo000o_2(it.context, nortaVanPresenter).apply {
                    setOnDismissListener {
                        binding2.recentChatTimeCheck.setCheckContent(getRecordPeriodDesc())
                    }
                }
                dialogPeriodSelectDialog?.show()
            }
        }


        binding2.recentChatType1.setOnClickListener {
            changeSelected(binding2.recentChatType1)
        }
        binding2.recentChatType2.setOnClickListener {
            changeSelected(binding2.recentChatType2)
        }
        binding2.recentChatType3.setOnClickListener {
            changeSelected(binding2.recentChatType3)
        }
        binding2.recentChatType4.setOnClickListener {
            changeSelected(binding2.recentChatType4)
        }

        binding2.allGroupToggle.setOnClickListener {
            binding2.allGroupToggle.setChecked(!binding2.allGroupToggle.isChecked)
        }

        // The switch is not flipped here; the repository call runs with a non-cancelable progress
        // dialog, and the checked state changes only when the LiveData pushes a value through
        // shieldToggleObserver.
        binding2.allShieldToggle.setOnClickListener { toggle ->
            shieldPlanRepository.Oooo000(DialogProcessListener(toggle), ShieldErrorListener(this))
        }

        binding2.shieldPlanMore.setOnClickListener {
            presentFragment(oo0o0Oo_2())
        }
        binding2.shieldUser.setOnClickListener {
            presentFragment(OooO_2())
        }

    }

    /**
     * Shows at most the first two plans, and plan 1 is filled only when plan 0 exists. With one
     * plan, the first card is visible and the second is gone; with none, both are gone. The second
     * argument to OooO0Oo is the card's 1-based number.
     */
    private fun bindPlan() {
        // Also called from shieldPlanObserver, which may fire before the view is inflated.
        if (this@NortaVanFragment::binding2.isInitialized.not()) {
            return
        }
        val tempPlan = shieldPlanRepository.OooOOo(0)
        if (tempPlan != null) {
            binding2.shieldPlan1.visibility = View.VISIBLE
            binding2.shieldPlan1.OooO0Oo(tempPlan, 1)
            binding2.shieldPlan1.setPlanClickListener(planClickListener)

            val tempPlan2 = shieldPlanRepository.OooOOo(1)
            if (tempPlan2 != null) {
                binding2.shieldPlan2.visibility = View.VISIBLE
                binding2.shieldPlan2.OooO0Oo(tempPlan2, 2)
                binding2.shieldPlan2.setPlanClickListener(planClickListener)
            } else {
                binding2.shieldPlan2.visibility = View.GONE
            }

        } else {
            binding2.shieldPlan1.visibility = View.GONE
            binding2.shieldPlan2.visibility = View.GONE
        }
    }

    /**
     * Ignores the Throwable and always shows the same network_error bulletin on the fragment.
     */
    private class ShieldErrorListener(
        private val fragment: NortaVanFragment
    ) : ErrorListener {
        override fun onError(error: Throwable) {
            BulletinFactory.of(fragment)
                .createErrorBulletin(LocaleController.getString("", R.string.network_error)).show()
        }

    }

    /**
     * The dialog is lazy, so it is built on the first onStart using the context of the tapped
     * view, and setCanCancel(false) keeps the user from closing it while the operation runs.
     */
    private class DialogProcessListener(view: View) : ProcessListener {
        private val dialog by lazy {
            AlertDialog(view.context, 3).apply {
                setCanCancel(false)
            }
        }

        override fun onStart() {
            dialog.show()
        }

        override fun onEnd() {
            dialog.dismiss()
        }
    }

    /**
     * Unlike the other process listeners, onEnd also closes the UsersSelectActivity that started
     * the change, which returns the user to this screen.
     */
    private class PlanSelectProcessListener(view: SettingPlanView, private val activity: UsersSelectActivity) : ProcessListener {
        private val dialog by lazy {
            AlertDialog(view.context, 3).apply {
                setCanCancel(false)
            }
        }

        override fun onStart() {
            dialog.show()
        }

        override fun onEnd() {
            dialog.dismiss()
            activity.finishFragment()
        }
    }

    private class PlanToggleProcessListener(view: SettingPlanView) : ProcessListener {
        private val dialog by lazy {
            AlertDialog(view.context, 3).apply {
                setCanCancel(false)
            }
        }

        override fun onStart() {
            dialog.show()
        }

        override fun onEnd() {
            dialog.dismiss()
        }
    }

    private class PlanErrorListener(
        private val fragment: NortaVanFragment
    ) : ErrorListener {
        override fun onError(error: Throwable) {
            BulletinFactory.of(fragment)
                .createErrorBulletin(LocaleController.getString("", R.string.network_error)).show()
        }
    }

    /**
     * Does nothing while OooO0oo() is false. Otherwise it flips the view's selected state, unless
     * that would clear the last selected type. Only the view state changes here; nothing in this
     * method writes the mask back.
     */
    private fun changeSelected(view: DialogTypeSelectView) {
        if (nortaVanPresenter.OooO0oo()) {
            if (isCurrentSelectedAndOnlyOneSelect(view)) {
                BulletinFactory.global()
                    ?.createSimpleBulletin(
                        R.raw.error,
                        safeGetString(
                            context,
                            R.string.dialog_type_select_tips
                        )
                    )?.show()
            } else {
                view.isSelected = !view.isSelected
            }
        }
    }

    private fun checkGroupBannedCount() {
        val userConfig = UserConfig.getInstance(currentAccount)
        // A null option or list counts as 0, which shows the BlockedEmpty text instead of a count.
        val shieldUserOption = userConfig.OooOO0o(1)
        val unitSize = shieldUserOption?.bannedUnitList?.size ?: 0
        binding2.shieldUser.setCheckContent(if (unitSize > 0) LocaleController.formatString("UserCount", R.string.UserCount, unitSize) else LocaleController.getString("BlockedEmpty", R.string.BlockedEmpty))
    }

    /**
     * Maps the presenter's period onto three labels. For example, 5 gives seven days, 10 gives
     * fourteen days, and 20 gives thirty days. Values of 0 or below also fall into the seven-day
     * case.
     */
    private fun getRecordPeriodDesc(): String {
        val period = nortaVanPresenter.OooO0o0()
        return if (period <= 7) {
            safeGetString(context, R.string.in_seven_days)
        } else if (period in 8..14) {
            safeGetString(context, R.string.in_fourteen_days)
        } else safeGetString(context, R.string.in_thirty_days)
    }

    /**
     * 如果仅有一个处于选中状态，并且要状态切换的view也是已选择的，则需要给予提示。要求用户至少保留一项
     */
    private fun isCurrentSelectedAndOnlyOneSelect(view: DialogTypeSelectView): Boolean {
        val selectedViewList = mutableListOf<DialogTypeSelectView>()
        dialogTypeViewList.forEach {
            if (it.isSelected) {
                selectedViewList.add(it)
            }
        }
        // Example: if only type1 is selected, tapping type1 returns true and shows the tip, while
        // tapping type2 returns false and adds it.
        return selectedViewList.size == 1 && view.isSelected
    }

    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        when(id) {
            NotificationCenter.userConfigUpdate -> {
                // A null first argument is treated as an empty mask. A mask of 6 has bit 2 set and
                // triggers a recount, while 5 does not.
                val changeMask = (args[0] as Int?) ?: 0
                if (changeMask and 2 == 2) {
                    checkGroupBannedCount()
                }
            }
        }
    }

    /**
     * Created on first use by bindPlan and shared by both plan cards; the plan data comes with
     * each callback.
     */
    private val planClickListener by lazy {
        object : SettingPlanView.OooO00o_2 {
            override fun OooO00o(plan: SettingPlanView, data: o0OO0oO0.OooO0o_2) {
                // Copies the plan's list, if there is one, so the selection screen works on its
                // own ArrayList; a null list stays null.
                val mutableList = data.OooO0Oo()?.let { ArrayList(it) }
                val activity = UsersSelectActivity(true, mutableList, data.OooOO0() ?: 0, true)
                // The delegate returns the repository's result as its own.
                // PlanSelectProcessListener closes this selection screen when the change ends.
                activity.setDelegate { list, source: Int ->
                    val changeResult = shieldPlanRepository.OooO(data.OooO0oO(), list, source, null, PlanSelectProcessListener(plan, activity), null)
                    changeResult
                }

                presentFragment(activity)
            }

            override fun OooO0O0(plan: SettingPlanView, data: o0OO0oO0.OooO0o_2) {
                // Passes 0 when data.OooOOO0() is true and 1 otherwise, so the request carries the
                // opposite of the plan's current value.
                shieldPlanRepository.OooOO0(data, if (data.OooOOO0()) 0 else 1, PlanToggleProcessListener(plan), PlanErrorListener(this@NortaVanFragment))
            }

            override fun OooO0OO(plan: SettingPlanView, data: o0OO0oO0.OooO0o_2) {
                val fragment = o00O0O_2(Bundle().apply {
                    // The id is put into the Bundle only when OooO0oO() is non-null; otherwise the
                    // opened fragment gets an empty Bundle.
                    data.OooO0oO()?.let { putInt("plan_local_id_in_repository", it) }
                })
                presentFragment(fragment)
            }

        }
    }

    /**
     * Only positions 0 and 1 are displayed, so range events that start at position 2 or later are
     * ignored. For example, an insert at 3 does nothing, while a removal at 0 rebinds both cards.
     */
    private val shieldPlanObserver by lazy {
        object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                bindPlan()
                o00O0OO0_2.OooO0Oo.OooO0O0().OooO0oO(true)
            }

            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
                if (positionStart <= 1) {
                    onChanged()
                }
            }

            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                if (positionStart <= 1) {
                    onChanged()
                }
            }

            override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
                // A move counts if either end touches the two displayed positions, because an item
                // can leave or enter them.
                if (fromPosition <= 1 || toPosition <= 1) {
                    onChanged()
                }
            }

            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                if (positionStart <= 1) {
                    onChanged()
                }
            }

            override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) {
                if (positionStart <= 1) {
                    onChanged()
                }
            }
        }
    }

    /**
     * Lazy, so the wrapper exists by the time onFragmentCreate registers it, and the same wrapper
     * instance is passed to Oooo00O on destroy.
     */
    private val shieldPlanWeakObserver by lazy {
        o000_2(shieldPlanObserver)
    }

}
