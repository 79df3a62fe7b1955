/*
 * Binds one bottom-sheet item row: a leading ImageView, a selected-state icon and the item text.
 * inflate places the row's views into the given parent and binds that parent, so the parent itself
 * is the binding's root.
 */
package com.jalretia.team.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalretia.team.R;

public final class ComponentBottomSheetItemLayoutBinding implements ViewBinding {
  /**
   * Whatever view bind received; for bindings from inflate, this is the parent passed in.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView bottomSheetItemImageview;

  @NonNull
  public final ImageView bottomSheetItemSelectedIcon;

  @NonNull
  public final TextView bottomSheetItemText;

  private ComponentBottomSheetItemLayoutBinding(@NonNull View rootView,
      @NonNull ImageView bottomSheetItemImageview,
      @NonNull ImageView bottomSheetItemSelectedIcon, @NonNull TextView bottomSheetItemText) {
    this.rootView = rootView;
    this.bottomSheetItemImageview = bottomSheetItemImageview;
    this.bottomSheetItemSelectedIcon = bottomSheetItemSelectedIcon;
    this.bottomSheetItemText = bottomSheetItemText;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ComponentBottomSheetItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // An explicit guard for callers that ignore the @NonNull annotation.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The attaching form of inflate; its return value, the parent itself, is not needed because
    // bind receives parent directly.
    inflater.inflate(R.layout.component_bottom_sheet_item_layout, parent);
    return bind(parent);
  }

  /**
   * Searches rootView's descendants only, so an id carried by rootView itself is not found.
   */
  @NonNull
  public static ComponentBottomSheetItemLayoutBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one is reported by its id.
    int id;
    // After a break, id is left on the failed lookup, so if only the text is missing, the message
    // names bottom_sheet_item_text after both images were found.
    missingId: {
      id = R.id.bottom_sheet_item_imageview;
      ImageView bottomSheetItemImageview = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetItemImageview == null) {
        break missingId;
      }

      id = R.id.bottom_sheet_item_selected_icon;
      ImageView bottomSheetItemSelectedIcon = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetItemSelectedIcon == null) {
        break missingId;
      }

      id = R.id.bottom_sheet_item_text;
      TextView bottomSheetItemText = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetItemText == null) {
        break missingId;
      }

      return new ComponentBottomSheetItemLayoutBinding(rootView, bottomSheetItemImageview,
          bottomSheetItemSelectedIcon, bottomSheetItemText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
