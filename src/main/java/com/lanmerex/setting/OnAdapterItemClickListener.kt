/*
 * Callback that receives the adapter position of a clicked item.
 */
package com.lanmerex.setting

interface OnAdapterItemClickListener {
    fun onItemClick(position: Int)
}
