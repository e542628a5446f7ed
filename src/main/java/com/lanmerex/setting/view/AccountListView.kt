/*
 * Shows the signed-in accounts in a panel whose height grows and shrinks as setExpanded opens or
 * closes it. The outer frame measures its single AccountListContent child against a height cap,
 * then clips its own height to extendHeight. extendHeight is either set at once or driven by an
 * ObjectAnimator through setExtendHeight, and each change requests a new layout. The inner content
 * stacks a RecyclerView of accounts above an add-account cell. It reloads on attach and on the
 * refreshSettingAccount notification, and passes clicks to one OnAccountClickListener.
 */
package com.lanmerex.setting.view

import app.account2.AddAccountView
import app.account2.SettingAccountAdapter
import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.Keep
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanmerex.common.AutoSizeEtx
import app.ui2.LayoutParamsFactory
import org.telegram.group.R
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.NotificationCenter
import org.telegram.messenger.UserConfig
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.ActionBar.ThemeDescription
import skin.support.widget.SkinCompatFrameLayout
import app.ui2.SkinHelper
import skin.widget.BaseLinearLayout
import kotlin.math.abs
import kotlin.math.max

class AccountListView(context: Context) : SkinCompatFrameLayout(context) {
	/**
	 * Whether the panel should show its content; setExpanded is the only place that changes it.
	 */
	private var expanded = false

	private val contentView: AccountListContent

	/**
	 * The height the current or last change was heading to, compared so that a repeated request
	 * for the same target does not restart the animation.
	 */
	private var lastTargetHeight = 0

	/**
	 * Upper bound on this view's measured height in the AT_MOST and UNSPECIFIED cases; 0 hides the
	 * panel even though the content is still measured.
	 */
	private var extendHeight = 0

	/**
	 * Non-null while an animation exists; onAnimationEnd clears it, and Android also calls that
	 * after cancel.
	 */
	private var heightAnimator: ObjectAnimator? = null

	/**
	 * The listener is stored on the content, which calls it for both account rows and the add
	 * cell.
	 */
	fun setOnAccountClickListener(listener: OnAccountClickListener?) {
		contentView.onAccountClickListener = listener
	}

	init {
		contentView = AccountListContent(context)
		// Created before addView so that onViewAdded accepts it; wrap-content height with bottom
		// gravity keeps the content's bottom edge aligned when the frame is shorter than it.
		addView(contentView, LayoutParamsFactory.createFrameGravityMargins(-1, -2f, Gravity.BOTTOM, 0f, 0f, 0f, 0f))
	}

	/**
	 * Uses the content's last measured height, so it is only current after a measure pass; a 300px
	 * content with no margins gives 300 when expanded and 0 when collapsed.
	 */
	private val targetHeight: Int
		get()= if (expanded) {
			contentView.measuredHeight + (contentView.layoutParams as LayoutParams).run {
				topMargin + bottomMargin
			}
		} else {
			0
		}

	internal fun refresh() {
		contentView.refreshAdapter()
	}

	fun addThemeDescriptions(array: ArrayList<ThemeDescription>) {
		array.add(ThemeDescription(contentView.realContent, 0, arrayOf<Class<*>>(SettingCompatDrawerUserCell::class.java), arrayOf("textView"), null, null, null, Theme.key_chats_menuItemText))
	}

	/**
	 * Without animation the height jumps straight to the target; with animation it moves from the
	 * current measured height, and a request for the target already being animated to is ignored.
	 */
	fun setExpanded(expanded: Boolean, animated: Boolean = false) {
		if (expanded == this.expanded) {
			return
		}
		this.expanded = expanded
		val targetHeight = targetHeight
		if (!animated) {
			lastTargetHeight = targetHeight
			heightAnimator?.cancel()
			setExtendHeight(targetHeight)
		} else if (heightAnimator?.isRunning == true && lastTargetHeight == targetHeight) {
			return
		} else {
			heightAnimator?.cancel()
			lastTargetHeight = targetHeight
			// Animates through setExtendHeight, looked up by the property name
			heightAnimator = ObjectAnimator.ofInt(this, "ExtendHeight", measuredHeight, lastTargetHeight).apply {
				// Half a millisecond per pixel of travel: going from 0 to 300px lasts 150ms.
				duration = (max(0, abs(lastTargetHeight - measuredHeight)) / 2f).toLong()
				addListener(object : Animator.AnimatorListener {
					override fun onAnimationStart(animation: Animator) {

					}

					override fun onAnimationEnd(animation: Animator) {
						// Dropping the reference lets the next onMeasure treat the height as
						// settled.
						heightAnimator = null
					}

					override fun onAnimationCancel(animation: Animator) {

					}

					override fun onAnimationRepeat(animation: Animator) {

					}

				})
			}
			heightAnimator?.start()
		}
	}

	override fun onDetachedFromWindow() {
		super.onDetachedFromWindow()
		// Stops the animation so it no longer calls setExtendHeight on a detached view.
		heightAnimator?.cancel()
	}

	override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
		var heightMeasureSpec = heightMeasureSpec
		val width = MeasureSpec.getSize(widthMeasureSpec)
		val widthMode = MeasureSpec.getMode(widthMeasureSpec)
		val height = MeasureSpec.getSize(heightMeasureSpec)
		val heightMode = MeasureSpec.getMode(heightMeasureSpec)
		// The panel only takes a width when it is given an exact one; otherwise it reports 0 wide.
		val widthLimit = if (widthMode == MeasureSpec.EXACTLY) width else 0
		if (contentView.visibility == GONE) {
			setMeasuredDimension(widthLimit, 0)
			return
		}
		val contentLp = contentView.layoutParams as LayoutParams
		var heightLimit = if (heightMode == MeasureSpec.UNSPECIFIED) {
			// With no height constraint, the screen height minus the child's margins serves as the
			// bound.
			AndroidUtilities.displaySize.y - contentLp.topMargin - contentLp.bottomMargin
		} else {
			(height - paddingTop - paddingBottom - contentLp.topMargin - contentLp.bottomMargin).coerceAtLeast(0)
		}
		// Never taller than maxHeight, so the weighted RecyclerView gets limited room and scrolls
		// inside it.
		heightLimit = heightLimit.coerceAtMost(maxHeight)

		heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightLimit, MeasureSpec.AT_MOST)

		contentView.measure(getChildMeasureSpec(widthMeasureSpec, paddingLeft + paddingRight + contentLp.leftMargin + contentLp.rightMargin, contentView.layoutParams.width), heightMeasureSpec)

		// Read after measuring the child so that it reflects the new content height.
		val targetHeight = targetHeight

		// If the content size changes mid-animation, the animation is dropped and the height jumps
		// to the new target. When idle and expanded, a content size change, such as an added
		// account row, is followed directly.
		if (heightAnimator?.isRunning == true) {
			if (lastTargetHeight != targetHeight) {
				heightAnimator?.cancel()
				lastTargetHeight = targetHeight
				extendHeight = targetHeight
			}
		} else {
			if (expanded && lastTargetHeight != targetHeight) {
				lastTargetHeight = targetHeight
				extendHeight = targetHeight
			}
		}

		if (heightAnimator?.isRunning == true) {
			if (lastTargetHeight != 0 && lastTargetHeight != contentView.measuredHeight) {
				setExpanded(true, true)
			}
		}

		// AT_MOST and UNSPECIFIED clip the wrapped content height to extendHeight, so a collapsed
		// panel reports 0 and an animating one reports the current animated value; EXACTLY ignores
		// it.
		if (heightMode == MeasureSpec.AT_MOST) {
			val measuredHeight = (contentView.measuredHeight + paddingTop + paddingBottom + contentLp.topMargin + contentLp.bottomMargin).coerceAtMost(height).coerceAtMost(extendHeight)
			setMeasuredDimension(widthLimit, measuredHeight)
		} else if (heightMode == MeasureSpec.EXACTLY) {
			setMeasuredDimension(widthLimit, height)
		} else {
			val measuredHeight = (contentView.measuredHeight + paddingTop + paddingBottom + contentLp.topMargin + contentLp.bottomMargin).coerceAtMost(extendHeight)
			setMeasuredDimension(widthLimit, measuredHeight)
		}
	}

	override fun onViewAdded(child: View?) {
		super.onViewAdded(child)

		if (child != contentView) {
			// The frame's layout math assumes exactly one child, the content view.
			throw RuntimeException("only enable content view")
		}
	}

	/**
	 * Kept so code shrinking does not remove or rename it, since ObjectAnimator finds this setter
	 * by reflection under the name ExtendHeight.
	 */
	@Keep
	fun setExtendHeight(height: Int) {
		// Skipping equal values avoids a layout request when an animation frame repeats the same
		// value.
		if (extendHeight == height) {
			return
		}
		extendHeight = height
		requestLayout()
	}

	class AccountListContent(context: Context) : BaseLinearLayout(context), NotificationCenter.NotificationCenterDelegate {

		/**
		 * Captured once, so the observer is added to and removed from the same NotificationCenter
		 * instance even if the selected account changes later.
		 */
		val account = UserConfig.selectedAccount

		private val adapter: AccountAdapter = AccountAdapter()

		val realContent: RecyclerView

		var onAccountClickListener: OnAccountClickListener? = null

		/**
		 * Still null while the adapter's own init runs, because the adapter is created before the
		 * init block assigns this; the safe calls cover that.
		 */
		var addCell: AddAccountView?

		init {
			orientation = VERTICAL

			realContent = LayoutInflater.from(context).inflate(R.layout.view_account_content_list, this, false) as RecyclerView

			realContent.overScrollMode = RecyclerView.OVER_SCROLL_NEVER

			// Zero height with weight 1 gives the list whatever height remains after the add cell
			// below it.
			addView(realContent, LayoutParamsFactory.createLinearParams(-1, 0).apply {
				weight = 1f
			})

			realContent.run {
				layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
			}

			adapter.setListener(object : SettingAccountAdapter.OnAccountClickListener {
				override fun onAccountClick(position: Int, id: Int) {
					// 0: an account row was clicked, 1: the add row was clicked
					when (position) {
						0 -> {
							onAccountClickListener?.onAccountClick(this@AccountListContent, id)
						}

						1 -> {
							onAccountClickListener?.onAddClick(this@AccountListContent)
						}

						else -> Unit
					}
				}
			})

			addCell = AddAccountView(context)

			SkinHelper.applySkin(LayoutInflater.from(context), addCell)

			addView(addCell, LayoutParamsFactory.createLinearParams(-1, -2))

			// This path passes the add cell itself as the view, while the adapter path passes the
			// content.
			addCell?.setOnClickListener {
				onAccountClickListener?.onAddClick(it)
			}
		}

		/**
		 * The first call attaches the adapter; later calls only redraw its rows.
		 */
		internal fun refreshAdapter() {
			if (realContent.adapter != adapter) {
				realContent.adapter = adapter
			} else {
				adapter.notifyDataSetChanged()
			}
		}

		override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
			if (id == NotificationCenter.refreshSettingAccount) {
				adapter.reloadAccounts()
			}
		}

		override fun onAttachedToWindow() {
			super.onAttachedToWindow()

			NotificationCenter.getInstance(account).addObserver(this, NotificationCenter.refreshSettingAccount)

			// Reloads on every attach because notifications sent while detached were not received.
			adapter.reloadAccounts()
		}

		override fun onDetachedFromWindow() {
			super.onDetachedFromWindow()

			NotificationCenter.getInstance(account).removeObserver(this, NotificationCenter.refreshSettingAccount)
		}

		inner class AccountAdapter : SettingAccountAdapter() {
			private var accounts: ArrayList<Int> = ArrayList()

			init {
				reloadAccounts()
			}

			/**
			 * Scans slots 0 to 9 and keeps the activated ones; only a change in which slots are
			 * active, or in their order, replaces the list, otherwise the old list stays.
			 */
			fun reloadAccounts() {
				val accounts = ArrayList<Int>()

				for (a in 0 until 10) {
					if (UserConfig.getInstance(a).isClientActivated) {
						accounts.add(a)
					}
				}

				if (accounts.sortedBy { UserConfig.getInstance(it).loginTime } == this.accounts) {
					return
				}

				// Oldest login first
				accounts.sortWith(Comparator { o1: Int?, o2: Int? ->
					val l1 = UserConfig.getInstance(o1!!).loginTime
					val l2 = UserConfig.getInstance(o2!!).loginTime

					if (l1 > l2) {
						return@Comparator 1
					}

					if (l1 < l2) {
						return@Comparator -1
					}

					0
				})

				// The list is swapped whole, then the add cell's count and the rows are refreshed
				// from it.
				this.accounts = accounts

				addCell?.updateAccountCount()

				notifyDataSetChanged()
			}

			/**
			 * Maps a row index to the account slot number, so row 0 is the account with the oldest
			 * loginTime.
			 */
			override fun getAccountId(index: Int): Int {
				return accounts[index]
			}

			override fun getItemCount(): Int {
				return accounts.size
			}
		}
	}

	companion object {
		/**
		 * Cap applied in onMeasure, computed once from AutoSizeEtx.dp values summing to 48 × 3 +
		 * 28 + 48 = 220.
		 */
		private val maxHeight = AutoSizeEtx.dp(48f) * 3 + AutoSizeEtx.dp(28f) + AutoSizeEtx.dp(48f)
	}

	interface OnAccountClickListener {
		/**
		 * view is the list content for a row click; account is the slot number from getAccountId.
		 */
		fun onAccountClick(view: View, account: Int)

		/**
		 * view is the content when the adapter reports an add click, or the add cell when it is
		 * tapped directly.
		 */
		fun onAddClick(view: View)
	}
}
