/*
 * Holds the views of the item_select_video_quality layout: a RelativeLayout root with a selection
 * icon and a title text. The inflate overloads create the tree and pass its root to bind. bind
 * casts the root into the container field, then looks up the icon and the title, and throws a
 * NullPointerException naming the first id missing.
 */
package com.jalretia.team.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalretia.team.R;

public final class ItemSelectVideoQualityBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The same object as rootView, reached by a cast rather than an id lookup.
   */
  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final ImageView selectedIcon;

  @NonNull
  public final TextView titleTextView;

  /**
   * Private. Only bind builds instances, after its checks pass.
   */
  private ItemSelectVideoQualityBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout container, @NonNull ImageView selectedIcon,
      @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.container = container;
    this.selectedIcon = selectedIcon;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSelectVideoQualityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSelectVideoQualityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so bind gets the item root. It is added to parent only when
    // attachToParent is true, and that throws if parent is null.
    View root = inflater.inflate(R.layout.item_select_video_quality, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSelectVideoQualityBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds its resource id.
    int id;
    missingId: {
      // This cast runs before any id is checked, so a root of the wrong type fails with
      // ClassCastException instead of reporting a missing view.
      RelativeLayout container = (RelativeLayout) rootView;

      id = R.id.selected_icon;
      ImageView selectedIcon = ViewBindings.findChildViewById(rootView, id);
      if (selectedIcon == null) {
        break missingId;
      }

      // Reached only after selected_icon was found. If title_text_view is then missing, id already
      // holds R.id.title_text_view when the break happens.
      id = R.id.title_text_view;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      // Both root fields receive the same RelativeLayout.
      return new ItemSelectVideoQualityBinding((RelativeLayout) rootView, container, selectedIcon,
          titleTextView);
    }
    // The resource name makes the thrown message show which id was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
