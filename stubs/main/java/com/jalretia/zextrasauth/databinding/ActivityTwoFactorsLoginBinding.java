// Stand-in for the zextrasauth sign-in library: the binding of layout activity_two_factors_login, which binds no variables.
package com.jalretia.zextrasauth.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class ActivityTwoFactorsLoginBinding extends ViewDataBinding {
  protected ActivityTwoFactorsLoginBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
