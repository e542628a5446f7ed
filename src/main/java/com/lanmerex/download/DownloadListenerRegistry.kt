/*
 * Keeps download listeners by weak reference, grouped under an attachment file name or held as
 * global listeners, and routes each download event to them. New and deleted events reach only the
 * global listeners. Info, failure, progress and success events reach that attachment's listeners
 * first and then every global listener. Each dispatch loops over a copy of a list and afterwards
 * prunes references whose listener has been collected. The remove methods also prune collected
 * references.
 */
package com.lanmerex.download

import java.lang.ref.WeakReference

internal class DownloadListenerRegistry {
    /**
     * Kept in insertion order of attachment names. A name is dropped once its list becomes empty
     * through removeListener or a dispatch pass.
     */
    private val listenersByAttachment = linkedMapOf<String, MutableList<ListenerRef>>()
    private val globalListeners = mutableListOf<ListenerRef>()

    /**
     * The weak reference means registration alone does not keep a listener alive.
     */
    private class ListenerRef(listener: DownloadManager.DownloadListener) {
        private val listenerRef = WeakReference(listener)
        // The hash is captured at construction, so hashCode stays stable after the referent is
        // collected.
        private val hash = listener.hashCode()

        fun get(): DownloadManager.DownloadListener? {
            return listenerRef.get()
        }

        fun isCleared(): Boolean {
            return listenerRef.get() == null
        }

        fun matches(other: DownloadManager.DownloadListener): Boolean {
            return listenerRef.get() == other
        }

        override fun equals(other: Any?): Boolean {
            return when (other) {
                is ListenerRef -> {
                    val a = listenerRef.get()
                    val b = other.listenerRef.get()
                    // A cleared reference equals nothing, not even itself.
                    a != null && a == b
                }

                is DownloadManager.DownloadListener -> listenerRef.get() == other
                else -> false
            }
        }

        override fun hashCode(): Int {
            return hash
        }
    }

    fun addListener(attachFileName: String, listener: DownloadManager.DownloadListener) {
        val refs = listenersByAttachment.getOrPut(attachFileName) { mutableListOf() }
        // The same listener is stored once per attachment. If it is also registered globally, an
        // attachment event reaches it twice: once from the list and once from the globals.
        if (refs.none { it.matches(listener) }) {
            refs.add(ListenerRef(listener))
        }
    }

    fun addGlobalListener(listener: DownloadManager.DownloadListener) {
        if (globalListeners.none { it.matches(listener) }) {
            globalListeners.add(ListenerRef(listener))
        }
    }

    /**
     * Removes the listener everywhere, global and under every attachment, and drops attachment
     * entries whose lists end up empty.
     */
    fun removeListener(listener: DownloadManager.DownloadListener) {
        globalListeners.removeAll { it.isCleared() || it.matches(listener) }
        listenersByAttachment.entries.removeAll { entry ->
            entry.value.removeAll { it.isCleared() || it.matches(listener) }
            entry.value.isEmpty()
        }
    }

    /**
     * Attachment lists are left untouched, so the listener still gets events for attachments it
     * registered under.
     */
    fun removeGlobalListener(listener: DownloadManager.DownloadListener) {
        globalListeners.removeAll { it.isCleared() || it.matches(listener) }
    }

    fun dispatchNew(downloadInfo: DownloadInfo) {
        dispatchToGlobal { listener ->
            listener.onNewDownload(downloadInfo)
        }
    }

    fun dispatchInfoUpdate(attachFileName: String, downloadInfo: DownloadInfo, update: Int) {
        dispatchToAttachment(attachFileName) { listener ->
            listener.onDownloadInfoUpdate(downloadInfo, update)
        }
    }

    fun dispatchDeleted(downloadInfo: DownloadInfo) {
        dispatchToGlobal { listener ->
            listener.onDeleteDownload(downloadInfo)
        }
    }

    fun dispatchFailed(attachFileName: String, downloadInfo: DownloadInfo, network: Boolean) {
        dispatchToAttachment(attachFileName) { listener ->
            listener.onDownloadFailed(downloadInfo, network)
        }
    }

    fun dispatchProgress(attachFileName: String, downloadInfo: DownloadInfo) {
        dispatchToAttachment(attachFileName) { listener ->
            listener.onDownloadProgressUpdate(downloadInfo)
        }
    }

    fun dispatchSuccess(attachFileName: String, downloadInfo: DownloadInfo) {
        dispatchToAttachment(attachFileName) { listener ->
            listener.onDownloadSuccess(downloadInfo)
        }
    }

    /**
     * Drops every listener for that name without calling any of them.
     */
    fun removeAttachment(attachFileName: String) {
        listenersByAttachment.remove(attachFileName)
    }

    private fun dispatchToGlobal(action: (DownloadManager.DownloadListener) -> Unit) {
        // Iterating a copy lets a callback add or remove listeners without a
        // ConcurrentModificationException on this loop.
        for (ref in globalListeners.toList()) {
            val listener = ref.get()
            if (listener != null) {
                action(listener)
            }
        }
        globalListeners.removeAll { it.isCleared() }
    }

    // Notifies the listeners of one attachment first, then the global ones
    private fun dispatchToAttachment(
        attachFileName: String,
        action: (DownloadManager.DownloadListener) -> Unit
    ) {
        val attachmentListeners = listenersByAttachment[attachFileName]
        if (attachmentListeners != null) {
            for (ref in attachmentListeners.toList()) {
                val listener = ref.get()
                if (listener != null) {
                    action(listener)
                }
            }
            // Pruning after the loop means a reference cleared during the callbacks is still
            // dropped in this pass.
            attachmentListeners.removeAll { it.isCleared() }
            if (attachmentListeners.isEmpty()) {
                listenersByAttachment.remove(attachFileName)
            }
        }
        for (ref in globalListeners.toList()) {
            val listener = ref.get()
            if (listener != null) {
                action(listener)
            }
        }
        globalListeners.removeAll { it.isCleared() }
    }
}
