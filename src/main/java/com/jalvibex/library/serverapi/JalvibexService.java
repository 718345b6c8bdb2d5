/*
 * Retrofit declaration of the server calls, with paths relative to the base URL: session creation,
 * report upload, reading the feedback conversation by an access_token query parameter, and posting
 * a feedback message. Each call answers with ServerResponse or its session subclass.
 */
package com.jalvibex.library.serverapi;

import com.google.gson.JsonObject;
import com.jalvibex.library.serverapi.data.CreateSessionRequest;
import com.jalvibex.library.serverapi.data.CreateSessionResponse;
import com.jalvibex.library.serverapi.data.ServerResponse;

import retrofit2copy.Call;
import retrofit2copy.http.Body;
import retrofit2copy.http.GET;
import retrofit2copy.http.POST;
import retrofit2copy.http.Query;

public interface JalvibexService {
    @POST("api/v1/sessions")
    Call<CreateSessionResponse> createSession(@Body CreateSessionRequest request);

    @POST("api/v1/reports")
    Call<ServerResponse> sendReport(@Body JsonObject report);

    @GET("api/v1/feedback")
    Call<ServerResponse> getFeedback(@Query("access_token") String accessToken);

    @POST("api/v1/feedback")
    Call<ServerResponse> sendFeedback(@Body JsonObject message);
}
