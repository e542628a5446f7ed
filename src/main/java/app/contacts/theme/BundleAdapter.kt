/*
 * Presents one bundle as a list section whose position 0 is the adapter itself and whose positions
 * 1..n map to the units only while expanded. When collapsed it has a single row. getOwnCount,
 * getOwnItem and positionOf share the same offset of one, so flipping expanded changes all three
 * together.
 */
package app.contacts.theme

import com.lanmerex.label_manage.Bundle
import java.util.LinkedList
import section.Section

class BundleAdapter(@JvmField val bundle: Bundle) : Section(bundle.idx, false) {
    @JvmField
    var expanded: Boolean = false
    val units: LinkedList<UnitEntry> = LinkedList<UnitEntry>()

    override fun getOwnItem(position: Int): Any {
        if (position == 0) {
            return this
        }

        if (!expanded) {
            throw IndexOutOfBoundsException()
        }
        return units.get(position - 1)
    }


    override fun getOwnCount(): Int {
        if (!expanded) {
            return 1
        }

        return 1 + units.size
    }

    fun addUnit(unit: UnitEntry) {
        units.add(unit)
    }

    fun positionOf(item: Any?): Int {
        if (item === this) {
            return 0
        }

        if (!expanded) {
            return -1
        }

        // indexOf compares with equals, so the second unit gives index 1 and position 2.
        val index = this.units.indexOf(item)
        if (index < 0) {
            return -1
        }
        return 1 + index
    }
}
