/*
 * Declares calls for four disk paths, given in the annotation on each method: sharing a folder,
 * adding a shared folder, adding files and removing files. The first three take a request object
 * and return a wrapper typed by their response. removeFiles instead takes a JSONObject and a
 * continuation parameter for a SuccessResult, and returns Object.
 */
package app.message.media;

import com.lanmerex.mydisk.AddFileRequest;
import com.lanmerex.mydisk.AddShareFolderRequest;
import com.lanmerex.mydisk.CommonResponse;
import com.lanmerex.mydisk.ShareFolderRequest;
import com.lanmerex.mydisk.ShareFolderResponse;
import com.lanmerex.mydisk.bean.SuccessResult;

import o0OOoOOO.OooO0o0_2;

import o0OoOo0o.OooO00o_2;
import o0OoOo0o.OooOOOO_2;

import org.json.JSONObject;

public interface DiskApi{
    @OooOOOO_2("/disk/share")
    o0ooOOoo.OooO00o_2<ShareFolderResponse> shareFolder(@OooO00o_2 ShareFolderRequest req);

    @OooOOOO_2("/disk/add_shared_folder")
    o0ooOOoo.OooO00o_2<CommonResponse> addSharedFolder(@OooO00o_2 AddShareFolderRequest req);

    @OooOOOO_2("/disk/add_files")
    o0ooOOoo.OooO00o_2<CommonResponse> addFiles(@OooO00o_2 AddFileRequest req);

    @OooOOOO_2("/disk/remove_files")
    Object removeFiles(@OooO00o_2 JSONObject req, OooO0o0_2<? super SuccessResult> continuation);
}
