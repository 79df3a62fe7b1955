/*
 * Binds the bottom_sheet_waiting_room layout to typed fields: a LinearLayout placeholder
 * container, the title TextView and a RecyclerView. inflate hands the new hierarchy to bind, which
 * checks each child in turn and builds the binding only when all three exist.
 */
package com.jalretia.team.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalretia.team.R;

public final class BottomSheetWaitingRoomBinding implements ViewBinding {
  /**
   * bind casts the root to LinearLayout, so a layout whose root is another type fails with
   * ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Also a LinearLayout, but found by id among the root's descendants rather than being the root
   * itself.
   */
  @NonNull
  public final LinearLayout placeholderContainer;

  @NonNull
  public final TextView titleBottomSheet;

  @NonNull
  public final RecyclerView waitingUserRecycler;

  private BottomSheetWaitingRoomBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout placeholderContainer, @NonNull TextView titleBottomSheet,
      @NonNull RecyclerView waitingUserRecycler) {
    this.rootView = rootView;
    this.placeholderContainer = placeholderContainer;
    this.titleBottomSheet = titleBottomSheet;
    this.waitingUserRecycler = waitingUserRecycler;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetWaitingRoomBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetWaitingRoomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that bind runs on the new root; when attachToParent is true,
    // parent must be non-null or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.bottom_sheet_waiting_room, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetWaitingRoomBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one is reported by its id.
    int id;
    // The first null lookup breaks here with id naming it; for example, a missing recycler leaves
    // id at R.id.waiting_user_recycler after the two earlier views were found.
    missingId: {
      id = R.id.placeholderContainer;
      LinearLayout placeholderContainer = ViewBindings.findChildViewById(rootView, id);
      if (placeholderContainer == null) {
        break missingId;
      }

      id = R.id.title_bottom_sheet;
      TextView titleBottomSheet = ViewBindings.findChildViewById(rootView, id);
      if (titleBottomSheet == null) {
        break missingId;
      }

      id = R.id.waiting_user_recycler;
      RecyclerView waitingUserRecycler = ViewBindings.findChildViewById(rootView, id);
      if (waitingUserRecycler == null) {
        break missingId;
      }

      return new BottomSheetWaitingRoomBinding((LinearLayout) rootView, placeholderContainer,
          titleBottomSheet, waitingUserRecycler);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
