/*
 * Shows a fixed create-playlist row whose tap opens a NameInputDialog. PlaylistCreateListener
 * handles the dialog's confirm and cancel. On confirm, the trimmed name is checked and passed to
 * MusicManager.addPlayList. When its callback delivers a non-null FolderInfo, a toast is shown in
 * layoutContainer and an updatePlayList notification is posted for the selected account. The
 * holder keeps the current dialog in inputDialog, which the listener reads for the text and later
 * dismisses.
 */
package app.music.select

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import app.music.sync.MusicManager
import app.music.sync.PlaylistActions
import app.ui2.NameInputDialog
import com.lanmerex.TmExApp.adapter.BaseViewHolder
import com.lanmerex.mydisk.FolderInfo
import login.LoginConfirmListener
import org.telegram.messenger.LocaleController
import org.telegram.messenger.NotificationCenter
import org.telegram.messenger.R
import org.telegram.messenger.UserConfig
import org.telegram.messenger.databinding.ViewCreatePlaylistBinding

class PlaylistCreateHolder(
    private val parentView: ViewGroup,
    val layoutContainer: FrameLayout?
) : BaseViewHolder(ViewCreatePlaylistBinding.inflate(LayoutInflater.from(parentView.context), parentView, false).root) {
    private val binding = ViewCreatePlaylistBinding.bind(itemView)
    var inputDialog: NameInputDialog? = null

    override fun onBindData(data: Any?) {
        bindTitle(data as String)
    }

    /**
     * The title is only handed to the base bind. The label text always comes from the localized
     * string.
     */
    fun bindTitle(title: String) {
        super.onBindData(title)
        binding.tvCreatePlaylist.setText(
            LocaleController.getString("LanmerexCreatePlayList", R.string.LanmerexCreatePlayList)
        )
        binding.createCell.setOnClickListener {
            // A dialog that is still showing is dismissed before a new one is built, so repeated
            // taps never stack dialogs.
            if (this.inputDialog != null && (inputDialog?.isShowing == true)) {
                inputDialog?.dismiss()
                inputDialog = null
            }
            inputDialog = NameInputDialog(parentView.context)
            inputDialog?.apply {
                this.title = LocaleController.getString("LanmerexCreatePlayList", R.string.LanmerexCreatePlayList)
                // The limit of 20 matches the length check in onConfirm.
                limit = 20
                hint =
                    LocaleController.getString(
                        "LanmerexInputPlayListName",
                        R.string.LanmerexInputPlayListName
                    )
                listener = PlaylistCreateListener(this@PlaylistCreateHolder)
                show()
            }
        }
    }

    class PlaylistCreateListener(private val holder: PlaylistCreateHolder) :
        LoginConfirmListener {
        override fun onCancel() {
            holder.inputDialog?.dismiss()
        }

        override fun onConfirm() {
            val text = holder.inputDialog?.getInputText()
            // A null dialog or null text ends confirm without dismissing the dialog. For example,
            // "  ab  " trims to "ab" and passes. An all-space entry trims to empty and returns
            // early, which leaves the dialog open.
            val name = text?.trim() ?: return
            if (name.isEmpty() || name.length > 20) {
                return
            }
            MusicManager.getInstance().addPlayList(name, {
                createPlaylist(
                    name,
                    it as FolderInfo?
                )
            })

            // The dialog is dismissed right after the request is made, without waiting for the
            // callback. The outcome is only reported later by the toast.
            holder.inputDialog?.dismiss()
        }

        private fun createPlaylist(name: String, folder: FolderInfo?) {
            // With a null folder, no toast is shown and no notification is posted.
            if (folder != null) {
                PlaylistActions.showToast(
                    holder.layoutContainer,
                    LocaleController.formatString(R.string.LanmerexCreatedPlayList, name), true
                )
                val notificationCenter = NotificationCenter.getInstance(UserConfig.selectedAccount)
                notificationCenter.postNotificationName(NotificationCenter.updatePlayList)
            }
        }
    }
}
