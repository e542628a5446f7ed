/*
 * Declares the label and ban endpoints as one interface. Each method takes a single request object
 * from label_manage, marked with the same parameter annotation, and a method annotation binds it
 * to a path string. Every call returns the same generic wrapper, typed with that endpoint's
 * response class. The bundle paths create, fetch and modify labels and add or remove units. The
 * user paths set and unset a ban and set a unit remark. The remaining two fetch a unit's info and
 * add a user label.
 */
package app.labels;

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

public interface LabelApi {
    /**
     * updateUnits, removeUnits and setUnitRemark all share the CommonResponse type.
     */
    @o0OoOo0o.OooOOOO_2("/bundle/units_update")
    o0ooOOoo.OooO00o_2<CommonResponse> updateUnits(@o0OoOo0o.OooO00o_2 UnitUpdateRequest request);

    /**
     * Ban and unban both answer with UserConfig.BannedInfoSt rather than a response class from
     * label_manage.
     */
    @o0OoOo0o.OooOOOO_2("/user/set_ban_unit")
    o0ooOOoo.OooO00o_2<UserConfig.BannedInfoSt> setBanUser(@o0OoOo0o.OooO00o_2 SetBanUserRequest request);


    @o0OoOo0o.OooOOOO_2("/bundle/create")
    o0ooOOoo.OooO00o_2<CreateLabelResponse> createLabel(@o0OoOo0o.OooO00o_2 CreateLabelRequest request);

    @o0OoOo0o.OooOOOO_2("/bundle/units_remove")
    o0ooOOoo.OooO00o_2<CommonResponse> removeUnits(@o0OoOo0o.OooO00o_2 UnitRemoveRequest request);

    @o0OoOo0o.OooOOOO_2("common/unit_info")
    o0ooOOoo.OooO00o_2<GetUserLabelInfoResponse> getUserLabelInfo(@o0OoOo0o.OooO00o_2 GetUserLabelInfoRequest request);

    @o0OoOo0o.OooOOOO_2("/user/unset_ban_unit")
    o0ooOOoo.OooO00o_2<UserConfig.BannedInfoSt> unsetBanUser(@o0OoOo0o.OooO00o_2 CloseBanUserRequest request);

    @o0OoOo0o.OooOOOO_2("/bundle/get")
    o0ooOOoo.OooO00o_2<GetLabelDataResponse> getLabelData(@o0OoOo0o.OooO00o_2 GetLabelDataRequest request);

    @o0OoOo0o.OooOOOO_2("/bundle/modify")
    o0ooOOoo.OooO00o_2<ModifyLabelDataResponse> modifyLabelData(@o0OoOo0o.OooO00o_2 ModifyLabelDataRequest request);


    @o0OoOo0o.OooOOOO_2("/user/set_unit_remark")
    o0ooOOoo.OooO00o_2<CommonResponse> setUnitRemark(@o0OoOo0o.OooO00o_2 SetUnitRemarkRequest request);

    @o0OoOo0o.OooOOOO_2("bundle/unit_add")
    o0ooOOoo.OooO00o_2<AddUserLabelResponse> addUserLabel(@o0OoOo0o.OooO00o_2 AddUserLabelRequest request);

}
