// Stand-in for the zextrasauth sign-in library: what Hilt generates for AccountFragment: the fragment component injects it through this.
package com.jalretia.zextrasauth.screens.account;

public interface AccountFragment_GeneratedInjector {
  void injectAccountFragment(AccountFragment accountFragment);
}
