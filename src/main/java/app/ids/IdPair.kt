/*
 * Keeps ids copied on construction and on every read, plus a version.
 */
package app.ids

class IdPair(ids: LongArray, val version: Long) {
    private val ids: LongArray
    
    init {
        this.ids = ids.clone()
    }
    
    fun getIds(): LongArray {
        return ids.clone()
    }
}
