// Stand-in for the zextrasauth sign-in library: what Hilt generates for ZxAuthActivity: the activity component injects it through this.
package com.jalretia.zextrasauth.screens;

public interface ZxAuthActivity_GeneratedInjector {
  void injectZxAuthActivity(ZxAuthActivity zxAuthActivity);
}
