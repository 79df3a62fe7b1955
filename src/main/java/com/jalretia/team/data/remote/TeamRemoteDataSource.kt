/*
 * Turns TeamApi sign-in calls into Result values, so callers get a Failure instead of an
 * exception. Each public method builds a LoginRequest with a fixed access type and passes the call
 * to handleApi. handleApi runs the call on the IO dispatcher and returns the body on success.
 * Otherwise it returns the server's parsed TeamErrorResponse when there is one.
 */
package com.jalretia.team.data.remote

import com.google.gson.Gson
import com.jalretia.team.data.Result
import com.jalretia.team.data.models.LoginRequest
import com.jalretia.team.data.models.LoginResponse
import com.jalretia.team.data.models.TeamErrorResponse
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response

class TeamRemoteDataSource @Inject constructor(
    private val teamApi: TeamApi,
    private val gson: Gson,
) {

    /**
     * A 2xx response with a null body still counts as a failure. A plain Failure() with no payload
     * comes back when there is no error body or the call throws.
     */
    private suspend fun <T> handleApi(
        execute: suspend () -> Response<T>
    ): Result<T> {
        return withContext(Dispatchers.IO) {
            try {
                val response = execute()
                val body = response.body()
                if (response.isSuccessful && body != null) {
                    Result.Success(body)
                } else {
                    // Parse the server's error payload when present
                    val error = response.errorBody()?.string()?.let {
                        // Malformed JSON makes Gson throw, and the catch below turns that into a
                        // plain Failure().
                        gson.fromJson(it, TeamErrorResponse::class.java)
                    }
                    if (error != null) Result.Failure(error) else Result.Failure()
                }
            } catch (e: Exception) {
                // Cancellation is rethrown so a cancelled coroutine stops rather than being
                // reported as a failed login.
                if (e is CancellationException) throw e
                Result.Failure()
            }
        }
    }

    suspend fun login(firebaseToken: String?, deviceId: String) = handleApi {
        // The access type "zimbra_token" is the first positional argument, and only the token and
        // device id are named.
        teamApi.login(LoginRequest("zimbra_token", firebaseToken = firebaseToken, deviceId = deviceId))
    }

    suspend fun anonymousLogin(
        meetingUrl: String,
        email: String,
        name: String
    ) = handleApi {
        // The meeting URL goes out as the Referer header. autoJoin is fixed to false, alongside
        // the given email and name.
        teamApi.anonymousLogin(
            meetingUrl,
            LoginRequest(
                "anonymous_access",
                email,
                name,
                autoJoin = false
            )
        )
    }

}
