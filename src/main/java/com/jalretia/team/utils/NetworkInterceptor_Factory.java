/*
 * Creates NetworkInterceptor objects with the no-argument constructor, a new one for each get
 * call. The create method hands out one shared factory, held in a holder class that is initialised
 * on first use.
 */
package com.jalretia.team.utils;

import dagger.internal.Factory;

public final class NetworkInterceptor_Factory implements Factory<NetworkInterceptor> {
  @Override
  public NetworkInterceptor get() {
    return newInstance();
  }

  public static NetworkInterceptor_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static NetworkInterceptor newInstance() {
    return new NetworkInterceptor();
  }

  private static final class InstanceHolder {
    private static final NetworkInterceptor_Factory INSTANCE = new NetworkInterceptor_Factory();
  }
}
