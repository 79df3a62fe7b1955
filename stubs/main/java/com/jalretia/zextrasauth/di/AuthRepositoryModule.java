// Stand-in for the zextrasauth sign-in library: its repository module; the stand-in signs in through ZxAuth and binds nothing here.
package com.jalretia.zextrasauth.di;

import dagger.Module;
import dagger.hilt.InstallIn;
import dagger.hilt.components.SingletonComponent;

@Module
@InstallIn(SingletonComponent.class)
public abstract class AuthRepositoryModule {
}
