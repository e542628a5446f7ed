/*
 * Manages the label and ban state of one user profile through the label API and pushes the outcome
 * to a LabelManagerView as label and ban toggles. Each public action launches a coroutine on the
 * view's viewScope, awaits a call on labelApi, and then updates state on
 * NetworkProbeManager.stateAlias.dispatcher. Label results are kept in currentUnit, which
 * removeUserLabel and getLabelUnit read later, so loadUserLabels or addLabelForUser should run
 * first. Ban results are written to the per-account UserConfig before the ban toggle is recomputed
 * from the returned ban list.
 */
package app.brivebex

import app.labels.ChatActions as BundleType
import app.brivebex.BanLabelCallback as LabelManagerView

import android.widget.Toast
import app.ids.NetworkProbeManager
import app.net.await.CallAwait
import app.net.await.ErrorProvider
import app.net.await.successBody
import app.repository.BaseRepository
import com.lanmerex.config.ConfigHelper
import com.lanmerex.config.UserConfig
import com.lanmerex.label_manage.AddUserLabelRequest
import com.lanmerex.label_manage.AddUserLabelResponse
import com.lanmerex.label_manage.CommonResponse
import com.lanmerex.label_manage.GetUserLabelInfoResponse
import com.lanmerex.label_manage.BannedInfo
import com.lanmerex.label_manage.BannedUnitInfo
import com.lanmerex.label_manage.CloseBanUserRequest
import com.lanmerex.label_manage.GetUserLabelInfoRequest
import com.lanmerex.label_manage.SetBanUserRequest
import com.lanmerex.label_manage.Unit
import com.lanmerex.label_manage.UnitRemoveRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.telegram.messenger.NotificationCenter
import org.telegram.messenger.R
import org.telegram.messenger.UserObject
import org.telegram.tgnet.TLRPC

class UserLabelPresenter(
    private val labelManagerView: LabelManagerView
) : BaseRepository() {

    private val labelApi = getCachedService(BriveBexApi::class.java)

    /**
     * The last unit returned by the server for this profile. It is only ever replaced, never
     * cleared, so after a removal it still holds the old unit.
     */
    private var currentUnit: Unit? = null

    /**
     * If viewScope is null, nothing is launched, no request is sent and the view is not updated.
     */
    fun loadUserLabels(id: Long) {
        labelManagerView.viewScope?.launch(Dispatchers.Main) {
            val request = GetUserLabelInfoRequest(id)

            val response = CallAwait.awaitCall(labelApi.getUserLabelInfo(request))
            val result = response.successBody<GetUserLabelInfoResponse>()

            withContext(NetworkProbeManager.stateAlias.dispatcher) {
                UserConfig.getInstance(org.telegram.messenger.UserConfig.selectedAccount).addRemark(result?.remarkInfo)

                // A unit counts as a label only when hasBundle passes, so a returned unit with a
                // zero id still turns the toggle off.
                val hasUnit = result?.bundleUnitInfo?.hasBundle() == true

                val name = result?.bundleUnitInfo?.bundleName ?: ""

                // The unit is stored even when hasBundle fails, so getLabelUnit can return a unit
                // while the toggle shows no label.
                result?.bundleUnitInfo?.let {
                    currentUnit = it
                }

                labelManagerView.changeLabelToggle(hasUnit, name)

                // The same response also carries ban data, so one load sets both toggles.
                refreshBanToggle(result?.bannedInfo, id)
            }
        }
    }

    fun getLabelUnit(): Unit? {
        return currentUnit
    }

    // Labels can only be added to users whose full profile can be loaded
    fun addLabelForUser(user: TLRPC.User) {
        // The config is obtained before any request is sent, and the same instance reaches
        // addUserLabel for error reporting.
        val config = createRequestConfig(ConfigHelper.ConfigKey.PROFILE_LABEL_ADD)

        val req = TLRPC.TL_users_getFullUser()
        val baseFragment = labelManagerView.baseFragment
        req.id = baseFragment.messagesController.getInputUser(user)

        labelManagerView.viewScope?.launch(Dispatchers.Main) {
            // Any error, a response that is not TL_users_userFull, or a null full_user ends in the
            // cannot-add toast. Only a loaded full profile goes on to the label request.
            val requestId = baseFragment.connectionsManager.sendRequest(req) { response, error ->
                if (error != null || (response !is TLRPC.TL_users_userFull) || response.full_user == null) {
                    showUserCantAdd()
                } else {
                    addUserLabel(user, config)
                }
            }

            // Binds the request id to the fragment's classGuid.
            baseFragment.connectionsManager.bindRequestToGuid(requestId, baseFragment.classGuid)
        }
    }

    /**
     * The request sends the user's access_hash as mediaInfo, with the USER bundle type on both the
     * request and the unit.
     */
    private fun addUserLabel(user: TLRPC.User, config: ConfigHelper.ConfigResult?) {
        labelManagerView.viewScope?.launch(Dispatchers.Main + ConfigHelper.configContext(config)) {
            val req = AddUserLabelRequest(
                bundleType = BundleType.USER.code,
                unit = Unit(
                    id = user.id,
                    name = UserObject.getUserName(user),
                    unitToken = user.access_hash,
                    bundleType = BundleType.USER.code
                )
            )

            val response = CallAwait.awaitCall(labelApi.addUserLabel(req))
            val result = response.successBody<AddUserLabelResponse>()

            // An error is reported only when the response exposes one and a config was obtained.
            // The state update below still runs and turns the toggle off when there is no result.
            if (response is ErrorProvider) {
                config?.handleError(response.error)
            }

            withContext(NetworkProbeManager.stateAlias.dispatcher) {
                val hasUnit = result?.unit != null

                val name = result?.unit?.bundleName ?: ""

                result?.unit?.let {
                    currentUnit = it
                }

                // Other observers are notified on every completion, including failures where
                // result is null.
                NotificationCenter.getInstance(org.telegram.messenger.UserConfig.selectedAccount).postNotificationName(NotificationCenter.userLabelUpdated)

                labelManagerView.changeLabelToggle(hasUnit, name)
            }
        }
    }

    fun removeUserLabel(id: Long) {
        val config = createRequestConfig(ConfigHelper.ConfigKey.PROFILE_LABEL_REMOVE)

        labelManagerView.viewScope?.launch(Dispatchers.Main + ConfigHelper.configContext(config)) {
            // If no unit has been loaded yet, the removal falls back to the USER bundle type.
            val request = UnitRemoveRequest(
                bundleType = currentUnit?.bundleType ?: BundleType.USER.code,
                unitIds = mutableListOf(id)
            )

            val response = CallAwait.awaitCall(labelApi.removeUnits(request))
            val result = response.successBody<CommonResponse>()

            if (response is ErrorProvider) {
                config?.handleError(response.error)
            }

            withContext(NetworkProbeManager.stateAlias.dispatcher) {

                // On failure nothing changes: the toggle keeps its state and no notification is
                // posted.
                if (result?.success == true) {
                    NotificationCenter.getInstance(org.telegram.messenger.UserConfig.selectedAccount).postNotificationName(NotificationCenter.userLabelUpdated)

                    // The old unit's name is passed because currentUnit is not cleared on removal.
                    labelManagerView.changeLabelToggle(false, currentUnit?.bundleName ?: "")
                }
            }
        }
    }

    fun banUser(user: TLRPC.User) {
        val config = createRequestConfig(ConfigHelper.ConfigKey.PROFILE_BAN)

        labelManagerView.viewScope?.launch(Dispatchers.Main + ConfigHelper.configContext(config)) {
            val request = SetBanUserRequest(
                banType = BanType.IN_GROUP.code,
                unit = BannedUnitInfo(
                    id = user.id,
                    unitToken = user.access_hash,
                    name = UserObject.getUserName(user),
                    unitType = BundleType.USER.code,
                    banType = BanType.IN_GROUP.code
                )
            )

            val response = CallAwait.awaitCall(labelApi.setBanUser(request))
            val result = response.successBody<UserConfig.BannedInfoSt>()

            if (response is ErrorProvider) {
                config?.handleError(response.error)
            }

            // Saves the ban info first, so UserConfig already holds the new data when the toggle
            // is refreshed.
            withContext(NetworkProbeManager.stateAlias.dispatcher) {
                saveBannedInfo(result)

                refreshBanToggle(result?.bannedList, user.id)
            }
        }
    }

    fun unbanUser(id: Long) {
        val config = createRequestConfig(ConfigHelper.ConfigKey.PROFILE_UNBAN)

        labelManagerView.viewScope?.launch(Dispatchers.Main + ConfigHelper.configContext(config)) {
            val request = CloseBanUserRequest(
                bannedType = BanType.IN_GROUP.code,
                id = id
            )
            val response = CallAwait.awaitCall(labelApi.unsetBanUser(request))
            val result = response.successBody<UserConfig.BannedInfoSt>()

            if (response is ErrorProvider) {
                config?.handleError(response.error)
            }

            withContext(NetworkProbeManager.stateAlias.dispatcher) {
                saveBannedInfo(result)

                refreshBanToggle(result?.bannedList, id)
            }
        }
    }

    // Only bans of the in-group type decide the state of the ban toggle
    private fun refreshBanToggle(bannedList: List<BannedInfo>?, id: Long) {
        // Takes only the first in-group entry. Other ban types, and any later in-group entries,
        // are ignored.
        val bannedGroup = bannedList?.find {
            it.banType == BanType.IN_GROUP.code
        }

        val behaviorList = bannedGroup?.bannedUnitList ?: emptyList()

        // Example: for id 42 and an in-group list holding units 7 and 42, unit 42 is found and the
        // toggle is set to banned. If 42 is missing, or the list is empty or null, the toggle is
        // set to not banned.
        val isBanned = behaviorList.isNotEmpty() && behaviorList.find { unit -> unit.id == id }.isBannedUnit()

        labelManagerView.changeBanUserToggle(isBanned)
    }

    private fun saveBannedInfo(result: UserConfig.BannedInfoSt?) {
        UserConfig.getInstance(org.telegram.messenger.UserConfig.selectedAccount).setBannedInfo2(result)
    }

    private fun showUserCantAdd() {
        // The toast is shown from a coroutine on viewScope, because the connection callback that
        // triggers it is not on that dispatcher.
        labelManagerView.viewScope?.launch(NetworkProbeManager.stateAlias.dispatcher) {
            Toast.makeText(labelManagerView.baseFragment.context, R.string.user_cant_add, Toast.LENGTH_SHORT).show()
        }
    }

    private fun createRequestConfig(key: ConfigHelper.ConfigKey): ConfigHelper.ConfigResult? {
        return ConfigHelper.obtain(key, labelManagerView.baseFragment)
    }

    /**
     * All three fields must be set. For example, id 5 with bundleId 0 does not count as a label.
     */
    private fun Unit.hasBundle(): Boolean {
        return this.id != 0L && this.bundleId != 0 && (!bundleName.isNullOrEmpty())
    }

    /**
     * Null, or a unit with id 0, counts as not banned, so a lookup with id 0 never reports a ban.
     */
    fun BannedUnitInfo?.isBannedUnit(): Boolean {
        return this != null && this.id != 0L
    }
}
