/*
 * Entry point through which SingletonC fills TeamApplication's injected fields.
 */
package com.jalretia.team.Application;

public interface TeamApplication_GeneratedInjector {
  void injectTeamApplication(TeamApplication teamApplication);
}
