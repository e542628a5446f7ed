/*
 * A linear layout that reports realMargin through MarginCompat.MarginProvider and lays itself out
 * again whenever that value changes.
 */
package com.lanmerex.explore.view

import android.content.Context

import androidx.annotation.Keep

import widget.CompatLinearLayout

class MarginCompatLinearLayout(context: Context) : CompatLinearLayout(context), MarginCompat.MarginProvider {

    override fun provideMargin(): Int {
        return realMargin
    }

    var realMargin = 0
        set(value) {
            // Equal values skip requestLayout, so setting the same margin repeatedly costs no
            // layout pass.
            if (field != value) {
                field = value
                requestLayout()
            }
        }

    @Keep
    fun setRealMarginForAnim(pragmaMargin: Int) {
        realMargin = pragmaMargin
    }

}
