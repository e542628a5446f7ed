/*
 * Models a bundle as a collapsible list section whose row 0 is the bundle itself and whose units
 * follow only while expanded.
 */
package app.bundle.ui

import app.section.Section
import com.lanmerex.label_manage.Bundle
import java.util.LinkedList

class BundleItem(val bundle: Bundle) : Section(bundle.idx, false) {
	var expanded = false
	
	val units = LinkedList<UnitEntity>()
	
	override fun getLocalCount(): Int {
		if (!expanded) return 1
		return 1 + units.size
	}
	
	override fun getLocalItem(index: Int): Any {
		if (index == 0) return this
		
		if (!expanded) throw IndexOutOfBoundsException()
		
		return units[index - 1]
	}
	
	fun addUnit(unitEntity: UnitEntity) {
		units += unitEntity
	}
	
	fun indexOfItem(item: Any?): Int {
		if (item == this) return 0
		
		if (!expanded) return -1
		
		val i = units.indexOf(item)
		if (i < 0) return -1
		
		// Shifts past the header row: a unit at list index 2 is local row 3.
		return i + 1
	}
}
