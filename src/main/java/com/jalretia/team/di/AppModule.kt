/*
 * Builds the network stack for Dagger. One OkHttpClient is set up with a TLS spec, timeouts and
 * two interceptors. A Retrofit instance is built on that client with Gson conversion, and TeamApi
 * is generated from it. The client, Retrofit and TeamApi are singletons, while Gson and the
 * logging interceptor are unscoped and can be created afresh per injection.
 */
package com.jalretia.team.di

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.jalretia.team.data.remote.TeamApi
import com.jalretia.team.utils.NetworkInterceptor
import dagger.Module
import dagger.Provides
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import javax.inject.Singleton
import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Module
class AppModule {

    @Provides
    @Singleton
    fun retrofitClient(
        networkInterceptor: NetworkInterceptor,
        loggingInterceptor: HttpLoggingInterceptor,
    ): OkHttpClient {
        // Enables every TLS version and cipher suite the platform socket allows, rather than
        // OkHttp's narrower defaults. This is the only spec passed to the client.
        val spec = ConnectionSpec.Builder(ConnectionSpec.COMPATIBLE_TLS)
            .allEnabledTlsVersions()
            .allEnabledCipherSuites()
            .build()

        return OkHttpClient.Builder()
            .connectionSpecs(listOf(spec))
            .connectTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(loggingInterceptor)
            .addInterceptor(networkInterceptor)
            .build()
    }

    @Provides
    fun gson(): Gson = GsonBuilder().create()

    @Provides
    fun loggingInterceptor(): HttpLoggingInterceptor =
        HttpLoggingInterceptor().also {
            // BASIC logs only request and response lines, with no headers or bodies.
            it.level = HttpLoggingInterceptor.Level.BASIC
        }

    @Provides
    @Singleton
    fun retrofit(
        gson: Gson,
        retrofitClient: OkHttpClient
    ): Retrofit = Retrofit.Builder().baseUrl("http://localhost/")
        .callbackExecutor(Executors.newSingleThreadExecutor())
        .addConverterFactory(GsonConverterFactory.create(gson))
        .client(retrofitClient).build()

    @Provides
    @Singleton
    fun authApi(retrofit: Retrofit): TeamApi = retrofit.create(TeamApi::class.java)
}
