/*
 * Shows five speed options with one selected, backed by a shared speed index in global settings.
 * The companion caches the index after the first read (default 1); when the index changes, it
 * stores it under video_speed and posts videoSpeedChange. A click on an option writes that
 * option's index and refreshes the selection, which marks the matching option and calls
 * onSpeedChangeListener. The first refresh, in init, skips the listener.
 */
package com.lanmerex.explore.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater

import widget.BaseSettingLayout

import org.telegram.group.R
import org.telegram.messenger.LocaleController
import org.telegram.messenger.MessagesController
import org.telegram.messenger.NotificationCenter
import org.telegram.messenger.regular.databinding.ViewVideoSpeedOptionBinding

class VideoSpeedSettingView(
    context: Context, attrs: AttributeSet?,
) : BaseSettingLayout(context, attrs) {

    companion object {
        /**
         * Shared by every instance; it stays null until the index is first read or written.
         */
        private var cachedSpeedIndex: Int? = null

        var speedIndex: Int
            get() {
                val index = cachedSpeedIndex ?: MessagesController.getGlobalMainSettings().getInt("video_speed", 1)
                cachedSpeedIndex = index
                return index
            }
            set(value) {
                val index = cachedSpeedIndex
                // Setting the same value again neither saves nor notifies, while a first write
                // with nothing cached always does both.
                if (index == null || index != value) {
                    cachedSpeedIndex = value
                    // apply() saves asynchronously, but the cache already holds the new value, so
                    // later reads see it at once.
                    MessagesController.getGlobalMainSettings().edit().putInt("video_speed", value).apply()
                    NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.videoSpeedChange)
                }
            }
    }

    var onSpeedChangeListener: OnClickListener? = null

    private val binding: ViewVideoSpeedOptionBinding = ViewVideoSpeedOptionBinding.inflate(LayoutInflater.from(context), this)

    init {
        binding.videoSpeedOpName.text = LocaleController.getString("VideoSpeedOp", R.string.VideoSpeedOp)
        binding.videoSpeedOp1.text = LocaleController.getString(R.string.VideoSpeedOp1)
        binding.videoSpeedOp2.text = LocaleController.getString(R.string.VideoSpeedOp2)
        binding.videoSpeedOp3.text = LocaleController.getString(R.string.VideoSpeedOp3)
        binding.videoSpeedOp4.text = LocaleController.getString(R.string.VideoSpeedOp4)
        binding.videoSpeedOp5.text = LocaleController.getString(R.string.VideoSpeedOp5)

        binding.videoSpeedOp1.setOnClickListener {
            // Clicking the option that is already selected still refreshes and calls the listener,
            // even though the setter skips saving.
            speedIndex = 0
            refreshSelection()
        }

        binding.videoSpeedOp2.setOnClickListener {
            speedIndex = 1
            refreshSelection()
        }

        binding.videoSpeedOp3.setOnClickListener {
            speedIndex = 2
            refreshSelection()
        }

        binding.videoSpeedOp4.setOnClickListener {
            speedIndex = 3
            refreshSelection()
        }

        binding.videoSpeedOp5.setOnClickListener {
            speedIndex = 4
            refreshSelection()
        }
        // Runs after the click handlers are set. false keeps the listener from firing during
        // construction, when it is still null anyway.
        refreshSelection(false)
    }

    /**
     * An index outside 0 to 4 leaves no option selected.
     */
    private fun refreshSelection(notifyListener: Boolean = true) {
        val index = speedIndex
        binding.videoSpeedOp1.isSelected = index == 0
        binding.videoSpeedOp2.isSelected = index == 1
        binding.videoSpeedOp3.isSelected = index == 2
        binding.videoSpeedOp4.isSelected = index == 3
        binding.videoSpeedOp5.isSelected = index == 4
        if (notifyListener) {
            onSpeedChangeListener?.onClick(this)
        }
    }

}
