/*
 * Wraps a service interface for the shared-folder endpoints in suspend calls that callers await
 * from coroutines. Fetching the shared folders and a folder's info hands the typed request beans
 * straight to the service and returns its result unchanged. Removal builds a JSON body of folder
 * ids itself and reduces the service's reply to a plain boolean.
 */
package app.disk.folder

import app.repository.BaseRepository
import com.lanmerex.mydisk.FolderInfo
import com.lanmerex.mydisk.bean.GetDiskRequest
import com.lanmerex.mydisk.bean.GetDiskResult
import com.lanmerex.mydisk.bean.GetFolderRequest
import com.lanmerex.mydisk.bean.GetFolderResult
import com.lanmerex.mydisk.bean.SuccessResult
import retrofit2.http.Body
import retrofit2.http.POST
import org.json.JSONObject

class SharedFolderRepository : BaseRepository() {

    /**
     * Obtained once when the repository is built, so every call on this repository goes through
     * the same service object.
     */
    val api: SharedFolderApi = getCachedService(SharedFolderApi::class.java)

    suspend fun getSharedFolders(request: GetDiskRequest): GetDiskResult {
        return api.fetchSharedFolders(request)
    }

    suspend fun getFolderInfo(request: GetFolderRequest): GetFolderResult {
        return api.fetchFolderInfo(request)
    }

    suspend fun removeSharedFolders(folders: List<FolderInfo>): Boolean {
        val jsonRequest = JSONObject().apply {
            // Holds one fid per folder, in the order of the given list.
            put("folderIds", folders.map { it.fid })
        }
        val result = api.removeSharedFoldersRequest(jsonRequest)
        // A null reply, a null success or a false success all come back as false.
        return result?.success == true
    }

    /**
     * Each method pairs one endpoint path with its request object. The repository gets the
     * implementation from getCachedService.
     */
    interface SharedFolderApi {
        @POST("/disk/get_shared_folders")
        suspend fun fetchSharedFolders(@Body request: GetDiskRequest): GetDiskResult

        @POST("/disk/get_folder_info")
        suspend fun fetchFolderInfo(@Body request: GetFolderRequest): GetFolderResult

        @POST("/disk/remove_shared_folders")
        suspend fun removeSharedFoldersRequest(@Body request: JSONObject): SuccessResult?
    }
}
