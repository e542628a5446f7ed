/*
 * Tracks which caller most recently claimed each dialog and message pair, without blocking. Each
 * acquisition draws a global increasing sequence number and writes it into a per-key slot, so the
 * newest claim takes over the key. Tokens are then checked or released by comparing their sequence
 * with the slot's version.
 */
package com.lanmerex.language

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

/**
 * 消息级锁注册表，采用基于令牌的序列化以最小化争用。
 */
class MessageLockRegistry {

    /**
     * 表示一条消息所使用的不可变键结构。
     */
    data class MessageKey(val dialogId: Long, val messageId: Int)

    class Slot(initialVersion: Long) {
        /**
         * Holds the sequence number of the current holder, or RELEASED_VERSION once that holder
         * has released.
         */
        val version: AtomicLong = AtomicLong(initialVersion)
    }

    /**
     * 已获取的令牌，持有序列号及其对应的槽位。
     */
    class LockToken(
        val sequence: Long,
        val key: MessageKey,
        val slot: Slot
    ) {
        /**
         * Succeeds only while no later acquisition has overwritten the version.
         */
        fun tryRelease(): Boolean = slot.version.compareAndSet(sequence, RELEASED_VERSION)

        fun isCurrent(): Boolean = slot.version.get() == sequence
    }

    private val sequence = AtomicLong(0L)
    private val slots = ConcurrentHashMap<MessageKey, Slot>()

    fun acquire(dialogId: Long, messageId: Int): LockToken {
        val desired = sequence.incrementAndGet()
        val key = MessageKey(dialogId, messageId)
        while (true) {
            val slot = slots[key]
            if (slot == null) {
                val newSlot = Slot(desired)
                if (slots.putIfAbsent(key, newSlot) == null) {
                    return LockToken(desired, key, newSlot)
                }
                continue
            }

            val currentVersion = slot.version.get()
            if (currentVersion == RELEASED_VERSION) {
                val newSlot = Slot(desired)
                // Swaps in a fresh slot only if the released slot is still the one mapped;
                // otherwise it retries.
                if (slots.replace(key, slot, newSlot)) {
                    return LockToken(desired, key, newSlot)
                }
                continue
            }

            // For example, desired 5 against version 7: the token is returned unchanged and
            // isValid reports false.
            if (currentVersion >= desired) {
                // A newer acquisition already exists; treat the caller as stale.
                return LockToken(desired, key, slot)
            }

            if (slot.version.compareAndSet(currentVersion, desired)) {
                return LockToken(desired, key, slot)
            }
        }
    }

    fun release(token: LockToken) {
        if (!token.tryRelease()) {
            return
        }
        // Removing by both key and slot leaves any newer slot for the key in place.
        slots.remove(token.key, token.slot)
    }

    fun isValid(token: LockToken): Boolean = token.isCurrent()

    companion object {
        // Sequences start at 1, so this value never matches a real token.
        private const val RELEASED_VERSION = Long.MIN_VALUE
    }
}
