/*
 * Declares the Retrofit endpoints for the disk service, each a POST with a JSON body. The first
 * three return a Call that the caller must execute or enqueue, while deleteFile suspends and
 * yields its parsed SuccessResult directly.
 */
package com.lanmerex.mydisk

import com.lanmerex.label_manage.CommonResponse
import com.lanmerex.mydisk.bean.SuccessResult
import org.json.JSONObject
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface MyDiskApi {

    @POST("/disk/add_shared_folder")
    fun addShareFolder(@Body body: AddShareFolderRequest): Call<CommonResponse>;

    @POST("/disk/add_files")
    fun addFileToMyDisk(@Body body: AddFileRequest): Call<CommonResponse>;

    @POST("/disk/share")
    fun shareFolder(@Body body: ShareFolderRequest): Call<ShareFolderResponse>;

    @POST("/disk/remove_files")
    suspend fun deleteFile(@Body body: JSONObject): SuccessResult;
}
