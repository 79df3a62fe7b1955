// Stand-in for the zextrasauth sign-in library: what Hilt generates for StartupFragment: the fragment component injects it through this.
package com.jalretia.zextrasauth.screens.startup;

public interface StartupFragment_GeneratedInjector {
  void injectStartupFragment(StartupFragment startupFragment);
}
