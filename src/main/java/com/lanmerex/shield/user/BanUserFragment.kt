/*
 * Shows the current account's banned units in a list, with an unban action on each row. The view
 * model is created on first use for currentAccount, bound to a MultiTypeAdapter in initViews, and
 * reloaded whenever NotificationCenter posts userConfigUpdate. The observer is added in
 * onFragmentCreate and removed in onFragmentDestroy, so those two calls must stay paired. Each
 * unban click goes to the view model with a listener. That listener shows a spinner that cannot be
 * cancelled while the request runs. When the request ends, it shows the empty view only if the
 * adapter has no items.
 */
package com.lanmerex.shield.user

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanmerex.TmExApp.adapter.BaseViewHolder
import com.lanmerex.TmExApp.adapter.ItemBinder
import com.lanmerex.TmExApp.adapter.MultiTypeAdapter
import com.lanmerex.TmExApp.maze.suspect.ListContentFragmentTg
import com.lanmerex.label_manage.BannedUnitInfo
import app.ban.ui.BannedUnitDomain
import app.ban.ui.BannedUnitViewHolder
import app.ui2.LifecycleListener
import org.telegram.messenger.LocaleController
import org.telegram.messenger.NotificationCenter
import org.telegram.messenger.R
import org.telegram.ui.ActionBar.ActionBar
import org.telegram.ui.ActionBar.AlertDialog
import org.telegram.ui.ActionBar.Theme

class BanUserFragment : ListContentFragmentTg(), NotificationCenter.NotificationCenterDelegate {
  /**
   * Built on first access rather than at construction, so it uses the currentAccount that is set
   * by then.
   */
  private val viewModel by lazy { BannedUnitDomain(currentAccount) }

  /**
   * Returns true whatever the list holds.
   */
  override fun hasMore(): Boolean {
    return true
  }

  override fun initViews(context: Context) {
    container?.setBackgroundColor(ContextCompat.getColor(context, R.color.windowBackgroundGray))
    contentLayout?.apply {
      setEnableLoadMore(false)
      setEnableRefresh(false)
      setNoMoreData(true)
    }
    footer?.apply {
      setNothingText("")
    }
    // The empty view starts hidden. BanUserProgressListener.onEnd later decides from the adapter's
    // item count whether to show it.
    emptyView?.apply {
      setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite))
      title.visibility = View.VISIBLE
      title.text = LocaleController.getString("NoUserBanned", R.string.NoUserBanned)
      subtitle.visibility = View.GONE
      visibility = View.GONE
      showProgress(false)
    }
    recyclerView?.apply {
      layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
      // The adapter receives userListener. The view model is bound to it before the holder factory
      // is registered.
      val adapter = MultiTypeAdapter(userListener)
      viewModel.bindAdapter(adapter)
      // Data of class BannedUnitInfo is mapped to BannedUnitHolder rows.
      adapter.registerHolderFactory(
        BannedUnitHolderFactory(
          adapter,
          BannedUnitInfo::class.java
        )
      )
      setAdapter(adapter)
    }
    resetRefreshState()
  }

  override fun createActionBar(context: Context): ActionBar {
    return super.createActionBar(context).apply {
      setAllowOverlayTitle(true)
      setTitle(LocaleController.getString(R.string.shield_user_page_title))
      setBackButtonImage(R.drawable.ic_ab_back)
      setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
        override fun onItemClick(id: Int) {
          when (id) {
            -1 -> {
              finishFragment()
            }
          }
        }
      })
    }
  }

  override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
    // Any user config update for this account causes a full reload of the banned units.
    if (id == NotificationCenter.userConfigUpdate) {
      viewModel.loadBannedUnits()
    }
  }

  override fun onFragmentCreate(): Boolean {
    // Must be matched by removeObserver in onFragmentDestroy, or NotificationCenter keeps
    // delivering to a finished fragment.
    NotificationCenter.getInstance(currentAccount).addObserver(
      this,
      NotificationCenter.userConfigUpdate
    )
    return super.onFragmentCreate()
  }

  override fun onFragmentDestroy() {
    super.onFragmentDestroy()
    NotificationCenter.getInstance(currentAccount).removeObserver(
      this,
      NotificationCenter.userConfigUpdate
    )
  }

  /**
   * Each click builds a new BanUserProgressListener, so every unban request gets its own spinner
   * dialog.
   */
  private val userListener = object : BannedUnitViewHolder.BannedUnitActions {
    override fun onUnbanClick(bannedUnitInfo: BannedUnitInfo) {
      viewModel.unbanUnit(bannedUnitInfo, BanUserProgressListener(this@BanUserFragment))
    }
  }

  /**
   * Passes the adapter on to each holder so the holder can compare its position with the item
   * count.
   */
  private class BannedUnitHolderFactory(
    private val adapter: MultiTypeAdapter, clazz: Class<*>
  ) : ItemBinder(clazz) {
    override fun createHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
      return BannedUnitHolder(parent, adapter)
    }
  }

  private class BannedUnitHolder(group: ViewGroup, private val adapter: MultiTypeAdapter) :
    BannedUnitViewHolder(group) {
    init {
      itemView.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite))
    }

    /**
     * For example, with 3 items the row at position 2 hides its divider, while rows 0 and 1 show
     * theirs.
     */
    override fun bindData(data: BannedUnitInfo) {
      super.bindData(data)
      // The last row has no divider below it
      binding.bannedDivider.visibility =
        if (adapterPosition == adapter.itemCount - 1) View.GONE else View.VISIBLE
    }

    /**
     * The cast fails for any data that is not a BannedUnitInfo. The factory registration is what
     * limits this holder to that class.
     */
    override fun onBindData(any: Any?) {
      bindData(any as BannedUnitInfo)
    }
  }

  private class BanUserProgressListener(private val fragment: BanUserFragment) :
    LifecycleListener {

    /**
     * Taken from the fragment's context when the listener is built. If there is no context, this
     * is null and the show and dismiss calls are skipped.
     */
    private val progressDialog =
      fragment.context?.let { AlertDialog(it, AlertDialog.ALERT_TYPE_SPINNER).apply { setCanCancel(false) } }

    override fun onEnd() {
      progressDialog?.dismiss()
      val adapter = fragment.recyclerView?.adapter
      // A missing adapter counts the same as an empty list.
      if (adapter == null || adapter.itemCount == 0) {
        fragment.emptyView?.apply {
          visibility = View.VISIBLE
          showProgress(false)
        }
      } else {
        fragment.emptyView?.apply {
          showProgress(false)
          visibility = View.GONE
        }
      }
    }

    override fun onStart() {
      progressDialog?.show()
    }
  }
}
