/*
 * Shows a settings card for the account selected at construction: its avatar, display name, public
 * @username and emoji status. The card also has an expand arrow and an emoji-status picker popup.
 * setUser fills the views and then calls updateEmojiStatus, which picks the drawable shown to the
 * right of the name. While the card is attached, it listens for emoji loading and for status
 * changes of that account, and it refreshes itself when the shown user's status changes. Clicks
 * and expand toggles go out through AccountClickListener, which also supplies the fragment the
 * picker needs.
 */
package accountview

import android.animation.Animator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.common.DensityUtils
import com.lanmerex.common.AutoSizeEtx
import kotlin.jvm.internal.Ref
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.DialogObject
import org.telegram.messenger.MessagesController
import org.telegram.messenger.NotificationCenter
import org.telegram.messenger.SharedConfig
import org.telegram.messenger.UserConfig
import org.telegram.messenger.UserObject
import org.telegram.messenger.regular.databinding.ViewSettingAccountBinding
import org.telegram.tgnet.TLRPC
import org.telegram.tgnet.tl.TL_stars
import org.telegram.ui.ActionBar.BaseFragment
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.Cells.AnimatedStatusView
import org.telegram.ui.Components.AnimatedEmojiDrawable
import org.telegram.ui.Components.AvatarDrawable
import org.telegram.ui.Components.Premium.PremiumGradient
import org.telegram.ui.Components.Reactions.ReactionsLayoutInBubble
import org.telegram.ui.SelectAnimatedEmojiDialog
import org.telegram.ui.Stars.StarGiftSheet
import org.telegram.ui.Stars.StarsController
import skin.support.constraint.SkinCompatConstraintLayout

class AccountCardView @JvmOverloads constructor(
    context: Context
) : SkinCompatConstraintLayout(context), NotificationCenter.NotificationCenterDelegate {
    /**
     * Inflated with this card as the parent, so the layout's views become children of the card
     * itself.
     */
    private val binding = ViewSettingAccountBinding.inflate(LayoutInflater.from(context), this)

    var onAccountClickListener: AccountClickListener? = null

    @JvmField
    var user: TLRPC.User? = null

    private var isExpanded = false
    private var expandAnimator: ObjectAnimator? = null

    /**
     * Read once at construction, so the observers, gift lookups and status updates keep using this
     * account even if the selected account changes later.
     */
    private val accountId = UserConfig.selectedAccount

    private val avatarDrawable = AvatarDrawable()
    /**
     * Used as the right drawable of accountName, with a 20dp size. updateEmojiStatus swaps its
     * content, and it is also the picker's scrim.
     */
    private val emojiDrawable = AnimatedEmojiDrawable.SwapAnimatedEmojiDrawable(binding.accountName, DensityUtils.dp(20))

    /**
     * Pinned at the top-left corner at first. showEmojiDialog moves it over the name's drawable so
     * that animateChange plays where the emoji is drawn.
     */
    private var statusView = AnimatedStatusView(context, 20, 60)
    /**
     * Non-null only while the picker popup is open. This blocks a second picker and stops name
     * clicks from going through meanwhile.
     */
    private var emojiWindow: SelectAnimatedEmojiDialog.SelectAnimatedEmojiDialogWindow? = null

    init {
        val layoutParams = ConstraintLayout.LayoutParams(DensityUtils.dp(20), DensityUtils.dp(20))
        layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
        layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
        addView(statusView, layoutParams)
        statusView.setColor(Theme.getColor(Theme.key_profile_verifiedBackground))

        setPadding(
            AutoSizeEtx.dp(16f),
            0,
            AutoSizeEtx.dp(16f),
            0
        )

        binding.accountAvatar.setRoundRadius(AutoSizeEtx.dp(40f))

        binding.accountName.apply {
            setFakeBold(true)
            setWidthWrapContent(true)
            setTextSize(24)
            setMaxLines(1)
            setEllipsizeByGradient(24)
            setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText))
            setRightDrawable(emojiDrawable)
        }

        avatarDrawable.setProfile(true)

        // setExpanded updates isExpanded before it returns, so the listener always receives the
        // new state.
        binding.accountExpend.setOnClickListener {
            setExpanded(!isExpanded, true)
            onAccountClickListener?.onExpandChanged(it, isExpanded)
        }

        binding.accountAvatar.setOnClickListener {
            onAccountClickListener?.onAvatarClick(it, user)
        }

        binding.accountName.setOnClickListener {
            // Name clicks go through only when isMaybeClick is false and no picker is open.
            if (!binding.accountName.isMaybeClick) {
                if (emojiWindow != null) {
                    return@setOnClickListener
                }
                onAccountClickListener?.onNameClick(it, user)
            }
        }

        binding.accountName.setRightDrawableOnClick {
            showEmojiDialog()
        }

        binding.accountDes.setOnClickListener {
            onAccountClickListener?.onDescriptionClick(it, user)
        }
        setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite))
    }

    /**
     * Does nothing if the state is unchanged. An animated change rotates from the arrow's current
     * angle, so reversing mid-animation continues from where it stopped. isExpanded changes right
     * away, not when the animation ends.
     */
    fun setExpanded(expand: Boolean, animate: Boolean = false) {
        if (isExpanded == expand) return

        if (animate) {
            // Cancelling makes the old animator call its own end listener, which clears
            // expandAnimator. The new animator is assigned only after that, so the field ends up
            // holding the new one.
            expandAnimator?.cancel()
            val animator = if (expand) {
                ObjectAnimator.ofFloat(
                    binding.accountExpend,
                    "rotation",
                    binding.accountExpend.rotation,
                    180f
                )
            } else {
                ObjectAnimator.ofFloat(
                    binding.accountExpend,
                    "rotation",
                    binding.accountExpend.rotation,
                    0f
                )
            }

            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    expandAnimator = null
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })

            animator.duration = 150
            animator.start()
            expandAnimator = animator
        } else {
            // A jump without animation still cancels any running rotation, so it cannot overwrite
            // the angle afterwards.
            expandAnimator?.cancel()
            binding.accountExpend.rotation = if (expand) 180f else 0f
        }

        isExpanded = expand
    }

    /**
     * Opens the emoji-status picker under the name. It refuses while a picker is open, while the
     * app is locked, when the listener gives no fragment, or when the name has no right drawable.
     */
    fun showEmojiDialog() {
        if (emojiWindow != null) return
        if (SharedConfig.appLocked) return
        val parentFragment = onAccountClickListener?.getFragment() ?: return
        // A one-element holder, so the dialog's callback can reach the window that is only created
        // after the dialog.
        val window = arrayOfNulls<SelectAnimatedEmojiDialog.SelectAnimatedEmojiDialogWindow>(1)
        val userConfig = UserConfig.getInstance(accountId)
        val user = userConfig.currentUser
        val x = Ref.IntRef()
        val drawable = binding.accountName.rightDrawable ?: return

        emojiDrawable.play()

        val bounds = AndroidUtilities.rectTmp2
        bounds.set(drawable.bounds)
        // Lifts the popup by the distance from the drawable's vertical center to the name's
        // bottom, plus 16dp. For example, a 60px-tall name with the center at 30 gives -30 minus
        // 16dp.
        val yOffset = -(binding.accountName.height - bounds.centerY()) - DensityUtils.dp(16)
        // Uses the smaller of 324dp and 95% of the screen width. At density 3 on a 1080px screen,
        // that is min(972, 1026) = 972.
        val popupWidth =
            Math.min(AndroidUtilities.dp(324f).toFloat(), AndroidUtilities.displaySize.x * 0.95f)
                .toInt()

        // Starts at the drawable's horizontal center. If the space from the name's left edge to
        // the card's right edge is narrower than the popup, x grows by the shortfall. For example,
        // width 1000, left 100 and popup 972 give 900 < 972, so x += 72.
        x.element = bounds.left + bounds.width() / 2
        if (this.width - binding.accountName.left < popupWidth) {
            x.element += popupWidth - this.width + binding.accountName.left
        }

        // Centers statusView over the drawable, using the size difference between the two
        // horizontally; vertically the drawable sits centered in the name, moved by its top.
        statusView.translate(
            binding.accountName.x + binding.accountName.rightDrawableX - (statusView.width - bounds.width()) / 2,
            binding.accountName.y + bounds.top + (binding.accountName.height - bounds.height()) / 2
        )

        val dialog: SelectAnimatedEmojiDialog = object : SelectAnimatedEmojiDialog(
            parentFragment,
            context,
            true,
            x.element,
            0,
            null
        ) {
            override fun onEmojiSelected(
                view: View?,
                emoji: Long?,
                document: TLRPC.Document?,
                gift: TL_stars.TL_starGiftUnique?,
                timestamp: Int?
            ) {
                // A null emoji clears the status. A gift gives a collectible status, and anything
                // else gives a document-based status. In both cases, a timestamp sets flag bit 1
                // and the until time.
                val statusToSet: TLRPC.EmojiStatus
                if (emoji == null) {
                    statusToSet = TLRPC.TL_emojiStatusEmpty()
                } else {
                    if (gift != null) {
                        // If the gift is among the user's star gifts and the counter is still
                        // below 2, the counter is raised and the wear sheet opens. The popup then
                        // closes and the method returns without updating the status.
                        val giftUnique = StarsController.getInstance(accountId).findUserStarGift(gift.id)
                        // The wear page for an owned gift is shown at most twice
                        if (giftUnique != null && MessagesController.getGlobalMainSettings()
                                .getInt("statusgiftpage", 0) < 2
                        ) {
                            MessagesController.getGlobalMainSettings().edit().putInt(
                                "statusgiftpage",
                                MessagesController.getGlobalMainSettings().getInt("statusgiftpage", 0) + 1
                            ).apply()
                            StarGiftSheet(
                                context,
                                accountId,
                                UserConfig.getInstance(accountId).getClientUserId(),
                                null
                            )
                                .set(giftUnique, null)
                                .setupWearPage()
                                .show()
                            // emojiWindow is cleared before dismiss, and the window's dismiss
                            // override clears it again, so every close path leaves it null.
                            if (window[0] != null) {
                                emojiWindow = null
                                window[0]!!.dismiss()
                            }
                            return
                        }

                        val uniqueStatus = TLRPC.TL_inputEmojiStatusCollectible()
                        statusToSet = uniqueStatus
                        uniqueStatus.collectible_id = gift.id
                        if (timestamp != null) {
                            uniqueStatus.flags = uniqueStatus.flags or 1
                            uniqueStatus.until = timestamp
                        }
                    } else {
                        val status = TLRPC.TL_emojiStatus()
                        statusToSet = status
                        status.document_id = emoji
                        if (timestamp != null) {
                            status.flags = status.flags or 1
                            status.until = timestamp
                        }
                    }
                }
                // The gift is passed along with the status, and it is null for plain emoji or for
                // clearing.
                parentFragment.messagesController.updateEmojiStatus(statusToSet, gift)
                if (emoji != null) {
                    // Clearing the status sends the update but plays no status animation.
                    statusView.animateChange(ReactionsLayoutInBubble.VisibleReaction.fromCustomEmoji(emoji))
                }
                if (window[0] != null) {
                    emojiWindow = null
                    window[0]!!.dismiss()
                }
            }
        }

        // The expiry hint is shown only when the current status has an until time above zero.
        if (user != null && DialogObject.getEmojiStatusUntil(user.emoji_status) > 0) {
            dialog.setExpireDateHint(DialogObject.getEmojiStatusUntil(user.emoji_status))
        }

        // Only an animated emoji gives a preselected document id. The premium star or an empty
        // drawable leaves nothing selected.
        val documentId: Long? = if (emojiDrawable.getDrawable() is AnimatedEmojiDrawable) {
            (emojiDrawable.drawable as AnimatedEmojiDrawable).getDocumentId()
        } else {
            null
        }

        dialog.setSelected(documentId)
        dialog.setSaveState(1)
        dialog.setScrimDrawable(emojiDrawable, binding.accountName)

        val floatingWindow: SelectAnimatedEmojiDialog.SelectAnimatedEmojiDialogWindow = object :
            SelectAnimatedEmojiDialog.SelectAnimatedEmojiDialogWindow(dialog, -2, -2) {
            // Covers dismissals that come from the window itself, such as a tap outside, so a new
            // picker can be opened afterwards.
            override fun dismiss() {
                super.dismiss()
                emojiWindow = null
            }
        }
        window[0] = floatingWindow

        floatingWindow.showAsDropDown(binding.accountName, 0, yOffset, Gravity.TOP)
        floatingWindow.dimBehind()
        // Set only after the window is shown; until then the guard at the top of this method does
        // not block reentry.
        emojiWindow = floatingWindow
    }

    /**
     * Tints both the name's drawable and the overlay statusView with the verified-badge theme
     * color.
     */
    @JvmName("refreshColors")
    fun refreshColors() {
        val verifiedColor = Theme.key_profile_verifiedBackground
        emojiDrawable.setColor(Theme.getColor(verifiedColor))
        statusView.setColor(Theme.getColor(verifiedColor))
    }

    /**
     * Precedence: a custom emoji status first, then the premium star for premium users, then
     * nothing. Padding is 4dp for emoji and 6dp for the star, and the drawable is drawn outside
     * the text bounds only when one is present. A null user just clears the drawable.
     */
    private fun updateEmojiStatus() {
        val currentUser = user
        if (currentUser == null) {
            emojiDrawable.set(null as android.graphics.drawable.Drawable?, true)
            return
        }

        val emoji = UserObject.getEmojiStatusDocumentId(currentUser)
        if (emoji != null) {
            binding.accountName.setDrawablePadding(DensityUtils.dp(4))
            emojiDrawable.set(emoji, true)
            binding.accountName.setRightDrawableOutside(true)
        } else if (MessagesController.getInstance(accountId).isPremiumUser(currentUser)) {
            binding.accountName.setDrawablePadding(DensityUtils.dp(6))
            emojiDrawable.set(
                PremiumGradient.getInstance().premiumStarDrawableMini,
                true
            )
            binding.accountName.setRightDrawableOutside(true)
        } else {
            emojiDrawable.set(null as android.graphics.drawable.Drawable?, true)
            binding.accountName.setRightDrawableOutside(false)
        }
        refreshColors()
    }

    /**
     * Re-reads the theme colors set in init, so a skin change recolors the background, name text
     * and emoji tints.
     */
    override fun applySkin() {
        super.applySkin()
        setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite))
        binding.accountName.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText))
        refreshColors()
    }

    /**
     * A loaded emoji only needs the name redrawn. A status update replaces user only when the ids
     * match, and then refreshes just the status drawable, not the name or avatar.
     */
    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (id == NotificationCenter.emojiLoaded) {
            binding.accountName.invalidate()
        } else if (id == NotificationCenter.userEmojiStatusUpdated) {
            val updatedUser = args[0] as? TLRPC.User ?: return
            val currentUser = user
            if (currentUser != null && updatedUser.id == currentUser.id) {
                user = updatedUser
                updateEmojiStatus()
            }
        }
    }

    /**
     * Registrations are paired with the removals in onDetachedFromWindow, so the card gets
     * notifications only while it is attached.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        emojiDrawable.attach()
        NotificationCenter.getGlobalInstance().addObserver(this, NotificationCenter.emojiLoaded)
        NotificationCenter.getInstance(accountId)
            .addObserver(this, NotificationCenter.userEmojiStatusUpdated)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        emojiDrawable.detach()
        NotificationCenter.getGlobalInstance().removeObserver(this, NotificationCenter.emojiLoaded)
        NotificationCenter.getInstance(accountId)
            .removeObserver(this, NotificationCenter.userEmojiStatusUpdated)
    }

    @SuppressLint("SetTextI18n")
    fun setUser(user: TLRPC.User?) {
        this.user = user
        if (user == null) {
            binding.accountAvatar.setImageDrawable(null)
            binding.accountName.setText("")
            binding.accountDes.text = ""
        } else {
            avatarDrawable.setInfo(user)
            binding.accountAvatar.setForUserOrChat(user, avatarDrawable)
            binding.accountName.setText(UserObject.getUserName(user))
            val username = UserObject.getPublicUsername(user)
            if (username.isNullOrEmpty()) {
                binding.accountDes.visibility = GONE
            } else {
                binding.accountDes.visibility = VISIBLE
                binding.accountDes.text = "@$username"
            }
        }
        updateEmojiStatus()
    }

    /**
     * Implemented by the host. getFragment must return a non-null fragment for the emoji picker to
     * open.
     */
    interface AccountClickListener {
        fun onExpandChanged(view: View, expanded: Boolean)
        fun onAvatarClick(view: View, user: TLRPC.User?)
        fun onNameClick(view: View, user: TLRPC.User?)
        fun onDescriptionClick(view: View, user: TLRPC.User?)
        fun getFragment(): BaseFragment?
    }
}
