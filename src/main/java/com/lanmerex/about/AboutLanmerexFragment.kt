/*
 * Builds an about screen whose views are bound only after asynchronous inflation, then wires row
 * clicks to store, policy, contact, sharing and social-profile destinations. onViewInflated
 * creates the binding and runs setupViews, which fills the version label, listeners, texts and
 * colors and starts a remote-config read. That read completes later and passes the advertised
 * version to showVersionStatus, which writes the update hint into the check-update row. Theme
 * changes re-run updateColors through the single theme description.
 */
package com.lanmerex.about

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import com.google.android.gms.tasks.Task
import com.lanmerex.layoutinflate.AsyncInflateFragment
import lanmerex.links.ChannelLinkDialog
import org.json.JSONObject
import org.telegram.group.R
import org.telegram.messenger.ApplicationLoader
import org.telegram.messenger.FileLog
import org.telegram.messenger.LocaleController
import org.telegram.messenger.regular.databinding.LayoutAboutLanmerexBinding
import org.telegram.ui.ActionBar.ActionBar
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.ActionBar.ThemeDescription

/**
 * The layout is passed to the base class, which inflates it off the main path and reports back
 * through onViewInflated.
 */
class AboutLanmerexFragment :
    AsyncInflateFragment(R.layout.layout_about_lanmerex) {
    /**
     * Stays null until onViewInflated, so every binding?. call made earlier does nothing.
     */
    private var binding: LayoutAboutLanmerexBinding? = null
    private var isUpdateAvailable = false // 是否有可用更新
    /**
     * Built on first access, which in practice is the version label read in setupViews.
     */
    val controller: UpdateNavigator by lazy { createController() }

    private fun createController(): UpdateNavigator =
        UpdateNavigator()

    /**
     * Must run after the binding exists; the remote-config request is started before bindTexts,
     * but its result arrives asynchronously and only touches the right-hand text of the
     * check-update row.
     */
    private fun setupViews() {
        setupActionBar()
        binding?.version?.text = controller.getVersionName()
        bindClickListeners()
        fetchRemoteConfig()
        bindTexts()
        updateColors()
    }
    /**
     * Also invoked by the theme delegate, so it must tolerate being called repeatedly after a
     * theme switch.
     */
    private fun updateColors() {
        val backgroundColor = Theme.getColor(Theme.key_windowBackgroundWhiteBlackText)
        fragmentView?.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite))
        binding?.root?.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite))
        actionBar?.setBackDrawableColor(backgroundColor, false)
        actionBar?.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite))
        binding?.version?.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText2))
        binding?.tvFollowMediaTip?.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText2))
        binding?.privacyPolicy?.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteValueText))
        binding?.childAbusePreventPolicy?.setTextColor(
            Theme.getColor(Theme.key_windowBackgroundWhiteValueText)
        )
    }

    /**
     * Compares the advertised code with this build's code; for example 40500 shows the "can update
     * to" string followed by the name, while 40437 or 0 shows the up-to-date string. The text is
     * only set while the fragment still has a context.
     */
    fun showVersionStatus(latestVersion: Int, latestVersionName: String) {
        // version code of this build
        val currentVersionCode = 40437
        isUpdateAvailable = latestVersion > currentVersionCode

        if (currentVersionCode < latestVersion) {
            context?.also {
                binding?.checkUpdate?.setRightText(LocaleController.getString(R.string.can_update_to) + latestVersionName)
            }
        } else {
            context?.also {
                binding?.checkUpdate?.setRightText(LocaleController.getString(R.string.already_new_version))
            }
        }
    }

    /**
     * The rate row and the check-update row both lead to the same store navigation.
     */
    fun bindClickListeners() {
        binding?.goToRate?.setOnClickListener {
            UpdateNavigator.openStore(parentActivity)
        }

        binding?.lanmerexGroup?.setOnClickListener {
            ChannelLinkDialog.showJoinChannelDialog(parentActivity)
        }

        binding?.checkUpdate?.setOnClickListener {
            UpdateNavigator.openStore(parentActivity)
        }

        binding?.privacyPolicy?.setOnClickListener {
            controller.openPrivacyPolicy(parentActivity)
        }

        binding?.childAbusePreventPolicy?.setOnClickListener {
            controller.openChildAbusePolicy(parentActivity)
        }

        binding?.contactUs?.setOnClickListener {
            openContactUs()
        }

        binding?.lanmerexFeatures?.setOnClickListener {
            controller.openFeatures(parentActivity)
        }

        binding?.shareLanmerex?.setOnClickListener {
            controller.shareApp(parentActivity)
        }

        // Each social icon opens its profile in whatever app handles the view intent, falling back
        // through startIntentSafely when none is installed.
        binding?.iconFacebook?.setOnClickListener {
            val uri = Uri.parse("https://www.facebook.com/groups/sampleapp")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            startIntentSafely(intent)
        }

        binding?.iconTwitter?.setOnClickListener {
            val uri = Uri.parse("https://twitter.com/SampleApp")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            startIntentSafely(intent)
        }

        binding?.iconTiktok?.setOnClickListener {
            val uri = Uri.parse("https://www.tiktok.com/@sampleapp")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            startIntentSafely(intent)
        }

        binding?.iconInstagram?.setOnClickListener {
            val uri = Uri.parse("https://www.instagram.com/sampleapp/")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            startIntentSafely(intent)
        }

        binding?.iconYoutube?.setOnClickListener {
            val uri = Uri.parse("https://www.youtube.com/@SampleApp")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            startIntentSafely(intent)
        }

        binding?.iconYdex?.setOnClickListener {
            val uri = Uri.parse("https://vk.com/sampleapp")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            startIntentSafely(intent)
        }
    }

    /**
     * Uses actionBar without a null check, so it relies on the action bar existing when setupViews
     * runs.
     */
    fun setupActionBar() {
        actionBar.setCastShadows(false)
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)

        // 设置 actionBar 颜色
        val backgroundColor = Theme.getColor(Theme.key_windowBackgroundWhiteBlackText)
        actionBar.setBackDrawableColor(backgroundColor, false)
        actionBar.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite))

        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
            override fun onItemClick(id: Int) {
                // An id of -1 closes the fragment; any other id is ignored.
                when (id) {
                    -1 -> finishFragment()
                    else -> {}
                }
            }
        })
    }

    fun openContactUs() {
        presentFragment(ContactUsFragment())
    }

    /**
     * Does nothing when the shared remote config is null; the listener is registered with
     * parentActivity as its scope.
     */
    fun fetchRemoteConfig() {
        ApplicationLoader.mFirebaseRemoteConfig?.also { mFirebaseRemoteConfig ->

            mFirebaseRemoteConfig.fetchAndActivate()?.addOnCompleteListener(
                parentActivity
            ) { task: Task<*> ->
                if (task.isSuccessful && task.result != null) {
                    try {
                        // Reads the value again from the shared config rather than from the task
                        // result; a string that is not valid JSON throws and is logged below.
                        val info = JSONObject(ApplicationLoader.mFirebaseRemoteConfig.getString("last_version"))
                        // optInt yields 0 when the key is missing, which the comparison treats as
                        // no newer version.
                        val version = info.optInt("version_code")
                        val name = info.optString("version_name")
                        showVersionStatus(version, name)
                    } catch (e: Exception) {
                        FileLog.e("FirebaseRemoteConfig: activate failed", e)
                    }
                } else {
                    // Reached when the task failed or produced a null result; the check-update row
                    // keeps its existing right text.
                    FileLog.d("FirebaseRemoteConfig: activate failed")
                }
            }
        }
    }

    /**
     * A single description with no target view, whose delegate lets the theme system repaint
     * through updateColors.
     */
    override fun getThemeDescriptions(): ArrayList<ThemeDescription> {
        val result = ArrayList<ThemeDescription>()
        val delegate = app.about.ThemeDelegate(this)
        result.add(ThemeDescription(null, 0, null, null, null, delegate, 0))
        return result
    }

    /**
     * Catches only ActivityNotFoundException, logging it instead of crashing when no app can
     * handle the intent.
     */
    fun startIntentSafely(intent: Intent) {
        try {
            parentActivity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            FileLog.e(e)
        }
    }

    /**
     * Sets the binding first, because setupViews reads it.
     */
    override fun onViewInflated(view: View) {
        binding = LayoutAboutLanmerexBinding.bind(view)

        setupViews()
    }

    /**
     * Loads all labels through LocaleController, so the current app language applies; the
     * check-update row's right text is left to showVersionStatus.
     */
    fun bindTexts() {
        binding?.appName?.text = LocaleController.getString(R.string.LanmerexAppName)

        binding?.lanmerexFeatures?.setLeftText(LocaleController.getString(R.string.WhatsNew))
        binding?.lanmerexGroup?.setLeftText(LocaleController.getString(R.string.LanmerexGroup))
        binding?.contactUs?.setLeftText(LocaleController.getString(R.string.ContactUs))
        binding?.goToRate?.setLeftText(LocaleController.getString(R.string.RateUs))
        binding?.shareLanmerex?.setLeftText(LocaleController.getString(R.string.ShareLanmerex))
        binding?.checkUpdate?.setLeftText(LocaleController.getString(R.string.CheckUpdate))

        binding?.tvFollowMediaTip?.text = LocaleController.getString(R.string.follow_media_tip)

        binding?.privacyPolicy?.text = LocaleController.getString(R.string.PrivacyPolicy)
        binding?.childAbusePreventPolicy?.text =
            LocaleController.getString(R.string.ChildAbusePreventionPolicy)
    }

    companion object {
        /** The theme delegate's entry (app.about.ThemeDelegate): repaints the page. */
        @JvmStatic
        fun updateThemeColors(fragment: AboutLanmerexFragment) = fragment.updateColors()
    }
}
