/*
 * Binds the six sort-order list items of the files-order bottom sheet layout to typed fields.
 * inflate creates the layout and passes its root to bind. bind finds the items by id one after
 * another and stops at the first missing one with a NullPointerException naming it. A returned
 * binding has every item set, and getRoot gives the LinearLayout root for the caller to display.
 */
package com.jalretia.team.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalretia.team.Components.BottomSheetListItem;
import com.jalretia.team.R;

public final class BottomSheetFilesOrderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Fields come in down and up pairs for date, name and size, and bind looks them up in this same
   * order.
   */
  @NonNull
  public final BottomSheetListItem dateDownOrder;

  @NonNull
  public final BottomSheetListItem dateUpOrder;

  @NonNull
  public final BottomSheetListItem nameDownOrder;

  @NonNull
  public final BottomSheetListItem nameUpOrder;

  @NonNull
  public final BottomSheetListItem sizeDownOrder;

  @NonNull
  public final BottomSheetListItem sizeUpOrder;

  /**
   * Private; instances only come from bind once all six items are found.
   */
  private BottomSheetFilesOrderBinding(@NonNull LinearLayout rootView,
      @NonNull BottomSheetListItem dateDownOrder, @NonNull BottomSheetListItem dateUpOrder,
      @NonNull BottomSheetListItem nameDownOrder, @NonNull BottomSheetListItem nameUpOrder,
      @NonNull BottomSheetListItem sizeDownOrder, @NonNull BottomSheetListItem sizeUpOrder) {
    this.rootView = rootView;
    this.dateDownOrder = dateDownOrder;
    this.dateUpOrder = dateUpOrder;
    this.nameDownOrder = nameDownOrder;
    this.nameUpOrder = nameUpOrder;
    this.sizeDownOrder = sizeDownOrder;
    this.sizeUpOrder = sizeUpOrder;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetFilesOrderBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates a detached root with no parent; the caller adds it to a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetFilesOrderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the inflater only takes layout params from the parent; a null parent with
    // attachToParent true makes addView throw NullPointerException.
    View root = inflater.inflate(R.layout.bottom_sheet_files_order, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetFilesOrderBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out of this labeled block skips the constructor and leaves id set to the lookup
    // that failed.
    missingId: {
      id = R.id.date_down_order;
      BottomSheetListItem dateDownOrder = ViewBindings.findChildViewById(rootView, id);
      if (dateDownOrder == null) {
        break missingId;
      }

      id = R.id.date_up_order;
      BottomSheetListItem dateUpOrder = ViewBindings.findChildViewById(rootView, id);
      if (dateUpOrder == null) {
        break missingId;
      }

      id = R.id.name_down_order;
      BottomSheetListItem nameDownOrder = ViewBindings.findChildViewById(rootView, id);
      if (nameDownOrder == null) {
        break missingId;
      }

      id = R.id.name_up_order;
      BottomSheetListItem nameUpOrder = ViewBindings.findChildViewById(rootView, id);
      if (nameUpOrder == null) {
        break missingId;
      }

      id = R.id.size_down_order;
      BottomSheetListItem sizeDownOrder = ViewBindings.findChildViewById(rootView, id);
      if (sizeDownOrder == null) {
        break missingId;
      }

      id = R.id.size_up_order;
      BottomSheetListItem sizeUpOrder = ViewBindings.findChildViewById(rootView, id);
      if (sizeUpOrder == null) {
        break missingId;
      }

      // Runs only when all six lookups succeed; a root that is not a LinearLayout fails the cast
      // with ClassCastException.
      return new BottomSheetFilesOrderBinding((LinearLayout) rootView, dateDownOrder, dateUpOrder,
          nameDownOrder, nameUpOrder, sizeDownOrder, sizeUpOrder);
    }
    // Example: if name_up_order is absent, the dates and name_down_order were found, id is
    // R.id.name_up_order, and the two size items are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
