/*
 * Wraps a MusicInfoDao so that every call taking an id or row list is split into batches of at
 * most 100, with one delegate call per batch. Calls without lists pass straight through. Nothing
 * here groups the batches into one transaction.
 */
package app.music.sync

import app.music.model.MusicInfoLight
import app.music.model.MusicInfoWithMessage
import com.lanmerex.music.dao.Message
import com.lanmerex.music.dao.MusicInfo
import com.lanmerex.music.dao.MusicInfoDao
import java.util.LinkedList
import kotlin.math.min

class BatchedMusicInfoDao(private val dao: MusicInfoDao) : MusicInfoDao {
    // Runs the action on chunks of at most 100 elements
    private fun <T> List<T>.forEachChunk(action: (List<T>) -> Unit) {
        val list = this
        // A list under 100 is handed over as is, so an empty list still makes one delegate call
        // with the empty list.
        if (list.size < 100) action(list) else {
            // One buffer is reused for every chunk and cleared after each action, so the delegate
            // must not keep the list it receives.
            val tmp = ArrayList<T>(100)
            var idx = 0
            while (idx < list.size) {
                // End of the next chunk: for 250 elements the chunks cover 0–99, 100–199 and
                // 200–249.
                val num = min(idx + 100, list.size)
                while (idx < num) tmp.add(list[idx++])
                action(tmp)
                tmp.clear()
            }
        }
    }

    override fun deleteAllInFolder(folderId: String) = dao.deleteAllInFolder(folderId)

    override fun deleteAllMessage() = dao.deleteAllMessage()

    override fun deleteAllMessageIn(ids: List<String>) = ids.forEachChunk { dao.deleteAllMessageIn(it) }

    override fun deleteAllMusic() = dao.deleteAllMusic()

    override fun deleteAllMusicInFolder(folderId: List<String>) =
        folderId.forEachChunk { dao.deleteAllMusicInFolder(it) }

    override fun deleteByFidsUnderParentFid(parentFid: String, fids: List<String>) =
        fids.forEachChunk { dao.deleteByFidsUnderParentFid(parentFid, it) }

    override fun deleteMessagesAfter(offset: Int) = dao.deleteMessagesAfter(offset)

    override fun deleteMessagesBeforeCt(ct: Long) = dao.deleteMessagesBeforeCt(ct)

    override fun getAllFolderIds(): List<String>? = dao.getAllFolderIds()

    override fun getAllMessageData(groupMsgPairs: List<String>): List<String>? = LinkedList<String>().let { result ->
        var isNull = false
        groupMsgPairs.forEachChunk {
            val gots = dao.getAllMessageData(it)
            if (gots == null) isNull = true else result.addAll(gots)
        }
        // Null from any chunk makes the whole result null, discarding rows gathered from the other
        // chunks.
        if (isNull) null else result
    }

    override fun getFolderAllMusic(parentFid: String): List<MusicInfoWithMessage>? = dao.getFolderAllMusic(parentFid)

    override fun getFolderAllMusicLight(parentFid: String): List<MusicInfoLight>? =
        dao.getFolderAllMusicLight(parentFid)

    override fun getMessageCount(): Int = dao.getMessageCount()

    override fun getMusicLink(parentFid: String, fid: String): String? = dao.getMusicLink(parentFid, fid)

    override fun insertAllMessage(messages: List<Message>) =
        messages.forEachChunk { dao.insertAllMessage(it) }

    override fun insertAllMusic(musicInfos: List<MusicInfo>) =
        musicInfos.forEachChunk { dao.insertAllMusic(it) }

    override fun updateCt(ids: List<String>, ct: Long) = ids.forEachChunk { dao.updateCt(it, ct) }
}
