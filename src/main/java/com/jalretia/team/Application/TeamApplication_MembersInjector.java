/*
 * Fills TeamApplication's zxAuth and teamRepository fields from two providers. injectMembers takes
 * one value from each provider and passes it to the matching static setter, which writes the field
 * directly.
 */
package com.jalretia.team.Application;

import com.jalretia.team.data.DefaultTeamRepository;
import com.jalretia.zextrasauth.ZxAuth;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class TeamApplication_MembersInjector implements MembersInjector<TeamApplication> {
  private final Provider<ZxAuth> zxAuthProvider;

  private final Provider<DefaultTeamRepository> teamRepositoryProvider;

  public TeamApplication_MembersInjector(Provider<ZxAuth> zxAuthProvider,
      Provider<DefaultTeamRepository> teamRepositoryProvider) {
    this.zxAuthProvider = zxAuthProvider;
    this.teamRepositoryProvider = teamRepositoryProvider;
  }

  public static MembersInjector<TeamApplication> create(Provider<ZxAuth> zxAuthProvider,
      Provider<DefaultTeamRepository> teamRepositoryProvider) {
    return new TeamApplication_MembersInjector(zxAuthProvider, teamRepositoryProvider);
  }

  @Override
  public void injectMembers(TeamApplication instance) {
    // zxAuth is fetched and set first; if this get() throws, teamRepository is never fetched and
    // stays unset.
    injectZxAuth(instance, zxAuthProvider.get());
    injectTeamRepository(instance, teamRepositoryProvider.get());
  }

  // Direct field writes, so zxAuth and teamRepository must stay non-private for this same-package
  // access.
  public static void injectZxAuth(TeamApplication instance, ZxAuth zxAuth) {
    instance.zxAuth = zxAuth;
  }

  public static void injectTeamRepository(TeamApplication instance,
      DefaultTeamRepository teamRepository) {
    instance.teamRepository = teamRepository;
  }
}
