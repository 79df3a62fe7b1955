/*
 * Binds a counter badge layout that holds a single count TextView, inflating it into a caller's
 * parent and binding that parent.
 */
package com.jalretia.team.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalretia.team.R;

public final class ComponentCounterBadgeLayoutBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView countText;

  /**
   * Private, so only bind creates instances, after its null check.
   */
  private ComponentCounterBadgeLayoutBinding(@NonNull View rootView, @NonNull TextView countText) {
    this.rootView = rootView;
    this.countText = countText;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ComponentCounterBadgeLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.component_counter_badge_layout, parent);
    // The layout is already attached by inflate, so bind searches parent's descendants for the
    // count view.
    return bind(parent);
  }

  @NonNull
  public static ComponentCounterBadgeLayoutBinding bind(@NonNull View rootView) {
    // With just one view, the check is done directly instead of with a labelled block; a missing
    // count_text gives a NullPointerException naming it.
    TextView countText = ViewBindings.findChildViewById(rootView, R.id.count_text);
    if (countText == null) {
      String missingId =
          rootView.getResources().getResourceName(R.id.count_text);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new ComponentCounterBadgeLayoutBinding(rootView, countText);
  }
}
