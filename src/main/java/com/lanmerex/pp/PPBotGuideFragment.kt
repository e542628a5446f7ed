/*
 * Shows a guide screen and, when its bound button is tapped, asks BotLinkUtils to start a chat
 * with a bot, then opens that chat. createView builds the layout from ViewPpBotGuideBinding, puts
 * the custom action bar inside it, and paints rounded backgrounds as white shapes tinted by themed
 * color filters. The binding is kept in a field so getThemeDescriptions can apply those filters
 * again on a theme change. A tap runs openBotChat, which stores the request in pendingRequest;
 * ChatOpenCallback shares that field, cancelling and clearing it on cancel and turning a result
 * into a ChatActivity.
 */
package com.lanmerex.pp

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import app.bot.BotLinkUtils
import app.bot.ForegroundAccountState
import app.common.DensityUtils
import app.ui2.LayoutParamsFactory
import app.ui2.LoadingDialogListener
import com.lanmerex.TmExApp.maze.CancelWithIgnoreCallback
import kotlinx.coroutines.Job
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.messenger.databinding.ViewPpBotGuideBinding
import org.telegram.tgnet.TLRPC
import org.telegram.ui.ChatActivity
import org.telegram.ui.Components.BulletinFactory
import org.telegram.ui.ActionBar.ActionBar
import org.telegram.ui.ActionBar.BaseFragment
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.ActionBar.ThemeDescription
import app.bot.GuideThemeDelegate

class PPBotGuideFragment(args: Bundle? = null) : BaseFragment(args) {

    /**
     * Null until createView runs; the theme delegate reads it, so a theme change before the view
     * exists does nothing.
     */
    private var binding: ViewPpBotGuideBinding? = null

    /**
     * Handle of the latest bot-start request; openBotChat checks it to ignore taps while one is
     * active, and ChatOpenCallback.onCancel cancels and clears it.
     */
    private var pendingRequest: Job? = null

    /**
     * White items suit the blue background, and setAddToContainer(false) keeps the bar out of the
     * fragment container, so createView places it in its own layout.
     */
    override fun createActionBar(context: Context): ActionBar {
        val actionBar = ActionBar(context, resourceProvider).apply {
            setItemsBackgroundColor(Color.TRANSPARENT, false)
            setItemsColor(Color.WHITE, false)
            setTitleColor(Color.WHITE)
            setBackButtonImage(R.drawable.ic_ab_back)
            setTitle(LocaleController.getString(R.string.EvraVio))
            setAddToContainer(false)
            setCastShadows(false)
        }
        actionBar.actionBarMenuOnItemClick = object : ActionBar.ActionBarMenuOnItemClick() {
            override fun onItemClick(id: Int) {
                // Only item id -1 is handled; it closes this screen.
                if (id == -1) {
                    finishFragment()
                }
            }
        }
        return actionBar
    }

    override fun createView(context: Context): View {
        val binding = ViewPpBotGuideBinding.inflate(LayoutInflater.from(context))
        // The parent check keeps the bar from being added twice, since addView rejects a child
        // that already has a parent; index 0 puts it first in drawing order, beneath the other
        // children.
        actionBar?.let {
            if (it.parent == null) {
                binding.root.addView(it, 0, LayoutParamsFactory.createFrameParams(-1, -2f))
                // The offset is the bar height plus the status bar height, less
                // DensityUtils.get16dp(6); adding it to both the logo's and the content panel's
                // top margins moves both below the bar and keeps their spacing.
                val i = ActionBar.getCurrentActionBarHeight() + AndroidUtilities.statusBarHeight - DensityUtils.get16dp(6)
                (binding.ppLogo.layoutParams as FrameLayout.LayoutParams).topMargin += i
                (binding.ppContentRoot.layoutParams as FrameLayout.LayoutParams).topMargin += i
            }
        }
        val root = binding.root

        // 设置成 #477DFF
        root.setBackgroundColor(Color.parseColor("#FF477DFF"))
        //设置内容框
        binding.ppContentRoot.apply {
            val drawable = GradientDrawable().apply {
                // Eight radii are four x/y pairs in the order top-left, top-right, bottom-right,
                // bottom-left, so only the top corners round by 38dp and the bottom edge stays
                // square.
                cornerRadii = floatArrayOf(
                    DensityUtils.getDpFloat(38),
                    DensityUtils.getDpFloat(38),
                    DensityUtils.getDpFloat(38),
                    DensityUtils.getDpFloat(38),
                    0f,
                    0f,
                    0f,
                    0f
                )
                setColor(Color.WHITE)
                // The white fill is replaced by the themed color through SRC_IN while the shape is
                // kept, which is why getThemeDescriptions can recolor it by swapping the filter
                // alone.
                colorFilter = PorterDuffColorFilter(getThemedColor(Theme.key_windowBackgroundWhite), PorterDuff.Mode.SRC_IN)
            }
            background = drawable
        }
        //设置3个架子
        binding.ppAppTag1.apply {
            // The three tag pills use a fixed color with no theme filter, so they are left out of
            // getThemeDescriptions and keep this color in every theme.
            background = GradientDrawable().apply {
                cornerRadius = DensityUtils.getDpFloat(30)
                setColor(Color.parseColor("#E6CEF8FF"))
            }
        }
        binding.ppAppTag2.apply {
            background = GradientDrawable().apply {
                cornerRadius = DensityUtils.getDpFloat(30)
                setColor(Color.parseColor("#E6CEF8FF"))
            }
        }
        binding.ppAppTag3.apply {
            background = GradientDrawable().apply {
                cornerRadius = DensityUtils.getDpFloat(30)
                setColor(Color.parseColor("#E6CEF8FF"))
            }
        }

        //设置3个小圆
        binding.ppPictureNum1.apply {
            // Number badges are white ovals tinted to the themed add-button color, the same filter
            // getThemeDescriptions later rebuilds.
            background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(Color.WHITE)
                colorFilter = PorterDuffColorFilter(getThemedColor(Theme.key_featuredStickers_addButton), PorterDuff.Mode.SRC_IN)
            }
        }
        binding.ppPictureNum2.apply {
            background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(Color.WHITE)
                colorFilter = PorterDuffColorFilter(getThemedColor(Theme.key_featuredStickers_addButton), PorterDuff.Mode.SRC_IN)
            }
        }
        binding.ppPictureNum3.apply {
            background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(Color.WHITE)
                colorFilter = PorterDuffColorFilter(getThemedColor(Theme.key_featuredStickers_addButton), PorterDuff.Mode.SRC_IN)
            }
        }
        binding.ppAppOpRoot.apply {
            background = GradientDrawable().apply {
                cornerRadius = DensityUtils.getDpFloat(12)
                setColor(Color.WHITE)
                colorFilter = PorterDuffColorFilter(getThemedColor(Theme.key_chat_inFileBackground), PorterDuff.Mode.SRC_IN)
            }
        }

        // The bound button reuses the add-button tint, with 8dp corners instead of the 12dp of the
        // panel above.
        binding.ppAppBound.apply {
            background = GradientDrawable().apply {
                cornerRadius = DensityUtils.getDpFloat(8)
                setColor(Color.WHITE)
                colorFilter = PorterDuffColorFilter(getThemedColor(Theme.key_featuredStickers_addButton), PorterDuff.Mode.SRC_IN)
            }
        }
        // All three picture containers get identical resizeMode and aspect-ratio settings, so the
        // pictures are sized the same way.
        binding.ppPicture1Container.run {
            resizeMode = 1
        }
        binding.ppPicture2Container.run {
            resizeMode = 1
        }
        binding.ppPicture3Container.run {
            resizeMode = 1
        }
        binding.ppPicture1Container.setAspectRatio(0.7121212f, 0)
        binding.ppPicture2Container.setAspectRatio(0.7121212f, 0)
        binding.ppPicture3Container.setAspectRatio(0.7121212f, 0)

        //加入资源
        binding.ppLogo.run {
            setImageResource(R.drawable.ic_evravio_logo)
        }
        binding.ppAppIcon.run {
            setImageResource(R.drawable.ic_evravio_square)
        }
        binding.ppOpTitleDecorate.run {
            setImageResource(R.drawable.ic_pp_title_decorate)
        }
        binding.ppPicture1.run {
            setImageResource(R.drawable.ic_pp_picture1)
        }
        binding.ppPicture2.run {
            setImageResource(R.drawable.ic_pp_picture2)
        }
        binding.ppPicture3.run {
            setImageResource(R.drawable.ic_pp_picture3)
        }

        //加入文案
        binding.ppAppName.text = LocaleController.getString(R.string.EvraVioIntroduce)
        binding.ppAppTag1.text = LocaleController.getString(R.string.EvraVioTag1)
        binding.ppAppTag2.text = LocaleController.getString(R.string.EvraVioTag2)
        binding.ppAppTag3.text = LocaleController.getString(R.string.EvraVioTag3)
        binding.ppOpTitle.text = LocaleController.getString(R.string.EvraVioOpTitle)
        binding.ppOpDec.text = LocaleController.getString(R.string.EvraVioOpDes)
        binding.ppPictureNum1.text = LocaleController.getString(R.string.TuOne)
        binding.ppPictureNum2.text = LocaleController.getString(R.string.TuTwo)
        binding.ppPictureNum3.text = LocaleController.getString(R.string.TuThree)
        binding.ppPictureDes1.text = LocaleController.getString(R.string.EvraVioDes1)
        binding.ppPictureDes2.text = LocaleController.getString(R.string.EvraVioDes2)
        binding.ppPictureDes3.text = LocaleController.getString(R.string.EvraVioDes3)
        binding.ppAppBound.text = LocaleController.getString(R.string.EvraVioBound)

        // The context passed on here ends up in the loading dialog callback.
        binding.ppAppBound.setOnClickListener {
            openBotChat(context, it)
        }

        // Storing the binding lets the theme delegate reach the views; fragmentView is set to the
        // same root that is returned.
        this.binding = binding
        fragmentView = binding.root
        return binding.root
    }

    private fun openBotChat(context: Context, view: View) {
        val job = pendingRequest
        // Taps while a request is still active are dropped, so only one request runs at a time; a
        // request that is no longer active does not block a new one.
        if (job != null && job.isActive) {
            return
        }
        // The display name for the current account is passed on as the bot username; when it is
        // null or empty no request is made and the tap has no visible effect.
        val botName = ForegroundAccountState.getDisplayName(currentAccount)
        if (botName.isNullOrEmpty()) {
            return
        }
        // The returned handle replaces any older one, and the callback keeps this fragment so it
        // can cancel the request and open the chat.
        pendingRequest = BotLinkUtils.launchBotStartByUsername(currentAccount, botName, ChatOpenCallback(context, this))
    }

    /**
     * Receives the bot-start outcome; its cancelled flag makes a result arriving after onCancel
     * show at most an error instead of opening a chat.
     */
    private class ChatOpenCallback(context: Context, private val fragment: PPBotGuideFragment) : LoadingDialogListener(context, true) {
        private var cancelled = false

        override fun onCancel() {
            super.onCancel()
            cancelled = true
            // The job is cancelled only if not already cancelled, passing
            // CancelWithIgnoreCallback; the field is cleared either way so the next tap can start
            // a new request.
            fragment.pendingRequest?.let { job ->
                if (!job.isCancelled) {
                    job.cancel(CancelWithIgnoreCallback())
                }
                fragment.pendingRequest = null
            }
        }

        /**
         * The result is BotLinkUtils' pair of the bot's id and false; a null result reaches
         * onResolved as null and takes the no-chat path.
         */
        override fun onResult(result: Any?, e: Throwable?) {
            val param = (result as Pair<*, *>?)?.first as Long?
            onResolved(param, e)
        }

        private fun onResolved(param: Long?, e: Throwable?) {
            // After cancellation or with no result no chat opens, but an error is still shown as a
            // bulletin.
            if (cancelled || param == null) {
                if (e != null) {
                    BulletinFactory.of(fragment).createErrorBulletin(e.message).show()
                }
                return
            }
            // param.userId is cast to Long and looked up in the messages controller; if no user
            // comes back, nothing opens and only an error, if any, is shown.
            val user: TLRPC.User? = fragment.messagesController.getUser(param)
            if (user != null) {
                // The chat is opened by the user's id under the "user_id" key of its arguments.
                val args = Bundle()
                args.putLong("user_id", user.id)
                val chatActivity = ChatActivity(args)
                fragment.presentFragment(chatActivity, true)
            }

            // An error is shown even when a chat was opened, so a reported failure is never
            // hidden.
            if (e != null) {
                BulletinFactory.of(fragment).createErrorBulletin(e.message).show()
            }
        }
    }

    /**
     * A single description with no target view runs the delegate on a theme change; it reads each
     * themed color again and builds fresh SRC_IN filters for the six views createView tinted, so a
     * view tinted there but left out here would keep its old color.
     */
    override fun getThemeDescriptions(): ArrayList<ThemeDescription>? {
        return arrayListOf<ThemeDescription>().apply {
            // Re-tints the backgrounds created in createView when the theme changes
            add(ThemeDescription(null, 0, null, null, null, GuideThemeDelegate(this@PPBotGuideFragment), 0))
        }
    }

    companion object {
        /** GuideThemeDelegate's entry. */
        @JvmStatic
        fun refreshTheme(fragment: PPBotGuideFragment) {
            fragment.binding?.apply {
                ppContentRoot.background.colorFilter = PorterDuffColorFilter(fragment.getThemedColor(Theme.key_windowBackgroundWhite), PorterDuff.Mode.SRC_IN)
                ppPictureNum1.background.colorFilter = PorterDuffColorFilter(fragment.getThemedColor(Theme.key_featuredStickers_addButton), PorterDuff.Mode.SRC_IN)
                ppPictureNum2.background.colorFilter = PorterDuffColorFilter(fragment.getThemedColor(Theme.key_featuredStickers_addButton), PorterDuff.Mode.SRC_IN)
                ppPictureNum3.background.colorFilter = PorterDuffColorFilter(fragment.getThemedColor(Theme.key_featuredStickers_addButton), PorterDuff.Mode.SRC_IN)
                ppAppOpRoot.background.colorFilter = PorterDuffColorFilter(fragment.getThemedColor(Theme.key_chat_inFileBackground), PorterDuff.Mode.SRC_IN)
                ppAppBound.background.colorFilter = PorterDuffColorFilter(fragment.getThemedColor(Theme.key_featuredStickers_addButton), PorterDuff.Mode.SRC_IN)
            }
        }
    }
}
