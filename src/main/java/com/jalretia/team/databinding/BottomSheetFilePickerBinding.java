/*
 * Binds the file-picker bottom sheet layout's five LinearLayout options to typed fields. The
 * inflate overloads build the layout and hand its root to bind. bind finds each option by id in a
 * fixed order and throws a NullPointerException naming the first one not found. A returned binding
 * therefore has all five fields set, and getRoot gives the LinearLayout root to display.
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

import com.jalretia.team.R;

public final class BottomSheetFilePickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Required like the other options: a layout without R.id.action_remove_moderator makes bind
   * throw before any file-picker option is looked up.
   */
  @NonNull
  public final LinearLayout actionRemoveModerator;

  @NonNull
  public final LinearLayout filePickerCameraOption;

  @NonNull
  public final LinearLayout filePickerDocumentOption;

  @NonNull
  public final LinearLayout filePickerDriveOption;

  @NonNull
  public final LinearLayout filePickerGalleryOption;

  /**
   * Private, so the only way to get an instance is through bind after all null checks pass.
   */
  private BottomSheetFilePickerBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout actionRemoveModerator,
      @NonNull LinearLayout filePickerCameraOption,
      @NonNull LinearLayout filePickerDocumentOption,
      @NonNull LinearLayout filePickerDriveOption,
      @NonNull LinearLayout filePickerGalleryOption) {
    this.rootView = rootView;
    this.actionRemoveModerator = actionRemoveModerator;
    this.filePickerCameraOption = filePickerCameraOption;
    this.filePickerDocumentOption = filePickerDocumentOption;
    this.filePickerDriveOption = filePickerDriveOption;
    this.filePickerGalleryOption = filePickerGalleryOption;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetFilePickerBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for a detached root: no parent and no attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetFilePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params; adding to it is done below, and only when
    // attachToParent is true, in which case parent must be non-null.
    View root = inflater.inflate(R.layout.bottom_sheet_file_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetFilePickerBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the id being looked up, so a break leaves it pointing at the missing view.
    missingId: {
      id = R.id.action_remove_moderator;
      LinearLayout actionRemoveModerator = ViewBindings.findChildViewById(rootView, id);
      if (actionRemoveModerator == null) {
        break missingId;
      }

      id = R.id.file_picker_camera_option;
      LinearLayout filePickerCameraOption = ViewBindings.findChildViewById(rootView, id);
      if (filePickerCameraOption == null) {
        break missingId;
      }

      id = R.id.file_picker_document_option;
      LinearLayout filePickerDocumentOption = ViewBindings.findChildViewById(rootView, id);
      if (filePickerDocumentOption == null) {
        break missingId;
      }

      id = R.id.file_picker_drive_option;
      LinearLayout filePickerDriveOption = ViewBindings.findChildViewById(rootView, id);
      if (filePickerDriveOption == null) {
        break missingId;
      }

      id = R.id.file_picker_gallery_option;
      LinearLayout filePickerGalleryOption = ViewBindings.findChildViewById(rootView, id);
      if (filePickerGalleryOption == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout.
      return new BottomSheetFilePickerBinding((LinearLayout) rootView, actionRemoveModerator,
          filePickerCameraOption, filePickerDocumentOption, filePickerDriveOption,
          filePickerGalleryOption);
    }
    // Example: if file_picker_drive_option is missing, the camera and document options have
    // already been found, id is R.id.file_picker_drive_option, and the gallery option is never
    // looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
