/*
 * GeneralFragment reads LanmerexSettings and ValueSettingView through Java-style accessors
 * (getInstance(), isXxx()/setXxx(), getTitleView()) that the Kotlin classes expose only as
 * properties. These extensions give it those names over the same stored values; the watch-video
 * mode flag, which only this screen reads, is kept here in the same preferences.
 * Not a first-commit file.
 */
package com.lanmerex.general

import android.widget.TextView
import app.ids.PreferenceHolder
import app.ui.ValueSettingView
import com.lanmerex.setting.LanmerexSettings
import com.lanmerex.view.FakeBoldTextView

internal fun LanmerexSettings.Companion.getInstance(): LanmerexSettings = instance

internal fun LanmerexSettings.isCameraPreviewDisabled(): Boolean = cameraPreviewDisabled
internal fun LanmerexSettings.setCameraPreviewDisabled(value: Boolean) { cameraPreviewDisabled = value }

internal fun LanmerexSettings.isCloseNavigationContactTab(): Boolean = isCloseNavigationContactTab
internal fun LanmerexSettings.setCloseNavigationContactTab(value: Boolean) { isCloseNavigationContactTab = value }

internal fun LanmerexSettings.isOpenUnreadSummaryEntry(): Boolean = isUnreadSummaryEntry
internal fun LanmerexSettings.setOpenUnreadSummaryEntry(value: Boolean) { isUnreadSummaryEntry = value }

internal fun LanmerexSettings.isNextChatDisabled(): Boolean = nextChatDisabled
internal fun LanmerexSettings.setNextChatDisabled(value: Boolean) { nextChatDisabled = value }

internal fun LanmerexSettings.isStopPlayBack(): Boolean = isStopPlayBack
internal fun LanmerexSettings.setStopPlayBack(value: Boolean) { isStopPlayBack = value }

internal fun LanmerexSettings.isVoiceListDisabled(): Boolean = voiceListDisabled
internal fun LanmerexSettings.setVoiceListDisabled(value: Boolean) { voiceListDisabled = value }

internal fun LanmerexSettings.isOpenRepeatMsg(): Boolean = isRepeatMessage
internal fun LanmerexSettings.setOpenRepeatMsg(value: Boolean) { isRepeatMessage = value }

internal fun LanmerexSettings.isOpenClickEditMsg(): Boolean = isClickEditMessage
internal fun LanmerexSettings.setOpenClickEditMsg(value: Boolean) { isClickEditMessage = value }

internal fun LanmerexSettings.isOpenHighQuality(): Boolean = isHighQualityEnabled
internal fun LanmerexSettings.setOpenHighQuality(value: Boolean) { isHighQualityEnabled = value }

internal fun LanmerexSettings.isAuxiliarySearchEnabled(): Boolean = isAuxiliarySearch
internal fun LanmerexSettings.setAuxiliarySearchEnabled(value: Boolean) { isAuxiliarySearch = value }

internal fun LanmerexSettings.isLoopScrollSessionGroup(): Boolean = isLoopScrollSessionGroup
internal fun LanmerexSettings.setLoopScrollSessionGroup(value: Boolean) { isLoopScrollSessionGroup = value }

internal fun LanmerexSettings.isShowStoryEntry(): Boolean = isShowStoryEntry
internal fun LanmerexSettings.setShowStoryEntry(value: Boolean) { isShowStoryEntry = value }

internal fun LanmerexSettings.isCustomDialogFilterArchive(): Boolean = customDialogFilterArchive
internal fun LanmerexSettings.setCustomDialogFilterArchive(value: Boolean) { customDialogFilterArchive = value }

internal fun LanmerexSettings.isArchiveDialogFilter(): Boolean = isArchiveDialogFilter
internal fun LanmerexSettings.setArchiveDialogFilter(value: Boolean) { isArchiveDialogFilter = value }

internal fun LanmerexSettings.isPhotoViewerOrientation(): Boolean = isPhotoViewerOrientation
internal fun LanmerexSettings.setPhotoViewerOrientation(value: Boolean) { isPhotoViewerOrientation = value }

// Watch-video mode is on until the user closes it on this screen.
internal fun LanmerexSettings.isWatchVideoModeEnabled(): Boolean =
    PreferenceHolder.getPreferences().getBoolean("key_watch_video_mode", true)
internal fun LanmerexSettings.setWatchVideoModeEnabled(value: Boolean) {
    PreferenceHolder.getPreferences().edit().putBoolean("key_watch_video_mode", value).apply()
}

internal fun LanmerexSettings.getChatListTitle(): String? = chatListTitle
internal fun LanmerexSettings.setChatListTitle(value: String?) { chatListTitle = value }

internal fun LanmerexSettings.getChatListTopLeftAction(): Int = chatListTopLeftAction
internal fun LanmerexSettings.setChatListTopLeftAction(value: Int) { chatListTopLeftAction = value }

internal fun LanmerexSettings.getStickerSize(): Int = stickerSize
internal fun LanmerexSettings.setStickerSize(value: Int) { stickerSize = value }
internal fun LanmerexSettings.getStickerSizeOptions(): Array<String> = stickerSizeLabels

internal fun ValueSettingView.getTitleView(): FakeBoldTextView = titleView
internal fun ValueSettingView.getDescView(): TextView = descView
