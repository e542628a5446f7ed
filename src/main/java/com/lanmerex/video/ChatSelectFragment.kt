/*
 * Shows a selectable list of chats backed by a ChatSelectManager, which is taken from a Host
 * published on ServerBus. onCreate looks the Host up by the server_name argument and subscribes to
 * the manager's count and state changes. onViewCreated builds the search bar, the loading and
 * empty view and the list, then stores the binding, and onDestroy removes both subscriptions.
 * Count changes refresh the header title and select-all icon, while state changes refresh the
 * empty view. Without a Host, the screen still draws but stays empty and the clicks do nothing.
 */
package com.lanmerex.video

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanmerex.TmExApp.adapter.BaseViewHolder
import com.lanmerex.TmExApp.adapter.ItemBinder
import com.lanmerex.TmExApp.adapter.MultiTypeAdapter
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.explore.bean.ChatSelect
import com.lanmerex.life.ServerBus
import app.analytics2.EventTracker
import app.ui2.LayoutParamsFactory
import app.explore2.ChatSelectHolder
import app.explore2.ChatSelectManager
import app.explore2.SessionSelectManager
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.messenger.regular.databinding.FragmentTgGroupBinding
import org.telegram.ui.ActionBar.BaseFragment
import org.telegram.ui.Components.FlickerLoadingView
import org.telegram.ui.Components.StickerEmptyView

class ChatSelectFragment() : Fragment() {

  private var binding: FragmentTgGroupBinding? = null
  private var loadingView: FlickerLoadingView? = null
  private var emptyView: StickerEmptyView? = null

  private var serverBinder: ServerBus.Value? = null
  private var selectViewModel: ChatSelectManager? = null

  /**
   * Count updates reach the title only after onViewCreated has stored binding; earlier calls
   * change nothing.
   */
  private val countObserver: Observer<Int> = Observer {
    updateTitle(it)
  }

  /**
   * Called by the manager on state changes; it re-evaluates the empty view.
   */
  private val pickerCallback: (Int) -> Unit = {
    onCountChanged(it)
  }

  /**
   * Builds a ChatSelectHolder for every view type. It is registered for ChatSelect items when the
   * adapter is attached.
   */
  class ChatSelectHolderFactory(clazz: Class<*>) : ItemBinder(clazz) {
    override fun createHolder(root: ViewGroup, viewType: Int): BaseViewHolder {
      return ChatSelectHolder(root)
    }
  }

  interface Host {
    val viewModel: ChatSelectManager
    val selectionSource: SessionSelectManager

    fun openFragment(fragment: BaseFragment)
  }

  /**
   * The bundle should carry the server_name key that onCreate uses to find the Host.
   */
  constructor(bundle: Bundle) : this() {
    this.arguments = bundle
  }

  // Load state: 1 shows the progress, 0 shows the list or the empty view.
  private fun updateEmptyState() {
    // A missing manager counts as state 0 and then shows the empty view without progress. Any
    // state other than 0 or 1 does the same.
    when (selectViewModel?.loadStateValue ?: 0) {
      1 -> {
        emptyView?.visibility = View.VISIBLE
        emptyView?.showProgress(true)
      }

      0 -> {
        val picker = selectViewModel
        if (picker == null || picker.isEmpty()) {
          emptyView?.visibility = View.VISIBLE
          emptyView?.showProgress(false)
        } else {
          emptyView?.visibility = View.GONE
        }
      }

      else -> {
        emptyView?.visibility = View.VISIBLE
        emptyView?.showProgress(false)
      }
    }
  }

  private fun updateTitle(targetSize: Int) {
    binding?.apply {
      selectedGroupTitle.text =
        LocaleController.formatString("channel_selected", R.string.channel_selected, targetSize)
      // The select-all icon is selected only when the manager reports every item selected.
      selectedGroupTitleAllIcon.setSelected(selectViewModel?.hasAllSelected() ?: false)
    }
  }

  private fun onCountChanged(targetSize: Int) {
    updateEmptyState()
  }

  private fun onSearchClick(view: View) {
    val picker = selectViewModel ?: return
    serverBinder?.getValue<Host>()?.let {
      val fragment = GroupSelectSearchFragment().apply {
        setSelectionManager(picker)
      }
      it.openFragment(fragment)
    }
  }

  private fun onSelectAllClick(view: View) {
    selectViewModel?.apply {
      // Toggles: when everything is already selected this clears all, otherwise it selects all.
      selectAll(!hasAllSelected())
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Without server_name or a matching ServerBus entry, serverBinder and selectViewModel stay
    // null.
    val bindKey = arguments?.getString("server_name", null)
    bindKey?.let { serverBinder = ServerBus.getInstance().get(it) }
    val host = serverBinder?.getValue<Host>()
    selectViewModel = host?.viewModel
    selectViewModel?.let {
      it.observeCount(countObserver)
      it.addStateListener(pickerCallback)
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.fragment_tg_group, container, false)
  }

  override fun onDestroy() {
    super.onDestroy()
    selectViewModel?.apply {
      removeCountObserver(countObserver)
      removeStateListener(pickerCallback)
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    val start = System.currentTimeMillis()
    val binding = FragmentTgGroupBinding.bind(view)
    val cxt = binding.root.context
    val bg = GradientDrawable()
    bg.setColor(ContextCompat.getColor(cxt, R.color.groupcreate_spanBackground))
    bg.cornerRadius = AutoSizeEtx.dpf2(8F)
    binding.selectGroupSearchTouchRoot.background = bg
    ContextCompat.getDrawable(cxt, R.drawable.ic_explore_search)?.let {
      // The bounds keep the intrinsic size but shift the icon up by 1dp. SRC_IN then tints it with
      // the search text color.
      it.setBounds(0, -AutoSizeEtx.dp(1F), it.intrinsicWidth, it.intrinsicHeight - AutoSizeEtx.dp(1F))
      val filter = PorterDuffColorFilter(
        binding.selectGroupSearch.currentTextColor,
        PorterDuff.Mode.SRC_IN
      )
      it.colorFilter = filter
      binding.selectGroupSearch.setCompoundDrawables(it, null, null, null)
    }
    binding.selectGroupSearch.text = LocaleController.getString("Search", R.string.Search)
    binding.selectGroupCancel.text = LocaleController.getString("Cancel", R.string.Cancel)

    loadingView = FlickerLoadingView(cxt).also {
      it.setViewType(1)
    }

    // Starts hidden with progress on, and the loading view is inserted as its first child.
    // updateEmptyState at the end of onViewCreated sets the real visibility.
    emptyView = StickerEmptyView(cxt, loadingView!!, 1).apply {
      showProgress(true)
      visibility = View.GONE
      addView(loadingView!!, 0)
      binding.selectGroupContentRoot.addView(this, LayoutParamsFactory.createFrameParams(-1, -1F))
    }

    binding.selectedGroupTitle.text =
      LocaleController.formatString("channel_selected", R.string.channel_selected, 0)
    binding.selectedGroupTitleAll.text = LocaleController.getString("All", R.string.All)
    binding.selectedGroupTitleAllIcon.setSelected(false)
    binding.selectGroupSearchTouchRoot.setOnClickListener {
      onSearchClick(it)
    }
    binding.selectedGroupTitleAllRoot.setOnClickListener {
      onSelectAllClick(it)
    }
    binding.selectGroupContent.layoutManager = LinearLayoutManager(cxt, RecyclerView.VERTICAL, false)
    binding.selectGroupContent.addItemDecoration(
      GroupSelectFragment.SelectDividerDecoration(
        cxt,
        selectViewModel?.selectionFlags ?: emptyList()
      )
    )
    val adapter = MultiTypeAdapter(object : ChatSelectHolder.Listener {
      override fun onSelectClick(item: ChatSelect) {
        selectViewModel?.toggleSelect(item)
      }

      override fun isMuted(item: ChatSelect): Boolean {
        val store = selectViewModel?.messagesController ?: return false
        val chat = item.tlObject ?: return false
        // Returns false when there is no manager or the item has no tlObject. Otherwise the mute
        // state is checked for the negated chat id, with 0 as the second argument.
        return store.isDialogMuted(-chat.id.toLong(), 0)
      }
    })
    selectViewModel?.applyUpdate(adapter)
    binding.selectGroupContent.setAdapter(
        adapter.registerHolderFactory(ChatSelectHolderFactory(ChatSelect::class.java))
    )
    // Set directly because countObserver cannot update the title until binding is stored below.
    binding.selectedGroupTitle.text =
      LocaleController.formatString(
        "channel_selected",
        R.string.channel_selected,
        selectViewModel?.getSelectedCount() ?: 0
      )
    binding.selectedGroupTitleAllIcon.setSelected(selectViewModel?.hasAllSelected() ?: false)
    // From here on, updateTitle can reach the views.
    this.binding = binding
    // Measures the setup since the start of onViewCreated and reports it with the class name.
    val duration = System.currentTimeMillis() - start
    EventTracker.trackViewInflate(duration, ChatSelectFragment::class.java.simpleName)
    updateEmptyState()
  }

  companion object {
  }
}
