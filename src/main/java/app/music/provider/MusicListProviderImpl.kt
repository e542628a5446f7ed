/*
 * Keeps one music folder's tracks in two forms and loads and refreshes them through
 * MusicRepository jobs. The first form is a full FileInfo list shown through a CompositeAdapter.
 * The second is a lighter LightFileInfo set, used for membership checks and message lookups. Each
 * load path (loadList, fetchList, loadLightList, syncList) delivers a version string, and a result
 * is applied only when that version differs from the stored one or the matching dirty flag is set.
 * Caller listeners are queued in shared lists and fanned out when the active full load ends or
 * fails. Play requests turn loaded entries into MessageObject playlists for MediaController, and
 * light-list changes are announced through NotificationCenter under the folder's fid.
 */
package app.music.provider

import androidx.recyclerview.widget.RecyclerView

import com.lanmerex.TmExApp.adapter.DomainContext
import com.lanmerex.TmExApp.adapter.NotifyingList
import com.lanmerex.music.LightFileInfo
import com.lanmerex.music.LightListException
import com.lanmerex.music.MusicFileResult
import com.lanmerex.music.MusicListProvider
import com.lanmerex.music.MusicListResult
import com.lanmerex.music.NotSyncException
import com.lanmerex.music.UpdateMessageHandlerWarp
import com.lanmerex.mydisk.FileInfo
import com.lanmerex.mydisk.FolderInfo

import java.util.ArrayList
import java.util.HashSet
import java.util.LinkedHashSet
import java.util.LinkedList

import app.list.CompositeAdapter
import app.callback.FolderResultCallback
import app.ids.NetworkProbeManager
import app.translate2.MessageKey

import app.music.sync.MusicManager
import app.music.sync.MusicRepository
import app.music.sync.isAvailable
import app.music.sync.toFileInfo

import app.ui2.ErrorListener
import app.ui2.LifecycleListener

import app.disk.api.toFileInfo

import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.MediaController
import org.telegram.messenger.MediaController.FullPlayListSynReceipt
import org.telegram.messenger.MessageObject
import org.telegram.messenger.NotificationCenter
import org.telegram.messenger.UserConfig

import kotlin.jvm.internal.Ref

class MusicListProviderImpl(folderInfo: FolderInfo, private val playListManager: MusicManager, private val musicRepository: MusicRepository) : MusicListProvider {

	/**
	 * Ignores both events; startLightLoad passes it so the background light load reports to
	 * nobody.
	 */
	private class NoOpCallback : LifecycleListener {
		override fun onStart() {
		}

		override fun onEnd() {
		}
	}

	/**
	 * Relays the active full load's start and end to every queued caller listener. Start leaves
	 * the queue intact, so listeners that join later still get the end. End notifies and then
	 * clears, so each queued listener sees exactly one end per load.
	 */
	private class CallbackBroadcaster(
		private val outer: MusicListProviderImpl,
	) : LifecycleListener {
		override fun onEnd() {
			outer.fullStartCallbacks.forEach {
				it.onEnd()
			}
			outer.fullStartCallbacks.clear()
		}

		override fun onStart() {
			outer.fullStartCallbacks.forEach {
				it.onStart()
			}
		}
	}

	/**
	 * Delivers a failure to every queued error listener, then clears that queue; the start
	 * listeners stay queued and still receive onEnd.
	 */
	private class ErrorBroadcaster(
		private val outer: MusicListProviderImpl,
	) : ErrorListener {
		override fun onError(error: Throwable) {
			outer.fullErrorCallbacks.forEach {
				it.onError(error)
			}
			outer.fullErrorCallbacks.clear()
		}
	}

	/**
	 * Drives incremental syncing of the full list through syncList. lastVersion holds the version
	 * the current job started from, so a repeat call for that same version is ignored while the
	 * job runs.
	 */
	private inner class Refresher {
		var lastVersion: String? = null
		private var job: Job? = null

		val hasActiveJob: Boolean
			get() = job?.isActive ?: false

		fun setJob(request: Job?) {
			job = request
		}

		/**
		 * If a job is running and listVersion has not moved since it started, the call returns.
		 * Otherwise the running job is cancelled and replaced. Example: a job starts at version
		 * "a", and a result then sets listVersion to "b"; refresh cancels it and restarts with
		 * initVer "b".
		 */
		@Suppress("NAME_SHADOWING")
		fun refresh(uploadFiles: Boolean = true) {
			when {
				this.hasActiveJob -> {
					if (listVersion == lastVersion) return
					job?.cancel()
				}
			}
			// Recorded before the request, so initVer and the later comparison use the same value.
			lastVersion = listVersion
			this.job = musicRepository.loadCoverAndPages(
				folderInfo.fid,
				lastVersion,
				uploadFiles,
				snapshotFiles(),
				{ applyFileMessageUpdates(it) },
				{ applyFullListResult(it) },
				object : LifecycleListener {
					override fun onStart() {
					}

					// The job slot is cleared first so hasActiveJob reads false. The pending
					// receipt then gets the full list before it is dropped; the order matters
					// because syncFullPlayList reads playReceipt.
					override fun onEnd() {
						setJob(null)
						syncFullPlayList()
						playReceipt = null
					}
				},
				SilentErrorHandler()
			)
		}

		/**
		 * Sync failures are swallowed: refresh callers get no error and the list keeps its current
		 * content.
		 */
		private inner class SilentErrorHandler : ErrorListener {
			override fun onError(error: Throwable) {
			}
		}

		private fun applyFileMessageUpdates(messages: Map<MessageKey, UpdateMessageHandlerWarp>) {
			applyMessageUpdates(messages)
		}

		/**
		 * A result with the stored version on a clean list is appended. Any other version, or a
		 * dirty list, replaces the data wholesale and records the new version. playReceipt is left
		 * for onEnd, which syncs the full list first. files must be non-null, or `!!` throws.
		 */
		private fun applyFullListResult(result: MusicListResult) = when {
			listVersion == result.ver && listDirty.not() -> {
				fileList.addAll(result.files!!)
			}

			else -> {

				listDirty = false
				listVersion = result.ver

				(fileList as NotifyingList).setData(result.files!!)
			}
		}
	}

	companion object {}


	/**
	 * Uses whatever provider MusicManager has registered for fid, not necessarily this instance.
	 * isPlaying false adds the file and reports "like_music"; true removes it by fid and reports
	 * "cancel_music". Nothing happens when info is null or no provider exists; isPlaying must be
	 * non-null whenever info is given.
	 */
	override fun updateFileState(fid: String?, info: FileInfo?, isPlaying: Boolean?, requestCallBack: FolderResultCallback) {

		info?.let { file ->
			val provider = MusicManager.getInstance().getProvider(fid)
			if (provider != null) {
				if (!isPlaying!!) {
					provider.addMusics(listOf(file), {
						requestCallBack.result("like_music")
						postMusicStatus(file, "like_music")
					})
				} else {
					provider.removeMusics(listOfNotNull(file.fid), {
						requestCallBack.result("cancel_music")
						postMusicStatus(file, "cancel_music")
					})
				}
			}
		}
	}


	/**
	 * Backs the adapter through attachAdapter in the last init block.
	 */
	private val fileList = NotifyingList<FileInfo>() as MutableList<FileInfo>
	/**
	 * Insertion-ordered. Light results replace it wholesale, while addMusics and removeMusics edit
	 * it in place.
	 */
	private var lightFiles: LinkedHashSet<LightFileInfo> = LinkedHashSet()

	/**
	 * Versions of the last applied full and light results; together with the dirty flags they
	 * decide whether a new result is applied.
	 */
	private var listVersion: String? = null
	private var lightVersion: String? = null

	/**
	 * ensureCachedFiles compares listChangeCount with syncedListChangeCount to decide whether the
	 * search snapshot must be retaken.
	 */
	private var listChangeCount = 0
	private var dataChangeCount = 0
	private var syncedListChangeCount = 0

	override var folderInfo = folderInfo
		set(value) {
			field = value
		}

	/**
	 * Level of full data applied: 1 after a loadList result, 2 after a fetchList result. isLoading
	 * is true from 1 upward.
	 */
	private var fullLoadState = 0
	/**
	 * 1 while a loadList job runs and 2 while a fetchList job runs; reset to 0 when a job ends.
	 */
	private var loadState = 0
	private var lightLoadState = 0
	private var fullLoadJob: Job? = null

	/**
	 * 1 for a loadLightList job and 2 for a light fetchList job. It is read only through
	 * getLightLoadStatus while the job is active.
	 */
	private var lightJobState = 0
	private var lightLoadJob: Job? = null

	/**
	 * Both start true, so the first result always applies, even when its version equals the
	 * initial null.
	 */
	private var listDirty = true
	private var lightDirty = true

	/**
	 * Reports which kind of full load is running, 1 or 2. It returns 0 when no job is active or no
	 * caller listener is queued. refresh and requestFullList use it to choose between joining the
	 * running load and starting a new one.
	 */
	override fun getMusicCount(): Int {
		if (fullLoadJob?.isActive != true) {
			return 0
		} else if (fullStartCallbacks.isEmpty()) {
			return 0
		}

		return loadState
	}

	/**
	 * True once any light list has been applied; it gates whether addMusics and removeMusics edit
	 * lightFiles.
	 */
	override val isPlaying: Boolean
		get() = lightLoadState >= 1


	override val isLoading: Boolean
		get() = fullLoadState >= 1

	/**
	 * Linear scan of the light set by fid; a null fid gives false.
	 */
	override fun contains(fid: String?): Boolean {
		if (fid == null) return false
		return lightFiles.find { it.fid == fid } != null
	}


	/**
	 * Converts the message directly, without consulting either list; null in gives null out.
	 */
	override fun parseFileInfo(obj: MessageObject?): FileInfo? {

		MessageObject.getTopicId(UserConfig.selectedAccount, obj?.messageOwner, false)

		if (obj != null) {
			return obj.toFileInfo(true)
		}

		return null
	}

	/**
	 * Finds the first light entry whose groupId equals the message's dialogId and whose msgId
	 * equals its id; null when the light set has no match.
	 */
	override fun getFileInfoFromMessage(obj: MessageObject?): FileInfo? {
		if (obj == null) {
			return null
		}

		val info = lightFiles.find { it.groupId == obj.dialogId && it.msgId == obj.id }

		if (info != null) {
			return info.toFileInfo()
		}

		return null
	}


	private val adapter = CompositeAdapter()

	/**
	 * Every notification bumps dataChangeCount. Item-changed events, with or without payload,
	 * leave listChangeCount alone because they alter neither membership nor order, so payload
	 * updates from applyMessageUpdates keep the search cache valid.
	 */
	init {
		adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
			override fun onChanged() {
				dataChangeCount++
				listChangeCount++
			}

			override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
				dataChangeCount++
			}

			override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
				dataChangeCount++
				listChangeCount++
			}

			override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
				dataChangeCount++
				listChangeCount++
			}

			override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
				dataChangeCount++
				listChangeCount++
			}

			override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) {
				dataChangeCount++
			}
		})
	}


	override fun createPlayListAdapter(context: DomainContext): CompositeAdapter.ChildAdapter {
		return adapter.createChildAdapter(context)
	}



	override fun addMusicFile(
		fid: String,
		autoContinue: Boolean,
		info: FileInfo?,
		handler: LifecycleListener?,
		errorHandler: ErrorListener?,
	): Job? {

		// Finds the first index of fid and whether every entry has a message.
		// return@forEachIndexed only moves on to the next element, so the whole list is always
		// scanned.
		var targetIndex = -1
		var allPlayable = true
		fileList.forEachIndexed { index, fileInfo ->
			if (targetIndex == -1) {
				if (fileInfo.fid == fid) {
					targetIndex = index
				}
			}
			if (fileInfo.messageObject == null) {
				allPlayable = false
			}
			if (!(targetIndex == -1 || allPlayable)) {
				return@forEachIndexed
			}
		}

		// One of two playlist ids, chosen by folderInfo.isAvailable() and handed to
		// MediaController.
		val playlistId = if (folderInfo.isAvailable()) {
			400406
		} else {
			400405
		}

		// fid is absent from the list: the caller's own message, if given, plays alone. A tip is
		// reported in both cases.
		if (targetIndex == -1) {
			val tmpMessage = info?.messageObject
			if (tmpMessage != null) {
				val tmpList = ArrayList<MessageObject>()
				tmpList.add(tmpMessage)
				MediaController.getInstance().setPlaylistWithReportPage(tmpList, tmpMessage, setPlayReceipt(null), playlistId)
				errorHandler?.onError(MusicListProvider.TipsException("Lost data but have temporary data"))
			} else {
				errorHandler?.onError(MusicListProvider.TipsException("Lost data"))
			}
			return null
		}

		val fileInfo = fileList[targetIndex]

		// An entry with data but no message cannot be played.
		if (fileInfo.data?.isNotEmpty() == true && fileInfo.messageObject == null) {
			errorHandler?.onError(MusicListProvider.TipsException("Invalid data"))
			return null
		}

		val messageList = ArrayList<MessageObject>()
		// Every entry has a message, so the whole list becomes the playlist in order. Example: [A,
		// B, C] with target B gives [A, B, C] with B current.
		if (allPlayable) {
			var message: MessageObject? = null
			fileList.forEach {
				val msg = it.messageObject ?: return@forEach
				if (it.fid == fid) {
					message = msg
				}
				messageList.add(msg)
			}
			// 切换播放状态
			if (MediaController.getInstance().isPlayingMessage(message) && !MediaController.getInstance().isMessagePaused) {
				MediaController.getInstance().pauseMessage(message)
				return null
			}
			MediaController.getInstance().setPlaylistWithReportPage(messageList, message, setPlayReceipt(null), playlistId)
		} else {
			fileInfo.messageObject?.let {
				// 切换播放状态
				if (MediaController.getInstance().isPlayingMessage(it) && !MediaController.getInstance().isMessagePaused) {
					MediaController.getInstance().pauseMessage(it)
					return null
				}
				messageList.add(it)
			}
			// Grows the playlist outward from the target while neighbours have messages; each side
			// stops at its first gap, and -1 marks that side done. Example: size 5, no message at
			// 0, target 2 gives [1, 2, 3, 4]. The receipt lets syncFullPlayList push the full list
			// once the Refresher finishes.
			if (messageList.isNotEmpty()) {
				var index = targetIndex - 1
				var nextIndex = targetIndex + 1
				while (index != -1 || nextIndex < fileList.size && nextIndex != -1) {
					if (index >= 0) {
						fileList[index].messageObject?.let {
							messageList.add(0, it)
							index--
						} ?: run {
							index = -1
						}
					}
					if (nextIndex < fileList.size && nextIndex != -1) {
						fileList[nextIndex].messageObject?.let {
							messageList.add(it)
							nextIndex++
							if (nextIndex == fileList.size) {
								nextIndex = -1
							}
						} ?: run {
							nextIndex = -1
						}
					}
				}
				MediaController.getInstance().setPlaylistWithReportPage(messageList, fileInfo.messageObject, setPlayReceipt(FullPlayListSynReceipt()), playlistId)
			} else {
				// The target has no message. The target and its neighbours without messages are
				// collected, alternating left and right, and sent to loadMessages. The counter is
				// checked once per pass and can rise by two, so up to 101 entries are examined.
				if (autoContinue) {
					val list = LinkedList<FileInfo>()
					var index = targetIndex - 1
					var nextIndex = targetIndex + 1
					list.add(fileInfo)
					// counts the files looked at, the target included
					var wantLoadingIndex = 1
					while (wantLoadingIndex <= 100 && (index >= 0 || nextIndex < fileList.size)) {
						if (index >= 0) {
							wantLoadingIndex++
							if (fileList[index].messageObject == null) {
								list.add(fileList[index])
							}
							index--
						}
						if (nextIndex < fileList.size) {
							wantLoadingIndex++
							if (fileList[nextIndex].messageObject == null) {
								list.add(fileList[nextIndex])
							}
							nextIndex++
						}
					}
					return musicRepository.fetchMetaList(
						true, folderInfo.fid, list, listVersion, {
							applyMessageUpdates(it)
						}, object : LifecycleListener {
							override fun onStart() {
								handler?.onStart()
							}

							override fun onEnd() {
								handler?.onEnd()
								if (autoContinue) {
									// autoContinue is still true in this callback; the retry
									// passes false, so the method plays or reports instead of
									// loading again, and at most one load round happens.
									addMusicFile(fid, false, info, handler, errorHandler)
								}
							}
						}, errorHandler
					)
				}
				// Reached only when autoContinue is false, since the load branch returns.
				errorHandler?.onError(MusicListProvider.TipsException("The data cannot be played"))
			}
			// Both the partial-playlist and the error path start a sync when none is running.
			if (!refresher.hasActiveJob) {
				refresher.refresh()
			}
		}

		return null
	}


	/**
	 * After the repository adds files, they move to the front of the full list, but only once a
	 * full list is loaded. Equal entries are removed first so nothing is duplicated. In the light
	 * set, removing before adding moves re-added entries to the end of insertion order. handler
	 * runs last.
	 */
	override fun addMusics(
		files: List<FileInfo>,
		handler: (result: MusicFileResult) -> Unit,
		o_: LifecycleListener?,
		o0_: ErrorListener?,
	): Job? {
		return musicRepository.loadFolderMusic(folderInfo.fid, files, {
			if (isLoading) {
				fileList.removeAll(it.files!!.toSet())
				fileList.addAll(0, it.files!!)
			}

			if (isPlaying) {
				val added = it.lightFiles
				if (!added.isNullOrEmpty()) {
					lightFiles.removeAll(added)
					lightFiles.addAll(added)
					NotificationCenter.getInstance(playListManager.accountId).postNotificationName(
						NotificationCenter.musicListProviderLightUpdate, folderInfo.fid
					)
				}
			}

			handler.invoke(it)
		}, o_, o0_)
	}


	/**
	 * Filters a snapshot of the full list by case-insensitive match on filename or author. A blank
	 * keyword yields an empty list synchronously and returns null. Otherwise the filter runs
	 * inside runTask and the result is delivered on NetworkProbeManager's dispatcher.
	 */
	override fun addFileToFolder(
		s: String?,
		result: (list: List<FileInfo>) -> Unit,
		o_: LifecycleListener?,
		o0_: ErrorListener?,
	): Job? {
		// Strips characters up to and including space from both ends.
		val keyword = s?.trim { it <= ' ' }
		if (keyword.isNullOrEmpty()) {
			o_?.onStart()
			result.invoke(LinkedList())
			o_?.onEnd()
		} else {
			// The snapshot is taken before the task starts, so the task never reads the live list.
			ensureCachedFiles()
			val list = cachedFiles

			return musicRepository.launch(o_, o0_) {
				val newList = LinkedList<FileInfo>()

				list.forEach {
					if (AndroidUtilities.containsIgnoreCase(it.filename, keyword) || AndroidUtilities.containsIgnoreCase(it.author, keyword)) {
						newList.add(it)
					}
				}

				withContext(NetworkProbeManager.getInstance().dispatcher) {
					result.invoke(newList)
				}
			}
		}
		return null
	}

	/**
	 * force lands in requestFullList's light parameter, so true requests the light list, and the
	 * full request always runs with force false.
	 */
	override fun updatePlayList(force: Boolean, o_: LifecycleListener?, o0_: ErrorListener?) {
		requestFullList(false, force, o_, o0_)
	}


	public override fun removeMusics(
		list: List<String>?,
		handler: () -> Unit,
		o_: LifecycleListener?,
		o0_: ErrorListener?,
	): Job? {
		if (list == null) {
			return null
		}

		// After removal, the full list is pruned through its iterator and the adapter is notified
		// once; the light set is pruned and announced the same way. handler runs last.
		val request = musicRepository.loadFolderFiles(folderInfo.fid, list, {
			val fids = HashSet(list)

			if (isLoading) {
				var removed = false
				val iterator = fileList.iterator()
				while (iterator.hasNext()) {
					val fileInfo = iterator.next()
					if (fids.contains(fileInfo.fid)) {
						iterator.remove()
						removed = true
					}
				}
				if (removed) {
					(fileList as NotifyingList).notifyDataChanged()
				}
			}

			if (isPlaying) {
				var removed = false
				val iterator = lightFiles.iterator()
				while (iterator.hasNext()) {
					val fileInfo = iterator.next()
					if (fids.contains(fileInfo.fid)) {
						iterator.remove()
						removed = true
					}
				}

				if (removed) {
					NotificationCenter.getInstance(playListManager.accountId).postNotificationName(
						NotificationCenter.musicListProviderLightUpdate, folderInfo.fid
					)
				}
			}

			handler()
		}, o_, o0_)

		return request
	}


	/**
	 * Receipt handed to MediaController along with a partial playlist; cleared when a sync ends or
	 * a sync result is applied.
	 */
	private var playReceipt: FullPlayListSynReceipt? = null

	/**
	 * Returns the stored value so it can be passed inline to setPlaylistWithReportPage.
	 */
	fun setPlayReceipt(receipt: FullPlayListSynReceipt?): FullPlayListSynReceipt? {
		playReceipt = receipt
		return playReceipt
	}

	public override fun insertMusics(fileInfos: List<FileInfo>, handler: (files: Map<MessageKey, UpdateMessageHandlerWarp>) -> Unit, o_: LifecycleListener?, o0_: ErrorListener?) {

		// Updates are applied to the full list before the map reaches handler.
		musicRepository.fetchMetaList(false, folderInfo.fid, fileInfos, listVersion, {
			applyMessageUpdates(it)
			handler(it)
		}, o_, o0_)
	}

	/**
	 * Acts only while no full data is applied. Without a visible load it starts loadList.
	 * Otherwise the caller gets onStart at once and joins the queue, which the next broadcast end
	 * or error releases.
	 */
	override fun refresh(o_: LifecycleListener?, o0_: ErrorListener?) {
		if (!this.isLoading) {
			if (getMusicCount() < 1) {
				fullLoadJob?.cancel()
				val justOneError = Ref.BooleanRef()
				this.fullLoadJob = musicRepository.loadFolderMusicChecked(folderInfo.fid, true, { ver, files, lightFiles ->
					onFullListLoaded(ver, files, lightFiles as LinkedHashSet<LightFileInfo>)
				}, object : LifecycleListener {
					override fun onStart() {
						if (o_ != null && !fullStartCallbacks.contains(o_)) {
							fullStartCallbacks.add(o_)
						}
						if (o0_ != null && !fullErrorCallbacks.contains(o0_)) {
							fullErrorCallbacks.add(o0_)
						}
						startEndCallback.onStart()
					}

					override fun onEnd() {
						// Cleared first so getMusicCount reports 0 and the requests below start
						// fresh fetches instead of joining.
						fullLoadJob = null
						// A LightListException or NotSyncException only set the flag. The
						// listeners from the first start stay queued because the end broadcast is
						// skipped, and the retry fetch's end releases them; force true keeps the
						// retry from queueing them twice.
						if (justOneError.element) {
							requestFullList(true, false, o_, o0_)
							return
						}
						// On success: broadcast the end, start a sync, then fetch the list with no
						// listeners attached.
						loadState = 0
						startEndCallback.onEnd()
						refresher.refresh()
						requestFullList(false, false, null, null)
					}
				}, object : ErrorListener {
					override fun onError(error: Throwable) {
						if (error is LightListException || error is NotSyncException) {
							justOneError.element = true
						} else {
							errorCallback.onError(error)
						}
					}
				})

				// Set only when the repository returned a job.
				if (fullLoadJob != null) {
					loadState = 1
				}
			} else {
				if (o_ != null) {
					o_.onStart()
					if (!fullStartCallbacks.contains(o_)) {
						fullStartCallbacks.add(o_)
					}
				}
				if (o0_ != null) {
					if (!fullErrorCallbacks.contains(o0_)) {
						fullErrorCallbacks.add(o0_)
					}
				}
			}
		}
	}

	/**
	 * Caller listeners for full loads; contains checks keep each listener queued once.
	 */
	private val fullStartCallbacks = LinkedList<LifecycleListener>()
	private val fullErrorCallbacks = LinkedList<ErrorListener>()

	/**
	 * Caller listeners that joined a running light fetch.
	 */
	private val lightStartCallbacks = LinkedList<LifecycleListener>()
	private val lightErrorCallbacks = LinkedList<ErrorListener>()

	private val startEndCallback: LifecycleListener = CallbackBroadcaster(this)
	private val errorCallback: ErrorListener = ErrorBroadcaster(this)


	/**
	 * Snapshot searched by addFileToFolder.
	 */
	private var cachedFiles: List<FileInfo> = LinkedList()

	fun ensureCachedFiles() {
		when {
			syncedListChangeCount != listChangeCount -> {
				cachedFiles = snapshotFiles()
			}
		}
	}

	@Suppress("UNCHECKED_CAST")
	private fun snapshotFiles(): List<FileInfo> {
		val files = fileList as NotifyingList
		runCatching {
			when {
				files.data is ArrayList<*> -> return (files.data as ArrayList<FileInfo>).clone() as List<FileInfo>
				files.data is LinkedList<*> -> return (files.data as LinkedList<FileInfo>).clone() as List<FileInfo>

			}
		}
		val newList = ArrayList<FileInfo>(files.data.size)
		files.forEach {
			newList.add(it as FileInfo)
		}
		return newList
	}

	private val refresher = Refresher()

	/**
	 * The state number counts only while the job is active; a finished job reads 0.
	 */
	fun getLightLoadStatus(): Int {

		if (lightLoadJob?.isActive != true) {
			return 0
		}
		return lightJobState
	}

	/**
	 * Starts a loadLightList job unless a light job is already active; its result goes to
	 * onLightListLoaded.
	 */
	fun startLightLoad() {
		if (getLightLoadStatus() < 1) {
			lightLoadJob?.cancel()

			lightLoadJob = musicRepository.loadFolderLightList(folderInfo.fid, { ver, data ->
				onLightListLoaded(ver, data as LinkedHashSet<LightFileInfo>)
			}, NoOpCallback())
			if (lightLoadJob != null) {
				lightJobState = 1
			}
		}
	}


	/**
	 * A running fetchList with queued listeners (getMusicCount 2) is joined by a non-forced caller
	 * and left alone when forced. Otherwise any job is cancelled and a new fetch starts; force
	 * skips queueing and the start broadcast. On end the state resets, the end is broadcast and a
	 * sync starts.
	 */
	private fun requestFullList(force: Boolean, light: Boolean, o_: LifecycleListener?, o0_: ErrorListener?) {

		if (light) {
			requestLightListLoad(o_, o0_)
			return
		}

		if (getMusicCount() == 2) {
			if (!force) {
				if (o_ != null) {
					o_.onStart()
					if (!fullStartCallbacks.contains(o_)) {
						fullStartCallbacks.add(o_)
					}
				}
				if (o0_ != null) {
					if (!fullErrorCallbacks.contains(o0_)) {
						fullErrorCallbacks.add(o0_)
					}
				}
			}

		} else {
			fullLoadJob?.cancel()

			fullLoadJob = musicRepository.loadFile(folderInfo.fid, false, {
				onFullListResult(it)
			}, object : LifecycleListener {
				override fun onStart() {
					if (!force) {
						if (o_ != null && !fullStartCallbacks.contains(o_)) {
							fullStartCallbacks.add(o_)
						}
						if (o0_ != null && !fullErrorCallbacks.contains(o0_)) {
							fullErrorCallbacks.add(o0_)
						}
						startEndCallback.onStart()
					}
				}

				override fun onEnd() {
					loadState = 0

					startEndCallback.onEnd()

					refresher.refresh()

					fullLoadJob = null
				}
			}, errorCallback)
			if (fullLoadJob != null) {
				loadState = 2
			}
		}
	}

	/**
	 * Joins a running light fetch. Otherwise it starts one, calling the caller's listeners
	 * directly; the queues hold only those that joined.
	 */
	fun requestLightListLoad(o_: LifecycleListener?, o0_: ErrorListener?) {
		if (getLightLoadStatus() == 2) {
			if (o_ != null && !lightStartCallbacks.contains(o_)) {
				o_.onStart()
				lightStartCallbacks.add(o_)
			}
			if (o0_ != null && !lightErrorCallbacks.contains(o0_)) {
				lightErrorCallbacks.add(o0_)
			}
		} else {
			lightLoadJob?.cancel()

			lightLoadJob = musicRepository.loadFile(folderInfo.fid, true, {
				onLightListResult(it)
			}, object : LifecycleListener {
				override fun onStart() {
					o_?.onStart()
				}

				override fun onEnd() {
					o_?.onEnd()
					lightStartCallbacks.forEach {
						it.onEnd()
					}
					lightStartCallbacks.clear()
					lightJobState = 0
				}
			}, object : ErrorListener {
				override fun onError(error: Throwable) {
					o0_?.onError(error)
					lightErrorCallbacks.forEach {
						it.onError(error)
					}
					lightErrorCallbacks.clear()
				}
			})
			if (lightLoadJob != null) {
				lightJobState = 2
			}
		}
	}

	/**
	 * A fetch result sets full level 2. The light set is replaced too when its version or dirty
	 * flag allows; an unchanged full version skips both.
	 */
	private fun onFullListResult(listResult: MusicListResult) {
		val ver = listResult.ver
		val files = listResult.files!!
		if (listVersion == ver && listDirty.not()) {
			return
		}
		listDirty = false

		listVersion = ver

		fullLoadState = 2

		(fileList as NotifyingList).setData(files)

		val lightFiles = listResult.lightFiles
		if (lightFiles != null) {
			if (!(lightVersion == ver && lightDirty.not())) {
				lightDirty = false

				lightVersion = ver
				this.lightFiles = lightFiles
				lightLoadState = 2

				NotificationCenter.getInstance(playListManager.accountId).postNotificationName(
					NotificationCenter.musicListProviderLightUpdate, folderInfo.fid
				)

			}
		}
	}

	/**
	 * Replaces the light set only when the version changed or the set is dirty, then announces it.
	 */
	private fun onLightListResult(listResult: MusicListResult) {

		val ver = listResult.ver
		val lightFiles = listResult.lightFiles

		if (lightFiles != null) {
			if (!(lightVersion == ver && lightDirty.not())) {
				lightDirty = false

				lightVersion = ver
				this.lightFiles = lightFiles
				lightLoadState = 2

				NotificationCenter.getInstance(playListManager.accountId).postNotificationName(
					NotificationCenter.musicListProviderLightUpdate, folderInfo.fid
				)

			}
		}
	}

	/**
	 * A locally loaded list sets full level 1. The light set is taken only when no fetched light
	 * result (level 2) exists, so local data never overwrites fetched light data.
	 */
	private fun onFullListLoaded(ver: String?, files: List<FileInfo>, lightFiles: LinkedHashSet<LightFileInfo>) {
		if (listVersion == ver && listDirty.not()) {
			return
		}
		listDirty = false
		listVersion = ver

		fullLoadState = 1

		(fileList as NotifyingList).setData(files)

		if (lightVersion == ver && lightDirty.not() || lightLoadState >= 2) {
			return
		}

		lightDirty = false

		lightVersion = ver
		this.lightFiles = lightFiles
		lightLoadState = 1

		NotificationCenter.getInstance(playListManager.accountId).postNotificationName(
			NotificationCenter.musicListProviderLightUpdate, folderInfo.fid
		)

	}

	/**
	 * Replaces the light set with no version check and sets the light level to 1.
	 */
	private fun onLightListLoaded(ver: String?, listResult: LinkedHashSet<LightFileInfo>) {

		lightDirty = false

		lightVersion = ver
		this.lightFiles = listResult
		lightLoadState = 1

		NotificationCenter.getInstance(playListManager.accountId).postNotificationName(
			NotificationCenter.musicListProviderLightUpdate, folderInfo.fid
		)

	}


	/**
	 * One MessageKey is reused and rewritten for each entry; its third field stays 0. Matching
	 * entries receive the message's data and MessageObject, and the adapter gets a payload change.
	 */
	private fun applyMessageUpdates(messages: Map<MessageKey, UpdateMessageHandlerWarp>) {
		val key = MessageKey(0L, 0, 0)
		val itr = fileList.listIterator()
		while (itr.hasNext()) {
			val index = itr.nextIndex()
			val info = itr.next()

			key.dialogId = info.groupId
			key.messageId = info.msgId

			val msg = messages[key]

			if (msg != null) {
				// The entry's link is copied onto the message before the message is stored.
				msg.messageObject?.openLink = info.link
				info.data = msg.data
				info.messageObject = msg.messageObject
				(fileList as NotifyingList).notifyItemRangeChangedWithPayload(index, index, 1)
			}
		}
	}

	/**
	 * Runs only when a receipt is pending and allows it; sends the messages in list order,
	 * skipping entries without one.
	 */
	private fun syncFullPlayList() {
		val receipt = playReceipt
		if (receipt != null && receipt.allow()) {
			val list = ArrayList<MessageObject>()
			fileList.forEach {
				val msg = it.messageObject
				if (msg != null) {
					list.add(msg)
				}
			}
			receipt.setFullPlayList(list)
		}
	}

	fun isAdapterEmpty(): Boolean {
		return adapter.getChildCount() == 0
	}

	fun postMusicStatus(info: FileInfo, status: String) {
		NotificationCenter.getInstance(playListManager.accountId).postNotificationName(
			NotificationCenter.updateMusicStatus,
			info.groupId,
			info.msgId,
			status
		)
	}

	/**
	 * Clears the full list and forces the next result to apply; light state is untouched.
	 */
	fun resetState() {
		this.listDirty = true
		this.listVersion = null
		this.fullLoadState = 0
		this.fileList.clear()
	}

	/**
	 * Runs after every property above is initialized, since Kotlin runs initializers in
	 * declaration order; the light load starts as soon as the provider is built.
	 */
	init {
		(fileList as NotifyingList).attach(adapter)
		startLightLoad()
	}
}
