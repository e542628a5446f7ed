/*
 * Shows a shared-contact message as a card with avatar, name and phone, and opens the contact's
 * profile from its button. bind stores the message and fills the card, looking the user up by the
 * media's user_id in the message's own account. The button handler reads the stored message again
 * and pushes a ProfileActivity through fragment. The size setters rescale parts of the card,
 * converting their arguments with AutoSizeEtx.dp and applying text sizes in pixels.
 */
package app.timeline.contact

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import app.tabs.LinkedMessageObject
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.widget.DrawableFactory
import com.lanmerex.widget.TouchFeedback
import org.telegram.PhoneFormat.PhoneFormat
import org.telegram.group.R
import org.telegram.messenger.ContactsController
import org.telegram.messenger.LocaleController
import org.telegram.messenger.MessageObject
import org.telegram.messenger.MessagesController
import org.telegram.messenger.UserConfig
import org.telegram.messenger.regular.databinding.ItemTimelineContactBinding
import org.telegram.tgnet.TLRPC
import org.telegram.ui.ActionBar.BaseFragment
import org.telegram.ui.ProfileActivity

/**
 * Timeline 联系人消息视图，绑定联系人卡片 UI 与点击行为。
 */
class TimelineContactView(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Set by bind and read on button clicks; while it is null, before the first bind or after
     * bind(null), clicks do nothing.
     */
    private var message: LinkedMessageObject? = null

    private val binding = ItemTimelineContactBinding.inflate(LayoutInflater.from(context), this, true).apply {
        viewContact.apply {
            text = LocaleController.getString("ViewContact", R.string.ViewContact)
            setOnClickListener { viewContactProfile() }
        }
        // The block given to TouchFeedback.register sets the root background to a rounded shape in
        // the chat_outBubble color with a corner radius of AutoSizeEtx.dpf2(8f).
        TouchFeedback.register(this.root) {
            root.setBackground(
                DrawableFactory.createRoundedBackground(
                    ContextCompat.getColor(context, R.color.chat_outBubble), AutoSizeEtx.dpf2(8f)
                )
            )
        }
    }

    /**
     * Host used to present the profile; if it is null when the button is tapped, nothing opens.
     */
    var fragment: BaseFragment? = null

    private fun viewContactProfile() {
        message?.let {
            val userId = it.messageOwner.media.user_id
            // A user_id of 0 means no account is linked, so user stays null and openContactProfile
            // does nothing. This lookup uses the message's own currentAccount, as bind does.
            val user: TLRPC.User? = if (userId != 0L) {
                MessagesController.getInstance(it.currentAccount).getUser(userId)
            } else {
                null
            }
            it.messageOwner.media.apply {
                openContactProfile(
                    user, phone_number, vcard, first_name, last_name
                )
            }
        }
    }

    private fun openContactProfile(
        user: TLRPC.User?, phone: String?, vcard: String?, firstName: String?, lastName: String?
    ) {
        // Only a resolved user opens the profile; the vCard fields travel as arguments along with
        // its id, and show_add_to_contacts is always true here.
        user?.let {
            val args = Bundle()
            args.putLong("user_id", user.id)
            args.putBoolean("show_add_to_contacts", true)
            args.putString("vcard", vcard)
            args.putString("vcard_phone", phone)
            args.putString("vcard_first_name", firstName)
            args.putString("vcard_last_name", lastName)
            fragment?.presentFragment(
                ProfileActivity(
                    args
                )
            )
        }
    }

    private fun formatContactName(msg: LinkedMessageObject): CharSequence {
        val name = ContactsController.formatName(
            MessageObject.getMedia(msg.messageOwner).first_name, MessageObject.getMedia(msg.messageOwner).last_name
        )
        // Newlines in the formatted name become spaces so the title stays on one line; if the name
        // is empty, the media's phone number is shown instead.
        return name.replace('\n', ' ').ifEmpty {
            MessageObject.getMedia(msg.messageOwner).phone_number
        }
    }

    private fun resolveContactPhone(msg: LinkedMessageObject): CharSequence {
        val user: TLRPC.User? = if (MessageObject.getMedia(msg.messageOwner).user_id != 0L) {
            MessagesController.getInstance(msg.currentAccount)
                .getUser(MessageObject.getMedia(msg.messageOwner).user_id)
        } else {
            null
        }
        // Takes the first available of four sources: vCardData as it is, the user's phone with a +
        // prefix, the media's phone_number, then the localized NumberUnknown text. Example: with
        // empty vCardData and user.phone "123", PhoneFormat is asked to format "+123".
        return if (!TextUtils.isEmpty(msg.vCardData)) {
            msg.vCardData
        } else if (user?.phone.isNullOrEmpty().not()) {
            PhoneFormat.getInstance().format("+" + user?.phone)
        } else {
            val phoneNumber = MessageObject.getMedia(msg.messageOwner).phone_number
            if (!TextUtils.isEmpty(phoneNumber)) {
                PhoneFormat.getInstance().format(phoneNumber)
            } else {
                LocaleController.getString("NumberUnknown", R.string.NumberUnknown)
            }
        }
    }

    /**
     * bind(null) only clears the stored message; the avatar, title and phone keep what the
     * previous bind set.
     */
    fun bind(message: LinkedMessageObject?) {
        this.message = message
        message?.let {
            val user: TLRPC.User? = if (MessageObject.getMedia(message.messageOwner).user_id != 0L) {
                MessagesController.getInstance(message.currentAccount)
                    .getUser(MessageObject.getMedia(message.messageOwner).user_id)
            } else {
                null
            }

            binding.ivAvatar.setUser(user)

            binding.title.text = formatContactName(message)

            binding.phoneNum.text = resolveContactPhone(message)
        }
    }

    fun setViewContactSize(width: Int, height: Int, textSize: Int) {
        // A missing layoutParams is replaced by a new object; either way width and height are
        // overwritten, and assigning it back makes the view lay out again.
        val params = binding.viewContact.layoutParams ?: ViewGroup.LayoutParams(
            AutoSizeEtx.dp(width.toFloat()),
            AutoSizeEtx.dp(height.toFloat())
        )
        params.width = AutoSizeEtx.dp(width.toFloat())
        params.height = AutoSizeEtx.dp(height.toFloat())
        binding.viewContact.layoutParams = params
        binding.viewContact.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeEtx.dp(textSize.toFloat()).toFloat())
    }

    fun setAvatarSize(avatarSize: Int) {
        val params = binding.ivAvatar.layoutParams ?: ViewGroup.LayoutParams(
            AutoSizeEtx.dp(avatarSize.toFloat()),
            AutoSizeEtx.dp(avatarSize.toFloat())
        )
        params.height = AutoSizeEtx.dp(avatarSize.toFloat())
        params.width = AutoSizeEtx.dp(avatarSize.toFloat())
        binding.ivAvatar.layoutParams = params
    }

    fun setBgWidth(bgWidth: Int) {
        // LayoutParams here resolves to FrameLayout.LayoutParams; when a new one is created, its
        // height is WRAP_CONTENT and only the width follows bgWidth.
        val params = binding.root.layoutParams ?: LayoutParams(
            AutoSizeEtx.dp(bgWidth.toFloat()),
            LayoutParams.WRAP_CONTENT
        )
        params.width = AutoSizeEtx.dp(bgWidth.toFloat())
        binding.root.layoutParams = params
    }

    fun setContactTitleSize(size: Int) {
        binding.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeEtx.dp(size.toFloat()).toFloat())
    }

    fun setPhoneNumberSize(size: Int) {
        binding.phoneNum.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeEtx.dp(size.toFloat()).toFloat())
    }

}
