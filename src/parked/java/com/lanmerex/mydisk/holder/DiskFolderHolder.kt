/*
 * Shows one FolderInfo as a disk folder row: a localized title built from the origin username, a
 * short leading label taken from that name, and a check mark for the selection state. Taps and
 * long presses go to the DiskActivity.HolderServer context. onUpdate changes only the check mark
 * through payloads, without a full rebind.
 */
package com.lanmerex.mydisk.holder

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import com.lanmerex.TmExApp.adapter.SuperViewHolder
import com.lanmerex.mydisk.FolderInfo
import com.lanmerex.mydisk.pager.DiskActivity
import org.telegram.messenger.Emoji
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.messenger.databinding.ItemDiskFolderBinding

class DiskFolderHolder(parent: ViewGroup) :
    SuperViewHolder<DiskActivity.HolderServer, FolderInfo>(
        LayoutInflater.from(parent.context).inflate(R.layout.item_disk_folder, parent, false)
    ) {

    private val binding = ItemDiskFolderBinding.bind(itemView)

    init {
        itemView.isHapticFeedbackEnabled = false
    }

    override fun onBindData(data: FolderInfo) {
        super.onBindData(data)
        // A null username gives an empty title argument and an empty leading label.
        val name = data.originUsername

        binding.folderName.text = String.format(
            LocaleController.getString("disk_folder_suffix", R.string.disk_folder_suffix),
            name ?: ""
        )
        if (name != null) {
            binding.folderNameFirst.text = takeFirstCharacter(name)
        } else {
            binding.folderNameFirst.text = ""
        }

        // The initial check-mark state comes from the context. Later changes can arrive through
        // onUpdate payloads.
        binding.folderCheck.isVisible = mDomainContext.isSelected(data)

        itemView.setOnClickListener {
            mDomainContext.clickDisk(data)
        }

        itemView.setOnLongClickListener {
            mDomainContext.selectDisk(data)
            return@setOnLongClickListener true
        }

    }

    override fun onUpdate(data: FolderInfo, payload: Int) {
        super.onUpdate(data, payload)
        // payload 1 shows the check mark, payload 2 hides it
        when (payload) {
            // Payload values other than 1 and 2 leave the check mark unchanged.
            1 -> {
                binding.folderCheck.isVisible = true
            }

            2 -> {
                binding.folderCheck.isVisible = false
            }
        }
    }

    @Suppress("SpellCheckingInspection")
    private fun takeFirstCharacter(str: String): String {
        var emojis: ArrayList<Emoji.EmojiSpanRange>? = Emoji.parseEmojis(str)

        emojis?.takeIf { it.isNotEmpty() && it[0].start == 0 }?.run {
            return str.substring(0, this[0].end)
        } ?: let {
            val length = str.offsetByCodePoints(0, 1.coerceAtMost(str.codePointCount(0, str.length)))
            return str.substring(0, length)
        }

    }


}
