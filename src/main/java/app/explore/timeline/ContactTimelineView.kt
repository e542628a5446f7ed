/*
 * Shows a contact shared in a forwarded message as a rounded bubble with an avatar, a name and a
 * phone line, and opens that contact's profile when the view-contact button is tapped. bindMessage
 * stores the message and fills the views, and the click handler reads that stored message later,
 * so taps do nothing until a non-null message has been bound. The profile is opened through the
 * fragment property, which the caller has to set. The size setters take dp values, convert them
 * with AutoSizeEtx and work independently of binding.
 */
package app.explore.timeline

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import app.tabs.ForwardMessageObject
import app.ui2.DrawableFactory
import app.ui2.SkinViewHelper
import com.lanmerex.common.AutoSizeEtx
import org.telegram.PhoneFormat.PhoneFormat
import org.telegram.messenger.ContactsController
import org.telegram.messenger.LocaleController
import org.telegram.messenger.MessageObject
import org.telegram.messenger.MessagesController
import org.telegram.messenger.regular.databinding.ItemTimelineContactBinding
import org.telegram.tgnet.TLRPC
import org.telegram.ui.ActionBar.BaseFragment
import org.telegram.ui.ProfileActivity

class ContactTimelineView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Inflated with attachToParent true, so the layout's root becomes a child of this FrameLayout,
     * and setBgWidth resizes that child rather than this view.
     */
    private var binding = ItemTimelineContactBinding.inflate(LayoutInflater.from(context), this, true)
    private var message: ForwardMessageObject? = null
    var fragment: BaseFragment? = null

    init {
        binding.viewContact.text = LocaleController.getString("ViewContact", org.telegram.group.R.string.ViewContact)
        binding.viewContact.setOnClickListener {
            openContactFromMessage()
        }
        // The 8dp rounded bubble background is assigned inside the block handed to
        // SkinViewHelper.applySkin instead of being set directly.
        SkinViewHelper.applySkin(binding.root) {
            binding.root.background = DrawableFactory.createRoundedDrawable(ContextCompat.getColor(context, org.telegram.group.R.color.chat_outBubble), AutoSizeEtx.dpf2(8f))
        }
    }


    /**
     * Does nothing when oo is null, so no profile opens for a contact with no user id or a user
     * missing from the cache. The vcard, phone and name extras are passed along with user_id.
     */
    private fun openContactProfile(oo: TLRPC.User?, phone: String?, vcard: String?, firstName: String?, lastName: String?) {
        if (oo != null) {
            val args = Bundle()
            args.putLong("user_id", oo.id)
            args.putBoolean("show_add_to_contacts", true)
            args.putString("vcard", vcard)
            args.putString("vcard_phone", phone)
            args.putString("vcard_first_name", firstName)
            args.putString("vcard_last_name", lastName)
            fragment?.presentFragment(ProfileActivity(args))
        }
    }

    /**
     * Joins first and last name with formatName and turns line breaks into spaces. If the result
     * is empty, the raw phone_number is shown instead. The !! on getMedia throws for a message
     * without media.
     */
    private fun getContactName(msg: ForwardMessageObject): CharSequence {
        val send = ContactsController.formatName(MessageObject.getMedia(msg.messageOwner)!!.first_name, MessageObject.getMedia(msg.messageOwner)!!.last_name).replace('\n', ' ')
        return if (send.isEmpty()) MessageObject.getMedia(msg.messageOwner)!!.phone_number else send
    }

    /**
     * The message is stored before the null check, so binding null disables the button but leaves
     * the previous avatar and texts on screen. The user is looked up in the message's own account,
     * and a zero user_id leaves the avatar with no user.
     */
    fun bindMessage(msg: ForwardMessageObject?) {
        message = msg
        if (msg == null) return
        var currentUser: TLRPC.User? = null
        val userId = MessageObject.getMedia(msg.messageOwner)!!.user_id
        if (userId != 0L) {
            currentUser = MessagesController.getInstance(msg.currentAccount).getUser(userId)
        }
        binding.ivAvatar.setUser(currentUser)
        binding.title.text = getContactName(msg)
        binding.phoneNum.text = getPhoneText(msg)
    }


    /**
     * Picks the first non-empty source: vCardData as is, then the cached user's phone with "+"
     * added and formatted, then the media phone_number formatted without a prefix, and finally the
     * localized unknown-number text. For example, with no vCard and a user phone of 15551234567,
     * "+15551234567" is passed to PhoneFormat.
     */
    private fun getPhoneText(oo: ForwardMessageObject): CharSequence {
        var currentUser: TLRPC.User? = null
        val userId = MessageObject.getMedia(oo.messageOwner)!!.user_id
        if (userId != 0L) {
            currentUser = MessagesController.getInstance(oo.currentAccount).getUser(userId)
        }
        return if (!TextUtils.isEmpty(oo.vCardData)) {
            oo.vCardData
        } else if (currentUser != null && !TextUtils.isEmpty(currentUser.phone)) {
            PhoneFormat.getInstance().format("+" + currentUser.phone)
        } else if (!TextUtils.isEmpty(MessageObject.getMedia(oo.messageOwner)!!.phone_number)) {
            PhoneFormat.getInstance().format(MessageObject.getMedia(oo.messageOwner)!!.phone_number)
        } else {
            LocaleController.getString("NumberUnknown", org.telegram.group.R.string.NumberUnknown)
        }
    }

    /**
     * Reads the media fields straight from messageOwner.media and resolves the user in the
     * message's own account, as bindMessage does.
     */
    private fun openContactFromMessage() {
        message?.let { msg ->
            var currentUser: TLRPC.User? = null
            val userId = msg.messageOwner.media.user_id
            if (userId != 0L) {
                currentUser = MessagesController.getInstance(msg.currentAccount).getUser(userId)
            }
            openContactProfile(
                currentUser,
                msg.messageOwner.media.phone_number,
                msg.messageOwner.media.vcard,
                msg.messageOwner.media.first_name,
                msg.messageOwner.media.last_name
            )
        }
    }

    /**
     * Width, height and text size are all given in dp and converted to pixels. The text size is
     * then set in px units, so it is not scaled a second time. When there are no layout params
     * yet, new ones are built and then given the same values.
     */
    fun setContactViewSize( bgWidth: Int, bgHeight: Int,  size: Int) {
        val layoutParams = binding.viewContact.layoutParams
            ?: ViewGroup.LayoutParams(AutoSizeEtx.dp(bgWidth), AutoSizeEtx.dp(bgHeight))
        layoutParams.apply {
            width = AutoSizeEtx.dp(bgWidth)
            height = AutoSizeEtx.dp(bgHeight)
        }
        binding.viewContact.layoutParams = layoutParams
        binding.viewContact.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeEtx.dp(size).toFloat())
    }

    /**
     * Uses the float overload of dp for both sides, so the avatar is kept square.
     */
    fun setAvatarSize( size: Int) {
        val layoutParams = binding.ivAvatar.layoutParams
            ?: ViewGroup.LayoutParams(AutoSizeEtx.dp(size.toFloat()), AutoSizeEtx.dp(size.toFloat()))
        layoutParams.apply {
            height = AutoSizeEtx.dp(size.toFloat())
            width = AutoSizeEtx.dp(size.toFloat())
        }
        binding.ivAvatar.layoutParams = layoutParams
    }

    /**
     * Changes only the width of the inflated root child. It gets WRAP_CONTENT height only when it
     * had no layout params before.
     */
    fun setBgWidth( size: Int) {
        val layoutParams = binding.root.layoutParams
            ?: LayoutParams(AutoSizeEtx.dp(size), ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.width = AutoSizeEtx.dp(size)
        binding.root.layoutParams = layoutParams
    }

    fun setContactTitleSize( size: Int) {
        binding.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeEtx.dp(size).toFloat())
    }

    fun setPhoneNumberSize( size: Int) {
        binding.phoneNum.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeEtx.dp(size).toFloat())
    }

}
