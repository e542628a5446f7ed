/*
 * Builds a settings screen of tool shortcuts, where each row opens another screen, dialog or
 * external page. createView inflates the layout and initView does the setup: it binds views, wires
 * the click handlers, styles the rows for the current theme and fills in localized text. A
 * one-time layout listener runs an animation that slides a share tip out from the share icon,
 * holds it, then slides it back. The fragment listens for a global notification to show or hide
 * the video and channel rows. The PP bot row starts a coroutine request, and pendingRequest tracks
 * it so that ChatOpenCallback can cancel it.
 */
package com.lanmerex.setting

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import com.lanmerex.TmExApp.maze.CancelWithIgnoreCallback
import com.lanmerex.TmExApp.ui.security.PrivacyDetectionActivity
import com.lanmerex.about.UpdateNavigator
import com.lanmerex.nortavan.BlockMessageFragment
import com.lanmerex.common.MainEntranceHelper
import com.lanmerex.general.GeneralFragment
import com.lanmerex.language.LanguageTranslateSettingActivity
import com.lanmerex.music.view.PlayListFragment
import com.lanmerex.mydisk.pager.FolderActivity
import com.lanmerex.pp.PPBotGuideFragment
import com.lanmerex.premium.BandwidthSettingFragment
import com.lanmerex.recentplay.RecentPlayFragment
import app.account2.UsefulToolsThemeDelegate
import app.bot.BotLinkUtils
import app.bot.ForegroundAccountState
import app.ui2.LoadingDialogListener
import kotlinx.coroutines.Job
import lanmerex.links.ChannelLinkDialog
import org.telegram.group.R
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.LocaleController
import org.telegram.messenger.NotificationCenter
import org.telegram.messenger.databinding.LayoutUsefulToolBinding
import org.telegram.ui.ActionBar.ActionBar
import org.telegram.ui.ActionBar.BaseFragment
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.ActionBar.ThemeDescription
import org.telegram.ui.ChatActivity
import org.telegram.ui.Components.BulletinFactory
import org.telegram.ui.FiltersSetupActivity

/**
 * Subscribes itself to NotificationCenter between onFragmentCreate and onFragmentDestroy, so
 * didReceivedNotification only runs while the fragment exists.
 */
class UsefulToolsFragment : BaseFragment, NotificationCenter.NotificationCenterDelegate {

    constructor() : this(null)

    constructor(args: Bundle?) : super(args)

    /**
     * Null until createView runs initView, which is why every helper reads it with a safe call.
     */
    private var binding: LayoutUsefulToolBinding? = null

    /**
     * Starts at the status bar height until onInsets supplies the real top inset, which
     * applyTopMargin then copies into the title margin.
     */
    private var topInset = AndroidUtilities.statusBarHeight

    /**
     * Holds the job returned by the last bot-start request; openPpBot checks it to ignore repeat
     * taps, and ChatOpenCallback.onCancel cancels and clears it.
     */
    private var pendingRequest: Job? = null

    /**
     * Created on first use and then shared by share() and openFunctions().
     */
    private val aboutHelper by lazy {
        UpdateNavigator()
    }

    /**
     * Gives every tool icon the background that matches the current theme; each view is reached
     * through a safe call, so this does nothing before binding exists.
     */
    private fun refreshIcons() {
        binding?.ivTranslate?.let { applyItemBackground(it) }
        binding?.ivMessageBlock?.let { applyItemBackground(it) }
        binding?.ivDownloadAcc?.let { applyItemBackground(it) }
        binding?.ivCustomSize?.let { applyItemBackground(it) }
        binding?.ivPrivacyDetection?.let { applyItemBackground(it) }
        binding?.ivChatManager?.let { applyItemBackground(it) }
        binding?.ivVideoFlow?.let { applyItemBackground(it) }
        binding?.ivChannelFlow?.let { applyItemBackground(it) }
        binding?.ivCloudDrive?.let { applyItemBackground(it) }
        binding?.ivMusic?.let { applyItemBackground(it) }
        binding?.ivVideoHistory?.let { applyItemBackground(it) }
        binding?.ivRateUs?.let { applyItemBackground(it) }
        binding?.ivGroup?.let { applyItemBackground(it) }
        binding?.ivFunction?.let { applyItemBackground(it) }
        binding?.ivPpBot?.let { applyItemBackground(it) }
    }

    /**
     * Expects fragmentView to be the inflated root, and calls refreshIcons, updateTexts and
     * updateVisibility only after binding is assigned, since they all read binding.
     */
    private fun initView(view: View) {
        binding = LayoutUsefulToolBinding.bind(view)
        fragmentView = binding!!.root
        binding!!.llBack.setOnClickListener(::goBack)
        binding!!.llShare.setOnClickListener(::onShareClick)
        binding!!.llShareTips.setOnClickListener(::onShareTipsClick)
        binding!!.llTranslate.setOnClickListener {
            presentFragment(LanguageTranslateSettingActivity())
        }
        binding!!.llMessageBlock.setOnClickListener {
            presentFragment(BlockMessageFragment())
        }
        binding!!.llDownloadAcc.setOnClickListener {
            presentFragment(BandwidthSettingFragment())
        }
        binding!!.llCustomSize.setOnClickListener {
            presentFragment(GeneralFragment())
        }
        binding!!.llPrivacyDetection.setOnClickListener {
            presentFragment(PrivacyDetectionActivity(Bundle()))
        }
        binding!!.llChatManager.setOnClickListener(::openFilters)
        binding!!.llVideoFlow.setOnClickListener {
            presentFragment(MainEntranceHelper.newVideoFragment())
        }
        binding!!.llChannelFlow.setOnClickListener(::openTimelineFragment)
        binding!!.llCloudDrive.setOnClickListener(::openCloudDrive)
        binding!!.llMusic.setOnClickListener(::openMusic)
        binding!!.llVideoHistory.setOnClickListener(::openVideoHistory)
        binding!!.llRateUs.setOnClickListener(::rateApp)
        binding!!.llGroup.setOnClickListener(::openGroup)
        binding!!.llFunction.setOnClickListener(::openFunctions)
        // Passes the root view rather than the clicked row, so ChatOpenCallback gets the root's
        // context for its loading dialog.
        binding!!.llPpBot.setOnClickListener { openPpBot(view) }

        // INVISIBLE rather than GONE, so the row still takes up its grid slot when the account has
        // no display name.
        if (!ForegroundAccountState.hasDisplayName(currentAccount)) {
            binding!!.llPpBot.visibility = View.INVISIBLE
        }

        // Waits for the first layout pass, because screen positions and widths are still zero
        // before it.
        binding!!.llShareTips.viewTreeObserver.addOnGlobalLayoutListener(object :

            /**
             * Notifies the listener that the global layout state or the visibility of views
             * within the view tree has changed
             */
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removed first, so the tip animation is set up only once, even though global
                // layout fires again on later passes.
                binding!!.llShareTips.viewTreeObserver.removeOnGlobalLayoutListener(this)
                // 获取最终布局位置
                val finalIcon = IntArray(2)
                binding!!.ivShare.getLocationOnScreen(finalIcon)
                val finalIconX = finalIcon[0]  // 最终图标X坐标

                // 获取toggleLayout位置
                val toggleLayoutLocation = IntArray(2)
                binding!!.llShareTips.getLocationOnScreen(toggleLayoutLocation)
                val toggleLayoutX = toggleLayoutLocation[0]  // 当前布局X坐标

                // 设置起始位置
                // 起始X坐标 = (图标X坐标 - toggleLayout宽度) - 当前X坐标

                val loopStartX = (finalIconX - (binding!!.llShareTips.width)).toFloat()
                // Moves the tip so its right edge lines up with the share icon's left edge; for
                // example, with the icon at x=600, a tip 200 wide and the tip laid out at x=100,
                // loopStartX is 400 and translationX becomes 300.
                binding!!.llShareTips.translationX = loopStartX - toggleLayoutX

                // Kept transparent while it is made visible, so it does not flash at its shifted
                // position before the fade-in starts.
                binding!!.llShareTips.alpha = 0f
                binding!!.llShareTips.visibility = View.VISIBLE
                binding!!.llShareTips.setBackgroundResource(
                    if (Theme.isCurrentThemeDark())
                        R.drawable.share_tips_bg_dark
                    else
                        R.drawable.share_tips_bg
                )
                // 停留动画：X轴平移回0，透明度变为1
                val stayAnim1 = ObjectAnimator.ofFloat(binding!!.llShareTips, "translationX", 0f)
                val stayAnim2 = ObjectAnimator.ofFloat(binding!!.llShareTips, "alpha", 1f)
                // Slides the tip back to its laid-out position while fading it in, over 500 ms.
                val stayAnimSet = AnimatorSet()
                stayAnimSet.playTogether(stayAnim1, stayAnim2)
                stayAnimSet.setDuration(500)


                // 缩小动画：X轴移动到循环点（最终图标位置-toggleLayout宽度），透明度变为0
                val shrinkAnim1 = ObjectAnimator.ofFloat(
                    binding!!.llShareTips, "translationX",
                    loopStartX - toggleLayoutX
                )
                val shrinkAnim2 = ObjectAnimator.ofFloat(binding!!.llShareTips, "alpha", 0f)
                // Mirrors the first set: it returns the tip to the same shifted start offset and
                // fades it out, over 500 ms.
                val shrinkAnimSet = AnimatorSet()
                shrinkAnimSet.playTogether(shrinkAnim1, shrinkAnim2)
                shrinkAnimSet.setDuration(500)

                // 开始动画：先停留后缩小
                stayAnimSet.start()
                // 先播放停留动画，完成后延迟播放缩小动画
                stayAnimSet.addListener(object : AnimatorListenerAdapter() {
                    // Holds the tip on screen for 3000 ms after it arrives, then plays the
                    // slide-out; the delay goes through a fresh main-looper Handler.
                    override fun onAnimationEnd(animation: Animator) {
                        // 停留动画完成后，延迟3秒再播放缩小动画
                        Handler(Looper.getMainLooper()).postDelayed({
                            shrinkAnimSet.start()
                        }, 3000)
                    }
                })

                // 缩小动画完成后，隐藏并复位
                shrinkAnimSet.addListener(object : AnimatorListenerAdapter() {
                    // Resets translation and alpha and hides the tip after it slides out; nothing
                    // starts the stay set again, so the tip appears only once per view creation.
                    override fun onAnimationEnd(animation: Animator) {
                        binding!!.llShareTips.visibility = View.INVISIBLE
                        binding!!.llShareTips.translationX = 0f
                        binding!!.llShareTips.alpha = 0f
                    }
                })

            }
        })
        refreshIcons()
        updateTexts()
        updateVisibility()
    }

    /**
     * Reads every label from LocaleController each time it is called; if binding is still null,
     * each assignment is skipped.
     */
    private fun updateTexts() {
        binding?.tvShareTips?.text = LocaleController.getString(R.string.ShareLanmerex)
        binding?.usefulTools?.text = LocaleController.getString(R.string.UsefulTools)
        binding?.tvTranslate?.text = LocaleController.getString(R.string.LanmerexTranslateMessage)
        binding?.tvBlockMessage?.text = LocaleController.getString(R.string.BlockMessages)
        binding?.tvDownloadAcc?.text = LocaleController.getString(R.string.download_speed_title)
        binding?.tvCustomSize?.text = LocaleController.getString(R.string.AppearanceCustomize)
        binding?.tvPrivacyDetection?.text =
            LocaleController.getString(R.string.LanmerexSettingPrivacyDetection)
        binding?.tvChatFolders?.text = LocaleController.getString(R.string.FilterAvailableTitle)
        binding?.tvVideoFlow?.text = LocaleController.getString(R.string.video_name)
        binding?.tvChannelFlow?.text = LocaleController.getString(R.string.timeline_name)
        binding?.fileTools?.text = LocaleController.getString(R.string.FileTools)
        binding?.tvCloudDrive?.text = LocaleController.getString(R.string.CloudDrive)
        binding?.tvMusic?.text = LocaleController.getString(R.string.MyMusic)
        binding?.tvVideoHistory?.text = LocaleController.getString(R.string.VideoHistory)
        binding?.tvAbout?.text = LocaleController.getString(R.string.about_lanmerex)
        binding?.tvRateUs?.text = LocaleController.getString(R.string.Rate)
        binding?.tvLanmerexGroup?.text = LocaleController.getString(R.string.LanmerexGroup)
        binding?.tvNewFeature?.text = LocaleController.getString(R.string.WhatsNew)

        // Builds the PP bot label as the name, a space, then the sponsor word, and the gradient
        // badge span covers only the sponsor word.
        binding?.tvPpBot?.let {
            val builder = SpannableStringBuilder()
            builder.append(LocaleController.getString(R.string.EvraVio))
            val sponsorText = SpannableString(LocaleController.getString(R.string.TuSponsor))
            // EXCLUSIVE_EXCLUSIVE means text inserted at either edge of the sponsor word is not
            // drawn by the span.
            sponsorText.setSpan(
                GradientTextSpan(),
                0,
                sponsorText.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            builder.append(' ')
            builder.append(sponsorText)
            it.text = builder
        }
    }

    /**
     * Writes the margin and reassigns layoutParams only when the value has changed, so repeated
     * inset callbacks do not request a new layout each time; params without margins are left
     * alone.
     */
    fun applyTopMargin() {
        binding?.rlTitle?.let { view ->
            val layoutParams = view.layoutParams
            if (layoutParams is ViewGroup.MarginLayoutParams) {
                if (layoutParams.topMargin != topInset) {
                    layoutParams.topMargin = topInset
                    view.layoutParams = layoutParams
                }
            }
        }
    }

    /**
     * Adds navigation bar height as bottom padding only when the parent is a layers layout that
     * draws behind the navigation bar; onInsets later replaces this padding with the real inset.
     */
    fun applyBottomPadding() {
        if (parentLayout != null && parentLayout.isLayersLayout && drawEdgeNavigationBar()) {
            binding?.let { vb ->
                vb.srcContent.setPadding(
                    vb.srcContent.paddingLeft,
                    0,
                    vb.srcContent.paddingRight,
                    AndroidUtilities.navigationBarHeight,
                )
                // Turns off clipping to padding on the root, so child views can draw inside the
                // padded bottom area instead of being cut off at its edge.
                vb.root.clipToPadding = false
            }
        }
    }

    /**
     * Returns a transparent, shadowless action bar that is not added to the container, leaving the
     * title row of the layout visible in its place.
     */
    override fun createActionBar(context: Context): ActionBar {
        val actionBar = ActionBar(context, resourceProvider)
        actionBar.setItemsBackgroundColor(
            getThemedColor(Theme.key_actionBarDefaultSelector),
            false,
        )
        actionBar.setItemsBackgroundColor(
            getThemedColor(Theme.key_actionBarActionModeDefaultSelector),
            true,
        )
        actionBar.setAllowOverlayTitle(true)
        this.actionBar?.titlesContainer?.alpha = 0f
        actionBar.setCastShadows(false)
        actionBar.setBackgroundColor(Color.TRANSPARENT)
        actionBar.setAddToContainer(false)
        return actionBar
    }

    /**
     * Inflates without a parent, so the root's layout params come from the fragment container; the
     * margin and padding are applied after initView because both need binding.
     */
    override fun createView(context: Context): View {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_useful_tool, null, false)
        fragmentView = view
        initView(view)
        applyTopMargin()
        applyBottomPadding()
        return view
    }

    /**
     * Only the discover-tab notification is handled, and it re-reads the setting that controls the
     * video and channel rows.
     */
    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (id == NotificationCenter.navigationDiscoverTabCloseChange) {
            updateVisibility()
        }
    }

    /**
     * Returns a single description that hands theme changes to UsefulToolsThemeDelegate, which is
     * built with this fragment.
     */
    override fun getThemeDescriptions(): ArrayList<ThemeDescription> {
        val themeDescriptions = ArrayList<ThemeDescription>()

// 添加主题描述项集合
        themeDescriptions.add(ThemeDescription(null, 0, null, null, null, UsefulToolsThemeDelegate(this), 0))

        return themeDescriptions
    }

    /**
     * Receives the outcome of the bot-start request behind a loading dialog, and opens a chat with
     * the returned user unless the dialog was cancelled first.
     */
    private class ChatOpenCallback(
        private val fragment: UsefulToolsFragment,
        context: Context
    ) : LoadingDialogListener(context, true) {

        /**
         * Set by onCancel, so a result that arrives after the user dismissed the dialog does not
         * open a chat.
         */
        private var cancelled = false

        override fun onResult(result: Any?, error: Throwable?) {
            if (!cancelled && result != null) {
                // Opens the chat only when the user is already known to messagesController; if the
                // lookup returns null, nothing happens.
                val user = fragment.messagesController.getUser((result as Pair<*, *>).first as Long)
                if (user != null) {
                    val args = Bundle()
                    args.putLong("user_id", user.id)
                    val chatActivity = ChatActivity(args)
                    fragment.presentFragment(chatActivity)
                }
            }
            // Checked on its own, apart from the cancelled flag and the result, so an error
            // bulletin appears whenever an error is passed.
            if (error != null) {
                BulletinFactory.of(fragment).createErrorBulletin(error.message).show()
            }
        }

        /**
         * Cancels the running job with CancelWithIgnoreCallback and clears pendingRequest, so the
         * next tap on the PP bot row can start a new request.
         */
        override fun onCancel() {
            super.onCancel()
            cancelled = true
            val job = fragment.pendingRequest
            if (job != null) {
                if (!job.isCancelled) {
                    job.cancel(CancelWithIgnoreCallback())
                }
                fragment.pendingRequest = null
            }
        }
    }

    /**
     * Both rows are VISIBLE when isCloseNavigationDiscoverTab is true and INVISIBLE otherwise, so
     * the grid keeps its spacing either way.
     */
    fun updateVisibility() {
        val settings = LanmerexSettings.instance
        val visible = settings.isCloseNavigationDiscoverTab()
        binding?.llVideoFlow?.visibility = if (visible) View.VISIBLE else View.INVISIBLE
        binding?.llChannelFlow?.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Chooses the drawable from the current theme at call time, so rows only restyle when this is
     * called again.
     */
    fun applyItemBackground(view: ImageView) {
        val resId = if (Theme.isCurrentThemeDark())
            R.drawable.useful_tools_item_bg_dark
        else
            R.drawable.useful_tools_item_bg
        view.setBackgroundResource(resId)
    }

    /**
     * Adds the observer before the base setup; onFragmentDestroy removes it, and the two calls
     * must stay paired.
     */
    override fun onFragmentCreate(): Boolean {
        NotificationCenter.getGlobalInstance().addObserver(this, NotificationCenter.navigationDiscoverTabCloseChange)
        return super.onFragmentCreate()
    }

    override fun onFragmentDestroy() {
        NotificationCenter.getGlobalInstance().removeObserver(this, NotificationCenter.navigationDiscoverTabCloseChange)
        super.onFragmentDestroy()
    }

    /**
     * Stores the top inset for later applyTopMargin calls and pads the content bottom with the
     * given inset; unlike applyBottomPadding, this runs without any layout condition.
     */
    override fun onInsets(left: Int, top: Int, right: Int, bottom: Int) {
        topInset = top
        applyTopMargin()
        binding?.let { vb ->
            vb.srcContent.setPadding(
                vb.srcContent.paddingLeft,
                0,
                vb.srcContent.paddingRight,
                bottom,
            )
            vb.root.clipToPadding = false
        }
    }

    /**
     * Declares edge-to-edge drawing, which applyTopMargin and the bottom padding must compensate
     * for.
     */
    override fun isSupportEdgeToEdge() = true

    private fun goBack(view: View) {
        finishFragment()
    }

    /**
     * Both the share button and the animated share tip call this, so they behave the same.
     */
    fun share() {
        aboutHelper.share(parentActivity)
    }

    private fun onShareClick(view: View) {
        share()
    }

    private fun onShareTipsClick(view: View) {
        share()
    }

    private fun openFilters(view: View) {
        presentFragment(FiltersSetupActivity())
    }

    private fun openTimelineFragment(view: View) {
        presentFragment(MainEntranceHelper.newTimelineViewFragment2())
    }

    private fun openCloudDrive(view: View) {
        presentFragment(FolderActivity(null))
    }

    private fun openMusic(view: View) {
        presentFragment(PlayListFragment())
    }

    private fun openVideoHistory(view: View) {
        presentFragment(RecentPlayFragment())
    }

    private fun rateApp(view: View) {
        UpdateNavigator.openRatePage(parentActivity)
    }

    private fun openGroup(view: View) {
        ChannelLinkDialog.openChannel(parentActivity)
    }

    private fun openFunctions(view: View) {
        aboutHelper.showWhatsNew(parentActivity)
    }

    /**
     * If the account's flag is off, shows the guide screen. Otherwise it starts a bot request for
     * the account's display name, unless an earlier request is still active.
     */
    private fun openPpBot(view: View) {
        val state = ForegroundAccountState
        if (state.isFlagEnabled(currentAccount)) {
            // A second tap while the first request is still active returns early, so two loading
            // dialogs cannot start; a finished or cancelled job does not block a new request.
            if (pendingRequest != null) {
                val job = pendingRequest
                if (job != null) {
                    if (job.isActive) {
                        return
                    }
                }
            }
            val displayName = state.getDisplayName(currentAccount)
            // Does nothing when the display name is null or empty, so no request and no dialog
            // start.
            if (!displayName.isNullOrEmpty()) {
                // Keeps the returned job so ChatOpenCallback.onCancel and later taps can check or
                // cancel it.
                pendingRequest = BotLinkUtils.launchBotStartByUsername(
                    currentAccount,
                    displayName,
                    ChatOpenCallback(this, view.context)
                )
            }
        } else {
            presentFragment(PPBotGuideFragment())
        }
    }

    companion object {
        /** Theme changes reach the icons through UsefulToolsThemeDelegate. */
        @JvmStatic
        fun refreshIconsOf(owner: UsefulToolsFragment) {
            owner.refreshIcons()
        }
    }
}
