/*
 * Shows a row of overlapping avatars for a list of items, adding only as many as fit in the
 * measured width. setData stores the items, and reload moves every child into a recycle pool and
 * requests layout. onMeasure then drops children beyond the item count or the width, and fills the
 * remaining space with avatars bound to the next items, reusing pooled views first. onLayout
 * places the children left to right, each one avatar size minus the overlap after the previous
 * one.
 */
package com.lanmerex.explore.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

import androidx.core.view.children

import com.bumptech.glide.Glide
import com.lanmerex.explore.bean.SelectSessionSt
import com.lanmerex.explore.view.timeline.AvatarView

import java.util.LinkedList

import sizes.SizeUtils

import selectitem.ChatIconItem

import avatardrawable.TextAvatarDrawable

import listutils.ListUtils

import widget.BaseViewGroup

import org.telegram.ui.ActionBar.Theme

class SelectShowView(context: Context?, attrs: AttributeSet?) : BaseViewGroup(context, attrs) {

    private val avatarSize = SizeUtils.dp(36f)
    private val avatarOverlap = SizeUtils.dp(12f)

    /**
     * Pool of detached avatars reused by obtainAvatarView; it is filled by reload and by the
     * children that onMeasure hides.
     */
    private val recycledAvatars = LinkedList<AvatarView>()
    private var items : List<*> = ListUtils.emptyList()

    private var hiddenViews = LinkedList<View>()

    private fun obtainAvatarView(): AvatarView {
        return recycledAvatars.poll() ?: AvatarView(context).apply {
            strokeWidth = SizeUtils.dpFloat(2f)
            layoutParams = ViewGroup.LayoutParams(avatarSize, avatarSize)
        }
    }

    private fun recycleChildViews() {
        // The cast holds because onViewAdded rejects any child that is not an AvatarView.
        children.forEach { recycledAvatars.add(it as AvatarView) }
        removeAllViews()
    }

    fun reload() {
        recycleChildViews()
        requestLayout()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        var currentX = 0
        // With 36dp avatars and a 12dp overlap, each child starts 24dp after the previous one, so
        // three children sit at 0, 24 and 48dp.
        val step = avatarSize - avatarOverlap

        children.forEach {
            it.layout(currentX, 0, currentX + it.measuredWidth, it.measuredHeight)
            currentX += step
        }
    }

    @SuppressLint("DrawAllocation")
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        var total = 0
        var hidden = false
        var isFirst = true
        val count = childCount
        var currentPos = 0

        for (i in 0 until count) {
            val child = getChildAt(i)

            // Once one child fails this check, hidden stays true, so every later child is hidden
            // as well; the width comes from super.onMeasure.
            if (currentPos >= items.size || measuredWidth - total < avatarSize) {
                hidden = true
            }

            if (hidden) {
                hiddenViews.add(child)
                continue
            }

            measureChild(child, widthMeasureSpec, heightMeasureSpec)

            val width = child.measuredWidth - if (isFirst) {
                isFirst = false
                0
            } else {
                avatarOverlap
            }

            total += width
            currentPos++
        }
        // Removal waits until after the loop, because removing views while iterating by index
        // would shift the remaining children.
        hiddenViews.forEach {
            removeView(it)
            recycledAvatars.add(it as AvatarView)
        }
        hiddenViews.clear()

        // Fill the remaining width with avatars for the items not shown yet
        while (currentPos < items.size && measuredWidth - total >= avatarSize) {
            val item = items[currentPos]
            val child = obtainAvatarView()
            if (item is ChatIconItem) {
                // Cancels any load still pending on a recycled view, so an old request cannot
                // overwrite the new image.
                Glide.with(child).clear(child)
                if (item.chat != null) {
                    // Removes the previous item's picture before the chat is bound.
                    child.setImageDrawable(null)
                    item.chat?.let {
                        child.setChat(it)
                    }
                } else if (item.iconRes != 0){
                    child.setImageResource(item.iconRes)
                }
            } else if (item is SelectSessionSt) {
                val imgSt = item.imageAvatar
                // The text drawable is cached in the view tag, so a recycled avatar reuses it
                // instead of allocating a new one.
                val avatarDrawable = child.tag as? TextAvatarDrawable ?: TextAvatarDrawable().also { child.tag = it }
                avatarDrawable.updateText(item.name)
                avatarDrawable.updateColor(Theme.getColor(Theme.key_avatar_backgroundRed))
                avatarDrawable.updateTextSize(SizeUtils.dp(16f))
                // The result arrives through AvatarImageTarget, which writes straight into this
                // avatar.
                Glide.with(child).OooOO0o()
                    .Ooooo0o(avatarDrawable)
                    .OooOO0O(avatarDrawable)
                    .load(imgSt.url)
                    .OooO0Oo().into(AvatarImageTarget(child))
            }
            // Measured before addView so its width is known for the running total.
            measureChild(child, widthMeasureSpec, heightMeasureSpec)
            addView(child)

            // The first avatar adds its full width and each later one adds width minus overlap. In
            // a 100dp row, 36 + 24 + 24 = 84dp fits three, and the 16dp left is under 36dp, so the
            // loop stops.
            val width = child.measuredWidth - if (isFirst) {
                isFirst = false
                0
            } else {
                avatarOverlap
            }

            total += width
            currentPos++
        }
    }

    override fun onViewAdded(child: View) {
        super.onViewAdded(child)
        if (child !is AvatarView) {
            // Throwing on any other child type keeps the AvatarView casts in the recycle paths
            // valid.
            throw RuntimeException()
        }
    }

    /**
     * Accepts any list. Only ChatIconItem and SelectSessionSt elements get an image bound; other
     * elements still take an avatar slot, but no new image is set on it.
     */
    fun setData(data: List<*>) {
        items = data
        reload()
    }

}
