/*
 * Immutable row pairing a music entry's fields with its message text; only msg_id, group_id and
 * unit_token are non-nullable.
 */
package app.music.model

data class MusicInfoWithMessage(
    val fid: String?,
    val msg_id: Int,
    val group_id: Long,
    val unit_token: Long,
    val title: String?,
    val img_url: String?,
    val description: String?,
    val filename: String?,
    val link: String?,
    val author: String?,
    val msg_type: Int?,
    val ct: Long?,
    val stat: Int?,
     val sortIdx :Long?,
    val message:String?,
)
