// Stand-in for the zextrasauth sign-in library: what Hilt generates for EmailFragment: the fragment component injects it through this.
package com.jalretia.zextrasauth.screens.email;

public interface EmailFragment_GeneratedInjector {
  void injectEmailFragment(EmailFragment emailFragment);
}
