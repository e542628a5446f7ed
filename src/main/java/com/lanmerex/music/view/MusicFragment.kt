/*
 * One playlist's tracks (opened from the playlists page with "play_list_id" in its arguments). The
 * rows come from the playlist's provider (MusicManager.getProvider) through its child adapter; a
 * tap plays the track (the provider builds the play queue), the heart adds the track to or
 * removes it from the liked-music playlist, the plus button sends the track to chats through the
 * chat picker, a long press starts selection. Opening and every resume refresh the list.
 */
package com.lanmerex.music.view

import android.content.Context
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.list.CompositeAdapter
import app.music.select.FileCellHolder
import app.music.sync.MusicManager
import com.lanmerex.TmExApp.adapter.BaseViewHolder
import com.lanmerex.TmExApp.adapter.MultiTypeAdapter
import com.lanmerex.TmExApp.maze.suspect.ListContentFragmentTg
import com.lanmerex.music.MusicListProvider
import com.lanmerex.mydisk.FileInfo
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.LocaleController
import org.telegram.messenger.MessageObject
import org.telegram.messenger.MessagesStorage
import org.telegram.messenger.R
import org.telegram.messenger.Utilities
import org.telegram.tgnet.TLRPC
import org.telegram.ui.ActionBar.ActionBar
import org.telegram.ui.ActionBar.BaseFragment
import org.telegram.ui.Components.BulletinFactory
import org.telegram.ui.DialogsActivity
import org.telegram.ui.TopicsFragment
import app.music.dialog.MusicDialogDelegate

class MusicFragment(args: Bundle?) : ListContentFragmentTg(args), FileCellHolder.FileCellListener {

    private var provider: MusicListProvider? = null
    private var adapter: CompositeAdapter.ChildAdapter? = null

    /** The tracks picked while selection is on (a long press starts it, back ends it). */
    private val selected = LinkedHashSet<String>()
    private var checkMode = false

    override fun onFragmentCreate(): Boolean {
        // A playlist the manager does not know (deleted meanwhile) opens nothing.
        provider = MusicManager.getInstance(currentAccount).getProvider(arguments?.getString("play_list_id"))
        return provider != null && super.onFragmentCreate()
    }

    override fun createActionBar(context: Context): ActionBar {
        val actionBar = super.createActionBar(context)
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setTitle(provider?.folderInfo?.name ?: LocaleController.getString("my_music_list", R.string.my_music_list))
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
            override fun onItemClick(id: Int) {
                if (id == -1) {
                    if (checkMode) {
                        setCheckMode(false)
                    } else {
                        finishFragment()
                    }
                }
            }
        })
        return actionBar
    }

    override fun initViews(context: Context) {
        super.initViews(context)
        val provider = provider ?: return
        val childAdapter = provider.createPlayListAdapter(this)
        childAdapter.registerHolderFactory(FileInfoHolderFactory(FileInfo::class.java))
        adapter = childAdapter
        recyclerView?.apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            adapter = childAdapter
        }
    }

    override fun onResume() {
        super.onResume()
        provider?.refresh(ContextRefreshCallback(parentActivity ?: return, this), FragmentErrorListener(this))
    }

    override fun onFragmentDestroy() {
        adapter?.destroy()
        super.onFragmentDestroy()
    }

    private fun setCheckMode(value: Boolean) {
        checkMode = value
        if (!value) {
            selected.clear()
        }
        adapter?.let { it.notifyItemRangeChanged(0, it.itemCount, -1) }
    }

    override fun onOpen(data: FileInfo) {
        val fid = data.fid ?: return
        provider?.addMusicFile(fid, true, data, null, FragmentErrorListener(this))
    }

    override fun onCheck(data: FileInfo) {
        val fid = data.fid ?: return
        if (!selected.remove(fid)) {
            selected.add(fid)
        }
        adapter?.let { refreshItemInAdapter(this, data, it, -1) }
    }

    /**
     * The heart: the liked-music playlist (the manager's default one) gains or loses the track; a
     * spinner shows while it takes long, then the row is redrawn (LikeRefreshCallback).
     */
    override fun onLike(data: FileInfo) {
        val liked = MusicManager.getInstance(currentAccount).getDefaultProvider() ?: return
        val refresh = LikeRefreshCallback(parentActivity ?: return, this, data)
        if (isLiked(data)) {
            liked.removeMusics(listOfNotNull(data.fid), {}, refresh, FragmentErrorListener(this))
        } else {
            liked.addMusics(listOf(data), {}, refresh, FragmentErrorListener(this))
        }
    }

    override fun onMoreClick(data: FileInfo) {
        val message = data.messageObject ?: return
        val args = Bundle()
        args.putBoolean("onlySelect", true)
        args.putInt("dialogsType", 3)
        val picker = DialogsActivity(args)
        picker.setDelegate(MusicDialogDelegate(this, arrayListOf(message)))
        presentFragment(picker)
    }

    override fun onItemLongClick(data: FileInfo) {
        if (!checkMode) {
            setCheckMode(true)
        }
        onCheck(data)
    }

    override fun isCheckModel(): Boolean = checkMode

    override fun isSelected(data: FileInfo): Boolean = data.fid in selected

    override fun isAllChecked(): Boolean = !checkMode || selected.size == (adapter?.itemCount ?: 0)

    override fun isLiked(data: FileInfo): Boolean = MusicManager.getInstance(currentAccount).containsFile(data.fid)

    override fun onItemAdded(t: BaseViewHolder) {
        // Rows need nothing when they are bound: each avatar follows the player by itself.
    }

    override fun onItemRemoved(t: BaseViewHolder) {
        // Nor when they are recycled.
    }

    companion object {

        @JvmStatic
        fun getAdapter(fragment: MusicFragment): MultiTypeAdapter? = fragment.adapter

        /** Rebinds the row of info with the given update flag (-1 check state, 1 cover, -2 like). */
        @JvmStatic
        fun refreshItemInAdapter(fragment: MusicFragment, info: FileInfo, adapter: MultiTypeAdapter, flag: Int) {
            val data = adapter.data ?: return
            val index = data.indexOfFirst { it is FileInfo && it.fid == info.fid }
            if (index >= 0) {
                adapter.notifyItemChanged(index, flag)
            }
        }

        /** The chat picker's answer: each picked chat gets the tracks' messages forwarded. */
        @JvmStatic
        fun sendToChats(
            fragment: MusicFragment,
            items: ArrayList<*>,
            dialogsActivity: DialogsActivity,
            dids: ArrayList<MessagesStorage.TopicKey>,
            caption: CharSequence?,
            fromSearch: Boolean,
            notify: Boolean,
            scheduleDate: Int,
            scheduleRepeatPeriod: Int,
            topicsFragment: TopicsFragment?,
        ): Boolean {
            val messages = items.filterIsInstance<MessageObject>()
            for (key in dids) {
                if (!caption.isNullOrEmpty()) {
                    sendCaption(fragment, caption.toString(), key, notify)
                }
                for (message in messages) {
                    forward(fragment, message, key.dialogId, notify, key.topicId)
                }
            }
            dialogsActivity.finishFragment()
            return true
        }

        @JvmStatic
        fun handleDialogsSelected(
            fragment: MusicFragment,
            items: ArrayList<*>,
            dialogsActivity: DialogsActivity,
            dids: ArrayList<MessagesStorage.TopicKey>,
            caption: CharSequence?,
            fromSearch: Boolean,
            notify: Boolean,
            scheduleDate: Int,
            scheduleRepeatPeriod: Int,
            topicsFragment: TopicsFragment?,
        ): Boolean = sendToChats(fragment, items, dialogsActivity, dids, caption, fromSearch, notify, scheduleDate, scheduleRepeatPeriod, topicsFragment)

        private fun sendCaption(fragment: BaseFragment, text: String, key: MessagesStorage.TopicKey, notify: Boolean) {
            val req = TLRPC.TL_messages_sendMessage()
            req.peer = fragment.messagesController.getInputPeer(key.dialogId)
            req.message = text
            req.random_id = Utilities.random.nextLong()
            req.silent = !notify
            if (key.topicId != 0L) {
                req.reply_to_msg_id = key.topicId.toInt()
                req.flags = req.flags or 1
            }
            fragment.connectionsManager.sendRequest(req) { response, error ->
                if (response is TLRPC.Updates) {
                    fragment.messagesController.processUpdates(response, false)
                }
                if (error != null) {
                    AndroidUtilities.runOnUIThread {
                        BulletinFactory.of(fragment).showForError(error)
                    }
                }
            }
        }

        private fun forward(fragment: BaseFragment, message: MessageObject, toDialogId: Long, notify: Boolean, topicId: Long = 0L) {
            val req = TLRPC.TL_messages_forwardMessages()
            req.from_peer = fragment.messagesController.getInputPeer(message.dialogId)
            req.to_peer = fragment.messagesController.getInputPeer(toDialogId)
            req.id.add(message.id)
            req.random_id.add(Utilities.random.nextLong())
            req.silent = !notify
            if (topicId != 0L) {
                req.top_msg_id = topicId.toInt()
                req.flags = req.flags or 512
            }
            fragment.connectionsManager.sendRequest(req) { response, error ->
                if (response is TLRPC.Updates) {
                    fragment.messagesController.processUpdates(response, false)
                }
                if (error != null) {
                    AndroidUtilities.runOnUIThread {
                        BulletinFactory.of(fragment).showForError(error)
                    }
                }
            }
        }
    }
}
