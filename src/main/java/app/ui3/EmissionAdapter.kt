/*
 * Keeps a SyncState as the single source of list items and turns each incoming Emission into
 * adapter change notifications. applyEmission first checks whether the emission only appends to
 * the current list. It then lets the SyncState apply the emission, rebinds the adapter to the
 * resulting items and sends no notification, an append range, a full refresh, or the per-operation
 * calls of dispatchDelta.
 */
package app.ui3

import android.view.ViewGroup
import app.list.diff.Emission
import mazelist.EmissionKind as EmissionType
import app.list.diff.ListChange
import app.list.diff.SyncState
import app.watchvideo.DiffCallback
import app.watchvideo.MediaPost
import com.lanmerex.TmExApp.adapter.BaseViewHolder
import com.lanmerex.TmExApp.adapter.ItemBinder
import com.lanmerex.TmExApp.adapter.MultiTypeAdapter
import util.ListUtils

class EmissionAdapter(holderServer: VideoCardController)
    : MultiTypeAdapter(holderServer) {

    private val dataStore = SyncState()

    // True while the adapter shows the empty list set by clearItems instead of dataStore's items.
    private var detached = false

    @Suppress("UNCHECKED_CAST")
    val items get() = dataStore.readOnlyChanges as List<MediaPost>
    val listSize get() = items.size

    init {
        registerHolderFactory(HolderFactory(MediaPost::class.java))
        setData(items)
    }

    fun applyEmission(emission: Emission) {
        if (detached) {
            if (dataStore.apply(emission) != EmissionType.NO_OP) {
                setData(items)
                notifyDataSetChanged()
                detached = false
            }
            return
        }
        val prevSize = items.size
        // Computed before dataStore.apply, so the prefix comparison is made against the list as it
        // was before this emission.
        val append = countInserted(emission)
        when (dataStore.apply(emission)) {
            EmissionType.NO_OP -> {}
            EmissionType.FULL_REFRESH -> {
                setData(items)
                // A full refresh that only appended is reported as a range insert: 3 items
                // becoming 5 with the first 3 unchanged gives notifyItemRangeInserted(3, 2).
                if (append == null) {
                    notifyDataSetChanged()
                } else {
                    notifyItemRangeInserted(prevSize, append)
                }
            }
            EmissionType.DELTA -> {
                setData(items)
                // The cast relies on a DELTA result coming only from an Emission.Delta of
                // MediaPost items.
                @Suppress("UNCHECKED_CAST")
                dispatchDelta(emission as Emission.Delta)
            }
        }
    }

    /**
     * Replays each operation in order; a ChangeRange whose payload is an Int is forwarded with it,
     * and any other payload is dropped.
     */
    fun dispatchDelta(delta: Emission.Delta) {
        for (op in delta.operations) {
            when (op) {
                is ListChange.InsertRange -> notifyItemRangeInserted(op.position, op.items.size)
                is ListChange.RemoveRange -> notifyItemRangeRemoved(op.position, op.count)
                is ListChange.ChangeRange -> {
                    (op.payload as? Int)?.let {
                        notifyItemRangeChanged(op.position, op.items.size, it)
                    } ?: notifyItemRangeChanged(op.position, op.items.size)
                }
                is ListChange.Move -> notifyItemMoved(op.fromPosition, op.toPosition)
            }
        }
    }

    /**
     * Rebinds the adapter to an empty list without touching dataStore and sends a full refresh.
     */
    fun clearItems() {
        setData(ListUtils.emptyList<MediaPost>())
        detached = true
        notifyDataSetChanged()
    }

    // Number of items appended when the current list is an unchanged prefix of the new one, else null.
    fun countInserted(emission: Emission): Int? {
        val current = items
        // An empty current list yields null, so a first FULL_REFRESH is reported with
        // notifyDataSetChanged.
        if (current.isEmpty()) return null
        val target: List<*> = when (emission) {
            is Emission.Snapshot -> emission.items
            is Emission.Delta -> emission.targetSnapshot
        }
        if (target.size <= current.size) return null
        for (i in current.indices) {
            // Every existing position must keep both its key and its content, or the change is not
            // a pure append.
            if (!DiffCallback.hasSameContent(current[i], target[i] as MediaPost)
                || !DiffCallback.hasSameKey(current[i], target[i] as MediaPost)
            ) return null
        }
        return target.size - current.size
    }

    class HolderFactory(type: Class<*>) :
        ItemBinder(type) {
        /**
         * viewType is ignored, so every item this binder handles gets a VideoCardHolder.
         */
        override fun createHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            return VideoCardHolder(parent)
        }
    }
}
