/*
 * Builds DefaultTeamRepository objects for a Dagger graph. The factory keeps one provider for the
 * TeamRemoteDataSource and one for DeviceUtils. Each get() asks both providers for a value and
 * hands the pair to newInstance. create wraps two providers in a new factory, while newInstance
 * builds a repository from values the caller already holds.
 */
package com.jalretia.team.data;

import com.jalretia.team.data.remote.TeamRemoteDataSource;
import com.jalretia.zextrasauth.utils.DeviceUtils;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DefaultTeamRepository_Factory implements Factory<DefaultTeamRepository> {
  private final Provider<TeamRemoteDataSource> teamRemoteDataSourceProvider;

  private final Provider<DeviceUtils> deviceUtilsProvider;

  public DefaultTeamRepository_Factory(
      Provider<TeamRemoteDataSource> teamRemoteDataSourceProvider,
      Provider<DeviceUtils> deviceUtilsProvider) {
    this.teamRemoteDataSourceProvider = teamRemoteDataSourceProvider;
    this.deviceUtilsProvider = deviceUtilsProvider;
  }

  @Override
  public DefaultTeamRepository get() {
    // The providers are read here on every call, not in the constructor, so nothing is resolved
    // until a repository is requested.
    return newInstance(teamRemoteDataSourceProvider.get(), deviceUtilsProvider.get());
  }

  public static DefaultTeamRepository_Factory create(
      Provider<TeamRemoteDataSource> teamRemoteDataSourceProvider,
      Provider<DeviceUtils> deviceUtilsProvider) {
    return new DefaultTeamRepository_Factory(teamRemoteDataSourceProvider, deviceUtilsProvider);
  }

  public static DefaultTeamRepository newInstance(TeamRemoteDataSource teamRemoteDataSource,
      DeviceUtils deviceUtils) {
    return new DefaultTeamRepository(teamRemoteDataSource, deviceUtils);
  }
}
