// Stand-in for the zextrasauth sign-in library: what Hilt generates for @HiltViewModel TwoFactorsViewModel: its binding into the view model map and its key.
package com.jalretia.zextrasauth.screens.twofactors;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class TwoFactorsViewModel_HiltModules {
  private TwoFactorsViewModel_HiltModules() {
  }

  @Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.jalretia.zextrasauth.screens.twofactors.TwoFactorsViewModel")
    @HiltViewModelMap
    public abstract ViewModel binds(TwoFactorsViewModel vm);
  }

  @Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "com.jalretia.zextrasauth.screens.twofactors.TwoFactorsViewModel";
    }
  }
}
