/*
 * Fetches, adds and removes a user's label through a network API and reports each result to a
 * profile view. Each public method launches a coroutine in the view's scope on the IO dispatcher
 * and makes a blocking call with execute(). Any thrown error is recorded to Crashlytics and
 * treated as a null response. The coroutine then switches to Main to update curUnit and call
 * changeLabelToggle. curUnit is shared state: fetching and adding set it, and removing reads its
 * bundleType and bundleName.
 */
package com.lanmerex.label_manage

import app.labels.ChatActions as BundleType

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.lanmerex.TmExApp.netconfig.CatchException
import com.lanmerex.TmExtApp.api.repository.BaseRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.telegram.messenger.NotificationCenter
import org.telegram.messenger.UserConfig
import org.telegram.messenger.UserObject
import org.telegram.tgnet.TLRPC

class ProfileLabelPresenter(
        private val labelManagerView: IProfileView
) : BaseRepository() {
    /**
     * Holds the last unit received from the server. It is set only on non-null results, so a
     * failed or empty response keeps the previous value.
     */
    var curUnit: Unit? = null
        private set
    private val briveBexApi: BriveBexApi = getService(BriveBexApi::class.java)


    fun getUserLabelInfo(userId: Long) {
        labelManagerView.viewScope.launch(Dispatchers.IO) {
            val response: GetUserLabelInfoResponse?
            val request = GetUserLabelInfoRequest(userId)
            // Any exception, including a network failure, becomes a null response, so the Main
            // block still runs and reports the toggle as off.
            response = try {
                briveBexApi.getUserLabelInfo(request).execute().body()
            } catch (e: Throwable) {
                FirebaseCrashlytics.getInstance().recordException(CatchException("getUserLabelInfo-${e}", e))
                null
            }
            withContext(Dispatchers.Main) {
                val bundleInfo = response?.bundleUnitInfo
                val validUnit = bundleInfo?.let {
                    isValidUnit(it)
                } ?: false
                val bundleName = response?.bundleUnitInfo?.bundleName ?: ""
                // This is stored even when isValidUnit rejects it, so removeUserLabel can still
                // use its bundleType later.
                if (bundleInfo != null) {
                    curUnit = bundleInfo
                }
                labelManagerView.changeLabelToggle(validUnit, bundleName)
            }
        }
    }

    private fun isValidUnit(bundleUnitInfo: Unit): Boolean {
        // A unit is valid only when id, bundleId and bundleName are all set. For example, bundleId
        // 0 gives false even when a name is present.
        return !(bundleUnitInfo.id == 0L || bundleUnitInfo.bundleId == 0 || bundleUnitInfo.bundleName.isNullOrEmpty())
    }

    fun addUserLabel(user: TLRPC.User) {
        labelManagerView.viewScope.launch(Dispatchers.IO) {
            val response: AddUserLabelResponse?
            val unit = Unit(
                now = user.access_hash,
                unitId = user.id,
                unitName = UserObject.getUserName(user),
                bundleType = BundleType.USER.value
            )
            val request = AddUserLabelRequest(
                bundleType = BundleType.USER.value,
                unit = unit
            )
            response = try {
                briveBexApi.addUserLabel(request).execute().body()
            } catch (e: Throwable) {
                FirebaseCrashlytics.getInstance().recordException(CatchException("addUserLabel-${e}", e))
                null
            }
            withContext(Dispatchers.Main) {
                // Success here only means the server returned a unit; its fields are not checked
                // with isValidUnit.
                val validUnit = response?.unit != null
                val bundleName = response?.unit?.bundleName ?: ""
                response?.unit?.let {
                    curUnit = it
                }
                // This is posted whether or not a unit came back, so listeners refresh in every
                // case.
                NotificationCenter.getInstance(UserConfig.selectedAccount).postNotificationName(NotificationCenter.userLabelUpdated)
                labelManagerView.changeLabelToggle(validUnit, bundleName)
            }
        }
    }

    fun removeUserLabel(userId: Long) {
        labelManagerView.viewScope.launch(Dispatchers.IO) {
            val response: CommonResponse?
            val request = UnitRemoveRequest(
                bundleType = curUnit?.bundleType ?: BundleType.USER.value,
                unitIds = listOf(userId)
            )
            response = try {
                briveBexApi.removeUnit(request).execute().body()
            } catch (e: Throwable) {
                FirebaseCrashlytics.getInstance().recordException(CatchException("removeUserLabel-${e}", e))
                null
            }
            withContext(Dispatchers.Main) {
                // If the call fails, nothing reaches the view and curUnit is kept. On success the
                // toggle goes off but still shows the kept unit's name.
                if (response?.success == true) {
                    NotificationCenter.getInstance(UserConfig.selectedAccount).postNotificationName(NotificationCenter.userLabelUpdated)
                    labelManagerView.changeLabelToggle(false, curUnit?.bundleName ?: "")
                }
            }
        }
    }

}
