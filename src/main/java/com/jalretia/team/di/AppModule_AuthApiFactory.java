/*
 * Supplies a TeamApi by taking a Retrofit from its provider and passing it to the module's authApi
 * method. Each get call asks the provider again, so reuse depends on how that provider is scoped.
 */
package com.jalretia.team.di;

import com.jalretia.team.data.remote.TeamApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class AppModule_AuthApiFactory implements Factory<TeamApi> {
  private final AppModule module;

  private final Provider<Retrofit> retrofitProvider;

  public AppModule_AuthApiFactory(AppModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public TeamApi get() {
    return authApi(module, retrofitProvider.get());
  }

  public static AppModule_AuthApiFactory create(AppModule module,
      Provider<Retrofit> retrofitProvider) {
    return new AppModule_AuthApiFactory(module, retrofitProvider);
  }

  public static TeamApi authApi(AppModule module, Retrofit retrofit) {
    // checkNotNullFromProvides throws if the module method returns null, so callers never receive
    // a null TeamApi.
    return Preconditions.checkNotNullFromProvides(module.authApi(retrofit));
  }
}
