/*
 * Maps a layout resource id, together with the tag on a view's root, to the matching binding class
 * for six layouts. getDataBinder first translates the resource id into a small local code through
 * INTERNAL_LAYOUT_ID_LOOKUP. It then requires the root view's tag to equal the expected layout tag
 * before it builds the binding. getLayoutId goes the other way, from tag to resource id, and
 * convertBrIdToString turns a numeric property id into its name. collectDependencies returns one
 * more mapper, from the base adapters library.
 */
package com.jalretia.zextrasauth;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.jalretia.zextrasauth.databinding.ActivityQRScannerBindingImpl;
import com.jalretia.zextrasauth.databinding.ActivityTwoFactorsLoginBindingImpl;
import com.jalretia.zextrasauth.databinding.FragmentAccountBindingImpl;
import com.jalretia.zextrasauth.databinding.FragmentEmailBindingImpl;
import com.jalretia.zextrasauth.databinding.FragmentSigningInBindingImpl;
import com.jalretia.zextrasauth.databinding.FragmentStartupBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * DataBinding Generated Class
 * This class is used to dispatch the appropriate binding, based on the layout file
 * and the observed id stored in tag.
 *
 * This class is automatically generated during the compilation of the application.
 * If this class doesn't compile, delete the build folder or clean the project.
 *
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local codes start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 can only
   * mean an unknown layout.
   */
  private static final int LAYOUT_ACTIVITYQRSCANNER = 1;

  private static final int LAYOUT_ACTIVITYTWOFACTORSLOGIN = 2;

  private static final int LAYOUT_FRAGMENTACCOUNT = 3;

  private static final int LAYOUT_FRAGMENTEMAIL = 4;

  private static final int LAYOUT_FRAGMENTSIGNINGIN = 5;

  private static final int LAYOUT_FRAGMENTSTARTUP = 6;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(6);
  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_q_r_scanner, LAYOUT_ACTIVITYQRSCANNER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_two_factors_login, LAYOUT_ACTIVITYTWOFACTORSLOGIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_account, LAYOUT_FRAGMENTACCOUNT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_email, LAYOUT_FRAGMENTEMAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_signing_in, LAYOUT_FRAGMENTSIGNINGIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_startup, LAYOUT_FRAGMENTSTARTUP);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An id that is not in the table gives 0, so the whole block is skipped and the method returns
    // null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag on the root view names the layout that was inflated. A missing tag is treated as
      // an error rather than as an unknown layout.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYQRSCANNER: {
          // Only this exact tag string is accepted. A view whose tag names a different layout than
          // layoutId raises IllegalArgumentException, and the message includes the tag that was
          // received.
          if ("layout/activity_q_r_scanner_0".equals(tag)) {
            return new ActivityQRScannerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_q_r_scanner is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYTWOFACTORSLOGIN: {
          if ("layout/activity_two_factors_login_0".equals(tag)) {
            return new ActivityTwoFactorsLoginBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_two_factors_login is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTACCOUNT: {
          if ("layout/fragment_account_0".equals(tag)) {
            return new FragmentAccountBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_account is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTEMAIL: {
          if ("layout/fragment_email_0".equals(tag)) {
            return new FragmentEmailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_email is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSIGNINGIN: {
          if ("layout/fragment_signing_in_0".equals(tag)) {
            return new FragmentSigningInBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_signing_in is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSTARTUP: {
          if ("layout/fragment_startup_0".equals(tag)) {
            return new FragmentStartupBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_startup is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // No layout here has a binding for several root views. After the same lookup and tag check,
    // this overload returns null unless it throws for a missing tag, and a null or empty array
    // returns null at once.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // Looks up the full tag string, so "layout/fragment_email_0" gives R.layout.fragment_email. An
    // unknown tag yields 0, the same value returned for a null tag.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Returns null for any id outside 0 to 2, since SparseArray.get gives null for a missing key.
    // The names match the constants in BR.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // One slot, for the base adapters mapper, which is the only dependency returned.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(3);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "activityviewmodel");
      sKeys.put(2, "viewmodel");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * Keys must match the tags checked in getDataBinder exactly. A new layout needs an entry here,
     * an entry in INTERNAL_LAYOUT_ID_LOOKUP and a case in the switch.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(6);

    static {
      sKeys.put("layout/activity_q_r_scanner_0", com.jalretia.zextrasauth.R.layout.activity_q_r_scanner);
      sKeys.put("layout/activity_two_factors_login_0", com.jalretia.zextrasauth.R.layout.activity_two_factors_login);
      sKeys.put("layout/fragment_account_0", com.jalretia.zextrasauth.R.layout.fragment_account);
      sKeys.put("layout/fragment_email_0", com.jalretia.zextrasauth.R.layout.fragment_email);
      sKeys.put("layout/fragment_signing_in_0", com.jalretia.zextrasauth.R.layout.fragment_signing_in);
      sKeys.put("layout/fragment_startup_0", com.jalretia.zextrasauth.R.layout.fragment_startup);
    }
  }
}
