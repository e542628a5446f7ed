/*
 * Shows a vertical list of section titles and sessions with an "All" toggle, driven by a
 * SessionSelectManager taken from a host object registered on ServerBus under the "server_name"
 * argument. onCreate resolves that manager and subscribes to its count and index callbacks, and
 * onDestroy removes them. onViewCreated builds the list, the loading/empty overlay and the adapter
 * that is handed to the manager. Count changes refresh the "All" icon, index changes refresh the
 * overlay, and taps on sessions or "All" go straight back to the manager. If the argument or host
 * is missing, the manager stays null and every handler does nothing.
 */
package com.lanmerex.video

import android.graphics.Rect
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics2.EventTracker
import app.explore2.SessionSelectManager
import app.explore2.SessionViewHolder
import app.ui2.LayoutParamsFactory
import app.ui2.SkinViewHolder
import com.lanmerex.TmExApp.adapter.BaseViewHolder
import com.lanmerex.TmExApp.adapter.ItemBinder
import com.lanmerex.TmExApp.adapter.MultiTypeAdapter
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.explore.bean.SelectSessionSt
import com.lanmerex.life.ServerBus
import com.lanmerex.view.widget.SettingTitleView
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.messenger.regular.databinding.FragmentRemoteTgGroupBinding
import org.telegram.ui.Components.FlickerLoadingView
import org.telegram.ui.Components.StickerEmptyView

class RemoteTgGroupFragment() : Fragment() {

	/**
	 * Null when no host was found; every use goes through a safe call, so the screen still renders
	 * without one.
	 */
	private var selectionModel: SessionSelectManager? = null
	private var loadingView: FlickerLoadingView? = null
	private var emptyView: StickerEmptyView? = null
	private var binding: FragmentRemoteTgGroupBinding? = null
	private var serverHandle: ServerBus.Value? = null

	/**
	 * Kept as a field so the very same instance can be unregistered in onDestroy; a fresh lambda
	 * there would not match the registered one.
	 */
	private val selectionObserver = Observer<Int> { state ->
		updateAllIconState(state)
	}

	/**
	 * Held in a field for the same reason as selectionObserver, so removeIndexListener gets the
	 * registered instance.
	 */
	private val selectionListener: (Int) -> Unit = { state ->
		onSelectionStateChanged(state)
	}

	/**
	 * The no-argument constructor must stay, because Android recreates fragments through it; this
	 * one only fills arguments.
	 */
	constructor(bundle: Bundle?) : this() {
		arguments = bundle
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Without a "server_name" argument, serverHandle, the host and selectionModel all stay
		// null.
		serverHandle = arguments?.getString("server_name", null)?.let {
			ServerBus.getInstance().get(it)
		}
		val host = serverHandle?.getValue<ChatSelectFragment.Host>()
		selectionModel = host?.selectionSource
		selectionModel?.let {
			// Subscribing in onCreate means callbacks can arrive before the view exists; both
			// handlers cope because binding and emptyView are still null then.
			it.observeCount(selectionObserver)
			it.addIndexListener(selectionListener)
		}
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		return inflater.inflate(R.layout.fragment_remote_tg_group, container, false)
	}

	override fun onDestroy() {
		super.onDestroy()
		selectionModel?.let {
			it.unobserveCount(selectionObserver)
			it.removeIndexListener(selectionListener)
		}
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		// Start time for measuring view setup, reported to EventTracker once setup finishes.
		val start = System.currentTimeMillis()
		val vBind = FragmentRemoteTgGroupBinding.bind(view)
		val context = vBind.root.context
		loadingView = FlickerLoadingView(context).apply {
			setViewType(1)
		}
		// The overlay starts hidden; updateEmptyView at the end of setup decides whether it shows
		// and with progress or not.
		emptyView = StickerEmptyView(context, loadingView, 1).also {
			it.showProgress(true)
			it.visibility = View.GONE
			it.addView(loadingView, 0)
			vBind.selectGroupContentRoot.addView(it, LayoutParamsFactory.createFrameParams(-1, -1F))
		}
		vBind.selectedGroupTitleAll.text = LocaleController.getString("All", R.string.All)
		// Reset here and corrected from the manager once the adapter is in place.
		vBind.selectedGroupTitleAllIcon.isSelected = false
		vBind.selectedGroupTitleAllRoot.setOnClickListener(::onSelectAllClicked)
		vBind.selectGroupContent.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
		vBind.selectGroupContent.addItemDecoration(object : RecyclerView.ItemDecoration() {
			override fun getItemOffsets(
				outRect: Rect,
				view: View,
				parent: RecyclerView,
				state: RecyclerView.State
			) {
				// Every row gets a 4dp left inset, and a row the manager reports as a group start
				// gets a 16dp top gap, except position 0. For example, if positions 0 and 5 start
				// groups, only row 5 is pushed down.
				val params = view.layoutParams as RecyclerView.LayoutParams
				val step = params.viewAdapterPosition
				val startSpace = if (step != 0 && selectionModel?.isGroupStart(step) == true) {
					AutoSizeEtx.dp(16F)
				} else {
					0
				}
				outRect.set(AutoSizeEtx.dp(4F), startSpace, 0, 0)
			}
		})
		val recyclerView = vBind.selectGroupContent
		val adapter = MultiTypeAdapter(object : SessionViewHolder.SessionClickListener {
			override fun onSessionClick(data: SelectSessionSt) {
				// The row itself is not changed here; selection state lives in the manager, and
				// the UI follows its count and index callbacks.
				selectionModel?.toggleSelect(data)
			}
		})
		// The fragment adds no items itself, so the list content comes from the manager holding
		// this adapter.
		selectionModel?.attachAdapter(adapter)
		// Each factory is keyed by the item class: String items render as section titles and
		// SelectSessionSt items as session rows.
		adapter.registerHolderFactory(StringHolderFactory(String::class.java))
			.registerHolderFactory(SelectSessionHolderFactory(SelectSessionSt::class.java))
		recyclerView.adapter = adapter
		// Catches up with any selection made before the view existed.
		vBind.selectedGroupTitleAllIcon.isSelected = selectionModel?.isAllSelected() ?: false
		// Set only after setup, so updateAllIconState has no effect until the views are ready.
		binding = vBind
		val inflateSpan = System.currentTimeMillis() - start
		EventTracker.instance.trackViewInflate(inflateSpan, RemoteTgGroupFragment::class.java.simpleName)
		// Applies the first overlay state, since no index callback may arrive on its own.
		updateEmptyView()
	}

	/**
	 * Flips the whole selection: if everything is selected, everything is deselected; otherwise
	 * everything is selected.
	 */
	private fun onSelectAllClicked(@Suppress("unused") view: View) {
		selectionModel?.also {
			val currentAllSelected = it.isAllSelected()
			it.selectAll(!currentAllSelected)
		}
	}

	private fun onSelectionStateChanged(@Suppress("unused") selected: Int) {
		updateEmptyView()
	}

	/**
	 * The count argument is ignored; the state is read again from the manager.
	 */
	private fun updateAllIconState(@Suppress("unused") selected: Int) {
		binding?.selectedGroupTitleAllIcon?.also {
			it.isSelected = selectionModel?.isAllSelected() ?: false
		}
	}

	// A non-zero state shows the empty view, state 1 with progress; state 0 hides it only when there is content
	private fun updateEmptyView() {
		// A missing manager counts as index 0; then isListEmpty() == false is false, so the
		// overlay shows without progress.
		val index = selectionModel?.getCurrentIndex() ?: 0
		val empty = emptyView
		if (index != 0) {
			empty?.also {
				it.visibility = View.VISIBLE
				// For example, index 2 shows the overlay without the spinner.
				it.showProgress(index == 1)
			}
		} else {
			if (selectionModel?.isListEmpty() == false) {
				empty?.visibility = View.GONE
			} else {
				empty?.also {
					it.visibility = View.VISIBLE
					it.showProgress(false)
				}
			}
		}
	}

	/**
	 * Builds title rows 40dp tall, bold at 16dp, with 12dp start, 16dp end and 8dp bottom padding.
	 */
	private class StringHolderFactory(cls: Class<*>) : ItemBinder(cls) {
		override fun createHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
			val context = parent.context
			val settingTitleView = SettingTitleView(context)
			settingTitleView.textView.setTextColorRes(R.color.windowBackgroundWhiteBlackText)
			settingTitleView.textView.setFakeBold(true)
			settingTitleView.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeEtx.dpf2(16F))

			val itemHeight = AutoSizeEtx.dp(40F)
			settingTitleView.layoutParams =
				ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight)

			settingTitleView.setPadding(
				AutoSizeEtx.dp(12F),
				0,
				AutoSizeEtx.dp(16F),
				AutoSizeEtx.dp(8F)
			)
			return TitleViewHolder(settingTitleView)
		}

		class TitleViewHolder(
			private val titleView: SettingTitleView
		) : SkinViewHolder(titleView) {

			fun bindTitle(data: String) {
				super.onBindData(data)
				titleView.setText(data)
			}

			/**
			 * The adapter passes Any?; the cast holds because this binder is registered only for
			 * String, and any other value would throw.
			 */
			public override fun onBindData(data: Any?) = bindTitle(data as String)
		}
	}

	private class SelectSessionHolderFactory(cls: Class<*>) : ItemBinder(cls) {
		override fun createHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
			return SessionViewHolder(parent)
		}
	}

	companion object
}
