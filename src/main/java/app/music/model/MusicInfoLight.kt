/*
 * Reduced music row with only identity, ordering, ct and link.
 */
package app.music.model

data class MusicInfoLight(
    val fid: String?,
    val msg_id: Int,
    val group_id: Long,
    val unit_token: Long,
     val sortIdx :Long?,
    val ct:Long?,
    val link:String?
)
