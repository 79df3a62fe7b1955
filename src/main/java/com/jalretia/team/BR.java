/*
 * Integer ids for the three data-binding variables; DataBinderMapperImpl's InnerBrLookup maps
 * these same ids back to their names.
 */
package com.jalretia.team;

public class BR {
  public static final int _all = 0;

  public static final int activityviewmodel = 1;

  public static final int viewmodel = 2;
}
