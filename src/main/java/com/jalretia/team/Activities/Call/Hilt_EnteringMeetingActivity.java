/*
 * Base class for the meeting-entry activity that connects it to Hilt's per-activity dependency
 * component. The constructor registers a context-available listener that calls inject, and inject
 * uses the component to set the activity's fields. componentManager builds the component manager
 * on first use under a lock. getDefaultViewModelProviderFactory wraps the superclass factory so
 * that ViewModels come from the same activity component.
 */
package com.jalretia.team.Activities.Call;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.jalretia.team.Activities.Base.TeamBaseActivity;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * What Hilt's Gradle plugin would write for the @AndroidEntryPoint EnteringMeetingActivity: the
 * activity component injects it as soon as it has a context, before onCreate.
 */
public abstract class Hilt_EnteringMeetingActivity extends TeamBaseActivity implements GeneratedComponentManagerHolder {
  /**
   * Declared volatile so that the unlocked null check in componentManager sees a manager that
   * another thread has fully published.
   */
  private volatile ActivityComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  private boolean injected = false;

  Hilt_EnteringMeetingActivity() {
    super();
    // The listener is registered in the constructor, so it exists before the activity gets its
    // context.
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        inject();
      }
    });
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }

  protected ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  @Override
  public final ActivityComponentManager componentManager() {
    // Double-checked locking. The outer check skips the lock once the manager is set. The inner
    // check stops two threads that both saw null from each creating a manager.
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  protected void inject() {
    // The flag turns every later call into a no-op, so the fields are injected only once.
    if (!injected) {
      injected = true;
      ((EnteringMeetingActivity_GeneratedInjector) this.generatedComponent()).injectEnteringMeetingActivity(UnsafeCasts.<EnteringMeetingActivity>unsafeCast(this));
    }
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // The superclass factory is passed in as the fallback for ViewModels that Hilt does not
    // provide.
    return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }
}
