/*
 * Supplies the module's HttpLoggingInterceptor through get, which delegates to the static
 * loggingInterceptor method. The module's method runs again on every get call, and a null result
 * raises an exception instead of being returned.
 */
package com.jalretia.team.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.logging.HttpLoggingInterceptor;

public final class AppModule_LoggingInterceptorFactory implements Factory<HttpLoggingInterceptor> {
  private final AppModule module;

  public AppModule_LoggingInterceptorFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public HttpLoggingInterceptor get() {
    return loggingInterceptor(module);
  }

  public static AppModule_LoggingInterceptorFactory create(AppModule module) {
    return new AppModule_LoggingInterceptorFactory(module);
  }

  public static HttpLoggingInterceptor loggingInterceptor(AppModule module) {
    return Preconditions.checkNotNullFromProvides(module.loggingInterceptor());
  }
}
