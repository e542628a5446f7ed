/*
 * Builds the video-feed settings screen and keeps its switches, selection summary and cache
 * controls in step with stored preferences. The companion object holds four boolean preferences:
 * each is read from global settings on first use, kept in a static field, and written back only
 * when it changes. When the view is inflated, every row is given its text and click handler. Two
 * repository adapters are observed so that any change to the selected groups or channels refreshes
 * the preview strip and the count label. Cache size and storage capacity are measured on a
 * background queue. The results are posted to the UI thread, where they update the size label and
 * rebuild the size-limit options.
 */
package com.lanmerex.video

import android.annotation.SuppressLint
import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.os.StatFs
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.lanmerex.TmExApp.adapter.AdapterDataSource
import com.lanmerex.TmExApp.adapter.SelectGroupAdapter
import com.lanmerex.explore.bean.ChatSelect
import com.lanmerex.explore.bean.SelectSessionSt
import com.lanmerex.layoutinflate.AsyncInflateFragment
import com.lanmerex.video.player.FeedVideoManager
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlin.math.min
import app.list.CompositeAdapter
import app.explore2.VideoOptionListener
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.ApplicationLoader
import org.telegram.messenger.FileLoader
import org.telegram.messenger.FileLog
import org.telegram.messenger.LocaleController
import org.telegram.messenger.MessagesController
import org.telegram.messenger.R
import org.telegram.messenger.SharedConfig
import org.telegram.messenger.UserConfig
import org.telegram.messenger.Utilities
import org.telegram.messenger.databinding.LayoutVideoSettingBinding
import org.telegram.ui.ActionBar.ActionBar
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.CacheControlActivity
import app.ui2.SkinHelper
import skin.support.content.res.SkinCompatResources as SkinColors
import app.analytics4.StatsReporter
import app.ui2.SkinViewHelper as UiHelper
import app.cache.settings.CacheSettings
import app.cache.settings.ChannelSelectCaches
import app.cache.settings.GroupSelectManager
import app.cache.settings.RemoteChannelSelect

class VideoSettingFragment(argument: Bundle? = null) : AsyncInflateFragment(
    R.layout.layout_video_setting,
    argument
) {
    companion object {
        /**
         * The cache-size chooser's callback (app.explore2.VideoOptionListener) hands its index here.
         */
        @JvmStatic
        fun selectCacheLimit(fragment: VideoSettingFragment, index: Int) = fragment.applyCacheLimit(index)

        /**
         * Preference keys in global main settings; each one goes with the cached flag of the same
         * stem below.
         */
        private val wifiVideoHeaderKey = "load_video_head_wifi"
        private val videoHeaderKey = "load_video_head"
        private val flowVideoHeaderKey = "load_video_head_flow"
        private val playModelKey = "video_play_model"
        /**
         * A null flag means the preference has not been read yet. The first getter call loads it,
         * and later calls return the cached value without touching preferences.
         */
        private var wifiVideoHeaderFlag: Boolean? = null
        private var videoHeaderFlag: Boolean? = null
        private var flowVideoHeaderFlag: Boolean? = null
        private var playModelFlag: Boolean? = null

        fun isFlowVideoHeader(): Boolean {
            if (flowVideoHeaderFlag != null) {
                return flowVideoHeaderFlag!!
            }
            // Defaults to false, so the flow preference is off until the user enables it.
            flowVideoHeaderFlag = MessagesController.getGlobalMainSettings().getBoolean(flowVideoHeaderKey, false)
            return flowVideoHeaderFlag!!
        }

        fun isVideoHeader(): Boolean {
            if (videoHeaderFlag != null) {
                return videoHeaderFlag!!
            }
            // Defaults to true, unlike the flow preference above.
            videoHeaderFlag = MessagesController.getGlobalMainSettings().getBoolean(videoHeaderKey, true)
            return videoHeaderFlag!!
        }

        fun isWifiVideoHeader(): Boolean {
            if (wifiVideoHeaderFlag != null) {
                return wifiVideoHeaderFlag!!
            }
            wifiVideoHeaderFlag = MessagesController.getGlobalMainSettings().getBoolean(wifiVideoHeaderKey, true)
            return wifiVideoHeaderFlag!!
        }

        /**
         * If the cache was never loaded, the flag is null and never equals the argument, so the
         * first call always writes the value.
         */
        fun setFlowVideoHeader(flowVideoHeader: Boolean) {
            if (flowVideoHeaderFlag == flowVideoHeader) {
                return
            }
            // The cache is updated before the asynchronous apply(), so a later getter returns the
            // new value at once.
            flowVideoHeaderFlag = flowVideoHeader
            MessagesController.getGlobalMainSettings().edit()
                .putBoolean(flowVideoHeaderKey, flowVideoHeader)
                .apply()
        }

        fun setWifiVideoHeader(wifiVideoHeader: Boolean) {
            if (wifiVideoHeaderFlag == wifiVideoHeader) {
                return
            }
            wifiVideoHeaderFlag = wifiVideoHeader
            MessagesController.getGlobalMainSettings().edit()
                .putBoolean(wifiVideoHeaderKey, wifiVideoHeader)
                .apply()
        }

        fun setVideoHeader(videoHeader: Boolean) {
            if (videoHeaderFlag == videoHeader) {
                return
            }
            videoHeaderFlag = videoHeader
            MessagesController.getGlobalMainSettings().edit()
                .putBoolean(videoHeaderKey, videoHeader)
                .apply()
        }

        /**
         * Besides persisting, this pushes the mode to the current account's FeedVideoManager, so
         * playback changes without a restart. true selects looping; false selects the next-video
         * mode, per the two rows that call it.
         */
        fun setPlayModel(model: Boolean) {
            if (playModelFlag == model) {
                return
            }
            playModelFlag = model
            FeedVideoManager.getCurrentAccountInstance().setLooperForCurrent(model)
            MessagesController.getGlobalMainSettings().edit()
                .putBoolean(playModelKey, model)
                .apply()
        }

        fun isPlayModel(): Boolean {
            if (playModelFlag != null) {
                return playModelFlag!!
            }
            playModelFlag = MessagesController.getGlobalMainSettings().getBoolean(playModelKey, false)
            return playModelFlag!!
        }
    }


    /**
     * Nullable because it only exists between onViewInflated and view teardown; background
     * callbacks reach it through safe calls.
     */
    private var binding: LayoutVideoSettingBinding? = null
    /**
     * Both repositories are bound to whichever account is selected when the fragment is
     * constructed.
     */
    private val feedRepository: GroupSelectManager = ChannelSelectCaches.getChannelCache(UserConfig.selectedAccount)
    private val sessionRepository: RemoteChannelSelect = ChannelSelectCaches.getRemoteChannelCache(UserConfig.selectedAccount)
    /**
     * Handles returned when the repositories attach an AdapterDataSource. They are destroyed in
     * both clearViews and onFragmentDestroy.
     */
    private var feedAdapterHandle: CompositeAdapter.ChildAdapter? = null
    private var sessionAdapterHandle: CompositeAdapter.ChildAdapter? = null
    /**
     * Starts as the localized prefix plus "0MB". onFragmentCreate replaces it once the real size
     * is known, and onViewInflated shows whatever value it holds at that time.
     */
    private var cacheSizeText: CharSequence = buildCacheSizeText("0MB")
    /**
     * Stays 0 until StatFs reports on the background queue. Until then updateCacheSizeOptions
     * treats capacity as 0 GB.
     */
    private var storageTotalBytes: Long = 0
    /**
     * Values behind the size chooser's labels, in the same order; applyCacheLimit maps a chosen
     * index back through this list.
     */
    private var cacheLimitOptions: ArrayList<Int>? = null

    /**
     * Folds every kind of adapter change into one handler: refresh the selection strip, then
     * rewrite the count label.
     */
    private class FeedAdapterObserver(
        private val binding: LayoutVideoSettingBinding,
        private val fragment: VideoSettingFragment
    ) : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            binding.selectSettingGroup.refresh()
            // Uses the fragment's current binding, which may be null after teardown.
            // updateSelectCount then does nothing, but the strip refresh above still runs on the
            // binding captured at registration.
            fragment.updateSelectCount(fragment.binding)
        }

        override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
            onChanged()
        }

        override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) {
            onChanged()
        }

        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            onChanged()
        }

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
            onChanged()
        }

        override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
            onChanged()
        }
    }

    /**
     * Does the same for the remote session repository, so a change in either source updates the
     * shared strip and count.
     */
    private class SessionAdapterObserver(
        private val binding: LayoutVideoSettingBinding,
        private val fragment: VideoSettingFragment
    ) : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            binding.selectSettingGroup.refresh()
            fragment.updateSelectCount(fragment.binding)
        }

        override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
            onChanged()
        }

        override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) {
            onChanged()
        }

        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            onChanged()
        }

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
            onChanged()
        }

        override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
            onChanged()
        }
    }

    override fun clearViews() {
        super.clearViews()
        // Destroys the repository handles along with the views. onFragmentDestroy repeats the same
        // calls.
        feedAdapterHandle?.destroy()
        sessionAdapterHandle?.destroy()
    }

    override fun createActionBar(context: Context?): ActionBar {
        val actionBar = super.createActionBar(context)
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setTitle(LocaleController.getString("VideoFlowSetting", R.string.VideoFlowSetting))
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
            override fun onItemClick(id: Int) {
                // The back button reports id -1; no other menu id is handled.
                if (id == -1) {
                    this@VideoSettingFragment.finishFragment()
                }
            }
        })
        return actionBar
    }

    @SuppressLint("SetTextI18n")
    override fun onViewInflated(view: View) {
        // Stores the binding on the fragment so observers and background callbacks can reach it
        // later.
        val binding = LayoutVideoSettingBinding.bind(view).also {
            this.binding = it
        }
        val window: Int = Theme.getColor(Theme.key_windowBackgroundWhite)

        //cache clear drawable
        ContextCompat.getDrawable(
            context,
            R.drawable.bg_recnet_chat
        )?.also {
            // MULTIPLY tints the shared drawable with the file-background color. SkinHelper then
            // binds the same drawable instance to that color resource.
            it.colorFilter = PorterDuffColorFilter(
                ContextCompat.getColor(
                    context,
                    R.color.chat_inFileBackground
                ), PorterDuff.Mode.MULTIPLY
            )
            binding.cacheClearConfigRoot.background = it
            SkinHelper.bindDrawable(
                LayoutInflater.from(context),
                it,
                R.color.chat_inFileBackground
            )
        }


        //base fragment
        binding.apply {
            selectSettingTitle.setBackgroundColor(window)

            selectSettingRoot.setBackgroundColor(window)

            voiceSettingTitle.setBackgroundColor(window)

            voiceSetting.setBackgroundColor(window)

            playModelSettingTitle.setBackgroundColor(window)

            playModelLooper.setBackgroundColor(window)

            playModelNext.setBackgroundColor(window)

            cacheSettingTitle.setBackgroundColor(window)

            cacheSetting.setBackgroundColor(window)

            cacheClearSwitch.setBackgroundColor(window)

            cacheClearConfigRootBg.setBackgroundColor(window)

            networkSettingTitle.setBackgroundColor(window)

            videoFlowSettingTitle.setBackgroundColor(window)

            networkWifiVideoHeader.setBackgroundColor(window)

            networkVideoHeader.setBackgroundColor(window)

            thriftCloseVideo.setBackgroundColor(window)

            // Assigning the inflated root as the fragment view is required for the base fragment
            // to display this layout.
            fragmentView = root
        }

        //select setting fragment
        binding.apply {
            selectSettingTitle.text = LocaleController.getString("VideoSettingSelectTitle", R.string.VideoSettingSelectTitle)

            // The count starts as 0 here; updateSelectCount at the end of inflation replaces it
            // with the real total.
            selectSettingBtn.text = LocaleController.formatString("VideoSettingSelectBtn", R.string.VideoSettingSelectBtn, 0)

            selectSettingRoot.setOnClickListener {
                presentFragment(GroupSelectFragment())
            }
        }

        //voice setting fragment
        binding.apply {
            voiceSettingTitle.text = LocaleController.getString("VoiceSettingTitle", R.string.VoiceSettingTitle)

            voiceSetting.setTitleAndDesc(LocaleController.getString("VoiceSetting", R.string.VoiceSetting), null)
            voiceSetting.setChecked(VoiceMuteController.instance.isMuted(true))
            voiceSetting.setOnClickListener {
                // The new state is the inverse of the switch's current UI state. It is then
                // applied to both the switch and the cached mute controller.
                val checked = !voiceSetting.isSwitchChecked
                voiceSetting.setChecked(checked)
                VoiceMuteController.instance.setMuted(checked, true)
            }
        }

        //play model setting fragment
        binding.apply {
            playModelSettingTitle.text = LocaleController.getString("PlayModelSettingTitle", R.string.PlayModelSettingTitle)

            playModelLooper.setTitleAndDesc(LocaleController.getString("PlayModelLooper", R.string.PlayModelLooper), null)

            playModelNext.setTitleAndDesc(LocaleController.getString("PlayModelNext", R.string.PlayModelNext), null)

            // The two play-mode rows act as a radio pair. Each one stores its mode, then
            // updatePlayModelChecks re-reads the stored value so exactly one row is checked.
            playModelLooper.setOnClickListener {
                setPlayModel(true)
                updatePlayModelChecks(binding)
            }

            playModelNext.setOnClickListener {
                setPlayModel(false)
                updatePlayModelChecks(binding)
            }

            updatePlayModelChecks(binding)
        }

        //network setting fragment
        binding.apply {
            networkSettingTitle.text = LocaleController.getString("NetworkSettingTitle", R.string.NetworkSettingTitle)

            videoFlowSettingTitle.text = LocaleController.getString("VideoFlowUpdateLocation", R.string.VideoFlowUpdateLocation)

            networkWifiVideoHeader.setTitleAndDesc(LocaleController.getString("NetworkSettingWifiHeaderBtn", R.string.NetworkSettingWifiHeaderBtn), null)
            networkWifiVideoHeader.setChecked(isWifiVideoHeader())
            networkWifiVideoHeader.setOnClickListener {
                // Flips the stored value, then reads it back to set the switch, so the UI always
                // reflects what was persisted.
                setWifiVideoHeader(!isWifiVideoHeader())
                networkWifiVideoHeader.setChecked(isWifiVideoHeader())
            }

            networkVideoHeader.setTitleAndDesc(LocaleController.getString("NetworkSettingHeaderBtn", R.string.NetworkSettingHeaderBtn), null)
            networkVideoHeader.setChecked(isVideoHeader())
            networkVideoHeader.setOnClickListener {
                setVideoHeader(!isVideoHeader())
                networkVideoHeader.setChecked(isVideoHeader())
            }
        }

        //cache setting fragment
        binding.apply {
            cacheSettingTitle.text = LocaleController.getString("CacheSettingTitle", R.string.CacheSettingTitle)
            cacheSettingBtnDes.text = cacheSizeText
            cacheSetting.setOnClickListener {
                // While a clean is running, onAnimationStart has hidden cacheSettingBtn. Repeat
                // taps are therefore ignored until onAnimationEnd shows it again.
                if (cacheSettingBtn.isVisible.not()) {
                    return@setOnClickListener
                }

                // A spinner that repeats indefinitely; it only stops when the UI-thread callback
                // below calls end(). The modulo keeps rotation within 0..360.
                val animator = ValueAnimator.ofFloat(0f, 360f).apply {
                    interpolator = LinearInterpolator()
                    duration = 600
                    repeatCount = ValueAnimator.INFINITE
                    addUpdateListener {
                        val value = it.animatedValue
                        if (value is Float) {
                            cacheSettingBtnRefesh.rotation = value % 360
                        }
                    }
                    addListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {
                            cacheSettingBtn.visibility = View.INVISIBLE
                            cacheSettingBtnRefesh.visibility = View.VISIBLE
                        }

                        override fun onAnimationEnd(animation: Animator) {
                            cacheSettingBtn.visibility = View.VISIBLE
                            cacheSettingBtnRefesh.visibility = View.INVISIBLE
                        }

                        override fun onAnimationCancel(animation: Animator) {

                        }

                        override fun onAnimationRepeat(animation: Animator) {

                        }
                    })
                }
                animator.start()

                // Cleaning and measuring run on the global background queue. Only the label update
                // and stopping the animation go back to the UI thread.
                Utilities.globalQueue.postRunnable {
                    val startTime = System.currentTimeMillis()
                    val musicCacheDir = FileLoader.checkDirectory(FileLoader.MEDIA_DIR_VIDEO)
                    if (musicCacheDir != null) {
                        // Both video media directories are cleaned with the same arguments, and
                        // each step is skipped if checkDirectory returns null.
                        CacheControlActivity.cleanDirJava(musicCacheDir.absolutePath, 0, null) {

                        }
                    }
                    val previewDir = FileLoader.checkDirectory(FileLoader.MEDIA_DIR_VIDEO_PUBLIC)
                    if (previewDir != null) {
                        CacheControlActivity.cleanDirJava(previewDir.absolutePath, 0, null) {

                        }
                    }

                    // The size is measured again after cleaning, so the label shows what remains,
                    // not what was removed.
                    val musicDirSize = CacheControlActivity.getDirectorySizePublic(FileLoader.checkDirectory(FileLoader.MEDIA_DIR_VIDEO), 0)
                    val previewDirSize = CacheControlActivity.getDirectorySizePublic(FileLoader.checkDirectory(FileLoader.MEDIA_DIR_VIDEO_PUBLIC), 0)
                    val totalSize = musicDirSize + previewDirSize
                    val size = AndroidUtilities.formatFileSize(totalSize)

                    val text = buildCacheSizeText(size)

                    val endTime = System.currentTimeMillis()
                    // Keeps the spinner visible for a minimum time. If the work took 300 ms, the
                    // result is posted 1000 ms later, about 1.3 s in total. If it took 1.2 s, it
                    // is posted at once.
                    val delay = if (endTime - startTime > 1000) {
                        0L
                    } else {
                        1000L
                    }

                    AndroidUtilities.runOnUIThread({
                        // The fragment's binding is re-read here because the view may have been
                        // cleared during the clean. The text is then skipped, but animator.end()
                        // still runs and restores the button's visibility.
                        this@VideoSettingFragment.binding?.cacheSettingBtnDes?.text = text
                        animator.end()
                    }, delay)
                }
            }

            UiHelper.applyRippleBackground(cacheSettingGroup, 18f)

            videoFlowSettingTitle.isVisible = false
            videoFlowSetting.isVisible = false
            cacheSettingBtn.text = LocaleController.getString("CacheSettingBtn", R.string.CacheSettingBtn)

            cacheClearSwitch.setTitleAndDesc(LocaleController.getString("AutoClear", R.string.AutoClear), null)
            // The initial switch state and the config panel's visibility both come from the
            // persisted size-limit flag.
            var checked = CacheSettings.isSizeLimitEnabled()
            cacheClearSwitch.setChecked(checked)
            cacheClearSwitch.setOnClickListener {
                // Reads the persisted flag again rather than trusting the captured value, then
                // stores its inverse. The config panel is shown only when the limit is being
                // turned on.
                checked = CacheSettings.isSizeLimitEnabled()
                CacheSettings.setSizeLimitEnabled(!checked)
                cacheClearSwitch.setChecked(!checked)
                cacheClearConfigRoot.isVisible = checked.not()
            }
            cacheClearConfigRoot.isVisible = checked

            cacheClearConfigTime.setTitleAndDesc(LocaleController.getString("CacheClearTime", R.string.CacheClearTime), null)
            cacheClearConfigTime.setCheckContent(
                VideoTimeSetDialog.getLabel(
                    CacheSettings.getCacheTimeOption()
                )
            )
            cacheClearConfigTime.setOnClickListener {
                // On confirm, the time row's text is rebuilt from CacheSettings, which the dialog
                // is expected to have updated.
                VideoTimeSetDialog(it.context).also { dialog ->
                    dialog.setOnConfirm {
                        buildCacheTimeContent(binding)
                    }
                }.show()
            }

            cacheClearConfigSizeTitle.text = LocaleController.getString("CacheClearSize", R.string.CacheClearSize)
            cacheClearConfigSizeDes.text = LocaleController.getString("CacheClearSizeDes", R.string.CacheClearSizeDes)
            cacheClearConfigSizeChoose.enableLabelAutoShrink()
            // The chooser reports an index. applyCacheLimit resolves it against cacheLimitOptions
            // as it stood when the options were last built.
            cacheClearConfigSizeChoose.setCallback(VideoOptionListener(this@VideoSettingFragment))
            // Built once here with whatever storageTotalBytes is now, possibly 0. The StatFs
            // result in onFragmentCreate triggers a rebuild.
            updateCacheSizeOptions(binding)

            thriftCloseVideo.setTitleAndDesc(LocaleController.getString("ThriftSettingClose", R.string.ThriftSettingClose), null)
            thriftCloseVideo.setChecked(isFlowVideoHeader())
            thriftCloseVideo.setOnClickListener {
                setFlowVideoHeader(!isFlowVideoHeader())
                thriftCloseVideo.setChecked(isFlowVideoHeader())
            }
            thriftTips.text = LocaleController.getString("ThriftTips", R.string.ThriftTips)
        }

        // register data callback
        feedAdapterHandle = feedRepository.getHeaderInfo(AdapterDataSource()).also {
            // Observers are registered after every row is configured, so their first callback can
            // safely touch the strip and count.
            it?.registerAdapterDataObserver(FeedAdapterObserver(binding, this))
        }

        sessionAdapterHandle = sessionRepository.createSession(AdapterDataSource()).also {
            it.registerAdapterDataObserver(SessionAdapterObserver(binding, this))
        }


        // Adapter for the selection strip. Groups from feedRepository come first, then selected
        // channels from the session tree, with a placeholder when nothing is selected.
        binding.selectSettingGroup.setData(object : SelectGroupAdapter<Any>() {
            private val placeholder: ChatSelect

            // shows the placeholder when nothing is selected, at most 10 items otherwise
            private fun totalCount(): Int {
                // Example: 3 groups and 12 channels give 15, so 10 is returned. With none
                // selected, it returns 1 so the placeholder can be shown.
                val count = feedRepository.getSelectedCount() + sessionRepository.selectedCount
                if (count == 0) {
                    return 1
                }
                return min(10, count)
            }

            private fun removeItem(index: Int): Any? {
                return super.removeAt(index)
            }

            private fun findSelectedItem(
                index: Int,
                selectIndex: Ref.IntRef,
                selected: Ref.ObjectRef<Any?>,
                it: Any
            ): Boolean {
                // Counts only selected SelectSessionSt nodes. It returns false only when the node
                // at the wanted index is found and stored in selected, and true for every other
                // node.
                if (it is SelectSessionSt && it.select) {
                    if (index == selectIndex.element) {
                        selected.element = it
                        return false
                    } else {
                        selectIndex.element++
                    }
                }
                return true
            }

            init {
                val oval = ContextCompat.getDrawable(
                    this@VideoSettingFragment.context,
                    R.drawable.bg_oval
                )
                val icon = ContextCompat.getDrawable(
                    this@VideoSettingFragment.context,
                    R.drawable.ic_video_setting_add_warp
                )
                // Both drawables are needed to build the layered add icon. If either cannot be
                // loaded, a plain ChatSelect is used instead.
                placeholder = if (oval != null && icon != null) {
                    // The tints are set inside the skin-support block registered on the strip
                    // view, using skin colors rather than fixed ones.
                    UiHelper.attachSkinSupport(binding.selectSettingGroup) {
                        val mode = PorterDuff.Mode.SRC_IN
                        oval.colorFilter = PorterDuffColorFilter(
                            SkinColors.getColor(this@VideoSettingFragment.context, R.color.chats_unreadCounterText),
                            mode
                        )
                        icon.colorFilter = PorterDuffColorFilter(
                            SkinColors.getColor(this@VideoSettingFragment.context, R.color.windowBackgroundWhiteValueText),
                            mode
                        )
                    }

                    ChatSelect(
                        image = LayerDrawable(arrayOf(oval, icon))
                    )
                } else {
                    ChatSelect()
                }
            }

            override val size: Int get() {
                return totalCount()
            }

            override fun get(index: Int): Any {
                val groupCount = feedRepository.getSelectedCount()
                val channelCount = sessionRepository.selectedCount
                // Re-checks for an empty selection so that the single placeholder slot reported by
                // size() resolves to the placeholder.
                if (groupCount + channelCount == 0) {
                    return placeholder
                }

                if (index < groupCount) {
                    // index-th selected group
                    var selectIndex = 0
                    // Walks the feed adapter's items and returns the index-th one with select set.
                    // Example: with selections at raw positions 1 and 4, index 1 returns the item
                    // at position 4.
                    for (item in feedRepository.adapter) {
                        if (!item.select) {
                            continue
                        }
                        if (index != selectIndex) {
                            selectIndex++
                            continue
                        }
                        return item
                    }
                    // Falls back to the placeholder if the adapter has fewer selected items than
                    // getSelectedCount reported.
                    return placeholder
                } else {
                    // Channels are indexed after all groups. Example: with 3 groups, strip index 5
                    // asks for the third selected channel (channelIndex 2).
                    val channelIndex = index - groupCount
                    val selectIndex = Ref.IntRef()
                    val selected = Ref.ObjectRef<Any?>()
                    // The traversal writes its match into the Ref holders, because the lambda can
                    // only pass back a boolean.
                    sessionRepository.selectTree.dispatchEvent {
                        return@dispatchEvent findSelectedItem(channelIndex, selectIndex, selected, it)
                    }

                    selected.element?.also {
                        return it
                    }
                    return placeholder
                }
            }

            // Routes removal through removeItem, which calls the base adapter's remove.
            override fun removeAt(index: Int): Any? {
                return removeItem(index)
            }
        })

        updateSelectCount(binding)
    }

    override fun onFragmentDestroy() {
        super.onFragmentDestroy()
        feedAdapterHandle?.destroy()
        sessionAdapterHandle?.destroy()
        // Reports the cache settings once, as the screen is destroyed.
        StatsReporter.reportCacheSettings()
    }

    private fun updatePlayModelChecks(binding: LayoutVideoSettingBinding?) {
        binding?.apply {
            val looper = isPlayModel()
            playModelLooper.setChecked(looper)
            // The next-video row is checked exactly when looping is off.
            playModelNext.setChecked(!looper)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun updateSelectCount(binding: LayoutVideoSettingBinding?) {
        binding?.apply {
            val groupCount = feedRepository.getSelectedCount()
            val channelCount = sessionRepository.selectedCount
            val count = groupCount + channelCount

            // The label shows the full total of selected groups and channels, not the strip's
            // count, which is capped at 10.
            selectSettingBtn.text = LocaleController.formatString("VideoSettingSelectBtn", R.string.VideoSettingSelectBtn, count)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun updateCacheSizeOptions(binding: LayoutVideoSettingBinding?) {
        binding?.apply {
            // Leaves early if the chooser view is null.
            cacheClearConfigSizeChoose ?: return
            CacheSettings.enforceCacheLimit()

            // The preference cap from SharedConfig "cache_limit". Options past it are dropped; the
            // default Int.MAX_VALUE keeps every option.
            val backendValue = SharedConfig.getPreferences().getInt("cache_limit", Int.MAX_VALUE)
            val selectedValue = CacheSettings.getCacheSizeLimit()
            // Converts bytes to MiB, then divides by 1000 to get a GB-like figure. Example: 64 GiB
            // is 65536 MiB, which gives 65.536.
            val totalGb = storageTotalBytes.let { bytes ->
                val mb = (bytes / 1024L / 1024L).toInt()
                mb / 1000f
            }
            // -1 and -2 are the "500 MB" and "1 GB" entries, and Int.MAX_VALUE is the no-limit
            // entry. For 65.5 GB the list is -1, -2, 5, 16, 32, MAX. For 0 GB (StatFs not yet
            // known) it is -1, -2, 2, MAX.
            val sizes = ArrayList<Int>().apply {
                add(-1)
                add(-2)
                if (totalGb <= 17) {
                    add(2)
                }
                if (totalGb > 5) {
                    add(5)
                }
                if (totalGb > 16) {
                    add(16)
                }
                if (totalGb > 32) {
                    add(32)
                }
                add(Int.MAX_VALUE)
            }

            val filteredSizes = ArrayList<Int>()
            var currentIndex = -1
            // Copies options up to and including the backend cap. filteredSizes is a prefix of
            // sizes, so the two lists share indices.
            for (index in sizes.indices) {
                val value = sizes[index]
                filteredSizes.add(value)
                // A selected value that lies after the cap is never matched.
                if (selectedValue == value) {
                    currentIndex = index
                }
                if (backendValue == value) {
                    break
                }
            }
            // If the stored limit is not among the kept options, the last one is chosen. Example:
            // with cap 16 and selected MAX, the options are -1, -2, 5, 16 and index 3 is selected.
            if (currentIndex < 0) {
                currentIndex = filteredSizes.size - 1
            }

            val labelArray = Array(filteredSizes.size) { i ->
                when (filteredSizes[i]) {
                    Int.MAX_VALUE -> LocaleController.getString("NoLimit", R.string.NoLimit)
                    -2 -> {
                        "1 GB"
                    }

                    -1 -> {
                        "500 MB"
                    }

                    else -> {
                        // Locale.US keeps digit formatting fixed regardless of the user's locale.
                        String.format(Locale.US, "%d GB", filteredSizes[i])
                    }
                }
            }

            // Saved before the chooser is updated, so a callback from setOptions resolves against
            // the new list.
            cacheLimitOptions = filteredSizes

            cacheClearConfigSizeChoose.setOptions(currentIndex, *labelArray)
        }
    }

    private fun applyCacheLimit(index: Int) {
        // Ignored if the options have not been built yet or the index is outside them.
        val sizes = cacheLimitOptions ?: return
        if (index !in sizes.indices) {
            return
        }
        CacheSettings.setCacheSizeLimit(sizes[index])
    }

    override fun onFragmentCreate(): Boolean {
        // Starts while the fragment is being created, before its view may exist. Results reach the
        // UI through cacheSizeText and a null-safe binding update.
        Utilities.globalQueue.postRunnable {
            try {
                val cacheSize = CacheControlActivity.getDirectorySizePublic(FileLoader.checkDirectory(FileLoader.MEDIA_DIR_VIDEO), 0) +
                        CacheControlActivity.getDirectorySizePublic(FileLoader.checkDirectory(FileLoader.MEDIA_DIR_VIDEO_PUBLIC), 0)
                val text = buildCacheSizeText(AndroidUtilities.formatFileSize(cacheSize))
                AndroidUtilities.runOnUIThread {
                    // Storing the text covers a view inflated later; updating the binding covers
                    // one that already exists.
                    cacheSizeText = text
                    binding?.cacheSettingBtnDes?.text = text
                }
            } catch (e: Throwable) {
                FileLog.e(e)
            }

            val roots = AndroidUtilities.getRootDirs()
            // The first root is used unless a root's path contains the configured storage cache
            // directory.
            var target = roots[0]
            if (!TextUtils.isEmpty(SharedConfig.storageCacheDir)) {
                for (root in roots) {
                    if (root.absolutePath.contains(SharedConfig.storageCacheDir)) {
                        target = root
                        break
                    }
                }
            }

            try {
                val stat = StatFs(target.path)
                val blockSize = stat.blockSizeLong
                val blockCount = stat.blockCountLong
                AndroidUtilities.runOnUIThread {
                    // Total capacity is the block count times the block size. The size-limit
                    // options are rebuilt with it on the UI thread.
                    storageTotalBytes = blockCount * blockSize
                    updateCacheSizeOptions(binding)
                }
            } catch (e: Throwable) {
                FileLog.e(e)
            }
        }
        return super.onFragmentCreate()
    }

    private fun buildCacheSizeText(value: String): CharSequence {
        val text = SpannableStringBuilder(LocaleController.getString("CacheSettingBtnDes", R.string.CacheSettingBtnDes))

        SpannableString(value).also {
            // Falls back to the application context when the fragment has none yet, which happens
            // when cacheSizeText is first built at construction.
            val color = ContextCompat.getColor(context ?: ApplicationLoader.applicationContext, R.color.windowBackgroundWhiteValueText)
            // Only the appended value is colored; the localized prefix keeps its default style.
            it.setSpan(ForegroundColorSpan(color), 0, it.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            text.append(it)
        }
        return text
    }

    private fun buildCacheTimeContent(binding: LayoutVideoSettingBinding) {
        // Refreshes the time row from the stored option; it is run after the time dialog is
        // confirmed.
        binding.cacheClearConfigTime.setCheckContent(
            VideoTimeSetDialog.getLabel(
                CacheSettings.getCacheTimeOption()
            )
        )
    }

}
