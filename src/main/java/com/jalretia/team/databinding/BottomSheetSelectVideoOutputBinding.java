/*
 * Binds the video-output bottom sheet layout's title text view and resolutions RecyclerView to
 * typed fields. The inflate overloads create the layout and pass its root to bind. bind finds both
 * views by id, or throws a NullPointerException naming the first one missing. getRoot returns the
 * LinearLayout root.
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

public final class BottomSheetSelectVideoOutputBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView titleBottomSheet;

  /**
   * Only located here; no adapter or layout manager is set, so the caller must supply them before
   * rows appear.
   */
  @NonNull
  public final RecyclerView videoResolutionsRecycler;

  private BottomSheetSelectVideoOutputBinding(@NonNull LinearLayout rootView,
      @NonNull TextView titleBottomSheet, @NonNull RecyclerView videoResolutionsRecycler) {
    this.rootView = rootView;
    this.titleBottomSheet = titleBottomSheet;
    this.videoResolutionsRecycler = videoResolutionsRecycler;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetSelectVideoOutputBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation: no parent, no attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetSelectVideoOutputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only lends layout params; attachToParent true with a null parent makes addView
    // throw NullPointerException.
    View root = inflater.inflate(R.layout.bottom_sheet_select_video_output, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetSelectVideoOutputBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the current lookup, so a break leaves it on the missing view.
    missingId: {
      id = R.id.title_bottom_sheet;
      TextView titleBottomSheet = ViewBindings.findChildViewById(rootView, id);
      if (titleBottomSheet == null) {
        break missingId;
      }

      id = R.id.video_resolutions_recycler;
      RecyclerView videoResolutionsRecycler = ViewBindings.findChildViewById(rootView, id);
      if (videoResolutionsRecycler == null) {
        break missingId;
      }

      // The cast throws ClassCastException for a root that is not a LinearLayout.
      return new BottomSheetSelectVideoOutputBinding((LinearLayout) rootView, titleBottomSheet,
          videoResolutionsRecycler);
    }
    // Example: if video_resolutions_recycler is missing, the title was found, id is
    // R.id.video_resolutions_recycler, and its resource name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
