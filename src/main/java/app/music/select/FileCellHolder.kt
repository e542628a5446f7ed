/*
 * Builds a full-width recycler row around a MusicCellView with 12dp side padding, binds a FileInfo
 * into it, and sends every tap to the FileCellListener that the adapter supplies as the domain
 * context. bindData sets up the whole cell and all of its handlers. updateData refreshes only the
 * part chosen by a flag: -1 for the check and selection state, 1 for the file details and -2 for
 * the like mark. The holder reports itself to the listener when it is bound and when it is
 * recycled.
 */
package app.music.select

import android.view.ViewGroup
import app.music.dialog.MusicCellView
import com.lanmerex.TmExApp.adapter.BaseViewHolder
import com.lanmerex.TmExApp.adapter.DomainContext
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.mydisk.FileInfo

class FileCellHolder(parent: ViewGroup) : BaseViewHolder(
    MusicCellView(parent.context).apply {
        setPadding(AutoSizeEtx.dp(12.0f), 0, AutoSizeEtx.dp(12.0f), 0)
        layoutParams =
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
) {

    val cellView: MusicCellView = itemView as MusicCellView

    // The cast runs on every access, so mDomainContext must implement FileCellListener before any
    // bind, update or recycle. Otherwise a ClassCastException is thrown.
    private val listener: FileCellListener
        get() = mDomainContext as FileCellListener

    init {
        cellView.setCheckThumbInMessage(true)
    }

    override fun onBindData(data: Any) {
        bindData(data as FileInfo)
    }

    override fun onUpdate(data: Any, flag: Int) {
        updateData(data as FileInfo, flag)
    }

    override fun onRecycler() {
        super.onRecycler()
        listener.onItemRemoved(this)
    }

    fun updateData(data: FileInfo, flag: Int) {
        super.onUpdate(data, flag)
        // Any other flag does only the base update. For flag -1, the last argument passed is true,
        // where bindData passes false.
        when (flag) {
            -1 -> {
                cellView.updateActionState(
                    listener.isCheckModel(),
                    listener.isAllChecked(),
                    listener.isSelected(data),
                    true
                )
            }

            1 -> {
                cellView.bindFileInfo(data)
            }

            -2 -> {
                cellView.setLikeStatue(listener.isLiked(data))
            }
        }
    }

    fun bindData(data: FileInfo) {
        super.onBindData(data)
        cellView.bindMusic(data, data.filename, data.author)
        // Check mode is read when the tap happens, not when the row is bound. Switching modes
        // therefore changes what a tap does without a rebind: in check mode onCheck runs,
        // otherwise onOpen.
        cellView.setOnClickListener {
            if (listener.isCheckModel()) {
                listener.onCheck(data)
            } else {
                listener.onOpen(data)
            }
        }
        cellView.setLikeStatue(listener.isLiked(data))
        cellView.setOnLikeClickListener {
            listener.onLike(data)
        }
        cellView.updateActionState(
            listener.isCheckModel(),
            listener.isAllChecked(),
            listener.isSelected(data),
            false
        )
        cellView.setOnAddClickListener {
            listener.onMoreClick(data)
        }
        // Returning true consumes the long press, so it is not also treated as a click.
        cellView.setOnLongClickListener {
            listener.onItemLongClick(data)
            return@setOnLongClickListener true
        }
        listener.onItemAdded(this)
    }

    interface FileCellListener : MusicSelectListener, DomainContext {
        fun onOpen(data: FileInfo)
        fun onCheck(data: FileInfo)
        fun onLike(data: FileInfo)
        fun onMoreClick(data: FileInfo)
        fun onItemLongClick(data: FileInfo)

        fun isCheckModel(): Boolean

        fun isSelected(data: FileInfo): Boolean

        fun isAllChecked(): Boolean

        fun isLiked(data: FileInfo): Boolean

    }
}
