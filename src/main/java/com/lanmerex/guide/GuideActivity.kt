/*
 * Shows a five-page intro carousel ahead of login. After the layout is inflated asynchronously,
 * onViewInflated binds it and builds the pager, feeding IntroPagerAdapter from parallel per-page
 * lists of titles, messages and raw image ids. A page's animation plays when it becomes selected,
 * and the start button presents LoginActivity. onFragmentCreate stores a timestamp under
 * "intro_crashed_time" and onFragmentDestroy resets it to 0, so a nonzero value remains only if
 * the fragment never reached normal destruction.
 */
package com.lanmerex.guide

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.content.pm.ActivityInfo
import android.view.View
import androidx.core.graphics.ColorUtils
import androidx.viewpager.widget.ViewPager
import app.account.IntroPagerAdapter
import app.account.IntroPageView
import app.analytics4.LaunchReporter
import app.ui2.SkinViewHelper
import com.lanmerex.layoutinflate.AsyncInflateFragment
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.LocaleController
import org.telegram.messenger.MessagesController
import org.telegram.messenger.R
import org.telegram.messenger.databinding.LayoutGuideActivityBinding
import org.telegram.tgnet.ConnectionsManager
import org.telegram.ui.ActionBar.ActionBar
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.LoginActivity
import kotlin.math.abs

/**
 * The fragment is its own page-change listener: setupViewPager registers it and onFragmentDestroy
 * removes it.
 */
class GuideActivity : AsyncInflateFragment(R.layout.layout_guide_activity), ViewPager.OnPageChangeListener {

    override fun hasForceLightStatusBar(): Boolean {
        return true
    }

    override fun createActionBar(context: Context?): ActionBar? = null

    private lateinit var binding: LayoutGuideActivityBinding
    /**
     * Set on the first start click and never cleared, so repeated taps present LoginActivity at
     * most once per instance.
     */
    private var navigatingToLogin: Boolean = false
    private var customTransitionEnabled: Boolean = false

    /**
     * All four lists are indexed by page position and must stay equal in length, because
     * titles.size alone sets the page count and the offscreen limit; the strings are resolved
     * once, when the fragment is constructed.
     */
    private val titles = listOf(
        LocaleController.getString("GuidePage0Title", R.string.GuidePage0Title), // page0
        LocaleController.getString("GuidePage1Title", R.string.GuidePage1Title), // page1
        LocaleController.getString("GuidePage2Title", R.string.GuidePage2Title), // page2
        LocaleController.getString("GuidePage3Title", R.string.GuidePage3Title), // page3
        LocaleController.getString("GuidePage4Title", R.string.GuidePage4Title) // page4
    )
    private val messages = listOf(
        LocaleController.getString("GuidePage0Message", R.string.GuidePage0Message),  // page0
        LocaleController.getString("GuidePage1Message", R.string.GuidePage1Message), // page1
        LocaleController.getString("GuidePage2Message", R.string.GuidePage2Message), // page2
        LocaleController.getString("GuidePage3Message", R.string.GuidePage3Message), // page3
        LocaleController.getString("GuidePage4Message", R.string.GuidePage4Message) // page4
    )
    private val lightImages = listOf(
        R.raw.guide0, // page0
        R.raw.guide1, // page1
        R.raw.guide2, // page2
        R.raw.guide3, // page3
        R.raw.guide4 // page4
    )
    private val darkImages = listOf(
        R.raw.guide0, // page0
        R.raw.guide1, // page1
        R.raw.guide2, // page2
        R.raw.guide3, // page3
        R.raw.guide4, // page4
    )

    override fun isLightStatusBar(): Boolean {
        // For a white background the luminance is 1.0, which is above 0.7 and gives true; a
        // near-black background of 0.05 gives false.
        val luminance = ColorUtils.calculateLuminance(Theme.getColor(Theme.key_windowBackgroundWhite, null, true))
        return luminance > 0.7f
    }

    override fun onCustomTransitionAnimation(isOpen: Boolean, callback: Runnable?): AnimatorSet? {
        // When the flag is set, a 50 ms set replaces the default transition with a near-instant
        // one; otherwise null is returned.
        return if (customTransitionEnabled) {
            AnimatorSet().setDuration(50).apply {
                val animator = ValueAnimator.ofFloat()
                playTogether(animator)
            }
        } else {
            null
        }
    }

    override fun onFragmentCreate(): Boolean {
        // apply() writes asynchronously, so the value may not yet be on disk if the process dies
        // right after creation.
        MessagesController.getGlobalMainSettings().edit().putLong("intro_crashed_time", System.currentTimeMillis()).apply();
        return true
    }

    override fun onFragmentDestroy() {
        super.onFragmentDestroy()
        // binding is assigned only after async inflation, so a fragment destroyed before then must
        // skip this step or reading the lateinit throws.
        if (this::binding.isInitialized) {
            binding.guideViewpager.removeOnPageChangeListener(this)
        }
        MessagesController.getGlobalMainSettings().edit().putLong("intro_crashed_time", 0).apply();
    }

    override fun onViewInflated(view: View) {
        binding = LayoutGuideActivityBinding.bind(view)
        initViews()
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageSelected(position: Int) {
        (binding.guideViewpager.adapter as IntroPagerAdapter).playPageAnim(position)
    }

    override fun onPageScrollStateChanged(state: Int) {


    }

    override fun onResume() {
        super.onResume()
        LaunchReporter.reportStartupTime(false)
        // Phones are locked to portrait; tablets keep whatever orientation they have.
        if (!AndroidUtilities.isTablet()) {
            parentActivity?.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        }
    }

    private fun initViews() {

        setupViewPager()

        binding.tvStart.text = LocaleController.getString("StartMessaging", R.string.StartMessaging)
        binding.tvStart.setOnClickListener { onStartClick(this, it) }
        binding.tvSwitchLanguage.visibility = View.GONE

        // Refreshes data-center settings and loads the remote language list for the current
        // account while the intro is on screen.
        ConnectionsManager.getInstance(currentAccount).updateDcSettings()
        LocaleController.getInstance().loadRemoteLanguages(currentAccount)

        SkinViewHelper.applyRippleBackground(binding.tvStart)
    }

    private fun setupViewPager() {
        val adapter = IntroPagerAdapter(titles.size)
        adapter.setIntroContent(titles, messages, getImagesForTheme())
        binding.guideViewpager.adapter = adapter
        binding.guideViewpager.addOnPageChangeListener(this)
        // Keeping every page attached means the transformer and the page animations never act on a
        // recreated page.
        binding.guideViewpager.offscreenPageLimit = titles.size
        binding.guideViewpager.setPageTransformer(false, GuidePageTransformer())

        binding.bottomPage.setViewPager(binding.guideViewpager)

        // The pager does not report the initial page as selected, so page 0's animation is started
        // explicitly, deferred until the pager has been attached and laid out.
        binding.guideViewpager.post {
            selectFirstPage(this)
        }
    }

    fun getImagesForTheme(): List<Int> {
        return if (Theme.getActiveTheme().isDark) darkImages else lightImages
    }

    // Keeps every page in place and hands the clamped scroll offset to the page view
    private class GuidePageTransformer : ViewPager.PageTransformer {
        override fun transformPage(view: View, position: Float) {
            view.let {
                // Cancelling the pager's own shift stacks all pages in one spot; mid-swipe the
                // current page sits at -0.5 and the next at 0.5, both visible, and each hands its
                // offset to applyPageOffset.
                it.translationX = -position * it.width
                it.visibility = if (abs(position) >= 1f) View.INVISIBLE else View.VISIBLE
                if (view is IntroPageView) {
                    // Far pages can report positions such as 3 or -4 because all pages stay
                    // attached; clamping keeps the offset within [-1, 1].
                    val offset = position.coerceIn(-1f, 1f)
                    view.applyPageOffset(offset)
                }
            }
        }

    }

    companion object {
        fun onStartClick(activity: GuideActivity, it: View) {
            if (activity.navigatingToLogin) {
                return
            }
            activity.navigatingToLogin = true
            activity.presentFragment(LoginActivity(), true)
        }

        fun selectFirstPage(activity: GuideActivity) {
            // Same adapter cast as onPageSelected; it must run after setupViewPager has installed
            // the adapter.
            val introPageView = activity.binding.guideViewpager.adapter as IntroPagerAdapter
            introPageView.playPageAnim(0)
        }
    }
}
