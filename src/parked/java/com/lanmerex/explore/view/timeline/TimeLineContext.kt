/*
 * Declares what a timeline host must supply on top of DomainContext: navigation to channel
 * selection, explore and message comments, collecting a message, and access to its fragment and
 * tips container.
 */
package com.lanmerex.explore.view.timeline

import android.widget.FrameLayout
import com.lanmerex.TmExApp.adapter.DomainContext
import com.lanmerex.bean.MessageObjectV2
import org.telegram.ui.ActionBar.BaseFragment

interface TimeLineContext: DomainContext {

    fun gotoSelectChannel()

    fun gotoExplore()

    fun collect(messageObject: MessageObjectV2)

    fun goToMsgComment(v: MessageObjectV2)

    fun getFragment(): BaseFragment

    fun getTipsContainer(): FrameLayout
}
