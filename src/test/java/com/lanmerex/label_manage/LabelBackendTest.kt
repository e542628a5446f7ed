package com.lanmerex.label_manage

import com.lanmerex.TmExApp.netconfig.SignedInAccount
import com.lanmerex.TmExtApp.api.repository.BaseRepository
import com.lanmerex.TmExtApp.api.repository.errCode
import com.lanmerex.TmExtApp.network.NexusHttpEngine
import com.lanmerex.TmExtApp.network.reponse.ClientErrorException
import com.lanmerex.api.contract.report.ReportInfo
import com.lanmerex.api.contract.report.ReportUserRequest
import com.lanmerex.api.contract.report.ReportedUserInfo
import com.lanmerex.mydisk.bean.SuccessResult
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The label ("bundle") calls with the app's own request and response classes against the backend
 * stand-in: a label made and a chat put in it are kept and read back; a deleted label takes its
 * chats along; a bad call's error envelope reaches the caller.
 */
@RunWith(RobolectricTestRunner::class)
class LabelBackendTest {

    /** The paths and bodies of the app's BriveBexApi / MarkRepository, as a Retrofit service. */
    interface Labels {
        @POST("/bundle/create")
        suspend fun create(@Body request: CreateLabelRequest): CreateLabelResponse

        @POST("/bundle/get")
        suspend fun get(@Body request: GetLabelDataRequest): LabelData

        @POST("/bundle/modify")
        suspend fun modify(@Body request: ModifyLabelDataRequest): ModifyLabelDataResponse

        @POST("/bundle/units_update")
        suspend fun updateUnits(@Body request: UnitUpdateRequest): CommonResponse

        @POST("/bundle/units_remove")
        suspend fun removeUnits(@Body request: UnitRemoveRequest): SuccessResult

        @POST("/user/set_ban_unit")
        suspend fun ban(@Body request: SetBanUserRequest): BannedList

        @POST("/user/unset_ban_unit")
        suspend fun unban(@Body request: CloseBanUserRequest): BannedList

        @POST("/user/set_unit_remark")
        suspend fun setRemark(@Body request: SetUnitRemarkRequest): CommonResponse

        @POST("/common/unit_info")
        suspend fun unitInfo(@Body request: GetUserLabelInfoRequest): GetUserLabelInfoResponse

        @POST("/user/report_user")
        suspend fun report(@Body request: ReportUserRequest): ReportReply
    }

    class ReportReply(val data: CommonResponse)

    class LabelData(val bundleList: List<Bundle>, val unitList: List<Unit>?)
    class BannedList(val bannedList: List<BannedInfo>?)

    private val type = 7

    @Test
    fun labelAndItsChatAreKeptAndReadBack() = runBlocking {
        SignedInAccount.logIn()
        val api = NexusHttpEngine.createSyncAPI(Labels::class.java)

        val def = api.get(GetLabelDataRequest(true, type, false)).bundleList.single()
        assertTrue(def.isDefault)
        val work = api.create(CreateLabelRequest(type, "Work")).bundleId
        val home = api.create(CreateLabelRequest(type, "Home")).bundleId
        assertTrue(work > 0 && home != work)

        api.updateUnits(UnitUpdateRequest(listOf(Unit(null, work, -1001L, "Team chat", type))))
        api.updateUnits(UnitUpdateRequest(listOf(Unit(null, home, 55L, "Mum", type))))

        var data = api.get(GetLabelDataRequest(null, type, true))
        assertEquals(listOf("Default", "Work", "Home"), data.bundleList.map { it.name })
        val chat = data.unitList!!.single { it.id == -1001L }
        assertEquals(work, chat.bundleId)
        assertEquals("Work", chat.bundleName)

        // Rename and reorder, and leave Home out: Home goes, with its chat.
        val renamed = api.modify(ModifyLabelDataRequest(type, listOf(
            Bundle(type, work, 0, "Office", false), Bundle(type, def.id, 1, "Default", true))))
        assertEquals(listOf("Office", "Default"), renamed.bundleList!!.map { it.name })
        data = api.get(GetLabelDataRequest(null, type, true))
        assertEquals(listOf(-1001L), data.unitList!!.map { it.id })
        assertEquals("Office", data.unitList!!.single().bundleName)

        api.removeUnits(UnitRemoveRequest(type, mutableListOf(-1001L)))
        assertTrue(api.get(GetLabelDataRequest(null, type, true)).unitList!!.isEmpty())
    }

    @Test
    fun banIsKeptAndUnbanOfUnknownUnitFails() = runBlocking {
        SignedInAccount.logIn()
        val repository = object : BaseRepository() {}
        val api = repository.getService(Labels::class.java)
        val unit = BannedUnitInfo(77L, 9L, "spam", 1, 1)
        val banned = api.ban(SetBanUserRequest(1, unit)).bannedList!!
        assertEquals(unit, banned.single { it.banType == 1 }.bannedUnitList.single())

        assertTrue(api.unban(CloseBanUserRequest(1, 77L)).bannedList!!.all { it.bannedUnitList.isEmpty() })
        try {
            repository.apiCall { api.unban(CloseBanUserRequest(1, 77L)) }
            fail("unbanning a unit that is not banned must fail")
        } catch (e: ClientErrorException) {
            assertEquals(-7003, e.errCode())
        }
        try {
            repository.apiCall { api.create(CreateLabelRequest(type, "  ")) }
            fail("a label needs a name")
        } catch (e: ClientErrorException) {
            assertEquals(-7001, e.errCode())
        }
    }

    @Test
    fun remarkIsReadBackAndReportNeedsAReason() = runBlocking {
        SignedInAccount.logIn()
        val repository = object : BaseRepository() {}
        val api = repository.getService(Labels::class.java)

        api.setRemark(SetUnitRemarkRequest(RemarkInfo(501L, "Bob", 1, "Bob from work")))
        val info = api.unitInfo(GetUserLabelInfoRequest(501L))
        assertEquals("Bob from work", info.remarkInfo.remarkName)

        val target = ReportedUserInfo(501L, "Bob", "bob")
        assertTrue(api.report(ReportUserRequest(target, ReportInfo("spam links", 2))).data.success)
        try {
            repository.apiCall { api.report(ReportUserRequest(target, ReportInfo("  "))) }
            fail("a report needs a reason")
        } catch (e: ClientErrorException) {
            assertEquals(-7002, e.errCode())
        }
    }
}
