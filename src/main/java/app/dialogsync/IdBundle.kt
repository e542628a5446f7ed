package app.dialogsync

/**
 * 一组 id 加一个 long 值。
 *
 * 构造时拷贝 ids,getIds() 也拷贝返回,避免外部改内部数组。
 */
class IdBundle(ids: LongArray, val stamp: Long) {

    private val storedIds: LongArray = ids.copyOf()

    /**
     * Each read returns a fresh copy, so changing the result leaves storedIds unchanged.
     */
    val ids: LongArray get() = storedIds.copyOf()
}
