/*
 * Declares the disk service endpoints. Each method is bound to a request path, and its annotated
 * argument is sent as the request body. Three of them return an ApiCall that the caller runs.
 */
package app.disk.api;

import com.lanmerex.mydisk.AddFileRequest;
import com.lanmerex.mydisk.AddShareFolderRequest;
import com.lanmerex.label_manage.CommonResponse;
import com.lanmerex.mydisk.ShareFolderRequest;
import com.lanmerex.mydisk.ShareFolderResponse;
import com.lanmerex.mydisk.bean.SuccessResult;

import kotlin.coroutines.Continuation;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.POST;

import org.json.JSONObject;

public interface DiskApi {

    @POST(value = "/disk/add_files")
    Call<CommonResponse> addFiles(@Body AddFileRequest addFileRequest);

    @POST(value = "/disk/share")
    Call<ShareFolderResponse> shareFolder(@Body ShareFolderRequest shareFolderRequest);

    @POST(value = "/disk/add_shared_folder")
    Call<CommonResponse> addSharedFolder(@Body AddShareFolderRequest shareFolderRequest);

    /**
     * This endpoint takes a raw JSONObject and a continuation and returns Object, which is the
     * suspending-call form, rather than an ApiCall.
     */
    @POST(value = "/disk/remove_files")
    Object removeFiles(@Body JSONObject body, Continuation<? super SuccessResult> continuation);

}
