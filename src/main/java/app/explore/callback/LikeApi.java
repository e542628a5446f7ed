/*
 * Two calls, each taking its request as the body. likeVideo goes to /message/like and yields a
 * LikeVideoResponse. cancelLikes goes to /message/cancel_likes and yields a SuccessResult.
 */
package app.explore.callback;

import com.lanmerex.explore.bean.CancelLikesParamsRequest;
import com.lanmerex.explore.feed.LikeVideoRequest;
import com.lanmerex.explore.feed.LikeVideoResponse;
import com.lanmerex.mydisk.bean.SuccessResult;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface LikeApi {

    @POST("/message/like")
    Call<LikeVideoResponse> likeVideo(@Body LikeVideoRequest request);

    @POST("/message/cancel_likes")
    Call<SuccessResult> cancelLikes(@Body CancelLikesParamsRequest request);

}
