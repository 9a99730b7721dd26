package com.pelrenix.netUtils;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The trial server's API.
 */
public interface RequestInterface {
    /**
     * Counts one trial use for the user id. The reply is JSON: {"trial_count": n, "Trail": m}.
     */
    @FormUrlEncoded
    @POST("updateTrailCount")
    Call<ResponseBody> updateTrailCount(@Field("id") String id);
}
