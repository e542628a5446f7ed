/*
 * Profile screen contract: a coroutine scope and a way to update a label toggle.
 */
package com.lanmerex.label_manage

import kotlinx.coroutines.CoroutineScope

interface IProfileView {

    fun getViewScope(): CoroutineScope

    fun changeLabelToggle(isOpen: Boolean, labelName: String)
}
