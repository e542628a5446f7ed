/*
 * Routes each image-load result into one AvatarView: the error drawable on failure, the
 * placeholder when cleared, and the loaded drawable when ready.
 */
package com.lanmerex.explore.view

import imagetransition.ResourceTransition

import imagetarget.BoundViewTarget

import android.graphics.drawable.Drawable
import android.widget.ImageView

import com.lanmerex.explore.view.timeline.AvatarView

class AvatarImageTarget(private val avatar: AvatarView) : BoundViewTarget<ImageView, Drawable>(avatar) {
    /**
     * All three callbacks write to the same view, so whichever callback runs last decides what the
     * avatar shows.
     */
    override fun onLoadFailed(errorDrawable: Drawable?) {
        avatar.setImageDrawable(errorDrawable)
    }

    override fun onResourceCleared(placeholder: Drawable?) {
        avatar.setImageDrawable(placeholder)
    }

    override fun onResourceReady(resource: Drawable, transition: ResourceTransition<in Drawable>?) {
        avatar.setImageDrawable(resource)
    }

}
