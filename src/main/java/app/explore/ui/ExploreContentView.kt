/*
 * Shows the explore tab: a search box over a pull-to-refresh list that holds an optional banner
 * row, the category rows (or a loading placeholder when there are none) and a trailing footer
 * string. Data arrives from ExploreViewModel through onChanged into setSetData, which rebuilds the
 * list, while the LoadListener callbacks onStart and onError switch between a full-size loading
 * overlay and the refresh header. A global app-config observer, registered only while the view is
 * attached, replaces the banner row in place when the config changes. Call attachViewModel before
 * loading and detachViewModel when done, since the LiveData is observed forever.
 */
package app.explore.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanmerex.TmExApp.adapter.AdapterDataSource
import com.lanmerex.TmExApp.adapter.BaseViewHolder
import com.lanmerex.TmExApp.adapter.ItemBinder
import com.lanmerex.TmExApp.adapter.MultiTypeAdapter
import com.lanmerex.TmExApp.adapter.NotifyingList
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.config.AppConfig
import com.lanmerex.config.ConfigHelper
import com.lanmerex.config.data.Banner
import com.lanmerex.download.DownloadQueue
import com.lanmerex.explore.view.BannerView
import com.lanmerex.explore.bean.CategorySt
import com.lanmerex.explore.bean.CategoryStWarp
import com.lanmerex.explore.bean.Explore
import com.lanmerex.explore.bean.SessionSt
import com.lanmerex.explore.detail.ExploreDetailFragment
import com.lanmerex.search.SearchActivity
import java.util.LinkedList
import java.util.Locale
import app.analytics2.EventTracker
import app.download.ui2.StickerEmptyViewHolder
import app.explore.viewmodel.ExploreViewModel
import app.explore.viewmodel.LoadListener
import app.music.sync.LoadingDialog
import app.session.ItemListHolder
import app.timeline.ExploreTipsHolder
import app.ui2.LayoutParamsFactory
import app.ui2.SkinViewHolder
import skin.widget.BaseLinearLayout
import skin.widget.SkinSupportable
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import app.ui2.SkinHelper
import util.ListUtils
import org.telegram.group.R
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.FileLog
import org.telegram.messenger.LocaleController
import org.telegram.messenger.NotificationCenter
import org.telegram.messenger.browser.Browser
import org.telegram.messenger.regular.databinding.LayoutExploreContentBinding
import org.telegram.ui.ActionBar.BaseFragment
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.Components.BulletinFactory
import org.telegram.ui.Components.FlickerLoadingView
import org.telegram.ui.Components.StickerEmptyView

class ExploreContentView(
	private val fragment: BaseFragment,
	context: Context
) : BaseLinearLayout(context), LoadListener, Observer<Explore>, CategoryView.CategoryListener {

	/**
	 * Loading overlay, created lazily by loadingView and kept for the life of this view.
	 */
	private var emptyView: StickerEmptyView? = null
	private val binding: LayoutExploreContentBinding
	/**
	 * Progress of the session link currently being opened; ExploreProgress clears it when that
	 * same instance ends.
	 */
	private var loadProgress: Browser.Progress? = null
	private val footerText: String = ""
	private val dividerPaint = Paint(Paint.ANTI_ALIAS_FLAG)
	private val viewModel = ExploreViewModel()
	/**
	 * Backing list for the recycler; attach in init links it to the MultiTypeAdapter, so every
	 * edit made here is what the list shows.
	 */
	private var adapter: NotifyingList<Any> = NotifyingList(ListUtils.newList())
	/**
	 * Last data passed to setSetData; a null value here marks that no data has been shown yet.
	 */
	private var explore: Explore? = null
	private val appConfigObserver = NotificationCenter.NotificationCenterDelegate { id, _, args ->
		if (id == NotificationCenter.appConfigUpdate) {
			// Only updates whose first argument has the lowest bit set are handled, e.g. 3 is
			// handled and 2 is ignored.
			if (((args[0] as Int) and 1) == 1) {
				// The banner is swapped only when no load job is running, so a load cannot rebuild
				// the list at the same time.
				if (viewModel.isStarted && !viewModel.hasJob()) {
					val last = getBannerItem()
					if (last == null) {
						// A banner always sits at index 0, so only that slot is checked and
						// removed.
						if (!adapter.isEmpty() && adapter[0] is ItemListHolder) {
							adapter.removeAt(0)
							if (adapter.isEmpty()) {
								// The list is now empty, so onError(null) shows the overlay
								// without an error message.
								onError(null)
							}
						}
					} else {
						if (adapter.isEmpty()) {
							// A placeholder is added first so that the banner is not left as the
							// only row.
							adapter.add(DownloadQueue.Placeholder())
						} else if (adapter[0] is ItemListHolder) {
							adapter.removeAt(0)
						}
						// When row 0 was not a banner, nothing is replaced and the new banner is
						// inserted ahead of it.
						adapter.add(0, last)
						// Passing null hides the overlay and ends any running refresh without
						// showing an error.
						onError(null)
					}
				}
			}
		}
	}

	init {
		orientation = VERTICAL
		val t = System.currentTimeMillis()
		binding = LayoutExploreContentBinding.inflate(LayoutInflater.from(context), this)
		// Reports how many milliseconds the inflate took, tagged with this class name.
		EventTracker.instance.trackViewInflate(System.currentTimeMillis() - t, javaClass.simpleName)
		GradientDrawable().apply {
			setColor(ContextCompat.getColor(context, R.color.groupcreate_spanBackground))
			cornerRadius = AutoSizeEtx.dpf2(8f)
			binding.exploreSearchWarp.background = this
		}
		dividerPaint.color = Theme.getColor(Theme.key_windowBackgroundWhite)
		val drawable = ContextCompat.getDrawable(context, R.drawable.ic_explore_search)
		val shift = AutoSizeEtx.dp(1f)
		if (drawable != null) {
			// The icon's bounds are moved up 1dp so that it lines up with the text; applySkin
			// repeats this.
			drawable.setBounds(0, -shift, drawable.intrinsicWidth, drawable.intrinsicHeight - shift)
			drawable.colorFilter = PorterDuffColorFilter(binding.exploreSearch.currentTextColor, PorterDuff.Mode.SRC_IN)
			binding.exploreSearch.setCompoundDrawables(drawable, null, null, null)
		}
		binding.exploreSearch.text = LocaleController.getString("ExploreSearchHit", R.string.ExploreSearchHit)

		binding.exploreSearchWarp.setOnClickListener { b -> openSearch(b) }

		binding.exploreRefresh.setEnableLoadMore(true)
		binding.exploreRefresh.setEnableRefresh(true)
		binding.exploreRefresh.setNoMoreData(true)
		// Pull-to-refresh gestures are sent to onRefresh.
		binding.exploreRefresh.setOnRefreshListener { l -> onRefresh(l) }

		binding.exploreRecycler.addItemDecoration(object : RecyclerView.ItemDecoration() {
			override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
				val adapter = parent.adapter
				val layoutParams = view.layoutParams
				// Adds an 8dp bottom gap under every row except banner rows and the last row, e.g.
				// with 4 rows, rows 0 to 2 get the gap and row 3 does not.
				if (layoutParams is RecyclerView.LayoutParams && adapter != null && view !is BannerView && layoutParams.viewAdapterPosition != adapter.itemCount - 1) {
					val dividerHeight = AutoSizeEtx.dp(8f)
					outRect[0, 0, 0] = dividerHeight
				} else {
					outRect[0, 0, 0] = 0
				}
			}

			// Paints each gap left by getItemOffsets with dividerPaint, using the same exclusions,
			// so that the gaps follow the skin color.
			override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
				val adapter = parent.adapter ?: return
				val childCount = parent.childCount
				for (i in 0 until childCount) {
					val child = parent.getChildAt(i)
					if (child !is BannerView && parent.getChildAdapterPosition(child) != adapter.itemCount - 1) {
						val dividerHeight = AutoSizeEtx.dp(8f)
						val rect = AndroidUtilities.rectTmp2
						rect[0, child.bottom, parent.width] = child.bottom + dividerHeight
						c.drawRect(rect, dividerPaint)
					}
				}
			}
		})

		val llm = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
		binding.exploreRecycler.layoutManager = llm
		binding.exploreRecycler.adapter = MultiTypeAdapter(AdapterDataSource()).apply {
			registerHolderFactory(CategoryFactory(context, this@ExploreContentView, CategoryStWarp::class.java))
			registerHolderFactory(SessionFactory(context, ItemListHolder::class.java))
			registerHolderFactory(LoadingFactory(DownloadQueue.Placeholder::class.java))
			registerHolderFactory(StringFactory(String::class.java))
		}.also { adapter.attach(it) }
	}

	/**
	 * Keeps only banners that have an image and a non-empty target; returns null when the config
	 * has none or when none qualify.
	 */
	fun getBannerItem(): ItemListHolder? {
		val banners = AppConfig.getInstance().exploreBanners2
		if (banners != null) {
			val target = mutableListOf<Banner>()
			for (it in banners) {
				if (it.image != null && !it.target.isNullOrEmpty()) {
					target.add(it)
				}
			}
			if (target.isEmpty()) {
				return null
			}
			return ItemListHolder(target)
		}
		return null
	}

	/**
	 * With create false this never builds the overlay, so callers that only hide it get null
	 * before the first load.
	 */
	private fun loadingView(create: Boolean = true): StickerEmptyView? {
		if (emptyView == null && create) {
			val context = context
			if (context != null) {
				val icon = FlickerLoadingView(context)
				icon.setViewType(1)

				val emptyView = StickerEmptyView(context, icon, 1)
				emptyView.title.visibility = GONE
				emptyView.subtitle.visibility = GONE
				emptyView.visibility = GONE
				// The icon is added at index 0 so that it sits above the hidden title and
				// subtitle.
				emptyView.addView(icon, 0)
				emptyView.showProgress(false)
				emptyView.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite))
				// Fills the refresh container and is drawn over the list.
				binding.exploreRefreshContainer.addView(emptyView, LayoutParamsFactory.createFrameGravity(-1, -1, Gravity.CENTER))
				this.emptyView = emptyView
			}
		}
		return emptyView
	}

	private fun getRefreshConfig(): ConfigHelper.ConfigResult {
		return ConfigHelper.obtain(ConfigHelper.ConfigKey.EXPLORE_REFRESH, fragment)
	}

	private fun getSearchHintForType(type: String): String? {
		// Matching ignores case through Locale.ROOT, so "Bot" and "BOT" get the bot hint; any
		// other type returns null.
		when (type.lowercase(Locale.ROOT)) {
			"bot" -> {
				return LocaleController.getString("explore_search_bot", R.string.explore_search_bot)
			}
			"group" -> {
				return LocaleController.getString("explore_search_group", R.string.explore_search_group)
			}
			"channel" -> {
				return LocaleController.getString("explore_search_channel", R.string.explore_search_channel)
			}
			else -> {
			}
		}
		return null
	}

	/**
	 * Builds the rows as banner, categories and footer, e.g. a banner plus two categories gives
	 * [banner, c1, c2, footer], and no categories gives [banner, placeholder, footer].
	 */
	private fun setSetData(explore: Explore?) {
		val icons = LinkedList<Any?>()
		explore?.showCategories?.let { icons.addAll(it) }
		if (icons.isEmpty()) {
			icons.add(0, DownloadQueue.Placeholder())
		}
		getBannerItem()?.let { icons.add(0, it) }
		icons.add(footerText)
		adapter.setData(icons)
		// When a job is still running after data was loaded and nothing had been shown before, the
		// refresh layout is tagged only_show before autoRefresh is called; onRefresh reads that tag
		// and does not start another load.
		if (viewModel.hasJob() && viewModel.isLoaded() && this.explore == null) {
			binding.exploreRefresh.also {
				it.setTag(R.id.only_show, it)
			}.autoRefresh()
		}
		// This is stored last, so the this.explore null check above still sees the earlier value.
		this.explore = explore
	}

	override fun onSessionClicked(view: View, category: CategorySt, session: SessionSt) {
		val linkName = session.linkName
		if (linkName != null) {
			// Any earlier link load is cancelled first, so only one progress is active at a time.
			loadProgress?.cancel(true)
			loadProgress = createProgress(view.context)
			Browser.openUrl(view.context, Uri.parse("https://t.me/$linkName"), true, true, loadProgress)
		}
	}

	override fun onMoreClick(view: View, category: CategorySt, cid: String?) {
		val args = Bundle()
		args.putString("category", cid)
		// Only the first language in the category filter is passed on; a missing or empty list
		// adds no language.
		category.filter?.get("language")?.let {
			if (it.isNotEmpty()) {
				args.putString("language", it[0])
			}
		}

		val detail = ExploreDetailFragment(args)
		fragment.presentFragment(detail)
	}

	/**
	 * Acts as the finish handler for both failure and success: with no rows the overlay stays
	 * without a spinner, otherwise the overlay is hidden and any pull or refresh in progress is
	 * ended.
	 */
	override fun onError(e: Throwable?) {
		if (adapter.isEmpty()) {
			loadingView()?.let {
				it.visibility = VISIBLE
				it.showProgress(false)
			}
		} else {
			loadingView(false)?.let {
				it.showProgress(false)
				it.visibility = GONE
			}
			// 完成刷新
			if (binding.exploreRefresh.state == RefreshState.Refreshing
				|| binding.exploreRefresh.state == RefreshState.PullDownToRefresh
				|| binding.exploreRefresh.state == RefreshState.ReleaseToRefresh
				|| binding.exploreRefresh.state == RefreshState.RefreshReleased) {
				binding.exploreRefresh.finishRefresh()
				// Clearing the tag lets the next pull start a real reload in onRefresh.
				binding.exploreRefresh.setTag(R.id.only_show, null)
			}
		}
		// Only a real error is logged and shown as a bulletin; null just settles the UI.
		if (e != null) {
			FileLog.e(e)
			BulletinFactory.of(fragment)
				.createErrorBulletin(LocaleController.getString("LoadFailed", R.string.LoadFailed))
				.show()
		}
	}

	/**
	 * Opens the detail screen filtered by category id, tag and tag category, plus the first filter
	 * language when there is one.
	 */
	override fun onTagClicked(view: View, category: CategorySt, tag: String, language: String?, id: String?) {
		val args = Bundle()
		args.putString("category", id)
		args.putString("tag_category", language)
		args.putString("tag", tag)
		category.filter?.get("language")?.let {
			if (it.isNotEmpty()) {
				args.putString("language", it[0])
			}
		}

		val detail = ExploreDetailFragment(args)
		fragment.presentFragment(detail)
	}

	fun createProgress(context: Context): Browser.Progress {
		return ExploreProgress(context, this)
	}

	/**
	 * On a first load (no rows) the overlay shows a spinner; otherwise the refresh header shows
	 * the load, but only if it is not already in a pull or refresh state.
	 */
	override fun onStart() {
		if (adapter.isEmpty()) {
			loadingView()?.let {
				it.visibility = VISIBLE
				it.showProgress(true)
			}
		} else {
			loadingView(false)?.let {
				it.showProgress(false)
				it.visibility = GONE
			}
			if (binding.exploreRefresh.state != RefreshState.Refreshing && binding.exploreRefresh.state != RefreshState.PullDownToRefresh && binding.exploreRefresh.state != RefreshState.ReleaseToRefresh && binding.exploreRefresh.state != RefreshState.RefreshReleased) {
				binding.exploreRefresh.autoRefreshAnimationOnly()
			}
		}
	}

	fun setExplore(t: Explore) {
		setSetData(t)
	}

	fun detachViewModel() {
		viewModel.apply {
			// A non-null listener means the observer is registered; observeForever is never
			// removed by a lifecycle, so it must be removed here.
			if (listener != null) {
				liveData.removeObserver(this@ExploreContentView)
				listener = null
			}
			if (hasJob()) {
				// The job is cancelled and onError(null) is called so that the overlay or refresh
				// header does not stay stuck in a loading state.
				cancelJob()
				this@ExploreContentView.onError(null)
			}
		}
	}

	fun attachViewModel() {
		viewModel.apply {
			// The listener check stops the same observer from being registered twice.
			if (listener == null) {
				listener = this@ExploreContentView
				liveData.observeForever(this@ExploreContentView)
			}
		}
	}

	fun loadCategoriesIfEmpty() {
		// Reloads only when no data has arrived yet or the last data had no categories.
		explore?.let {
			if (!it.showCategories.isNullOrEmpty()) {
				return
			}
		}
		viewModel.reload()
	}

	fun requestRefresh() {
		viewModel.startLoad { getRefreshConfig() }
	}

	private fun openSearch(view: View) {
		val search = SearchActivity()
		fragment.presentFragment(search)
	}

	/**
	 * A tagged refresh is one that setSetData triggered, so it is only settled: onStart if a job
	 * has loaded, onError(null) if no job remains, and nothing while the job is still loading. An
	 * untagged refresh, such as a user pull, starts a new load.
	 */
	private fun onRefresh(l: RefreshLayout) {
		if (binding.exploreRefresh.getTag(R.id.only_show) != null) {
			binding.exploreRefresh.setTag(R.id.only_show, null)
			if (viewModel.hasJob()) {
				if (viewModel.isLoaded()) {
					onStart()
				}
			} else {
				onError(null)
			}
		} else {
			requestRefresh()
		}
	}

	override fun applySkin() {
		super.applySkin()
		// Re-tints the search icon with the new text color and keeps its 1dp upward shift.
		val drawable = ContextCompat.getDrawable(context, R.drawable.ic_explore_search)
		val shift = AutoSizeEtx.dp(1f)
		if (drawable != null) {
			drawable.setBounds(0, -shift, drawable.intrinsicWidth, drawable.intrinsicHeight - shift)
			drawable.colorFilter = PorterDuffColorFilter(binding.exploreSearch.currentTextColor, PorterDuff.Mode.SRC_IN)
			binding.exploreSearch.setCompoundDrawables(drawable, null, null, null)
		}
		emptyView?.run {
			refreshColor()
			setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite))
		}
		dividerPaint.color = Theme.getColor(Theme.key_windowBackgroundWhite)
		// Redraws the gaps so that dividerPaint's new color shows.
		binding.exploreRecycler.invalidateItemDecorations()
	}

	override fun onAttachedToWindow() {
		super.onAttachedToWindow()
		// Kept paired with the removal in onDetachedFromWindow so that a detached view does not
		// receive banner updates.
		NotificationCenter.getGlobalInstance().addObserver(appConfigObserver, NotificationCenter.appConfigUpdate)
	}

	override fun onDetachedFromWindow() {
		super.onDetachedFromWindow()
		NotificationCenter.getGlobalInstance().removeObserver(appConfigObserver, NotificationCenter.appConfigUpdate)
	}

	// Observer

	override fun onChanged(value: Explore) {
		// Each LiveData value rebuilds the whole list.
		setExplore(value)
	}

	/**
	 * Shows a non-cancelable loading dialog while a session link opens, and clears the owner's
	 * loadProgress when it ends.
	 */
	class ExploreProgress(context: Context, private val owner: ExploreContentView) : Browser.Progress() {
		private val loader = ProgressLoader(context, /* cancelable = */ false, this)

		override fun init() {
			loader.onStart()
			super.init()
		}

		override fun end(onTimeout: Boolean) {
			loader.onEnd()
			// Only the owner's current progress is cleared, so an older progress that ends late
			// does not drop a newer one.
			if (owner.loadProgress === this) {
				owner.loadProgress = null
			}
			super.end(onTimeout)
		}

		private class ProgressLoader(context: Context, cancelable: Boolean, private val progress: ExploreProgress) : LoadingDialog(context, cancelable) {
			override fun loadingCancel() {
				// The dialog's cancel goes through the progress so that the link load stops as
				// well.
				progress.cancel()
			}
		}
	}

	// Adapter Factory

	class CategoryFactory<T : Any>(private val context: Context, private val contentView: ExploreContentView, clazz: Class<T>) : ItemBinder(clazz) {
		/**
		 * Each holder gets its own CategoryView sized to the full width and wrapping its content,
		 * with this content view as the click listener.
		 */
		override fun createHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
			val view = CategoryView(context)
			val params = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
			view.layoutParams = params
			SkinHelper.attachInflater(LayoutInflater.from(context), view)
			return CategoryHolder(view, contentView)
		}

		class CategoryHolder(view: CategoryView, contentView: ExploreContentView) : BaseViewHolder(view) {
			private val categoryView = view
			private val contentView = contentView
			override fun onBindData(data: Any?) {
				super.onBindData(data)
				// This binder is registered only for CategoryStWarp, so the cast matches the rows
				// it receives.
				data as CategoryStWarp
				categoryView.bindCategory(contentView.getSearchHintForType(data.category), data.category, data.categorySt)
				categoryView.setCategoryClickListener(contentView)
			}
		}
	}

	/**
	 * Renders DownloadQueue.Placeholder rows as an empty-state view with the title hidden.
	 */
	class LoadingFactory<T : Any>(clazz: Class<T>) : ItemBinder(clazz) {

		companion object {
			fun applyBackground(view: View) {
				view.apply {
					setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite))
				}
			}
		}

		override fun createHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
			return StickerEmptyViewHolder(parent).apply {
				getEmptyView().apply {
					setStickerType(1)
					title.visibility = View.GONE
				}

				val view = getItemView()
				// The skin callback resets the background to the current white key when the skin
				// changes.
				val callback = SkinSupportable {
					applyBackground(view)
				}
				setCallback(callback)

				SkinHelper.registerSkin(LayoutInflater.from(parent.context), callback)

				view.run {
					view.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite))
				}
			}
		}
	}

	/**
	 * Renders the trailing footer string rows.
	 */
	class StringFactory<T : Any>(clazz: Class<T>) : ItemBinder(clazz) {
		override fun createHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
			return ExploreTipsHolder(parent)
		}
	}

	/**
	 * Renders ItemListHolder banner rows as a BannerView with 6dp top and 8dp bottom padding.
	 */
	class SessionFactory<T : Any>(private val context: Context, clazz: Class<T>) : ItemBinder(clazz) {

		companion object {
			fun applyBackground(bannerView: BannerView) {
				bannerView.apply {
					setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite))
					// On a skin change, the background is reset and the banner is asked to reapply
					// its own skin.
					applySkin()
				}
			}
		}

		override fun createHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
			val bannerView = BannerView(parent.context)
			SkinHelper.attachInflater(LayoutInflater.from(context), bannerView)
			val view = bannerView
			bannerView.run {
				setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite))
				setPadding(0, AutoSizeEtx.dp(6f), 0, AutoSizeEtx.dp(8f))
			}

			val callback = SkinSupportable {
				applyBackground(view)
			}

			SkinHelper.registerSkin(LayoutInflater.from(parent.context), callback)
			return SessionHolder(view, callback)
		}

		class SessionHolder(
			view: BannerView,
			skinSupportable: SkinSupportable
		) : SkinViewHolder(view, skinSupportable) {

			private val bannerView: BannerView = view

			override fun onBindData(data: Any?) {
				super.onBindData(data)
				// Session rows hold only ItemListHolder values, as registered in init.
				this.bannerView.setData(data as ItemListHolder)
			}

			override fun onViewAttachedToWindow() {
				super.onViewAttachedToWindow()
			}

			override fun onViewDetachedFromWindow() {
				super.onViewDetachedFromWindow()
			}
		}
	}
}
