/*
 * Produces the Retrofit instance by fetching a Gson and an OkHttpClient from their providers and
 * passing both to the module's retrofit method. Each get call queries both providers afresh and
 * calls the module again.
 */
package com.jalretia.team.di;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class AppModule_RetrofitFactory implements Factory<Retrofit> {
  private final AppModule module;

  private final Provider<Gson> gsonProvider;

  private final Provider<OkHttpClient> retrofitClientProvider;

  public AppModule_RetrofitFactory(AppModule module, Provider<Gson> gsonProvider,
      Provider<OkHttpClient> retrofitClientProvider) {
    this.module = module;
    this.gsonProvider = gsonProvider;
    this.retrofitClientProvider = retrofitClientProvider;
  }

  @Override
  public Retrofit get() {
    return retrofit(module, gsonProvider.get(), retrofitClientProvider.get());
  }

  public static AppModule_RetrofitFactory create(AppModule module, Provider<Gson> gsonProvider,
      Provider<OkHttpClient> retrofitClientProvider) {
    return new AppModule_RetrofitFactory(module, gsonProvider, retrofitClientProvider);
  }

  /**
   * This can be called without providers when the Gson and the client are already at hand.
   * checkNotNullFromProvides turns a null module result into an exception.
   */
  public static Retrofit retrofit(AppModule module, Gson gson, OkHttpClient retrofitClient) {
    return Preconditions.checkNotNullFromProvides(module.retrofit(gson, retrofitClient));
  }
}
