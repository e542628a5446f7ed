/*
 * Hosts the app's home screen: a bottom tab layout (messages, contacts, settings) whose selection
 * opens or re-fronts one child fragment inside an embedded navigation layout, plus a separate tab
 * bar RecyclerView that child pages can fill and show or hide. A tab click flows through
 * bindTabListener to openTabFragment, which reuses an existing instance by class or presents a new
 * one into fragmentStack. Child pages reach the bar through tabListener, which is registered in
 * ServerBus under pagerServerId and drives switchActiveTab, showBar and hideBar. Lifecycle, theme,
 * back and permission events from the outer layout are forwarded to the top child fragment or to
 * the whole stack. The navigation layout must be built before the tabs, because selecting a tab
 * presents into it.
 */
package com.lanmerex.main

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.TimelineFeedController
import app.contacts.theme.UnitActionBinder
import app.home.ui.BooleanCallback
import app.ids.NetworkProbeManager
import app.list.UniqueIds
import app.tabs.TabIconItem
import app.tabs2.ContextCallback
import app.tabs2.PagerController
import app.tabs2.PagerParams
import com.lanmerex.TmExApp.adapter.AdapterDataSource
import com.lanmerex.TmExApp.adapter.Attachable
import com.lanmerex.TmExApp.adapter.BaseViewHolder
import com.lanmerex.TmExApp.adapter.ItemBinder
import com.lanmerex.TmExApp.adapter.MultiTypeAdapter
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.contact.LanmerexContactsActivity
import com.lanmerex.explore.discover.DiscoverFragment
import com.lanmerex.life.ServerBus
import com.lanmerex.setting.LanmerexSettingFragment
import com.lanmerex.setting.LanmerexSettings
import kotlin.jvm.internal.Ref
import tablayout.TabLayout
import org.telegram.group.R
import org.telegram.messenger.BuildVars
import org.telegram.messenger.FileLog
import org.telegram.messenger.LocaleController
import org.telegram.messenger.NotificationCenter
import org.telegram.messenger.UserConfig
import org.telegram.messenger.databinding.ItemTabBarBinding
import org.telegram.messenger.regular.databinding.LayoutFragmentHomeBinding
import org.telegram.tgnet.ConnectionsManager
import org.telegram.ui.ActionBar.ActionBarLayout
import org.telegram.ui.ActionBar.BaseFragment
import org.telegram.ui.ActionBar.INavigationLayout
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.ActionBar.ThemeDescription
import org.telegram.ui.DialogsActivity
import org.telegram.ui.ProxyListActivity
import org.telegram.ui.ProxySettingsActivity

class HomeFragment : BaseFragment(), NotificationCenter.NotificationCenterDelegate {

    /**
     * Callback object that child pages reach through ServerBus. Each method posts its work onto
     * the tab bar container, so the bar changes run on the UI thread in the order they were
     * requested.
     */
    private val tabListener: PagerController = object : PagerController {
        override fun setTabsVisible(visible: Boolean) {
            val binding = binding ?: return
            binding.tabBarContainer.post {
                if (visible) {
                    hideBar(activeTab)
                } else {
                    showBar()
                }
            }
        }

        // A null attach resets the bar to the home defaults and hides it. A non-null attach takes
        // its padding, height and click listener from params, and falls back to currentTabInsets
        // and barHeight when params is null.
        override fun showPagerItem(attach: Attachable?, params: PagerParams?) {
            val binding = binding ?: return
            binding.tabBarContainer.post {
                if (attach == null) {
                    switchActiveTab(null)
                    tabHolder = null
                    tabInsets = currentTabInsets
                    targetBarHeight = barHeight
                } else {
                    tabHolder = params?.pagerClickListener
                    tabInsets = params ?: currentTabInsets
                    targetBarHeight = params?.height ?: barHeight
                }
                // Padding and targetBarHeight are applied before switchActiveTab, because showBar
                // animates toward targetBarHeight and must see the new value.
                binding.tabBar.apply {
                    setPadding(
                        tabInsets?.paddingStart ?: 0,
                        paddingTop,
                        tabInsets?.paddingEnd ?: 0,
                        paddingBottom
                    )
                    layoutParams?.height = targetBarHeight
                    requestLayout()
                }
                if (attach != null) {
                    switchActiveTab(attach)
                }
            }
        }
    }

    /**
     * Tabs are created in this map's order; the contact icon is also looked up here when that tab
     * is re-added at runtime.
     */
    private val tabIcons = mapOf(
        messageTabId to R.drawable.message_tab_icon,
        contactTabId to R.drawable.contact_tab_icon,
        settingTabId to R.drawable.setting_tab_icon
    )

    /**
     * Records the tabType of the most recently opened tab; it is written in openTabFragment.
     */
    var lastTabType = 0
    /**
     * Last connection state seen; didReceivedNotification compares against it so that repeated
     * notifications with an unchanged state do not refresh the title.
     */
    var connectionState = 0
    var binding: LayoutFragmentHomeBinding? = null

    var navigationLayout: INavigationLayout? = null
        private set
    /**
     * Click listener supplied by the page that currently owns the tab bar; it is cleared when a
     * page detaches with a null attach.
     */
    private var tabHolder: ContextCallback? = null
    internal val pagerItem get() = tabHolder
    private var selectedTab: TabLayout.Tab? = null
    /**
     * The visible child is always the last entry of fragmentStack, which the navigation layout
     * shares as its own stack.
     */
    private val topFragment: BaseFragment?
        get() = fragmentStack.lastOrNull()

    val tabLayout: CustomTabLayout?
        get() = binding?.tablayout

    private val defaultBackgroundColor = 0xFF000000.toInt()
    /**
     * 2 for Russian, 1 for English, 0 otherwise; modes 1 and 2 get the taller bar and two-line
     * item titles.
     */
    private var localeTabMode = 0
    private val defaultBarHeight = AutoSizeEtx.dp(96f)
    private val localizedBarHeight = AutoSizeEtx.dp(110f)
    /**
     * barHeight is the home default for the current locale, while targetBarHeight is what showBar
     * animates to and may be overridden by a page's PagerParams.
     */
    private var barHeight = defaultBarHeight
    private var targetBarHeight = barHeight
    /**
     * currentTabInsets holds the home defaults built in setupTabBar; tabInsets is the set
     * currently applied, either those defaults or a page's params.
     */
    private var currentTabInsets: PagerParams? = null
    private var tabInsets: PagerParams? = null
    private var dataHelper: TimelineFeedController? = null
    /**
     * The running show or hide animation, kept so a new request can cancel it. It is reset to null
     * when that animation ends.
     */
    private var barAnimator: AnimatorSet? = null
    /**
     * Page currently attached to tabAdapter; switchActiveTab compares against it so the same page
     * is not attached twice.
     */
    private var activeTab: Attachable? = null
    private var tabAdapter: MultiTypeAdapter? = null
    private val fragmentStack = mutableListOf<BaseFragment>()
    /**
     * An empty value means tabListener is not yet registered in ServerBus; see
     * ensurePagerServerRegistered.
     */
    private var pagerServerId: String = ""

    /**
     * Order matters: tabs may select and present a fragment while they are added, which needs
     * navigationLayout to exist already.
     */
    private fun setupContent() {
        setupNavigationLayout()
        setupTabs()
        setupTabBar()
    }

    /**
     * Connection and tab-select events come per account, while the contact-tab toggle comes on the
     * global instance. unregisterObservers removes exactly this set.
     */
    private fun initObserver() {
        NotificationCenter.getInstance(currentAccount).apply {
            addObserver(this@HomeFragment, NotificationCenter.didUpdateConnectionState)
            addObserver(this@HomeFragment, NotificationCenter.selectTab)
        }
        NotificationCenter.getGlobalInstance().apply {
            addObserver(this@HomeFragment, NotificationCenter.navigationContactTabCloseChange)
        }
    }

    private fun unregisterObservers() {
        NotificationCenter.getInstance(currentAccount).apply {
            removeObserver(this@HomeFragment, NotificationCenter.didUpdateConnectionState)
            removeObserver(this@HomeFragment, NotificationCenter.selectTab)
        }
        NotificationCenter.getGlobalInstance().apply {
            removeObserver(this@HomeFragment, NotificationCenter.navigationContactTabCloseChange)
        }
    }

    /**
     * When the setting hides the contact tab, that tab is skipped entirely rather than added
     * hidden. The addTab flag selects the tab whose id matches the companion's selectedTabId, so
     * the last chosen tab is preselected.
     */
    private fun createTabItem(binding: LayoutFragmentHomeBinding, tabId: Int, iconRes: Int) {
        if (LanmerexSettings.instance.isCloseNavigationContactTab){
            if (tabId == contactTabId){
                return
            }
        }
        binding.tablayout.newTab().apply {
            id = tabId
            setCustomView(R.layout.item_home_tablayout).customView
                ?.findViewById<ImageView>(R.id.tab_icon)?.apply {
                    setImageResource(iconRes)
                }
            binding.tablayout.addTab(this, selectedTabId == tabId)
        }
    }

    private fun setupTabs() {
        context ?: return
        val binding = binding ?: return
        bindTabListener()
        tabIcons.forEach { (tabId, iconRes) ->
            createTabItem(binding, tabId, iconRes)
        }
    }

    /**
     * Selection tints the icon, remembers the tab in both the instance and the companion, and
     * opens its fragment. Reselection only re-tints it, and unselection removes the tint.
     */
    private fun bindTabListener() {
        val binding = binding ?: return
        val tabLayout = binding.tablayout ?: return
        tabLayout.addOnTabSelectedListener(object : TabLayout.TabSelectedListener {
            override fun onTabUnselected(tab: TabLayout.Tab) {
                clearTabIconFilter(tab)
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                selectedTab = tab
                tintTabIcon(tab)
                selectedTabId = tab.id
                openTabFragment(tab)
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
                selectedTab = tab
                tintTabIcon(tab)
            }
        })
    }

    private fun bringFragmentToFront(index: Int) {
        navigationLayout?.bringToFront(index)
    }

    private fun clearTabIconFilter(tabLayout: TabLayout.Tab) {
        tabLayout.customView?.findViewById<ImageView>(R.id.tab_icon)?.clearColorFilter()
    }

    /**
     * Returns -1 both when no fragment of that class is in the stack and when navigationLayout is
     * null; isValidTabIndex tests for exactly that value.
     */
    private fun findFragmentIndex(clazz: Class<*>): Int {
        return navigationLayout?.findTargetFragmentIndex(clazz) ?: -1
    }

    /**
     * The layout shares fragmentStack by reference, so presentFragment calls here update the same
     * list that topFragment reads.
     */
    private fun setupNavigationLayout() {
        val container = binding?.fragmentContainer
        navigationLayout = INavigationLayout.create(parentActivity, false)?.apply {
            setFragmentStack(this@HomeFragment.fragmentStack)
            // A View can have only one parent, so it is detached from any previous parent before
            // being added to the container; otherwise addView would throw.
            view.parent.let { it as? ViewGroup }?.removeView(view)
            container?.addView(view)
        }
        (navigationLayout as? ActionBarLayout)?.setEnableSlideExitFragment(false)
    }

    /**
     * Chooses the bar height from the locale, stores the default insets, and builds the horizontal
     * adapter that pages fill. For example, an "en" locale gives mode 1, so barHeight is 110dp and
     * each item is 78dp by 110dp with two title lines.
     */
    private fun setupTabBar() {
        val binding = binding ?: return
        val locale = LocaleController.getInstance().currentLocale
        localeTabMode = when (locale?.language?.lowercase()) {
            "ru" -> 2
            "en" -> 1
            else -> 0
        }
        if (localeTabMode == 2 || localeTabMode == 1) {
            barHeight = localizedBarHeight
            binding.tabBar.layoutParams?.height = barHeight
        } else {
            barHeight = defaultBarHeight
            binding.tabBar.layoutParams?.height = barHeight
        }
        currentTabInsets = PagerParams(barHeight, AutoSizeEtx.dp(5f), AutoSizeEtx.dp(5f), null)
        tabInsets = currentTabInsets
        binding.tabBar.apply {
            val start = ContextCompat.getColor(context, R.color.windowBackgroundWhite)
            val end = ContextCompat.getColor(context, R.color.chats_pinnedOverlay)
            // A blend ratio of 1 yields the overlay color outright; updateTabTint repeats this
            // calculation on theme changes.
            setBackgroundColor(ColorUtils.blendARGB(start, end, 1f))
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            val dataSource = AdapterDataSource()
            val newAdapter = MultiTypeAdapter(dataSource).apply {
                // Tab icon items get a holder sized to match the bar height chosen above.
                registerHolderFactory(object : ItemBinder(TabIconItem::class.java) {

                    override fun createHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
                        val itemBinding = ItemTabBarBinding.inflate(LayoutInflater.from(parent.context))
                            .also {
                                if (localeTabMode == 2 || localeTabMode == 1) {
                                    it.root.layoutParams = ViewGroup.LayoutParams(AutoSizeEtx.dp(78f), AutoSizeEtx.dp(110f))
                                    it.tabBarTitle.minLines = 2
                                    it.tabBarTitle.maxLines = 2
                                } else {
                                    it.root.layoutParams = ViewGroup.LayoutParams(AutoSizeEtx.dp(64f), AutoSizeEtx.dp(96f))
                                    it.tabBarTitle.minLines = 1
                                    it.tabBarTitle.maxLines = 1
                                }
                            }
                        return TabBarItemHolder(
                            itemBinding,
                            this@HomeFragment, itemBinding.root
                        )
                    }
                })
                registerHolderFactory(UnitBinder(UnitActionBinder::class.java))
            }
            tabAdapter = newAdapter
            adapter = newAdapter
        }
    }

    /**
     * Each tab id maps to one fragment class. If an instance already exists, it is brought to the
     * front and a screen name is set. Otherwise a new one is presented, and the name stays empty,
     * so screen_view is logged only on a switch back to an existing screen.
     */
    private fun openTabFragment(tabLayout: TabLayout.Tab){
        val current = topFragment
        lastTabType = tabLayout.tabType
        var tabName = ""
        when (tabLayout.id) {
            messageTabId -> {
                val hasDialogs = findFragmentIndex(DialogsActivity::class.java)
                if (isValidTabIndex(hasDialogs)) {
                    bringFragmentToFront(hasDialogs)
                    tabName = "DialogsActivity"
                } else {
                    // Message and contact screens receive pagerServerId in their arguments, so the
                    // id must be allocated before the Bundle is built.
                    ensurePagerServerRegistered()
                    val newFragment = DialogsActivity(Bundle().apply {
                        putBoolean("useTurribtSearch", true)
                        putString("pager_server_id", pagerServerId)
                    })
                    newFragment.setNewParentFragment(this)
                    presentFragment(newFragment)
                    tabName = ""
                }
            }

            contactTabId -> {
                val hasContacts = findFragmentIndex(LanmerexContactsActivity::class.java)
                if (isValidTabIndex(hasContacts)) {
                    bringFragmentToFront(hasContacts)
                    tabName = "LanmerexContactsActivity"
                } else {
                    ensurePagerServerRegistered()
                    val contactFrag = LanmerexContactsActivity(Bundle().apply {
                        putBoolean("isFromDrawer", false)
                        putString("pager_server_id", pagerServerId)
                    })
                    contactFrag.setNewParentFragment(this)
                    presentFragment(contactFrag)
                    tabName = ""
                }
            }

            exploreTabId -> {
                val hasExplore = findFragmentIndex(DiscoverFragment::class.java)
                if (isValidTabIndex(hasExplore)){
                    bringFragmentToFront(hasExplore)
                    tabName = "ExploreFragment"
                }else{
                    val newFragment = DiscoverFragment()
                    newFragment.setNewParentFragment(this)
                    presentFragment(newFragment)
                    tabName = ""
                }
            }

            settingTabId -> {
                val hasSettings = findFragmentIndex(LanmerexSettingFragment::class.java)
                if (isValidTabIndex(hasSettings)){
                    bringFragmentToFront(hasSettings)
                    tabName = "SettingFragment"
                }else{
                    val user = UserConfig.getInstance(UserConfig.selectedAccount).clientUserId
                    val settingsFrag = LanmerexSettingFragment(Bundle().apply {
                        putLong("user_id", user)
                    })
                    presentFragment(settingsFrag)
                    settingsFrag.setNewParentFragment(this)
                    tabName = ""
                }
            }
        }
        // When the top child changed, the previous one is told false and the new one true,
        // provided they implement BooleanCallback.
        val latest = topFragment
        if (current != latest) {
            (current as? BooleanCallback)?.onResult(false)
            (latest as? BooleanCallback)?.onResult(true)
        }
        updateConnectionTitle()
        if (tabName.isNotEmpty()) {
            val params = Bundle().apply {
                putString("screen_name", tabName)
                putString("screen_class", tabName)
            }
            NetworkProbeManager.instance.logEvent("screen_view", params, currentAccount)
        }
    }

    /**
     * SRC_IN keeps the icon's alpha shape and replaces its color with the theme value.
     */
    private fun tintTabIcon(tabLayout: TabLayout.Tab) {
        tabLayout.customView?.findViewById<ImageView>(R.id.tab_icon)?.apply {
            setColorFilter(Theme.getColor(Theme.key_windowBackgroundWhiteValueText), PorterDuff.Mode.SRC_IN)
        }
    }

    /**
     * Run through a ThemeDescription delegate, so a theme switch re-tints the selected icon and
     * recomputes the bar background.
     */
    private fun updateTabTint() {
        selectedTab?.let(::tintTabIcon)
        val ctx = context ?: return
        val binding = binding ?: return
        binding.tabBar.apply {
            val base = ContextCompat.getColor(ctx, R.color.windowBackgroundWhite)
            val overlay = ContextCompat.getColor(ctx, R.color.chats_pinnedOverlay)
            setBackgroundColor(ColorUtils.blendARGB(base, overlay, 1f))
        }
    }

    /**
     * Rebuilds every child fragment's views and hides the tab bar. The page is detached once the
     * hide animation ends.
     */
    override fun clearViews() {
        super.clearViews()
        navigationLayout?.rebuildAllFragmentViews(true, true)
        switchActiveTab(null)
    }

    /**
     * dataHelper is created before setupContent, and fragmentView is set to the binding root that
     * the method returns.
     */
    override fun createView(context: Context): View {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        binding = LayoutFragmentHomeBinding.inflate(inflater, null, false)
        dataHelper = TimelineFeedController(
            connectionsManager,
            messagesController,
            messagesStorage,
            parentActivity
        )
        setupContent()
        fragmentView = binding?.root
        return binding?.root!!
    }

    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        when (id) {
            NotificationCenter.didUpdateConnectionState -> {
                // The state is read from ConnectionsManager rather than from args, and the title
                // is refreshed only when it differs from the stored value.
                val state = ConnectionsManager.getInstance(account).connectionState
                if (connectionState != state) {
                    if (BuildVars.LOGS_ENABLED) {
                        FileLog.d("switch to state $state")
                    }
                    connectionState = state
                    updateConnectionTitle()
                }
            }
            NotificationCenter.selectTab -> {
                // The first argument is the tab index; a missing or non-Int argument ignores the
                // event.
                val tabIndex = args.firstOrNull() as? Int ?: return
                binding?.tablayout?.getTab(tabIndex)?.select()
            }
            NotificationCenter.navigationContactTabCloseChange -> {
                // Finds the contact tab by id with a linear scan, then removes it or re-adds it to
                // match the current setting. Duplicates are avoided because it is added only when
                // absent.
                val tabLayout =  binding?.tablayout ?: return
                var contactTab: TabLayout.Tab? = null
                for (index in 0 until tabLayout.tabCount) {
                    val tab = tabLayout.getTab(index)
                    if (tab?.id == contactTabId) {
                        contactTab = tab
                        break
                    }
                }
                if (LanmerexSettings.instance.isCloseNavigationContactTab){
                    if (contactTab != null) {
                        tabLayout.removeTab(contactTab)
                    }
                }else{
                    if (contactTab == null){
                        contactTab = tabLayout.newTab().apply {
                            this.id = contactTabId
                            setCustomView(R.layout.item_home_tablayout).customView
                                ?.findViewById<ImageView>(R.id.tab_icon)?.apply {
                                    setImageResource(tabIcons[contactTabId] ?: -1)
                                }
                            // Re-inserted at index 1, right after the messages tab, or at 0 when
                            // the layout is empty.
                            tabLayout.addTab(this, if (tabLayout.tabCount > 0) 1 else 0)
                        }

                    }
                }
            }
        }
    }

    /**
     * Allocates the id only once, while it is empty, and registers tabListener under it.
     * onFragmentDestroy removes the entry and empties the id, so a later call registers afresh.
     */
    fun ensurePagerServerRegistered() {
        if (pagerServerId.isEmpty()) {
            pagerServerId = UniqueIds.allocator.counter.toString()
            ServerBus.getInstance().put(pagerServerId, tabListener, true)
        }
    }

    /**
     * While any sheet is open, the base class decides the color; otherwise it is the themed white
     * background.
     */
    override fun getNavigationBarColor(): Int {
        if (!sheetsStack.isNullOrEmpty()) {
            return super.getNavigationBarColor()
        }
        return getThemedColor(Theme.key_windowBackgroundWhite)
    }

    /**
     * Collects the home view's background, a delegate that re-tints the tab bar, and every child
     * fragment's own descriptions, so theme editing covers the embedded stack.
     */
    override fun getThemeDescriptions(): ArrayList<ThemeDescription> {
        val items = arrayListOf<ThemeDescription>()
        items.add(ThemeDescription(fragmentView, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, Theme.key_windowBackgroundWhite))
        items.add(ThemeDescription(null, 0, null, null, null, app.home.ui.HomeThemeDelegate(this), 0))
        parentActivity?.let {
            if (it is FragmentActivity) {
                it.supportFragmentManager.fragments.forEach { f ->
                }
            }
        }
        navigationLayout?.fragmentStack?.forEach {
            it.themeDescriptions?.let { list -> items.addAll(list) }
        }
        return items
    }

    /**
     * Collapses the tab bar and detaches the page from tabAdapter afterwards. With the only_show
     * tag set, the container just shrinks to 0 if it is visible. Otherwise, up to two animations
     * run in sequence: the bar collapses to 0, then the container grows to hiddenBarHeight so the
     * tab layout shows. For example, a container at 96dp goes 96 to 0, then 0 to 50dp.
     */
    private fun hideBar(tab: Attachable?) {
        val binding = binding ?: return
        barAnimator?.cancel()
        if (binding.tabBarContainer.getTag(R.id.only_show) != null) {
            if (binding.tabBarContainer.visibility == View.VISIBLE) {
                val animatorSet = AnimatorSet()
                val animator = ObjectAnimator.ofInt(binding.tabBarContainer, "animHeight", binding.tabBarContainer.animHeight, 0)
                animator.duration = 200
                animator.addListener(HideTabAnimListener(binding))
                animatorSet.play(animator)
                // Android still calls onAnimationEnd after a cancel. This flag keeps a cancelled
                // hide, usually one overtaken by showBar, from detaching the page.
                val canceled = Ref.BooleanRef()
                animatorSet.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {}
                    override fun onAnimationEnd(animation: Animator) {
                        barAnimator = null
                        if (!canceled.element) {
                            tab?.attach(null)
                        }
                    }
                    override fun onAnimationCancel(animation: Animator) {
                        canceled.element = true
                    }
                    override fun onAnimationRepeat(animation: Animator) {}
                })
                barAnimator = animatorSet
                animatorSet.start()
            }
            return
        }

        val animSet = AnimatorSet()
        var animatorSet: AnimatorSet.Builder? = null
        if (binding.tabBar.visibility != View.GONE) {
            val animator = ObjectAnimator.ofInt(binding.tabBarContainer, "animHeight", binding.tabBarContainer.animHeight, 0)
            animator.duration = 200
            val hasHidden = Ref.BooleanRef()
            animator.addListener(HideTabFlagListener(hasHidden, binding, hasHidden))
            animatorSet = animSet.play(animator)
        }
        // This step is skipped when the container already sits at hiddenBarHeight with the tab
        // layout visible. When it is chained after the first step, it starts from 0.
        if (binding.tabBarContainer.animHeight != hiddenBarHeight || binding.tablayout.visibility != View.VISIBLE) {
            val animator = ObjectAnimator.ofInt(binding.tabBarContainer, "animHeight",
                if (animatorSet == null) binding.tabBarContainer.animHeight else 0,
                hiddenBarHeight)
            animator.duration = 200
            animator.interpolator = DecelerateInterpolator()
            animator.addListener(HideTabListener(binding))
            animatorSet = animatorSet?.before(animator) ?: animSet.play(animator)
        }
        // No animator is built when neither step is needed, so the page is then left attached.
        if (animatorSet != null) {
            barAnimator = animSet
            val canceled = Ref.BooleanRef()
            animSet.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    barAnimator = null
                    if (!canceled.element) {
                        tab?.attach(null)
                    }
                }
                override fun onAnimationCancel(animation: Animator) {
                    canceled.element = true
                }
                override fun onAnimationRepeat(animation: Animator) {}
            })
            animSet.start()
        }
    }

    /**
     * Status bar lightness follows the visible child, or the base class when the stack is empty.
     */
    override fun isLightStatusBar(): Boolean {
        return topFragment?.isLightStatusBar ?: super.isLightStatusBar()
    }

    /**
     * Passing null hides the bar with the previous page, so that page is detached only after the
     * animation. A new page is attached to tabAdapter at once, before the bar starts to grow.
     */
    private fun switchActiveTab(tab: Attachable?) {
        if (activeTab == tab) return
        if (tab == null) {
            hideBar(activeTab)
            activeTab = null
        } else {
            tab.attach(tabAdapter)
            activeTab = tab
            showBar()
        }
    }

    /**
     * Opens the proxy list on the outer parent layout unless the visible child is already a proxy
     * screen, which prevents stacking duplicates.
     */
    private fun openProxyList() {
        val current = topFragment
        if (current !is ProxyListActivity && current !is ProxySettingsActivity) {
            parentLayout?.presentFragment(ProxyListActivity())
        }
    }

    /**
     * Maps the connection manager's displayed text to a string resource, leaving 0 when none of
     * the four texts match. Both the text and the resource id are passed on with an optional tap
     * action.
     */
    private fun updateConnectionTitle() {
        if (navigationLayout == null) return
        connectionState = connectionsManager.connectionState
        var titleResId = 0
        val title = connectionsManager.displayedText
        when (title) {
            "ConnectingToProxy" -> titleResId = R.string.ConnectingToProxy
            "Connecting" -> titleResId = R.string.Connecting
            "WaitingForNetwork" -> titleResId = R.string.WaitingForNetwork
            "Updating" -> titleResId = R.string.Updating
        }
        var action: Runnable? = null
        // connection states 1 and 4 get the proxy list as title action
        if (connectionState == 1 || connectionState == 4) {
            action = Runnable {
                openProxyList()
            }
        }
        navigationLayout?.setTitleOverlayText(title, titleResId, action)
    }

    private fun isValidTabIndex(index: Int): Boolean = index != -1

    /**
     * Story viewers that are on screen get the result first, then every fragment in the stack, not
     * only the top one.
     */
    override fun onActivityResultFragment(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResultFragment(requestCode, resultCode, data)

        fragmentStack.forEach {
            if (it.lastStoryViewer != null && it.lastStoryViewer.isShown) {
                it.lastStoryViewer?.onActivityResult(requestCode, resultCode, data)
            }
        }

        fragmentStack.forEach {
            it.onActivityResultFragment(requestCode, resultCode, data)
        }
    }

    /**
     * With a sheet shown, it closes only when forced, and returns false either way. Otherwise a
     * forced press goes to the navigation layout, and a normal one asks the last child; when there
     * is no child, the result is true.
     */
    override fun onBackPressed(force: Boolean): Boolean {
        if (hasShownSheet()) {
            if (force) closeSheet()
            return false
        }
        navigationLayout?.let {
            if (force) return !it.onBackPressed()
            val result = it.safeLastFragment?.onBackPressed(false)
            return result ?: true
        }
        return true
    }

    override fun onBecomeFullyHidden() {
        super.onBecomeFullyHidden()
        topFragment?.onBecomeFullyHidden()
    }

    override fun onBecomeFullyVisible() {
        super.onBecomeFullyVisible()
        topFragment?.onBecomeFullyVisible()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        fragmentStack.forEach {
            it.onConfigurationChanged(newConfig)
        }
    }

    override fun isHome(): Boolean = true

    /**
     * Registers tabListener before the view exists, so child fragments created later already have
     * a valid id.
     */
    override fun onFragmentCreate(): Boolean {
        ensurePagerServerRegistered()
        initObserver()
        return super.onFragmentCreate()
    }

    override fun needActionBar(): Boolean = false

    /**
     * Detaches the page, then destroys and clears all children before unregistering observers and
     * the ServerBus entry, and finally releases dataHelper.
     */
    override fun onFragmentDestroy() {
        activeTab?.attach(null)
        switchActiveTab(null)
        fragmentStack.forEach {
            it.onFragmentDestroy()
        }

        fragmentStack.clear()

        unregisterObservers()
        if (pagerServerId.isNotEmpty()) {
            ServerBus.getInstance().remove2(pagerServerId)
            pagerServerId = ""
        }
        dataHelper?.release()
        super.onFragmentDestroy()
    }

    /**
     * Pause, resume and transition callbacks reach only the visible child. Configuration changes
     * reach every child.
     */
    override fun onPause() {
        super.onPause()
        topFragment?.onPause()
    }

    override fun onRequestPermissionsResultFragment(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResultFragment(requestCode, permissions, grantResults)
        topFragment?.onRequestPermissionsResultFragment(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()
        topFragment?.onResume()
        dataHelper?.start()
    }

    override fun onTransitionAnimationEnd(isOpen: Boolean, backward: Boolean) {
        super.onTransitionAnimationEnd(isOpen, backward)
        topFragment?.onTransitionAnimationEnd(isOpen, backward)
    }

    override fun onTransitionAnimationProgress(isOpen: Boolean, progress: Float) {
        super.onTransitionAnimationProgress(isOpen, progress)
        topFragment?.onTransitionAnimationProgress(isOpen, progress)
    }

    /**
     * Children are pushed onto the embedded layout without animation; it returns false when that
     * layout does not exist.
     */
    override fun presentFragment(fragment: BaseFragment): Boolean {
        return navigationLayout?.presentFragment(INavigationLayout.NavigationParams(fragment).setNoAnimation(true)) ?: false
    }

    /**
     * Goes to the outer layout that holds this fragment, not to the embedded one.
     */
    override fun presentFragmentToParent(fragment: BaseFragment): Boolean {
        return parentLayout.presentFragment(fragment)
    }

    /**
     * Mirrors hideBar. With only_show set, the container grows from its current height, or from 0
     * if it is not visible, to targetBarHeight. Otherwise the tab layout collapses to 0 first, and
     * then the container grows to targetBarHeight. For example, a container at 50dp goes 50 to 0,
     * then 0 to 110dp in an English locale.
     */
    fun showBar(){
        val binding = binding ?: return
        barAnimator?.cancel()
        if (binding.tabBarContainer.getTag(R.id.only_show) != null) {
            val animatorSet = AnimatorSet()
            val animator = ObjectAnimator.ofInt(
                binding.tabBarContainer,
                "animHeight",
                if (binding.tabBarContainer.visibility == View.VISIBLE) {
                    binding.tabBarContainer.animHeight
                } else {
                    0
                },
                targetBarHeight
            )
            animator.addListener(ShowTabAnimListener(binding))
            animator.duration = 200
            animator.interpolator = DecelerateInterpolator()
            animatorSet.play(animator)
            animatorSet.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                }
                override fun onAnimationEnd(animation: Animator) {
                    barAnimator = null
                }
                override fun onAnimationCancel(animation: Animator) {
                }
                override fun onAnimationRepeat(animation: Animator) {
                }
            })
            animatorSet.start()
            return
        }

        val animSet = AnimatorSet()
        var animatorSet: AnimatorSet.Builder? = null

        if (binding.tablayout.visibility != View.GONE) {
            val animator = ObjectAnimator.ofInt(
                binding.tabBarContainer,
                "animHeight",
                binding.tabBarContainer.animHeight,
                0
            )
            animator.duration = 200
            val hasShow = Ref.BooleanRef()
            animator.addListener(ShowTabFlagListener(hasShow, binding, hasShow))
            animatorSet = animSet.play(animator)
        }

        // Skipped when the container already has the target height and the bar is visible. When
        // chained after the collapse, it starts from 0.
        if (binding.tabBarContainer.animHeight != targetBarHeight || binding.tabBar.visibility != View.VISIBLE) {
            val animator = ObjectAnimator.ofInt(
                binding.tabBarContainer,
                "animHeight",
                if (animatorSet == null) binding.tabBarContainer.animHeight else 0,
                targetBarHeight
            )

            animator.duration = 200
            animator.interpolator = DecelerateInterpolator()
            animator.addListener(ShowTabListener(binding))

            animatorSet = if (animatorSet == null) {
                animSet.play(animator)
            } else {
                animatorSet.before(animator)
            }
        }

        if (animatorSet != null) {
            barAnimator = animSet
            animSet.addListener(object : Animator.AnimatorListener {
                // Re-attaches the active page when the animation starts, in case a cancelled hide
                // had raced with it.
                override fun onAnimationStart(animation: Animator) {
                    val tab = activeTab
                    tab?.attach(tabAdapter)
                }
                override fun onAnimationEnd(animation: Animator) {
                    barAnimator = null
                }
                override fun onAnimationCancel(animation: Animator) {
                }
                override fun onAnimationRepeat(animation: Animator) {
                }
            })
            animSet.start()
        }
    }

    /**
     * These values are shared by every HomeFragment instance, so selectedTabId keeps the last
     * chosen tab across recreation and starts on messages.
     */
    companion object {
        /**
         * Container height while only the tab layout is shown and the page's bar is hidden.
         */
        private val hiddenBarHeight = AutoSizeEtx.dp(50f)
        val messageTabId: Int = R.id.home_messages
        val exploreTabId:Int = R.id.home_explore
        val contactTabId: Int = R.id.home_contact
        val settingTabId: Int = R.id.home_setting
        var selectedTabId = messageTabId

        /** The theme delegate's entry (app.home.ui.HomeThemeDelegate): re-tints the tab bar. */
        @JvmStatic
        fun refreshTabTint(fragment: HomeFragment) = fragment.updateTabTint()
    }
}
