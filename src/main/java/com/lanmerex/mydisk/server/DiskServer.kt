/*
 * Wraps three Retrofit POST endpoints under /disk: reading a folder's info, listing shared folders
 * and removing shared folders. Each public suspend method forwards to the Port proxy obtained once
 * from getService. Only deletion builds its own JSON body and reduces the reply to a Boolean.
 */
package com.lanmerex.mydisk.server

import com.lanmerex.TmExtApp.api.repository.BaseRepository
import com.lanmerex.mydisk.FolderInfo
import com.lanmerex.mydisk.bean.GetDiskRequest
import com.lanmerex.mydisk.bean.GetDiskResult
import com.lanmerex.mydisk.bean.GetFolderRequest
import com.lanmerex.mydisk.bean.GetFolderResult
import com.lanmerex.mydisk.bean.SuccessResult
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.http.Body
import retrofit2.http.POST

class DiskServer : BaseRepository() {

    private val serverInstance = getService(Port::class.java)

    suspend fun requestFolderInfo(request: GetFolderRequest): GetFolderResult {
        return serverInstance.requestFolderInfo(request)
    }

    suspend fun requestOtherDiskInfo(request: GetDiskRequest): GetDiskResult {
        return serverInstance.requestOtherDiskInfo(request)
    }

    /**
     * Yields false when the reply is null or carries no success value, so callers never receive
     * null.
     */
    suspend fun deleteOtherDisk(list: List<FolderInfo>): Boolean {
        return serverInstance.deleteOtherDisk(JSONObject().apply {
            // Sends {"folderIds": [...]} built from each folder's fid in list order; an empty list
            // sends an empty array.
            put("folderIds", JSONArray(list.map { it.fid }))
        })?.success ?: false
    }

    interface Port {
        @POST("/disk/get_folder_info")
        suspend fun requestFolderInfo(
            @Body request: GetFolderRequest,
        ): GetFolderResult

        @POST("/disk/get_shared_folders")
        suspend fun requestOtherDiskInfo(
            @Body request: GetDiskRequest,
        ): GetDiskResult

        @POST("/disk/remove_shared_folders")
        suspend fun deleteOtherDisk(
            @Body request: JSONObject,
        ): SuccessResult?
    }
}
