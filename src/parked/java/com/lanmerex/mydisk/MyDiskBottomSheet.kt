/*
 * Shows a bottom sheet for one disk folder in one of two modes, chosen by sheetType at
 * construction: saving a shared folder, or copying or sending its share link. The layout is
 * inflated in init, and each button launches a coroutine on the root view's scope that calls
 * MyDiskManager with folderId, so folderId must be assigned before any tap. Sending to a chat
 * fetches the link, keeps it in curShareFolderResponse, dismisses the sheet and opens a chat
 * picker with this sheet as its delegate. didSelectDialogs later reads that stored response to
 * prefill the opened chat, and a non-cancelable loading dialog covers each link fetch.
 */
package com.lanmerex.mydisk

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.StringRes

import com.lanmerex.common.viewScope

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.telegram.messenger.DialogObject
import org.telegram.messenger.MessagesStorage
import org.telegram.messenger.R
import org.telegram.messenger.databinding.MyDiskBottomSheetBinding
import org.telegram.ui.ActionBar.AlertDialog
import org.telegram.ui.ActionBar.BaseFragment
import org.telegram.ui.ActionBar.BottomSheet
import org.telegram.ui.ChatActivity
import org.telegram.ui.Components.BulletinFactory
import org.telegram.ui.Components.Forum.ForumUtilities
import org.telegram.ui.DialogsActivity
import org.telegram.ui.TopicsFragment

class MyDiskBottomSheet(private var sheetType: Int, val baseFragment: BaseFragment) :
    BottomSheet(baseFragment.context, true), DialogsActivity.DialogsActivityDelegate {
    //分享文件夹


    private lateinit var binding: MyDiskBottomSheetBinding
    /**
     * Each sheet owns its own manager, whose messagesController is also used for the chat-open
     * check in didSelectDialogs.
     */
    private val myDiskManager = MyDiskManager()

    var folderId = ""
    private var loadingDialog: AlertDialog? = null
    /**
     * Written only by shareToChat after a non-empty link arrives, and read later by
     * didSelectDialogs.
     */
    private var curShareFolderResponse: ShareFolderResponse? = null

    init {
        // createView must run here because it assigns the lateinit binding and wires the button
        // listeners before the sheet can be shown.
        setCustomView(createView(context))
    }

    private fun createView(context: Context): View {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        binding = MyDiskBottomSheetBinding.inflate(inflater, null, false)
        initView()
        return binding.root
    }

    private fun initView() {
        // type 1: save the shared folder instead of showing the share-link actions
        if (sheetType == 1) {
            binding.shareLinkGroup.visibility = View.GONE
            binding.saveToMyDisk.visibility = View.VISIBLE
        } else {
            binding.shareLinkGroup.visibility = View.VISIBLE
            binding.saveToMyDisk.visibility = View.GONE
        }
        binding.copyLink.setOnClickListener { doCopyLink() }
        binding.saveToMyDisk.setOnClickListener { saveToMyDisk() }
        binding.shareToChat.setOnClickListener { shareToChat() }
    }

    private fun shareToChat() {
        binding.root.viewScope.launch(Dispatchers.Main) {
            showLoading();
            // The result may be null; only a non-empty shareUrl moves on to the picker, otherwise
            // the loader is hidden and the sheet stays open.
            val result = myDiskManager.getShareLink(folderId);
            if (result?.shareUrl?.isNotEmpty() == true) {
                curShareFolderResponse = result;
                val arg = Bundle()
                arg.putBoolean("onlySelect", true)
                arg.putInt("dialogsType", 3)
                arg.putInt("messagesCount", 1)
                arg.putInt("hasPoll", 0)
                arg.putBoolean("hasInvoice", false)
                arg.putBoolean("canSelectTopics", true)

                // The sheet is dismissed before the picker appears, but the picker keeps this
                // instance as its delegate, so didSelectDialogs still runs here and can read the
                // stored response.
                dismiss()

                val fragment = DialogsActivity(arg)
                fragment.setDelegate(this@MyDiskBottomSheet)
                baseFragment.presentFragment(fragment)
            }
            // Reached on both paths, so the loader closes whether or not a link came back.
            hideLoading();
        }
    }

    private fun showLoading() {
        // Each call builds a new dialog and overwrites the field, so hideLoading only closes the
        // latest one; each coroutine pairs its show and hide calls.
        loadingDialog = AlertDialog(context, 3).also {
            it.setCanCancel(false);
        };
        loadingDialog?.show();
    }

    private fun hideLoading() {
        loadingDialog?.dismiss();
    }

    private fun saveToMyDisk() {
        binding.root.viewScope.launch(Dispatchers.Main) {
            val b = myDiskManager.addShareFolder(folderId);
            // addShareFolder yields a nullable Boolean; only an explicit true closes the sheet and
            // finishes the host fragment, while null or false leaves both open without any
            // message.
            if (b != null && b) {
                dismiss();
                baseFragment.finishFragment();
            }
        }
    }

    private fun doCopyLink() {
        binding.root.viewScope.launch(Dispatchers.Main) {
            showLoading();
            val result = myDiskManager.getShareLink(folderId);
            // The loader is hidden before the result is checked, so it also closes when no link is
            // returned.
            hideLoading();
            if (result?.shareUrl?.isNotEmpty() == true) {
                dismiss();
                val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("Label", result?.shareUrl)
                clipboard.setPrimaryClip(clip)
                showGlobalToast(R.string.copy_share_link_suc)
            }
        }
    }

    private fun showGlobalToast(@StringRes res: Int) {
        // With the safe calls, nothing is shown if either global() or the built bulletin is null.
        BulletinFactory.global()?.createSimpleBulletin(
            R.raw.folder_share,
            context.getString(res)
        )?.show()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }

    override fun didSelectDialogs(
        fragment: DialogsActivity?,
        dialogs: java.util.ArrayList<MessagesStorage.TopicKey>?,
        message: CharSequence?,
        param: Boolean,
        topicsFragment: TopicsFragment?,
    ): Boolean {

        // Only the first selected dialog is used; a null or empty selection returns false.
        if (dialogs == null || dialogs.isEmpty()) {
            return false;
        }
        val key = dialogs[0];
        val dialogId = key.dialogId
        val args = Bundle()
        // Encrypted chats are addressed by their encrypted chat id and skip the open check; a user
        // dialog keeps its id, and any other dialog passes the negated id, e.g. dialogId -100
        // gives chat_id 100.
        if (DialogObject.isEncryptedDialog(dialogId)) {
            args.putInt("enc_id", DialogObject.getEncryptedChatId(dialogId))
        } else {
            if (DialogObject.isUserDialog(dialogId)) {
                args.putLong("user_id", dialogId)
            } else {
                args.putLong("chat_id", -dialogId)
            }
            // When the chat cannot be opened, the selection still counts as handled and no chat is
            // presented.
            if (!myDiskManager.messagesController.checkCanOpenChat(args, fragment)) {
                return true
            }
        }
        args.putBoolean("historyPreloaded", false)

        // Fills the chat from the response stored by shareToChat; if that is null, both keys are
        // put with null values.
        args.putCharSequence("senderText", curShareFolderResponse?.content);
        args.putString("shareUrl", curShareFolderResponse?.shareUrl);

        val chatActivity = ChatActivity(args)
        // A nonzero topicId opens that forum topic and takes the picker off the stack.
        if (key.topicId != 0L) {
            ForumUtilities.applyTopic(chatActivity, key)
            fragment?.removeSelfFromStack()
        }

        baseFragment.presentFragment(chatActivity, true);
        return true;
    }

    companion object {
    }
}
