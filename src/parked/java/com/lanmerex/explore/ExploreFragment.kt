/*
 * A two-page ViewPager2 (explore and timeline) sits under a custom action bar that holds a tab
 * strip, a channel-select item and, for some locales, a translate toggle. The host calls select()
 * when the fragment gains or loses focus, and the page callback reacts to page changes; both go
 * through checkSelect. checkSelect records the current tab, bumps selectVersion (and
 * outSelectVersion when the focus change came from outside) and sends payload 0 to the current
 * page. The page's holder compares its own copies of those counters and calls onShow at most once
 * per bump. createView must run before checkSelect can act, because it creates the binding and
 * pagerChangeCallback.
 */
package com.lanmerex.explore

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.lanmerex.TmExApp.adapter.EmptyDomainContext
import com.lanmerex.TmExApp.adapter.HolderFactor
import com.lanmerex.TmExApp.adapter.SuperAdapter
import com.lanmerex.TmExApp.adapter.SuperViewHolder
import com.lanmerex.bean.TabTitle
import com.lanmerex.common.dp
import com.lanmerex.explore.holder.ThemableSuperViewHolder
import com.lanmerex.explore.timeline.selectchannel.SelectChannelFragment
import com.lanmerex.explore.view.ExploreView
import com.lanmerex.explore.view.ThemableFixRectAction
import com.lanmerex.explore.view.ThemableTabFlowLayout
import com.lanmerex.explore.view.timeline.TimelineView
import com.lanmerex.language.TranslateServer
import com.lanmerex.main.HomeActivity
import com.lanmerex.main.SelectablePager
import com.lanmerex.util.safeGetDrawable
import com.lanmerex.view.LayoutMargin
import com.lanmerex.widget.LayoutHelper
import com.cyvazo.tablib.bean.TabBean
import com.cyvazo.tablib.bean.TabConfig
import com.cyvazo.tablib.view.adapter.TabFlowAdapter
import org.telegram.group.R
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.LocaleController
import org.telegram.messenger.NotificationCenter
import org.telegram.messenger.regular.databinding.LayoutFragmentExploreBinding
import org.telegram.ui.ActionBar.ActionBar
import org.telegram.ui.ActionBar.ActionBarMenuItem
import org.telegram.ui.ActionBar.BaseFragment
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.ActionBar.ThemeDescription
import skin.support.widget.SkinCompatSupportable

class ExploreFragment : BaseFragment(), SelectablePager, NotificationCenter.NotificationCenterDelegate {

    /**
     * Index 0 is the explore tab (type 0) and index 1 is the timeline tab (type 1). checkSelect
     * copies entries from this list into currentSelectTab, so the identity checks (===) against
     * titles[0] and titles[1] match.
     */
    private val titles = ArrayList<TabTitle>(2).apply {
        add(TabTitle(0, LocaleController.getString("explore_name", R.string.explore_name)))
        add(TabTitle(1, LocaleController.getString("timeline_name", R.string.timeline_name)))
    }

    private lateinit var binding: LayoutFragmentExploreBinding

    /**
     * Set only by checkSelect from the pager index, and null until the first selection made while
     * selectable. Only the holder whose data equals this tab dispatches onShow.
     */
    var currentSelectTab: TabTitle? = null

    /**
     * While false, checkSelect returns at once, so neither page changes nor select calls bump the
     * counters.
     */
    private var isSelectable = false

    /**
     * Created only when the locale language contains "zh". Otherwise it stays null and every ?.
     * update of it does nothing.
     */
    private var translateBarItem : ActionBarMenuItem? = null

    private var channelSelectBarItem : ActionBarMenuItem? = null

    /**
     * Indices at or past the adapter's item count are ignored; with two titles, index 2 does
     * nothing. The animated switch reaches checkSelect through onPageSelected.
     */
    fun selectPager(index: Int) {
        if (index >= (binding.exploreContentPager.adapter?.itemCount ?: 0)) {
            return
        }
        binding.exploreContentPager.setCurrentItem(index, true)
    }

    private var pagerChangeCallback: ExplorePagerChangeCallback? = null

    /**
     * The index starts at -2, so the first onPageSelected, even for position 0, counts as a
     * change. A repeated report of the same position is dropped. checkSelect is posted to the UI
     * thread instead of being called inline.
     */
    inner class ExplorePagerChangeCallback: ViewPager2.OnPageChangeCallback() {
        private var currentPagerIndex = -2

        fun getCurrentPagerIndex(): Int {
            return currentPagerIndex
        }

        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            if (currentPagerIndex == position) return
            currentPagerIndex = position
            AndroidUtilities.runOnUIThread {
                checkSelect(false)
            }
        }
    }

    /**
     * Keeps an outer (select-driven) request that arrives before any page is known, so that the
     * first real page selection still counts as outer.
     */
    private var pendingOuter = false
    /**
     * Bumped on every completed checkSelect. Each page holder keeps its own copy, so it reacts
     * once per bump.
     */
    var selectVersion = 0
    /**
     * Bumped only when the selection was outer. Holders use it to choose onShow(true) over
     * onShow(false).
     */
    var outSelectVersion = 0
    private var currentIsOut = false

    /**
     * Example: select(true) runs while the index is still -2, so pendingOuter becomes true.
     * onPageSelected(0) then runs checkSelect(false): currentIsOut is true, outSelectVersion and
     * selectVersion both go to 1, and page 0 is rebound with payload 0. The rebind runs on a later
     * layout pass, after both counters have been bumped, so the holder sees the new values. The
     * translate item is also synced to the current tab's setting.
     */
    fun checkSelect(isOuter: Boolean) {
        val callback = pagerChangeCallback
        if (!isSelectable || callback == null) {
            return
        }
        if (callback.getCurrentPagerIndex() < 0) {
            pendingOuter = pendingOuter || isOuter
        } else {
            currentSelectTab = titles[callback.getCurrentPagerIndex()]
            if (currentSelectTab === titles[0]) {
                translateBarItem?.isSelected = TranslateServer.getInstance().isExploreTranslateEnable
            }else {
                translateBarItem?.isSelected = TranslateServer.getInstance().isTimelineTranslateEnable
            }
            currentIsOut = pendingOuter || isOuter
            binding.exploreContentPager.adapter?.notifyItemChanged(callback.getCurrentPagerIndex(), 0)
            pendingOuter = false
            if (currentIsOut) {
                outSelectVersion++
            }
            selectVersion++
        }
    }

    /**
     * The tab layout is built here, before createView, because createView configures tabFlowLayout
     * through the action bar.
     */
    override fun createActionBar(context: Context): ActionBar {
        val actionBar = ExploreFragmentActionBar(context, resourceProvider)
        actionBar.setBackgroundColor(getThemedColor(Theme.key_windowBackgroundWhite))
        actionBar.createTabLayout()
        actionBar.setCastShadows(false)
        return actionBar
    }

    /**
     * Works only inside HomeActivity and does nothing in any other host. KEY_GUIDE ties it to
     * hideGuide.
     */
    fun guide(arch: View, content: String) {
        val activity = parentActivity
        if (activity is HomeActivity) {
            activity.showGuide(KEY_GUIDE, arch, content, null)
        }
    }
    fun hideGuide() {
        val activity = parentActivity
        if (activity is HomeActivity) {
            activity.hideGuide(KEY_GUIDE)
        }
    }

    fun getChannelSelectMenuItem(): ActionBarMenuItem? {
        return channelSelectBarItem
    }

    /**
     * The titles are rebuilt here so the tab names use the current locale strings.
     */
    override fun createView(context: Context): View {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        titles[0] = TabTitle(0, LocaleController.getString("explore_name", R.string.explore_name))
        titles[1] = TabTitle(1, LocaleController.getString("timeline_name", R.string.timeline_name))
        binding = LayoutFragmentExploreBinding.inflate(inflater, null, false)

        // Reflection reaches ViewPager2's inner RecyclerView, turns off the overscroll glow and
        // raises the touch slop by 2.25x. For example, a slop of 8 px becomes 18 px, so a longer
        // drag is needed to start paging. Any failure is swallowed and the defaults stay.
        try {
            val declaredField = binding.exploreContentPager.javaClass.getDeclaredField("mRecyclerView")
            declaredField.setAccessible(true)
            val recyclerView = declaredField[binding.exploreContentPager]
            if (recyclerView is RecyclerView) {
                recyclerView.overScrollMode = RecyclerView.OVER_SCROLL_NEVER
                val touchSlopField = RecyclerView::class.java.getDeclaredField("mTouchSlop")
                touchSlopField.isAccessible = true
                val touchSlop = touchSlopField[recyclerView] as Int
                touchSlopField[recyclerView] = (touchSlop * 2.25f).toInt()
            }
        }catch (_: Throwable) {

        }

        binding.exploreContentPager.apply {
            val dc = EmptyDomainContext()
            val adapter = SuperAdapter(dc)
            // One factory serves both TabTitle entries. Type 1 gets a TimelineView and every other
            // type gets an ExploreView.
            adapter.registerHolderFactory(object : HolderFactor<TabTitle>(TabTitle::class.java) {
                private val timelineType = // 首先判断是否为时间线类型，用于后续是否为时间线的判断
                    registerSubViewTypeSelection(this::isTimelineType)

                fun isTimelineType(data: TabTitle): Boolean = data.type == 1

                override fun createHolder(parent: ViewGroup, viewType: Int): SuperViewHolder<*, TabTitle> {
                    val context = parent.context
                    val view = if (viewType == timelineType) {
                        TimelineView(this@ExploreFragment, context)
                    } else {
                        ExploreView(this@ExploreFragment, context)
                    }
                    // Skin changes are forwarded to the page view through this callback, which is
                    // also handed to the holder.
                    val supportable = SkinCompatSupportable {
                        (view as SkinCompatSupportable).applySkin()
                    }
                    skin.support.app.SkinCompatDelegate.injectSkinCompatSupportable(LayoutInflater.from(context), supportable)
                    // The pages fill the pager, as ViewPager2 requires of its pages.
                    view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    return object : ThemableSuperViewHolder<EmptyDomainContext, TabTitle>(view, supportable) {
                        // Both copies start at 0, so the first selection (counters at 1) always
                        // triggers onShow.
                        private var version = 0
                        private var outVersion = 0

                        // Each full bind calls onCreate on the page. onRecycler calls the matching
                        // onDestroy.
                        override fun onBindData(data: TabTitle) {
                            super.onBindData(data)
                            val pagerView = itemView
                            if (pagerView is PagerCall) {
                                pagerView.onCreate()
                            }
                            dispatchShow()
                        }

                        // Payload 0 is the one checkSelect sends. Other payloads do not dispatch
                        // onShow.
                        override fun onUpdate(data: TabTitle, payLoad: Int) {
                            super.onUpdate(data, payLoad)
                            if (payLoad == 0) {
                                dispatchShow()
                            }
                        }

                        override fun onRecycler() {
                            super.onRecycler()
                            val pagerView = itemView
                            if (pagerView is PagerCall) {
                                pagerView.onDestroy()
                            }
                        }

                        // Swiping between pages bumps only selectVersion, so the new page gets
                        // onShow(false). An outer select also bumps outSelectVersion, so it gets
                        // onShow(true). A holder whose tab is not current does nothing and keeps
                        // its old counters.
                        private fun dispatchShow() {
                            val pagerView = itemView
                            if (pagerView is PagerCall && data == currentSelectTab) {
                                if (version != selectVersion) {
                                    version = selectVersion
                                    if (outVersion != this@ExploreFragment.outSelectVersion) {
                                        outVersion = this@ExploreFragment.outSelectVersion
                                        pagerView.onShow(true)
                                    } else {
                                        pagerView.onShow(false)
                                    }
                                }
                            }
                        }
                    }
                }
            })
            adapter.setData(titles)
            setAdapter(adapter)

            // The callback is stored so that checkSelect can read the page index. clearViews drops
            // it again.
            val changeCallback = ExplorePagerChangeCallback()
            (binding.exploreContentPager).registerOnPageChangeCallback(changeCallback)
            this@ExploreFragment.pagerChangeCallback = changeCallback
        }

        // The tab strip is bound to the pager, and its start position comes from the index that
        // onPause saves, so the last viewed page is restored.
        val actionBar = actionBar
        if (actionBar is ExploreFragmentActionBar) {
            actionBar.tabFlowLayout?.apply {
                val config = TabConfig.Builder().apply {
                    setSelectedColor(ContextCompat.getColor(context, R.color.color_primary))
                    setUnSelectColor(ContextCompat.getColor(context, R.color.text_B8B8B8))
                }
                    .setViewpager(binding.exploreContentPager)
                    .setTextId(R.id.explore_title)
                val tabBean = TabBean()
                tabBean.apply {
                    tabColor = ContextCompat.getColor(context, R.color.color_primary)
                    tabWidth = 28F.dp()
                    tabHeight = 3F.dp()
                    tabRoundSize = 1.5F.dp()
                    tabMarginTop = 13F.dp()
                    tabType = 0
                }
                setTabBean(tabBean)
                setAdapter(config, object : TabFlowAdapter<TabTitle>(R.layout.view_explore_name, titles) {
                    override fun bindView(child: View?, bean: TabTitle?, position: Int) {
                        if (bean != null) {
                            if (child is TextView) {
                                child.setText(bean.name)
                            }
                        }
                    }
                })
                setCusAction(ThemableFixRectAction())
                setDefaultPosition(messagesController.getMainSettings().getInt("explore_init_pager_index", 0))
            }
        }

        // Item id 3 opens channel selection and id 4 toggles translation. Both start hidden, and
        // getChannelSelectMenuItem exposes the channel item.
        val overflowView = actionBar.createMenu()
        val channelMenuItem = overflowView.addItemWithWidthAndMargin(3, R.drawable.icon_select_channel, 24F.dp(), LayoutMargin(0, 0, 12F.dp(), 0))
        channelSelectBarItem = channelMenuItem
        channelSelectBarItem?.visibility = View.GONE
        if (LocaleController.getInstance().currentLocale?.language?.contains("zh") == true) {
            val translateMenuItem = overflowView.addItemWithWidthAndMargin(4, R.drawable.ic_btn_explore_translater, 24F.dp(),
                LayoutMargin(0, 0, 16F.dp(), 0)
            )
            translateBarItem = translateMenuItem
            translateBarItem?.visibility = View.GONE
        }

        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
            override fun onItemClick(id: Int) {
                when(id) {
                    3 -> {
                        presentFragment(SelectChannelFragment())
                    }

                    4 -> {
                        // The icon state is flipped at once, before the server setting changes.
                        translateBarItem?.iconView?.isSelected = !translateBarItem?.iconView!!.isSelected

                        val translateServer = TranslateServer.getInstance()
                        if (currentSelectTab === titles[1]) { // 时间线
                            translateServer.setTimelineTranslateEnable(!translateServer.isTimelineTranslateEnable)
                        }else{
                            // Only the explore branch refreshes the adapter, which rebinds the
                            // pages through onBindData.
                            translateServer.setExploreTranslateEnable(!translateServer.isExploreTranslateEnable)
                            binding.exploreContentPager.adapter?.notifyDataSetChanged()
                        }
                    }
                }
            }
        })

        fragmentView = binding.root
        return binding.root
    }

    /**
     * Registration here pairs with removal in onFragmentDestroy.
     */
    override fun onFragmentCreate(): Boolean {
        notificationCenter.addObserver(this, NotificationCenter.timelineTranslateSetting)
        return super.onFragmentCreate()
    }

    override fun onResume() {
        super.onResume()

    }

    /**
     * onPause can run before createView has created the binding, hence the guard. The saved index
     * becomes the tab strip's default position on the next createView.
     */
    override fun onPause() {
        super.onPause()
        if (!::binding.isInitialized) return
        messagesController.getMainSettings().edit()
            .putInt("explore_init_pager_index", binding.exploreContentPager.currentItem)
            .apply()
    }

    override fun onFragmentDestroy() {
        super.onFragmentDestroy()
        notificationCenter.removeObserver(this, NotificationCenter.timelineTranslateSetting)
    }

    /**
     * With the callback gone, checkSelect returns early until createView runs again.
     */
    override fun clearViews() {
        super.clearViews()
        binding.exploreContentPager.adapter = null
        this.pagerChangeCallback = null
    }

    /**
     * Repeated calls with the same value are ignored. Gaining focus counts as an outer selection.
     * Losing focus skips the counter update, since checkSelect then sees isSelectable false, and
     * it hides the guide.
     */
    override fun select(isSelectable: Boolean) {
        if (isSelectable == this.isSelectable) return
        this.isSelectable = isSelectable
        checkSelect(true)
        if (!this.isSelectable) {
            hideGuide()
        }
    }

    /**
     * The translate item follows a setting only while that setting's tab is the current one.
     */
    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (id == NotificationCenter.timelineTranslateSetting) {
            if (currentSelectTab == titles[1]) { // 时间线
                translateBarItem?.isSelected = TranslateServer.getInstance().isTimelineTranslateEnable
            }
        }else if (id == NotificationCenter.exploreTranslateSetting) {
            if (currentSelectTab == titles[0]) { // 探索
                translateBarItem?.isSelected = TranslateServer.getInstance().isExploreTranslateEnable
            }
        }
    }

    /**
     * The delegate entry has no view or color key. It only reloads the channel icon when the theme
     * changes.
     */
    override fun getThemeDescriptions(): ArrayList<ThemeDescription?> {
        val themeDescriptionDelegate = ThemeDescription.ThemeDescriptionDelegate {
            // 切换主题时更改图标颜色
            channelSelectBarItem?.let {
                it.setIcon(safeGetDrawable(it.context, R.drawable.icon_select_channel))
            }
        }
        val themeDescriptions = ArrayList<ThemeDescription?>()
        themeDescriptions.add(
            ThemeDescription(
                fragmentView, ThemeDescription.FLAG_BACKGROUND, null,
                null, null, null, Theme.key_windowBackgroundWhite
            )
        )
        themeDescriptions.add(
            ThemeDescription(
                actionBar, ThemeDescription.FLAG_BACKGROUND, null,
                null, null, null, Theme.key_actionBarDefault
            )
        )
        themeDescriptions.add(ThemeDescription(null, 0, null,
            null, null, themeDescriptionDelegate, 0))

        themeDescriptions.add(ThemeDescription(actionBar, ThemeDescription.FLAG_AB_ITEMSCOLOR,
            null, null, null, null, Theme.key_actionBarDefaultIcon))
        return themeDescriptions
    }

    override fun needPresentFragmentToParent(): Boolean {
        return true
    }

    companion object {
        private const val KEY_GUIDE = "ExploreFragment"
    }

    /**
     * createTabLayout does nothing after its first call. The strip sits at the bottom-start with
     * an 8 dp start margin.
     */
    private class ExploreFragmentActionBar(context: Context, provider: Theme.ResourcesProvider?) :
        ActionBar(context, provider) {
        var tabFlowLayout: ThemableTabFlowLayout? = null
            private set

        fun createTabLayout() {
            if (null == tabFlowLayout) {
                tabFlowLayout = ThemableTabFlowLayout(context)
                addView(tabFlowLayout, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT.toFloat(),
                    Gravity.BOTTOM or Gravity.START, 8F, 0F, 0F, 0F))
                val themable = tabFlowLayout
                // On a skin change, the selected, unselected and indicator colors are reloaded
                // from resources.
                val supportable = SkinCompatSupportable{
                    themable?.updateSelectColor(
                        ContextCompat.getColor(context, R.color.color_primary),
                        ContextCompat.getColor(context, R.color.text_B8B8B8),
                        ContextCompat.getColor(context, R.color.color_primary)
                    )
                }
                skin.support.app.SkinCompatDelegate.injectSkinCompatSupportable(LayoutInflater.from(context), supportable)
            }
        }
    }
}
