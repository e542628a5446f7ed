/*
 * Declares one callback, select, that passes a selected or unselected flag.
 */
package com.lanmerex.main

interface SelectablePager {
    fun select(selected: Boolean)
}
