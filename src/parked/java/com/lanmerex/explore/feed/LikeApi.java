/*
 * Declares two calls bound to the paths /message/like and /message/cancel_likes, each taking one
 * request object and returning OooO00o_2 of its result type.
 */
package com.lanmerex.explore.feed;

import com.lanmerex.explore.bean.CancelLikesParamsRequest;
import com.lanmerex.mydisk.bean.SuccessResult;

import o0OoOo0o.OooOOOO_2;

import o0ooOOoo.OooO00o_2;

public interface LikeApi{

    @OooOOOO_2("/message/like")
    OooO00o_2<LikeVideoResponse> likeVideo(@o0OoOo0o.OooO00o_2 LikeVideoRequest request);

    @OooOOOO_2("/message/cancel_likes")
    OooO00o_2<SuccessResult> cancelLikes(@o0OoOo0o.OooO00o_2 CancelLikesParamsRequest request);
}
