/*
 * Binds the views of the component_description_value_item_layout resource to typed, final fields.
 * inflate adds the layout's views to a caller-given parent and then passes that same parent to
 * bind, so the parent becomes the root that getRoot returns. bind looks up five child views by ID
 * in a fixed order and builds the binding only when all of them are found. The first missing view
 * stops the search and raises a NullPointerException that names its ID.
 */
package com.jalretia.team.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalretia.team.R;

public final class ComponentDescriptionValueItemLayoutBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout contentContainer;

  @NonNull
  public final ImageView itemLeftIcon;

  @NonNull
  public final ImageView itemRightIcon;

  @NonNull
  public final TextView itemTitleTextView;

  @NonNull
  public final TextView itemValueTextView;

  private ComponentDescriptionValueItemLayoutBinding(@NonNull View rootView,
      @NonNull RelativeLayout contentContainer, @NonNull ImageView itemLeftIcon,
      @NonNull ImageView itemRightIcon, @NonNull TextView itemTitleTextView,
      @NonNull TextView itemValueTextView) {
    this.rootView = rootView;
    this.contentContainer = contentContainer;
    this.itemLeftIcon = itemLeftIcon;
    this.itemRightIcon = itemRightIcon;
    this.itemTitleTextView = itemTitleTextView;
    this.itemValueTextView = itemValueTextView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  private final View rootView;

  @NonNull
  public static ComponentDescriptionValueItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The @NonNull annotation is not checked at run time, so a null parent is rejected here before
    // the inflater touches it.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // When a parent is given and no attach flag is passed, the inflated views are added to parent
    // itself, which is why bind receives parent rather than a returned view.
    inflater.inflate(R.layout.component_description_value_item_layout, parent);
    return bind(parent);
  }

  @NonNull
  public static ComponentDescriptionValueItemLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its ID in id before the lookup, so a break leaves id holding the ID that
    // failed. For example, a missing item_left_icon leaves R.id.item_left_icon, and the three
    // lookups after it never run.
    missingId: {
      id = R.id.content_container;
      RelativeLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.item_left_icon;
      ImageView itemLeftIcon = ViewBindings.findChildViewById(rootView, id);
      if (itemLeftIcon == null) {
        break missingId;
      }

      id = R.id.item_right_icon;
      ImageView itemRightIcon = ViewBindings.findChildViewById(rootView, id);
      if (itemRightIcon == null) {
        break missingId;
      }

      id = R.id.item_title_text_view;
      TextView itemTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (itemTitleTextView == null) {
        break missingId;
      }

      id = R.id.item_value_text_view;
      TextView itemValueTextView = ViewBindings.findChildViewById(rootView, id);
      if (itemValueTextView == null) {
        break missingId;
      }

      return new ComponentDescriptionValueItemLayoutBinding(rootView, contentContainer, itemLeftIcon,
          itemRightIcon, itemTitleTextView, itemValueTextView);
    }
    // getResourceName turns the numeric ID into its readable resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
