/*
 * Shows one badge in a single swap drawable sized 16 dp and tinted with the verified background
 * color. The badge is either the verified check or an emoji status, given by document id or by
 * drawable. On layout the drawable is stretched over the whole view, and attach and detach follow
 * the window.
 */
package com.lanmerex.explore.view.timeline

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import com.lanmerex.common.AutoSizeEtx
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.Components.AnimatedEmojiDrawable
import org.telegram.ui.Components.CombinedDrawable
import skin.widget.SkinView

class EmojiStatusSupportImageView @JvmOverloads constructor(context: Context, attr: AttributeSet? = null, defStyle: Int = 0) : SkinView(context, attr, defStyle) {

    /**
     * One drawable serves every setter, so each call replaces the previous badge instead of adding
     * another.
     */
    private val verifiedBadge = AnimatedEmojiDrawable.SwapAnimatedEmojiDrawable(this, AutoSizeEtx.dp(16F))

    init {
        verifiedBadge.setColor(Theme.getColor(Theme.key_chats_verifiedBackground))
    }

    fun showVerifiedBadge() {
        verifiedBadge.set(
            CombinedDrawable(Theme.dialogs_verifiedDrawable, Theme.dialogs_verifiedCheckDrawable, 0, 0),
            false
        )
        // Every setter clears the will-not-draw flag so onDraw paints the badge once content has
        // been set.
        setWillNotDraw(false)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        verifiedBadge.attach()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        verifiedBadge.detach()
    }

    override fun onDraw(canvas: Canvas) {
        verifiedBadge.draw(canvas)
    }

    /**
     * Bounds are reset on each layout so the badge always covers the view's current size.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        verifiedBadge.setBounds(0, 0, width, height)
    }

    fun setEmojiStatus(documentId: Long) {
        verifiedBadge.set(documentId, false)
        setWillNotDraw(false)
    }

    fun setEmojiStatus(drawable: Drawable) {
        verifiedBadge.set(drawable, false)
        setWillNotDraw(false)
    }

}
