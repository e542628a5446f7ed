/*
 * Keeps one account's banned-unit list, fed to a MultiTypeAdapter, in step with the banned info
 * stored in UserConfig, and lifts bans through a network API. Construction fills the list at once
 * and asks UserCache to load the listed users. unbanUnit posts the unit id and ban type in a
 * coroutine, stores the returned banned info on the main thread, then reloads the list from it.
 */
package app.ban.ui

import app.brivebex.BanType
import app.list.CoroutineHost
import app.list.UserCache
import app.ui2.ErrorListener
import app.ui2.LifecycleListener
import com.lanmerex.TmExApp.adapter.MultiTypeAdapter
import com.lanmerex.TmExApp.adapter.NotifyingList
import com.lanmerex.config.UserConfig
import com.lanmerex.label_manage.BannedUnitInfo
import com.lanmerex.widget.NoResultCallbackException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import retrofit2.http.Body
import retrofit2.http.POST

class BannedUnitDomain(val account:Int) : CoroutineHost(){

    private val bannedAdapter = NotifyingList<BannedUnitInfo>()
    private val banService = UserCache.getOrCreate(account)

    init {
        loadBannedUnits()
    }

    override fun createValue(): BannedUnitApi = createService(BannedUnitApi::class.java)

    fun bindAdapter(adapter: MultiTypeAdapter) {
        bannedAdapter.attach(adapter)
    }

    fun loadBannedUnits() {
        val bannedInfo = UserConfig.getInstance(account).getBannedByType(1)
        // A missing banned entry yields an empty list rather than leaving old rows shown.
        bannedAdapter.setData(bannedInfo?.bannedUnitList ?: emptyList())
        banService.loadUsers(bannedAdapter)
    }

    fun unbanUnit(unitInfo: BannedUnitInfo, lifecycle: LifecycleListener? = null, error: ErrorListener? = null) {
        launch(lifecycle, error) {
            val param = JSONObject()
            param.put("unitId", unitInfo.id)
            param.put("banType", BanType.IN_GROUP.code)

            // A null reply raises NoResultCallbackException, so nothing is stored and the list is
            // not reloaded.
            val st = getValue<BannedUnitApi>()!!.unsetBanUnit(param) ?: throw NoResultCallbackException()
            // The reload reassigns the list that feeds the adapter, so storing and reloading both
            // run on Main.
            withContext(Dispatchers.Main) {
                UserConfig.getInstance(account).setBannedInfo2(st)
                loadBannedUnits()
            }
        }
    }

    interface BannedUnitApi {
        @POST("/user/unset_ban_unit")
        suspend fun unsetBanUnit(@Body param: JSONObject): UserConfig.BannedInfoSt?
    }
}
