/*
 * A settings screen for choosing which chat types are recorded and over what period. The presenter
 * loads settings when the fragment is created, the views are bound and filled once the layout is
 * inflated, and on destroy the presenter saves the type selection read from the binding and then
 * applies the setting. While the full-chat setting is off, the controls are dimmed and their
 * clicks do nothing. The period dialog works through the same presenter, and closing it refreshes
 * the period text shown.
 */
package com.lanmerex.nortavan

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.LayoutInflater
import android.view.View
import androidx.core.content.ContextCompat
import nortavan.NortaVanPresenter
import nortavan.PeriodSelectDialog
import com.lanmerex.layoutinflate.AsyncInflateFragment
import com.lanmerex.view.DialogTypeSelectView
import locale.getLocalizedString
import app.recent.RecentDialogManager
import app.ui2.SkinHelper
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.messenger.databinding.LayoutRecentGroupBinding
import org.telegram.ui.ActionBar.ActionBar
import org.telegram.ui.Components.BulletinFactory

class RecentSettingFragment : AsyncInflateFragment(R.layout.layout_recent_group) {

    /**
     * Assigned in onViewInflated and read again in onFragmentDestroy, where the presenter saves
     * the chat types from it.
     */
    lateinit var binding2: LayoutRecentGroupBinding

    /**
     * Kept so that a tap while the dialog is already showing does not open a second one.
     */
    private var dialog: PeriodSelectDialog? = null

    private val nortaVanPresenter by lazy { NortaVanPresenter() }

    /**
     * Filled in onViewInflated in the order contacts, non-contacts, groups, bots, and scanned by
     * isOnlyOneTypeSelected to count the current selections.
     */
    private val recentChatTypeViews = ArrayList<DialogTypeSelectView>()

    override fun createActionBar(context: Context): ActionBar {
        val actionBar = super.createActionBar(context)
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setAllowOverlayTitle(true)
        actionBar.setTitle(LocaleController.getString(R.string.RecentSetting))
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
            override fun onItemClick(id: Int) {
                // Only id -1 closes the screen, and every other id is ignored.
                if (id==-1){
                    finishFragment()
                }
            }
        })
        return actionBar
    }

    override fun onFragmentCreate(): Boolean {
        // Runs before the view is bound, so the getFullChatEnabled and getChatTypes reads in
        // onViewInflated see loaded values.
        nortaVanPresenter.loadSettings()
        return super.onFragmentCreate()
    }

    override fun onFragmentDestroy() {
        super.onFragmentDestroy()
        // The presenter reads the selection from the binding, so what is persisted is the
        // on-screen state at teardown. applyFullChatSetting runs only after the save.
        nortaVanPresenter.saveChatTypes(binding2)
        nortaVanPresenter.applyFullChatSetting()
    }

    override fun onViewInflated(view: View) {
        binding2 = LayoutRecentGroupBinding.bind(view)
        // The background is tinted by multiplying with chat_inFileBackground, and the same color
        // is passed to SkinHelper.
        ContextCompat.getDrawable(context, R.drawable.bg_recnet_chat)?.apply {
            colorFilter = PorterDuffColorFilter(ContextCompat.getColor(context, R.color.chat_inFileBackground), PorterDuff.Mode.MULTIPLY)
            binding2.recentChatRoot.background = this
            SkinHelper.applyBackgroundTint(LayoutInflater.from(context), this, R.color.chat_inFileBackground)
        }
        // When disabled, the root is drawn at half alpha and isEnabled is false. The click
        // handlers below also check getFullChatEnabled themselves.
        val alpha = if (nortaVanPresenter.getFullChatEnabled()) {
            1f
        } else {
            0.5f
        }
        binding2.recentChatRoot.alpha = alpha
        binding2.recentChatRoot.isEnabled = nortaVanPresenter.getFullChatEnabled()
        binding2.recentChatTimeCheck.setTitleAndDesc(
            LocaleController.getString("chat_period_title", R.string.chat_period_title),
            LocaleController.getString("chat_period_desc", R.string.chat_period_desc)
        )
        binding2.recentChatTimeCheck.setCheckContent(getChatPeriodText())
        binding2.recentChatTypeTitle.text = LocaleController.getString(
            "record_full_chat_type",
            R.string.record_full_chat_type
        )
        binding2.recentChatType1.setTitles(LocaleController.getString("FilterContacts", R.string.FilterContacts), null)
        binding2.recentChatType2.setTitles(LocaleController.getString("FilterNonContact", R.string.FilterNonContact), null)
        binding2.recentChatType3.setTitles(LocaleController.getString("group_title", R.string.group_title), null)
        binding2.recentChatType4.setTitles(LocaleController.getString("bot", R.string.bot), null)
        // Bit flags of the recorded chat types
        val types = RecentDialogManager.getContentLimit()
        // The bits do not follow view order: contacts 1, non-contacts 8, groups 4, bots 2. For
        // example, types 5 selects contacts and groups.
        binding2.recentChatType1.isSelected = (types and 1) != 0
        binding2.recentChatType2.isSelected = (types and 8) != 0
        binding2.recentChatType3.isSelected = (types and 4) != 0
        binding2.recentChatType4.isSelected = (types and 2) != 0
        recentChatTypeViews.add(binding2.recentChatType1)
        recentChatTypeViews.add(binding2.recentChatType2)
        recentChatTypeViews.add(binding2.recentChatType3)
        recentChatTypeViews.add(binding2.recentChatType4)
        binding2.recentChatTimeCheck.setOnClickListener {
            if (nortaVanPresenter.getFullChatEnabled()){
                if (dialog?.isShowing == true) return@setOnClickListener
                // Each dismissal rereads the period from the presenter, so the label matches
                // whatever the dialog stored.
                dialog = PeriodSelectDialog(it.context, nortaVanPresenter).apply {
                        setOnDismissListener {
                            binding2.recentChatTimeCheck.setCheckContent(getChatPeriodText())
                    }
                }
                dialog?.show()
            }

        }
        binding2.recentChatType1.setOnClickListener {
            toggleChatType(binding2.recentChatType1)
        }
        binding2.recentChatType2.setOnClickListener{
            toggleChatType(binding2.recentChatType2)
        }
        binding2.recentChatType3.setOnClickListener {
            toggleChatType(binding2.recentChatType3)
        }
        binding2.recentChatType4.setOnClickListener {
            toggleChatType(binding2.recentChatType4)
        }
    }

    private fun toggleChatType(view: DialogTypeSelectView) {
        if (nortaVanPresenter.getFullChatEnabled()) {
            // Deselecting the last selected type is refused with an error bulletin, so at least
            // one type always stays selected.
            if (isOnlyOneTypeSelected(view)) {
                BulletinFactory.global()?.createSimpleBulletin(
                    R.raw.error,
                    context.getLocalizedString(R.string.dialog_type_select_tips)
                )?.show()
            } else {
                view.isSelected = !view.isSelected
            }
        }
    }

    private fun getChatPeriodText(): String {
        // The value is treated as a number of days. For example, 10 falls in 8..14 and shows the
        // fourteen-day text, anything up to 7 (including 0 or negative) shows seven days, and 15
        // or more shows thirty.
        val days = nortaVanPresenter.getChatTypes()
        return when {
            days <= 7 -> context.getLocalizedString(R.string.in_seven_days)
            days in 8..14 -> context.getLocalizedString(
                R.string.in_fourteen_days
            )
            else -> context.getLocalizedString(R.string.in_thirty_days)
        }
    }

    private fun isOnlyOneTypeSelected(self: DialogTypeSelectView ): Boolean{
        val selectedViews = arrayListOf<DialogTypeSelectView>()
        recentChatTypeViews.forEach {
            if (it.isSelected) selectedViews.add(it)
        }
        // True only when exactly one view is selected and it is the tapped one. Tapping an
        // unselected view while one other is selected returns false, so that view can be added.
        if (selectedViews.size == 1 && self.isSelected) return true
        return false
    }

    companion object

}
