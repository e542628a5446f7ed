/*
 * Lays out avatar views in an overlapping horizontal row and shows only as many items as fit the
 * measured width. setData stores the list and calls refresh, which returns every child to
 * avatarPool and requests layout. onMeasure then drops surplus children and adds pooled or new
 * AvatarViews for the remaining items, binding each by item type. onLayout steps every child
 * avatarSize - spacing to the right of the previous one.
 */
package com.lanmerex.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import com.bumptech.glide.Glide
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.explore.bean.ChannelData
import com.lanmerex.explore.bean.ChatSelect
import com.lanmerex.explore.bean.SelectSessionSt
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import app.ui.text.GradientBadgeDrawable
import java.util.LinkedList
import util.ListUtils
import org.telegram.ui.ActionBar.Theme
import skin.widget.SkinViewGroup

/**
 * 横向叠放显示头像，宽度放不下的不再显示
 */
class SelectShowView(context: Context, attrs: AttributeSet?) : SkinViewGroup(context, attrs) {
    
    private val avatarSize = AutoSizeEtx.dp(36f)
    private val spacing = AutoSizeEtx.dp(12f)
    
    private val avatarPool = LinkedList<AvatarView>()
    
    private var items = ListUtils.emptyList<Any>()

    private val pendingViews = LinkedList<View>()

    fun obtainAvatarView(): AvatarView {
        return avatarPool.poll() ?: AvatarView(context).apply {
            setStrokeWidth(AutoSizeEtx.dpf2(2f))
            layoutParams = ViewGroup.LayoutParams(avatarSize, avatarSize)
        }
    }

    /**
     * The cast holds because onViewAdded throws for any child that is not an AvatarView.
     */
    fun recycleChildren() {
        children.forEach {
            avatarPool.add(it as AvatarView)
        }
        removeAllViews()
    }

    fun refresh(){
        recycleChildren()
        requestLayout()
    }

    /**
     * With 36dp avatars and 12dp spacing, children start at 0, 24 and 48 dp, and each overlaps its
     * neighbour by 12dp.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var offsetX = 0
        children.forEach {
            it.layout(offsetX, 0, offsetX + it.measuredWidth, it.measuredHeight)
            offsetX += avatarSize - spacing
        }
    }

    /**
     * currentWidth counts the first avatar's full width and each later one's width minus spacing,
     * matching onLayout, and an avatar is added only while at least avatarSize remains. For a
     * 100dp width the totals go 36, 60, 84, leaving 16dp, so three avatars show.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        var index = 0
        var currentWidth = 0
        var exceedMax = false
        var firstCreate = true
        while (index < childCount) {
            val view = getChildAt(index)
            // Once one existing child is past the end of items or the row is full, it and every
            // later child are collected for removal.
            if (index >= items.size || measuredWidth - currentWidth < avatarSize) {
                exceedMax = true
            }
            if (exceedMax) {
                pendingViews.add(view)
            } else {
                measureChild(view, widthMeasureSpec, heightMeasureSpec)
                currentWidth += view.measuredWidth - if (firstCreate) {
                    firstCreate = false
                    0
                } else {
                    spacing
                }
            }
            index++
        }
        pendingViews.forEach {
            removeView(it)
        }
        pendingViews.clear()
        // Items continue from where the existing children stopped; an early return leaves the
        // remaining items unshown.
        for (i in index until items.size) {
            if (measuredWidth - currentWidth < avatarSize) {
                return
            }
            val item = items[i]
            val view = obtainAvatarView()
            //这里可以后续扩展
            when (item) {
                is ChatSelect -> {
                    // Clearing the view's Glide request first stops an earlier load on a reused
                    // view from overwriting the chat avatar.
                    Glide.with(view).clear(view)
                    if (item.tlObject!=null) {
                        view.setImageDrawable(null)
                        item.tlObject?.let {
                            view.setChat(it)
                        }
                    } else if (item.image!=null) {
                        view.setImageDrawable(item.image)
                    }
                }
                is SelectSessionSt -> {
                    val avatar = item.imageAvatar

                    // The badge drawable is cached in the view's tag, so a reused view keeps the
                    // same instance and only its text, color and radius are updated.
                    val badgeDrawable = view.tag as? GradientBadgeDrawable ?: GradientBadgeDrawable().apply {
                        view.tag = this
                    }
                    badgeDrawable.setText(item.name)
                    badgeDrawable.setSolidColor(Theme.getColor(Theme.key_avatar_backgroundRed))
                    badgeDrawable.setCornerRadius(AutoSizeEtx.dp(16f))

                    Glide.with(view).asDrawable()
                        .placeholder(badgeDrawable)
                        .error(badgeDrawable)
                        .load(avatar.url).circleCrop()
                        .into(AvatarTarget(view))

                }
                is ChannelData -> {
                    Glide.with(view).clear(view)
                    if (item.chat!=null) {
                        view.setImageDrawable(null)
                        item.chat?.let {
                            view.setChat(it)
                        }
                    }
                }
            }

            measureChild(view, widthMeasureSpec, heightMeasureSpec)
            addView(view)
            currentWidth += view.measuredWidth - if (firstCreate) {
                firstCreate = false
                0
            } else {
                spacing
            }
        }
        
    }
    
    /**
     * Routes Glide results into the AvatarView: the error drawable, the placeholder on clear and
     * the loaded resource all become its image drawable.
     */
    internal class AvatarTarget(private val avatarView: AvatarView) :
        CustomViewTarget<AvatarView, Drawable>(avatarView) {
        override fun onLoadFailed(errorDrawable: Drawable?) {
            avatarView.setImageDrawable(errorDrawable)
        }

        override fun onResourceCleared(placeholder: Drawable?) {
            avatarView.setImageDrawable(placeholder)
        }

        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
            avatarView.setImageDrawable(resource)
        }
    }
    override fun onViewAdded(child: View) {
        super.onViewAdded(child)
        if (child !is AvatarView) {
            throw RuntimeException()
        }
    }
    /**
     * Views for the new list are created during the next measure pass, not here.
     */
    fun setData(list: List<Any>) {
        items = list
        refresh()
    }
}
