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

import app.network.ApiCall;

import app.network.http.RequestBody;
import app.network.http.RequestPath;

public interface BriveBexApi {
    @RequestPath("common/unit_info")
    ApiCall<GetUserLabelInfoResponse> getUserLabelInfo(@RequestBody GetUserLabelInfoRequest request);

    @RequestPath("bundle/unit_add")
    ApiCall<AddUserLabelResponse> addUserLabel(@RequestBody AddUserLabelRequest request);

    /**
     * The bulk unit update and removal, like the remark call below, return only a CommonResponse,
     * so callers get a status and no updated data.
     */
    @RequestPath("/bundle/units_update")
    ApiCall<CommonResponse> updateUnits(@RequestBody UnitUpdateRequest request);

    @RequestPath("/bundle/units_remove")
    ApiCall<CommonResponse> removeUnits(@RequestBody UnitRemoveRequest request);

    @RequestPath("/user/set_unit_remark")
    ApiCall<CommonResponse> setUnitRemark(@RequestBody SetUnitRemarkRequest request);

    /**
     * Ban and unban both answer with UserConfig.BannedInfoSt rather than CommonResponse, so the
     * caller gets the resulting ban state from either call.
     */
    @RequestPath("/user/set_ban_unit")
    ApiCall<UserConfig.BannedInfoSt> setBanUser(@RequestBody SetBanUserRequest request);

    @RequestPath("/user/unset_ban_unit")
    ApiCall<UserConfig.BannedInfoSt> unsetBanUser(@RequestBody CloseBanUserRequest request);

    @RequestPath("/bundle/create")
    ApiCall<CreateLabelResponse> createLabel(@RequestBody CreateLabelRequest request);

    @RequestPath("/bundle/get")
    ApiCall<GetLabelDataResponse> getLabelData(@RequestBody GetLabelDataRequest request);

    @RequestPath("/bundle/modify")
    ApiCall<ModifyLabelDataResponse> modifyLabelData(@RequestBody ModifyLabelDataRequest request);
}
