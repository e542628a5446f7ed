/*
 * Exposes three shared-folder endpoints as suspend calls over a service interface created from the
 * base class. getFolderInfo and getSharedFolders pass their request objects straight through.
 * removeSharedFolders builds its own JSON body and turns the response into a plain Boolean.
 */
package disk.share

import com.lanmerex.mydisk.FolderInfo
import com.lanmerex.mydisk.bean.GetDiskRequest
import com.lanmerex.mydisk.bean.GetDiskResult
import com.lanmerex.mydisk.bean.GetFolderRequest
import com.lanmerex.mydisk.bean.GetFolderResult
import com.lanmerex.mydisk.bean.SuccessResult
import network.BaseApiService
import httpapi.Body
import httpapi.Endpoint
import org.json.JSONArray
import org.json.JSONObject

class SharedFolderApi : BaseApiService() {

    /**
     * Created once per SharedFolderApi instance and reused by all three calls.
     */
    private val service = createService(SharedFolderService::class.java)

    suspend fun removeSharedFolders(fids: List<FolderInfo>): Boolean {
        val body = JSONObject().also {
            // The body has the form {"folderIds":[fid,…]}. An empty list sends an empty array.
            it.put("folderIds", JSONArray(fids.map {
                it.fid
            }))
        }
        // Both a null response and a null success field yield false.
        return service.removeSharedFolders(body)?.success ?: false
    }

    suspend fun getFolderInfo(request: GetFolderRequest): GetFolderResult {
        return service.getFolderInfo(request)
    }

    suspend fun getSharedFolders(request: GetDiskRequest): GetDiskResult {
        return service.getSharedFolders(request)
    }

    /**
     * Each method maps to one endpoint path, and its parameter is sent as the request body.
     */
    interface SharedFolderService {
        @Endpoint("/disk/remove_shared_folders")
        suspend fun removeSharedFolders(@Body body: JSONObject): SuccessResult?
        @Endpoint("/disk/get_folder_info")
        suspend fun getFolderInfo(@Body request: GetFolderRequest): GetFolderResult
        @Endpoint("/disk/get_shared_folders")
        suspend fun getSharedFolders(@Body request: GetDiskRequest): GetDiskResult
    }
}
