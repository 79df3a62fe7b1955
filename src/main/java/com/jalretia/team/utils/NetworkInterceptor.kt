package com.jalretia.team.utils

import com.jalretia.team.Managers.Persistence.PreferencesManager
import com.jalretia.zextrasauth.ZxAuthConfig
import javax.inject.Inject
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Retrofit's base URL is a placeholder (http://localhost/): each request goes to the signed-in
 * server instead, with the session cookie and the app's user agent.
 */
class NetworkInterceptor @Inject constructor() : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val builder = request.newBuilder().header("User-Agent", ZxAuthConfig.userAgent)
        // Scheme, host and port come from the server; the path stays the request's.
        PreferencesManager.server.toHttpUrlOrNull()?.let { server ->
            builder.url(request.url.newBuilder().scheme(server.scheme).host(server.host).port(server.port).build())
        }
        val authToken = PreferencesManager.authToken
        if (authToken.isNotEmpty()) {
            builder.header(Const.HttpHeader.COOKIE, authToken)
        }
        return chain.proceed(builder.build())
    }
}
