/*
 * Builds a settings screen as a RecyclerView whose rows are integer item ids held by
 * AccountListController: a user card, an account list, a banner and icon rows that open other
 * screens. createAdapter maps each id to one of four holder types and registers the adapter with
 * the controller, so the holders read shared state such as accountsShown, accountId and bannerList
 * back from the same controller. createActionBar builds a bar with a sun Lottie icon in the
 * back-button slot as a day/night toggle, plus QR and proxy items, and onViewInflated moves that
 * bar into the inflated root. NotificationCenter events reload banners, clear the controller or
 * refresh the proxy icon; they are registered in onFragmentCreate and removed in
 * onFragmentDestroy. Companion helpers let nested classes reach private members and reapply theme
 * colors.
 */
package com.lanmerex.setting

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanmerex.TmExApp.adapter.AdapterDataSource
import com.lanmerex.TmExApp.adapter.BaseViewHolder
import com.lanmerex.TmExApp.adapter.ItemBinder
import com.lanmerex.TmExApp.adapter.MultiTypeAdapter
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.common.MainEntranceHelper
import com.lanmerex.config.AppConfig
import com.lanmerex.download.DownloadActivity
import com.lanmerex.layoutinflate.AsyncInflateFragment
import com.lanmerex.setting.view.AccountListView
import com.lanmerex.view.IconDescriptionItemView
import app.account2.SettingFragmentThemeDelegate
import app.account2.ThemeUpdateListener
import app.account2.ViewHolderHelper
import app.account2.mViewHolder
import app.analytics2.ClickType
import app.analytics4.ClickReporter
import density.dP
import com.lanmerex.explore.view.BannerView
import app.home.ui.BooleanCallback
import app.ui.DownloadStatusController
import app.ui.LayoutMargin
import app.ui2.SkinViewHolder
import accountview.AccountCardView
import app.ui2.SkinHelper
import skin.widget.SkinSupportable
import org.telegram.group.R
import org.telegram.messenger.AccountInstance
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.LocaleController
import org.telegram.messenger.NotificationCenter
import org.telegram.messenger.UserConfig
import org.telegram.messenger.browser.Browser
import org.telegram.messenger.regular.databinding.FragmentLanmerexSettingBinding
import org.telegram.tgnet.TLRPC
import org.telegram.ui.ActionBar.ActionBar
import org.telegram.ui.ActionBar.ActionBarMenu
import org.telegram.ui.ActionBar.ActionBarMenuItem
import org.telegram.ui.ActionBar.BaseFragment
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.ActionBar.ThemeDescription
import org.telegram.ui.CacheControlActivity
import org.telegram.ui.ChatActivity
import org.telegram.ui.Components.BulletinFactory
import org.telegram.ui.Components.RLottieDrawable
import org.telegram.ui.LoginActivity
import org.telegram.ui.ProfileActivity
import org.telegram.ui.ProxyListActivity
import org.telegram.ui.QrActivity
import org.telegram.ui.SettingsActivity
import org.telegram.ui.ThemeActivity
import java.util.ArrayList

class LanmerexSettingFragment(args: Bundle? = null) : AsyncInflateFragment(R.layout.fragment_lanmerex_setting, args), BooleanCallback,
	NotificationCenter.NotificationCenterDelegate {

	/**
	 * Supplies the proxy and QR drawables; proxyIcon is read again whenever the connection state
	 * changes or the theme is reapplied.
	 */
	private val iconProvider = DownloadStatusController()
	/**
	 * Single source of the list's item ids and of the state every holder reads when binding:
	 * account id, expansion flag and banners.
	 */
	private val viewModel = AccountListController()

	/**
	 * Null until onViewInflated runs, so every use before then goes through a safe call and does
	 * nothing.
	 */
	private var binding: FragmentLanmerexSettingBinding? = null

	/**
	 * Both menu items are created in createActionBar and stay null before it runs; applyTheme
	 * updates their icons.
	 */
	private var qrItem: ActionBarMenuItem? = null
	private var connectionItem: ActionBarMenuItem? = null

	/**
	 * Last connection state seen, so the proxy icon is only reset when the state actually changes.
	 */
	private var connectionState: Int = 0
	/**
	 * Latest bottom system-bar inset, kept so onViewInflated can apply it even when the insets
	 * arrived before the binding existed.
	 */
	private var bottomInset: Int = 0

	// 保存 backButtonDrawable 实例
	private var backButtonDrawable: Drawable? = null

	/**
	 * Item ids are plain Ints, so each sub-type is picked by comparing the id with one controller
	 * constant; any other Int falls through to an icon row.
	 */
	private fun createAdapter(): MultiTypeAdapter {
		val baseHolder: MultiTypeAdapter = MultiTypeAdapter(AdapterDataSource()).apply {
			this.registerHolderFactory(object : ItemBinder(
				IntegerTypeMatcher()
			) {
				// Each call registers a predicate and returns the view type number that
				// createHolder later switches on.
				val holderTypeA = registerSubViewTypeSelection { it == AccountListController.userCardItem }
				val holderTypeB = registerSubViewTypeSelection { it == AccountListController.accountListItem }
				val holderTypeC = registerSubViewTypeSelection { it == AccountListController.bannerItem }

				override fun createHolder(
					parent: ViewGroup,
					viewType: Int
				): BaseViewHolder {
					return when (viewType) {
						holderTypeA -> createUserHolder(parent)
						holderTypeB -> createAccountHolder(parent)
						holderTypeC -> createDataHolder(parent)
						else -> createIconHolder(parent)
					}
				}

				private fun createDataHolder(parent: ViewGroup): BaseViewHolder {
					val view = BannerView(parent.context)
					return DataItemHolder(view, this@LanmerexSettingFragment)
				}

				private fun createAccountHolder(parent: ViewGroup): BaseViewHolder {
					val view = AccountListView(parent.context)
					view.layoutParams = RecyclerView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
					)
					return AccountListHolder(view, this@LanmerexSettingFragment)
				}

				// The card view is bound to skin support before it gets list layout params so skin
				// changes reach it.
				private fun createUserHolder(parent: ViewGroup): BaseViewHolder {
					val view = AccountCardView(parent.context)
					SkinHelper.bindSkin(LayoutInflater.from(parent.context), view)
					view.layoutParams = RecyclerView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
					)
					return UserItemHolder(view, this@LanmerexSettingFragment)
				}

				// Icon rows get a gray right arrow tinted with SRC_IN, 16dp side and 10dp vertical
				// padding, and a white background that IconItemHolder.onEvent replaces after theme
				// changes.
				private fun createIconHolder(parent: ViewGroup): BaseViewHolder {
					val view = IconDescriptionItemView(parent.context)
					SkinHelper.registerSkinView(LayoutInflater.from(parent.context), view)
					view.setArrowRight(R.drawable.ic_setting_arrow_right)
					view.setArrowRightColorFilter(
						PorterDuffColorFilter(
							ContextCompat.getColor(parent.context, R.color.windowBackgroundWhiteGrayIcon),
							PorterDuff.Mode.SRC_IN
						)
					)
					view.layoutParams = FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
					)
					view.setPadding(
						AutoSizeEtx.dp(16f), AutoSizeEtx.dp(10f),
						AutoSizeEtx.dp(16f), AutoSizeEtx.dp(10f)
					)
					view.background = ColorDrawable(Theme.getColor(Theme.key_windowBackgroundWhite))
					return IconItemHolder(view, this@LanmerexSettingFragment)
				}

			})
		}
		// Registering the adapter as an observer lets controller changes such as clear or
		// loadBanners reach the list.
		viewModel.addObserver(baseHolder)
		return baseHolder
	}

	/**
	 * Pads the list by the system-bar bottom inset and returns CONSUMED so the insets are not
	 * passed further down the view tree.
	 */
	private fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
		val bottom = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom
		bottomInset = bottom
		binding?.settingContent?.setPadding(0, 0, 0, bottom)
		return WindowInsetsCompat.CONSUMED
	}

	/**
	 * Only an accepted result is reported; a rejection does nothing.
	 */
	override fun onResult(accept: Boolean) {
		if (accept) {
			ClickReporter.dotInterface()
		}
	}

	fun getItemDecoration(context: Context): RecyclerView.ItemDecoration {
		return DividerItemDecoration(context, this)
	}

	/**
	 * Puts the sun animation at the frame matching the current theme before it is shown: dark
	 * starts at 35 with end 36, light stays at 0 with end 0.
	 */
	private fun setupThemeIcon(backDrawable: RLottieDrawable) {
		backDrawable.setPlayInDirectionOfCustomEndFrame(true)
		if (Theme.getActiveTheme().isDark) {
			backDrawable.setCurrentFrame(35)
			backDrawable.setCustomEndFrame(36)
		} else {
			backDrawable.setCurrentFrame(0)
			backDrawable.setCustomEndFrame(0)
		}
	}

	/**
	 * Routes an icon row id to its screen; ids that match no branch are ignored.
	 */
	private fun onSettingItemClick(tag: Int, view: View) {
		if (tag == AccountListController.favoritesItem) {
			val args = Bundle().apply {
				// Favorites opens a chat with the user's own id, taken from the selected account
				// rather than from the controller's accountId.
				putLong("user_id", UserConfig.getInstance(UserConfig.selectedAccount).clientUserId)
			}
			presentFragment(ChatActivity(args))
		} else if (tag == AccountListController.cacheItem) {
			presentFragment(CacheControlActivity())
		} else if (tag == AccountListController.settingsItem) {
			presentFragment(SettingsActivity())
		} else if (tag == AccountListController.supportItem) {
			val helpUr = AppConfig.getInstance().supportUrl
			// A null or empty support URL shows an error bulletin instead of opening the browser.
			if (helpUr.isNullOrEmpty()) {
				BulletinFactory.of(this).createErrorBulletin(LocaleController.getString(R.string.UnknownError)).show()
			} else {
				Browser.openUrl(view.context, helpUr)
			}
		} else if (tag == AccountListController.usefulToolsItem) {
			presentFragment(UsefulToolsFragment())
		} else if (tag == AccountListController.downloadItem) {
			presentFragment(DownloadActivity())
		}
	}

	private fun applyBackColor(actionBar: ActionBar?) {
		actionBar?.setBackDrawableColor(Theme.getColor(Theme.key_telegram_color_dialogsLogo), false)
	}

	/**
	 * Reads proxyIcon again rather than caching a drawable, so the icon follows whatever the
	 * provider now returns.
	 */
	private fun updateConnectionIcon() {
		connectionItem?.setIcon(iconProvider.proxyIcon)
	}

	/**
	 * The back-button slot carries the sun Lottie icon, so the -1 click id handled below is the
	 * day/night toggle, not navigation.
	 */
	override fun createActionBar(context: Context): ActionBar {
		val actionBar: ActionBar = ActionBar(context, getResourceProvider()).apply {
			// The title offset is computed on each request, so it follows back-button visibility
			// and glass mode as they change.
			setTitleLeftProvider {
				getTitleLeftOffset(this, this@LanmerexSettingFragment)
			}
			setItemsBackgroundColor(getThemedColor(Theme.key_actionBarDefaultSelector), false)
			setItemsColor(Theme.getColor(Theme.key_telegram_color_dialogsLogo), false)
			setTitleColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlueHeader))
			setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite))
		}

		val backDrawable = RLottieDrawable(
			R.raw.sun_outline,
			AutoSizeEtx.dp(28f),
			AutoSizeEtx.dp(28f),
			true,
			null
		)
		setupThemeIcon(backDrawable)
		actionBar.setAllowOverlayTitle(true)

		val menu: ActionBarMenu = actionBar.createMenu()
		val layoutMargin = LayoutMargin(0, 0, AutoSizeEtx.dp(16f), 0)
		// Item id 1 is the proxy entry and id 0 the QR entry; onItemClick below switches on these
		// same ids.
		connectionItem = menu.addItemWithWidthAndMargin(1, iconProvider.proxyIcon, AutoSizeEtx.dp(26f),
			layoutMargin)
		updateConnectionIcon()
		// Kept in a field so applyTheme can put the same Lottie instance back after a theme
		// change.
		backButtonDrawable = backDrawable
		qrItem = menu.addItemWithWidthAndMargin(0, iconProvider.getQrCodeIcon(context), AutoSizeEtx.dp(26f),
			layoutMargin)

		actionBar.setUseContainerForTitles()
		actionBar.setCastShadows(false)
		actionBar.setIndependentBackColor(true)
		applyBackColor(actionBar)

		actionBar.setBackButtonDrawable(backButtonDrawable)
		// The bar is not added to the fragment container here; onViewInflated inserts it into the
		// inflated layout instead.
		actionBar.setAddToContainer(false)
		actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
			override fun onItemClick(i: Int) {
				// The end frame is set to the opposite theme's frame before playback, so the
				// animation runs from the current look to the new one; if restart() returns false,
				// start() is called instead.
				if (i == -1) {
					if (Theme.getActiveTheme().isDark) {
						backDrawable.setCustomEndFrame(0)
					} else {
						backDrawable.setCustomEndFrame(36)
					}
					if (!backDrawable.restart()) {
						backDrawable.start()
					}
					// Automatic night mode is turned off after a manual switch.
					ThemeViewModel.switchDayNight()
					Theme.turnOffAutoNight(this@LanmerexSettingFragment)
					return
				}
				when (i) {
					0 -> {
						val args = Bundle().apply {
							// The QR screen is opened for the controller's accountId, which comes
							// from the fragment's "user_id" argument.
							putLong("user_id", viewModel.accountId)
						}
						presentFragment(QrActivity(args))
					}
					1 -> {
						presentFragment(ProxyListActivity())
					}
				}
			}

			// A long press on the sun icon opens the theme settings instead of toggling.
			override fun onLongClick(i: Int) {
				if (i == -1) {
					presentFragment(ThemeActivity(1))
				}
			}
		})
		return actionBar
	}

	override fun createView(context: Context): View {

		// When the fragment is hosted in a tab, the title uses the dialogs logo color instead of
		// the header blue set in createActionBar.
		if (tabParet != null) {
			actionBar.setTitleColor(getThemedColor(Theme.key_telegram_color_dialogsLogo))
		}
		val view = super.createView(context)
		// The insets listener is attached to the view returned by the base class, which may exist
		// before the binding does.
		ViewCompat.setOnApplyWindowInsetsListener(view) { v: View, insets: WindowInsetsCompat ->
			this.onApplyWindowInsets(v, insets)
		}
		return view
	}

	override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
		when (id) {
			NotificationCenter.appConfigUpdate -> {
				// The first argument is an int mask; only when bit value 2 is set are the banners
				// reloaded.
				val mask = args[0] as Int
				if (mask and 2 == 2) {
					viewModel.loadBanners()
				}
			}

			NotificationCenter.mainUserInfoChanged -> {
				viewModel.clear()
			}

			// The state is read from the account named in the notification and compared with the
			// cached value to skip redundant icon updates.
			NotificationCenter.didUpdateConnectionState -> {
				val state = AccountInstance.getInstance(account).connectionsManager.connectionState
				if (connectionState != state) {
					connectionState = state
					updateConnectionIcon()
				}
			}
		}
	}

	/**
	 * The first description always delegates theme updates to SettingFragmentThemeDelegate; the
	 * account list adds its own only when its row is currently bound.
	 */
	override fun getThemeDescriptions(): ArrayList<ThemeDescription> {
		val items = ArrayList<ThemeDescription>()
		items.add(ThemeDescription(null, 0, null, null, null, SettingFragmentThemeDelegate(this), 0))

		val index = viewModel.indexOf(AccountListController.accountListItem)
		if (index != -1) {
			// findViewHolderForAdapterPosition returns null when the row is off screen or not laid
			// out yet, and then nothing is added.
			val holder = binding?.settingContent?.findViewHolderForAdapterPosition(index)
			val itemView = holder?.itemView
			if (itemView is AccountListView) {
				itemView.addThemeDescriptions(items)
			}
		}
		return items
	}

	override fun isLightStatusBar(): Boolean {
		// Light status-bar icons are chosen when the white background's luminance is above this
		// threshold.
		return ColorUtils.calculateLuminance(Theme.getColor(Theme.key_windowBackgroundWhite)) > 0.699999988079071
	}

	/**
	 * Reads the account id from arguments (0 when absent), starts the banner load and subscribes
	 * to three notifications before the base call.
	 */
	override fun onFragmentCreate(): Boolean {
		arguments?.apply {
			viewModel.accountId = getLong("user_id", 0L)
		}
		viewModel.loadBanners()
		NotificationCenter.getGlobalInstance().addObserver(this, NotificationCenter.appConfigUpdate)
		NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.mainUserInfoChanged)
		notificationCenter.addObserver(this, NotificationCenter.didUpdateConnectionState)
		// Seeds the cache so the first connection notification only updates the icon when the
		// state really changed.
		connectionState = connectionsManager.connectionState
		return super.onFragmentCreate()
	}

	/**
	 * Removes the same three observers from the same notification centers that onFragmentCreate
	 * registered them on; the two methods must stay paired.
	 */
	override fun onFragmentDestroy() {
		super.onFragmentDestroy()
		NotificationCenter.getGlobalInstance().removeObserver(this, NotificationCenter.appConfigUpdate)
		NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.mainUserInfoChanged)
		notificationCenter.removeObserver(this, NotificationCenter.didUpdateConnectionState)
	}

	override fun onViewInflated(view: View) {
		val binding = FragmentLanmerexSettingBinding.bind(view).apply {
			root.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray))
			// Reapplies any bottom inset that arrived before the view was inflated.
			settingContent.setPadding(0, 0, 0, bottomInset)
			// Configures the refresh layout with three flags.
			settingRefresh.setEnableRefresh(false)
			settingRefresh.setEnableLoadMore(true)
			settingRefresh.setNoMoreData(true)
			settingContent.apply {
				overScrollMode = View.OVER_SCROLL_NEVER
				layoutManager = LinearLayoutManager(this@LanmerexSettingFragment.context, LinearLayoutManager.VERTICAL, false)
				adapter = createAdapter()
				addItemDecoration(getItemDecoration(context))
			}
			// Because setAddToContainer(false) kept the bar out of the container, it is detached
			// from any current parent and added as the root's first child, full width and wrap
			// height.
			this@LanmerexSettingFragment.actionBar?.let {
				(it.parent as? ViewGroup)?.removeView(it)
				root.addView(it, 0, LinearLayout.LayoutParams(-1, -2))
			}
		}
		// Published only after setup is complete, so the insets callback and applyTheme never see
		// a half-configured binding.
		this.binding = binding
	}

	override fun needPresentFragmentToParent(): Boolean {
		return true
	}

	/**
	 * Shows the controller's banner list; the bound id itself is not used.
	 */
	class DataItemHolder(
		private val bannerView: BannerView,
		private val owner: LanmerexSettingFragment
	) : SkinViewHolder(bannerView) {
		override fun onBindData(data: Any?) {
			data as Int
			super.onBindData(data)
			bannerView.setData(owner.viewModel.bannerList)
		}
	}

	/**
	 * Draws the account list row and keeps its background white across theme changes.
	 */
	class AccountListHolder(
		private val accountView: AccountListView,
		private val owner: LanmerexSettingFragment
	) : SkinViewHolder(accountView), ThemeUpdateListener {

		/**
		 * Applies the background once at creation; applySkin and applyTheme call onEvent again
		 * later.
		 */
		init {
			onEvent()
		}

		override fun applySkin() {
			super.applySkin()
			onEvent()
		}

		override fun onEvent() {
			accountView.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite))
		}

		/**
		 * Each bind refreshes the list, copies the shared expansion flag and installs a fresh
		 * click listener.
		 */
		override fun onBindData(data: Any?) {
			data as Int
			super.onBindData(data)
			accountView.refresh()
			accountView.setExpanded(owner.viewModel.accountsShown)
			accountView.setOnAccountClickListener(AccountViewListener(owner))
		}

		/**
		 * Only payload 3 makes the expansion change animate; other payloads only run the base
		 * update.
		 */
		override fun onUpdate(data: Any?, payload: Int) {
			super.onUpdate(data, payload)
			if (payload == 3) {
				accountView.setExpanded(owner.viewModel.accountsShown, true)
			}
		}

		class AccountViewListener(private val owner: LanmerexSettingFragment) : AccountListView.OnAccountClickListener {
			override fun onAccountClick(view: View, id: Int) {
				MainEntranceHelper.getILaunchActivity()?.switchToAccount(id, true)
			}

			/**
			 * Scans slots 9 down to 0 and takes the first inactive one, which is the
			 * highest-numbered free slot: with slots 0–2 active, freeCount is 7 and LoginActivity
			 * opens for slot 9.
			 */
			override fun onAddClick(view: View) {
				ClickReporter.reportClick(ClickType.ADD_ACCOUNT)

				var freeCount = 0
				var nextAccount: Int? = null
				for (i in 9 downTo 0) {
					if (!UserConfig.getInstance(i).isClientActivated) {
						freeCount++
						if (nextAccount == null) {
							nextAccount = i
						}
					}
				}

				// When every slot is active, freeCount stays 0 and nothing opens.
				if (freeCount > 0 && nextAccount != null) {
					owner.presentFragment(LoginActivity(nextAccount))
				}
			}
		}
	}

	/**
	 * Shows the current user's card; its expand toggle writes into the controller, and the account
	 * list row reads the same flag.
	 */
	class UserItemHolder(
		private val accountCard: AccountCardView,
		private val owner: LanmerexSettingFragment
	) : BaseViewHolder(accountCard) {

		override fun onBindData(data: Any?) {
			data as Int
			super.onBindData(data)
			// The user is looked up by the controller's accountId, which is 0 when the fragment
			// received no "user_id" argument.
			val user = owner.messagesController.getUser(owner.viewModel.accountId)
			accountCard.setUser(user)
			accountCard.setExpanded(owner.viewModel.accountsShown)
			accountCard.onAccountClickListener = UserProfileListener(owner)
		}

		override fun onUpdate(data: Any?, payload: Int) {
			super.onUpdate(data, payload)
			if (payload == 3) {
				accountCard.setExpanded(owner.viewModel.accountsShown, true)
			}
		}

		/**
		 * Avatar, name and description clicks all open the user's own profile.
		 */
		class UserProfileListener(private val owner: LanmerexSettingFragment) : AccountCardView.AccountClickListener {

			override fun getFragment(): BaseFragment {
				return owner
			}

			override fun onAvatarClick(view: View, user: TLRPC.User?) {
				ClickReporter.reportClick(ClickType.AVATAR)
				// The profile id comes from the fragment's currentAccount, not from the
				// controller's accountId used for the card.
				val args = Bundle().apply {
					putLong(
						"user_id",
						UserConfig.getInstance(owner.currentAccount).clientUserId
					)
					putBoolean("my_profile", true)
				}
				owner.presentFragment(ProfileActivity(args, null))
			}

			override fun onDescriptionClick(view: View, user: TLRPC.User?) {
				onAvatarClick(view, user)
			}

			/**
			 * Only stores the flag; the rows pick it up when they are bound or updated again.
			 */
			override fun onExpandChanged(view: View, expanded: Boolean) {
				owner.viewModel.accountsShown = expanded
			}

			override fun onNameClick(view: View, user: TLRPC.User?) {
				onAvatarClick(view, user)
			}

		}

	}

	/**
	 * Renders one navigation row per item id and forwards clicks through the companion to
	 * onSettingItemClick.
	 */
	class IconItemHolder(
		private val iconView: IconDescriptionItemView,
		private val owner: LanmerexSettingFragment
	) : SkinViewHolder(iconView), ThemeUpdateListener {

		init {
			itemView.setOnClickListener { view: View ->
				onItemClick(view)
			}
			onEvent()
		}

		private fun onItemClick(view: View) {
			// Before the first bind data is not an Int, so the click is ignored.
			val item = data as? Int ?: return
			dispatchItemClick(owner, item, view)
		}

		override fun onBindData(data: Any?) {
			data as Int
			super.onBindData(data)
			when (data) {
				AccountListController.favoritesItem -> {
					iconView.setItem(
						LocaleController.getString(R.string.SettingFavorites),
						null, R.drawable.ic_setting_collect2, true
					)
				}

				AccountListController.cacheItem -> {
					iconView.setItem(
						LocaleController.getString(R.string.SettingCache),
						null, R.drawable.ic_setting_cache, true
					)
				}

				AccountListController.settingsItem -> {
					iconView.setItem(
						LocaleController.getString(R.string.Settings),
						null, R.drawable.ic_setting_general, true
					)
				}

				AccountListController.supportItem -> {
					iconView.setItem(
						LocaleController.getString(R.string.Support),
						null, R.drawable.ic_setting_support, true
					)
				}

				AccountListController.usefulToolsItem -> {
					iconView.setItem(
						LocaleController.getString("UsefulTools", R.string.UsefulTools),
						null, R.drawable.ic_useful_tool2, true
					)
				}

				AccountListController.downloadItem -> {
					iconView.setItem(
						LocaleController.getString("Download", R.string.Download),
						null, R.drawable.ic_setting_save_files2, true
					)
				}

				else -> {
					// An unknown id gives an empty row with no title and icon 0 rather than
					// keeping the previous row's content.
					iconView.setItem(null, null, 0, true)
				}
			}
		}

		/**
		 * Called at creation and from applyTheme via ThemeUpdateListener, replacing the background
		 * set in createIconHolder and the layout's day text colour of the title.
		 */
		override fun onEvent() {
			iconView.background = ColorDrawable(Theme.getColor(Theme.key_windowBackgroundWhite))
			iconView.binding.itemName.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText))
		}

	}

	/**
	 * Lets the binder accept only Int items; any other item type is left to other binders.
	 */
	class IntegerTypeMatcher : ItemBinder.SubTypeSelector {
		override fun matches(data: Any): Boolean {
			return data is Int
		}

	}

	/**
	 * Spaces and separates rows: adds top gaps before banners and controller items and draws
	 * hairline dividers between rows of the same group.
	 */
	class DividerItemDecoration(
		context: Context, private val owner: LanmerexSettingFragment
	) :
		RecyclerView.ItemDecoration(), SkinSupportable {

		/**
		 * Divider height is 0.25dp, and dividers start 54dp from the left edge.
		 */
		private val offset = AutoSizeEtx.dp(0.25f)
		private val inset = AutoSizeEtx.dp(54f)
		private val paint: Paint = Paint()

		/**
		 * Registering with skin support makes applySkin run on skin changes; the direct call sets
		 * the first color.
		 */
		init {
			SkinHelper.registerSkinView(LayoutInflater.from(context), this)
			applySkin()
		}

		override fun applySkin() {
			paint.color = Theme.getColor(Theme.key_divider)
		}

		/**
		 * Header and root ids, detected through indexMask, always get zero offset; the banner gets
		 * a 12dp top gap, other ids the controller contains get 8dp, and everything else gets
		 * zero.
		 */
		override fun getItemOffsets(
			outRect: Rect,
			view: View,
			parent: RecyclerView,
			state: RecyclerView.State
		) {
			val handled = kotlin.run {
				// The holder comes from the item's layout params, so this depends on the child
				// having RecyclerView layout params.
				val holder = (view.layoutParams as RecyclerView.LayoutParams).mViewHolder
				if (holder is BaseViewHolder) {
					val data = holder.data
					if (data is Int) {
						if (!(data and AccountListController.indexMask == AccountListController.headerId || data and AccountListController.indexMask == AccountListController.rootId)) {
							if (data == AccountListController.bannerItem) {
								outRect.set(0, AutoSizeEtx.dp(12f), 0, 0)
								return@run true
							} else if (owner.viewModel.containsId(data)) {
								outRect.set(0, AutoSizeEtx.dp(8f), 0, 0)
								return@run true
							}
						}
					}
				}
				return@run false
			}
			if (!handled) {
				outRect.set(0, 0, 0, 0)
			}
		}

		/**
		 * Dividers are drawn over children, using each child's adapter position to look up its id
		 * in the controller.
		 */
		override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
			val childCount: Int = parent.childCount
			for (i in 0 until childCount) {
				val view = parent.getChildAt(i)
				val index = parent.getChildAdapterPosition(view)
				val data = owner.viewModel.getItem(index)
				if (data is Int) {
					// Example: in a group of size 3, rows with indexInGroup 0 and 1 get dividers
					// and row 2 does not.
					val size = AccountListController.groupSize(AccountListController.groupOf(data))
					// 组内最后一项不画分割线
					if (AccountListController.indexInGroup(data) != size - 1) {
						val rect = AndroidUtilities.rectTmp2
						// The right edge is inset plus the parent width, which runs past the
						// list's right side, so the line spans the rest of the row.
						rect.set(inset, view.bottom - offset, inset + parent.width, view.bottom)
						c.drawRect(rect, paint)
					}
				}
			}
		}

	}

	/**
	 * Static-style entry points that nested classes and lambdas use to reach the fragment's
	 * private members.
	 */
	companion object {

		fun refreshTheme(owner: LanmerexSettingFragment) {
			applyTheme(owner)
		}

		fun dispatchWindowInsets(owner: LanmerexSettingFragment, v: View, i: WindowInsetsCompat): WindowInsetsCompat {
			return owner.onApplyWindowInsets(v, i)
		}

		fun dispatchItemClick(owner: LanmerexSettingFragment, i: Int, v: View) {
			owner.onSettingItemClick(i, v)
		}

		/**
		 * Without a visible back button the offset is 24dp in glass mode, 26dp on tablets, else
		 * 18dp; with one it is 76, 58 or 54dp.
		 */
		fun getTitleLeftOffset(actionBar: ActionBar, owner: LanmerexSettingFragment): Int {
			return when {
				actionBar.backButton == null || actionBar.backButton!!.visibility == View.GONE -> {
					if (owner.actionBar.isGlassMode) 24.dP else if (AndroidUtilities.isTablet()) 26.dP else 18.dP
				}
				else -> {
					if (owner.actionBar.isGlassMode) 76.dP else if (AndroidUtilities.isTablet()) 58.dP else 54.dP
				}
			}
		}

		fun getAccount(owner: LanmerexSettingFragment): Int {
			return owner.currentAccount
		}

		fun getViewModel(owner: LanmerexSettingFragment): AccountListController {
			return owner.viewModel
		}

		/**
		 * Reapplies every theme-dependent color and icon; each part is skipped when its view does
		 * not exist yet.
		 */
		fun applyTheme(owner: LanmerexSettingFragment) {
			val actionBar = owner.actionBar
			// Title color follows the same tab rule as createView, so a themed refresh keeps the
			// color chosen when the view was created.
			actionBar?.apply {
				setTitleColor(
					Theme.getColor(
						if (owner.tabParet != null)
							Theme.key_telegram_color_dialogsLogo
						else
							Theme.key_windowBackgroundWhiteBlueHeader
					)
				)
				setItemsBackgroundColor(owner.getThemedColor(Theme.key_actionBarDefaultSelector), false)
				setItemsColor(Theme.getColor(Theme.key_telegram_color_dialogsLogo), false)
				setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite))
				owner.applyBackColor(this)

				// 使用成员变量来设置新的 backButtonDrawable
				setBackButtonDrawable(owner.backButtonDrawable)
			}
			// The QR icon is rebuilt from the item's own context so it picks up the new theme.
			owner.qrItem?.apply {
				val context = context
				val qrDrawable = owner.iconProvider.getQrCodeIcon(context)
				setIcon(qrDrawable)
			}
			owner.connectionItem?.setIcon(owner.iconProvider.proxyIcon)

			owner.binding?.apply {
				settingContent.invalidate()
				root.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray))
				// Only holders implementing ThemeUpdateListener, the account list and icon rows,
				// repaint here; other holders are left as they are.
				ViewHolderHelper.forEachViewHolder(settingContent) {
					applySkinToHolder(it)
				}
			}
		}

		private fun applySkinToHolder(viewHolder: RecyclerView.ViewHolder) {
			(viewHolder as? ThemeUpdateListener)?.onEvent()
		}

	}

}
