/*
 * Shows the settings screen for the current account: a header with nickname, public username and
 * avatar, a collapsible list of signed-in accounts, rows that open other screens, and an optional
 * banner. createView inflates the binding, hands the fragment to SettingViewModel as its
 * ISettingView, wires LiveData observers and click listeners, then asks the view model to load
 * user info; every later method reads the binding, so createView must run first. The action bar
 * holds a Lottie sun icon for the day/night switch and a QR item, whose frames and icons are reset
 * in onResume and on theme changes. Notification center events for interface and app config
 * updates refresh the header, account list and banner until onFragmentDestroy unregisters them.
 */
package com.lanmerex.setting

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.FrameLayout

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.lanmerex.TmExApp.ui.permission.PermissionActivity
import com.lanmerex.about.AboutLanmerexFragment
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.common.MainEntranceHelper
import com.lanmerex.config.AppConfig
import com.lanmerex.explore.bean.BannerDataWarp
import com.lanmerex.utils.safeGetColor
import app.ui.DownloadStatusController as ActionbarIconFactory
import app.ui.LayoutMargin

import org.telegram.messenger.AccountInstance
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.ContactsController
import org.telegram.messenger.LocaleController
import org.telegram.messenger.MessagesController
import org.telegram.messenger.NotificationCenter
import org.telegram.messenger.UserConfig
import org.telegram.messenger.browser.Browser
import org.telegram.messenger.regular.databinding.LayoutFragmentSettingBinding
import org.telegram.ui.ActionBar.ActionBar
import org.telegram.ui.ActionBar.ActionBarMenu
import org.telegram.ui.ActionBar.ActionBarMenuItem
import org.telegram.ui.ActionBar.BaseFragment
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.ActionBar.ThemeDescription
import org.telegram.ui.ChatActivity
import org.telegram.ui.Components.AlertsCreator
import org.telegram.ui.Components.CubicBezierInterpolator
import org.telegram.ui.Components.Premium.LimitReachedBottomSheet
import org.telegram.ui.Components.RLottieDrawable
import org.telegram.ui.FiltersSetupActivity
import org.telegram.ui.InviteContactsActivity
import org.telegram.ui.LanguageSelectActivity
import org.telegram.ui.LoginActivity
import org.telegram.ui.ProfileActivity
import org.telegram.ui.ProxyListActivity
import org.telegram.ui.QrActivity
import org.telegram.ui.ThemeActivity

class SettingFragment(arguments: Bundle?) : BaseFragment(arguments), ISettingView,
    NotificationCenter.NotificationCenterDelegate {

    /**
     * Created on first use, scoped to the fragment's lifecycle owner, so repeated reads return the
     * same view model that holds the account-list visibility flag and user ids.
     */
    private val settingViewModel by lazy {
        ViewModelProvider(lifecycleOwner).get(SettingViewModel::class.java)
    }

    /**
     * Assigned only in createView; any method that touches the views before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: LayoutFragmentSettingBinding

    /**
     * Kept so notification and theme callbacks can refresh the list, and so onFragmentDestroy can
     * detach the view model from it.
     */
    private var accountAdapter: SettingAccountAdapter? = null
    private var sunDrawable: RLottieDrawable? = null
    /**
     * True only on the call to initSunDrawable that first built the drawable; later calls reuse
     * the existing instance and set it false.
     */
    private var playDrawable = false

    /**
     * Held so the theme delegate in getThemeDescriptions can swap in a QR icon matching the new
     * theme.
     */
    private var qrcodeItem: ActionBarMenuItem? = null

    /**
     * The show or hide set currently running; each new one cancels it first so two sets never
     * animate the list at once.
     */
    private var accountAnim: AnimatorSet? = null

    private val actionbarIconFactory = ActionbarIconFactory()


    override fun createView(context: Context): View {
        val flInflater: LayoutInflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        binding = LayoutFragmentSettingBinding.inflate(flInflater, null, false)

        // The view model needs its view before it parses arguments or counts accounts, since those
        // may call back into it.
        settingViewModel.setSettingView(this)
        settingViewModel.analysisBundle(getArguments())
        settingViewModel.refreshAccountNum()
        // Observers are attached before initData so the values produced by updateUserInfo reach
        // the views.
        initObserver()
        initView()
        initData()
        checkBanner()
        // Stored in fragmentView as well, because getThemeDescriptions builds its background entry
        // from fragmentView.
        fragmentView = binding.root
        return binding.root
    }

    private fun initSunDrawable() {
        // The drawable is built once and then reused; later calls only reset its frames to match
        // the current theme.
        playDrawable = sunDrawable == null
        if (playDrawable) {
            sunDrawable = RLottieDrawable(
                org.telegram.group.R.raw.sun_outline,
                "2131755278",
                AutoSizeEtx.dp(28F),
                AutoSizeEtx.dp(28F),
                true,
                null
            )
        }
        sunDrawable?.apply {
            setPlayInDirectionOfCustomEndFrame(true)
            // Light theme rests on frame 0 with end frame 0; dark theme rests on frame 35 with end
            // frame 36, so the next play in doThemeIconAnim runs toward the other end.
            if (!settingViewModel.isDarkTheme()) {
                setCustomEndFrame(0)
                setCurrentFrame(0)
            } else {
                setCurrentFrame(35)
                setCustomEndFrame(36)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-read on each resume so the back icon reflects any change made while another screen
        // was on top.
        refreshActionbarIcon()
        initSunDrawable()
    }

    private fun refreshActionbarIcon() {
        actionBar.backButtonDrawable = actionbarIconFactory.proxyIcon
    }

    private fun initData() {
        settingViewModel.updateUserInfo()
    }

    private fun initObserver() {
        // Both observers use the fragment's lifecycle owner, so updates stop once that owner is
        // destroyed.
        settingViewModel.nickNameLiveData.observe(getLifecycleOwner()) {
            binding.nickName.text = it
        }

        settingViewModel.publicUserNameLiveData.observe(getLifecycleOwner()) {
            // A blank username hides the row entirely instead of showing a lone "@".
            if (it.isNotBlank()) {
                binding.userName.visibility = View.VISIBLE
                binding.userName.text = "@$it"
            } else {
                binding.userName.visibility = View.GONE
            }
        }

        // Registered on this account's notification center; onFragmentDestroy removes the same
        // observer.
        notificationCenter.addObserver(this, NotificationCenter.updateInterfaces)
    }

    private fun initView() {
        initSunDrawable()
        // Only the arrow and the stored flag change here, because a non-animated doAccountAnim
        // does nothing; the list and empty view get their visibility in initAccountRecyclerView,
        // the next call.
        initAccountState()
        initAccountRecyclerView()
        registerListener()
        initActionbar()

        binding.language.setRightText(LocaleController.getCurrentLanguageName())

        binding.about.setRightText(settingViewModel.getVersionText())
    }

    private fun initActionbar() {
        actionBar.apply {
            setAllowOverlayTitle(true)
            val actionMenu: ActionBarMenu = createMenu()

            val layoutMargin = LayoutMargin(0, 0, AutoSizeEtx.dp(16F), 0)

            // Item id 1 is the theme switch, handled in onItemClick below; it shows the sun
            // drawable built in initSunDrawable.
            actionMenu.addItemWithWidthAndMargin(
                1,
                themeDrawable,
                AutoSizeEtx.dp(26F),
                layoutMargin,
            )

            // Item id 0 opens the QR page; the returned item is kept so the theme delegate can
            // re-tint its icon.
            qrcodeItem = actionMenu.addItemWithWidthAndMargin(0,
                actionbarIconFactory.getQrCodeIcon(this@SettingFragment.context),
                AutoSizeEtx.dp(26F), layoutMargin
            )

            setTitle(LocaleController.getString("SETTINGS", org.telegram.group.R.string.SETTINGS))

            setCastShadows(false)

            setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
                override fun onItemClick(id: Int) {
                    when (id) {
                        -1 -> {
                            presentFragment(ProxyListActivity())
                        }

                        0 -> {
                            toQrCodePage()
                        }

                        1 -> {
                            // The icon animation is started before switchTheme, so doThemeIconAnim
                            // still reads the old theme and plays toward the new one's end frame.
                            doThemeIconAnim()
                            SettingViewModel.switchTheme()
                            // Switching by hand turns off automatic night mode so the chosen theme
                            // is not overridden.
                            Theme.turnOffAutoNight(this@SettingFragment)
                        }
                    }
                }

                override fun onLongClick(id: Int) {
                    // A long press on the theme item opens the full theme settings instead of
                    // toggling.
                    if (id == 1) {
                        presentFragment(ThemeActivity(1))
                    }
                    super.onLongClick(id)
                }
            })
            setTitleColor(this@SettingFragment.context.safeGetColor(org.telegram.group.R.color.text_4577f7))
            setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite))
            // Disabling the filter keeps the proxy icon's own colors instead of tinting it with
            // the action bar color.
            setEnableBackDrawableFilter(false)
            backButtonDrawable = actionbarIconFactory.proxyIcon
        }
    }

    private fun initAccountRecyclerView() {
        val manager = LinearLayoutManager(context)
        accountAdapter = SettingAccountAdapter().apply {
            setSettingViewModel(settingViewModel)
        }

        //set recycler vis or invis
        if (settingViewModel.isCountShow) {
            binding.accountRecycler.visibility = View.VISIBLE
            binding.emptyView.visibility = View.GONE
        } else {
            binding.accountRecycler.visibility = View.GONE
            binding.emptyView.visibility = View.VISIBLE
        }

        setAccountAdapterListener()

        binding.accountRecycler.apply {
            adapter = accountAdapter
            layoutManager = manager
        }
    }

    private fun setAccountAdapterListener() {
        accountAdapter?.setListener(object : SettingAccountAdapter.OnItemClickListener {
            override fun onItemClick(clickType: Int, accountIndex: Int) {
                // Click type 0 switches to the tapped account; type 1 is the add-account row.
                when (clickType) {
                    0 -> {
                        //switch account
                        MainEntranceHelper.getILaunchActivity()
                            .switchToAccount(accountIndex, true)
                    }

                    1 -> {
                        //add account
                        addAccount()
                    }
                }
            }
        })
    }

    private fun addAccount() {
        // The pair comes from the view model; only the second value decides the branch, and the
        // first is passed to LoginActivity.
        val (first, second) = settingViewModel.getAccountPair()
        // With a positive second value the login screen opens; for example (2, 1) opens
        // LoginActivity(2).
        if (second > 0) {
            presentFragment(LoginActivity(first))
        } else if (!UserConfig.hasPremiumOnAccounts() && parentLayout!!.fragmentStack.size > 0) {
            val fragment = parentLayout.fragmentStack[0]
            fragment.showDialog(
                LimitReachedBottomSheet(
                    fragment,
                    context,
                    LimitReachedBottomSheet.TYPE_ACCOUNTS,
                    currentAccount,
                    null
                )
            )
        }
    }

    private fun initAccountState() {
        setAccountsShown(settingViewModel.isCountShow, false)
    }

    private fun setArrowState(animated: Boolean, show: Boolean) {
        // Shown accounts rotate the arrow to 180 degrees, hidden to 0.
        val targetRotation = if (show) 180f else 0f
        if (animated) {
            binding.ivArrow.animate()
                .rotation(targetRotation)
                .setDuration(220L)
                .setInterpolator(CubicBezierInterpolator.EASE_OUT)
                .start()
        } else {
            // Cancelling first stops a running rotation from overwriting the value set on the next
            // line.
            binding.ivArrow.animate().cancel()
            binding.ivArrow.rotation = targetRotation
        }
        // The accessibility text states what tapping will do: hide when the list is open, show
        // when it is closed.
        binding.ivArrow.contentDescription = if (show) {
            LocaleController.getString(
                "AccDescrHideAccounts",
                org.telegram.group.R.string.AccDescrHideAccounts
            )
        } else {
            LocaleController.getString(
                "AccDescrShowAccounts",
                org.telegram.group.R.string.AccDescrShowAccounts
            )
        }
    }

    //show anim
    private fun doAccountShowAnim() {
        // Made visible before animating, since the slide and fade would not be seen on a gone
        // view.
        binding.accountRecycler.visibility = View.VISIBLE
        binding.emptyView.visibility = View.GONE
        // Slides down from 50 pixels above its place while fading in, both over 200 ms, played
        // together.
        val textAnim =
            ObjectAnimator.ofFloat(binding.accountRecycler, "translationY", -50.0f, 0.0f)
        textAnim.duration = 200
        textAnim.interpolator = AccelerateInterpolator()

        val alphaAnim = ObjectAnimator.ofFloat(binding.accountRecycler, "alpha", 0.0f, 1.0f)
        alphaAnim.duration = 200
        accountAnim?.cancel()
        val s = AnimatorSet()
        accountAnim = s
        s.playTogether(textAnim, alphaAnim)
        s.start()
    }

    //hide anim
    private fun doAccountHideAnim() {
        // Slides up by the list's full height while fading out, so it leaves the area it occupied.
        val textAnim = ObjectAnimator.ofFloat(
            binding.accountRecycler,
            "translationY",
            0.0f,
            -binding.accountRecycler.height.toFloat()
        )
        textAnim.duration = 200
        textAnim.interpolator = AccelerateInterpolator()
        val alphaAnim =
            ObjectAnimator.ofFloat(binding.accountRecycler, "alpha", 1.0f, 0.0f)
        alphaAnim.duration = 200
        textAnim.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            // Set when a quick reopen cancels this set; it stops the end callback from hiding a
            // list that doAccountShowAnim has just made visible.
            private var canceled = false
            // Visibility swaps only after the slide finishes, so the list stays laid out while it
            // moves.
            override fun onAnimationEnd(animation: Animator) {
                if (canceled) return
                binding.accountRecycler.visibility = View.GONE
                binding.emptyView.visibility = View.VISIBLE
            }

            override fun onAnimationCancel(animation: Animator) {
                canceled = true
            }
            override fun onAnimationRepeat(animation: Animator) {}
        })
        accountAnim?.cancel()
        val s = AnimatorSet()
        accountAnim = s
        s.playTogether(textAnim, alphaAnim)
        s.start()
    }


    /**
     * @param show     if show account list
     * @param animated if show animation
     */
    private fun setAccountsShown(show: Boolean, animated: Boolean) {
        // The arrow updates first, then the flag is stored, and the list is animated only when
        // animated is true.
        setArrowState(animated, show)
        settingViewModel.isCountShow = show
        doAccountAnim(animated, show)
    }

    private fun doAccountAnim(animated: Boolean, show: Boolean) {
        if (animated) {
            if (show) {
                doAccountShowAnim()
            } else {
                doAccountHideAnim()
            }
        }
    }

    private fun registerListener() {
        binding.nickName.setOnClickListener {
            openExpandSettings(true)
        }

        binding.userName.setOnClickListener {
            openExpandSettings(true)
        }

        binding.avatarContainer.setOnClickListener {
            openExpandSettings(true)
        }

        binding.ivArrow.setOnClickListener {
            // Toggles the stored state; for example, with the list shown the tap hides it with the
            // arrow rotating back to 0.
            setAccountsShown(!settingViewModel.isCountShow, true)
        }

        binding.savedMessages.setOnClickListener {
            openSavedMessagesPage()
        }

        binding.filters.setOnClickListener {
            openChatFolder()
        }

        binding.language.setOnClickListener {
            openSetLanguage()
        }

        // Opens the same profile screen as the header taps, but without the expandPhoto flag.
        binding.settings.setOnClickListener {
            openExpandSettings(false)
        }
        binding.lanmerexSettings.setOnClickListener {
            // The drawer lives in the parent fragment's layout; with no parent fragment or layout
            // the tap does nothing.
            val parentFragment = this@SettingFragment.parentFragment
            val layout = parentFragment?.parentLayout
            layout?.drawerLayoutContainer?.openDrawer(false)
        }

        binding.inviteFriends.setOnClickListener {
            openInviteFriend()
        }

        binding.lanmerexChannel.setOnClickListener {
            openLanmerexNewFeature()
        }

        binding.lanmerexOfficalGroup.setOnClickListener {
            openLanmerexGroup()
        }

        binding.about.setOnClickListener {
            openAboutLanmerex()
        }

        binding.feedback.setOnClickListener {
            toOfficialChat()
        }
    }

    private fun toOfficialChat() {
        val bundle = Bundle()
        // A fixed user id; the chat opens with the greetings sticker preloaded for an empty
        // conversation.
        bundle.putLong("user_id", 6525143347)
        val fragment = ChatActivity(bundle)
        fragment.setPreloadedSticker(mediaDataController.getGreetingsSticker(), false)
        presentFragment(fragment)
    }

    private fun openLanmerexNewFeature() {
        Browser.openUrl(parentActivity, "https://t.me/example_channel")
    }

    private fun openLanmerexGroup() {
        Browser.openUrl(parentActivity, "https://t.me/example_group")
    }

    private fun openAboutLanmerex() {
        presentFragment(AboutLanmerexFragment())
    }

    private fun toQrCodePage() {
        val nickBundle = Bundle()
        // Both ids come from the view model, which fills them when parsing the arguments or
        // loading user info.
        nickBundle.putLong("user_id", settingViewModel.userId)
        nickBundle.putLong("chat_id", settingViewModel.chatId)
        presentFragment(QrActivity(nickBundle))
    }

    /**
     * Lets the view model reach the avatar container through ISettingView to place the avatar in
     * it.
     */
    override fun getAvatarContainer(): FrameLayout {
        return binding.avatarContainer
    }

    private fun openSetLanguage() {
        presentFragment(LanguageSelectActivity())
    }

    private fun openExpandSettings(expand: Boolean) {
        val bundle = Bundle()
        bundle.putLong("user_id", UserConfig.getInstance(currentAccount).getClientUserId())
        if (expand) {
            // Asks the profile screen to open with the photo expanded; the settings row omits this
            // flag.
            bundle.putBoolean("expandPhoto", true)
        }
        presentFragment(ProfileActivity(bundle))
    }

    private fun openSavedMessagesPage() {
        val bundle = Bundle()
        bundle.putLong("user_id", UserConfig.getInstance(currentAccount).getClientUserId())
        presentFragment(ChatActivity(bundle))
    }

    private fun openChatFolder() {
        // Returns without opening only when folders are disabled and none exist; if either is
        // true, the folders screen opens.
        if (!AccountInstance.getInstance(currentAccount)
                .messagesController.filtersEnabled && AccountInstance.getInstance(currentAccount)
                .messagesController.dialogFilters.isEmpty()
        ) {
            return
        }
        presentFragment(FiltersSetupActivity())
    }

    private fun openInviteFriend() {
        // Contacts are a runtime permission from API 23 on; below that, or when already granted,
        // the invite screen opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !ContactsController.hasContactsPermission()) {
            PermissionActivity.PermissionActivityBuilder(arrayOf(Manifest.permission.READ_CONTACTS))
                .setIcon(org.telegram.group.R.drawable.ic_contact_permission)
                .setTitle(
                    LocaleController.getString(
                        "ContactAuthorityTips",
                        org.telegram.group.R.string.ContactAuthorityTips
                    )
                )
                .setRationaleCallback { activity, permissions, grantResults ->
                    val context =
                        parentActivity ?: return@setRationaleCallback
                    showDialog(
                        AlertsCreator.createContactsPermissionDialog(context) { param ->
                            if (param != 0) {
                                PermissionActivity.PermissionTools.gotoSetting(getContext())
                            }
                        }.create()
                    )
                }
                .setRequestPermissionsCallback { activity, code, permissions, grantResults ->
                    AndroidUtilities.runOnUIThread {
                        presentFragment(InviteContactsActivity())
                    }
                }
                .show(this@SettingFragment)
        } else {
            presentFragment(InviteContactsActivity())
        }
    }

    private fun checkBanner() {
        // Keeps banners with an image and a non-empty target; a null config or an empty filtered
        // list makes post null.
        val post = AppConfig.getInstance().profileBanners2?.let { input ->
            input.filter {
                it.image != null && !it.target.isNullOrEmpty()
            }.takeIf {
                it.isNotEmpty()
            }?.let {
                BannerDataWarp(it)
            }
        }
        // With nothing to show the banner view is hidden, so stale data from an earlier config
        // does not remain visible.
        if (post == null) {
            binding.lanmerexBanner.visibility = View.GONE
            return
        }
        binding.lanmerexBanner.setData(post)
        binding.lanmerexBanner.visibility = View.VISIBLE
    }

    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any) {
        when (id) {
            NotificationCenter.updateInterfaces -> {
                // The first argument is a bit mask; a change to avatar, name, status or emoji
                // status triggers a refresh, and other bits are ignored.
                val updateMask = args[0] as Int
                val update =
                    (updateMask and MessagesController.UPDATE_MASK_AVATAR != 0) || (updateMask and MessagesController.UPDATE_MASK_NAME != 0) || (updateMask and MessagesController.UPDATE_MASK_STATUS != 0) || (updateMask and MessagesController.UPDATE_MASK_EMOJI_STATUS != 0)

                // Skipped while userId is still 0, before the view model knows the current user.
                if (settingViewModel.userId != 0L && update) {
                    settingViewModel.updateUserInfo()
                    accountAdapter?.notifyDataSetChanged()
                }
            }

            NotificationCenter.appConfigUpdate -> {
                val mask = args[0] as Int
                // Only this bit of the app config update mask re-reads the banner list.
                if (mask and 0x02 == 0x02) {
                    checkBanner()
                }
            }
        }
    }

    /**
     * Exposes the sun drawable to initActionbar, so it is null if initSunDrawable has not run
     * before initActionbar.
     */
    private val themeDrawable: Drawable?
        get() = sunDrawable

    private fun doThemeIconAnim() {
        // The end frame is chosen from the theme in force before the switch: light plays toward
        // 36, dark plays back toward 0.
        if (!settingViewModel.isDarkTheme()) {
            sunDrawable?.setCustomEndFrame(36)
        } else {
            sunDrawable?.setCustomEndFrame(0)
        }
        // When restart reports that the drawable could not restart, start is called to play it
        // from its current frame.
        if (sunDrawable?.restart() == false) {
            sunDrawable?.start()
        }
    }

    override fun onFragmentCreate(): Boolean {
        // Uses the global center, unlike updateInterfaces, which is per account; both are removed
        // in onFragmentDestroy.
        NotificationCenter.getGlobalInstance()
            .addObserver(this, NotificationCenter.appConfigUpdate)
        return super.onFragmentCreate()
    }

    override fun onFragmentDestroy() {
        // Detaching the view model from the adapter drops the adapter's reference to it once the
        // fragment is gone.
        accountAdapter?.setSettingViewModel(null)
        notificationCenter.removeObserver(this, NotificationCenter.updateInterfaces)
        NotificationCenter.getGlobalInstance()
            .removeObserver(this, NotificationCenter.appConfigUpdate)
        super.onFragmentDestroy()
    }

    override fun needPresentFragmentToParent(): Boolean {
        return true
    }

    override fun getThemeDescriptions(): ArrayList<ThemeDescription> {
        val themeDescriptionDelegate =
            ThemeDescription.ThemeDescriptionDelegate {
                actionBar.setTitleColor(context.safeGetColor(org.telegram.group.R.color.text_4577f7))
                qrcodeItem?.setIcon(actionbarIconFactory.getQrCodeIcon(context))
                actionBar.backButtonDrawable = actionbarIconFactory.proxyIcon
                accountAdapter?.notifyDataSetChanged()
            }

        val themeDescriptions = arrayListOf<ThemeDescription>()

        val activityDescription =
            ThemeDescription(
                fragmentView,
                ThemeDescription.FLAG_BACKGROUND,
                null,
                null,
                null,
                null,
                Theme.key_windowBackgroundWhite
            )

        themeDescriptions.add(activityDescription)

        themeDescriptions.add(
            ThemeDescription(
                actionBar,
                ThemeDescription.FLAG_BACKGROUND,
                null,
                null,
                null,
                null,
                Theme.key_windowBackgroundWhite
            )
        )

        // An entry with no view and only the delegate exists so the theme system invokes the
        // delegate above.
        themeDescriptions.add(
            ThemeDescription(
                null,
                0,
                null,
                null,
                null,
                themeDescriptionDelegate,
                0
            )
        )

        themeDescriptions.add(
            ThemeDescription(
                actionBar,
                ThemeDescription.FLAG_AB_ITEMSCOLOR,
                null,
                null,
                null,
                null,
                Theme.key_actionBarDefaultIcon
            )
        )

        return themeDescriptions
    }

    companion object
}
