/*
 * Keeps one profile state object (a Holder) per account in memory, saves it as JSON in a
 * per-account file, and refreshes it from a remote profile endpoint. Construction schedules a file
 * load on a single-threaded executor. Setters change the in-memory Holder and then queue a write
 * on that same executor. Each section class reports a bit mask of what changed through
 * UpdateCodeSource, and the mask is posted as userConfigUpdate so listeners can react only to the
 * parts that changed. Banned group ids are also published as a sorted, versioned snapshot held in
 * an AtomicReference.
 */
package com.lanmerex.config

import com.google.gson.annotations.SerializedName
import com.lanmerex.config.data.MsgSummaryInfo
import com.lanmerex.label_manage.BannedInfo
import com.lanmerex.label_manage.RemarkInfo
import com.lanmerex.mydisk.FolderInfo
import com.lanmerex.shield.bean.CustomAiInfo
import java.io.File
import java.util.LinkedList
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okio.buffer
import okio.sink
import okio.source
import app.ids.IdPair
import app.ids.NetworkProbeManager
import app.json.JsonHelper
import app.music.sync.MusicManager
import app.repository.BaseRepository
import app.ban.action.PlanRepository
import app.flow.FlowManager
import app.translate2.TranslatorPicker
import app.translate3.RichTranslateController
import retrofit2.http.POST
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.FileLog
import org.telegram.messenger.NotificationCenter
import org.telegram.ui.Schedules

class UserConfig private constructor(val accountId: Int) {

    companion object {
        /**
         * Ten slots indexed directly by account id, so an id outside 0..9 throws an index
         * exception.
         */
        private val instances = arrayOfNulls<UserConfig>(10)

        /**
         * The unlocked read returns an existing instance quickly, and the second read under the
         * lock keeps two threads from each constructing a UserConfig for the same account.
         */
        fun getOrCreate(accountId: Int): UserConfig {
            return instances[accountId] ?: run {
                synchronized(UserConfig::class.java) {
                    instances[accountId] ?: UserConfig(accountId).also { instances[accountId] = it }
                }
            }
        }

        /**
         * Looks up the selected account on every read, so it follows account switches instead of
         * binding to one account.
         */
        val current: UserConfig
            get() = getOrCreate(org.telegram.messenger.UserConfig.selectedAccount)

        fun getInstance(accountId: Int): UserConfig = getOrCreate(accountId)

        fun getInstance(): UserConfig = current

    }

    /**
     * The whole Holder is replaced by load, remote refresh and reset, so callers should re-read
     * sections rather than keep a Holder reference.
     */
    private var holder = Holder()
    /**
     * Maps id to remark name, rebuilt from remarkInfoList on load, on refresh and in addRemark.
     */
    private var remarkNames: Map<Long?, String?>? = null
    /**
     * One executor thread runs every queued file read and write in submission order; exceptions
     * are logged by the handler instead of propagating.
     */
    private val scope: CoroutineContext = Schedules.createSingleFreeExecutor("profile").asCoroutineDispatcher() + CoroutineExceptionHandler { _, throwable ->
        FileLog.e(throwable)
    }
    /**
     * Starts empty at version 0; each refreshBannedUnitList call publishes the next version.
     */
    private val snapshotRef: AtomicReference<IdPair> = AtomicReference(IdPair(longArrayOf(), 0))
    /**
     * When set to a non-empty list, it takes precedence over the persisted AI list in getAiList
     * and getAiEnable.
     */
    private var customAiList: List<CustomAiInfo>? = null
    private val profileSync = ProfileSync()
    val syncManager = PlanRepository(this)

    /**
     * The load is only queued here, so until it finishes every getter sees the empty default
     * Holder.
     */
    init {
        loadConfigAsync()
    }

    fun getScope(): CoroutineContext {
        return scope
    }

    fun getSnapshot(): IdPair {
        return snapshotRef.get()
    }

    /**
     * Returns an empty string both when no map is loaded and when the id, including a null id, has
     * no entry.
     */
    fun getRemarkName(id: Long?): String {
        return remarkNames?.get(id) ?: ""
    }

    /**
     * Only changes an existing logSt; if logSt is null nothing changes, but a save is still
     * queued.
     */
    fun clearLogSt() {
        holder.logSt?.withTgLog = false
        holder.logSt?.collectLogSt = 0
        holder.logSt?.collectLogEt = 0
        saveAsync(holder)
    }

    fun getLogSt2(): LogSt? {
        return holder.logSt
    }

    /**
     * This getter and the two below fall back to 0 or false when the AI section or its summary
     * info is absent.
     */
    fun getSummaryRemainCount(): Int {
        return holder.aiInfo?.msgSummaryInfo?.remainCount ?: 0
    }

    fun isSummaryEnabled(): Boolean {
        return holder.aiInfo?.msgSummaryInfo?.enable ?: false
    }

    fun getAiLimitCount(): Int {
        return holder.aiInfo?.msgSummaryInfo?.limitCount ?: 0
    }

    fun getMusicSt2(): MusicSt? {
        return holder.musicSt
    }

    /**
     * Creates the music section if needed and appends to a copy of the current list, so the
     * previous list object is never mutated. It then pushes the section to MusicManager, posts the
     * music bit 4, and queues a save.
     */
    fun addFolder(folder: FolderInfo) {
        var musicSt = holder.musicSt

        if (musicSt == null) {
            musicSt = MusicSt()
            holder.musicSt = musicSt
        }

        val list = musicSt.musicList

        val newList = list?.toMutableList() ?: LinkedList<FolderInfo>()

        newList.add(folder)

        musicSt.musicList = newList

        MusicManager.updateMusicSt(accountId, musicSt)

        NotificationCenter.getInstance(accountId).postNotificationName(NotificationCenter.userConfigUpdate, MusicSt.USER_UPDATE_CODE)

        saveAsync(holder)
    }

    /**
     * Keeps the folders whose fid is not in folderId. For example, fids [1,2,3] with folderId
     * [2,5] give [1,3]; because the size changed, it publishes and saves. When nothing is removed,
     * nothing is published.
     */
    fun removeFolders(folderId: List<String>) {
        val musicSt = holder.musicSt ?: return
        val musicList = musicSt.musicList ?: return

        val newList = ArrayList<FolderInfo>(musicList.size)
        for (info in musicList) {
            if (!folderId.contains(info.fid)) {
                newList.add(info)
            }
        }

        if (newList.size != musicList.size) {
            musicSt.musicList = newList

            MusicManager.updateMusicSt(accountId, musicSt)

            NotificationCenter.getInstance(accountId).postNotificationName(NotificationCenter.userConfigUpdate, MusicSt.USER_UPDATE_CODE)

            saveAsync(holder)
        }
    }

    /**
     * Computes the change code before replacing the section. A null argument yields the old
     * section's full code 4, or 0 if it was already absent. A new section with no previous one
     * yields 4. Otherwise the lists are compared, and 0 means "no change": the method returns
     * without notifying or saving.
     */
    fun setMusicSt2(musicSt: MusicSt?) {
        val code = if (musicSt == null) {
            holder.musicSt?.fullUpdateCode ?: 0
        } else {
            if (holder.musicSt == null) {
                musicSt.fullUpdateCode
            } else {
                musicSt.makeUpdateCode(holder)
            }
        }

        if (code == 0) {
            return
        }
        holder.musicSt = musicSt

        MusicManager.updateMusicSt(accountId, musicSt)

        NotificationCenter.getInstance(accountId).postNotificationName(NotificationCenter.userConfigUpdate, code)

        saveAsync(holder)
    }

    /**
     * Returns null when no list is available or no entry has that aiType; otherwise it returns
     * that entry's enable flag.
     */
    fun getAiEnable(type: Int): Boolean? {
        val list = customAiList.takeIf { !it.isNullOrEmpty() } ?: getAiList() ?: return null

        return list.find { it.aiType == type }?.enable
    }

    /**
     * Stored only in memory; it is never written to the config file.
     */
    fun setAiList(list:List<CustomAiInfo>?){
        customAiList = list
    }

    /**
     * An empty custom list falls back to the AI list from the persisted or fetched Holder.
     */
    fun getAiList(): List<CustomAiInfo>? {
        if (customAiList != null && customAiList!!.size > 0) {
            return customAiList
        }

        return holder.aiInfo?.aiInfoList
    }

    /**
     * Listeners receive the keys of the new map; a null or empty map posts no notification.
     */
    fun setRemarkNames(map: Map<Long?, String?>?) {
        remarkNames = map
        notifyRemarksChanged(map?.keys?.toList())
    }

    /**
     * Appends even when an entry for that id already exists. Because associate keeps the last pair
     * for a duplicate key, the newest remark wins in lookups.
     */
    fun addRemark(info: RemarkInfo?) {
        if (info == null) {
            return
        }
        val remarkSt = holder.remarkInfo ?: RemarkSt()
        remarkSt.remarkInfoList = remarkSt.remarkInfoList?.plus(info) ?: listOf(info)
        holder.remarkInfo = remarkSt

        setRemarkNames(holder.remarkInfo?.remarkInfoList?.associate { it.id to it.remarkName } ?: emptyMap())

        saveAsync(holder)
    }

    /**
     * Change detection relies on MsgSummaryInfo equality. It posts 16, the same bit OwnAiSt uses
     * for summary changes, and queues a save.
     */
    fun setMsgSummaryInfo2(msgSummaryInfo: MsgSummaryInfo) {
        if (holder.aiInfo?.msgSummaryInfo != msgSummaryInfo) {

            if (holder.aiInfo == null) {
                holder.aiInfo = OwnAiSt()
            }

            holder.aiInfo?.msgSummaryInfo = msgSummaryInfo

            NotificationCenter.getInstance(accountId).postNotificationName(NotificationCenter.userConfigUpdate, 16)

            saveAsync(holder)
        }
    }

    /**
     * The snapshot is republished before the notification, so listeners read the new group ids.
     */
    fun setBannedInfo2(bannedInfo: BannedInfoSt?) {
        holder.bannedInfo = bannedInfo

        refreshBannedUnitList()

        NotificationCenter.getInstance(accountId).postNotificationName(NotificationCenter.userConfigUpdate, BannedInfoSt.USER_UPDATE_CODE)

        saveAsync(holder)
    }

    fun getBannedList2(): List<BannedInfo> {
        val list = holder.bannedInfo?.bannedList

        return list ?: emptyList()
    }

    /**
     * engine 1 reads correctRemains and any other engine reads remains. Keys are the type in
     * decimal, so type 3 looks up "3". Returns null when the section, the map or the key is
     * missing.
     */
    fun getTranslateCount(type: Int, engine: Int): Int? {
        val key = type.toString()
        val holder = holder.translateSt ?: return null
        val map = if (engine == 1) holder.correctRemains else holder.remains

        return map?.get(key)
    }

    /**
     * Returns the first entry with that banType, scanning in list order.
     */
    fun getBannedByType(type: Int): BannedInfo? {
        val list = getBannedList2()
        for (i in list) {
            if (i.banType == type) {
                return i
            }
        }
        return null
    }

    fun getTranslateLimit(type: Int, engine: Int): Int? {
        val key = type.toString()
        val holder = holder.translateSt ?: return null

        return if (engine == 1) holder.correctLimits?.get(key) else null
    }

    /**
     * Writes only into a map that already exists and never creates the section or its maps. It
     * notifies only when the value differs, but always queues a save.
     */
    fun setTranslateRemain(type: Int, engine: Int, translateRemain: Int) {
        val key = type.toString()
        val map = holder.translateSt?.let {
            if (engine == 1) it.correctRemains else it.remains
        }
        if (map != null) {
            if (map[key] != translateRemain) {
                map[key] = translateRemain
                NotificationCenter.getInstance(accountId).postNotificationName(NotificationCenter.userConfigUpdate, TranslateSt.USER_UPDATE_CODE)
            }
        }
        saveAsync(holder)
    }


    /**
     * Only engine 1 has a limits map; for any other engine nothing changes, yet a save is still
     * queued.
     */
    fun setTranslateLimit(type: Int, engine: Int, translateLimit: Int) {
        val key = type.toString()
        val map = if (engine == 1) holder.translateSt?.correctLimits else null

        if (map != null) {
            if (map[key] != translateLimit) {
                map[key] = translateLimit
                NotificationCenter.getInstance(accountId).postNotificationName(NotificationCenter.userConfigUpdate, TranslateSt.USER_UPDATE_CODE)
            }
        }
        saveAsync(holder)
    }

    /**
     * Starts three independent refreshes; the profile refresh is skipped if one is already
     * running.
     */
    fun refreshAll() {
        profileSync.startRefresh()
        syncManager.refresh()
        FlowManager.reloadSelections()
    }

    // Publishes a new sorted, distinct snapshot of the banned group ids with a bumped version.
    fun refreshBannedUnitList() {
        val m = getBannedByType(BannedInfoSt.BAN_TYPE_GROUP)

        val g = m?.bannedUnitList ?: emptyList()

        // Ids are deduplicated and sorted ascending, for example [7,3,7] becomes [3,7]; with no
        // group entry the snapshot is empty.
        val ids = g.asSequence().map { it.id }.distinct().sorted().toList().toLongArray()

        // Compare-and-set retries if another thread published between the get and the set, so each
        // call raises the version by exactly one and no publication is lost.
        var old: IdPair
        var id: IdPair
        do {
            old = snapshotRef.get()
            id = IdPair(ids, old.version + 1)
        } while (!snapshotRef.compareAndSet(old, id))
    }

    /**
     * Returns null when the account has no root directory; load and write then do nothing.
     */
    private fun getUserConfigFile(): File? {
        val dir = org.telegram.messenger.UserConfig.getInstance(accountId).userFileRootDir ?: return null

        return File(dir, "user_config")
    }

    /**
     * The delete is queued behind any earlier writes on the executor, while the in-memory reset
     * happens at once. Int.MAX_VALUE tells listeners that every section changed. Any later save
     * recreates the file.
     */
    fun reset() {
        GlobalScope.launch(scope) {
            val file = getUserConfigFile()
            if (file != null) {
                file.delete()
            }
        }
        holder = Holder()
        refreshBannedUnitList()
        syncManager.reset()
        MusicManager.updateMusicSt(accountId, getMusicSt2())
        NotificationCenter.getInstance(accountId).postNotificationName(NotificationCenter.userConfigUpdate, Int.MAX_VALUE)
    }

    /**
     * The passed Holder is serialized when the task runs, so the file reflects its state at that
     * moment, not at call time.
     */
    private fun saveAsync(holder: Holder) {
        GlobalScope.launch(scope) {
            writeHolder(holder)
        }
    }

    private fun loadConfigAsync() {
        GlobalScope.launch(scope) {
            val configFile = getUserConfigFile() ?: return@launch
            // A missing file makes source() throw; the scope's handler logs the error and the
            // default Holder stays in place.
            configFile.source().buffer().use {
                // Line breaks are dropped while joining, which JSON tolerates between tokens.
                val builder = StringBuilder()
                var line = it.readUtf8Line()
                while (line != null) {
                    builder.append(line)
                    line = it.readUtf8Line()
                }
                // Content that fails to parse or parses to null leaves the current Holder
                // untouched.
                val fromJson = JsonHelper.parseObject(builder.toString(), Holder::class.java) ?: return@use
                val state = NetworkProbeManager.getStateAlias().getDispatcher()
                // The swap and notifications run on the same dispatcher ProfileSync uses for its
                // own swap, which puts both replacements on one dispatcher.
                withContext(state) {
                    // Remark names are published before the Holder is swapped in.
                    setRemarkNames(fromJson.remarkInfo?.remarkInfoList?.associate { it.id to it.remarkName } ?: emptyMap())

                    holder = fromJson

                    refreshBannedUnitList()

                    MusicManager.updateMusicSt(accountId, getMusicSt2())

                    NotificationCenter.getInstance(accountId).postNotificationName(NotificationCenter.userConfigUpdate, Int.MAX_VALUE)
                }
            }
        }
    }

    /**
     * Runs on whichever thread calls it. It creates the file when missing and gives up silently if
     * creation fails. sink() truncates, so the file holds only the latest JSON.
     */
    private fun writeHolder(holder: Holder){
        val configFile = getUserConfigFile() ?: return

        if (!configFile.exists() && !configFile.createNewFile()) {
            return
        }

        configFile.sink().buffer().use {
            val jsonString = JsonHelper.toJSONString(holder)
            it.writeUtf8(jsonString)
        }
    }

    private fun notifyRemarksChanged(remarks: List<Long?>?) {
        if (remarks.isNullOrEmpty()) {
            return
        }
        // Posted on the UI thread with the affected ids and false.
        AndroidUtilities.runOnUIThread {
            NotificationCenter.getInstance(accountId).postNotificationName(NotificationCenter.remarkDataNotify, remarks, false)
        }
    }

    /**
     * Root document persisted as JSON, with one field per section. makeUpdateCode ORs the
     * per-section codes into a mask: translate 1, banned 2, music 4, log 8, AI list 1 and summary
     * 16. For example, if only the banned list and music folders differ, the result is 2 or 4 = 6.
     * The full code Int.MAX_VALUE sets every bit.
     */
    class Holder : UpdateCodeSource {
        override val fullUpdateCode: Int
            get() = Int.MAX_VALUE

        @SerializedName("remarkInfo")
        var remarkInfo: RemarkSt? = null

        @SerializedName("translateInfo")
        var translateSt: TranslateSt? = null

        @SerializedName("bannedInfo")
        var bannedInfo: BannedInfoSt? = null

        @SerializedName("aiInfo")
        var aiInfo: OwnAiSt? = null

        @SerializedName("musicInfo")
        var musicSt: MusicSt? = null

        @SerializedName("logInfo")
        var logSt: LogSt? = null

        /**
         * Called on the old holder. Old section absent gives the new section's full code, or 0
         * when both are absent. Both present lets the new section compare itself with the old. New
         * section absent gives the old full code, reporting the removal.
         */
        private fun areUp(oldCodeSource: UpdateCodeSource?, newCodeSource: UpdateCodeSource?): Int {
            if (oldCodeSource == null) {
                return newCodeSource?.fullUpdateCode ?: 0
            }
            if (newCodeSource != null) {
                return newCodeSource.makeUpdateCode(this)
            }

            return oldCodeSource.fullUpdateCode
        }

        final override fun equals(other: Any?): Boolean {
            if (other == null || other !is Holder) {
                return false
            }

            return (translateSt == other.translateSt) && (bannedInfo == other.bannedInfo) && (aiInfo == other.aiInfo) && (remarkInfo == other.remarkInfo) && (musicSt == other.musicSt) && (logSt == other.logSt)
        }


        /**
         * Returns 0 only when every section reports no change.
         */
        final override fun makeUpdateCode(oldHolder: Holder): Int {
            return (oldHolder.areUp(oldHolder.translateSt, translateSt)) or
                    (oldHolder.areUp(oldHolder.aiInfo, aiInfo)) or
                    (oldHolder.areUp(oldHolder.bannedInfo, bannedInfo)) or
                    (oldHolder.areUp(oldHolder.remarkInfo, remarkInfo)) or
                    (oldHolder.areUp(oldHolder.musicSt, musicSt)) or
                    (oldHolder.areUp(oldHolder.logSt, logSt))

        }
    }

    /**
     * Holds the log collection start and end values and the withTgLog flag; it owns bit 8.
     */
    class LogSt:UpdateCodeSource {

        @SerializedName("collectLogSt")
        var collectLogSt: Long? = 0L
        @SerializedName("collectLogEt")
        var collectLogEt: Long? = 0L
        @SerializedName("withTgLog")
        var withTgLog: Boolean? = false

        override val fullUpdateCode: Int
            get() = USER_UPDATE_CODE

        /**
         * Returns 0 only when an old section exists and all three fields match; otherwise bit 8.
         */
        override fun makeUpdateCode(oldHolder: Holder): Int {
            val old = oldHolder.logSt

            if (old != null && (collectLogSt == old.collectLogSt) && (collectLogEt == old.collectLogEt) && (withTgLog == old.withTgLog)) {
                return 0
            }
            return USER_UPDATE_CODE
        }

        override fun equals(other: Any?): Boolean {
            return other is LogSt && (collectLogSt == other.collectLogSt && collectLogEt == other.collectLogEt && withTgLog == other.withTgLog)
        }

        companion object {
            private const val USER_UPDATE_CODE = 1 shl 3
        }

    }

    /**
     * Holds the music folder list under bit 4. The constant is public because folder edits post it
     * and ProfileSync tests bit 4 directly.
     */
    class MusicSt : UpdateCodeSource {

        @SerializedName("folders")
        var musicList: List<FolderInfo>? = null

        override val fullUpdateCode: Int
            get() = USER_UPDATE_CODE

        final override fun equals(other: Any?): Boolean {
            return other is MusicSt && other.musicList == musicList
        }

        /**
         * A change is any difference in list equality, including a reorder or a section appearing.
         */
        final override fun makeUpdateCode(oldHolder: Holder): Int {
            val old = oldHolder.musicSt

            if (old != null && musicList == old.musicList) {
                return 0
            }
            return USER_UPDATE_CODE
        }

        companion object {
            const val USER_UPDATE_CODE = 1 shl 2
        }
    }

    /**
     * Uses bit 1 for the AI list and bit 16 for the summary; its full code carries both. For
     * example, if only the summary changed, the result is 16.
     */
    class OwnAiSt : UpdateCodeSource {
        @SerializedName("selfAiList")
        var aiInfoList: List<CustomAiInfo>? = null

        @SerializedName("msgSummaryInfo")
        var msgSummaryInfo: MsgSummaryInfo? = null

        /**
         * When the old section is absent, old? yields null, so each non-null field sets its bit
         * and two null fields give 0.
         */
        override fun makeUpdateCode(oldHolder: Holder): Int {
            var code = 0

            val old = oldHolder.aiInfo
            if (old?.aiInfoList != aiInfoList) {
                code = code or 1
            }
            if (old?.msgSummaryInfo != msgSummaryInfo) {
                code = code or (1 shl 4)
            }
            return code
        }

        override val fullUpdateCode: Int
            get() = USER_UPDATE_CODE

        override fun equals(other: Any?): Boolean {
            return other is OwnAiSt && (other.aiInfoList == aiInfoList && other.msgSummaryInfo == msgSummaryInfo)
        }

        companion object {
            private const val USER_UPDATE_CODE = (1 shl 0) or (1 shl 4)
        }

    }

    /**
     * Holds the banned entries under bit 2. The entry whose banType is BAN_TYPE_GROUP feeds the id
     * snapshot.
     */
    class BannedInfoSt : UpdateCodeSource {
        @SerializedName("bannedList")
        var bannedList: List<BannedInfo>? = null

        override fun makeUpdateCode(oldHolder: Holder): Int {
            val old = oldHolder.bannedInfo
            return if (old != null && bannedList == old.bannedList) 0 else USER_UPDATE_CODE
        }

        override val fullUpdateCode: Int
            get() = USER_UPDATE_CODE

        companion object {
            const val BAN_TYPE_GROUP: Int = 1

            const val USER_UPDATE_CODE: Int = 1 shl 1
        }
    }

    /**
     * Both codes are always 0, so remark changes never make a merged code non-zero; remarks reach
     * listeners through remarkNames instead.
     */
    class RemarkSt: UpdateCodeSource{
        @SerializedName("remarkInfoList")
        var remarkInfoList: List<RemarkInfo>? = null

        override val fullUpdateCode: Int
            get() = 0

        override fun equals(other: Any?): Boolean {
            return other is RemarkSt
        }

        override fun makeUpdateCode(oldHolder: Holder): Int {
            return 0
        }
    }

    /**
     * Three maps keyed by the type as a string, under bit 1. OwnAiSt's list bit is also 1, so a
     * mask with bit 1 may come from either section.
     */
    class TranslateSt : UpdateCodeSource {
        @SerializedName("remains")
        var remains: HashMap<String, Int>? = null

        @SerializedName("correctRemains")
        var correctRemains: HashMap<String, Int>? = null

        @SerializedName("correctLimits")
        var correctLimits: HashMap<String, Int>? = null

        /**
         * Returns 0 only when all three maps are equal to the old section's maps.
         */
        override fun makeUpdateCode(oldHolder: Holder): Int {
            val old = oldHolder.translateSt

            if (old != null
                && (remains == old.remains && correctRemains == old.correctRemains && correctLimits == old.correctLimits)
            ) {
                return 0
            }
            return USER_UPDATE_CODE
        }

        override val fullUpdateCode: Int
            get() = USER_UPDATE_CODE

        final override fun equals(other: Any?): Boolean {
            return other is TranslateSt && (remains == other.remains && correctRemains == other.correctRemains && correctLimits == other.correctLimits)
        }

        companion object {
            internal const val USER_UPDATE_CODE = 1 shl 0
        }
    }

    /**
     * An inner class, so it reads and replaces the outer holder and uses the outer scope.
     */
    inner class ProfileSync : BaseRepository() {

        /**
         * Non-null while a fetch runs; cleared on the UI thread after completion.
         */
        private var pendingJob: Job? = null
        /**
         * The service is obtained through getCachedService on first use.
         */
        private val lazyApi = lazy { resolveApi() }
        fun getApi(): ProfileApi = lazyApi.value

        // Fetches the remote profile once at a time and merges it into the local state.
        fun startRefresh(){

            // A call made while a fetch is still running is dropped.
            if (pendingJob != null) {
                return
            }

            val job = GlobalScope.launch(scope) {
                // Reads the current Holder on the state dispatcher, to compare the remote copy
                // against.
                val localState = withContext(NetworkProbeManager.getStateAlias().getDispatcher()) {
                    holder
                }
                // The local name shadows the field, so the field is assigned via this@UserConfig
                // below. A null response ends the job without touching local state.
                val holder = getApi().fetchProfile() ?: return@launch
                // Gives the mask of sections where the remote copy differs from the local one.
                val translateUpdate = holder.makeUpdateCode(localState)

                withContext(NetworkProbeManager.getStateAlias().getDispatcher()) {
                    NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.uploadLogNotify)

                    setRemarkNames(holder.remarkInfo?.remarkInfoList?.associate { it.id to it.remarkName } ?: emptyMap())
                    this@UserConfig.holder.remarkInfo = holder.remarkInfo

                    // The local state is replaced only when something differs, while remark names
                    // and the held remarks are refreshed either way. The music bit pushes to MusicManager and the
                    // translate bit resets the picker flags; the flags are also reset when nothing
                    // changed.
                    if (translateUpdate != 0) {
                        this@UserConfig.holder = holder
                        refreshBannedUnitList()
                        if ((translateUpdate and 4) == 4) {
                            MusicManager.updateMusicSt(accountId, this@UserConfig.holder.musicSt)
                        }
                        NotificationCenter.getInstance(accountId).postNotificationName(NotificationCenter.userConfigUpdate, translateUpdate)

                        if ((translateUpdate and TranslateSt.USER_UPDATE_CODE) == TranslateSt.USER_UPDATE_CODE) {
                            TranslatorPicker.defaultFlags()
                        }
                        RichTranslateController.updateHolders(localState, holder, null)
                    } else {
                        TranslatorPicker.defaultFlags()
                    }
                }

                // Back on the profile executor, the remote copy is saved even when it matched the
                // local state.
                writeHolder(holder)
                // A missing provider ends the job before the playlist update.
                val builtInList = MusicManager.getInstance().getProvider(null)?: return@launch

                builtInList.updatePlayList(true)

            }

            pendingJob = job

            // Clears only if no newer job has replaced this one.
            job.invokeOnCompletion {
                AndroidUtilities.runOnUIThread{
                    if (pendingJob == job) {
                        pendingJob = null
                    }
                }
            }
        }

        private fun resolveApi(): ProfileApi = getCachedService(ProfileApi::class.java)
    }


    /**
     * makeUpdateCode compares this section with the same section of the old holder and returns 0
     * for no change. fullUpdateCode is the mask reported when the section appears or disappears.
     */
    interface UpdateCodeSource {
        fun makeUpdateCode(oldHolder: Holder):Int
        val fullUpdateCode:Int
    }

    /**
     * fetchProfile suspends and returns the remote Holder; null means there is nothing to apply.
     */
    interface ProfileApi {

        @POST("/user/profile")
        suspend fun fetchProfile(): Holder?

    }


    /** The keyword-shield config the account's message filter reads, built from [syncManager]'s plans. */
    val shieldMessageUpdateManager = app.shield.maskword.MaskWordRepository(syncManager)

    /** The blocked (banned group) ids of [getSnapshot] with its version as the stamp. */
    val state: app.dialogsync.IdBundle
        get() = getSnapshot().let { app.dialogsync.IdBundle(it.getIds(), it.version) }

    /**
     * Forgets the own-AI list kept in memory (setAiList) and fetches the profile again, after the
     * server's side of it changed (a key was set through /ai/set_info).
     */
    fun clearCache() {
        customAiList = null
        profileSync.startRefresh()
    }
}
