/*
 * Declares the app's Dagger component tree under Hilt's standard scopes, with SingletonC as the
 * root @Component and every other nested class as a subcomponent with a Builder. A parent gains a
 * child by listing that child's builder module. SingletonC creates ActivityRetainedC and ServiceC,
 * ActivityRetainedC creates ActivityC and ViewModelC, ActivityC creates FragmentC and ViewC, and
 * FragmentC creates ViewWithFragmentC. The injector interfaces decide which Android classes a
 * scope can fill, and the entry points let Hilt reach each child's builder.
 */
package com.jalretia.team.Application;

import com.jalretia.team.Activities.Call.EnteringMeetingActivity_GeneratedInjector;
import com.jalretia.team.di.AppModule;
import com.jalretia.zextrasauth.di.AuthRepositoryModule;
import com.jalretia.zextrasauth.screens.ZxAuthActivity_GeneratedInjector;
import com.jalretia.zextrasauth.screens.ZxAuthViewModel_HiltModules;
import com.jalretia.zextrasauth.screens.account.AccountFragment_GeneratedInjector;
import com.jalretia.zextrasauth.screens.account.AccountViewModel_HiltModules;
import com.jalretia.zextrasauth.screens.email.EmailFragment_GeneratedInjector;
import com.jalretia.zextrasauth.screens.email.EmailViewModel_HiltModules;
import com.jalretia.zextrasauth.screens.qrscanner.QRScannerActivity_GeneratedInjector;
import com.jalretia.zextrasauth.screens.qrscanner.QRScannerViewModel_HiltModules;
import com.jalretia.zextrasauth.screens.signingin.SigningInFragment_GeneratedInjector;
import com.jalretia.zextrasauth.screens.signingin.SigningInViewModel_HiltModules;
import com.jalretia.zextrasauth.screens.startup.StartupFragment_GeneratedInjector;
import com.jalretia.zextrasauth.screens.startup.StartupViewModel_HiltModules;
import com.jalretia.zextrasauth.screens.twofactors.TwoFactorsLoginActivity_GeneratedInjector;
import com.jalretia.zextrasauth.screens.twofactors.TwoFactorsViewModel_HiltModules;

import dagger.Binds;
import dagger.Component;
import dagger.Module;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.android.scopes.ActivityRetainedScoped;
import dagger.hilt.android.scopes.ActivityScoped;
import dagger.hilt.android.scopes.FragmentScoped;
import dagger.hilt.android.scopes.ServiceScoped;
import dagger.hilt.android.scopes.ViewModelScoped;
import dagger.hilt.android.scopes.ViewScoped;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import javax.inject.Singleton;

public final class TeamApplication_HiltComponents {
  /**
   * Private and never called here; the class only groups the nested component and module types.
   */
  private TeamApplication_HiltComponents() {
  }

  /**
   * Scope for views created inside a fragment, reached from FragmentC. It lists no modules or
   * injector interfaces of its own, so it injects no class directly and resolves every binding
   * through its ancestors.
   */
  @Subcomponent
  @ViewScoped
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    /**
     * FragmentC exposes this builder through ViewWithFragmentComponentBuilderEntryPoint, and
     * ViewWithFragmentCBuilderModule binds it to the interface the view component manager
     * requests.
     */
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  /**
   * Fragment scope: the four injector interfaces make AccountFragment, EmailFragment,
   * SigningInFragment and StartupFragment injectable. FragmentEntryPoint serves the default
   * ViewModel factory for those fragments, and the builder module lets their views create
   * ViewWithFragmentC children.
   */
  @Subcomponent(modules = ViewWithFragmentCBuilderModule.class)
  @FragmentScoped
  public abstract static class FragmentC implements AccountFragment_GeneratedInjector, EmailFragment_GeneratedInjector, SigningInFragment_GeneratedInjector, StartupFragment_GeneratedInjector, FragmentComponent, DefaultViewModelFactories.FragmentEntryPoint, ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * Plain view scope, a child of ActivityC through ViewCBuilderModule; like ViewWithFragmentC it
   * injects no class and lists no modules.
   */
  @Subcomponent
  @ViewScoped
  public abstract static class ViewC implements ViewComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * ViewModel scope under ActivityRetainedC: each BindsModule contributes one ViewModel binding
   * that HiltViewModelFactory looks up through ViewModelFactoriesEntryPoint. The same seven
   * ViewModels appear as KeyModules in ActivityRetainedC, so keep both lists in step when adding
   * one.
   */
  @Subcomponent(
      modules = {
          AccountViewModel_HiltModules.BindsModule.class,
          EmailViewModel_HiltModules.BindsModule.class,
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          QRScannerViewModel_HiltModules.BindsModule.class,
          SigningInViewModel_HiltModules.BindsModule.class,
          StartupViewModel_HiltModules.BindsModule.class,
          TwoFactorsViewModel_HiltModules.BindsModule.class,
          ZxAuthViewModel_HiltModules.BindsModule.class
      }
  )
  @ViewModelScoped
  public abstract static class ViewModelC implements ViewModelComponent, HiltViewModelFactory.ViewModelFactoriesEntryPoint, GeneratedComponent {
    // Each ViewModelC is built from the retained component and discarded with its ViewModel, so
    // @ViewModelScoped objects are shared only within that one ViewModel's dependencies.
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * Activity scope that injects EnteringMeetingActivity, ZxAuthActivity, QRScannerActivity and
   * TwoFactorsLoginActivity. Its builder modules and builder entry points let Hilt create fragment
   * and view children, and its two ViewModel entry points serve factories to the activity.
   */
  @Subcomponent(
      modules = {
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class,
          FragmentCBuilderModule.class,
          ViewCBuilderModule.class
      }
  )
  @ActivityScoped
  public abstract static class ActivityC implements EnteringMeetingActivity_GeneratedInjector, ZxAuthActivity_GeneratedInjector, QRScannerActivity_GeneratedInjector, TwoFactorsLoginActivity_GeneratedInjector, ActivityComponent, DefaultViewModelFactories.ActivityEntryPoint, HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint, FragmentComponentManager.FragmentComponentBuilderEntryPoint, ViewComponentManager.ViewComponentBuilderEntryPoint,
      GeneratedComponent {
    // ActivityCBuilderModule sits in ActivityRetainedC, so each new activity instance gets a fresh
    // ActivityC while the retained parent survives configuration changes.
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  @Subcomponent(
      modules = {
          AccountViewModel_HiltModules.KeyModule.class,
          EmailViewModel_HiltModules.KeyModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          QRScannerViewModel_HiltModules.KeyModule.class,
          SigningInViewModel_HiltModules.KeyModule.class,
          StartupViewModel_HiltModules.KeyModule.class,
          ActivityCBuilderModule.class,
          ViewModelCBuilderModule.class,
          TwoFactorsViewModel_HiltModules.KeyModule.class,
          ZxAuthViewModel_HiltModules.KeyModule.class
      }
  )
  @ActivityRetainedScoped
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent, ActivityComponentManager.ActivityComponentBuilderEntryPoint, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * Service scope under SingletonC with no modules or injector interfaces, so no service class
   * receives field injection through it.
   */
  @Subcomponent
  @ServiceScoped
  public abstract static class ServiceC implements ServiceComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }

  /**
   * Two distinct modules share the simple name AppModule, so the second is written fully
   * qualified. ApplicationContextModule supplies the application Context, and the last two entries
   * make ActivityRetainedC and ServiceC children of the root.
   */
  @Component(
      modules = {
          AppModule.class,
          com.jalretia.zextrasauth.di.AppModule.class,
          ApplicationContextModule.class,
          AuthRepositoryModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          ActivityRetainedCBuilderModule.class,
          ServiceCBuilderModule.class
      }
  )
  @Singleton
  public abstract static class SingletonC implements TeamApplication_GeneratedInjector, FragmentGetContextFix.FragmentGetContextFixEntryPoint, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint, ServiceComponentManager.ServiceComponentBuilderEntryPoint, SingletonComponent, GeneratedComponent {
  }

  /**
   * Each module below declares one subcomponent and binds its concrete Builder to the matching
   * Hilt builder interface. The component that lists a module becomes that subcomponent's parent.
   */
  @Module(
      subcomponents = ViewWithFragmentC.class
  )
  interface ViewWithFragmentCBuilderModule {
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  @Module(
      subcomponents = FragmentC.class
  )
  interface FragmentCBuilderModule {
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  @Module(
      subcomponents = ViewC.class
  )
  interface ViewCBuilderModule {
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  @Module(
      subcomponents = ViewModelC.class
  )
  interface ViewModelCBuilderModule {
    @Binds
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  @Module(
      subcomponents = ActivityC.class
  )
  interface ActivityCBuilderModule {
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  @Module(
      subcomponents = ActivityRetainedC.class
  )
  interface ActivityRetainedCBuilderModule {
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  @Module(
      subcomponents = ServiceC.class
  )
  interface ServiceCBuilderModule {
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }
}
