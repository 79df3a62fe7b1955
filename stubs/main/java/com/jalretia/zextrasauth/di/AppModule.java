// Stand-in for the zextrasauth sign-in library: provides the ZxAuth the host app injects.
package com.jalretia.zextrasauth.di;

import android.content.Context;

import com.jalretia.zextrasauth.ZxAuth;
import com.jalretia.zextrasauth.data.local.JalretiaAccountDao;
import com.jalretia.zextrasauth.data.local.PreferencesDao;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.qualifiers.ApplicationContext;
import dagger.hilt.components.SingletonComponent;

@Module
@InstallIn(SingletonComponent.class)
public final class AppModule {
  @Provides
  @Singleton
  public static ZxAuth zxAuth(@ApplicationContext Context context, PreferencesDao preferencesDao,
      JalretiaAccountDao jalretiaAccountDao) {
    return new ZxAuth(context, preferencesDao, jalretiaAccountDao);
  }
}
