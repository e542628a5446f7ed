/*
 * Holds an ordered list of menu ids and lets a MultiTypeAdapter render it, refreshing single rows
 * by id. Callers attach an adapter first; updateEntry then finds an id's position in the same list
 * and sends a one-row change notice through it.
 */
package app.channel.filter

import com.lanmerex.TmExApp.adapter.MultiTypeAdapter
import com.lanmerex.TmExApp.adapter.ObservableList
import org.telegram.messenger.AndroidUtilities

/**
 * 负责菜单项的注册与刷新。
 */
class ChannelMenuRegistry {

    /**
     * 菜单项标识列表，维护条目的顺序与分区。
     */
    private val menuItemIds = ObservableList().apply {
        // Entries follow a repeating pattern: a negative value, then positive ids, then 10000; the
        // group that starts at -6 ends without a 10000.
        add(-1)
        add(2)
        add(18)
        add(10000)

        add(-2)
        add(17)
        add(19)
        add(13)
        add(10000)

        add(-3)
        add(3)
        add(1)
        add(4)
        add(7)
        add(8)
        add(9)
        add(10)
        add(10000)

        add(-4)
        add(12)
        add(14)
        add(15)
        add(10000)

        add(-5)
        add(6)
        add(5)
        // Id 16 is added only on non-tablets, so on a tablet updateEntry(16, ...) finds index -1
        // and returns without notifying.
        if (!AndroidUtilities.isTablet()) {
            add(16)
        }
        add(10000)

        add(-6)
        add(11)
    }

    /**
     * 把当前模型挂给指定适配器。
     */
    fun attachAdapter(adapter: MultiTypeAdapter) {
        menuItemIds.setAdapter(adapter)
    }

    /**
     * 只刷新某一个菜单项。
     */
    fun updateEntry(menuId: Int, payload: Int?) {
        // Ids listed more than once, such as 10000, resolve to a single index here.
        val index = menuItemIds.indexOf(menuId)
        if (index == -1) {
            return
        }
        if (payload == null) {
            menuItemIds.notifyRangeChanged(index, index)
        } else {
            menuItemIds.notifyRangeChangedWithPayload(index, index, payload)
        }
    }

    companion object {
    }
}
