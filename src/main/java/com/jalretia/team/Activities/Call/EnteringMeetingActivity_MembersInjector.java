/*
 * Fills EnteringMeetingActivity's teamRepository field. create wraps a DefaultTeamRepository
 * provider, and injectMembers asks it for a value when injection runs. The static setter then
 * writes that value into the field.
 */
package com.jalretia.team.Activities.Call;

import com.jalretia.team.data.DefaultTeamRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class EnteringMeetingActivity_MembersInjector implements MembersInjector<EnteringMeetingActivity> {
  private final Provider<DefaultTeamRepository> teamRepositoryProvider;

  public EnteringMeetingActivity_MembersInjector(
      Provider<DefaultTeamRepository> teamRepositoryProvider) {
    this.teamRepositoryProvider = teamRepositoryProvider;
  }

  public static MembersInjector<EnteringMeetingActivity> create(
      Provider<DefaultTeamRepository> teamRepositoryProvider) {
    return new EnteringMeetingActivity_MembersInjector(teamRepositoryProvider);
  }

  @Override
  public void injectMembers(EnteringMeetingActivity instance) {
    // get() runs once per injection; whether every activity receives the same repository depends
    // on how the provider is scoped.
    injectTeamRepository(instance, teamRepositoryProvider.get());
  }

  public static void injectTeamRepository(EnteringMeetingActivity instance,
      DefaultTeamRepository teamRepository) {
    // Writes the field directly, so teamRepository must stay non-private for this same-package
    // access.
    instance.teamRepository = teamRepository;
  }
}
