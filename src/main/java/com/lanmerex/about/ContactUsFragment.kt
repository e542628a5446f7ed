/*
 * Builds a contact screen that offers an email address, a group link, a channel link and a tip
 * text with a clickable handle and a copy button. createView inflates the view binding and then
 * calls initViews. Every helper reads the same lateinit binding, so none of them may run before
 * inflation. initViews sets up the action bar and labels, registers skin callbacks that rebuild
 * the rounded backgrounds from color resources, and attaches the click handlers.
 */
package com.lanmerex.about

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.text.Html
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View

import androidx.core.content.ContextCompat

import com.lanmerex.common.AutoSizeEtx

import links.LinkOpener
import app.ui2.DrawableFactory
import app.ui2.SkinViewHelper
import text.replacePlaceholder

import org.telegram.group.R
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.LocaleController
import org.telegram.messenger.browser.Browser
import org.telegram.messenger.regular.databinding.LayoutContactUsBinding
import org.telegram.ui.ActionBar.ActionBar
import org.telegram.ui.ActionBar.BaseFragment
import org.telegram.ui.Components.BulletinFactory

/**
 * Screen content is built entirely in code when BaseFragment asks for the view through createView.
 */
class ContactUsFragment : BaseFragment() {

    /**
     * Assigned only in createView; any read before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: LayoutContactUsBinding

    /**
     * Action bar and static labels are set first, then backgrounds and listeners, then the
     * composed tip texts and the copy button.
     */
    private fun initViews() {
        setupActionBar()
        setupTexts()
        // The block rebuilds the tips panel background with a 4dp radius, and it does nothing
        // while the fragment has no context.
        SkinViewHelper.attachSkinSupport(binding.contactTipsRoot) {
            context?.let { ctx ->
                binding.contactTipsRoot.background = DrawableFactory.createRoundedDrawable(
                    ContextCompat.getColor(ctx, R.color.chat_inFileBackground),
                    AutoSizeEtx.dpf2(4f)
                )
            }
        }
        // One callback on the root repaints all three cards with the same color and a 6dp radius,
        // which is larger than the tips panel's.
        SkinViewHelper.attachSkinSupport(binding.root) {
            context?.let { ctx ->
                binding.emailGroup.background = DrawableFactory.createRoundedDrawable(
                    ContextCompat.getColor(ctx, R.color.chat_inFileBackground),
                    AutoSizeEtx.dpf2(6f)
                )
                binding.lanmerexGroup.background = DrawableFactory.createRoundedDrawable(
                    ContextCompat.getColor(ctx, R.color.chat_inFileBackground),
                    AutoSizeEtx.dpf2(6f)
                )
                binding.lanmerexChannel.background = DrawableFactory.createRoundedDrawable(
                    ContextCompat.getColor(ctx, R.color.chat_inFileBackground),
                    AutoSizeEtx.dpf2(6f)
                )
            }
        }
        binding.email.setOnClickListener {
            sendEmail()
        }
        binding.copyEmail.setOnClickListener {
            copyEmail()
        }
        binding.lanmerexChannel.setOnClickListener {
            Browser.openUrl(parentActivity, "https://t.me/example_channel")
        }
        binding.lanmerexGroup.setOnClickListener {
            LinkOpener.openMainChannel(parentActivity)
        }

        // Tip text is the localized prefix, then the clickable handle, then the localized suffix,
        // joined in that order.
        val fullString = LocaleController.getString("contact_us_tips", R.string.contact_us_tips)
        val spanBuilder = SpannableStringBuilder(fullString)

        val linkText = "@ExampleTeam"
        val spannable = SpannableString(linkText)

        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                LinkOpener.openMainChannel(widget.context)
            }

            // Runs whenever the span is drawn and replaces the default link look with no underline
            // and a header-blue color taken from the root's context.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
                ds.color = ContextCompat.getColor(
                    binding.root.context,
                    R.color.windowBackgroundWhiteBlueHeader
                )
            }
        }

        // The span covers only the handle text. SPAN_EXCLUSIVE_EXCLUSIVE keeps the appended suffix
        // from becoming part of the link.
        spannable.setSpan(clickableSpan, 0, spannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        spanBuilder.append(spannable)

        val suffix = LocaleController.getString("contact_us_tips_suffix", R.string.contact_us_tips_suffix)
        spanBuilder.append(suffix)

        binding.contactTips.text = spanBuilder
        // Without LinkMovementMethod the TextView never passes taps to the ClickableSpan.
        binding.contactTips.movementMethod = LinkMovementMethod.getInstance()
        binding.contactTipsSub.text = LocaleController.getString("contact_us_tips_sub", R.string.contact_us_tips_sub)
        binding.contactTipsItem.text = LocaleController.getString("contact_us_tips_sub_item", R.string.contact_us_tips_sub_item)
            .let {
                // On API 24 and later, the flags separate headings and list items with single line
                // breaks. Older devices use the deprecated one-argument overload, and both results
                // go through replacePlaceholder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Html.fromHtml(it, Html.FROM_HTML_MODE_COMPACT or Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING or Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST)
                } else {
                    @Suppress("DEPRECATION")
                    Html.fromHtml(it)
                }.replacePlaceholder()
            }
        // setCompoundDrawables draws with the drawable's own bounds, so the icon is sized to 16dp
        // square here. It is tinted with SRC_IN to match the button's current text color, and a
        // missing drawable simply leaves no icon.
        var copyIcon: Drawable? = ContextCompat.getDrawable(binding.root.context, R.drawable.ic_copy)
        copyIcon?.let {
            it.setBounds(0, 0, AutoSizeEtx.dp(16f), AutoSizeEtx.dp(16f))
            it.colorFilter = PorterDuffColorFilter(binding.contactTipsCopy.currentTextColor, PorterDuff.Mode.SRC_IN)
            copyIcon = it
        }

        binding.contactTipsCopy.text = LocaleController.getString("Copy", R.string.Copy)
        binding.contactTipsCopy.setCompoundDrawables(null, null, copyIcon, null)
        binding.contactTipsCopy.compoundDrawablePadding = AutoSizeEtx.dp(4f)
        // The copied text comes from contact_us_tips_sub_item_copy rather than from the displayed
        // item text, and a bulletin confirms the copy.
        binding.contactTipsCopy.setOnClickListener {
            AndroidUtilities.addToClipboard(
                LocaleController.getString("contact_us_tips_sub_item_copy", R.string.contact_us_tips_sub_item_copy)
            )
            BulletinFactory.of(this).createSimpleBulletin(R.raw.copy, LocaleController.getString("Copied", R.string.Copied)).show()
        }
    }

    /**
     * Puts the feedback address on the clipboard under a fixed label and shows no confirmation,
     * unlike the tip copy button.
     */
    fun copyEmail() {
        val clipboard = parentActivity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = android.content.ClipData.newPlainText(
            "Label",
            LocaleController.getString(R.string.feedback_email)
        )
        clipboard.setPrimaryClip(clip)
    }

    /**
     * Fills the static labels from string resources. It reads binding, so it must run after
     * inflation.
     */
    fun setupTexts(){
        binding.tips1.text = LocaleController.getString(R.string.send_email_tips1)
        binding.email.text = LocaleController.getString(R.string.feedback_email)
        binding.tips2.text = LocaleController.getString(R.string.send_email_tips2)
        binding.tips3.text = LocaleController.getString(R.string.join_group_tip)
        binding.groupName.text = LocaleController.getString(R.string.turritofficialgroup)
        binding.tips4.text = LocaleController.getString(R.string.join_channel_tip)
        binding.channelName.text = LocaleController.getString(R.string.lanmerexTips)
    }

    fun setupActionBar() {
        actionBar.setCastShadows(false)
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
            override fun onItemClick(id: Int) {
                // Only id -1 closes the fragment; every other menu id is ignored.
                if (id == -1) {
                    finishFragment()
                }
            }
        })
        actionBar.setTitle(LocaleController.getString(R.string.contact_us))
    }


    /**
     * When no installed app resolves the mailto ACTION_SENDTO intent, or there is no parent
     * activity, the tap does nothing.
     */
    fun sendEmail() {
        val email = LocaleController.getString(R.string.feedback_email)
        val intent = Intent(Intent.ACTION_SENDTO)
        intent.data = Uri.parse("mailto:$email")
        if (parentActivity?.packageManager?.let { intent.resolveActivity(it) } != null) {
            parentActivity?.startActivity(intent)
        }
    }


    /**
     * The binding is inflated without a parent, then initViews wires it, and fragmentView is set
     * so that BaseFragment tracks the same root it returns.
     */
    override fun createView(context: Context): View {
        val inflater = context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        binding = LayoutContactUsBinding.inflate(inflater, null, false)
        initViews()
        fragmentView = binding.root
        return binding.root
    }

    companion object
}
