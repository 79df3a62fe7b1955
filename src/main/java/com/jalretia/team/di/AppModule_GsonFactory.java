/*
 * Supplies the module's Gson instance; get and the static gson method both end in the same module
 * call, and a null from the module raises an exception instead of being returned.
 */
package com.jalretia.team.di;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_GsonFactory implements Factory<Gson> {
  private final AppModule module;

  public AppModule_GsonFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public Gson get() {
    return gson(module);
  }

  public static AppModule_GsonFactory create(AppModule module) {
    return new AppModule_GsonFactory(module);
  }

  public static Gson gson(AppModule module) {
    return Preconditions.checkNotNullFromProvides(module.gson());
  }
}
