/*
 * The RecyclerView members ViewHolderHelper walks: the counts and children of the hidden, cached and
 * attached-scrap lists, and the holder a child's layout params point at.
 */
package app.account2

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerViewChildren

val RecyclerView.hiddenChildCount: Int get() = RecyclerViewChildren.getHiddenChildCount(this)

fun RecyclerView.getHiddenChildAt(index: Int): View = RecyclerViewChildren.getHiddenChildAt(this, index)

val RecyclerView.cachedChildCount: Int get() = RecyclerViewChildren.getCachedChildCount(this)

fun RecyclerView.getCachedChildAt(index: Int): View = RecyclerViewChildren.getCachedChildAt(this, index)

val RecyclerView.attachedScrapChildCount: Int get() = RecyclerViewChildren.getAttachedScrapChildCount(this)

fun RecyclerView.getAttachedScrapChildAt(index: Int): View =
    RecyclerViewChildren.getAttachedScrapChildAt(this, index)

val RecyclerView.LayoutParams.mViewHolder: RecyclerView.ViewHolder
    get() = RecyclerViewChildren.getViewHolder(this)
