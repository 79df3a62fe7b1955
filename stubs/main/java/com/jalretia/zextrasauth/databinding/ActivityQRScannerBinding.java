// Stand-in for the zextrasauth sign-in library: the binding of layout activity_q_r_scanner, which binds no variables.
package com.jalretia.zextrasauth.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class ActivityQRScannerBinding extends ViewDataBinding {
  protected ActivityQRScannerBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
