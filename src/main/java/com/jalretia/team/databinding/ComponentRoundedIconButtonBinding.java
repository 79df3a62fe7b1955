/*
 * Binds a rounded icon button component, exposing its RelativeLayout container and its ImageView
 * icon as typed fields. inflate adds the layout's views into a required parent and binds against
 * that parent. bind checks both ids in a fixed order and throws if either is absent, so a returned
 * instance never holds null views.
 */
package com.jalretia.team.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalretia.team.R;

import java.util.Objects;

public final class ComponentRoundedIconButtonBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final RelativeLayout roundedIconButtonContainer;

  @NonNull
  public final ImageView roundedIconButtonIcon;

  private ComponentRoundedIconButtonBinding(@NonNull View rootView,
      @NonNull RelativeLayout roundedIconButtonContainer,
      @NonNull ImageView roundedIconButtonIcon) {
    this.rootView = rootView;
    this.roundedIconButtonContainer = roundedIconButtonContainer;
    this.roundedIconButtonIcon = roundedIconButtonIcon;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ComponentRoundedIconButtonBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    Objects.requireNonNull(parent, "parent");
    // With a non-null parent this two-argument inflate attaches the inflated views into parent, so
    // each call adds another set of views to it.
    inflater.inflate(R.layout.component_rounded_icon_button, parent);
    return bind(parent);
  }

  @NonNull
  public static ComponentRoundedIconButtonBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found
    int id;
    // Container is looked up before icon, so when both are missing the exception names
    // rounded_icon_button_container.
    missingId: {
      id = R.id.rounded_icon_button_container;
      RelativeLayout roundedIconButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (roundedIconButtonContainer == null) {
        break missingId;
      }

      id = R.id.rounded_icon_button_icon;
      ImageView roundedIconButtonIcon = ViewBindings.findChildViewById(rootView, id);
      if (roundedIconButtonIcon == null) {
        break missingId;
      }

      return new ComponentRoundedIconButtonBinding(rootView, roundedIconButtonContainer,
          roundedIconButtonIcon);
    }
    // Reached only through a break; id still holds the resource id of the lookup that returned
    // null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
