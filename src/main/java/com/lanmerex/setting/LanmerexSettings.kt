/*
 * Keeps app-wide user settings on one lazily created instance, with each stored setting backed by
 * a key in the preference store from PreferenceHolder.getPreferences(), or in PpPreferences for
 * one of them. Many settings keep a nullable in-memory copy that the first read fills. Their
 * setters compare the new value with that copy, return early when nothing changed, and otherwise
 * update the copy, post a NotificationCenter event and persist with apply(). The other settings
 * read and write the store on every access. Some setters have side effects beyond storage, and the
 * ad filter state is forced off once per process on its first read.
 */
package com.lanmerex.setting

import app.messagefilter.AccountInstance2
import search.settings.model.ToggleWithTime
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.LiteMode
import org.telegram.messenger.MessageObject
import org.telegram.messenger.NotificationCenter
import app.ids.PreferenceHolder
import storage.PpPreferences
import app.density.BitUtils
import java.util.concurrent.atomic.AtomicReference

/**
 * The constructor is private, so the only instance is the one made by the companion's lazy
 * property.
 */
@Suppress("unused")
class LanmerexSettings private constructor() {

    companion object {

        /**
         * Kotlin's default lazy mode is synchronized, so concurrent first accesses still create
         * exactly one instance.
         */
        val instance: LanmerexSettings by lazy {
            LanmerexSettings()
        }

    }

    /**
     * Cached discover-tab flag, where null means the store has not been read yet;
     * isCloseNavigationDiscoverTab fills it and setCloseNavigationDiscoverTab updates it.
     */
    private var closeNavigationDiscoverTab:Boolean? = null

    /**
     * Defaults to true, so the feature counts as disabled until a value is stored; there is no
     * cache, so every read hits the store.
     */
    var nextChatDisabled: Boolean
        get() {
            return PreferenceHolder.getPreferences().getBoolean("disable_next_chat", true)
        }

        set(value) {
            PreferenceHolder.getPreferences().edit().putBoolean("disable_next_chat", value).apply()
        }

    var cameraPreviewDisabled: Boolean
        get() {
            return PreferenceHolder.getPreferences().getBoolean("disable_camera_preview", true)
        }

        set(value) {
            PreferenceHolder.getPreferences().edit().putBoolean("disable_camera_preview", value).apply()
        }

    var netContinueDownload: Boolean
        get() {
            return PreferenceHolder.getPreferences().getBoolean("key_net_continue_download", false)
        }

        set(value) {
            PreferenceHolder.getPreferences().edit().putBoolean("key_net_continue_download", value).apply()
        }

    var voiceListDisabled: Boolean
        get() {
            return PreferenceHolder.getPreferences().getBoolean("disable_voice_list", false)
        }

        set(value) {
            PreferenceHolder.getPreferences().edit().putBoolean("disable_voice_list", value).apply()
        }
    private var photoViewerOrientation: Boolean? = null
    /**
     * Caches the stored flag on first read; unlike most cached settings here, its setter posts no
     * notification.
     */
    var isPhotoViewerOrientation: Boolean
        get() {
            if (photoViewerOrientation == null) {
                photoViewerOrientation = PreferenceHolder.getPreferences().getBoolean("photo_viewer_orientation", false)
            }
            return photoViewerOrientation!!
        }
        set(orientation) {
            // The setter compares against the cache, which is still null if the getter was never
            // called; a Boolean never equals null, so the first set always writes, even when the
            // stored value is the same.
            if (orientation != photoViewerOrientation) {
                photoViewerOrientation = orientation
            } else {
                return
            }
            PreferenceHolder.getPreferences().edit().putBoolean("photo_viewer_orientation", orientation).apply()
        }

    private var archiveDialogFilter: Boolean? = null
    var isArchiveDialogFilter: Boolean
        get() {
            if (archiveDialogFilter == null) {
                archiveDialogFilter = PreferenceHolder.getPreferences().getBoolean("archive_dialog_filter", false)
            }
            return archiveDialogFilter!!
        }
        set(value) {
            if (value != archiveDialogFilter) {
                // The cache is updated before the notification is posted, so listeners that read
                // the getter during the event already see the new value; the store is written
                // afterwards.
                archiveDialogFilter = value
                NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.archiveDialogFilter)
            } else {
                return
            }
            // The cached value cannot be null here because it was just assigned.
            PreferenceHolder.getPreferences().edit().putBoolean("archive_dialog_filter", archiveDialogFilter!!).apply()
        }

    /**
     * Cache for customDialogFilterArchive, declared here but used only by that property further
     * down.
     */
    private var cachedCustomDialogFilterArchive:Boolean? = null

    private var closeNavigationContactTab:Boolean? = null
    var isCloseNavigationContactTab:Boolean
        get() {
            if (closeNavigationContactTab == null) {
                closeNavigationContactTab = PreferenceHolder.getPreferences().getBoolean("close_navigation_contact_tab", false)
            }
            return closeNavigationContactTab!!
        }
        set(value) {
            if (value != closeNavigationContactTab) {
                closeNavigationContactTab = value
                NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.navigationContactTabCloseChange)
            } else {
                return
            }
            PreferenceHolder.getPreferences().edit().putBoolean("close_navigation_contact_tab", closeNavigationContactTab!!).apply()
        }

    /**
     * When true, isSimplifiedChineseConfirmed returns false without reading or changing its cache
     * or the store; nothing in this class sets it.
     */
    var tempDisabled = false

    /**
     * Unlike the property setters, this writes the preference before posting the notification.
     */
    fun setCloseNavigationDiscoverTab(value:Boolean) {
        if (value != closeNavigationDiscoverTab) {
            closeNavigationDiscoverTab = value
        }else {
            return
        }
        PreferenceHolder.getPreferences().edit().putBoolean("close_navigation_discover_tab", closeNavigationDiscoverTab!!).apply()
        NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.navigationDiscoverTabCloseChange)
    }

    fun isCloseNavigationDiscoverTab():Boolean {
        if (closeNavigationDiscoverTab == null) {
            closeNavigationDiscoverTab = PreferenceHolder.getPreferences().getBoolean("close_navigation_discover_tab",false)
        }
        return closeNavigationDiscoverTab!!
    }

    private var simplifiedChineseUserConfirmed:Boolean? = null

    /**
     * Only a true result is cached, so a false result is recomputed on every read and can still
     * turn true later through confirmSimplifiedChinese.
     */
    val isSimplifiedChineseConfirmed: Boolean
        get() {
            if (tempDisabled){
                return false
            }

            if (simplifiedChineseUserConfirmed == true) {
                return true
            }

            if (PreferenceHolder.getPreferences().getBoolean("key_simplified_chinese_user_confirmed", false)) {
                simplifiedChineseUserConfirmed = true
                return true
            }

            return confirmSimplifiedChinese()
    }

    /**
     * Repeats the cache and stored-flag checks, then asks BitUtils; a positive answer is stored
     * permanently, and nothing in this class resets it to false.
     */
    private fun confirmSimplifiedChinese(): Boolean {
        if (simplifiedChineseUserConfirmed == true) {
            return true
        }
        val prefs = PreferenceHolder.getPreferences()
        if (prefs.getBoolean("key_simplified_chinese_user_confirmed", false)) {
            simplifiedChineseUserConfirmed = true
            return true
        }
        // A negative answer is neither stored nor cached, so the check runs again on the next
        // read.
        if(!BitUtils.isSimplifiedChineseUser()){
            return false
        }
        prefs.edit().putBoolean("key_simplified_chinese_user_confirmed", true).apply()
        simplifiedChineseUserConfirmed = true
        return true
    }

    var customDialogFilterArchive: Boolean
        get() {
            if (cachedCustomDialogFilterArchive == null) {
                cachedCustomDialogFilterArchive = PreferenceHolder.getPreferences().getBoolean("custom_dialog_filter_archive", false)
            }
            return cachedCustomDialogFilterArchive!!
        }
        set(value) {
            if (value != cachedCustomDialogFilterArchive) {
                cachedCustomDialogFilterArchive = value
                NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.customDialogFilterArchiveChange)
            } else {
                return
            }
            PreferenceHolder.getPreferences().edit().putBoolean("custom_dialog_filter_archive", cachedCustomDialogFilterArchive!!).apply()
        }

    var isStopPlayBack: Boolean
        get() {
            return PreferenceHolder.getPreferences().getBoolean("stop_play_back", true)
        }
        set(value) {
            PreferenceHolder.getPreferences().edit().putBoolean("stop_play_back", value).apply()
        }

    private var translateShowType: Int? = null
    /**
     * Reads the stored type once and returns it as cached; the getter does not check it against
     * the range the setter enforces.
     */
    var isTranslateShowType: Int
        get() {
            if (translateShowType == null) {
                translateShowType = PreferenceHolder.getPreferences().getInt("translate_show_type", 0)
            }
            return translateShowType!!
        }
        set(type) {
            // An unchanged type returns early, and an out-of-range type is dropped silently with
            // no notification or write; for example, setting 2 leaves both the cache and the store
            // as they were.
            if (type != translateShowType) {
                // Only 0 and 1 are valid show types
                if (type != 0 && type != 1) {
                    return
                }
                translateShowType = type
            } else {
                return
            }
            // The notification goes out before the write, and listeners get the new type through
            // the cache.
            NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.translateShowTypeChange)
            PreferenceHolder.getPreferences().edit().putInt("translate_show_type", type).apply()
        }

    var isLoopScrollSessionGroup: Boolean
        get() {
            return PreferenceHolder.getPreferences().getBoolean("key_loop_scroll_session_group", true)
        }
        set(loop) {
            PreferenceHolder.getPreferences().edit().putBoolean("key_loop_scroll_session_group", loop).apply()
        }

    var isWifiContinueDownload: Boolean
        get() {
            return PreferenceHolder.getPreferences().getBoolean("key_wifi_continue_download", false)
        }
        set(value) {
            PreferenceHolder.getPreferences().edit().putBoolean("key_wifi_continue_download", value).apply()
        }

    var isAuxiliarySearch: Boolean
        get() {
            return PreferenceHolder.getPreferences().getBoolean("key_auxiliary_search", true)
        }
        set(value) {
            PreferenceHolder.getPreferences().edit().putBoolean("key_auxiliary_search", value).apply()
            // Only enabling resets the click counter in PpPreferences to 0; disabling leaves it
            // untouched.
            if (value) {
                PpPreferences.putInt("close_click_count", 0)
            }
        }

    var isRepeatMessage:Boolean
        get() {
            return PreferenceHolder.getPreferences().getBoolean("key_open_repeat_msg", false)
        }
        set(value) {
            PreferenceHolder.getPreferences().edit().putBoolean("key_open_repeat_msg", value).apply()
        }

    private var blurOptimizationLevel: Int? = null

    /**
     * Returns the cached level; on the first call it clamps a stored value to 1..2, or, if the key
     * is absent, computes a default and persists it so later reads no longer depend on LiteMode.
     */
    fun getBlurOptimizationLevelId(): Int {
        if (blurOptimizationLevel == null) {
            val prefs = PreferenceHolder.getPreferences()
            if (prefs.contains("key_render_blur_optimization_level")) {
                blurOptimizationLevel = clampBlurLevel(prefs.getInt("key_render_blur_optimization_level", 1))
            } else {
                // For example, with LiteMode's chat blur flag enabled, the default is 1 and 1 is
                // written to the store.
                blurOptimizationLevel = defaultBlurLevel()
                prefs.edit().putInt("key_render_blur_optimization_level", blurOptimizationLevel!!).apply()
            }
        }
        return blurOptimizationLevel!!
    }

    fun setBlurOptimizationLevelId(value: Int) {
        val clamped = clampBlurLevel(value)
        // The first call, when nothing is cached yet, always notifies and writes; after that, only
        // a change in the clamped level does, and it recreates the blur resources through the
        // notification.
        if (blurOptimizationLevel == null || clamped != blurOptimizationLevel) {
            blurOptimizationLevel = clamped
            NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.blurGlassResourcesRecreate)
            PreferenceHolder.getPreferences().edit().putInt("key_render_blur_optimization_level", clamped).apply()
        }
    }

    private fun clampBlurLevel(value: Int): Int {
        // Limits the level to 1..2: 0 becomes 1, 5 becomes 2, and 2 stays 2.
        return Math.max(1, Math.min(2, value))
    }

    private fun defaultBlurLevel(): Int {
        return if (LiteMode.isEnabled(LiteMode.FLAG_CHAT_BLUR)) {
            1
        } else {
            2
        }
    }

    var isHighQualityEnabled:Boolean
        get() {
            return PreferenceHolder.getPreferences().getBoolean("key_open_high_quality", false)
        }
        set(value) {
            // The setter updates AndroidUtilities.photoSize at once; at first use getPhotoSize reads
            // the stored value.
            if(value){
                AndroidUtilities.photoSize = 2560
            }else {
                AndroidUtilities.photoSize = 1280
            }
            PreferenceHolder.getPreferences().edit().putBoolean("key_open_high_quality", value).apply()
        }

    /**
     * This setting is kept in PpPreferences, not in the PreferenceHolder store used by the rest of
     * the class.
     */
    var isClickEditMessage: Boolean
        get() {
            return PpPreferences.getBoolean("key_open_click_edit_msg", false)
        }
        set(value) {
            PpPreferences.putBoolean(
                "key_open_click_edit_msg",
                value
            )
        }

    private var unreadSummaryEntry: Boolean? = null
    var isUnreadSummaryEntry: Boolean
        get() {
            if (unreadSummaryEntry == null) {
                unreadSummaryEntry = PreferenceHolder.getPreferences().getBoolean("key_open_unread_summary_entry", false)
            }
            return unreadSummaryEntry!!
        }
        set(value) {
            if (value != unreadSummaryEntry) {
                unreadSummaryEntry = value
            } else {
                return
            }
            PreferenceHolder.getPreferences().edit().putBoolean("key_open_unread_summary_entry", unreadSummaryEntry!!).apply()
            // Only turning the entry off clears the AccountInstance2 cache for account indices 0
            // through 9; the value is persisted before the clearing and the notification is posted
            // last.
            if (!value) {
                (0 until 10).forEach { account ->
                    AccountInstance2.getInstance(account).getCache().clear()
                }
            }
            NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.unreadSummaryEntryStateChanged)
        }

    /**
     * A fixed limit of 10, returned on every access.
     */
    val unreadSummaryFreeLimit: Int
        get() = 10

    private var showStoryEntry: Boolean? = null
    var isShowStoryEntry: Boolean
        get() {
            if (showStoryEntry == null) {
                val prefs = PreferenceHolder.getPreferences()
                // The default depends on BitUtils: users whom it reports as simplified-Chinese
                // default to false, and everyone else defaults to true.
                val defaultValue = !BitUtils.isSimplifiedChineseUser()
                showStoryEntry = prefs.getBoolean("key_show_story_entry", defaultValue)
                // Writing the default back when the key is absent pins it, so a later change in
                // the BitUtils result does not flip the setting.
                if (!prefs.contains("key_show_story_entry")) {
                    prefs.edit().putBoolean("key_show_story_entry", showStoryEntry!!).apply()
                }
            }
            return showStoryEntry!!
        }
        set(value) {
            // If the getter has not run yet, the cache is null and this check never matches, so
            // the first set always notifies and writes.
            if (value == showStoryEntry) {
                return
            }
            showStoryEntry = value
            NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.showStoryEntryChange)
            PreferenceHolder.getPreferences().edit().putBoolean("key_show_story_entry", value).apply()
        }

    /**
     * Starts as a ToggleWithTime with false and 0; resetAdMessageFilter sets it to the same value
     * again.
     */
    private val adFilterReference = AtomicReference(ToggleWithTime(false ,0))

    val adFilterState: ToggleWithTime
        get() {
            // Every read first runs the once-per-process reset, so the reference and the stored
            // flag are both off before any caller sees the state.
            resetAdMessageFilter()
            return adFilterReference.get()
        }

    // Forces the stored ad message filter off once per process.
    private fun resetAdMessageFilter() {
        // Double-checked locking: the volatile flag gives a fast path without the lock, and the
        // second check inside the lock makes sure only one thread performs the reset.
        if (initialized) {
            return
        }
        synchronized(adFilterReference) {
            if (initialized) {
                return
            }
            val prefs = PreferenceHolder.getPreferences()
            val prefEnabled = prefs.getBoolean("key_ad_message_filter_enabled", false)
            // The store is written only when the flag is currently true, which avoids a redundant
            // edit on every process start.
            if (prefEnabled) {
                prefs.edit().putBoolean("key_ad_message_filter_enabled", false).apply()
            }
            adFilterReference.set(ToggleWithTime(false, 0))
            initialized = true
        }
    }

    var chatListTitle: String?
        get() {
            val value = PreferenceHolder.getPreferences().getString("key_chat_list_title", null)
            // An empty title or "Lanmerex" counts as no custom title, so callers only ever see null
            // or a real custom value.
            return if (value.isNullOrEmpty() || value == "Lanmerex") null else value
        }
        set(value) {
            // For example, with nothing stored, setting "Chats" normalizes to "Chats", differs
            // from null and is stored; setting "" afterwards normalizes to null, differs and
            // removes the key.
            val normalized = if (value.isNullOrEmpty() || value == "Lanmerex") null else value
            // Compared against the normalized current title, so setting "Lanmerex" or "" when
            // nothing is stored writes nothing and sends no notification.
            if (normalized == chatListTitle) {
                return
            }
            val prefs = PreferenceHolder.getPreferences()
            val editor = prefs.edit()
            // Clearing removes the key instead of storing an empty string, so the getter's null
            // default applies.
            if (normalized == null) {
                editor.remove("key_chat_list_title")
            } else {
                editor.putString("key_chat_list_title", normalized)
            }
            editor.apply()
            NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.chatListTitleChanged)
        }

    /**
     * Volatile so the unsynchronized check in resetAdMessageFilter sees the write made inside the
     * lock.
     */
    @Volatile
    private var initialized = false

    private var cachedChatListTopLeftAction: Int? = null

    var chatListTopLeftAction: Int
        get() {
            if (cachedChatListTopLeftAction == null) {
                val value = PreferenceHolder.getPreferences().getInt("key_chat_list_top_left_action", 0)
                // A stored value outside 0..2 is clamped before caching, with 7 becoming 2 and -1
                // becoming 0; the clamped value is not written back.
                cachedChatListTopLeftAction = value.coerceIn(0, 2)
            }
            return cachedChatListTopLeftAction!!
        }
        set(value) {
            val clamped = value.coerceIn(0, 2)
            // The setter clamps the same way, writes only on the first call or on a change, and
            // posts no notification.
            if (cachedChatListTopLeftAction == null || clamped != cachedChatListTopLeftAction) {
                cachedChatListTopLeftAction = clamped
                PreferenceHolder.getPreferences().edit().putInt("key_chat_list_top_left_action", clamped).apply()
            }
        }

    /**
     * Builds a new array on each access; indices 0 to 2 match the stickerSize values.
     */
    val stickerSizeLabels: Array<String>
        get() = arrayOf("20%", "50%", "100%")

    var stickerSize: Int
        get() {
            val prefs = PreferenceHolder.getPreferences()
            val value = prefs.getInt("key_sticker_size", 2)
            // Only reads are clamped, since the setter stores the raw value; for example, after
            // setting 5 the store holds 5, the getter returns 2 and stickerScale gives 1.0.
            return Math.max(0, Math.min(2, value))
        }
        set(value) {
            PreferenceHolder.getPreferences().edit().putInt("key_sticker_size", value).apply()
        }

    val stickerScale: Float
        get() {
            // Maps 0 to 0.2, 1 to 0.5 and 2 to 1.0, in line with the label array.
            return when (stickerSize) {
                1 -> 0.5f
                0 -> 0.2f
                else -> 1.0f
            }
        }

    /**
     * A null message yields false; otherwise the result is true for video, photo, document, music
     * or voice messages.
     */
    fun isMediaMessage(message: MessageObject?): Boolean {
         return if (message == null) {
             false
         }else message.isVideo || message.isPhoto || message.isDocument || message.isMusic || message.isVoice
     }

}
