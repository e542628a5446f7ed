/*
 * Shows a settings screen with a row of the channels subscribed in the timeline, and lets the user
 * open a channel picker. After the layout is inflated asynchronously, onViewInflated binds the
 * views and then calls initData. initData loads channels from the database on an IO thread, sorts
 * them and keeps copies, then fills the selection row and the count button on the main thread. A
 * refreshChannelSelectCount notification reruns initData; it is registered in onFragmentCreate and
 * removed in onFragmentDestroy.
 */
package com.lanmerex.explore.timeline.selectchannel

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import app.analytics4.StatsReporter
import app.list.CompositeAdapter
import app.scope.viewScope
import app.ui2.SkinViewHelper
import com.lanmerex.explore.bean.ChannelData
import com.lanmerex.explore.bean.ChatSelect
import com.lanmerex.layoutinflate.AsyncInflateFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.telegram.group.R
import org.telegram.messenger.LocaleController
import org.telegram.messenger.NotificationCenter
import org.telegram.messenger.databinding.LayoutChannelSettingBinding
import org.telegram.messenger.timeline.TimeLineTgDbHelper
import org.telegram.ui.ActionBar.ActionBar
import org.telegram.ui.ActionBar.Theme

class ChannelSettingFragment(arguments: Bundle? = null) :
    AsyncInflateFragment(R.layout.layout_channel_setting, arguments), NotificationCenter.NotificationCenterDelegate {

    /**
     * Stays null until initView binds the inflated view, so every use goes through safe calls.
     */
    private var binding: LayoutChannelSettingBinding? = null
    private var selectGroupJob: CompositeAdapter.ChildAdapter? = null

    private var flowSettingJob: CompositeAdapter.ChildAdapter? = null

    /**
     * Holds copies of the sorted channels made on the IO thread, so it shares no objects with the
     * list handed to the row.
     */
    private var selectedChannels: List<ChannelData> = emptyList()
    /**
     * Built on first use inside initData on an IO thread; lazy's default synchronization keeps
     * overlapping initData calls from building two helpers.
     */
    private val dbHelper by lazy {
        createDbHelper()
    }

    private fun createDbHelper(): TimeLineTgDbHelper {
        return TimeLineTgDbHelper(messagesStorage, messagesController)
    }

    private fun initData() {
        val view = binding?.root
        // The coroutine is tied to the view's scope; while binding is null, no scope is found and
        // nothing loads.
        val scope = view?.viewScope
        scope?.launch(Dispatchers.IO) {
            val sortedChannels = dbHelper.getAllChannelAndUpdateSettings().sortChannels()
            selectedChannels = sortedChannels
                .map { it.copy() }
            withContext(Dispatchers.Main) {
                // Only channels flagged isSubscribedInTimeline are shown in the row;
                // selectedChannels keeps all of them.
                val data = sortedChannels.filter { it.isSubscribedInTimeline }
                val result = mutableListOf<Any>()
                // With no subscribed channels, the row shows one placeholder: a plus drawable
                // layered over an oval.
                if (data.isEmpty()) {
                    val oval = ContextCompat.getDrawable(context, R.drawable.bg_oval)
                    val plus = ContextCompat.getDrawable(context, R.drawable.ic_video_setting_add_warp)
                    if (oval != null && plus != null) {
                        val gd = ChatSelect(image = LayerDrawable(arrayOf(oval, plus)))
                        binding?.selectSettingGroup?.apply {
                            // The tints are set inside the skin block rather than once. The oval
                            // takes the unread counter text color and the plus takes the value
                            // text color, and SRC_IN keeps each shape but replaces its color.
                            SkinViewHelper.attachSkinSupport(this) {
                                oval.colorFilter = PorterDuffColorFilter(
                                    Theme.getColor(Theme.key_chats_unreadCounterText),
                                    PorterDuff.Mode.SRC_IN
                                )
                                plus.colorFilter = PorterDuffColorFilter(
                                    Theme.getColor(Theme.key_windowBackgroundWhiteValueText),
                                    PorterDuff.Mode.SRC_IN
                                )
                            }
                        }
                        result.add(gd)
                    } else {
                        // If either drawable cannot be loaded, an empty ChatSelect still fills the
                        // slot.
                        result.add(ChatSelect())
                    }
                } else {
                    result.addAll(data)
                }
                // The placeholder is never counted, so the count is 0 when it is shown; otherwise
                // it is the subscribed count, for example 3.
                updateSelectCount(if (data.isEmpty()) 0 else data.size)
                binding?.selectSettingGroup?.setData(result)
            }
        }
    }

    /**
     * Channels with a known joinDate (not -1) come first, latest join first. Those with -1 follow,
     * ordered by title. For example, join dates 5, -1 and 9 become 9, 5, then the -1 channel.
     */
    private fun List<ChannelData>.sortChannels(): List<ChannelData> {
        val joinDateSorted = filter { it.joinDate != -1L }.sortedWith(JoinDateComparator())
        val nameSorted =
            filter { it.joinDate == -1L }.sortedWith { m1, m2 -> compareTitles(m1, m2) }
        return joinDateSorted + nameSorted
    }

    /**
     * Titles starting with an uppercase A to Z sort before all others, and each group is then
     * ordered by String.compareTo. So a lowercase or non-Latin first letter sorts after "Zed". An
     * empty title has no first char and lands in the second group.
     */
    private fun compareTitles(data: ChannelData, data1: ChannelData): Int {
        val title1 = data.chat.title
        val title2 = data1.chat.title
        val char1 = title1.firstOrNull()
        val char2 = title2.firstOrNull()

        // 如果两个首字符都是大写英文字母，按字符串顺序排序
        if (char1 != null && char1 in 'A'..'Z' && char2 != null && char2 in 'A'..'Z') {
            return title1.compareTo(title2)
        }
        // 如果 title1 首字母为英文，放在前面
        if (char1 != null && char1 in 'A'..'Z') {
            return -1
        }
        // 如果 title2 首字母为英文，放在前面
        if (char2 != null && char2 in 'A'..'Z') {
            return 1
        }

        // 其余按字符串顺序排序
        return title1.compareTo(title2)
    }

    private fun updateSelectCount(count: Int) {
        binding?.selectSettingBtn?.text = LocaleController.formatString(
            "VideoSettingSelectBtn",
            R.string.VideoSettingSelectBtn,
            count
        )
    }

    private fun openSelectChannel(view: View) {
        presentFragment(SelectChannelFragment())
    }

    override fun clearViews() {
        super.clearViews()
        selectGroupJob?.destroy()
        flowSettingJob?.destroy()
    }

    override fun createActionBar(context: Context): ActionBar {
        val actionBar = super.createActionBar(context)
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.title = LocaleController.getString("ChannelFlowSetting", R.string.ChannelFlowSetting)
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
            override fun onItemClick(id: Int) {
                // The back button reports id -1; other item ids are ignored.
                if (id == -1) {
                    finishFragment()
                }
            }
        })
        return actionBar
    }

    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        when (id) {
            // Reloads from the database and redraws both the row and the count button.
            NotificationCenter.refreshChannelSelectCount -> {
                initData()
            }

            else -> {
                /*no op*/
            }
        }
    }


    private fun initView(view: View) {
        binding = LayoutChannelSettingBinding.bind(view)
        val bg = Theme.getColor(Theme.key_windowBackgroundWhite)
        binding?.selectSettingTitle?.setBackgroundColor(bg)
        binding?.selectSettingRoot?.setBackgroundColor(bg)
        // The base fragment uses fragmentView as its content, so it must point at the bound root.
        fragmentView = binding?.root

        binding?.apply {
            selectSettingTitle.text =
                LocaleController.getString("ChannelSettingSelectTitle", R.string.ChannelSettingSelectTitle)
            // Shows 0 until initData supplies the real count.
            selectSettingBtn.text = LocaleController.formatString(
                "VideoSettingSelectBtn",
                R.string.VideoSettingSelectBtn,
                0
            )
            // The flow-setting section stays hidden, although its texts are still filled in below.
            channelFlowSettingTitle.visibility = View.GONE
            channelFlowSetting.visibility = View.GONE
            channelFlowSettingBtnDes.text =
                LocaleController.getString("ChannelFlowUpdatDesc", R.string.ChannelFlowUpdatDesc)
            channelFlowSettingBtn.text =
                LocaleController.getString("RefreshVideoFlowUpdateLocation", R.string.RefreshVideoFlowUpdateLocation)
            selectSettingRoot.setOnClickListener {
                openSelectChannel(it)
            }
        }

    }

    override fun onFragmentCreate(): Boolean {
        // Registered before the view exists, so an early notification runs initData while binding
        // is null, and it does nothing.
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.refreshChannelSelectCount)
        return super.onFragmentCreate()
    }

    override fun onFragmentDestroy() {
        super.onFragmentDestroy()
        selectGroupJob?.destroy()
        flowSettingJob?.destroy()

        // Cache settings are reported each time this screen is destroyed.
        StatsReporter.reportCacheSettings()

        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.refreshChannelSelectCount)
    }

    override fun onViewInflated(view: View) {
        // Must run before initData, which finds its coroutine scope through binding.
        initView(view)
        initData()
    }

}
