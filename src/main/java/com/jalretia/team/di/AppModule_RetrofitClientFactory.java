/*
 * Builds the OkHttpClient by resolving a NetworkInterceptor and an HttpLoggingInterceptor from
 * their providers and handing both to the module's retrofitClient method. Every get call reads the
 * two providers in that order and calls the module anew. Nothing is cached here, so any sharing of
 * the client depends on how this factory and its providers are wrapped.
 */
package com.jalretia.team.di;

import com.jalretia.team.utils.NetworkInterceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public final class AppModule_RetrofitClientFactory implements Factory<OkHttpClient> {
  private final AppModule module;

  private final Provider<NetworkInterceptor> networkInterceptorProvider;

  private final Provider<HttpLoggingInterceptor> loggingInterceptorProvider;

  public AppModule_RetrofitClientFactory(AppModule module,
      Provider<NetworkInterceptor> networkInterceptorProvider,
      Provider<HttpLoggingInterceptor> loggingInterceptorProvider) {
    this.module = module;
    this.networkInterceptorProvider = networkInterceptorProvider;
    this.loggingInterceptorProvider = loggingInterceptorProvider;
  }

  @Override
  public OkHttpClient get() {
    return retrofitClient(module, networkInterceptorProvider.get(), loggingInterceptorProvider.get());
  }

  public static AppModule_RetrofitClientFactory create(AppModule module,
      Provider<NetworkInterceptor> networkInterceptorProvider,
      Provider<HttpLoggingInterceptor> loggingInterceptorProvider) {
    return new AppModule_RetrofitClientFactory(module, networkInterceptorProvider, loggingInterceptorProvider);
  }

  /**
   * This static entry point takes ready instances, so a caller that already holds both
   * interceptors can skip the providers. A null client from the module raises an exception.
   */
  public static OkHttpClient retrofitClient(AppModule module,
      NetworkInterceptor networkInterceptor, HttpLoggingInterceptor loggingInterceptor) {
    return Preconditions.checkNotNullFromProvides(module.retrofitClient(networkInterceptor, loggingInterceptor));
  }
}
