/*
 * Room data access for two tables: music_info, whose rows belong to a folder through p_fid, and
 * message, whose rows are keyed by group_msg_id and stamped with ct. Inserts overwrite rows with
 * matching keys, folder reads return rows by descending sortIdx, and message rows are pruned by
 * age or by a count of the newest.
 */
package com.lanmerex.music.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import app.music.model.MusicInfoLight;
import app.music.model.MusicInfoWithMessage;

@Dao
public interface MusicInfoDao {
    /**
     * REPLACE overwrites an existing row with the same primary key rather than failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAllMusic(List<MusicInfo> musicInfos);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAllMessage(List<Message> messageList);

    @Query("SELECT m.fid,m.group_id, m.unit_token, m.msg_id, m.title, m.img_url, m.description,m.filename,m.link, m.author, m.msg_type,m.ct,m.stat,m.sortIdx " +
            "FROM music_info m " +
            "WHERE m.p_fid = :parentFid " +
            "ORDER BY m.sortIdx DESC")
    java.util.List<MusicInfoWithMessage> getFolderAllMusic(String parentFid);

    /**
     * Same ordering as getFolderAllMusic, but it selects only the key, ordering and link columns.
     */
    @Query("SELECT m.fid,m.group_id, m.unit_token, m.msg_id,m.sortIdx,m.ct,m.link FROM music_info m WHERE m.p_fid = :parentFid ORDER BY m.sortIdx DESC ")
    java.util.List<MusicInfoLight> getFolderAllMusicLight(String parentFid);

    /**
     * No ORDER BY is given, so results need not follow the order of groupMsgPairs, and keys with
     * no row are silently absent.
     */
    @Query("SELECT message FROM message WHERE group_msg_id IN (:groupMsgPairs)")
    List<String> getAllMessageData(List<String> groupMsgPairs);

    @Query("DELETE FROM message WHERE group_msg_id IN (:ids)")
    void deleteAllMessageIn(List<String> ids);

    /**
     * If no row matches, the String result is null.
     */
    @Query("SELECT link FROM music_info WHERE p_fid = :parentFid AND fid=:fid")
    String getMusicLink(String parentFid, String fid);

    @Query("DELETE FROM music_info WHERE p_fid = :parentFid AND fid IN (:fids)")
    void deleteByFidsUnderParentFid(String parentFid, java.util.List<String> fids);

    /**
     * This takes many folder ids, while deleteAllInFolder takes one.
     */
    @Query("DELETE FROM music_info WHERE p_fid IN (:folderId)")
    void deleteAllMusicInFolder(java.util.List<String> folderId);

    @Query("DELETE FROM music_info WHERE p_fid =:folderId")
    void deleteAllInFolder(String folderId);

    @Query("DELETE FROM music_info ")
    void deleteAllMusic();

    @Query("DELETE FROM message ")
    void deleteAllMessage();


    // 查询音乐表中记录的所有 p_fid（歌单 ID）
    @Query("SELECT DISTINCT m.p_fid FROM music_info m")
    List<String> getAllFolderIds();

    // 删除消息表中时间戳小于指定值 ct 的记录
    @Query("DELETE FROM message WHERE ct < :ct")
    void deleteMessagesBeforeCt(long ct);

    /**
     * 查询消息表中的记录总数
     *
     * @return 消息记录总数
     */
    @Query("SELECT COUNT(*) FROM message")
    int getMessageCount();

    /**
     * This keeps the count rows with the highest ct. With 800 rows and count 500, the 300 oldest
     * go. A count of 0 makes the subquery empty, so every row is deleted.
     */
    @Query("DELETE FROM message WHERE group_msg_id NOT IN (" +
            "SELECT group_msg_id FROM message ORDER BY ct DESC LIMIT :count" +
            ")")
    void deleteMessagesAfter(int count);

    // 批量更新 ct
    @Query("UPDATE message SET ct = :newCt WHERE group_msg_id IN (:ids)")
    void updateCt(List<String> ids, long newCt);


}
