/*
 * Keeps a fixed, ordered list of integer row ids in a NotifyingList and lets callers ask for the
 * row holding a given id to be refreshed through the adapter attached by registerAdapter. The ids
 * are added once at construction and are never reordered here.
 */
package app.ordering

import com.lanmerex.TmExApp.adapter.MultiTypeAdapter
import com.lanmerex.TmExApp.adapter.NotifyingList
import org.telegram.messenger.AndroidUtilities

class SortedIdList {
    val items = NotifyingList<Int>()

    init {
        // Row ids in display order
        items.add(-1)
        items.add(2)
        items.add(18)
        items.add(10000)
        items.add(-2)
        items.add(17)
        items.add(19)
        items.add(13)
        items.add(10000)
        items.add(-3)
        items.add(3)
        items.add(1)
        items.add(4)
        items.add(7)
        items.add(8)
        items.add(9)
        items.add(10)
        items.add(20)
        items.add(10000)
        items.add(-4)
        items.add(12)
        items.add(14)
        items.add(15)
        items.add(10000)
        items.add(-5)
        items.add(6)
        items.add(5)
        // Id 16 is added only off tablets, so on a tablet every later id sits one position
        // earlier.
        if (!AndroidUtilities.isTablet()) {
            items.add(16)
        }
        items.add(10000)
        items.add(-6)
        items.add(11)
    }

    fun registerAdapter(adapter: MultiTypeAdapter) {
        items.attach(adapter)
    }

    fun updateValue(key: Int, payload: Int?) {
        // indexOf returns the first match, so a repeated id such as 10000 only ever refreshes its
        // first row, and an absent id notifies nothing.
        val index = items.indexOf(key)
        if (index != -1) {
            if (payload == null) {
                items.notifyItemRangeChanged2(index, index)
            } else {
                items.notifyItemRangeChangedWithPayload(index, index, payload)
            }
        }
    }

    companion object
}
