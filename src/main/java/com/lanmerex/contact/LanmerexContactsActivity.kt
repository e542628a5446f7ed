/*
 * Builds a contacts screen: a vertically scrolling column of shortcut rows (new group, new
 * channel, new secret chat, calls), followed by a tab strip and a two-page ViewPager2, all under
 * an action bar with a search field and an add menu. A nested scroll view scrolls the shortcut
 * rows away before the pager's inner list can scroll, so that the tab strip and pager then fill
 * one viewport. The tab the user picks is saved in LanmerexPrefs and restored shortly after the view
 * is built. Search lazily creates a result list and an empty view on top of the root layout, and
 * that list lives until the next createView. A QR scanner bottom sheet opened from the add menu is
 * kept in cameraSheet, and resume, pause and activity results are forwarded to it until it is
 * dismissed.
 */
package com.lanmerex.contact

import android.Manifest
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.Keep
import androidx.collection.LongSparseArray
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.net.toUri
import androidx.core.view.children
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.lanmerex.TmExApp.ui.search.SimpleSearchActivity
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.compatible.popupwindow.ControlAssist
import com.lanmerex.compatible.popupwindow.ItemFactory
import com.lanmerex.compatible.popupwindow.PopupHandle
import com.lanmerex.contact.fragment.ContactFragment
import com.lanmerex.contact.fragment.MarkFragment
import com.lanmerex.contact.privacy.ContactPrivacySettingFragment
import com.lanmerex.life.ServerBus
import com.lanmerex.view.IconDescriptionItemView

import java.lang.reflect.Field
import java.util.ArrayList

import app.home.ui.BooleanCallback
import app.list.UniqueIds
import indicator.FlowIndicatorStyle
import indicator.FlowTabConfig
import mathutil.MathUtils2
import page.ContactsPage
import app.tabs2.PagerController
import lanmerex.prefs.LanmerexPrefs
import skin.widget.SkinSupportable
import skin.widget.SkinView
import app.ui2.SkinHelper
import tabadapter.TabAdapter
import app.tabs.TabTitle
import app.ui.DownloadStatusController
import app.ui.LayoutMargin
import app.ui.SkinTabFlowLayout
import ui.TabCusAction
import app.ui2.AnchorPopupView
import app.ui2.LayoutParamsFactory
import app.ui2.SkinPopupWindow

import kotlin.math.max
import kotlin.math.min

import org.telegram.group.R
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.ApplicationLoader
import org.telegram.messenger.ContactsController
import org.telegram.messenger.FileLog
import org.telegram.messenger.LocaleController
import org.telegram.messenger.MessagesStorage
import org.telegram.tgnet.TLRPC
import org.telegram.ui.ActionBar.ActionBar
import org.telegram.ui.ActionBar.ActionBarMenu
import org.telegram.ui.ActionBar.ActionBarMenuItem
import org.telegram.ui.ActionBar.ActionBarMenuSubItem
import org.telegram.ui.ActionBar.ActionBarPopupWindow
import org.telegram.ui.ActionBar.AlertDialog
import org.telegram.ui.ActionBar.BaseFragment
import org.telegram.ui.ActionBar.BottomSheet
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.ActionBar.ThemeDescription
import org.telegram.ui.Adapters.SearchAdapter
import org.telegram.ui.AddFriendActivity
import org.telegram.ui.CallLogActivity
import org.telegram.ui.CameraScanActivity
import org.telegram.ui.Cells.GraySectionCell
import org.telegram.ui.Cells.ProfileSearchCell
import org.telegram.ui.Cells.TextCell
import org.telegram.ui.Cells.UserCell
import org.telegram.ui.ChannelCreateActivity
import org.telegram.ui.ChatActivity
import org.telegram.ui.Components.AlertsCreator
import org.telegram.ui.Components.EditTextBoldCursor
import org.telegram.ui.Components.FlickerLoadingView
import org.telegram.ui.Components.RecyclerListView
import org.telegram.ui.Components.StickerEmptyView
import org.telegram.ui.ContactsActivity
import org.telegram.ui.GroupCreateActivity
import org.telegram.ui.NewContactBottomSheet

/**
 * Implements BooleanCallback with an empty onResult, so any boolean result delivered here has no
 * effect. All behavior sits in view creation, the action bar menu, the search overlay and the
 * camera sheet handling.
 */
class LanmerexContactsActivity @JvmOverloads constructor(args: Bundle? = null) : BaseFragment(args), BooleanCallback {

	/**
	 * Root FrameLayout from createView. createSearchList returns early while this is null, so a
	 * search overlay can only be built after the view exists.
	 */
	private var rootLayout: FrameLayout? = null

	/**
	 * Read from the "pager_server_id" argument in onFragmentCreate. When it is absent,
	 * getPagerServer returns null and expanding or collapsing search never changes the tab
	 * visibility.
	 */
	private var pagerServerId: String? = null

	/**
	 * Cached ServerBus entry for pagerServerId. getPagerServer fetches it again whenever the cache
	 * is null or holds a null value.
	 */
	private var pagerServerHolder: ServerBus.Value? = null

	private var searchItem: ActionBarMenuItem? = null

	private var addItem: ActionBarMenuItem? = null

	private var addFriendItem: ActionBarMenuSubItem? = null

	private var addGroupItem: ActionBarMenuSubItem? = null

	private var scanItem: ActionBarMenuSubItem? = null

	private var createGroupItem: ActionBarMenuSubItem? = null

	private var createSecretChatItem: ActionBarMenuSubItem? = null

	private var newGroupItem: IconDescriptionItemView? = null

	private var newChannelItem: IconDescriptionItemView? = null

	private var newSecretChatItem: IconDescriptionItemView? = null

	private var callsItem: IconDescriptionItemView? = null

	private var emptyView: StickerEmptyView? = null

	private var searchAdapter: SearchAdapter? = null

	private var searchList: RecyclerListView? = null

	private var cameraSheet: BottomSheet? = null

	private var searchActive: Boolean = false

	private var pager: ViewPager2? = null

	private var tabLayout: SkinTabFlowLayout? = null

	/**
	 * Set when the pager enters SETTLING and cleared by the next onPageSelected. Only selections
	 * that pass through a settling phase are written to prefs.
	 */
	private var userSelectingTab: Boolean = false

	/**
	 * Registered under busKey in onFragmentCreate and removed with the same key in
	 * onFragmentDestroy.
	 */
	private val busListener = object : ServerBus.Quote<ContactsServer> {
		private val server = ContactsServer(this@LanmerexContactsActivity)
		override fun quote(): ContactsServer = server
	}

	/**
	 * Taken from UniqueIds.allocator.counter when the fragment is constructed. It is the key for
	 * both putStrong and remove2.
	 */
	private val busKey = UniqueIds.allocator.counter.toString()

	private var grayDivider: SkinView? = null

	/**
	 * Holds the skin delegate that createView registers with SkinHelper, so the fragment keeps its
	 * own reference to it.
	 */
	@Keep
	private var skinCompatDelegate: SkinSupportable? = null

	/**
	 * ViewPager2's inner RecyclerView, obtained by reflection in createView. It stays null if the
	 * reflection throws, and currentPageFragment then always returns null.
	 */
	private var pagerRecyclerView: RecyclerView? = null

	/**
	 * Set in createView to the hosting activity's supportFragmentManager. currentPageFragment
	 * looks up page fragments in it by tag.
	 */
	private var childFragmentManager: FragmentManager? = null

	/**
	 * Created together with the search list. Until then showItemsAnimated falls back to 0 as the
	 * last visible position.
	 */
	private var layoutManager: LinearLayoutManager? = null

    /**
     * Supplies the back button drawable and an active flag. syncActionBarBackIconFilter picks the
     * back icon tint from that flag.
     */
    private val backIconHelper = DownloadStatusController()

	private var resumeCount = Int.MIN_VALUE

    /**
     * Titles for the two pager tabs. createView rebuilds both entries, so the strings follow the
     * locale that is current each time the view is built.
     */
    private val tabs = ArrayList<TabTitle>(2).apply {
		add(TabTitle(0, LocaleController.getString("Contacts", R.string.TabContact)))
		add(TabTitle(1, LocaleController.getString("TabMark", R.string.TabMark)))
    }

	/**
	 * Registers busListener before reading the arguments. The matching removal happens in
	 * onFragmentDestroy.
	 */
	override fun onFragmentCreate(): Boolean {
		ServerBus.getInstance().putStrong(busKey, busListener)
		pagerServerId = arguments?.getString("pager_server_id")
		return super.onFragmentCreate()
	}

	/**
	 * Detaches the page adapter after the base teardown, so the pager no longer holds onto it.
	 */
	override fun onFragmentDestroy() {
		super.onFragmentDestroy()
		ServerBus.getInstance().remove2(busKey)
		pager?.adapter = null
	}

	override fun onResult(value: Boolean) {

	}

	/**
	 * clearSearch runs first so that the next search builds a fresh overlay attached to this new
	 * root. Children are added top to bottom: four shortcut rows with hairline dividers between
	 * them, an 8 dp gray band, then a container holding the tab strip and the pager.
	 */
	override fun createView(context: Context): View {
		clearSearch()
		tabs[0] = TabTitle(0, LocaleController.getString("Contacts", R.string.TabContact))
		tabs[1] = TabTitle(1, LocaleController.getString("TabMark", R.string.TabMark))

		val root = FrameLayout(context)
		rootLayout = root

		val scrollContainer = object : NestedScrollView(context) {
			// Scratch array reused for the base class's share of the leftover scroll, so no array
			// is allocated on each pre-scroll event.
			val consumedSub = IntArray(2)

			override fun onNestedPreScroll(
				target: View,
				dx: Int,
				dy: Int,
				consumed: IntArray,
				type: Int
			) {
				// For a downward scroll coming from a linear-list RecyclerView, the outer view
				// first takes as much of dy as it can still scroll itself. Any remainder goes to
				// the default handling.
				if (target is RecyclerView && childCount > 0) {
					val content = getChildAt(0)
					// Outer scroll range left. For example, content height 1500, scrollY 200 and
					// viewport 1000 leave 300 px before the shortcut rows are fully scrolled away.
					val canScrollDownInner = content.height - scrollY - height
					if (target.layoutManager is LinearLayoutManager && dy > 0 && canScrollDownInner > 0) {
						consumed[0] = 0
						// With 300 px left and dy = 120, the outer view consumes all 120. With dy
						// = 500 it consumes 300, and the remaining 200 is offered below.
						consumed[1] = minOf(canScrollDownInner, dy)
						if (consumed[1] > 0) {
							consumedSub[0] = 0
							consumedSub[1] = 0
							scrollBy(0, consumed[1])
							// The leftover dy goes to the base implementation with a cleared
							// array. Its consumption is then added to what the outer view took, so
							// the child sees the total that was consumed.
							super.onNestedPreScroll(target, dx, dy - consumed[1], consumedSub, type)
							consumed[0] += consumedSub[0]
							consumed[1] += consumedSub[1]
							return
						}
					}
				}
				// Upward scrolls, non-linear lists and a fully scrolled outer view all use the
				// default nested scrolling unchanged.
				super.onNestedPreScroll(target, dx, dy, consumed, type)
			}

			// Ignoring focus requests keeps the scroll position from jumping to a child when that
			// child gains focus.
			override fun requestChildFocus(child: View?, focused: View?) {}

			// Passes the viewport height, less margins and padding, as the size of an UNSPECIFIED
			// spec. The content's onMeasure can then read a real height from it.
			override fun measureChildWithMargins(
				child: View,
				parentWidthMeasureSpec: Int,
				widthUsed: Int,
				parentHeightMeasureSpec: Int,
				heightUsed: Int
			) {
				val lp = child.layoutParams as ViewGroup.MarginLayoutParams
				val widthMeasureSpec = getChildMeasureSpec(
					parentWidthMeasureSpec,
					paddingLeft + paddingRight + lp.leftMargin + lp.rightMargin + widthUsed,
					lp.width
				)
				// For example, a parent height of 2000 with no margins or padding gives size 2000.
				// maxOf keeps a negative remainder from becoming a negative size.
				val availableHeight = View.MeasureSpec.getSize(parentHeightMeasureSpec) -
					lp.topMargin - lp.bottomMargin - paddingTop - paddingBottom
				val heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
					maxOf(0, availableHeight),
					View.MeasureSpec.UNSPECIFIED
				)
				child.measure(widthMeasureSpec, heightMeasureSpec)
			}
		}
		scrollContainer.overScrollMode = View.OVER_SCROLL_NEVER
		root.addView(scrollContainer, LayoutParamsFactory.createFrame(LinearLayout.LayoutParams.MATCH_PARENT, -2f))

		val pagerContainer = LinearLayout(context)

		val content = object : LinearLayout(context) {
			// Gives the pager container exactly the height the scroll view offers. Once the
			// shortcut rows have scrolled off, the tab strip and pager therefore fill the
			// viewport.
			override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
				val lp = pagerContainer.layoutParams
				if (lp != null && lp is LinearLayout.LayoutParams) {
					// UNSPECIFIED with size 0 means no usable height reached this view. In that
					// case a height is derived from the real screen height.
					if (View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.UNSPECIFIED
						&& View.MeasureSpec.getSize(heightMeasureSpec) == 0) {
						// Unbounded height inside the scroll view: size the pager container from the screen height
						val screenHeight = AndroidUtilities.getRealScreenSize().y
						val maxHeight = screenHeight - AutoSizeEtx.dp(50f)
						val actionBarHeight = actionBar?.measuredHeight ?: 0
						// For example, a 2400 px screen, 150 px for dp(50) and a 168 px action bar
						// give a container height of 2400 - 150 - 168 = 2082 px.
						lp.height = maxHeight - actionBarHeight
					} else {
						// Otherwise the offered size is used as is, for example 2000 px from
						// measureChildWithMargins.
						lp.height = View.MeasureSpec.getSize(heightMeasureSpec)
					}
				}
				// lp.height is set before super.onMeasure, so this same pass already measures the
				// container at the new height.
				super.onMeasure(widthMeasureSpec, heightMeasureSpec)
			}
		}.apply { orientation = LinearLayout.VERTICAL }
		scrollContainer.addView(content, LayoutParamsFactory.createFrame(LinearLayout.LayoutParams.MATCH_PARENT, -1f))

		// All four shortcut rows share this padding, trailing arrow and arrow tint. The tint color
		// is resolved only once here, so the skin delegate below applies it again after skin
		// changes.
		newGroupItem = IconDescriptionItemView(context).apply {
			setPadding(
				AutoSizeEtx.dp(16f),
				AutoSizeEtx.dp(10f),
				AutoSizeEtx.dp(16f),
				AutoSizeEtx.dp(10f),
			)
			setItem(
				LocaleController.getString("NewGroup", R.string.NewGroup),
				null,
				R.drawable.ic_contact_create_group,
				true,
			)
			setArrowRight(R.drawable.ic_setting_arrow_right)
			val color_arrow = ContextCompat.getColor(context, R.color.windowBackgroundWhiteGrayIcon)
			setArrowRightColorFilter(PorterDuffColorFilter(color_arrow, PorterDuff.Mode.SRC_IN))
			setOnClickListener { v -> onNewGroupClick(v) }
			content.addView(this)
		}

		// Hairline divider inset 54 dp from the left. The skin delegate also reapplies its skin.
		val grayDivider1 = SkinView(context)
		val itemHeight1 = AutoSizeEtx.dp(0.25f)
		val pl1 = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight1).apply {
			leftMargin = AutoSizeEtx.dp(54f)
		}
		grayDivider1.setBackgroundResource(R.color.divider)
		content.addView(grayDivider1, pl1)

		newChannelItem = IconDescriptionItemView(context).apply {
			setPadding(
				AutoSizeEtx.dp(16f),
				AutoSizeEtx.dp(10f),
				AutoSizeEtx.dp(16f),
				AutoSizeEtx.dp(10f),
			)
			setItem(
				LocaleController.getString("NewChannel", R.string.NewChannel),
				null,
				R.drawable.ic_contact_new_channel,
				true,
			)
			setArrowRight(R.drawable.ic_setting_arrow_right)
			val color_arrow = ContextCompat.getColor(context, R.color.windowBackgroundWhiteGrayIcon)
			setArrowRightColorFilter(PorterDuffColorFilter(color_arrow, PorterDuff.Mode.SRC_IN))
			setOnClickListener { v -> onNewChannelClick(v) }
			content.addView(this)
		}

		val grayDivider2 = SkinView(context)
		val itemHeight2 = AutoSizeEtx.dp(0.25f)
		val pl2 = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight2).apply {
			leftMargin = AutoSizeEtx.dp(54f)
		}
		grayDivider2.setBackgroundResource(R.color.divider)
		content.addView(grayDivider2, pl2)

		newSecretChatItem = IconDescriptionItemView(context).apply {
			setPadding(
				AutoSizeEtx.dp(16f),
				AutoSizeEtx.dp(10f),
				AutoSizeEtx.dp(16f),
				AutoSizeEtx.dp(10f),
			)
			setItem(
				LocaleController.getString("NewSecretChat", R.string.NewSecretChat),
				null,
				R.mipmap.ic_contact_new_secret,
				true,
			)
			setArrowRight(R.drawable.ic_setting_arrow_right)
			val color_arrow = ContextCompat.getColor(context, R.color.windowBackgroundWhiteGrayIcon)
			setArrowRightColorFilter(PorterDuffColorFilter(color_arrow, PorterDuff.Mode.SRC_IN))
			setOnClickListener { v -> onNewSecretChatClick(v) }
			content.addView(this)
		}

		val grayDivider3 = SkinView(context)
		val itemHeight3 = AutoSizeEtx.dp(0.25f)
		val pl3 = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight3).apply {
			leftMargin = AutoSizeEtx.dp(54f)
		}
		grayDivider3.setBackgroundResource(R.color.divider)
		content.addView(grayDivider3, pl3)

		callsItem = IconDescriptionItemView(context).apply {
			setPadding(
				AutoSizeEtx.dp(16f),
				AutoSizeEtx.dp(10f),
				AutoSizeEtx.dp(16f),
				AutoSizeEtx.dp(10f),
			)
			setItem(
				LocaleController.getString("Calls", R.string.Calls),
				null,
				R.mipmap.ic_contact_new_call,
				true,
			)
			setArrowRight(R.drawable.ic_setting_arrow_right)
			val color_arrow = ContextCompat.getColor(context, R.color.windowBackgroundWhiteGrayIcon)
			setArrowRightColorFilter(PorterDuffColorFilter(color_arrow, PorterDuff.Mode.SRC_IN))
			setOnClickListener { v -> onCallsClick(v) }
			content.addView(this)
		}

		// Gray band separating the shortcut rows from the tab strip. It is kept as a field so the
		// skin delegate can reapply its skin.
		grayDivider = SkinView(context).apply {
			setBackgroundResource(R.color.windowBackgroundGray)
			content.addView(this, LayoutParamsFactory.createLinear(LinearLayout.LayoutParams.MATCH_PARENT, 8))
		}
		pagerContainer.orientation = LinearLayout.VERTICAL
		// The starting height of 0 is replaced by content's onMeasure on every measure pass.
		content.addView(pagerContainer, LayoutParamsFactory.createLinear(LinearLayout.LayoutParams.MATCH_PARENT, 0))

		// With state saving turned off, the pager does not restore its own page. The selected page
		// comes from prefs through restoreSelectedTab instead.
		val pager = ViewPager2(context).apply {
			isSaveEnabled = false
		}
		// Reaches ViewPager2's inner RecyclerView to turn off its overscroll and raise its touch
		// slop. Any failure is swallowed and pagerRecyclerView stays null.
		try {
			val recyclerViewField: Field = ViewPager2::class.java.getDeclaredField("mRecyclerView")
			recyclerViewField.isAccessible = true
			val recyclerView = recyclerViewField.get(pager) as RecyclerView
			recyclerView.overScrollMode = View.OVER_SCROLL_NEVER

			val touchSlopField: Field = RecyclerView::class.java.getDeclaredField("mTouchSlop")
			touchSlopField.isAccessible = true
			val touchSlop = touchSlopField.get(recyclerView) as Int
			// Scales the slop by 2.25, so a horizontal drag must travel further before the pager
			// claims it. For example, a slop of 24 px becomes 54 px.
			touchSlopField.set(recyclerView, (touchSlop * 2.25f).toInt())
			pagerRecyclerView = recyclerView
		} catch (throwable: Throwable) {
		}

		// Tab strip whose skin callback re-resolves the text, hint and indicator colors.
		// Registering it with SkinHelper right after makes theme switches recolor it.
		val tabLayout = ContactsFrameLayout(context).apply {
			setSkinCompatSupportable {
				val color_txt_default = ContextCompat.getColor(context, R.color.windowBackgroundWhiteBlackText)
				val color_txt_hover = ContextCompat.getColor(context, R.color.windowBackgroundWhiteHintText)
				val color_indicator = ContextCompat.getColor(context, R.color.player_progress)
				setColor(color_txt_default, color_txt_hover, color_indicator)
			}
		}
		SkinHelper.register(LayoutInflater.from(tabLayout.context), tabLayout.getSkinCompatSupportable())
		// Links the tab strip to the pager and sets R.id.contact_title as the title view id.
		val config = FlowTabConfig.Builder()
			.setTextColor(ContextCompat.getColor(context, R.color.windowBackgroundWhiteBlackText))
			.setHintTextColor(ContextCompat.getColor(context, R.color.windowBackgroundWhiteHintText))
			.setViewPager(pager)
			.setTitleViewId(R.id.contact_title)
		// The indicator is a 56 by 3 dp bar with 1.5 dp corners, drawn with no bottom offset.
		tabLayout.setIndicatorStyle(
			FlowIndicatorStyle().apply {
				color = ContextCompat.getColor(context, R.color.player_progress)
				width = AutoSizeEtx.dp(56f)
				height = AutoSizeEtx.dp(3f)
				radius = AutoSizeEtx.dp(1.5f)
				bottomOffset = AutoSizeEtx.dp(0f)
				mode = 0
			}
		)
		tabLayout.setup(config, ContactNameAdapter(tabs))
		tabLayout.setCusAction(TabCusAction())
		pagerContainer.addView(
			tabLayout,
			LayoutParamsFactory.createLinearMargins(
				LinearLayout.LayoutParams.MATCH_PARENT,
				38,
				0f,
				0f,
				0f,
				0f,
			)
		)
		this.tabLayout = tabLayout

		pagerContainer.addView(
			pager,
			LayoutParamsFactory.createLinearWeighted(-1f, -1f, 0f)
		)

		// currentPageFragment searches this manager for tags of the form "f" plus the page's item
		// id.
		childFragmentManager = (parentActivity as FragmentActivity).supportFragmentManager
		this.pager = pager
		pager.adapter = ContactsPagerAdapter(parentActivity as FragmentActivity, busKey)
		// Only changes that pass through SETTLING are persisted. That state arms the flag, and the
		// next onPageSelected stores the position under "select_tab_data" and disarms it.
		pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
			override fun onPageScrollStateChanged(state: Int) {
				super.onPageScrollStateChanged(state)
				Log.e("selectedTab", "onPageScrollStateChanged: state--$state")
				if (ViewPager2.SCROLL_STATE_SETTLING == state) {
                    userSelectingTab = true
				}
			}

			override fun onPageSelected(position: Int) {
				super.onPageSelected(position)
				Log.e("selectedTab", "onPageSelected: position--$position")
                if (userSelectingTab) {
					Log.e("selectedTab", "onPageSelected: User triggered change to position $position")
                    LanmerexPrefs.putIntPref("select_tab_data", position)
                    userSelectingTab = false
				}
			}
		})
		// The restore is posted 200 ms later because ViewPager2 ignores setCurrentItem while its
		// adapter has no items.
		pager.postDelayed({ restoreSelectedTab() }, 200L)

		// Reapplies colors that were resolved once while building the view: the arrow tint of the
		// four rows and the skins of the four dividers.
		val skinDelegate = SkinSupportable {
			newGroupItem?.setArrowRightColorFilter(PorterDuffColorFilter(ContextCompat.getColor(context,
                R.color.windowBackgroundWhiteGrayIcon
            ), PorterDuff.Mode.SRC_IN))
			newChannelItem?.setArrowRightColorFilter(PorterDuffColorFilter(ContextCompat.getColor(context,
                R.color.windowBackgroundWhiteGrayIcon
            ), PorterDuff.Mode.SRC_IN))
			newSecretChatItem?.setArrowRightColorFilter(PorterDuffColorFilter(ContextCompat.getColor(context,
                R.color.windowBackgroundWhiteGrayIcon
            ), PorterDuff.Mode.SRC_IN))
			callsItem?.setArrowRightColorFilter(PorterDuffColorFilter(ContextCompat.getColor(context,
                R.color.windowBackgroundWhiteGrayIcon
            ), PorterDuff.Mode.SRC_IN))

			grayDivider?.applySkin()
			grayDivider1.applySkin()
			grayDivider2.applySkin()
			grayDivider3.applySkin()
		}
		skinCompatDelegate = skinDelegate

		SkinHelper.register(LayoutInflater.from(context), skinDelegate)

		fragmentView = root
		return root
	}

	/**
	 * The camera sheet's fragment is resumed only if it is paused, so its pause and resume calls
	 * stay paired with onPause. After that, the visible page is asked to refresh when it is a
	 * ContactsPage.
	 */
	override fun onResume() {
		super.onResume()
		val sheet = cameraSheet
		if (sheet != null) {
			val sheetFragment = sheet.relateFragment
			if (sheetFragment != null && sheetFragment.isPaused) {
				sheetFragment.onResume()
			}
		}
		resumeCount++
		val fragment = currentPageFragment()
        if (fragment is ContactsPage) {
			fragment.refresh(false)
		}
	}

	/**
	 * Closes any open search field. Mirroring onResume, it pauses the camera sheet's fragment only
	 * if that fragment is still running.
	 */
	override fun onPause() {
		super.onPause()
		actionBar?.closeSearchField()
		val sheet = cameraSheet
		if (sheet != null) {
			val sheetFragment = sheet.relateFragment
			if (sheetFragment != null && !sheetFragment.isPaused) {
				sheetFragment.onPause()
			}
		}
	}

	/**
	 * Activity results are also passed to the camera sheet's fragment while the sheet is open.
	 */
	override fun onActivityResultFragment(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResultFragment(requestCode, resultCode, data)
		val sheet = cameraSheet
		if (sheet != null) {
			val sheetFragment = sheet.relateFragment
			sheetFragment?.onActivityResultFragment(requestCode, resultCode, data)
		}
	}

	/**
	 * Runs from the SkinHelper callback registered in createActionBar, so every add-menu entry
	 * takes its color delegate's colors again after a skin change.
	 */
	private fun resetSubItemColors() {
		addFriendItem?.resetColorForDelegate()
		addGroupItem?.resetColorForDelegate()
		scanItem?.resetColorForDelegate()
		createGroupItem?.resetColorForDelegate()
		createSecretChatItem?.resetColorForDelegate()
    }

	/**
	 * Dropping the reference makes createSearchList build a new overlay the next time search is
	 * used.
	 */
	private fun clearSearch() {
		searchList = null
	}

	/**
	 * Runs when the sheet is dismissed. From then on, lifecycle calls and activity results are no
	 * longer forwarded.
	 */
	private fun clearCameraSheet() {
		cameraSheet = null
	}

    /**
     * Finds the fragment shown on the current page through that page's ViewHolder item id. It
     * returns null if the pager, its inner list, the holder or the manager is missing, for example
     * when reflection failed or the page is not laid out yet.
     */
    fun currentPageFragment(): Fragment? {
		val pagerLocal = pager ?: return null
		val recyclerView = pagerRecyclerView ?: return null
		val currentIndex = pagerLocal.currentItem
		val viewHolder = recyclerView.findViewHolderForAdapterPosition(currentIndex) ?: return null
		val fm = childFragmentManager ?: return null
		// Tag format used by FragmentStateAdapter: an item id of 1 gives "f1".
		val tag = "f${viewHolder.itemId}"
		return fm.findFragmentByTag(tag)
	}

	/**
	 * Detaches the page adapter whenever the views are cleared, matching onFragmentDestroy.
	 */
	override fun clearViews() {
		super.clearViews()
		pager?.adapter = null
	}

	/**
	 * Builds a white action bar with the search item (id 0) and the add button (id 1). The add
	 * button's sub-items carry ids 5, 6, 21, 22 and 7, which are dispatched in the click listener
	 * below.
	 */
	override fun createActionBar(context: Context): ActionBar {
		val actionBar = super.createActionBar(context).apply {
			setIndependentBackColor(true)
			setBackDrawableColor(Theme.getColor(Theme.key_actionBarActionModeDefaultIcon), true)
			syncActionBarBackIconFilter(this)
			setBackButtonDrawable(backIconHelper.privacyIcon)
			setAllowOverlayTitle(true)
			setTitle(LocaleController.getString("Contacts", R.string.Contacts))
			setCastShadows(false)
			setTitleColor(this.context.resources.getColor(R.color.windowBackgroundWhiteBlueHeader))
			setItemsColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText), false)
			setItemsColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText), true)
			setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite))
		}

		val menu: ActionBarMenu = actionBar.createMenu()
		// Shared 16 dp right margin for both action bar items.
		val layoutMargin = LayoutMargin(0, 0, AutoSizeEtx.dp(16f), 0)
		searchItem = menu.addItemWithWidthAndMargin(
			0,
			R.drawable.outline_header_search,
			AutoSizeEtx.dp(26f),
			layoutMargin
		).apply {
			setIsSearchField(true)
			setActionBarMenuItemSearchListener(object : ActionBarMenuItem.ActionBarMenuItemSearchListener() {
				// Expanding search builds the overlay if needed, hides the pager tabs through the
				// pager controller, hides the add button and shows a plain back arrow. It also
				// recolors the search field's text, hint and cursor.
				override fun onSearchExpand() {
					createSearchList()
					getPagerServer()?.setTabsVisible(false)
					searchActive = true
					addItem?.visibility = View.GONE
					val drawable: Drawable? = ContextCompat.getDrawable(actionBar.context, R.drawable.arrow_back)
					this@LanmerexContactsActivity.actionBar.setBackButtonDrawable(drawable)
					val editText: EditTextBoldCursor? = searchItem?.searchField
					if (editText != null) {
						editText.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText))
						editText.setHintTextColor(Theme.getColor(Theme.key_player_time))
						editText.setCursorColor(Theme.getColor(Theme.key_chat_messagePanelCursor))
					}
				}

				// Collapsing searches with null and notifies the adapter to clear the results. It
				// then shows the tabs and the add button again, hides the overlay and restores the
				// helper's tinted back icon.
				override fun onSearchCollapse() {
					createSearchList()
					getPagerServer()?.setTabsVisible(true)
					searchActive = false
					searchAdapter?.let {
						it.searchDialogs(null)
						it.notifyDataSetChanged()
					}
					addItem?.visibility = View.VISIBLE
					searchList?.hide()
					syncActionBarBackIconFilter(this@LanmerexContactsActivity.actionBar)
					this@LanmerexContactsActivity.actionBar?.setBackButtonDrawable(backIconHelper.privacyIcon)
				}

				// Non-empty text shows the overlay in its progress state and starts a search.
				// Empty text only hides the overlay and leaves the last results in the adapter.
				override fun onTextChanged(editText: EditText) {
					createSearchList()
					val text = editText.text.toString()
					if (text.isNotEmpty()) {
						searchList?.show()
						emptyView?.showProgress(true, true)
						searchAdapter?.let {
							it.notifyDataSetChanged()
							it.searchDialogs(text)
						}
					} else {
						searchList?.hide()
					}
				}
			})
			setSearchFieldHint(LocaleController.getString("Search", R.string.Search))
			contentDescription = LocaleController.getString("Search", R.string.Search)
		}

		// Only id 1, the add button, gets a custom item whose popup is anchored to the button.
		// Every other id uses the default factory.
		menu.setDefaultItemFactory(object : ItemFactory {
			override fun create(
				id: Int,
				context: Context,
				menu: ActionBarMenu,
				x: Int,
				y: Int,
				overrideScrollView: Boolean,
				resourcesProvider: Theme.ResourcesProvider?
			): ActionBarMenuItem {
				return if (id == 1) {
					object : ActionBarMenuItem(context, menu, x, y, overrideScrollView, resourcesProvider) {
						var controlAssist: ControlAssist? = null
						val self: ActionBarMenuItem = this

						/**
						 * The ControlAssist is built once and cached in controlAssist, so repeated
						 * calls return the same instance.
						 */
						override fun createControlAssist(): ControlAssist {
							return controlAssist ?: object : ControlAssist {
								override fun createPopupWindow(view: View): PopupHandle {
									// Popup sized MATCH_PARENT in both directions, with clipping
									// and animation turned off and outside touch turned off.
									return SkinPopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT).apply {
										setOutsideTouchable(false)
										setClippingEnabled(false)
										setAnimationEnabled(false)
									}
								}

								override fun getPopupWindowItemDrawableRes(): Int = 0

								override fun updateOrShowPopup(
									popupWindow: PopupHandle?,
									show: Boolean,
									forceUpdate: Boolean,
									atLocation: Boolean,
									parentView: View,
									flags: Int,
									popupX: Int,
									popupY: Int,
									popupWidth: Int,
									popupHeight: Int
								) {
									// Handles two popup kinds. An ActionBarPopupWindow is placed
									// at coordinates or as a dropdown, and a SkinPopupWindow is
									// anchored to this item with fixed dp offsets. Other types,
									// and a null popup, are ignored.
									if (popupWindow == null) {
										return
									}
									when (popupWindow) {
										is ActionBarPopupWindow -> {
											if (show) {
												if (atLocation) {
													popupWindow.showAtLocation(parentView, Gravity.TOP or Gravity.LEFT, popupX, popupY)
												} else {
													popupWindow.showAsDropDown(parentView, popupX, popupY)
												}
											}
											if (forceUpdate) {
												popupWindow.update(parentView, popupX, popupY, popupWidth, popupHeight)
											}
										}
										is SkinPopupWindow -> {
											if (show) {
												popupWindow.showAtAnchor(
													self,
													AnchorPopupView.AnchorParams(
														0,
														AutoSizeEtx.dp(10f),
														AutoSizeEtx.dp(8f),
														0,
														true
													)
												)
											}
											if (forceUpdate) {
												popupWindow.update()
											}
										}
										else -> {
										}
									}
								}
							}.also { controlAssist = it }
						}
					}
				} else {
					ActionBarMenu.DEFAULT_ITEM_FACTORY.create(id, context, menu, x, y, overrideScrollView, resourcesProvider)
				}
			}
		})

		// White text and icons on a transparent selector and divider, set on every add-menu entry.
		val subItemColorDelegate = object : ActionBarMenuSubItem.ColorDelegate {
			override fun getColorForText(): Int = Color.WHITE

			override fun getColorForSelector(): Int = Color.TRANSPARENT

			override fun getColorForIcon(): Int = Color.WHITE

			override fun getDividerColor(): Int = Color.TRANSPARENT
		}

		addItem = menu.addItemWithWidthAndMargin(
			1,
			R.drawable.ic_add_enter3,
			AutoSizeEtx.dp(26f),
			layoutMargin
		).apply {
			setEnableGoneCheck(true)
			addFriendItem = addSubItem(
				5,
				0,
				ContextCompat.getDrawable(context, R.drawable.ic_add_friend_enter_v2),
				LocaleController.getString("AddFriend", R.string.AddFriend),
				true,
				false
			).setColorDelete(subItemColorDelegate)
			addGroupItem = addSubItem(
				6,
				0,
				ContextCompat.getDrawable(context, R.drawable.ic_add_group_enter_v2),
				LocaleController.getString("AddGroupChannel", R.string.AddGroupChannel),
				true,
				false
			).setColorDelete(subItemColorDelegate)
			createGroupItem = addSubItem(
				21,
				0,
				ContextCompat.getDrawable(context, R.drawable.ic_create_group),
				LocaleController.getString("CreateGroup", R.string.CreateGroup),
				true,
				false
			).setColorDelete(subItemColorDelegate)
			createSecretChatItem = addSubItem(
				22,
				0,
				ContextCompat.getDrawable(context, R.drawable.ic_create_encrypted_chat),
				LocaleController.getString("CreateEncryptedChat", R.string.CreateEncryptedChat),
				true,
				false
			).setColorDelete(subItemColorDelegate)
			scanItem = addSubItem(
				7,
				0,
				ContextCompat.getDrawable(context, R.drawable.ic_scanning_enter_v2),
				LocaleController.getString("Scan", R.string.Scan),
				true,
				false
			).setColorDelete(subItemColorDelegate)
		}

		// The skin change callback resets the sub-item colors so they follow subItemColorDelegate
		// again.
		SkinHelper.register(LayoutInflater.from(context)) {
			resetSubItemColors()
		}

		actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
			override fun onItemClick(id: Int) {
				// Id -1 opens the privacy settings screen.
				if (id == -1) {
					presentFragment(ContactPrivacySettingFragment())
					return
				}
				if (id == 5) {
					presentFragment(AddFriendActivity())
					return
				}
				if (id == 6) {
					val args = Bundle().apply {
						putInt( "search_type", 0)
					}
					presentFragment(SimpleSearchActivity(args))
					return
				}
				// Scan requires the camera permission. If it is missing, it is requested with code
				// 34 and onRequestPermissionsResultFragment opens the camera once it is granted.
				// Otherwise the scanner opens at once.
				if (id == 7) {
					val activity = parentActivity ?: return
					if (activity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
						activity.requestPermissions(arrayOf(Manifest.permission.CAMERA), 34)
					} else {
						openCamera()
					}
					return
				}
				if (id == 21) {
					presentFragment(GroupCreateActivity(Bundle()))
					return
				}
				// Uses the same argument set as onNewSecretChatClick and opens ContactsActivity
				// with it.
				if (id == 22) {
					val args = Bundle().apply {
						putBoolean("onlyUsers", true)
						putBoolean("destroyAfterSelect", true)
						putBoolean("createSecretChat", true)
						putBoolean("allowBots", false)
						putBoolean("allowSelf", false)
					}
					presentFragment(ContactsActivity(args), false)
				}
			}
		})

		return actionBar
	}

	private fun onNewGroupClick(view: View) {
		val args = Bundle()
		presentFragment(GroupCreateActivity(args), false)
	}

	private fun onNewChannelClick(view: View) {
		val args = Bundle().apply {
			putInt("step", 0)
		}
		presentFragment(ChannelCreateActivity(args))
	}

	private fun onNewSecretChatClick(view: View) {
		val args = Bundle().apply {
			putBoolean("onlyUsers", true)
			putBoolean("destroyAfterSelect", true)
			putBoolean("createSecretChat", true)
			putBoolean("allowBots", false)
			putBoolean("allowSelf", false)
		}
		presentFragment(ContactsActivity(args), false)
	}

	private fun onCallsClick(view: View) {
		presentFragment(CallLogActivity())
	}

	/**
	 * Dispatches on the type of the adapter item. Users open a chat, strings other than the
	 * "section" marker open a new-contact sheet prefilled with that string, and phone contacts get
	 * an invite dialog with their first phone.
	 */
	private fun onSearchItemClick(
		listView: RecyclerListView,
		view: View,
		position: Int
	) {
		val adapter = searchAdapter ?: return
		val item: Any = adapter.getItem(position) ?: return
		if (item is TLRPC.User) {
			// Global results are stored in the in-memory cache and in MessagesStorage before the
			// chat is opened by user id.
			if (adapter.isGlobalSearch(position)) {
				val users = ArrayList<TLRPC.User>().apply { add(item) }
				messagesController.putUsers(users, false)
				MessagesStorage.getInstance(currentAccount).putUsersAndChats(users, null, false, true)
			}
			val args = Bundle().apply { putLong("user_id", item.id) }
			// The chat opens only if checkCanOpenChat accepts these arguments.
			if (messagesController.checkCanOpenChat(args, this)) {
				presentFragment(ChatActivity(args), false)
			}
			return
		}
		if (item is String) {
			if (item == "section") return
			val sheet = NewContactBottomSheet(this, listView.context)
			sheet.setInitialPhoneNumber(item, true)
			sheet.show()
			return
		}
		if (item is ContactsController.Contact) {
			AlertsCreator.createContactInviteDialog(
				this,
				item.first_name,
				item.last_name,
				item.phones[0]
			)
		}
	}

	/**
	 * Shows the scanner as a bottom sheet and keeps it in cameraSheet. Lifecycle calls and
	 * activity results reach its fragment until the dismiss listener clears the field.
	 */
	private fun openCamera() {
		val sheet = CameraScanActivity.showAsSheet(
			this,
			true,
			4,
			AddFriendActivity.QrCameraDelegateImp(this)
		)
		sheet.setOnDismissListener { _ -> clearCameraSheet() }
		cameraSheet = sheet
	}

	/**
	 * Handles only request code 34, the code used by the scan item. An empty result array counts
	 * as a denial and shows a dialog that offers the app settings screen.
	 */
	override fun onRequestPermissionsResultFragment(
		requestCode: Int,
		permissions: Array<String>,
		grantResults: IntArray
	) {
		if (requestCode == 34 && parentActivity != null) {
			if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				openCamera()
			} else {
				val builder = AlertDialog.Builder(parentActivity)
				builder.setMessage(
					AndroidUtilities.replaceTags(
						LocaleController.getString(
							"QRCodePermissionNoCameraWithHint",
							R.string.QRCodePermissionNoCameraWithHint
						)
					)
				)
				builder.setPositiveButton(LocaleController.getString("PermissionOpenSettings", R.string.PermissionOpenSettings)) { dialog, which ->
					openAppSettings(dialog, which)
				}
				builder.setNegativeButton(
					LocaleController.getString("ContactsPermissionAlertNotNow", R.string.ContactsPermissionAlertNotNow),
					null
				)
				builder.setTopAnimation(
					R.raw.permission_request_camera,
					72,
					false,
					Theme.getColor(Theme.key_dialogTopBackground)
				)
				builder.show()
			}
		}
	}

	/**
	 * Opens this app's system details page through a "package:" URI. Exceptions thrown by the
	 * launch are logged, not propagated.
	 */
	private fun openAppSettings(dialog: DialogInterface?, which: Int) {
		try {
			val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
				setData("package:${ApplicationLoader.applicationContext.packageName}".toUri())
			}
			parentActivity.startActivity(intent)
		} catch (ex: Exception) {
			FileLog.e(ex)
		}
	}

	/**
	 * The default of 0 selects the Contacts tab when nothing has been saved. ViewPager2 clamps a
	 * stored index that is past the last page.
	 */
	private fun restoreSelectedTab() {
		pager?.currentItem = LanmerexPrefs.getIntPref("select_tab_data", 0)
	}

    /**
     * When the helper is active, the back icon takes the blue header color. Otherwise it takes the
     * message color at alpha 77 of 255, about 30 percent opacity.
     */
    private fun syncActionBarBackIconFilter(actionBar: ActionBar?) {
		if (backIconHelper.isPrivacySettingEnabled) {
            actionBar?.setBackDrawableColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlueHeader), false)
		} else {
            actionBar?.setBackDrawableColor(ColorUtils.setAlphaComponent(
                Theme.getColor(Theme.key_chats_message),
                77
            ), false)
		}
	}

	/**
	 * Runs from the theme delegate. It updates the visible search cells in place, reapplies the
	 * popup and item colors, syncs the back icon again and reloads the search and add icons.
	 */
	private fun refreshColors() {
        val listView = searchList
		if (listView != null) {
			val count = listView.childCount
			var i = 0
			while (i < count) {
				val child = listView.getChildAt(i)
				if (child is UserCell) {
					child.update(0)
				} else if (child is ProfileSearchCell) {
					child.update(0)
				}
				i++
			}
		}
		actionBar?.apply {
			setPopupBackgroundColor(Theme.getColor(Theme.key_actionBarDefaultSubmenuBackground), false)
			setPopupItemsColor(Theme.getColor(Theme.key_actionBarDefaultSubmenuItem), false, false)
			setPopupItemsColor(Theme.getColor(Theme.key_actionBarDefaultSubmenuItemIcon), true, false)
			setPopupItemsSelectorColor(Theme.getColor(Theme.key_dialogButtonSelector), false)
			setBackDrawableColor(Theme.getColor(Theme.key_actionBarActionModeDefaultIcon), true)
            syncActionBarBackIconFilter(actionBar)
            setBackButtonDrawable(backIconHelper.privacyIcon)
			setItemsColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText), false)
			setItemsColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText), true)
		}
		searchItem?.setIcon(ContextCompat.getDrawable(
            searchItem!!.context,
            R.drawable.ic_tu_search2
        ))
		addItem?.setIcon(ContextCompat.getDrawable(
            addItem!!.context,
            R.drawable.ic_add_enter3
        ))
	}

	/**
	 * The first description has no view; it exists only to call refreshColors when the theme
	 * changes. The others are added only for views that exist at call time, so search list entries
	 * appear only after search has been opened.
	 */
	override fun getThemeDescriptions(): ArrayList<ThemeDescription> {
		val themeDelegate = ThemeDescription.ThemeDescriptionDelegate {
			refreshColors()
		}
		val descriptions = ArrayList<ThemeDescription>().apply {
			add(ThemeDescription(null, 0, null, null, null, themeDelegate, Theme.key_windowBackgroundWhite))
			fragmentView?.let {
				add(ThemeDescription(it, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, Theme.key_windowBackgroundWhite))
			}
			actionBar?.let {
				add(ThemeDescription(it, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, Theme.key_windowBackgroundWhite))
				add(ThemeDescription(it, ThemeDescription.FLAG_AB_ITEMSCOLOR, null, null, null, null, Theme.key_actionBarDefaultIcon))
				add(ThemeDescription(it, ThemeDescription.FLAG_AB_TITLECOLOR, null, null, null, null, Theme.key_windowBackgroundWhiteBlueHeader))
				add(ThemeDescription(it, ThemeDescription.FLAG_AB_SELECTORCOLOR, null, null, null, null, Theme.key_actionBarDefaultSelector))
				add(ThemeDescription(it, ThemeDescription.FLAG_AB_SEARCH, null, null, null, null, Theme.key_actionBarDefaultSearch))
				add(ThemeDescription(it, ThemeDescription.FLAG_AB_SEARCHPLACEHOLDER, null, null, null, null, Theme.key_actionBarDefaultSearchPlaceholder))
			}
			emptyView?.let {
				add(ThemeDescription(it, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, Theme.key_windowBackgroundWhite))
			}
			searchList?.let { list ->
				add(ThemeDescription(list, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, Theme.key_windowBackgroundWhite))
				add(ThemeDescription(list, ThemeDescription.FLAG_LISTGLOWCOLOR, null, null, null, null, Theme.key_actionBarDefault))
				add(ThemeDescription(list, 0, arrayOf(UserCell::class.java), arrayOf("nameTextView"), null, null, null, Theme.key_windowBackgroundWhiteBlackText))
				add(ThemeDescription(list, 0, arrayOf(UserCell::class.java), arrayOf("statusColor"), null, null, themeDelegate, Theme.key_windowBackgroundWhiteGrayText))
				add(ThemeDescription(list, 0, arrayOf(UserCell::class.java), arrayOf("statusOnlineColor"), null, null, themeDelegate, Theme.key_windowBackgroundWhiteBlueText))
				add(ThemeDescription(list, 0, arrayOf(UserCell::class.java), null, Theme.avatarDrawables, null, Theme.key_avatar_text))
				add(ThemeDescription(list, ThemeDescription.FLAG_TEXTCOLOR or ThemeDescription.FLAG_CHECKTAG, arrayOf(TextCell::class.java), arrayOf("textView"), null, null, null, Theme.key_windowBackgroundWhiteBlackText))
				add(ThemeDescription(list, ThemeDescription.FLAG_TEXTCOLOR or ThemeDescription.FLAG_CHECKTAG, arrayOf(TextCell::class.java), arrayOf("textView"), null, null, null, Theme.key_windowBackgroundWhiteBlueText2))
				add(ThemeDescription(list, 0, arrayOf(TextCell::class.java), arrayOf("imageView"), null, null, null, Theme.key_windowBackgroundWhiteGrayIcon))
				add(ThemeDescription(list, 0, arrayOf(GraySectionCell::class.java), arrayOf("textView"), null, null, null, Theme.key_graySectionText))
				add(ThemeDescription(list, ThemeDescription.FLAG_CELLBACKGROUNDCOLOR, arrayOf(GraySectionCell::class.java), null, null, null, Theme.key_graySection))
				add(ThemeDescription(list, 0, arrayOf(ProfileSearchCell::class.java), null, arrayOf<Drawable?>(Theme.dialogs_verifiedCheckDrawable), null, Theme.key_chats_verifiedCheck))
				add(ThemeDescription(list, 0, arrayOf(ProfileSearchCell::class.java), null, arrayOf<Drawable?>(Theme.dialogs_verifiedDrawable), null, Theme.key_chats_verifiedBackground))
				add(ThemeDescription(list, 0, arrayOf(ProfileSearchCell::class.java), Theme.dialogs_offlinePaint, null, null, Theme.key_windowBackgroundWhiteGrayText3))
				add(ThemeDescription(list, 0, arrayOf(ProfileSearchCell::class.java), Theme.dialogs_onlinePaint, null, null, Theme.key_windowBackgroundWhiteBlueText3))
				add(ThemeDescription(list, 0, arrayOf(ProfileSearchCell::class.java), null, arrayOf<Paint>(Theme.dialogs_namePaint[0], Theme.dialogs_namePaint[1], Theme.dialogs_searchNamePaint), null, null, Theme.key_chats_name))
				add(ThemeDescription(list, 0, arrayOf(ProfileSearchCell::class.java), null, arrayOf<Paint>(Theme.dialogs_nameEncryptedPaint[0], Theme.dialogs_nameEncryptedPaint[1], Theme.dialogs_searchNameEncryptedPaint), null, null, Theme.key_chats_secretName))
				add(ThemeDescription(list, 0, arrayOf(View::class.java), Theme.dividerPaint, null, null, Theme.key_divider))
			}
		}
		return descriptions
	}

	/**
	 * The status bar is light when the action bar background's luminance is above just under 0.7.
	 * A white background has luminance 1.0 and so gives true.
	 */
	override fun isLightStatusBar(): Boolean {
		val color = actionBar.backgroundColor
		return ColorUtils.calculateLuminance(color) > 0.699999988079071
	}

	override fun needPresentFragmentToParent(): Boolean {
		return true
	}

	override fun onBackPressed(outSide: Boolean): Boolean {
		currentPageFragment()
		return super.onBackPressed(outSide)
	}

	/**
	 * Records the last completely visible row, then fades in the rows past it on the next
	 * pre-draw. invalidate forces that draw to happen.
	 */
	private fun showItemsAnimated() {
		val lastVisibleItem = layoutManager?.findLastCompletelyVisibleItemPosition() ?: 0
		searchList?.apply {
			invalidate()
			val observer: ViewTreeObserver = viewTreeObserver
			observer.addOnPreDrawListener(ShowItemsPreDrawListener(this, lastVisibleItem))
		}
	}

	/**
	 * Fetches the PagerController again whenever the cached holder is missing or empty. It returns
	 * null when there is no server id or the bus holds no value.
	 */
	fun getPagerServer(): PagerController? {
		val serverId = pagerServerId ?: return null
		val holder = pagerServerHolder
		if (holder == null || holder.getValue<PagerController?>() == null) {
			pagerServerHolder = ServerBus.getInstance().get(serverId)
		}
		return pagerServerHolder?.getValue()
	}

	/**
	 * Builds the search overlay once per view: an empty view with a loading placeholder, then the
	 * list added above it. Both are attached to rootLayout, so they cover the scrolling content.
	 */
	private fun createSearchList() {
		if (searchList != null) {
			return
		}
		val root = rootLayout ?: return
		val context = root.context
		val listView = PaddedRecyclerListView(context)
		listView.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite))
		listView.setSectionsType(0)
		listView.setFastScrollVisible(false)
		listView.setVerticalScrollBarEnabled(true)
		layoutManager = LinearLayoutManager(listView.context, LinearLayoutManager.VERTICAL, false).also {
			listView.setLayoutManager(it)
		}
		val flickerView = FlickerLoadingView(listView.context).apply {
			setViewType(6)
			showDate(false)
		}
		// Starts in its progress state, so the placeholder shows until SearchResultsAdapter turns
		// progress off after a search with no results.
		val emptyView = StickerEmptyView(listView.context, flickerView, 1).apply {
			addView(flickerView, 0)
			setAnimateLayoutChange(true)
			showProgress(true, false)
			title.text = LocaleController.getString("NoResult", R.string.NoResult)
			subtitle.text = LocaleController.getString("SearchEmptyViewFilteredSubtitle2", R.string.SearchEmptyViewFilteredSubtitle2)
			setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite))
		}
		this.emptyView = emptyView
		root.addView(emptyView, LayoutParamsFactory.createFrame(-1, -1f))
		listView.setEmptyView(emptyView)
		listView.setAnimateEmptyView(true, 0)
        val emptyList = LongSparseArray<TLRPC.User>()
		val emptyStrings = LongSparseArray<TLRPC.User>()
		val adapter = SearchResultsAdapter(listView, listView.context, emptyList, emptyStrings)
		listView.setAdapter(adapter)
		searchAdapter = adapter
		listView.setOnItemClickListener { view, position ->
			onSearchItemClick(listView, view, position)
		}
		// The list is added after the empty view, so it is drawn on top of it.
		root.addView(listView, LayoutParamsFactory.createFrame(LinearLayout.LayoutParams.MATCH_PARENT, -1f))
		searchList = listView
	}

	/**
	 * Adds two behaviors to SearchAdapter. When a search ends with no items, the empty view leaves
	 * its progress state. After every progress change, newly bound rows fade in.
	 */
	private inner class SearchResultsAdapter(
		listView: PaddedRecyclerListView,
		context: Context,
		filter: LongSparseArray<TLRPC.User>,
		existing: LongSparseArray<TLRPC.User>
	) : SearchAdapter(
		listView,
		context,
		filter,
		existing,
		true,
		false,
		false,
		true,
		true,
		true,
		0,
		null
	) {
		override fun onSearchProgressChanged() {
			super.onSearchProgressChanged()
			if (!searchInProgress() && itemCount == 0) {
				emptyView?.showProgress(false, true)
			}
			showItemsAnimated()
		}
	}

	/**
	 * Copies any padding set on the list onto the empty view, so the placeholder lines up with the
	 * list content.
	 */
	private inner class PaddedRecyclerListView(context: Context) : RecyclerListView(context) {
		override fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
			super.setPadding(left, top, right, bottom)
			emptyView?.setPadding(left, top, right, bottom)
		}
	}

	/**
	 * Tab strip that divides its width evenly among its tab children and never scrolls.
	 */
	private class ContactsFrameLayout(context: Context) : SkinTabFlowLayout(context) {
		override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
			var parentWidth = MeasureSpec.getSize(widthMeasureSpec)
			val parentWidthMode = MeasureSpec.getMode(widthMeasureSpec)
			val parentHeightMode = MeasureSpec.getMode(heightMeasureSpec)
			var parentHeight = MeasureSpec.getSize(heightMeasureSpec)
			// Inside a horizontally unbounded parent, the real screen width is used instead of 0.
			if (parentWidthMode == MeasureSpec.UNSPECIFIED && parentWidth == 0) {
				parentWidth = AndroidUtilities.getRealScreenSize().x
			}
			var maxHeight = 0
			// For example, width 1080 with no padding and 2 tabs gives 540 px per tab, and each
			// tab is measured at that width minus its side margins with EXACTLY. With no children,
			// the width per tab is 0, so there is no division by zero.
			val maxWidth = if (childCount == 0) 0 else max(
				0,
				parentWidth - paddingLeft - paddingRight
			) / childCount
			for (child in children) {
				val params = child.layoutParams as MarginLayoutParams
				child.measure(
					MeasureSpec.makeMeasureSpec(
						max(0, maxWidth - params.leftMargin - params.rightMargin),
						MeasureSpec.EXACTLY
					),
					getChildMeasureSpec(
						heightMeasureSpec,
						paddingTop + paddingBottom + params.topMargin + params.bottomMargin,
						child.layoutParams.height
					)
				)
				maxHeight = max(maxHeight, child.measuredHeight + params.topMargin + params.bottomMargin)
			}
			// UNSPECIFIED takes the tallest child plus its margins, EXACTLY keeps the given size,
			// and AT_MOST caps the tallest child at the limit. For example, a 100 px child under
			// AT_MOST 114 gives 100.
			val finalHeight = when (parentHeightMode) {
				MeasureSpec.UNSPECIFIED -> maxHeight
				MeasureSpec.EXACTLY -> parentHeight
				else -> min(maxHeight, parentHeight)
			}
			setMeasuredDimension(parentWidth, finalHeight)
		}

		/**
		 * Returning false keeps the equal-width tabs fixed in place.
		 */
		override fun isScrollEnabled(): Boolean {
			return false
		}
	}

	/**
	 * One-shot listener that fades in the rows added past a recorded position.
	 */
	private class ShowItemsPreDrawListener(
		private val listView: RecyclerListView,
		private val lastVisibleItem: Int
	) : ViewTreeObserver.OnPreDrawListener {
        override fun onPreDraw(): Boolean {
			// Removes itself before doing anything else, so it runs for exactly one frame.
			listView.viewTreeObserver.removeOnPreDrawListener(this)
			val count = listView.childCount
			val animatorSet = AnimatorSet()
			for (i in 0..<count) {
				val child = listView.getChildAt(i)
				val childPosition = listView.getChildAdapterPosition(child)
				// Rows at or before lastVisibleItem stay as they are. Later rows start fully
				// transparent.
				if (childPosition > lastVisibleItem) {
					child.alpha = 0f
					// The row's top is clamped to the range from 0 to the list height. For
					// example, a row at 600 px in a 1200 px list gets a delay of 50 ms, so rows
					// fade in from top to bottom within 100 ms.
					val delay = MathUtils2.atMost(
						listView.measuredHeight,
						MathUtils2.atLeast(0, child.top)
					).toFloat()
					val index = (delay / listView.measuredHeight * 100).toInt()
					val alphaAnimator = ObjectAnimator.ofFloat(child, View.ALPHA, 0f, 1f).apply {
						startDelay = index.toLong()
						duration = 200L
					}
					animatorSet.playTogether(alphaAnimator)
				}
			}
			animatorSet.start()
			// Returning true lets the current frame draw with the rows already set transparent.
			return true
		}
    }

	/**
	 * Inflates view_contact_name for each tab and sets its text to the tab title.
	 */
	private class ContactNameAdapter(data: ArrayList<TabTitle>) : TabAdapter(R.layout.view_contact_name, data) {
		override fun bindView(holder: View, item: Any?, position: Int) {
			bindName(holder, item as TabTitle?, position)
		}

		/**
		 * Null items and root views that are not a TextView are left unbound.
		 */
		fun bindName(holder: View, item: TabTitle?, position: Int) {
			if (item == null) {
				return
			}
			if (holder is TextView) {
				holder.text = item.name
			}
		}
	}

	/** What the pages under the tab strip reach through ServerBus: the tab that hosts them. */
	class ContactsServer(val fragment: BaseFragment)

	/**
	 * The pages under the tab strip: the contacts (ContactFragment) and the labels (MarkFragment).
	 * Each gets the tab's bus key as "server_name", through which it opens chats and dialogs from
	 * the tab.
	 */
	private class ContactsPagerAdapter(activity: FragmentActivity, private val serverName: String) : FragmentStateAdapter(activity) {
		override fun getItemCount(): Int = 2

		override fun createFragment(position: Int): Fragment {
			val args = Bundle().apply { putString("server_name", serverName) }
			return if (position == 1) MarkFragment(args) else ContactFragment(args)
		}
	}

	companion object {
		/** Runs from ContactsThemeDelegate when theme colors change. */
		@JvmStatic
		fun refreshColorsFor(activity: LanmerexContactsActivity) {
			activity.refreshColors()
		}
	}
}
