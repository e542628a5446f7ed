/*
 * Keeps one current item plus a FIFO of waiting items, so only one item is handed out at a time.
 * enqueue, remove and poll each return the item that should be processed next, and an item becomes
 * current only by being taken off the front of the deque.
 */
package app.message.summary

import java.util.ArrayDeque

class ItemQueue {

    private val items = ArrayDeque<Any>()

    private var current: Any? = null

    // 从等待队列中取下一个对象设置为当前处理对象并返回，如果队列为空则返回null（当前对象保持不变）
    fun poll(): Any? {
        if (items.isEmpty()) {
            return null
        }

        current = items.removeFirst()
        return current
    }

    // 清空所有对象（包括当前和等待队列中的）
    fun clear() {
        current = null
        items.clear()
    }

    // 尝试移除指定对象，如果该对象是当前处理对象则清空当前对象并尝试从等待队列中取下一个对象设置为当前处理对象并返回，否则不变返回旧的处理对象
    fun remove(item: Any): Any? {
        val old = current
        if (old === item) {
            current = null
            // Removing an item that is only waiting changes nothing: it stays in the deque and
            // will still be polled later.
            return poll()
        }

        return old
    }

    // 将一个新对象加入到等待队列中，如果当前处理对象为空则从等待队列中取出下一个对象设置为当前处理对象并返回，否则返回null表示该对象已被加入等待队列
    fun enqueue(item: Any): Any? {
        items.addLast(item)
        if (current != null) {
            // 队列已有在处理的对象，直接返回空
            return null
        }

        return poll()
    }

    // 返回当前队列是否为空（没有任何对象）
    fun isEmpty(): Boolean {
        return current == null && items.isEmpty()
    }

    // 返回当前处理对象
    fun peek(): Any? {
        return current
    }

    // 返回等待队列中所有对象的副本（不包括当前处理对象），调用者应注意线程安全问题
    fun toList(): List<Any> {
        return items.toList()
    }

}
