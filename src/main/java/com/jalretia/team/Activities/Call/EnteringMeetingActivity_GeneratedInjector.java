/*
 * Entry point through which a component fills an EnteringMeetingActivity's injected fields.
 */
package com.jalretia.team.Activities.Call;

public interface EnteringMeetingActivity_GeneratedInjector {
  void injectEnteringMeetingActivity(EnteringMeetingActivity enteringMeetingActivity);
}
