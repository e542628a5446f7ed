/*
 * Binds a FolderInfo into a folder row that shows a suffixed title and a one-glyph avatar built
 * from the folder's originUsername, plus a check mark. A full bind sets the check mark from the
 * listener's onFolderLongClick result. Later, onUpdate with type 1 or 2 flips it without
 * rebinding. Clicks and long clicks go to mDomainContext, which must implement
 * DiskActivity.FolderActionListener.
 */
package disk.holder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lanmerex.TmExApp.adapter.BaseViewHolder
import com.lanmerex.mydisk.FolderInfo
import com.lanmerex.mydisk.pager.DiskActivity
import kotlin.math.min
import org.telegram.messenger.Emoji
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.messenger.databinding.ItemDiskFolderBinding

class DiskFolderHolder(parent: ViewGroup) : BaseViewHolder(
    LayoutInflater.from(parent.context)
        .inflate(R.layout.item_disk_folder, parent, false)
) {

    private val binding = ItemDiskFolderBinding.bind(itemView)

    init {
        itemView.isHapticFeedbackEnabled  = false
    }

    fun updateCheckState(data: FolderInfo, type: Int) {
        super.onUpdate(data, type)
        // Type 1 shows the check mark and type 2 hides it. Any other type leaves it unchanged.
        when (type) {
            1 -> {
                binding.folderCheck.visibility = View.VISIBLE
            }
            2 -> {
                binding.folderCheck.visibility = View.GONE
            }
        }
    }

    fun bindFolderInfo(data: FolderInfo) {
        super.onBindData(data)
        val filename = data.originUsername
        binding.folderName.text = String.format(LocaleController.getString("disk_folder_suffix", R.string.disk_folder_suffix), filename ?: "")
        // A null name leaves the avatar text empty, so a recycled row does not keep the previous
        // folder's glyph.
        filename?.let {
            binding.folderNameFirst.text = getFirstGlyph(it)
        } ?: run {
            binding.folderNameFirst.text = ""
        }
        if ((mDomainContext as DiskActivity.FolderActionListener).onFolderLongClick(data)) {
            binding.folderCheck.visibility = View.VISIBLE
        } else {
            binding.folderCheck.visibility = View.GONE
        }
        itemView.setOnClickListener { handleClick(data, it) }
        itemView.setOnLongClickListener { handleLongClick(data, it) }
    }

    /**
     * Returns a whole leading emoji when one starts at index 0, so multi-code-point emoji stay
     * intact. Otherwise it returns the first code point.
     */
    fun getFirstGlyph(string: String): String {
        val arr = Emoji.parseEmojis(string)
        return if (!arr.isNullOrEmpty() && arr[0].start == 0) {
            // 是 emojis
            string.substring(0, arr[0].end)
        } else {
            // 不是 emojis
            val endIndex = string.offsetByCodePoints(0, min(string.codePointCount(0, string.length), 1))
            string.substring(0, endIndex)
        }
    }

    override fun onBindData(data: Any) {
        bindFolderInfo(data as FolderInfo)
    }

    override fun onUpdate(data: Any?, type: Int) {
        updateCheckState(data as FolderInfo, type)
    }

    private fun handleClick(data: FolderInfo, view: View) {
        (mDomainContext as DiskActivity.FolderActionListener).onFolderClick(data)
    }

    private fun handleLongClick(data: FolderInfo, view: View): Boolean {
        (mDomainContext as DiskActivity.FolderActionListener).onFolderToggle(data)
        // Consuming the long press stops a click from also firing after the toggle.
        return true
    }
}
