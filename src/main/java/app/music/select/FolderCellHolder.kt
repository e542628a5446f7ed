/*
 * Binds a FolderInfo to a playlist row showing a cover, the name, the file count and a round
 * select box. Taps and long presses go to the FolderCellListener found in the domain context.
 * Check mode, read from the listener, comes first and toggles selection by adapter position.
 * Outside check mode, openMode decides what a tap does: open the folder when true, or add music to
 * it when false. updateItem with flag 0 refreshes only the select box, so check state can change
 * without a full rebind.
 */
package app.music.select

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lanmerex.TmExApp.adapter.BaseViewHolder
import com.lanmerex.TmExApp.adapter.DomainContext
import com.lanmerex.mydisk.FolderInfo
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.messenger.databinding.ViewPlaylistCellBinding
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.Components.AvatarDrawable

class FolderCellHolder(
    parent: ViewGroup,
    var openMode: Boolean
) : BaseViewHolder(ViewPlaylistCellBinding.inflate(LayoutInflater.from(parent.context), parent, false).root) {

    val binding = ViewPlaylistCellBinding.bind(itemView)

    /**
     * The cast runs on each access, so the domain context must implement FolderCellListener before
     * any bind or click.
     */
    private val listener: FolderCellListener
        get() = mDomainContext as FolderCellListener

    init {
        binding.selectBox.setDrawBackgroundAsArc(14)
        binding.selectBox.setColor(
            Theme.key_radioBackgroundChecked,
            Theme.key_radioBackgroundChecked,
            Theme.key_windowBackgroundWhite
        )
    }

    override fun onBindData(data: Any) {
        bindFolder(data as FolderInfo)
    }

    override fun onUpdate(data: Any, flag: Int) {
        updateItem(data as FolderInfo, flag)
    }

    fun updateItem(item: FolderInfo, flag: Int) {
        super.onUpdate(item, flag)
        if (flag == 0) {
            updateSelectBox(item)
        }
    }

    fun bindFolder(item: FolderInfo) {
        super.onBindData(item)
        // A folder with stat 1 gets the fixed like cover, and its long press never calls
        // showActionModel. Other folders get an AvatarDrawable cover built by genCover from the
        // name's hashCode (0 for a null name) and the name itself.
        if (item.stat == 1) {
            binding.ivAvatar.setImageResource(R.drawable.icon_like_cover)
        } else {
            val avatarDrawable = AvatarDrawable()
            avatarDrawable.setTextSize(AndroidUtilities.dp(16f))
            avatarDrawable.genCover(
                item.name?.hashCode() ?: 0,
                item.name, true
            )
            binding.ivAvatar.setImageDrawableWithRoundRadius(avatarDrawable, AndroidUtilities.dp(4f))
        }
        binding.tvTitle.setText(item.name)
        binding.tvMusicNum.setText(
            String.format(LocaleController.getString("LanmerexFileCount", R.string.LanmerexFileCount), item.fileCount)
        )
        updateSelectBox(item)
        // Taps are handled in a fixed order, decided at tap time: check mode first, then openMode,
        // and addMusic only when both are false.
        binding.root.setOnClickListener {
            if (listener.isCheckModel()) {
                listener.autoCheck(item, adapterPosition)
                return@setOnClickListener
            }
            if (openMode) {
                listener.open(item)
                return@setOnClickListener
            }
            listener.addMusic(item)
        }
        if (openMode) {
            // The long press is always consumed by returning true, even when no action is shown,
            // for example in check mode or on the stat 1 folder.
            binding.root.setOnLongClickListener {
                if (!listener.isCheckModel() && item.stat != 1) {
                    listener.showActionModel(item, adapterPosition)
                }
                return@setOnLongClickListener true
            }
        }
    }

    fun updateSelectBox(item: FolderInfo) {
        // Outside check mode the box is set to GONE, so it takes no space in the row. In check
        // mode it is made visible and set to the listener's isCheck result, with true as the
        // second argument.
        val flag = listener.isCheckModel()
        if (flag) {
            binding.selectBox.visibility = View.VISIBLE
            binding.selectBox.setChecked(listener.isCheck(item), true)
            return
        }
        binding.selectBox.visibility = View.GONE
    }

    interface FolderCellListener : DomainContext {
        fun open(item: FolderInfo)

        fun addMusic(item: FolderInfo)

        fun isCheckModel(): Boolean

        fun isCheck(item: FolderInfo): Boolean

        fun autoCheck(item: FolderInfo, position: Int)

        fun showActionModel(item: FolderInfo, position: Int)
    }
}
