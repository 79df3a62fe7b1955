// Stand-in for the zextrasauth sign-in library: what Hilt generates for SigningInFragment: the fragment component injects it through this.
package com.jalretia.zextrasauth.screens.signingin;

public interface SigningInFragment_GeneratedInjector {
  void injectSigningInFragment(SigningInFragment signingInFragment);
}
