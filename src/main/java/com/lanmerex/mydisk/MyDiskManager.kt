/*
 * Saves Telegram channel messages to a remote disk service and opens disk folders from links,
 * using the MyDiskApi service obtained from BaseRepository. The save entry points filter messages
 * with canShowSaveMyDiskItem and turn each accepted one into a FileInfo with covertMsgToFileInfo.
 * They then send the batch through requestAddFile on an IO coroutine and switch to the main thread
 * to show a success message. Each network wrapper runs a blocking execute() inside apiCall,
 * records a failure to Crashlytics and rethrows it, then logs it in an outer catch and returns
 * null. Chat, storage and controller lookups use whichever account is selected at the time of the
 * call.
 */
package com.lanmerex.mydisk

import android.os.Bundle
import android.util.SparseArray
import android.widget.Toast

import com.google.android.gms.common.util.Base64Utils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.lanmerex.TmExApp.netconfig.CatchException
import com.lanmerex.TmExtApp.api.repository.BaseRepository
import com.lanmerex.bean.ImgSt
import com.lanmerex.download.FileOwnerConverter
import com.lanmerex.mydisk.pager.FolderActivity

import java.net.URLDecoder

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONObject
import org.telegram.messenger.AccountInstance
import org.telegram.messenger.ApplicationLoader
import org.telegram.messenger.ChatObject
import org.telegram.messenger.DialogObject
import org.telegram.messenger.FileLog
import org.telegram.messenger.LocaleController
import org.telegram.messenger.MessageObject
import org.telegram.messenger.MessagesController
import org.telegram.messenger.MessagesStorage
import org.telegram.messenger.R
import org.telegram.messenger.UserConfig
import org.telegram.tgnet.TLRPC
import org.telegram.ui.ActionBar.BaseFragment
import org.telegram.ui.Components.BulletinFactory

class MyDiskManager : BaseRepository() {

    /**
     * One service instance is created when the manager is built and is shared by every request
     * method below.
     */
    private val myDiskApi = getService(MyDiskApi::class.java)

    /**
     * Returns the response body, or null when the body is empty or any step throws; the inner
     * catch only records the error before the outer catch turns it into null.
     */
    suspend fun getShareLink(folderId: String): ShareFolderResponse? {
        return try {
            apiCall {
                val response = try {
                    myDiskApi.shareFolder(
                        ShareFolderRequest(folderId)
                    ).execute()
                } catch (e: Throwable) {
                    FirebaseCrashlytics.getInstance().recordException(CatchException("sharefolder-$e", e))
                    throw e
                }
                response.body()
            }
        } catch (e: Throwable) {
            FileLog.e(e)
            null
        }
    }

    /**
     * Has no try/catch, so network errors reach the caller; true only when the response's success
     * is exactly true, and a null response or null flag gives false.
     */
    suspend fun deleteFile(folderId: String?, list: List<FileInfo>): Boolean {
        val jsonObject = JSONObject()
        jsonObject.put("folderId", folderId)
        // Only the fid of each entry is sent, as a JSON array.
        jsonObject.put("fileIds", list.map { it.fid })
        return myDiskApi.deleteFile(jsonObject)?.success == true
    }

    /**
     * Three outcomes: the body's success flag, null when the body or flag is missing, and null
     * when the call throws.
     */
    suspend fun addShareFolder(folderId: String): Boolean? {
        return try {
            apiCall {
                val response = try {
                    myDiskApi.addShareFolder(AddShareFolderRequest(folderId)).execute()
                } catch (e: Throwable) {
                    FirebaseCrashlytics.getInstance().recordException(CatchException("addShareFolder-$e", e))
                    throw e
                }
                response.body()?.success
            }
        } catch (e: Throwable) {
            FileLog.e(e)
            null
        }
    }

    /**
     * Returns false without navigating when the url is empty, has no folderId parameter, or holds
     * a malformed escape; otherwise returns whatever presentFragment reports.
     */
    fun checkToNativeDiskPage(url: String, baseFragment: BaseFragment): Boolean {
        if (url.isEmpty()) {
            return false
        }
        val folderId = getFolderId(url)
        if (folderId.isNullOrEmpty()) {
            return false
        }
        return toFolderActivity(folderId, baseFragment)
    }

    /**
     * The folder id is passed under the key FolderActivity itself supplies, so the two sides agree
     * on the key name.
     */
    private fun toFolderActivity(s: String, fragment: BaseFragment): Boolean {
        val args = Bundle()
        args.putString(FolderActivity.getFolderIdKey(), s)
        return fragment.presentFragment(FolderActivity(args))
    }

    /**
     * Returns the value after the first "folderId=" up to the next "&", URL-decoded, or "" when
     * the marker is absent. For example, "x?folderId=ab%2Fc&a=1" gives "ab/c". A malformed
     * %-escape also gives "".
     */
    private fun getFolderId(url: CharSequence?): String {
        if (url.isNullOrBlank()) {
            return ""
        }
        var result = ""
        if (url.indexOf("folderId=").apply {
                if (this != -1) {
                    result = try {
                        URLDecoder.decode(
                            url.subSequence(
                                this + ("folderId=").length,
                                url.indexOf('&', this).takeIf { it != -1 } ?: url.length
                            ).toString(), "UTF-8"
                        )
                    } catch (e: IllegalArgumentException) {
                        ""
                    }
                }
            } != -1) {
            return result
        }
        return result
    }

    /**
     * Chat dialogs carry negative ids, so -did is the chat id; the in-memory controller is asked
     * first, then storage; non-chat dialogs give null.
     */
    private fun getCurrentChat(messageObject: MessageObject): TLRPC.Chat? {
        return (messageObject.dialogId).let { did ->
            (if (DialogObject.isChatDialog(did)) {
                getMessagesController().getChat(-did)
                    ?: getMessagesStorage().getChat(-did)
            } else null)
        }
    }

    /**
     * Adds one entry to each of the three lists together, so they stay index-aligned for the
     * caller's menu; nothing is added when either argument is null or the message is not eligible.
     */
    fun checkShowSaveMyDiskItem(
        messageObject: MessageObject?,
        currentChat: TLRPC.Chat?,
        items: ArrayList<CharSequence>,
        options: ArrayList<Int>,
        icons: ArrayList<Int>
    ) {
        if (messageObject == null || currentChat == null) {
            return
        }
        if (canShowSaveMyDiskItem(messageObject, currentChat)) {
            items.add(LocaleController.getString("save_to_my_disk", R.string.save_to_my_disk))
            options.add(100002)
            icons.add(R.drawable.save_to_my_disk)
        }
    }

    /**
     * The topic id and chat come from the first message and are applied to every message in the
     * list; if that chat cannot be resolved the method returns without any message to the user.
     */
    fun saveMsgListToMyDisk(messageObject: List<MessageObject>) {
        if (messageObject.isEmpty()) {
            return
        }
        val topicId = MessageObject.getTopicId(
            UserConfig.selectedAccount,
            messageObject[0].messageOwner,
            false
        )
        val currentChat = getCurrentChat(messageObject[0]) ?: return
        val list = messageObject.mapNotNull { msg ->
            if (canShowSaveMyDiskItem(msg, currentChat)) {
                covertMsgToFileInfo(msg, currentChat, topicId)
            } else null
        }
        if (list.isEmpty()) {
            showToast(R.string.no_support_to_save_my_disk, useSystem = true)
        } else {
            // Results here use a system Toast rather than a bulletin.
            GlobalScope.launch(Dispatchers.IO) {
                val requestAddFile = requestAddFile(list)
                showAddFileToast(requestAddFile, useSystem = true)
            }
        }
    }

    /**
     * Reads the SparseArrays at indexes 0 and 1 and merges their eligible messages in that order;
     * an empty array, a null chat or no eligible message shows the unsupported bulletin.
     */
    fun saveMsgListToMyDisk(
        selectedMessagesIds: Array<SparseArray<MessageObject>>,
        currentChat: TLRPC.Chat?,
        topicId: Long
    ) {
        if (selectedMessagesIds.isEmpty() || currentChat == null) {
            showToast(R.string.no_support_to_save_my_disk)
            return
        }
        val list = arrayListOf<FileInfo>()
        for (a in 0..1) {
            val size: Int = selectedMessagesIds[a].size()
            for (b in 0 until size) {
                val messageObject = selectedMessagesIds[a].valueAt(b)
                if (canShowSaveMyDiskItem(messageObject, currentChat)) {
                    list.add(covertMsgToFileInfo(messageObject, currentChat, topicId))
                }
            }
        }
        if (list.isEmpty()) {
            showToast(R.string.no_support_to_save_my_disk)
            return
        }
        GlobalScope.launch(Dispatchers.IO) {
            val requestAddFile = requestAddFile(list)
            showAddFileToast(requestAddFile)
        }
    }

    /**
     * Only an explicit true shows anything; false and null stay silent. The toast is posted to
     * Main because callers run on an IO coroutine.
     */
    private fun showAddFileToast(requestAddFile: Boolean?, useSystem: Boolean = false) {
        if (requestAddFile == true) {
            GlobalScope.launch(Dispatchers.Main) {
                showToast(R.string.add_file_to_my_disk_suc_toast, useSystem = useSystem)
            }
        }
    }

    /**
     * A system Toast needs only the application context, while the bulletin path silently does
     * nothing when no global BulletinFactory exists.
     */
    private fun showToast(res: Int, useSystem: Boolean = false) {
        if (useSystem) {
            Toast.makeText(
                ApplicationLoader.applicationContext,
                res,
                Toast.LENGTH_SHORT
            ).show()
        } else {
            BulletinFactory.global()?.createSimpleBulletin(
                R.raw.folder_share,
                ApplicationLoader.applicationContext.getString(res)
            )?.show()
        }
    }

    /**
     * Unlike the batch methods, no eligibility filter is applied here and nothing is shown on
     * failure.
     */
    fun saveSingleMsgToMyDisk(
        messageObject: MessageObject?,
        currentChat: TLRPC.Chat?,
        topicId: Long
    ) {
        if (messageObject == null || currentChat == null) {
            return
        }
        val fileInfo = covertMsgToFileInfo(messageObject, currentChat, topicId)
        val list = arrayListOf(fileInfo)
        GlobalScope.launch(Dispatchers.IO) {
            val requestAddFile = requestAddFile(list)
            showAddFileToast(requestAddFile)
        }
    }

    private fun covertMsgToFileInfo(
        msg: MessageObject,
        currentChat: TLRPC.Chat,
        topicId: Long
    ): FileInfo {
        val username = ChatObject.getPublicUsername(currentChat)
        val messagesStorage = getMessagesController()

        val url = "http://${messagesStorage.linkPrefix}/$username${
            if (topicId != 0L) {
                "/${topicId}"
            } else {
                ""
            }
        }" + "/${msg.id}"

        // The message's own dialog id is sent as groupId, alongside the message id, to identify
        // the source message.
        val dialogId: Long = msg.messageOwner.dialog_id
        val id: Int = msg.id

        val messageOwner = msg.messageOwner

        // The converted file-owner bytes are Base64-encoded; when the converter returns null, data
        // is sent as "".
        val encode =
            FileOwnerConverter.fromFileOwner(messageOwner)?.let { Base64Utils.encode(it) }


        val fileTitle = msg.getFileTitle()
        val fromName = msg.getFromName().toString()

        val img = ImgSt()
        // fid is left empty and the sender's name fills both description and author.
        return FileInfo(
            fid = "",
            msgId = id,
            groupId = dialogId,
            unitToken = 0L,
            title = fileTitle,
            imgUrl = img,
            description = fromName,
            filename = fileTitle,
            link = url,
            author = fromName,
            data = encode ?: "",
            msgType = msg.diskType().type,
            ct = null,
        )
    }

    /**
     * Resolved on every call from the selected account, so switching accounts changes which
     * storage and controller are used.
     */
    private fun getMessagesStorage(): MessagesStorage {
        return AccountInstance.getInstance(UserConfig.selectedAccount).getMessagesStorage()
    }

    fun getMessagesController(): MessagesController {
        return AccountInstance.getInstance(UserConfig.selectedAccount).messagesController
    }

    /**
     * Sends the whole list in one AddFileRequest and returns the success flag, or null on a
     * missing body or any exception, following the same record-then-log pattern as the other
     * wrappers.
     */
    private suspend fun requestAddFile(list: List<FileInfo>): Boolean? {
        return try {
            apiCall {
                val response = try {
                    myDiskApi.addFileToMyDisk(AddFileRequest("", list)).execute()
                } catch (e: Throwable) {
                    FirebaseCrashlytics.getInstance().recordException(CatchException("addFileToMyDisk-$e", e))
                    throw e
                }
                response.body()?.success
            }
        } catch (e: Throwable) {
            FileLog.e(e)
            null
        }
    }

    // Only non-sponsored documents or media from public channels with a known disk type can be saved.
    fun canShowSaveMyDiskItem(messageObject: MessageObject?, chat: TLRPC.Chat?): Boolean {
        if (messageObject == null) {
            return false
        }
        val document = messageObject.document
        val media = MessageObject.getMedia(messageObject.messageOwner)
        // When no chat is passed, it is resolved from the message's dialog; an unknown chat makes
        // the message ineligible.
        val currentChat = chat ?: getCurrentChat(messageObject) ?: return false
        return !messageObject.isSponsored && ChatObject.isChannel(currentChat) && ChatObject.isPublic(currentChat)
                && (document != null || media != null) && messageObject.diskType() != MyDiskFileType.UNKOWN
    }

    companion object

}
