/*
 * Binds the image-picker bottom sheet layout to typed fields: four action list items and a title
 * text view. The inflate overloads build the layout and pass its root to bind. bind finds each
 * view by id in field order and throws a NullPointerException naming the first one missing. A
 * returned binding has all five fields non-null, and getRoot gives the LinearLayout root.
 */
package com.jalretia.team.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalretia.team.Components.BottomSheetListItem;
import com.jalretia.team.R;

public final class BottomSheetImagePickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final BottomSheetListItem actionChoosePicture;

  @NonNull
  public final BottomSheetListItem actionOpenCamera;

  @NonNull
  public final BottomSheetListItem actionOpenGallery;

  @NonNull
  public final BottomSheetListItem actionResetPicture;

  /**
   * Uses R.id.title_bottom_sheet, the same id that the audio and video output bindings look up in
   * their own layouts; each bind searches only inside the root it is given.
   */
  @NonNull
  public final TextView titleBottomSheet;

  /**
   * Private; bind is the only caller and has already checked every view for null.
   */
  private BottomSheetImagePickerBinding(@NonNull LinearLayout rootView,
      @NonNull BottomSheetListItem actionChoosePicture,
      @NonNull BottomSheetListItem actionOpenCamera,
      @NonNull BottomSheetListItem actionOpenGallery,
      @NonNull BottomSheetListItem actionResetPicture, @NonNull TextView titleBottomSheet) {
    this.rootView = rootView;
    this.actionChoosePicture = actionChoosePicture;
    this.actionOpenCamera = actionOpenCamera;
    this.actionOpenGallery = actionOpenGallery;
    this.actionResetPicture = actionResetPicture;
    this.titleBottomSheet = titleBottomSheet;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetImagePickerBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach, so the root comes back detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetImagePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only lends layout params here; the add below needs a non-null parent when
    // attachToParent is true, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.bottom_sheet_image_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetImagePickerBinding bind(@NonNull View rootView) {
    int id;
    // id keeps the lookup in progress, so a break out of this block leaves it on the missing view.
    missingId: {
      id = R.id.action_choose_picture;
      BottomSheetListItem actionChoosePicture = ViewBindings.findChildViewById(rootView, id);
      if (actionChoosePicture == null) {
        break missingId;
      }

      id = R.id.action_open_camera;
      BottomSheetListItem actionOpenCamera = ViewBindings.findChildViewById(rootView, id);
      if (actionOpenCamera == null) {
        break missingId;
      }

      id = R.id.action_open_gallery;
      BottomSheetListItem actionOpenGallery = ViewBindings.findChildViewById(rootView, id);
      if (actionOpenGallery == null) {
        break missingId;
      }

      id = R.id.action_reset_picture;
      BottomSheetListItem actionResetPicture = ViewBindings.findChildViewById(rootView, id);
      if (actionResetPicture == null) {
        break missingId;
      }

      id = R.id.title_bottom_sheet;
      TextView titleBottomSheet = ViewBindings.findChildViewById(rootView, id);
      if (titleBottomSheet == null) {
        break missingId;
      }

      // The cast throws ClassCastException for a root that is not a LinearLayout.
      return new BottomSheetImagePickerBinding((LinearLayout) rootView, actionChoosePicture,
          actionOpenCamera, actionOpenGallery, actionResetPicture, titleBottomSheet);
    }
    // Example: if action_open_gallery is missing, id is R.id.action_open_gallery, and the message
    // ends with its resource name; the reset item and title are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
