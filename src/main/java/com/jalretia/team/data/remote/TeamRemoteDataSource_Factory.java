/*
 * Builds TeamRemoteDataSource objects for a Dagger graph from a TeamApi provider and a Gson
 * provider. get() reads both providers on each call and passes the values, API first, to
 * newInstance, which calls the constructor.
 */
package com.jalretia.team.data.remote;

import com.google.gson.Gson;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class TeamRemoteDataSource_Factory implements Factory<TeamRemoteDataSource> {
  private final Provider<TeamApi> teamApiProvider;

  private final Provider<Gson> gsonProvider;

  public TeamRemoteDataSource_Factory(Provider<TeamApi> teamApiProvider,
      Provider<Gson> gsonProvider) {
    this.teamApiProvider = teamApiProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public TeamRemoteDataSource get() {
    return newInstance(teamApiProvider.get(), gsonProvider.get());
  }

  public static TeamRemoteDataSource_Factory create(Provider<TeamApi> teamApiProvider,
      Provider<Gson> gsonProvider) {
    return new TeamRemoteDataSource_Factory(teamApiProvider, gsonProvider);
  }

  // get() and any caller that already holds both values use this method, so construction happens
  // in one place.
  public static TeamRemoteDataSource newInstance(TeamApi teamApi, Gson gson) {
    return new TeamRemoteDataSource(teamApi, gson);
  }
}
