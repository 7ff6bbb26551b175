/*
 * Retrofit endpoints relative to the client's base URL: a GET of the profile with the token as a
 * query parameter, and a POST of a check whose body Gson writes as JSON.
 */
package com.rallerel.FiscoClicPeopleMobileCenter.webservice;

import com.rallerel.FiscoClicPeopleMobileCenter.models.FiscoTabProfile;
import com.rallerel.FiscoClicPeopleMobileCenter.models.QrScanBody;
import com.rallerel.FiscoClicPeopleMobileCenter.models.StatusResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiInterface {

    @GET("api/profile")
    Call<FiscoTabProfile> getProfileInfo(@Query("token") String token);

    @POST("api/check")
    Call<StatusResponse> scanApiData(@Body QrScanBody body);
}
