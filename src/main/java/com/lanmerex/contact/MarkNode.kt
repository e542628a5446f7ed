/*
 * Exposes a bundle as an expandable list node whose row 0 is the node itself, followed by its
 * units only while expanded. Units are collected through addUnitEntity, and size, get and indexOf
 * all shift by one for that leading row. With three units, size is 1 collapsed and 4 expanded,
 * get(2) returns the second unit, and indexOf of any unit is -1 while collapsed.
 */
package com.lanmerex.contact

import com.lanmerex.TmExApp.adapter.category.CategoryNode
import com.lanmerex.label_manage.Bundle
import java.util.LinkedList

class MarkNode(val bundle: Bundle) : CategoryNode<Any>(bundle.idx, false) {
    val list = LinkedList<UnitEntity>()

    var expand = false

    fun addUnitEntity(unitEntity: UnitEntity) {
        list.add(unitEntity)
    }

    override fun size(): Int {
        if (!expand) {
            return 1
        }
        return list.size + 1
    }

    override fun get(index: Int): Any {
        if (index == 0) {
            return this
        }
        if (!expand) throw IndexOutOfBoundsException()
        return list[index - 1]
    }

    override fun indexOf(element: Any?): Int {
        if (element == this) {
            return 0
        }
        if (!expand) return -1
        val indexOf = list.indexOf(element)

        return if (indexOf >= 0) (indexOf + 1) else -1

    }

}
