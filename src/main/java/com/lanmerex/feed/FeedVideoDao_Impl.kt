package com.lanmerex.feed

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import androidx.room.CoroutinesRoom
import androidx.room.RoomDatabase
import androidx.sqlite.db.SimpleSQLiteQuery
import java.util.concurrent.Callable

/**
 * What Room would generate for FeedVideoDao over TimelineDatabase's feed_video_data table: writes
 * run in a transaction (REPLACE where the interface asks for it, else ABORT), reads map each row
 * to a FeedVideoData; every call runs on Room's executors as a suspend call.
 */
class FeedVideoDao_Impl(private val db: RoomDatabase) : FeedVideoDao {

    private suspend fun write(block: () -> Unit) {
        CoroutinesRoom.execute(db, true, Callable {
            db.beginTransaction()
            try {
                block()
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        })
    }

    private suspend fun <T> read(sql: String, args: List<Any?>, map: (Cursor) -> T): T =
        CoroutinesRoom.execute(db, false, Callable { db.query(SimpleSQLiteQuery(sql, args.toTypedArray())).use(map) })

    private fun values(v: FeedVideoData) = ContentValues().apply {
        put("mid", v.mid)
        put("channelId", v.channelId)
        put("isWatched", if (v.isWatched) 1 else 0)
        put("date", v.date)
        put("messageData", v.messageData)
        put("durations", v.durations)
        put("width", v.width)
        put("height", v.height)
        put("isVertical", if (v.isVertical) 1 else 0)
        put("size", v.size)
    }

    private suspend fun insertRows(rows: List<FeedVideoData>, conflict: Int) = write {
        rows.forEach { db.openHelper.writableDatabase.insert(TABLE, conflict, values(it)) }
    }

    private suspend fun updateRows(rows: List<FeedVideoData>) = write {
        rows.forEach {
            db.openHelper.writableDatabase.update(TABLE, SQLiteDatabase.CONFLICT_ABORT, values(it),
                "mid = ? AND channelId = ?", arrayOf<Any>(it.mid, it.channelId))
        }
    }

    private fun Cursor.row(): FeedVideoData {
        fun col(name: String) = getColumnIndexOrThrow(name)
        return FeedVideoData(
            getInt(col("mid")), getLong(col("channelId")), getInt(col("isWatched")) != 0, getInt(col("date")),
            if (isNull(col("messageData"))) null else getBlob(col("messageData")), getLong(col("durations")),
            getInt(col("width")), getInt(col("height")), getInt(col("isVertical")) != 0, getLong(col("size")),
        )
    }

    private fun Cursor.rows(): List<FeedVideoData> = ArrayList<FeedVideoData>(count).also { while (moveToNext()) it.add(row()) }

    private fun Cursor.firstInt(): Int = if (moveToFirst()) getInt(0) else 0

    private fun marks(n: Int) = List(n) { "?" }.joinToString(",")

    override suspend fun insert(feedVideo: FeedVideoData) = insertRows(listOf(feedVideo), SQLiteDatabase.CONFLICT_ABORT)

    override suspend fun insertAll(data: List<FeedVideoData>) = insertRows(data, SQLiteDatabase.CONFLICT_REPLACE)

    override suspend fun insertOrUpdate(feedVideo: FeedVideoData) = insertRows(listOf(feedVideo), SQLiteDatabase.CONFLICT_REPLACE)

    override suspend fun insertOrUpdateAll(data: List<FeedVideoData>) = insertRows(data, SQLiteDatabase.CONFLICT_REPLACE)

    override suspend fun updateFeedVideo(feedVideo: FeedVideoData) = updateRows(listOf(feedVideo))

    override suspend fun updateAll(feedVideos: List<FeedVideoData>) = updateRows(feedVideos)

    override suspend fun getAll(): List<FeedVideoData> = read("SELECT * FROM $TABLE", emptyList()) { it.rows() }

    override suspend fun deleteVideoItem(groupId: Long, msgId: Int) = write {
        db.openHelper.writableDatabase.delete(TABLE, "channelId = ? AND mid = ?", arrayOf<Any>(groupId, msgId))
    }

    override suspend fun queryVideoItem(groupId: Long, msgId: Int): FeedVideoData? =
        read("SELECT * FROM $TABLE WHERE channelId = ? AND mid = ?", listOf(groupId, msgId)) { if (it.moveToFirst()) it.row() else null }

    override suspend fun queryVideoItems(groupId: Long, msgIds: List<Int>): List<FeedVideoData> =
        read("SELECT * FROM $TABLE WHERE channelId = ? AND mid IN (${marks(msgIds.size)})", listOf(groupId) + msgIds) { it.rows() }

    override suspend fun count(): Int = read("SELECT COUNT(*) FROM $TABLE", emptyList()) { it.firstInt() }

    override suspend fun getVideoCountByChannelId(channelId: Long): Int =
        read("SELECT COUNT(*) FROM $TABLE WHERE channelId = ?", listOf(channelId)) { it.firstInt() }

    override suspend fun getVideoCountByChannelIds(channelList: List<Long>): Int =
        read("SELECT COUNT(*) FROM $TABLE WHERE channelId IN (${marks(channelList.size)})", channelList) { it.firstInt() }

    override suspend fun getAllWithSize0(): List<FeedVideoData> = read("SELECT * FROM $TABLE WHERE size = 0", emptyList()) { it.rows() }

    override suspend fun getMinDate(): Int = read("SELECT date FROM $TABLE ORDER BY date ASC LIMIT 1", emptyList()) { it.firstInt() }

    override suspend fun getWatchedItems(maxDate: Int): List<FeedVideoData> =
        read("SELECT * FROM $TABLE WHERE isWatched = 1 AND date < ?", listOf(maxDate)) { it.rows() }

    override suspend fun getWatchedItems(): List<FeedVideoData> = read("SELECT * FROM $TABLE WHERE isWatched = 1", emptyList()) { it.rows() }

    private suspend fun filtered(channelList: List<Long>, dateLimit: Int, isVertical: Boolean?, isWatched: Boolean, startTime: Int,
                                 endTime: Int, filterLargeFiles: Boolean, limit: Int): List<FeedVideoData> {
        val args = ArrayList<Any?>(channelList)
        args.add(dateLimit)
        if (isVertical != null) args.add(if (isVertical) 1 else 0)
        args.addAll(listOf(if (isWatched) 1 else 0, startTime, endTime, if (filterLargeFiles) 1 else 0, limit))
        val sql = "SELECT * FROM $TABLE WHERE (channelId IN (${marks(channelList.size)})) AND (date <= ?) AND " +
            (if (isVertical != null) "(isVertical = ?) AND " else "") +
            "isWatched = ? AND (durations >= ? AND durations <= ?) AND (? = 0 OR size <= 524288000 * 2) ORDER BY RANDOM() LIMIT ?"
        return read(sql, args) { it.rows() }
    }

    override suspend fun getFilteredVideos(channelList: List<Long>, dateLimit: Int, isVertical: Boolean, isWatched: Boolean, startTime: Int,
                                           endTime: Int, filterLargeFiles: Boolean, limit: Int): List<FeedVideoData> =
        filtered(channelList, dateLimit, isVertical, isWatched, startTime, endTime, filterLargeFiles, limit)

    override suspend fun getFilteredVideosNoFilterVertical(channelList: List<Long>, dateLimit: Int, isWatched: Boolean, startTime: Int,
                                                           endTime: Int, filterLargeFiles: Boolean, limit: Int): List<FeedVideoData> =
        filtered(channelList, dateLimit, null, isWatched, startTime, endTime, filterLargeFiles, limit)

    private companion object {
        const val TABLE = "feed_video_data"
    }
}
