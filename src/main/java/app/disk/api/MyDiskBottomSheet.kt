/*
 * Shows a bottom sheet for the folder at folderPath that either saves it to the user's disk or
 * shares it by link. For SHARE_TYPE_FILE only the save action is visible; for any other type,
 * copying the link and sharing to a chat are visible instead. Each action launches a main-thread
 * coroutine on the root view's scope and calls MyDiskSaver. Sharing to a chat keeps the share
 * response, closes the sheet and opens a chat picker with this sheet as its delegate.
 * didSelectDialogs later reads that kept response to prefill the chosen chat.
 */
package app.disk.api

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import app.scope.ViewScopes
import app.ui2.DrawableFactory
import app.ui2.SkinViewHelper
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.mydisk.ShareFolderResponse
import java.util.ArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.telegram.messenger.DialogObject
import org.telegram.messenger.LocaleController
import org.telegram.messenger.MessagesStorage
import org.telegram.messenger.R
import org.telegram.messenger.databinding.MyDiskBottomSheetBinding
import org.telegram.ui.ActionBar.AlertDialog
import org.telegram.ui.ActionBar.BaseFragment
import org.telegram.ui.ChatActivity
import org.telegram.ui.Components.BulletinFactory
import org.telegram.ui.Components.Forum.ForumUtilities
import org.telegram.ui.DialogsActivity
import org.telegram.ui.TopicsFragment

/**
 * shareType is read only in initView, which runs once the layout is inflated, so changing it
 * afterwards does not change which buttons show; folderPath is read each time an action runs.
 */
class MyDiskBottomSheet(
    var shareType: Int,
    val baseFragment: BaseFragment,
) : BaseInflatedBottomSheet(
    R.layout.my_disk_bottom_sheet,
    baseFragment.context
), DialogsActivity.DialogsActivityDelegate {
    companion object {
        const val SHARE_TYPE_FILE = 1
    }

    /**
     * Assigned in onViewInflated; any use before the layout has been inflated throws.
     */
    private lateinit var binding: MyDiskBottomSheetBinding

    private var detached = false
    /**
     * Kept from the last successful shareToChat so that didSelectDialogs, which runs after the
     * picker returns, can pass its content and URL to the chat.
     */
    private var shareFolderResponse: ShareFolderResponse? = null
    private var progressDialog: AlertDialog? = null

    /**
     * Built lazily because its fallback scope needs binding.root. It prefers the activity's scope,
     * so its work is tied to the activity rather than to this sheet's view.
     */
    private val viewModel by lazy {
        MyDiskSaver(
            Dispatchers.IO,
            ViewScopes.getActivityScope(baseFragment.parentActivity) ?: ViewScopes.getViewScope(binding.root)
        )
    }

    var folderPath = ""

    private fun showProgressDialog() {
        // Not cancelable, so the spinner stays until dismissProgressDialog runs; each call
        // replaces the stored reference with a new dialog.
        progressDialog = AlertDialog(context, AlertDialog.ALERT_TYPE_SPINNER).apply {
            setCanCancel(false)
        }
        progressDialog?.show()
    }

    private fun dismissProgressDialog() {
        progressDialog?.dismiss()
    }

    private fun initView() {
        binding.title.text = LocaleController.getString("my_disk_bottom_sheet_title", R.string.my_disk_bottom_sheet_title)
        binding.copyLink.text = LocaleController.getString("copy_link", R.string.copy_link)
        binding.shareToChat.text = LocaleController.getString("share_to_chat", R.string.share_to_chat)
        binding.saveToMyDisk.text = LocaleController.getString("save_disk", R.string.save_disk)

        // Files offer only saving; any other share type offers only the link actions.
        if (shareType == SHARE_TYPE_FILE) {
            binding.shareLinkGroup.visibility = View.GONE
            binding.saveToMyDisk.visibility = View.VISIBLE
        } else {
            binding.shareLinkGroup.visibility = View.VISIBLE
            binding.saveToMyDisk.visibility = View.GONE
        }
        binding.copyLink.setOnClickListener {
            copyLink()
        }
        binding.saveToMyDisk.setOnClickListener {
            saveToDisk()
        }
        binding.shareToChat.setOnClickListener {
            shareToChat()
        }
        val skinViewHelper = SkinViewHelper
        skinViewHelper.applyRippleBackground(binding.shareToChat)
        skinViewHelper.applyRippleBackground(binding.saveToMyDisk)
    }

    private fun copyLink() {
        ViewScopes.getViewScope(binding.root).launch(Dispatchers.Main) {
            showProgressDialog()
            val response = viewModel.shareFolder(folderPath)
            val url = response?.shareUrl
            // The spinner closes before the URL check, so a null or empty URL leaves the sheet
            // open with nothing copied and no message.
            dismissProgressDialog()
            if (url.isNullOrEmpty().not()) {
                dismiss()
                val clipboardManager =
                    context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("Label", url)
                clipboardManager.setPrimaryClip(clip)
                showBulletin(R.string.copy_share_link_suc)
            }
        }
    }

    private fun saveToDisk() {
        ViewScopes.getViewScope(binding.root).launch(Dispatchers.Main) {
            // Only an explicit true counts as success; false or null leaves the sheet open.
            val isSuccess = viewModel.addShareFolder(folderPath)
            if (isSuccess == true) {
                // 保存到网盘，
                dismiss()
                // A successful save closes both the sheet and the hosting fragment.
                baseFragment.finishFragment()
            }
        }
    }

    private fun shareToChat() {
        ViewScopes.getViewScope(binding.root).launch(Dispatchers.Main) {
            showProgressDialog()
            val response = viewModel.shareFolder(folderPath)
            val url = response?.shareUrl
            // On a missing URL nothing is presented, and shareFolderResponse keeps whatever value
            // it had before.
            if (url.isNullOrEmpty().not()) {
                shareFolderResponse = response
                val args = Bundle()
                args.putBoolean("onlySelect", true)
                args.putInt("dialogsType", 3)
                args.putInt("messagesCount", 1)
                args.putInt("hasPoll", 0)
                args.putBoolean("hasInvoice", false)
                args.putBoolean("canSelectTopics", true)
                // The sheet is dismissed before the picker is pushed, but the picker keeps this
                // object as its delegate, so didSelectDialogs still runs afterwards.
                dismiss()
                val dialogsActivity = DialogsActivity(args)
                dialogsActivity.setDelegate(this@MyDiskBottomSheet)
                baseFragment.presentFragment(dialogsActivity)
            }
            // Runs on both paths; when the share succeeded, this happens after the picker has been
            // presented.
            dismissProgressDialog()
        }
    }

    private fun showBulletin(res: Int) {
        BulletinFactory.global()?.createSimpleBulletin(R.raw.folder_share, LocaleController.getString(res))?.show()
    }

    // 快速分享
    override fun didSelectDialogs(
        dialogsFragment: DialogsActivity?,
        dids: ArrayList<MessagesStorage.TopicKey?>?,
        message: CharSequence?,
        param: Boolean,
        notify: Boolean,
        scheduleDate: Int,
        scheduleRepeatPeriod: Int,
        topicsFragment: TopicsFragment?
    ): Boolean {
        // Only the first selected dialog is used; a null or empty selection returns false.
        if (dids != null && dids.isNotEmpty()) {
            val topicKey = dids[0]
            val dialog_id = topicKey!!.dialogId
            val args = Bundle()
            if (DialogObject.isEncryptedDialog(dialog_id)) {
                args.putInt("enc_id", DialogObject.getEncryptedChatId(dialog_id))
            } else {
                if (DialogObject.isUserDialog(dialog_id)) {
                    args.putLong("user_id", dialog_id)
                } else {
                    // Group dialogs are opened by negating the dialog ID, so a dialog ID of -100
                    // becomes chat_id 100.
                    args.putLong("chat_id", -dialog_id)
                }
                // Encrypted chats skip this check. When opening is refused, the selection is still
                // reported as handled.
                if (!viewModel.messagesController3.checkCanOpenChat(args, dialogsFragment)) {
                    return true
                }
            }
            args.putBoolean("historyPreloaded", false)
            // Both values come from the response stored by shareToChat and are null if no share
            // has succeeded.
            args.putCharSequence("senderText", shareFolderResponse?.content)
            args.putString("shareUrl", shareFolderResponse?.shareUrl)
            val chatActivity = ChatActivity(args)
            // A nonzero topic ID opens the chat inside that topic and removes the picker from the
            // back stack.
            if (topicKey.topicId != 0L) {
                ForumUtilities.applyTopic(chatActivity, topicKey)
                dialogsFragment?.removeSelfFromStack()
            }
            baseFragment.presentFragment(chatActivity, true)
            return true
        }
        return false
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        detached = true
    }

    override fun onViewInflated(view: View) {
        binding = MyDiskBottomSheetBinding.bind(view)
        binding.copyLink.background = DrawableFactory.createRoundedDrawable(
            ContextCompat.getColor(context, R.color.chat_inFileBackground),
            AutoSizeEtx.dpf2(8f),
        )
        initView()
    }
}
