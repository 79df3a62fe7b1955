// Stand-in for the zextrasauth sign-in library: what Hilt generates for TwoFactorsLoginActivity: the activity component injects it through this.
package com.jalretia.zextrasauth.screens.twofactors;

public interface TwoFactorsLoginActivity_GeneratedInjector {
  void injectTwoFactorsLoginActivity(TwoFactorsLoginActivity twoFactorsLoginActivity);
}
