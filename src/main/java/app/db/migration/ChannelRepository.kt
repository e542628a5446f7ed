/*
 * Stores channel settings in the account's Room timeline database and exposes a LiveData flag for
 * subscription state. Every call gets its database from TimelineDatabaseHolder, so it uses
 * whichever account is selected at call time, unless isSubscribed is given an id. Writes that
 * change the channel set (updateChannels, setSubscribed) then call
 * FlowManager.loadChannelSelection. Except cleanupChannelAsync, all DAO calls run on the caller's
 * thread.
 */
package app.db.migration

import androidx.lifecycle.MutableLiveData
import app.flow.FlowManager
import com.lanmerex.channel.ChannelSettingData
import com.lanmerex.channel.TimelineDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object ChannelRepository {

    /**
     * Only ever set through postValue, so it can be updated from any thread, and observers get the
     * latest posted value.
     */
    private val subscriptionState = MutableLiveData<Boolean>()

    private fun getDatabase(): TimelineDatabase {
        return TimelineDatabaseHolder.getDefaultDatabase()
    }

    fun getSubscriptionState(): MutableLiveData<Boolean> = subscriptionState

    fun setSubscriptionState(state: Boolean) {
        subscriptionState.postValue(state)
    }

    fun saveChannel(channel: ChannelSettingData) {
        getDatabase().channelDao().insertOrUpdate(channel)
    }

    fun deleteChannel(channelId: Long) {
        getDatabase().channelDao().deleteByChannelId(channelId)
    }

    fun cleanupChannelAsync(channelId: Long) {
        // Runs on the IO dispatcher. It posts true only when a row existed and was subscribed
        // before it was deleted, and a missing row does nothing.
        GlobalScope.launch(Dispatchers.IO) {
            val channel = getDatabase().channelDao().getChannelSettings(channelId)
            if (channel != null) {
                deleteChannel(channelId)
                if (channel.isSubscribed) {
                    setSubscriptionState(true)
                }
            }
        }
    }

    fun updateChannels(newList: List<ChannelSettingData>) {
        val oldList = getAllChannels()
        val camperChannels = oldList.associateBy { it.channelId }

        val updatedList = newList.map { newItem ->
            val oldItem = camperChannels[newItem.channelId]
            // Keeps the stored joinDate, matched by channelId, and channels that were not stored
            // before get -1. Example: old {5: joinDate 100} and new [5, 7] give 5 → 100 and 7 →
            // -1.
            val joinDate = oldItem?.joinDate ?: -1L
            newItem.copy(
                joinDate = joinDate
            )
        }

        getDatabase().channelDao().updateAll(updatedList)
        FlowManager.loadChannelSelection()
    }

    fun setSubscribed(channelId: Long, isSubscribed: Boolean) {
        val single = getDatabase().channelDao().getChannelSettings(channelId)
        // An unknown channel id writes nothing, but the selection is still reloaded.
        single?.let {
            getDatabase().channelDao().updateChannel(it.copy(isSubscribed = isSubscribed))
        }
        FlowManager.loadChannelSelection()
    }

    fun unsubscribe(channelId: Long) {
        setSubscribed(channelId, false)
    }

    fun getAllChannels(): List<ChannelSettingData> {
        return getDatabase().channelDao().getAll()
    }

    fun getSubscribedChannels2(): List<ChannelSettingData> {
        return getDatabase().channelDao().getSubscribedChannels()
    }

    fun getSubscribedChannelIds(): List<Long> {
        return getSubscribedChannels2().map { it.channelId }
    }

    fun isSubscribed(id: Long, currentAccount: Long?): Boolean {
        val userId = currentAccount

        val db = if (userId != null) {
            // 使用 userId 逻辑
            TimelineDatabaseHolder.getDatabaseForUser(userId) ?: getDatabase()
        } else {
            // 使用 account 逻辑
            getDatabase()
        }
        // A missing row counts as not subscribed.
        return db.channelDao().getChannelSettings(id)?.isSubscribed == true
    }
}
