/*
 * Gives SettingViewModel the screen's context, messages controller and avatar container; null
 * results make the model skip its work.
 */
package com.lanmerex.setting

import android.content.Context
import android.widget.FrameLayout

import org.telegram.messenger.MessagesController

interface ISettingView {
    fun getContext(): Context?
    fun getMessagesController(): MessagesController
    fun getAvatarContainer(): FrameLayout?
}
