/*
 * Decides whether Telegram messages can be saved to the user's network disk and sends them there,
 * and also handles shared disk folders. Save requests turn messages into FileInfo entries after
 * canSaveToDisk filters them. The upload runs as a coroutine in externalScope on ioDispatcher, and
 * a success notice is then shown from showAddResult. Folder links are parsed by extractFolderId
 * and opened as a FolderActivity on top of the given fragment. The chat and account lookups always
 * read UserConfig.selectedAccount at the moment they run.
 */
package app.disk.api

import android.os.Bundle
import android.util.SparseArray
import android.widget.Toast
import app.net.await.awaitCall
import app.net.await.successBody
import app.repository.BaseRepository
import com.lanmerex.mydisk.AddFileRequest
import com.lanmerex.mydisk.AddShareFolderRequest
import com.lanmerex.label_manage.CommonResponse
import com.lanmerex.mydisk.FileInfo
import com.lanmerex.mydisk.ShareFolderRequest
import com.lanmerex.mydisk.ShareFolderResponse
import com.lanmerex.mydisk.pager.FolderActivity
import java.net.URLDecoder
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.telegram.messenger.AccountInstance
import org.telegram.messenger.ApplicationLoader
import org.telegram.messenger.ChatObject
import org.telegram.messenger.DialogObject
import org.telegram.messenger.LocaleController
import org.telegram.messenger.MessageObject
import org.telegram.messenger.R
import org.telegram.messenger.UserConfig
import org.telegram.tgnet.TLRPC
import org.telegram.ui.ActionBar.BaseFragment
import org.telegram.ui.Components.BulletinFactory

/**
 * Every upload is launched in externalScope rather than in the caller's scope, and the network
 * call itself runs on ioDispatcher.
 */
class MyDiskSaver(
    private val ioDispatcher: CoroutineDispatcher,
    private val externalScope: CoroutineScope
) : BaseRepository() {
    /**
     * Resolved once, when the instance is built, and reused by every request.
     */
    private val diskApi: DiskApi = getCachedService(DiskApi::class.java)

    /**
     * This is a getter, not a stored value, so a change of the selected account takes effect on
     * the next access.
     */
    val messagesController3
        get() = AccountInstance.getInstance(UserConfig.selectedAccount).messagesController

    private val messagesStorage3
        get() = AccountInstance.getInstance(UserConfig.selectedAccount).messagesStorage

    /**
     * 是否可以保存到网盘
     */
    fun canSaveToDisk(message: MessageObject?, chat: TLRPC.Chat?): Boolean {
        if (message == null) {
            return false
        }
        val document = message.document
        val media = MessageObject.getMedia(message.messageOwner)
        // The chat passed in wins; if it is null, the chat is looked up from the message's dialog,
        // and with no chat at all the answer is false.
        val currentChat = chat ?: getChatOfMessage(message) ?: return false
        // All of these must hold: the message is not sponsored, the chat is a public channel, the
        // message has a document or media, and its media type is known.
        return !message.isSponsored && ChatObject.isChannel(currentChat) && ChatObject.isPublic(currentChat) && (document != null || media != null) &&
                message.getMediaType() != MessageKind.UNKOWN
    }

    /**
     * Returns null when successBody yields null, so callers must tell null apart from false.
     */
    suspend fun addShareFolder(folderId: String?): Boolean? {
        val request = AddShareFolderRequest(folderId.orEmpty())
        val addSharedFolderCall = diskApi.addSharedFolder(request)
        val addSharedFolderResp = addSharedFolderCall.awaitCall().successBody<CommonResponse>()
        return addSharedFolderResp?.success
    }

    fun addSaveMenuItems(
        message: MessageObject?,
        chat: TLRPC.Chat?,
        items: ArrayList<Any>,
        options: ArrayList<Any>,
        icons: ArrayList<Any>
    ) {
        // Nothing is appended unless both arguments are non-null and the message passes
        // canSaveToDisk.
        if (message != null && chat != null && canSaveToDisk(message, chat)) {
            items.add(LocaleController.getString("save_to_my_disk", R.string.save_to_my_disk))
            // The three lists are always appended together, which keeps the label, option id and
            // icon at the same index.
            options.add(100002)
            icons.add(R.drawable.save_to_my_disk)
        }
    }

    fun openFolderUrl(url: String, baseFragment: BaseFragment): Boolean {
        if (url.isEmpty()) {
            return false
        }
        val folderId = extractFolderId(url)
        if (folderId.isEmpty()) {
            return false
        }
        return openFolder(folderId, baseFragment)
    }

    fun getChatOfMessage(message: MessageObject): TLRPC.Chat? {
        val did = message.dialogId
        if (!DialogObject.isChatDialog(did)) {
            return null
        }
        // The dialog id is negated to get the chat id. The in-memory controller is checked first,
        // then storage is used as the fallback.
        return messagesController3.getChat(-did) ?: messagesStorage3.getChat(-did)
    }

    suspend fun addFilesToFolder(folderId: String?, list: List<FileInfo>): Boolean {
        // Removes the files from the folder: sends a JSON body with folderId and the fid of each
        // file. A null response or a null success flag gives false.
        return diskApi.removeFiles(
            JSONObject().apply {
                put("folderId", folderId)
                put("fileIds", list.map { it.fid })
            }
        )?.success ?: false

    }

    fun extractFolderId(url: CharSequence?): String {
        if (url.isNullOrBlank()) {
            return ""
        }
        val param = "folderId="
        // The value after the first "folderId=" up to the next "&" is taken and then URL-decoded;
        // for example, "...?folderId=a%20b&x=1" gives "a b". Without the marker the result is "".
        val startIndex = url.indexOf(param).takeIf { it != -1 } ?: return ""
        val length = param.length + startIndex
        val s = url.subSequence(length, url.indexOf('&', length).takeIf { it != -1 } ?: url.length).toString()
        return try {
            URLDecoder.decode(s, "UTF-8")
        } catch (e: IllegalArgumentException) {
            ""
        }
    }

    /**
     * 保存消息到网盘
     */
    fun saveMessages(messageObject: List<MessageObject>) {
        if (messageObject.isEmpty()) return
        // The chat of the first message is used to check every message in the list. If that
        // message is not in a chat, nothing happens.
        val chat = getChatOfMessage(messageObject[0]) ?: return
        val resultList = ArrayList<FileInfo>()
        for (message in messageObject) {
            if (canSaveToDisk(message, chat)) {
                resultList.add(message.toFileInfo())
            }
        }
        if (resultList.isEmpty()) {
            // Passing true shows a system Toast instead of a bulletin.
            showToast(R.string.no_support_to_save_my_disk, true)
            return
        }
        externalScope.launch(ioDispatcher) {
            val result = addFilesToDisk(resultList)
            // The message is only shown when the result is true; a false or null result passes
            // silently.
            showAddResult(result, true)
        }
    }

    suspend fun shareFolder(folderId: String?): ShareFolderResponse? {
        val request = ShareFolderRequest(folderId.orEmpty())
        val shareFolderResp = diskApi.shareFolder(request).awaitCall().successBody<ShareFolderResponse>()
        return shareFolderResp
    }

    suspend fun addFilesToDisk(fileInfo: List<FileInfo>): Boolean? {
        val request = AddFileRequest("", fileInfo)
        val result = diskApi.addFiles(request).awaitCall().successBody<CommonResponse>()
        return result?.success
    }

    fun saveMessage(messageObject: MessageObject?, chat: TLRPC.Chat?) {
        if (messageObject == null || chat == null) return
        val message = messageObject.toFileInfo()
        val files = ArrayList<FileInfo>()
        files.add(message)
        externalScope.launch(ioDispatcher) {
            val result = addFilesToDisk(files)
            showAddResult(result)
        }
    }

    fun saveSelectedMessages(selectedMessagesIds: Array<SparseArray<MessageObject>>, chat: TLRPC.Chat?) {
        if (selectedMessagesIds.isNotEmpty() && chat != null) {
            val resultList = ArrayList<FileInfo>()
            // Reads only the first two sparse arrays of selectedMessagesIds, taking every value in
            // each.
            for (a in 0 until 2) {
                val selectedMessage = selectedMessagesIds[a]
                val size = selectedMessage.size()
                for (a1 in 0 until size) {
                    val messageEntry = selectedMessage.valueAt(a1)
                    if (canSaveToDisk(messageEntry, chat)) {
                        resultList.add(messageEntry.toFileInfo())
                    }
                }
            }
            if (resultList.isEmpty()) {
                showToast(R.string.no_support_to_save_my_disk)
                return
            }
            externalScope.launch(ioDispatcher) {
                val result = addFilesToDisk(resultList)
                showAddResult(result)
            }
        } else {
            showToast(R.string.no_support_to_save_my_disk)
        }
    }

    private fun showAddResult(result: Boolean?, show: Boolean = false) {
        // Launches again in externalScope's own context, without ioDispatcher, before the toast or
        // bulletin is shown.
        if ((result == true)) {
            externalScope.launch {
                val msg = R.string.add_file_to_my_disk_suc_toast
                if (show) {
                    Toast.makeText(ApplicationLoader.applicationContext, msg, Toast.LENGTH_SHORT).show()
                } else {
                    showToast(msg)
                }
            }
        }
    }

    private fun showToast(msg: Int, show: Boolean = false) {
        if (show) {
            Toast.makeText(ApplicationLoader.applicationContext, msg, Toast.LENGTH_SHORT).show()
        } else {
            // If BulletinFactory.global() returns null, the safe calls skip the bulletin.
            BulletinFactory.global()?.createSimpleBulletin(R.raw.folder_share, LocaleController.getString(msg))?.show()
        }
    }


    fun openFolder(folderId: String?, baseFragment: BaseFragment): Boolean {
        val args = Bundle()
        args.putString(FolderActivity.getFolderIdKey(), folderId)
        // The folder id travels in the Bundle under FolderActivity.argumentKey, and the result of
        // presentFragment is returned unchanged.
        return baseFragment.presentFragment(FolderActivity(args))
    }

    companion object {
    }
}
