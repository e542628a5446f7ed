/*
 * Two calls, each taking its request as the body. likeVideo goes to /message/like and yields a
 * LikeVideoResponse. cancelLikes goes to /message/cancel_likes and yields a SuccessResult.
 */
package app.explore.callback;

import com.lanmerex.explore.bean.CancelLikesParamsRequest;
import com.lanmerex.explore.feed.LikeVideoRequest;
import com.lanmerex.explore.feed.LikeVideoResponse;
import com.lanmerex.mydisk.bean.SuccessResult;

import app.network.ApiCall;

import app.network.annotation.RequestBody2;
import app.network.annotation.RequestPath;

public interface LikeApi {

    @RequestPath("/message/like")
    ApiCall<LikeVideoResponse> likeVideo(@RequestBody2 LikeVideoRequest request);

    @RequestPath("/message/cancel_likes")
    ApiCall<SuccessResult> cancelLikes(@RequestBody2 CancelLikesParamsRequest request);

}
