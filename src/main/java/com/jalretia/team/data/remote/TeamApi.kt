/*
 * Declares the Retrofit sign-in calls: both post a LoginRequest to the same path, and the
 * anonymous one also sends the meeting URL as its Referer header.
 */
package com.jalretia.team.data.remote

import com.jalretia.team.data.models.LoginRequest
import com.jalretia.team.data.models.LoginResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface TeamApi {

    @POST("/zx/team/login")
    suspend fun login(@Body request: LoginRequest): Response<LoginResponse>

    @POST("/zx/team/login")
    suspend fun anonymousLogin(
        @Header("Referer") meetingUrl: String,
        @Body request: LoginRequest
    ): Response<LoginResponse>

}
