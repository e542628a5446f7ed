/*
 * Abstract row holder for timeline items of type ForwardMessageObject. It inflates a shared
 * layout, lets a subclass fill the content container during construction, and on each bind fills
 * the avatar, title and badge, date, view and reply counts, the edited marker and the reply
 * preview. mDomainContext is cast to PagerHost wherever it is used; the host supplies the fragment
 * and the tips container and receives item updates, moves, hides and deletes. Skin changes first
 * run every registered SkinSupportable and then reapply this holder's own colors.
 */
package app.timeline

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import app.db.migration.ChannelRepository
import app.explore.timeline.PagerHost
import app.explore.ui.ActionPopup
import app.scope.viewScope
import app.tabs.ForwardMessageObject
import com.lanmerex.TmExApp.adapter.BaseViewHolder
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.explore.view.timeline.FloatShowView
import com.lanmerex.explore.view.timeline.TimelineReplyView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.ui2.SkinHelper
import skin.widget.SkinSupportable
import skin.support.widget.SkinCompatSupportable
import java.util.LinkedList
import org.telegram.group.R
import org.telegram.messenger.Emoji
import org.telegram.messenger.LocaleController
import org.telegram.messenger.MessagesController
import org.telegram.messenger.UserConfig
import org.telegram.messenger.UserObject
import org.telegram.messenger.regular.databinding.ItemTimelineBinding
import org.telegram.tgnet.TLRPC
import org.telegram.ui.ActionBar.BaseFragment
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.ChatActivity
import org.telegram.ui.Components.Premium.PremiumGradient

abstract class TimelineHolder(parentView: ViewGroup) : BaseViewHolder(LayoutInflater.from(parentView.context).inflate(R.layout.item_timeline,parentView,false)) {

    protected val binding: ItemTimelineBinding = ItemTimelineBinding.bind(itemView)
    val replayView:TimelineReplyView = TimelineReplyView(binding.timelineReplayStub)

    /**
     * Subclasses add their skinnable views here through addSkinSupportable, and applySkin runs in
     * the order they were added.
     */
    private val skinSupportables = LinkedList<SkinCompatSupportable>()

    /**
     * This lambda is registered with SkinHelper in init, so a later skin change restyles the added
     * views first and the base colors after them.
     */
    val skinUpdater = SkinSupportable{
        skinSupportables.forEach{
            it.applySkin()
        }
        applyThemeColors()
    }

    init {
        SkinHelper.register(LayoutInflater.from(itemView.context),skinUpdater)
        applyThemeColors()
        // This runs from the base constructor, so a subclass override executes before the
        // subclass's own property initializers. A field it sets must be lateinit or have no
        // initializer, or the initializer will overwrite it.
        setupContentContainer(binding.timelineContentContainer)
    }

    open fun setupContentContainer(viewParent:FloatShowView){}

    fun addSkinSupportable(skinCompatSupportable: SkinCompatSupportable){
        skinSupportables.add(skinCompatSupportable)
    }

    /**
     * The item and its adapter position are reported to the host before any view is filled.
     */
    open fun bindTimelineData(data: ForwardMessageObject){
        super.onBindData(data)
        val getDomainContext = mDomainContext as PagerHost
        getDomainContext.updateItem(data,adapterPosition)
        binding.timelineAvatar.setShowMessage(data)
        val user:TLRPC.User?

        val controller = MessagesController.getInstance(UserConfig.selectedAccount)
        // The author is looked up only for messages sent by a user, and is used only to rule out
        // bot authors below.
        if (data.isFromUser){
            user = controller.getUser(data.fromChatId)
        }else{
            user = null
        }

        // 777000 is the service notifications dialog
        val isEdited = !data.scheduled && !data.isLiveLocation && !data.messageOwner.edit_hide
                && data.dialogId != 777000L && data.messageOwner.via_bot_id == 0L
                && data.messageOwner.via_bot_name == null && (user == null || !user.bot)
        val isEditing = if (isEdited){
            if (data.children.isNotEmpty()){
                // any edited child marks the group as edited
                var edited = false
                // Once a child is edited the result stays true, so both [edited, unedited] and
                // [unedited, edited] give true.
                for (child in data.children) {
                    edited = edited || (child.messageOwner.flags and TLRPC.MESSAGE_FLAG_EDITED) != 0 || child.isEditing
                }
                edited
            }else{
                (data.messageOwner.flags and TLRPC.MESSAGE_FLAG_EDITED) != 0 || data.isEditing
            }
        }else{
            false
        }
        if (isEditing){
            binding.timelineContentContainer.setFloatMessage(LocaleController.getString("EditedMessage",R.string.EditedMessage))
        }else{
            binding.timelineContentContainer.setFloatMessage(null)
        }

        updateTitle()
        binding.timelineDesc.text = LocaleController.formatTimelineData(data.messageOwner.date.toLong())
        // The view count is clamped to at least 1, so a count of 0 is shown as "1".
        binding.timelineStateDesc.text = LocaleController.formatShortNumber(Math.max(1, data.messageOwner.views),null)
        val reply = data.messageOwner.replies?.replies
        // Only a null replies value hides the count and the comment button; a count of 0 stays
        // visible and is shown as 1.
        if (reply == null){
            binding.timelineReplyCount.visibility = View.GONE
            binding.comment.visibility = View.GONE
        }else{
            binding.timelineReplyCount.visibility = View.VISIBLE
            binding.comment.visibility = View.VISIBLE
            binding.timelineReplyCount.text = LocaleController.formatShortNumber(Math.max(1, reply),null)
        }
        val replyMessageObject = data.replyMessageObject

        // The host object reads the container and fragment from PagerHost on each call.
        // getParentView returns null while the item is detached or when its parent is not a View.
        replayView.bind(replyMessageObject,object : TimelineReplyView.TimelineHost{
            override fun getTipsContainer(): FrameLayout {
                return (mDomainContext as PagerHost).container
            }
            override fun getParentView(): View? {
                val parent = this@TimelineHolder.itemView.parent
                if(parent is View){
                    return parent
                }
                return null
            }
            override fun getParentActivity(): BaseFragment {
                return (mDomainContext as PagerHost).fragment
            }

        })


        // The listeners are replaced on every bind so they capture the current data and the reply
        // count read above.
        binding.timelineMore.setOnClickListener {
            onMoreClick(data,it)
        }

        binding.root.setOnClickListener {
            onOpenChatClick(data,it)
        }

        binding.timelineCollect.setOnClickListener {
            onCollectClick(data,it)
        }

        binding.comment.setOnClickListener {
            onCommentClick(reply,data,it)
        }
    }

    /**
     * Runs from init and on every skin change. It rebuilds the views icon tinted with chat_inMenu
     * in SRC_IN mode and places it at the start of the view-count text.
     */
    fun applyThemeColors(){
        binding.root.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite))

        val drawable = ContextCompat.getDrawable(itemView.context, R.drawable.ic_timeline_views)
        drawable?.apply {
            val dp = AutoSizeEtx.dp(0F)
            setBounds(0, dp, intrinsicWidth,  intrinsicHeight + dp)
            colorFilter = PorterDuffColorFilter(ContextCompat.getColor(itemView.context,R.color.chat_inMenu), PorterDuff.Mode.SRC_IN)
            binding.timelineStateDesc.setCompoundDrawables(this,null,null,null)
        }
    }

    open fun updateTimelineData(data: ForwardMessageObject,position: Int){
        super.onUpdate(data,position)
    }

    fun updateTitle(){
        // Returns early before any data is bound. A chat takes precedence over a user for the
        // title and badge.
        val data = getData() as ForwardMessageObject? ?: return
        val account = UserConfig.selectedAccount
        val chat = data.fromChat
        val user = data.fromUser
        var title: String? = null

        if (chat != null) {
            title = chat.title
            if (chat.verified) {
                binding.timelineNameState.showVerifiedBadge()
                binding.timelineNameState.visibility = View.VISIBLE
            }else{
                binding.timelineNameState.visibility = View.GONE
            }
        } else if (user != null) {
            title = if (UserObject.isReplyUser(user)) {
                LocaleController.getString("RepliesTitle", R.string.RepliesTitle)
            } else if (UserObject.isUserSelf(user)) {
                LocaleController.getString("FromYou", R.string.FromYou)
            } else {
                UserObject.getUserName(user)
            }

            if (user.verified) {
                binding.timelineNameState.showVerifiedBadge()
                binding.timelineNameState.visibility = View.VISIBLE
            } else {
                // Premium users other than the current account and id 0 get their emoji status, or
                // the premium star when they have none.
                if (MessagesController.getInstance(account).isPremiumUser(user)) {
                    if (UserConfig.getInstance(account).clientUserId == user.id || user.id == 0L) {
                        binding.timelineNameState.visibility = View.GONE
                    } else {
                        val emojiStatusId = UserObject.getEmojiStatusDocumentId(user)
                        if (emojiStatusId != null) {
                            binding.timelineNameState.setEmojiStatus(emojiStatusId)
                        } else {
                            binding.timelineNameState.setEmojiStatus(PremiumGradient.getInstance().premiumStarDrawableMini)
                        }
                        binding.timelineNameState.visibility = View.VISIBLE
                    }
                }else{
                    binding.timelineNameState.visibility = View.GONE
                }
            }
        }else{
            binding.timelineNameState.visibility = View.GONE
        }
        // Newlines are flattened to spaces before emoji replacement, so a multi-line name is shown
        // as one line.
        title = title?.replace('\n',' ')
        val emoji = Emoji.replaceEmoji(title, binding.timelineName.paint.fontMetricsInt, false)
        binding.timelineName.text = emoji
    }

    open fun onMoreClick(data: ForwardMessageObject, view: View){
        val controller = ActionPopup(view.context)
        val popup = controller.addItem(LocaleController.getString("removeChannelInTimeline", R.string.removeChannelInTimeline)) {
            onRemoveChannelClick(data,it)
        }
        popup.show(view)
    }

    open fun onRemoveChannelClick(data: ForwardMessageObject, view: View){
        // The unsubscribe runs on Dispatchers.IO inside itemView's viewScope and does not touch
        // the list here; the dialog id is negated before it is passed.
        itemView.viewScope.launch(Dispatchers.IO) {
            ChannelRepository.unsubscribe(-data.messageOwner.dialog_id)
        }
    }

    /**
     * The bundle gets chat_id when a chat is present and otherwise user_id; with neither, only
     * message_id is set. The chat opens only if checkCanOpenChat returns true.
     */
    open fun onOpenChatClick(data: ForwardMessageObject, view: View){
        val host = mDomainContext as PagerHost
        val fragment = host.fragment
        val chat = data.fromChat
        val user = data.fromUser
        val bundle = Bundle()
        if (chat != null) {
            bundle.putLong("chat_id", chat.id)
        } else if (user != null) {
            bundle.putLong("user_id", user.id)
        }
        bundle.putInt("message_id", data.messageOwner.id)
        val result = MessagesController.getInstance(UserConfig.selectedAccount).checkCanOpenChat(bundle, fragment)
        if (result) {
            fragment.presentFragment(ChatActivity(bundle))
        }
    }

    open fun onCollectClick(data: ForwardMessageObject, view: View){
        val host = mDomainContext as PagerHost
        host.hideItem(data)
    }

    /**
     * integer is the reply count captured at bind, so the item is deleted through the host only
     * when the comment button was shown.
     */
    open fun onCommentClick(integer: Int?, data: ForwardMessageObject, view: View){
        if (integer != null){
            val host = mDomainContext as PagerHost
            host.deleteItem(data)
        }
    }

    /**
     * A null item or one of another type makes the cast throw.
     */
    override fun onBindData(data: Any?) {
        bindTimelineData(data as ForwardMessageObject)
    }

    override fun onUpdate(data: Any?, position: Int) {
        updateTimelineData(data as ForwardMessageObject,position)
    }

    /**
     * The host is told the item's adapter position while the data is still set, and only after
     * that does the base recycling run.
     */
    override fun onRecycler() {
        val data = getData()
        if (data!=null){
            val host = mDomainContext as PagerHost
            host.moveItem(data as ForwardMessageObject,adapterPosition)
        }
        super.onRecycler()
    }


}
