/*
 * Connects a feed video player's actions to an ExploreHostView. It likes and unlikes videos
 * through a remote like API, starts playback, forwards a message to chosen dialogs, opens the
 * source chat and saves playback positions. Like state is stored locally in shared preferences as
 * JSON under buildKey, so isLiked and updateFavoriteState answer without a network call.
 * initialize must run before download, network and speed-change events arrive, and release undoes
 * all three registrations. Download and network callbacks update the host view, and setting
 * visible to false hides loading and detaches the network listener.
 */
package app.explore.callback

import android.content.SharedPreferences
import android.os.Bundle
import android.widget.Toast
import app.cyvoro.AccountHelper
import app.cache.format.PlaySource
import app.disk.api.getFileId
import app.disk.api.openChat
import app.disk.api.openChatInFragment
import app.disk.api.toFileInfo
import app.ids.NetworkProbeManager
import app.net.await.awaitCall
import app.net.await.successBody
import app.recentplay.RecentPlayManager
import app.repository.BaseRepository
import app.util2.UiHelper
import com.google.gson.Gson
import com.lanmerex.download.DownloadInfo
import com.lanmerex.download.DownloadManager
import com.lanmerex.explore.bean.CancelLikesParamsRequest
import com.lanmerex.explore.feed.LikeVideoRequest
import com.lanmerex.explore.feed.LocalLikeInfo
import com.lanmerex.player.IPlayerController
import com.lanmerex.video.VideoSpeedSettingView
import com.lanmerex.video.VideoTgFragment
import com.lanmerex.video.player.FeedVideoManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import network.NetworkStateManager
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.ApplicationLoader
import org.telegram.messenger.DialogObject
import org.telegram.messenger.LocaleController
import org.telegram.messenger.MessageObject
import org.telegram.messenger.MessagesStorage
import org.telegram.messenger.NotificationCenter
import org.telegram.messenger.R
import org.telegram.messenger.SavedMessagesController
import org.telegram.messenger.SendMessagesHelper
import org.telegram.messenger.UserConfig
import org.telegram.ui.ChatActivity
import org.telegram.ui.Components.BulletinFactory
import org.telegram.ui.Components.Forum.ForumUtilities
import org.telegram.ui.DialogsActivity
import org.telegram.ui.TopicsFragment
import lanmerex.prefs.LanmerexPrefs

/**
 * Serves as its own download listener, network state listener and notification observer; the host
 * view supplies the coroutine scope, fragment, toast container and UI setters that every method
 * writes to.
 */
class FeedPlayerPresenter(internal val iFeedPlayerView: ExploreHostView) :
    BaseRepository(),
    DownloadManager.DownloadListener,
    NetworkStateManager.NetworkStateListener,
    NotificationCenter.NotificationCenterDelegate {

    /**
     * Like service taken from the repository's service cache; only toggleLike uses it.
     */
    private val viewModel = getCachedService(LikeApi::class.java)
    /**
     * Holds one LocalLikeInfo JSON per message under buildKey; toggleLike writes it, and isLiked
     * and loadLikeInfo read it.
     */
    private val prefs: SharedPreferences = LanmerexPrefs.videoAccountPrefs()

    /**
     * onNetWorkStateChanged checks this before updating loading. Setting it back to true does not
     * re-add the network listener; attachNetworkListener does that.
     */
    var visible: Boolean = true
        set(value) {
            field = value
            if (!field) {
                iFeedPlayerView.setLoading(false)
                NetworkStateManager.removeListener(this)
            }
        }

    /**
     * Blocks overlapping toggleLike requests; it is set on the calling thread and cleared inside
     * the IO coroutine, so it is volatile.
     */
    @Volatile
    private var likeInProgress = false

    /**
     * Off by default; savePlaybackPosition does nothing until a caller turns it on.
     */
    var savePositionEnabled = false

    private fun registerDownloadListener() {
        DownloadManager.getInstance().addGlobalListener(this)
    }

    /**
     * The cached state picks the request: a liked video sends its stored fid to cancelLikes, and
     * an unliked one sends its feed data to likeVideo, whose response supplies the new fid. On
     * success the bar shows the flipped state and the stored record is overwritten. On failure the
     * stored record is left as it was and a network error toast is shown.
     */
    fun toggleLike(messageObject: MessageObject?) {
        if (messageObject == null) {
            return
        }
        // A second tap while a request is in flight only shows a hint toast.
        if (likeInProgress) {
            Toast.makeText(ApplicationLoader.applicationContext, R.string.click_tips, Toast.LENGTH_SHORT).show()
            return
        }
        likeInProgress = true
        val isLike = isLiked(messageObject)
        var fid = ""
        var operateSuccess = false
        iFeedPlayerView.viewScope.launch(Dispatchers.IO) {
            if (isLike) {
                // This branch runs only when isLiked found a stored record with isLike true.
                val localLikeInfo = loadLikeInfo(messageObject)
                // A missing fid becomes an empty string, which is still sent as the single id to
                // cancel.
                fid = localLikeInfo.fid ?: ""
                val response = successBody(awaitCall(viewModel.cancelLikes(CancelLikesParamsRequest(listOf(fid)))))
                operateSuccess = response?.success ?: false
            } else {
                val response = successBody(awaitCall(viewModel.likeVideo(LikeVideoRequest(messageObject.toFileInfo()))))
                operateSuccess = response?.success ?: false
                fid = response?.fid ?: ""
            }
            // The flag is cleared before the result is handled, so it covers only the network
            // call.
            likeInProgress = false
            withContext(NetworkProbeManager.instance.stateAlias.dispatcher) {
                if (operateSuccess) {
                    iFeedPlayerView.setBarVisible(!isLike, true)
                    // Example: unliking a liked video stores the fid with isLike false, so the
                    // next isLiked returns false.
                    val likeInfo = LocalLikeInfo(fid, !isLike)
                    prefs.edit().putString(buildKey(messageObject), Gson().toJson(likeInfo)).apply()
                } else {
                    Toast.makeText(ApplicationLoader.applicationContext, R.string.network_error, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Cancels any pending download of the message, then attaches it to the download manager as a
     * player source. The play runnable is passed only when the host fragment is a VideoTgFragment;
     * otherwise null is passed.
     */
    fun startPlayback(messageObject: MessageObject?) {
        if (messageObject == null) {
            return
        }
        val downloadManager = DownloadManager.getInstance()
        val cancelDownload = downloadManager.cancelDownload(messageObject)
        val fragment = iFeedPlayerView.baseFragment
        val videoTgFragment = fragment as? VideoTgFragment
        downloadManager.attachPlayer(messageObject, PlaySource.PLAYER, videoTgFragment?.getPlayRunnable(messageObject))
        // Only when a download was actually cancelled is the file's state refreshed, after a 500
        // ms delay.
        if (cancelDownload) {
            // Refresh the download state shortly after playback takes over
            iFeedPlayerView.viewScope.launch {
                delay(500L)
                val fileId = messageObject.getFileId()
                iFeedPlayerView.setLikeState(fileId, true)
            }
        }
    }

    /**
     * Turns the loading indicator on exactly when the network is available.
     */
    fun refreshLikeState() {
        iFeedPlayerView.setLoading(NetworkStateManager.isNetworkAvailable())
    }

    /**
     * Releases playback of the message and opens a dialog picker in select-only mode with topics
     * allowed. Once the user picks, the single message goes through forwardToChats.
     */
    fun forwardMessage(messageObject: MessageObject?, withActivity: Boolean = false) {
        if (messageObject == null) {
            return
        }
        val fragment = iFeedPlayerView.baseFragment
        (fragment as? VideoTgFragment)?.releasePlayback(messageObject)
        val args = Bundle().apply {
            putBoolean("onlySelect", true)
            putBoolean("canSelectTopics", true)
            putInt("dialogsType", 3)
        }
        val dialogsActivity = DialogsActivity(args)
        val messageObjectSet = ArrayList<MessageObject>()
        val parentActivity = fragment?.parentActivity
        messageObjectSet.add(messageObject)
        // The delegate passes this presenter and withActivity along, so forwardToChats can show
        // its bulletin and open saved messages from the same kind of host.
        dialogsActivity.setDelegate(DialogsDelegate(messageObjectSet, this, withActivity))
        // With withActivity the picker opens from the parent activity and is dropped when there is
        // none; otherwise it is presented on the host fragment.
        if (withActivity) {
            if (parentActivity == null) {
                return
            }
            UiHelper.openFragment(parentActivity, dialogsActivity)
            return
        }
        iFeedPlayerView.baseFragment?.presentFragment(dialogsActivity)
    }

    /**
     * Parses the stored record; it is used only on the unlike path, after isLiked confirmed that a
     * liked record exists.
     */
    private fun loadLikeInfo(messageObject: MessageObject): LocalLikeInfo {
        return Gson().fromJson(prefs.getString(buildKey(messageObject), ""), LocalLikeInfo::class.java)
    }

    /**
     * An absent or empty entry, or JSON that parses to null, counts as not liked.
     */
    fun isLiked(messageObject: MessageObject): Boolean {
        val json = prefs.getString(buildKey(messageObject), "")
        if (json.isNullOrEmpty()) {
            return false
        }
        val likeInfo: LocalLikeInfo? = Gson().fromJson(json, LocalLikeInfo::class.java)
        return likeInfo?.isLike ?: false
    }

    /**
     * Registers the three listeners, then applies the current network state at once so the loading
     * indicator is correct before any change event arrives.
     */
    fun initialize() {
        registerDownloadListener()
        attachNetworkListener()
        registerSpeedListener()
        onNetWorkStateChanged(NetworkStateManager.currentState())
    }

    /**
     * Null gives false; otherwise the answer comes from the download manager's
     * isMessagePendingDownload.
     */
    fun isCached(messageObject: MessageObject?): Boolean {
        return if (messageObject == null) {
            false
        } else {
            DownloadManager.getInstance().isMessagePendingDownload(messageObject)
        }
    }

    /**
     * Null gives false; otherwise the answer comes from the download manager's
     * isDownloadCancelled.
     */
    fun isSaved(messageObject: MessageObject?): Boolean {
        return if (messageObject == null) {
            false
        } else {
            DownloadManager.getInstance().isMessageDownloaded(messageObject)
        }
    }

    /**
     * Syncs the bar from the local like cache only, with no network call, and refreshes the file's
     * state with false as the second argument, while the download callbacks pass true.
     */
    fun updateFavoriteState(messageObject: MessageObject?) {
        if (messageObject == null) {
            return
        }
        iFeedPlayerView.setBarVisible(isLiked(messageObject), false)
        iFeedPlayerView.setLikeState(messageObject.getFileId(), false)
    }

    /**
     * Opens the message's chat from the parent activity or inside the host fragment, and does
     * nothing when the chosen host is missing.
     */
    fun openVideo(messageObject: MessageObject?, withActivity: Boolean = false) {
        if (messageObject == null) {
            return
        }
        if (withActivity) {
            val activity = iFeedPlayerView.baseFragment?.parentActivity
            if (activity != null) {
                messageObject.openChat(activity)
            }
        } else {
            val fragment = iFeedPlayerView.baseFragment
            if (fragment != null) {
                messageObject.openChatInFragment(fragment)
            }
        }
    }

    /**
     * initialize calls this, and it can be called again after setting visible to false removed the
     * listener.
     */
    internal fun attachNetworkListener() {
        NetworkStateManager.addListener(this)
    }

    /**
     * Reverses initialize, detaching this presenter from the global download manager, the network
     * state manager and the notification center.
     */
    override fun release() {
        DownloadManager.getInstance().removeGlobalListener(this)
        NetworkStateManager.removeListener(this)
        unregisterSpeedListener()
    }

    private fun registerSpeedListener() {
        NotificationCenter.getGlobalInstance()?.addObserver(
            this,
            NotificationCenter.videoSpeedChange
        )
    }

    /**
     * Skipped for a null message or when savePositionEnabled is off. The position is saved at once
     * in the current account's feed video manager. It is also recorded in recent-play history
     * inside a coroutine, with both position and duration converted to Long.
     */
    fun savePlaybackPosition(messageObject: MessageObject?, playerController: IPlayerController) {
        if (messageObject == null || !savePositionEnabled) {
            return
        }
        val duration = playerController.duration
        val currentPosition = playerController.currentPosition
        FeedVideoManager.getCurrentAccountInstance().savePlayPos(messageObject, currentPosition.toLong())
        iFeedPlayerView.viewScope.launch {
            RecentPlayManager.savePlayRecord(messageObject, currentPosition.toLong(), duration.toLong(), false)
        }
    }

    /**
     * Hands the message as a one-item list to the host fragment when that fragment implements
     * ListReceiver; otherwise nothing happens.
     */
    fun scrollToMessage(messageObject: MessageObject?) {
        if (messageObject == null) {
            return
        }
        val fragment = iFeedPlayerView.baseFragment
        val target = fragment as? ListReceiver
        target?.onItemsLoaded(listOf(messageObject))
    }

    private fun unregisterSpeedListener() {
        NotificationCenter.getGlobalInstance()?.removeObserver(
            this,
            NotificationCenter.videoSpeedChange
        )
    }

    /**
     * Applies the currently selected speed to every player of the current account's feed video
     * manager.
     */
    fun applySpeedSetting() {
        val speed = VideoSpeedSettingView.getSpeedMultiplier()
        FeedVideoManager.getCurrentAccountInstance().changeAllSpeed(speed)
    }

    /**
     * Only videoSpeedChange is handled, and the speed is read again from VideoSpeedSettingView
     * rather than from args.
     */
    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any) {
        if (id == NotificationCenter.videoSpeedChange) {
            val speed = VideoSpeedSettingView.getSpeedMultiplier()
            iFeedPlayerView.setProgress2(speed)
        }
    }

    /**
     * Deletions leave the view unchanged.
     */
    override fun onDeleteDownload(downloadInfo: DownloadInfo) {
    }

    /**
     * New and finished downloads both mark the document id with the true flag.
     */
    override fun onDownloadSuccess(downloadInfo: DownloadInfo) {
        iFeedPlayerView.setLikeState(downloadInfo.documentId, true)
    }

    /**
     * Runs on the probe manager's IO dispatcher; while the presenter is not visible the event is
     * ignored.
     */
    override fun onNetWorkStateChanged(newState: Int) {
        iFeedPlayerView.viewScope.launch(NetworkProbeManager.instance.stateAlias.dispatcher) {
            if (!visible) {
                return@launch
            }
            iFeedPlayerView.setLoading(NetworkStateManager.isNetworkAvailable())
        }
    }

    override fun onNewDownload(downloadInfo: DownloadInfo) {
        iFeedPlayerView.setLikeState(downloadInfo.documentId, true)
    }

    companion object {
        // Preference key of the locally stored like state of a message
        fun buildKey(messageObject: MessageObject): String =
            "${messageObject.dialogId}&${messageObject.id}"

        /**
         * forwardToChats passes its withActivity value here as clearBackStack.
         */
        fun openSavedMessages(clearBackStack: Boolean) {
            SavedMessagesController.openSavedMessagesOnParentLayout(clearBackStack)
        }

        /**
         * Always returns true to the picker delegate.
         */
        @JvmStatic
        fun forwardToChats(
            messagesToForward: ArrayList<MessageObject>,
            presenter: FeedPlayerPresenter,
            withActivity: Boolean,
            dialogsActivity: DialogsActivity,
            selectedTopics: ArrayList<MessagesStorage.TopicKey>,
            someMsg: CharSequence?,
            fmode: Boolean,
            notify: Boolean,
            scheduleDate: Int,
            scheduleRepeatPeriod: Int,
            topicsFragment: TopicsFragment?
        ): Boolean {
            // A single other chat without extra text is opened with the forward panel; otherwise send directly
            if (selectedTopics.size <= 1 && selectedTopics[0].dialogId != UserConfig.getInstance(AccountHelper.currentAccount()).clientUserId && someMsg == null) {
                // Example: one user dialog other than the own account, with no typed text, gets
                // user_id set to its dialog id, while a negative dialog id such as -100 becomes
                // chat_id 100.
                val key = selectedTopics[0]
                val selectedDialog = key.dialogId
                val args = Bundle().apply {
                    putBoolean("scrollToTopOnResume", true)
                    when {
                        DialogObject.isEncryptedDialog(selectedDialog) ->
                            putInt("enc_id", DialogObject.getEncryptedChatId(selectedDialog))
                        DialogObject.isUserDialog(selectedDialog) ->
                            putLong("user_id", selectedDialog)
                        else ->
                            putLong("chat_id", -selectedDialog)
                    }
                }
                val chatActivity = ChatActivity(args)
                // A topic key with a nonzero topicId opens the chat in that topic.
                if (key.topicId != 0L) {
                    ForumUtilities.applyTopic(chatActivity, key)
                }
                // Presents the chat from the picker, then fills its input panel with the messages
                // to forward, so the user confirms the send there.
                dialogsActivity.presentFragment(chatActivity, true)
                chatActivity.showFieldPanelForForward(true, messagesToForward)
            } else {
                // Each chosen dialog first gets the typed text, when there is any, and then the
                // forwarded messages.
                for (topicKey in selectedTopics) {
                    val targetDialog = topicKey.dialogId
                    someMsg?.let {
                        SendMessagesHelper.getInstance(AccountHelper.currentAccount()).sendMessage(
                            SendMessagesHelper.SendMessageParams.of(
                                it.toString(), targetDialog, null, null, null, true,
                                null, null, null, true, 0, 0, null, false
                            )
                        )
                    }
                    SendMessagesHelper.getInstance(AccountHelper.currentAccount()).sendMessage(
                        messagesToForward, targetDialog, false, false, true, 0, 0L
                    )
                    // Forwarding to the own account's dialog shows a bulletin whose link opens
                    // saved messages. It uses the toast container when the host has one, otherwise
                    // the base fragment.
                    if (targetDialog == UserConfig.getInstance(UserConfig.selectedAccount).clientUserId) {
                        val bulletin = if (presenter.iFeedPlayerView.toastContainer != null) {
                            BulletinFactory.of(presenter.iFeedPlayerView.toastContainer, null)
                        } else {
                            BulletinFactory.of(presenter.iFeedPlayerView.baseFragment)
                        }
                        bulletin.createSimpleBulletin(
                            R.raw.forward,
                            AndroidUtilities.replaceSingleTag(
                                LocaleController.getString(
                                    "FwdMessageToSavedMessages",
                                    R.string.FwdMessageToSavedMessages
                                ),
                                Runnable { openSavedMessages(withActivity) }
                            )
                        ).show()
                    }
                }
                // The picker closes itself after direct sends; in the single-chat branch it was
                // used to present the chat instead.
                dialogsActivity.finishFragment()
            }
            return true
        }
    }
}
