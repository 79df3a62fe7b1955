/*
 * Holds the views of the item_preview_slider layout: a RelativeLayout root with an image and a
 * selection-effect view. The inflate overloads create the tree and forward its root to bind. bind
 * takes the root itself as the container field, then looks up the image and the effect view, and
 * throws a NullPointerException naming the first id missing.
 */
package com.jalretia.team.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalretia.team.R;

public final class ItemPreviewSliderBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The same object as rootView. It is set by a cast in bind, not by an id lookup.
   */
  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final ImageView imageview;

  /**
   * Typed only as View, so any view class under that id is accepted.
   */
  @NonNull
  public final View selectedImageEffect;

  private ItemPreviewSliderBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout container, @NonNull ImageView imageview,
      @NonNull View selectedImageEffect) {
    this.rootView = rootView;
    this.container = container;
    this.imageview = imageview;
    this.selectedImageEffect = selectedImageEffect;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPreviewSliderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPreviewSliderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that bind gets this item's root, then adds it to parent only
    // on request; attaching to a null parent throws.
    View root = inflater.inflate(R.layout.item_preview_slider, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPreviewSliderBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds its resource id.
    int id;
    missingId: {
      // This cast runs before any lookup, so a root that is not a RelativeLayout throws
      // ClassCastException at once and no id is ever reported.
      RelativeLayout container = (RelativeLayout) rootView;

      id = R.id.imageview;
      ImageView imageview = ViewBindings.findChildViewById(rootView, id);
      if (imageview == null) {
        break missingId;
      }

      id = R.id.selected_image_effect;
      View selectedImageEffect = ViewBindings.findChildViewById(rootView, id);
      if (selectedImageEffect == null) {
        break missingId;
      }

      // rootView is cast a second time for the root field; both fields end up pointing at the same
      // layout.
      return new ItemPreviewSliderBinding((RelativeLayout) rootView, container, imageview,
          selectedImageEffect);
    }
    // id holds whichever of the two ids failed last.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
