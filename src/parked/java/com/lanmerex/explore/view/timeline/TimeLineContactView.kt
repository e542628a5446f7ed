/*
 * Renders a shared-contact message as a timeline card showing the avatar, the name and the phone
 * number, with a button that opens the contact's profile. bindMessageObject stores the message and
 * fills the views from its media. The button's click handler reads that stored message later, so a
 * click before any bind, or after binding null, does nothing. On a click, the user is looked up
 * from the media's user_id through the MessagesController of the message's account, and
 * ProfileActivity is presented on the fragment field, which the host has to set. The size setters
 * convert their arguments with AutoSizeEtx.dp and can be called in any order.
 */
package com.lanmerex.explore.view.timeline

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import com.lanmerex.bean.MessageObjectV2
import com.lanmerex.common.AutoSizeEtx
import org.telegram.PhoneFormat.PhoneFormat
import org.telegram.group.R
import org.telegram.messenger.ContactsController
import org.telegram.messenger.LocaleController
import org.telegram.messenger.MessageObject
import org.telegram.messenger.MessagesController
import org.telegram.messenger.UserConfig
import org.telegram.messenger.regular.databinding.ItemTimelineContactBinding
import org.telegram.tgnet.TLRPC.User
import org.telegram.ui.ActionBar.BaseFragment
import org.telegram.ui.ProfileActivity

class TimeLineContactView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var itemTimelineContactBinding: ItemTimelineContactBinding

    /**
     * Message from the last bindMessageObject call; goContact reads it on click, and null makes
     * the click a no-op.
     */
    private var messageObject: MessageObjectV2? = null

    /**
     * Host fragment used to present the profile screen; while null, clicks resolve the user but
     * show nothing.
     */
    var fragment: BaseFragment? = null

    init {
        // Inflating with attachToParent true puts the layout inside this FrameLayout, so the
        // binding root is a child of this view.
        itemTimelineContactBinding = ItemTimelineContactBinding.inflate(LayoutInflater.from(context), this, true)
        itemTimelineContactBinding.viewContact.setOnClickListener {
            goContact()
        }
    }

    fun setContactTitleSize(size: Int) {
        itemTimelineContactBinding.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeEtx.dp(size).toFloat())
    }

    fun setPhoneNumberSize(size: Int) {
        itemTimelineContactBinding.phoneNum.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeEtx.dp(size).toFloat())
    }

    fun setBgWidth(width: Int) {
        // Reuses the root's existing params when present and creates them only when missing;
        // assigning them back makes the width change take effect.
        val layoutParams = itemTimelineContactBinding.root.layoutParams ?: FrameLayout.LayoutParams(AutoSizeEtx.dp(width), ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.width = AutoSizeEtx.dp(width)
        itemTimelineContactBinding.root.layoutParams = layoutParams
    }

    fun setAvatarSize(size: Int) {
        // Uses the float overload of AutoSizeEtx.dp for both sides, so the avatar stays square.
        val layoutParams = itemTimelineContactBinding.ivAvatar.layoutParams ?: ViewGroup.LayoutParams(AutoSizeEtx.dp(size.toFloat()), AutoSizeEtx.dp(size.toFloat()))
        layoutParams.height = AutoSizeEtx.dp(size.toFloat())
        layoutParams.width = AutoSizeEtx.dp(size.toFloat())
        itemTimelineContactBinding.ivAvatar.layoutParams = layoutParams
    }

    fun setViewContactSize(width: Int, height: Int, textSize: Int) {
        val layoutParams = itemTimelineContactBinding.viewContact.layoutParams ?: ViewGroup.LayoutParams(AutoSizeEtx.dp(width), AutoSizeEtx.dp(height))
        layoutParams.width = AutoSizeEtx.dp(width)
        layoutParams.height = AutoSizeEtx.dp(height)
        itemTimelineContactBinding.viewContact.layoutParams = layoutParams
        itemTimelineContactBinding.viewContact.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeEtx.dp(textSize).toFloat())
    }

    /**
     * Looks the user up only for a non-zero user_id, because 0 means the contact has no account;
     * the media's vCard, phone and names are passed along as profile extras.
     */
    private fun goContact() {
        messageObject?.let {
            val userId: Long = it.messageOwner.media.user_id
            val user: User? = if (userId != 0L)
                MessagesController.getInstance(it.currentAccount).getUser(userId)
            else
                null
            openVCard(
                user,
                it.messageOwner.media.phone_number,
                it.messageOwner.media.vcard,
                it.messageOwner.media.first_name,
                it.messageOwner.media.last_name
            )
        }
    }

    private fun openVCard(user: User?, phoneNumber: String?, vcard: String?, first_name: String?, last_name: String?) {
        // Without a resolved user nothing is presented, so contacts that are only a phone number
        // cannot be opened.
        if (user != null) {
            val bundle = Bundle()
            bundle.putLong("user_id", user.id)
            bundle.putBoolean("show_add_to_contacts", true)
            bundle.putString("vcard", vcard)
            bundle.putString("vcard_phone", phoneNumber)
            bundle.putString("vcard_first_name", first_name)
            bundle.putString("vcard_last_name", last_name)
            fragment?.presentFragment(ProfileActivity(bundle))
        }
    }

    /**
     * Binding null clears the stored message but leaves the text and avatar from the previous bind
     * on screen.
     */
    fun bindMessageObject(messageObject: MessageObjectV2?) {
        this.messageObject = messageObject
        messageObject?.let {
            val userId: Long = MessageObject.getMedia(it.messageOwner).user_id
            val user: User? = if (userId != 0L)
                MessagesController.getInstance(it.currentAccount).getUser(userId)
            else
                null
            itemTimelineContactBinding.ivAvatar.setUser(user)
            itemTimelineContactBinding.title.text = getContactName(it)
            itemTimelineContactBinding.phoneNum.text = getContactPhone(it)
        }
    }

    /**
     * Picks the first available value: raw vCardData, then the account's phone, then the media's
     * phone_number, then the localized "NumberUnknown". Example: empty vCardData and user.phone
     * "15551234567" gives the formatted "+15551234567".
     */
    private fun getContactPhone(v: MessageObjectV2): CharSequence {
        val userId: Long = MessageObject.getMedia(v.messageOwner).user_id
        val user: User? = if (userId != 0L)
            MessagesController.getInstance(v.currentAccount).getUser(userId)
        else
            null
        return if (!TextUtils.isEmpty(v.vCardData)) {
            v.vCardData
        } else if (user != null && !TextUtils.isEmpty(user.phone)) {
            // The account phone is stored without a plus sign, so one is prepended before
            // formatting.
            PhoneFormat.getInstance().format("+" + user.phone)
        } else {
            val phoneNumber: String? = MessageObject.getMedia(v.messageOwner).phone_number
            if (!TextUtils.isEmpty(phoneNumber)) {
                PhoneFormat.getInstance().format(phoneNumber)
            } else {
                LocaleController.getString("NumberUnknown", R.string.NumberUnknown)
            }
        }
    }

    private fun getContactName(v: MessageObjectV2): CharSequence {
        // Newlines in the joined name become spaces so the title stays on one line; an empty
        // result falls back to the media's phone number.
        val name: String = ContactsController.formatName(MessageObject.getMedia(v.messageOwner).first_name, MessageObject.getMedia(v.messageOwner).last_name).replace('\n', ' ')
        return if (name.isEmpty()) MessageObject.getMedia(v.messageOwner).phone_number else name
    }
}
