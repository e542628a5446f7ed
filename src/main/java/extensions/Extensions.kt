/*
 * Small Kotlin helpers the screens import from `extensions`: dp sizes in whole and fractional
 * pixels (over app.common.DensityUtils), a walk over a list's bound view holders and a flag test.
 */
package extensions

import androidx.recyclerview.widget.RecyclerView
import app.account2.ViewHolderHelper
import app.common.DensityUtils

/** This many dp in whole pixels, e.g. `20.dp` as a padding. */
val Int.dp: Int
    get() = DensityUtils.dp(this)

/** This many dp in fractional pixels, e.g. `12.dpFloat` as a text size or a corner radius. */
val Int.dpFloat: Float
    get() = DensityUtils.dpFloat(this)

/** Runs [action] on the view holder of every child the list shows now. */
fun RecyclerView.forEachViewHolder(action: (RecyclerView.ViewHolder) -> Unit) {
    ViewHolderHelper.forEachViewHolder(this) { holder -> action(holder) }
}

/** Whether every bit of [flag] is set in [mask]: isFlagSet(16, 16 or 1) is true. */
fun isFlagSet(flag: Int, mask: Int): Boolean = mask and flag == flag
