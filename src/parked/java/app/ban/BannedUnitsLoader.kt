/*
 * Keeps an observable list of banned units for one account, filled from the banned info cached in
 * UserConfig.Shared and bound to an adapter. Construction loads the list at once, and every load
 * asks UserFetcher to fetch users missing from it. Unbanning posts the unit id and the in-group
 * ban type to the unset endpoint, stores the returned banned info, and reloads the list.
 */
package app.ban

import app.labels.BanType
import app.users.AbstractCachedLoader
import app.users.UserFetcher
import com.lanmerex.TmExApp.adapter.MultiTypeAdapter
import com.lanmerex.TmExApp.adapter.ObservableList
import com.lanmerex.config.UserConfig
import com.lanmerex.label_manage.BannedUnitInfo
import com.lanmerex.widget.ErrorListener
import com.lanmerex.widget.LoadingListener
import com.lanmerex.widget.NoResultCallbackException
import kotlinx.coroutines.runBlocking
import o0OoOo0o.OooO00o_2
import o0OoOo0o.OooOOOO_2
import o0ooO0O0.OoooOOO_2
import org.json.JSONObject

class BannedUnitsLoader(val accountId: Int) : AbstractCachedLoader() {
    interface BanApi {
        @OooOOOO_2("/user/unset_ban_unit")
        suspend fun unsetBanUnit(@OooO00o_2 body: JSONObject): UserConfig.BannedInfoSt?
    }

    private val bannedAdapter = ObservableList()
    private val bannedSource = UserFetcher.getInstance(accountId)

    init {
        loadBannedUnits()
    }

    override fun api(): BanApi {
        return createService(BanApi::class.java) as BanApi
    }

    fun attachAdapter(adapter: MultiTypeAdapter) {
        bannedAdapter.bindAdapter(adapter)
    }

    fun loadBannedUnits() {
        val info = UserConfig.Shared.getInstance(accountId).findBannedInfo(1)
        // A missing record yields an empty list, which still replaces whatever the adapter showed.
        val bannedUnitList = info?.getBannedUnitList() ?: listOf()
        bannedAdapter.setData(bannedUnitList)
        bannedSource.loadMissingUsers(bannedAdapter)
    }

    fun unbanUnit(unitInfo: BannedUnitInfo, loadingListener: LoadingListener? = null, errorListener: ErrorListener? = null) {
        task(loadingListener, errorListener) {
                val postParam = JSONObject()
                postParam.put("unitId", unitInfo.getId())
                postParam.put("banType", BanType.IN_GROUP.value)
                // A null response throws NoResultCallbackException, so the stored banned info and
                // the list stay as they were.
                val st = (getService()!! as BanApi).unsetBanUnit(postParam) ?: throw NoResultCallbackException()
                // Saving and reloading run together in one blocking call, so the list reflects the
                // returned info before the task block ends.
                runBlocking(OoooOOO_2.OooO0OO()) {
                    val userConfig = UserConfig.Shared.getInstance(accountId)
                    userConfig.setBannedInfo(st)
                    loadBannedUnits()
                }
        }
    }

}
