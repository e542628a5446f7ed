/*
 * Declares the label-management HTTP endpoints: each method maps one request path, sends its
 * request object as the body and returns an ApiCall typed with that endpoint's response. The calls
 * cover reading a unit's label info, adding, updating and removing units in a bundle, setting a
 * unit remark, banning and unbanning a unit, and creating, fetching and modifying a bundle.
 */
package app.brivebex;

import com.lanmerex.config.UserConfig;
import com.lanmerex.label_manage.AddUserLabelRequest;
import com.lanmerex.label_manage.AddUserLabelResponse;
import com.lanmerex.label_manage.CloseBanUserRequest;
import com.lanmerex.label_manage.CreateLabelRequest;
import com.lanmerex.label_manage.CreateLabelResponse;
import com.lanmerex.label_manage.GetLabelDataRequest;
import com.lanmerex.label_manage.GetLabelDataResponse;
import com.lanmerex.label_manage.GetUserLabelInfoRequest;
import com.lanmerex.label_manage.GetUserLabelInfoResponse;
import com.lanmerex.label_manage.ModifyLabelDataRequest;
import com.lanmerex.label_manage.ModifyLabelDataResponse;
import com.lanmerex.label_manage.SetBanUserRequest;
import com.lanmerex.label_manage.SetUnitRemarkRequest;
import com.lanmerex.label_manage.UnitRemoveRequest;
import com.lanmerex.label_manage.UnitUpdateRequest;
import com.lanmerex.label_manage.CommonResponse;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface BriveBexApi {
    @POST("common/unit_info")
    Call<GetUserLabelInfoResponse> getUserLabelInfo(@Body GetUserLabelInfoRequest request);

    @POST("bundle/unit_add")
    Call<AddUserLabelResponse> addUserLabel(@Body AddUserLabelRequest request);

    /**
     * The bulk unit update and removal, like the remark call below, return only a CommonResponse,
     * so callers get a status and no updated data.
     */
    @POST("/bundle/units_update")
    Call<CommonResponse> updateUnits(@Body UnitUpdateRequest request);

    @POST("/bundle/units_remove")
    Call<CommonResponse> removeUnits(@Body UnitRemoveRequest request);

    @POST("/user/set_unit_remark")
    Call<CommonResponse> setUnitRemark(@Body SetUnitRemarkRequest request);

    /**
     * Ban and unban both answer with UserConfig.BannedInfoSt rather than CommonResponse, so the
     * caller gets the resulting ban state from either call.
     */
    @POST("/user/set_ban_unit")
    Call<UserConfig.BannedInfoSt> setBanUser(@Body SetBanUserRequest request);

    @POST("/user/unset_ban_unit")
    Call<UserConfig.BannedInfoSt> unsetBanUser(@Body CloseBanUserRequest request);

    @POST("/bundle/create")
    Call<CreateLabelResponse> createLabel(@Body CreateLabelRequest request);

    @POST("/bundle/get")
    Call<GetLabelDataResponse> getLabelData(@Body GetLabelDataRequest request);

    @POST("/bundle/modify")
    Call<ModifyLabelDataResponse> modifyLabelData(@Body ModifyLabelDataRequest request);
}
