/*
 * A compound row that sums up a ShieldPlan: a title, an on/off switch, a word-count line, a
 * dialogs line, and a select box shown in check mode. The constructor inflates the layout into
 * this view, tints the background and themes the select box. bindPlan fills in the texts and
 * stores the plan. setCheckMode swaps the plan icon for the select box and dims the controls, and
 * the listener setters wire up the three tap areas. Click handlers pass the stored plan, so taps
 * do nothing until bindPlan has run.
 */
package com.lanmerex.shield

import app.analytics2.EventTracker
import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.lanmerex.shield.bean.ShieldPlan
import org.telegram.messenger.ChatObject
import org.telegram.messenger.DialogObject
import org.telegram.messenger.LocaleController
import org.telegram.messenger.MessagesController
import org.telegram.messenger.R
import org.telegram.messenger.UserConfig
import org.telegram.messenger.databinding.ViewSettingPlanBinding
import org.telegram.ui.ActionBar.Theme
import app.ui2.SkinHelper

class SettingPlanView(
    context: Context, attrs: AttributeSet?
) : LinearLayout(context, attrs) {
    /**
     * Inflated with this view as parent, so the layout's views become children of this
     * LinearLayout.
     */
    private val binding: ViewSettingPlanBinding

    init {
        // Inflation time is measured and reported to EventTracker under the class's simple name.
        val startTime = System.currentTimeMillis()
        binding = ViewSettingPlanBinding.inflate(LayoutInflater.from(context), this)
        val duration = System.currentTimeMillis() - startTime
        EventTracker.instance.trackViewInflate(
            duration,
            SettingPlanView::class.java.simpleName
        )
        // The background drawable is tinted by multiplying it with chat_inFileBackground and
        // handed to SkinHelper with the same color id. If the drawable is missing, the view keeps
        // its default background.
        val bg = ContextCompat.getDrawable(context, R.drawable.bg_recnet_chat)
        if (bg != null) {
            val colorId = R.color.chat_inFileBackground
            bg.colorFilter = PorterDuffColorFilter(
                ContextCompat.getColor(context, colorId), PorterDuff.Mode.MULTIPLY
            )
            background = bg
            SkinHelper.registerSkin(LayoutInflater.from(context), bg, colorId)
        }
        orientation = VERTICAL
        binding.selectBox.setDrawBackgroundAsArc(14)
        binding.selectBox.setColor(
            Theme.key_radioBackgroundChecked, Theme.key_radioBackgroundChecked, Theme.key_windowBackgroundWhite
        )
    }

    /**
     * Null until the first bindPlan; the click handlers read it when tapped and skip the callback
     * while it is null.
     */
    private var plan: ShieldPlan? = null

    fun bindPlan(plan: ShieldPlan, indexIntell: Int?) {
        // A null index gives the plain title; otherwise the index is formatted in, e.g. 3 into
        // ShieldSettingWordPlanN.
        if (indexIntell == null) {
            binding.settingPlanRootTitle.setText(LocaleController.getString("ShieldSettingWordPlan", R.string.ShieldSettingWordPlan))
        } else {

            binding.settingPlanRootTitle.setText(
                LocaleController.formatString(
                    R.string.ShieldSettingWordPlanN,
                    indexIntell
                )
            )
        }
        binding.settingPlanSwitch.setChecked(plan.isLaunch())

        binding.settingPlanRootWord.setTitleAndDesc(
            LocaleController.getString("ShieldSettingWordWord", R.string.ShieldSettingWordWord),
            null
        )
        // A count of zero or less shows NoSetting. Otherwise a recommended plan uses the
        // recommend-count string, e.g. 5 words into ShieldSettingWordWordRecommendCount, and other
        // plans use the plain count string.
        if (plan.countOfWord() <= 0) {

            binding.settingPlanRootWord.setCheckContent(LocaleController.getString("NoSetting", R.string.NoSetting))
        } else {
            if (plan.isRecommend()) {
                binding.settingPlanRootWord.setCheckContent(
                    LocaleController.formatString(
                        R.string.ShieldSettingWordWordRecommendCount, plan.countOfWord()
                    )
                )
            } else {

                binding.settingPlanRootWord.setCheckContent(
                    LocaleController.formatString(
                        R.string.ShieldSettingWordWordCount, plan.countOfWord()
                    )
                )
            }
        }
        // show dialogs
        binding.settingPlanRootDialog.setTitleAndDesc(
            LocaleController.getString("ShieldSettingWordDialog", R.string.ShieldSettingWordDialog),
            null
        )
        val sb = StringBuilder()
        val messagesController = MessagesController.getInstance(UserConfig.selectedAccount)
        var countOfChannel = 0
        var countOfGroup = 0
        // Each dialog id becomes a Long. User dialogs are skipped, and chats are looked up by the
        // negated id. Chats not found in MessagesController are not counted at all.
        if (plan.getDialogs() != null && !plan.getDialogs().isNullOrEmpty()) {
            plan.getDialogs()?.forEach {
                val id = it.toLong()
                if (DialogObject.isUserDialog(id)) {
                    return@forEach
                }
                val chatDialog = messagesController.getChat(-id)
                if (chatDialog != null) {
                    // Broadcast channels count as channels; megagroups and all other chats count
                    // as groups.
                    if (ChatObject.isChannelAndNotMegaGroup(chatDialog))
                        countOfChannel += 1
                    else
                        countOfGroup += 1
                }
            }
        }
        val isAllGroup = plan.isAllGroup()
        val isAllChannel = plan.isAllChannel()
        // When the plan covers all groups and all channels, both words are joined with WordAdd and
        // the individual counts are ignored.
        if (isAllChannel && isAllGroup) {
            sb.append(LocaleController.getString("ShiedDialogsGroup", R.string.ShiedDialogsGroup))
            sb.append(LocaleController.getString("WordAdd", R.string.WordAdd))
            sb.append(LocaleController.getString("ShiedDialogsChannel", R.string.ShiedDialogsChannel))
        } else if (isAllGroup) {
            sb.append(LocaleController.getString("ShiedDialogsGroup", R.string.ShiedDialogsGroup))
            if (countOfChannel > 0) {
                sb.append(LocaleController.getString("WordAdd", R.string.WordAdd))
                sb.append(
                    LocaleController.formatString(
                        "ShieldSettingWordChannelCount", R.string.ShieldSettingWordChannelCount, countOfChannel
                    )
                )
            }
        } else if (isAllChannel) {
            sb.append(LocaleController.getString("ShiedDialogsChannel", R.string.ShiedDialogsChannel))
            if (countOfGroup > 0) {
                sb.append(LocaleController.getString("WordAdd", R.string.WordAdd))
                sb.append(
                    LocaleController.formatString(
                        "ShieldSettingWordGroupCount", R.string.ShieldSettingWordGroupCount, countOfGroup
                    )
                )
            }
        } else if (plan.countOfDialog() > 0) {
            sb.append(
                LocaleController.formatString(
                    R.string.ShieldSettingWordDialogCount, plan.countOfDialog()
                )
            )
        }
        // Falls back to NoSetting when no branch added text, e.g. neither all-flag is set and
        // countOfDialog is 0.
        if (sb.isEmpty()) {
            sb.append(LocaleController.getString("NoSetting", R.string.NoSetting))
        }
        binding.settingPlanRootDialog.setCheckContent(sb)

        // Stored last, so click handlers pass the plan just shown.
        this.plan = plan
    }

    fun setCheckMode(checkMode: Boolean, isSelected: Boolean) {
        // Check mode shows the select box in place of the plan icon and dims the switch and both
        // summary lines to half alpha.
        if (checkMode) {
            binding.selectBox.visibility = View.VISIBLE
            binding.ivPlan.visibility = View.GONE
            binding.settingPlanSwitch.alpha = 0.5f
            binding.settingPlanRootWord.alpha = 0.5f
            binding.settingPlanRootDialog.alpha = 0.5f
            binding.selectBox.setChecked(isSelected, true)
        } else {
            binding.settingPlanSwitch.alpha = 1f
            binding.settingPlanRootWord.alpha = 1f
            binding.settingPlanRootDialog.alpha = 1f
            binding.selectBox.visibility = View.GONE
            binding.ivPlan.visibility = View.VISIBLE
        }
    }

    /**
     * 点击监听
     */
    fun setPlanClickListener(listener: PlanClickListener?) {
        // A null listener clears all three tap areas.
        if (listener == null) {
            binding.settingPlanSwitchRoot.setOnClickListener(null)
            binding.settingPlanRootWord.setOnClickListener(null)
            binding.settingPlanRootDialog.setOnClickListener(null)
        } else {
            // Each handler reads plan at tap time, so rebinding to a new plan redirects taps
            // without setting the listeners again.
            binding.settingPlanSwitchRoot.setOnClickListener {
                plan?.let { listener.onSwitchClick(this@SettingPlanView, it) }

            }
            binding.settingPlanRootWord.setOnClickListener {
                plan?.let { listener.onEditClick(this@SettingPlanView, it) }
            }
            binding.settingPlanRootDialog.setOnClickListener {
                plan?.let { listener.onDialogClick(this@SettingPlanView, it) }
            }
        }
    }


    /**
     * The same long-click listener, or null to clear it, goes on all three areas.
     */
    fun setPlanLongClickListener(listener: OnLongClickListener?) {
        binding.settingPlanSwitchRoot.setOnLongClickListener(listener)
        binding.settingPlanRootWord.setOnLongClickListener(listener)
        binding.settingPlanRootDialog.setOnLongClickListener(listener)
    }

    /**
     * Each callback receives this view and the plan it currently shows.
     */
    interface PlanClickListener {

        fun onEditClick(settingPlanView: SettingPlanView, shieldPlan: ShieldPlan)

        fun onSwitchClick(settingPlanView: SettingPlanView, shieldPlan: ShieldPlan)

        fun onDialogClick(settingPlanView: SettingPlanView, shieldPlan: ShieldPlan)
    }

}
