/*
 * Holds the two views of the item_order_list layout, a LinearLayout root with an arrow icon and a
 * name text. Either inflate overload builds the tree and hands its root to bind. bind looks up the
 * icon and then the name, and throws a NullPointerException naming the first id that is missing.
 */
package com.jalretia.team.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalretia.team.R;

public final class ItemOrderListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView orderSelectionArrowIcon;

  @NonNull
  public final TextView orderSelectionName;

  /**
   * Private. Only bind calls it, after both lookups have returned non-null views.
   */
  private ItemOrderListBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView orderSelectionArrowIcon, @NonNull TextView orderSelectionName) {
    this.rootView = rootView;
    this.orderSelectionArrowIcon = orderSelectionArrowIcon;
    this.orderSelectionName = orderSelectionName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument form with no parent and attachToParent false.
   */
  @NonNull
  public static ItemOrderListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemOrderListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The tree is never attached during inflation, so bind always receives the item root itself.
    // Adding to parent happens next only when it is asked for, and a null parent then throws.
    View root = inflater.inflate(R.layout.item_order_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemOrderListBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds its resource id.
    int id;
    // Lookups run in field order. If only order_selection_name is missing, the icon is found first
    // and id ends as R.id.order_selection_name, which is the id reported.
    missingId: {
      id = R.id.order_selection_arrow_icon;
      ImageView orderSelectionArrowIcon = ViewBindings.findChildViewById(rootView, id);
      if (orderSelectionArrowIcon == null) {
        break missingId;
      }

      id = R.id.order_selection_name;
      TextView orderSelectionName = ViewBindings.findChildViewById(rootView, id);
      if (orderSelectionName == null) {
        break missingId;
      }

      // The LinearLayout cast comes after both lookups, so a missing id is reported before a wrong
      // root type.
      return new ItemOrderListBinding((LinearLayout) rootView, orderSelectionArrowIcon,
          orderSelectionName);
    }
    // The resource name gives the message a readable id in place of the raw int.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
