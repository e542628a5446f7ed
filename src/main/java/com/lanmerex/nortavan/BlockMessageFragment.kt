/*
 * Builds the block-messages settings screen: a global shield toggle, cards for the first two
 * shield plans, an entry for blocked users and a link to the full plan list. onFragmentCreate
 * registers three listeners with the sync manager and NotificationCenter, and onFragmentDestroy
 * removes the same instances. The view is inflated asynchronously, so callbacks can arrive before
 * binding2 exists; most of them check for it first. Clicks either open other fragments or ask
 * shieldManager to toggle state, passing in a loading listener and an error listener.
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
import app.ui2.ErrorListener
import app.ui2.LifecycleListener
import app.ui2.WeakAdapterDataObserver
import app.ui2.WeakObserver
import nortavan.NortaVanPresenter
import com.lanmerex.config.UserConfig
import com.lanmerex.layoutinflate.AsyncInflateFragment
import com.lanmerex.shield.PlanEditFragment
import com.lanmerex.shield.PlanListFragment
import com.lanmerex.shield.SettingPlanView
import com.lanmerex.shield.bean.ShieldPlan
import com.lanmerex.shield.user.BanUserFragment
import app.ui2.SkinHelper
import org.telegram.messenger.LocaleController
import org.telegram.messenger.NotificationCenter
import org.telegram.messenger.R
import org.telegram.messenger.databinding.LayoutNortaVan2Binding
import org.telegram.ui.ActionBar.ActionBar
import org.telegram.ui.Components.BulletinFactory
import org.telegram.ui.UsersSelectActivity
import shield.ui.setSelectDelegate
import shield.ui.togglePlan
import java.util.ArrayList

class BlockMessageFragment : AsyncInflateFragment(R.layout.layout_chat_manage_2), NotificationCenter.NotificationCenterDelegate {

    /**
     * Assigned only in onViewInflated; until then the observer callbacks must not touch it.
     */
    private lateinit var binding2: LayoutNortaVan2Binding

    private val nortaVanPresenter by lazy {
        NortaVanPresenter()
    }

    private val items = mutableListOf<Any>()

    /**
     * Taken from UserConfig.getCurrent() when the fragment is built, while the blocked-user count
     * reads UserConfig for currentAccount.
     */
    private val shieldManager = UserConfig.getInstance().syncManager

    /**
     * Mirrors each emitted enabled state into the toggle switch.
     */
    private val allShieldObserver = Observer<Any> {
        updateAllShieldToggle(it as Boolean)
    }

    /**
     * This exact wrapper is passed to both observeForever and removeObserver, so it is held in a
     * field.
     */
    private val lifecycleObserver = WeakObserver(allShieldObserver)

    // Only the first two plans (positions 0 and 1) are shown on this screen
    private val adapterDataObserver = object : RecyclerView.AdapterDataObserver() {
        // Any relevant change rebinds both plan cards from shieldManager rather than patching one
        // card.
        override fun onChanged() {
            updatePlanViews()
        }

        override fun onItemRangeChanged(
            positionStart: Int,
            itemCount: Int,
        ) {
            // Only the start position is checked: a change at 3 of 2 items is ignored, and a
            // change starting at 0 or 1 refreshes.
            if (positionStart <= 1) {
                onChanged()
            }
        }

        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            if (positionStart <= 1) {
                onChanged()
            }
        }

        override fun onItemRangeMoved(
            fromPosition: Int,
            toPosition: Int,
            itemCount: Int,
        ) {
            // A move from 2 to 5 is skipped; a move from 0 to 4 refreshes, because the plan in
            // slot 0 is replaced.
            if (fromPosition > 1 && toPosition > 1) return
            onChanged()
        }

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
            if (positionStart <= 1) {
                onChanged()
            }
        }

        override fun onItemRangeChanged(
            positionStart: Int,
            itemCount: Int,
            payload: Any?,
        ) {
            if (positionStart <= 1) {
                onChanged()
            }
        }
    }

    /**
     * Registered and unregistered as the same instance, so it is kept as a field.
     */
    private val adapterDataObserverWrapper = WeakAdapterDataObserver(adapterDataObserver)

    private val planListener = object : SettingPlanView.PlanClickListener {
        override fun onEditClick(settingPlanView: SettingPlanView, shieldPlan: ShieldPlan) {
            // The plan's localId is put into the bundle only when it is non-null.
            presentFragment(PlanEditFragment(Bundle().apply {
                shieldPlan.localId?.let {
                    putInt("plan_local_id_in_repository", it)
                }
            }))
        }

        override fun onSwitchClick(settingPlanView: SettingPlanView, shieldPlan: ShieldPlan) {
            this@BlockMessageFragment.togglePlan(shieldManager, shieldPlan)
        }

        override fun onDialogClick(settingPlanView: SettingPlanView, shieldPlan: ShieldPlan) {
            val dialogs = shieldPlan.getDialogs()
            val types = shieldPlan.getTypes()

            // The dialog array is copied into an ArrayList, null dialogs stay null and null types
            // become 0.
            val activity = UsersSelectActivity(true, dialogs?.toCollection(ArrayList()), types?: 0, true)
            // The selection result is bound to this plan's localId before the picker is shown.
            activity.setSelectDelegate(shieldManager, shieldPlan.localId)
            presentFragment(activity)
        }
    }

    override fun onFragmentCreate(): Boolean {
        nortaVanPresenter.loadSettings()
        // observeForever is not tied to a lifecycle, so onFragmentDestroy must remove this
        // observer or the fragment keeps receiving updates.
        shieldManager.getShieldEnabledLiveData().observeForever(lifecycleObserver)
        shieldManager.registerPlanObserver(adapterDataObserverWrapper)
        // userConfigUpdate drives refreshes of the blocked-user count.
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.userConfigUpdate)
        return super.onFragmentCreate()
    }

    override fun onFragmentDestroy() {
        super.onFragmentDestroy()
        shieldManager.getShieldEnabledLiveData().removeObserver(lifecycleObserver)
        shieldManager.unregisterPlanObserver(adapterDataObserverWrapper)
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.userConfigUpdate)
    }

    override fun createActionBar(context: Context): ActionBar {
        val actionBar = super.createActionBar(context)
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setAllowOverlayTitle(true)
        actionBar.setTitle(LocaleController.getString(R.string.BlockMessages))

        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
            override fun onItemClick(id: Int) {
                // Id -1 comes from the back button image set above.
                if (id == -1) {
                    finishFragment()
                }
            }
        })
        return actionBar
    }

    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (id == NotificationCenter.userConfigUpdate) {
            // A null flag counts as 0; flag 3 gives 3 and 2 = 2 and refreshes the count, while
            // flag 1 does not.
            val changeFlag = args[0] as Int?
            if (((changeFlag ?: 0) and 2) == 2) {
                updateBlockedUserCount()
            }
        }
    }

    override fun onViewInflated(view: View) {
        binding2 = LayoutNortaVan2Binding.bind(view)

        ContextCompat.getDrawable(context, R.drawable.bg_recnet_chat)?.apply {
            colorFilter = PorterDuffColorFilter(ContextCompat.getColor(context, R.color.chat_inFileBackground), PorterDuff.Mode.MULTIPLY)
            SkinHelper.applySkin(LayoutInflater.from(context), this, R.color.chat_inFileBackground)
        }

        // Tints the drawable with MULTIPLY, makes it the "more plans" background, then lets the
        // skin helper restyle it.
        ContextCompat.getDrawable(context, R.drawable.bg_recnet_chat)?.apply {
            colorFilter = PorterDuffColorFilter(ContextCompat.getColor(context, R.color.chat_inFileBackground), PorterDuff.Mode.MULTIPLY)
            binding2.shieldPlanMore.background = this
            SkinHelper.applySkin(LayoutInflater.from(context), this, R.color.chat_inFileBackground)
        }

        binding2.shieldUser.setFakeBoldTitle(true)
        binding2.shieldUser.setTitleAndDesc(LocaleController.getString(R.string.shield_user_title), LocaleController.getString(R.string.shield_user_desc))
        updateBlockedUserCount()
        binding2.allShieldTitle.text = LocaleController.getString("NortaVanTitleShield", R.string.NortaVanTitleShield)
        binding2.allShieldToggle.setTitleAndDesc(LocaleController.getString("ShieldSettingTitle", R.string.ShieldSettingTitle), LocaleController.getString("ShieldSettingDes", R.string.ShieldSettingDes))
        // Reads the initial state synchronously; later changes arrive through allShieldObserver.
        binding2.allShieldToggle.setChecked(shieldManager.isShieldEnabled())
        // Plan notifications that arrived before inflation were dropped, so the cards are bound
        // here once.
        updatePlanViews()
        binding2.shieldPlanMoreName.text = LocaleController.getString("ShieldSettingMorePlan", R.string.ShieldSettingMorePlan)

        binding2.allShieldToggle.setOnClickListener {
            // The loading listener disables the toggle while the request runs, and failures go to
            // NetworkErrorListener.
            shieldManager.toggleShield(ButtonLoadingListener(it), NetworkErrorListener(this))
        }

        binding2.shieldPlanMore.setOnClickListener {
            presentFragment(PlanListFragment())
        }

        binding2.shieldUser.setOnClickListener {
            presentFragment(BanUserFragment())
        }
    }

    override fun onInsets(left: Int, top: Int, right: Int, bottom: Int) {
        // Insets may be delivered before the async inflation finishes.
        if (this::binding2.isInitialized) {
            // Top padding is forced to 0 and only the bottom inset is applied; clipToPadding false
            // lets the list scroll beneath that inset.
            binding2.root.setPadding(binding2.root.paddingLeft, 0, binding2.root.paddingRight, bottom)
            binding2.root.clipToPadding = false
        }
    }

    private fun updateAllShieldToggle(isEnabled: Boolean) {
        if (this::binding2.isInitialized) {
            binding2.allShieldToggle.setChecked(isEnabled)
        }
    }

    private fun updatePlanViews() {
        if (!this::binding2.isInitialized) return
        // Plan 2 is shown only when plan 1 exists: with no plans both cards are GONE, with one
        // plan card 2 is GONE, and the numbers passed to bindPlan count from 1.
        val plan1 = shieldManager.getPlan(0)
        if (plan1 != null) {
            binding2.shieldPlan1.visibility = android.view.View.VISIBLE
            binding2.shieldPlan1.bindPlan(plan1, 1)
            binding2.shieldPlan1.setPlanClickListener(planListener)

            val plan2 = shieldManager.getPlan(1)
            if (plan2 != null) {
                binding2.shieldPlan2.visibility = android.view.View.VISIBLE
                binding2.shieldPlan2.bindPlan(plan2, 2)
                binding2.shieldPlan2.setPlanClickListener(planListener)
            } else {
                binding2.shieldPlan2.visibility = android.view.View.GONE
            }
        } else {
            binding2.shieldPlan1.visibility = android.view.View.GONE
            binding2.shieldPlan2.visibility = android.view.View.GONE
        }
    }

    private fun updateBlockedUserCount() {
        if (!this::binding2.isInitialized) return
        // Counts entries of banned type 1; a missing entry or list gives 0.
        val count = UserConfig.getInstance(currentAccount)
            .getBannedByType(1)?.bannedUnitList?.size ?: 0
        // A count of 0 shows BlockedEmpty, and a count of 3 shows UserCount formatted with 3.
        val text = if (count > 0) {
            LocaleController.formatString("UserCount", R.string.UserCount, count)
        } else {
            LocaleController.getString("BlockedEmpty", R.string.BlockedEmpty)
        }
        binding2.shieldUser.setCheckContent(text)
    }

    override fun isSupportEdgeToEdge(): Boolean {
        return true
    }

    class NetworkErrorListener(private val fragment: BlockMessageFragment) : ErrorListener {
        override fun onError(error: Throwable) {
            // The bulletin appears only when the fragment is resumed, on top of the stack and
            // visibly shown; otherwise the error is dropped without notice.
            if (fragment.isPaused || !fragment.isLastFragment) return
            if (fragment.fragmentView?.isShown != true) return
            BulletinFactory.of(fragment)
                .createErrorBulletin(LocaleController.getString(R.string.network_error))
                .show()
        }
    }

    class ButtonLoadingListener(private val view: View) : LifecycleListener {
        override fun onStart() {
            // The view is disabled and dimmed to 0.6 alpha for the length of the operation; onEnd
            // restores full opacity and clicks.
            view.isEnabled = false
            view.alpha = 0.6f
        }

        override fun onEnd() {
            view.isEnabled = true
            view.alpha = 1f
        }
    }

    companion object

}
