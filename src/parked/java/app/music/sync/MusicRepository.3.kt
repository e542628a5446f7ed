/*
 * Resolves music file entries into decoded message objects. It first tries the local message store
 * and otherwise fetches the files by id from the music API. Each stored or fetched payload is
 * Base64-decoded, built into a MessageObject and put in a map keyed by dialog and message id. That
 * map is handed to the callback on the dispatcher supplied by NetworkProbeManager. Network results
 * are then written back to the store, while cache hits only trigger a size refresh through
 * MusicSizeControl.
 */
package app.music.sync

import com.lanmerex.music.GetMusicByFidsParam
import com.lanmerex.music.UpdateMessageHandlerWarp
import com.lanmerex.music.dao.Message
import com.lanmerex.mydisk.FileInfo
import com.lanmerex.widget.NoResultCallbackException
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedList
import app.build.Base64Utils
import app.cache.format.MessageByteConverter
import app.ids.NetworkProbeManager
import app.music.model.MusicSizeControl
import app.translate2.MessageKey
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.telegram.messenger.FileLog
import org.telegram.messenger.MessageObject

class MusicRepository {

    /**
     * Runs as an extension on the caller's scope, so the callback launches become children of that
     * scope. The function returns after scheduling the callback and doing any store work.
     */
    private suspend fun CoroutineScope.syncMusicFiles(
        isCache: Boolean,
        files: List<FileInfo>?,
        musicRepository: MusicRepository,
        clientID: String,
        source: String,
        onBatchFinished: (Any?) -> Unit
        ) {

        // Answer from the local message store when every requested file is found there.
        if (isCache) {
            val hashMap = HashMap<MessageKey, UpdateMessageHandlerWarp>()
            val needDomSync: LinkedList<String> = LinkedList<String>()

            // Only files lacking payload data or a message object are looked up. The key is
            // groupId followed directly by msgId with no separator, so groupId 12 and msgId 345
            // give "12345".
            files?.forEach { file ->
                if (file.data.isNullOrEmpty() || file.messageObject == null) {
                    needDomSync.add("${file.groupId}${file.msgId}")
                }
            }

            val allMessageData = getMusicStore(musicRepository).getAllMessageData(needDomSync)
            val update = LinkedList<String>()
            if (allMessageData != null) {
                for (data in allMessageData) {
                    if (data.isNotEmpty()) {
                        try {
                            MessageObject.instagramUrlPattern
                            val messageObject = MessageObject(
                                musicRepository.currentAccount,
                                MessageByteConverter.toFileOwner(Base64Utils.decode(data)),
                                null as MessageObject?,
                                false,
                                false
                            )
                            // Payloads that decode to the same dialog and message id overwrite
                            // each other, so the map counts distinct messages rather than rows.
                            hashMap[MessageKey(
                                messageObject.dialogId,
                                messageObject.id,
                                0
                            )] =
                                UpdateMessageHandlerWarp(data,messageObject)
                            update.add("${messageObject.dialogId}${messageObject.id}")
                        } catch (_: Throwable) {

                        }
                    }
                }
            }

            // The cache answers only when the count of decoded messages equals the count of
            // looked-up keys. When no file needed a lookup, both counts are zero, so the method
            // returns here without invoking the callback or calling the network.
            if (hashMap.size == needDomSync.size) {
                if (hashMap.isNotEmpty()) {
                    launch(NetworkProbeManager.instance.getStateAlias().getDispatcher()) {
                        onBatchFinished.invoke(hashMap)
                    }
                }

                if(update.isNotEmpty()) {
                    MusicSizeControl.refreshSizes(getMusicStore(musicRepository), update)
                }

                return
            }
        }

        // Every file is requested by its fid, including files that already carry data.
        val ids: ArrayList<String> = ArrayList<String>(files?.size ?: 0)
        files?.forEach { file ->
            ids.add("${file.fid}")
        }

        val param = GetMusicByFidsParam(
            clientId = clientID,
            ids = ids,
            hash = source,
        )
        // A missing API or a null response ends the call with NoResultCallbackException before any
        // callback is scheduled.
        val musicApi = musicRepository.getMusicApi() ?: throw NoResultCallbackException()
        val musicResult = musicApi.getMusicByFids(param) ?: throw NoResultCallbackException()

        val resultFileMap: HashMap<MessageKey, UpdateMessageHandlerWarp> =
            HashMap<MessageKey, UpdateMessageHandlerWarp>()

        val insertList: LinkedList<Message> = LinkedList<Message>()

        musicResult.files?.forEach { file ->
            val data = file.data
            if (!data.isNullOrEmpty()) {
                try {
                    MessageObject.instagramUrlPattern

                    val messageObject = MessageObject(
                        musicRepository.currentAccount,
                        MessageByteConverter.toFileOwner(Base64Utils.decode(data)),
                        null as MessageObject?,
                        false,
                        false
                    )

                    insertList.add(
                        Message.fromMessageObject(
                            messageObject,
                            data
                        )
                    )

                    resultFileMap[MessageKey(
                        messageObject.dialogId,
                        messageObject.id,
                        0
                    )] =  UpdateMessageHandlerWarp(data,messageObject)
                } catch (_: Throwable) {

                }
            }
        }

        // The callback is scheduled before the store insert, so it may run while the insert is
        // still in progress. It receives an empty map when no payload decoded.
        launch(
            context = NetworkProbeManager.instance.getStateAlias().getDispatcher()
        ) {
            onBatchFinished.invoke(resultFileMap)
        }

        // Store write failures are only logged and never reach the caller or the callback.
        try {
            if (insertList.isNotEmpty()) {
                getMusicStore(musicRepository).insertAllMessage(insertList)
            }
        } catch (e: Throwable) {
            FileLog.e("MusicRepository error : $e")
        }
    }
}
