/*
 * A frame that inflates the intro page layout into itself. It sets the title, message and
 * animation resource and can start that animation.
 */
package com.lanmerex.guide

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import org.telegram.messenger.databinding.LayoutIntroPageBinding

class IntroPageView(context: Context) : FrameLayout(context) {

    private lateinit var layoutTextIconCellBinding : LayoutIntroPageBinding

    init {
        init()
    }

    private fun init() {
        // Passing true attaches the inflated layout as this frame's child.
        layoutTextIconCellBinding = LayoutIntroPageBinding.inflate(LayoutInflater.from(context),this,true)
    }

    fun setIntroTitle(title:String){
        layoutTextIconCellBinding.title.text = title
    }

    fun setIntroMessage(message:String){
        layoutTextIconCellBinding.message.text = message
    }

    fun setIntroAnimRes(res:Int){
        layoutTextIconCellBinding.lottieAnim.setAnimation(res)
    }

    fun playAnim(){
        // This avoids restarting an animation that is already running, so repeated calls do not
        // reset it.
        if (!layoutTextIconCellBinding.lottieAnim.isAnimating){
            layoutTextIconCellBinding.lottieAnim.playAnimation()
        }
    }
}
