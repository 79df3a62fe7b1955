/*
 * Holds the views of the item_preview_viewpager_adapter layout: a CoordinatorLayout root that
 * contains a PhotoView, an ImageView, a LinearLayout and two text views. The inflate overloads
 * build the tree and pass its root to bind. bind casts the root into the container field, then
 * finds the five children in a fixed order, throwing a NullPointerException that names the first
 * missing id. Nothing besides the final view references is stored.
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
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.chrisbanes.photoview.PhotoView;
import com.jalretia.team.R;

public final class ItemPreviewViewpagerAdapterBinding implements ViewBinding {
  /**
   * Points at the same CoordinatorLayout as focusedFileContainer. getRoot returns this field, and
   * callers can use the container field by name.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final CoordinatorLayout focusedFileContainer;

  @NonNull
  public final ImageView focusedFileIconPlaceholderImageview;

  /**
   * Declared as PhotoView, so the view under focused_file_imageview must be that class or a
   * subclass, or the assignment in bind fails.
   */
  @NonNull
  public final PhotoView focusedFileImageview;

  @NonNull
  public final LinearLayout focusedFilePreviewPlaceholder;

  @NonNull
  public final TextView focusedFileSizePlaceholder;

  @NonNull
  public final TextView focusedFileTitlePlaceholder;

  /**
   * Private. bind is the only caller, and it has already checked every argument for null.
   */
  private ItemPreviewViewpagerAdapterBinding(@NonNull CoordinatorLayout rootView,
      @NonNull CoordinatorLayout focusedFileContainer,
      @NonNull ImageView focusedFileIconPlaceholderImageview,
      @NonNull PhotoView focusedFileImageview,
      @NonNull LinearLayout focusedFilePreviewPlaceholder,
      @NonNull TextView focusedFileSizePlaceholder,
      @NonNull TextView focusedFileTitlePlaceholder) {
    this.rootView = rootView;
    this.focusedFileContainer = focusedFileContainer;
    this.focusedFileIconPlaceholderImageview = focusedFileIconPlaceholderImageview;
    this.focusedFileImageview = focusedFileImageview;
    this.focusedFilePreviewPlaceholder = focusedFilePreviewPlaceholder;
    this.focusedFileSizePlaceholder = focusedFileSizePlaceholder;
    this.focusedFileTitlePlaceholder = focusedFileTitlePlaceholder;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and false, so the root is left unattached and has no parent-derived
   * layout params.
   */
  @NonNull
  public static ItemPreviewViewpagerAdapterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPreviewViewpagerAdapterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is kept false so bind receives the item root, not the parent. The parent's only
    // role during inflation is to supply layout params.
    View root = inflater.inflate(R.layout.item_preview_viewpager_adapter, parent, false);
    // A true flag with a null parent makes addView throw a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPreviewViewpagerAdapterBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds its resource id.
    int id;
    missingId: {
      // The cast comes before any lookup, so a root of the wrong type fails with
      // ClassCastException and no id is reported.
      CoordinatorLayout focusedFileContainer = (CoordinatorLayout) rootView;

      id = R.id.focused_file_icon_placeholder_imageview;
      ImageView focusedFileIconPlaceholderImageview = ViewBindings.findChildViewById(rootView, id);
      if (focusedFileIconPlaceholderImageview == null) {
        break missingId;
      }

      // findChildViewById's result is cast on assignment, so a view of another class under this id
      // throws ClassCastException here instead of breaking to the missing-id path.
      id = R.id.focused_file_imageview;
      PhotoView focusedFileImageview = ViewBindings.findChildViewById(rootView, id);
      if (focusedFileImageview == null) {
        break missingId;
      }

      id = R.id.focused_file_preview_placeholder;
      LinearLayout focusedFilePreviewPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (focusedFilePreviewPlaceholder == null) {
        break missingId;
      }

      id = R.id.focused_file_size_placeholder;
      TextView focusedFileSizePlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (focusedFileSizePlaceholder == null) {
        break missingId;
      }

      id = R.id.focused_file_title_placeholder;
      TextView focusedFileTitlePlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (focusedFileTitlePlaceholder == null) {
        break missingId;
      }

      // The root is cast again for the root field; both fields hold the same object.
      return new ItemPreviewViewpagerAdapterBinding((CoordinatorLayout) rootView,
          focusedFileContainer, focusedFileIconPlaceholderImageview, focusedFileImageview,
          focusedFilePreviewPlaceholder, focusedFileSizePlaceholder, focusedFileTitlePlaceholder);
    }
    // For example, if only focused_file_size_placeholder is absent, three lookups pass, id is set
    // to that id, and the message ends with its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
