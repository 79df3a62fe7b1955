// Stand-in for the zextrasauth sign-in library: the binding of layout fragment_signing_in, which binds no variables.
package com.jalretia.zextrasauth.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class FragmentSigningInBinding extends ViewDataBinding {
  protected FragmentSigningInBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
