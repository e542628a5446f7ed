/*
 * Declares the disk service endpoints. Each method is bound to a request path, and its annotated
 * argument is sent as the request body. Three of them return an ApiCall that the caller runs.
 */
package app.disk.api;

import com.lanmerex.mydisk.AddFileRequest;
import com.lanmerex.mydisk.AddShareFolderRequest;
import com.lanmerex.mydisk.CommonResponse;
import com.lanmerex.mydisk.ShareFolderRequest;
import com.lanmerex.mydisk.ShareFolderResponse;
import com.lanmerex.mydisk.bean.SuccessResult;

import coroutine.Continuation2;

import apicall.ApiCall;

import apirequest.RequestBody2;
import apirequest.RequestPath;

import org.json.JSONObject;

public interface DiskApi {

    @RequestPath(value = "/disk/add_files")
    ApiCall<CommonResponse> addFiles(@RequestBody2 AddFileRequest addFileRequest);

    @RequestPath(value = "/disk/share")
    ApiCall<ShareFolderResponse> shareFolder(@RequestBody2 ShareFolderRequest shareFolderRequest);

    @RequestPath(value = "/disk/add_shared_folder")
    ApiCall<CommonResponse> addSharedFolder(@RequestBody2 AddShareFolderRequest shareFolderRequest);

    /**
     * This endpoint takes a raw JSONObject and a continuation and returns Object, which is the
     * suspending-call form, rather than an ApiCall.
     */
    @RequestPath(value = "/disk/remove_files")
    Object removeFiles(@RequestBody2 JSONObject body, Continuation2<? super SuccessResult> continuation);

}
