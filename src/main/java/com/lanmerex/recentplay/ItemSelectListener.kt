/*
 * Receives an item's adapter position when that item is selected or unselected.
 */
package com.lanmerex.recentplay

interface ItemSelectListener {
    fun onItemSelect(index: Int)

    fun onItemUnSelect(index: Int)
}
