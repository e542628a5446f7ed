/*
 * Lets the user save media messages from public channels to a remote disk, and opens disk folders
 * from links. The entry points decide which messages qualify with canSaveToDisk and turn each
 * qualifying message into a FileInfo. They then send the whole batch in one addFiles request on
 * ioDispatcher within externalScope and report success as a toast or bulletin. Chat lookups use
 * whichever account is selected at call time, and the DiskApi service is created once per
 * controller.
 */
package app.message.media

import android.os.Bundle
import android.util.SparseArray
import android.widget.Toast
import androidx.annotation.StringRes
import network.await
import network.unwrap
import com.lanmerex.mydisk.AddFileRequest
import com.lanmerex.mydisk.AddShareFolderRequest
import com.lanmerex.mydisk.FileInfo
import com.lanmerex.mydisk.ShareFolderRequest
import com.lanmerex.mydisk.ShareFolderResponse
import com.lanmerex.mydisk.pager.FolderActivity
import java.net.URLDecoder
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import api.BaseApiService
import org.json.JSONObject
import org.telegram.messenger.AccountInstance
import org.telegram.messenger.ApplicationLoader
import org.telegram.messenger.ChatObject
import org.telegram.messenger.DialogObject
import org.telegram.messenger.LocaleController
import org.telegram.messenger.MessageObject
import org.telegram.messenger.MessagesController
import org.telegram.messenger.MessagesStorage
import org.telegram.messenger.R
import org.telegram.messenger.UserConfig
import org.telegram.tgnet.TLRPC
import org.telegram.ui.ActionBar.BaseFragment
import org.telegram.ui.Components.BulletinFactory

class DiskSaveController(private val ioDispatcher: CoroutineDispatcher, private val externalScope: CoroutineScope) : BaseApiService() {
    private val viewModel: DiskApi = getService(DiskApi::class.java)

    /**
     * Negates the dialog id to get the chat id, checks the in-memory controller first and then
     * falls back to storage; returns null for non-chat dialogs or when neither has the chat.
     */
    private fun getChatForMessage(message: MessageObject): TLRPC.Chat? {
        val dialogId = message.dialogId
        var chat: TLRPC.Chat? = null
        if (DialogObject.isChatDialog(dialogId)) {
            chat = getMessagesController3().getChat(-dialogId)
            if (chat == null) {
                chat = getMessagesStorage2().getChat(-dialogId)
            }
        }
        return chat
    }

    /**
     * Adds to all three lists together or to none, so that items, options and icons stay
     * index-aligned for the caller's menu.
     */
    fun appendSaveToDiskOption(message: MessageObject?, chat: TLRPC.Chat?, items: ArrayList<String>, options: ArrayList<Int>, icons: ArrayList<Int>) {
        if (message == null || chat == null || !canSaveToDisk(message, chat)) {
            return
        }
        items.add(LocaleController.getString("save_to_my_disk", R.string.save_to_my_disk))
        options.add(SAVE_TO_DISK)
        icons.add(R.drawable.save_to_my_disk)
    }

    /**
     * A message qualifies only if it is not sponsored, its chat is a public channel, it has a
     * document or media, and getMediaType does not give MediaType2.UNKOWN. When chat is null, the
     * chat is looked up from the message's dialog.
     */
    fun canSaveToDisk(message: MessageObject?, chat: TLRPC.Chat?): Boolean {
        // 不保存 message是空的情况
        if (message == null) {
            return false
        }

        //  获取message的document
        val document = message.document
        val media = MessageObject.getMedia(message.messageOwner)
        val resolvedChat = chat ?: getChatForMessage(message)

        return resolvedChat != null && !message.isSponsored && ChatObject.isChannel(resolvedChat) && ChatObject.isPublic(resolvedChat) && (document != null || media != null) && getMediaType(message) != MediaType2.UNKOWN
    }

    /**
     * Saves without calling canSaveToDisk, so the caller must have checked eligibility already;
     * nothing is shown when the request does not report success.
     */
    fun saveMessageToDisk(message: MessageObject?, chat: TLRPC.Chat?) {
        if (message == null || chat == null) {
            return
        }
        val info = message.toFileInfo()
        val list: MutableList<FileInfo> = ArrayList()
        list.add(info)

        externalScope.launch(ioDispatcher) {
            val addFileToDisk = addFileToDisk(list)
            showSuccessIfTrue(addFileToDisk)
        }
    }

    /**
     * Every message is checked against the chat of the first message, and the call returns
     * silently if that chat cannot be found.
     */
    fun saveMessagesToDisk(messageObject: MutableList<MessageObject>) {
        if (messageObject.isEmpty()) {
            return
        }
        val firstChat = getChatForMessage(messageObject[0]) ?: return
        val list: MutableList<FileInfo> = ArrayList()

        // 保存消息到网盘里
        for (message in messageObject) {
            if (canSaveToDisk(message, firstChat)) {
                val info = message.toFileInfo()
                list.add(info)
            }
        }

        // 没有可保存的消息，提示
        if (list.isEmpty()) {
            // Here the no-op notice is a plain Android Toast, because isTust is true, rather than
            // a bulletin.
            showToast(R.string.no_support_to_save_my_disk, true)
            return
        }

        // 在后台添加文件到网盘
        externalScope.launch(ioDispatcher) {
            val addFileToDisk = addFileToDisk(list)
            showSuccessIfTrue(addFileToDisk, true)
        }
    }

    /**
     * An empty array or a null chat shows the no-support bulletin instead of returning silently.
     */
    fun saveSelectedMessagesToDisk(selectedMessagesIds: kotlin.Array<SparseArray<MessageObject>>, chat: TLRPC.Chat?) {
        if (selectedMessagesIds.isEmpty() || chat == null) {
            showToast(R.string.no_support_to_save_my_disk)
            return
        }

        val list: MutableList<FileInfo> = ArrayList()

        // 把消息转换成文件数据，然后存储在list整体
        for (i in 0..1) {
            val size = selectedMessagesIds.get(i).size()
            for (j in 0 until size) {
                val messageObject = selectedMessagesIds.get(i).valueAt(j)
                if (canSaveToDisk(messageObject, chat)) {
                    // The non-null assertion holds because canSaveToDisk returns false for a null
                    // message.
                    list.add(messageObject!!.toFileInfo())
                }
            }
        }

        // 没有消息，弹窗提示
        if (list.isEmpty()) {
            showToast(R.string.no_support_to_save_my_disk)
            return
        }

        // 在后台添加文件到网盘
        externalScope.launch(ioDispatcher) {
            val addFileToDisk = addFileToDisk(list)
            showSuccessIfTrue(addFileToDisk)
        }
    }

    suspend fun createShareFolder(folderId: String): ShareFolderResponse? {
        val response = viewModel.shareFolder(ShareFolderRequest(folderId)).await().unwrap()
        return response
    }

    suspend fun addShareFolder(shareId: String): Boolean? {
        val response = viewModel.addSharedFolder(AddShareFolderRequest(shareId)).await().unwrap()
        return response?.success
    }

    /**
     * 添加消息到网盘
     */
    private suspend fun addFileToDisk(fileList: MutableList<FileInfo>): Boolean? {
        // Sends an empty folder id string, whereas addFilesToFolderRemote passes the caller's
        // folder id.
        val addFileRequest = AddFileRequest("", fileList)
        val response = viewModel.addFiles(addFileRequest).await().unwrap()
        val result = response?.success
        return result
    }

    /**
     * Shows nothing when the result is false or null. The launch uses externalScope's own context
     * rather than ioDispatcher, so the toast or bulletin is not created on the IO dispatcher.
     */
    private fun showSuccessIfTrue(result: Boolean?, isTust: Boolean = false) {
        if (result == true) {
            externalScope.launch() {
                val messRes: Int = R.string.add_file_to_my_disk_suc_toast
                if (isTust) {
                    Toast.makeText(ApplicationLoader.applicationContext, messRes, Toast.LENGTH_SHORT).show()
                } else {
                    showToast(messRes)
                }
            }
        }
    }

    private fun showToast(@StringRes res: Int, isTust: Boolean = false) {
        if (isTust) {
            Toast.makeText(ApplicationLoader.applicationContext, res, Toast.LENGTH_SHORT).show()
        } else {
            // Both safe calls skip the bulletin silently when there is no global factory or no
            // bulletin is created.
            BulletinFactory.global()?.createSimpleBulletin(
                R.raw.folder_share,
                LocaleController.getString(res)
            )?.show()
        }
    }

    /********************** url 解析 **********************/
    fun handleFolderLink(url: String, baseFragment: BaseFragment): Boolean {
        // 判空
        if (url.isEmpty()) {
            // Returning false tells the caller the link was not handled, as it does for links
            // without a folder id.
            return false
        }

        // 获取 folderId
        val folderId = parseFolderId(url)
        if (folderId.isEmpty()) {
            return false
        }

        // 打开网盘目录
        return openFolderFragment(folderId, baseFragment)
    }

    /**
     * 返回解析文件夹id
     */
    private fun parseFolderId(input: CharSequence?): String {
        // Takes everything after the first "folderId=" up to the end of the input and URL-decodes
        // it. For example, "x?folderId=ab%20c" gives "ab c", while "x?folderId=a&k=v" gives
        // "a&k=v".
        var folderId = ""
        if (input != null && !input.isBlank()) {
            var start = input.indexOf("folderId=")
            if (start != -1) {
                // Nine is the length of "folderId=", so start now points just past the key.
                start += 9
                folderId = try {
                    // A malformed percent escape makes decode throw IllegalArgumentException,
                    // which is turned into an empty id, so handleFolderLink returns false.
                    URLDecoder.decode(input.subSequence(start, input.length).toString(), "UTF-8")
                } catch (e: IllegalArgumentException) {
                    ""
                }
            }
        }
        return folderId
    }

    private fun openFolderFragment(folderId: String, baseFragment: BaseFragment): Boolean {
        val args = Bundle()
        args.putString(FolderActivity.ArgKeys.folderId(), folderId)
        // The result is whatever presentFragment reports, and handleFolderLink passes it on as
        // handled or not.
        return baseFragment.presentFragment(FolderActivity(args))
    }

    /********************** 网络请求 **********************/
    suspend fun addFilesToFolderRemote(folderId: String, files: List<FileInfo>): Boolean {
        // Returns false when either the response or its success flag is null.
        val fileIds = files.map { it.fid }
        val param = JSONObject()
        param.put("folderId", folderId)
        param.put("fileIds", fileIds)
        val response = viewModel.addFiles(AddFileRequest(folderId, files.toMutableList())).await().unwrap()
        return response?.success ?: false
    }

    /********************** kt 优化 **********************/
    fun getMessagesController3(): MessagesController {
        // Re-reads UserConfig.selectedAccount on each call, so after an account switch, lookups
        // follow the new account.
        return AccountInstance.getInstance(UserConfig.selectedAccount).messagesController
    }

    private fun getMessagesStorage2(): MessagesStorage {
        return AccountInstance.getInstance(UserConfig.selectedAccount).messagesStorage
    }

    companion object {
        /**
         * The option id that appendSaveToDiskOption puts in the options list, so the caller can
         * tell when this menu entry is picked.
         */
        const val SAVE_TO_DISK: Int = 100002
    }
}
