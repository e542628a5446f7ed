/*
 * Shows the account's channels as a checklist so the user can choose which ones are marked
 * subscribed in the timeline. onViewInflated binds the layout, builds the action bar and list,
 * then loads the channels on the IO dispatcher. It sorts them, keeps a copied snapshot in channels
 * and hands the originals to the adapter. Row clicks and the select-all box change the adapter
 * items directly. Saving or leaving compares those items with the snapshot by position: saving
 * writes only the differences, stores the select-all flag, posts a notification and closes.
 */
package com.lanmerex.explore.timeline.selectchannel

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import app.channelselect.ChannelSelectAdapter
import com.lanmerex.channel.ChannelSettingData
import com.lanmerex.explore.bean.ChannelData
import com.lanmerex.recentplay.BaseLoadingFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.recentplay.ItemClickListener
import org.telegram.group.R
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.LocaleController
import org.telegram.messenger.MessagesController
import org.telegram.messenger.NotificationCenter
import org.telegram.messenger.UserConfig
import org.telegram.messenger.Utilities
import org.telegram.messenger.regular.databinding.LayoutFragmentSelectChannelsBinding
import org.telegram.messenger.timeline.TimeLineTgDbHelper
import org.telegram.ui.ActionBar.ActionBar
import org.telegram.ui.ActionBar.AlertDialog
import app.db.migration.ChannelRepository
import scope.viewScope
import app.ui2.SkinViewHelper
import app.util2.UiHelper

class SelectChannelFragment : BaseLoadingFragment(null, R.layout.layout_fragment_select_channels) {

    /**
     * Assigned in onViewInflated; any use before that throws because the property is lateinit.
     */
    private lateinit var viewBinding: LayoutFragmentSelectChannelsBinding
    private var adapter: ChannelSelectAdapter? = null
    /**
     * Lazy, so the helper is first built inside loadChannels' IO coroutine.
     */
    private val dbHelper by lazy { TimeLineTgDbHelper(messagesStorage, messagesController) }

    // Snapshot of the loaded channels, used to detect what the user changed
    private var channels: List<ChannelData> = emptyList()

    private fun initViews() {
        setupActionBar()
        setupRecycler()

        viewBinding.run {
            all.text = LocaleController.getString(R.string.All)
            tvConfirm.text = LocaleController.getString(R.string.AutoDeleteConfirm)
            // Every item gets the opposite of the box's old state: if the box was unselected, all
            // items become subscribed and the count becomes channels.size.
            selectBoxGroup.setOnClickListener {
                val isSelected = selectBox.isSelected
                selectBox.isSelected = !isSelected
                adapter?.getItems()?.filterIsInstance<ChannelData>()?.forEach { it.isSubscribedInTimeline = !isSelected }
                refreshSelectionState()
                // A full refresh is needed because any row may have changed.
                adapter?.notifyDataSetChanged()
            }
            SkinViewHelper.applyRippleBackground(tvConfirm)
            tvConfirm.setOnClickListener { saveSelection() }
        }
    }

    private fun setupActionBar() {
        actionBar.run {
            setBackButtonImage(R.drawable.ic_ab_back)
            setAllowOverlayTitle(true)
            setTitle(LocaleController.getString("select_channel", R.string.select_channel))
            setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
                override fun onItemClick(id: Int) {
                    // Only id -1 is handled; with unsaved differences the user must choose to save
                    // or discard before leaving.
                    if (id == -1) {
                        if (collectChanges().isNotEmpty()) {
                            showSaveConfirmDialog()
                        } else {
                            finishFragment()
                        }
                    }
                }
            })
            setCastShadows(false)
        }
    }

    private fun showSaveConfirmDialog() {
        AlertDialog.Builder(parentActivity).run {
            setMessage(
                AndroidUtilities.replaceTags(
                    LocaleController.getString(
                        "channel_select_ask_content",
                        R.string.channel_select_ask_content
                    )
                )
            )
            // Discard closes without writing anything; the adapter's edits are simply dropped.
            setNegativeButton(
                LocaleController.getString(
                    "PassportDiscard",
                    R.string.PassportDiscard
                )
            ) { _, _ ->
                finishFragment()
            }
            setPositiveButton(LocaleController.getString("Save", R.string.Save)) { _, _ ->
                saveSelection()
            }
            showDialog(create())
        }
    }

    // Joined channels newest first, then the rest by title
    private fun sortChannels(channels: List<ChannelData>): List<ChannelData> {
        // A joinDate of -1 marks a channel that is not joined. Joined channels sort by descending
        // joinDate, so 200 comes before 100.
        val joinedChannels =
            channels.filter { it.joinDate != -1L }.sortedWith { a, b -> b.joinDate.compareTo(a.joinDate) }
        val unJoinedChannels =
            channels.filter { it.joinDate == -1L }.sortedWith { a, b ->
                a.chat.title.compareWith(
                    b.chat.title
                )
            }
        return joinedChannels + unJoinedChannels
    }

    // Titles starting with a Latin capital letter sort before all others
    private fun String.compareWith(other: String): Int = when {
        // Example: "Apple" vs "banana" gives -1, so Apple comes first. "apple" vs "Zeta" gives 1,
        // so Zeta comes first. An empty title has no first char and uses plain compareTo.
        this.firstOrNull() in 'A'..'Z' && other.firstOrNull() in 'A'..'Z' -> this.compareTo(
            other
        )
        this.firstOrNull() in 'A'..'Z' -> -1
        other.firstOrNull() in 'A'..'Z' -> 1
        else -> this.compareTo(other)
    }

    private fun updateSelectedCount(count: Int) {
        viewBinding.run {
            selectedCount.text =
                String.format(UiHelper.getLocalizedString(context, R.string.channel_selected), count)
            // The box is ticked only when every channel is counted; with zero channels, 0 == 0
            // also ticks it.
            selectBox.isSelected = count == channels.size
        }
    }

    private fun loadChannels() {
        viewBinding.root.viewScope.launch(Dispatchers.IO) {
            val data = dbHelper.getAllChannelAndUpdateSettings()
            val sortedData = sortChannels(data)
            // copy() gives the snapshot separate objects, so toggling adapter items leaves the
            // loaded values intact for collectChanges.
            channels = sortedData.map { it.copy() }
            withContext(Dispatchers.Main) {
                // The second argument is true only when no channels were loaded.
                changeLoadingState(false, sortedData.isEmpty())
                adapter?.setData(sortedData)
                refreshSelectionState()
            }
        }
    }

    override fun getContainerView(): ViewGroup = viewBinding.container

    private fun collectChanges(): List<ChannelSettingData> {
        // Pairs snapshot and adapter items by position, so both lists must keep the same order;
        // zip stops at the shorter list, and a null adapter yields no changes. Example: a channel
        // loaded as false and now true gives ChannelSettingData(chatId, true).
        val changes = adapter?.getItems()?.filterIsInstance<ChannelData>().let { newList ->
            channels.zip(newList ?: emptyList()) { old, new ->
                if (old.isSubscribedInTimeline != new.isSubscribedInTimeline) {
                    ChannelSettingData(old.chatId, new.isSubscribedInTimeline)
                } else {
                    null
                }
            }
        }.filterNotNull()
        return changes
    }

    private fun refreshSelectionState() {
        // Counts the adapter's current state, not the snapshot; a missing adapter counts as 0.
        val count = adapter?.getItems()?.filterIsInstance<ChannelData>()?.count { it.isSubscribedInTimeline } ?: 0
        updateSelectedCount(count)
    }

    private fun setupRecycler() {
        adapter = ChannelSelectAdapter()
        val manager = LinearLayoutManager(context)
        viewBinding.channelRecycler.run {
            itemAnimator = null
            adapter = this@SelectChannelFragment.adapter
            layoutManager = manager
        }
        adapter?.setListener(object : ItemClickListener {
            // The listener only recomputes the count and the select-all state from the items.
            override fun onItemClick(position: Int) {
                refreshSelectionState()
            }
        })
    }

    private fun saveSelection() {
        val changes = collectChanges()
        // The flag is stored whether or not anything changed; commit() writes synchronously.
        val allSelected = viewBinding.selectBox.isSelected
        MessagesController.getMainSettings(UserConfig.selectedAccount).edit()
            .putBoolean("select_all_channel", allSelected).commit()
        // updateChannels and then setSubscriptionState(true) run off the main thread, not tied to
        // this closing screen's view; refreshChannelSelectCount is posted once they are stored, so
        // its observers read the new selection after the selection screen closes.
        Utilities.globalQueue.postRunnable {
            if (changes.isNotEmpty()) {
                ChannelRepository.updateChannels(changes)
                ChannelRepository.setSubscriptionState(true)
            }
            AndroidUtilities.runOnUIThread { NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.refreshChannelSelectCount) }
        }
        finishFragment()
    }


    override fun onViewInflated(view: View) {
        // The binding must exist before initViews, and initViews must create the adapter before
        // loadChannels fills it.
        viewBinding = LayoutFragmentSelectChannelsBinding.bind(view)
        initViews()
        loadChannels()
    }
}
