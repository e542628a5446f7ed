package com.lanmerex.music.dao

/**
 * One track of a playlist as cached in music_info (key: playlist id pFid and track id fid). A row
 * whose fid is "-" and ct -1 marks the folder: its link holds the server's list version.
 */
data class MusicInfo(
    val pFid: String,
    val fid: String,
    val msgId: Int,
    val groupId: Long,
    val unitToken: Long,
    val title: String?,
    val imgUrl: String?,
    val author: String?,
    val description: String?,
    val filename: String?,
    val link: String?,
    val msgType: Int,
    val ct: Long?,
    val stat: Int,
    val sortIdx: Long,
)
